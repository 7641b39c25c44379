package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.nps.utils.Utils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Lists the password policies in "Password Policies.Security". doDeletePolicy deletes one and then
 * relists.
 */
public class PolicyListTask extends Task
{

	ResourceBundle m_res = null;
	String charset = "UTF-8";

    /**
     * Override of the default Task implementation.
     */
	public boolean execute(TaskContext context, Properties args)
	{
		try
		{
			// Get the HttpServletRequest from current instantiation
			HttpServletRequest request = context.getRequest();
			if (request==null)
				return false;

			// Fetch the resource bundle, if needed
	
			if (m_res == null)
				m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());                

			m_JSPDataObject = new Properties();

			String nextState = null;
			if (request != null)
				nextState = request.getParameter("nextState");
			if (nextState == null || nextState.equals("initialState") || nextState.equals("ok"))
			{
				setModuleStylesheet("pwdpolicy/PolicyListTask.jsp");
				showInitialForm(context);                
			}
			else if (nextState.equalsIgnoreCase("doDeletePolicy"))
			{
				setModuleStylesheet("pwdpolicy/PolicyListTask.jsp");
				// Deleting before listing keeps the removed policy out of the new list.
				doDeletePolicy(context, request);
				showInitialForm(context);                
			}
			else
			{
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setModuleStylesheet("dev/GenErr.jsp");
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), context);
		}	

        return false;
    }

    public static void shouldRun(HttpServletRequest request, String gadgetInstanceId) throws Exception 
    {
        PolicyUtil.shouldTaskRun(request, gadgetInstanceId);
    }

	/*
	* doDeletePolicy(TaskContext context, HttpServletRequest request)
	*
	* Deletes an existing Password Policy 
	*
	* Parameters:
	*   context           A TaskContext object.
	*   request           A HttpServletRequest object.
	*
	* Notes: sets Properties Success on completion 
	*
	*/
	private void doDeletePolicy(TaskContext context, HttpServletRequest request) throws  Exception
	{

		// PolicyListOptions carries the URL-encoded unrooted DN that showInitialForm wrote into
		// the DN element, so it is decoded as UTF-8 here.
		String dn = Utils.urlDecode(request.getParameter("PolicyListOptions"), charset);

		ObjectEntry parent = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace    selectedNamespace = (NDSNamespace)parent.getNamespace();

		ObjectEntry obj = selectedNamespace.getObjectEntry(parent, dn);

		// Unlike challenge sets, no check is made for references before deletion.
		selectedNamespace.delete(obj);

		m_JSPDataObject.put("Success", "Policy was successfully removed.");
	}



	/*
	* showInitialForm(TaskContext context)
	*
	* Displays list of Password Policies under:  Security/Password Policies in the current context.
	* Creates the default objects if the container is not found.
	*
	* Parameters:
	*   context           A TaskContext object.
	*
	* Notes: sets Properties results on completion, which has XML data of form
    *  		<PasswordPolicies>
	*			  <object>
	*              <name><![CDATA[policy name]]></name>
	*              <DN><![CDATA[URL-encoded unrooted DN]]></DN>
	*			  </object>
	*           </PasswordPolicies>
	*
	*/
	private void showInitialForm(TaskContext context) throws Exception
    {

		String dn = "Password Policies.Security";                                   // make sure that we pass the unrooted name

		StringBuffer XMLDoc = new StringBuffer();

		XMLDoc.append("<PasswordPolicies>");

		// will need this for the search in the container
		ObjectEntry parent = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace    selectedNamespace = (NDSNamespace)parent.getNamespace();

		// The filter matches any name of class nspmPasswordPolicy, including subclasses. It covers
		// direct children only and sorts by key 0.
		ResultModifier frm = new ResultModifier("SearchModifier");
		frm.setSortByKey( 0 );
		frm.setSubContainerSearch(false);
		frm.setIncludeSubClasses(true);
		String name = "*";
		String[] objectClass = {"nspmPasswordPolicy"};
			
		frm.addFilter(new ResultModifierFilterEntry(name, objectClass));

		ObjectEntry container = null;
		try
		{
			container = selectedNamespace.getObjectEntry(parent, dn);

			//** PolicyUtil Code
			// Need to set container rights to allow it to be searched. 
			eDirRightsObject containerRights = new eDirRightsObject( selectedNamespace.getDetails( container ) );
			// Adding [Public] as a trustee lets the container be searched. Failure ends with the
			// localized Trustee error.
			if(!PolicyUtil.addTrusteeToObject( "[Public]", containerRights ))
			{
				String errString = m_res.getString("PwdPolicy.Error.Trustee");
				throw new Exception(errString);
			}

			containerRights.updateData();
		}
		catch (com.novell.admin.common.exceptions.SPIException e)
		{
			if (e instanceof com.novell.admin.common.exceptions.UniqueSPIException)
			{
				int code = ((com.novell.admin.common.exceptions.UniqueSPIException)e).getErrorCode();
				// After the default objects are created the container is looked up again, because
				// it is still null after the failed lookup.
				if (code == -601) //object not found      
				{       
					PolicyUtil.createDefaultObjects(context, parent, selectedNamespace, m_res);

					// Refresh container object
					container = selectedNamespace.getObjectEntry(parent, dn);

				}
				else throw e;
			}
			else throw e;
		}

		// Perform the search
		ObjectEntryEnumeration children = selectedNamespace.getChildren(container, frm);
		if (children == null)
			Debug.out("    performPost: getChildren() returned null enum");
		else
			Debug.out("    performPost: getChildren() returned valid enum");

		ObjectEntry subEntry = null;
		while (children != null && (subEntry = children.next()) != null) 
		{
			String entryName = subEntry.getName();
			String subEntryDN = selectedNamespace.getUnrootedName(subEntry);                                // get unrooted form

				XMLDoc.append("<object>");
					XMLDoc.append("<name>");
						XMLDoc.append("<![CDATA[");
							// The name goes into CDATA as is. The DN below is URL-encoded so it
							// can be posted back unchanged as PolicyListOptions.
							XMLDoc.append(entryName);			
						XMLDoc.append("]]>");      
					XMLDoc.append("</name>");
					XMLDoc.append("<DN>");
						XMLDoc.append("<![CDATA[");
							XMLDoc.append(Utils.urlEncode(subEntryDN, charset));			
						XMLDoc.append("]]>");      
					XMLDoc.append("</DN>");
				XMLDoc.append("</object>");
		}
		
		XMLDoc.append("</PasswordPolicies>");

		// The finished XML goes to the JSP under "results".
		m_JSPDataObject.put("results", XMLDoc.toString());
    }
}

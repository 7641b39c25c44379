/*
 * Portal task that lists the challenge sets in the Password Policies.Security container and routes
 * create, edit and delete requests by nextState. Before showing the list, it grants the [Public]
 * trustee rights on the container through PolicyUtil, creating the default objects if the
 * container is missing; ChallengeMap then renders the list. Create and edit are handed to other
 * gadgets by rewriting taskId and nextState on the request and delegating through GadgetManager.
 * Delete refuses any challenge set that a password policy still names in nsimChallengeSetDN, and
 * otherwise removes the object and shows the refreshed list.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.nps.gadgetManager.GadgetManager;
import com.novell.nps.sessionManager.DefaultPortalRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class PolicyListCSTask extends Task
{
    /**
     * Loaded on the first execute with that request's locale and reused afterwards.
     */
    ResourceBundle m_res = null;
    /**
     * Character set for each ChallengeMap built here.
     */
    String charset = "UTF-8";

    /**
     * Returns true when the chosen state completed. Returns false when there is no request or when
     * an exception was shown on the generic error page.
     */
    public boolean execute(TaskContext context, Properties args)
    {
        HttpServletRequest request = context.getRequest();
        if (request==null)
            return false;

        try {
            // Fetch the resource bundle
            if (m_res == null)
                m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

            m_JSPDataObject = new Properties();
            m_JSPDataObject.put("taskId", getGadgetInstanceID());                

            String nextState = null;
            if (request != null)
                nextState = request.getParameter("nextState");              

            // A missing state, initialState and ok all lead to the list view.
            if (nextState == null || nextState.equals("initialState") || nextState.equals("ok"))
            {               
                setModuleStylesheet("pwdpolicy/PolicyListCSTask.jsp");               
                showInitialForm(context, m_JSPDataObject);
            }
            else if (nextState.equals("newCS"))
            {
                // The list is put into m_JSPDataObject first. The request is then rewritten so the
                // create gadget receives initialState.
                ChallengeMap cm = new ChallengeMap( charset );
                cm.showList(context, m_JSPDataObject);

                ((DefaultPortalRequest)request).setParameter("taskId", "pwdpolicy.PolicyCreateCSTask");
                ((DefaultPortalRequest)request).setParameter("nextState", "initialState");
                GadgetManager.delegateToGadget(this, session, request, "pwdpolicy.PolicyCreateCSTask", 5);
            }
            else if (nextState.equals("editCS"))
            {                      
                ((DefaultPortalRequest)request).setParameter("taskId", "pwdpolicy.ModifyChallengeSet");
                ((DefaultPortalRequest)request).setParameter("nextState", "initialState");
                GadgetManager.delegateToGadget(this, session, request, "pwdpolicy.ModifyChallengeSet", 5);
            }
            else if (nextState.equalsIgnoreCase("doDeleteCS")) 
            {
                // A referenced challenge set makes removeObj throw, which sends the whole request
                // to the error page; any set deleted earlier in the same loop stays deleted.
                setModuleStylesheet("pwdpolicy/PolicyListCSTask.jsp");
                ChallengeMap cm = new ChallengeMap( charset );
                HashMap map = (HashMap)cm.getObjData( request );
                removeObj(context, map);
                // Unlike the initial view, this showList call also receives the delete map.
                cm.showList(context, m_JSPDataObject, map);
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

    /**
     * When called from execute, args is the same Properties object as m_JSPDataObject.
     */
    private void showInitialForm( TaskContext context, Properties args) throws Exception
    {
        String dn = "Password Policies.Security";
        String container = dn;

        ObjectEntry eParent = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
        NDSNamespace namespace = (NDSNamespace)eParent.getNamespace();

        ObjectEntry eContainer = null;

        try
        {
            eContainer = namespace.getObjectEntry(eParent, container);

            //PolicyUtil Code
            eDirRightsObject containerRights = new eDirRightsObject( namespace.getDetails( eContainer ) );
            // A false result from addTrusteeToObject becomes a localized error instead of going on
            // to updateData.
            if(!PolicyUtil.addTrusteeToObject( "[Public]", containerRights ))
            {
				String errString = m_res.getString("PwdPolicy.Error.Trustee");
				throw new Exception(errString);
            }

            // Writes the changed container rights back to the directory.
            containerRights.updateData();
        }
        catch (com.novell.admin.common.exceptions.SPIException e)
        {
            if (e instanceof com.novell.admin.common.exceptions.UniqueSPIException)
            {
                int code = ((com.novell.admin.common.exceptions.UniqueSPIException)e).getErrorCode();
                // Only error -601 leads to creating the default objects; every other SPI error,
                // unique or not, is rethrown.
                if (code == -601) //object not found      
                {
                    // After the defaults are created, the list is shown without re-reading the
                    // container.
                    PolicyUtil.createDefaultObjects(context, eParent, namespace, m_res);
   
                }
                else throw e;
            }
            else throw e;
        }

        ChallengeMap cm = new ChallengeMap( charset );
        cm.showList(context, args);

    }

    /**
     * The map keys are used only to look up values; each value is the DN that is checked and then
     * deleted.
     */
    private void removeObj(TaskContext context, HashMap map) throws NamespaceException, com.novell.admin.common.exceptions.SPIException, com.novell.application.console.snapin.SnapinVetoException, ComponentCreationException, Exception
    {
        //may have more than one
        Iterator it = map.keySet().iterator();
        while ( it.hasNext() ) 
        {
            // Each entry maps to the DN of a challenge set to delete
            String delName = (String)it.next();
            String dn = (String) map.get(delName);

            String container = "Password Policies.Security";

            ObjectEntry eParent = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
            NDSNamespace namespace = (NDSNamespace)eParent.getNamespace();

            // The search covers only the container's direct children, including subclasses, and
            // looks for nspmPasswordPolicy objects whose nsimChallengeSetDN equals this DN.
            NDSFilterResultModifier frm = new NDSFilterResultModifier("AdvancedSearchModifier", 0,
																	null, false);
            frm.setSortByKey( 0 );
            frm.setSubContainerSearch(false);
            frm.setIncludeSubClasses(true);
            String name = "*";
            String[] objectClass = {"nspmPasswordPolicy"};
            FilterResultModifier.FilterItemGroup filterItemGroup = new FilterResultModifier.FilterItemGroup();
            String lookupName = "nsimChallengeSetDN";
            String operator = FilterResultModifier.EQUAL;
            String value = dn;
            String opGroup = FilterResultModifier.AND;
            // One AND item sits in one group. That group is joined to the filter with OR, which
            // with a single group leaves just the single equality test.
            filterItemGroup.addFilterItem(lookupName, operator, value, opGroup);

            FilterResultModifier.Filter filter = new FilterResultModifier.Filter(objectClass[0]);
            opGroup = FilterResultModifier.OR;
            filter.addFilterItemGroupPair(filterItemGroup, opGroup);

            frm.addFilter(filter);

            // A challenge set still referenced by a password policy must not be deleted
            ObjectEntry eContainer = namespace.getObjectEntry(eParent, container);
            ObjectEntryEnumeration children = namespace.getChildren(eContainer, frm);
            ObjectEntry subEntry = null;

            // Only the first match is used: its name fills argument 0 of the localized
            // AssignedError pattern. For example, a policy named Default yields that message
            // naming Default.
            if ((subEntry = children.next()) != null) 
            {
                String entryName = subEntry.getName();
                String subEntryDN = namespace.getUnrootedName(subEntry); 
                Object[] filler = { entryName }; 
                MessageFormat form = new MessageFormat(m_res.getString("PwdPolicy.ChallengeSet.AssignedError"));
                String errText = form.format(filler, new java.lang.StringBuffer(), null).toString();
                throw new Exception(errText);
            }

            // The DN is resolved against the namespace root, and the object is deleted only after
            // the search found no policy referencing it.
            eContainer = namespace.getObjectEntry(eParent, dn);
            namespace.delete(eContainer);

            // Success is overwritten on each pass, so one message covers any number of deletions.
            m_JSPDataObject.put("Success", "ChallengeSet was successfully removed.");
        }
    }

}

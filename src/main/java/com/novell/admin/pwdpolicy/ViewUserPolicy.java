/*
 * Shows which password policy applies to a chosen directory user. With no eDir$target parameter,
 * execute hands off to the base eDirAccessService and its chooser page. With one, it keeps the
 * first unpacked name and calls showForm. showForm resolves that user, maps its DN to LDAP form,
 * asks NMASPwdMgr for the policy DN, and puts the user name, the policy and the full DN in
 * m_JSPDataObject for ViewUserPolicy.jsp. A failure switches the page to dev/GenErr.jsp with a
 * localized message from m_res, which execute loads before calling showForm.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eDirAccessService;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.novell.security.nmas.mgmt.NMASPwdMgr;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

// ===================================================================
public class ViewUserPolicy  extends eDirAccessService 
	{
	/**
	 * Loaded by the first execute call for that call's locale and reused by later calls on this
	 * instance; showForm's error branches need it to be set.
	 */
	ResourceBundle m_res = null;
	/**
	 * Set by execute just before showForm reads it to find the user.
	 */
	String selectedTarget = null;
	// -----------------------------------------------------------------------
	public boolean execute( TaskContext taskContext, Properties taskProperties )
		{
		boolean retval = false;

		try
			{
			if( m_res == null )
				{
				Locale locale = taskContext.getLocale();
				m_res = ResourceBundle.getBundle("PolicyResources",locale);
				}
			// A new map on each call, so values put for an earlier target don't linger.
			m_JSPDataObject = new Properties();

			// see if there's a parameter for eDir$target
			HttpServletRequest req = taskContext.getRequest();
			String selectedObj = req.getParameter( "eDir$target" );
			// Null and "" both mean that no target has been chosen yet.
			if ( selectedObj == null || selectedObj.equals("") )
				{
				retval = super.execute( taskContext, taskProperties );

				setModuleStylesheet( "pwdpolicy/ViewUserPolicyTC.jsp" );
				}
			else
				{
				// Only the first unpacked item is used; any further selected objects are ignored.
				String[] items = eMFrameUtils.unpack(selectedObj, taskContext);
				selectedTarget = items[0];

				setModuleStylesheet( "pwdpolicy/ViewUserPolicy.jsp" );
				// Returns true even when showForm has switched to the error page; execute returns
				// false only if an exception escapes showForm.
				showForm( taskContext );
				retval = true;
				}
			}
		catch ( Throwable e )
			{
			e.printStackTrace();
			eMFrameUtils.setErrorMessage( e, taskContext );
			retval = false;
			}
		return retval;
		}
	// -----------------------------------------------------------------------
	public static void shouldRun( HttpServletRequest request, String target )
		throws Exception
		{
		PolicyUtil.shouldTaskRun( request, target );
		}
	// -----------------------------------------------------------------------
	private void showForm( TaskContext taskContext )
		{
		try
			{
			AuthenticationBroker ab  =  taskContext.getAuthenticationBroker();

			ObjectEntry treeTE       =  (ObjectEntry)ab.getAPIObject( "NDSNamespace" );
			NDSNamespace nds         =  (NDSNamespace)treeTE.getNamespace();

	        ObjectEntry userOE = nds.getObjectEntry(treeTE, selectedTarget);
			// A null lookup leaves the data object empty and sets no error page.
			if ( userOE != null )
	            {
				taskContext.addToHistory( userOE );

				DirContext ctxRaw = (DirContext)ab.getAPIObject( "JndiLdap", null );
				NMASPwdMgr pwdMgr  = new NMASPwdMgr( (LdapContext)ctxRaw );

				MappingObject mappingObject = taskContext.getDirUtils().getMappingObject();
				
				// NMASPwdMgr takes LDAP names, so the NDS entry is mapped first; the answer is
				// mapped back to NDS form for display.
				String userDNLdap    =  mappingObject.NDSNameToLDAPName( userOE );

				String policyDN_NDS = null;
				try
					{
					policyDN_NDS = pwdMgr.getPwdPolicyDN("", userDNLdap) ;
					policyDN_NDS = MappingObject.LDAPNameToNDSName(policyDN_NDS);
					}
				catch (NMASPwdException e)
					{
					// -603: the user has no password policy assigned
					if ( e.getNmasRetCode() != -603 )
						{
						String exception_msg = "";
						int nmas_retcode = e.getNmasRetCode();
						// A transport failure gets localized text; any other code is shown as its
						// number, so a code of -5 becomes the string "-5".
						if (nmas_retcode == /* NMAS_E_LDAP_TRANSPORT */ -1681)
							exception_msg = m_res.getString("PwdPolicy.ViewUserPolicy.NmasLdapTransportError");
						else
							exception_msg += "" + e.getNmasRetCode();

						setModuleStylesheet(  "dev/GenErr.jsp"  );
						eMFrameUtils.setMessage("error",
												exception_msg, 
												e.getMessage(), 
												taskContext );
						e.printStackTrace();
						return;
						}
					// Reached only for -603; the marker string then takes the place of a DN in the
					// PasswordPolicy slot.
					policyDN_NDS = "NO_POLICY_ASSIGNED";
					}

				m_JSPDataObject.put("User", userOE.getName() );
				m_JSPDataObject.put("PasswordPolicy", policyDN_NDS );
				m_JSPDataObject.put("ViewUserPolicyTargetDN" , userOE.getFullName() );
				}
			}
		catch ( SPIException e )
			{
			// An SPIException from any of the directory calls above is reported as user not found.
			setModuleStylesheet(  "dev/GenErr.jsp"  );
			eMFrameUtils.setMessage("error",
					m_res.getString("PwdPolicy.ViewUserPolicy.UserNotFoundError"), 
					e.getMessage(), 
					taskContext );
			e.printStackTrace();
			return;
			}
		catch ( AuthBrokerException e )
			{
			// An AuthBrokerException from the broker calls is reported as a failed simple bind.
			setModuleStylesheet(  "dev/GenErr.jsp"  );
			eMFrameUtils.setMessage("error",
					m_res.getString("PwdPolicy.ViewUserPolicy.SimpleBindFailedError"), 
					e.getMessage(), 
					taskContext );
			e.printStackTrace();
			return;
			}
		}
	// -----------------------------------------------------------------------
	} //				ViewUserPolicy

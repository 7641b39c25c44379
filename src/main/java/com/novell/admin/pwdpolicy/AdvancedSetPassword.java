package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.utils.Utils;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.novell.security.nmas.mgmt.NMASPwdMgr;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Set password gadget lets the administrator set a new password for a user
 * by entering the new password and verifying it. It displays the password
 * policy rules and profile map attributes, if any, specified on the
 * Password policy object.
 */
public class AdvancedSetPassword extends BaseGadgetInstance
{

    ResourceBundle m_res = null;
    TaskContext context;

    // NMAS related data
   private NMASPwdMgr m_nmasPwdMgr = null;

   private String SETPASS_JSP_1 = "pwdpolicy/SetPass1.jsp";
   private String SETPASS_JSP_2 = "pwdpolicy/SetPass2.jsp";

   // Names of states
   private String SHOW_RULES_STATE = "showRules";
   private String SAVE_PASSWORD_STATE = "savePassword";

   // Request parameter names and keys used to store session information
   private String HTMLPARAM_NEWPASSWORD = "PasswordField1";
   private String HTMLPARAM_VERIFYPASSWORD = "PasswordField2";
   private String HTMLPARAM_USERDN = "userDN";
   private String USER_DN_KEY = "UserDNKey";
   /**
    * m_sUserDN, m_sLDAPUserDN, m_nmasPwdMgr and m_bPolicyEnforced are refilled from the session on
    * each save request. cacheEnvironment, readCachedEnvironment and cleanupEnvironment must cover
    * the same keys.
    */
   private String m_sUserDN = null;
   private boolean m_bPolicyEnforced = true;

   private String m_sLDAPUserDN = null;
   private Hashtable m_hSession = null;

   private String LDAP_USERDN_KEY = "LdapUserDNKey";
   private String NMAS_PWD_MGR_KEY = "PwdManagerKey";
   private String POLICY_ENFORCED_KEY = "PolicyEnforcedKey";

   /** <p>Selects the page or action from the nextState request parameter.
    * </p>
    */
   public void execute(HttpServletRequest request)
   {
   	if (request == null) {
   		return;
   	}
    	
      // GeneralMsg.Url is removed on every request, so a return link appears only when this
      // request sets one.
      m_JSPDataObject = this.getJSPDataObject();

      // clear this value and use different one to display warning messages
      m_JSPDataObject.remove("GeneralMsg.Url");

      context = eMFrameFactory.createTaskContext(request, this);

	   // Store a reference to the session cache in class variable
	   m_hSession = context.getSessionCache();
	  
   	// Note that this gadget is repeatable
   	repeatable = true;
   	// The bundle is loaded once per instance, so the locale of the first request is used from then
   	// on.
   	if (m_res  == null) {
      m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
   	}
   	
      // extract user chosen state from request
      String reqParam = null;
   	if (request != null) {
   		reqParam = request.getParameter("nextState");
   	}

      // Determine which state we should enter based on user input
      if ((reqParam == null) || reqParam.equals("initialState"))
      {
	  // The gadget is being executed for the first time.
         setModuleStylesheet(SETPASS_JSP_1);
      }
      else if (reqParam.equalsIgnoreCase(SHOW_RULES_STATE))
      {
	  // Look up the selected user and its password policy.
	  if (verifyUserObjectEntry(request.getParameter(HTMLPARAM_USERDN)) == false) {

	  	// The error message is already set by verifyUserObjectEntry, and the stylesheet is left
	  	// unchanged.
	  	return;
     }

         // User and policy verified, show the password page
	      setModuleStylesheet(SETPASS_JSP_2);
      }
      else if (reqParam.equalsIgnoreCase(SAVE_PASSWORD_STATE))
      {
	  // User attempted to set new password.

         // extract parms from request
         String newPassword = request.getParameter(HTMLPARAM_NEWPASSWORD);
         String verifyPassword = request.getParameter(HTMLPARAM_VERIFYPASSWORD);

         // There's no output from this method so no need to check return code
         setPassword(newPassword, verifyPassword);
      }
   }

	/**
	 * Any exception from PolicyUtil.shouldTaskRun propagates to the caller.
	 */
	public static void shouldRun(HttpServletRequest request, String taskId) 
			throws Exception
	{
   	PolicyUtil.shouldTaskRun(request, taskId);
	}
   
   /*
    * Looks up the selected user object, finds the password policy assigned
    * to it and checks that Universal Password is enabled in that policy.
    * Loads the profile map of the policy into the JSP data.
    *
    * @param dn users fully distinguished name
    * @return false if the user or its policy could not be accessed; an
    * error message is set in that case
    */
   private boolean verifyUserObjectEntry(String dn)
   {
   	try
   	{
	   	// Get an instance of the AuthenticationBroker.
         AuthenticationBroker authBroker = context.getAuthenticationBroker();
         ObjectEntry namespaceEntry = (ObjectEntry)authBroker.getAPIObject("NDSNamespace");
         NDSNamespace nameSpace = (NDSNamespace)namespaceEntry.getNamespace();

         ObjectEntry user = nameSpace.getObjectEntry(dn);

         // Get an instance of JNDI/LDAP DirContext from the AuthenticationBroker.
         DirContext m_rootCtx = (DirContext)authBroker.getAPIObject("JndiLdap", null);
         MappingObject mo = context.getDirUtils().getMappingObject();
       

         // NMASPwdMgr is called with LDAP-form DNs, so the directory name is mapped before the
         // policy lookup.
         m_sLDAPUserDN = mo.NDSNameToLDAPName(user);
            
         // Store the selected user DN for later states
         m_sUserDN = dn;
         getJSPDataObject().setProperty(USER_DN_KEY, dn);

      // save the target so the user can navigate away then back
      context.addToHistory(user); 
         
         /**
          * NMAS Portion of this method verifies that a password policy
          * applies to the selected user.
          */

         // Supply the directory context to the password manager.
         m_nmasPwdMgr = new NMASPwdMgr((LdapContext) m_rootCtx);

         // Get password policy name
         String m_sReturnPolicyName = m_nmasPwdMgr.getPwdPolicyDN("", m_sLDAPUserDN);

         // Cache password policy enforcement
         m_hSession.put(POLICY_ENFORCED_KEY, new Boolean(true));

         ObjectEntry policy = nameSpace.getObjectEntry(mo.LDAPNameToNDSName(m_sReturnPolicyName, false, false));
         NSObject policyAttrs = nameSpace.getDetails(policy);

         // Check if Universal Password is enforced.
         // Only the first value of nspmConfigurationOptions is read, and it is parsed as a decimal
         // int. A value that is not a number throws, lands in the generic Exception catch below,
         // and its exception message is shown.
         String strValue = ((ValueComponent) policyAttrs.getAttribute("nspmConfigurationOptions").getValueComponents().nextElement()).toString();
         Integer ConfigurationOptionsInteger = Integer.valueOf(strValue);
         int ConfigurationOptions = ConfigurationOptionsInteger.intValue();

         // 0x100 equals 256, so this passes only when bit 8 of the options is set. For example,
         // 416 (0x1A0) & 0x100 = 256 passes, while 160 (0xA0) & 0x100 = 0 shows the
         // UniversalDisabled error.
         if ((ConfigurationOptions & 0x100) != 256)
         {
            eMFrameUtils.setMessage("error",
                                    m_res.getString("SetPassword.UniversalDisabledTitle"),
                                    m_res.getString("SetPassword.UniversalDisabled"),
                                    m_sUserDN,
                                    context); 
            return false;
         }

         // Obtain profile map if any.
         ProfileMap m_ProfileMap = new ProfileMap(context);
         m_ProfileMap.show(m_JSPDataObject, policyAttrs);
      }
      catch (NMASPwdException e)
      {
         // Return code -1681 is shown as the transport error. Every other NMAS code is reported as
         // no policy defined for the user.
         if (e.getNmasRetCode() == -1681)
         {
            eMFrameUtils.setMessage("error", 
                                    m_res.getString("SetPassword.NMASNotReachableTitle"),
                                    m_res.getString("SetPassword.NMASTransportError") ,
                                    m_sUserDN,
                                    context);
            e.printStackTrace();
            return false;
         }
         else
         {
            eMFrameUtils.setMessage("error",
                                    m_res.getString("SetPassword.NoPolicyDefinedTitle"),
                                    m_res.getString("SetPassword.NoPolicyDefinedForUser"),
                                    m_sUserDN,
                                    context);
            e.printStackTrace();
            return false;
         }
      }
      catch (AuthBrokerException e)
      {
         eMFrameUtils.setMessage("error", 
                                 m_res.getString("SetPassword.NMASNotReachableTitle"),
                                 m_res.getString("SetPassword.NMASTransportError") ,
                                 m_sUserDN,
                                 context);
         e.printStackTrace();
         return false;
      }
      catch (SPIException e)
      {
         eMFrameUtils.setMessage("error", 
                                 m_res.getString("SetPassword.UserNotFoundTitle"),
                                 m_res.getString("SetPassword.UserNotFound") ,
                                 m_sUserDN,
                                 context);
         e.printStackTrace();
         return false;
      }
      catch (Exception e)
      {
         eMFrameUtils.setMessage("error", 
                                 m_res.getString("SetPassword.NMASNotReachableTitle"),
                                 e.getMessage() ,
                                 m_sUserDN,
                                 context);
         e.printStackTrace();
         return false;
      }

      // User and policy verified, save the session variables
      cacheEnvironment();
      return true;
   }

   /**
    * Cache environment in the session so later requests can get access to it.
    */
   private void cacheEnvironment()
   {
      m_hSession.put(USER_DN_KEY, m_sUserDN);
      m_hSession.put(LDAP_USERDN_KEY, m_sLDAPUserDN);
      // The password manager object itself is cached, so the save request reuses the LDAP context
      // obtained during showRules.
      m_hSession.put(NMAS_PWD_MGR_KEY, m_nmasPwdMgr);
   }

   /**
    * Read a cached environment from the session.  See cacheEnvironment.
    */
   private void readCachedEnvironment()
   {
      m_sUserDN = (String) m_hSession.get(USER_DN_KEY);
      m_sLDAPUserDN = (String) m_hSession.get(LDAP_USERDN_KEY);
      m_nmasPwdMgr = (NMASPwdMgr) m_hSession.get(NMAS_PWD_MGR_KEY);
      // verifyUserObjectEntry stores POLICY_ENFORCED_KEY as a Boolean. cleanupEnvironment removes
      // it after a successful save, so another save needs a new showRules step first; when it is
      // missing, enforcement is assumed.
      Object enforced = m_hSession.get(POLICY_ENFORCED_KEY);
      m_bPolicyEnforced = (enforced == null) || ((Boolean) enforced).booleanValue();
   }

   /**
    * Remove the keys from the running session.  See cacheEnvironment comment
    * for more information.
    */
   private void cleanupEnvironment()
   {
      m_hSession.remove(USER_DN_KEY);
      m_hSession.remove(LDAP_USERDN_KEY);
      m_hSession.remove(NMAS_PWD_MGR_KEY);
      m_hSession.remove(POLICY_ENFORCED_KEY);
   }

   /*
    * 
    * Sets user's password after checking it against the password policy
    * and checking that both entered passwords match.
    * @return false if the policy check or setting the password fails; an
    * error message is set in that case
    */
   private boolean setPassword(String newPassword, String verifyPassword)
   {
      // Get cached value from session
      readCachedEnvironment();
      if (m_nmasPwdMgr == null)
      {
         eMFrameUtils.setMessage("error",
                                 m_res.getString("SetPassword.FailureTitle"),
                                 m_res.getString("SetPassword.Failure"),
                                 m_sUserDN,
                                 context);
         return false;
      }

      // Check password policy against the new password
      if (m_bPolicyEnforced)
      {
         try
         {
            // The policy check runs before the two entries are compared, and it tests
            // verifyPassword. A rule violation is therefore reported even when the two entries
            // differ.
            m_nmasPwdMgr.pwdPolicyCheck("", m_sLDAPUserDN, verifyPassword);
         }
         catch (NMASPwdException nmasex)
         {
            // This is the link back to the rules page for the same user and gadget instance, for
            // example "webacc?userDN=<dn>&nextState=showRules&NPService=<id>".
            m_JSPDataObject.put("GeneralMsg.Url", "webacc?userDN=" + Utils.urlEncode(m_sUserDN, "UTF-8") + "&" + "nextState=" + SHOW_RULES_STATE + "&NPService=" + this.getGadgetInstanceID());
            String edirHeaderMessage = m_res.getString("SetPassword.RuleNonComplianceTitle");
            String edirRuleMsg = "";
            ResourceBundle res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
            if (res == null) {
               edirRuleMsg = m_res.getString("SetPassword.RuleNonComplianceMessage");
            }
            else {
               // This turns the NMAS exception into a localized message naming the violated rule.
               NMASErrorCodeLocalizer errCodeLoc = new NMASErrorCodeLocalizer(nmasex, res);
               edirRuleMsg = errCodeLoc.getLocalizedNMASRuleMessage();
            }
            eMFrameUtils.setMessage("error",
                                    edirHeaderMessage,
                                    edirRuleMsg,
                                    m_sUserDN,
                                    context);
            return false;
         }
      }

      // Ensure New and Verify passwords match
      if (newPassword.equals(verifyPassword) == false)
      {
      	// This is reached only when the policy check passed or enforcement is off.
      	String edirHeaderMessage = m_res.getString("SetPassword.PasswordMismatchTitle");
     
         String edirRuleMsg = m_res.getString("SetPassword.PasswordMismatchBody");
         m_JSPDataObject.put("GeneralMsg.Url", "webacc?userDN=" + Utils.urlEncode(m_sUserDN, "UTF-8")
             + "&" + "nextState=" + SHOW_RULES_STATE
             + "&NPService=" + this.getGadgetInstanceID());
         eMFrameUtils.setMessage("error", 
                                 edirHeaderMessage, 
                                 edirRuleMsg,
                                 m_sUserDN,
                                 context);
         return false;
      }

      // Set new password
      try
      {
         // At this point both entries are equal, so sending verifyPassword sets the same value the
         // user typed first.
         m_nmasPwdMgr.setPwd("", m_sLDAPUserDN, verifyPassword);
      }
      catch (NMASPwdException nmasex)
      {
         m_JSPDataObject.put("GeneralMsg.Url", "webacc?userDN=" + Utils.urlEncode(m_sUserDN, "UTF-8")
                      + "&" + "nextState=" + SHOW_RULES_STATE
                      + "&NPService=" + this.getGadgetInstanceID());

         eMFrameUtils.setMessage("error", 
                                 m_res.getString("SetPassword.FailureTitle"),
                                 m_res.getString("SetPassword.Failure"),
                                 m_sUserDN,
                                 context);

         return false;
      }

      // Password successfully set so prepare data for JSP
      eMFrameUtils.setMessage("success", 
                              m_res.getString("SetPassword.SuccessTitle"),
                              m_res.getString("SetPassword.SuccessBody"),
                              m_sUserDN,
                              context);
      
      // Remove cached variables from session
      cleanupEnvironment();
      // The cached entries are removed only on success. Every failure path keeps them, so a retry
      // through the GeneralMsg.Url link still has a user and password manager.
      return true;
   }
}

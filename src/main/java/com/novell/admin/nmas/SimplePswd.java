/*
 * Reads, checks and writes a user's NMAS simple password login data through an LDAP context taken
 * from the task's authentication broker. The constructor fixes the tree name and unrooted user DN
 * from the object entry. readData and savePassword each fetch a fresh LDAP context, build an
 * NMASLoginDataMgr over it and run checkRights, whose admin and write flags then steer the request
 * checks. The password value and a flags byte are stored as login configuration values under
 * WeakPassword.MethodID, and a save writes the new password before it rewrites bit 0 of the flags.
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectRights;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PluginException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.nmas.mgmt.NMASLoginDataException;
import com.novell.security.nmas.mgmt.NMASLoginDataMgr;

import java.util.Properties;

import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

/**
 *
 * Reads and writes a user's NMAS simple password login data.
 *
 */
public final class SimplePswd {

    private String m_treeName;
    private String m_userDN;
    private boolean m_hasAdminRights = false;
    /**
     * Starts true, so it stays true for a Supervisor caller or when the rights lookup fails;
     * checkRights overwrites it only for a non-Supervisor caller.
     */
    private boolean m_hasWriteRights = true;

    private NSObject m_nsObj;
    private NDSNamespace m_ndsNamespace;
    private ObjectEntry m_oe;

    private byte m_passwordFlags = 0;

    private TaskContext m_context = null;
    private NMASLoginDataMgr m_nmasLD = null;
    private LdapContext m_ldapCxt = null;

    private String m_newPswd = null;
    private String m_confirmPswd = null;
    private boolean m_forceChange = false;
    private String m_oldPswd = null;
    private boolean m_removePswd = false;


    /**
     * Takes the tree name from the name of the entry's root and the user DN from the namespace's
     * unrooted name for the entry; the root's namespace must be an NDSNamespace or the cast
     * throws.
     */
    public SimplePswd(NSObject nsObj, TaskContext context)
    {
        m_nsObj = nsObj;
        m_oe = m_nsObj.getObjectEntry();
        m_treeName = m_oe.getRoot().getName();
        m_ndsNamespace = (NDSNamespace) m_oe.getRoot().getNamespace();
        m_userDN = m_ndsNamespace.getUnrootedName(m_oe);

        m_context = context;
    }

    /**
     * Loads the caller's rights and the stored flags, then publishes the rights as the request
     * attributes HasWriteRights and HasAdminRights, each holding "true" or "false".
     */
    public boolean readData() throws AuthBrokerException
    {
        checkRights();
        if(false == getLdapContext()) {
            return false;
        }
        m_nmasLD = new NMASLoginDataMgr(m_ldapCxt);

        Object oParams = null;
        try {
            // Takes the first byte of the stored flags value; both catch branches set zero, so a
            // missing value or any other login data error reads as no flags set.
            m_passwordFlags = (m_nmasLD.getLoginConfig(m_treeName, m_userDN, WeakPassword.MethodID, "Password FLags"))[0];
        } catch (NMASLoginDataException e) {
            D.log(e);
            if(e.getNmasRetCode() == -1665) {
                // just means passwordFLag attribute doesn't exist, set to zero do nothing
                m_passwordFlags = 0;
            } else {
                // any other error, also treat as no flags
                m_passwordFlags = 0;
            }
        }

        try {
            oParams = (m_nmasLD.getLoginConfig(m_treeName, m_userDN, WeakPassword.MethodID, "Password Hash"));
        } catch (NMASLoginDataException e) {
            // just means moulepassword attribute doesn't exist, do nothing
            D.log(e);
        }

        // Set dynamic variables not in the schema
        m_context.getRequest().setAttribute("HasWriteRights",
                new Boolean(m_hasWriteRights).toString());

        m_context.getRequest().setAttribute("HasAdminRights",
                new Boolean(m_hasAdminRights).toString());

        return true;
    }

    /**
     * Looks up the rights that the entry's authenticated identity holds on the entry itself; an
     * SPIException is only logged and leaves both flags at their previous values.
     */
    protected void checkRights()
    {
        NDSObjectRights onr;
        try {
            ObjectEntry adminEntity =  m_ndsNamespace.getAuthenticatedIdentity(m_oe);
            Object objRights = m_ndsNamespace.getObjectEffectiveRights(m_oe, adminEntity);
            onr = (NDSObjectRights)objRights;

            // If Supervisor, then everything is true
            m_hasAdminRights = onr.hasSupervisorRights();
            // Write rights without Supervisor give admin false and write true, and a caller with
            // neither gets false for both.
            if (!m_hasAdminRights)
                m_hasWriteRights = onr.hasWriteRights();

            m_ndsNamespace.getPropertyEffectiveRights(m_oe, adminEntity, getHandledAttributeNames());

        } catch (SPIException e) {
            D.log(e);
        }
    }


    public boolean saveData()
    {
        return true;
    }

    /**
     * Saves or removes the simple password from the posted form. Each refusal (universal password
     * enabled, missing form fields, wrong old password, mismatched confirmation, a negative set
     * result or a failed flags write) throws an AuthBrokerException with localized text, while a
     * failed removal puts a formatted message on the context and returns false.
     */
    protected boolean savePassword() throws AuthBrokerException, PluginException
    {
        if(false == getLdapContext()) {
            return false;
        }
        m_nmasLD = new NMASLoginDataMgr(m_ldapCxt);

        boolean ok = true;
        // Must run before getHttpParams, because the admin flag it sets decides whether the form
        // has to carry the old password.
        checkRights();
        // The universal password state is asked for the full name of the entry's parent; when it
        // reports true the save is refused before anything is written.
        if(m_context.getDirUtils().getUniversalPwdState(m_oe.getParent().getFullName())) {

            throw new AuthBrokerException(
                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.PswdSave", m_context),
                    eMFrameUtils.getLocalizedString("BaseResources", "SimplePassword.ErrorUPEnabled", m_context) );
        }

        if (getHttpParams() == false) {
            throw new AuthBrokerException(
                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.PswdSave", m_context),
                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.MissingParam", m_context) );
        }

            if(m_removePswd == false) {
                // do tests
                if ( m_hasAdminRights == false && oldPasswordCheck() == false) {
                    throw new AuthBrokerException(
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.PswdSave", m_context),
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.OldSimplePswdInvalid", m_context) );
                }

                // do compares
                char[] newPswd = m_newPswd.toCharArray();
                int newPswdLen = newPswd.length;
                char[] confirmPswd = m_confirmPswd.toCharArray();
                int confirmPswdLen = confirmPswd.length;
                // Set when the lengths differ or at the first differing character; e.g. "secret1"
                // against "secret2" runs to index 6 and flags a mismatch.
                boolean fMismatch = false;

                // check new and confirmation are the same.
                if(newPswdLen == confirmPswdLen) {
                    for(int i=0;i<newPswdLen;i++) {
                        if(newPswd[i] != confirmPswd[i]) {
                            fMismatch = true;
                            break;
                        }
                    }
                }
                else {
                    fMismatch = true;
                }
                if(fMismatch == true) {
                    throw new AuthBrokerException(
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.PswdSave", m_context),
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.PswdMismatch", m_context) );
                }

                String spec = new String(newPswd);
                int rc = 0;
                // The result is 0 on success or the failure's NMAS return code; a negative code is
                // put into the localized message, so a code of -5 shows as "-5".
                if( (rc = setSimplePasswordForUser(m_treeName, m_userDN, spec)) < 0 ) {
                    String format = eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.SimplePswdWErrCode", m_context);
                    String[] aParams = new String[1];
                    aParams[0] = Integer.toString(rc);
                    String msg = eMFrameUtils.formatMessage(format, aParams);
                    throw new AuthBrokerException(
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.PswdSave", m_context),
                            msg );

                }
                // set or clear "change at next login"
                m_passwordFlags = getPasswordFlagsForUser(m_treeName, m_userDN);
                // The flags are reread first so other bits survive; e.g. a stored 0x06 becomes
                // 0x07 with force change on, and a stored 0x07 becomes 0x06 with it off.
                if (m_forceChange == true) {
                    m_passwordFlags |= 1;
                } else {
                    m_passwordFlags &= ~1;
                }
                try {
                    setPasswordFlagsForUser(m_treeName, m_userDN, m_passwordFlags);
                } catch (NMASLoginDataException e) {
                    D.log(e);
                    throw new AuthBrokerException(
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.PswdSave", m_context),
                            eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.SimpleFlags", m_context) );
                }

                // overwrite passwords with a bunch of nulls, Then null the pointers.
                String s = "";
                char[] noPswd;
                // System.arraycopy copies from the fresh zero-filled array into the password
                // array, turning every character into the zero character; the length check skips
                // an empty array.
                if(newPswdLen > 0) {
                    noPswd = new char[newPswdLen];
                    System.arraycopy(noPswd, 0, newPswd, 0, newPswdLen);
                }
                if(confirmPswdLen > 0) {
                    noPswd = new char[confirmPswdLen];
                    System.arraycopy(noPswd, 0, confirmPswd, 0, confirmPswdLen);
                }
                m_confirmPswd = null;
                m_newPswd = null;
                m_oldPswd = null;
            }

            // Errors carrying either of the two codes checked below are ignored, so the method
            // still returns true.
            if(m_removePswd == true) {
                try {
                    removeSimplePasswordForUser(m_treeName, m_userDN);
                } catch (NMASLoginDataException e) {
                    D.log(e);
                    int nRet = e.getNmasRetCode();
                    // Any other code is reported through NMASUtil.setFormattedErrorMsg with the
                    // code as its parameter, and the save ends with false instead of an exception.
                    if(nRet!= -1665 && nRet!= -603 ) {
                        NMASUtil.setFormattedErrorMsg(
                                "NMAS.ErrTitle.PswdSave",
                                "NMAS.ErrMsg.SimpleRemovePswd",
                                new Object[] {new Integer(nRet)},
                                m_context);
                        return false;
                    }
                }
            }

        return ok;
    }

    public String[] getHandledAttributeNames() {
        String[] arr = new String[1];
        arr[0] = "SAS:Login Configuration";

        return arr;
    }

    /**
     * Builds the stored value as WeakPassword.ClearTextID, the password and a terminating zero
     * character, encoded with the platform default charset, and writes it as "Password Hash";
     * returns 0 or the exception's NMAS code, and the bytes are zero-filled in finally either way.
     */
    protected int setSimplePasswordForUser(String treeName, String userDN, String sPassword ) {
        // create the text login data structure.
        String sHashName = WeakPassword.ClearTextID + sPassword + "\0";
        byte[] abPassword = sHashName.getBytes();
        int nRetCode = 0;
        String newPasswordValue = "";
        try {
            m_nmasLD.putLoginConfig(m_treeName, userDN, WeakPassword.MethodID, "Password Hash", abPassword);
        } catch (NMASLoginDataException e) {
            D.log(e);
            nRetCode = e.getNmasRetCode();
            D.log("SimplePswd:: error code:  " + Integer.toString(nRetCode));
        }
        finally {
            // over write clear-text password.
            int nLen = abPassword.length;
            byte[] b;
            if(nLen > 0) {
                b = new byte[nLen];
                System.arraycopy(b, 0, abPassword, 0, nLen);
            }
        }
        return nRetCode;
    }



    /**
     * Stores the flags as a one-byte value under "Password FLags", spelled exactly as the reads
     * and the delete use it.
     */
    protected void setPasswordFlagsForUser(String treeName, String userDN, byte passwordFlags ) throws NMASLoginDataException
    {
        byte[] bFlags = new byte[1];
        bFlags[0] = passwordFlags;
        m_nmasLD.putLoginConfig(m_treeName, userDN, WeakPassword.MethodID, "Password FLags", bFlags);
    }

    /**
     * Deletes the hash before the flags; if the first delete throws, the second is not attempted
     * and the caller sees that exception.
     */
    protected void removeSimplePasswordForUser(String treeName, String userDN) throws NMASLoginDataException
    {
        m_nmasLD.deleteLoginConfig(treeName, userDN, WeakPassword.MethodID, "Password Hash");
        m_nmasLD.deleteLoginConfig(treeName, userDN, WeakPassword.MethodID, "Password FLags");
    }

    /**
     * Returns the first byte of the stored flags, or 0 after any login data error, and leaves that
     * value in m_passwordFlags as well.
     */
    protected byte getPasswordFlagsForUser(String treeName, String userDN){
        try {
            m_passwordFlags = (m_nmasLD.getLoginConfig(m_treeName, userDN, WeakPassword.MethodID, "Password FLags"))[0];
        } catch (NMASLoginDataException e) {
            if(e.getNmasRetCode() == -1665) {
                // just means passwordFLag attribute doesn't exist, set to zero do nothing
                m_passwordFlags = 0;
            } else {
                // any other error, also treat as no flags
                m_passwordFlags = 0;
            }
        }
        return m_passwordFlags;
    }

    /**
     * Compares the typed old password with the stored value minus its first and last characters. A
     * read failing with either code in the catch counts as a match, so a first password can be
     * set; any other read error counts as a failure.
     */
    protected boolean oldPasswordCheck(){
        // if we're an admin say it works.
        if(m_hasAdminRights == true) {
            return true;
        }
        byte[] abPassword;
        int nMaxPasswordLen = 512;
        abPassword = null;
        try {
            abPassword = m_nmasLD.getLoginConfig(m_treeName, m_userDN, WeakPassword.MethodID, "Password Hash");

        } catch (NMASLoginDataException e) {
            D.log(e);
            int nRet = e.getNmasRetCode();
            // no stored password yet, then new password will be set as first
            return (nRet == -1665 || nRet == -603);
        }

        String sOldPswd = new String(m_oldPswd);
        // Input of 512 characters or more is cut to its first 510; e.g. 600 typed characters are
        // compared as 510.
        if(sOldPswd.length() >= nMaxPasswordLen) {
            sOldPswd = sOldPswd.substring(0,nMaxPasswordLen - 2);
        }

        // Two bytes or fewer leave nothing between the first and last character, so only an empty
        // old password matches; otherwise a stored value of length 8 is compared through
        // characters 1 to 6.
        if (abPassword.length <= 2) {
            if(sOldPswd.length() == 0) {
                return true;
            } else {
                return false;
            }
        }
        else if((new String(abPassword)).substring(1, new String(abPassword).length() - 1).equals(sOldPswd)) {
            return true;
        }
        else {
            return false;
        }

    }


    /**
     * Returns false for no SetSimplePassword parameter, a value other than "set" or "remove" in
     * any case, a missing new or confirm password, or a missing old password from a non-admin.
     */
    protected boolean getHttpParams(){
        HttpServletRequest req = m_context.getRequest();

        // read in form tab info
        String sTemp = req.getParameter("SetSimplePassword");
        if(sTemp == null) {
            return false;
        }
        if(sTemp.equalsIgnoreCase("set")) {
            m_removePswd = false;

            m_newPswd = req.getParameter("SimplePswd");
            m_confirmPswd = req.getParameter("ConfirmSimplePswd");

            String sForceChange = req.getParameter("ForceSimplePswdChange");
            m_oldPswd = req.getParameter("OldSimplePswd");

            if(NMASUtil.hasString(m_newPswd) == false || NMASUtil.hasString(m_confirmPswd) == false) {
                return false;
            }
            // a non-admin must supply the old password
            if(m_hasAdminRights == false) {
                if(NMASUtil.hasString(m_oldPswd) == false) {
                    return false;
                }
            }

            if(NMASUtil.hasString(sForceChange) == true) {
                if(sForceChange.equalsIgnoreCase("on") == true) {
                    m_forceChange = true;
                }
            }
        }
        else  {
            if(sTemp.equalsIgnoreCase("remove") == true) {
                m_removePswd = true;
            }
            else {
                return false;
            }
        }

        return true;
    }


    /**
     * Asks the authentication broker for its "JndiLdap" API object with the SSL property true and
     * keeps it in m_ldapCxt; returns true once the cast to LdapContext succeeds.
     */
    public boolean getLdapContext() throws AuthBrokerException
    {
        AuthenticationBroker myAuth = m_context.getAuthenticationBroker();

        Properties ldapParams = new Properties();
        ldapParams.put("SSL", new Boolean(true));
        m_ldapCxt = (LdapContext)myAuth.getAPIObject("JndiLdap", ldapParams);
        return true;
    }

}

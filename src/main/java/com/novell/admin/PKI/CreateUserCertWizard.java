/*
 * Drives a multi-page web wizard that issues one certificate for a directory user through the
 * native PKI API wrapper NPKIAPI_IM. Each request enters execute, which dispatches on the
 * PKI.action parameter. InvokeWizard resolves the target user and loads defaults from the
 * organizational CA and the key generation servers. HandleNavigation saves the posted fields of
 * the current page, creates the certificate when Finish is pressed, and picks the next page; other
 * actions add or remove uploaded extension files or redraw a page. All wizard state lives in
 * instance fields reused across requests, so a PKI.User.DN parameter wipes it, and
 * setHTTDataForPage copies the fields into request attributes for each page template.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKITcertificate;
import com.novell.security.japi.pki.NPKI_ASN1_Extensions;
import com.novell.security.japi.pki.NPKI_AltName;
import com.novell.security.japi.pki.NPKI_Exception;
import com.novell.security.japi.pki.NPKI_ExtAltNames;
import com.novell.security.japi.pki.NPKI_Extension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CreateUserCertWizard extends Task {

    // ---------------------------------------------------------------------------------
    // private members
    private AuthenticationBroker m_broker = null;
    /**
     * Together with m_broker and m_userOE this is filled lazily by execute whenever the broker or
     * the user entry is null, then reused by every later request of the same wizard instance.
     */
    private NDSNamespace m_ndsNamespace = null;
    private ObjectEntry m_userOE = null;    // authenticated identity
    private ObjectEntry m_targetOE = null;  // admin selects the target DN, for which certs are issued
    private NSObject m_targetNSObj = null;  // holds the object details of the m_targetOE.
    /**
     * Tree-level entry fetched from the broker under the key "NDSNamespace"; every directory
     * lookup in this class passes it as the root argument.
     */
    private ObjectEntry m_treeOE = null;
    /**
     * Built by initializeDefaultValues and holding only servers whose queries succeeded; it is
     * null until then and after resetAllData. The main and finish pages and createUserCertificate
     * index it without a null check, so they need a successful initialization first.
     */
    private Vector m_serverList = null;  // a list of ServerData - data on each key generation servers
    // various properties that can be set in the UI
    private String m_targetUser = "";
    /**
     * Set to "UserCertificate" by InvokeWizard and echoed to every page as PKI.Certificate.Type at
     * the end of execute.
     */
    private String m_certificateType = "";
    private String m_nickname = "";
    /**
     * "Custom" routes the wizard through the key and parameter pages; "Standard" sends Main
     * straight to Finish and forces the defaults to be reloaded.
     */
    private String m_creationMethod = "";
    /**
     * Decimal string; createUserCertificate parses it with new Integer, so a non-numeric value
     * ends creation with NumberFormatException.
     */
    private String m_keySize = "";
    private String m_keyType = "";
    /**
     * The key usage choices are kept as the strings "true" or "false" and compared
     * case-insensitively; they are never null because reset and initialization write "false" and
     * saveDataFromCurrentPage only overwrites them with posted non-null values.
     */
    private String m_keyUsageData = "false";
    private String m_keyUsageKey = "false";
    private String m_keyUsageDigital = "false";
    private String m_keyUsageExtension = "false";
    private String m_keyUsageCertSign = "false";
    private String m_keyUsageCRLSign = "false";
    /**
     * Starts at "true"; when true createUserCertificate adds 4 to the private key flags and
     * 0x10000 to the status extension flags.
     */
    private String m_keyAllowEMail = "true";
    /**
     * Fully typed name of the target, forced to start with a dot when first looked up; the
     * parameter page may replace it with whatever the user typed.
     */
    private String m_subjectName = "";
    /**
     * "true" adds 0x100 to the flags passed to the native create call.
     */
    private String m_encodeNamesUTF8 = "false";
    private String m_signatureAlgorithm = "";
    /**
     * Algorithms the signing CA reports as supported, converted by MiscUtil.getSupportedAlgorithms
     * and offered as a list on the parameter page.
     */
    private ArrayList m_signatureAlgorithms = null; // valid algorithms
    private String m_validityPeriod = "";
    /**
     * These four dates are milliseconds since the epoch; the min and max pair only bound the range
     * offered on the parameter page, while the effective and expiration pair go to the native call
     * after division by 1000.
     */
    private long m_effectiveDate = 0;
    private long m_expirationDate = 0;
    private long m_minEffectiveDate = 0;
    private long m_maxExpirationDate = 0;
    private String m_emailAddress = "";
    private String m_signingServerDN = "";
    /**
     * Holds successString or failString after a creation attempt and is shown as the single row of
     * the results page.
     */
    private String m_creationResults = "";
    private String successString = "";
    private String failString = "";
    private String existsString = "";
    /**
     * Created once per wizard session for m_userOE; reset sets it to null so the next request
     * builds a new one.
     */
    private NPKIAPI_IM m_nativeAPI = null; // used to invoke native methods.
    /**
     * Index into m_serverList of the server that generates the key pair; initialization resets it
     * to 0 and the main page sets it from the chosen display name.
     */
    private int m_keyGenServerIndex = 0;
    private boolean debug = false;
    /**
     * True after construction or reset; initializeDefaultValues clears it, and saving the main
     * page sets it again when the Standard method is chosen, so Custom edits survive moving back
     * to the main page.
     */
    private boolean m_needToInitialize = true;
    /**
     * Name of the directory attribute read by ndsLookupEMailAddress and written by
     * setEmailAddress.
     */
    private final String EMAIL_ADDRESS = "Internet EMail Address";
    /**
     * Applied by initializeDefaultValues only when no key size has been chosen yet.
     */
    private static final String s_defaultKeySize = "2048";

    // extened key usage properties
    private boolean m_includeExtendedKeyUsage = false;
    /**
     * These initializers describe a server profile, but the constructor and
     * initializeDefaultValues both replace them with the user profile before any page is drawn.
     */
    private String m_extendedKeyUsageType = "Server";
    private boolean m_extKeyUsage_ServerAuth = true;
    private boolean m_extKeyUsage_UserAuth = false;
    private boolean m_extKeyUsage_CodeSigning = false;
    private boolean m_extKeyUsage_EMailProtection = false;
    private boolean m_extKeyUsage_TimeStamping = false;
    private boolean m_extKeyUsage_OCSPSigning = false;
    private boolean m_extKeyUsage_MakeCritical = false;

    // holds custom extensions
    private List m_customExtensions = new ArrayList();

    // ---------------------------------------------------------------------------------
    // methods

    public CreateUserCertWizard() {
        // Sets the user-oriented extended key usage defaults (user authentication plus e-mail
        // protection, not critical), matching what initializeDefaultValues sets later.
        m_includeExtendedKeyUsage = true;
        m_extendedKeyUsageType = "User";
        m_extKeyUsage_ServerAuth = false;
        m_extKeyUsage_UserAuth = true;
        m_extKeyUsage_CodeSigning = false;
        m_extKeyUsage_EMailProtection = true;
        m_extKeyUsage_TimeStamping = false;
        m_extKeyUsage_OCSPSigning = false;
        m_extKeyUsage_MakeCritical = false;
    }

    /**
     * destructor
     */
    public void finalize() {
    }

    /**
     * Resets all members
     */
    private void resetAllData() {
        // Strings go to null rather than "" on purpose: InvokeWizard treats a null m_targetUser or
        // m_validityPeriod as a signal to look them up again. m_signatureAlgorithms and the
        // extended key usage fields are left as they were; initializeDefaultValues sets them
        // again.
        m_broker = null;
        m_ndsNamespace = null;
        m_userOE = null;
        m_targetOE = null;
        m_targetNSObj = null;
        m_treeOE = null;
        m_serverList = null;
        m_targetUser = null;
        m_certificateType = null;
        m_nickname = null;
        m_creationMethod = null;
        m_keySize = null;
        m_keyType = null;
        m_keyUsageData = "false";
        m_keyUsageKey = "false";
        m_keyUsageDigital = "false";
        m_keyUsageExtension = "false";
        m_keyUsageCertSign = "false";
        m_keyUsageCRLSign = "false";
        m_keyAllowEMail = "true";
        m_subjectName = null;
        m_encodeNamesUTF8 = "false";
        m_signatureAlgorithm = null;
        m_validityPeriod = null;
        m_effectiveDate = 0;
        m_expirationDate = 0;
        m_minEffectiveDate = 0;
        m_maxExpirationDate = 0;
        m_emailAddress = null;
        m_signingServerDN = null;
        m_creationResults = null;
        successString = null;
        failString = null;
        existsString = null;
        m_nativeAPI = null;
        // A fresh list is assigned, so extensions uploaded for the previous user do not carry
        // over.
        m_customExtensions = new ArrayList();
        m_keyGenServerIndex = 0;
        // Guarantees the next save of the main page reloads defaults from the servers.
        m_needToInitialize = true;
    }

    /**
     * execute
     */
    public boolean execute(TaskContext context, Properties p) {
        // rv becomes the task result; each branch below sets it, and early returns report setup
        // failures after putting an error message on the context.
        boolean rv = false;
        String userDN;
        HttpServletRequest hsr = context.getRequest();

        // if this is a new user, then throw away all existing data because
        // we are working on a new user
        userDN = hsr.getParameter("PKI.User.DN");
        // Any request carrying PKI.User.DN starts a new session for a new user, so all cached
        // state is thrown away before the lazy setup below runs.
        if (null != userDN) {
            resetAllData();
        }

        try {
            // Runs on the first request and after a reset; later requests reuse the cached broker,
            // namespace and user entry.
            if (null == m_broker || null == m_userOE) {
                m_broker = context.getAuthenticationBroker();
                m_treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
                // Without the tree entry no namespace is available, so the task fails without
                // setting an error message.
                if (null == m_treeOE) {
                    //should never get here
                    return false;
                }
                m_ndsNamespace = (NDSNamespace)m_treeOE.getNamespace();

                try {
                    // If the lookup of PKI.User.DN throws NullPointerException or SPIException,
                    // the identity the broker authenticated is used instead; a null result from
                    // either path fails the task.
                    m_userOE = m_ndsNamespace.getObjectEntry(m_treeOE,hsr.getParameter("PKI.User.DN"));
                } catch (NullPointerException e) {
                    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
                } catch (SPIException spie) {
                    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
                }
                if (null == m_userOE) {
                    return false;
                }
            }
            // The native wrapper is bound to m_userOE, so it is built only after that entry is
            // known; an NPKI_Exception is reported both as a generic message and through
            // MiscUtil.setPKIError.
            if (null == m_nativeAPI) {
                try {
                    m_nativeAPI = new NPKIAPI_IM(context, m_userOE);
                } catch (NPKI_Exception npki_e) {
                    Object[] args = {null, null};
                    args[0] = npki_e.toString();
                    MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION",
                                         args, context);
                    try {
                        MiscUtil.setPKIError(context, npki_e);
                    } catch (PageException pe) {
                    }
                    return false;
                }
            }
        } catch (SPIException e) {
            // Covers SPIException from getAPIObject, getObjectEntry and getAuthenticatedIdentity
            // paths that were not caught above.
            Object[] args = {null, null};
            args[0] = e.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
            return false;
        }

        // Every action but RefreshPage is matched case-insensitively; RefreshPage must match
        // exactly, and an unknown action returns false.
        String action = hsr.getParameter("PKI.action");
        D.log("_____!!!!!-----> In CreateUserCertWizard:execute(), action: " + action );

        if (null != action) {
            // Sets up a fresh wizard: resolves the target, its details and defaults; rv becomes
            // true only if initializeDefaultValues succeeds.
            if ("InvokeWizard".equalsIgnoreCase(action)) {
                // call data fill methods
                m_certificateType = new String("UserCertificate");
                if (null == m_certificateType) {
                    D.log("_____!!!!-----> No certificate type specified. ");
                    return false;
                }
                // m_targetUser is null only after resetAllData, so the target is resolved from
                // PKI.FullyTyped.Name once per session and kept on later invocations.
                if (null == m_targetUser) {
                    // the target user coming from the request is fully typed.
                    m_targetUser = hsr.getParameter("PKI.FullyTyped.Name");
                    m_targetOE = null;
                    try {
                        // An SPIException in either lookup aborts the invocation with false and no
                        // message, leaving m_targetUser set to the requested name.
                        m_targetOE = m_ndsNamespace.getObjectEntry(m_treeOE,m_targetUser);
                        m_subjectName = m_ndsNamespace.getFullyTypedName(m_targetOE);
                        // make sure the subject name starts with a dot
                        if ('.' != m_subjectName.charAt(0)) {
                            // For example a name returned as CN=a.O=b becomes .CN=a.O=b.
                            m_subjectName = new StringBuffer().append(".").append(m_subjectName).toString();
                        }

                    } catch (SPIException spie) {
                        return false;
                    }
                    // now get the details of the target admin
                    if (null != m_targetOE) {
                        try {
                            // The details object is what ndsLookupEMailAddress reads and
                            // setEmailAddress writes back, so both depend on this step having run.
                            m_targetNSObj = m_ndsNamespace.getDetails(m_targetOE);
                        } catch (SPIException spie) {
                            return false;
                        }
                    }
                }
                // Only fills the validity period when it was reset; initializeDefaultValues below
                // overwrites it with the same resource string anyway.
                if (null == m_validityPeriod) {
                    m_validityPeriod = StringUtil.getString("PKI.CreateCertWiz.ParmsPanel.ValidityPeriod.2",context);
                }
                try {
                    // Loads CA, server list, dates and usage defaults; a PKIException leaves rv
                    // false and reports the error on the context.
                    initializeDefaultValues(context);
                    rv = true;
                } catch (PKIException e) {
                    Object[] args = {null, null};
                    args[0] = e.toString();
                    MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
                    try {
                        MiscUtil.setPKIError(context, e);
                    } catch (PageException pe) {
                    }
                    return false;
                }

            } else if ("DoNothing".equalsIgnoreCase(action)) {
                // Succeeds without touching state; the certificate type attribute is still set
                // below.
                rv = true;
            } else if ("HandleNavigation".equalsIgnoreCase(action)) {
                // Order matters: the posted fields are saved first because both certificate
                // creation and the next page read them. A save failure returns false and the
                // wizard does not move.
                String currentPageID = getCurrentPageId(context);
                try {
                    saveDataFromCurrentPage(context, currentPageID);
                } catch (PKIException e) {
                    Object[] args = {null, null};
                    args[0] = e.toString();
                    MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
                    try {
                        MiscUtil.setPKIError(context, e);
                    } catch (PageException pe) {
                    }
                    return false;
                }
                String buttonPressed = getButtonPressed(context);
                // Creation happens before the page switch, so the results page drawn below sees
                // m_creationResults; if creation throws, the method returns before any navigation.
                if ("WizPB_Finish".equalsIgnoreCase(buttonPressed) ) {
                    try {
                        createUserCertificate(context);
                    } catch (PKIException e) {
                        Object[] args = {null, null};
                        args[0] = e.toString();
                        MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
                        try {
                            MiscUtil.setPKIError(context, e);
                        } catch (PageException pe) {
                        }
                        return false;
                    }
                }
                // The merge template name is the page ID itself, and the request attributes for
                // that page are filled after the template is chosen.
                String newPageID = getNewPageId(currentPageID, buttonPressed);
                eMFrameUtils.setMergeTemplate(context,getMergeFile(newPageID));
                setHTTDataForPage(context, newPageID);
                rv = true;
            } else if (action.equalsIgnoreCase("AddCustomExtension")) {
                try {
                    // Any exception, including failure to read the uploaded file, is shown as an
                    // error and leaves rv false; the dialog is told to close in either case.
                    rv = addCustomExtension(hsr);
                } catch (Exception e) {
                    Object[] args = {null, null};
                    args[0] = e.toString();
                    MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
                }
                // close the custom extension dialog.
                hsr.setAttribute("CloseWindow", "true");

            } else if (action.equalsIgnoreCase("DeleteCustomExtension")) {

                // get current page
                String currentPageID = getCurrentPageId(context);

                // delete the extension
                rv = removeCustomExtension(context, hsr);

                // force the current page to redraw
                setHTTDataForPage(context, currentPageID);

            } else if (action.equals("RefreshPage")) {
                // Redraws the page the browser reports as current, from the cached fields only,
                // without saving posted values.
                String currPageID = getCurrentPageId(context);
                rv = true;

                setHTTDataForPage(context, currPageID);

            } else {
                rv = false;
            }
        } else {
            //no action parameter was sent
            // display default page to client
            setHTTDataForPage(context, new String("PKI.CreateCertWizMainPg"));
            // With no action at all the main page is drawn, which needs m_serverList to be
            // populated already.
            rv = true;
        }


        // pass the certificate type on to the page
        if (null != m_certificateType) {
            // Skipped only when the type was reset and InvokeWizard has not run since.
            hsr.setAttribute("PKI.Certificate.Type", m_certificateType);
        }
        return rv;
    } // end of execute

    /**
     * shouldRun
     */
    public static void shouldRun(HttpServletRequest request, String taskName) throws Exception {
        // Delegates the decision entirely to MiscUtil.shouldTaskRun, which signals a refusal by
        // throwing.
        MiscUtil.shouldTaskRun(request, taskName);
    }

    /**
     * Assembles flags and extensions from the saved wizard fields, calls the native create, and
     * records success or failure in m_creationResults for the results page.
     */
    private void createUserCertificate(TaskContext context) throws PKIException {
        // Localized result words fall back to English text when the resource lookup returns null.
        successString = StringUtil.getString("SUCCESS",context);
        if (null == successString) {
            successString = "Success";
        }
        failString = StringUtil.getString("FAIL",context);
        if (null == failString) {
            failString = "Fail";
        }
        existsString = StringUtil.getString("ALREADY_EXISTS",context);
        if (null == existsString) {
            existsString = "Already exists";
        }

        // public key flags for the native API
        int pubKeyFlags = 4096;

        // The chosen key generation server decides the public key flags: base 4096 plus 0x132
        // (giving 0x1132) when it is also the signing server, otherwise plus 0x114 (giving
        // 0x1114).
        ServerData serverData = (ServerData) m_serverList.elementAt(m_keyGenServerIndex);
        if (m_signingServerDN.equals(serverData.getServerDN())) {
            pubKeyFlags |= 0x132;
        } else {
            pubKeyFlags |= 0x114;
        }
        int flags;

        NPKI_Extension keyUsage = null;
        // Each checked usage adds one bit; for example data and digital signature give 0x1000 |
        // 0x8000 = 0x9000, which the compound assignment narrows into the short as -28672.
        short usageFlags = 0;
        if ("true".equalsIgnoreCase(m_keyUsageData)) {
            usageFlags |= 0x1000;
        }
        if ("true".equalsIgnoreCase(m_keyUsageKey)) {
            usageFlags |= 0x2000;
        }
        if ("true".equalsIgnoreCase(m_keyUsageDigital)) {
            usageFlags |= 0x8000;
        }
        if ("true".equalsIgnoreCase(m_keyUsageCertSign)) {
            usageFlags |= 0x400;
        }
        if ("true".equalsIgnoreCase(m_keyUsageCRLSign)) {
            usageFlags |= 0x200;
        }
        // if the user has set any KeyUsage data
        if (0 != usageFlags) {
            try {
                flags = 0;
                if ("true".equalsIgnoreCase(m_keyUsageExtension)) {
                    flags |= 2;
                }
                // A key usage extension is built only when at least one usage bit is set; flag 2
                // is added when the extension checkbox was posted.
                keyUsage = new NPKI_Extension(flags, usageFlags);
            } catch (IOException ioe) {
                throw MiscUtil.newException("Error creating keyUsage Extension.", context);
            }
        }

        // Stays null on every path here, so the native call always receives no basic constraints.
        NPKI_Extension basicConstraints = null;

        D.log("email address is: " + m_emailAddress);

        NPKI_ExtAltNames empty_extensions = null;
        // An empty or missing address means no alternative names are sent; otherwise the address
        // becomes the single entry of a new alternative-name list.
        if ((null == m_emailAddress) || (0 >= m_emailAddress.length())) {
            // no need to set empty extensions.
        } else {
            D.log("email address is being set as an alternative name");
            D.log("email address length: " + (new Integer(m_emailAddress.length())).toString());
            // The directory is updated before the certificate is created, so the address may be
            // stored even if creation later fails.
            this.setEmailAddress(m_emailAddress);
            try {
                NPKI_AltName riCertTemplate = new NPKI_AltName((short) 1,
                                                               m_emailAddress);
                empty_extensions = new NPKI_ExtAltNames(0);
                empty_extensions.addAltName(riCertTemplate);
            } catch (IOException ioe) {
                throw MiscUtil.newException("Error creating altNames.", context);
            }

        }

        flags = 0;
        // The flags variable is reused here after the key usage step; only the UTF-8 bit 0x100 can
        // be set at this point.
        if ("true".equalsIgnoreCase(m_encodeNamesUTF8)) {
            flags |= 0x100;
        }

        int keyType     = 1;
        // the NPKI API expects the dates in seconds.
        long lDateUTC = m_effectiveDate / 1000;
        int effectiveDateUTC = (int) lDateUTC;
        lDateUTC = m_expirationDate / 1000;
        int expirationDateUTC = (int) lDateUTC;

        // With e-mail use allowed, createFlags becomes 512 | 0x10000 = 66048 and the private key
        // flags 2 | 4 = 6; otherwise they stay 512 and 2.
        int createFlags = 512;
        int privateKeyFlags = 2;
        if ("true".equalsIgnoreCase(m_keyAllowEMail)) {
            privateKeyFlags = privateKeyFlags | 4;
            createFlags |= 0x10000;
        }
        NPKI_Extension statusEx = new NPKI_Extension(createFlags);

        // custom extensions
        NPKI_ASN1_Extensions customExtensions = null;
        try {
            customExtensions = new NPKI_ASN1_Extensions();

            // Uploaded extension files are wrapped unchanged with flag 0, in upload order.
            if ((null != m_customExtensions) && (0 != m_customExtensions.size())) {
                for (int i = 0; i < m_customExtensions.size(); i++) {
                    CustomExtension customExtension = (CustomExtension) m_customExtensions.get(i);
                    customExtensions.addExtension(new NPKI_Extension(0, customExtension.m_extension));
                }
            }

            // The extended key usage extension, when enabled, is appended after the uploaded ones.
            checkExtendedKeyUsage(customExtensions);

            // An empty collection is replaced by null so the native call receives no custom
            // extensions at all.
            if (0 == customExtensions.getNumberOfExtensions())
                customExtensions = null;
        } catch (IOException io_e) {
            D.log(io_e);
            throw new PKIException(io_e.toString());
        }

        m_creationResults = new String();

        D.log("key gen server: " + serverData.getServerDN());
        D.log("signing server: " + m_signingServerDN);
        D.log("subjectDN: " + m_subjectName);
        D.log("nickname: " + m_nickname);
        D.log("key type: " + keyType);
        D.log("user DN: " + m_targetUser);
        D.log("sign type: " + MiscUtil.signatureAlgorithmToConstant(m_signatureAlgorithm));
        D.log("valid from: " + effectiveDateUTC);
        D.log("valid to: " + expirationDateUTC);
        D.log("public key flags: " + pubKeyFlags);
        D.log("private key flags: " + privateKeyFlags);
        D.log("key usage: " + keyUsage);
        D.log("basic constraints: " + basicConstraints);
        D.log("alt names: " + empty_extensions);

        // Parsed here rather than earlier, so a bad key size surfaces only when Finish is pressed.
        Integer keySize = new Integer(m_keySize);

        try {
            // The key generation server and signing CA DNs, the target user and nickname, the key
            // parameters, subject, algorithm constant and validity window all come from the saved
            // wizard fields.
            m_nativeAPI.createUserCertificate(
                serverData.getServerDN(),
                m_signingServerDN,
                m_targetUser,
                m_nickname,
                keyType,
                keySize,
                m_subjectName,
                MiscUtil.signatureAlgorithmToConstant(m_signatureAlgorithm),
                flags,
                effectiveDateUTC,
                expirationDateUTC,
                pubKeyFlags, privateKeyFlags,
                keyUsage,
                basicConstraints,
                empty_extensions,
                statusEx,
                customExtensions);
        } catch (NPKI_Exception e) {
            // Only the error code the log calls ADD_CERTIFICATE, and only when the key was
            // generated on a server other than the signing CA (the 0x114 bits), is handled by
            // storing the certificate separately; any other error records failure and is rethrown.
            if ((-1225 == e.getErrCode()) && (0x114 == (pubKeyFlags & 0x114))) {
                boolean done = false;
                // Each store attempt that again returns that code waits 3 seconds and decrements
                // tries; after the third such result the loop ends and falls through to recording
                // success.
                int tries = 3;
                do {
                    D.log("CreateUserCertificate: returned ADD_CERTIFICATE - trying StoreUserCertificate");
                    try {
                        m_nativeAPI.storeUserCertificate(m_targetUser, m_nickname, m_signingServerDN,
                                                         1, null, 0);
                        done = true;
                    } catch (NPKI_Exception npki_e) {
                        if ((-1225 == npki_e.getErrCode()) && (0 < tries)) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException iex) {
                            }
                            tries--;
                            if (0 == tries) {
                                // we tried to add the certificate 3 times and the call is
                                // still returning ADD_CERTIFICATE.
                                done = true;
                            }
                        } else {
                            // Any other store error marks the result as failed and ends the
                            // creation with a PKIException built from its code.
                            m_creationResults = failString;
                            throw MiscUtil.newException(npki_e.getErrCode(), context);
                        }
                    }
                } while (!done);
            } else {
                m_creationResults = failString;
                throw MiscUtil.newException(e.getErrCode(), context);
            }
        }
        // Reached after a clean create call or after the store loop ends.
        m_creationResults = successString;
    } // end of createUserCertificate

    /**
     * add extented key usage to the customExtensionList
     */
    private void checkExtendedKeyUsage(NPKI_ASN1_Extensions customExtensions) throws PKIException {
        // Does nothing unless the extended usage checkbox was on; otherwise encodes the chosen
        // purposes through a native certificate context and appends the result to
        // customExtensions.
        if (m_includeExtendedKeyUsage) {
            try {
                NPKITcertificate tcert = new NPKITcertificate();
                byte[][] byteValue = new byte[1][];

                int extKeyUsage;
                int isCritical;
                extKeyUsage = 0;
                isCritical = 0;
                // construct the extended key usage
                if ("Any".equals(m_extendedKeyUsageType)) {
                    // "Any" uses the value 1 on its own, ignoring the individual purpose
                    // checkboxes and the critical flag.
                    extKeyUsage = 1;
                } else {

                    // Each checked purpose adds one bit; the default user profile (user auth and
                    // e-mail protection) gives 4 | 0x10 = 20 with isCritical 0.
                    if (m_extKeyUsage_ServerAuth) {
                        extKeyUsage |= 2;
                    }
                    if (m_extKeyUsage_UserAuth) {
                        extKeyUsage |= 4;
                    }
                    if (m_extKeyUsage_CodeSigning) {
                        extKeyUsage |= 8;
                    }
                    if (m_extKeyUsage_EMailProtection) {
                        extKeyUsage |= 0x10;
                    }
                    if (m_extKeyUsage_TimeStamping) {
                        extKeyUsage |= 0x20;
                    }
                    if (m_extKeyUsage_OCSPSigning) {
                        extKeyUsage |= 0x40;
                    }
                    if (m_extKeyUsage_MakeCritical) {
                        isCritical = 1;
                    }
                }

                //create a context before calling native methods

                tcert.createContext();
                // The context must exist before encoding; the encoded bytes come back in the first
                // slot of byteValue and are wrapped with flag 0.
                tcert.encodeExtendedKeyUsageExtension(extKeyUsage, isCritical, byteValue);
                // add this to custom extensions
                customExtensions.addExtension(new NPKI_Extension(0, byteValue[0]));
            } catch (NPKI_Exception npki) {
                D.log(npki);
                throw new PKIException(npki.toString());
            } catch (IOException io) {
                D.log(io);
            } catch (NullPointerException npe) {
                D.log(npe);
            }

        }

    } // end of checkExtendedKeyUsage

    /**
     * Reads the uploaded file, deletes the temporary copy, and appends it under the client's file
     * name; read errors propagate as IOException to execute.
     */
    private boolean addCustomExtension(HttpServletRequest hsr) throws IOException {
        String filename = hsr.getParameter("PKI.CustomExtension.Filename");
        // The multipart helper stores the upload under a parameter name formed by appending
        // ".tempFile" to the file field name.
        String tempfile = MiscUtil.getUploadedFile(hsr, "PKI.CustomExtension.Filename." + "tempFile");

        byte[] data = MiscUtil.readByteFile(tempfile);

        MiscUtil.deleteFile(tempfile);

        // List position is the index the pages display and the index DeleteCustomExtension later
        // receives.
        m_customExtensions.add(new CustomExtension(filename, data));

        return true;
    } // end of addCustomExtension

    /**
     * Removes the extensions whose indices arrive packed in PKI.IndexList; an empty or missing
     * list removes nothing and still reports success.
     */
    private boolean removeCustomExtension(TaskContext context, HttpServletRequest hsr) {
        String sIndexList = hsr.getParameter("PKI.IndexList");
        String[] sIndexes = null;
        if ((null != sIndexList) && (0 < sIndexList.length())) {
            sIndexes = eMFrameUtils.unpack(sIndexList, context);
        }
        if (null == sIndexes) {
            // nothing selected for removal
            return true;
        }

        // loop from the bottom indexed custom extension to the top so the indices don't
        // change from the top down.
        int iRemove;

        // Working from the end of the given list keeps the earlier indices valid when they arrive
        // in ascending order; for indices 1 and 3, index 3 is removed first and then 1. A
        // non-numeric or out-of-range index throws out of this method.
        for (int i = sIndexes.length - 1; i >= 0; i--) {
            iRemove = (Integer.valueOf(sIndexes[i])).intValue();

            m_customExtensions.remove(iRemove);
        }

        return true;
    } // end of removeCustomExtension

    /**
     * Both navigation values come from hidden form fields the wizard pages post back.
     */
    private static String getButtonPressed(TaskContext context) {
        return context.getRequest().getParameter("Wiz_Hidden_PB_Navigation");
    }

    private static String getCurrentPageId(TaskContext context) {
        return context.getRequest().getParameter("Wiz_Hidden_PanelID");
    }

    /**
     * Page IDs double as template names, so the ID is returned unchanged.
     */
    private static String getMergeFile(String pageID) {
        return pageID;
    }

    /**
     * Main goes to the key page for Custom or straight to Finish otherwise; Key and Parameters
     * move forward and back between each other; Finish goes back to Parameters or Main by the same
     * rule, or on to Results. Any other combination yields PKI.UnknownPage.
     */
    private String getNewPageId(String currentPageID, String buttonPressed) {
        String newPageID = "PKI.UnknownPage";
        if ("PKI.CreateCertWizMainPg".equalsIgnoreCase(currentPageID) ) {
            if ( MiscUtil.hasString(m_creationMethod) && "Custom".equalsIgnoreCase(m_creationMethod)) {
                newPageID = "PKI.CreateCertWizKeyPg";
            } else {
                newPageID = "PKI.CreateCertWizFinishPg";
            }
        } else if ("PKI.CreateCertWizKeyPg".equalsIgnoreCase(currentPageID) ) {
            if ("WizPB_Next".equalsIgnoreCase(buttonPressed) ) {
                newPageID = "PKI.CreateCertWizParmsPg";
            } else if ("WizPB_Back".equalsIgnoreCase(buttonPressed) ) {
                newPageID = "PKI.CreateCertWizMainPg";
            }
        } else if ("PKI.CreateCertWizParmsPg".equalsIgnoreCase(currentPageID)) {
            if ("WizPB_Next".equalsIgnoreCase(buttonPressed) ) {
                newPageID = "PKI.CreateCertWizFinishPg";
            } else if ("WizPB_Back".equalsIgnoreCase(buttonPressed) ) {
                newPageID = "PKI.CreateCertWizKeyPg";
            }
        } else if ("PKI.CreateCertWizFinishPg".equalsIgnoreCase(currentPageID)) {
            if ("WizPB_Back".equalsIgnoreCase(buttonPressed) ) {
                if ( MiscUtil.hasString(m_creationMethod) && "Custom".equalsIgnoreCase(m_creationMethod)) {
                    newPageID = "PKI.CreateCertWizParmsPg";
                } else {
                    newPageID = "PKI.CreateCertWizMainPg";
                }
            } else if ("WizPB_Finish".equalsIgnoreCase(buttonPressed) ) {
                newPageID = "PKI.CreateCertWizResultsPg";
            }
        }
        // The unknown page is only logged; execute still uses it as the merge template.
        if ("PKI.UnknownPage".equalsIgnoreCase(newPageID)) {
            D.log("getnewpageid: UNKNOWN");
        }
        return newPageID;
    } // end of getNewPageId

    /**
     * Copies the posted fields of the given page into the instance fields; the main page also
     * validates the nickname and may reload defaults.
     */
    private void saveDataFromCurrentPage(TaskContext context, String currentPageID) throws PKIException {
        HttpServletRequest hsr = context.getRequest();
        String buffer;

        if ("PKI.CreateCertWizMainPg".equalsIgnoreCase(currentPageID) ) {
            m_nickname = hsr.getParameter("PKI.Certificate.Nickname");
            Integer number = null;
            try {
                // Counts the target user's certificates with the posted nickname; a native error
                // ends the save with a PKIException from its code.
                number = new Integer(m_nativeAPI.findUserCertificates(m_targetUser,
                                                                      m_nickname,
                                                                      null,
                                                                      1,
                                                                      0,
                                                                      0,
                                                                      0,
                                                                      (short) 0,
                                                                      null,
                                                                      null,
                                                                      0,
                                                                      0,
                                                                      0)
                                     );
            } catch (NPKI_Exception e) {
                throw MiscUtil.newException(e.getErrCode(), context);
            }
            // Any existing certificate with the same nickname stops the wizard on the main page
            // with the localized nickname error.
            if (0 != number.intValue() ) {
                throw new PKIException(StringUtil.getString("NICKNAME_ERROR_MSG",context));
            }
            m_creationMethod = hsr.getParameter("PKI.Creation.Method");
            // Choosing Standard discards any Custom edits by forcing the defaults to be reloaded.
            if ( ( null != m_creationMethod ) &&
                 "Standard".equalsIgnoreCase(m_creationMethod) ) {
                m_needToInitialize = true;
            }
            if (m_needToInitialize) {
                initializeDefaultValues(context);
            }
            // The server choice is applied after initialization because initialization resets the
            // index to 0; if no display name matches, the index keeps its current value.
            String selectedServer = hsr.getParameter("PKI.Selected.Server.Name");
            for (int j = 0; j < m_serverList.size(); j++) {
                ServerData sd = (ServerData) m_serverList.elementAt(j);
                if (sd.getDisplayName().equals(selectedServer)) {
                    m_keyGenServerIndex = j;
                    break;
                }
            }
        } else if ("PKI.CreateCertWizParmsPg".equalsIgnoreCase(currentPageID) ) {
            // The subject name and e-mail address are taken as posted, including null when a field
            // is absent.
            m_subjectName = hsr.getParameter("PKI.SubjectName");
            m_encodeNamesUTF8 = hsr.getParameter("PKI.EncodeUTF8");
            if (null == m_encodeNamesUTF8) {
                m_encodeNamesUTF8 = new String("false");
            }
            m_signatureAlgorithm = hsr.getParameter("PKI.SignatureAlgorithm");
            m_validityPeriod = hsr.getParameter("PKI.ValidityPeriod");
            String effectiveDateString = hsr.getParameter("PKI.EffDateString");
            // The dates arrive as millisecond strings; a missing or non-numeric value makes
            // Long.parseLong throw NumberFormatException, which neither this method nor execute
            // catches.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date(Long.parseLong(effectiveDateString)));
            m_effectiveDate = cal.getTime().getTime();
            String expirationDateString = hsr.getParameter("PKI.ExpDateString");
            cal.setTime(new Date(Long.parseLong(expirationDateString)));
            m_expirationDate = cal.getTime().getTime();
            m_emailAddress = hsr.getParameter("PKI.EmailAddress");
        } else if ("PKI.CreateCertWizKeyPg".equalsIgnoreCase(currentPageID) ) {
            // Key size and type are overwritten even with null when the fields are absent.
            m_keySize = hsr.getParameter("PKI.Key.Size");
            m_keyType = hsr.getParameter("PKI.Key.Type");
            // The five usage fields only change when posted, so the page must post an explicit
            // false value to clear a usage.
            buffer = hsr.getParameter("PKI.Key.Usage.Data");
            if (null != buffer) {
                m_keyUsageData = buffer;
            }
            buffer = hsr.getParameter("PKI.Key.Usage.Key");
            if (null != buffer) {
                m_keyUsageKey = buffer;
            }
            buffer = hsr.getParameter("PKI.Key.Usage.Digital");
            if (null != buffer) {
                m_keyUsageDigital = buffer;
            }
            buffer = hsr.getParameter("PKI.Key.Usage.CertSigning");
            if (null != buffer) {
                m_keyUsageCertSign = buffer;
            }
            buffer = hsr.getParameter("PKI.Key.Usage.CRLSigning");
            if (null != buffer) {
                m_keyUsageCRLSign = buffer;
            }

            // These two are checkboxes: presence of the parameter means true, absence means false,
            // whatever the posted value is.
            buffer = hsr.getParameter("PKI.Key.Usage.Extension");
            if (null != buffer) {
                m_keyUsageExtension = "true";
            } else {
                m_keyUsageExtension = "false";
            }
            buffer = hsr.getParameter("PKI.Key.Allow");
            if (null != buffer) {
                m_keyAllowEMail = "true";
            } else {
                m_keyAllowEMail = "false";
            }
            // extended key usage
            buffer = hsr.getParameter("ExtendedKeyUsage");
            m_includeExtendedKeyUsage = (null != buffer);
            // A missing type leaves null, which checkExtendedKeyUsage treats like any non-"Any"
            // type and uses the individual checkboxes.
            m_extendedKeyUsageType = hsr.getParameter("PKI.ExtKeyUsage.Type");
            buffer = hsr.getParameter("ExtendedKeyUsage_ServerAuth");
            m_extKeyUsage_ServerAuth = (null != buffer);
            buffer = hsr.getParameter("ExtendedKeyUsage_UserAuth");
            m_extKeyUsage_UserAuth = (null != buffer);
            buffer = hsr.getParameter("ExtendedKeyUsage_CodeSigning");
            m_extKeyUsage_CodeSigning = (null != buffer);
            buffer = hsr.getParameter("ExtendedKeyUsage_EMailProtection");
            m_extKeyUsage_EMailProtection = (null != buffer);
            buffer = hsr.getParameter("ExtendedKeyUsage_TimeStamping");
            m_extKeyUsage_TimeStamping = (null != buffer);
            buffer = hsr.getParameter("ExtendedKeyUsage_OCSPSigning");
            m_extKeyUsage_OCSPSigning = (null != buffer);
            buffer = hsr.getParameter("ExtendedKeyUsage_Critical");
            m_extKeyUsage_MakeCritical = (null != buffer);
        }
    } // end of saveDataFromCurrentPage

    /**
     * Sets all data for the current page
     */
    private void setHTTDataForPage(TaskContext context, String currentPageID) {
        // Publishes cached fields as request attributes for the template of the given page;
        // unknown page IDs set nothing.
        HttpServletRequest hsr = context.getRequest();

        if ("PKI.CreateCertWizMainPg".equalsIgnoreCase(currentPageID) ) {
            if (null != m_nickname) {
                hsr.setAttribute("PKI.Certificate.Nickname", m_nickname);
            }
            if (null != m_creationMethod) {
                hsr.setAttribute("PKI.Creation.Method", m_creationMethod);
            }
            // Servers are published as PKI.NumServers plus indexed pairs; two servers give
            // PKI.Server.0.Name, PKI.Server.0.DN, PKI.Server.1.Name and PKI.Server.1.DN.
            hsr.setAttribute("PKI.NumServers", new Integer(m_serverList.size()).toString());
            for (int i = 0; i < m_serverList.size(); i++) {
                ServerData sd = (ServerData) m_serverList.elementAt(i);
                String prefix = new String("PKI.Server." + i + ".");
                hsr.setAttribute(new StringBuffer().append(prefix).append("Name").toString(), sd.getDisplayName());
                hsr.setAttribute(new StringBuffer().append(prefix).append("DN").toString(), sd.getServerDN());
            }
            hsr.setAttribute("PKI.Selected.Server.Name", ( (ServerData)
                                                           m_serverList.elementAt(m_keyGenServerIndex)).
                             getDisplayName());
        } else if ("PKI.CreateCertWizParmsPg".equalsIgnoreCase(currentPageID) ) {
            if (null != m_subjectName) {
                hsr.setAttribute("PKI.SubjectName", m_subjectName);
            }
            if (null != m_encodeNamesUTF8) {
                hsr.setAttribute("PKI.EncodeUTF8", m_encodeNamesUTF8);
            }
            if (null != m_signatureAlgorithm) {
                hsr.setAttribute("PKI.SignatureAlgorithm", m_signatureAlgorithm);
            }
            // Set even when null, unlike the single-value attributes around it.
            hsr.setAttribute("PKI.SignatureAlgorithms", m_signatureAlgorithms);

            if (null != m_validityPeriod) {
                hsr.setAttribute("PKI.ValidityPeriod", m_validityPeriod);
            }

            // Dates and their bounds are passed as millisecond strings, the same format
            // saveDataFromCurrentPage parses back.
            hsr.setAttribute("PKI.EffDateString", Long.toString(m_effectiveDate));
            hsr.setAttribute("PKI.ExpDateString", Long.toString(m_expirationDate));
            hsr.setAttribute("PKI.MaximumDate", Long.toString(m_maxExpirationDate));
            hsr.setAttribute("PKI.MinEffectiveDate", Long.toString(m_minEffectiveDate));

            if (null != m_emailAddress) {
                hsr.setAttribute("PKI.EmailAddress", m_emailAddress);
            }
            if (null != m_targetUser) {
                hsr.setAttribute("PKI.TargetUser", m_targetUser);
            }

            // set the custom extensions
            List exList = new ArrayList();

            // Only the file names are shown; the extension bytes stay in the instance.
            for (int i = 0; i < m_customExtensions.size(); i++) {
                CustomExtension ce = (CustomExtension) m_customExtensions.get(i);

                exList.add(ce.m_fileName);
            }

            hsr.setAttribute("exList", exList);
        } else if ("PKI.CreateCertWizKeyPg".equalsIgnoreCase(currentPageID)) {
            if (null != m_keySize) {
                hsr.setAttribute("PKI.Key.Size", m_keySize);
            }
            if (null != m_keyType) {
                hsr.setAttribute("PKI.Key.Type", m_keyType);
            }
            if (null != m_serverList) {
                ServerData serverData = (ServerData) m_serverList.elementAt(m_keyGenServerIndex);
                // The key page gets the signing key size limit of the currently selected key
                // generation server.
                hsr.setAttribute("PKI.Max.Key.Size", new Integer(serverData.getMaxSigningKeySize()).toString());
            }
            if (null != m_keyUsageData) {
                hsr.setAttribute("PKI.Key.Usage.Data", m_keyUsageData);
            }
            if (null != m_keyUsageKey) {
                hsr.setAttribute("PKI.Key.Usage.Key", m_keyUsageKey);
            }
            if (null != m_keyUsageDigital) {
                hsr.setAttribute("PKI.Key.Usage.Digital", m_keyUsageDigital);
            }
            if (null != m_keyUsageCertSign) {
                hsr.setAttribute("PKI.Key.Usage.CertSigning", m_keyUsageCertSign);
            }
            if (null != m_keyUsageCRLSign) {
                hsr.setAttribute("PKI.Key.Usage.CRLSigning", m_keyUsageCRLSign);
            }
            if (null != m_keyUsageExtension) {
                hsr.setAttribute("PKI.Key.Usage.Extension", m_keyUsageExtension);
            }
            if (null != m_keyAllowEMail) {
                hsr.setAttribute("PKI.Key.Allow", m_keyAllowEMail);
            }
            // extended key usage
            hsr.setAttribute("ExtendedKeyUsage", Boolean.toString(m_includeExtendedKeyUsage));
            hsr.setAttribute("PKI.ExtKeyUsage.Type", m_extendedKeyUsageType);
            hsr.setAttribute("ExtendedKeyUsage_ServerAuth", Boolean.toString(m_extKeyUsage_ServerAuth));
            hsr.setAttribute("ExtendedKeyUsage_UserAuth", Boolean.toString(m_extKeyUsage_UserAuth));
            hsr.setAttribute("ExtendedKeyUsage_CodeSigning", Boolean.toString(m_extKeyUsage_CodeSigning));
            hsr.setAttribute("ExtendedKeyUsage_EMailProtection", Boolean.toString(m_extKeyUsage_EMailProtection));
            hsr.setAttribute("ExtendedKeyUsage_TimeStamping", Boolean.toString(m_extKeyUsage_TimeStamping));
            hsr.setAttribute("ExtendedKeyUsage_OCSPSigning", Boolean.toString(m_extKeyUsage_OCSPSigning));
            hsr.setAttribute("ExtendedKeyUsage_Critical", Boolean.toString(m_extKeyUsage_MakeCritical));

        } else if ("PKI.CreateCertWizFinishPg".equalsIgnoreCase(currentPageID)) {
            // Builds a numbered list of PKI.Parameter.<i>.Name and .Value attributes; i grows by
            // one per row and its final value becomes PKI.NumParameters.
            String parmBaseName = new String("PKI.Parameter.");
            String parmName;
            String parmValue;

            int i = 0;
            parmName = StringUtil.getString("PKI.Wiz.Finish.SigningCA",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), m_signingServerDN);
            i++;
            ServerData serverData = (ServerData) m_serverList.elementAt(m_keyGenServerIndex);
            parmName = StringUtil.getString("PKI.Wiz.Finish.KeyGenServer",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), serverData.getDisplayName());
            i++;
            parmName = StringUtil.getString("PKI.Wiz.Finish.CertName",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), m_nickname);
            i++;
            parmName = StringUtil.getString("PKI.Wiz.Finish.KeySize",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), m_keySize);
            i++;
            // With data and digital signature chosen, row 4 gets the key usage name and the
            // EncData value, row 5 only the DigSign value, and the subject name lands on row 6.
            parmName = StringUtil.getString("PKI.Wiz.Finish.KeyUsage",context);
            // only the first key usage row carries the name
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            //check key usage
            if ( ( 0 == (m_keyUsageData.compareToIgnoreCase("false")) ) &&
                 ( 0 == (m_keyUsageKey.compareToIgnoreCase("false")) ) &&
                 ( 0 == (m_keyUsageDigital.compareToIgnoreCase("false")) ) &&
                 ( 0 == (m_keyUsageCertSign.compareToIgnoreCase("false")) ) &&
                 ( 0 == (m_keyUsageCRLSign.compareToIgnoreCase("false")) ) ) {
                // When no usage is chosen, one row shows the localized Unspecified text instead.
                parmValue = StringUtil.getString("PKI.Wiz.Finish.Unspecified",context);
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
                i++;
            } else {
                if ( 0 == (m_keyUsageData.compareToIgnoreCase("true")) ) {
                    parmValue = StringUtil.getString("PKI.Wiz.Finish.EncData",context);
                    hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
                    i++;
                }
                if ( 0 == (m_keyUsageKey.compareToIgnoreCase("true")) ) {
                    parmValue = StringUtil.getString("PKI.Wiz.Finish.EncKey",context);
                    hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
                    i++;
                }
                if ( 0 == (m_keyUsageDigital.compareToIgnoreCase("true")) ) {
                    parmValue = StringUtil.getString("PKI.Wiz.Finish.DigSign",context);
                    hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
                    i++;
                }
                if ( 0 == (m_keyUsageCertSign.compareToIgnoreCase("true")) ) {
                    parmValue = StringUtil.getString("PKI.Wiz.Finish.CertSign",context);
                    hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
                    i++;
                }
                if ( 0 == (m_keyUsageCRLSign.compareToIgnoreCase("true")) ) {
                    parmValue = StringUtil.getString("PKI.Wiz.Finish.CRLSign",context);
                    hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
                    i++;
                }
            }
            parmName = StringUtil.getString("PKI.Wiz.Finish.SubjName",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), m_subjectName);
            i++;
            parmName = StringUtil.getString("PKI.Wiz.Finish.UTF8Encoding",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            if ("true".equalsIgnoreCase(m_encodeNamesUTF8)) {
                parmValue = StringUtil.getString("PKI.yes",context);
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
            } else {
                parmValue = StringUtil.getString("PKI.no",context);
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
            }
            i++;

            // custom extensions
            for (int j = 0; j < m_customExtensions.size(); j++) {
                // One row per uploaded extension file, in list order.
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(),
                                 StringUtil.getString("PKI.Wiz.Finish.ExtensionFile",context));
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(),
                                 ((CustomExtension) m_customExtensions.get(j)).m_fileName);
                i++;
            }

            // Signature Algorithm
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(),
                             StringUtil.getString("PKI.Wiz.Finish.SigAlg",context));
            // A null algorithm is displayed as the SHA resource string rather than left blank.
            if (null == m_signatureAlgorithm) {
                // this is the default value
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(),
                                 StringUtil.getString("PKI.Wiz.Finish.AlgSHA",context));
            } else {
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(),
                                 m_signatureAlgorithm);
            }
            i++;

            // The two date rows also carry a Type attribute so the page formats the millisecond
            // value as a date.
            parmValue = Long.toString(m_effectiveDate);
            parmName = StringUtil.getString("PKI.Wiz.Finish.EffDate",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Type").toString(),
                             "DateStringInMilliseconds");
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
            i++;

            parmValue = Long.toString(m_expirationDate);
            parmName = StringUtil.getString("PKI.Wiz.Finish.ExpDate",context);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Type").toString(),
                             "DateStringInMilliseconds");
            hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), parmValue);
            i++;
            // The e-mail row is added only for a non-empty address, so the row count varies.
            if ( null != m_emailAddress && 0 != m_emailAddress.length()) {
                parmName = StringUtil.getString("PKI.Wiz.Finish.Email",context);
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Name").toString(), parmName);
                hsr.setAttribute(new StringBuffer().append(parmBaseName).append(new Integer(i)).append(".Value").toString(), m_emailAddress);
                i++;
            }
            hsr.setAttribute("PKI.NumParameters",String.valueOf(i));
        } else if ("PKI.CreateCertWizResultsPg".equalsIgnoreCase(currentPageID)) {
            // The results page always reports exactly one row: the subject name and the creation
            // outcome.
            hsr.setAttribute("PKI.WizPage.Type","User");
            hsr.setAttribute("PKI.NumResults",Integer.toString(1));
            hsr.setAttribute(new StringBuffer().append("PKI.Result.").append(Integer.toString(0)).append(".ObjName").toString(),m_subjectName);
            hsr.setAttribute(new StringBuffer().append("PKI.Result.").append(Integer.toString(0)).append(".Value").toString(),m_creationResults);

        }
    } // end of setHTTDataForPage

    /**
     * Loads everything the wizard needs from the servers and applies defaults; any failure in
     * finding the CA, its host, its info, or usable key generation servers throws PKIException and
     * leaves m_needToInitialize set.
     */
    private void initializeDefaultValues(TaskContext context) throws PKIException {
        D.log("entering initializeDefaultValues()");

        // Initialization also discards any uploaded extensions.
        m_customExtensions = new ArrayList();

        // Reads the target's address from the cached details, so m_targetNSObj must have been
        // loaded by InvokeWizard first.
        m_emailAddress = this.ndsLookupEMailAddress();

        // find the ca essentials
        String caDN;

        try {
            D.log("find org ca");
            // The CA's host server becomes the signing server, and its info supplies the algorithm
            // mask and the validity limits used below.
            caDN = m_nativeAPI.findOrganizationalCA();
        } catch (NPKI_Exception npki_e) {
            D.log(new StringBuffer().append(" NPKIFindOrganizationalCA returned ").append(npki_e.getErrCode()).toString());

            throw MiscUtil.newException(npki_e.getErrCode(), context);
        }

        String hostServerDN;
        try {
            D.log("get host server dn");
            hostServerDN = m_nativeAPI.getHostServerDN(caDN);
        } catch (NPKI_Exception npki_e) {
            D.log(new StringBuffer().append(" NPKIGetHostServerDN returned ").append(npki_e.getErrCode()).toString());

            throw MiscUtil.newException(npki_e.getErrCode(), context);
        }

        // this command will also get the default effective and expiration dates
        Integer algorithms = new Integer(0);
        Integer effectiveDate = new Integer(0);
        Integer expirationDate = new Integer(0);
        Integer hostFlags = new Integer(0);

        try {
            D.log("getserverinfo");
            m_nativeAPI.getServerInfo(hostServerDN, 2, null, algorithms, effectiveDate,
                                      expirationDate, hostFlags, null, null, null);
            // set the valid signature algorithms
            m_signatureAlgorithms = MiscUtil.getSupportedAlgorithms(algorithms);
        } catch (NPKI_Exception npki_e) {
            D.log(new StringBuffer().append("First NPKIGetServerInfo returned ").append(npki_e.getErrCode()).toString());
            // fail completely
            throw MiscUtil.newException(npki_e.getErrCode(), context);
        }
        // A host that does not report flag 1 is only logged; initialization continues with it as
        // the signing server.
        if (1 != hostFlags.intValue()) {
            D.log(new StringBuffer().append(hostServerDN).append(" does not host an Organizational CA.").toString());
        }
        m_signingServerDN = hostServerDN;

        // add one minute to the minimum effective date reported by the server
        m_minEffectiveDate = (effectiveDate.longValue() + 60) * 1000;
        D.log(new StringBuffer().append("m_minEffectiveDate = ").append(m_minEffectiveDate).toString());

        // get the current UTC time from the CA server
        boolean serverTimeAvailable = true;
        Integer serverTime = null;
        // Server time is preferred as the start date; if it cannot be read, the error is recorded
        // on the context and the local clock is used.
        try {
            D.log("get server utc time");
            serverTime = new Integer(m_nativeAPI.getServerUTCTime(m_signingServerDN));
        } catch (NPKI_Exception npki_e) {
            D.log(new StringBuffer().append("getserverutctime returned: ").append(npki_e.toString()).toString());
            try {
                MiscUtil.setPKIError(context, npki_e);
            } catch (PageException pe) {
            }
            serverTimeAvailable = false;
        }

        // set the effective date accordingly
        GregorianCalendar gc = new GregorianCalendar();
        if (serverTimeAvailable) {
            gc.setTime(new Date(serverTime.longValue() * 1000));
        }
        // The effective date is the later of the minimum effective date and the chosen current
        // time.
        long maxDate = Math.max(m_minEffectiveDate,
                                gc.getTime().getTime());
        gc.setTime(new Date(maxDate));
        m_effectiveDate = gc.getTime().getTime();

        // the max expiration date is one minute before the expiration date reported by the server
        GregorianCalendar g = new GregorianCalendar();
        // One minute is taken off the server's latest expiration and the seconds field is zeroed;
        // 2,000,000,000 s becomes 1,999,999,940 s before truncation to the minute.
        g.setTime(new Date((expirationDate.longValue() - 60) * 1000));
        g.set(GregorianCalendar.SECOND, 0);
        m_maxExpirationDate = g.getTime().getTime();
        D.log(new StringBuffer().append("initialize, m_maxExpirationDate = ").append(m_maxExpirationDate).toString());

        // the default expiration date is two years after the effective date,
        // but never later than the max expiration date
        GregorianCalendar max_date = (GregorianCalendar) g.clone();
        // The candidate expiration is the effective date with the year raised by two.
        GregorianCalendar exp_date = (GregorianCalendar) gc.clone();
        exp_date.set(GregorianCalendar.YEAR,gc.get(GregorianCalendar.YEAR)+2);
        D.log(new StringBuffer().append("certValidTo = ").append(exp_date.getTime().getTime()).toString());
        // The maximum wins when it is not strictly later than the candidate, so the default never
        // exceeds the maximum.
        if (max_date.after(exp_date)) {
            m_expirationDate = exp_date.getTime().getTime();
            D.log(new StringBuffer().append("set Default values, m_expirationDate = ").append(m_expirationDate).toString());
        } else {
            m_expirationDate = max_date.getTime().getTime();
            D.log(new StringBuffer().append("set Default values, m_expirationDate = ").append(m_expirationDate).toString());

        }

        // strip off the CN from the targetDN
        int start = m_targetUser.indexOf("=") + 1;
        // Skips the first naming value of the target and keeps the text after the position
        // MiscUtil.findDotIndex returns, giving the container searched for key generation servers.
        int endCommaLoc = MiscUtil.findDotIndex(m_targetUser,start);
        String containerDN = m_targetUser.substring(endCommaLoc + 1);

        // get the list of keyGen servers
        Integer returnCode = new Integer(0);
        try {
            // The native call returns the number of servers found, which serverNames then reads by
            // index.
            returnCode = new Integer(m_nativeAPI.findKeyGenServersForUser(containerDN));
        } catch (NPKI_Exception npki_e) {
            D.log(new StringBuffer().append("FindKeyGenServersForUser returned ").append(npki_e.getErrCode()).toString());

            throw MiscUtil.newException(npki_e.getErrCode(), context);
        }
        // Zero or a negative count stops initialization before the list is built.
        if ( 1 > returnCode.intValue()) {
            D.log(" There are no key generation servers available.");

            throw MiscUtil.newException("No key Generation servers available", context);
        }

        m_serverList = new Vector();
        // A new server list invalidates any previous selection, so the index returns to the first
        // server.
        m_keyGenServerIndex = 0;

        // Servers whose name or info queries fail are skipped after recording the error, so the
        // list can end up shorter than the reported count.
        for (int i = 0; i < returnCode.intValue(); i++) {
            // get the server information for the given key generation server
            String [] returnServerDN = new String[1];
            String [] returnServerName = new String[1];
            Integer keyGenInfo  = new Integer(0);
            Integer signingMax = new Integer(0);
            Integer keyEncryptMax = new Integer(0);
            Integer dataEncryptMax = new Integer(0);

            try {
                D.log(new StringBuffer().append("i = ").append(i).toString());
                m_nativeAPI.serverNames(i, returnServerDN, returnServerName);
                D.log("m_nativeAPI.serverNames returned.");
                D.log(new StringBuffer().append("serverDN = ").append(returnServerDN[0]).toString());
                D.log(new StringBuffer().append("serverName = ").append(returnServerName[0]).toString());

                m_nativeAPI.getServerInfo(returnServerDN[0], 2, keyGenInfo,
                                          null, null, null, null, null, null, null);

                D.log("m_nativeAPI.getServerInfo returned");

                // Reads the RSA limits that become the server's ServerData values; signingMax is
                // later shown as PKI.Max.Key.Size.
                m_nativeAPI.getAlgorithmInfo(1, keyEncryptMax, signingMax, dataEncryptMax);

                D.log("m_nativeAPI.getAlgorithmInfo returned.");

            } catch (NPKI_Exception npki_e) {
                try {
                    MiscUtil.setPKIError(context, npki_e);
                } catch (PageException pe) {
                }
                // this server does not perform key generation operations, or some other error condition.
                // Continue processing.
                continue;
            }
            // The key generation algorithm mask is stored as the constant 1 for every server.
            ServerData sd = new ServerData(returnServerName[0], returnServerDN[0], 1, signingMax,
                                           keyEncryptMax, dataEncryptMax);
            m_serverList.add(sd);
            D.log(new StringBuffer().append(returnServerDN[0]).append(" maximum RSA Signature key size: ").append(
                    signingMax).toString());
            D.log(new StringBuffer().append(returnServerDN[0]).append(
                    " maximum RSA Key Encryption key size: ").append(keyEncryptMax).toString());
        }
        // If every server was skipped the list goes back to null and initialization fails the same
        // way as a zero count.
        if (m_serverList.isEmpty()) {
            m_serverList = null;
            throw MiscUtil.newException("No key Generation servers available", context);
        }

        // set other default values
        if ((null == m_keySize) || "".equals(m_keySize)) {
            // A key size already chosen survives reinitialization; only an empty one gets the 2048
            // default.
            m_keySize = s_defaultKeySize;
        }

        // Key usage choices and the validity and algorithm choices are reset on every
        // initialization, unlike the key size.
        m_keyUsageData = "false";
        m_keyUsageDigital = "false";
        m_keyUsageKey = "false";
        m_keyUsageCertSign = "false";
        m_keyUsageCRLSign = "false";

        m_validityPeriod = StringUtil.getString("PKI.CreateCertWiz.ParmsPanel.ValidityPeriod.2",context);
        m_signatureAlgorithm = StringUtil.getString("PKI.CreateCertWiz.ParmsPanel.SignatureAlgorithm.2",context);

        // Extended key usage goes back to the user profile set in the constructor.
        m_includeExtendedKeyUsage = true;

        // default values for extended key usage
        m_extendedKeyUsageType = "User";
        m_extKeyUsage_ServerAuth = false;
        m_extKeyUsage_UserAuth = true;
        m_extKeyUsage_CodeSigning = false;
        m_extKeyUsage_EMailProtection = true;
        m_extKeyUsage_TimeStamping = false;
        m_extKeyUsage_OCSPSigning = false;
        m_extKeyUsage_MakeCritical = false;

        // Cleared only after every step above succeeded.
        m_needToInitialize = false;
    } // end of initializeDefaultValues

    /**
     * Writes the address only when the target currently has none; every directory error is
     * swallowed and logged only when debug is set.
     */
    private void setEmailAddress(String sEmailAddress) {
        //While we allow the e-mail address to be configurable by the Admin
        //at the wizard time.  We will only update the userObject if that
        //attribute value is empty.

        if ( ("").equals(this.ndsLookupEMailAddress()) ) {
            try {
                // Builds a one-value case-insensitive string attribute from the directory's
                // definition of the e-mail attribute.
                NDSAttributeDefinition def = (NDSAttributeDefinition) m_ndsNamespace.getAttributeDefinition(m_targetOE, EMAIL_ADDRESS);
                NDSObjectAttribute emailAttr = new NDSObjectAttribute(def);

                //Add syntax/value components like this.
                emailAttr.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(sEmailAddress));

                //If using NSObject, attributes need to be added by adding an attribute
                //each time.
                m_targetNSObj.addAttribute(emailAttr);

                // Pushes the modified details object back to the directory for the target entry.
                m_ndsNamespace.update(m_targetNSObj);
            } catch (ComponentCreationException cce) {
                if (debug) {
                    D.log("ComponentCreationException in setEmailAddress().");
                }
            } catch (NamespaceException ne) {
                if (debug) {
                    D.log("NamespaceException in setEmailAddress().");
                }
            } catch (SPIException spie) {
                if (debug) {
                    D.log("SPIException in setEmailAddress().");
                }
            } catch (SnapinVetoException sve) {
                if (debug) {
                    D.log("SnapinVetoException in setEmailAddress().");
                }
            }

        }
    } // end of setEmailAddress

    /**
     * Returns the target's e-mail attribute as text, or "" when the attribute is missing or has no
     * values; m_targetNSObj must already be loaded.
     */
    public String ndsLookupEMailAddress() {

        if (debug) {
            D.log(new StringBuffer().append("NSObject references the object ").append(
                    m_targetNSObj.getObjectEntry().getFullName()).toString());
        }

        NDSObjectAttribute attr = (NDSObjectAttribute) m_targetNSObj.getAttribute(EMAIL_ADDRESS);

        if (null != attr) {
            //Determine if this user has a e-mail address
            if (attr.getValueComponents().hasMoreElements()) {
                if (debug) {
                    D.log(new StringBuffer().append("Found user's email address = ").append(attr.toString()).toString());
                }
                // The attribute's toString result is returned as the address and also reused by
                // setEmailAddress to test for an existing value.
                return attr.toString();
            } else {
                if (debug) {
                    D.log("User's e-mail address attribute is empty.");
                }
            }
        } else {
            if (debug) {
                D.log("User does not have an associated e-mail address");
            }
        }
        return "";
    } // end of ndsLookupEMailAddress

    // a structure to hold custom extension parameters
    private static class CustomExtension {
        /**
         * Pairs the client's file name, used for display, with the raw extension bytes passed to
         * the native call.
         */
        public String m_fileName;
        public byte[] m_extension;

        CustomExtension(String f, byte[] ex) {
            m_fileName = f;
            m_extension = ex;
        }
    }

    // a server class that holds information about a server
    private static class ServerData {
        // Server name or UI name
        private String displayName;
        // The individual server DN.
        private String serverDN;
        // A bitmask describing the algorithms a server can create key pairs for.
        private int keyGenAlgorithms;
        // Maximum RSA signing key size for all the public keys generated on this server
        private int maxSigningKeySize;
        //Maximum RSA key encipherment key size for all the public keys generated on this server
        private int maxKeyEncryptKeySize;
        // Maximum RSA data encipherment key size for all the public keys generated on this server.
        private int maxDataEncryptKeySize;

        /**
         * Holds one key generation server's display name, DN and key size limits; the display name
         * is the key the main page posts back for selection.
         */
        private String getDisplayName() {
            return (displayName);
        }

        private void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        private String getServerDN() {
            return (serverDN);
        }

        private void setServerDN(String serverDN) {
            this.serverDN = serverDN;
        }

        private int getKeyGenAlgorithms() {
            return (keyGenAlgorithms);
        }

        private void setKeyGenAlgorithms(int keyGenAlgorithms) {
            this.keyGenAlgorithms = keyGenAlgorithms;
        }

        private int getMaxSigningKeySize() {
            return (maxSigningKeySize);
        }

        private void setMaxSigningKeySize(int maxSigningKeySize) {
            this.maxSigningKeySize = maxSigningKeySize;
        }

        private int getMaxKeyEncryptKeySize() {
            return (maxKeyEncryptKeySize);
        }

        private void setMaxKeyEncryptKeySize(int maxKeyEncryptKeySize) {
            this.maxKeyEncryptKeySize = maxKeyEncryptKeySize;
        }

        private int getMaxDataEncryptKeySize() {
            return (maxDataEncryptKeySize);
        }

        private void setMaxDataEncryptKeySize(int maxDataEncryptKeySize) {
            this.maxDataEncryptKeySize = maxDataEncryptKeySize;
        }


        /**
         * Stores every argument through its setter; the wizard reads only the name, DN and signing
         * key limit.
         */
        ServerData(String displayName, String dn, int keyGenAlgs, int maxSignKeySize,
                   int maxKeyEncryptSize, int maxDataEncryptSize) {
            setDisplayName(displayName);
            setServerDN(dn);
            setKeyGenAlgorithms(keyGenAlgs);
            setMaxSigningKeySize(maxSignKeySize);
            setMaxKeyEncryptKeySize(maxKeyEncryptSize);
            setMaxDataEncryptKeySize(maxDataEncryptSize);
        }
    } // end of inner class ServerData

}

/*
 * Drives a web admin task over a user's SecretStore. Each request carries a nextState parameter;
 * execute passes it to executeInt, which stores the request, context, result properties and
 * directory namespace in fields and dispatches to one handler. The handlers share m_store.
 * doMonitorSecretStore or displaySecrets load it when given a store name, and the other handlers
 * reuse it, so they rely on a store loaded earlier on the same instance. Results reach the pages
 * through request attributes, result properties and the chosen stylesheet. When loading fails with
 * a message naming 636, the server's certificate chain is captured over TLS, and chosen
 * certificates can be written to a per-user copy of the truststore.
 */
package com.novell.admin.secretstore;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.debug.Debug;
import com.novell.security.sso.SSException;
import com.novell.security.sso.Secret;
import com.novell.security.sso.SecretStore;
import com.novell.security.sso.SharedEntry;
import com.novell.security.sso.SharedSecret;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

/**
 * Keeps per-task state in fields between calls: the store, its parsed version, a typed master
 * password and any captured certificate chain. Handlers therefore depend on what earlier requests
 * to the same instance left behind.
 */
public class MonitorSecretStoreTask extends Task {
  private HttpServletRequest m_req;

  private TaskContext m_context;

  private Properties m_resultStrings;

  private AuthenticationBroker m_broker;

  private ObjectEntry m_treeOE;

  private NDSNamespace m_namespace;

  private String m_name = null;

  private SecretStore m_store = null;

  /**
   * Major.minor version parsed by doMonitorSecretStore, for example 3.2. It stays 0.0 until that
   * runs, so the version checks in handleEPSecret then take the older-server path.
   */
  private double m_dServerVersion = 0.0;

  public static final String SECRET_ID = "SecretID";

  /**
   * Master password typed during handleEPSecret. It is kept so later edit requests on this
   * instance can reuse it without prompting again, and it is cleared when verification fails.
   */
  private String m_sMasterPassword = null;

  private static final String DT = "SecretStore MonitorSecretStore";

  /**
   * Flag passed to Secret.setValue for the hidden marker secret written by doSetMasterPassword.
   */
  private static int SS_USE_HIDDEN_SEC_F = 0x00002000;

  /**
   * Flag passed to unlockSecretStore in handleEPSecret, used only when m_dServerVersion is above
   * 3.3.
   */
  private static int NSSS_VERIFY_MP_F = 0x00008000;

  /**
   * Together with SS_STORE_NOT_FOUND, an error code that displaySecrets treats as an empty store
   * rather than a failure.
   */
  private static int SS_ID_NOT_FOUND = -802;

  private static int SS_STORE_NOT_FOUND = -813;

  /**
   * 0xEC00 is 60416. doAddSecret compares it with the character count of the value, not its byte
   * count.
   */
  private static int MAX_SECRET_VALUE_LEN = 0xEC00;

  /**
   * Upper bound on the character length of a new secret ID in doAddSecret.
   */
  private static int MAX_SECRET_ID_LEN = 128;

  /**
   * Set once doImportCerts has written a truststore copy. Afterwards the 636 capture is no longer
   * attempted, and a failed load shows the certificate information page instead.
   */
  private boolean m_bcertImported = false;

  /**
   * Chain recorded by InternalTrustManager during getCerts. doImportCerts picks entries from it by
   * index, so the indexes must refer to a capture made earlier on this instance.
   */
  public X509Certificate[] m_untrustedCerts = null;

  private static final String CONTEXT_NAME = "TLS";

  private static final String SYSTEM_PROPERTY_TRUSTSTORE_FILE = "javax.net.ssl.trustStore";

  /**
   * Checked under java.home first. It is used only when it exists as a file and no trustStore
   * system property is set.
   */
  private static final String TRUSTSTORE_FILE_OVERRIDE = "/lib/security/jssecacerts";

  /**
   * Fallback under java.home when the override file is absent; its existence is not checked.
   */
  private static final String TRUSTSTORE_FILE_DEFAULT = "/lib/security/cacerts";

  /**
   * When this property is set, its value is the truststore password for loading and storing.
   */
  private static final String SYSTEM_PROPERTY_KEYSTORE_PASSWORD = "javax.net.ssl.trustStorePassword";

  private static final String KEYSTORE_PASSWORD_DEFAULT = "changeit";

  /**
   * Used only when no password property is set and the truststore path contains adminsrv.
   */
  private static final String NW_KEYSTORE_PASSWORD_DEFAULT = "apache";
  
  /**
   * Path of the per-user truststore copy written by doImportCerts. It is shown again on the
   * certificate information page.
   */
  private String m_newCacertsFile = "";

  private String m_oldCacertsFile = "";
  
  /**
   * Signals its result only through exceptions. It returns normally when the session has a
   * management service set and SSSchemaVerifier reports the schema extended; otherwise it throws a
   * bare Exception with no message.
   */
  static public void shouldRun(HttpServletRequest req, String mergePrefix) throws Exception {
    ManagementServiceSet msSet = ManagementServiceSet.getManagementServiceSet(req.getSession());
    if (msSet != null) {
      AuthenticationBroker broker = msSet.getAuthenticationBroker();
      ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
      SSSchemaVerifier schemaVer = new SSSchemaVerifier(treeOE);
      if (schemaVer.verifySchema() == false) {
        throw new Exception();
      }
    }
    else {
      throw new Exception();
    }
    return;

  }

  /**
   * Fills the status, version, crypto strength, master password state and secret counts of the
   * store into result strings and request attributes. On failure it picks a recovery page or sets
   * an error message; true means a page should render.
   */
  public boolean doMonitorSecretStore(String storeName, TaskContext context) {
    try {

      // A null or empty name keeps the store already in m_store. This is how the unlock, delete
      // and master-password handlers refresh the same store.
      if (storeName != null && storeName.length() > 0) {
        ObjectEntry oe = m_namespace.getObjectEntry(storeName);
        m_store = SSSPluginUtil.getSecretStore(m_context, oe);
        m_name = storeName;
      }

      // Get all of the information we need to display
      m_store.getServiceInfo();
      int storeStatus = m_store.getStatus();
      // 0x10000: store is locked
      if ((storeStatus & 0x10000) == 0x10000) {
        m_resultStrings.setProperty("SecretStoreStatus", eMFrameUtils.getLocalizedString(
            "SSSResources", "MonitorSecretStoreTaskFinal.Locked", m_context));
        m_req.setAttribute("SecretStoreLocked", "true");
      }
      else {
        m_resultStrings.setProperty("SecretStoreStatus", eMFrameUtils.getLocalizedString(
            "SSSResources", "MonitorSecretStoreTaskFinal.Unlocked", m_context));
      }
      // Determine the version and set the properties

      char[] serverVersionChar = Integer.toHexString(m_store.getServerVersion()).toCharArray();
      // Each hex digit 0 becomes a dot. For example, a version int of 0x30200 gives "30200", then
      // "3.2..".
      StringBuffer sbVersion = new StringBuffer(serverVersionChar.length * 2);
      for (int i = 0; i < serverVersionChar.length; i++) {
        if (serverVersionChar[i] == '0') {
          sbVersion.append('.');
        }
        else {
          sbVersion.append(serverVersionChar[i]);
        }
      }
      String sServerVersion = sbVersion.toString();
      // Only the first three characters form the number, so 0x30401 ("3.4.1") gives 3.4 and
      // 0x30200 gives 3.2. A hex string shorter than three characters makes substring throw, and
      // the generic catch below handles it.
      m_dServerVersion = Double.parseDouble(sServerVersion.substring(0, 3));
      // At most two trailing dots are trimmed for display, so "3.2.." shows as "3.2" and "3.4.1"
      // stays as is.
      if (sServerVersion.endsWith("..") == true) {
        sServerVersion = sServerVersion.substring(0, sServerVersion.length() - 2);
      }
      else if (sServerVersion.endsWith(".") == true) {
        sServerVersion = sServerVersion.substring(0, sServerVersion.length() - 1);
      }
      m_resultStrings.setProperty("SecretStoreServerVersion", sServerVersion);

      String sCryptoStrength = null;
      // Servers above 3.2 are reported as strong without asking the store for its crypto strength
      // byte; older ones map 1 and 2 to localized keys, and any other value to undetermined.
      if (m_dServerVersion > 3.2) {
        sCryptoStrength = "MonitorSecretStoreTaskFinal.CryptoStrong";
      }
      else {
        // Determine the cryptostrength and set the properties
        byte b = m_store.getServerCryptoStrength();
        if (b == 1) {
          sCryptoStrength = "MonitorSecretStoreTaskFinal.CryptoStrong";
        }
        else if (b == 2) {
          sCryptoStrength = "MonitorSecretStoreTaskFinal.CryptoExport";
        }
        else {
          sCryptoStrength = "MonitorSecretStoreTaskFinal.CryptoUndetermined";
        }
      }
      m_resultStrings.setProperty("SecretStoreServerCryptoStrength", eMFrameUtils
          .getLocalizedString("SSSResources", sCryptoStrength, m_context));

      // See if we can set the MasterPassword (0x400000: set, 0x800000: disabled)
      if ((storeStatus & 0x400000) == 0x400000) {
        // Only the owner of the monitored store (see isLoggedInUser) is offered the control to
        // change an existing master password.
        if (isLoggedInUser(m_name, context)) {
          m_req.setAttribute("AllowMPSet", "true");
        }

        m_resultStrings.setProperty("SecretStoreMasterPassword", eMFrameUtils.getLocalizedString(
            "SSSResources", "MonitorSecretStoreTaskFinal.MpSet", m_context));
      }
      else if ((storeStatus & 0x800000) == 0x800000) {
        m_resultStrings.setProperty("SecretStoreMasterPassword", eMFrameUtils.getLocalizedString(
            "SSSResources", "MonitorSecretStoreTaskFinal.MpDisabled", m_context));
      }
      else {
        // With no master password and the feature not disabled, the owner is both allowed and
        // prompted to set one.
        if (isLoggedInUser(m_name, context)) {
          m_req.setAttribute("AllowMPSet", "true");
          m_req.setAttribute("ShouldSetMP", "true");
        }

        m_resultStrings.setProperty("SecretStoreMasterPassword", eMFrameUtils.getLocalizedString(
            "SSSResources", "MonitorSecretStoreTaskFinal.MpNotSet", m_context));
      }

      // Get the number of secrets and set the properties
      int numSecrets = m_store.getNumSecrets();
      m_resultStrings.setProperty("SecretCount", String.valueOf(numSecrets));
      int numLocked = m_store.getNumLockedSecrets();
      m_resultStrings.setProperty("SecretLockCount", String.valueOf(numLocked));
      return true;
    }
    catch (SSException e) {
      // Error -814 is not shown as an error. The server prompt page renders instead, with the
      // store name passed back so the request can be repeated.
      if (e.getErrorCode() == -814) {
        setModuleStylesheet("SecretStore/PromptUserForServer.jsp");
        m_req.setAttribute("MonitorSecretStoreName", storeName);
        return true;
      }
      else {
        eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
            "MonitorSecretStoreTaskInitial.FailureTitle", m_context), MessageFormat.format(
            eMFrameUtils.getLocalizedString("SSSResources",
                "MonitorSecretStoreTaskInitial.SecretStoreFailure", m_context), new String[] {
                String.valueOf(e.getErrorCode()), e.getLocalizedMessage() }), m_context);
        return false;
      }
    }
    catch (Exception e) {
      if (e != null) {
        String message = e.getMessage();
        // indexOf must be above 0, so a message that starts with 636 does not match. The capture
        // is attempted only while no certificate has been imported on this instance.
        if ((message != null) && (message.indexOf("636") > 0) && !m_bcertImported) {
          try {
            // Host and port are read after the first colon. For example, "Connect failed:
            // ldap.host:636" yields host "ldap.host" and port "636".
            int start = message.indexOf(":") + 1;
            String substr = message.substring(start).trim();
            int colon = substr.indexOf(":");
            String host = substr.substring(0, colon);
            String portno = substr.substring(colon + 1);

            // A missing second colon or a port that does not parse throws into the catch below,
            // which reports an LDAP connection failure.
            getCerts(host, portno);

            // When no chain was recorded, control falls through to the generic error message at
            // the end.
            if (m_untrustedCerts != null) {
              m_req.setAttribute("SSLCerts", m_untrustedCerts);
              setModuleStylesheet("SecretStore/HandleCertificates.jsp");
              return true;
            }
          }
          catch (Exception e2) {
            eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
                "LDAPConnection.Failed", m_context), eMFrameUtils.getLocalizedString("SSSResources",
                "LDAPConnection.Verify", m_context), m_context);
            return false;
          }
        }
        else if ((message != null) && (message.indexOf("601") > 0)) {
          // A message containing 601 returns the user to the initial page with a not-found flag,
          // keeping the name entered.
          m_req.setAttribute("USER_NOT_FOUND", "true");
          m_name = storeName;
          setModuleStylesheet("SecretStore/MonitorSecretStoreTaskInitial.jsp");
          return true;
        }
        else if (m_bcertImported) {
          m_req.setAttribute("OldCertsFile", m_oldCacertsFile);
          m_req.setAttribute("NewCertsFile", m_newCacertsFile);
          setModuleStylesheet("SecretStore/DisplayCertInformation.jsp");
          return true;
        }
      }

      eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
          "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils.getExceptionMessage(
          e, m_context), m_context);
      return false;
    }
  }

  /**
   * Runs the requested step, and only on success publishes the store name the pages should show.
   */
  public boolean execute(TaskContext context, Properties resultStrings) {

    if (executeInt(context, resultStrings) != true) {
      return false;
    }

    // m_name is set only by the monitor paths. Otherwise the login name is used, and if the broker
    // throws, the property is simply left unset.
    if (m_name != null) {
      m_resultStrings.setProperty("MonitorSecretStoreName", m_name);
    }
    else {
      try {
        m_resultStrings.setProperty("MonitorSecretStoreName", context.getAuthenticationBroker()
            .getAuthNdapName());
      }
      catch (AuthBrokerException abe) {
      }
    }
    return true;
  }

  /**
   * The fields are filled before dispatch on every request, because every handler reads m_req,
   * m_context, m_resultStrings or m_namespace from them.
   */
  private boolean executeInt(TaskContext context, Properties resultStrings) {

    m_context = context;
    m_resultStrings = resultStrings;
    m_req = m_context.getHttpServletRequest();
    m_broker = m_context.getAuthenticationBroker();
    m_treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
    m_namespace = (NDSNamespace) m_treeOE.getNamespace();

    // A missing nextState becomes empty, matches no branch and ends in showInitialForm. Matching
    // ignores case.
    String nextState = m_req.getParameter("nextState");
    if (nextState == null) {
      nextState = "";
    }

    // Do we need to show a wait page?
    if (nextState.equalsIgnoreCase("doLoadSecretStore")) {
      String secretStoreName = m_req.getParameter("MonitorSecretStoreName");

      // If the root context is cached, the store loads at once. Otherwise a wait page is sent that
      // re-runs this task with nextState doMonitorSecretStore.
      if (SSSPluginUtil.isRootContextInCache(m_context)) {
        return doMonitorSecretStore(secretStoreName, m_context);
      }
      else {
        return showWaitForm(secretStoreName);
      }
    }

    // Does the user want to monitor the secret store?
    if (nextState.equalsIgnoreCase("doMonitorSecretStore")) {
      return doMonitorSecretStore(m_req.getParameter("MonitorSecretStoreName"), m_context);
    }
    // Does the user want to set the master password?
    if (nextState.equalsIgnoreCase("SetMasterPassword")) {
      return doSetMasterPassword(m_context);
    }

    // Does the user want to display the SecretID's for the SecretStore?
    if (nextState.equalsIgnoreCase("displaySecrets")) {
      return displaySecrets(m_req.getParameter("MonitorSecretStoreName"), m_context);
    }

    if (nextState.equalsIgnoreCase("displaySecretData")) {
      return displaySecretData(m_req.getParameter(SECRET_ID), m_context);
    }

    if (nextState.equalsIgnoreCase("unlockSecretStore")) {
      return doUnlockSecretStore(m_context);
    }

    if (nextState.equalsIgnoreCase("getAddSecretForm")) {
      return doAddSecretForm(m_context);
    }

    if (nextState.equalsIgnoreCase("doAddSharedSecret")) {
      return doAddSharedSecret(m_context);
    }

    if (nextState.equalsIgnoreCase("upDateSecret")) {
      // A successful update redisplays the same secret through displaySecretData; a failed one
      // returns false without a page change.
      boolean res = doUpdateSecret(m_context);
      if (res) {
        return displaySecretData(m_req.getParameter(SECRET_ID), m_context);
      }
      else {
        return res;
      }
    }

    if (nextState.equalsIgnoreCase("doAddSecret")) {
      return doAddSecret(m_context);
    }

    if (nextState.equalsIgnoreCase("doDeleteSecretStore")) {
      try {
        // A failed removal is only logged. The same store object is then monitored again, which
        // reports its current state.
        m_store.removeSecretStore();
      }
      catch (SSException e) {
        Debug.log(DT, e);
      }

      return doMonitorSecretStore(null, m_context);
    }

    if (nextState.equalsIgnoreCase("doDeleteSecrets")) {
      String deleteList[] = m_req.getParameterValues("DeleteID");
      // With no IDs selected, the list is simply redisplayed from the current m_store.
      if (deleteList != null) {
        boolean bDeleted = deleteSecrets(deleteList);
        if (bDeleted) {
          return displaySecrets(null, m_context);
        }
        else {
          return false;
        }
      }
      else {
        return displaySecrets(null, m_context);
      }
    }

    if (nextState.equalsIgnoreCase("ImportCert")) {
      // The values are indexes into m_untrustedCerts from an earlier capture. When none are
      // selected, nothing is imported and true is returned.
      String importList[] = m_req.getParameterValues("AddCert");
      if (importList != null) {
        return doImportCerts(importList, m_context);
      }
      return true;
    }

    return showInitialForm();
  }

  /**
   * Sets and commits a master password from the form, then re-monitors the store and switches to
   * the final page. An empty password changes nothing and still returns true.
   */
  private boolean doSetMasterPassword(TaskContext context) {

    // Get the password and hint

    String sPassword = m_req.getParameter("MasterPassword");
    String sHint = m_req.getParameter("Hint");

    // set the password/hint and commit to the secret store
    if (sPassword != null && sPassword.length() > 0) {
      m_store.setMasterPassword(sPassword.toCharArray());

      // An empty store gets a hidden marker secret; deleting the last secret
      // removes the master password
      if (m_store.getNumSecrets() == 0) {
        Secret delSecret = m_store.getSecret("//novell.com/MP_DO_NOT_REMOVE");
        String marker = "Deleting the last secret removes the MasterPassword";
        delSecret.setValue(marker.getBytes(), SS_USE_HIDDEN_SEC_F);
      }
      try {
        if (sHint != null && sHint.length() > 0) {
          m_store.commitMasterPasswordChange(0, sHint.toCharArray());
        }
        else {
          m_store.commitMasterPasswordChange(0);
        }
        // The boolean result of the refresh is ignored; the final page is chosen either way.
        doMonitorSecretStore(null, context);
        setModuleStylesheet("SecretStore/MonitorSecretStoreTaskFinal.jsp");
      }
      catch (SSException e) {
        eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
            "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils
            .getExceptionMessage(e, m_context), m_context);
        return false;
      }
    }

    return true;
  }

  /**
   * Rebuilds an existing shared secret from numbered form fields and linked credential sets, then
   * writes it back with setValue.
   */
  private void collectSharedInfo(Secret s) {
    // Get the list of entries
    String sNumSets = m_req.getParameter("NumSets");

    // NumSets must be present and numeric, otherwise parseInt throws out of this method. Field
    // indexes run from 1 to NumSets inclusive.
    int iMax = Integer.parseInt(sNumSets);
    SharedSecret sharedSecret = new SharedSecret(s);

    // A new protection password is applied only when the secret is already password-protected and
    // the form supplies a non-empty one.
    if (s.isEnhancedProtectedWithPassword()) {
      String m_password = m_req.getParameter("EPPassword");
      if (m_password != null && m_password.length() > 0) {
        sharedSecret.setEnhancedProtected(true);
        sharedSecret.setEnhancedProtectionPassword(m_password.toCharArray());
      }
    }

    for (int i = 1; i <= iMax; i++) {
      String sName = m_req.getParameter("SecretName" + i);
      String sValue = m_req.getParameter("SecretValue" + i);
      // Fields with a blank name or value are skipped, so existing entries keep their value; a new
      // name is added as a new entry.
      if (sName != null && sName.length() > 0) {
        SharedEntry se = sharedSecret.getEntry(sName);
        if (sValue != null && sValue.length() > 0) {
          if (se == null) {
            sharedSecret.addEntry(new SharedEntry(sName, sValue));
          }
          else {
            se.setValue(sValue);
          }
        }
      }
    }
    String sLinks[] = m_req.getParameterValues("LinkedCredSets");
    if (sLinks != null) {
      for (int i = 0; i < sLinks.length; i++) {
        String sLink = sLinks[i];

        // Find the right substring
        int colonIndex = sLink.indexOf(":");
        sLink = sLink.substring(colonIndex + 1);
        String name = SharedEntry.unescapeString(sLink);
        sharedSecret.addEntry(new SharedEntry("SS_CredSet", name));
      }
    }

    sharedSecret.setValue();
    return;
  }

  /**
   * Writes a new value into the secret named by the SecretID parameter. It returns false only when
   * the store returns no secret, and true when no ID is given.
   */
  private boolean doUpdateSecret(TaskContext context) {

    // What is the SecretID?
    String secretID = m_req.getParameter(SECRET_ID);

    // Set the password
    if (secretID != null) {
      Secret s = m_store.getSecret(secretID);
      if (s == null) {
        return false;
      }

      // Shared secrets are updated entry by entry through collectSharedInfo instead of with a
      // single value.
      if (SharedSecret.isSharedSecret(s)) {
        collectSharedInfo(s);
        return true;
      }
      boolean bSetValue = true;
      // A password-protected secret whose form gives no protection password is left unwritten, yet
      // the method still returns true.
      if (s.isEnhancedProtectedWithPassword()) {
        String m_password = m_req.getParameter("EPPassword");
        if (m_password != null && m_password.length() > 0) {
          s.setEnhancedProtectionPassword(m_password.toCharArray());
          bSetValue = true;
        }
        else {
          bSetValue = false;
        }
      }

      String secretValue = m_req.getParameter("SecretValue");
      if (bSetValue && secretValue != null && secretValue.length() > 0) {
        s.setValue(secretValue.getBytes());
      }
    }
    return true;
  }

  /**
   * Creates a shared secret of the posted type, SS_CredSet when none is given, and then shows the
   * refreshed secret list whether or not an ID was supplied.
   */
  private boolean doAddSharedSecret(TaskContext context) {
    String secretType = m_req.getParameter("SharedType");
    if (secretType == null) {
      secretType = "SS_CredSet";
    }

    String secretID = m_req.getParameter(SECRET_ID);

    if (secretID != null && secretID.length() > 0) {

      SharedSecret sharedSecret = new SharedSecret(m_store, secretType, secretID);

      int i = 1;

      String secretName = null;
      String secretValue = null;
      boolean done = false;
      // Reads the fields SecretName1 to SecretName9, stopping when i reaches 10. A missing value
      // is stored as an empty string, and blank names are skipped.
      while (!done) {
        secretName = m_req.getParameter("SecretName" + String.valueOf(i));
        secretValue = m_req.getParameter("SecretValue" + String.valueOf(i));
        if (secretName != null && secretName.length() > 0) {
          if (secretValue == null) {
            secretValue = "";
          }
          sharedSecret.addEntry(new SharedEntry(secretName, secretValue));
        }
        i++;
        done = i >= 10;
      }

      // For SS_App secrets, each linked credential set is taken after its first colon and stored
      // as given, without the unescaping done in collectSharedInfo.
      if (secretType.equalsIgnoreCase("SS_App")) {
        String sLinks[] = m_req.getParameterValues("LinkedCredSets");
        if (sLinks != null) {
          for (i = 0; i < sLinks.length; i++) {
            String sLink = sLinks[i];

            // Find the right substring
            int colonIndex = sLink.indexOf(":");
            sLink = sLink.substring(colonIndex + 1);
            sharedSecret.addEntry(new SharedEntry("SS_CredSet", sLink));
          }
        }

      }

      // The EP checkbox only marks the secret as protected. A password from pwd1 is applied only
      // when EP_Password is also posted and pwd1 is non-empty.
      if (m_req.getParameter("EP") != null) {
        sharedSecret.setEnhancedProtected(true);
      }

      if (m_req.getParameter("EP_Password") != null) {
        String sPassword = m_req.getParameter("pwd1");
        if (sPassword != null && sPassword.length() > 0) {
          sharedSecret.setEnhancedProtectionPassword(sPassword.toCharArray());
        }
      }

      sharedSecret.setValue();

    }
    setModuleStylesheet("SecretStore/DisplaySecrets.jsp");
    return displaySecrets(null, context);
  }

  /**
   * Creates or overwrites a plain secret. Length violations return true with LENGTH_ERROR set, so
   * the form can be shown again; a store failure returns false with an error message.
   */
  private boolean doAddSecret(TaskContext context) {

    String secretID = m_req.getParameter(SECRET_ID);
    String secretValue = m_req.getParameter("SecretValue");
    Secret s = null;

    // Set the password
    if (secretID != null && secretID.length() > 0) {
      // Both limits count characters. An ID of 129 characters or a value of 60417 characters is
      // rejected before the store is touched.
      if (secretID.length() > MAX_SECRET_ID_LEN) {
        m_req.setAttribute("LENGTH_ERROR", "SECRETID");
        return true;
      }
      else if (secretValue.length() > MAX_SECRET_VALUE_LEN) {
        m_req.setAttribute("LENGTH_ERROR", "VALUE");
        return true;
      }
      // Does the secret exist already?
      s = m_store.getSecret(secretID);

      if (m_req.getParameter("EP") != null) {
        s.setEnhancedProtected(true);
      }

      if (m_req.getParameter("EP_Password") != null) {
        String sPassword = m_req.getParameter("pwd1");
        if (sPassword != null && sPassword.length() > 0) {
          s.setEnhancedProtectionPassword(sPassword.toCharArray());
        }
      }

      try {

        // The value is converted with the platform default charset, so its byte length can exceed
        // its character count.
        s.setValue(secretValue.getBytes());
      }
      catch (SSException ssException) {
        eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
            "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils
            .getExceptionMessage(ssException, m_context), m_context);
        return false;
      }
      setModuleStylesheet("SecretStore/DisplaySecrets.jsp");
      return displaySecrets(null, context);
    }
    return true;
  }

  /**
   * Chooses the add form. "normal" keeps the current page, and SS_App also loads the credential
   * sets available for linking. Any other type, including none, gets the shared secret form with
   * that type as an attribute.
   */
  private boolean doAddSecretForm(TaskContext context) {
    String secretType = m_req.getParameter("SecretType");
    if (secretType != null && secretType.equalsIgnoreCase("normal")) {
      return true;
    }
    else if ("SS_App".equalsIgnoreCase(secretType)) {
      try {
        StringTokenizer st = m_store
            .enumerateSecrets(0, "SS_CredSet");
        m_req.setAttribute("SS_CredSet", st);
      }
      catch (SSException ssException) {
        Debug.log(DT, ssException);
      }
    }
    setModuleStylesheet("SecretStore/AddSharedSecret.jsp");
    m_req.setAttribute("SharedType", secretType);
    return true;
  }

  /**
   * Tries to unlock with the posted password, then re-reads the status. An unlocked store is
   * monitored again, while a locked one stays on the unlock page with an optional hint.
   */
  private boolean doUnlockSecretStore(TaskContext context) {
    String sPassword = m_req.getParameter("Password");
    if (sPassword != null && sPassword.length() > 0) {
      String unlockType = m_req.getParameter("TypePassword");

      try {
        // "Master" sets the master password and unlocks with it; any other type passes the
        // password directly to unlockSecretStore with flags 0.
        if (unlockType.equalsIgnoreCase("Master")) {
          m_store.setMasterPassword(sPassword.toCharArray());
          m_store.unlockSecretStore();
        }
        else {
          m_store.unlockSecretStore(0, sPassword.toCharArray());
        }
      }
      catch (IllegalArgumentException ie) {
        // An IllegalArgumentException is only logged, without setting SS_UnlockError; the status
        // check below still decides the page.
        Debug.log(DT, ie);
      }
      catch (SSException e) {
        m_req.setAttribute("SS_UnlockError", "true");
        Debug.log(DT, e);
      }
    }

    m_store.getServiceInfo();
    int status = m_store.getStatus();
    // did we unlock it?
    if ((status & 0x10000) != 0x10000) {
      setModuleStylesheet("SecretStore/MonitorSecretStoreTaskFinal.jsp");
      return doMonitorSecretStore(m_name, context);
    }
    else {
      // Only the store's owner may see the hint, and only when ShowHint is exactly "1".
      if (isLoggedInUser(m_name, context)) {
        m_req.setAttribute("MP_HINT_ALLOWED", "true");

        String sShowHint = m_req.getParameter("ShowHint");
        if (sShowHint != null && sShowHint.equals("1")) {
          char[] hint = m_store.getHint();
          if (hint != null) {
            m_req.setAttribute("MP_HINT", new String(hint));
          }
        }
      }
      else {
        m_req.setAttribute("MP_HINT_ALLOWED", "false");
      }
    }
    return true;
  }

  /**
   * Writes NewValue and then restores the enhanced-protection flag read before the write. An empty
   * or missing value changes nothing.
   */
  private boolean modifySecretValue(String secretID) {
    // Get the new value
    String newValue = m_req.getParameter("NewValue");
    if (newValue != null && newValue.length() > 0) {
      Secret s = m_store.getSecret(secretID);
      boolean isProtected = s.isEnhancedProtected();
      s.setValue(newValue.getBytes());
      s.setEnhancedProtected(isProtected);
    }
    return true;
  }

  /**
   * Deletes each listed ID in order and always returns true; a failure in the store call leaves
   * the remaining IDs undeleted.
   */
  private boolean deleteSecrets(String[] secretID) {
    for (int i = 0; i < secretID.length; i++) {
      String ID = secretID[i];
      Secret s = m_store.getSecret(ID);
      s.delete();
    }
    return true;
  }

  /**
   * Puts the secret and its ID in the request for viewing. Shared secrets get their own view, and
   * edit requests go through handleEPSecret.
   */
  private boolean displaySecretData(String secretID, TaskContext context) {
    // So... what kind of secret is this?
    Secret secret = m_store.getSecret(secretID);

    m_req.setAttribute("SECRET", secret);
    m_resultStrings.setProperty(SECRET_ID, secretID);

    if (SharedSecret.isSharedSecret(secret)) {
      SharedSecret sharedSecret = new SharedSecret(secret);
      m_req.setAttribute("SECRET", sharedSecret);
      if (sharedSecret.getSecretType().equalsIgnoreCase("SS_App")) {
        try {
          StringTokenizer st = m_store
              .enumerateSecrets(0, "SS_CredSet");
          m_req.setAttribute("SS_CredSet", st);
        }
        catch (SSException ssException) {
          Debug.log(DT, "No Credential Sets found");
        }
      }
      String sButton = m_req.getParameter("merge");
      // The page is detected by the suffix of the merge parameter, so "...EditSharedSecret" and
      // "...EditSecret" both count as edit requests here.
      if (sButton != null && (sButton.endsWith("EditSharedSecret") || sButton.endsWith("EditSecret"))) {
        return handleEPSecret(secretID, secret, context);
      }
      setModuleStylesheet("SecretStore/ViewSharedSecret.jsp");
      return true;
    }
    else {
      // Which page sent us here? Edit requests need password handling
      String sButton = m_req.getParameter("merge");
      if ((sButton != null && sButton.endsWith("EditSecret")) == true) {
        return handleEPSecret(secretID, secret, context);
      }
      return true;
    }
  }

  /**
   * Decides whether the owner may see a secret's value for editing. It prompts for a protection or
   * master password, checks it, and sets DisplayValue or IncorrectPassword and the matching page.
   * Non-owners get DisplayValue false.
   */
  private boolean handleEPSecret(String secretID, Secret secret, TaskContext context) {

    if (isLoggedInUser(m_name, context)) {
      // Handle Password Enhanced Secrets
      if (secret.isEnhancedProtectedWithPassword() || m_dServerVersion > 3.3) {
        String m_password = m_req.getParameter("EP_Password");
        // A cached master password from an earlier request counts as supplied, so no prompt is
        // shown again.
        if ((m_password != null && m_password.length() > 0) || m_sMasterPassword != null) {
          // Are we dealing with a EP secret or a master password IP secret?
          String t_typePassword = m_req.getParameter("TypePassword");

          // An EP password is checked by reading the secret with it; a failed read sends the user
          // back to the password page.
          if (t_typePassword != null && t_typePassword.equalsIgnoreCase("EP")) {
            // It was typed in... try to display it
            // 1) Set the password
            secret.setEnhancedProtectionPassword(m_password.toCharArray());
            // 2) Check to see if it is correct
            try {
              // 3) Throw an exception if it is incorrect
              secret.read();
              secret.getValue();
              m_req.setAttribute("DisplayValue", "true");
            }
            catch (SSException ssException) {
              // 4) Incorrect password... set the attribute
              Debug.log(DT, 3, ssException);
              m_req.setAttribute("IncorrectPassword", "true");
              setModuleStylesheet("SecretStore/GetPasswordForDisplay.jsp");
              return true;
            }
          }
          else {
            // A typed password replaces the cached master password and stays cached for later
            // requests on this instance.
            if (m_password != null) {
              m_sMasterPassword = m_password;
            }

            if (m_sMasterPassword != null) {
              m_store.setMasterPassword(m_sMasterPassword.toCharArray());
            }
            // Verify that this is the master password
            try {
              if (m_dServerVersion > 3.3) {
                // On servers above 3.3, the master password is verified explicitly with
                // NSSS_VERIFY_MP_F before reading.
                m_store.unlockSecretStore(NSSS_VERIFY_MP_F);
                m_req.setAttribute("DisplayValue", "true");
              }
              // Read the secret without the master password first; if that fails,
              // read it again with the master password set
              try {
                // The secret is read first without the master password. Only if that throws is it
                // read again with the cached master password.
                m_store.unsetMasterPassword();
                secret = m_store.getSecret(secretID, true);
                secret.getValue();
              }
              catch (Exception e) {
                if (m_sMasterPassword != null) {

                  m_store.setMasterPassword(m_sMasterPassword.toCharArray());
                  secret = m_store.getSecret(secretID, true);
                  secret.getValue();
                }
              }
              // Older servers get DisplayValue here only when a master password is held, since no
              // explicit verification ran.
              if (m_sMasterPassword != null) {
                m_req.setAttribute("DisplayValue", "true");
              }
            }
            catch (SSException ssException) {
              // On any store error the cached password is discarded and unset, and the prompt
              // matching the secret's protection type is shown again.
              Debug.log(DT, 3, ssException);
              m_req.setAttribute("IncorrectPassword", "true");
              // Reset the password prompt
              // What did we prompt with last time?
              if (secret.isEnhancedProtectedWithPassword()) {
                setModuleStylesheet("SecretStore/GetPasswordForDisplay.jsp");
              }
              else {
                setModuleStylesheet("SecretStore/GetMasterPasswordForDisplay.jsp");
              }
              // Null out our master password... incase...
              m_sMasterPassword = null;
              m_store.unsetMasterPassword();
              return true;
            }
          }
          m_req.setAttribute("SECRET", secret);
        }
        else {
          // No password yet: prompt for one
          if (secret.isEnhancedProtectedWithPassword()) {
            setModuleStylesheet("SecretStore/GetPasswordForDisplay.jsp");
          }
          else {
            setModuleStylesheet("SecretStore/GetMasterPasswordForDisplay.jsp");
          }
          String sShowHint = m_req.getParameter("ShowHint");
          if (sShowHint != null && sShowHint.equalsIgnoreCase("1")) {
            char[] hint = m_store.getHint();
            if (hint != null) {
              m_req.setAttribute("MP_HINT", new String(hint));
            }
          }
          return true;
        }
      }

    }
    else {
      m_req.setAttribute("DisplayValue", "false");
    }
    // Shared secrets that reach this point open in the shared edit page with a SharedSecret
    // wrapper as the SECRET attribute.
    if (SharedSecret.isSharedSecret(secret)) {
      SharedSecret sharedSecret = new SharedSecret(secret);
      m_req.setAttribute("SECRET", sharedSecret);
      setModuleStylesheet("SecretStore/EditSharedSecret.jsp");
    }

    return true;

  }

  /**
   * Compares the authenticated NDAP name with the given name, ignoring case. A null name or a
   * broker failure gives false.
   */
  private boolean isLoggedInUser(String name, TaskContext context) {
    try {
      String ndapName = context.getAuthenticationBroker().getAuthNdapName();
      if (ndapName.equalsIgnoreCase(name) == true) {
        return true;
      }
    }
    catch (AuthBrokerException e) {
      Debug.log(DT, e.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Lists the store's secret IDs in sorted order, first loading the store when a name is given. A
   * missing store or ID counts as an empty result, not an error.
   */
  private boolean displaySecrets(String name, TaskContext context) {

    try {
      if (name != null && name.length() > 0) {
        ObjectEntry oe = m_namespace.getObjectEntry(name);
        m_store = SSSPluginUtil.getSecretStore(m_context, oe);
      }

      StringTokenizer listOfSecrets = m_store.enumerateSecrets();
      // The array is sized from countTokens before any token is consumed, so every ID fits.
      String[] list = new String[listOfSecrets.countTokens()];
      int count = 0;
      while (listOfSecrets.hasMoreTokens() == true) {
        list[count++] = listOfSecrets.nextToken();
      }
      Arrays.sort(list);
      m_req.setAttribute("ListOfSecrets", list);
      m_req.setAttribute("SS_Store", m_store);
    }
    catch (SSException e) {
      int errorCode = e.getErrorCode();
      // For these two codes the method returns true without setting ListOfSecrets or SS_Store.
      if (errorCode == SS_STORE_NOT_FOUND || errorCode == SS_ID_NOT_FOUND) {
        return true;
      }
      else {
        eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
            "MonitorSecretStoreTaskInitial.FailureTitle", m_context), MessageFormat.format(
            eMFrameUtils.getLocalizedString("SSSResources",
                "MonitorSecretStoreTaskInitial.SecretStoreFailure", m_context), new String[] {
                String.valueOf(e.getErrorCode()), e.getLocalizedMessage() }), m_context);
        return false;
      }
    }
    catch (Exception e) {
      eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
          "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils.getExceptionMessage(
          e, m_context), m_context);
      return false;
    }

    return true;
  }

  /**
   * Default page: succeeds only if the tree's schema has been extended; otherwise it sets an error
   * message and returns false.
   */
  private boolean showInitialForm() {

    try {
      // Verify that the schema is extended on this tree

      SSSchemaVerifier verifier = SSSPluginUtil.getSchemaVerifier(m_context);

      if (verifier.verifySchema()) {
        return true;
      }
      else {
        // Required schema is not extended on this tree set error message
        // and return error

        eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
            "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils
            .getLocalizedString("SSSResources", "General.SchemaNotExtended", m_context), m_context);
        return false;
      }
    }

    catch (Exception ex) {
      eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
          "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils
          .getExceptionMessage(ex, m_context), m_context);
      return false;
    }
  }

  /**
   * Tells the framework to show a wait page and then re-run this task. WaitNextState and
   * WaitKeyName match the doMonitorSecretStore branch of executeInt, so the store named here is
   * loaded on return.
   */
  private boolean showWaitForm(String name) {

    // Send out the Wait Page.
    m_resultStrings.setProperty("WaitPage", Boolean.TRUE.toString());

    m_resultStrings.setProperty("WaitMerge", "SecretStore.MonitorSecretStoreTaskFinal");

    m_resultStrings.setProperty("WaitError", "dev.GenErr");

    m_resultStrings.setProperty("WaitNextState", "doMonitorSecretStore");

    m_resultStrings.setProperty("WaitMessage", eMFrameUtils.getLocalizedString("SSSResources",
        "General.WaitLoadSecretStore", m_context));

    m_resultStrings.setProperty("WaitKeyName", "MonitorSecretStoreName");

    m_resultStrings.setProperty("WaitKeyValue", name);

    // This is the task to run while waiting.

    m_resultStrings.setProperty("WaitTaskID", "sss.MonitorSecretStoreTask");

    return true;
  }

  /**
   * Lets the TLS handshake in getCerts complete with any server. It records the server's chain in
   * m_untrustedCerts instead of rejecting it.
   */
  private class InternalTrustManager implements X509TrustManager {

    public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
    }

    /**
     * Never throws, so the handshake proceeds and the chain stays available for display and
     * import.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
      try {
        m_untrustedCerts = chain;
      }
      catch (Throwable t) {
      }
    }

    /**
     * Returns null rather than an array of accepted issuers.
     */
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }

  /**
   * Opens a TLS socket to host:port only to capture the server's certificate chain. Handshake and
   * connection errors are logged, and the method returns whatever m_untrustedCerts holds.
   */
  private X509Certificate[] getCerts(String host, String portno) {
    if (host == null || portno == null) {
      return null;
    }

    // A port that does not parse throws NumberFormatException out of this method to the caller.
    int port = Integer.parseInt(portno);

    try {

      // create a context for our protocol (SSL)
      SSLContext sslContext = SSLContext.getInstance(CONTEXT_NAME);

      // create a trust manager that records the server's certificate chain
      TrustManager[] trustAllCerts = new TrustManager[] { new InternalTrustManager() };

      // initialize our context with our definition of a trust manager
      sslContext.init(null, trustAllCerts, null);

      // create factory for creating ssl sockets
      SSLSocketFactory sf = sslContext.getSocketFactory();

      // open a socket connection using our ssl context
      SSLSocket s = (SSLSocket) sf.createSocket(host, port);

      try {
        // start handshake with server
        s.getSession();
      }
      finally {
        s.close();
      }

      // the trust manager has stored the server certificates in m_untrustedCerts

    }
    catch (NoSuchAlgorithmException nsae) {
      Debug.log(DT, nsae);
    }
    catch (KeyManagementException kme) {
      Debug.log(DT, kme);
    }
    catch (IOException ioe) {
      Debug.log(DT, ioe);
    }

    // The field is not reset first, so after a failed handshake this may still return a chain from
    // an earlier call on this instance.
    return m_untrustedCerts;
  }

  /**
   * Adds the selected captured certificates to the loaded truststore and saves it as a per-user
   * copy. It records both paths for the certificate information page.
   */
  private boolean doImportCerts(String[] certsIndex, TaskContext context) {
    if (certsIndex != null) {
      KeyStore ks = getKeyStore();
      // If the truststore cannot be loaded, the error message body is its path.
      if (ks == null) {
        eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
            "MonitorSecretStoreTaskInitial.FailureTitle", m_context), findTrustStore()
            .getAbsolutePath(), m_context);
        return false;
      }
      boolean bCertAdded = false;
      for (int i = 0; i < certsIndex.length; i++) {
        int j = Integer.parseInt(certsIndex[i]);
        X509Certificate cert = m_untrustedCerts[j];
        try {
          // The alias is the subject DN. Two selected certificates with the same subject share an
          // alias, so the later one replaces the earlier.
          ks.setCertificateEntry(cert.getSubjectDN().getName(), cert);
          bCertAdded = true;
        }
        catch (KeyStoreException e) {
          Debug.log(DT, e);
        }
      }

      if (bCertAdded) {
        try {
          String username = context.getAuthenticationBroker().getAuthNdapName();
          // The copy goes next to the original with the user name appended, for example
          // ".../cacerts-admin", and the original file is left unchanged.
          File newCert = new File(findTrustStore().getAbsoluteFile() + "-" + username);
          char[] keyPassword = findTrustStorePassword(findTrustStore().getAbsoluteFile()
              .getAbsolutePath());
          FileOutputStream fos = new FileOutputStream(newCert);
          try {
            ks.store(fos, keyPassword);
            fos.flush();
          }
          finally {
            fos.close();
          }
          // Set only after the copy is written. From then on, doMonitorSecretStore shows the
          // certificate page on failure.
          m_bcertImported = true;

          m_newCacertsFile = newCert.getAbsolutePath();
          m_oldCacertsFile = findTrustStore().getAbsolutePath();
          m_req.setAttribute("OldCertsFile", m_oldCacertsFile);
          m_req.setAttribute("NewCertsFile", m_newCacertsFile);
          setModuleStylesheet("SecretStore/DisplayCertInformation.jsp");
        }
        catch (Exception e) {
          Debug.log(DT, 3, e);
          eMFrameUtils.setMessage("error", eMFrameUtils.getLocalizedString("SSSResources",
              "MonitorSecretStoreTaskInitial.FailureTitle", m_context), eMFrameUtils
              .getExceptionMessage(e, m_context), m_context);
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Loads the truststore located by findTrustStore with the default keystore type and matching
   * password. Any load failure is logged and gives null.
   */
  private KeyStore getKeyStore() {
    KeyStore ks;
    File f = findTrustStore();
    char[] keyPassword = findTrustStorePassword(f.getAbsolutePath());
    try {
      ks = KeyStore.getInstance(KeyStore.getDefaultType());
      FileInputStream fis = new FileInputStream(f);
      try {
        ks.load(fis, keyPassword);
      }
      finally {
        fis.close();
      }
      return ks;
    }
    catch (KeyStoreException e) {
      Debug.log(DT, e);
    }
    catch (IOException e) {
      Debug.log(DT, e);
    }
    catch (NoSuchAlgorithmException e) {
      Debug.log(DT, e);
    }
    catch (CertificateException e) {
      Debug.log(DT, e);
    }

    return null;
  }
  
  /**
   * Resolves the truststore file. A trustStore system property wins; otherwise the override file
   * under java.home is used when it is a file, and else the default under java.home.
   */
  private File findTrustStore() {
    File f;
    String s = System.getProperty(SYSTEM_PROPERTY_TRUSTSTORE_FILE);
    if (null != s) {
      f = new File(s);
    }
    else {
      // Check for it in override location first, if it exists, we'll use that one.
      String javahome = System.getProperty("java.home");
      StringBuffer sb = new StringBuffer(javahome);
      sb.append(TRUSTSTORE_FILE_OVERRIDE);
      f = new File(sb.toString());

      // The override file exists, so f already points to it.
      if (f.isFile()) {
        ;
      }
      else {
        sb = new StringBuffer(javahome);
        sb.append(TRUSTSTORE_FILE_DEFAULT);
        f = new File(sb.toString());
      }
    }

    return f;
  }
  
  /**
   * Picks the truststore password. The system property wins; otherwise a path containing adminsrv
   * uses its own default, and any other path the JRE default.
   */
  private char[] findTrustStorePassword(String home) {
    char[] charval;
    String s = System.getProperty(SYSTEM_PROPERTY_KEYSTORE_PASSWORD);
    if (null != s) {
      charval = s.toCharArray();
    }
    else {
      // No password property: a keystore under "adminsrv" uses its own default
      if (home.indexOf("adminsrv") != -1) {
        charval = NW_KEYSTORE_PASSWORD_DEFAULT.toCharArray();
      }
      else {
        // Otherwise the JRE default password
        charval = KEYSTORE_PASSWORD_DEFAULT.toCharArray();
      }
    }
    return charval;
  }
  
  /**
   * Writes the keystore back over the file found by findTrustStore, replacing it in place rather
   * than creating a per-user copy.
   */
  private void saveKeyStore(KeyStore keystore, char[] password) throws KeyStoreException,
      IOException, NoSuchAlgorithmException, CertificateException {
    // store back to jssecacerts or cacerts
    File f = findTrustStore();
    FileOutputStream fos = new FileOutputStream(f);
    keystore.store(fos, password);
    fos.flush();
    fos.close();
  }

}

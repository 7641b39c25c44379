package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKI_Exception;
import com.novell.webaccess.common.Browser;

import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportCertWizard extends Task {

  private AuthenticationBroker m_broker = null;
  private NDSNamespace         m_ndsNamespace = null;
  private ObjectEntry          m_rootOE = null;
  private ObjectEntry          m_userOE = null;
  private ObjectEntry          m_objectOE = null;
  private String               m_objectDN = null;
  private String               m_fullyTypedObjectDN = null;
  private String               m_className = null;
  private String               m_certificateType = null;
  private String               m_base64Cert = null;
  private String               m_exportPrivateKey = "false";
  private String               m_privateKeyPresent = "false";
  private String               m_exportFormat = null;  // DER or Base64
  private String               m_pwd = null;
  private String               m_exportedFile = null;
  private String               m_includeAllCerts = "true";
  private String               m_nickname = null;
  private String               m_userCanExportPrivateKey = "false";
  private String               m_trustedRootString= "";
  private byte[]               m_exportedData = null;
  private boolean              m_trustedRoot = false;

  /**
   * This method is the entry point for the task.  This needs to do two things.<br>
   * <br>
   * 1.  Create the iManager eMFrame objects needed to access http parameters<br>
   * 2.  Use those objects to handle the http request.<br>
   * <br>
   * @param  tc is the object that contains the information to get/set http attributes
   * @return a true value on success, false in all other cases
   */
  public boolean execute(TaskContext tc, Properties props) {
    String herror = null;   // Would like to throw this exception but can't, log it
    boolean ret = false;    // Assume failure

    // Step 1.  Pull the common attributes out of the TaskContext.
    HttpServletRequest req = tc.getRequest();

    try {
      // Get the authentication broker
      m_broker = tc.getAuthenticationBroker();

      // Get the namespace ObjectEntry from the broker
      ObjectEntry oe = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
      if (null == oe) {
        return false;
      }

      // Get the namespace object.
      m_ndsNamespace = (NDSNamespace)oe.getNamespace();

      // Get the user for the request, no user, no work, just leave
      m_userOE = m_ndsNamespace.getAuthenticatedIdentity( oe );
      if (null == m_userOE) {
        return false;
      }

      // Root is needed on numerous calls, get it once
      m_rootOE = m_userOE.getRoot();

      // Get the values from the HTTP
      String action = req.getParameter("PKI.action");
      if (null != action) {
        if ("InvokeWizard".equalsIgnoreCase(action)) {
          // NOTE:  If an error gets detected here, the right thing to do is
          // return false.  So, no ret=false, just "return false".

          // Give the obvious initialization
          m_trustedRoot = false;
          m_nickname = null;
          m_pwd = null;
          m_exportPrivateKey = "false";
          m_privateKeyPresent="false";

          // Get the DN of the object being exported.
          m_objectDN = req.getParameter("PKI.Object.DN");
          // If there is no DN, that is really bad, need to return false
          if (null == m_objectDN) {
            return false;
          }

          // Get the object from the directory.
          m_objectOE = MiscUtil.getOEFromDN(m_ndsNamespace, m_rootOE, m_objectDN);

          // See if the fully typed name has been given to us.
          m_fullyTypedObjectDN = req.getParameter("PKI.FullyTyped.Name");
          // If it wasn't passed to us, get it.  However, this needs to be
          // after getting the object.  The m_objectOE needs to be set first.
          if (null == m_fullyTypedObjectDN) {
            // Get the fully type name for later use
            m_fullyTypedObjectDN = m_ndsNamespace.getFullyTypedName( m_objectOE );
          }

          // Keep the class name so that it can be set on the request
          m_className = m_objectOE.getObjectType().getName();

          // Now look at the type of the certificate (if it was given to us in the
          // request).
          m_certificateType = req.getParameter("PKI.Certificate.Type");
          if (null != m_certificateType) {
            // user certificate, get the nickname from the http
            if (m_certificateType.equals("UserCertificate")) {
              // get the nickname
              m_nickname = req.getParameter("PKI.Nickname");
              // without a nickname, nothing works
              if (null == m_nickname) {
                return false;
              }
            // trusted root certificate, so fix-up the root name
            } else if (m_certificateType.equals("TrustedRootCertificate")) {
              m_trustedRoot = true;
              m_trustedRootString = StringUtil.getString("ROOT_CERT_EXPORT_NAME", tc);
              m_trustedRootString = m_trustedRootString + " - ";
            }
          }

          // Get other HTTP values
          m_base64Cert = req.getParameter("PKI.Certificate.Base64Certificate");
          if (null == m_certificateType) {
            return false;
          }
          m_privateKeyPresent = req.getParameter("PKI.PrivateKeyPresent");

          // Determine which export page we need to display first:
          //   1.  If the entry is a Trusted Root or a CDP, the user can not export
          //       a private key, the first page should be the file name page.
          //   2.  If the entry is a user certificate of another user or there is
          //       no private key, the user can not export a private key, skip the
          //       page that would ask about export of private key.
          //   3.  If the entry is anything else, show the first page which asks
          //       about exporting private key.
          if ( (m_certificateType.equalsIgnoreCase("UserCertificate") &&
                (!m_objectDN.equalsIgnoreCase( m_ndsNamespace.getUnrootedName( m_userOE ) ) ||
                 ("false".equalsIgnoreCase( m_privateKeyPresent )))) ||
                 DirUtils.isOfType( m_objectOE.getObjectType(), "NDSPKI:Trusted Root Object", true ) ||
                 DirUtils.isOfType( m_objectOE.getObjectType(), "cRLDistributionPoint", true ) ) {
            m_userCanExportPrivateKey = "false";
            req.setAttribute("Wiz.MergeFile", "PKI.ExportCertWizFilenamePg");
          } else {
            m_userCanExportPrivateKey = "true";
            req.setAttribute("Wiz.MergeFile", "PKI.ExportCertWizKeyPg");
          }

          ret = true;
        } else if ("DoNothing".equalsIgnoreCase(action)) {
          // Nothing to do, just say it was successful.
          ret = true;
        } else if ("HandleNavigation".equalsIgnoreCase(action)) {
          // Get the current page, save data present on the page.
          String curPage = getCurrentPageId(tc);

          // Save data for each page.
          saveDataFromCurrentPage(tc, curPage);

          // See which button was pressed
          String buttonpress = getButtonPressed(tc);

          // If it is finish, then show the results
          if ("WizPB_Finish".equalsIgnoreCase(buttonpress)) {
            // Set the result page
            setMergeFile(tc, "PKI.HandleFinishResults");
            ret = true;
          } else {
            // Handle moving to the new page.
            String nextPage = getNewPageId(curPage, buttonpress);
            String mergeFile = getMergeFile(nextPage);
            setMergeFile(tc, mergeFile);

            // Handle reading data requested on the page
            readDataForPage(tc, nextPage);

            // Set data onto the HTTP for the page
            setHTTDataForPage(tc, nextPage);

            ret = true;
          }
        } else if ("download".equalsIgnoreCase(action)) {
          // Get the mime type from the page
          String mt = req.getParameter("mimetype");

          // Create Browser object, this is used for header information
          Browser browser = Browser.getInstance(req);

          // Get the response, it is written to directly
          HttpServletResponse resp = tc.getResponse();

          // do doDownload
          return doDownload(tc, resp, browser, mt);
        } else {
          // Unknown action, fail.
          ret = false;
        }
      } else {
        // Without an action parameter there is nothing to do, the work is
        // already done.
        ret = true;
      }

      // Setup HTTP values for everything.
      if (null != m_certificateType) {
        req.setAttribute("PKI.Certificate.Type", m_certificateType);
      }
      if (null != m_className) {
        req.setAttribute("PKI.Class.Name", m_className);
      }
    }

    catch(Exception e) {
      // Anything unexpected and bad happens here.
      try {
        MiscUtil.setPKIError(tc, e);
      } catch(PageException ee)  {
      }

      if (e instanceof PKIException) {
        PKIException pe = (PKIException)e;
        int errcode = pe.getErrCode();
        // Switch on the possible errors returned on the export
        switch (errcode) {
        case -1423:   // key not exportable
          herror = StringUtil.getString("PKI.Error.NotExportable", tc);
          MiscUtil.setErrorMsg("PKI.PKCS12.Export.Error", "ERR_EXCEPTION", new Object[]{herror,null}, tc);
          herror = null;
          break;
        default:
          break;
        }
      } else {
        herror = e.toString();
      }
    }

    if (MiscUtil.hasString(herror)) {
      MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", new Object[]{herror,null}, tc);
    }

    return ret;
  }

  /**
   * This routine is called by iManager to determine if this task should run its
   * execute method once. In the case of a wizard, this method needs to be smart
   * in only returning true if it is the initialization phase of the wizard.
   *
   * @param  req is the HTTP request info
   */
  public static void shouldRun(HttpServletRequest req, String cn) throws Exception {
    MiscUtil.shouldTaskRun(req, cn);
  }

  /**
   * Handle the download action, this will send the binary data to the browser.
   *
   * @param  tc is the TaskContext object
   * @param  resp is the HttpServletResponse from the request, used to write to the client
   * @param  browser is the Browser object
   * @param  mt is the mime type
   */
  private boolean doDownload( TaskContext tc, HttpServletResponse resp, Browser browser, String mt) {
    // The content type and disposition depend on the browser, the eMFrame
    // native type lets the client side handler perform the download.

    String filename = m_exportedFile;

    if (null != mt) {
      // If a mime type is provided, simply set the context type to it.
      resp.setContentType(mt);
    } else if (null != browser &&
               null != browser.getName() && (
               "MSIE".equals(browser.getName()) ||
               "NSN".equals(browser.getName()) && 5 > Integer.parseInt(browser.getMajorVersion()))) {
      // The default content type for IE and Netscape 4 is the eMFrame native
      // type.
      resp.setContentType("Novell/WebAccess-eMFrameNative");
    } else {
      // Otherwise, the default content type is "application/octet-stream".
      resp.setContentType("application/octet-stream");
    }


    resp.setHeader("Content-Length", String.valueOf(m_exportedData.length));
    if (null != browser &&
        ("NSN".equalsIgnoreCase(browser.getName()) ||
         "MOZILLA".equalsIgnoreCase(browser.getName()))) {
      boolean fix = true;

      // Major versions 5 and 6 get the file name without quotes
      if ("5".equals(browser.getMajorVersion()) || "6".equals(browser.getMajorVersion())) {
        fix = false;
      }
      if (fix) {
        resp.setHeader("Content-Disposition", "attachment; filename=\"" + filename + '"');
      } else {
        resp.setHeader("Content-Disposition", "attachment; filename=" + filename);
      }
    } else {
      resp.setHeader("Content-Disposition", "attachment; filename=" + filename);
    }

    OutputStream os = null;
    try {
      os = resp.getOutputStream();
      os.write(m_exportedData);
    } catch (Exception ee) {
      D.log(ee);
      try {
        MiscUtil.setPKIError(tc, ee);
      } catch(PageException pe)  {
      }
      return false;
    } finally {
      try { if (null != os) os.close(); } catch(Throwable t) {}
    }

    return true;
  }

  private static void addParam(TaskContext tc, String key, String value, int i) {
    // Get the request object for this call
    HttpServletRequest req = tc.getRequest();

    // Translate the parameter name
    String name = StringUtil.getString(key, tc);

    // Add the parameters to the HTTP
    req.setAttribute(new StringBuffer().append("PKI.Parameter.").append(i).append(".Name").toString(), name);
    req.setAttribute(new StringBuffer().append("PKI.Parameter.").append(i).append(".Value").toString(), value);
  }

  /**
   * Get the ID of the button that was pressed on the page
   *
   * @param  TaskContext is the iManager data
   * @return the ID (String) of the button pressed on the wizard page
   */
  private static String getButtonPressed(TaskContext tc) {
    HttpServletRequest req = tc.getRequest();
    return req.getParameter("Wiz_Hidden_PB_Navigation");
  }

  /**
   * Get the ID of the page we are current on
   *
   * @param  TaskContext is the iManager data
   * @return the ID (String) of the page we are giving information for
   */
  private static String getCurrentPageId(TaskContext tc) {
    HttpServletRequest req = tc.getRequest();
    return req.getParameter("Wiz_Hidden_PanelID");
  }

  /**
   * Get the merge file for a page, the page ID is the merge file name
   *
   * @param  mergeFile is the file that has the data for the panel
   * @return the merge file
   */
  private static String getMergeFile( String mergeFile ) {
    return mergeFile;
  }

  private String getNewPageId( String curPage, String button ) {
    String nextPage = "PKI.UnknownPage";  // Assume error, will be corrected later

    // Look at the current page, choose the next page to go to based off of
    // the button that was pressed
    if ("PKI.ExportCertWizKeyPg".equalsIgnoreCase(curPage)) {
      // There is nowhere to go, but ahead
      nextPage = "PKI.ExportCertWizFilenamePg";
    } else if ("PKI.ExportCertWizFilenamePg".equalsIgnoreCase(curPage)) {
      if ("WizPB_Back".equalsIgnoreCase(button) &&
          "true".equals( m_userCanExportPrivateKey )) {  // "Back" only if it is possible
        // Back goes to the Key page
        nextPage = "PKI.ExportCertWizKeyPg";
      } else if ("WizPB_Next".equalsIgnoreCase(button)) {
        // Next goes to the finish page
        nextPage = "PKI.ExportCertWizFinishPg";
      }
    } else if ("PKI.ExportCertWizFinishPg".equalsIgnoreCase(curPage)) {
      if ("WizPB_Back".equalsIgnoreCase(button)) {
        // Back goes to the Filename and option page
        nextPage = "PKI.ExportCertWizFilenamePg";
      }
    }

    return nextPage;
  }

  private void readDataForPage( TaskContext tc, String nextPage ) throws PKIException, SPIException {
    // On the finish page only, do the export.
    if ("PKI.ExportCertWizFinishPg".equalsIgnoreCase(nextPage)) {
      // Time to get busy and get the work done.
      boolean all = false;
      if (null != m_includeAllCerts) {
        if ("true".equalsIgnoreCase(m_includeAllCerts)) {
          all = true;
        }
      }

      m_exportedFile = null;

      if (null != m_exportFormat && "Base64".equals(m_exportFormat)) {
        m_exportedFile = exportBase64Cert();
      } else if (null != m_exportFormat && "DER".equals(m_exportFormat)) {
        m_exportedFile = exportDERCert(tc);
      } else {
        // Just in case, the "m_objectOE" has not been setup, do it now.
        m_objectOE = m_ndsNamespace.getObjectEntry( m_rootOE, m_fullyTypedObjectDN );
        if (null != m_certificateType && m_certificateType.equals("UserCertificate")) {
          // User certificate, export the user key
          m_exportedFile = exportUserKey(tc, m_objectOE, m_nickname, m_pwd, all);
        } else if (DirUtils.isOfType( m_objectOE.getObjectType(), "NDSPKI:Certificate Authority", true )) {
          // The object is a CA, export the CA key.
          m_exportedFile = exportCAKey(tc, m_objectOE, m_pwd);
        } else {
          // Otherwise, use KMO to get the key.
          m_exportedFile = exportKMOKey(tc, m_objectOE, m_pwd);
        }
      }
    }
  }

  private void saveDataFromCurrentPage( TaskContext tc, String curPage ) {
    // Get the request object for this call
    HttpServletRequest req = tc.getRequest();

    if ("PKI.ExportCertWizKeyPg".equalsIgnoreCase(curPage)) {
      m_exportPrivateKey = req.getParameter("PKI.Export.PrivateKey");
    } else if ("PKI.ExportCertWizFilenamePg".equalsIgnoreCase(curPage)) {
      if ("true".equalsIgnoreCase(m_exportPrivateKey)) {
        // If the user wanted to export the private key, get information about
        // the password and if the cert chain should be included with the
        // private key.
        m_pwd = req.getParameter("PKI.Password");
        // Get whether or not all the certificates in the chain of the private
        // key should also be exported.  If the option is not given, the chain
        // is not exported.
        String ic = req.getParameter("PKI.Export.IncludeAllCerts");
        if (MiscUtil.hasString(ic)) {
          m_includeAllCerts = ic;
        } else {
          m_includeAllCerts = "false";
        }
        // Just for consistency, set the format to null
        m_exportFormat = null;
      } else {
        // Otherwise, just get the fact that the user wants to export in Base64 or DER format
        m_exportFormat = req.getParameter("PKI.Export.Format");
      }
    }
  }

  private void setHTTDataForPage(TaskContext tc, String nextPage) {
    // Get the request object for this call
    HttpServletRequest req = tc.getRequest();

    if ("PKI.ExportCertWizKeyPg".equalsIgnoreCase(nextPage)) {
      req.setAttribute( "PKI.Export.PrivateKey", m_exportPrivateKey );
    } else if ("PKI.ExportCertWizFilenamePg".equalsIgnoreCase(nextPage)) {
      // Care about this for both passes, the value in both cases might be the default
      req.setAttribute( "PKI.Export.AllowPrivateKey", m_userCanExportPrivateKey );
      req.setAttribute( "PKI.Export.PrivateKey", m_exportPrivateKey );
      if ("true".equalsIgnoreCase(m_exportPrivateKey)) {
        // If this is second pass and a password does exist, set it
        if (null != m_pwd) {
          req.setAttribute( "PKI.Password", m_pwd );
        }
        req.setAttribute( "PKI.Export.IncludeAllCerts", m_includeAllCerts );
      } else {
        if (null != m_exportFormat) {
          req.setAttribute("PKI.Export.Format", m_exportFormat);
        }
      }
    } else if ("PKI.ExportCertWizFinishPg".equalsIgnoreCase(nextPage)) {
      // Set other things to display on the page
      int i = 0;
      String exportval = null;
      String exportformatval = null;

      req.setAttribute( "PKI.Export.PrivateKey", m_exportPrivateKey );
      if ("true".equalsIgnoreCase(m_exportPrivateKey)) {
        exportval = StringUtil.getString("YES", tc);
        exportformatval = StringUtil.getString("PKCS", tc);
      } else {
        exportval = StringUtil.getString("NO", tc);
        if ("DER".equalsIgnoreCase(m_exportFormat)) {
          exportformatval = StringUtil.getString("DER_FORMAT", tc);
        } else {
          exportformatval = StringUtil.getString("BASE64_FORMAT", tc);
        }
      }

      if ("true".equals(m_userCanExportPrivateKey)) {
        addParam( tc, "EXPORT_PRIVATE_KEY", exportval, i++ );
      }
      addParam( tc, "FILE_FORMAT",        exportformatval, i++ );

      req.setAttribute( "PKI.NumParameters", String.valueOf(i));
    }
  }

  private String exportKMOKey(TaskContext tc, ObjectEntry oe, String pwd) throws PKIException {
    String entryDN = m_ndsNamespace.getUnrootedName( oe );
    String entryName = null;
    String key = null;
    NPKIAPI_IM nimapi = null;

    try {
      int flags = 21;
      // Get the entry name
      key = entryDN;
      if (key.startsWith("CN=")) {
        key = key.substring(3);
      }

      // Strip off anything from the " - " separator on, so that the name
      // maps to the objects created by KMO.
      int indexForSlashDot = MiscUtil.findDotIndex(key);

      if (0 < indexForSlashDot) {
        int slashdot = key.lastIndexOf(" - ", indexForSlashDot);
        if (0 < slashdot) {
          key = key.substring(0 ,slashdot);
        }
      } else {
        int a = key.indexOf(" - ");
        if (0 < a) {
          key = key.substring(0 ,a);
        }
      }

      entryName = createFileName(oe, ".pfx");

      // Create the wrappered API object
      nimapi = new NPKIAPI_IM(tc, oe);

      // Get the DN of the host server
      String server = nimapi.getHostServerDN( oe.getFullName() );

      // Export certificate
      m_exportedData = nimapi.exportServerKey( server, key, pwd, flags );

      return entryName;
    } catch(NPKI_Exception ne) {
      // Anything unexpected and bad happens here, get the exception --
      throw (MiscUtil.newException( ne.getErrCode(), tc ));
    }
  }

  private String exportCAKey(TaskContext tc, ObjectEntry oe, String pwd) throws PKIException {
    String entryName = null;
    String key = null;
    NPKIAPI_IM nimapi = null;

    try {
      int flags = 21;

      // Get the entry name
      key = oe.getName();
      if (key.startsWith("CN=")) {
        key = key.substring(3);
      }

      // Strip off any context, anything right of a dot.

      // See if a dot is found
      int indexForSlashDot = MiscUtil.findDotIndex(key);
      if (0 < indexForSlashDot) {
        // Strip off anything after the dot
        key = key.substring(0 ,indexForSlashDot);
      }

      entryName = createFileName(oe, ".pfx");

      // Create the wrappered API object
      nimapi = new NPKIAPI_IM(tc, oe);
      // Export certificate
      m_exportedData = nimapi.exportCAKey( key, pwd, flags );

      return entryName;
    } catch(NPKI_Exception ne) {
      // Anything unexpected and bad happens here, get the exception --
      throw (MiscUtil.newException( ne.getErrCode(), tc ));
    }
  }


  private String  exportUserKey(TaskContext tc, ObjectEntry oe, String nickname, String password, boolean all) throws PKIException {
    String entryName;

    int flags = 0;  // 4 when all certificates are exported

    // Create a proper file name
    entryName = new StringBuffer().append(getUserName(oe)).append('_').append(nickname).toString();
    entryName = MiscUtil.stripIllegalChars(MiscUtil.convertSlashDotToDot(entryName));
    entryName = new StringBuffer().append(entryName).append(".pfx").toString();

    try {
      if (all) {
        flags = 4;
      }

      NPKIAPI_IM nimapi = new NPKIAPI_IM(tc, oe);

      // Find the certificate, this call sets up the context for the next
      // call to exportUserKey
      nimapi.findUserCertificates(  m_fullyTypedObjectDN,
                                    null,
                                    null,
                                    1,
                                    0,
                                    0,
                                    0,
                                    (short)0,
                                    null,
                                    null,
                                    0,
                                    0,
                                    0 );

      // Export certificate
      m_exportedData = nimapi.exportUserKey(nickname, password, flags);
      return entryName;
    } catch(NPKI_Exception ne) {
      // Anything unexpected and bad happens here, get the exception --
      throw (MiscUtil.newException( ne.getErrCode(), tc ));
    }
  }

  private String exportBase64Cert() {
    String entryName = null;

    if (null == m_nickname ) {  // Cert or CRL
      if (DirUtils.isOfType( m_objectOE.getObjectType(), "cRLDistributionPoint", true )) {
        entryName = createFileName(m_objectDN, ".crl");
      } else {
        entryName = createFileName(m_objectDN, ".b64");
      }

      // Prefix the file name with the trusted root string
      if (m_trustedRoot) {
        String prefix = MiscUtil.convertSlashDotToDot(m_trustedRootString);
        prefix = MiscUtil.stripIllegalChars(prefix);
        entryName = new StringBuffer().append(prefix).append(entryName).toString();
      }
    } else {  // user certificate where a nickname is given
      entryName = getUserName(m_objectOE);
      entryName = new StringBuffer().append(entryName).append('_').append(m_nickname).toString();
      entryName = MiscUtil.convertSlashDotToDot(entryName);
      entryName = MiscUtil.stripIllegalChars(entryName);
      entryName = new StringBuffer().append(entryName).append(".b64").toString();
    }

    m_exportedData = m_base64Cert.getBytes();

    return entryName;
  }

  private String exportDERCert(TaskContext tc) {
    String entryName = null;

    if (null == m_nickname) {  // Cert or CRL
      // Create a proper file name
      if (DirUtils.isOfType( m_objectOE.getObjectType(), "cRLDistributionPoint", true )) {
        entryName = createFileName(m_objectDN, ".crl");
      } else {
        entryName = createFileName(m_objectDN, ".der");
      }

      // Prefix the file name with the trusted root string
      if (m_trustedRoot) {
        String prefix = MiscUtil.convertSlashDotToDot(m_trustedRootString);
        prefix = MiscUtil.stripIllegalChars(prefix);
        entryName = new StringBuffer().append(prefix).append(entryName).toString();
      }
    } else {  // user certificate where a nickname is given
      // Create a proper file name
      entryName = getUserName(m_objectOE);
      entryName = new StringBuffer().append(entryName).append('_').append(m_nickname).toString();
      entryName = MiscUtil.convertSlashDotToDot(entryName);
      entryName = MiscUtil.stripIllegalChars(entryName);
      entryName = new StringBuffer().append(entryName).append(".der").toString();
    }

    try {
      m_exportedData = Base64.decodeCert(m_base64Cert);
    } catch(PKIException e) {
      try {
        MiscUtil.setPKIError(tc, e);
      } catch(PageException pe) {
      }
      entryName = null;
      m_exportedData = null;
    }

    return entryName;
  }

  /**
   * This method creates a filename by getting the name of an
   * object, take off leading "CN=", take off context, convert dots for slash
   * dots, take out illegal chars and add extension.
   *
   * @param  oe is the object entry
   * @param  ext is the extension used
   * @return a filename to use
   */
  private static String createFileName( ObjectEntry oe, String ext ) {
    String f = oe.getName();
    return createFileName(f, ext);
  }

  /**
   * This method creates a filename from the name of an object, take off
   * leading "CN=", take off context, convert dots for slash dots, take out
   * illegal chars and add extension.
   *
   * @param  s is the object name
   * @param  ext is the extension used
   * @return a filename to use
   */
  private static String createFileName( String s, String ext ) {
    String f = null;

    f = s;
    if (f.startsWith("CN=")) {
      f = f.substring(3);
    }
    int indexForSlashDot = MiscUtil.findDotIndex(f);
    if (0 < indexForSlashDot) {
      f = f.substring(0, indexForSlashDot);
    }
    f = MiscUtil.convertSlashDotToDot(f);
    f = MiscUtil.stripIllegalChars(f);
    f = new StringBuffer().append(f).append(ext).toString();

    return f;
  }

  private static String getUserName( ObjectEntry oe ) {
    String un = oe.getName();
    if (un.startsWith("CN=")) {
      un = un.substring(3);
    }

    int indexForSlashDot = MiscUtil.findDotIndex(un) ;
    if (0 < indexForSlashDot) {
      un = un.substring(0, indexForSlashDot);
    }

    return un;
  }

  /**
   * Set the merge template
   * @param tc Task Context
   * @param mergeFile name for merge file
   */
  private static void setMergeFile(TaskContext tc, String mergeFile) {
    eMFrameUtils.setMergeTemplate(tc, mergeFile);
  }
}

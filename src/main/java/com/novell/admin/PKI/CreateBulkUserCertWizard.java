/*
 * Runs a multi-page web wizard that creates certificates for a batch of directory users, handling
 * one request at a time through execute. Each request names an action. Navigation requests first
 * copy the current page's posted form values into the instance fields, then pick the next page and
 * publish that page's stored values as request attributes for its template. Defaults for servers,
 * dates, key size and algorithms come from the PKI plugin in initializeDefaultValues; the main,
 * key and finish pages depend on it having run, since they read the server list and signing
 * server. Pressing Finish starts a background thread that creates each user's certificate and
 * writes into m_creationResults, while later RefreshResults requests read those strings and the
 * volatile done flag.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Task instance whose fields carry the wizard's state from one request to the next, so each value
 * a page posts stays until a later page or initializeDefaultValues replaces it.
 */
public class CreateBulkUserCertWizard extends Task
{
  /** NDS broker information */
  private AuthenticationBroker m_broker;
  /**
   * Namespace of the tree entry; used for every user lookup and every name conversion below.
   */
  private NDSNamespace m_ndsNamespace;
  /**
   * Identity the console session is authenticated as; the native plugin is opened for it.
   */
  private ObjectEntry m_userOE;
  /**
   * Tree entry returned by the broker; it is the root for each getObjectEntry lookup by user name.
   */
  private ObjectEntry m_treeOE;

  /** Global wizard control variables */
  private String m_certificateType;
  /**
   * Both type strings are set on InvokeWizard and copied to request attributes at the end of every
   * execute call while non-null.
   */
  private String m_userSelectionType;

  /** User Wizard variables */
  /** Main page options */
  private List m_selectedUserList = new ArrayList(0);
  /**
   * Subject DNs parallel to m_selectedUserList: index i holds the dotted, fully typed name for
   * user i, in the orientation chosen on the parameters page.
   */
  private List m_selectedUserDN = new ArrayList(0);
  /**
   * Certificate nickname posted on the main page; it is also the key for the already-exists check
   * before each creation.
   */
  private String m_nickname;
  /**
   * "Custom" routes Next from the main page through the key and parameters pages; any other value
   * goes straight to the finish page.
   */
  private String m_creationMethod;

  /** Key usage variables */
  private String m_keySize;
  private String m_keyType;
  /**
   * Key usage options are kept as the strings "true"/"false" because they are posted and rendered
   * as form values; createUserCertificate maps each "true" one to a key usage bit.
   */
  private String m_keyUsageData = "false";
  private String m_keyUsageKey = "false";
  private String m_keyUsageDigital = "false";
  private String m_keyUsageExtension = "false";
  /**
   * When "true", 4 is added to the private key flags; it starts true, but the key page sets it
   * from checkbox presence.
   */
  private String m_keyAllowEMail = "true";

  /** List of servers where the wizard is requesting that the certificate request is generated (data type is ServerData) */
  private Vector m_serverList;
  /**
   * Working subject name: during user selection it holds the last converted DN, and on the
   * parameters page it takes the posted name, whose leading ".O" or not sets the orientation for
   * all users.
   */
  private String m_subjectName;
  /**
   * "true" adds 0x100 to the create flags; a missing checkbox is stored as "false".
   */
  private String m_encodeNamesUTF8 = "false";

  /** Signature Algorithm */
  private String m_signatureAlgorithm;
  /**
   * Algorithms the host server supports, filled from getServerInfo and offered on the parameters
   * page.
   */
  private ArrayList m_signatureAlgorithms;

  /** Validity dates */
  private String m_validityPeriod;
  /**
   * Dates are held in milliseconds since the epoch; createUserCertificate divides by 1000 to pass
   * seconds.
   */
  private long m_expirationDate;
  private long m_effectiveDate;
  /**
   * Upper bound offered to the page: one minute before the server's maximum, with the seconds
   * field cleared.
   */
  private long m_maxExpirationDate;
  /**
   * Lower bound: the server's minimum effective time plus 60 seconds, in milliseconds.
   */
  private long m_minEffectiveDate;

  /** Email address for the users being constructed. This can be null. */
  private String m_emailAddress;

  /** NPKI plugin */
  private NPKIAPI_IM m_nativeAPI;

  /** Miscellaneous */

  /**
   * Name of the CA server to sign the certificate request.
   */
  private String m_signingServerDN;

  /** Index into the m_serverList for the location where the key is to be generated. */
  private int m_keyGenServerIndex = -1;

  /** Creation result strings */
  private String[] m_creationResults;

  /** m_needToInitialize indicates that the current local copy of variables need to be overwriten with the defaults. Initially true. */
  private boolean m_needToInitialize = true;


  /** m_threadDone - indicates that we have finished processing the request.  The thread keeps running until this can be set to true.  */
  volatile boolean m_threadDone;

  /** Extended key usage flags (default: do not include) */
  private boolean m_includeExtendedKeyUsage = false;
  /**
   * The constructor overwrites this and the extended key usage flags below with the
   * user-certificate defaults.
   */
  private String  m_extendedKeyUsageType = "Server";
  private boolean m_extKeyUsage_ServerAuth = true;
  private boolean m_extKeyUsage_UserAuth;
  private boolean m_extKeyUsage_CodeSigning;
  private boolean m_extKeyUsage_EMailProtection;
  private boolean m_extKeyUsage_TimeStamping;
  private boolean m_extKeyUsage_OCSPSigning;
  private boolean m_extKeyUsage_MakeCritical;


  /** Defaults */
  private static final String s_defaultKeySize = "2048";

  /**
   * Sets the extended key usage defaults for user certificates: UserAuth and EMailProtection
   * selected, not critical, and the extension itself left out until the key page asks for it.
   */
  public CreateBulkUserCertWizard()
  {
    //Setup the extended key usage to the default value for user certificates
    m_includeExtendedKeyUsage = false;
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
   * Returns true when the request was handled and a page chosen; returns false when setup fails,
   * the action is unknown, or saving the current page fails without Finish being pressed. Setup of
   * broker, namespace and plugin happens lazily here, so every action path below can use them.
   */
  public boolean execute(TaskContext context, Properties properties)
  { // Get what we need
    HttpServletRequest request = context.getRequest();
    String action;
    boolean done = true;

    try {
      // The Task instance keeps its fields between requests, so the broker, namespace and user
      // entry are looked up only until a request finds them. If either lookup returns null, the request
      // fails.
      if ( null == m_broker ) { // Current broker will be null first time through
         // Init current broker
        m_broker = context.getAuthenticationBroker();
        // The broker hands back the tree entry under this key; the namespace and the authenticated
        // user are both derived from it.
        m_treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace"); 
        if ( null == m_treeOE ) { 
           // Clearing the broker makes the next request redo the whole lookup rather than use
           // half-set fields.
           m_broker = null;
           return false;
        }
        m_ndsNamespace = (NDSNamespace)m_treeOE.getNamespace();
        m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
        if ( null == m_userOE ) { 
           m_broker = null;
           return false;
        }
      }

      // Created once per instance; if construction fails, the error is put on the page and the
      // request fails, so the next request tries again.
      if ( null == m_nativeAPI ) {
        try { // Plug into the native API.
		      m_nativeAPI = new NPKIAPI_IM(context, m_userOE);
        }
        catch ( NPKI_Exception e )
        { Object[] args = {null, null};
          args[0] = e.toString();
          MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
          try {
            MiscUtil.setPKIError( context, e );
          }
          catch ( PageException ex )
          { // TODO: should we do somthing here?
          }
          return false;
        } //catch
      }

    } catch ( SPIException e ) {
      Object[] args = {null, null};
      args[0] = e.toString();
      MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
      return false;
    }

    // The page sends InvokeWizard, DoNothing, RefreshResults or HandleNavigation; a missing action
    // shows the user selection page.
    action =  request.getParameter("PKI.action");
    D.log("execute() action: " + action);

    if (null != action) {
      // InvokeWizard only sets the two type strings; it chooses no page or merge template here.
      if ( "InvokeWizard".equalsIgnoreCase(action) ) {
        // 1. The wizard has been invoked for the first time.
        //    We know that for this invocation type, 
        //    this is a bulk user wizard
        m_certificateType = new String("UserCertificate");
        m_userSelectionType = new String("BulkUser");
      }
      else if ( "DoNothing".equalsIgnoreCase(action) )
      {
        // Nothing to do for this action
      }
      else if ( "RefreshResults".equalsIgnoreCase(action) )
      {
        // only return results page
        
        String newPageId = "PKI.CreateCertWizResultsPg";
        // getMergeFile returns the page id unchanged, so the template name and the page id are the
        // same string.
        eMFrameUtils.setMergeTemplate(context, getMergeFile(newPageId));
        setHTTDataForPage (context, newPageId);
        done = true;  
      } 
      else if ( "HandleNavigation".equalsIgnoreCase(action) )
      { 
        // 3. Handle the interior navigation of the wizard based on the button which was pressed
        
        String currentPageId = getCurrentPageId (context);
        // Saving runs first so that getNewPageId and the page data below see the values just
        // posted; a false result keeps the user on the current page unless Finish was pressed.
        done = saveDataFromCurrentPage (context, currentPageId);
        String newPageId;    
        String buttonPressed = getButtonPressed (context);
        if ("WizPB_Finish".equalsIgnoreCase(buttonPressed))
        {
          //	Create an array to hold the Signed/Error return values
          if ( 0 < m_selectedUserList.size() )
          {
            // One result slot per selected user, indexed like m_selectedUserList and
            // m_selectedUserDN; the worker thread fills them.
            m_creationResults = new String[m_selectedUserList.size()];
          }

          //	First we need to initialize the results page. We put up a pending status
      	  //	while we start the "create user cert" thread below. 
          String pending = StringUtil.getString( "PENDING", context );
          if ( null == pending )
          { pending = "Pending"; // Fail safe if not in properties 
          }
          // Every slot shows the pending text until the worker replaces it, so a results refresh
          // made early still lists each user.
          for ( int i=0; (null != m_selectedUserList) && (i<m_selectedUserList.size()); i++ )
          { m_creationResults[i] = pending;
          }

          // kick off the thread to do the work  
          Thread createUserCertThread = new Thread() {
            // The worker holds this request's context for its whole run; a PKIException stops the
            // remaining users and is reported through that context.
            public void run() {
              try {
                createUserCertificate(context);
              }
              catch ( PKIException e ) {
                try {
                  MiscUtil.setPKIError( context, e );
                }
                catch ( PageException ex )
                { // TODO: should we do somthing here?
                }
                D.log(e);
              }
              finally {
                // This is set once the work ends, however it ends. The results
                // page reports it as PKI.ProcessComplete.
                m_threadDone = true;
              }
            }
          };
          // Cleared before start so that a results page drawn for this run cannot see a true left
          // over from an earlier run.
          m_threadDone = false;
          createUserCertThread.start();
          done = true;
        }

        if(done)
        {
          // Finish on the finish page maps to the results page, which then shows the pending
          // strings written above.
          newPageId = getNewPageId (currentPageId, buttonPressed);

          eMFrameUtils.setMergeTemplate(context, getMergeFile(newPageId));
          setHTTDataForPage(context, newPageId);
          done = true;
        }

      }
      else {
        // unknown 
        done = false;
      }
    }
    else
    { // 0. action==null
      String newPageId;
      // null action means call the first page of wizard           
          newPageId = new String("PKI.CreateCertWizUserSelectionPg");
          // On this path only the page attributes are set; no merge template is chosen here.
          setHTTDataForPage(context, newPageId);
          done = true;  
    } 

    // Runs for every action so each page template can read the certificate and selection types.
    if(null != m_certificateType)
    {
      request.setAttribute("PKI.Certificate.Type", m_certificateType);
    }
    if(null != m_userSelectionType)
    {
      request.setAttribute("PKI.UserSelection.Type", m_userSelectionType);
    }
    return done;
  }

  /** createUserCertificate - creates a certificate for every selected user and records each result. */
  final boolean createUserCertificate(TaskContext context)
    throws PKIException
  {
    // Base public key flag; one of two further masks is ORed in below, and which one it is decides
    // whether the store-retry path can run.
    int publicKeyFlags = 0x1000;
    String subjectDN = null;
    int    keyType = 0;
    String userDN = null;  
    int createFlags = 0;
    long expirationDate = 0;
    long effectiveDate  = 0;
    int privateKeyFlags = 0;

    NPKI_Extension keyUsage = null;
    NPKI_ASN1_Extensions extensions = null;

    Integer result = null;

    String signedMsg = null;
    String errMsg = null;
    String alreadyExistsMsg = null;

    // Localized result texts, each with an English fallback when the resource string is missing.
    signedMsg        = StringUtil.getString("SUCCESS", context);        /* Get results msg strings */
    if(null == signedMsg)
    {
      signedMsg = "Success";
    }
    errMsg           = StringUtil.getString("FAIL",  context);
    if(null == errMsg)
    {
      errMsg = "Fail";
    }
    alreadyExistsMsg = StringUtil.getString("ALREADY_EXISTS",  context);
    if(null == alreadyExistsMsg)
    {
      alreadyExistsMsg = "Already exists";
    }

// DEBUG ***********************
D.log("m_subjectName: " + m_subjectName);
// *****************************

    ServerData keyGenServerData;
    // m_keyGenServerIndex must point into m_serverList; it is set in initializeDefaultValues and
    // by the main page's server choice.
    keyGenServerData = (ServerData)m_serverList.elementAt(m_keyGenServerIndex);

    /*** Prepare publicKeyFlags. ***/
    if ( m_signingServerDN.equals(keyGenServerData.serverDN) ) {
      publicKeyFlags |= 0x132;
    }
    else { // Using a different key generation server
      publicKeyFlags |= 0x114;
    }
    
    /*** Prepare the standard key usage extensions. ***/

    short keyUsageExtBits = 0;

    // Each selected usage sets one bit: data 0x1000, key 0x2000, digital 0x8000, so data plus
    // digital gives 0x9000.
    if ( "true".equalsIgnoreCase(m_keyUsageData) ) {
      keyUsageExtBits |= 0x1000; 
    }

    if ( "true".equalsIgnoreCase(m_keyUsageKey) ) {
      keyUsageExtBits |= 0x2000;
    }

    if ( "true".equalsIgnoreCase(m_keyUsageDigital) ) {
      keyUsageExtBits |= 0x8000;
    }


    // With no usage bit set, keyUsage stays null and no key usage extension is passed.
    if (0 != keyUsageExtBits) {
      int completeMask = 0;

      try {

        // The mask passed with the bits becomes 2 when the extension option is "true", and stays 0
        // otherwise.
        if ("true".equalsIgnoreCase(m_keyUsageExtension)) {
          completeMask |= 2;
        }

        keyUsage = new NPKI_Extension( completeMask, keyUsageExtBits );
      }
      catch ( IOException e )
      { throw MiscUtil.newException("Error trying to create keyUsage.", context);
      }
    }

    try {
      extensions = new NPKI_ASN1_Extensions();    
      // checkExtendedKeyUsage adds at most one extension; when none is added the list is passed as
      // null.
      checkExtendedKeyUsage ( extensions );

      // Only pass extensions if there are some
      if (0 == extensions.getNumberOfExtensions() )
      {
        extensions = null;
      }

    }
    catch ( IOException e )
    {   D.log(e);
        // A failure here is the same for every user, so all slots get the error and no certificate
        // is attempted.
        Arrays.fill( m_creationResults, errMsg + ": " + e.toString() );
        return false;
    }  
    
    /*** Prepare the administration server private key flags. ***/

    NPKI_Extension nsPrivateKeyExt;
    // One private key extension object is built here and passed for every user.
    nsPrivateKeyExt = new NPKI_Extension( 66048 );

    if ("true".equalsIgnoreCase(m_encodeNamesUTF8) ) {
      createFlags |= 0x100;
    }

    // Key type and the converted dates are fixed for the whole batch; the dates become seconds
    // here and are narrowed to int in the call.
    keyType = 1;

    effectiveDate = m_effectiveDate/1000;
    expirationDate = m_expirationDate/1000;

    // Private key flags start at 2 and become 6 when e-mail use is allowed.
    privateKeyFlags = 2;

    if("true".equalsIgnoreCase(m_keyAllowEMail) ) {

      privateKeyFlags |= 4;
    }

    // Users are handled in list order; most failures are recorded in that user's slot and the loop
    // moves on, but the PKIException thrown from the alt-name step ends the batch.
    for ( int u=0; (null != m_selectedUserList) && (u < m_selectedUserList.size()); u++ )
    {
      result = null;
      D.log ( "_____!!!!!-----> CreateUserCerttificate loop " + u + " of " + m_selectedUserList.size() + " *****" );
      // A non-zero count means the user already holds a certificate under this nickname; if the
      // lookup itself throws, result stays null and creation goes ahead.
      try {
        // See if a cert exists in NDS/LDAP
        result = new Integer(m_nativeAPI.findUserCertificates( (String) m_selectedUserList.get(u), m_nickname,
                           null, 0, 0, 0, 0, (short)0, null, null, 0, 0, 0));

      }
      catch ( NPKI_Exception ex )
      {
      }  
      
      if ( (null != result) && (0 != result.intValue()) ) {
          m_creationResults[u] = errMsg + ": " + m_nickname + " " + alreadyExistsMsg;
          continue;
      }
  
      // Now gather all the information necessary to make the call.

      String altDN = null;
      try {
        // The user's entry is read again to get the e-mail attribute; a lookup failure records the
        // error for this user only.
        ObjectEntry findUser = (ObjectEntry)m_ndsNamespace.getObjectEntry(m_treeOE, (String)m_selectedUserList.get(u));
        NSObject userObject = m_ndsNamespace.getDetails(findUser);
        altDN = ndsLookupEMailAddress(userObject);
        m_ndsNamespace.getFullyTypedName(findUser);
      }
      catch ( SPIException e )
      { m_creationResults[u] = errMsg + ": " + e.toString();
        continue;
      }

      NPKI_ExtAltNames eAltNames = null;

      // Only a user with an e-mail attribute gets an alternative name, passed as a single entry of
      // type 1.
      if ( null != altDN )
      {
        // send the email address as an alt name
        try { 
           NPKI_AltName someAltName = new NPKI_AltName((short)1, altDN);

           eAltNames = new NPKI_ExtAltNames(0);

           eAltNames.addAltName(someAltName);
        }
        catch ( IOException e )
        { throw MiscUtil.newException("Error creating the AltNames list.", context );
        }
      }
     
      // userDN is the selected name as posted, while subjectDN is the converted DN at the same
      // index, so both lists must keep the same length and order.
      userDN = (String)m_selectedUserList.get(u);
      subjectDN = (String)m_selectedUserDN.get(u);


// DEBUG ***********************
D.log("----- Iteration [" + u + "] -----" );
D.log("m_subjectName: " + subjectDN);
D.log("key generation server: " + keyGenServerData.serverDN);
D.log("signing server: " + m_signingServerDN);
D.log("subjectDN: " + subjectDN);
D.log("nickname: " + m_nickname);
D.log("key type: " + keyType);
D.log("user DN: " + userDN);
D.log("sign type: " + MiscUtil.signatureAlgorithmToConstant(m_signatureAlgorithm));
D.log("create flags: " + createFlags);
D.log("valid from: " + effectiveDate);
D.log("valid to: " + expirationDate);
D.log("public key flags: " + publicKeyFlags);
D.log("private key flags: " + privateKeyFlags);
D.log("key usage: " + keyUsage);
D.log("alt names: " + eAltNames);

// *****************************

      Integer nKeySize = new Integer(m_keySize);  
      // success is cleared only on the exception path and set back when the store retry succeeds.
      boolean success = true;
      try {
        // The signing server is m_signingServerDN, the organizational CA host found during
        // initialization, and the algorithm name is mapped to the plugin's constant.
        m_nativeAPI.createUserCertificate ( keyGenServerData.serverDN,  /* pszKeyGenerationServerDN */
                                            m_signingServerDN,          /* pszCertificateServerDN */
                                            userDN,                     /* pszUserDN */
                                            m_nickname,                  
                                            keyType,                   
                                            nKeySize,           
                                            subjectDN,                                      
                                            MiscUtil.signatureAlgorithmToConstant(m_signatureAlgorithm),     
                                            createFlags,          
                                            (int)effectiveDate,            
                                            (int)expirationDate,
                                            publicKeyFlags,
                                            privateKeyFlags,
                                            keyUsage,
                                            null,
                                            eAltNames,
                                            nsPrivateKeyExt, 
                                            extensions );
      }
      catch ( NPKI_Exception ex )
      {
        success = false;
        // Only error -1225 with a different key generation server (flags 0x1114, so 0x1114 & 0x114
        // == 0x114) falls back to storing the certificate; with the same server, 0x1132 & 0x114 is
        // 0x110 and the error is recorded directly.
        if ( -1225 == ex.getErrCode() && 0x114 == (publicKeyFlags & 0x114) ) {
          // At most three store attempts: another -1225 waits three seconds and retries, while any
          // other error is recorded at once.
          int numRetries = 3;
          successLoop:
          for (;;)
          { // The certificate could not be added, so try to store it instead.

            D.log("CreateUserCertificate: returned ADD_CERTIFICATE - trying StoreUserCertificate");
            try {
              m_nativeAPI.storeUserCertificate ( userDN, m_nickname, m_signingServerDN,
                                                 1, null, 0 );
              success = true;
              break successLoop;
            } // try
            catch ( NPKI_Exception e2 )
            { if ( -1225 != e2.getErrCode() )
              { m_creationResults[u] = errMsg + ": " + e2.toString();
                try {
                  MiscUtil.setPKIError( context, e2 );
                }
                catch ( PageException e3 )
                { // TODO: should we do somthing here?
                }
                break successLoop;
              }

              // An interrupt only cuts the wait short; the retry count still drops.
              try
              { Thread.sleep(3000);
              }
              catch ( InterruptedException  e3 )
              {
              }
              numRetries--;
              // After the third -1225 the last store error becomes this user's result.
              if ( 0 == numRetries ) {
                m_creationResults[u] = errMsg + ": " + e2.toString();
                break successLoop;
              }
            } // catch
          } // successLoop
        } //if
        else 
        {
          m_creationResults[u] = errMsg + ": " + ex.toString();
        }
      } //catch

      // Success here means either the creation call or a later store call completed.
      if ( success )
      {
        m_creationResults[u] = signedMsg;
      }
    }// for
    // Returns false only when the extensions could not be prepared; per-user failures are held in
    // m_creationResults.
    return true;
  }

  /**
   * This adds an extended key usage extension only when that option is included. An encoding error
   * is thrown as an IOException, so no certificate is created and every result reports it.
   */
  private void checkExtendedKeyUsage ( NPKI_ASN1_Extensions ex ) throws IOException {

    // Without this option the list stays empty, and the caller then passes no extensions.
    if ( m_includeExtendedKeyUsage ) {

      try {
        NPKITcertificate npkiT = new NPKITcertificate();

        // One-slot out array that the encoder fills with the encoded extension bytes.
        byte[][] getExtension = new byte[1][];
        int extKeyUsageType = 0;
        int b2set = 0; // critical flag

        // "Any" uses the single value 1 and ignores the individual flags and the critical option;
        // otherwise each flag adds its bit, so the user defaults UserAuth and EMailProtection give
        // 0x4|0x10 = 0x14.
        if ("Any".equals(m_extendedKeyUsageType))
         {
              extKeyUsageType = 1;
         }
         else
         {
            if ( m_extKeyUsage_ServerAuth )
            {    extKeyUsageType |= 0x2;
            }
  
            if ( m_extKeyUsage_UserAuth )
            {  extKeyUsageType |= 0x4;
            }
  
            if ( m_extKeyUsage_CodeSigning )
            { extKeyUsageType |= 0x8;
            }
  
            if ( m_extKeyUsage_EMailProtection )
            { extKeyUsageType |= 0x10;
            }
  
            if ( m_extKeyUsage_TimeStamping )
            { extKeyUsageType |= 0x20;
            }
  
            if ( m_extKeyUsage_OCSPSigning )
            { extKeyUsageType |= 0x40;
            }
  
            if ( m_extKeyUsage_MakeCritical )
            {
              b2set = 1;
            }
         } //else

         // A context is created first; the encoded bytes are then wrapped in an extension with
         // mask 0 and added to the list.
         npkiT.createContext();
         npkiT.encodeExtendedKeyUsageExtension(extKeyUsageType, b2set, getExtension);
         ex.addExtension(new NPKI_Extension( 0, getExtension[0]));
      }
      catch (com.novell.security.japi.pki.NPKI_Exception e1)
      {
        D.log ( e1 );
        // A plugin error is turned into an IOException, so createUserCertificate marks every user
        // as failed.
        throw new IOException( e1.toString() );
      }
      catch (java.io.IOException e2)
      {
        // An IOException or NullPointerException from these steps is only logged: the extension is
        // left out and creation goes on.
        D.log ( e2 );
      }
     catch (java.lang.NullPointerException e3)
      {
        D.log ( e3 );
      }
    }
  }

  /**
   * Button name from a hidden form field, such as WizPB_Next, WizPB_Back or WizPB_Finish.
   */
  private String getButtonPressed (TaskContext context)
  {
    return context.getRequest().getParameter( "Wiz_Hidden_PB_Navigation");
  }

  /**
   * Id of the page that posted the form, read from a hidden field.
   */
  private String getCurrentPageId (TaskContext context)
  {
    return context.getRequest().getParameter("Wiz_Hidden_PanelID");
  }

  private String getMergeFile (String newPageId)
  {
      return newPageId;
  }

  // run through the page logic to determine which page to show next
  private String getNewPageId(String currentPageId, String pressedButton)
  {
    // Any page/button pair not matched below yields this id, which has no data branch in
    // setHTTDataForPage.
    String newPageId = "PKI.UnknownPage";

    // Any button pressed on the user selection page leads to the main page.
    if("PKI.CreateCertWizUserSelectionPg".equalsIgnoreCase(currentPageId))
    {
      newPageId = "PKI.CreateCertWizMainPg";
    }
    else if("PKI.CreateCertWizMainPg".equalsIgnoreCase(currentPageId))
    {
      if ("WizPB_Next".equalsIgnoreCase(pressedButton))
      {
        if (MiscUtil.hasString (m_creationMethod)
              && "Custom".equalsIgnoreCase(m_creationMethod) )
        {
          newPageId = "PKI.CreateCertWizKeyPg";
        }
        else // Standard was picked - skip the custom pages
        {
          newPageId = "PKI.CreateCertWizFinishPg";
        }
      }
      else if ("WizPB_Back".equalsIgnoreCase(pressedButton))
      {
          newPageId = "PKI.CreateCertWizUserSelectionPg";
      }
    }

    else if("PKI.CreateCertWizKeyPg".equalsIgnoreCase(currentPageId))
    {
      if ("WizPB_Next".equalsIgnoreCase(pressedButton))
      {
          newPageId = "PKI.CreateCertWizParmsPg";
      }
      else if ("WizPB_Back".equalsIgnoreCase(pressedButton))
      {
          newPageId = "PKI.CreateCertWizMainPg";
      }
    }
    else if("PKI.CreateCertWizParmsPg".equalsIgnoreCase(currentPageId))
    {
      if ("WizPB_Next".equalsIgnoreCase(pressedButton))
          {
          newPageId = "PKI.CreateCertWizFinishPg";
      }
      else if ("WizPB_Back".equalsIgnoreCase(pressedButton))
      {
          newPageId = "PKI.CreateCertWizKeyPg";
      }
    }
    else if("PKI.CreateCertWizFinishPg".equalsIgnoreCase(currentPageId))
    {
      // Back from the finish page returns along the path taken: the parameters page for Custom,
      // the main page otherwise.
      if ("WizPB_Back".equalsIgnoreCase(pressedButton))
        {
        if (MiscUtil.hasString (m_creationMethod)
              && "Custom".equalsIgnoreCase(m_creationMethod) )
          {
          newPageId = "PKI.CreateCertWizParmsPg";
        }
        else
        {
          newPageId = "PKI.CreateCertWizMainPg";
        }
      }
      else if ("WizPB_Finish".equalsIgnoreCase(pressedButton))
      {
        newPageId = "PKI.CreateCertWizResultsPg";
      }

    }
    else if("PKI.UnknownPage".equalsIgnoreCase(currentPageId))

    {
        D.log ("getnewpageid: UNKNOWN");
    }

    return newPageId;
  }

  /** saveDataFromCurrentPage - save the values off the U/I for this page for later use
   *  NOTE: This is not intended to be bullet-proof; various hidden fields coming from
   * the browser cause havoc with our validation
   * TODO: perform real data validation  */
  private boolean saveDataFromCurrentPage (TaskContext context, String currentPageId)
  {
    HttpServletRequest request = context.getRequest();
    Object[] selectedUsers;

    if("PKI.CreateCertWizUserSelectionPg".equalsIgnoreCase(currentPageId))
    {      
      // Extract from input - this is only used to make sure we use valid users
      selectedUsers = eMFrameUtils.unpack (request.getParameter("PKI.Selected.User.List"), context );
      // The posted list replaces any earlier selection, so going back and choosing again starts
      // fresh.
      m_selectedUserList = new ArrayList (Arrays.asList ( selectedUsers ));
      
      //Enforce that a valid user object is selected
      int i = 0;
      // The index advances only when a lookup succeeds, since removing an item shifts the next one
      // into position i.
      while (i < m_selectedUserList.size() )
      {
        try
        {
          m_ndsNamespace.getObjectEntry(m_treeOE, (String)m_selectedUserList.get(i) );
          i++;
        } // Drop users that can no longer be found
        catch ( SPIException e )
        {
          m_selectedUserList.remove(i);
        }
      }
      
      int arrayLen = m_selectedUserList.size();
      // Returning false keeps the user on this page with the error shown.
      if ( 0 == arrayLen )
      {
        MiscUtil.setErrorMsg(StringUtil.getString("ERR_TITLE_GENERIC", context), StringUtil.getString("ERR_NO_VALID_USERS_SELECTED",context), context);
        return false;
      }
      else
      {
        m_selectedUserDN = new ArrayList(arrayLen);
      }
      
      // Build list of users to be processed by translating from list of user names
      // to list of distinguished names in .CN=user.O=organization format 
      try
      {
        try
        {
          // Each name becomes a dotted, fully typed DN, and a leading .O form is flipped so that
          // the list holds CN-first names, e.g. .O=org.CN=user becomes .CN=user.O=org.
          for ( int u=0; u < arrayLen; u++ )
          {
            ObjectEntry uEntry = m_ndsNamespace.getObjectEntry(m_treeOE, (String)m_selectedUserList.get(u) );
            m_subjectName = m_ndsNamespace.getFullyTypedName(uEntry);       
            // Have to switch up subject name string like .O=organization.CN=user TO .CN=user.O=organization
            if ( ! m_subjectName.startsWith(".") ) {
              m_subjectName = "." + m_subjectName;
            }
            boolean omitPrefix = (null != m_subjectName) && (m_subjectName.startsWith(".O"));


            if(omitPrefix)
            {
              m_subjectName = flipSubjectName(m_subjectName);
            }

            // Keeps the leading-dot rule for every stored DN, whether or not it was flipped.
            if ( ! m_subjectName.startsWith(".") ) {
              m_subjectName = "." + m_subjectName;
            }
            m_selectedUserDN.add(m_subjectName );
          } // for
        } 
        catch ( Exception e ) 
        { 
          // Any failure while converting names clears m_subjectName and keeps the user on this
          // page.
          m_subjectName = null;
          Object[] args = {null, null};
          args[0] = e.toString();
          MiscUtil.setErrorMsg("ERR_TITLE_GENERIC", "ERR_EXCEPTION", args, context);
          return false;
        } 

        // ******************** DEBUG *********************
        for ( int u = 0; u < arrayLen; u++)
        {
          D.log ( "***(())*********************************" );
          D.log ( "m_selectedUserList[" + u +  "]: " + (String)m_selectedUserList.get(u) );
          D.log ( "SET m_selectedUserDN[" + u + "]: " + (String)m_selectedUserDN.get(u) );
          D.log ( "***(())*********************************" );
        }
        //********************************************

        if(m_needToInitialize)
        {
          // Defaults load after the first valid selection; later selections keep the earlier
          // choices unless Standard is picked on the main page.
          initializeDefaultValues (context);
        }
      }
      catch ( PKIException e )
      { Object[] args = {null, null};
        args[0] = e.toString();
        MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
        try {
          D.log(e);
          MiscUtil.setPKIError( context, e );
        }
        catch ( PageException ex )
        { // TODO: should we do somthing here?
        }
        return false;
      }        
    }
    else if("PKI.CreateCertWizMainPg".equalsIgnoreCase(currentPageId))
    {
      m_nickname = request.getParameter("PKI.Certificate.Nickname");
      m_creationMethod = request.getParameter("PKI.Creation.Method");

      if( null != m_creationMethod)
      {
        // if we are switching basic/advanced kick our page back to calling
        // it up (as if we just came in)
        if("Standard".equalsIgnoreCase(m_creationMethod) )
        {
          // Picking Standard reloads the defaults on each save of this page, discarding earlier
          // key usage, date and algorithm choices.
          m_needToInitialize = true;
        }
      }

      if(m_needToInitialize)
      { // Set up defaults

        try
        {
          initializeDefaultValues (context);
        }
        catch ( PKIException e )
        { D.log(e);
          Object[] args = {null, null};
          args[0] = e.toString();
          MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
          try {
            MiscUtil.setPKIError( context, e );
          }
          catch ( PageException ex )
          { // TODO: should we do somthing here?
          }
          return false;
        }
      }

      // The posted display name picks the key generation server; with no match, the previous index
      // stays.
      String serverName = request.getParameter("PKI.Selected.Server.Name");
      for(int j=0; j < m_serverList.size(); j++)
      {
        ServerData keyGenServerData;
        keyGenServerData = (ServerData)m_serverList.elementAt(j);
        if(keyGenServerData.displayName.equals(serverName))
        {
          m_keyGenServerIndex = j;
          break;
        }
      }
    }
    else if("PKI.CreateCertWizParmsPg".equalsIgnoreCase(currentPageId))
    {
      m_subjectName = request.getParameter("PKI.SubjectName");

      m_encodeNamesUTF8 = request.getParameter("PKI.EncodeUTF8");
      if( null == m_encodeNamesUTF8)
      { // Must be false if null, because no false attribute is passed.
        // Stored as "false" so that later "true" tests and the finish page see a definite value.
        m_encodeNamesUTF8 = new String("false");
      }

      m_signatureAlgorithm = request.getParameter("PKI.SignatureAlgorithm");

      m_validityPeriod = request.getParameter("PKI.ValidityPeriod");

      String effectiveDateString = request.getParameter("PKI.EffDateString");
      GregorianCalendar sd = new GregorianCalendar();

      // Dates arrive as millisecond strings; Long.parseLong needs both fields present and numeric.
      long effDateInMS = Long.parseLong(effectiveDateString);
      sd.setTime( new Date(effDateInMS) );
        // should do some clean up input and check for errors, but we save in milliseconds
      m_effectiveDate = sd.getTime().getTime();
      String expirationDateString = request.getParameter("PKI.ExpDateString");

      effDateInMS = Long.parseLong(expirationDateString);
      sd.setTime( new Date(effDateInMS) );
        // should do some clean up input and check for errors, but we save in milliseconds
      m_expirationDate = sd.getTime().getTime();

      m_emailAddress = request.getParameter("PKI.EmailAddress");
      

      // Have to apply subject name switch to the users if needed  
      if ( ! m_subjectName.startsWith(".") ) {
        m_subjectName = "." + m_subjectName;
      }
 
      // The posted name's leading segment sets the orientation for every user: a .O start flips
      // each DN not already starting .O, otherwise each DN not starting .CN is flipped.
      if (m_subjectName.startsWith(".O")) {
         for(int i =0; i < m_selectedUserDN.size(); i++)
         {
           if (! ((String)m_selectedUserDN.get(i)).startsWith(".O") )

           m_selectedUserDN.set(i, flipSubjectName((String)m_selectedUserDN.get(i)));
         }
      } else {
       for(int i =0; i < m_selectedUserDN.size(); i++)
         {
           if (!((String)m_selectedUserDN.get(i)).startsWith(".CN") )

           m_selectedUserDN.set(i, flipSubjectName((String)m_selectedUserDN.get(i)));
         }
      } // else


       // ********************* DEBUG **************************
       D.log ( "DEBUG:----------------------------------");
       D.log ( "m_subjectName: " + m_subjectName );
       D.log ( "m_signatureAlgorithm: " + m_signatureAlgorithm);
       D.log ( "m_validityPeriod: " + m_validityPeriod );
       D.log ( "m_effectiveDate: " + m_effectiveDate );
       D.log ( "m_expirationDate: " + m_expirationDate );
       D.log ( "m_emailAddress: " + m_emailAddress );
       //----------------------------------------------------------
      
    }

    else if("PKI.CreateCertWizKeyPg".equalsIgnoreCase(currentPageId))
    {
      String usageFormField;
      // Key size must be a decimal string, because createUserCertificate parses it with new
      // Integer.
      m_keySize = request.getParameter("PKI.Key.Size");
      m_keyType = request.getParameter("PKI.Key.Type");


      // These three keep their old value when the field is absent; initializeDefaultValues is what
      // resets them to "false".
      if(null != (usageFormField = request.getParameter("PKI.Key.Usage.Data") ))
      {
        m_keyUsageData = usageFormField;
      }
      if(null != (usageFormField = request.getParameter("PKI.Key.Usage.Key") ))
      {
        m_keyUsageKey= usageFormField;
      }
      if(null != (usageFormField = request.getParameter("PKI.Key.Usage.Digital") ))
      {
        m_keyUsageDigital = usageFormField;
      }

      // For these two options, presence alone means "true" and absence means "false".
      if(null != (usageFormField = request.getParameter("PKI.Key.Usage.Extension") ))
      {
        m_keyUsageExtension = "true";
      }
      else
      {
        m_keyUsageExtension = "false";
      }

      if(null != (usageFormField = request.getParameter("PKI.Key.Allow") ))

      {
        m_keyAllowEMail = "true";
      }
      else
      {
        m_keyAllowEMail = "false";
      }

      // Each extended key usage flag comes from checkbox presence; the type comes from a separate
      // field and may be null.
      m_includeExtendedKeyUsage = (null != request.getParameter("ExtendedKeyUsage"));
      m_extendedKeyUsageType = request.getParameter("PKI.ExtKeyUsage.Type");
      m_extKeyUsage_ServerAuth =  null != request.getParameter("ExtendedKeyUsage_ServerAuth");
      m_extKeyUsage_UserAuth =  null != request.getParameter("ExtendedKeyUsage_UserAuth");
      m_extKeyUsage_CodeSigning =  null != request.getParameter("ExtendedKeyUsage_CodeSigning");
      m_extKeyUsage_EMailProtection =  null != request.getParameter("ExtendedKeyUsage_EMailProtection");
      m_extKeyUsage_TimeStamping =  null != request.getParameter("ExtendedKeyUsage_TimeStamping");
      m_extKeyUsage_OCSPSigning =  null != request.getParameter("ExtendedKeyUsage_OCSPSigning");
      m_extKeyUsage_MakeCritical =  null != request.getParameter("ExtendedKeyUsage_Critical");

    }
    return true; // no error
  }

  private void setHTTDataForPage (TaskContext context, String newPageId)
  {
    HttpServletRequest request = context.getRequest();
    
    // Each branch publishes the stored values that the named page's template shows, so going back
    // redisplays the earlier choices.
    if("PKI.CreateCertWizUserSelectionPg".equalsIgnoreCase(newPageId))
    { // User picks users 
    
      // Format out information from the arraylist
      if ( 0 < m_selectedUserList.size() )
      {
        request.setAttribute("PKI.Selected.User.Count", Integer.toString(m_selectedUserList.size()));         
        // The list is packed into one attribute string and is sent only when users are already
        // selected.
        request.setAttribute("PKI.Selected.User.List", eMFrameUtils.pack((String[])m_selectedUserList.toArray( new String[] {} ), context));
      }  
    }  
      
    
    else if("PKI.CreateCertWizMainPg".equalsIgnoreCase(newPageId))

    {
      if(null != m_nickname)
      {
        request.setAttribute("PKI.Certificate.Nickname", m_nickname);
      }

      if(null != m_creationMethod)
      {
        request.setAttribute("PKI.Creation.Method", m_creationMethod);
      }

      // Servers are listed as PKI.Server.<j>.Name and .DN with their count, e.g. PKI.Server.0.Name
      // for the first, and the current key generation server is marked by display name.
      request.setAttribute("PKI.NumServers", new Integer(m_serverList.size()).toString()); 
      for (int j=0; j < m_serverList.size(); j++)
      {
        ServerData nextServer = (ServerData)m_serverList.elementAt(j);
        String keyPrefix = new String ("PKI.Server." + j + ".");
        request.setAttribute( keyPrefix + "Name", nextServer.displayName );
        request.setAttribute( keyPrefix + "DN" , nextServer.serverDN);
      }
      ServerData keyGenServerData = (ServerData)m_serverList.elementAt(m_keyGenServerIndex);
      request.setAttribute( "PKI.Selected.Server.Name", keyGenServerData.displayName );
    }
    else if("PKI.CreateCertWizParmsPg".equalsIgnoreCase(newPageId))
    {
      if(null != m_subjectName)
      {
        request.setAttribute("PKI.SubjectName", m_subjectName);
      }
      if(null != m_encodeNamesUTF8)
      {
        request.setAttribute("PKI.EncodeUTF8", m_encodeNamesUTF8);
      }
      if(MiscUtil.hasString(m_signatureAlgorithm))
      {
        request.setAttribute("PKI.SignatureAlgorithm", m_signatureAlgorithm);
      }
      // Sent whole for the page to build its algorithm choice list.
      request.setAttribute("PKI.SignatureAlgorithms", m_signatureAlgorithms);
      if (null != m_validityPeriod)
        request.setAttribute("PKI.ValidityPeriod", m_validityPeriod);

      request.setAttribute("PKI.EffDateString", Long.toString(m_effectiveDate));

      request.setAttribute("PKI.ExpDateString", Long.toString(m_expirationDate));

      // Bounds from initializeDefaultValues let the page limit the dates it accepts.
      request.setAttribute("PKI.MaximumDate", Long.toString(m_maxExpirationDate));  
      request.setAttribute("PKI.MinEffectiveDate", Long.toString(m_minEffectiveDate));   
      if(null != m_emailAddress )
      {
        request.setAttribute("PKI.EmailAddress", m_emailAddress);
      }

      // save # of users 
      if ( null != m_selectedUserList )
      {  request.setAttribute("PKI.Selected.User.Count", Integer.toString(m_selectedUserList.size()));
      }
    } 

    else if("PKI.CreateCertWizKeyPg".equalsIgnoreCase(newPageId))
    {
      if(null != m_keySize)
      {
        request.setAttribute("PKI.Key.Size", m_keySize);
      }

      if(null != m_keyType)
      {
        request.setAttribute("PKI.Key.Type", m_keyType);
      }

      if(null != m_serverList)
      {
        ServerData keyGenServerData = (ServerData)m_serverList.elementAt(m_keyGenServerIndex);

        // The maximum key size shown is the selected server's maximum signing key size.
        request.setAttribute("PKI.Max.Key.Size", new Integer(keyGenServerData.maxSigningKeySize).toString());
      }

      if(null != m_keyUsageData )
      {
        request.setAttribute("PKI.Key.Usage.Data", m_keyUsageData );
      }

      if(null != m_keyUsageKey )
      {
        request.setAttribute("PKI.Key.Usage.Key", m_keyUsageKey);
      }

      if(null != m_keyUsageDigital )
      {
        request.setAttribute("PKI.Key.Usage.Digital", m_keyUsageDigital);
      }

      if(null != m_keyUsageExtension )
      {
        request.setAttribute("PKI.Key.Usage.Extension", m_keyUsageExtension);
      }
      if(null != m_keyAllowEMail )
      {
        request.setAttribute("PKI.Key.Allow", m_keyAllowEMail);
      }
      request.setAttribute("ExtendedKeyUsage", Boolean.toString(m_includeExtendedKeyUsage));
      request.setAttribute("PKI.ExtKeyUsage.Type", m_extendedKeyUsageType);
      request.setAttribute("ExtendedKeyUsage_ServerAuth", Boolean.toString(m_extKeyUsage_ServerAuth));
      request.setAttribute("ExtendedKeyUsage_UserAuth", Boolean.toString(m_extKeyUsage_UserAuth));
      request.setAttribute("ExtendedKeyUsage_CodeSigning", Boolean.toString(m_extKeyUsage_CodeSigning));
      request.setAttribute("ExtendedKeyUsage_EMailProtection", Boolean.toString(m_extKeyUsage_EMailProtection));
      request.setAttribute("ExtendedKeyUsage_TimeStamping", Boolean.toString(m_extKeyUsage_TimeStamping));
      request.setAttribute("ExtendedKeyUsage_OCSPSigning", Boolean.toString(m_extKeyUsage_OCSPSigning));
      request.setAttribute("ExtendedKeyUsage_Critical", Boolean.toString(m_extKeyUsage_MakeCritical));
    }
    else if("PKI.CreateCertWizFinishPg".equalsIgnoreCase(newPageId))
    {
      // Finish page rows use PKI.Parameter.<n>.Name and .Value; a Name is set only on the first
      // row of a group, so key usage and subject names can each take several rows.
      int paramIndex = 0;
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   StringUtil.getString("PKI.Wiz.Finish.SigningCA",context));       
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  m_signingServerDN);
      paramIndex++;           
      ServerData keyGenServerData = (ServerData)m_serverList.elementAt(m_keyGenServerIndex);
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   StringUtil.getString("PKI.Wiz.Finish.KeyGenServer",context));        
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  keyGenServerData.displayName );
      paramIndex++;          
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   StringUtil.getString("PKI.Wiz.Finish.CertName",context));        
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  m_nickname ); 
      paramIndex++;          
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   StringUtil.getString("PKI.Wiz.Finish.KeySize",context));        
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  m_keySize);
      paramIndex++; 

      // Key Usage
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   StringUtil.getString("PKI.Wiz.Finish.KeyUsage",context));        
        // Add the key usage options to the panel string array
      if( (0 == m_keyUsageData.compareToIgnoreCase("false")) && (0 == m_keyUsageKey.compareToIgnoreCase("false")) && (0 == m_keyUsageDigital.compareToIgnoreCase("false")) )
      { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  StringUtil.getString("PKI.Wiz.Finish.Unspecified",context)); 
        paramIndex++;       
      }
      else
      { if (0 == m_keyUsageData.compareToIgnoreCase("true"))
        { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  StringUtil.getString("PKI.Wiz.Finish.EncData",context));  
          paramIndex++;       
        }

        if (0 == m_keyUsageKey.compareToIgnoreCase("true"))
        { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  StringUtil.getString("PKI.Wiz.Finish.EncKey",context)); 
          paramIndex++;       
        }

        if (0 == m_keyUsageDigital.compareToIgnoreCase("true"))
        { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  StringUtil.getString("PKI.Wiz.Finish.DigSign",context)); 
          paramIndex++;       
        }
      } 

      // Subject name/DN
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   StringUtil.getString("PKI.Wiz.Finish.SubjName",context)); 
      // One row per user, so with two users and one key usage the rows run 0-3 fixed, 4 usage, 5-6
      // subjects and 7-10 the rest, and PKI.NumParameters becomes 11.
      for( int uu = 0; uu < m_selectedUserList.size(); uu++)
      {       
        request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value",  (String)m_selectedUserDN.get(uu));
        paramIndex++;
      }

      // Are we using UNICODE encoding? YES / NO
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   
                            StringUtil.getString("PKI.Wiz.Finish.UTF8Encoding",context));
      if ("true".equalsIgnoreCase(m_encodeNamesUTF8) ) 
      { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value", StringUtil.getString("PKI.yes",context) );
      }
      else
      { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value", StringUtil.getString("PKI.no",context) );
      } 
      paramIndex++;
  
      // Signature algorithm, SHA if none was chosen
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   
                           StringUtil.getString("PKI.Wiz.Finish.SigAlg",context));
      // A null algorithm is shown as the SHA resource string.
      if ( null == m_signatureAlgorithm )         
      {
         request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value", 
                StringUtil.getString("PKI.Wiz.Finish.AlgSHA",context) );  
      }
      else
      { request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value", m_signatureAlgorithm);
      }
      paramIndex++;
              
      String iMTime = Long.toString(m_effectiveDate);
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name", 
                 StringUtil.getString("PKI.Wiz.Finish.EffDate",context) );       
      // The Type marks the value as milliseconds for the template to format.
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Type", 
                 "DateStringInMilliseconds" );  
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value", iMTime);       
      paramIndex++;
  
      iMTime = Long.toString(m_expirationDate);
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Name",   
               StringUtil.getString("PKI.Wiz.Finish.ExpDate",context) ); 

      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Type", 
                 "DateStringInMilliseconds" ); 
      request.setAttribute("PKI.Parameter." + new Integer(paramIndex) + ".Value", iMTime);      
      paramIndex++;

      request.setAttribute("PKI.NumParameters", String.valueOf(paramIndex));
  
    } // PKI.CreateCertWizFinishPg
    else if("PKI.CreateCertWizResultsPg".equalsIgnoreCase(newPageId))
    {
      request.setAttribute("PKI.WizPage.Type", "User");
      // The flag is read before the results, so a true value comes with every result the worker wrote.
      boolean threadDone = m_threadDone;
      // Set up the parameters for the results tab

      if( (null != m_creationResults) && (0 < m_creationResults.length)
          && (null != m_selectedUserList) && (0 < m_selectedUserList.size()) )
      {
        // NumResults is the array length, but rows are written only up to the shorter of the array
        // and the user list.
        request.setAttribute("PKI.NumResults", (Integer.toString(m_creationResults.length)));
        for(int i = 0; i < m_creationResults.length && i < m_selectedUserList.size(); i++)
        {
          if(null != m_selectedUserList.get(i))
          {
            request.setAttribute("PKI.Result." + Integer.toString (i) + ".ObjName", m_selectedUserList.get(i));
          }
          else
          { request.setAttribute("PKI.Result." + Integer.toString(i) + ".ObjName", "ERROR");
          }

          if(null != m_creationResults[i]) 
          {
            request.setAttribute("PKI.Result." + Integer.toString(i) + ".Value", m_creationResults[i]); 
          }
          else
          { request.setAttribute("PKI.Result." + Integer.toString(i) + ".Value", "ERROR");
          }
        }
      }
      else
      { request.setAttribute("PKI.NumResults", "0");
      }
      request.setAttribute("PKI.ProcessComplete", threadDone ? "true" : "false" );
      D.log("PKI.ProcessComplete = " + (threadDone ? "true" : "false"));

      // DEBUG ***************************
      D.log("---------------------------------------");
      D.log("Set Result Strings");
      D.log("---------------------------------------");
      // *************************************

    } // CreateCertWizResultsPg

  }

  /**
   * Loads server, date, key and algorithm defaults from the PKI plugin and clears
   * m_needToInitialize at the end; a PKIException leaves the flag set, so the next save retries.
   */
  private void initializeDefaultValues(TaskContext context ) throws PKIException
  {
    // Only a single selected user gets a default e-mail address; if that user's lookup fails, the
    // method returns here with no other defaults set and m_needToInitialize still true.
    if(1 == m_selectedUserList.size())
    {
       NSObject userObject = null;

       ObjectEntry findUser;
       try {
          findUser = (ObjectEntry)m_ndsNamespace.getObjectEntry(m_treeOE,(String)m_selectedUserList.get(0));
       }
       catch( SPIException ex)
       {
         return;
       }

       if(null != findUser)
       {
          try
          {  userObject = m_ndsNamespace.getDetails(findUser);
          }   
          catch (SPIException e)
          { return;
          }
       }
       m_emailAddress = ndsLookupEMailAddress(userObject);
    }
    
    // The organizational CA's host server becomes the signing server and the source of the date
    // limits.
    String orgCAName;
    try
    { orgCAName = m_nativeAPI.findOrganizationalCA();
    }
    catch ( NPKI_Exception e )
    { D.log(new StringBuffer("NPKIFindOrganizationalCA returned ").append(e.getErrCode()).toString());
      throw MiscUtil.newException(e.getErrCode(), context);
    }

    String hostServerDN;
    try
    { hostServerDN = m_nativeAPI.getHostServerDN(orgCAName);
    }
    catch ( NPKI_Exception e )
    {
       D.log(new StringBuffer(" NPKIGetHostServerDN returned ").append(e.getErrCode()).toString());
       try {
         MiscUtil.setPKIError( context, e );
       }
      catch ( PageException ex )
      { // TODO: should we do somthing here?
      }
      throw MiscUtil.newException(e.getErrCode(), context);
    }

    Integer fv = new Integer( 0 );
    Integer iemin = new Integer( 0 );
    Integer iemax = new Integer( 0 );
    Integer boolCA = new Integer(0);

    try
    {  // first Pass to get server algorithms and key sizes.
       // fv feeds getSupportedAlgorithms, iemin and iemax are read as seconds below, and a boolCA
       // other than 1 is only logged.
       m_nativeAPI.getServerInfo( hostServerDN,
                                  2,
                                  null, fv, iemin, iemax, boolCA, 
                                  null, null, null);
       // Fill in the supported algorithms, etc
       m_signatureAlgorithms = MiscUtil.getSupportedAlgorithms(fv);
    }

    catch ( NPKI_Exception e )
    { D.log(new StringBuffer("First NPKIGetServerInfo returned ").append(e.getErrCode()).toString());
      try {
        MiscUtil.setPKIError( context, e );
      }
      catch ( PageException ex )
      { // TODO: should we do somthing here?
      }  
      throw MiscUtil.newException(e.getErrCode(), context);
    }

    // A host without the CA flag is still used as the signing server.
    if( 1 != boolCA.intValue())
    {
      D.log(new StringBuffer(hostServerDN).append(" does not host an Organizational CA.").toString());
    }

    m_signingServerDN = hostServerDN;

    boolean dateValid = true;  // Let's assume the server is ok with its date
    Integer serverUTCTimeSeconds = new Integer(0); 
    // If the server time cannot be read, the calendar below keeps the local current time.
    try { 
         serverUTCTimeSeconds = new Integer(m_nativeAPI.getServerUTCTime(hostServerDN));
    } catch ( NPKI_Exception e2 )
    { try {
        MiscUtil.setPKIError( context, e2 );
      }
      catch ( PageException ex )
      { // TODO: should we do somthing here?
      }
      dateValid = false;
    }

    // Work out a min effective date, based on the server dates 
    int minSecGap = 60; // 1 minute gap
    long serverMSecTime = 1000;  //conversion from seconds to milliseconds

    // E.g. iemin = 1000 seconds gives (1000 + 60) * 1000 = 1,060,000 ms.
    m_minEffectiveDate = (iemin.longValue() + minSecGap) * serverMSecTime;

    D.log("m_minEffectiveDate = " + m_minEffectiveDate );
    GregorianCalendar gc = new GregorianCalendar();

    // Set up the default effective date from the server time

    if ( dateValid )
    {
      long nowMillisecond = serverUTCTimeSeconds.longValue() * 1000L;
      Date nowUTCDate = new Date(nowMillisecond);
      gc.setTime(nowUTCDate);
    }

    // Bump time up (if need be) to the minimum effective date
    long compMDate = java.lang.Math.max( m_minEffectiveDate, gc.getTime().getTime() );

    gc.setTime( new Date( compMDate) );
    // The default effective date is the server (or local) time now, raised to the minimum when now
    // is earlier.
    m_effectiveDate = gc.getTime().getTime();

    // Set up the max/default max expiration date, one minute before the server's maximum
    long eDateMinus1Minute = (iemax.longValue()- 60) * serverMSecTime;
    // E.g. iemax = 2,000,000,000 seconds gives (2,000,000,000 - 60) * 1000 ms, and the seconds
    // field is then zeroed.
    GregorianCalendar maxXd = new GregorianCalendar();
    maxXd.setTime(new Date(eDateMinus1Minute));
    maxXd.set(Calendar.SECOND, 0);
    m_maxExpirationDate = maxXd.getTime().getTime();
    D.log("initialize, m_maxExpirationDate = " + m_maxExpirationDate );

    // DEBUG **********************
    GregorianCalendar sdxd = (GregorianCalendar) maxXd.clone();
    // certValidTo is the effective date plus two years.
    GregorianCalendar certValidTo = (GregorianCalendar) gc.clone();
    certValidTo.set(Calendar.YEAR, gc.get(Calendar.YEAR) + 2);
    D.log("certValidTo = " +  certValidTo.getTime().getTime());

    // ****************************


    // compare with "certValidTo" = effective date + 2 years.

    if ( sdxd.after(certValidTo) ) {
        // The default expiration is the earlier of effective + 2 years and the server maximum.
        m_expirationDate = certValidTo.getTime().getTime();
        D.log("set Default values, m_expirationDate = " + m_expirationDate);

    } else { // use default date
        m_expirationDate = sdxd.getTime().getTime();
        D.log("set Default values, m_expirationDate = " + m_expirationDate);
    }

    // The key generation server list is built once; later calls keep both the list and the user's
    // server choice.
    if ( (null == m_serverList) || (-1 == m_keyGenServerIndex) )
    { // We have not yet initialized the key generation server. Do so now.

      String orgUnitName = null;
      // Servers are looked up for the first user's container; if that lookup fails, the null name
      // is passed.
      try
      { orgUnitName = getUserContext(((String)m_selectedUserList.get(0)));

      }
      catch (SPIException ex) { // try with null
      }

D.log("**********************************");
D.log("USER CONTEXT: " + orgUnitName);

      // Belongs with the CA Server select on the main page
      Integer countServer;
      try
      {
        countServer =  new Integer( m_nativeAPI.findKeyGenServersForUser( orgUnitName ) );
      }
      catch ( NPKI_Exception ex )
      { // Problems, we cant continue
        D.log(new StringBuffer("FindKeyGenServersForUser returned ").append(ex.getErrCode()).toString());
        try {
          MiscUtil.setPKIError( context, ex );
        }
        catch ( PageException e )
        { // TODO: should we do somthing here?
        }
        throw MiscUtil.newException(ex.getErrCode(), context);
      }

      // With no server found, creation cannot proceed, so initialization fails here.
      if(1 > countServer.intValue() )
      {  // Problems, we cant continue
         D.log(" There are no key generation servers available.");
         throw MiscUtil.newException("No key Generation servers available", context);
      }

      m_serverList = new Vector();
      // The first server in the list is the default choice.
      m_keyGenServerIndex = 0;  // by default, choose the first server on our list

      for(int j=0; j < countServer.intValue(); j++)
      { // setup the serverData

          // Just retrieve the names of all the servers.
          String[] serverDN = new String[1];
          String[] serverDisplayName = new String[1];

          // Loop through serverList calling NPKIGetServerInfo to query data for ones own server.
          Integer maxKeyEncryptKeySize = new Integer(0);
          Integer maxSigningKeySize = new Integer(0);
          Integer maxExchangeKeySize = new Integer(0);
          Integer algorithmsAllowed = new Integer(0);

          try
          {
            // serverNames fills the one-element arrays with the j-th server found.
            m_nativeAPI.serverNames( j, serverDN, serverDisplayName );

            m_nativeAPI.getServerInfo( serverDN[0],
                                        2,
                                        algorithmsAllowed, null, null, null, null,
                                        null, null, null);

            // getAlgorithmInfo with 1 fills the three maximum key sizes that ServerData stores.
            m_nativeAPI.getAlgorithmInfo( 1,
                                          maxKeyEncryptKeySize,
                                          maxSigningKeySize,
                                          maxExchangeKeySize);
          }
          catch ( NPKI_Exception e )
          { try {
              MiscUtil.setPKIError( context, e );
            }
            catch ( PageException ex )
            { // TODO: should we do somthing here?
            }
            // A server whose details fail is skipped, so list positions need not match j.
            continue;
          }

          ServerData serverData = new ServerData(   serverDisplayName[0],
                                                      serverDN[0],
                                                      1, 
                                                      maxSigningKeySize.intValue(),
                                                      maxKeyEncryptKeySize.intValue(),
                                                      maxExchangeKeySize.intValue() );
          m_serverList.add(serverData);

        //////////////////////////////
        // DEBUG
        //////////////////////////////
        D.log(new StringBuffer(serverDN[0]).append(" maximum RSA Signature key size: ").append(maxSigningKeySize).toString());
        D.log(new StringBuffer(serverDN[0]).append(" maximum RSA Key Encryption key size: ").append(maxKeyEncryptKeySize).toString());
        //////////////////////////////

      } // for server

      // When every server failed, the list is cleared so that the next call runs this whole block
      // again.
      if ( m_serverList.isEmpty() )
      { m_serverList = null;
        throw MiscUtil.newException("No key Generation servers available", context);
      }

    } // if need to init keygen server

    ServerData keyGenServerData = (ServerData)m_serverList.elementAt(m_keyGenServerIndex);
    // Set up some default algorithms for assigning defaults to keysize
    if((null == m_keySize) || "".equals(m_keySize))
    {
      // Only an empty key size gets the default; a size already chosen survives a reload.
      m_keySize = s_defaultKeySize;
    }

    // Key usage choices reset to none each time defaults load.
    m_keyUsageData = "false";
    m_keyUsageDigital = "false";
    m_keyUsageKey = "false";

    // The defaults are the second option strings from the resources.
    m_validityPeriod = StringUtil.getString("PKI.CreateCertWiz.ParmsPanel.ValidityPeriod.2", context);
    m_signatureAlgorithm = StringUtil.getString("PKI.CreateCertWiz.ParmsPanel.SignatureAlgorithm.2", context);

    m_needToInitialize = false;

  }

  /* flipSubjectName - reverses the order of the segments of a supplied subject name. */
  /* Accepts a fully typed DN with any form of prefix, hopefully not the case that somebodys CN name has a dot in it. */
  public static String flipSubjectName (String subjectName)
  {
    StringBuffer newName = new StringBuffer();

    // Works segment by segment: each '=' marks a segment, and the dot before the next '=' ends it;
    // every segment is prepended, which reverses the order.
    int segEq = subjectName.indexOf('=');
    int prDot = MiscUtil.findLastDotIndex(subjectName, segEq );
    if(0 > prDot)
    {
      // A name without a leading dot starts its first segment at 0.
      prDot = 0;
    }

    // E.g. .O=org.CN=user: the first pass takes .O=org, from 0 up to the dot before CN, and the
    // last pass prepends .CN=user, giving .CN=user.O=org, assuming findLastDotIndex returns the
    // dot before the given '='.
    while(0 < segEq)
    {
      int nxSegEq = subjectName.indexOf('=', segEq +1);
      if(0 < nxSegEq)
      {
        int nxPrDot;

        nxPrDot = MiscUtil.findLastDotIndex(subjectName, nxSegEq);
        String tempName = subjectName.substring(prDot, nxPrDot );
        newName.insert (0, tempName  );
        prDot = nxPrDot; // move along the string
      }
      else
      {
          String tempName = subjectName.substring(prDot);
          newName.insert (0, tempName);
          prDot = 0;
      }

      // Ensure its delimited appropriately
      String testStart = newName.toString();
      // A segment taken from position 0 without a dot gets one here, so the result starts with a
      // dot.
      if(!testStart.startsWith("."))
      {
        newName.insert(0, "." );
      }
      segEq = nxSegEq;
    }

    return newName.toString();
  }  // flipSubjectName


  /**ndsLookupEMailAddress - get users email address from NDS **/
  public String ndsLookupEMailAddress (NSObject userObject )
  {
    // userObject must be non-null; the entry's name is only logged.
    ObjectEntry userObjectEntry = userObject.getObjectEntry();
    String userFullName = userObjectEntry.getFullName();   
    D.log("NSObject references the object " + userFullName);

    // Read the user's Internet EMail Address attribute.
    NDSObjectAttribute nsPrincipalName = (NDSObjectAttribute)userObject.getAttribute("Internet EMail Address");

    // An attribute with at least one value is returned as its toString text; a missing or empty
    // one gives null, which means no alt name and no default e-mail.
    if ( (null != nsPrincipalName) && nsPrincipalName.getValueComponents().hasMoreElements() )
    {
      D.log("Found user's email address = " + nsPrincipalName.toString());
      return nsPrincipalName.toString();
    }
    return null;
  }


  /**
   * Delegates the run check to MiscUtil.shouldTaskRun and lets its exceptions pass to the caller.
   */
  public static void shouldRun(HttpServletRequest request, String subTaskName) throws Exception
  {
    MiscUtil.shouldTaskRun(request,subTaskName);
  }

  /**
   * Returns the typed DN after its first segment, e.g. .CN=user.O=org gives O=org, when
   * findLastDotIndex returns the dot before the second '='.
   */
  public String getUserContext( String userDN ) throws SPIException
  { // Find context name for a user by looking at NDS

     ObjectEntry userObj = (ObjectEntry)m_ndsNamespace.getObjectEntry(m_treeOE, userDN);
     String userDNTyped = m_ndsNamespace.getFullyTypedName(userObj);

     D.log("getUserContext: " + userDNTyped );

     int segEq = userDNTyped.indexOf('=');

     segEq = userDNTyped.indexOf('=', segEq + 1 );

     D.log("segEq: " + segEq );

     int prDot = MiscUtil.findLastDotIndex( userDNTyped, segEq );

     D.log("prDot: " + prDot );

     // Don't send the leading .CN=username segment.
     String orgUnitDN = userDNTyped.substring( prDot + 1);

     return orgUnitDN;
   }

  /**
   * Per-server data built in initializeDefaultValues: displayName is matched against the main
   * page's choice, and serverDN is what the plugin receives.
   */
  private class ServerData
  {
    public String displayName;
    public String serverDN;
    /**
     * Set to 1 for every server built in initializeDefaultValues.
     */
    public int keyGenAlgorithms;
    public int maxSigningKeySize;
    public int maxKeyEncryptKeySize;
    /**
     * Receives the maximum exchange key size from initializeDefaultValues.
     */
    public int maxDataEncryptKeySize;

    ServerData(String displayName, String serverDN, int keyGenAlgorithms, int maxSigningKeySize, int maxKeyEncryptKeySize, int maxDataEncryptKeySize)
    {
      this.displayName = displayName;
      this.serverDN = serverDN;
      this.keyGenAlgorithms = keyGenAlgorithms;
      this.maxSigningKeySize = maxSigningKeySize;
      this.maxKeyEncryptKeySize = maxKeyEncryptKeySize;
      this.maxDataEncryptKeySize = maxDataEncryptKeySize;
    }
  }

}

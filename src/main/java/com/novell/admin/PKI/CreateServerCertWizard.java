package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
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
import com.novell.webaccess.common.Browser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class controls the creation of a Server Certificate.
 */
public class CreateServerCertWizard extends Task {

   private AuthenticationBroker m_broker;
   private NDSNamespace m_ndsNamespace;
   private ObjectEntry m_treeOE;
   private ObjectEntry m_userOE;

   private String   m_selectedServer = "";
   private String   m_certificateType = "";
   private String   m_nickname = "";
   private String   m_creationMethod = "";
   private String   m_signingCA = "";
   private String   m_keySize = "";
   private String   m_keyType = "";
   private String   m_keyUsageData = "false";
   private String   m_keyUsageKey = "true";
   private String   m_keyUsageDigital = "true";
   private String   m_keyUsageCertSign = "false" ;
   private String   m_keyUsageCRLSign = "false" ;
   private String   m_keyUsageExtension = "false" ;
   private String   m_keyAllow = "true";
   private String   m_trustedRoot = null;
   private byte[]   m_pkcs12Data = null;
   private String   m_pkcs12Password = null;
   private String   m_maxKeySize = "";
   private String   m_subjectName = "";
   private String   m_encodeNamesUTF8 = "true";
   private String   m_dirName = "";
   private String   m_treeName = "";
   private String   m_includeAlternativeName = "true";
   private String   m_ndsName = "";
   private String   m_signatureAlgorithm = "";
   private ArrayList   m_signatureAlgorithms = null;
   private String   m_creationResults = "";
   private String   m_errString = "";
   private List     m_alternativeNameTypes = new ArrayList();
   private List     m_alternativeNameNames = new ArrayList();
   private String   m_validityPeriod = "";
   private long     m_certEffectiveDate = 0;
   private long     m_certExpirationDate = 0;
   private long     m_minEffectiveDate = 0;
   private long     m_maxExpirationDate = 0;
   private boolean  m_importCert = false;
   private boolean  m_csr = false;
   private boolean  m_includeExtendedKeyUsage = true;
   private String   m_extendedKeyUsageType = "Server";
   private boolean  m_extKeyUsage_ServerAuth = true;
   private boolean  m_extKeyUsage_UserAuth = false;
   private boolean  m_extKeyUsage_CodeSigning = false;
   private boolean  m_extKeyUsage_EMailProtection = false;
   private boolean  m_extKeyUsage_TimeStamping = false;
   private boolean  m_extKeyUsage_OCSPSigning = false;
   private boolean  m_extKeyUsage_MakeCritical = false;
   private byte[]   m_csrBytes = null;
   private NPKIAPI_IM       m_nativeAPI = null;
   private String   m_csrData = "";
   private String   m_signingServerDN = "";
   private String   m_orgCADN = "";

   private static final String   s_defaultKeySize = "2048";

   private List m_customExtensions = new ArrayList();


   /**
    * Initialize my class 
    */
   public CreateServerCertWizard()
   {
      m_broker = null;
      m_ndsNamespace =  null;
      m_treeOE = null;
      m_userOE = null;

      m_selectedServer = "";
      m_certificateType = "";
      m_nickname = "";
      m_creationMethod = "";
      m_signingCA = "";
      m_keySize = "";
      m_keyType = "";
      m_keyUsageData = "false";
      m_keyUsageKey = "true";
      m_keyUsageDigital = "true";
      m_keyUsageCertSign = "false" ;
      m_keyUsageCRLSign = "false" ;
      m_keyUsageExtension = "false" ;
      m_keyAllow = "true";
      m_trustedRoot = null;
      m_pkcs12Data = null;
      m_pkcs12Password = null;
      m_maxKeySize = "";
      m_subjectName = "";
      m_encodeNamesUTF8 = "false";
      m_dirName = "";
      m_treeName = "";
      m_includeAlternativeName = "true";
      m_ndsName = "";
      m_signatureAlgorithm = "";
      m_signatureAlgorithms = null;
      m_creationResults = "";
      m_errString = "";
      m_alternativeNameTypes = new ArrayList();
      m_alternativeNameNames = new ArrayList();
      m_validityPeriod = "";
      m_certEffectiveDate = 0;
      m_certExpirationDate = 0;
      m_minEffectiveDate = 0;
      m_maxExpirationDate = 0;
      m_importCert = false;
      m_csr = false;
      m_includeExtendedKeyUsage = true;
      m_extendedKeyUsageType = "Server";
      m_extKeyUsage_ServerAuth = true;
      m_extKeyUsage_UserAuth = false;
      m_extKeyUsage_CodeSigning = false;
      m_extKeyUsage_EMailProtection = false;
      m_extKeyUsage_TimeStamping = false;
      m_extKeyUsage_OCSPSigning = false;
      m_extKeyUsage_MakeCritical = false;
      m_csrBytes = null;
      m_nativeAPI = null;
      m_csrData = "";
      m_signingServerDN = "";
      m_orgCADN = "";
   }

   // This is the implementation of the task
   /**
    * Perform the Task for Creating a Server Certificate 
    */
   public boolean execute( TaskContext context, Properties properties )
   {
      String errorMsg = null;
      boolean       ret = false;
      m_errString = null;

      // First, make sure there is an authentication broker.
      HttpServletRequest request = context.getRequest();
      try
      {
         if ( null == m_broker || null == m_nativeAPI )
         {
            m_broker = context.getAuthenticationBroker();

            // Get the tree object entry
            m_treeOE = (ObjectEntry)m_broker.getAPIObject( "NDSNamespace" );
            if ( null == m_treeOE )
            {
               return false;
            }

            // Get the tree name
            m_treeName = m_treeOE.getName();
            if( m_treeName.startsWith(".") )
            {
               m_treeName = m_treeName.substring(1);
            }
            if( m_treeName.endsWith(".") )
            {
               m_treeName = m_treeName.substring( 0, m_treeName.length() - 1 );
            }

            m_ndsNamespace = (NDSNamespace) m_treeOE.getNamespace();

            // Get a handle on the user's authenticated OE.
            m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
            if ( null == m_userOE )
            {
                  return false;
            }

            // Set up a class that connects to the native interfaces.
            if( null == m_nativeAPI )
            {
               m_nativeAPI = new NPKIAPI_IM(context, m_userOE );
            }
      
         }

         // Determine what page is being navigated to
         String action = request.getParameter( "PKI.action" );
         if ( null != action )
         {
            if( "InvokeWizard".equalsIgnoreCase( action ) )
            {
               // Capture the Certificate Type
               m_certificateType = request.getParameter( "PKI.Certificate.Type" );
               if ( null == m_certificateType )
               {
                  D.log( "_____!!!!-----> No certificate type specified. " );
                  return false;
               }
               else
               {
                  ret = true;
               }

            }  // InvokeWizard

            else if( "DoNothing".equalsIgnoreCase( action ) )
            {
               ret = true;
            }

            else if( "HandleNavigation".equalsIgnoreCase( action ) )
            {
               // Write the data from the current page into memory
               String thisPgID = getCurrentPageId( context );

               try
               {
                  saveCurrentPageData(context, thisPgID );
               }
               catch ( PKIException ex )
               {
                  Object[] args2 = { null, null };
                  args2[0] = ex.toString();
                  MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args2, context);
                  try
                  {
                     MiscUtil.setPKIError( context, ex );
                  }
                  catch ( PageException ex2 )
                  {
                  }
                  return false;
               }
               catch ( Exception ex )
               {
                  Object[] args2 = { null, null };
                  args2[0] = ex.toString();
                  MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args2, context);
                  return false;
               }

               // Where to next?
               String btn = getButtonPressed( context );

               if( "WizPB_Finish".equalsIgnoreCase( btn ) )
               {
                  // If this is an import operation, then pass the imported certificate to eDirectory.
                  // Otherwise, create the certificate
                  if ( m_importCert )
                  {
                     importServerKey( context );
                     ret = true;
                  }
                  else
                  {
                     ret = createServerCertificate( context );
                  }

                  // Was this creation a CSR being submitted to an external CA?
                  if( m_csr )
                  {
                     properties.put( "PKI.CSR", m_csrData );
                     eMFrameUtils.setMergeTemplate( context, "PKI.CreateCertWizCSRPg" );
                  }
                  else
                  {            
                     // Get the page to merge
                     String mergeFile = "PKI.CreateCertWizResultsPg";
                     eMFrameUtils.setMergeTemplate( context, mergeFile );
                     setHTTDataForPage( context, mergeFile );
                  }
               }

               else
               {
                  // Determine what the new page is
                  String newPgID = getNewPageId( thisPgID, btn );
     
                  // Get the JSP file to merge
                  String mergeFile = getMergeFile( newPgID );   
                  eMFrameUtils.setMergeTemplate( context, mergeFile );
                  D.log( "newPageId = " + newPgID );
                  D.log( "mergeFile = " + mergeFile );
     
                  // Set the proper attributes into the static HTTPServletRequest
                  setHTTDataForPage( context, newPgID );
                  ret = true;
               }

            }  // HandleNavigation

            else if( "download".equalsIgnoreCase( action ) )
            {
               ret = doDownload( (HttpServletResponse) context.getAttribute( "dev.HttpServletResponse" ), Browser.getInstance( request ) );
               return ret;
            }

            else if( "CreateANewAlternativeName".equalsIgnoreCase( action ) )
            {
               String thisPgID = getCurrentPageId( context );
               ret = addNewItemToCurrentLists(context, request );
               setHTTDataForPage( context, thisPgID );
            }

            else if( "DeleteAnAlternativeName".equalsIgnoreCase( action ) )
            {
               String thisPgID = getCurrentPageId( context );
               ret = deleteItemsFromCurrentLists(context, request );
               setHTTDataForPage( context, thisPgID );               
            }

            else if( "EditAnAlternativeName".equalsIgnoreCase( action ) )
            {
               String thisPgID = getCurrentPageId( context );
               ret = modifyItemInCurrentLists(context, request );
               setHTTDataForPage( context, thisPgID );
            }

            else if( "AddCustomExtension".equalsIgnoreCase( action ) )
            {
               // Add the new extension and close the window
               try
               {
                  ret = addCustomExtension( request );
               }
               catch ( Exception ex )
               {
                  errorMsg = ex.toString();
               }
               request.setAttribute( "CloseWindow", "true" );
            }

            else if( "DeleteCustomExtension".equalsIgnoreCase( action ) )
            {
               String thisPgID = getCurrentPageId( context );
               ret = removeCustomExtension( context,request );
               setHTTDataForPage( context, thisPgID );
            }

            else if( "RefreshPage".equals( action ) )
            {
               String thisPgID = getCurrentPageId( context );
               ret = true;
               setHTTDataForPage( context, thisPgID );
            }

         }      // action

         else
         {
            // The wizard has been invoked -- set the Main Page
            setHTTDataForPage( context, "PKI.CreateCertWizMainPg" );
            ret = true;
         }

         // Make sure the properties to pass are set
         if( null != m_certificateType )
         {
            properties.put( "PKI.Certificate.Type", m_certificateType );
         }
      
         // If we were not successful and an error string was recorded, report it.
         if ( !ret )
         {
            if ( null != m_errString )
            {
               errorMsg = m_errString;
            }
         }
      }
      
      catch ( Exception ex )
      {
         // A PKIException with error code 0 exits without doing anything else.
         if ( ex instanceof PKIException && 0 == ((PKIException) ex).getErrCode() )
         {
            return false;
         }

         // Record the PKI error
         try
         {
            MiscUtil.setPKIError( context, ex );
         }
         catch ( PageException ioe )
         {
         }
         errorMsg = ex.toString();
      }

      finally
      {
         // If any sort of error message has been recorded, save it to the session object
         if ( MiscUtil.hasString( errorMsg ) )
         {
            Object[] args2 = { null, null };
            args2[0] = errorMsg;
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args2, context);
         }
      }

      return ret;
   }

   /**
    *   Actually create the Server Certificate.
    */
   private boolean createServerCertificate( TaskContext context )
   {
      boolean success = true;

      boolean  hostsOrgCA = false;
      // Server certificate creation options
      int      createFlags = 0x1000;
      NPKI_Extension theKeyUsage = null;
      NPKI_ExtAltNames theAlternativeNames = null;
      short    keyUsageBits = 0;
      long     effectiveTime = 0;
      long     expirationTime = 0;

      // Determine what this certificate should be created with
      if ( (null != m_signingCA) && ("External".equalsIgnoreCase( m_signingCA )) )
      {
         // This should be a CSR with an external signer
         createFlags |= 0x114;
         m_csr = true;
      }
      else
      {
         // See if this server hosts the organizational CA
         if ( compareDN( m_signingServerDN, m_selectedServer ) )
         {
            // The selected server hosts the organizational CA
            createFlags |= 0x132;
            hostsOrgCA = true;
         }
         else
         {
            // Another server hosts the organizational CA
            createFlags |= 0x114;
         }
      }

      if ( !m_csr )
      {
         // We don't need the key usage extension for a CSR
         if ( "true".equalsIgnoreCase( m_keyUsageData ) )
         {
            keyUsageBits |= 0x1000;
         }
         if ( "true".equalsIgnoreCase( m_keyUsageKey ) )
         {
            keyUsageBits |= 0x2000;
         }
         if ( "true".equalsIgnoreCase( m_keyUsageDigital ) )
         {
            keyUsageBits |= 0x8000;
         }
         if ( "true".equalsIgnoreCase( m_keyUsageCertSign ) )
         {
            keyUsageBits |= 0x400;
         }
         if ( "true".equalsIgnoreCase( m_keyUsageCRLSign ) )
         {
            keyUsageBits |= 0x200;
         }

         // Create an extension from the above, if there is anything to place
         // in the extension.
         if( 0 == keyUsageBits )
         {
            theKeyUsage = null;
         }
         else
         {
            int keyUsageFlags = 0;
            if( (null != m_keyUsageExtension) && ("true".equalsIgnoreCase( m_keyUsageExtension ) ) )
            {
               // Mark the extension critical
               keyUsageFlags |= 2;
            }
            try
            {
               theKeyUsage = new NPKI_Extension( keyUsageFlags, keyUsageBits );
            }
            catch ( IOException ex )
            {
               theKeyUsage = null;
            }
         }
      }

      // Create the Alternative Names
      if( 0 != m_alternativeNameNames.size() )
      {
         try
         {
            theAlternativeNames = new NPKI_ExtAltNames( 0 );
         }
         catch( IOException ex )
         {
            Object[] args = {null, null};
            args[0] = ex.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
            return false;
         }

         for( int ii = 0; ii < m_alternativeNameNames.size(); ii++ )
         {
            String nameString = (String)m_alternativeNameNames.get( ii );
            int nameType = 0;

            // Fill in a particular alternative name
            if ( "Directory".equals( m_alternativeNameTypes.get( ii ) ) )
            {
               // Directory names must be absolute
               nameType = 4;
               
               if( (null != nameString) && !(nameString.startsWith(".")) )
               {
                  nameString = "." + nameString;
               }
            }
            else if ( "Email".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               nameType = 1;
            }
            else if ( "DNS".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               nameType = 2;
            }
            else if ( "URI".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               nameType = 6;
            }
            else if ( "IP".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               nameType = 7;
            }

            try
            {
               theAlternativeNames.addAltName( new NPKI_AltName( (short)nameType, nameString ) );
            }
            catch ( IOException ex )
            {
               Object[] args = {null, null};
               args[0] = ex.toString();
               MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
               return false;
            }
         }
      }

      int nameOptions = 0;
      if (  "true".equalsIgnoreCase( m_encodeNamesUTF8 ) == true )
      {
         // Encode all DN elements as UTF-8
         nameOptions |= 0x100;
      }

      // Crypto type flags
      int cryptoType = 1;

      if ( m_csr )
      {
         // Make sure the effective and expiration dates are blank for a CSR
         effectiveTime = 0;
         expirationTime = 0;
      }
      else
      {
         effectiveTime = m_certEffectiveDate  / 1000;
         expirationTime = m_certExpirationDate  / 1000;
      }

      // Set the key flags here
      int keyFlags = 2;
      int altKeyFlags = 256;

      if ( "true".equalsIgnoreCase( m_keyAllow ) == true )
      {
         // Allow the key to be exported
         keyFlags |= 4;
         altKeyFlags |= 0x10000;
      }

      // Create a default alternative name for the key
      NPKI_Extension myAltKeyName = new NPKI_Extension( altKeyFlags );

      // Get the key size as an Integer
      Integer keySizeInt = new Integer( m_keySize );

      // Finally, retrieve any custom extensions
      NPKI_ASN1_Extensions extensions;
      try
      {
         extensions = new NPKI_ASN1_Extensions();
         if( 0 != m_customExtensions.size() )
         {
            for ( int ii = 0; ii < m_customExtensions.size(); ii++ )
            {                  
               CustomExtension myExtension = (CustomExtension) m_customExtensions.get( ii );
               extensions.addExtension(  new NPKI_Extension( 0, myExtension.m_extension) );
            }
         }

         // Check whether extended key usage extensions need to be added to this certificate
         checkExtendedKeyUsage(extensions);

         if ( 0 == extensions.getNumberOfExtensions() )
         {
            extensions = null;
         }
      }
      catch ( IOException ex )
      {
         D.log(ex);
         extensions = null;
         Object[] args = {null, null};
         args[0] = ex.toString();
         MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
         return false;
      }

      // Attempt the call to create the certificate
      m_creationResults = StringUtil.getString( "FAIL", context );
      try
      {
         // Make sure the Subject Name starts with a "."
         if ( !(m_subjectName.startsWith( "." )) )
         {
            m_subjectName = "." + m_subjectName;
         }

         // NICI seems to need certain elements fully delimited.
         // We need to look through the nickname and see if there are any
         // unadorned dots in there, and if so, change them so that they
         // escape properly (put a backslash in front of the dot).
         int dotpos = MiscUtil.findDotIndex( m_nickname );
         while ( -1 != dotpos )
         {
                m_nickname = m_nickname.substring(0, dotpos) + "\\" + m_nickname.substring(dotpos, m_nickname.length());
                dotpos = MiscUtil.findDotIndex(m_nickname);
         }

         m_nativeAPI.createServerCertificate( m_selectedServer,
                    m_csr ? null : m_signingServerDN,
                    m_nickname, 
                    cryptoType,
                    keySizeInt,
                    m_subjectName,
                    MiscUtil.signatureAlgorithmToConstant(m_signatureAlgorithm),
                    nameOptions,
                    (int) effectiveTime,
                    (int) expirationTime,
                    createFlags,
                    keyFlags,
                    theKeyUsage,
                    null,
                    theAlternativeNames,
                    myAltKeyName,
                    extensions );

         // If we created a CSR, keep its data so it can be shown to the user.
         if ( m_csr )
         {
            m_csrBytes = m_nativeAPI.csrInfo();
            m_csrData = new String( m_csrBytes );
         }
         else if (!hostsOrgCA)
         {
             // Selected Server did not host OrgCA
             m_orgCADN = m_nativeAPI.findOrganizationalCA();
             byte[] bb = m_nativeAPI.getCACertificates( m_orgCADN,16,null,null);
             byte[] cb = m_nativeAPI.certInfo();
             m_nativeAPI.certificateList(null ,1);
             m_nativeAPI.certificateList(cb,2);
             int cnt = m_nativeAPI.certificateList(bb,18);
             m_nativeAPI.storeServerCertificatesFromCertificateList(m_selectedServer,m_nickname,0,cnt);
         }
         m_creationResults = StringUtil.getString( "SUCCESS", context );
      }
      catch ( NPKI_Exception ex )
      {
         int errcode = ex.getErrCode();
         if ( -602 == errcode )
         {
            // Report this error code as -1234
            errcode = -1234;
         }

         // Explain what happened
         m_creationResults = errcode + ": " + StringUtil.getErrorString( errcode, context );
         Object[] args = {null, null};
         args[0] = errcode + ": " + StringUtil.getErrorString( ex.getErrCode(), context );
         MiscUtil.setErrorMsg("SERVER_CERT_CREATE_ERROR", "SERVER_CERT_CREATE_ERROR_MSG", args, context);
         success = false;
         try
         {
            MiscUtil.setPKIError( context, ex );
         }
         catch ( PageException pe )
         {
         }
      }
      finally
      {
         // Clear the certificate list
         try
         {
            m_nativeAPI.certificateList(null,1);
         }
         catch (Throwable tt)
         {
         }
      }

      return success;
   }

   /**
    * Check if extended key usage extensions need to be added to this certificate
    */
   private void checkExtendedKeyUsage(NPKI_ASN1_Extensions extensions)
   {
      if( m_includeExtendedKeyUsage )
      {
         try
         {
            NPKITcertificate tcert = new NPKITcertificate();
            byte[][] extKeyData = new byte[1][];
            int      usageOID = 0;
            int      mustBeCritical = 0;

            if ("Any".equals(m_extendedKeyUsageType))
            {
               usageOID = 1;
            }
            else // must be Server
            {
               // set checked key usage flags
               if (m_extKeyUsage_ServerAuth)
               {
                  usageOID |= 2;
               }
               if (m_extKeyUsage_UserAuth)
               {
                  usageOID |= 4;
               }
               if (m_extKeyUsage_CodeSigning)
               {
                  usageOID |= 8;
               }
               if (m_extKeyUsage_EMailProtection)
               {
                  usageOID |= 0x10;
               }
               if (m_extKeyUsage_TimeStamping)
               {
                  usageOID |= 0x20;
               }
               if (m_extKeyUsage_OCSPSigning)
               {
                  usageOID |= 0x40;
               }
               if (m_extKeyUsage_MakeCritical)
               {
                  mustBeCritical = 1;
               }
            }
            // done with values from UI, move on to add to extensions to use
            tcert.createContext();
            tcert.encodeExtendedKeyUsageExtension(usageOID,
                                                  mustBeCritical,
                                                  extKeyData);

            // add to extensions
            extensions.addExtension(  new NPKI_Extension(0,
                                      extKeyData[0]) );
         }
         catch (NPKI_Exception ex1) // Handle errors from the certificate object
         {
            D.log( ex1 );
            throw new RuntimeException( ex1.toString() );
         }
         catch ( IOException ex2 ) // Handle errors from extensions object
         {
            D.log( ex2 );
         }
         catch ( NullPointerException ex3 ) // Handle null pointer exceptions
         {
            D.log( ex3 );
         }
      }
   }

   /**
    *    Add a custom extension
    */
   private boolean addCustomExtension( HttpServletRequest request ) throws IOException
   {

      boolean success = true;

      // Get the Filename and the name of the temporary file
      String thisFileName = request.getParameter( "PKI.CustomExtension.Filename" );
      String tempFileName = MiscUtil.getUploadedFile( request, "PKI.CustomExtension.Filename.tempFile" );

      // Read the file into an array of bytes
      byte[] thisFileContents = MiscUtil.readByteFile( tempFileName );

      // Delete the temporary file
      MiscUtil.deleteFile( tempFileName );

      // Add the new extension to the list
      m_customExtensions.add(  new CustomExtension( thisFileName, thisFileContents ) );

      return( success );

   }

   /**
    *    Remove a custom extension
    */
    private boolean removeCustomExtension(TaskContext context, HttpServletRequest request )
    {

      boolean success = true;

      // Get the list of Indices that were selected
      String indexList = request.getParameter( "PKI.IndexList" );

      if( (null != indexList) && (0 < indexList.length()) )
      {
         // Separate out elements in the list
         String[] objIndices = eMFrameUtils.unpack( indexList, context);

         // Now, remove the elements
         for( int ii = objIndices.length - 1; 0 <= ii; ii-- )
         {
            m_customExtensions.remove( Integer.valueOf( objIndices[ii] ).intValue() );
         }
      }

      // All done
      return ( success );

    }


   //   Process the Getter for the Button Pressed
   private static String getButtonPressed(TaskContext context)
   {
      HttpServletRequest request = context.getRequest();
      return request.getParameter( "Wiz_Hidden_PB_Navigation" );
   }

   //   Process the Getter for the page ID
   private static String getCurrentPageId(TaskContext context)
   {
      HttpServletRequest request = context.getRequest();
      return request.getParameter( "Wiz_Hidden_PanelID" );
   }


   //   Process the Getter method to get the merge file given a Page ID
   private static String getMergeFile( String pageId )
   {
      // At present, the JSP filenames are the same as the Page IDs
      return( pageId );
   }

   //   Process the Getter method to get the new Page ID given the old
   private String getNewPageId( String pageId, String btn )
   {
      String newPgID = null;

      D.log( "getNewPageId:     pageId = " + pageId );
      D.log( "getNewPageId: btnPressed = " + btn );

      newPgID = "PKI.UnknownPage";      // Default to an unknown page for input

      if ( "PKI.CreateCertWizMainPg".equalsIgnoreCase( pageId ) )
      {
         // Regardless of which button was hit, we will advance to the CA page,
         // the PKCS#12 identity import panel or the Finish Panel, depending on
         // the creation method.
         if ( !MiscUtil.hasString( m_creationMethod ) )
         {
            newPgID = "PKI.Unknown";
         }
         // Was a "Custom" type specified?
         else if ( "Custom".equalsIgnoreCase( m_creationMethod ) )
         {
            newPgID = "PKI.CreateCertWizCASignPg";
         }
         // Was an "Import" type specified?
         else if ( "Import".equalsIgnoreCase( m_creationMethod ) )
         {
            newPgID = "PKI.CreateCertWizImportPkcs12Pg";
         }
         else 
         {
            newPgID = "PKI.CreateCertWizFinishPg";
         }
      }

      else if ( "PKI.CreateCertWizCASignPg".equalsIgnoreCase( pageId ) )
      {
         if ( "WizPB_Next".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizKeyPg";
         }
         else if ( "WizPB_Back".equalsIgnoreCase( btn ) )
         {
            m_importCert = false;   // Just to make sure if the user changed their
                                    // mind on this screen.
            newPgID = "PKI.CreateCertWizMainPg";
         }
      }

      else if ( "PKI.CreateCertWizKeyPg".equalsIgnoreCase( pageId ) )
      {
         if ( "WizPB_Next".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizParmsPg";
         }
         else if ( "WizPB_Back".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizCASignPg";
         }
      }

      else if ( "PKI.CreateCertWizParmsPg".equalsIgnoreCase( pageId ) )
      {
         if ( "WizPB_Next".equalsIgnoreCase( btn ) )
         {
            D.log( "getNewPageId: m_signingCA = " + m_signingCA );
            // If the CA used for signing was external, goto the finish panel
            if ( (null != m_signingCA) && ("external".equalsIgnoreCase( m_signingCA )) )
            {
               newPgID = "PKI.CreateCertWizFinishPg";
            }
            else
            {
               newPgID = "PKI.CreateCertWizTrustedRootPg";
            }
         }
         else if ( "WizPB_Back".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizKeyPg";
         }
      }
      
      else if ( "PKI.CreateCertWizTrustedRootPg".equalsIgnoreCase( pageId ) )
      {
         if ( "WizPB_Next".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizFinishPg";
         }
         else if ( "WizPB_Back".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizParmsPg";
         }
      }
      
      else if ( "PKI.CreateCertWizFinishPg".equalsIgnoreCase( pageId ) )
      {
         // Where we go back to from the finish page depends on the type of
         // identity was created.  Naturally, there's no next button.
         if ( MiscUtil.hasString( m_creationMethod ) && "Custom".equalsIgnoreCase( m_creationMethod ) )
         {
            // If the CA used for signing was external, goto the parameters panel
            if ( (null != m_signingCA) && ("External".equalsIgnoreCase( m_signingCA )) )
            {
               newPgID = "PKI.CreateCertWizParmsPg";
            }
            else
            {
               newPgID = "PKI.CreateCertWizTrustedRootPg";
            }
         }

         else
         {
            // This goes to the main page in all other cases
            newPgID = "PKI.CreateCertWizMainPg";
         }
      }
      
      else if ( "PKI.CreateCertWizImportPkcs12Pg".equalsIgnoreCase( pageId ) )
      {
         if ( "WizPB_Back".equalsIgnoreCase( btn ) )
         {
            newPgID = "PKI.CreateCertWizMainPg";
         }
      }
      
      D.log( "getNewPageId:  newPageId = " + newPgID );
      return newPgID;

   }

   //   Save the data from the current page into memory
   private void saveCurrentPageData( TaskContext context, String pageId ) throws PKIException, FileNotFoundException, IOException
   {
    
      HttpServletRequest request = context.getRequest();

      // Based on the page we're on, deposit the HTTP data for that page
      if ( "PKI.CreateCertWizMainPg".equalsIgnoreCase( pageId ) )
      {
         saveMainData( context );
      }

      else if ( "PKI.CreateCertWizCASignPg".equalsIgnoreCase( pageId ) )
      {
         m_signingCA = request.getParameter( "PKI.CA.Sign" );

         // If the user signed this externally, skip the extended key usage stuff
         if ( (null != m_signingCA) && ("external".equalsIgnoreCase( m_signingCA )) )
         {
            m_includeExtendedKeyUsage = false;
         }
         else
         {
            initializeCAValues( context );
         }
      }
      
      else if ( "PKI.CreateCertWizKeyPg".equalsIgnoreCase( pageId ) )
      {
         saveKeyData( context );
      }
      
      else if ( "PKI.CreateCertWizParmsPg".equalsIgnoreCase( pageId ) )
      {
         saveParmsData( context );
      }
      
      else if ( "PKI.CreateCertWizTrustedRootPg".equalsIgnoreCase( pageId ) )
      {
         m_trustedRoot = request.getParameter( "PKI.TrustedRoot" );
      }
      
      else if ( "PKI.CreateCertWizImportPkcs12Pg".equalsIgnoreCase( pageId ) )
      {
         saveImportData( context );
         m_importCert = true;
      }
   }

   /**
    *   Add the currently-selected server object entry to the history list.
    */
   private void saveServerToHistory(TaskContext context)
   {
      try 
      {
        ObjectEntry oe = m_ndsNamespace.getObjectEntry( m_treeOE,  m_selectedServer );
        context.addToHistory( oe );
      } 
      catch (SPIException ex) 
      {
      }
   }

   // Save the data from the main page
   private void saveMainData( TaskContext context ) throws PKIException
   {

      HttpServletRequest request = context.getRequest();
      // Save the selected server and the certificate nickname
      m_selectedServer = request.getParameter( "PKI.Selected.Server.Name" );
      m_nickname = request.getParameter( "PKI.Certificate.Nickname" );
      m_creationMethod = request.getParameter( "PKI.Creation.Method" );

      // Update the history list to include this object entry
      saveServerToHistory( context );

      // Check to make sure that this is not a duplicate nickname
      String nameAndServer = m_nickname + " - " + m_selectedServer;
      try
      {
         m_ndsNamespace.getObjectEntry( m_treeOE, nameAndServer );
         throw new PKIException( StringUtil.getString("NICKNAME_ERROR_MSG", context) );
      }
      catch( SPIException ex )
      {
         // No object entry by this name -- that is what we hoped for.
      }

      // Initialize the default values
      initializeDefaultValues( context );

      // For the standard creation method, get the CA data now.
      if ( (null != m_creationMethod) && ("Standard".equalsIgnoreCase( m_creationMethod )) )
      {
         initializeCAValues( context );
      }

      return;
   }

   // Save information from the key page
   private void saveKeyData( TaskContext context )
   {

      // Set all defaults to false -- for any checkbox that is not currently set, this will be the right value.
      m_keyUsageData = "false";
      m_keyUsageKey = "false";
      m_keyUsageDigital = "false";
      m_keyUsageCertSign = "false" ;
      m_keyUsageCRLSign = "false" ;
      m_keyUsageExtension = "false";
      m_keyAllow = "false";

      HttpServletRequest request = context.getRequest();
      
      // Save the attributes on this page.

      m_keySize = request.getParameter( "PKI.Key.Size" );

      m_keyType = request.getParameter( "PKI.Key.Type" );

      String key_usage_data = "";
      if ( null != (key_usage_data = request.getParameter( "PKI.Key.Usage.Data" )) )
      {
         m_keyUsageData = key_usage_data;
      }

      String key_usage_key = "";
      if ( null != (key_usage_key = request.getParameter( "PKI.Key.Usage.Key" )) )
      {
         m_keyUsageKey = key_usage_key;
      }

      String key_usage_digital = "";
      if ( null != (key_usage_digital = request.getParameter( "PKI.Key.Usage.Digital" )) )
      {
         m_keyUsageDigital = key_usage_digital;
      }

      String key_usage_certSign = "";
      if ( null != (key_usage_certSign = request.getParameter( "PKI.Key.Usage.CertSigning" )) )
      {
         m_keyUsageCertSign = key_usage_certSign;
      }

      String key_usage_crlSign = "";
      if ( null != (key_usage_crlSign = request.getParameter( "PKI.Key.Usage.CRLSigning" )) )
      {
         m_keyUsageCRLSign = key_usage_crlSign;
      }

      String key_usage_extension = "";
      if ( null != (key_usage_extension = request.getParameter( "PKI.Key.Usage.Extension" )) )
      {
         m_keyUsageExtension = key_usage_extension;
      }

      String key_allow = "";
      if ( null != (key_allow = request.getParameter( "PKI.Key.Allow" )) )
      {
         m_keyAllow = key_allow;
      }

      m_includeExtendedKeyUsage = ( null != request.getParameter( "ExtendedKeyUsage" ));

       m_extendedKeyUsageType = request.getParameter("PKI.ExtKeyUsage.Type");
       m_extKeyUsage_ServerAuth = ( null != request.getParameter("ExtendedKeyUsage_ServerAuth"));
       m_extKeyUsage_UserAuth = ( null != request.getParameter("ExtendedKeyUsage_UserAuth"));
       m_extKeyUsage_CodeSigning = ( null != request.getParameter("ExtendedKeyUsage_CodeSigning"));
       m_extKeyUsage_EMailProtection = ( null != request.getParameter("ExtendedKeyUsage_EMailProtection"));
       m_extKeyUsage_TimeStamping = ( null != request.getParameter("ExtendedKeyUsage_TimeStamping"));
       m_extKeyUsage_OCSPSigning = ( null != request.getParameter("ExtendedKeyUsage_OCSPSigning"));
       m_extKeyUsage_MakeCritical = ( null != request.getParameter("ExtendedKeyUsage_Critical"));

      return;
   }

   // Save information from the parameters page
   private void saveParmsData( TaskContext context )
   {
      HttpServletRequest request = context.getRequest();

      // Save the data
      // An unchecked box is not sent, so default to "false".
      m_includeAlternativeName = "false";
      String includeAlternativeName = request.getParameter( "PKI.IncludeAlternativeName" );
      if ( null != includeAlternativeName )
      {
         m_includeAlternativeName = includeAlternativeName;
      }


      m_subjectName = request.getParameter( "PKI.SubjectName" );
      m_ndsName = request.getParameter( "PKI.NDSName" );
      m_encodeNamesUTF8 = request.getParameter( "PKI.EncodeUTF8" );
      if ( null == m_encodeNamesUTF8 )
      {
         // If the checkbox isn't available, assume false
         m_encodeNamesUTF8 = "false";
      }
      m_signatureAlgorithm = request.getParameter( "PKI.SignatureAlgorithm" );
      D.log("Signature algorithm is: " + m_signatureAlgorithm );
      m_validityPeriod = request.getParameter( "PKI.ValidityPeriod" );

      String requestedEffectiveDate = request.getParameter( "PKI.EffDateString" );
      if ( null != requestedEffectiveDate )
      {
         GregorianCalendar gcal = new GregorianCalendar();
         gcal.setTime( new Date( Long.parseLong( requestedEffectiveDate ) ) );
         m_certEffectiveDate = gcal.getTime().getTime();
      }

      String requestedExpirationDate = request.getParameter( "PKI.ExpDateString" );
      if ( null != requestedExpirationDate )
      {
         GregorianCalendar gcal = new GregorianCalendar();
         gcal.setTime( new Date( Long.parseLong( requestedExpirationDate ) ) );
         m_certExpirationDate = gcal.getTime().getTime();
      }

      return;
   }


   // Save the Data from the import page
   private void saveImportData( TaskContext context ) throws FileNotFoundException, IOException
   {
      HttpServletRequest request = context.getRequest();

      // Get the name of the uploaded temporary file
      String tempFileName = MiscUtil.getUploadedFile( request, "PKI.Filename.tempFile" );

      // Read the file into a byte array
      if( MiscUtil.hasString( tempFileName ) )
      {
         m_pkcs12Data = MiscUtil.readFile( tempFileName );
         MiscUtil.deleteFile( tempFileName );
      }

      m_pkcs12Password = request.getParameter("PKI.Password");
      m_importCert = true;

   }


   // Set all attributes for a given page into HTTP Attributes such that they can be merged into the page
   private void setHTTDataForPage( TaskContext context, String pageId )
   {
      HttpServletRequest request = context.getRequest();

      // Establish attributes for all possible pages
      if ( "PKI.CreateCertWizMainPg".equalsIgnoreCase( pageId ) )
      {
         if ( null != m_nickname )
         {
            request.setAttribute( "PKI.Certificate.Nickname", m_nickname );
         }
         if ( null != m_creationMethod )
         {
            request.setAttribute( "PKI.Creation.Method", m_creationMethod );
         }
         if ( null != m_selectedServer )
         {
            request.setAttribute( "PKI.Selected.Server.Name", m_selectedServer );
         }
      }

      else if ( "PKI.CreateCertWizCASignPg".equalsIgnoreCase( pageId ) )
      {
         if ( null != m_signingCA )
         {
            request.setAttribute( "PKI.CA.Sign", m_signingCA );
         }
      }

      else if ( "PKI.CreateCertWizKeyPg".equalsIgnoreCase( pageId ) )
      {         
         if ( null != m_signingCA )
         {
            request.setAttribute( "PKI.CA.Sign", m_signingCA );
         }
         if ( null != m_keySize )
         {
            request.setAttribute( "PKI.Key.Size", m_keySize );
         }
         if ( null != m_keyType )
         {
            request.setAttribute( "PKI.Key.Type", m_keyType );
         }
         if ( null != m_maxKeySize )
         {
            request.setAttribute( "PKI.Max.Key.Size", m_maxKeySize );
         }
         if ( null != m_keyUsageData )
         {
            request.setAttribute( "PKI.Key.Usage.Data", m_keyUsageData );
         }
         if ( null != m_keyUsageKey )
         {
            request.setAttribute( "PKI.Key.Usage.Key", m_keyUsageKey );
         }
         if ( null != m_keyUsageDigital )
         {
            request.setAttribute( "PKI.Key.Usage.Digital", m_keyUsageDigital );
         }
         if ( null != m_keyUsageCertSign )
         {
            request.setAttribute( "PKI.Key.Usage.CertSigning", m_keyUsageCertSign );
         }
         if ( null != m_keyUsageCRLSign )
         {
            request.setAttribute( "PKI.Key.Usage.CRLSigning", m_keyUsageCRLSign );
         }
         if ( null != m_keyUsageExtension )
         {
            request.setAttribute( "PKI.Key.Usage.Extension", m_keyUsageExtension );
         }
         if ( null != m_keyAllow )
         {
            request.setAttribute( "PKI.Key.Allow", m_keyAllow );
         }

         request.setAttribute( "ExtendedKeyUsage", Boolean.toString( m_includeExtendedKeyUsage ) );
         request.setAttribute( "PKI.ExtKeyUsage.Type", m_extendedKeyUsageType );
         request.setAttribute( "ExtendedKeyUsage_ServerAuth", Boolean.toString( m_extKeyUsage_ServerAuth ) );
         request.setAttribute( "ExtendedKeyUsage_UserAuth", Boolean.toString( m_extKeyUsage_UserAuth ) );
         request.setAttribute( "ExtendedKeyUsage_CodeSigning", Boolean.toString( m_extKeyUsage_CodeSigning ) );
         request.setAttribute( "ExtendedKeyUsage_EMailProtection", Boolean.toString( m_extKeyUsage_EMailProtection ) );
         request.setAttribute( "ExtendedKeyUsage_TimeStamping", Boolean.toString( m_extKeyUsage_TimeStamping ) );
         request.setAttribute( "ExtendedKeyUsage_OCSPSigning", Boolean.toString( m_extKeyUsage_OCSPSigning ) );
         request.setAttribute( "ExtendedKeyUsage_Critical", Boolean.toString( m_extKeyUsage_MakeCritical ) );
      }

      else if ( "PKI.CreateCertWizParmsPg".equalsIgnoreCase( pageId ) )
      {
         if ( null != m_signingCA )
         {
            request.setAttribute( "PKI.CA.Sign", m_signingCA );
         }
         if ( null != m_subjectName )
         {
            request.setAttribute( "PKI.SubjectName", m_subjectName );
         }
         if ( null != m_includeAlternativeName )
         {
            request.setAttribute( "PKI.IncludeAlternativeName", m_includeAlternativeName );
         }
         if ( null != m_ndsName )
         {
            request.setAttribute( "PKI.NDSName", m_ndsName );
         }
         if ( null != m_encodeNamesUTF8 )
         {
            request.setAttribute( "PKI.EncodeUTF8", m_encodeNamesUTF8 );
         }
         if ( MiscUtil.hasString( m_signatureAlgorithm ) )
         {
            D.log("Signature algorithm is: " + m_signatureAlgorithm );
            request.setAttribute( "PKI.SignatureAlgorithm", m_signatureAlgorithm );
         }
         else
         {
            D.log("Signature algorithm not yet specified" );
         }
         request.setAttribute( "PKI.SignatureAlgorithms", m_signatureAlgorithms );
         if ( null != m_validityPeriod )
         {
            request.setAttribute( "PKI.ValidityPeriod", m_validityPeriod );
         }
         request.setAttribute( "PKI.EffDateString",  Long.toString( m_certEffectiveDate ) );
         request.setAttribute( "PKI.ExpDateString", Long.toString( m_certExpirationDate ) );
         request.setAttribute( "PKI.MaximumDate", Long.toString( m_maxExpirationDate ) );
         request.setAttribute( "PKI.MinEffectiveDate", Long.toString( m_minEffectiveDate ) );

         // Add the alternative names
         List typeList = new ArrayList();
         int max = m_alternativeNameNames.size();
         for ( int ii = 0; ii < max; ii++ )
         {
            if ( "Directory".equals( m_alternativeNameTypes.get( ii ) ) )
            {
               typeList.add( ii, StringUtil.getString( "X509_SUBJECT_ALT_NAME_DIRECTORY_NAME_STRING1", context ) );
            }
            else if ( "Email".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               typeList.add( ii, StringUtil.getString( "X509_SUBJECT_ALT_NAME_RFC822_NAME_STRING1", context ) );
            }
            else if ( "DNS".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               typeList.add( ii, StringUtil.getString( "X509_SUBJECT_ALT_NAME_DNS_NAME_STRING1", context ) );
            }
            else if ( "URI".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               typeList.add( ii, StringUtil.getString("X509_SUBJECT_ALT_NAME_UNIFORM_RESOURCE_IDENTIFIER_STRING1", context ) );
            }
            else if ( "IP".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
            {
               typeList.add( ii, StringUtil.getString("X509_SUBJECT_ALT_NAME_IP_ADDRESS_STRING1", context ) );
            }
            else
            {
               typeList.add( ii, StringUtil.getString("X509_SUBJECT_ALT_NAME_OTHER_NAME_STRING1", context ) );
            }
         }

         request.setAttribute( "typeList", m_alternativeNameTypes );
         request.setAttribute( "nameList", m_alternativeNameNames );

         // Add the custom extensions
         List exList = new ArrayList();
         for ( int ii = 0; ii < m_customExtensions.size(); ii++ )
         {
            exList.add( ((CustomExtension)m_customExtensions.get( ii )).m_fileName );
         }
         request.setAttribute( "exList", exList );
      }

      else if ( "PKI.CreateCertWizTrustedRootPg".equalsIgnoreCase( pageId ) )
      {
         if ( null != m_trustedRoot )
         {
            request.setAttribute( "PKI.TrustedRoot", m_trustedRoot );
         }
      }


      else if ( "PKI.CreateCertWizImportPkcs12Pg".equalsIgnoreCase( pageId ) )
      {
         // Never write the password back out to the page
         request.setAttribute( "PKI.Password", "" );
      }

      else if ( "PKI.CreateCertWizFinishPg".equalsIgnoreCase( pageId ) )
      {
         // Write details to a finish page
         int    objIndex = 0;
         String nickname = this.m_nickname;
         String nameAndServer = nickname + " - ";
         nameAndServer += m_selectedServer;

         // First line describes the Identity
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.ObjName", context ) );
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", nameAndServer );
         objIndex++;

         // Second line describes the Signing CA
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.SigningCA", context ) );
         // If the CA used for signing was external, note that
         if ( (null != m_signingCA) && ("external".equalsIgnoreCase( m_signingCA )) )
         {
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.External", context ) );
         }
         else
         {
            String caName = null;
            try
            {
               caName = m_nativeAPI.findOrganizationalCA();
            }
            catch ( NPKI_Exception ex0 )
            {
               caName = StringUtil.getString("TREE_CA_SIGNER_BTN", context);
            }
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", caName );
         }
         objIndex++;

         // Third line is the Nickname
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.CertName", context ) );
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", this.m_nickname );
         objIndex++;

         // Fourth line is the server name
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.ForServer", context ) );
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", m_selectedServer );
         objIndex++;

         // Fifth line is the key size
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.KeySize", context ) );
         String keysizeString = StringUtil.getFormattedString( "KS_BITS", new Object[]{m_keySize}, context );
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", keysizeString );
         objIndex++;

         // If the CA used for signing was not external, describe the key usage flags
         if ( !((null != m_signingCA) && ("external".equalsIgnoreCase( m_signingCA )))  )
         {
            // Next lines are for the key usage
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "KEY_USAGE", context ) );
            if ( 0 == m_keyUsageData.compareToIgnoreCase( "false" ) &&
                 0 == m_keyUsageKey.compareToIgnoreCase( "false" ) &&
                 0 == m_keyUsageDigital.compareToIgnoreCase( "false" ) &&
                 0 == m_keyUsageCertSign.compareToIgnoreCase( "false" ) &&
                 0 == m_keyUsageCRLSign.compareToIgnoreCase( "false" ) )
            {
               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.Unspecified", context ) );
               objIndex++;
            }
            else
            {
               if ( 0 == m_keyUsageData.compareToIgnoreCase( "true" ) )
               {
                  request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.EncData", context ) );
                  objIndex++;
               }
               if ( 0 == m_keyUsageKey.compareToIgnoreCase( "true" ) )
               {
                  request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.EncKey", context ) );
                  objIndex++;
               }
               if ( 0 == m_keyUsageDigital.compareToIgnoreCase( "true" ) )
               {
                  request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.DigSign", context ) );
                  objIndex++;
               }
               if ( 0 == m_keyUsageCertSign.compareToIgnoreCase( "true" ) )
               {
                  request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.CertSign", context ) );
                  objIndex++;
               }
               if ( 0 == m_keyUsageCRLSign.compareToIgnoreCase( "true" ) )
               {
                  request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.CRLSign", context ) );
                  objIndex++;
               }
            }
         }

         // Next line is the Subject Name
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.SubjName", context ) );
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", m_subjectName );
         objIndex++;

         // Next line is the encoding
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.UTF8Encoding", context ) );
         if ( "true".equalsIgnoreCase( m_encodeNamesUTF8 ) )
         {
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.yes", context ) );
         }
         else
         {
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.no", context ) );
         }
         objIndex++;

         // Next line is the Signature Algorithm
         request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.SigAlg", context ) );
         if ( null == m_signatureAlgorithm )
         {
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.AlgSHA", context ) );
         }
         else
         {
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", m_signatureAlgorithm );
         }
         objIndex++;

         // If the CA used for signing was not external, describe the effective and expiration dates,
         // and the trusted root
         if ( !((null != m_signingCA) && ("external".equalsIgnoreCase( m_signingCA ))) )
         {
            // Effective date
            String certEffectiveString = Long.toString( m_certEffectiveDate );
            String certExpirationString = Long.toString( m_certExpirationDate );
            
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.EffDate", context ) );
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Type",  "DateStringInMilliseconds" );
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", certEffectiveString );
            objIndex++;

            // Expiration date
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.ExpDate", context ) );
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Type",  "DateStringInMilliseconds" );
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", certExpirationString );
            objIndex++;

            // Trusted Root
            request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.TrustRoot", context ) );
            if ( (null != m_trustedRoot) && ("NovellRoot".equalsIgnoreCase( m_trustedRoot )) )
            {
               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.GlobalRoot", context ) );
            }
            else
            {
               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", StringUtil.getString( "PKI.Wiz.Finish.OrgRoot", context ) );
            }
            objIndex++;

            // Add the alternative names
            List typeList = new ArrayList();
            int max = m_alternativeNameNames.size();
            for ( int ii = 0; ii < max; ii++ )
            {
               if ( "Directory".equals( m_alternativeNameTypes.get( ii ) ) )
               {
                  typeList.add( ii, StringUtil.getString( "X509_SUBJECT_ALT_NAME_DIRECTORY_NAME_STRING1", context ) );
               }
               else if ( "Email".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
               {
                  typeList.add( ii, StringUtil.getString( "X509_SUBJECT_ALT_NAME_RFC822_NAME_STRING1", context ) );
               }
               else if ( "DNS".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
               {
                  typeList.add( ii, StringUtil.getString( "X509_SUBJECT_ALT_NAME_DNS_NAME_STRING1", context ) );
               }
               else if ( "URI".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
               {
                  typeList.add( ii, StringUtil.getString("X509_SUBJECT_ALT_NAME_UNIFORM_RESOURCE_IDENTIFIER_STRING1", context ) );
               }
               else if ( "IP".equalsIgnoreCase( (String)m_alternativeNameTypes.get( ii ) ) )
               {
                  typeList.add( ii, StringUtil.getString("X509_SUBJECT_ALT_NAME_IP_ADDRESS_STRING1", context ) );
               }
               else
               {
                  typeList.add( ii, StringUtil.getString("X509_SUBJECT_ALT_NAME_OTHER_NAME_STRING1", context ) );
               }

               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  typeList.get( ii ) );
               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", m_alternativeNameNames.get( ii ) );
               objIndex++;
            }

            // Add the custom extensions
            for ( int ii = 0; ii < m_customExtensions.size(); ii++ )
            {
               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Name",  StringUtil.getString( "PKI.Wiz.Finish.ExtensionFile", context ) );
               request.setAttribute( "PKI.Parameter." + new Integer(objIndex) + ".Value", ((CustomExtension)m_customExtensions.get( ii )).m_fileName );
               objIndex++;
            }
         }

         // Now set the total number of parameters
         request.setAttribute( "PKI.NumParameters", String.valueOf(objIndex) );
      }


      else if ( "PKI.CreateCertWizResultsPg".equalsIgnoreCase( pageId ) )
      {
         // There was only one item that was modified to complete the operation
         request.setAttribute( "PKI.WizPage.Type", "Server" );
         request.setAttribute( "PKI.NumResults", Integer.toString( 1 ) ); 
         request.setAttribute( "PKI.Result." + Integer.toString( 0 ) + ".ObjName",  m_ndsName );
         request.setAttribute( "PKI.Result." + Integer.toString( 0 ) + ".Value", m_creationResults );
      }

   }


   /**
    * Check to see if I ought to run
    *
    */
   public static void shouldRun(HttpServletRequest request, String taskDataURL) throws Exception
   {
      MiscUtil.shouldTaskRun(request, taskDataURL);
   }


   // Helper method to initialize any CA Values
   private void initializeCAValues( TaskContext context ) throws PKIException
   {
      // Get the name of the organizational CA
      String orgCA = null;
      try
      {
         orgCA = m_nativeAPI.findOrganizationalCA();
      }
      catch ( NPKI_Exception ex )
      {
         MiscUtil.setPKIErrorNoThrow( context, ex );
         D.log( ex );
         throw MiscUtil.newException( ex.getErrCode(), context );
      }

      // Get the name of the server that hosts the CA
      String caServer = null;
      try
      {
         caServer = m_nativeAPI.getHostServerDN( orgCA );
      }
      catch ( NPKI_Exception ex )
      {
         MiscUtil.setPKIErrorNoThrow( context, ex );
         D.log( ex );
         throw MiscUtil.newException( ex.getErrCode(), context );
      }
      m_signingServerDN = caServer;    // Keep this value around always

      // Get a list of signature algorithms that can be used
      Integer supportedSignatureAlgs = new Integer( 0 );
      Integer serverStartTime = new Integer( 0 );
      Integer serverExpireTime = new Integer( 0 );
      Integer caFlags = new Integer( 0 );
      try
      {
         m_nativeAPI.getServerInfo( caServer,
                           3,
                           null,
                           supportedSignatureAlgs,
                           serverStartTime,
                           serverExpireTime,
                           caFlags,
                           null,
                           null,
                           null );
         m_signatureAlgorithms = MiscUtil.getSupportedAlgorithms( supportedSignatureAlgs );
      }
      catch( NPKI_Exception ex )
      {
         try
         {
            MiscUtil.setPKIError( context, ex );
         }
         catch ( PageException ex2 )
         {
         }
         throw MiscUtil.newException( ex.getErrCode(), context );
      }

      if ( 1 != caFlags.intValue() )
      {
         D.log( caServer + " does not host the Organizational CA." );
      }

      // Now we can set the effective date and expiration date, using the
      // CA server's current time if it can be read.
      boolean useServerTime = true;

      Integer currentServerTime = null;
      try
      {
         currentServerTime = new Integer( m_nativeAPI.getServerUTCTime( m_signingServerDN ) );
      }
      catch ( NPKI_Exception ex )
      {
         MiscUtil.setPKIErrorNoThrow( context, ex );
         D.log( ex );
         useServerTime = false;
      }

      // Minimum Effective Date
      m_minEffectiveDate = (serverStartTime.longValue() + (60L)) * 1000L;

      // For the default effective date, use now or the minimum date, whichever is greater.
      GregorianCalendar defaultEffDate = new GregorianCalendar();
      if ( useServerTime )
      {
         defaultEffDate.setTime( new Date( currentServerTime.longValue() * (1000L) ) );
      }

      long maxValue = Math.max( m_minEffectiveDate, defaultEffDate.getTime().getTime() );
      defaultEffDate.setTime( new Date( maxValue ) );

      m_certEffectiveDate = defaultEffDate.getTime().getTime();

      // Maximum Expiration Date
      GregorianCalendar maxExpirationDate = new GregorianCalendar();
      maxExpirationDate.setTime( new Date( (serverExpireTime.longValue() - (60L)) * 1000L ) );
      maxExpirationDate.set( Calendar.SECOND, 0 );
      m_maxExpirationDate = maxExpirationDate.getTime().getTime();

      // For the default expiration date, use either 2 years from the effective date, or the maximum,
      // whichever is lesser.
      GregorianCalendar maxDate = (GregorianCalendar) maxExpirationDate.clone();
      GregorianCalendar defaultExpDate = (GregorianCalendar) defaultEffDate.clone();
      defaultExpDate.set( Calendar.YEAR, defaultEffDate.get( Calendar.YEAR ) + 2 );

      if ( maxDate.after( defaultExpDate ) )
      {
         m_certExpirationDate = defaultExpDate.getTime().getTime();
      }
      else
      {
         m_certExpirationDate = maxDate.getTime().getTime();
      }

      // Initialize the other fields
      m_trustedRoot = null;
      m_signingCA = null;
      m_keyAllow = "true";

      return;
   }


    // Helper method to initialize any default values
    private void initializeDefaultValues( TaskContext context ) throws PKIException
   {

      // Initialize member variables
      m_keyUsageKey = "true";
      m_keyUsageDigital = "true";
      m_keyUsageData = "false";
      m_keyUsageCertSign = "false";
      m_keyUsageCRLSign = "false";

      Integer minKeyLen = new Integer( 0 );
      Integer maxKeyLen = new Integer( 0 );
      Integer keyAlg = new Integer( 0 );
      Integer serverVersion = new Integer( 0 );

      m_customExtensions = new ArrayList();

      // Make sure an entry for the selected server exists.
      ObjectEntry objEntry = null;
      try
      {
         objEntry = m_ndsNamespace.getObjectEntry( m_treeOE,  m_selectedServer );
      }
      catch (SPIException ex)
      {
         context.getRequest().setAttribute("GeneralMsg.MsgBodyPlainText", eMFrameUtils.getLocalizedString("BaseResources","Common.ObjectNotFound", context) );
         context.getRequest().setAttribute("GeneralMsg.MsgBodyBoldText", m_selectedServer );
         context.getRequest().setAttribute("merge", "dev.GenConf");
         throw new PKIException( 0 );
      }

      // Read Key information from CertAdmin
      try
      {
         Integer supportedSignAlgs = new Integer( 0 );
         m_nativeAPI.getServerInfo( m_selectedServer,
                           2,
                           serverVersion,
                           supportedSignAlgs,
                           null,
                           null,
                           null,
                           null,
                           null,
                           null );
         m_signatureAlgorithms = MiscUtil.getSupportedAlgorithms( supportedSignAlgs );

         // Minimum and Maximum Key Size
         m_nativeAPI.getAlgorithmInfo( 1,
                              minKeyLen,
                              maxKeyLen,
                              keyAlg );    
      }
      catch( NPKI_Exception ex )
      {
         try
         {
            MiscUtil.setPKIError( context, ex );
         }
         catch (PageException pex)
         {
         }
         throw MiscUtil.newException( ex.getErrCode(), context );
      }

      // Initialize the alternative name.  This is a special case of a Directory Type
      String selectedServerIP = null;
      String selectedServerDNS = null;
      String selectedServerFilteredName = null;
      String[] myNames = getServerNames( m_selectedServer );

      selectedServerIP = myNames[1];
      selectedServerDNS = myNames[0];
      selectedServerFilteredName  = myNames[2];

      m_dirName = selectedServerFilteredName;

      // Make sure we're an absolute name
      if( (null != m_dirName) && !(m_dirName.startsWith( ".") ) )
      {
         m_dirName = "." + m_dirName;
      }

      // Prefer the DNS name, then the IP address, then the directory name.
      if( null != selectedServerDNS )
      {
         m_subjectName = ".O=" + m_treeName + ".CN=" +selectedServerDNS;
      }
      else if( null != selectedServerIP )
      {
         m_subjectName = ".O=" + m_treeName + ".CN=" +selectedServerIP;
      }
      else if( null != selectedServerFilteredName )
      {
         m_subjectName = selectedServerFilteredName;
      }

      // Determine what the fully typed name is
      try
      {
         // Get the fully typed name and use that as the NDS Name
         objEntry = m_ndsNamespace.getObjectEntry( m_treeOE,  m_selectedServer );
         m_ndsName = m_ndsNamespace.getFullyTypedName( objEntry );
      }
      catch (SPIException ex)
      {
         m_ndsName = null;
      }

      // Install the Directory Name as a Default Alternative Name
      if( (null != m_ndsName) && !thisEntryExists( m_ndsName, "Directory" ) )
      {
         AddDefaultAlternativeName( "Directory", m_ndsName );
      }

      // Set values now available
      if ( (null == m_keySize) || ("".equals( m_keySize )) )
      {
         m_keySize = s_defaultKeySize; 
      }

      // Set the max key size
      m_maxKeySize = maxKeyLen.toString();

      // If the user hasn't entered a signature algorithm yet, go for the default.
      if ( !MiscUtil.hasString( m_signatureAlgorithm ) )
      {
         m_signatureAlgorithm = StringUtil.getString( "PKI.CreateCertWiz.ParmsPanel.SignatureAlgorithm.2", context );
         D.log("Signature algorithm set to: " + m_signatureAlgorithm );
      }

   }


   // Return the DNS name, the IP address and the fully typed directory name of a server
   private String[] getServerNames( String inputName )
   {

      String[] returnValues = new String[3];
      Integer ipInfo = null;

      String[] theIP = new String[1];
      Short numDNSEntries = new Short( Short.parseShort( "0" ) );
      boolean found = false;

      try
      {
         ipInfo = new Integer( m_nativeAPI.getServerIPAndDNSInfo( inputName ) );
         if ( 0 < ipInfo.intValue() )
         {
            for ( int ii = 0; !found && (ii < ipInfo.intValue()); ii++ )
            {
               // Get the IP address and the number of DNS entries for it
               m_nativeAPI.getServerIPAddress( ii,
                                    null,
                                    theIP,
                                    numDNSEntries );
               returnValues[1] = theIP[0];
               theIP[0] = null;
               if ( 0 < numDNSEntries.shortValue() )
               {
                  theIP[0] = m_nativeAPI.getServerDNSName( 0 );
                  returnValues[0] = theIP[0];
                  found = true;
               }
            }
         }
      }
      catch ( Throwable ex )
      {
         // If this fails, oh well - just not as much data
         D.log( "getServerDNS caught: " + ex.toString() );
         D.log( ex );
      }

      try
      {
         // Get the fully typed name and use that as the NDS Name
         ObjectEntry objEntry = m_ndsNamespace.getObjectEntry( m_treeOE,  inputName );
         returnValues[2] = m_ndsNamespace.getFullyTypedName( objEntry );
      }
      catch (SPIException ex)
      {
         D.log( ex );
         returnValues[2] = null;
      }

      return returnValues;

   }


   // Import the PKCS#12 server key
   private void importServerKey( TaskContext context )
   {
      try
      {
         NPKIAPI_IM im = new NPKIAPI_IM( context, m_userOE );
         im.importServerKey( m_selectedServer, m_nickname,
                             m_pkcs12Password, 0, 
                             m_pkcs12Data );
         m_creationResults = StringUtil.getString( "SUCCESS", context );
      }
      catch ( NPKI_Exception ex )
      {
         try
         {
            MiscUtil.setPKIError( context, ex );
         }
         catch ( PageException ex2 )
         {
         }
         m_creationResults = StringUtil.getString( "FAIL", context );
      }

      return;
   }


   // Compare two dot-delimited names ignoring case and ignoring any type
   // prefix up to an equal sign (as in O= or OU=) on each element.
   private static boolean compareDN( String defName, String serverName )
   {
      // Split up the server name
      StringTokenizer defNameTokenizer = new StringTokenizer( defName, "." );
      StringTokenizer srvNameTokenizer = new StringTokenizer( serverName, "." );

      boolean retval = true;

      if( defNameTokenizer.countTokens() != srvNameTokenizer.countTokens() )
      {
         retval = false;
      }

      // Compare each element
      while( defNameTokenizer.hasMoreTokens() && srvNameTokenizer.hasMoreTokens() && retval )
      {
         String defNameElem = defNameTokenizer.nextToken();
         String srvNameElem = srvNameTokenizer.nextToken();

         // Remove the prefixes
         int index = defNameElem.indexOf( "=" );
         if( 0 < index )
         {
            defNameElem = defNameElem.substring( index + 1 );
         }

         index = srvNameElem.indexOf( "=" );
         if( 0 < index )
         {
            srvNameElem = srvNameElem.substring( index + 1 );
         }

         if( !(defNameElem.equalsIgnoreCase( srvNameElem )) )
         {
            retval = false;
         }
      }

      return (retval);
   }

   
   // Class to manage custom extensions
   public class CustomExtension
   {
      public String      m_fileName;
      public byte[]      m_extension;
      
      public CustomExtension( String fileName, byte[] extension )
      {
         m_fileName = fileName;
         m_extension = extension;
      }
   }


   /**
    * Perform the download 
    */
   private boolean doDownload( HttpServletResponse response, Browser b)
   {
      boolean success = true;

      // Make sure the base name is fully delimited.
      String fileName = m_nickname;

      if( fileName.startsWith( "CN=") )
      {
         fileName = fileName.substring(3);
      }

      if ( 0 < fileName.indexOf('.') )
      {
         fileName = fileName.substring(0, fileName.indexOf('.'));
      }
  
      // Add the CSR extension
      fileName += ".csr";

      if( (null != b) && (null != b.getName() ) &&
           ("MSIE".equals( b.getName() ) ||
           ( "NSN".equals( b.getName() ) &&
           ( 5 > Long.parseLong( b.getMajorVersion() )))))
      {
         response.setContentType( "Novell/WebAccess-eMFrameNative" );
      }
      else
      {
         response.setContentType( "application/octet-stream" );
      }

      response.setHeader( "Content-Length", String.valueOf( m_csrBytes.length ) );
      if(( null != b ) && (  "NSN".equalsIgnoreCase( b.getName() ) ||  "MOZILLA".equalsIgnoreCase( b.getName() ) ))
      {
        boolean rfc2231 = true;
        if ( "5".equals( b.getMajorVersion() ) || "6".equals( b.getMajorVersion()))
        {
          rfc2231 =false;
        }
        
        if ( rfc2231 )
        {
          response.setHeader( "Content-Disposition", "attachment; filename=\"" + fileName + "\"" );
        }
        else
        {
          response.setHeader( "Content-Disposition", "attachment; filename=" + fileName );
        }
      }
      else // all others get non-rfc2231 filenames
      {
        response.setHeader( "Content-Disposition", "attachment; filename=" + fileName);
      }

      OutputStream  outStream = null;
      try
      {
         outStream = response.getOutputStream();
         outStream.write( m_csrBytes );
      } 
      catch ( Exception ex ) 
      {
         D.log(ex);
         success = false;
      }
      finally
      {
         try
         {
            if (outStream != null) outStream.close();
         }
         catch (Throwable ex){}
      }
      return success;
   }
   
   /**
    * Add an alternative name
    */
   public void AddDefaultAlternativeName(String namespaceType, String namespaceAddrValue)
   {
     m_alternativeNameNames.add( namespaceAddrValue );
     m_alternativeNameTypes.add( namespaceType );
   }

   
   /**
    * Returns true if this alternative name item exists within this class' list of entries.
    */
   private boolean thisEntryExists( String altNameValue, String altNameType )
   {
      boolean mustStop = false;

      for( int ii = 0; (ii < m_alternativeNameNames.size()) && !mustStop; ii++ )
      {
         String thisName = (String)m_alternativeNameNames.get( ii );
         String thisType = (String)m_alternativeNameTypes.get( ii );

         if( altNameValue.equalsIgnoreCase( thisName ) &&
             altNameType.equalsIgnoreCase( thisType ) )
         {
            mustStop = true;
         }
      }

      return ( mustStop );
   }

   
   /**
    * Add alternative names
    */
   private boolean addNewItemToCurrentLists(TaskContext context, HttpServletRequest request )
   {
      boolean goodAdd = true;
      
      // Create a new item with the requested parameters
      String altNameValue = request.getParameter( "PKI.AltNameValue" ); 
      String altNameType = request.getParameter( "PKI.AltNameType" );

      if( (null != altNameValue) && (null != altNameType) )
      {
      
         // Make sure we are not adding an item already present in the list
         if( thisEntryExists( altNameValue, altNameType ) )
         {
            m_errString = StringUtil.getString( "SUB_ALT_NAME_DUPLICATE_ENTRY", context );
            goodAdd = false;
         }
         else
         {
            // Add the alternative name entry
            m_alternativeNameNames.add( altNameValue );
            m_alternativeNameTypes.add( altNameType );
         }
      }
      else
      {
         m_errString = StringUtil.getString( "SUB_ALT_NAME_UNKNOWN_REASON", context );
         goodAdd = false;
      }

      return( goodAdd );
   }
   
   
   /**
    * Modify one or more items
    */
   private boolean modifyItemInCurrentLists(TaskContext context, HttpServletRequest request )
   {
      boolean goodEdit = true;
      
      // Determine the index of the item to edit -- this must be unique from any other
      // item in the list
      int altNameIndex = Integer.valueOf( request.getParameter( "PKI.AltNameIndex" ) );

      // Get the changed data
      String altNameValue = request.getParameter( "PKI.NewAltNameValue" ); 
      String altNameType = request.getParameter( "PKI.NewAltNameType" );

      // Make sure we are not adding an item already present in the list
      if( thisEntryExists( altNameValue, altNameType ) )
      {
         m_errString = StringUtil.getString( "SUB_ALT_NAME_DUPLICATE_ENTRY", context );
         goodEdit = false;
      }
      else
      {
         // Modify the alternative name entry
         m_alternativeNameTypes.set( altNameIndex, altNameType );
         m_alternativeNameNames.set( altNameIndex, altNameValue );
      }
      
      return( goodEdit );
       
   }
   
   
   /**
    *     Delete one or more items
    */
   private boolean deleteItemsFromCurrentLists(TaskContext context, HttpServletRequest request )
   {
      boolean success = true;

      // Get the list of Indices that were selected
      String indexList = request.getParameter( "PKI.IndexList" );

      if( (null != indexList) && (0 < indexList.length()) )
      {
         // Separate out elements in the list
         String[] objIndices = eMFrameUtils.unpack( indexList, context );

         // Now, remove the elements
         for( int ii = objIndices.length - 1; 0 <= ii; ii-- )
         {
            m_alternativeNameNames.remove( Integer.valueOf( objIndices[ii] ).intValue() );
            m_alternativeNameTypes.remove( Integer.valueOf( objIndices[ii] ).intValue() );
         }
      
      }

      return ( success );

   }

   
}

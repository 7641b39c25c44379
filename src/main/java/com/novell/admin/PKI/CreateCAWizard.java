package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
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
import com.novell.security.japi.pki.NPKI_Exception;
import com.novell.security.japi.pki.NPKI_Extension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class CreateCAWizard extends Task 
{
    //==========================================================================
    // private class used to keep custom extensions
    private static class CustomExtension
    {
    	public String m_fileName;
		 public byte[] m_extension;
    
        CustomExtension(String fileName, byte[] extension)
        {        	
           
           m_fileName = fileName;
           m_extension = (null != extension) ? extension.clone() : null;            
           
        } 
    
    }// end class CustomExtension

    //==========================================================================
    // Member variables we have
    //==========================================================================
    private AuthenticationBroker m_broker;
    private NDSNamespace m_ndsNamespace;
    private ObjectEntry m_userOE;
    private ObjectEntry m_treeOE;
    private String m_certificateType;
    //property -the name of the object to be created
    // User input - from "Main" Panel
    private String m_ndsObjectName;
    //property -chosen radioButton
    // User input - from the first page "Create CA"
    private String m_creationMethod;
    //property -the selected key size
    // User input - from the Key Page
    private String m_keySize;
    //property -
    private String m_keyType = "CertificateAuthority";
    //properties used to store the state of checkboxes
    // User input - from keypage
    private String m_keyUsageData = "false";
    private String m_keyUsageKey = "false";
    private String m_keyUsageDigital = "false";
    private String m_keyUsageCertSign = "true";
    private String m_keyUsageCRLSign = "true";
    private String m_keyUsageExtension = "false";
    private String m_keyAllow = "true";
        
    // property -value for the type of path length being set "Unspecified" or "Restriction"
   private String m_pathLengthType;
    // property
   private String m_pathLength;
    //property -binary data for the PKCS certificate, user inputs a file name
    // User input - from the "Import PKCS 12" Page
   private byte[] m_pkcs12Data;
    //property - User input that goes along with m_pkcs12Data
    // User input - from the "Import PKCS 12" Page
   private String m_pkcs12Password;
    //property -maximum value for a keysize
    // Used to populate the Key Generation Page
   private String m_maxKeySize;      
    //property - Distinguished name of the Organizational CA we create
   private String m_orgCADN;
    //property -text for the subject name field of the page
    // User input - from the above page
   private String m_subjectName;
    //property - name of the object - to be stored in NDS and eDir
    // User input - from the "Main Wizard Page" the name of the Object to be created
   private String m_ndsName;
    //property -true if the user wants to encode the subject and 
    // issuer names of this certificate using UTF8
   private String m_encodeNamesUTF8 = "false";
    //property -signature algorithm for this key
    // User input - from the above page
   private String m_signatureAlgorithm;
    //property -list of signatures algorithms
   private ArrayList m_signatureAlgorithms;
    //property -validity period of the key
    // User input - from the page above
   private String m_validityPeriod;
    //property -minimum effective date (starting validity)
   private long m_minEffectiveDate;
    //property -effective date (starting validity)
   private long m_effectiveDate;
    //property -maximum allowable expiration date
   private long m_maxExpirationDate;
    //property -user-specified expiration date
    // User input - from the above page
   private long m_expirationDate;

   // property -user specified an extended key usage extension
   private boolean m_includeExtendedKeyUsage = false;
    // property -a string indicating the type of extended key usage
   private String m_extendedKeyUsageType = "Custom";

   // properties -boolean indicating the actual type of extended key usage
   private boolean m_extKeyUsage_ServerAuth;
   private boolean m_extKeyUsage_UserAuth;
   private boolean m_extKeyUsage_CodeSigning;
   private boolean m_extKeyUsage_EMailProtection;
   private boolean m_extKeyUsage_TimeStamping;
   private boolean m_extKeyUsage_OCSPSigning;

    // property -user specified the extended key usage extension should
    // be marked as critical
   private boolean m_extKeyUsage_MakeCritical;

    // property -DN of the tree we're currently running against
   private String m_treeName;
    // property -DN of the server we chose to use as our host
   private String m_selectedServer;
   
    private boolean m_keyCrit;   //property- if the Key Usage Exension is to be critical
    private boolean m_basicCrit; //property- if the Basic Constraints Extension is to be critical
    
    // native API access object
   private NPKIAPI_IM m_nativeAPI;
   private static final String s_defaultKeySize = "2048";    // In bits

    // Array of user-specified custom extensions
   private List m_customExtensions = new ArrayList(0);
   
   private NSObject m_nsCertAuthorityObject;

   // properties for CRL Distribution Point configuration
   private boolean m_crlConfigObjectExists;
   private List m_distPtList = new ArrayList(0);      // List of String objects
   private List m_distPtActive = new ArrayList(0);    // List of Boolean objects
   private boolean m_bConfigureCRLObject = false;
   private String m_crlObjectName = "One";
   private String m_crlFilePath = "";
   
   private static final long ONE_THOUSAND = 1000;
   
    //********************************************************************************
    public CreateCAWizard()
    //********************************************************************************
    {
        super();

        // Initialize in response to reuse
        m_broker = null;
        m_ndsNamespace = null;
        m_userOE = null;
        m_treeOE = null;
        m_includeExtendedKeyUsage = false;
        m_extendedKeyUsageType = "Custom";
        m_extKeyUsage_ServerAuth = true;
        m_extKeyUsage_UserAuth = false;
        m_extKeyUsage_CodeSigning = false;
        m_extKeyUsage_EMailProtection = false;
        m_extKeyUsage_TimeStamping = false;
        m_extKeyUsage_OCSPSigning = false;
        m_extKeyUsage_MakeCritical = false;
        m_nsCertAuthorityObject = null;
        m_orgCADN = null;
        m_selectedServer = null;
        m_basicCrit = false;
        m_certificateType = null;
        m_creationMethod = null;
        m_crlConfigObjectExists = false;
        m_effectiveDate = 0;
        m_expirationDate = 0;
        m_keyCrit = false;
        m_keySize = null;
        m_maxExpirationDate = 0;
        m_maxKeySize = null;
        m_minEffectiveDate = 0;
        m_nativeAPI = null;
        m_ndsName = null;
        m_ndsObjectName = null; 
        m_pathLength = null;
        m_pathLengthType = null;
        m_pkcs12Data = null;
        m_pkcs12Password = null;
        m_signatureAlgorithm = null;
        m_signatureAlgorithms = null;
        m_subjectName = null;
        m_treeName = null;
        m_validityPeriod = null;
    }

    //********************************************************************************************
    public boolean execute(TaskContext i_taskContext, Properties i_props)
    //********************************************************************************************
    {
        String ex = null;
        boolean ok = false;
        HttpServletRequest req = i_taskContext.getRequest();

        try 
        {
            if (null == m_broker || null == m_nativeAPI) // First time into the task, or a lookup failed
            {
                m_broker = i_taskContext.getAuthenticationBroker();

                m_treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
                if (null == m_treeOE)
                {
                    return false; // Can we return something more meaningful?
                }

                m_treeName = m_treeOE.getName();
                // first character is a "." if we're offtree
                if ('.' == m_treeName.charAt(0))
                {
                    m_treeName = m_treeName.substring(1);
                }

                // last character is a "." if we're top level
                if ('.' == m_treeName.charAt(m_treeName.length() - 1))
                {
                    m_treeName = m_treeName.substring(0, m_treeName.length() - 1);
                }

                // For communicating with NDS
                m_ndsNamespace = (NDSNamespace)m_treeOE.getNamespace();
                m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
                if (null == m_userOE)
                {
                    return false; // Can we return something more meaningful?
                }

                // For communicating with NPKI
                if (null == m_nativeAPI)
                {
                    m_nativeAPI = new NPKIAPI_IM(i_taskContext, m_userOE);

                    // Is there already an organizational CA in the tree?
                    // If so, jump directly to the modifyObject page
                    m_nsCertAuthorityObject = haveOrganizationalCA(i_taskContext);
                    m_crlConfigObjectExists = false;
                    if (null != m_nsCertAuthorityObject)
                    {
                        String defaultCRL = ViewCRLsPage.readDefaultCRL(m_nsCertAuthorityObject);
                        m_crlConfigObjectExists = MiscUtil.hasString(defaultCRL);

                        // Check to see if the org CA is hosted on a CA server whose
                        // level supports CRL Configuration object creation.
						Integer version = MiscUtil.getCAServerVersion(m_nativeAPI);
						if( m_crlConfigObjectExists ||
							(version.intValue() < 196864) )
                        {
                            // Jump to the modifyObject page
                            jumpToModifyObject(i_taskContext, req);
                            return true;
                        }
                        getDistPtInfo();
                        findAvailableCRLObjectName();
                    }
                }
            }

            // Check to see if the task was invoked,
            // navigate between Panels or if finish was pressed
            String i_action = req.getParameter("PKI.action");

            if (i_action != null)
            {

                if ("InvokeWizard".equalsIgnoreCase(i_action))
                {
                    m_certificateType = req.getParameter("PKI.Certificate.Type");
                    ok = (null != m_certificateType);

                    if (null != m_nsCertAuthorityObject)
                    {
                        // If the org CA is already in the tree, the
                        // CRL Config Object panel is the page we want to see first
						String mergeFile = "PKI.CreateCertWizCRLConfigPg";
						i_taskContext.getRequest().setAttribute("Wiz.MergeFile", mergeFile);
						// RefreshPage get's called after InvokeWizard. So,
						// prepare data for setHTTP call
						setHTTDataForPage(i_taskContext, req, mergeFile);
                    }
                }
                else if ("DoNothing".equalsIgnoreCase(i_action))
                {
                    // DoNothing Action: Does Nothing
                    ok = true;
                }
                else if ("HandleNavigation".equalsIgnoreCase(i_action))
                {
                    String currentPageID = getCurrentPageId(i_taskContext);
                    String buttonPressed = getButtonPressed(i_taskContext);

                    if (saveDataFromCurrentPage(i_taskContext, req, buttonPressed, currentPageID))
                    {
                        if ("WizPB_Finish".equalsIgnoreCase(buttonPressed))
                        {
                            // Do work and return true if successful
                            if ("Import".equalsIgnoreCase(m_creationMethod))
                            {
                                importCAKey(m_selectedServer,
                                            m_ndsObjectName,
                                            m_pkcs12Data,
                                            m_pkcs12Password);

                                // Look up the organizational CA that was just imported
                                m_nsCertAuthorityObject = haveOrganizationalCA(i_taskContext);

                                ok = true;
                            }
                            else
                            {
                                ok = true;

                                // Create the org CA if necessary
                                if (null == m_nsCertAuthorityObject)
                                {
                                    ok = createCA(i_taskContext);
                                }

                                // Create the CRL configuration object, if 
                                // the user opted to create one 
                                if (ok && m_bConfigureCRLObject)
                                {
                                    m_nsCertAuthorityObject = haveOrganizationalCA(i_taskContext);
                                    ok = createCRLConfigObject(i_taskContext);
                                }
                            }

                            if (ok)
                            {
                                // Jump to modifyObject page
                                jumpToModifyObject(i_taskContext, req);
                            }
                        }
                        else
                        { 
                            String newPageID = getNewPageId(currentPageID, buttonPressed);
                            MiscUtil.setMergeTemplate(i_taskContext, getMergeFile(newPageID));
                            //to refresh the page remember all the values
                            setHTTDataForPage(i_taskContext, req, newPageID);

                            ok = true;
                        }
                    }
                    else
                    {
                        ok = true;
                    }
                }
                else if ("AddCustomExtension".equalsIgnoreCase(i_action))
                {
                    try
                    {
                       ok = addCustomExtension(req);
                    } 
                    catch (Exception e)
                    {
                        ex = e.toString();
                    }

                    // Now inform the page that it should close itself
                    req.setAttribute("CloseWindow", "true");
                }
                else if ("DeleteCustomExtension".equalsIgnoreCase(i_action))
                {
                    String currentPageID = getCurrentPageId(i_taskContext);
                    ok = removeCustomExtension(i_taskContext, req);
                    //to refresh the page we need to set the form also
                    setHTTDataForPage(i_taskContext, req, currentPageID);
                }
                else if ("RefreshPage".equals(i_action))
                {
                   // call the execute function again
                   // this happens in cases when page navigation
                   // doens't necessarily happen. For example: in this Wizard,
                   // when user clicks on the Custom radio button, this wizard
                   // merges in a HTML page that contains a variable that is set
                   // to true. However, the page itself changes, not the tree. Therefore
                   // to reflect the change in the look of the page, we need to reinvoke the
                   // execute method.
                   String currentPageID = getCurrentPageId(i_taskContext);
                   ok = true;
                   //consequent partial page postback - we need to set the form values
                   setHTTDataForPage(i_taskContext, req, currentPageID);
                }
                else // Something is wrong here
                {
                    ok = false;
                }
            }
            else
            {
                // If the org CA is already in the tree, the
                // CRL Config Object panel is the page we want to see first
				if (null != m_nsCertAuthorityObject)
                {
					String mergeFile = "PKI.CreateCertWizCRLConfigPg";
					i_taskContext.getRequest().setAttribute("Wiz.MergeFile", mergeFile);
					// RefreshPage, in this case, does not get called. So,
					// prepare data for setHTTP call
					setHTTDataForPage(i_taskContext, req, mergeFile);
				}
                ok = true;
            }

            // Store the certificate type in the request
            if (null != m_certificateType)
            {
               req.setAttribute("PKI.Certificate.Type", m_certificateType);
            }
        }
        catch (Exception e)
        {
            try
            {
            MiscUtil.setPKIError(i_taskContext, e);
            }
            catch (PageException epage)
            {}
            ex = e.toString();
        }

        if (MiscUtil.hasString(ex))
        {
            MiscUtil.setErrorMsg("ERR_TITLE_GENERIC", "ERR_EXCEPTION", 
                                 new Object[]{ex, null}, i_taskContext);
        }
        return ok;
    }// end public boolean execute()

    private boolean createCRLConfigObject(TaskContext i_taskContext)
    {
        boolean ok = true;

        try
        {
            // Create the CRL configuration
            String dn = ViewCRLsPage.createNewCRLConfigObject(m_ndsNamespace,
                                                              m_nativeAPI, 
                                                              m_nsCertAuthorityObject, 
                                                              i_taskContext,
                                                              m_crlObjectName,
                                                              m_crlFilePath,
                                                              m_selectedServer);
            // Configure the distribution points of the CRL Config Object
            if (MiscUtil.hasString(dn))
            {
                for (int i = 0; i < m_distPtList.size(); i++) 
                {
                    Boolean active = (Boolean)m_distPtActive.get(i);
                    if (active.booleanValue())
                    {
                        String url = (String)m_distPtList.get(i) + "/crl/" +
                                     m_crlObjectName + ".crl";
                        try 
                        {
                            m_nativeAPI.setDistributionPoints(dn,
                                                              2,
                                                              url);
                        }
                        catch (NPKI_Exception e)
                        {
                            ok = false;
                            MiscUtil.setPKIErrorNoThrow(i_taskContext, e);
                        }
                    }
                }
            }
        }        
        catch (PageException nsoe)
        {
            ok = false;
            D.log(nsoe);
        }

        return ok;
    } 

    private void jumpToModifyObject(TaskContext i_taskContext,
                                    HttpServletRequest i_request)
    {
        i_request.setAttribute("PKI.Target.Object", m_orgCADN);
        i_request.setAttribute("PKI.Target.Task", "base.ModifyObject");
        MiscUtil.setMergeTemplate(i_taskContext, "PKI.SwitchTask");
    }

   private boolean createCA(TaskContext i_taskContext)
   {
      D.log("_____!!!!!-----> In createCA() ");

      int certFlags = 0;
      try
      {
         // Variable for storing the extensions that will be used
         // to create the CA.
         NPKI_Extension keyUsage              = null;
         NPKI_Extension basicConstraints      = null;
         NPKI_Extension nslRenewalInterval    = null;
         NPKI_ASN1_Extensions extensions      = null;
         int keyUsageValue = 0;
         int basicConstraintsFlags = 0x0100;
         int customExtensionsFlags = 0;
         int pathLength = -1;

         long effDate = m_effectiveDate / ONE_THOUSAND;
         long expDate = m_expirationDate / ONE_THOUSAND;

         // Set the flag that specifies if the extensions is critical
         keyUsage = new NPKI_Extension(0, (short)0x0000);
         if (m_keyCrit)
         {
            keyUsage.setFlags(0x0002);
         }
         
         // Key Usage Data - data encipherment
         if ("true".equalsIgnoreCase(m_keyUsageData))
         {
            keyUsageValue = keyUsageValue | 0x1000;
         }
         
         // Key Usage Key - key encipherment
         if ("true".equalsIgnoreCase(m_keyUsageKey))
         {
            keyUsageValue = keyUsageValue | 0x2000;
         }
         
         // Digital Signature
         if ("true".equalsIgnoreCase(m_keyUsageDigital))
         {
            keyUsageValue = keyUsageValue | 0xFFFF8000;
         }
         
         // Certificate Signing
         if ("true".equalsIgnoreCase(m_keyUsageCertSign))
         {
            keyUsageValue = keyUsageValue | 0x0400;
         }
         
         // CRL Signing
         if ("true".equalsIgnoreCase(m_keyUsageCRLSign))
         {
            keyUsageValue = keyUsageValue | 0x0200;
         }

         keyUsage.setValue((short)keyUsageValue);

         if ((short)0x0000 == (short)keyUsageValue)
         {
            keyUsage = null;
         }
         
         // Stuff the data into the create Org CA API, but 
         // you have to know the Basic Constraints Flags already
         // Add the basic Contraints Flag
         basicConstraintsFlags = 0x0100;
         pathLength = -1;
         if (null != m_pathLength)
         {
            try
            {
               pathLength = Integer.parseInt(m_pathLength);
            }
            catch (Exception e)
            {
               pathLength = -1;
            }
         }
         
         if (m_basicCrit)
         {
            basicConstraintsFlags = basicConstraintsFlags | 0x0002;
         }
         
         if (-1 == pathLength)
         {
            basicConstraints = new NPKI_Extension(basicConstraintsFlags);
         }
         else
         {
            basicConstraints = new NPKI_Extension(basicConstraintsFlags, pathLength);
         }

         // Create the flags for the CA certificate
         certFlags = 0x0002;
         customExtensionsFlags = 0x0400;
         if ("true".equalsIgnoreCase(m_keyAllow))
         {
            // Then we need to allow this thing to issue certs
            certFlags = certFlags | 0x0004;
            customExtensionsFlags = customExtensionsFlags | 0x10000;
         }
         nslRenewalInterval = new NPKI_Extension(customExtensionsFlags);

         try
         {
            extensions = new NPKI_ASN1_Extensions();

            // first, add any custom extensions the user has chosen
            if ( (null != m_customExtensions) &&
                 (0 != m_customExtensions.size()))
            {

               for (int currentExt = 0; currentExt < m_customExtensions.size(); currentExt++) 
               {
                  CustomExtension customExtension = (CustomExtension)m_customExtensions.get(currentExt);
                  extensions.addExtension(new NPKI_Extension(0, customExtension.m_extension));
               }
            }

            checkExtendedKeyUsage(extensions);

            if (0 == extensions.getNumberOfExtensions())
            {
               extensions = null;
            }
         }
         catch (java.io.IOException ioe)
         {
             D.log(ioe);
            MiscUtil.setErrorMsg("ERR_TITLE_GENERIC", "ERR_EXCEPTION", new Object[]{ioe.toString(), null}, i_taskContext);
            return false;
         }

         // Escape every dot in the object name
         int index = MiscUtil.findDotIndex(m_ndsObjectName);
         
         while (-1 != index)
         {
            m_ndsObjectName = m_ndsObjectName.substring(0, index) + '\\' + m_ndsObjectName.substring(index , m_ndsObjectName.length());
            index = MiscUtil.findDotIndex(m_ndsObjectName);
         }

         int NamingAttributeFlags = 0;
         if ("true".equalsIgnoreCase(m_encodeNamesUTF8))
         {
           NamingAttributeFlags = NamingAttributeFlags | 0x0100;
         }
         
         Integer keySize = new Integer(m_keySize);
         m_orgCADN = m_nativeAPI.createOrganizationalCA(
             m_selectedServer, 
             m_ndsObjectName,
             1,
             keySize,
             m_subjectName, 
             MiscUtil.signatureAlgorithmToConstant(m_signatureAlgorithm),
             NamingAttributeFlags,
             (int)effDate,
             (int)expDate,
             35,
             certFlags,
             keyUsage,
             basicConstraints,
             null,
             nslRenewalInterval,
             extensions,
             0);
      }
      catch (Exception e)
      {
         MiscUtil.setPKIErrorNoThrow(i_taskContext, e);
         return false;
      }
      catch (Throwable e)
      {
         D.log("createCA caught: " + e.toString());
         D.log(e);
         return false;
      }
      return true;
   }
   
    // helper function to add the extended key usage extension,
    // if the user specified one
   private void checkExtendedKeyUsage(NPKI_ASN1_Extensions extensions) throws IOException
   {
      if (m_includeExtendedKeyUsage)
      {
         try
         {
            NPKITcertificate cert= new NPKITcertificate();
            byte[][] extendedKeyUsage = new byte[1][];
            int usage = 0;
            int flags = 0;
            if ("Any".equals(m_extendedKeyUsageType))
            {
               usage = 0x01;
            }
            else
            {
               if (m_extKeyUsage_ServerAuth)
               {
                  usage = usage | 0x02;
               }
               if (m_extKeyUsage_UserAuth)
               {
                  usage = usage | 0x04;
               }
               if (m_extKeyUsage_CodeSigning)
               {
                  usage = usage | 0x08;
               }
               if (m_extKeyUsage_EMailProtection)
               {
                  usage = usage | 0x10;
               }
               if (m_extKeyUsage_TimeStamping)
               {
                  usage = usage | 0x20;
               }
               if (m_extKeyUsage_OCSPSigning)
               {
                  usage = usage | 0x40;
               }
               if (m_extKeyUsage_MakeCritical)
               {
                  flags = 1;
               }
            }
            cert.createContext();
            cert.encodeExtendedKeyUsageExtension(usage, flags, extendedKeyUsage);
            extensions.addExtension(new NPKI_Extension(0, extendedKeyUsage[0]));
         }
         catch (NPKI_Exception e)
         {
            D.log(e);
            throw new IOException(e.toString());
         }
         catch (java.io.IOException ioe)
         {
            D.log(ioe);
         }
         catch (java.lang.NullPointerException npe)
         {
            D.log(npe);
         }
      }
   }

   private boolean addCustomExtension(HttpServletRequest i_request)
      throws java.io.IOException
   {
      boolean ok = true;

      String fileName = i_request.getParameter("PKI.CustomExtension.Filename");
      String tempFileName = MiscUtil.getUploadedFile(i_request, "PKI.CustomExtension.Filename.tempFile");

      // Add the new CustomExtension object to the list
      byte[] extData = MiscUtil.readByteFile(tempFileName);
      
      // And try to get rid of the temporary file
      MiscUtil.deleteFile(tempFileName);

      m_customExtensions.add(new CustomExtension(fileName, extData));

      return ok;
   }

    private boolean removeCustomExtension(TaskContext i_taskContext, HttpServletRequest i_request)
    {
        boolean ok = true;

        String indexListData = i_request.getParameter("PKI.IndexList");

        // Did we get any real indexes?
        if ((null != indexListData) &&
            (0 < (indexListData.length()))) 
        {

            // Break out the stuff at the indexes
            String[] indexes = eMFrameUtils.unpack(indexListData,
                                                   i_taskContext);

            // Do the deletions, careful to do so from the end of the list to
            // the front of the list so you don't mess up your indexes
            int currentIndex;
            for (int i = indexes.length - 1; 0 <= i; i--)
            {
                currentIndex = (new Integer(indexes[i])).intValue();
                m_customExtensions.remove(currentIndex);
            }
        }

        return ok;
    }

    // ********************************************************************************************
    private static String getButtonPressed(TaskContext i_taskContext)
    // ********************************************************************************************
    {
        String value = i_taskContext.getRequest().getParameter("Wiz_Hidden_PB_Navigation");

        return value;
    }

    // ********************************************************************************************
    private static String getCurrentPageId(TaskContext i_taskContext)
    // ********************************************************************************************
    {
        String value = i_taskContext.getRequest().getParameter("Wiz_Hidden_PanelID");

        return value;
    }


    // ********************************************************************************************
    private static String getMergeFile(String i_pageID)
    // ********************************************************************************************
    {
        // What mergeFile is associated with the given pageID?
        // In this case they happen to be the same
        return i_pageID;
    }

    // ********************************************************************************************
    private String getNewPageId(String i_pageID, String i_buttonPressed)
    // ********************************************************************************************
    {
        // Which click came from which panel and what page 
        // should be raised next?  Determine that here
        String newPageID = "PKI.UnknownPage";

        if ("PKI.CreateCertWizMainPg".equalsIgnoreCase(i_pageID))
        {
            if (!MiscUtil.hasString(m_creationMethod))
            {
                newPageID = "PKI.Unknown";
            }
            else if ("Custom".equalsIgnoreCase(m_creationMethod))
            {
                newPageID = "PKI.CreateCertWizKeyPg";
            }
            else if ("Import".equalsIgnoreCase(m_creationMethod))
            {
                newPageID = "PKI.CreateCertWizImportPkcs12Pg";
            }
            else
            {
                newPageID = "PKI.CreateCertWizFinishPg";
            }
        }
        else if ("PKI.CreateCertWizKeyPg".equalsIgnoreCase(i_pageID))
        {
            if ("WizPB_Next".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizConstraintsPg";
            }
            else if ("WizPB_Back".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizMainPg";
            }
        }
        else if ("PKI.CreateCertWizConstraintsPg".equalsIgnoreCase(i_pageID))
        {
            if ("WizPB_Next".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizParmsPg";
            }
            else if ("WizPB_Back".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizKeyPg";
            }
        }
        else if ("PKI.CreateCertWizParmsPg".equalsIgnoreCase(i_pageID))
        {
            if ("WizPB_Next".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizCRLConfigPg";
            }
            else if ("WizPB_Back".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizConstraintsPg";
            }
        }
        else if ("PKI.CreateCertWizCRLConfigPg".equalsIgnoreCase(i_pageID))
        {
            if ("WizPB_Next".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizFinishPg";
            }
            else if ("WizPB_Back".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizParmsPg";
            }
        }
        else if ("PKI.CreateCertWizFinishPg".equalsIgnoreCase(i_pageID))
        {
            // Where you go back depends on a lot
            if (null == m_nsCertAuthorityObject)
            {
                if (MiscUtil.hasString(m_creationMethod) &&
                    "Custom".equalsIgnoreCase(m_creationMethod))
                {
                    newPageID = "PKI.CreateCertWizParmsPg";
                }
                else
                {
                    newPageID = "PKI.CreateCertWizMainPg";
                }
            }
            else
            {
                newPageID = "PKI.CreateCertWizCRLConfigPg";
            }
        }
        else if ("PKI.CreateCertWizImportPkcs12Pg".equalsIgnoreCase(i_pageID))
        {
            if ("WizPB_Back".equalsIgnoreCase(i_buttonPressed))
            {
                newPageID = "PKI.CreateCertWizMainPg";
            }
        }

        return newPageID;
    } // end private String getNewPageId(String pageID, String buttonPressed)

    //********************************************************************************************
    // Note that this method assumes the "shape" of the pages never changes.  In other words,
    //   you can't pick up data from different fields depending on what's going 
    //   on in the wizard.  This ain't dialog code and the restriction 
    //   won't hamstring you
    private boolean saveDataFromCurrentPage(TaskContext i_taskContext, HttpServletRequest i_request, 
                                            String i_buttonPressed, String i_currentPageID)
       throws IOException, NPKI_Exception
    //********************************************************************************************
    {
        String Password;
        String tempFileName;

        if ("PKI.CreateCertWizMainPg".equalsIgnoreCase(i_currentPageID))
        {
            // Get the pointer to the item selected by the user in the dialog
            m_selectedServer = i_request.getParameter("PKI.Selected.Server.Name");

            m_ndsObjectName = i_request.getParameter("PKI.NDSObjectName");
            
            m_creationMethod = i_request.getParameter("PKI.Creation.Method");

            try
            {
               i_taskContext.addToHistory(m_ndsNamespace.getObjectEntry(m_treeOE, m_selectedServer));
            }
            catch (SPIException noObject)
            {
            }

            // Initialize the default values for the key page and the parameters page
            initializeDefaultValues(i_taskContext);
        }
        else if ("PKI.CreateCertWizKeyPg".equalsIgnoreCase(i_currentPageID))
        {
            m_keyUsageData = "false";
            m_keyUsageKey = "false";
            m_keyUsageDigital = "false";
            m_keyUsageCertSign = "false";
            m_keyUsageCRLSign = "false";
            m_keyUsageExtension = "false";
            m_keyAllow = "false";

            String keySize = i_request.getParameter("PKI.Key.Size");
            m_keySize = keySize;

            String keyType = i_request.getParameter("PKI.Key.Type");
            m_keyType = keyType;
            //*****************************************************
            // The checkboxes return a value if they are checked
            // or a null if they are not checked
            //******************************************************
            String keyUsageData = i_request.getParameter("PKI.Key.Usage.Data");
            if (null != keyUsageData)
            {
                m_keyUsageData = keyUsageData;
            }

            String keyUsageKey = i_request.getParameter("PKI.Key.Usage.Key");
            if (null != keyUsageKey)
            {
                m_keyUsageKey = keyUsageKey;
            }

            String keyUsageDigital = i_request.getParameter("PKI.Key.Usage.Digital");
            if (null != keyUsageDigital)
            {
                m_keyUsageDigital = keyUsageDigital;
            }

            String keyUsageCertSign = i_request.getParameter("PKI.Key.Usage.CertSigning");
            if (null != keyUsageCertSign)
            {
                m_keyUsageCertSign = keyUsageCertSign;
            }

            String keyUsageCRLSign = i_request.getParameter("PKI.Key.Usage.CRLSigning");
            if (null != keyUsageCRLSign)
            {
                m_keyUsageCRLSign = keyUsageCRLSign;
            }

            String keyUsageExtension = i_request.getParameter("PKI.Key.Usage.Extension");
            if (null != keyUsageExtension)
            {
                m_keyUsageExtension = keyUsageExtension;
            }

            String keyAllow = i_request.getParameter("PKI.Key.Allow");
            if (null != keyAllow)
            {
                m_keyAllow = keyAllow;
            }

            //retrieve the CriticalFlag
            m_keyCrit = false;
            String keyCrit = i_request.getParameter("PKI.Set.Extension.Critical");
            if (null != keyCrit)
            {
                if ("true".equalsIgnoreCase(keyCrit))
                {
                    m_keyCrit = true; 
                }
            }

            m_includeExtendedKeyUsage = (null != i_request.getParameter("ExtendedKeyUsage"));
            
            m_extendedKeyUsageType = i_request.getParameter("PKI.ExtKeyUsage.Type");
            m_extKeyUsage_ServerAuth = (null != i_request.getParameter("ExtendedKeyUsage_ServerAuth"));
            m_extKeyUsage_UserAuth = (null != i_request.getParameter("ExtendedKeyUsage_UserAuth"));
            m_extKeyUsage_CodeSigning = (null != i_request.getParameter("ExtendedKeyUsage_CodeSigning"));
            m_extKeyUsage_EMailProtection = (null != i_request.getParameter("ExtendedKeyUsage_EMailProtection"));
            m_extKeyUsage_TimeStamping = (null != i_request.getParameter("ExtendedKeyUsage_TimeStamping"));
            m_extKeyUsage_OCSPSigning = (null != i_request.getParameter("ExtendedKeyUsage_OCSPSigning"));
            m_extKeyUsage_MakeCritical = (null != i_request.getParameter("ExtendedKeyUsage_Critical"));
        }
        else if ("PKI.CreateCertWizConstraintsPg".equalsIgnoreCase(i_currentPageID))
        {
            String pathLengthType = i_request.getParameter("PKI.Path.Length.Type");
            m_pathLengthType = pathLengthType;

            String pathLength = i_request.getParameter("PKI.Path.Length");
            m_pathLength = pathLength;
            
            //retrieve the CriticalFlag
            m_basicCrit = false;
            String basicCrit = i_request.getParameter("PKI.Set.Extension.Critical");
            if (null != basicCrit)
            {
                if ("true".equalsIgnoreCase(basicCrit))
                {
                    m_basicCrit = true; 
                }
            }
        }
        else if ("PKI.CreateCertWizParmsPg".equalsIgnoreCase(i_currentPageID))
        {
            String effDateString;
            String expDateString;

            // First, retrieve the parameters from the panel
            m_subjectName = i_request.getParameter("PKI.SubjectName");

            // If it's here, its checked -otherwise (null) its not
            m_encodeNamesUTF8 = i_request.getParameter("PKI.EncodeUTF8");
            if (null == m_encodeNamesUTF8)
            {
                m_encodeNamesUTF8 = "false";
            }

            m_signatureAlgorithm = i_request.getParameter("PKI.SignatureAlgorithm");

            m_validityPeriod = i_request.getParameter("PKI.ValidityPeriod");

            effDateString = i_request.getParameter("PKI.EffDateString");
            Date effectiveDate = new Date(Long.parseLong(effDateString));
            GregorianCalendar tempEffdate = new GregorianCalendar();
            tempEffdate.setTime(effectiveDate);
            effectiveDate = tempEffdate.getTime();
            m_effectiveDate = effectiveDate.getTime();

            expDateString = i_request.getParameter("PKI.ExpDateString");
            Date expDate = new Date(Long.parseLong(expDateString));
            tempEffdate.setTime(expDate);
            expDate = tempEffdate.getTime();
            m_expirationDate = expDate.getTime();

        }
        else if ("PKI.CreateCertWizImportPkcs12Pg".equalsIgnoreCase(i_currentPageID))
        {
            // Next, retrieve the uploaded file to import from
            tempFileName = MiscUtil.getUploadedFile(i_request, "PKI.Filename.tempFile");

            // Read the PKCS#12 data and remove the temporary file
            if (MiscUtil.hasString(tempFileName))
            {
               m_pkcs12Data = MiscUtil.readByteFile(tempFileName);
               MiscUtil.deleteFile(tempFileName);
            }

            Password = i_request.getParameter("PKI.Password");
            m_pkcs12Password = Password;

        }
        else if ("PKI.CreateCertWizCRLConfigPg".equalsIgnoreCase(i_currentPageID))
        {
            m_bConfigureCRLObject = (null != i_request.getParameter("PKI.SetupCRL"));
            if (m_bConfigureCRLObject)
            {
                m_crlObjectName = i_request.getParameter("PKI.CRL.Name");
                m_crlFilePath = i_request.getParameter("PKI.CRL.FilePath");
                for ( int i=0; i<m_distPtList.size(); i++ ) 
                {
                    String active = i_request.getParameter("distPt"+i);
                    m_distPtActive.set(i, (null != active) ? Boolean.TRUE : Boolean.FALSE);
                }
                // No point in continuing if you have the same name 
                if ("WizPB_Next".equalsIgnoreCase(i_buttonPressed) &&
                    crlObjectExists(m_crlObjectName))
                {
                    String bundle = null;
                    Object[] args = {m_crlObjectName, bundle};
                    String mergeFile = "PKI.CreateCertWizCRLConfigPg";
                    i_request.setAttribute("Wiz.MergeFile", mergeFile);
                    // RefreshPage, in this case, does not get called. So,
                    // prepare data for setHTTP call
                    setHTTDataForPage(i_taskContext, i_request, mergeFile);
                    throw new NPKI_Exception(StringUtil.getFormattedString(
                        "PKI.CreateCertWiz.CRLConfigPanel.Error.NameInUse", args, i_taskContext));
                }
            }//end if user wants to set up crl object
            else
            {
				if (null != m_nsCertAuthorityObject)
				{
					// Jump to modifyObject page
					jumpToModifyObject(i_taskContext, i_request);
					return false;
				}
            }
        }
        return true;
    }

    //********************************************************************************************
    private void setHTTDataForPage(TaskContext i_taskContext, HttpServletRequest i_request,
                                   String i_currentPageID)
    //********************************************************************************************
    {
        if ("PKI.CreateCertWizMainPg".equalsIgnoreCase(i_currentPageID))
        {
            // Set the values appropriately
            // Use the data from the dialog class to set the HTML on the page
            // so as to fill in the defaults for redisplay.

            if (null != m_selectedServer)
            {
                i_request.setAttribute("PKI.Selected.Server.Name", m_selectedServer); 
            }

            if (null != m_ndsObjectName)
            {
                i_request.setAttribute("PKI.NDSObjectName",m_ndsObjectName);
            }

            if (null != m_creationMethod)
            {
                i_request.setAttribute("PKI.Creation.Method",m_creationMethod);
            }
        }
        else if ("PKI.CreateCertWizKeyPg".equalsIgnoreCase(i_currentPageID))
        {
            // These properties need to be set if there already set. Otherwise they are
            // not checked or initialized.

            if (null != m_keySize)
            {
                i_request.setAttribute("PKI.Key.Size", m_keySize);
            }

            if (null != m_keyType)
            {
                i_request.setAttribute("PKI.Key.Type", m_keyType);
            }

            if (null != m_maxKeySize)
            {
                i_request.setAttribute("PKI.Max.Key.Size", m_maxKeySize);
            }

            if (null != m_keyUsageData)
            {
                i_request.setAttribute("PKI.Key.Usage.Data", m_keyUsageData);
            }

            if (null != m_keyUsageKey)
            {
                i_request.setAttribute("PKI.Key.Usage.Key", m_keyUsageKey);
            }

            if (null != m_keyUsageDigital)
            {
                i_request.setAttribute("PKI.Key.Usage.Digital", m_keyUsageDigital);
            }

            if (null != m_keyUsageCertSign)
            {
                i_request.setAttribute("PKI.Key.Usage.CertSigning", m_keyUsageCertSign);
            }

            if (null != m_keyUsageCRLSign)
            {
                i_request.setAttribute("PKI.Key.Usage.CRLSigning", m_keyUsageCRLSign);
            }

            if (null != m_keyUsageExtension)
            {
                i_request.setAttribute("PKI.Key.Usage.Extension", m_keyUsageExtension);
            }

            if (null != m_keyAllow)
            {
                i_request.setAttribute("PKI.Key.Allow", m_keyAllow);
            }

            i_request.setAttribute("ExtendedKeyUsage", Boolean.toString(m_includeExtendedKeyUsage));
            i_request.setAttribute("PKI.ExtKeyUsage.Type", m_extendedKeyUsageType);
            i_request.setAttribute("ExtendedKeyUsage_ServerAuth", Boolean.toString(m_extKeyUsage_ServerAuth));
            i_request.setAttribute("ExtendedKeyUsage_UserAuth", Boolean.toString(m_extKeyUsage_UserAuth));
            i_request.setAttribute("ExtendedKeyUsage_CodeSigning", Boolean.toString(m_extKeyUsage_CodeSigning));
            i_request.setAttribute("ExtendedKeyUsage_EMailProtection", Boolean.toString(m_extKeyUsage_EMailProtection));
            i_request.setAttribute("ExtendedKeyUsage_TimeStamping", Boolean.toString(m_extKeyUsage_TimeStamping));
            i_request.setAttribute("ExtendedKeyUsage_OCSPSigning", Boolean.toString(m_extKeyUsage_OCSPSigning));
            i_request.setAttribute("ExtendedKeyUsage_Critical", Boolean.toString(m_extKeyUsage_MakeCritical));

        }
        else if ("PKI.CreateCertWizConstraintsPg".equalsIgnoreCase(i_currentPageID))
        {
            // These properties need to be set if there already set. Otherwise they are
            // not checked or initialized.
 
            if (null != m_pathLengthType)
            {
                i_request.setAttribute("PKI.Path.Length.Type", m_pathLengthType);
            }

            // If the user specified a path length, make sure we show it
            if (null != m_pathLength)
            {
                i_request.setAttribute("PKI.Path.Length", m_pathLength);
            }
            i_request.setAttribute("PKI.Set.Extension.Critical", (m_basicCrit) ? "True" : "False");
        }
        else if ("PKI.CreateCertWizParmsPg".equalsIgnoreCase(i_currentPageID))
        {
            // These properties need to be set if there already set. Otherwise they are
            // not checked or initialized.

            if (null != m_subjectName)
            {
                i_request.setAttribute("PKI.SubjectName", m_subjectName);
            }

            if (null != m_encodeNamesUTF8)
            {
                i_request.setAttribute("PKI.EncodeUTF8", m_encodeNamesUTF8);
            }

            if (MiscUtil.hasString(m_signatureAlgorithm))
            {
                i_request.setAttribute("PKI.SignatureAlgorithm", m_signatureAlgorithm);
            }
             
            i_request.setAttribute("PKI.SignatureAlgorithms", m_signatureAlgorithms);

            if (null != m_validityPeriod)
            {
                i_request.setAttribute("PKI.ValidityPeriod", m_validityPeriod);
            }

            // Pass up the date strings through out for comparison later on.
            i_request.setAttribute("PKI.EffDateString", Long.toString(m_effectiveDate));
            i_request.setAttribute("PKI.ExpDateString", Long.toString(m_expirationDate));

            // used to set the maximum value of the expiration date. 
            i_request.setAttribute("PKI.MaximumDate", Long.toString(m_maxExpirationDate));
            // used to set the minimum value of the effective date. 
            i_request.setAttribute("PKI.MinEffectiveDate", Long.toString(m_minEffectiveDate));

            // Make a list of just the filenames of the custom extensions,
            // not the content, and pass that up to the page for display
            List customFileNames = new ArrayList(m_customExtensions.size());
            for (int i = 0; i < m_customExtensions.size(); i++) 
            {
                CustomExtension customExtension = (CustomExtension)m_customExtensions.get(i);
                customFileNames.add(customExtension.m_fileName);
            }

            // Add them to the request
            i_request.setAttribute("exList", customFileNames);
        }
        else if ("PKI.CreateCertWizImportPkcs12Pg".equalsIgnoreCase(i_currentPageID))
        {
            // I need to reset the password or leave it blank
            String pwd = "";
            if (null != m_pkcs12Password)
            {
                pwd = m_pkcs12Password;
            }

            // Write the password back out to the form
            i_request.setAttribute("PKI.Password", pwd);

            // Leave the filename alone, if we have one

        }
        else if ("PKI.CreateCertWizFinishPg".equalsIgnoreCase(i_currentPageID))
        {
            int index = 0;
           
            if (null == m_nsCertAuthorityObject)
            {
                i_request.setAttribute("PKI.Parameter."+new Integer(index)+".Name", 
                                   StringUtil.getString("PKI.Wiz.Finish.HostServer", i_taskContext));

                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_selectedServer);
                index++;
                i_request.setAttribute("PKI.Parameter."+new Integer(index)+".Name", 
                                       StringUtil.getString("PKI.Wiz.Finish.ObjName", i_taskContext));
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_ndsName);
                index++;
               
                i_request.setAttribute("PKI.Parameter."+new Integer(index)+".Name", 
                                       StringUtil.getString("PKI.Wiz.Finish.KeySize", i_taskContext));

                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_keySize);
                index++;

                i_request.setAttribute("PKI.Parameter."+new Integer(index)+".Name", 
                                       StringUtil.getString("PKI.Wiz.Finish.KeyUsage", i_taskContext));
            
                if ((0 == m_keyUsageData.compareToIgnoreCase("false")) &&
                    (0 == m_keyUsageKey.compareToIgnoreCase("false")) &&
                    (0 == m_keyUsageCertSign.compareToIgnoreCase("false")) &&
                    (0 == m_keyUsageCRLSign.compareToIgnoreCase("false")) &&
                    (0 == m_keyUsageDigital.compareToIgnoreCase("false")))
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                           StringUtil.getString("PKI.Wiz.Finish.Unspecified", i_taskContext));
                    index ++;
                }
                else
                {
                    if (0 == m_keyUsageData.compareToIgnoreCase("true"))
                    {
                        i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                               StringUtil.getString("PKI.Wiz.Finish.EncData", i_taskContext));

                        index = index + 1;
                    }
                    if (0 == m_keyUsageKey.compareToIgnoreCase("true"))
                    {
                        i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                               StringUtil.getString("PKI.Wiz.Finish.EncKey", i_taskContext));
                        index = index + 1;
                    }
                    if (0 == m_keyUsageDigital.compareToIgnoreCase("true"))
                    {
                        i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                               StringUtil.getString("PKI.Wiz.Finish.DigSign", i_taskContext));
                        index = index+1;
                    }
                    if (0 == m_keyUsageCRLSign.compareToIgnoreCase("true"))
                    {
                        i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                               StringUtil.getString("PKI.Wiz.Finish.CRLSign", i_taskContext));
                        index = index + 1;
                    }
                    if (0 == m_keyUsageCertSign.compareToIgnoreCase("true"))
                    {
                        i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                               StringUtil.getString("PKI.Wiz.Finish.CertSign", i_taskContext));
                        index = index + 1;
                    }
                }
                i_request.setAttribute("PKI.Parameter."+new Integer(index)+".Name", 
                                           StringUtil.getString("PKI.Wiz.Finish.SubjName", i_taskContext));

                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_subjectName);
                index = index+1;

                //did the user decide to encode the name in utf8 format
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Name", 
                                       StringUtil.getString("PKI.Wiz.Finish.UTF8Encoding", i_taskContext));

                if ("true".equalsIgnoreCase(m_encodeNamesUTF8))
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                           StringUtil.getString("PKI.yes", i_taskContext));
                }
                else
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                           StringUtil.getString("PKI.no", i_taskContext));
                }
                index = index+1;

                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Name", 
                                           StringUtil.getString("PKI.Wiz.Finish.SigAlg", i_taskContext));

                if (null == m_signatureAlgorithm)
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", 
                                           StringUtil.getString("PKI.Wiz.Finish.AlgSHA", i_taskContext));
                }
                else
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_signatureAlgorithm);
                }
                index = index+1;

                String effDate = Long.toString(m_effectiveDate); 
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Name", 
                                       StringUtil.getString("PKI.Wiz.Finish.EffDate", i_taskContext));
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Type",
                                       "DateStringInMilliseconds");
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", effDate);
               
                index = index+1;

                String expDate = Long.toString(m_expirationDate);
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Name", 
                                       StringUtil.getString("PKI.Wiz.Finish.ExpDate", i_taskContext));
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Type",
                                       "DateStringInMilliseconds");
                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", expDate);
               
                index = index+1;

                i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Name",
                                       StringUtil.getString("PKI.Wiz.Finish.PathLength", i_taskContext));
                if (null == m_pathLength)
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_pathLengthType);
                }
                else
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", m_pathLength);
                }
                index = index+1;

                for (int currentCustomExt = 0; currentCustomExt < m_customExtensions.size(); currentCustomExt++) 
                {
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Name", 
                                           StringUtil.getString("PKI.Wiz.Finish.ExtensionFile", i_taskContext));

                    CustomExtension customExtension = (CustomExtension)m_customExtensions.get(currentCustomExt);
                    i_request.setAttribute("PKI.Parameter."+(new Integer(index))+".Value", customExtension.m_fileName);
                    index = index + 1;
                }
                
                i_request.setAttribute("PKI.NumParameters", String.valueOf(index));
            }

            if (m_bConfigureCRLObject)
            {
                // Set up summary parameters in the JSP directly
                // since they have a different name
                if (m_distPtList.isEmpty()) 
                {
                    getDistPtInfo();
                }

                List paramNameValuePairs = new ArrayList(0);
                paramNameValuePairs.add(StringUtil.getString("PKI.CreateCertWiz.CRLConfigPanel.CRLName.Label", i_taskContext));
                paramNameValuePairs.add(m_crlObjectName);

                for (int i = 0; i < m_distPtActive.size(); i++) 
                {
                    Boolean active = (Boolean)m_distPtActive.get(i);
                    if (active.booleanValue())
                    {
                        paramNameValuePairs.add(StringUtil.getString("PKI.CreateCertWiz.CRLConfigPanel.DistPt.Label", i_taskContext));
                        String distPt = (String)m_distPtList.get(i);
                        paramNameValuePairs.add(distPt + "/crl/" + m_crlObjectName + ".crl");
                    }
                }

                paramNameValuePairs.add(StringUtil.getString("PKI.CreateCertWiz.CRLConfigPanel.FilePath.Label", i_taskContext));
                paramNameValuePairs.add(m_crlFilePath + m_crlObjectName + ".crl");

                i_request.setAttribute("PKI.CRLParamList", paramNameValuePairs);

            }
        }//end "PKI.CreateCertWizFinishPg".equalsIgnoreCase(i_currentPageID)
        else if ("PKI.CreateCertWizCRLConfigPg".equalsIgnoreCase(i_currentPageID))
        {
            if (m_distPtList.isEmpty()) 
            {
                getDistPtInfo();
            }
            i_request.setAttribute("caAlreadyExists", Boolean.toString(null != m_nsCertAuthorityObject));
            i_request.setAttribute("PKI.SetupCRL", Boolean.toString(m_bConfigureCRLObject));
            i_request.setAttribute("PKI.CRL.Name", m_crlObjectName);
            i_request.setAttribute("PKI.CRL.FilePath", m_crlFilePath);
            i_request.setAttribute("distPtList", m_distPtList);
            i_request.setAttribute("distPtActive", m_distPtActive);
        }
    } // end setHTTDataForPage()

    //********************************************************************************************
    public static void shouldRun(HttpServletRequest i_request, String i_taskName)
      throws Exception
    //********************************************************************************************
    {
       MiscUtil.shouldTaskRun(i_request, i_taskName);
    }// end  public static void shouldRun() 

   /***********************************************************************
   ;  importCAKey method
   *
   *  Method to import a CA key
   ************************************************************************/
   private void importCAKey(String i_server, String i_ndsObjectName,
                            byte[] i_pkcs12Data, String i_password )
      throws NPKI_Exception
   {
      // Escape every dot in the object name
      int index = MiscUtil.findDotIndex(i_ndsObjectName);
      while (-1 != index)
      {
         i_ndsObjectName = i_ndsObjectName.substring(0, index) + '\\' + i_ndsObjectName.substring(index , i_ndsObjectName.length());
         index = MiscUtil.findDotIndex(i_ndsObjectName);
      }

      //*************************************************************** 
      // call the pki api
      //***************************************************************
      m_nativeAPI.importCAKey(i_server, i_ndsObjectName, i_password, 0, i_pkcs12Data);
   }// end importCAKey()

   /**************************************************************************
   *
   * Method to check if there's already an organizational CA in the tree,
   * and to store the host server and object data if there is.  Return null
   * if there is not an organizational CA
   *
   ***************************************************************************/
   private NSObject haveOrganizationalCA(TaskContext i_taskContext)
   {
      ObjectEntry objectEntry;
      NSObject nsObject = null;
      String dn;

      try
      {
         dn = m_nativeAPI.findOrganizationalCA();
         m_orgCADN = dn;
         objectEntry = m_ndsNamespace.getObjectEntry(dn);
         nsObject = m_ndsNamespace.getDetails(objectEntry);
         m_selectedServer = m_nativeAPI.getHostServerDN(m_orgCADN);
      }
      catch (SPIException spie)
      {
         D.log(spie);
      }
      catch (NPKI_Exception nsoe)
      {
         if (nsoe.getErrCode() != -1241)
         {
            m_orgCADN = null;
            MiscUtil.setPKIErrorNoThrow(i_taskContext, nsoe);
         }
      }
      return nsObject;
   }

    // ********************************************************************************************
    // initializes the default values for the Key properties, then
    // sets the constraints set in the dialog to the client
    // ********************************************************************************************
   private void initializeDefaultValues(TaskContext i_taskContext)
      throws PKIException
   {
      Integer pNumSigAlgs = new Integer(0);
      Integer pMinimumEffectiveDate = new Integer(0);
      Integer pMaximumExpirationDate = new Integer(0);
      Integer serverTime;
      m_customExtensions = new ArrayList(0);

      //*******************************************************
      // get the supported signature algorithms and date limits
      //*******************************************************
      try
      {
         m_nativeAPI.getServerInfo(m_selectedServer, 
                                   1,
                                   null,
                                   pNumSigAlgs,
                                   pMinimumEffectiveDate,
                                   pMaximumExpirationDate,
                                   null,
                                   null,
                                   null,
                                   null);
         m_signatureAlgorithms = MiscUtil.getSupportedAlgorithms(pNumSigAlgs);
      }
      catch (NPKI_Exception e)
      {
         D.log("First NPKIGetServerInfo returned " + e.getErrCode());
         try
         {
            MiscUtil.setPKIError(i_taskContext, e);
         }
         catch (PageException epage)
         {}
         throw MiscUtil.newException(e.getErrCode(), i_taskContext);
      }
      //m_signatureAlgorithms now has the list of supported algorithms in a string format

      //******************************************************
      // Set some default values for the key page parameters
      //*****************************************************
      boolean pathLengthSetter = true;

      // Set the path length type to unspecified as the default
      m_pathLength = null;
      m_pathLengthType = "Unspecified";

      try
      {
         serverTime = new Integer(m_nativeAPI.getServerUTCTime(m_selectedServer));
      }
      catch (NPKI_Exception e)
      {
         pathLengthSetter = false;
         serverTime = new Integer(0);
         try
         {
            MiscUtil.setPKIError(i_taskContext, e);
         }
         catch (PageException epage)
         {}
      }
      //******************************************************
      // Set some default values for the parameters page parameters
      //*****************************************************
      // Remeber values need to be expressed in milliseconds here.

      // Set the effective dates to the appropriate types
      m_minEffectiveDate = pMinimumEffectiveDate.longValue() * ONE_THOUSAND;
      D.log("m_minEffectiveDate = " + m_minEffectiveDate);
      
      GregorianCalendar certValidFrom = new GregorianCalendar();
      if (pathLengthSetter)
      {
          certValidFrom.setTime(new Date(serverTime.longValue() * ONE_THOUSAND)); // effective date (starting validity) - just the UTC time
      }
      m_effectiveDate = Math.max(m_minEffectiveDate, certValidFrom.getTime().getTime());
      certValidFrom.setTime(new Date(m_effectiveDate));
      m_effectiveDate = certValidFrom.getTime().getTime();

      // Set the maximum expiration date (the value to restrict against when changing expiration date)
      GregorianCalendar certValidTo = new GregorianCalendar();
      certValidTo.setTime(new Date(pMaximumExpirationDate.longValue() * ONE_THOUSAND));    // maximum allowable expiration date
      certValidTo.set(Calendar.SECOND, 0);                          // strip off seconds so user can't change
      m_maxExpirationDate = certValidTo.getTime().getTime();
      
      //*******************************************************************************
      //  Calculate m_expirationDate from m_effectivedate and the maximum expiration Date
      //******************************************************************************
      certValidTo = (GregorianCalendar)certValidTo.clone();
      GregorianCalendar cashew = (GregorianCalendar)certValidFrom.clone();

      cashew.set(Calendar.YEAR, (certValidFrom.get(Calendar.YEAR) + 10));
      D.log("certValidTo = " + cashew.getTime().getTime());   

      if (certValidTo.after(cashew))
      {
         // Then what we really want is 10 years from the effective date
         m_expirationDate = cashew.getTime().getTime();
         D.log("set Default values, m_expirationDate = " + m_expirationDate);   
      }
      else
      {
         // Otherwise, go with the maximum length
         m_expirationDate = certValidTo.getTime().getTime();
         D.log("set Default values, m_expirationDate = " + m_expirationDate);   
      }
      //***************************************************************************************
      // get the keysize values from the server, set the default values
      // Set the maximum key size and create an NDS Name
      //****************************************************************************************
      Integer pMinimumKeySize = new Integer(0);
      Integer pMaximumKeySize = new Integer(0);
      Integer pDefaultKeySize = new Integer(0);
      Integer defaultServerSigAlgID = new Integer(0);

      try
      {
         m_nativeAPI.getServerInfo(m_selectedServer,
                                   2,
                                   defaultServerSigAlgID,
                                   null, null, null, null, null, null, null);

         m_nativeAPI.getAlgorithmInfo(1, pMinimumKeySize, pMaximumKeySize, pDefaultKeySize);

      }
      catch (NPKI_Exception e)
      {
         try
         {
            MiscUtil.setPKIError(i_taskContext, e);
         }
         catch (PageException epage)
         {}
         throw MiscUtil.newException(e.getErrCode(), i_taskContext);
      }

      // Set the default key size
      if ((null == m_keySize) || "".equals(m_keySize))
      {
         m_keySize = s_defaultKeySize;
      }

         m_maxKeySize = pMaximumKeySize.toString();
         
      // Set the subject name
      m_subjectName = ".O=" + m_treeName + ".OU=Organizational CA";

      // Set the NDS Name
      m_ndsName = m_ndsObjectName + ".Security";

      // Set the org CA certificate extensions
      getDistPtInfo();
      findAvailableCRLObjectName();

      // finally, default the signature algorithm
      if (!MiscUtil.hasString(this.m_signatureAlgorithm))
      {
          m_signatureAlgorithm = StringUtil.getString("PKI.CreateCertWiz.ParmsPanel.SignatureAlgorithm.2", i_taskContext);
          D.log("Signature algorithm set to: " + m_signatureAlgorithm);
      }
      return;
   }

    // Adds the given IP address to m_distPtList if it's not blank.
    void addDistPtInfo(int osType, String ipAddress) 
    {
        if (null == ipAddress || 0 >= ipAddress.length()) 
        {
            return;
        }

        String distPt = "http://" + ipAddress;
        if (ViewCRLsPage.NT_OS == osType) 
        {
            distPt += ":8008";
        }
        m_distPtList.add(distPt);
        m_distPtActive.add(Boolean.TRUE);
    }

    // Sets m_distPtList and m_distPtActive to the ip addresses and DNS 
    // names for the host server.  Also sets m_crlFilePath.
    void getDistPtInfo() 
    {
        if (m_distPtList.isEmpty()) 
        {
            try 
            {
                if (null != m_selectedServer) 
                {
                    int osType = ViewCRLsPage.getHostServerOS(m_ndsNamespace, m_selectedServer);

                    // Add the IP addresses and URLs to the list of available CDPs
                    if (0 < m_nativeAPI.getServerIPAndDNSInfo(m_selectedServer)) 
                    {
                        Short numberOfAddresses = new Short((short)0);
                        String[] ipAddresses = new String[1];
                        Short numberOfDNKnames = new Short((short)0);
                        m_nativeAPI.getServerIPAddress(0, numberOfAddresses, ipAddresses, numberOfDNKnames);

                        addDistPtInfo(osType, ipAddresses[0]);

                        if (0 < numberOfDNKnames.intValue()) 
                        {
                            addDistPtInfo(osType, m_nativeAPI.getServerDNSName(0));
                        }
                    }

                    m_crlFilePath = ViewCRLsPage.determineDefaultCRLPath(m_ndsNamespace, m_selectedServer);
                }
            } 
            catch (NPKI_Exception ne) 
            {
                // Something went wrong, but that won't be a deterrent to creating the org CA
                D.log(ne);
            }
        }
        return;
    }// end getDistPtInfo

    // Helper method for coming up with a default value for the crl object
    private void findAvailableCRLObjectName()
    {
        boolean success = false;
        int suffix = 1;

        while (!success) 
        {
            m_crlObjectName = "CRL_" + Integer.toString(suffix);
            success = !crlObjectExists(m_crlObjectName);
            suffix++;
        }
    }
   
    private boolean crlObjectExists(String crlObjectName)
    {
        ObjectEntry oe = null;
        try
        {
            String crlContainerDN = (crlObjectName +
                                     " - " +
                                     "Configuration.CRL Container.Security");
            oe = m_ndsNamespace.getObjectEntry(crlContainerDN);
        }
        catch (SPIException spie)
        {
        }
        return (null != oe);
    }

}// end class CreateCAWizard

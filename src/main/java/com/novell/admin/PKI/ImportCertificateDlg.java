/*
 * Runs a two-step dialog that imports a certificate, key file or CRL into the directory. An
 * InvokeDlg request stores the target object DN, nickname, certificate type and, for server
 * certificates, the server DN in fields. A later DoImport request on the same instance reads the
 * uploaded file and picks a helper from those fields. User certificates go to importUserCert, or
 * to importUserPrivateKey for .pfx and .p12 files. Server certificates go to importServerCert with
 * an optional trusted root, and CRLs go to importCRL. A helper's true result selects the
 * PKI.Refresh merge template and false selects dev.GenErr; helpers record their own error messages
 * through MiscUtil.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.sharedcontentv1.B64Decode;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBook;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKI_Exception;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ImportCertificateDlg extends Task
{
    /**
     * The broker, namespace and user and root entries are resolved on the first execute call and
     * reused by later calls on the same instance.
     */
    private AuthenticationBroker m_broker = null;
    private NDSNamespace m_ndsNamespace;
    private ObjectEntry m_rootOE;
    private ObjectEntry m_userOE;
    /**
     * m_objectDN, m_certificateType, m_isServerCert, m_serverDN and m_currentTaskId are only set
     * by an InvokeDlg request, so DoImport depends on an earlier InvokeDlg call.
     */
    private String m_objectDN;
    private String m_certificateType = null;
    private String m_nickname = null;
    private byte[] m_importData = null;
    private byte[] m_trData = null;
    private boolean m_isServerCert = false;
    private String m_serverDN = null;
    private String m_currentTaskId = null;
    private String m_pkcs12Password = null;

    public boolean execute(TaskContext context, Properties parms)
    {
      String        errString   = null;
      boolean       bSuccess = false;

      D.log("*************************************************");
      D.log("HELLO Executing ImportCertificateDlg !");
      D.log("*************************************************");

      HttpServletRequest request = context.getRequest();

      try
      {
          // Setup is skipped once both broker and root are cached. The early returns below leave
          // no error message, because errString is still null when the finally block runs.
          if (m_broker == null || m_rootOE == null)
          {
              m_broker = context.getAuthenticationBroker();

			    ObjectEntry oe =
				    (ObjectEntry) m_broker.getAPIObject("NDSNamespace");

			    if (oe == null)
			    {
				    return false;
			    }

			    m_ndsNamespace = (NDSNamespace) oe.getNamespace();

			    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(oe);

			    if (m_userOE == null)
			    {
				    return false;
			    }

			    m_rootOE = m_userOE.getRoot();
          }

    	  // Get the action.
    	  String action = request.getParameter("PKI.action");
    	  if(action != null)
    	  {
    		  // Any non-null action starts as a success, including one that matches none of the
    		  // branches below; a missing action returns false.
    		  bSuccess = true; // Yes, but that can be changed if there's a problem.

              if (bSuccess && action.equalsIgnoreCase("InvokeDlg"))
              {
                  // Parameters we are looking for:
     	    	    m_objectDN = request.getParameter("PKI.Object.DN");

     	    	    m_nickname = request.getParameter("PKI.Certificate.Nickname");

     	    	    m_certificateType = request.getParameter("PKI.Certificate.Type");
    	    	    // A missing type or server DN makes execute return false, but the parameters
    	    	    // already read stay in the fields.
    	    	    if (m_certificateType == null)
    	    	    {
                       bSuccess = false;  // It's an error
    	    	    }

                    else if (m_certificateType.equalsIgnoreCase("ServerCertificate"))
    	    	    {
                        m_isServerCert = true;

        	    	    if ((m_serverDN = request.getParameter("PKI.ServerDN")) == null)
        	    	    {
                            bSuccess = false;  // It's an error
        	    	    }
    	    	    }
     	    	    else
     	    	    {
     	    	    	m_isServerCert = false;
                    }

    	    	    // Identifies the live property book that a later CRL import takes its target
    	    	    // object from.
    	    	    m_currentTaskId = request.getParameter("PKI.Current.TaskId");

              }
              else if (bSuccess && action.equalsIgnoreCase("DoImport"))
              {
            	  String errMsg = null;
            	  boolean bRefresh = false;

            	  ObjectEntry oe     = null;
            	  NSObject    objNS   = null;

    	    	   // A CRL goes onto the object held by the open property book named by
    	    	   // m_currentTaskId, not onto an entry looked up by m_objectDN. importCRL later
    	    	   // adds its attribute to that book's NSObject.
    	    	   if (!m_certificateType.equalsIgnoreCase("CRL"))
    	    	   {
    	    	       oe = m_ndsNamespace.getObjectEntry(m_rootOE, m_objectDN);
    	    	       objNS = m_ndsNamespace.getDetails(oe);
    	    	   }
    	    	   else
    	    	   {
    	    	       DirPropertyBook pb = (DirPropertyBook) context.getLiveTask(m_currentTaskId);
    	    	       objNS  = pb.getNSObject();
    	    	       oe     = objNS.getObjectEntry();
    	    	   }

                  m_pkcs12Password = request.getParameter("PKI.Password");

                  // Only a user certificate takes a fresh nickname from the import request. A
                  // server certificate keeps the nickname from InvokeDlg, and a CRL does not use
                  // one.
                  if (!m_isServerCert &&
        	    	    !m_certificateType.equalsIgnoreCase("CRL"))
          	      {
            	      m_nickname = request.getParameter("PKI.Certificate.Nickname");
          	      }

                  // The upload lives in a temp file that is read into memory and then deleted.
                  // With no file, errMsg becomes ERR_NO_FILENAME and the error page is shown.
                  String fileNameTmp = MiscUtil.getUploadedFile(request, "PKI.Filename.tempFile");
        	      if(!MiscUtil.hasString(fileNameTmp))
        	      {
        	          errMsg = "ERR_NO_FILENAME";
        	      }
        	      else
        	      {
            	      m_importData = MiscUtil.readByteFile(fileNameTmp);
            	      MiscUtil.deleteFile(fileNameTmp);

            	      if (m_isServerCert)
            	      {
                	      // The trusted root file is optional.
                	      fileNameTmp = MiscUtil.getUploadedFile(request, "PKI.TR.Filename.tempFile");
            	          if(!MiscUtil.hasString(fileNameTmp))
            	          {
            	              m_trData = null;
            	          }
            	          else
            	          {
                	          m_trData = MiscUtil.readByteFile(fileNameTmp);
                	          MiscUtil.deleteFile(fileNameTmp);
                	      }

            	          bRefresh = importServerCert(context, m_importData, m_trData);
                      }
            	      else
            	      {
          	    	       if (m_certificateType != null && m_certificateType.equalsIgnoreCase("UserCertificate"))
                	       {
            	    	        String filenameExt2 = null;
                	   			 String filename = request.getParameter("PKI.Filename");

                				D.log("filename: " + filename);

                            // The extension is taken from the last dot and compared
                            // case-insensitively. For example, "id.P12" gives ".P12" and uses the
                            // PKCS#12 path, while "cert" gives "" and uses importUserCert.
                            int index = filename.lastIndexOf(".");
              	            filenameExt2 = index >= 0 ? filename.substring(index) : "";

              	            D.log("filenameExt: " + filenameExt2);

              	            // PKCS#12 files carry the private key as well as the certificate.
              	            if (filenameExt2.equalsIgnoreCase(".pfx") ||
              	                filenameExt2.equalsIgnoreCase(".p12"))
              	            {
                	            bRefresh = importUserPrivateKey(context,  m_importData, oe, m_nickname, m_pkcs12Password);
              	            }
                     	    else
                     	    {
                	            bRefresh = importUserCert(context,  m_importData, oe, m_nickname);
                     	    }
                	        }
          	    	       else if (m_certificateType.equalsIgnoreCase("CRL"))
                	       {
         	    	 	         bRefresh = importCRL(context, m_importData, objNS, oe);
                	       }
               	    	   else
               	    	   {
       	    	    		  // Any other certificate type leads to the error page without a
       	    	    		  // message of its own.
       	    	    		  bRefresh = false;
               	    	   }
            	      }
        	      }

                 if (bRefresh == true)
                 {
	    	    		D.log("Setting Mergefile to: " + "PKI.Refresh");
        	       	eMFrameUtils.setMergeTemplate(context, "PKI.Refresh");
                 }
                 else
                   {
            	        // errMsg is only set when no file was uploaded; a failed helper has
            	        // already recorded its message.
            	        if (errMsg != null)
            	        {
            	            MiscUtil.setErrorMsg("ERR_TITLE_IMPORT_CERTIFICATE",
            	        	         			 errMsg, null,
            	        	         			 context);
            	        }
	    	    		D.log("Setting Mergefile to: " + "dev.GenErr");
	    	    		eMFrameUtils.setMergeTemplate(context, "dev.GenErr");
                   }

             	  // After DoImport, execute reports success even if the import failed, because the
             	  // chosen error template is the handled outcome.
             	  bSuccess = true;
              }
              else if (bSuccess && action.equalsIgnoreCase("DoNothing"))
              {
            	  bSuccess = true;
              }
    	  }
   	  }
   	  catch (Exception e)
   	  {
   		// Any exception from the steps above, including runtime ones, ends here. The finally block
   		// then adds a generic message that carries its text.
   		errString = e.toString();
   		try
   		{
   			MiscUtil.setPKIError(context, e);
   		}
   		catch (PageException ee)
   		{

   		}
   	  }
   	  finally
   	  {
   		   if (MiscUtil.hasString(errString))
   		   {
   			   Object[] msgArgs = new Object[] {errString,null};
   			   MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", msgArgs, context);
   		   }
   	  }

      return bSuccess;
    }


   /**
    * Delegates the check of whether this task may run for the request to MiscUtil.
    */
   public static void shouldRun(HttpServletRequest request, String taskid) throws Exception
   {
       MiscUtil.shouldTaskRun(request, taskid);
   }

  /**
   * Hands the PKCS#12 bytes and their password to NPKIAPI_IM to import the key under m_objectDN.
   * It returns false after recording the PKI error code's text as the message.
   */
  private boolean importUserPrivateKey(TaskContext context,
					  		   				   byte[] cert,
					  		   				   ObjectEntry oe,
					  		   				   String certNickname,
					  		   				   String pkcs12Password )
  {
	  NPKIAPI_IM iapiIM = null;
	  // The format version is always passed as 0.
	  int        pkcs12FmtVersion = 0;
	  boolean    bSuccess = false;

	  try
	  {
		  iapiIM = new NPKIAPI_IM(context, oe);

		  D.log("m_objectDN                      = " + m_objectDN);
		  D.log("nickname                        = " + certNickname);
		  // This logs the array's identity, not its contents.
		  D.log("pkcs12Bytes                     = " + cert);
		  D.log("pkcs12Bytes.length              = " + cert.length);

		  iapiIM.importUserKey(m_objectDN,
				  			   certNickname,
				  			   pkcs12Password,
				  			   pkcs12FmtVersion,
				  			   cert);

		  bSuccess = true;
	  }
	  catch (NPKI_Exception npki)
	  {
	  	MiscUtil.setErrorMsg("ERR_TITLE_IMPORT_CERTIFICATE",
	  			    		 "ERR_EXCEPTION",
	  			    		 new Object[] {StringUtil.getErrorString(npki.getErrCode(), context), null},
	  			    		 context);

	  	// A PageException from recording the PKI error is ignored, so the message set above stays
	  	// the visible result.
	  	try
	  	{
	  		MiscUtil.setPKIError(context, npki);
	  	}
	  	catch (PageException pe)
	  	{

	  	}

	  	bSuccess = false;
	  }

	  return  bSuccess;
  }

  /**
   * Stores one certificate for m_objectDN, which is passed both as the object and as the second DN
   * argument.
   */
  private boolean importUserCert(TaskContext context,
		  				   		 byte[] certBytes,
		  				   		 ObjectEntry oe,
		  				   		 String certNickname)
  {
	  NPKIAPI_IM iapiIM = null;
	  boolean    bSuccess = false;

	  try
	  {
		  iapiIM = new NPKIAPI_IM(context, oe);

		  byte[] certBytesTmp = null;

		  // The text is built with the platform default charset. Only input that has both the
		  // BEGIN and END markers is treated as PEM; binary DER input normally has neither and is
		  // passed on unchanged.
		  String str1 = new String(certBytes);

		  // PEM input is decoded, anything else is passed on as DER.
		  if(str1.indexOf("-----BEGIN CERTIFICATE-----") == -1 ||
			 str1.lastIndexOf("-----END CERTIFICATE-----") == -1 )
	      {
	    	   certBytesTmp = certBytes;
	    	   D.log("Got certBytes from m_importData");
    	  }
          else
          {
    		  certBytesTmp = Base64.decodeCert(str1);
      	      D.log("Got certBytes from decodeCert()");
          }

		  D.log("m_objectDN                      = " + m_objectDN);
		  D.log("nickname                        = " + certNickname);
		  D.log("m_objectDN                      = " + m_objectDN);
		  D.log("Constants.PKI_EXTERNAL_KEY_PAIR = 2");
		  D.log("certBytes                       = " + certBytesTmp);
		  D.log("certBytes.length                = " + certBytesTmp.length);
		  D.log("Constants.PKI_VENDOR_UNKNOWN    = 1");

		  // 2: external key pair, 1: unknown vendor
		  iapiIM.storeUserCertificate(m_objectDN,
				  					  certNickname,
				  					  m_objectDN,
				  					  2,
				  					  certBytesTmp,
				  					  1);

		  bSuccess = true;
	  }
	  catch (NPKI_Exception npki)
	  {
		  // -614: the certificate is already stored
		  if(-614 == npki.getErrCode())
		  {
			  // Error code -614 gets its own duplicate-certificate message instead of the generic
			  // lookup.
			  MiscUtil.setErrorMsg("ERR_TITLE_IMPORT_CERTIFICATE",
				     		  	   "STORE_USER_CERTIFICATE_DUP_ERROR_MSG", null,
				     		  	   context);
		  }
		  else
		  {
	  	      MiscUtil.setErrorMsg("ERR_TITLE_IMPORT_CERTIFICATE",
	  			    		   	  "ERR_EXCEPTION",
	  			    		   	  new Object[] {StringUtil.getErrorString(npki.getErrCode(), context), null},
	  			    		   	  context);
		  }
	  	// The PKI error is recorded after either message, and a PageException from it is ignored.
	  	try
	  	{
	  		MiscUtil.setPKIError(context, npki);
	  	}
	  	catch (PageException pe)
	  	{

	  	}

	  	bSuccess = false;
	  }

	  return  bSuccess;
  }

  /**
   * Builds a certificate list from the server certificate and the optional trusted root, then
   * stores the list for m_serverDN under m_nickname.
   */
  private boolean importServerCert(TaskContext context, byte[] cert, byte[] trCert)
  {
	  NPKIAPI_IM iapiIM = null;
      boolean    bSuccess = false;
      int        listID = 0;

      try
      {
    	  // The helper is bound to the authenticated user's entry, not to the object named by
    	  // m_objectDN.
    	  iapiIM = new NPKIAPI_IM(context, m_userOE);

    	  // Each certificateList call replaces listID with its return value, so the last call
    	  // decides which list ID the store call receives.
    	  listID = iapiIM.certificateList((byte[]) null, 1);

    	  // Base64 input is decoded to raw bytes before it is added to the list.
    	  B64Decode b64Dec = new B64Decode();
  		  String str1 = new String(cert);
  		  try
  		  {
  			  // Bytes that do not pass the Base64 check are passed on as they are. Decoding
  			  // failures are rethrown as NPKI_Exception so that they reach the handler below.
  			  if (b64Dec.validateB64Encoding(str1))
  			  {
  				  cert = b64Dec.decodeBase64(Base64.preProcessBase64(str1, "-----END CERTIFICATE-----"));
  			  }
  		  }
  		  catch (Exception e)
  		  {
  			  throw new NPKI_Exception(e.toString());
  		  }

      	  listID = iapiIM.certificateList(cert, 18);

          if (null != trCert)
          {
        	  str1 = new String(trCert);

  		      try
  		      {
  			      if (b64Dec.validateB64Encoding(str1))
  			      {
  				      trCert = b64Dec.decodeBase64(Base64.preProcessBase64(str1, "-----END CERTIFICATE-----"));
  			      }

                  listID = iapiIM.certificateList(trCert, 18);
  		      }
  		      catch (Exception e1)
  		      {
  			      throw new NPKI_Exception(e1.toString());
  		      }
          }

    	  iapiIM.storeServerCertificatesFromCertificateList(m_serverDN,
															m_nickname,
															0,
															listID);

       	  bSuccess = true;
      }
      catch (NPKI_Exception npki)
      {
    	  Object[] msgArgs = new Object[] {null,null};

    	  // An error code of 0 has no lookup text, so the exception's own string is shown instead.
    	  if (0 == npki.getErrCode())
    	  {
    		  msgArgs[0] = npki.toString();
    	  }
    	  else
    	  {
    		  msgArgs[0] = StringUtil.getErrorString(npki.getErrCode(), context);
    	  }

		  MiscUtil.setErrorMsg("ERR_TITLE_IMPORT_CERTIFICATE",
				     		   "ERR_EXCEPTION",
				     		   msgArgs,
				     		   context);

		  // The no-throw variant needs no PageException handling here.
		  MiscUtil.setPKIErrorNoThrow(context, npki);
    	  bSuccess = false;
      }

      return  bSuccess;
  }

  /* Checks that the bytes form an X.509 CRL, then stores them unchanged
   * in the object's ndspkiCertificateRevocationList attribute.
   */
  private boolean importCRL(TaskContext context, byte[] crlList, NSObject objNS, ObjectEntry oe)
  {
	 boolean bSuccess = false;

	 CertificateFactory   certFactory = null;

     try
     { // Validate that we have a valid X509 CRL
      	// Parsing only checks the format. The parsed CRL is discarded, and the bytes passed in are
      	// what get stored.
      	InputStream bis = new ByteArrayInputStream(crlList);
  	    certFactory = CertificateFactory.getInstance("X.509");
  	    certFactory.generateCRL(bis);
  	    bis.close();
     }
     catch (Exception e)
     {
		MiscUtil.setErrorMsg("CRL_DECODE_ERROR_TITLE",
				 			 "CRL_DECODE_ERROR_MSG", null,
				 			 context);

		// Returns before any attribute is built if the bytes are not a CRL.
		return false;
     }

	 try // store the raw byte array as is
	 {
		 // The attribute definition is looked up through oe, and the raw bytes are wrapped in a
		 // PKIStreamFactory as the single value. The attribute is then added to objNS, which comes
		 // from the property book in execute.
		 NDSAttributeDefinition if_nad = (NDSAttributeDefinition)
		 	m_ndsNamespace.getAttributeDefinition(oe,"ndspkiCertificateRevocationList");
		 NDSObjectAttribute testAttr = new NDSObjectAttribute(if_nad);
		 testAttr.addComponent(if_nad.getSyntax().createValueComponent(new PKIStreamFactory(crlList)));
		 objNS.addAttribute(testAttr);
		 bSuccess = true;
	 }
	 catch (Exception e )
	 {
		 MiscUtil.setErrorMsg("CRL_DECODE_ERROR_TITLE",
				              "OBJECT_CREATE_SPI_EXCEPTION_MSG", null,
				 			  context);

		 bSuccess = false;
	 }

	 return bSuccess;
  }
}

/*
 * Handles page actions that decode a Base64 certificate sent by the browser and expose its fields
 * and extensions to a template as request attributes. execute first sets up the authentication
 * broker, NDS namespace and authenticated user once per instance, then dispatches on the
 * PKI.action parameter. InvokeDlg parses the whole certificate into a CertificateDetails held in a
 * field and publishes it. InvokeExtensionDetailsDlg parses the Base64 text kept from an earlier
 * InvokeDlg on the same instance again, finds one extension by OID, and fills a list of tag/value
 * pairs that is then copied onto the request. Parsing failures from NPKITx509 are rethrown as
 * PKIException.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.B64Decode;
import com.novell.admin.sharedcontentv1.B64ExceptionHandler;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIByteToHex;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKITx509;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Task driven by execute once per request; the fields below persist between requests, so one
 * call's results are visible to later calls on the same instance.
 */
public class CertificateDetailsDlg extends Task
{
	//AuthenticationBroker and NDSNamespace objects are kept between requests;
	//they are initialized only once.
	private AuthenticationBroker m_broker; //broker to the Identity/Authentication Service
	/**
	 * Set from the broker's NDSNamespace entry during the one-time setup in execute.
	 */
	private NDSNamespace m_ndsNamespace; //NDS Namespace used to retrieve NDS specific Identity information
	/**
	 * Non-null only after setup succeeded; a null identity makes execute reset m_broker so setup
	 * is retried.
	 */
	private ObjectEntry m_userOE; //ObjectEntry to the authenticated User stored as a persisted object.

	/**
	 * Result of the last InvokeDlg parse; stays null until a certificate has been read
	 * successfully, and setHTTCertificateDetails publishes nothing while it is null.
	 */
	private CertificateDetails m_certDetails;
	/**
	 * Ordered tag/value pairs for the last extension view; created on first use, then cleared and
	 * refilled by each readExtensionDetails call.
	 */
	private LinkedList         m_certExtData;
	/**
	 * Raw Base64 text from the last InvokeDlg request; readExtensionDetails parses it again, so an
	 * extension view needs an earlier InvokeDlg on this instance.
	 */
	private String             m_base64Cert;

	/**This method is the entry point for execution of this task
	*/
	public boolean execute(TaskContext tc, Properties properties)
	{
	   // Stays false for a missing or unknown action and for any PKIException, so the caller sees
	   // failure in those cases.
	   boolean bSuccess = false;

	   //get the servlet request from the TaskContext
	   HttpServletRequest req = tc.getRequest();

      //----------------  initialize any SPI communication objects: only need to do once
	    try
	    {
		    //verify the Java Identity Framework objects
		    if (null == m_broker)
		    {
			    //Broker to the Identity/Authentication Service
			    m_broker = tc.getAuthenticationBroker();

			    // A null entry means no NDS namespace object is available; m_broker is cleared so
			    // the next request runs setup again instead of using half-set fields.
			    ObjectEntry obe = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
			    if (null == obe)
			    {
				    m_broker = null;
				    return(false);
			    }

			    //Get the Namespace used to perform the task
			    Object objNS = (Object)obe.getNamespace();
			    // The namespace object is cast directly; the code relies on the broker's
			    // NDSNamespace entry having an NDS namespace.
			    m_ndsNamespace = (NDSNamespace)objNS;
			    // The authenticated user is looked up through the namespace entry just obtained,
			    // so this must follow the cast above.
			    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(obe);

			    // Setup counts as complete only when a user identity was found; otherwise the
			    // broker is dropped and the task fails.
			    if (null == m_userOE)
			    {
				    m_broker = null;
				    return(false);
			    }
		    }
		}
		catch(SPIException e)
		{
			// Clearing the broker makes the next request retry setup after an SPI failure.
			m_broker = null;
			// Two message arguments are passed: the exception text in the first slot and null in
			// the second.
			String tmpMsg[] = {null,null};
			tmpMsg[0] = e.toString();
		    // Records a localized error title and message in the task context before failing.
		    MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", tmpMsg, tc);
			return(false);
		}

      //------------------------
      try
      {
	      // With no PKI.action the task does nothing and returns false.
	      String cmd_action = req.getParameter("PKI.action");
	      if (null != cmd_action)
	      {
	         // Actions are compared case-insensitively, so "invokedlg" also matches.
	         if (cmd_action.equalsIgnoreCase("InvokeDlg"))
    	     {
   	        	//This method should be called inside the InvokeDlg action and
    	      	//ONLY inside that action.

		          if(null == req.getParameter("merge"))
		          {
			          // The merge template is set only when the request carries no "merge"
			          // parameter, and only on this action.
			          eMFrameUtils.setMergeTemplate(tc,"PKI.CertificateDetailsDlg");
		          }

	    	      // Reading must come before publishing: setHTTCertificateDetails reads the
	    	      // m_certDetails this call sets, and on a PKIException neither the publish step
	    	      // nor the success flag is reached.
	    	      readCertificateDetails(tc, req);
	    	      setHTTCertificateDetails(req);
	    	      bSuccess = true;
	         }
    	     else if (cmd_action.equalsIgnoreCase("InvokeExtensionDetailsDlg"))
	         {
    	      	// Uses m_base64Cert from an earlier InvokeDlg; any PKIException skips publishing
    	      	// and leaves bSuccess false.
    	      	readExtensionDetails(tc, req);
	    	      setHTTExtensionDetails(req);
    	      	bSuccess = true;
	         }
	         //do nothing
    	     else if (cmd_action.equalsIgnoreCase("DoNothing"))
	         {
    	      	// Accepted action that only reports success without touching the request.
    	      	bSuccess = true;
	         }
         }
      }
      catch( PKIException e )
      {
            // Failures are reported through the task context; a PageException raised while
            // reporting is dropped, and execute still returns false.
            try{ MiscUtil.setPKIError(tc, e); }
            catch( PageException pe ){}
      }
      // True only when one of the three known actions finished without a PKIException.
      return( bSuccess );
   }

   /**
    * Static hook that delegates the run check for the given task ID to MiscUtil; any exception it
    * throws goes to the caller.
    */
   public static void shouldRun( HttpServletRequest req, String taskID)
	   throws Exception
   {
      //Perform shouldTaskRun providing it with the taskID
      MiscUtil.shouldTaskRun(req, taskID);
   }

   //---------------------------------------------------
   //                  Read Methods
   //---------------------------------------------------
   private void readCertificateDetails(TaskContext tc, HttpServletRequest req)
	   throws PKIException
   {
	   // The Integer, Boolean and one-element array locals are passed to decodeCertificate as its
	   // output parameters; each array's single slot receives a value from the call.
	   Integer vNumber = new Integer(0);
	   byte[][] serNumber = new byte[1][];
	   byte[][] modulus = new byte[1][];
	   byte[][] exponent = new byte[1][];
	   Integer keySize = new Integer(0);
	   String[] pubKeyAlg = new String[1];
	   String[] sigKeyAlg = new String[1];
	   String[] subject = new String[1];
	   String[] issuer = new String[1];
	   Integer eDate = new Integer(0);
	   Integer xDate = new Integer(0);
	   Integer numberExtensions = new Integer(0);

	   // Kept in a field, not a local, because the extension view parses this same text again
	   // later.
	   m_base64Cert = req.getParameter( "PKI.Certificate.Base64Certificate" );

      // A missing or empty parameter fails at once with "No Certificate" before any decoding.
      if (null == m_base64Cert || 1 > m_base64Cert.length())
		   throw new PKIException( "No Certificate" );

	//Decode the certificate
	byte[] bcert;
	// Base64 errors are rethrown as PKIException so execute's single catch handles them.
	try
	{
		B64Decode myDecode = new B64Decode();
		// The text is checked as valid Base64 before decoding; failing text becomes "Invalid
		// Certificate".
		if(!myDecode.validateB64Encoding(m_base64Cert))
		{
			throw new B64ExceptionHandler("Invalid Certificate");
		}
		// The text is preprocessed with the PEM end marker as the second argument before decoding
		// into DER bytes.
		bcert = myDecode.decodeBase64(Base64.preProcessBase64(m_base64Cert,"-----END CERTIFICATE-----"));
	} catch(B64ExceptionHandler ex) {
		throw new PKIException(ex.toString());
	}

	try
	{

		// A fresh decoder and context are made per request; nothing is shared between calls.
		NPKITx509 myCertDecoder = new NPKITx509();
		myCertDecoder.createContext();
		// The two null arguments ask for no values in those positions; the remaining arguments
		// receive the serial number, key parts, algorithms, names, validity dates, extension
		// count, version and key size.
		myCertDecoder.decodeCertificate(bcert, null, null,
							serNumber,
							modulus, exponent,
							pubKeyAlg, sigKeyAlg,
							subject, issuer,
							eDate, xDate,
							numberExtensions,
							vNumber,
							keySize);

		// Serial number, modulus and exponent are shown as hex of the full byte arrays; algorithm
		// identifiers are turned into display names, and the two dates into UTC strings by the
		// decoder.
		m_certDetails = new CertificateDetails(   vNumber,
                                   PKIByteToHex.ByteToHexString( serNumber[0],serNumber[0].length ),
                                   PKIByteToHex.ByteToHexString( modulus[0],modulus[0].length ),
                                   PKIByteToHex.ByteToHexString( exponent[0],exponent[0].length ),
                                   keySize,
                                   StringUtil.getAlgorithmOIDString(pubKeyAlg[0], tc),
                                   StringUtil.getAlgorithmOIDString(sigKeyAlg[0], tc),
                                   subject[0],
                                   issuer[0],
                                   myCertDecoder.getUTCString(eDate),
                                   myCertDecoder.getUTCString(xDate),
                                   numberExtensions );



      // These output holders are reused across loop passes; each getExtensionData call overwrites
      // them before they are read.
      Integer thisExt = new Integer(0);
      String[] thisName = new String[1];
      Boolean isCrit = new Boolean(false);
      // With a count of zero the loop does not run, which matters because CertificateDetails then
      // has no extension array to write into.
      for (int i=0;i<numberExtensions.intValue();i++)
      {
    	  // Index i here matches the slot used in addExtension, so extension i of the certificate
    	  // is shown as PKI.Extension.i.
    	  byte[] extVal = myCertDecoder.getExtensionData(i, thisExt, thisName, isCrit);
		  String  nExtType = StringUtil.getNovellExtensionType(thisExt, tc);
		  // Stores the type name, the name slot (later read back as the OID), the critical flag
		  // and the raw extension bytes re-encoded as Base64.
		  CertificateExtension certExtension = new CertificateExtension(nExtType,thisName[0], isCrit, Base64.encodeCert(extVal));
		  m_certDetails.addExtension(i, certExtension);
      }

   }
   catch( NPKI_Exception e )
   {
	   // Decoder errors are turned into a PKIException built from the library's error code.
	   throw MiscUtil.newException( e.getErrCode(), tc );
   }
}

/**
 * Copies the parsed certificate onto the request under fixed PKI.Certificate.* names for the
 * template; does nothing before the first successful parse.
 */
private void setHTTCertificateDetails( HttpServletRequest req )
{
   if ( null != m_certDetails )
   {
      req.setAttribute( "PKI.Certificate.Key.Type", m_certDetails.getPublicKeyAlg() );
      req.setAttribute( "PKI.Certificate.RSA.Key.Size", m_certDetails.getKeySize() );
      req.setAttribute( "PKI.Certificate.Exponent", m_certDetails.getKeyExponent() );
      req.setAttribute( "PKI.Certificate.Modulus", m_certDetails.getKeyModulus() );

      req.setAttribute( "PKI.Certificate.Version", m_certDetails.getVersionNumber() );
      req.setAttribute( "PKI.Certificate.SerialNumber" , m_certDetails.getSerialNumber() );
      req.setAttribute( "PKI.Certificate.Subject", m_certDetails.getSubjectName() );
      req.setAttribute( "PKI.Certificate.Issuer.Name", m_certDetails.getIssuerName() );
      req.setAttribute( "PKI.Certificate.EffectiveDate", m_certDetails.getStartTime() );
      req.setAttribute( "PKI.Certificate.ExpirationDate", m_certDetails.getEndTime() );

      req.setAttribute( "PKI.Certificate.Signature.Algorithm", m_certDetails.getSignatureKeyAlg() );

      // The count is published as a string so the template can loop from 0 to count-1 over the
      // indexed keys below.
      req.setAttribute( "PKI.NumExtensions", Integer.toString(m_certDetails.getNumExtensions()));
      for (int i=0;i<m_certDetails.getNumExtensions();i++)
      {
    	  CertificateExtension ce = m_certDetails.getExtension(i);
    	  // Empty slots are skipped, so their indexed attributes are simply absent.
    	  if ( null != ce )
    	  {
    		  // Keys are built from the index, e.g. index 2 gives PKI.Extension.2.Type,
    		  // PKI.Extension.2.Critical and PKI.Extension.2.Extension.OID.
    		  req.setAttribute( "PKI.Extension."+i+".Type" , ce.getExtType());
    		  req.setAttribute( "PKI.Extension."+i+".Critical" , ce.getCritical());
    		  req.setAttribute( "PKI.Extension."+i+".Extension.OID" , ce.getOID());
    	  }
      }

   }
}

	/**
	 * Parses the stored certificate again, finds the extension whose name matches the
	 * PKI.Extension.OID parameter case-insensitively, and fills m_certExtData with that
	 * extension's fields.
	 */
	private void readExtensionDetails(TaskContext tc, HttpServletRequest req)
	   throws PKIException
	{
	    // Only the extension count is requested from this second decode, so every other output
	    // argument is null.
	    Integer numberExtensions = new Integer(0);

	    boolean goodExt=false;
	    Integer thisExt = new Integer(0);
	    String[] thisName = new String[1];
	    // The OID is the only request parameter used; the certificate itself comes from
	    // m_base64Cert.
	    String oID = req.getParameter("PKI.Extension.OID");

	    // A missing or empty OID fails before any decoding.
	    if (null == oID || 1 > oID.length())
			throw new PKIException( "No Required paramter: Base64Certificate | OID");

		try
		{
		    NPKITx509 myCertDecoder = new NPKITx509();
		    myCertDecoder.createContext();
			// Decodes the Base64 text kept from the InvokeDlg request.
			myCertDecoder.decodeCertificate(Base64.decodeCert(m_base64Cert),
								 null, null,
								 null,null,null,null,null,
								 null,null,null,null,
								 numberExtensions
								 ,null
								 ,null
		      );

		    //index of the requested extension
		    int i;
		    // After a match the loop breaks, leaving i as the matched index and thisExt as that
		    // extension's type for the switch below.
		    for (i=0;i<numberExtensions.intValue();i++)
		    {
		  	  myCertDecoder.getExtensionData(i, thisExt, thisName, null);

		  	  if ((null != thisName[0]) && (0==thisName[0].compareToIgnoreCase(oID)))
		  	  {
		  		  goodExt = true;
		  		  break;
		  	  }
		    }

		    // Nothing in m_certExtData is touched when no extension matches, so data from a
		    // previous view stays in the field.
		    if (!goodExt)
				throw new PKIException( "Extension ["+oID+" Not Found");

		    // The list is emptied before the handlers run, so only the requested extension's pairs
		    // are published.
		    if (null != m_certExtData)
		    {
 		      m_certExtData.clear();
		    }
		    else
		    {
		       m_certExtData = new LinkedList();
		    }

		    // The type value picks a specific reader; every case, including the default, also adds
		    // the raw hex dump via readDefaultExtension, after the specific reader.
		    switch (thisExt.intValue())
		    {
		             // This type gets only the raw dump.
		             case 3: readDefaultExtension(tc, myCertDecoder, i);
		                     break;

		             // The subject key identifier reader takes the extension index, not the task
		             // context.
		             case 4: readSubjectKeyIdentifier(myCertDecoder, i);
                             readDefaultExtension(tc, myCertDecoder, i);
                    		 break;

                    // Each specific reader queries the decoder state left by the decode above, so
                    // no index is passed.
                    case 5: readKeyUsage(tc, myCertDecoder);
		                    readDefaultExtension(tc, myCertDecoder, i);
                            break;

	                case 9: readSubjectAltNames(tc, myCertDecoder);
	                        readDefaultExtension(tc, myCertDecoder, i);
	                        break;

	                case 10: readIssuerAltNames(tc, myCertDecoder);
	                         readDefaultExtension(tc, myCertDecoder, i);
	                         break;

	                case 12: readBasicConstraints(tc, myCertDecoder);
	                         readDefaultExtension(tc, myCertDecoder, i);
                             break;

	                case 15: readCRLDistributionPoints(tc, myCertDecoder);
		                     readDefaultExtension(tc, myCertDecoder, i);
                             break;

	                case 16: readExtendedKeyUsage(tc, myCertDecoder);
		                     readDefaultExtension(tc, myCertDecoder, i);
                             break;

 	                case 18: readNovellSecurityAttributes(tc, myCertDecoder);
 	                         readDefaultExtension(tc, myCertDecoder, i);
                             break;

	                // Types without a specific reader get only the title and hex value.
	                default:  //all remaining unsupported extensions
                          	readDefaultExtension(tc, myCertDecoder, i);
                            break;
		    }
		}
		catch( NPKI_Exception e )
		{
			// Errors from the decoder calls in this method become a PKIException built from the
			// library's error code.
			throw MiscUtil.newException( e.getErrCode(), tc );
		}

	}

	/**
	 * Adds a count pair and then, for each subject alternative name, a type pair and a name pair
	 * under indexed keys.
	 */
	private void readSubjectAltNames( TaskContext tc, NPKITx509 npkix )
	      throws PKIException
	   {
	      Integer altNameType = new Integer(0);
	      String[] altNameString = new String[1];
	      byte[] altNameBits = null;
	      int numAltNames = 0;

	      try
	      {
	         // The count call comes first; the per-index calls below use indexes below this count.
	         numAltNames = npkix.subjectAltNamesInfo();
	      }
	      catch( NPKI_Exception e )
	      {
	         throw MiscUtil.newException( e.getErrCode(), tc );
	      }

	      // The count is added before the per-name pairs so the template knows how many indexes to
	      // read.
	      m_certExtData.add(new StrPair("PKI.Subject.Alternative.Names.NumNames", String.valueOf(numAltNames) ) );
	      for( int i=0; i<numAltNames; i++ )
	      {
	         try
	         {
	            // The name comes back either as text in the array slot or as raw bytes in the
	            // return value.
	            altNameBits = npkix.subjectAltName(i, altNameType, altNameString);
	         }
	         catch( NPKI_Exception e )
	         {
	            throw MiscUtil.newException( e.getErrCode(), tc );
	         }

	         //process the Type of the Alternate name
	         String keyTempl = "PKI.Subject.Alternative.Names.";
	         // For i = 1 the keys are PKI.Subject.Alternative.Names.1.Type and
	         // PKI.Subject.Alternative.Names.1.Name.
	         String key = fmtKey(keyTempl,i,".Type");
	         // The numeric type is turned into a localized label.
	         String val = StringUtil.getAltNameTypeString(altNameType, tc);
            m_certExtData.add(new StrPair(key,val));

	         //process the Name of the Alternate name
	         key = fmtKey(keyTempl,i,".Name");
	         // Text is preferred; without text the bytes are shown as hex; with neither the
	         // literal "NULL" is shown.
	         if (null != altNameString[0])
	        	 val = altNameString[0];
	         else if (null != altNameBits)
	        	 val = PKIByteToHex.ByteToHexString( altNameBits,altNameBits.length );
	         else
	        	 val = "NULL";
            m_certExtData.add(new StrPair(key,val));
	      }
	   }

	/**
	 * Same layout as the subject alternative names, read from the issuer alternative names under
	 * PKI.Issuer.Alternative.Names.* keys.
	 */
	private void readIssuerAltNames( TaskContext tc, NPKITx509 npkix )
		      throws PKIException
	{
			      Integer altNameType = new Integer(0);
			      String[] altNameString = new String[1];
			      byte[] altNameBits = null;
			      int numAltNames = 0;

			      try
			      {
			         // Count first; each index below it is then read with issuerAltName.
			         numAltNames = npkix.issuerAltNamesInfo();
			      }
			      catch( NPKI_Exception e )
			      {
			         throw MiscUtil.newException( e.getErrCode(), tc );
			      }

			      // Published before the indexed pairs so the template can loop over them.
			      m_certExtData.add(new StrPair("PKI.Issuer.Alternative.Names.NumNames", String.valueOf(numAltNames) ) );
			      for( int i=0; i<numAltNames; i++ )
			      {
			         try
			         {
			            // Returns raw bytes and may also set a text form in the array slot.
			            altNameBits = npkix.issuerAltName(i, altNameType, altNameString);
			         }
			         catch( NPKI_Exception e )
			         {
			            throw MiscUtil.newException( e.getErrCode(), tc );
			         }

			         //process the Type of the Alternate name
			         String keyTempl = "PKI.Issuer.Alternative.Names.";
			         // Index i gives PKI.Issuer.Alternative.Names.i.Type and .Name.
			         String key = fmtKey(keyTempl,i,".Type");
			         // Type code turned into its localized label.
			         String val = StringUtil.getAltNameTypeString(altNameType, tc);
	            m_certExtData.add(new StrPair(key,val));

			         //process the Name of the Alternate name
			         key = fmtKey(keyTempl,i,".Name");
			         // Same fallback order as for subject names: text, then hex of the bytes, then
			         // "NULL".
			         if (null != altNameString[0])
			        	 val = altNameString[0];
			         else if (null != altNameBits)
			        	 val = PKIByteToHex.ByteToHexString( altNameBits,altNameBits.length );
			         else
			        	 val = "NULL";
	            m_certExtData.add(new StrPair(key,val));
			      }
	}

	/**
	 * Reads the extension at the given index as raw bytes and adds them as hex under
	 * PKI.Authority.Key.Id.Value.
	 */
	private void readAuthoriyKeyIdentifier( TaskContext tc, NPKITx509 npkix, int index )
		      throws PKIException
	{
			String keyIDString;
			byte[] keyID = null;

			try
			{
	               // The null output arguments ask only for the value bytes.
	               keyID = npkix.getExtensionData(index, null, null, null);
			}
			catch( NPKI_Exception e )
			{
			    throw MiscUtil.newException( e.getErrCode(), tc );
			}

			// A null value fails with "Invalid Extension Value" instead of adding an empty entry.
			if ( null == keyID)
			{
				throw new PKIException( "Invalid Extension Value" );
			}

			// Hex of all bytes of the value.
			keyIDString = PKIByteToHex.ByteToHexString( keyID, keyID.length );
			m_certExtData.add(new StrPair("PKI.Authority.Key.Id.Value", keyIDString ) );
	}

    /**
     * Adds a fixed two-row table: row 0 for the CA flag and row 1 for the path length, each with a
     * localized label.
     */
    private void readBasicConstraints( TaskContext tc, NPKITx509 npkix )
      throws PKIException
   {
	    Boolean isCA = new Boolean(false);
	    Integer pathLen = new Integer(0);

      try
      {
         // Writes into the Boolean and Integer holders.
         npkix.basicConstraintsInfo(isCA, pathLen);
      }
      catch( NPKI_Exception e )
      {
         throw MiscUtil.newException( e.getErrCode(), tc );
      }

      // The count is fixed at 2 to match the two rows added below.
      m_certExtData.add(new StrPair("PKI.Basic.Constraints.NumValues", "2" ) );
      m_certExtData.add(new StrPair("PKI.Basic.Constraints.0.Item", StringUtil.getString("PKI.BC.CertificateAuthority",tc) ) );
      // The flag is shown as the literal YES or NO.
      m_certExtData.add(new StrPair("PKI.Basic.Constraints.0.Value", isCA?"YES":"NO" ) );

      m_certExtData.add(new StrPair("PKI.Basic.Constraints.1.Item", StringUtil.getString("PKI.BC.PathLength",tc)) );
      // Only a positive length is shown as a number; e.g. 3 gives "3", while 0 or a negative value
      // shows the localized "unlimited" text.
      if ( 0 < pathLen.intValue())
      {
         m_certExtData.add(new StrPair("PKI.Basic.Constraints.1.Value", pathLen.toString() ) );
      }
      else
      {
         m_certExtData.add(new StrPair("PKI.Basic.Constraints.1.Value", StringUtil.getString("PKI.BC.PathLength.Unlimited",tc) ) );
      }

   }

	/**
	 * Reads the Novell security attributes extension into a fixed table of 14 rows, each with a
	 * label and a value under PKI.Novell.Security.Attributes.N.*.
	 */
	private void readNovellSecurityAttributes( TaskContext tc, NPKITx509 npkix )
		      throws PKIException
	{
		    // Every holder below is passed as an output argument of novellExtensionInfo.
		    String[] nsaVersion = new String[1];
		    String[] nsaURI = new String[1];
		    Boolean kqEnabled = new Boolean(false);
		    Short kqCsCrit = new Short((short) 0);
		    Short kqCsNum = new Short((short) 0);
		    Short kqCmCrit = new Short((short) 0);
		    Short kqCmNum = new Short((short) 0);
		    Short kqMaxKeySize = new Short((short) 0);
		    Boolean pqEnabled = new Boolean(false);
		    Short pqCsCrit = new Short((short) 0);
		    Short pqCsNum = new Short((short) 0);
		    Short pqCmCrit = new Short((short) 0);
		    Short pqCmNum = new Short((short) 0);
		    Short pqMaxKeySize = new Short((short) 0);
		    Short cClass = new Short((short) 0);
		    byte[][] eIDRoot = new byte[1][];
		    byte[][] eIDReg = new byte[1][];
		    byte[][] eIDEnt = new byte[1][];

			try
			{
				// Note the order eIDRoot, eIDEnt, eIDReg in this call; the rows below show root,
				// then registry, then enterprise.
				npkix.novellExtensionInfo(nsaVersion,nsaURI,
						kqEnabled, kqCsCrit, kqCsNum, kqCmCrit, kqCmNum, kqMaxKeySize,
						pqEnabled, pqCsCrit, pqCsNum, pqCmCrit, pqCmNum, pqMaxKeySize,
						cClass,
						eIDRoot, eIDEnt, eIDReg);
			}
			catch( NPKI_Exception e )
			{
			    throw MiscUtil.newException( e.getErrCode(), tc );
			}

			// Rows 0 to 13 are added below; the fixed count must change with them if a row is
			// added or removed.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.NumAttrs", "14" ) );

			// Each label is a localized string looked up with the key in slot 0 of the constant,
			// with the text in slot 1 used when the lookup returns null; every row below repeats
			// this pattern.
			String nsaVer = StringUtil.getString(Constants.KEY_PKI_NSA_VER[0],tc);
			if (null == nsaVer)
				nsaVer = Constants.KEY_PKI_NSA_VER[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.0.Attribute", nsaVer));
			// Values are added as the decoder returned them, including null.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.0.Value",nsaVersion[0]));

			String nsaUriTitle = StringUtil.getString(Constants.KEY_PKI_NSA_URI[0],tc);
			if (null == nsaUriTitle)
				nsaUriTitle = Constants.KEY_PKI_NSA_URI[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.1.Attribute",nsaUriTitle));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.1.Value",nsaURI[0]));

			String txt1 = StringUtil.getString(Constants.KEY_PKI_NSA_KQ_CS[0],tc);
			if (null == txt1)
				txt1 = Constants.KEY_PKI_NSA_KQ_CS[1];
			// The value is the criteria label followed directly by the number, with no separator.
			String txt2 = StringUtil.getCSECCritString(kqCsCrit,tc);
			txt2 = txt2 + kqCsNum.toString();
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.2.Attribute",txt1));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.2.Value",txt2));

			String txt5 = StringUtil.getString(Constants.KEY_PKI_NSA_KQ_CM[0],tc);
			if (null == txt5)
				txt5 = Constants.KEY_PKI_NSA_KQ_CM[1];
			// Same label-plus-number form for the key quality mode criteria.
			String txt6 = StringUtil.getCMODCritString(kqCmCrit,tc);
			txt6 = txt6 + kqCmNum.toString();
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.3.Attribute",txt5));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.3.Value",txt6));

			String txt4 = StringUtil.getString(Constants.KEY_PKI_NSA_KQ_KS[0],tc);
			if (null == txt4)
				txt4 = Constants.KEY_PKI_NSA_KQ_KS[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.4.Attribute",txt4));
			// Maximum key sizes are shown as plain decimal numbers.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.4.Value",kqMaxKeySize.toString()));

			String txt3 = StringUtil.getString(Constants.KEY_PKI_NSA_KQ_EN[0],tc);
			if (null == txt3)
				txt3 = Constants.KEY_PKI_NSA_KQ_EN[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.5.Attribute",txt3));
			// Enabled flags are shown as literal YES or NO.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.5.Value",kqEnabled.booleanValue() ? "YES" : "NO"));

			String txt7 = StringUtil.getString(Constants.KEY_PKI_NSA_PQ_CS[0],tc);
			if (null == txt7)
				txt7 = Constants.KEY_PKI_NSA_PQ_CS[1];
			// Same criteria form as row 2, for the second group of values.
			String txt8 = StringUtil.getCSECCritString(pqCsCrit,tc);
			txt8 = txt8 + pqCsNum.toString();
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.6.Attribute",txt7));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.6.Value",txt8));

			String txt11 = StringUtil.getString(Constants.KEY_PKI_NSA_PQ_CM[0],tc);
			if (null == txt11)
				txt11 = Constants.KEY_PKI_NSA_PQ_CM[1];
			// Same label-plus-number form as row 3, for the second group.
			String txt12 = StringUtil.getCMODCritString(pqCmCrit,tc);
			txt12 = txt12 + pqCmNum.toString();
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.7.Attribute",txt11));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.7.Value",txt12));

			String txt10 = StringUtil.getString(Constants.KEY_PKI_NSA_PQ_KS[0],tc);
			if (null == txt10)
				txt10 = Constants.KEY_PKI_NSA_PQ_KS[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.8.Attribute",txt10));
			// Decimal maximum key size for the second group.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.8.Value",pqMaxKeySize.toString()));

			String txt9 = StringUtil.getString(Constants.KEY_PKI_NSA_PQ_EN[0],tc);
			if (null == txt9)
				txt9 = Constants.KEY_PKI_NSA_PQ_EN[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.9.Attribute",txt9));
			// YES or NO for the second group's enabled flag.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.9.Value",pqEnabled.booleanValue() ? "YES" : "NO"));

			String txt13 = StringUtil.getString(Constants.KEY_PKI_NSA_CCLASS[0],tc);
			if (null == txt13)
				txt13 = Constants.KEY_PKI_NSA_CCLASS[1];
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.10.Attribute",txt13));
			// Class value in decimal.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.10.Value",cClass.toString()));

			String txt14 = StringUtil.getString(Constants.KEY_PKI_NSA_EID_ROOT[0],tc);
			if (null == txt14)
				txt14 = Constants.KEY_PKI_NSA_EID_ROOT[1];
			// The three identifier rows show hex of the bytes, or "NULL" when the decoder left the
			// slot empty.
			String txt15 = "";
			if (null != eIDRoot[0])
			{
				// Hex of all bytes of the root identifier.
				txt15 = PKIByteToHex.ByteToHexString(eIDRoot[0],eIDRoot[0].length);
			}
			else
				txt15 = "NULL";
			// Row 11 is the root identifier.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.11.Attribute",txt14));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.11.Value",txt15));

			String txt17 = StringUtil.getString(Constants.KEY_PKI_NSA_EID_REG[0],tc);
			if (null == txt17)
				txt17 = Constants.KEY_PKI_NSA_EID_REG[1];
			String txt18 = "";
			if (null != eIDReg[0])
			{
				// Registry identifier in hex.
				txt18 = PKIByteToHex.ByteToHexString(eIDReg[0],eIDReg[0].length);
			}
			else
				txt18 = "NULL";
			// Row 12 is the registry identifier.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.12.Attribute",txt17));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.12.Value",txt18));

			String txt16 = StringUtil.getString(Constants.KEY_PKI_NSA_EID_ENT[0],tc);
			if (null == txt16)
				txt16 = Constants.KEY_PKI_NSA_EID_ENT[1];
			String txt19 = "";
			if (null != eIDEnt[0])
			{
				// Enterprise identifier in hex.
				txt19 = PKIByteToHex.ByteToHexString(eIDEnt[0],eIDEnt[0].length);
			}
			else
				txt19 = "NULL";
			// Row 13 is the enterprise identifier.
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.13.Attribute",txt16));
			m_certExtData.add(new StrPair("PKI.Novell.Security.Attributes.13.Value",txt19));
	}

   /**
    * Adds one YES or NO entry for each of nine key usage bits, tested from 0x8000 down to 0x80.
    */
   private void readKeyUsage( TaskContext tc, NPKITx509 npkix )
      throws PKIException
   {
      short keyUsage = 0;

      //localized YES/NO display strings for the X509 KeyUsage bits
      String txt1 =  StringUtil.getString(Constants.KEY_PKI_YES[0], tc );
      // Labels fall back to slot 1 of the constant when no localized string is found.
      if (null == txt1 )
    	  txt1 = Constants.KEY_PKI_YES[1];
      String txt2 =  StringUtil.getString(Constants.KEY_PKI_NO[0], tc);
      if (null == txt2 )
    	  txt2 = Constants.KEY_PKI_NO[1];

      try
      {
         // The usage flags come back as a single short bit field.
         keyUsage = npkix.keyUsageInfo();
      }
      catch( NPKI_Exception e )
      {
         throw MiscUtil.newException( e.getErrCode(), tc );
      }

      //Digital Signature
      if (0 != (keyUsage & 0x8000) )
      {
         // For example, 0xA000 has bits 0x8000 and 0x2000 set, so Digital Signature and Key
         // Encipherment show YES and the other seven show NO.
         String s = txt1;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Digital.Signature", s));
      }
      else
      {
         // Every bit always yields exactly one entry, so the template can rely on all nine keys
         // being present.
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Digital.Signature", s));
      }

      //Non Repudiation
      if (0 != (keyUsage & 0x4000) )
      {
         // Bit 0x4000.
         String s = txt1;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Non.Repudiation", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Non.Repudiation", s));
      }

      //Key Encipherment
      if (0 != (keyUsage & 0x2000) )
      {
         // Bit 0x2000; the attribute key is spelled "Enchipherment", and the template must use
         // that spelling.
         String s = txt1;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Key.Enchipherment", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Key.Enchipherment", s));
      }

      //Data Encipherment
      if (0 != (keyUsage & 0x1000) )
	  {
	     // Bit 0x1000.
	     String s = txt1;
	     m_certExtData.add(new StrPair("PKI.Key.Usage.Data.Encipherment", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Data.Encipherment", s));
      }

      //Key Agreement
      if (0 != (keyUsage & 0x800) )
	  {
	     // Bit 0x800.
	     String s = txt1;
	     m_certExtData.add(new StrPair("PKI.Key.Usage.Key.Agreement", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Key.Agreement", s));
      }

      //Certificate Signing
      if (0 != (keyUsage & 0x400) )
	  {
	     // Bit 0x400.
	     String s = txt1;
	     m_certExtData.add(new StrPair("PKI.Key.Usage.Certificate.Signing", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Certificate.Signing", s));
      }

      //CRL Signing
      if (0 != (keyUsage & 0x200) )
	  {
	     // Bit 0x200.
	     String s = txt1;
	     m_certExtData.add(new StrPair("PKI.Key.Usage.CRL.Signing", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.CRL.Signing", s));
      }

      //Encipher Only
      if (0 != (keyUsage & 0x100) )
	  {
	     // Bit 0x100.
	     String s = txt1;
	     m_certExtData.add(new StrPair("PKI.Key.Usage.Encipher.Only", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Encipher.Only", s));
      }

      //Decipher Only
      if (0 != (keyUsage & 0x80) )
	  {
	     // Bit 0x80, the last bit tested.
	     String s = txt1;
	     m_certExtData.add(new StrPair("PKI.Key.Usage.Decipher.Only", s));
      }
      else
      {
         String s = txt2;
         m_certExtData.add(new StrPair("PKI.Key.Usage.Decipher.Only", s));
      }
   }

   /**
    * Adds the number of extended key usages and then one YES entry per usage, keyed by the usage
    * the decoder reports for each index.
    */
   private void readExtendedKeyUsage( TaskContext tc, NPKITx509 npkix )
      throws PKIException
   {
	   // The same holder is passed to every per-index call.
	   Integer key_usage = new Integer(0);

	   int numUsages = 0;

      //localized YES display string for the extended key usages present
		String txt1 =  StringUtil.getString(Constants.KEY_PKI_YES[0], tc );
		// Only a YES text is needed, since usages that are absent add no entry.
		if (null == txt1 )
			txt1 = Constants.KEY_PKI_YES[1];

		try
		{
			// The count is read first; the loop asks for each index below it.
			numUsages = npkix.extendedKeyUsageInfo();
		}
		catch( NPKI_Exception e )
		{
			throw MiscUtil.newException( e.getErrCode(), tc );
		}

		// The count is published even when no usage matches the bits tested below.
		m_certExtData.add(new StrPair("PKI.ExtKeyUsage.Count", String.valueOf(numUsages) ) );

		for(int i = 0; i < numUsages; i++ )
		{
			try
			{
				// The null third argument asks for no text form of the usage.
				npkix.extendedKeyUsage(i, key_usage, null);
			}
			catch( NPKI_Exception e )
			{
				throw MiscUtil.newException( e.getErrCode(), tc );
			}

			// The else-if chain adds at most one entry per index, for the lowest set bit; e.g. 0x6
			// gives only ServerAuth because 0x6 & 0x1 is 0 and 0x6 & 0x2 is 2. A value with none
			// of the seven bits adds nothing.
			if (0 != (key_usage.intValue() & 0x1))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.Any", txt1));
			}
			else if (0 != (key_usage.intValue() & 0x2))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.ServerAuth", txt1));
			}
			else if (0 != (key_usage.intValue() & 0x4))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.ClientAuth", txt1));
			}
			else if (0 != (key_usage.intValue() & 0x8))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.CodeSigning", txt1));
			}
			else if (0 != (key_usage.intValue() & 0x10))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.EMailProtection", txt1));
			}
			else if (0 != (key_usage.intValue() & 0x20))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.TimeStamping", txt1));
			}
			else if (0 != (key_usage.intValue() & 0x40))
			{
				m_certExtData.add(new StrPair("PKI.ExtKeyUsage.OCSPSigning", txt1));
			}
		}
   }


   /**
    * Adds the extension value at the given index as hex under PKI.Subject.Key.Id.Value.
    */
   private void readSubjectKeyIdentifier( NPKITx509 npkix, int index )
      throws PKIException
   {
      String keyIDString;
      byte[] keyID = null;

      try
      {
         // Null output arguments ask only for the value bytes.
         keyID = npkix.getExtensionData(index, null, null, null);
      }
      catch( NPKI_Exception e )
      {
         // Unlike the other readers, a decoder error here becomes a PKIException with the fixed
         // text "Null Value" rather than one built from the error code.
         throw new PKIException( "Null Value" );
      }

      // Hex of all bytes of the value.
      keyIDString = PKIByteToHex.ByteToHexString( keyID, keyID.length );
      m_certExtData.add(new StrPair("PKI.Subject.Key.Id.Value", keyIDString ) );
   }


   /**
    * Adds the number of CRL distribution points and one entry per point holding its name.
    */
   private void readCRLDistributionPoints( TaskContext tc, NPKITx509 npkix )
      throws PKIException
   {
      Integer type = new Integer(0);
      String[] name = new String[1];
      int numPoints = 0;

      try
      {
         // The count is read before the per-index calls.
         numPoints = npkix.crlDistributionPointsInfo();
      }
      catch( NPKI_Exception e )
      {
         throw MiscUtil.newException( e.getErrCode(), tc );
      }

      // Published first so the template can loop over indexes 0 to count-1.
      m_certExtData.add(new StrPair("PKI.CRL.Distribution.Point.Count", String.valueOf(numPoints) ) );

      for(int i = 0; i < numPoints; i++ )
      {
         try
         {
            // Only the type and name outputs are requested; the other arguments are null.
            npkix.crlDistributionPoint(i, type, null, null, name, null, null, null, null, null );
         }
         catch( NPKI_Exception e )
         {
            throw MiscUtil.newException( e.getErrCode(), tc );
         }

         //key for displaying the CDP Index
         String idx = "PKI.CRL.Distribution.Point." + Integer.toString(i);

	     // For i = 0 the key is PKI.CRL.Distribution.Point.0, holding the name the decoder
	     // returned.
	     m_certExtData.add(new StrPair(idx, name[0]));
      }
   }

   /**
    * Adds a title and a hex dump of the extension at the given index; every branch in
    * readExtensionDetails calls this, so each extension view has these two entries.
    */
   private void readDefaultExtension( TaskContext tc, NPKITx509 npkix,  int index )
      throws PKIException
   {
	   // Stays "NULL" when the decoder returns no bytes.
	   String extVal = "NULL";
	   String extName[] = new String[1];
	  byte[] extBytes = null;
      try
      {
         // Only the value bytes and the name slot are requested.
         extBytes = npkix.getExtensionData(index, null, extName, null);
      }
      catch( NPKI_Exception e )
      {
		   throw MiscUtil.newException( e.getErrCode(), tc );
      }
      if (null != extBytes)
    	  extVal = PKIByteToHex.ByteToHexString( extBytes, extBytes.length );

      // The title is the localized prefix, or slot 1 of the constant when no localized string
      // exists.
      String txt = StringUtil.getString(Constants.KEY_PKI_EXT_DEFAULT_TITLE[0], tc);
      if (null == txt)
    	  txt = Constants.KEY_PKI_EXT_DEFAULT_TITLE[1];
	  // The extension name is appended with no separator.
	  txt = txt + extName[0];
	  m_certExtData.add(new StrPair("PKI.Default.Extension.Title", txt));
	  // Both keys are fixed, so only one default extension is published per request.
	  m_certExtData.add(new StrPair("PKI.Default.Extension.Key.Id.Value", extVal));
   }


   /**
    * Copies every pair to the request in list order; a tag added twice ends up with the value of
    * the later pair.
    */
   private void setHTTExtensionDetails( HttpServletRequest req )
   {
      if ( null != m_certExtData )
      {
		  // Iterates from the start of the list.
		  ListIterator l = m_certExtData.listIterator(0);
		  while(l.hasNext())
		  {
			  StrPair sp = (StrPair)l.next();
			  req.setAttribute(sp.getTag(), sp.getValue());
		  }
      }
   }

   /**
    * Joins prefix, decimal index and suffix; e.g. ("PKI.Issuer.Alternative.Names.", 2, ".Name")
    * gives "PKI.Issuer.Alternative.Names.2.Name".
    */
   private static String fmtKey(String key1, int index, String key2)
   {
	   return key1+Integer.toString(index)+key2;
   }

   /**
    * Immutable tag/value pair that keeps one request attribute until setHTTExtensionDetails copies
    * it.
    */
   static class StrPair
   {
		private String tag;
		private String value;

		public StrPair(String tag, String value)
		{
			this.tag = tag;
			this.value = value;
		}

		public String getTag() { return tag; }
		public String getValue() { return value; }
   }

   /**
    * One extension's summary as shown in the certificate view: type label, name used as OID,
    * critical flag and Base64 value.
    */
   static class CertificateExtension
   {
	   private String nExtType;
	   private String oid;
	   private boolean critical;
	   private String value;

	   public CertificateExtension(String nExtType, String oid, boolean critical, String value)
	   {
		   this.nExtType = nExtType;
		   this.oid = oid;
		   this.critical = critical;
		   this.value = value;
	   }

	   public String getExtType() { return nExtType; }
	   public String getOID() { return oid; }
	   /**
	    * The flag is shown as "Yes" or "No" in this mixed case.
	    */
	   public String getCritical() { return critical ? "Yes" : "No"; }
	   public String getValue() { return value; }

   }


   /**
    * Holds the parsed certificate fields as display strings and numbers, plus a fixed-size array
    * of extension summaries filled by index after construction.
    */
   class CertificateDetails
   {
      private int versionNumber;
      private String serialNumber;
      private String keyModulus;
      private String keyExponent;
      private int keySize;
      private String pubKeyAlg;
      private String sigKeyAlg;
      private String subjectName;
      private String issuerName;
      private String startTime;
      private String endTime;
      private CertificateExtension[] extensions;

      /**
       * The extension array is sized to numEx up front so addExtension can fill slots 0 to
       * numEx-1.
       */
      public CertificateDetails( int vNum,
                                 String sNum,
                                 String km,
                                 String ke,
                                 int ks,
                                 String pka,
                                 String ska,
                                 String subject,
                                 String issuer,
                                 String db,
                                 String de,
                                 int numEx )
      {
         versionNumber = vNum;
         serialNumber = sNum;
         keyModulus = km;
         keyExponent = ke;
         keySize = ks;
         pubKeyAlg = pka;
         sigKeyAlg = ska;
         subjectName = subject;
         issuerName = issuer;
         startTime = db;
         endTime = de;
         // A zero or negative count leaves the array null, which the getters report as no
         // extensions.
         if (0 < numEx)
         {
        	 extensions = new CertificateExtension[numEx];
         }
         else
        	 extensions = null;
      }

      /**
       * Numbers are returned as strings because they are stored directly as request attributes.
       */
      public String getVersionNumber(){ return Integer.toString(versionNumber); }
      public String getSerialNumber(){ return serialNumber; }
      public String getKeyModulus(){ return keyModulus; }
      public String getKeyExponent(){ return keyExponent; }
      public String getKeySize(){ return Integer.toString(keySize); }
      public String getPublicKeyAlg(){ return pubKeyAlg; }
      public String getSignatureKeyAlg(){ return sigKeyAlg; }
      public String getSubjectName(){ return subjectName; }
      public String getIssuerName(){ return issuerName; }
      public String getStartTime(){ return startTime; }
      public String getEndTime(){ return endTime; }

      /**
       * Returns the array length, which counts slots that were never filled, or 0 when there is no
       * array.
       */
      public int getNumExtensions()
      {
    	  if (null != extensions)
              return extensions.length;
          return 0;
       }
      /**
       * Returns null when there is no array or the index is at or past its length.
       */
      public CertificateExtension getExtension(int index)
      {
    	  if (null != extensions)
    		  if (index < extensions.length)
    			  return extensions[index];
    	  return null;
      }

      /**
       * Writes straight into the array sized by the constructor; callers pass indexes from 0 up to
       * the count given there.
       */
      public void addExtension(int index, CertificateExtension ext)
      {
    	  extensions[index] = ext;
      }

   }
}

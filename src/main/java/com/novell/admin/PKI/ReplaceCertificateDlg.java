/*
 * A web dialog task that replaces the content of a PKI directory object with an uploaded file.
 * execute first caches the authentication broker, the namespace and the logged-in user's entry,
 * then dispatches on the PKI.action request parameter. InvokeDlg records the target DN and the id
 * of the property book task that opened the dialog. A later DoReplace uses that id to find the
 * object, reads and deletes the uploaded temp file, and routes by object type. Trusted roots and
 * CRL distribution points are rewritten in directory attributes, while CA and server certificate
 * objects need a password and are imported through the PKI API. InvokeDlg must therefore run
 * before DoReplace on the same instance.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.sharedcontentv1.PKISchema;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBook;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKITx509;
import com.novell.security.japi.pki.NPKI_Exception;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ReplaceCertificateDlg extends Task {
    // Broker used by this and all subclasses
    private AuthenticationBroker m_broker = null;
    /**
     * Set during setup in execute and used later by replaceTrustedRoot to create attributes the
     * object lacks.
     */
    private NDSNamespace m_ndsNamespace = null;
    /**
     * Only tested for null, to decide whether setup has to run again.
     */
    private ObjectEntry  m_userOE = null;
    /**
     * Saved by InvokeDlg and passed to the CA and server imports during DoReplace.
     */
    private String       m_objectDN = null;
    private byte[]       m_importData = null;
    private String       m_importPassword = null;
    /**
     * Id of the live property book task, saved by InvokeDlg and used by DoReplace to fetch the
     * object being replaced.
     */
    private String       m_currentTaskId = null;

    public ReplaceCertificateDlg() {
    }

    /**
     * Returns true when a known action was handled. It returns false when setup fails, the action
     * is missing or unknown, or an exception is caught.
     */
    public boolean execute(TaskContext context, Properties properties) {
        HttpServletRequest request = context.getRequest();
        String errMessage = null;
        boolean retVal = false;
        try {
            // Setup repeats until both the broker and the user entry have been obtained, so an
            // early false return lets a later request try again.
            if (m_broker == null || m_userOE == null) {
            	// Get an AuthenticationBroker to use with all subclasses
            	m_broker = context.getAuthenticationBroker();
            	ObjectEntry accessingOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
            	if (accessingOE == null) {
                	return retVal;
            	}
            	m_ndsNamespace = (NDSNamespace)accessingOE.getNamespace();
            	m_userOE = m_ndsNamespace.getAuthenticatedIdentity(accessingOE);
            	if (m_userOE == null) {
                	return retVal;
            	}
        	}

            // A missing action is ignored and leaves the result false.
            String action = request.getParameter("PKI.action");
            if (action == null) {
                // Do nothing
            } else
            if (action.equalsIgnoreCase("InvokeDlg")) {
				m_objectDN = request.getParameter("PKI.Object.DN");
				m_currentTaskId = request.getParameter("PKI.Current.TaskId");

                retVal = true;
            } else
            if (action.equalsIgnoreCase("DoReplace")) {
                String kMsg = null;
		  		String mergeTemplate = null;
                String errCode = "PKI.Unknown";
				boolean status = false;
				NPKIAPI_IM npkiapi = null;
				// Get the object from the calling PropertyBook
				DirPropertyBook book = (DirPropertyBook)(Object)context.getLiveTask(m_currentTaskId);
				NSObject objectToReplace = book.getNSObject();
				ObjectEntry oe = objectToReplace.getObjectEntry();

				// Get form data
				String tempFileName = MiscUtil.getUploadedFile(request, "PKI.Filename.tempFile");

				// validate the input
				if (!MiscUtil.hasString(tempFileName)) {
					kMsg = "ERR_NO_FILENAME";
				} else {
					// Process the file
					m_importData = MiscUtil.readFile(tempFileName);
					// The temp file is deleted as soon as its bytes are held in m_importData.
					MiscUtil.deleteFile(tempFileName);
					// Trusted roots and CRLs are tested first because they need no password; any
					// type that is neither a CA nor one of these is treated as a server
					// certificate.
					if (DirUtils.isOfType(oe.getObjectType(),
						"NDSPKI:Trusted Root Object", true)) {
						status = replaceTrustedRoot(context,m_importData,objectToReplace);
					} else if (DirUtils.isOfType(oe.getObjectType(),
						"cRLDistributionPoint", true)) {
						status = replaceCRL(context,m_importData,objectToReplace, properties);
					} else {
						m_importPassword = request.getParameter("PKI.Password");
						// The password check happens only on this branch; without one no import is
						// attempted and kMsg explains why.
						if (!MiscUtil.hasString(m_importPassword)) {
							kMsg = "ERR_NO_PASSWORD";
						} else {
							if (DirUtils.isOfType(oe.getObjectType(),
								"NDSPKI:Certificate Authority", true)) {
								status = replaceCACertificate(context,m_importData,
									m_importPassword,objectToReplace,m_objectDN);
							} else  {
								status = replaceServerCertificate(context,m_importData,
									m_importPassword,objectToReplace,m_objectDN);
							}
						}
					}
				}

		        // Failing helpers set their own messages, so kMsg is set only for a missing
		        // filename or password. Every failure merges the generic error template, and
		        // success merges PKI.Refresh.
		        if (!status) {
			        if (kMsg != null) {
			        	MiscUtil.setErrorMsg("ERR_TITLE_REPLACE_CERTIFICATE", kMsg, null, context);
			       	}
			        mergeTemplate = "dev.GenErr";
		        } else {
			        mergeTemplate = "PKI.Refresh";
		        }
                eMFrameUtils.setMergeTemplate(context, mergeTemplate);
                retVal = true;
            } else
            if (action.equalsIgnoreCase("DoNothing")) {
                retVal = true;
            }
        } catch (Exception ex) {
            // retVal stays false, and the finally block below adds a generic message with the
            // exception text as its first argument.
            errMessage = ex.toString();
            try {
                MiscUtil.setPKIError(context,ex);
            } catch (PageException px) {
                // ignored the original error is more important
            }
        } finally {
            if (MiscUtil.hasString(errMessage)) {
                Object[] args = new Object[2];
                args[0] = errMessage;
                args[1] = null;
                MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                     "ERR_EXCEPTION",args, context);
            }
        }
        return retVal;
    }

    /**
     * Decides whether the task may run for the requested action; any refusal surfaces as the
     * exception thrown by MiscUtil.
     */
    public static void shouldRun(HttpServletRequest request, String requestedAction) throws Exception {
        MiscUtil.shouldTaskRun(request, requestedAction);
    }

	/**
	 * Validates the upload by decoding it as an X.509 CRL through the standard CertificateFactory.
	 * A decode failure returns false before the directory attribute is touched. Otherwise the raw
	 * bytes become the attribute's only value.
	 */
	private boolean replaceCRL(TaskContext context, byte[] importData,
		NSObject objectToReplace,Properties properties) {

		InputStream inStream = null;
		try {
		    D.log("importData: " + importData);
		    D.log("importData length: " + importData.length);
			inStream = new ByteArrayInputStream(importData);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// decode only to validate the CRL
			cf.generateCRL(inStream);
			inStream.close();
		} catch (Exception e) {
            MiscUtil.setErrorMsg("CRL_DECODE_ERROR_TITLE", "CRL_DECODE_ERROR_MSG", null, context);
            try {
                MiscUtil.setPKIError(context,e);
            } catch (PageException e1) {
                // ignored - original exception is more important
            }
			return false;
		}

		try {
			// Get the attribute that holds the CRL
			ObjectAttribute objAttr = objectToReplace.getAttribute(
				"ndspkiCertificateRevocationList");
			// we are setting, so delete all previous values.
			objAttr.removeAllComponents();
			// The value is a stream wrapping the same bytes that were validated above.
			objAttr.addComponent(
				NDSSyntax.SYN_STREAM.createValueComponent(
					new PKIStreamFactory(importData)));
		} catch (Exception e) {
            MiscUtil.setErrorMsg("CRL_DECODE_ERROR_TITLE", "OBJECT_CREATE_SPI_EXCEPTION_MSG", null, context);
            try {
                MiscUtil.setPKIError(context,e);
            } catch (PageException e1) {
                // ignored - original exception is more important
            }
			return false;
		}
		return true;
	}

    /**
     * Derives the nickname from objectDN: a leading "CN=" is removed, then the name is cut at the
     * last " - " before findDotIndex's result, or at the first " - " when that result is below 1.
     * For example, "CN=SSL Cert - SRV1.org" with index 15 gives "SSL Cert". Unlike
     * readCertificate, a name without a separator is kept whole instead of rejected.
     */
    private boolean replaceServerCertificate(TaskContext context, byte[] importData,
		String importPassword,NSObject objectToReplace,String objectDN) {
		NPKIAPI_IM npkiapi = null;
        boolean status = false;
		String caName = objectDN;
		if (caName.startsWith("CN=")) {
			caName = caName.substring(3);
		}
		D.log("certName: " + caName);
		// strip off extension
		int firstDot = MiscUtil.findDotIndex(caName);
		int index;
		if (firstDot >= 1) {
			index = caName.lastIndexOf(" - ",firstDot);
		} else {
			index = caName.indexOf(" - ");
		}
		if (index > 0) {
			caName = caName.substring(0,index);
		}
		D.log("certName: " + caName);


		try {
			npkiapi = new NPKIAPI_IM(context,objectToReplace.getObjectEntry());
			String server = npkiapi.getHostServerDN(objectDN);
			// Imports the uploaded key file, unlocked by the password, under the trimmed nickname
			// on the server hosting objectDN.
			npkiapi.importServerKey(server,caName,importPassword,1,importData);
        	status = true;
        } catch(NPKI_Exception npki) {
            MiscUtil.setErrorMsg(StringUtil.getString("ERR_TITLE_REPLACE_CERTIFICATE", context), StringUtil.getString("ERR_KEY_IMPORT_FAILED", context), npki.getErrCode(), context);
			D.log("exception caught: " + npki.toString() );
            try {
                MiscUtil.setPKIError(context,npki);
            } catch (PageException e) {
                // ignored - original exception is more important
            }
        } catch (Throwable t) {
            // Non-PKI failures set only the generic message, without PKI error details.
            MiscUtil.setErrorMsg("ERR_TITLE_REPLACE_CERTIFICATE","ERR_KEY_IMPORT_FAILED", null, context);
			D.log("throwable caught: " + t.toString() );
		}
		return status;
   	}

    /**
     * The CA name is objectDN cut at findDotIndex's result when that is positive, with no "CN="
     * removal. For example, "CN=Org CA.sec" with index 9 gives "CN=Org CA".
     */
    private boolean replaceCACertificate(TaskContext context, byte[] importData,
		String importPassword,NSObject objectToReplace,String objectDN) {
		NPKIAPI_IM npkiapi = null;
        boolean status = false;
		D.log("objectDN: " + objectDN);
		String caName = objectDN;
		int index = MiscUtil.findDotIndex(objectDN);
		if (index > 0) {
			// strip off extension
			caName = objectDN.substring(0,index);
		}
		D.log(":caName: " + caName);

		try {
			npkiapi = new NPKIAPI_IM(context,objectToReplace.getObjectEntry());
			String server = npkiapi.getHostServerDN(objectDN);
			npkiapi.importCAKey(server,caName,importPassword,1,importData);
        	status = true;
        } catch(NPKI_Exception npki) {
            MiscUtil.setErrorMsg(StringUtil.getString("ERR_TITLE_REPLACE_CERTIFICATE", context), StringUtil.getString("ERR_KEY_IMPORT_FAILED", context), npki.getErrCode(), context);
            try {
                MiscUtil.setPKIError(context,npki);
            } catch (PageException e) {
                // ignored - original exception is more important
            }
        } catch (Throwable t) {
            MiscUtil.setErrorMsg("ERR_TITLE_REPLACE_CERTIFICATE","ERR_KEY_IMPORT_FAILED", null, context);
        }
		return status;
   	}

    /**
     * Decodes the upload as a certificate, so any failure skips every attribute write, and then
     * writes four attributes: the certificate bytes, the subject name, and the two validity times.
     * Each attribute is replaced when present or created through m_ndsNamespace when absent.
     */
    private boolean replaceTrustedRoot(TaskContext context, byte[] importData,
		NSObject objectToReplace) {
  		String[] digestAlg = null;
  		String[] subjectName = new String[1];
  		Integer notBeforeTime = new Integer(0);
  		Integer notAfterTime = new Integer(0);
  		boolean status = false;
        NPKITx509 x509 = null;
		GregorianCalendar greg = null;


		try {
			 x509 = new NPKITx509();
			 x509.decodeCertificate(importData, (byte[][]) null, (byte[][]) null, (byte[][]) null,
                (byte[][]) null, (byte[][]) null, digestAlg,
                null, subjectName, null, notBeforeTime, notAfterTime, null, null, null);

            // convert time values
            greg = new GregorianCalendar();
			// convert certificate time to long value
			greg.setTime(new Date(notBeforeTime.longValue() * 1000));
			// Times are seconds multiplied by 1000 for Date and formatted as yyyyMMddHHmmss in the
			// default time zone. For example, 0 with a UTC default gives "19700101000000".
			String notBefore = "" + greg.get(Calendar.YEAR) + dtFormat(greg.get(Calendar.MONTH) + 1) +
				dtFormat(greg.get(Calendar.DATE)) + dtFormat(greg.get(Calendar.HOUR_OF_DAY)) +
				dtFormat(greg.get(Calendar.MINUTE)) + dtFormat(greg.get(Calendar.SECOND));
			// convert certificate time to long value
			greg.setTime(new Date(notAfterTime.longValue() * 1000));
			String notAfter = "" + greg.get(Calendar.YEAR) + dtFormat(greg.get(Calendar.MONTH) + 1) +
				dtFormat(greg.get(Calendar.DATE)) + dtFormat(greg.get(Calendar.HOUR_OF_DAY)) +
				dtFormat(greg.get(Calendar.MINUTE)) + dtFormat(greg.get(Calendar.SECOND));

			// The same replace-or-create pattern repeats for each of the four attributes.
			NDSObjectAttribute objAttr = (NDSObjectAttribute)objectToReplace.
				getAttribute("NDSPKI:Trusted Root Certificate");
			if (objAttr != null) {
				PKISchema.replaceOCTETAttribute(objAttr,importData);
			} else {
				PKISchema.createOCTETAttribute(m_ndsNamespace, objectToReplace.getObjectEntry(),
					"NDSPKI:Trusted Root Certificate",importData);
			}
			objAttr = (NDSObjectAttribute)objectToReplace.
				getAttribute("NDSPKI:Subject Name");
			if (objAttr != null) {
				PKISchema.replaceCIStringAttribute(objAttr,subjectName[0]);
			} else {
				PKISchema.createCIStringAttribute(m_ndsNamespace, objectToReplace.getObjectEntry(),
					"NDSPKI:Subject Name", subjectName[0]);
			}
			objAttr = (NDSObjectAttribute)objectToReplace.
				getAttribute("NDSPKI:Not Before");
			if (objAttr != null) {
				PKISchema.replaceCIStringAttribute(objAttr,notBefore);
			} else {
				PKISchema.createCIStringAttribute(m_ndsNamespace, objectToReplace.getObjectEntry(),
					"NDSPKI:Not Before", notBefore);
			}
			objAttr = (NDSObjectAttribute)objectToReplace.
				getAttribute("NDSPKI:Not After");
			if (objAttr != null) {
				PKISchema.replaceCIStringAttribute(objAttr,notAfter);
			} else {
				PKISchema.createCIStringAttribute(m_ndsNamespace, objectToReplace.getObjectEntry(),
					"NDSPKI:Not After", notAfter);
			}
			status = true;
        } catch(NPKI_Exception npki) {
            MiscUtil.setErrorMsg(StringUtil.getString("ERR_TITLE_REPLACE_CERTIFICATE", context), StringUtil.getString("ERR_KEY_IMPORT_FAILED", context), npki.getErrCode(), context);
            try {
                MiscUtil.setPKIError(context,npki);
            } catch (PageException e) {
                // ignored - original exception is more important
            }
        } catch (Throwable t) {
            MiscUtil.setErrorMsg("ERR_TITLE_REPLACE_CERTIFICATE","ERR_KEY_IMPORT_FAILED", null, context);
		}
		return status;
   	}

	/**
	 * Pads a date or time field to two digits for the timestamp strings: 7 gives "07" and 12 stays
	 * "12".
	 */
	public static String dtFormat(int dt) {
		if (dt < 10) {
			return "0" + dt;
		} else {
			return "" + dt;
		}
	}

}

/*
 * Serves the web console pages for viewing and changing one Kerberos principal stored in an NDS
 * directory, and for downloading one of its keys as a keytab record. execute reads the nextState
 * request parameter and routes to one step: opening an LDAP connection, resolving the principal's
 * directory entry and type, showing its configuration or key list, exporting a key, or writing
 * changed attributes. Steps share state through instance fields: showInitialForm sets the
 * connection, namespace and name mapper, getPrincipalFDN sets the principal's LDAP name and type,
 * and the display states create the Principal that export and modify later use. Results reach the
 * page as resultStrings entries and through setModuleStylesheet, and failures travel as
 * KerberosPluginException codes that execute turns into a localized error message.
 */
package com.novell.nps.kerberos;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectType;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPExtendedOperation;
import com.novell.ldap.LDAPExtendedResponse;
import com.novell.security.kerberos.Debug;
import com.novell.security.kerberos.KerberosException;
import com.novell.security.kerberos.KeyTabWriter;
import com.novell.security.kerberos.Principal;
import com.novell.security.kerberos.PrincipalKeyInformation;
import com.novell.security.kerberos.ldapextension.GetPrincipalKeyRequest;
import com.novell.security.kerberos.ldapextension.GetPrincipalKeyResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ModifyKrbPrincipal extends the abstract class Task. The purpose of this class
 * is execute the modify task. Each task will handle a piece of functionality.
 * In this case, execute() handles the implementation for the screen flow.
 */
public class ModifyKrbPrincipal extends Task {
	/**
	 * Assigned only by showInitialForm; every later state that builds a Principal or sends the key
	 * extended operation reads it, so the initial state must have run on this object first.
	 */
	LDAPConnection ldapConnection = null;

	HttpServletRequest req = null;

	HttpServletResponse res = null;

	TaskContext context = null;

	Properties resultStrings = null;

	String failureTitle = null;

	String failureBody = null;

	String successTitle = null;

	String successBody = null;

	Principal principal = null;

	/**
	 * Set by getPrincipalFDN to "x" for an object of class krbPrincipal, "1" for one carrying
	 * krbPrincipalAux and "9" for krbForeignPrincipalAux; it selects the page and which attributes
	 * are read.
	 */
	String principalType = null;

	/**
	 * Attribute name to new value, refilled by getNewPrincipalConfigs for each doModify request;
	 * values are strings except krbForeignPrincipalName, which holds a String[].
	 */
	Hashtable principalAttrs = new Hashtable();;

	/**
	 * LDAP distinguished name of the principal, built by getPrincipalFDN and read by the display
	 * and export states.
	 */
	String principalFDN = null;

	String principalFDNWithDot = null;

	String principalName = null;

	String principalContainer = null;

	boolean upEnabledVal = false;

	boolean randomKeyVal = true; // hardcoding to true

	String passwordVal = null;

	/**
	 * Principal names from the last viewPrincipalKeyInfo request; readKeyInfo falls back to the
	 * first of them.
	 */
	String[] m_principalNames = null;

	/**
	 * The principal name exactly as the request gave it, in NDS dotted form, kept so doModify can
	 * add it to the console history.
	 */
	String m_sPrincipalFDNToHistory = null;

	ObjectEntry m_PrincipalFDNToHistoryOE = null;

	/**
	 * Key version recorded by getEncType for the key being exported.
	 */
	int m_keyVerForKeyTab = -1;

	/**
	 * Turns NDS dotted names into object entries; set by showInitialForm and needed by
	 * getPrincipalFDN and the policy lookups.
	 */
	NDSNamespace namespace = null;

	/**
	 * Converts NDS object entries to LDAP names; set by showInitialForm.
	 */
	MappingObject mappingObject = null;

	/**
	 * Result of the schema check in the initial state; when false the task returns before opening
	 * a connection.
	 */
	boolean m_bSchemaExtended = false;

	/**
	 * Key version from the last successful key export reply; doDownload writes it into the keytab
	 * record.
	 */
	int m_keyVerNo = 0;

	/**
	 * Key type for the keytab record; getEncType sets it from the stored key information and
	 * exportPrincipalKey then overwrites it with the type from the server's reply.
	 */
	int m_keyTypeForKeyTab = 0;

	public ModifyKrbPrincipal() {
	}

	/**
	 * Execute dispatches on the "nextState" request parameter and fills the
	 * result strings for the page to render. From a flow perspective, this is
	 * the starting and ending point between processing a request and rendering
	 * the response
	 * 
	 * @param context
	 *            TaskContext giving access to the request and response.
	 * @param resultStrings
	 *            Properties that receive the values for the page.
	 */
	public boolean execute(TaskContext context, Properties resultStrings) {
		String nextState = null;
		// The context and result properties are kept in fields so the helper methods can reach the
		// request and write page values without parameters.
		this.context = context;
		this.resultStrings = resultStrings;
		req = context.getHttpServletRequest();
		nextState = req.getParameter("nextState");

		KerberosUtil.dumpAll(req);
		KerberosUtil.enableDebug();

		System.out.println(" ::::::::::::::execute:::::::::::::::: start");
		System.out
				.println(" :::::::::execute:::::::::::::nextState ="
						+ nextState);
		
		System.out.println("::execute::----------user agent header---------");
		String userAgentString = req.getHeader("User-agent");
		System.out.println("::execute::---------UserAgentString-------->" + userAgentString);
		
		System.out.println("::execute::----------modules base path---------" + eMFrameUtils.getModulesBasePath());
			
		try {
			// No state, or initialState, opens the session: the schema check first, then the LDAP
			// login and directory handles that every other state depends on.
			if (nextState == null || nextState.equalsIgnoreCase("initialState")) {

				m_bSchemaExtended = KerberosUtil.isSchemaExtended(this.context,
						this.resultStrings);
				// Without the extended schema the task stops here and returns true, so no LDAP
				// connection is opened.
				if (m_bSchemaExtended == false) {
					return true;
				}
				showInitialForm();
			}

			else if (nextState.equalsIgnoreCase("retriveNDSPrincipalConfigs")) {
				// getPrincipalFDN must run first because it sets principalFDN and principalType,
				// which the configuration read depends on.
				getPrincipalFDN();
				retriveNDSPrincipalConfigs();
			}

			else if (nextState.equalsIgnoreCase("viewPrincipalKeyInfo")) {
				
				System.out.println("execute::---Inside the viewPrincipalKeyInfo---");
				
				getPrincipalFDN();
				// Backslashes that escape dots in NDS names are dropped before the name is used as
				// an LDAP DN.
				String principalFDN2 = stripBackslash(principalFDN);
				try {
					principal = new Principal(ldapConnection, principalFDN2,
							true);
					m_principalNames = principal.getPrincipalNames(false);
				} catch (KerberosException ke) {
					// Failure to build the Principal or read its names is reported as error 27.
					throw new KerberosPluginException(27);
				}
				putPrincipalNamesForDisplay();
				// Key details are shown for the first principal name, so m_principalNames must not
				// be empty; readKeyInfo later switches to another name chosen on the page.
				retrievePrincipalKeyInformation(m_principalNames[0]);
				// A foreign principal ("9") matches neither branch, so the stylesheet chosen by
				// getPrincipalFDN stays in place.
				if (principalType.equalsIgnoreCase("x"))
				{
					System.out.println("::execute::-----Service Principal");
					setModuleStylesheet("Kerberos/ServicePrincipalKeyInfo.jsp");
				}
				else if (principalType.equalsIgnoreCase("1"))
				{
					System.out.println("::execute::-----User Principal");
					setModuleStylesheet("Kerberos/UserPrincipalKeyInfo.jsp");
				}
				
			}

			else if (nextState.equalsIgnoreCase("readKeyInfo")) {
				System.out.println("::execute::-----nextState-->readKeyInfo------");
				// readKeyInfo relies on principal, principalType and m_principalNames left by an
				// earlier viewPrincipalKeyInfo request.
				readKeyInfo();
			}

			else if (nextState.equalsIgnoreCase("exportKey")) {
				System.out.println("execute::------------nextState------->exportKey----------");
				String temp = null;
				String pName = null;
				// The export expects a name in name@realm form: "svc/node@REALM" gives realmName
				// "REALM" and pn "svc/node". A name without '@' makes the substring for pn throw.
				if (((temp = req.getParameter("principalName")) != null)
						&& !temp.equalsIgnoreCase("")) {
					pName = temp;
					System.out.println("execute::----exportKey-------pName----->" + pName);
				}
				String realmName = null;
				if (principalFDN == null) {
					System.out.println("----------------ooops: principalFDN is null---------------");
				}
				
				realmName = pName.substring(pName.indexOf('@')+1, pName.length());
				
				System.out.println("execute::-----exportKey state----realmName----->" + realmName);

				String pn = pName.substring(0, pName.indexOf('@'));
				
				System.out.println("execute::-----exportKey state-----pn" + pn);

				System.out.println("execute::-----exportKey state------principalFDN----->" + principalFDN);
				
				// getEncType reads key 0 from the Principal built by an earlier state and records
				// its type and version; -1 means the key information could not be read.
				int encType = getEncType(pName, 0);
				if (encType == -1) {
					throw new KerberosPluginException(27);
				}
				System.out.println("execute::-----exportKey state------encType----->" + encType);

				// Only key index 0 is exported, and the file name uses the same index.
				byte[] exportedData = exportPrincipalKey(pn, pName, principalFDN,
						realmName, encType, 0);
				
				// Null covers an unexpected reply class, a nonzero server error code and an LDAP
				// failure alike.
				if (exportedData == null) {
					throw new KerberosPluginException(37);
				} else {
					String exportKeyFileName = constructFileName(pName, 0);
					System.out.println("execute::--------exportKey state-----exportKeyFileName----->" + exportKeyFileName);
					String mType = req.getParameter("mimetype");
					// The request's mimetype is replaced by a fixed octet-stream type, so
					// doDownload always takes its first content-type branch.
					mType = "application/octet-stream";

					System.out.println("exportKey-----------" + mType);

					Browser browser = new Browser(req.getHeader("User-agent"));
					res = context.getResponse();
					if (!doDownload(context, res, browser, mType, exportKeyFileName,
							exportedData, pn, pName)) {
						throw new KerberosPluginException(37);
					}
					// Marks in resultStrings that the key was streamed on this response.
					resultStrings.put("Export.Key", "eXpOrTkEy");
				}
			}

			else if (nextState.equalsIgnoreCase("doModify")) {
				// getNewPrincipalConfigs fills principalAttrs from the form, then doModify writes
				// them through the Principal built by an earlier display state.
				getNewPrincipalConfigs();
				doModify();
			}

		} catch (KerberosPluginException ke) {
			// Any plugin failure becomes a localized error message; the detailed variant is used
			// only when the exception carries details, and false is returned to the framework.
			failureBody = KrbExceptionMessageGenerator
					.msgGeneration(ke, context);
			failureTitle = eMFrameUtils.getLocalizedString(
					"templates.KerberosResources",
					"Kerberos.ModifyPrincipal.FailureTitle", context);

			String errorDetails = ke.getExceptionDetails();

			if (errorDetails != null) {
				eMFrameUtils.setMessage("error",
						failureTitle, failureBody, "", errorDetails, context);
			} else {
				eMFrameUtils
						.setMessage("error", failureTitle,
								failureBody, "", context);
			}

			return false;
		}
		return true;
	}

	/**
	 * To get the byte array of a particular key.
	 * 
	 * 
	 * @param pNameOnly
	 *            principal Name without the realm in it.
	 * @param princName
	 *            principal Name with the realm in it.
	 * @param princFDN
	 *            Principal FDN.
	 * @param realmName
	 *            Realm in which principal is in.
	 * @param encType
	 *            Encryption Tpe.
	 * @param keyNo
	 *            index of the key to export.
	 */
	private byte[] exportPrincipalKey(String pNameOnly, String princName,
			String princFDN, String realmName, int encType, int keyNo) {
		byte[] exportData = null;

		System.out.println("exportPrincipalKey-------Enter-------");

		System.out.println("exportPrincipalKey::princ, FDN, realm, enc, keyNo"
				+ princName + "," + princFDN + "," + realmName + "," + encType
				+ "," + keyNo);
		try {
			LDAPExtendedResponse response = null;
			// Asks the server, through an LDAP extended operation on the shared connection, for
			// the key of princName in realmName with encType.
			LDAPExtendedOperation princKey = new GetPrincipalKeyRequest(
					princName, princFDN, realmName, encType);

			response = ldapConnection.extendedOperation(princKey);

			// Any other response class is treated as failure and yields null.
			if (!(response instanceof GetPrincipalKeyResponse)) {
				System.err.println("Unexpected reply from server");

				exportData = null;

				return exportData;
			}
			int error = ((GetPrincipalKeyResponse) response).getErrorCode();
			// Error code 0 is the only success case; the key version and the type of key keyNo are
			// stored in fields for doDownload before the key bytes are returned.
			if (error == 0) {
				m_keyVerNo = ((GetPrincipalKeyResponse) response)
						.getPrincipalKeyVersion();
				m_keyTypeForKeyTab = ((GetPrincipalKeyResponse) response)
						.getPrincipalKeyType(keyNo);
				exportData = ((GetPrincipalKeyResponse) response)
						.getPrincipalKey(keyNo);
				System.out.println("Successfully done");
			} else {

				System.out.println("Error is " + error);
			}

			if (exportData != null) {
				System.out.println("exportData.length----->" + exportData.length);
			}

		} catch (LDAPException lpe) {
			// LDAP and class-loading failures leave exportData null, which execute reports as
			// error 37.
			lpe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
		}

		return exportData;
	}

	private String constructFileName(String pName, int keyNo) {
		StringBuffer sb = new StringBuffer();
		String suffix = ".key";
		String sFileName = sb.append(toHeaderFileName(pName)).append("_").append(keyNo).append(
				suffix).toString();
		return sFileName;
	}

	/**
	 * Drops control characters, DEL, double quote, backslash and semicolon, all of which could end
	 * or split the Content-Disposition filename value; for example a"b;c becomes abc.
	 */
	private String toHeaderFileName(String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x20 || c == 0x7f || c == '"' || c == '\\' || c == ';') {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Reads the stored key information of pName and returns the type of key keyNo, also recording
	 * that type and the key version for the keytab; any KerberosException gives -1, which execute
	 * reports as error 27. Requires principal to have been set by an earlier state.
	 */
	private int getEncType(String pName, int keyNo) {

		int keyType = 0;

		try {
			PrincipalKeyInformation keyInfo = null;
			keyInfo = principal.getPrincipalKeyInformation(pName, null);

			keyType = keyInfo.getPrincipalKeyType(keyNo);
			m_keyTypeForKeyTab = keyInfo.getPrincipalKeyType(keyNo);
			m_keyVerForKeyTab = keyInfo.getPrincipalKeyVersion();
		} catch (KerberosException ke)
		{
			return -1;
		}

		return keyType;
	}

	/**
	 * Sets the download headers, then streams one keytab record built by KeyTabWriter from the
	 * exported key, the version and type fields set by exportPrincipalKey, and the two forms of
	 * the principal name; returns false if building or writing fails.
	 */
	private boolean doDownload(TaskContext context, HttpServletResponse res,
			Browser browser, String mType, String filename, byte[] exportedData,
			String pName, String pNameAndRealm) {

		if (res == null) {
			System.out.println("doDownload::-----------oooops--------res is null-------------");

		}
		// A non-null mType wins; otherwise, because && binds tighter than ||, the native type is
		// used for MSIE at any version or for NSN below major version 5, and octet-stream for
		// everything else.
		if (mType != null) {
			res.setContentType(mType);
		} else if (browser != null
				&& browser.getName() != null
				&& (browser.getName().equals("MSIE") || browser.getName()
						.equals("NSN")
						&& Integer.parseInt(browser.getMajorVersion()) < 5)) {
			res.setContentType("Novell/WebAccess-eMFrameNative");
		}

		else {
			res.setContentType("application/octet-stream");
		}

		// NSN and MOZILLA clients get a quoted filename unless their major version is exactly "5"
		// or "6"; every other client gets it unquoted. browser.getName() must be non-null here.
		if (browser != null
				&& (browser.getName().equalsIgnoreCase("NSN") || browser
						.getName().equalsIgnoreCase("MOZILLA"))) {
			boolean bNeedQuotes = true;

			if (browser.getMajorVersion().equals("5")
					|| browser.getMajorVersion().equals("6")) {
				bNeedQuotes = false;
			}

			if (bNeedQuotes) {
				res.setHeader("Content-Disposition",
						"attachment; filename=\"" + filename + "\"");
			} else {
				res.setHeader("Content-Disposition",
						"attachment; filename=" + filename);
			}
		} else {
			res.setHeader("Content-Disposition", "attachment; filename="
					+ filename);
		}

		OutputStream out = null;

		try {
			out = res.getOutputStream();
			KeyTabWriter KTWriter = new KeyTabWriter(pName, pNameAndRealm,
					exportedData, m_keyVerNo, m_keyTypeForKeyTab, out);

			// Content-Length is set before writeKeyTabEntry writes any bytes so the header goes
			// out ahead of the body; it is the record length reported by KeyTabWriter plus six.
			int contentLength = KTWriter.getKTRecordLength() + 6;
			System.out.println("Content Length is" + contentLength);
			res.setHeader("Content-Length", String.valueOf(contentLength));

			try {
				KTWriter.writeKeyTabEntry();

			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			}
			out.close();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		} finally {
			// The stream may already be closed by the try block; a second close or any error from
			// it is ignored so the boolean result stands.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Throwable t1) {
			}
		}
		return true;
	}

	/*****************************************************************************
	 * * showInitialForm ** * Sets up the namespace, the mapping object and the
	 * LDAP connection ** * params: NONE * returns: true on success
	 ****************************************************************************/

	private boolean showInitialForm() throws KerberosPluginException {

		// The NDSNamespace object from the authentication broker provides the namespace for name
		// lookups, and the mapping object converts those entries to LDAP names.
		AuthenticationBroker broker = context.getAuthenticationBroker();
		ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
		namespace = (NDSNamespace) treeOE.getNamespace();

		mappingObject = context.getDirUtils().getMappingObject();

		try {
			NovellLDAPAuthenticator ldapAuth = new NovellLDAPAuthenticator(
					context);

			System.out.println(" showInitialForm::ldapAuth =" + ldapAuth);

			// The login result becomes the connection shared by all later states; an
			// AuthBrokerException becomes error 1.
			ldapConnection = (LDAPConnection) ldapAuth.login();

			System.out.println(" showInitialForm::ldapConnection ="
					+ ldapConnection);

			return true;
		} catch (AuthBrokerException ae) {
			throw new KerberosPluginException(1);
		}
	}

	/*****************************************************************************
	 * * putPrincipalNamesForDisplay ** * Puts the principal names into the
	 * result strings ** * params: NONE * returns: true
	 ****************************************************************************/

	private boolean putPrincipalNamesForDisplay() {
		// Writes each name as principalNames.0, principalNames.1 and so on with
		// principalNames.count, so two names give .0, .1 and count "2"; the display index is reset
		// to "0" and the full list is also stored packed under principalNames itself. An empty
		// array writes only the index and the packed list.
		String[] principalNames = null;
		principalNames = m_principalNames;
		int i = 0;
		String itemKey = "principalNames";
		if (principalNames != null && principalNames.length > 0) {
			for (; i < principalNames.length; i += 1) {
				String curKey = itemKey + "." + i;

				resultStrings.put(curKey, principalNames[i]);

			}

			// Get count of display items
			resultStrings.put(itemKey + ".count", new Integer(
					principalNames.length).toString());
		}

		String principalDisplayIndex = "0";
		resultStrings.put("principalDisplayIndex", principalDisplayIndex);

		if (principalNames != null) {
			resultStrings.put("principalNames", eMFrameUtils
					.pack(principalNames, context));
		}

		return true;
	}

	/*****************************************************************************
	 * * readKeyInfo ** * Shows the key information of the selected principal
	 * name ** * params: NONE * returns: NONE
	 ****************************************************************************/

	private void readKeyInfo() throws KerberosPluginException {
		String princName = null;
		String temp = null;
		String keyVNumber = null;
		int principalDisplayIndex = 0;

		System.out.println("readKeyInfo::----Enter----");

		// A missing or empty index keeps 0; a non-numeric one makes parseInt throw
		// NumberFormatException.
		if (((temp = req.getParameter("principalDisplayIndex")) != null)
				&& !temp.equalsIgnoreCase("")) {
			principalDisplayIndex = (Integer.parseInt(temp));

		}
		// Without a principalName parameter the first name from the last viewPrincipalKeyInfo
		// request is shown.
		if (((temp = req.getParameter("principalName")) != null)
				&& !temp.equalsIgnoreCase("")) {
			princName = temp;

		} else {
			princName = m_principalNames[0];
		}

		System.out
				.println("readKeyInfo ---Principal key the key is being read---"
						+ princName);

		try {

			retrievePrincipalKeyInformation(princName);
		}

		catch (KerberosPluginException kpe) {
			throw kpe;
		}
		
		// principalType still comes from getPrincipalFDN in an earlier request; for "9" no page is
		// set here.
		if (principalType.equalsIgnoreCase("x"))
			setModuleStylesheet("Kerberos/ServicePrincipalKeyInfo.jsp");
		else if (principalType.equalsIgnoreCase("1"))
			setModuleStylesheet("Kerberos/UserPrincipalKeyInfo.jsp");

		// The name list is written again so the rendered page has the full list alongside the
		// selected key rows, and the chosen index is echoed back.
		int i = 0;
		String itemKey = "principalNames";
		if (m_principalNames != null && m_principalNames.length > 0) {
			for (; i < m_principalNames.length; i += 1) {
				String curKey = itemKey + "." + i;

				resultStrings.put(curKey, m_principalNames[i]);

			}

			// Get count of display items
			resultStrings.put(itemKey + ".count", new Integer(
					m_principalNames.length).toString());
		}

		resultStrings.put("principalDisplayIndex", new Integer(
				principalDisplayIndex).toString());
	}

	/*****************************************************************************
	 * * selectPrincipalType ** * Reads the principal type from the request ** *
	 * params: NONE * returns: NONE
	 ****************************************************************************/
	private void selectPrincipalType() {
		// Keeps the current principalType when the PrinciplaType parameter is absent or empty; the
		// parameter name is matched exactly as written.
		String strPrincipalType = req.getParameter("PrinciplaType");
		if (strPrincipalType != null && !strPrincipalType.equals("")) {
			this.principalType = strPrincipalType;
		}
	}

	/*****************************************************************************
	 * * getPrincipalFDN ** * Splits the requested FDN into name and container,
	 * determines the principal type and builds the LDAP FDN ** * params: NONE *
	 * returns: true on success
	 ****************************************************************************/
	private boolean getPrincipalFDN() throws KerberosPluginException {
		int idx = -1;
		String temp = null;

		if (((temp = req.getParameter("principalFDN")) != null)
				&& !temp.equalsIgnoreCase("")) {

			m_sPrincipalFDNToHistory = temp;

			// Finds the dot that separates the object name from its container in an NDS dotted
			// name.
			idx = temp.indexOf(".");

			// skip dots escaped by a single backslash
			if (idx != -1) {
				// A dot preceded by a single backslash is escaped and skipped; one preceded by two
				// backslashes follows an escaped backslash and is a real separator. In a\.b.ou.o
				// the dot at 2 is skipped and the dot at 4 splits into a\.b and ou.o; in a\\.ou
				// the dot at 3 splits into a\\ and ou. A dot at position 0 ends the loop at once,
				// giving an empty name.
				while (idx != -1 && idx - 1 >= 0) {
					if (temp.charAt(idx - 1) != '\\') {
						break;
					} else if (idx - 2 >= 0 && temp.charAt(idx - 2) == '\\') {
						break;
					}
					idx = temp.indexOf(".", idx + 1);
				}
			}

			// A name with no usable separator cannot be split into name and container and is
			// rejected with error 15.
			if (idx == -1) {
				throw new KerberosPluginException(15);
			}

			principalName = temp.substring(0, idx);
			principalContainer = temp.substring(idx + 1);

			System.out.println("  getPrincipalFDN::principalName  ="
					+ principalName);
			// The page gets the full dotted name as the request gave it.
			resultStrings.put("princName", temp);

			System.out.println("  getPrincipalFDN::principalParent  ="
					+ principalContainer);

			ObjectEntry principalParentOE;
			ObjectEntry principalOE;

			try {
				// The container is resolved first, then the principal is looked up as its child by
				// the bare name; lookup failures become error 6.
				principalParentOE = namespace
						.getObjectEntry(principalContainer);

				principalOE = namespace.getObjectEntry(principalParentOE,
						principalName);
				
				ObjectType objType = principalOE.getObjectType();

				// Class krbPrincipal takes precedence over the two auxiliary classes; an object
				// matching none leaves principalType and the stylesheet as they were.
				if(DirUtils.isOfType(objType, "krbPrincipal", false))
				{
					principalType = "x";
					setModuleStylesheet("Kerberos/DisplayNonUserPrincipalConfigs.jsp");
				} else if (context.getDirUtils().isOfAuxClass(principalOE,
						"krbPrincipalAux"))
				{
					principalType = "1";
					setModuleStylesheet("Kerberos/DisplayUserPrincipalConfigs.jsp");

					System.out.println("  getPrincipalFDN::principalType   inside user  ="
							+ principalType);

				} else if (context.getDirUtils().isOfAuxClass(principalOE,
						"krbForeignPrincipalAux"))
				{
					principalType = "9";
					setModuleStylesheet("Kerberos/DisplayForeignPrincipalConfigs.jsp");
				}

				System.out.println("  getPrincipalFDN::principalType ="
						+ principalType);

			} catch (SPIException spie) {
				throw new KerberosPluginException(6);
			}

			// User and foreign principals use the LDAP name of their own entry; for "x" the DN is
			// built under the container, so name svc with container DN ou=k,o=x gives
			// krbPrincipalName=svc,ou=k,o=x.
			if (!principalType.equals("x"))
				principalFDN = mappingObject.NDSNameToLDAPName(principalOE);
			else
				// non-user principals are named by krbPrincipalName under their container
				   principalFDN = "krbPrincipalName="
						+ principalName
						+ ","
						+ mappingObject
								.NDSNameToLDAPName(principalParentOE); 
				
			return true;
		}
		// A missing or empty principalFDN parameter is error 11.
		throw new KerberosPluginException(11);
	}

	/*****************************************************************************
	 * * processPFlagsNDSInput ** * Maps the ticket flags to "1"/"0" values ** *
	 * params: int flag * returns: String[]
	 ****************************************************************************/
	private String[] processPFlagsNDSInput(int flag) {
		System.out.println("  processPFlagsNDSInput::flag =" + flag);

		int LOWER_MAP = 0x00;
		// Twelve masks: bits 0 to 9, then bits 12 and 13; bits 10, 11 and anything above 13 are
		// not reported. Position i holds "1" when mask i is set, so flag 0x1003 gives "1" at
		// positions 0, 1 and 10 and "0" elsewhere.
		int[] flagValues = { 0x00000001, 0x00000002, 0x00000004, 0x00000008,
				0x00000010, 0x00000020, 0x00000040, 0x00000080, 0x00000100,
				0x00000200, 0x00001000, 0x00002000 };

		String[] result = new String[flagValues.length];
		int tempMap = 0;

		for (int i = 0; i < flagValues.length; i++) {
			tempMap = flag & flagValues[i];

			if (tempMap != 0)
				result[i] = "1";
			else
				result[i] = "0";
		}
		for (int i = 0; i < result.length; i++) {
			System.out.println("  processPFlagsNDSInput::result.i ="
					+ result[i]);

		}
		return result;

	}

	/*****************************************************************************
	 * * enableDebug ** * Enables Kerberos debug output ** * params:NONE *
	 * returns: NONE
	 ****************************************************************************/
	private static void enableDebug() {
		Debug.enableDebug();
	}

	/**
	 * Removes every backslash and trims whitespace around each piece between them, since
	 * StringTokenizer treats each backslash as a delimiter and skips empty pieces; cn=a\.b,o=x
	 * becomes cn=a.b,o=x and a\\b becomes ab.
	 */
	private String stripBackslash(String str) {

		String temp = str;
		String token = new String();
		StringTokenizer st = new StringTokenizer(temp, "\\");

		while (st.hasMoreTokens()) {
			token = token + st.nextToken().trim();

		}
		System.out.println("Tokenized string is " + token);
		return token;
	}

	/*****************************************************************************
	 * * retrievePrincipalKeyInformation ** * Puts the key information of the
	 * given principal name into the result strings ** * params: String
	 * principalName * returns: true on success
	 ****************************************************************************/
	private boolean retrievePrincipalKeyInformation(String principalName)
			throws KerberosPluginException {
		String principalKeys = null;
		int index = 0;
		int keyVersion = 0;
		int nKeys = 0;

		System.out.println("retrievePrincipalKeyInformation::----Enter----");

		System.out
				.println("retrievePrincipalKeyInformation::---principalName----"
						+ principalName);

		try {
			PrincipalKeyInformation keyInfo = null;
			// Reads the stored key set for one principal name; errors become code 27, carrying the
			// Kerberos message when there is one.
			keyInfo = principal.getPrincipalKeyInformation(principalName, null);

			nKeys = keyInfo.getNumberOfKeys();

			// Each key i gets Key.i.Number (one-based), Key.i.Version, Key.i.Type and Salt.i.Type;
			// the version comes from the key set as a whole, so every row shows the same value.
			for (; index < nKeys; index++) {

				resultStrings.put("Key." + index + ".Number", new Integer(
						index + 1).toString());
				System.out.println("Key Number" + nKeys);
				resultStrings.put("Key." + index + ".Version", new Integer(
						keyInfo.getPrincipalKeyVersion()).toString());
				System.out.println("Key Version"
						+ keyInfo.getPrincipalKeyVersion());

				int keyType = keyInfo.getPrincipalKeyType(index);
				// Known encryption type numbers map to display names; any other number is shown as
				// its decimal value, so 26 becomes "26".
				switch (keyType) {

				case 1:
					resultStrings.put("Key." + index + ".Type", "DES-CBC-CRC");
					break;

				case 2:
					resultStrings.put("Key." + index + ".Type", "DES-CBC-MD4");
					break;

				case 3:
					resultStrings.put("Key." + index + ".Type", "DES-CBC-MD5");
					break;

				case 16:
					resultStrings.put("Key." + index + ".Type", "DES3-CBC-SHA1");
					break;

				case 17:
					resultStrings.put("Key." + index + ".Type",
							"AES128-CTS-HMAC-SHA1_96");
					break;

				case 18:
					resultStrings.put("Key." + index + ".Type",
							"AES256-CTS-HMAC-SHA1_96");
					break;

				case 23:
					resultStrings.put("Key." + index + ".Type",
							"ARCFOUR-HMAC");
					break;

				case 24:
					resultStrings.put("Key." + index + ".Type",
							"ARCFOUR-HMAC_EXP");
					break;

				default:
					resultStrings.put("Key." + index + ".Type", String.valueOf(keyType));

				}

				int saltType = keyInfo.getPrincipalSaltType(index);

				// Salt types 0 to 5 have names; any other value is shown as its number.
				switch (saltType) {

				case 0:
					resultStrings.put("Salt." + index + ".Type", "Normal");
					break;

				case 1:
					resultStrings.put("Salt." + index + ".Type", "V4");
					break;

				case 2:
					resultStrings.put("Salt." + index + ".Type", "NOREALM");
					break;

				case 3:
					resultStrings.put("Salt." + index + ".Type", "ONLYREALM");
					break;

				case 4:
					resultStrings.put("Salt." + index + ".Type", "SPECIAL");
					break;

				case 5:
					resultStrings.put("Salt." + index + ".Type", "AFS3");
					break;	
				default:
					resultStrings.put("Salt." + index + ".Type", String.valueOf(saltType));

				}

			}

			
			 // After the loop index equals nKeys, so KeyCount is the number of rows written; zero
			 // keys give "0" and no rows.
			 resultStrings.put("KeyCount", new Integer(index).toString());
			 System.out.println("putting out KeyCount" + index); 
			 // Records which principal name the key rows belong to.
			 resultStrings.put("principalNameSelected", principalName);
			 
			 
			 return true;
		} 
		catch (KerberosException ke)
		{
			String msg = ke.getMessage();
			if (msg != null) {
				throw new KerberosPluginException(27, msg);
			}

			throw new KerberosPluginException(27);

		}
	}

	/*****************************************************************************
	 * * retriveNDSPrincipalConfigs ** * Reads the principal configuration into
	 * the result strings ** * params: NONE * returns: true on success
	 ****************************************************************************/
	private boolean retriveNDSPrincipalConfigs() throws KerberosPluginException {
		String[] policyTicketFlags = null;
		int policyTicketFlagsVal = -1;
		int policyTicketFlagsBit = 0;
		int policyMaxTicketLife = -1;
		int policyMaxRenewableAge = -1;

		String[] principalNames = null;
		String principalExpiration = null;
		String policyRefObj = null;
		String pwdPolicyObj = null;

		System.out
				.println("Inside retrieveNDSPrincipals");

		System.out
				.println("Inside retrieveNDSPrincipals PrincipalFDN"
						+ principalFDN);

		try {

			// Backslash escapes are dropped from the DN before the Principal is created; the
			// object stays in the principal field for later key views and modify.
			String principalFDN2 = stripBackslash(principalFDN);
			principal = new Principal(ldapConnection, principalFDN2, true);
			principalNames = principal.getPrincipalNames(false);
			System.out.println("retrieveNDSPrincipals" + principalNames);
			if (principalNames != null) {
				resultStrings.put("principalNames", eMFrameUtils.pack(
						principalNames, context));
			}
			
			 // Only user principals ("1") report the upEnable setting.
			 if(principalType.equals("1")) 
			{
			 resultStrings.put("upEnable",String.valueOf(principal.getUpEnabled(true)));
			}
			
			// need not get upEnable for the others

			// Getting the principalExpiration

			System.out
					.println("retriveNDSPrincipalConfigs::------------PrincipalExpiration000000");

			principalExpiration = principal.getPrincipalExpiration(true);

			if (principalExpiration != null) {

				System.out
						.println("  retriveNDSPrincipalConfigs::principalExpiration ="
								+ principalExpiration);

				// The stored expiration is UTC generalized time, yyyyMMddHHmmss followed by Z; it
				// is shown in a long readable form in the JVM's default time zone, and its epoch
				// milliseconds go to _krbPrincipalExpiration_ms, which getNewPrincipalConfigs
				// reads back on save.
				DateFormat formIn = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
				formIn.setTimeZone(TimeZone.getTimeZone("UTC"));

				ParsePosition position = new ParsePosition(0);
				Date dateNDS = formIn.parse(principalExpiration, position);
				System.out.println("dateNDS: " + dateNDS);
				DateFormat formDisplay = new SimpleDateFormat(
						"EEEE', 'MMMM' 'd', 'yyyy' 'K':'m':'s' 'a");
				String dateDisplay = formDisplay.format(dateNDS);
				System.out.println("dateDisplay: " + dateDisplay);
				resultStrings.put("_krbPrincipalExpiration", dateDisplay);
				resultStrings.put("_krbPrincipalExpiration_ms", String
						.valueOf(dateNDS.getTime()));
			}

			// a foreign principal has no principal names and no keys
			if (principalNames != null) {
				String principalKeys = null;
				int index = 0;
				int keyVersion = 0;
				int nKeys = 0;
				
				
				System.out.println("Now setting the index values");
				PrincipalKeyInformation keyInfo = null;
				// Key rows are built for the first principal name only.
				keyInfo = principal.getPrincipalKeyInformation(principalNames[0], null);

				nKeys = keyInfo.getNumberOfKeys();
				
				for (; index < nKeys; index++) {
				
				resultStrings.put("Key." + index + ".Number", new Integer(
						index + 1).toString());
						System.out.println("Key Number" + nKeys);
				resultStrings.put("Key." + index + ".Version", new Integer(
						keyInfo.getPrincipalKeyVersion()).toString());
						System.out.println("Key Version" + keyInfo.getPrincipalKeyVersion());
				
				int keyType = keyInfo.getPrincipalKeyType(index);
				// This view names only types 1 and 5 and labels everything else Default, whereas
				// retrievePrincipalKeyInformation names more types and prints unknown ones as
				// numbers.
				switch (keyType) {

				case 1:
					resultStrings.put("Key." + index + ".Type", "DES");
					break;
				case 5:
					resultStrings.put("Key." + index + ".Type", "DES3");
					break;

				default:
					resultStrings.put("Key." + index + ".Type", "Default");
				}
				
				int saltType = keyInfo.getPrincipalSaltType(index);

				// Salt type 5 has no name here and is shown as 5.
				switch (saltType) {

				case 0:
					resultStrings.put("Salt." + index + ".Type", "Normal");
					break;
				case 1:
					resultStrings.put("Salt." + index + ".Type", "V4");
					break;
				case 2:
					resultStrings.put("Salt." + index + ".Type", "NOREALM");
					break;
				case 3:
					resultStrings.put("Salt." + index + ".Type", "ONLYREALM");
					break;
				case 4:
					resultStrings.put("Salt." + index + ".Type", "SPECIAL");
					break;
				default:
					resultStrings.put("Salt." + index + ".Type", String.valueOf(saltType));
				
				}
			}
			// KeyCount is written only when principal names exist; with none the page gets no key
			// entries.
			resultStrings.put("KeyCount", new Integer(index).toString());
			System.out.println("putting out KeyCount" + index);
			}

			/* pwdPolicyRef */
			pwdPolicyObj = principal.getPwdPolicyRef(true);

			if (pwdPolicyObj != null) {

				// Policy references are stored as LDAP DNs and converted back to NDS names for
				// display.
				pwdPolicyObj = MappingObject.LDAPNameToNDSName(pwdPolicyObj);

				resultStrings.put("krbPwdPolicyRef", pwdPolicyObj);
			}
			/* policyTicketFlags */

			policyTicketFlagsVal = principal.getTicketFlags(true);

			// -1 is treated as not set. A set value becomes PolicyFlags.0 to PolicyFlags.11 from
			// processPFlagsNDSInput, with PolicyFlagsCount "12".
			if (policyTicketFlagsVal != -1) {

				String[] tempArr = processPFlagsNDSInput(policyTicketFlagsVal);

				for (int i = 0; i < tempArr.length; i++) {
					resultStrings.put("PolicyFlags." + i, tempArr[i]);
					System.out.println("  retriveNDSPrincipalConfigs::PolicyFlags.i ="
							+ tempArr[i]);
				}

				resultStrings.put("PolicyFlagsCount",
						String.valueOf(tempArr.length));
				System.out
						.println("  retriveNDSPrincipalConfigs::PolicyFlags.count ="
								+ String.valueOf(tempArr.length));
			}

			/* policyMaxTicketLife */
			policyMaxTicketLife = principal.getMaxTicketLife(true);

			if (policyMaxTicketLife != -1) {

				// Stored lifetimes are seconds and are shown in whole hours with integer division,
				// so 36000 gives 10 and 5400 gives 1.
				int policyMaxTicketLifeInHours = policyMaxTicketLife / 3600;
				resultStrings.put("policyMaxTicketLife", String
						.valueOf(policyMaxTicketLifeInHours));
				System.out
						.println("processPolicyGUI::policyMaxRenewableAge ="
								+ policyMaxTicketLifeInHours);

			}

			/* policyMaxRenewableAge */
			policyMaxRenewableAge = principal.getMaxRenewableAge(true);

			if (policyMaxRenewableAge != -1) {
				int policyMaxRenewableAgeInHours = policyMaxRenewableAge / 3600;
				resultStrings.put("policyMaxRenewableAge", String
						.valueOf(policyMaxRenewableAgeInHours));
				System.out
						.println("processPolicyGUI::policyMaxRenewableAge ="
								+ policyMaxRenewableAgeInHours);
			}

			/* policyRefObj */
			policyRefObj = principal.getDefaultPolicy(true);

			if (policyRefObj != null) {

				policyRefObj = MappingObject.LDAPNameToNDSName(policyRefObj);

				resultStrings.put("policyRefObj", policyRefObj);
			}

			// EnablePolicyRef is "true" only when none of the three individual policy values is
			// set; the policy reference itself does not affect it.
			if (policyTicketFlagsVal == -1 && policyMaxTicketLife == -1
					&& policyMaxRenewableAge == -1) {
				resultStrings.put("EnablePolicyRef", "true");
			} else {
				resultStrings.put("EnablePolicyRef", "false");
			}

			return true;

		} catch (KerberosException ke) {
			
			String msg = ke.getMessage();
			if (msg != null) {
				throw new KerberosPluginException(27, msg);
			}

			throw new KerberosPluginException(27);

		}

	}

	/*****************************************************************************
	 * * getNewPrincipalConfigs ** * Collects the new principal attributes from
	 * the request ** * params: NONE * returns: true
	 ****************************************************************************/
	private boolean getNewPrincipalConfigs() throws KerberosPluginException {
		String policyName = null;
		String policyContainer = null;
		String principalExpirationVal = null;
		boolean enablePolicyRef = false;
		String temp = null;
		String[] tempArr = null;
		String fPrincipalNamesString = "";

		// Clearing first means doModify writes only the values found in this request, not ones
		// left from an earlier submit.
		principalAttrs.clear();

		//fetching the foreignprincipalnames
		
		if (((temp = req
				.getParameter("foreignPrincipalNamesHiddenField")) != null && !temp
				.equalsIgnoreCase("")))
		{

			// Values of two characters or fewer are ignored; longer ones are unpacked into the
			// array stored for doModify, and the #-joined string only feeds the log line.
			if (temp.length() > 2) 
			{

				tempArr = eMFrameUtils.unpack(temp, context);

				for (int i = 0; i < tempArr.length; i += 1) 
				{

					fPrincipalNamesString += "#" + tempArr[i];
				}
				principalAttrs.put("krbForeignPrincipalName", tempArr);
			}
			System.out.println("Foreign Principal String to be written to backend" + fPrincipalNamesString);


		}
		//end of code to fetch the foreignprincipalnames

		if (((temp = req.getParameter("_krbPrincipalExpiration_ms")) != null)
				&& !temp.equalsIgnoreCase("")) {

			principalExpirationVal = temp;
			System.out
					.println("  getPrincipalInputs::principalExpirationVal ="
							+ principalExpirationVal);

			// The page sends epoch milliseconds; they are written back as UTC generalized time,
			// the same pattern retriveNDSPrincipalConfigs parses, so a value read and saved
			// unchanged round-trips. A non-numeric value makes parseLong throw.
			Date date = new Date(Long.parseLong(principalExpirationVal));

			System.out.println("  getPrincipalInputs::date =" + date);

			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

			principalExpirationVal = formatter.format(date);
			System.out
					.println("  getPrincipalInputs::principalExpirationVal in UTC ="
							+ principalExpirationVal);

			principalAttrs.put("krbPrincipalExpiration", principalExpirationVal);

		}

		if (((temp = req.getParameter("upEnableHiddenField")) != null) && !temp.equalsIgnoreCase("")) {
			// Boolean.valueOf yields true only for "true" in any case, so any other non-empty
			// value stores "false".
			upEnabledVal = Boolean.valueOf(temp).booleanValue();

			System.out.println(" ::getPrincipalInputs::upEnabledVal ="
					+ upEnabledVal);

			if (upEnabledVal)
				principalAttrs.put("krbUPEnabled", "true");
			else
				principalAttrs.put("krbUPEnabled", "false");
		}

		if (((temp = req.getParameter("krbPwdPolicyRef")) != null) && !temp.equalsIgnoreCase("")) {
			String pwdPolicyVal = temp;

			ObjectEntry oEntry = null;
			System.out
					.println("  processPolicyGUIInputs::defaultPolicyVal ="
							+ pwdPolicyVal);
			try {

				// The NDS name from the form is resolved to an entry and stored as its LDAP DN;
				// the entry also goes into the console history. Lookup failure is error 6.
				oEntry = namespace.getObjectEntry(pwdPolicyVal);
				pwdPolicyVal = mappingObject.NDSNameToLDAPName(oEntry);
				context.addToHistory(oEntry);
			} catch (SPIException spie) {

				spie.printStackTrace();
				throw new KerberosPluginException(6);
			}
			principalAttrs.put("krbPwdPolicyRef", pwdPolicyVal);

		}

		/* enablePolicy */

		if (((temp = req.getParameter("EnablePolicyRefHidden")) != null) && !temp.equalsIgnoreCase("")) 
		{

			// Policy settings are collected only when the form sends this hidden field; without it
			// none of the policy attributes are written.
			enablePolicyRef = Boolean.valueOf(temp).booleanValue();

			System.out
					.println("  getPrincipalInputs::enablePolicyRef ="
							+ enablePolicyRef);

			processPolicyGUIInputs(enablePolicyRef);

		}

		return true;

	}

	/*****************************************************************************
	 * * processPolicyGUIInputs ** * Collects either the policy reference or the
	 * individual policy values from the request ** * params: boolean
	 * enablePolicy * returns: NONE
	 ****************************************************************************/
	private void processPolicyGUIInputs(boolean enablePolicy)
			throws KerberosPluginException {

		String defaultPolicyVal = null;
		String[] policyTicketFlags = null;
		int policyTicketFlagsVal = 0;
		int policyMaxTicketLife = -1;
		int policyMaxRenewableAge = -1;
		String temp = null;
		String[] tempArr = null;

		System.out
				.println("  getPrincipalInputs::enablePolicy ="
						+ enablePolicy);

		// With a policy reference enabled only krbPolicyReference is collected, otherwise only the
		// three individual values; the two sets never come from the same request.
		if (enablePolicy) {
			ObjectEntry oEntry = null;

			try {

				// An absent parameter leaves the attribute out, an empty one stores an empty
				// string for it, and a name is converted to its LDAP DN.
				if ((temp = req.getParameter("policyRefObj")) != null) {
					if (!temp.equalsIgnoreCase("")) {
						defaultPolicyVal = temp;

						System.out
								.println("  processPolicyGUIInputs::defaultPolicyVal ="
										+ defaultPolicyVal);

						oEntry = namespace.getObjectEntry(defaultPolicyVal);
						defaultPolicyVal = mappingObject
								.NDSNameToLDAPName(oEntry);
						context.addToHistory(oEntry);
						principalAttrs.put("krbPolicyReference",
								defaultPolicyVal);
					}

					else
						principalAttrs.put("krbPolicyReference", "");

				}

			} catch (SPIException spie) {
				throw new KerberosPluginException(6);
			}
		} 
		
		else 
		{

			/* policyTicketFlags */
			if (((tempArr = req.getParameterValues("policyTicketFlags")) != null)
					&& (tempArr.length > 0)) {

				policyTicketFlags = tempArr;

				// Checked flag values are ORed together, so 1, 4 and 4096 give 4101 and a repeated
				// value changes nothing. Each must be a decimal integer.
				for (int i = 0; i < policyTicketFlags.length; i++) 
				{

					policyTicketFlagsVal |= Integer
							.parseInt(policyTicketFlags[i]);

				}

				principalAttrs.put("krbTicketFlags", String
						.valueOf(policyTicketFlagsVal));

			}

			/* policyMaxTicketLife */

			if (((temp = req.getParameter("policyMaxTicketLife")) != null)
					&& !temp.equalsIgnoreCase(""))
			 {
				// in sec

				policyMaxTicketLife = Integer.parseInt(temp)
						* Integer.parseInt(req
								.getParameter("policyMaxTicketLifeF"))
						* Integer.parseInt("60") * Integer.parseInt("60");

				System.out
						.println("processPolicyGUI::policyMaxTicketLife ="
								+ policyMaxTicketLife);

				// The value is the entered number times the policyMaxTicketLifeF multiplier,
				// giving hours, times 3600 for seconds: 2 with multiplier 24 gives 172800. The
				// multiplier parameter must be present and numeric, and the int product must stay
				// within Integer.MAX_VALUE, about 596523 hours.
				principalAttrs.put("krbMaxTicketLife", String
						.valueOf(policyMaxTicketLife));
			}

			/* policyMaxRenewableAge */
			if (((temp = req.getParameter("policyMaxRenewableAge")) != null) && !temp.equalsIgnoreCase("")) 
			{

				// in sec
				policyMaxRenewableAge = Integer.parseInt(temp)
						* Integer.parseInt(req
								.getParameter("policyMaxRenewableAgeF"))
						* Integer.parseInt("60") * Integer.parseInt("60");

				System.out
						.println("processPolicyGUI::policyMaxRenewableAge ="
								+ policyMaxRenewableAge);
				// Computed the same way as the ticket life, from policyMaxRenewableAge and its
				// policyMaxRenewableAgeF multiplier.
				principalAttrs.put("krbMaxRenewableAge", String
						.valueOf(policyMaxRenewableAge));

			}

		}// end of else

	}

	/*****************************************************************************
	 * * doModify ** * Writes the collected attributes to the principal ** *
	 * params: NONE * returns: true on success
	 ****************************************************************************/
	private boolean doModify() throws KerberosPluginException {

		System.out.println(" ::doModify::principalFDN =" + principalFDN);
		System.out.println(" ::doModify::principalAttrs =" + principalAttrs);

		try {
			// The foreign names are removed from the map before modify so it receives only string
			// values, and are added afterwards with addForeignPrincipal; a failure in either call
			// is error 27.
			String[] foreignPrincipalNames = (String[]) principalAttrs.remove("krbForeignPrincipalName");
			principal.modify(principalAttrs);
			if (foreignPrincipalNames != null)
				principal.addForeignPrincipal(foreignPrincipalNames);
		} catch (KerberosException ke) {

			String msg = ke.getMessage();
			if (msg != null) {
				throw new KerberosPluginException(27, msg);
			}

			throw new KerberosPluginException(27);
		}

		successTitle = eMFrameUtils.getLocalizedString(
				"templates.KerberosResources",
				"Kerberos.ModifyPrincipal.SuccessTitle", context);
		successBody = eMFrameUtils.getLocalizedString(
				"templates.KerberosResources",
				"Kerberos.ModifyPrincipal.Success", context);

		System.out.println(" ::doModify::successTitle =" + successTitle);
		System.out.println(" ::doModify::successBody =" + successBody);

		// The success message and the history entry for the NDS name are added only when both
		// localized strings are found; the message is filled with the principal name and its
		// container.
		if (successTitle != null && successBody != null) {
			eMFrameUtils.setMessage("success", successTitle,
					eMFrameUtils.formatMessage(successBody, new String[] {
							principalName, principalContainer }), context);
			context.addToHistory("krbPrincipalAux", m_sPrincipalFDNToHistory);
		}

		System.out.println(" :::succeeded");
		return true;
	}

	/**
	 * Prints one byte as two uppercase hex digits followed by the byte as a quoted character, then
	 * a newline; 0x4A prints 4A 'J'. Masking with 0xF0 before the unsigned shift keeps negative
	 * bytes in range, so 0xFF prints FF.
	 */
	void DisplayByte(byte value) {
		int val = (value & 0xF0) >>> 4;
		char c1 = (char) value;
		char c;

		if (val > 9)
			c = (char) ('A' + (char) val - 10);
		else
			c = (char) ('0' + (char) val);
		System.out.print("" + c);

		val = value & 0x0F;
		if (val > 9)
			c = (char) ('A' + (char) val - 10);
		else
			c = (char) ('0' + (char) val);
		System.out.println("" + c + " '" + c1 + "' ");
	}

	/**
	 * Each byte ends up on its own line because DisplayByte ends with println; an empty line comes
	 * before every group of sixteen and a tab before the ninth byte of each group.
	 */
	void DisplayByteArr(byte[] arr) {
		for (int i = 0; i < arr.length; i++) {
			if ((i % 16) == 0)
				System.out.println("");
			else if ((i % 8) == 0)
				System.out.print("\t");
			DisplayByte(arr[i]);
		}
		return;
	}

	class keyTabEntry {
		byte[] keyData = null;

		int keyVersionVal = 0;

		int encType = 0;

		long timeNow = 0;
	}
}

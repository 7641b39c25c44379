package com.novell.nps.kerberos;

import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.security.kerberos.Debug;
import com.novell.security.kerberos.KerberosSchema;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers shared by the Kerberos tasks.
 */
public class KerberosUtil {
	/** Prints the request's parameters to the Kerberos debug output. */
	public static void dumpAll(HttpServletRequest req) {
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			Debug.out("KerberosUtil::dumpAll::" + name + " = " + Arrays.toString(req.getParameterValues(name)));
		}
	}

	public static void enableDebug() {
		Debug.enableDebug();
	}

	/**
	 * Whether the directory's schema holds the Kerberos definitions, checked over an LDAP
	 * connection of the console user. Puts "SchemaExtended"; when false, sets the message that
	 * tells the user to extend the schema.
	 */
	public static boolean isSchemaExtended(TaskContext context, Properties resultStrings) throws KerberosPluginException {
		LDAPConnection lc = null;
		try {
			lc = (LDAPConnection) new NovellLDAPAuthenticator(context).login();
			boolean extended = KerberosSchema.isSchemaValid(lc);
			resultStrings.put("SchemaExtended", String.valueOf(extended));
			if (!extended) {
				eMFrameUtils.setMessage("error",
						eMFrameUtils.getLocalizedString("templates.KerberosResources", "Kerberos.Schema.NotExtendedTitle", context),
						eMFrameUtils.getLocalizedString("templates.KerberosResources", "Kerberos.Schema.NotExtended", context), context);
			}
			return extended;
		} catch (AuthBrokerException ae) {
			throw new KerberosPluginException(1, ae.getMessage());
		} catch (LDAPException le) {
			throw new KerberosPluginException(1, le.getMessage());
		} finally {
			if (lc != null) {
				lc.disconnect();
			}
		}
	}
}

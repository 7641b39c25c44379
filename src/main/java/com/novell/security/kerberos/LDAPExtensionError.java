package com.novell.security.kerberos;

import java.util.Hashtable;

/**
 * The error codes the directory's Kerberos extensions answer with, and the kadmMessage entry that
 * tells each one. ldapxErrors is keyed by the code's decimal string.
 */
public class LDAPExtensionError {

	public static final int NO_SUCH_PRINCIPAL = 1;
	public static final int UNSUPPORTED_ENCTYPE = 2;
	public static final int NO_KEY = 3;
	public static final int NO_SUCH_REALM = 4;

	public static final Hashtable ldapxErrors = new Hashtable();

	static {
		ldapxErrors.put("" + NO_SUCH_PRINCIPAL, Integer.valueOf(1));
		ldapxErrors.put("" + UNSUPPORTED_ENCTYPE, Integer.valueOf(96));
		ldapxErrors.put("" + NO_KEY, Integer.valueOf(206));
		ldapxErrors.put("" + NO_SUCH_REALM, Integer.valueOf(154));
	}
}

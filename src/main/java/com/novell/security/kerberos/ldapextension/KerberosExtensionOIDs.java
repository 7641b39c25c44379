package com.novell.security.kerberos.ldapextension;

/**
 * The OIDs of the directory's Kerberos key extensions, all under 1.3.6.1.4.1.99999.2.1; each reply
 * has the OID after its request's. The values are BER sequences, described at each request and
 * reply class; every reply starts with an error code, 0 for success (see LDAPExtensionError).
 */
public interface KerberosExtensionOIDs {

	String SET_MASTER_KEY_REQUEST = "1.3.6.1.4.1.99999.2.1.1";
	String SET_MASTER_KEY_RESPONSE = "1.3.6.1.4.1.99999.2.1.2";
	String SET_PRINCIPAL_KEY_REQUEST = "1.3.6.1.4.1.99999.2.1.3";
	String SET_PRINCIPAL_KEY_RESPONSE = "1.3.6.1.4.1.99999.2.1.4";
	String SET_PRINCIPAL_PASSWORD_REQUEST = "1.3.6.1.4.1.99999.2.1.5";
	String SET_PRINCIPAL_PASSWORD_RESPONSE = "1.3.6.1.4.1.99999.2.1.6";
	String GET_PRINCIPAL_KEY_REQUEST = "1.3.6.1.4.1.99999.2.1.7";
	String GET_PRINCIPAL_KEY_RESPONSE = "1.3.6.1.4.1.99999.2.1.8";
}

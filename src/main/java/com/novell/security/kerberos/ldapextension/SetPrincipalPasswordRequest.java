package com.novell.security.kerberos.ldapextension;

/**
 * Sets the keys of a principal made from a password: SEQUENCE { principal, dn, realm, password
 * OCTET STRING, keyVersion INTEGER (0: one more than the stored one), keyTypes SEQUENCE OF
 * INTEGER, saltTypes SEQUENCE OF INTEGER, salts SEQUENCE OF OCTET STRING }; the n-th key type
 * goes with the n-th salt type and salt.
 */
public class SetPrincipalPasswordRequest extends KerberosExtendedRequest {

	public SetPrincipalPasswordRequest(String principal, String dn, String realm, String password, int keyVersion, int[] keyTypes, int[] saltTypes, byte[][] salts) throws ClassNotFoundException {
		super(SET_PRINCIPAL_PASSWORD_REQUEST, SET_PRINCIPAL_PASSWORD_RESPONSE, "SetPrincipalPasswordResponse", principal, dn, realm, password, keyVersion, keyTypes, saltTypes, salts);
	}
}

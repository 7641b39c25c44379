package com.novell.security.kerberos.ldapextension;

/**
 * Sets one key of a principal: SEQUENCE { principal OCTET STRING, dn OCTET STRING, realm OCTET
 * STRING, keyVersion INTEGER (0: one more than the stored one), keyType INTEGER, key OCTET STRING
 * or NULL for a random key }.
 */
public class SetPrincipalKeyRequest extends KerberosExtendedRequest {

	public SetPrincipalKeyRequest(String principal, String dn, String realm, byte[] key, int keyVersion, int keyType) throws ClassNotFoundException {
		super(SET_PRINCIPAL_KEY_REQUEST, SET_PRINCIPAL_KEY_RESPONSE, "SetPrincipalKeyResponse", principal, dn, realm, keyVersion, keyType, key);
	}
}

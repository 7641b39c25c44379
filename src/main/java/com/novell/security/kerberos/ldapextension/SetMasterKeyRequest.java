package com.novell.security.kerberos.ldapextension;

/**
 * Sets the master key of a realm: SEQUENCE { encType INTEGER, keyVersion INTEGER, realm OCTET
 * STRING, password OCTET STRING or NULL for a random key }.
 */
public class SetMasterKeyRequest extends KerberosExtendedRequest {

	public SetMasterKeyRequest(int encType, int keyVersion, String password, String realmName) throws ClassNotFoundException {
		super(SET_MASTER_KEY_REQUEST, SET_MASTER_KEY_RESPONSE, "SetMasterKeyResponse", encType, keyVersion, realmName, password);
	}
}

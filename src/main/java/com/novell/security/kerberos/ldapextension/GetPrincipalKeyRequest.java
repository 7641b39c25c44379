package com.novell.security.kerberos.ldapextension;

/**
 * Reads the keys of a principal: SEQUENCE { principal OCTET STRING, dn OCTET STRING, realm OCTET
 * STRING, encType INTEGER (the keys of that type come first; 0: all) }.
 */
public class GetPrincipalKeyRequest extends KerberosExtendedRequest {

	public GetPrincipalKeyRequest(String principal, String dn, String realm, int encType) throws ClassNotFoundException {
		super(GET_PRINCIPAL_KEY_REQUEST, GET_PRINCIPAL_KEY_RESPONSE, "GetPrincipalKeyResponse", principal, dn, realm, encType);
	}
}

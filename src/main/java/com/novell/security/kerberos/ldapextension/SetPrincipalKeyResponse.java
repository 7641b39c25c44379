/*
 * Holds only the error code, which the base class reads; the request loads this class by name, so
 * a rename breaks that lookup.
 */
package com.novell.security.kerberos.ldapextension;

import com.novell.ldap.LDAPExtendedResponse;
import com.unboundid.asn1.ASN1Exception;

/**
 * The reply to SetPrincipalKeyRequest: SEQUENCE { errorCode INTEGER }.
 */
public class SetPrincipalKeyResponse extends KerberosExtendedResponse {

	public SetPrincipalKeyResponse(LDAPExtendedResponse response) throws ASN1Exception {
		super(response);
	}
}

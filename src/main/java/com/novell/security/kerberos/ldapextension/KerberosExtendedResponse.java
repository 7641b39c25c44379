package com.novell.security.kerberos.ldapextension;

import com.novell.ldap.LDAPExtendedResponse;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Exception;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1Sequence;

/**
 * A reply to a Kerberos key extended request: a BER SEQUENCE whose first field is the error code.
 */
public abstract class KerberosExtendedResponse extends LDAPExtendedResponse {

	protected ASN1Element[] m_fields;
	private int m_errorCode;

	protected KerberosExtendedResponse(LDAPExtendedResponse response) throws ASN1Exception {
		super(response);
		m_fields = ASN1Sequence.decodeAsSequence(getValue()).elements();
		m_errorCode = ASN1Integer.decodeAsInteger(m_fields[0]).intValue();
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}

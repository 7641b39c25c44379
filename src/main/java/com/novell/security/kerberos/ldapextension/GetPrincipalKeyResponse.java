/*
 * Decodes the key list of a get-principal-key reply after the base class has split the sequence
 * and read the error code; the getters then index parallel arrays of key types and key bytes.
 */
package com.novell.security.kerberos.ldapextension;

import com.novell.ldap.LDAPExtendedResponse;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Exception;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;

/**
 * The reply to GetPrincipalKeyRequest: SEQUENCE { errorCode INTEGER, keyVersion INTEGER, keys
 * SEQUENCE OF SEQUENCE { keyType INTEGER, key OCTET STRING } }; only the error code when it is
 * not 0.
 */
public class GetPrincipalKeyResponse extends KerberosExtendedResponse {

	/**
	 * These defaults stand for a reply that holds only an error code: version 0 and no keys.
	 */
	private int m_keyVersion = 0;
	private int[] m_keyTypes = new int[0];
	private byte[][] m_keys = new byte[0][];

	public GetPrincipalKeyResponse(LDAPExtendedResponse response) throws ASN1Exception {
		super(response);
		// With fewer than three fields the reply is the error-only form, so the defaults stay.
		if (m_fields.length > 2) {
			m_keyVersion = ASN1Integer.decodeAsInteger(m_fields[1]).intValue();
			ASN1Element[] keys = ASN1Sequence.decodeAsSequence(m_fields[2]).elements();
			m_keyTypes = new int[keys.length];
			m_keys = new byte[keys.length][];
			for (int i = 0; i < keys.length; i++) {
				// Each key is a two-element sequence, with keyType first and the key bytes second.
				ASN1Element[] key = ASN1Sequence.decodeAsSequence(keys[i]).elements();
				m_keyTypes[i] = ASN1Integer.decodeAsInteger(key[0]).intValue();
				m_keys[i] = ASN1OctetString.decodeAsOctetString(key[1]).getValue();
			}
		}
	}

	public int getPrincipalKeyVersion() {
		return m_keyVersion;
	}

	public int getPrincipalKeyType(int i) {
		return m_keyTypes[i];
	}

	public byte[] getPrincipalKey(int i) {
		return m_keys[i];
	}
}

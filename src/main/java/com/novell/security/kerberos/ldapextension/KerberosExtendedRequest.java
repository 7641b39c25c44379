package com.novell.security.kerberos.ldapextension;

import com.novell.ldap.LDAPExtendedOperation;
import com.novell.ldap.LDAPExtendedResponse;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1Null;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;

/**
 * A Kerberos key extended request: its value is a BER SEQUENCE of the given fields. Making one
 * registers the reply class, so that the connection answers with it.
 */
public abstract class KerberosExtendedRequest extends LDAPExtendedOperation implements KerberosExtensionOIDs {

	protected KerberosExtendedRequest(String oid, String responseOID, String responseClass, Object... fields) throws ClassNotFoundException {
		super(oid, encode(fields));
		LDAPExtendedResponse.register(responseOID, Class.forName(KerberosExtendedRequest.class.getPackage().getName() + "." + responseClass));
	}

	/**
	 * A BER SEQUENCE of the fields: a String or byte[] is an OCTET STRING (UTF-8), an Integer an
	 * INTEGER, null a NULL, and an int[], byte[][] or Object[] a SEQUENCE of its items.
	 */
	public static byte[] encode(Object... fields) {
		return sequence(fields).encode();
	}

	private static ASN1Sequence sequence(Object[] fields) {
		ASN1Element[] elements = new ASN1Element[fields.length];
		for (int i = 0; i < fields.length; i++) {
			Object f = fields[i];
			if (f instanceof int[]) {
				f = java.util.Arrays.stream((int[]) f).boxed().toArray();
			}
			elements[i] = f == null ? new ASN1Null() : f instanceof Integer ? new ASN1Integer((Integer) f)
				: f instanceof String ? new ASN1OctetString((String) f) : f instanceof byte[] ? new ASN1OctetString((byte[]) f)
				: sequence((Object[]) f);
		}
		return new ASN1Sequence(elements);
	}
}

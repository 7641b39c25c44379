/* Stands in for com.novell.ldap.LDAPExtendedOperation of Novell's LDAP classes for Java: an extended request's OID and BER value. */
package com.novell.ldap;

public class LDAPExtendedOperation {
	private final String m_oid;
	private final byte[] m_value;

	public LDAPExtendedOperation(String oid, byte[] value) {
		m_oid = oid;
		m_value = value;
	}

	public String getID() {
		return m_oid;
	}

	public byte[] getValue() {
		return m_value;
	}
}

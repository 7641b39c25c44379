/* Stands in for com.novell.ldap.LDAPExtendedOperation of Novell's LDAP classes for Java: an extended request's OID and BER value. */
package com.novell.ldap;

public class LDAPExtendedOperation {
	private String m_oid;
	private byte[] m_value;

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

	protected void setID(String oid) {
		m_oid = oid;
	}

	protected void setValue(byte[] value) {
		m_value = value;
	}
}

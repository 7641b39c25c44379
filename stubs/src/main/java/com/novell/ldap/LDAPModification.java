/* Stands in for com.novell.ldap.LDAPModification of Novell's LDAP classes for Java: one change of a modify request. */
package com.novell.ldap;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

public class LDAPModification {
	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int REPLACE = 2;

	private final int m_op;
	private final LDAPAttribute m_attr;

	public LDAPModification(int op, LDAPAttribute attr) {
		m_op = op;
		m_attr = attr;
	}

	Modification toUnboundID() {
		return new Modification(ModificationType.valueOf(m_op), m_attr.getName(), m_attr.getByteValueArray());
	}

	public String toString() {
		return "LDAPModification: {op=" + m_op + ", " + m_attr + "}";
	}
}

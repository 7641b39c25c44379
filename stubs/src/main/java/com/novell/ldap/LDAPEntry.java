/* Stands in for com.novell.ldap.LDAPEntry of Novell's LDAP classes for Java: a DN with its attributes. */
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

public class LDAPEntry {
	private final String m_dn;
	private final LDAPAttributeSet m_attrs;

	public LDAPEntry(String dn, LDAPAttributeSet attrs) {
		m_dn = dn;
		m_attrs = attrs == null ? new LDAPAttributeSet() : attrs;
	}

	LDAPEntry(Entry e) {
		this(e.getDN(), new LDAPAttributeSet());
		for (Attribute a : e.getAttributes()) {
			m_attrs.add(new LDAPAttribute(a));
		}
	}

	public String getDN() {
		return m_dn;
	}

	/** The attribute of that name, case-blind, or null. */
	public LDAPAttribute getAttribute(String name) {
		for (LDAPAttribute a : m_attrs) {
			if (a.getName().equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	Entry toUnboundID() {
		Entry e = new Entry(m_dn);
		for (LDAPAttribute a : m_attrs) {
			e.addAttribute(a.toUnboundID());
		}
		return e;
	}
}

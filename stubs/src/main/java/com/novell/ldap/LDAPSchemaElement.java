/*
 * Stands in for com.novell.ldap.LDAPSchemaElement of Novell's LDAP classes for Java: a schema
 * definition that is a value of the subschema entry, written in the RFC 4512 form. Each definition
 * also carries X-NDS-NAME, the NDS name the directory stand-in reads, here the LDAP name.
 */
package com.novell.ldap;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LDAPSchemaElement extends LDAPAttribute {
	protected String[] m_names;
	protected String m_oid;
	protected String m_description;
	protected boolean m_obsolete;
	private final Map<String, String[]> m_qualifiers = new LinkedHashMap<String, String[]>();
	private String m_raw = null;

	protected LDAPSchemaElement(String attrName) {
		super(attrName);
	}

	/** A definition as the server holds it. */
	protected LDAPSchemaElement(String attrName, String raw) {
		super(attrName);
		m_raw = raw;
	}

	public void setQualifier(String name, String[] values) {
		m_qualifiers.put(name, values);
	}

	/** The definition's terms after NAME, DESC and OBSOLETE. */
	protected abstract String terms();

	protected static String list(String keyword, String[] values) {
		if (values == null || values.length == 0) {
			return "";
		}
		return " " + keyword + (values.length == 1 ? " " + values[0] : " ( " + String.join(" $ ", values) + " )");
	}

	private static String quoted(String keyword, String[] values) {
		StringBuilder sb = new StringBuilder(" " + keyword + (values.length == 1 ? "" : " ("));
		for (String v : values) {
			sb.append(" '").append(v).append('\'');
		}
		return sb.append(values.length == 1 ? "" : " )").toString();
	}

	public String toString() {
		if (m_raw != null) {
			return m_raw;
		}
		StringBuilder sb = new StringBuilder("( " + m_oid + quoted("NAME", m_names));
		if (m_description != null) {
			sb.append(quoted("DESC", new String[] { m_description }));
		}
		sb.append(m_obsolete ? " OBSOLETE" : "").append(terms());
		for (Map.Entry<String, String[]> q : m_qualifiers.entrySet()) {
			sb.append(quoted(q.getKey(), q.getValue()));
		}
		if (!m_qualifiers.containsKey("X-NDS-NAME")) {
			sb.append(quoted("X-NDS-NAME", new String[] { m_names[0] }));
		}
		return sb.append(" )").toString();
	}

	public byte[][] getByteValueArray() {
		return new byte[][] { toString().getBytes(StandardCharsets.UTF_8) };
	}
}

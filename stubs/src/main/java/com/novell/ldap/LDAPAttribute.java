/* Stands in for com.novell.ldap.LDAPAttribute of Novell's LDAP classes for Java: a name with string or binary values. */
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A null name is accepted here and a null string value throws NullPointerException, where the
 * library throws IllegalArgumentException for both.
 */
public class LDAPAttribute {
	private final String m_name;
	private final ArrayList<byte[]> m_values = new ArrayList<byte[]>();

	public LDAPAttribute(String name) {
		m_name = name;
	}

	public LDAPAttribute(String name, String value) {
		this(name);
		addValue(value);
	}

	public LDAPAttribute(String name, String[] values) {
		this(name);
		for (String v : values) {
			addValue(v);
		}
	}

	public LDAPAttribute(String name, byte[] value) {
		this(name);
		m_values.add(value);
	}

	LDAPAttribute(Attribute a) {
		this(a.getName());
		for (byte[] v : a.getValueByteArrays()) {
			m_values.add(v);
		}
	}

	public String getName() {
		return m_name;
	}

	public void addValue(String value) {
		m_values.add(value.getBytes(StandardCharsets.UTF_8));
	}

	public String getStringValue() {
		String[] values = getStringValueArray();
		return values.length == 0 ? null : values[0];
	}

	public String[] getStringValueArray() {
		byte[][] bytes = getByteValueArray();
		String[] values = new String[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			values[i] = new String(bytes[i], StandardCharsets.UTF_8);
		}
		return values;
	}

	public byte[][] getByteValueArray() {
		return m_values.toArray(new byte[0][]);
	}

	Attribute toUnboundID() {
		return new Attribute(getName(), getByteValueArray());
	}

	public String toString() {
		return "LDAPAttribute: {type='" + getName() + "', values='" + String.join("','", getStringValueArray()) + "'}";
	}
}

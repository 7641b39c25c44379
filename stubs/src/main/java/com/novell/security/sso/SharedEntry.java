// Stands in for the SecretStore client library's shared secret entry (com.novell.security.sso.SharedEntry): one name and value of a shared secret.
package com.novell.security.sso;

public class SharedEntry
{
	String m_key;
	String m_value;

	public SharedEntry(String key, String value)
	{
		m_key = key;
		m_value = value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	/** Puts a backslash before '\', ':', '=' and line ends. */
	public static String escapeString(String s)
	{
		return s.replaceAll("([\\\\:=\n])", "\\\\$1");
	}

	public static String unescapeString(String s)
	{
		return s.replaceAll("(?s)\\\\(.)", "$1");
	}
}

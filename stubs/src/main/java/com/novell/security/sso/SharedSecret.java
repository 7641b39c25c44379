// Stands in for the SecretStore client library's shared secret (com.novell.security.sso.SharedSecret): the secret "<type>:<escaped id>" holding escaped name=value lines.
package com.novell.security.sso;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.ArrayList;
import java.util.List;

public class SharedSecret
{
	private Secret m_secret;
	private String m_type;
	private List<SharedEntry> m_entries = new ArrayList<>();

	/** Reads the entries; a secret that cannot be opened yet starts with none. */
	public SharedSecret(Secret secret)
	{
		m_secret = secret;
		m_type = secret.m_id.substring(0, Math.max(0, secret.m_id.indexOf(':')));
		try
		{
			String s = new String(secret.getValue(), UTF_8);
			StringBuilder key = null, cur = new StringBuilder();
			for(int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				if(c == '\\' && i + 1 < s.length())
					cur.append(c).append(s.charAt(++i));
				else if(c == '=' && key == null)
				{
					key = cur;
					cur = new StringBuilder();
				}
				else if(c == '\n' && key != null)
				{
					m_entries.add(new SharedEntry(SharedEntry.unescapeString(key.toString()), SharedEntry.unescapeString(cur.toString())));
					key = null;
					cur = new StringBuilder();
				}
				else
					cur.append(c);
			}
		}
		catch(SSException sse)
		{
		}
	}

	/** A new shared secret, written by setValue. */
	public SharedSecret(SecretStore store, String type, String id)
	{
		m_secret = store.getSecret(type + ":" + SharedEntry.escapeString(id));
		m_type = type;
	}

	public static boolean isSharedSecret(Secret secret)
	{
		return secret.m_id.startsWith("SS_") && secret.m_id.indexOf(':') > 0;
	}

	public String getSecretType()
	{
		return m_type;
	}

	public SharedEntry getEntry(String name)
	{
		for(SharedEntry e : m_entries)
			if(e.m_key.equals(name))
				return e;
		return null;
	}

	public void addEntry(SharedEntry entry)
	{
		m_entries.add(entry);
	}

	public void setValue()
	{
		StringBuilder sb = new StringBuilder();
		for(SharedEntry e : m_entries)
			sb.append(SharedEntry.escapeString(e.m_key)).append('=').append(SharedEntry.escapeString(e.m_value)).append('\n');
		m_secret.setValue(sb.toString().getBytes(UTF_8));
	}

	public void setEnhancedProtected(boolean on)
	{
		m_secret.setEnhancedProtected(on);
	}

	public void setEnhancedProtectionPassword(char[] password)
	{
		m_secret.setEnhancedProtectionPassword(password);
	}
}

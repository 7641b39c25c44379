// Stands in for the SecretStore client library's secret (com.novell.security.sso.Secret): one secret of a store, read and written through the store.
package com.novell.security.sso;

public class Secret
{
	SecretStore m_store;
	String m_id;
	int m_flags;
	char[] m_password;
	private byte[] m_value;

	Secret(SecretStore store, String id, int flags)
	{
		m_store = store;
		m_id = id;
		m_flags = flags;
	}

	/** Reads the value; throws when the secret is missing, locked or its password is wrong. */
	public void read()
	{
		m_value = m_store.readValue(this);
	}

	public byte[] getValue()
	{
		if(m_value == null)
			read();
		return m_value;
	}

	public void setValue(byte[] value)
	{
		setValue(value, m_flags);
	}

	/** Writes the value with the given flags (0x2000: hidden) and this secret's protection. */
	public void setValue(byte[] value, int flags)
	{
		int protection = SecretStore.EP | SecretStore.EPP;
		m_store.writeValue(this, value, flags & ~protection | m_flags & protection);
		m_value = value;
	}

	public void delete()
	{
		m_store.delete(this);
		m_value = null;
	}

	public boolean isEnhancedProtected()
	{
		return (m_flags & SecretStore.EP) != 0;
	}

	public boolean isEnhancedProtectedWithPassword()
	{
		return (m_flags & SecretStore.EPP) != 0;
	}

	/** Takes effect when the value is next written. */
	public void setEnhancedProtected(boolean on)
	{
		m_flags = on ? m_flags | SecretStore.EP : m_flags & ~(SecretStore.EP | SecretStore.EPP);
	}

	/** The password that opens the secret, and that protects it when the value is next written. */
	public void setEnhancedProtectionPassword(char[] password)
	{
		m_password = password.clone();
		m_flags |= SecretStore.EP | SecretStore.EPP;
	}
}

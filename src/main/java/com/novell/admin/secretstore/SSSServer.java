package com.novell.admin.secretstore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One SecretStore server of a partition, decoded from a value of the partition root's
 * sssActiveServerList: "<server DN>#<policy DN>" in UTF-8, NDS names, the policy part optional
 * (the default policy SecretStore.Security). SSSPluginUtil fills in the rest from the server and
 * its LDAP Server object.
 */
public class SSSServer implements Comparable
{
	private String m_serverDn;
	private String m_policyDn;
	private String m_address;
	private String m_ldapServerDn;
	private int m_status;
	private int m_sslPort;
	private boolean m_sslEnabled;
	private boolean m_sslDapExtInstalled;

	public static SSSServer parseServer(byte[] data) throws IOException
	{
		String[] parts = new String(data, StandardCharsets.UTF_8).trim().split("#", 2);
		if(parts[0].length() == 0)
			throw new IOException("Empty sssActiveServerList value");
		SSSServer server = new SSSServer();
		server.m_serverDn = parts[0].trim();
		server.m_policyDn = (parts.length > 1 && parts[1].trim().length() > 0) ? parts[1].trim() : "SecretStore.Security";
		return server;
	}

	/**
	 * True when the server is up (status 2), has an LDAP address and the SecretStore LDAP
	 * extension, and serves the given policy. Names are compared typeless and case-blind.
	 */
	public boolean isValid(String policyDN)
	{
		return m_status == 2 && m_address != null && m_sslDapExtInstalled && policyDN != null
			&& typeless(policyDN).equals(typeless(m_policyDn));
	}

	/** "CN=a.O=b" and ".a.b." give "a.b". */
	private static String typeless(String dn)
	{
		return dn.replaceAll("(^|(?<!\\\\)\\.)[A-Za-z]+=", "$1").replaceAll("^\\.+|(?<!\\\\)\\.+$", "").toLowerCase();
	}

	public int compareTo(Object o)
	{
		SSSServer s = (SSSServer)o;
		int c = m_serverDn.compareToIgnoreCase(s.m_serverDn);
		return (c != 0) ? c : m_policyDn.compareToIgnoreCase(s.m_policyDn);
	}

	public String getServerDn()
	{
		return m_serverDn;
	}

	public String getPolicyDn()
	{
		return m_policyDn;
	}

	public int getStatus()
	{
		return m_status;
	}

	public void setStatus(int status)
	{
		m_status = status;
	}

	public String getAddress()
	{
		return m_address;
	}

	public void setAddress(String address)
	{
		m_address = address;
	}

	public String getLdapServerDn()
	{
		return m_ldapServerDn;
	}

	public void setLdapServerDn(String ldapServerDn)
	{
		m_ldapServerDn = ldapServerDn;
	}

	public boolean isSSLEnabled()
	{
		return m_sslEnabled;
	}

	public void setSSLEnabled(boolean sslEnabled)
	{
		m_sslEnabled = sslEnabled;
	}

	public int getSSLPort()
	{
		return m_sslPort;
	}

	public void setSSLPort(int sslPort)
	{
		m_sslPort = sslPort;
	}

	public boolean isSSLDAPExtInstalled()
	{
		return m_sslDapExtInstalled;
	}

	public void setSSLDAPExtInstalled(boolean installed)
	{
		m_sslDapExtInstalled = installed;
	}
}

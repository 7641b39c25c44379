// Stand-in for the web console host's login broker: the console user's handles on the directory stand-in.
package com.novell.emframe.dev;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.emframe.fw.DirectoryStandIn;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.ldap.InitialLdapContext;

public class AuthenticationBroker
{
	String m_user;
	String m_password;
	Object m_treeOE;
	/** "address:port" of the LDAP server of a broker made by createAuthenticationBroker; else null (the directory stand-in). */
	String m_host;

	public AuthenticationBroker(String user, String password)
	{
		m_user = user;
		m_password = password;
	}

	/**
	 * A login of user (an LDAP DN) at host ("address:port"), for its "JndiLdap" object. The directory
	 * stand-in has no TLS listener: a secure login is made over plain LDAP. context and tree are not used.
	 */
	public static AuthenticationBroker createAuthenticationBroker(String user, String context, String password, String host, String tree,
			boolean secure, ManagementServiceSet services)
	{
		AuthenticationBroker b = new AuthenticationBroker(user, password);
		b.m_host = host;
		return b;
	}

	public Object getAPIObject(String name) throws AuthBrokerException
	{
		return getAPIObject(name, null);
	}

	/** "NDSNamespace": the tree root's ObjectEntry; "JndiLdap": an LDAP context bound as the broker's user. */
	public Object getAPIObject(String name, Properties props) throws AuthBrokerException
	{
		try
		{
			if ("NDSNamespace".equals(name))
			{
				if (m_treeOE == null)
					m_treeOE = NDSNamespace.login(DirectoryStandIn.current(), m_user, m_password);
				return m_treeOE;
			}
			if ("JndiLdap".equals(name))
			{
				Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.PROVIDER_URL, "ldap://" + (m_host != null ? m_host : "127.0.0.1:" + DirectoryStandIn.current().getListenPort()));
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, m_host != null ? m_user : new MappingObject().NDSNameToLDAPName(m_user));
				env.put(Context.SECURITY_CREDENTIALS, m_password);
				return new InitialLdapContext(env, null);
			}
		}
		catch (Exception e)
		{
			throw new AuthBrokerException(name, e.toString());
		}
		throw new AuthBrokerException(name, "No such API object: " + name);
	}

	/** "AdminNamespace": the tree root's ObjectEntry, as for "NDSNamespace". */
	public Object getProtocolObject(String name) throws AuthBrokerException
	{
		return getAPIObject("AdminNamespace".equals(name) ? "NDSNamespace" : name);
	}

	public String getAuthNdapName()
	{
		return m_user;
	}

	public String[] getIdentity()
	{
		return new String[] { m_user, m_password };
	}
}

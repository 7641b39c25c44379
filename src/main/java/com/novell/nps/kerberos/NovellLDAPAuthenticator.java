package com.novell.nps.kerberos;

import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.TaskContext;
import com.novell.ldap.LDAPConnection;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.ldap.InitialLdapContext;

/**
 * Logs the console user in to the directory over LDAP. The server and the credentials are those
 * of the host's LDAP context for that user (the broker's "JndiLdap" object).
 */
public class NovellLDAPAuthenticator {
	TaskContext m_context;

	public NovellLDAPAuthenticator(TaskContext context) {
		m_context = context;
	}

	/** A connected and bound com.novell.ldap.LDAPConnection; any failure is an AuthBrokerException. */
	public Object login() throws AuthBrokerException {
		LDAPConnection lc = null;
		try {
			InitialLdapContext jndi = (InitialLdapContext) m_context.getAuthenticationBroker().getAPIObject("JndiLdap");
			Hashtable env = jndi.getEnvironment();
			jndi.close();
			URI url = new URI((String) env.get(Context.PROVIDER_URL));
			lc = new LDAPConnection();
			lc.connect(url.getHost(), url.getPort() == -1 ? LDAPConnection.DEFAULT_PORT : url.getPort());
			lc.bind(3, (String) env.get(Context.SECURITY_PRINCIPAL),
					String.valueOf(env.get(Context.SECURITY_CREDENTIALS)).getBytes(StandardCharsets.UTF_8));
			return lc;
		} catch (Exception e) {
			if (lc != null) {
				try {
					lc.disconnect();
				} catch (Exception ignored) {
				}
			}
			throw new AuthBrokerException("LDAP", e.toString());
		}
	}
}

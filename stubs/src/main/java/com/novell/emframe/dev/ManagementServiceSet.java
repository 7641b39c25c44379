// Stand-in for the web console host's set of management services of a logged-in session: its login broker, kept in the HTTP session.
package com.novell.emframe.dev;

import javax.servlet.http.HttpSession;

public class ManagementServiceSet
{
	/** The HTTP session attribute that holds the set. */
	public static final String ATTRIBUTE = "dev.ManagementServiceSet";

	AuthenticationBroker m_broker;

	public ManagementServiceSet(AuthenticationBroker broker)
	{
		m_broker = broker;
	}

	/** The set of a logged-in session, or null. */
	public static ManagementServiceSet getManagementServiceSet(HttpSession session)
	{
		return (ManagementServiceSet) session.getAttribute(ATTRIBUTE);
	}

	public AuthenticationBroker getAuthenticationBroker()
	{
		return m_broker;
	}
}

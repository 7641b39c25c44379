/*
 * Lists the secret-store servers of a directory partition in two steps. The first request finds
 * the partition that holds the authenticated user and returns its name in PartitionName. A later
 * request with nextState set to finalState reads that name back and verifies the schema. It then
 * writes one indexed group of Server.* properties per listed server, plus a count and a formatted
 * header. Failures in either step go through showFailure, which sets a localized error, logs it
 * and returns false.
 */
package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class MonitorSecretStoreServersTask extends Task
{
	/**
	 * These fields hold per-request state; execute reassigns them before dispatching, and both
	 * form methods rely on them.
	 */
	private HttpServletRequest m_req;
	private TaskContext m_context;
	private Properties m_resultStrings;
	private AuthenticationBroker m_broker;
	private ObjectEntry m_treeOE;
	private NDSNamespace m_namespace;

	public static void shouldRun(HttpServletRequest req, String taskIdentifier) throws Exception
	{
		ManagementServiceSet mss = ManagementServiceSet.getManagementServiceSet(req.getSession());
		if (mss != null)
		{
			// check if schema is installed
			ObjectEntry treeOE = (ObjectEntry)
				mss.getAuthenticationBroker().getAPIObject("NDSNamespace");

			SSSchemaVerifier verifier = new SSSchemaVerifier(treeOE);
			if (!verifier.verifySchema())
			{
				throw new Exception();
			}
			// Management service set ok, authentication ok
		}
		else
		{
			// No mgmt service set
			throw new Exception();
		}
	}	// end of shouldRun()

	public boolean execute(TaskContext context, Properties resultStrings)
	{
		m_context = context;
		m_resultStrings = resultStrings;
		m_req = m_context.getHttpServletRequest();
		m_broker = m_context.getAuthenticationBroker();
		m_treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
		m_namespace = (NDSNamespace) m_treeOE.getNamespace();
		boolean rc = false;

		String state = m_req.getParameter("nextState");
		// Any nextState other than finalState, including none, shows the initial form; the
		// comparison ignores case.
		if ("finalState".equalsIgnoreCase(state))
			rc = showServersForm();
		else
			rc = showInitialForm();

		return rc;
	}	//  end of execute()

	/**
	 * Returns true on success. If the lookup throws SPIException, an error message is set and
	 * false is returned.
	 */
	private boolean showInitialForm()
	{
		ObjectEntry partitionOE = null;
		try
		{
			ObjectEntry treeOE = m_treeOE;
			ObjectEntry userOE = m_namespace.getAuthenticatedIdentity(treeOE);
			partitionOE = SSSPluginUtil.getPartitionOE(userOE);
			String partitionDN = m_namespace.getUnrootedName(partitionOE);
			// A null or empty unrooted name is shown as the literal [Root], and showServersForm
			// maps that text back to the tree entry.
			if ( (partitionDN == null) || (partitionDN.length() == 0) )
				partitionDN = "[Root]";
			m_resultStrings.setProperty("PartitionName", partitionDN);
		}
		catch (SPIException spie)
		{
			return showFailure(spie);
		}
		return true;	// Allow the state machine to go on
	}	//  end of showInitialForm()

	private boolean showServersForm()
	{
		try
		{
			// Verify that the sss schema is extended
			SSSchemaVerifier verifier = SSSPluginUtil.getSchemaVerifier(m_context);
			if (!verifier.verifySchema())
			{
				eMFrameUtils.setMessage(
					"error",
					eMFrameUtils.getLocalizedString("SSSResources", "MonitorSecretStoreServersTask.FailureTitle", m_context),
					eMFrameUtils.getLocalizedString("SSSResources", "General.SchemaNotExtended", m_context),
					m_context);
				return false;
			}
			ObjectEntry partitionOE = null;
			// This name is read from the request that the first step filled; a missing parameter
			// throws on the comparison below and is reported through the general catch.
			String partitionName = m_req.getParameter("PartitionName");

			if (partitionName.equalsIgnoreCase("[Root]"))
				partitionOE = m_treeOE;
			else
				partitionOE = m_namespace.getObjectEntry(partitionName);

			// getPartitionOE is applied again to the resolved entry, and its result drives both
			// the server lookup and the header name.
			ObjectEntry oe = SSSPluginUtil.getPartitionOE(partitionOE);
			LinkedList servers = new LinkedList(SSSPluginUtil.getServers(m_context, oe, true));

			String on = eMFrameUtils.getLocalizedString("SSSResources", "General.On", m_context);
			String off = eMFrameUtils.getLocalizedString("SSSResources", "General.Off", m_context);

			Iterator iter = servers.iterator();
			int count = 0;
			while (iter.hasNext())
			{
				SSSServer server = (SSSServer) iter.next();
				int status = server.getStatus();
				// Only servers in status 2 are listed
				if (status != 2)
				{
					// Removing through the iterator keeps the loop valid and leaves servers
					// holding only the entries that receive an index.
					iter.remove();
					continue;
				}

				String serverDN = server.getServerDn();
				String policyDN = server.getPolicyDn();
				String address = server.getAddress();
				server.getLdapServerDn();
				boolean sslEnabled = server.isSSLEnabled();
				boolean sssldapInstalled = server.isSSLDAPExtInstalled();
				// Properties rejects null values, so missing DNs and addresses are stored as empty
				// strings.
				m_resultStrings.setProperty("Server.ServerDn." + count,
					(serverDN == null) ? "" : serverDN);
				m_resultStrings.setProperty("Server.PolicyDn." + count,
					(policyDN == null) ? "" : policyDN);
				m_resultStrings.setProperty("Server.Address." + count,
					(address == null) ? "" : address);
				// LDAPEnabled is on/off depending on the value of sssldapInstalled
				m_resultStrings.setProperty("Server.LDAPEnabled." + count,
					(sssldapInstalled) ? on : off);
				m_resultStrings.setProperty("Server.SSLEnabled." + count,
					(sslEnabled) ? on : off);
				// count advances only for kept servers, so the indexes run from 0 to n-1 without
				// gaps; with statuses 2, 5, 2 the kept servers get indexes 0 and 1.
				count++;
			}	// end of while

			// After the removals the list size equals count, so Server.Count matches the indexes
			// written, which is 2 in the example above.
			m_resultStrings.setProperty("Server.Count", String.valueOf(servers.size()));
			// Set the header with the secret store name
			String headerText = eMFrameUtils.getLocalizedString("SSSResources", "MonitorServersTaskFinal.Header", m_context);
			String partitionDN = m_namespace.getUnrootedName(oe);
			if ( (partitionDN == null) || (partitionDN.length() == 0) )
				partitionDN = "[Root]";
			// The partition DN is the only MessageFormat argument, filling index 0 of the Header
			// resource text.
			m_resultStrings.setProperty("SecretStoreHeader", MessageFormat.format(headerText,
				new String[] {
					partitionDN
				}));
		}
		catch (Exception ex)
		{
			// Exception occurred
			return showFailure(ex);
		}
		return true;
	}       // end of showServersForm()

	/**
	 * Sets the task's failure message from the exception, logs it, and returns false.
	 */
	private boolean showFailure(Exception ex)
	{
		// Both form methods reach this, and the localized title is the same whichever step failed.
		eMFrameUtils.setMessage(
			"error",
			eMFrameUtils.getLocalizedString("SSSResources", "MonitorSecretStoreServersTask.FailureTitle", m_context),
			eMFrameUtils.getExceptionMessage(ex, m_context),
			m_context);
		D.log(ex);
		return false;
	}
}	// end of MonitorSecretStoreServersTask.java

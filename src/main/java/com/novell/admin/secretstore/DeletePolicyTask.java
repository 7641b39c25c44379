/*
 * Deletes a directory policy object named in the request, in two steps. execute stores the
 * request, broker, tree entry and namespace in fields. It then dispatches on the nextState
 * parameter: the value doDeletePolicy runs the deletion, and any other value shows the initial
 * form after checking that the schema is extended. Both paths report their outcome through
 * eMFrameUtils.setMessage, returning false on failure and true to let the state machine go on.
 */
package com.novell.admin.secretstore;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class DeletePolicyTask extends Task
{
	/**
	 * These fields hold per-request state; execute reassigns every one before either branch runs,
	 * so the private helpers rely on execute having been called first.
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
		// A normal return means the session has a management service set and the schema verifies;
		// either failure is signalled only by throwing a bare Exception with no message.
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

	private boolean doDeletePolicy(String policyDN)
	{
		try
		{
			// Do the delete
			ObjectEntry pol = m_namespace.getObjectEntry(m_treeOE, policyDN);
			// Any exception from the lookup or the delete, such as a DN that does not resolve,
			// lands in the catch below and becomes an error message instead of propagating.
			m_namespace.delete(pol);
		}
		catch (Exception nse)
		{
			eMFrameUtils.setMessage(
				"error",
				eMFrameUtils.getLocalizedString("SSSResources", "DeletePolicyTask.FailureTitle", m_context),
				eMFrameUtils.getExceptionMessage(nse, m_context), m_context);

			return false;
		}

		eMFrameUtils.setMessage(
			"success",
			eMFrameUtils.getLocalizedString("SSSResources", "DeletePolicyTask.SuccessTitle", m_context),
			MessageFormat.format(
				eMFrameUtils.getLocalizedString("SSSResources", "DeletePolicyTask.SuccessBody", m_context),
				new String[] { // substitution parameters
					// policy name
					policyDN
				}),
			m_context);

		return true;
	}	// end of doDeletePolicy()

	public boolean execute(TaskContext context, Properties resultStrings)
	{
		m_context = context;
		m_resultStrings = resultStrings;
		m_req = m_context.getHttpServletRequest();
		m_broker = m_context.getAuthenticationBroker();
		m_treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
		m_namespace = (NDSNamespace) m_treeOE.getNamespace();

		String nextState = m_req.getParameter("nextState");
		// The match ignores case, and a missing parameter gives null, which never matches, so a
		// first request with no nextState falls through to the initial form.
		if ("doDeletePolicy".equalsIgnoreCase(nextState))
			return doDeletePolicy(m_req.getParameter("DeletePolicyName"));
		else
			return showInitialForm();
	}	// end of execute()

	private boolean showInitialForm()
	{
		try
		{
			SSSchemaVerifier verifier = SSSPluginUtil.getSchemaVerifier(m_context);
			if (!verifier.verifySchema())
			{

				eMFrameUtils.setMessage(
					"error",
					eMFrameUtils.getLocalizedString("SSSResources", "DeletePolicyTask.FailureTitle", m_context),
					eMFrameUtils.getLocalizedString("SSSResources", "General.SchemaNotExtended", m_context),
					m_context);
				return false;
			}
		}
		catch (Exception ex)
		{
			// Exception occurred reading schema
			eMFrameUtils.setMessage(
				"error",
				eMFrameUtils.getLocalizedString("SSSResources", "DeletePolicyTask.FailureTitle", m_context),
				eMFrameUtils.getExceptionMessage(ex, m_context),
				m_context);
			return false;
		}

		return true;	// Allow the state machine to go on
	}	// end of showInitialForm()
}	// end of class DeletePolicyTask

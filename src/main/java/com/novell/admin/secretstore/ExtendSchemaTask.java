package com.novell.admin.secretstore;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Task that reports whether the schema is extended and extends it when the request asks for it.
 */
public class ExtendSchemaTask extends Task
{
	private HttpServletRequest m_req;
	private TaskContext m_context;
	private Properties m_resultStrings;
	private AuthenticationBroker m_broker;
	private ObjectEntry m_treeOE;
	private NDSNamespace m_namespace;

	private boolean doExtendSchema()
	{
		try
		{
			// Extend the schema
			SSSchemaVerifier verifier = SSSPluginUtil.getSchemaVerifier(m_context);
			// The success message is set only after extendSchema returns. Any exception is logged
			// and reported instead, and false is returned.
			verifier.extendSchema();
			// Display success message
			eMFrameUtils.setMessage(
				"success",
				eMFrameUtils.getLocalizedString("SSSResources", "ExtendSchemaTask.SuccessTitle", m_context),
				eMFrameUtils.getLocalizedString("SSSResources", "ExtendSchemaTask.SuccessBody", m_context),
				m_context);
		}
		catch (Exception ex)
		{
			// Exception occurred
			D.log(ex);
			eMFrameUtils.setMessage(
				"error",
				eMFrameUtils.getLocalizedString("SSSResources", "ExtendSchemaTask.ExtendSchemaFailure", m_context),
				eMFrameUtils.getExceptionMessage(ex, m_context),
				m_context);
            return false;
		}   //  end of catch

		return true;	// Allow the state machine to go on
	}	//  end of doExtendSchema()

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
		// Compared ignoring case. Every other state value shows the form.
		if ( "doExtendSchema".equalsIgnoreCase(state) )
			rc = doExtendSchema();
		else
			rc = showInitialForm();

		return rc;
	}	//  end of execute()

	private boolean showInitialForm()
	{
		try
		{
			// Refresh the schema before verifying it
			SSSchemaVerifier verifier = SSSPluginUtil.getSchemaVerifier(m_context);
			// Order matters: the refresh runs before verifySchema, so the check works on the
			// refreshed schema.
			verifier.refreshSchema();   // Refresh before using
			boolean schemaExists = verifier.verifySchema();
			// Let the GUI know whether the schema has been installed
			if (schemaExists)
			{
				// "Schema.Extended" is set to "true" or "false" whenever the schema is read. On an
				// exception it stays unset and false is returned.
				m_resultStrings.put("Schema.Extended", Boolean.TRUE.toString());
			}
			else
			{
				m_resultStrings.put("Schema.Extended", Boolean.FALSE.toString());
			}	//  end of else
		}
		catch (Exception ex)
		{
			D.log(ex);
			// Exception occurred reading schema
			eMFrameUtils.setMessage(
				"error",
				eMFrameUtils.getLocalizedString("SSSResources", "ExtendSchemaTask.ReadSchemaFailure", m_context),
				eMFrameUtils.getExceptionMessage(ex, m_context),
				m_context);
            return false;
		}   //  end of catch

		return true;	// Allow the state machine to go on
	}	//  end of showInitialForm()
}

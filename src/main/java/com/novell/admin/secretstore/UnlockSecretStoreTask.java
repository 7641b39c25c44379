/*
 * Runs a web task that unlocks the secret store of a directory object named in the request.
 * execute reads the "nextState" request parameter and chooses a path. With no state or an unknown
 * one, it shows the initial form after a schema check. With "doLoadSecretStore", it unlocks at
 * once when the root context is cached, or else fills result properties for a wait page whose next
 * state is "doUnlockSecretStore", and that state does the unlock. execute must run first, since it
 * sets the fields the other instance methods read.
 */
package com.novell.admin.secretstore;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.sso.SSException;

import java.text.MessageFormat;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class UnlockSecretStoreTask extends Task
{
	private HttpServletRequest m_req;
	private TaskContext m_context;
	private Properties m_resultStrings;
	private AuthenticationBroker m_broker;
	private ObjectEntry m_treeOE;
	private NDSNamespace m_namespace;
	
	/**
	 * Signals that the task should not run by throwing; it returns normally only when the session
	 * has a management service set and the schema verifier built from the tree object accepts the
	 * schema.
	 */
	public static void shouldRun(HttpServletRequest req, String taskID)
		throws Exception
	{
		// Requires a management service set and an extended schema
		ManagementServiceSet mgmtSet = ManagementServiceSet.getManagementServiceSet(req.getSession());
		if(mgmtSet != null)
		{
			AuthenticationBroker broker = mgmtSet.getAuthenticationBroker();
			ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
			SSSchemaVerifier sssv = new SSSchemaVerifier(treeOE);
			if(!sssv.verifySchema())
			{
				throw new Exception();
			}
		}
		else
		{
			throw new Exception();
		}
	}
	
	/**
	 * Looks up containerDN in the namespace cached by execute, unlocks that object's secret store
	 * and adds the object to the task history; any exception makes it return false after posting
	 * an error message.
	 */
	public boolean doUnlockSecretStore(
		String containerDN)
	{
		boolean success = true;
		String adminName = "";
		Exception ex = null;
		
		try
		{
			ObjectEntry teOE = this.m_namespace.getObjectEntry(containerDN);
			SSSPluginUtil.getSecretStore(m_context, teOE).unlockSecretStore();
			m_context.addToHistory(teOE);
		}
		catch(SSException sssEx)
		{
			success = false;
			// For a secret store failure, the numeric error code fills argument {0} of the
			// localized failure text and the exception's localized message fills {1}.
			eMFrameUtils.setMessage("error",
				eMFrameUtils.getLocalizedString("SSSResources",
				"UnlockSecretStoreTask.FailureTitle", m_context),
				MessageFormat.format(eMFrameUtils.getLocalizedString(
				"SSSResources", "UnlockSecretStoreTask.SecretStoreFailure",
				m_context), new String[] {(new Integer(sssEx.getErrorCode())).toString(), sssEx.getLocalizedMessage()}),
				m_context);
		}
		catch(Exception ne)
		{
			success = false;
			eMFrameUtils.setMessage("error",
				eMFrameUtils.getLocalizedString("SSSResources", "UnlockSecretStoreTask.FailureTitle", m_context),
				eMFrameUtils.getExceptionMessage(ne, m_context), m_context);
				
		}
		
		// Only reached with success still true when neither catch ran, so the success message,
		// with containerDN as {0}, never follows an error message.
		if(success)
		{
			eMFrameUtils.setMessage("success",
				eMFrameUtils.getLocalizedString("SSSResources", "UnlockSecretStoreTask.SuccessTitle", m_context),
				MessageFormat.format(eMFrameUtils.getLocalizedString("SSSResources",
				"UnlockSecretStoreTask.SuccessBody", m_context), new String[] {containerDN}),
				m_context);
		}	

		return success;		
	}
	
	public boolean execute(TaskContext context, Properties result)
	{
		// These fields are read by doUnlockSecretStore and the form methods, so they must be set
		// before the dispatch below.
		m_context = context;
		m_resultStrings = result;		
		m_req = m_context.getHttpServletRequest();
		m_broker = m_context.getAuthenticationBroker();
		m_treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
		m_namespace = (NDSNamespace) m_treeOE.getNamespace();
		
		String nextState = m_req.getParameter("nextState");		
		// Comparing from the literal side lets a missing parameter (null) fall through to the
		// initial form without an exception.
		if("doLoadSecretStore".equalsIgnoreCase(nextState))
		{
			// Load the secret store data
			String secretStoreName = m_req.getParameter("UnlockSecretStoreName");
			// If present in cache, then just use it
			if(SSSPluginUtil.isRootContextInCache(m_context))
			{
				// Set to false so the WaitPage gets removed from the session.
				m_resultStrings.setProperty("WaitPage", Boolean.FALSE.toString());
				return doUnlockSecretStore(secretStoreName);				
			}
			else
			{
				// Not in cache, use a wait page
				return showWaitForm(secretStoreName);
			}			
		}
		else if("doUnlockSecretStore".equalsIgnoreCase(nextState))
		{
			// This is the state that showWaitForm names as WaitNextState, so it is the path taken
			// after the wait page.
			String secretStoreName = m_req.getParameter("UnlockSecretStoreName");
			return doUnlockSecretStore(secretStoreName);
		}

		return showInitialForm();
	}
	
	private boolean showInitialForm()
	{
		boolean success = false;
		
		try
		{
			// Returns true only when the verifier accepts the schema; a rejected schema or a
			// thrown exception posts an error message and returns false.
			SSSchemaVerifier sssv = SSSPluginUtil.getSchemaVerifier(m_context);
			if(sssv.verifySchema())
			{
				success = true;
			}
			else
			{
				eMFrameUtils.setMessage("error",
				eMFrameUtils.getLocalizedString("SSSResources", "UnlockSecretStoreTask.FailureTitle", m_context),
				eMFrameUtils.getLocalizedString("SSSResources", "General.SchemaNotExtended", m_context),
				m_context);			
			}

		}
		catch(Exception e)
		{
			eMFrameUtils.setMessage("error",
				eMFrameUtils.getLocalizedString("SSSResources", "UnlockSecretStoreTask.FailureTitle", m_context),
				eMFrameUtils.getExceptionMessage(e, m_context), m_context);
		}	

		return success;
	}
	
	private boolean showWaitForm(String name)
	{
		// Marks that a wait page should be shown; the cached path in execute sets this to false
		// instead.
		m_resultStrings.setProperty("WaitPage", Boolean.TRUE.toString());
		m_resultStrings.setProperty("WaitMerge", "dev.GenConf");
		m_resultStrings.setProperty("WaitError", "dev.GenErr");
		m_resultStrings.setProperty("WaitNextState", "doUnlockSecretStore");

		String thrs = eMFrameUtils.getLocalizedString("SSSResources", "General.WaitLoadSecretStore", m_context);
		// WaitMessage is left unset when no localized text is found.
		if (thrs != null)
			m_resultStrings.setProperty("WaitMessage", thrs);

		// Set up the key strings so the wait page keeps track of
		// which secret store we are working on
		m_resultStrings.setProperty("WaitKeyName", "UnlockSecretStoreName");
		m_resultStrings.setProperty("WaitKeyValue", name);
		m_resultStrings.setProperty("WaitTaskID", "sss.UnlockSecretStoreTask");

		// Always true, since only properties are set here.
		return true;
	}

}

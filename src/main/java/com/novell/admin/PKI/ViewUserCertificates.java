package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * A task that initializes the variables used by the wizard for viewing
 * user certificates, either of the logged-in user or of a browsed object.
 */
public class ViewUserCertificates extends Task
{
	private AuthenticationBroker    m_broker = null;
	private NDSNamespace            m_ndsNamespace;
	private ObjectEntry             m_treeOE;
	private ObjectEntry             m_userOE;

	/**
	 * Handles the "InvokeWizard" and "cancel" actions of this task.
	 */
	public boolean execute(TaskContext ctx, Properties internalMapData)
	{
		boolean result = false;
		String              action;
		HttpServletRequest  req = ctx.getRequest();
		try
		{
			// Directory lookups run until they succeed once per task instance; a null tree or user
			// entry ends the request with false.
			if (m_broker == null || m_userOE == null)
			{
				m_broker = ctx.getAuthenticationBroker();
				m_treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
				if (m_treeOE == null)
				{
					return false;
				}
				m_ndsNamespace = (NDSNamespace)m_treeOE.getNamespace();
				m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
				if (m_userOE == null)
				{
					return false;
				}
			}
		}
		catch (SPIException e)
		{
			Object[] subst= {null,null};
			subst[0]=e.toString();
			MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", subst, ctx);
			return false; 
		}
		
		// Actions match case-insensitively; any other action, or none, returns false and leaves
		// internalMapData untouched.
		if ((action=req.getParameter("PKI.action")) != null)
		{
			if (action.equalsIgnoreCase("InvokeWizard"))
			{
				String viewAction = req.getParameter("PKI.ViewUserCertificates.Action");
				if (null == viewAction)
					viewAction = new String("Browse");
				String target = null;
				// Only LoggedIn sets a target, the logged-in user's unrooted name; other modes
				// leave Target unset.
				if (viewAction.equalsIgnoreCase("LoggedIn"))
				{
					target = m_ndsNamespace.getUnrootedName(m_userOE);
				}
				eMFrameUtils.setMergeTemplate(ctx, "PKI.ViewUserCertificates");
				internalMapData.put("PKI.ViewUserCertificates.Action", viewAction);
				if (null != target)
					internalMapData.put("PKI.ViewUserCertificates.Target", target);
				result = true;
			}
			else if (action.equalsIgnoreCase("cancel")) 
			{
				// Marks the task finished without merging a template.
				taskCompleteFlag = true;
				result = true;
			}
		}
			
		return result;
	}

	/**
	 * Checks whether this task may run for the current request.
	 *
	 * @param request The javax.servlet.http.HttpServletRequest object
	 *        for the current request.
	 * @param pluginDir Passed on to MiscUtil.shouldTaskRun.
	 *
	 * @throws Exception The task must not run.
	 */
	public static void shouldRun( HttpServletRequest request, String pluginDir )
		throws Exception
	{
		// Returning normally lets the task run; any exception from MiscUtil.shouldTaskRun stops
		// it.
		MiscUtil.shouldTaskRun( request, pluginDir );
	}

}

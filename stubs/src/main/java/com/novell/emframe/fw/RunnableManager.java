// Stand-in for the web console host's manager of runnables (tasks and gadgets) and their assignments to the session's user.
package com.novell.emframe.fw;

import java.util.Map;

import javax.servlet.http.HttpSession;

public class RunnableManager
{
	/** The session attribute where the host keeps the user's assignments: a Map from runnable id to its assignment. */
	public static final String ASSIGNMENTS = "RunnableManager.assignments";

	/** The assignment of the runnable id (e.g. "pwdpolicy.PolicyListTask") to the session's user, or null when it is not assigned. */
	public static Object getGadgetAssignment(String id, HttpSession session)
	{
		Map assignments = (Map) session.getAttribute(ASSIGNMENTS);
		return assignments == null ? null : assignments.get(id);
	}
}

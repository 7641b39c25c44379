// Stand-in for the web console host's factory of task contexts.
package com.novell.emframe.dev;

import com.novell.nps.gadgetManager.BaseGadgetInstance;

import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;

public class eMFrameFactory
{
	static final Map s_contexts = new WeakHashMap();
	static final ThreadLocal<TaskContext> s_current = new ThreadLocal<TaskContext>();

	/** The context of the request this thread is serving. */
	public static TaskContext getTaskContext()
	{
		return s_current.get();
	}

	public static TaskContext getTaskContext(HttpServletRequest request)
	{
		return (TaskContext) s_contexts.get(request);
	}

	public static TaskContext createTaskContext(HttpServletRequest request, BaseGadgetInstance gadget)
	{
		return getTaskContext(request);
	}
}

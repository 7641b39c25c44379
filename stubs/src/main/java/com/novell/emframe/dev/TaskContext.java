// Stand-in for the web console host's context of one request: request, response, login and session state.
package com.novell.emframe.dev;

import com.novell.application.console.snapin.ObjectEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TaskContext extends PluginContext
{
	HttpServletRequest m_request;
	HttpServletResponse m_response;
	AuthenticationBroker m_broker;
	Hashtable m_sessionCache;
	Map m_attributes;
	Map m_liveTasks;
	String m_mergeTemplate;

	/** Called by the host before it hands the context to a task or page. */
	public void bind(HttpServletRequest request, HttpServletResponse response, AuthenticationBroker broker,
			Hashtable sessionCache, Map attributes, Map liveTasks)
	{
		m_request = request;
		m_response = response;
		m_broker = broker;
		m_sessionCache = sessionCache;
		m_attributes = attributes;
		m_liveTasks = liveTasks;
		eMFrameFactory.s_contexts.put(request, this);
		eMFrameFactory.s_current.set(this);
	}

	public HttpServletRequest getRequest()
	{
		return m_request;
	}

	public HttpServletRequest getHttpServletRequest()
	{
		return m_request;
	}

	public HttpServletResponse getResponse()
	{
		return m_response;
	}

	public HttpSession getSession()
	{
		return m_request.getSession();
	}

	public AuthenticationBroker getAuthenticationBroker()
	{
		return m_broker;
	}

	public Locale getLocale()
	{
		return m_request.getLocale();
	}

	public Hashtable getSessionCache()
	{
		return m_sessionCache;
	}

	/** dev.HttpServletResponse: the request's response; dev.DownloadableFiles: the host's list of files that a later download request may fetch. */
	public Object getAttribute(String name)
	{
		if (name.equals("dev.HttpServletResponse"))
			return m_response;
		if (name.equals("dev.DownloadableFiles") && !m_attributes.containsKey(name))
			m_attributes.put(name, new Vector());
		return m_attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		m_attributes.put(name, value);
	}

	public Object getLiveTask(String taskId)
	{
		return m_liveTasks.get(taskId);
	}

	public File getWebappHome()
	{
		return webappHome();
	}

	static File webappHome()
	{
		return new File(System.getProperty("emframe.webappHome", System.getProperty("java.io.tmpdir")));
	}

	public Properties geteMFrameConfigProperties()
	{
		return System.getProperties();
	}

	public DirUtils getDirUtils()
	{
		return new DirUtils(this);
	}

	/** The host's list of recently used objects: full names, kept in the context attribute dev.History. */
	public void addToHistory(ObjectEntry oe)
	{
		history().add(oe.getFullName());
	}

	/** The same list, for an object given by its class and its name as the caller has it. */
	public void addToHistory(String className, String name)
	{
		history().add(name);
	}

	private List history()
	{
		List history = (List) m_attributes.get("dev.History");
		if (history == null)
			m_attributes.put("dev.History", history = new ArrayList());
		return history;
	}

	public String getMergeTemplate()
	{
		return m_mergeTemplate;
	}
}

// Part of the host stand-in's runner: one logged-in console user's session, doing the host's part of each request.
package com.novell.emframe.fw;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.DirPropertyBook;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PluginContext;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.webaccess.common.I18NServletRequest;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class Session
{
	final Properties m_settings;
	final InMemoryDirectoryServer m_server;
	final AuthenticationBroker m_broker;
	final MockHttpSession m_httpSession = new MockHttpSession();
	final Hashtable m_sessionCache = new Hashtable();
	final Map m_attributes = new Hashtable();
	final Map m_liveTasks = new HashMap();
	final Map<String, Object> m_instances = new HashMap<String, Object>();
	/** Each gadget that was handed a request (GadgetManager) and the gadget that handed it. */
	final Map<Object, BaseGadgetInstance> m_primaries = new HashMap<Object, BaseGadgetInstance>();
	int m_downloads;
	/** The outcome of the request being served, the gadget or page it shows, and whether the gates are passed over (tests). */
	Outcome m_out;
	Object m_shown;
	boolean m_behindGate;
	/** The plug-ins' gadgets.properties, read at the first hand-over. */
	Properties m_registry;

	/** Starts the directory stand-in from the seed and logs the console user in. */
	public Session(Properties settings) throws Exception
	{
		m_settings = settings;
		m_server = DirectoryStandIn.start(Integer.parseInt(settings.getProperty("directory.port")), settings.getProperty("directory.seed"));
		m_broker = new AuthenticationBroker(settings.getProperty("console.user"), settings.getProperty("console.password"));
		m_httpSession.setAttribute(ManagementServiceSet.ATTRIBUTE, new ManagementServiceSet(m_broker));
		m_httpSession.setAttribute(Session.class.getName(), this);
	}

	public void close()
	{
		m_server.shutDown(true);
	}

	/**
	 * One request: "task CLASS [name=value ...]", "start CLASS [name=value ...]" (a task opened anew:
	 * a new instance of CLASS serves it and stays), "gadget CLASS [name=value ...]" or
	 * "page CLASS OBJECT show|save [name=value ...]"; OBJECT, names and values URL-encoded.
	 * Any exception of a request is its error.
	 */
	public Outcome request(String line) throws Exception
	{
		String[] w = line.trim().split("\\s+");
		Outcome out = m_out = new Outcome();
		out.request = line.trim();
		boolean page = w[0].equals("page");
		I18NServletRequest request = new I18NServletRequest();
		request.setSession(m_httpSession);
		for (int i = page ? 4 : 2; i < w.length; i++)
		{
			int eq = w[i].indexOf('=');
			request.addParameter(decode(w[i].substring(0, eq)), decode(w[i].substring(eq + 1)));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		TaskContext ctx = bind(page ? new PropertyPageContext() : new TaskContext(), request, response);
		// a page's CLASS may carry its page definition's parameters: CLASS?name=value&...
		String[] def = (w[1] + "?").split("\\?", 3);
		try
		{
			Class<?> cls = Class.forName(def[0]);
			if (gateRefuses(cls, request, out))
				return out;
			// a page instance belongs to the property book of its object
			String key = page ? w[1] + " " + decode(w[2]) : w[1];
			if (w[0].equals("start"))
				m_instances.remove(key);
			Object o = instance(key, cls, page ? def[1] : null, ctx);
			if (page)
				runPage((DirPropertyBookPage) o, decode(w[2]), w[3], (PropertyPageContext) ctx, out);
			else
				runGadget((BaseGadgetInstance) o, ctx, request, out);
		}
		catch (PageException e)
		{
			out.error = "PageException: " + e.getTitle() + ": " + e.getMessage();
		}
		catch (InvocationTargetException e)
		{
			out.error = e.getCause().toString();
		}
		catch (Exception e)
		{
			out.error = e.toString();
		}
		record(ctx, request, response, out);
		return out;
	}

	/** For tests: a request as request() serves it, with the classes' gates (shouldRun, shouldShow) passed over. */
	public Outcome requestBehindGate(String line) throws Exception
	{
		m_behindGate = true;
		try
		{
			return request(line);
		}
		finally
		{
			m_behindGate = false;
		}
	}

	/** The host's gate: a static shouldRun(HttpServletRequest, String) that throws refuses the request. */
	boolean gateRefuses(Class<?> cls, HttpServletRequest request, Outcome out) throws Exception
	{
		Method gate;
		if (m_behindGate)
			return false;
		try
		{
			gate = cls.getMethod("shouldRun", HttpServletRequest.class, String.class);
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
		try
		{
			gate.invoke(null, request, cls.getName());
			return false;
		}
		catch (InvocationTargetException e)
		{
			out.refused = String.valueOf(e.getCause().getMessage());
			return true;
		}
	}

	void runGadget(BaseGadgetInstance g, TaskContext ctx, HttpServletRequest request, Outcome out)
	{
		m_shown = g;
		g.setSession(m_httpSession);
		if (g instanceof Task)
		{
			Task task = (Task) g;
			out.returned = Boolean.valueOf(task.execute(ctx, out.results));
			if (task.taskCompleteFlag)
				m_instances.remove(g.getClass().getName());
		}
		else
			g.execute(request);
		// shown: the gadget the request was last handed to (a page shows itself)
		if (m_shown instanceof BaseGadgetInstance)
		{
			put(out.template, "stylesheet", ((BaseGadgetInstance) m_shown).getModuleStylesheet());
			out.jspData.putAll(((BaseGadgetInstance) m_shown).m_JSPDataObject);
		}
	}

	/**
	 * GadgetManager's hand-over: the session's instance of the gadget id runs the request after its
	 * gate and is shown. "module.Name" is the class com.novell.admin.module.Name unless the plug-ins'
	 * gadgets.properties names one; a property page named there with a request parameter after it is
	 * shown on the object whose URL-encoded name that parameter holds.
	 */
	public void handTo(String id, HttpServletRequest request, BaseGadgetInstance from) throws Exception
	{
		if (m_registry == null)
		{
			m_registry = new Properties();
			InputStream in = getClass().getResourceAsStream("/gadgets.properties");
			m_registry.load(in);
			in.close();
		}
		String[] c = m_registry.getProperty(id, "com.novell.admin." + id).split(" ");
		Class<?> cls = Class.forName(c[0]);
		put(m_out.template, "handed to", id);
		if (gateRefuses(cls, request, m_out))
			return;
		String object = c.length > 1 ? decode(request.getParameter(c[1])) : null;
		String key = object == null ? c[0] : c[0] + " " + object;
		TaskContext ctx = eMFrameFactory.getTaskContext(request);
		Object g = instance(key, cls, object == null ? null : "", ctx);
		if (object == null)
		{
			m_primaries.put(g, from);
			runGadget((BaseGadgetInstance) g, ctx, request, m_out);
			return;
		}
		PropertyPageContext pc = bind(new PropertyPageContext(), request, ctx.getResponse());
		m_shown = g;
		runPage((DirPropertyBookPage) g, object, "show", pc, m_out);
	}

	/** The context bound to the request and the session's state. */
	<C extends TaskContext> C bind(C ctx, HttpServletRequest request, HttpServletResponse response)
	{
		ctx.bind(request, response, m_broker, m_sessionCache, m_attributes, m_liveTasks);
		return ctx;
	}

	/** The session's instance of cls under key, made anew if there is none; a new page (pageParams not null) gets its definition. */
	Object instance(String key, Class<?> cls, String pageParams, PluginContext ctx) throws Exception
	{
		Object o = m_instances.get(key);
		if (o == null)
		{
			m_instances.put(key, o = cls.getDeclaredConstructor().newInstance());
			if (pageParams != null)
				init(o, pageParams, ctx);
		}
		return o;
	}

	/** BaseGadgetInstance.returnToPrimary: the gadget that handed g the request runs it, after its gate, and is shown. */
	public void returnToPrimary(BaseGadgetInstance g, HttpServletRequest request) throws Exception
	{
		BaseGadgetInstance p = m_primaries.get(g);
		if (p != null && !gateRefuses(p.getClass(), request, m_out))
			runGadget(p, eMFrameFactory.getTaskContext(request), request, m_out);
	}

	/** A new page that declares init gets its definition: a page element with a param element per parameter. */
	static void init(Object page, String params, PluginContext ctx) throws Exception
	{
		Method init = method(page.getClass(), "init", PluginContext.class, Document.class);
		if (init == null)
			return;
		Element def = new Element("page");
		for (String p : params.split("&"))
		{
			int eq = p.indexOf('=');
			if (eq > 0)
				def.addContent(new Element("param").setAttribute("name", decode(p.substring(0, eq))).setAttribute("value", decode(p.substring(eq + 1))));
		}
		init.invoke(page, ctx, new Document(def));
	}

	void runPage(DirPropertyBookPage p, String object, String action, PropertyPageContext ctx, Outcome out)
			throws Exception
	{
		ObjectEntry treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace) treeOE.getNamespace();
		DirPropertyBook book = (DirPropertyBook) m_liveTasks.get(object);
		if (book == null || action.equals("show"))
		{
			NSObject nso = ns.getDetails(ns.getObjectEntry(treeOE, object));
			if (book == null)
				m_liveTasks.put(object, book = new DirPropertyBook(nso));
			book.setNSObject(nso);
		}
		p.setDirPropertyBook(book);
		Method shouldShow = method(p.getClass(), "shouldShow", NSObject.class, TaskContext.class);
		if (!m_behindGate && shouldShow != null && !((Boolean) shouldShow.invoke(p, book.getNSObject(), ctx)).booleanValue())
		{
			out.refused = "page not shown";
			return;
		}
		boolean oldStyle = method(p.getClass(), action, TaskContext.class, Properties.class) != null;
		if (oldStyle && action.equals("show"))
			p.show(ctx, out.results);
		else if (oldStyle)
		{
			p.save(ctx, out.results);
			ns.update(book.getNSObject());
		}
		else if (action.equals("show"))
			p.show(ctx);
		else
		{
			p.cache(ctx);
			ns.update(book.getNSObject());
			p.commit(ctx);
		}
		out.jspData.putAll(p.m_JSPDataObject);
	}

	/** A method that the class or a superclass below the host's base classes declares, or null. */
	static Method method(Class<?> c, String name, Class<?>... types)
	{
		for (; c != DirPropertyBookPage.class && c != Object.class; c = c.getSuperclass())
		{
			try
			{
				return c.getDeclaredMethod(name, types);
			}
			catch (NoSuchMethodException e)
			{
			}
		}
		return null;
	}

	void record(TaskContext ctx, HttpServletRequest request, MockHttpServletResponse response, Outcome out)
			throws Exception
	{
		for (Enumeration e = request.getAttributeNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			out.attributes.put(name, request.getAttribute(name));
		}
		put(out.template, "merge", ctx.getMergeTemplate());
		put(out.template, "merge attribute", request.getAttribute("merge"));
		put(out.template, "Wiz.MergeFile", request.getAttribute("Wiz.MergeFile"));
		// a task may also name the next template by setting the request's parameter (I18NServletRequest.setParameter)
		put(out.template, "merge parameter", request.getParameter("merge"));
		put(out.template, "Wiz.MergeFile parameter", request.getParameter("Wiz.MergeFile"));
		byte[] body = response.getContentAsByteArray();
		if (body.length > 0)
		{
			String name = String.valueOf(response.getHeader("Content-Disposition")).replaceAll("[^A-Za-z0-9.]", "_");
			File f = new File(m_settings.getProperty("download.dir"), "download-" + (++m_downloads) + "-" + name);
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(body);
			fo.close();
			out.download = f.getPath();
		}
		Object files = m_attributes.get("dev.DownloadableFiles");
		if (files != null)
			out.attributes.put("(context) dev.DownloadableFiles", files);
	}

	static void put(Map<String, String> m, String key, Object value)
	{
		if (value != null)
			m.put(key, String.valueOf(value));
	}

	static String decode(String s)
	{
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public Hashtable sessionCache()
	{
		return m_sessionCache;
	}

	/** A context attribute (kept for the whole session), or null. */
	public Object attribute(String name)
	{
		return m_attributes.get(name);
	}
}

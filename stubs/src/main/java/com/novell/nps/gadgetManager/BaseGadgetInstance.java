// Stand-in for the portal host's gadget base class: the members the plug-ins call.
package com.novell.nps.gadgetManager;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BaseGadgetInstance
{
	public Properties m_JSPDataObject = new Properties();
	public boolean repeatable = true;
	protected HttpSession session;
	String m_gadgetInstanceID = getClass().getName();
	String m_moduleStylesheet;

	public void execute(HttpServletRequest request)
	{
	}

	/** The host's own gate: every gadget may run. */
	public static void shouldRun(HttpServletRequest request, String id) throws Exception
	{
	}

	public void setModuleStylesheet(String stylesheet)
	{
		m_moduleStylesheet = stylesheet;
	}

	public String getModuleStylesheet()
	{
		return m_moduleStylesheet;
	}

	public String getGadgetInstanceID()
	{
		return m_gadgetInstanceID;
	}

	public Properties getJSPDataObject()
	{
		return m_JSPDataObject;
	}

	/** Hands the request back to the gadget that delegated it to this one (GadgetManager), which is then shown; data is left to this gadget. */
	public void returnToPrimary(HttpServletRequest request, Properties data) throws Exception
	{
		GadgetManager.host(session).returnToPrimary(this, request);
	}

	/** Called by the host when it hands this gadget its session. */
	public void setSession(HttpSession s)
	{
		session = s;
	}
}

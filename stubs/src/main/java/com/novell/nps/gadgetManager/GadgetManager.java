// Stand-in for the portal host's gadget manager: hands a request on to another gadget of the session.
package com.novell.nps.gadgetManager;

import com.novell.emframe.fw.Session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GadgetManager
{
	/**
	 * The session's gadget of the id runs the request instead of the caller and is shown; it may hand
	 * it back with returnToPrimary. mode (the host's delegation flags) makes no difference here.
	 */
	public static void delegateToGadget(BaseGadgetInstance from, HttpSession session, HttpServletRequest request, String id, int mode)
			throws Exception
	{
		host(session).handTo(id, request, from);
	}

	/** The host's session of the user, kept in the HTTP session. */
	static Session host(HttpSession session)
	{
		return (Session) session.getAttribute(Session.class.getName());
	}
}

/*
 * Runs the user selection task from its initial state and checks that it returns true with the
 * console's logged-in user, admin.acme, in dotted form under LoggedInUserDN.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class SelectUserTaskTest
{
	@Test
	void reportsTheConsoleUser() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request("task com.novell.admin.nmas.SelectUserTask nextState=initialState");
			assertEquals(Boolean.TRUE, o.returned);
			assertEquals("admin.acme", o.results.getProperty("LoggedInUserDN"));
		}
		finally
		{
			s.close();
		}
	}
}

/*
 * Runs the LoginSequences task and checks that it returns true with both login policy sequences in
 * their raw stored form, name;type;methods, under LoginSequences.count and numbered LoginSequences
 * entries.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class LoginSequencesTest
{
	@Test
	void listsBothSequencesOfTheLoginPolicy() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request("task com.novell.admin.nmas.LoginSequences");
			assertEquals(Boolean.TRUE, o.returned);
			assertEquals("2", o.results.getProperty("LoginSequences.count"));
			assertEquals("NDS;1;NDS", o.results.getProperty("LoginSequences.0"));
			assertEquals("Secure Login;1;NDS", o.results.getProperty("LoginSequences.1"));
		}
		finally
		{
			s.close();
		}
	}
}

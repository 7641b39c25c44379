/*
 * Runs the task that locates the Login Policy object: it reports the object's dotted name while
 * the entry exists, and sets NoLoginPolicyObject to true once it is gone. In each run only one of
 * the two properties is set.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class SelectLoginSequenceTaskTest
{
	@Test
	void findsTheLoginPolicyOrReportsThereIsNone() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request("task com.novell.admin.nmas.SelectLoginSequenceTask");
			assertEquals("Login Policy.Security", o.results.getProperty("LoginPolicyObjectDN"));
			assertNull(o.results.getProperty("NoLoginPolicyObject"));

			// Deleting the entry makes the next run take the no-policy path.
			DirectoryStandIn.current().delete("cn=Login Policy,cn=Security");
			o = s.request("task com.novell.admin.nmas.SelectLoginSequenceTask");
			assertEquals("true", o.results.getProperty("NoLoginPolicyObject"));
			assertNull(o.results.getProperty("LoginPolicyObjectDN"));
		}
		finally
		{
			s.close();
		}
	}
}

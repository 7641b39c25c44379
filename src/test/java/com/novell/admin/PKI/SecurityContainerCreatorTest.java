/*
 * Starts from a seed without a Security container and runs SecurityContainerCreator once, which
 * creates cn=Security with class sasSecurity. A second run must give an error outcome saying that
 * the container already exists.
 */
package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class SecurityContainerCreatorTest
{
	@Test
	void createsSecurityUnderTheRootThenReportsItExists() throws Exception
	{
		Session s = TestSession.open("seed-nosecurity.ldif");
		try
		{
			Outcome o = s.request("task com.novell.admin.PKI.SecurityContainerCreator");
			// Success merges to the confirmation template; the second run sets no merge, only
			// error message attributes.
			assertEquals("dev.GenConf", o.attr("merge"));
			assertEquals("Security container created", o.results.getProperty("GeneralMsg.MsgTitle"));
			// The message names the container in dotted form under the tree name.
			assertEquals("The security container Security.ACME-TREE was created.", o.message());
			assertTrue(DirectoryStandIn.current().getEntry("cn=Security").hasObjectClass("sasSecurity"));

			o = s.request("task com.novell.admin.PKI.SecurityContainerCreator");
			assertEquals("error", o.attr("GeneralMsg.MsgType"));
			assertEquals("The Security container already exists.", o.attr("GeneralMsg.MsgTitle"));
			assertNull(o.attr("merge"));
		}
		finally
		{
			s.close();
		}
	}
}

/*
 * Creates a SAS service object for SERVER1 through CreateSASObjectDlg and checks its class and its
 * host server link. The same request sent a second time must fail, because the entry already
 * exists.
 */
package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Entry;

import org.junit.jupiter.api.Test;

class CreateSASObjectDlgTest
{
	@Test
	void createsServiceObjectForServerOnce() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			String create = "task com.novell.admin.PKI.CreateSASObjectDlg PKI.action=CreateSASObject PKI.Selected.Server.DN=SERVER1.acme";
			Outcome o = s.request(create);
			assertEquals("dev.GenConf", o.template.get("merge"));
			assertEquals("The SAS service object was created.", o.attr("GeneralMsg.MsgBody"));
			// The entry name is "SAS Service - " followed by the server's name, in the server's
			// container.
			Entry e = DirectoryStandIn.current().getEntry("cn=SAS Service - SERVER1,o=acme");
			assertTrue(e.hasObjectClass("sASService"));
			assertEquals("cn=SERVER1,o=acme", e.getAttributeValue("hostServer"));

			// The second identical request reaches the error template and does not overwrite the
			// entry.
			o = s.request(create);
			assertEquals("dev.GenErr", o.template.get("merge"));
			assertEquals("Error creating the SAS service object", o.attr("GeneralMsg.MsgTitle"));
			assertEquals("An error occurred: The object already exists.", o.attr("GeneralMsg.MsgBody"));
		}
		finally
		{
			s.close();
		}
	}
}

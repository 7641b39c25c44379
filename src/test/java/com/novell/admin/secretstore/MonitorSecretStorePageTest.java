/*
 * Checks that showing and then saving the monitor page for admin.acme reports no error, returns no
 * results and saves no attributes. It also checks that the cn=admin,o=acme entry's LDIF is
 * unchanged afterwards.
 */
package com.novell.admin.secretstore;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class MonitorSecretStorePageTest
{
	@Test
	void showAndSaveChangeNothing() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			// The entry is captured as LDIF before either request, so the final comparison catches
			// any attribute the show or save might have changed.
			String before = DirectoryStandIn.current().getEntry("cn=admin,o=acme").toLDIFString();
			Outcome show = s.request("page com.novell.admin.secretstore.MonitorSecretStorePage admin.acme show");
			Outcome save = s.request("page com.novell.admin.secretstore.MonitorSecretStorePage admin.acme save");
			assertNull(show.error);
			assertNull(save.error);
			assertTrue(show.results.isEmpty() && save.results.isEmpty());
			assertTrue(save.attributes.isEmpty());
			assertEquals(before, DirectoryStandIn.current().getEntry("cn=admin,o=acme").toLDIFString());
		}
		finally
		{
			s.close();
		}
	}
}

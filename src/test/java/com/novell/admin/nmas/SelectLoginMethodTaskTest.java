/*
 * Tests the task that lists login methods with their use status and deletes selected ones. A
 * method named in a login sequence is IN_USE, and selecting it leads to a refusal page naming
 * those sequences; an UNUSED one is removed from the directory. Each request passes nextState as
 * allDeletable or noneDeletable to match its selection.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class SelectLoginMethodTaskTest
{
	static final String TASK = "task com.novell.admin.nmas.SelectLoginMethodTask";
	/**
	 * Simple Password is in neither seeded sequence, so it can be deleted.
	 */
	static final String UNUSED_DN = "cn=Simple Password,cn=Authorized Login Methods,cn=Security";

	@Test
	void listsMethodsDeletesAnUnusedOneAndRefusesAUsedOne() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(TASK);
			assertEquals("2", o.results.getProperty("AvailableMethods.length"));
			assertEquals("NDS", o.results.getProperty("AvailableMethods.0.rdn"));
			assertEquals("IN_USE", o.results.getProperty("AvailableMethods.0.status"));
			assertEquals("Simple Password", o.results.getProperty("AvailableMethods.1.rdn"));
			// The dn result uses the dotted form, not the LDAP DN.
			assertEquals("Simple Password.Authorized Login Methods.Security", o.results.getProperty("AvailableMethods.1.dn"));
			assertEquals("UNUSED", o.results.getProperty("AvailableMethods.1.status"));

			// Simple%2BPassword reaches the task as Simple+Password and selects the Simple
			// Password method.
			o = s.request(TASK + " SelectedMethods=Simple%2BPassword nextState=allDeletable");
			assertEquals("NMAS.LMDeleteResults.jsp", o.template.get("merge"));
			assertEquals("1", o.results.getProperty("DeletedMethods.length"));
			assertEquals("Simple Password.Authorized Login Methods.Security", o.results.getProperty("DeletedMethods.0"));
			assertEquals("0", o.results.getProperty("SkippedMethods.length"));
			assertNull(DirectoryStandIn.current().getEntry(UNUSED_DN));

			s.request(TASK);
			o = s.request(TASK + " SelectedMethods=NDS nextState=noneDeletable");
			assertEquals("NMAS.LMCannotDelete.jsp", o.template.get("merge"));
			assertEquals("1", o.results.getProperty("UsedMethods.length"));
			assertEquals("NDS", o.results.getProperty("UsedMethods.0.name"));
			// NDS appears in both seeded sequences, NDS and Secure Login.
			assertEquals("2", o.results.getProperty("UsedMethods.0.sequences.length"));
			assertEquals("NDS", o.results.getProperty("UsedMethods.0.sequences.0.name"));
			assertEquals("Secure Login", o.results.getProperty("UsedMethods.0.sequences.1.name"));
			assertNotNull(DirectoryStandIn.current().getEntry("cn=NDS,cn=Authorized Login Methods,cn=Security"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void aMethodNamedLikeTheStartOfAUsedOneIsUnused() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			// NDS Certificate begins with NDS, the method both sequences use.
			DirectoryStandIn.current().add("dn: cn=NDS Certificate,cn=Authorized Login Methods,cn=Security", "objectClass: sasNMASLoginMethod", "cn: NDS Certificate");
			Outcome o = s.request(TASK);
			assertEquals("3", o.results.getProperty("AvailableMethods.length"));
			assertEquals("NDS Certificate", o.results.getProperty("AvailableMethods.1.rdn"));
			// It sorts between NDS and Simple Password and is UNUSED, so use is matched on whole
			// method names, not prefixes.
			assertEquals("UNUSED", o.results.getProperty("AvailableMethods.1.status"));
		}
		finally
		{
			s.close();
		}
	}
}

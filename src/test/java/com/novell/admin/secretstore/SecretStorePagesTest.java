/*
 * Exercises the general, administrators and policy assignment pages through one session that every
 * test shares. Before any test runs, the schema is extended and both the server policies object
 * SecretStore.Security and the override policy P1.sales.acme are created. Each test saves form
 * values with a page request, reads them back with a show request and, where useful, checks the
 * directory entry itself. The tests write different attributes or objects, so none of them reads
 * values another test has written.
 */
package com.novell.admin.secretstore;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecretStorePagesTest
{
	/**
	 * Prefix of every page request; the page class, the target object, the action and the form
	 * fields follow it, separated by spaces.
	 */
	static final String P = "page com.novell.admin.secretstore.";
	static Session s;

	@BeforeAll
	static void open() throws Exception
	{
		s = SecretStoreTasksTest.extended();
		// The pages need both objects: SecretStore.Security for the general page, and
		// P1.sales.acme as the override that the general, administrators and assignment pages
		// edit.
		s.request(SecretStoreTasksTest.T + "CreateServerPoliciesTask nextState=doCreateObject");
		s.request(SecretStoreTasksTest.T + "CreatePolicyTask nextState=doCreatePolicy CreatePolicyContext=sales.acme CreatePolicyName=P1");
	}

	@AfterAll
	static void close()
	{
		s.close();
	}

	@Test
	void generalPage() throws Exception
	{
		Properties r = s.request(P + "GeneralPage SecretStore.Security show").results;
		assertEquals("60", r.getProperty("sssCacheRefreshInterval"));
		assertEquals("false", r.getProperty("sssEnableReadTimestamps"));
		assertEquals("RW", r.getProperty("Rights.sssDisableMasterPasswords"));
		// Checkboxes are sent as "on" and read back as "true"; a checkbox left out of a save, like
		// sssDisableMasterPasswords here, reads back "false".
		assertNull(s.request(P + "GeneralPage SecretStore.Security save sssCacheRefreshInterval=15 sssEnableReadTimestamps=on").error);
		r = s.request(P + "GeneralPage SecretStore.Security show").results;
		assertEquals("15", r.getProperty("sssCacheRefreshInterval"));
		assertEquals("true", r.getProperty("sssEnableReadTimestamps"));
		assertEquals("false", r.getProperty("sssDisableMasterPasswords"));

		// an override; a non-numeric interval is refused, the flags are saved
		Outcome o = s.request(P + "GeneralPage P1.sales.acme save sssCacheRefreshInterval=ten sssDisableMasterPasswords=on");
		// INVALIDSIZE marks the refused interval; the show below still reads 60 for P1 while the
		// checkbox sent in the same save is stored.
		assertEquals("true", o.attr("INVALIDSIZE"));
		r = s.request(P + "GeneralPage P1.sales.acme show").results;
		assertEquals("60", r.getProperty("sssCacheRefreshInterval"));
		assertEquals("true", r.getProperty("sssDisableMasterPasswords"));
	}

	@Test
	void administratorsPage() throws Exception
	{
		Properties r = s.request(P + "AdministratorsPage P1.sales.acme show").results;
		assertEquals("0", r.getProperty("AdministratorList.Count"));
		assertEquals("false", r.getProperty("sssEnableAdminAccess"));
		s.request(P + "AdministratorsPage P1.sales.acme save sssEnableAdminAccess=on AdministratorFormAction=AddAdmin SelectedUser=admin.acme");
		s.request(P + "AdministratorsPage P1.sales.acme save sssEnableAdminAccess=on AdministratorFormAction=AddAdmin SelectedUser=jdoe.acme");
		r = s.request(P + "AdministratorsPage P1.sales.acme show").results;
		assertEquals("2", r.getProperty("AdministratorList.Count"));
		assertEquals("true", r.getProperty("sssEnableAdminAccess"));
		// Besides the page count, the directory entry itself must hold both administrators in
		// sssAdminList.
		assertEquals(2, DirectoryStandIn.current().getEntry("cn=P1,ou=sales,o=acme").getAttributeValues("sssAdminList").length);

		// an unchecked box turns access off; deleting leaves the other administrator
		s.request(P + "AdministratorsPage P1.sales.acme save AdministratorFormAction=DeleteAdmin SelectedUser=admin.acme");
		r = s.request(P + "AdministratorsPage P1.sales.acme show").results;
		assertEquals("1", r.getProperty("AdministratorList.Count"));
		assertEquals("jdoe.acme", r.getProperty("AdministratorList.0"));
		assertEquals("false", r.getProperty("sssEnableAdminAccess"));
	}

	@Test
	void assignPolicyPage() throws Exception
	{
		assertNull(s.request(P + "AssignPolicyPage jdoe.acme save sssServerPolicyOverrideDN=P1.sales.acme").error);
		Properties r = s.request(P + "AssignPolicyPage jdoe.acme show").results;
		assertEquals("P1.sales.acme", r.getProperty("sssServerPolicyOverrideDN"));
		assertEquals("RW", r.getProperty("Rights.sssServerPolicyOverrideDN"));
		// The page takes and shows the dotted name P1.sales.acme, but the directory stores the
		// LDAP form cn=P1,ou=sales,o=acme.
		assertEquals("cn=P1,ou=sales,o=acme", DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sssServerPolicyOverrideDN"));

		// an empty value removes the assignment
		s.request(P + "AssignPolicyPage jdoe.acme save sssServerPolicyOverrideDN=");
		// After the empty save the show leaves the property out rather than returning an empty
		// string.
		assertNull(s.request(P + "AssignPolicyPage jdoe.acme show").results.getProperty("sssServerPolicyOverrideDN"));
	}
}

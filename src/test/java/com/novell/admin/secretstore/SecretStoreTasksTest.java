/*
 * Drives the SecretStore administration tasks, each test on its own session: extending the schema,
 * creating the server policies object, creating and deleting override policies, unlocking with no
 * state, and listing a partition's servers. A task request names the task class and a nextState
 * that picks the step. Show steps return results, while do-steps return a message, a returned flag
 * and attributes such as GeneralMsg.MsgType. The extended helper is also used by the page and user
 * tests, which rely on the schema extension having succeeded first. Each test closes its session
 * in finally, so no session stays open after a failed assertion.
 */
package com.novell.admin.secretstore;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SecretStoreTasksTest
{
	/**
	 * Prefix of every task request; the task class name and its form fields follow it.
	 */
	static final String T = "task com.novell.admin.secretstore.";

	/** A session whose schema has been extended by the job. */
	static Session extended() throws Exception
	{
		Session s = TestSession.open();
		// Fails the calling test at once unless the extension reports success, so callers can rely
		// on the schema being in place.
		assertEquals("success", s.request(T + "ExtendSchemaTask nextState=doExtendSchema").attr("GeneralMsg.MsgType"));
		return s;
	}

	@Test
	void extendSchema() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			assertEquals("false", s.request(T + "ExtendSchemaTask nextState=show").results.getProperty("Schema.Extended"));
			// A show on CreateServerPoliciesTask serves as the probe: refused is non-null before
			// the extension and null after it.
			assertNotNull(s.request(T + "CreateServerPoliciesTask nextState=show").refused, "the other jobs wait for the schema");
			assertEquals("Schema extended", s.request(T + "ExtendSchemaTask nextState=doExtendSchema").attr("GeneralMsg.MsgTitle"));
			// the object API sees what was added over LDAP
			assertEquals("true", s.request(T + "ExtendSchemaTask nextState=show").results.getProperty("Schema.Extended"));
			assertNull(s.request(T + "CreateServerPoliciesTask nextState=show").refused);
			// A second extension must still report success, since every definition is already
			// present.
			assertEquals("success", s.request(T + "ExtendSchemaTask nextState=doExtendSchema").attr("GeneralMsg.MsgType"), "nothing left to add");
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void createServerPolicies() throws Exception
	{
		Session s = extended();
		try
		{
			assertEquals("false", s.request(T + "CreateServerPoliciesTask nextState=show").results.getProperty("SecretStore.Exists"));
			Outcome o = s.request(T + "CreateServerPoliciesTask nextState=doCreateObject");
			assertEquals("The SecretStore server policies object SecretStore.Security was created.", o.message());
			// The object is read back by its LDAP DN, the form of the dotted name
			// SecretStore.Security in the message, and must carry exactly one cn value.
			assertTrue(DirectoryStandIn.current().getEntry("cn=SecretStore,cn=Security").hasObjectClass("sssServerPolicies"));
			assertArrayEquals(new String[] {"SecretStore"}, DirectoryStandIn.current().getEntry("cn=SecretStore,cn=Security").getAttributeValues("cn"));
			assertEquals("true", s.request(T + "CreateServerPoliciesTask nextState=show").results.getProperty("SecretStore.Exists"));
			o = s.request(T + "CreateServerPoliciesTask nextState=doCreateObject");
			// A second create does not throw; it returns false with an "already exists" message.
			assertEquals(Boolean.FALSE, o.returned);
			assertTrue(o.message().contains("already exists"), o.message());
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void unlockWithoutNextState() throws Exception
	{
		Session s = extended();
		try
		{
			// With no nextState at all, the task must still answer without an error.
			assertNull(s.request(T + "UnlockSecretStoreTask").error);
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void createPolicy() throws Exception
	{
		Session s = extended();
		try
		{
			Outcome o = s.request(T + "CreatePolicyTask nextState=doCreatePolicy CreatePolicyContext=sales.acme CreatePolicyName=P1");
			assertEquals("The SecretStore policy P1.sales.acme was created.", o.message());
			assertTrue(DirectoryStandIn.current().getEntry("cn=P1,ou=sales,o=acme").hasObjectClass("sssServerPolicyOverride"));
			// acme carries the auxiliary class Partition and is still an Organization
			assertEquals(Boolean.TRUE, s.request(T + "CreatePolicyTask nextState=doCreatePolicy CreatePolicyContext=acme CreatePolicyName=P2").returned);
			// A user object is refused as a container, and a missing container gets its own
			// message; the last assertion checks that nothing was written beneath the user.
			o = s.request(T + "CreatePolicyTask nextState=doCreatePolicy CreatePolicyContext=admin.acme CreatePolicyName=P3");
			assertEquals("admin.acme is not a container that can hold a SecretStore policy.", o.message());
			o = s.request(T + "CreatePolicyTask nextState=doCreatePolicy CreatePolicyContext=nowhere.acme CreatePolicyName=P3");
			assertEquals("The container nowhere.acme was not found.", o.message());
			assertNull(DirectoryStandIn.current().getEntry("cn=P3,cn=admin,o=acme"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void deletePolicy() throws Exception
	{
		Session s = extended();
		try
		{
			s.request(T + "CreatePolicyTask nextState=doCreatePolicy CreatePolicyContext=sales.acme CreatePolicyName=P1");
			Outcome o = s.request(T + "DeletePolicyTask nextState=doDeletePolicy DeletePolicyName=P1.sales.acme");
			assertEquals("The SecretStore policy P1.sales.acme was deleted.", o.message());
			assertNull(DirectoryStandIn.current().getEntry("cn=P1,ou=sales,o=acme"));
			o = s.request(T + "DeletePolicyTask nextState=doDeletePolicy DeletePolicyName=P1.sales.acme");
			assertEquals(Boolean.FALSE, o.returned);
			// Deleting the already deleted policy returns false, and the message carries the
			// directory's -601 code.
			assertTrue(o.message().contains("-601"), o.message());
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void monitorServers() throws Exception
	{
		Session s = extended();
		try
		{
			// A show with no partition given proposes acme.
			assertEquals("acme", s.request(T + "MonitorSecretStoreServersTask nextState=show").results.getProperty("PartitionName"));
			Properties r = s.request(T + "MonitorSecretStoreServersTask nextState=finalState PartitionName=acme").results;
			assertEquals("1", r.getProperty("Server.Count"));
			assertEquals("SERVER1.acme", r.getProperty("Server.ServerDn.0"));
			assertEquals("SecretStore.Security", r.getProperty("Server.PolicyDn.0"));
			// The address uses the port the directory actually listens on, because test sessions
			// open on port 0 and get a free one.
			assertEquals("ldap://127.0.0.1:" + DirectoryStandIn.current().getListenPort(), r.getProperty("Server.Address.0"));
			assertEquals("On", r.getProperty("Server.LDAPEnabled.0"));
			assertEquals("On", r.getProperty("Server.SSLEnabled.0"));
			assertEquals("SecretStore servers of partition acme", r.getProperty("SecretStoreHeader"));
			// only servers that are up (status 2) are listed
			DirectoryStandIn.current().modify("cn=SERVER1,o=acme", new Modification(ModificationType.REPLACE, "status", "1"));
			// Only the status attribute changes, so a count of 0 comes from the status filter
			// alone.
			assertEquals("0", s.request(T + "MonitorSecretStoreServersTask nextState=finalState PartitionName=acme").results.getProperty("Server.Count"));
		}
		finally
		{
			s.close();
		}
	}
}

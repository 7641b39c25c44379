/*
 * Tests the per-user SecretStore tasks, monitoring a user's store and unlocking it, for
 * admin.acme, with a fresh extended session per test. Setup runs the load and monitor steps so
 * that the session cache holds the bound LDAP context, then handle puts a SecretStore handle where
 * the tasks look for it. After that, every step goes through request, which turns any error into a
 * test failure. changePassword replaces the user's LDAP password, after which the store reads as
 * Locked. The tests then cover the master-password unlock with its hint and the administrator
 * unlock that drops the locked secrets.
 */
package com.novell.admin.secretstore;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.security.sso.Secret;
import com.novell.security.sso.SecretStore;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.ldap.LdapContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * MonitorSecretStoreTask and UnlockSecretStoreTask reach the user's store through SharedXdsDN,
 * whose blank strings leave "admin.acme" as it is, and that is no LDAP DN: from the runner they
 * stop at that lookup. Past it, the tests put into the session cache the handle that
 * SSSPluginUtil.getSecretStore would have made on the LDAP context it did make.
 */
class SecretStoreUserTest
{
	/**
	 * Prefix for the monitor task; nextState and the form fields follow it.
	 */
	static final String M = SecretStoreTasksTest.T + "MonitorSecretStoreTask ";
	/**
	 * Prefix for the unlock task.
	 */
	static final String U = SecretStoreTasksTest.T + "UnlockSecretStoreTask ";
	Session s;

	@BeforeEach
	void open() throws Exception
	{
		s = SecretStoreTasksTest.extended();
		// The load step only schedules the next state, which it names in WaitNextState.
		Outcome o = s.request(M + "nextState=doLoadSecretStore MonitorSecretStoreName=admin.acme");
		assertEquals("doMonitorSecretStore", o.results.getProperty("WaitNextState"));
		o = s.request(M + "nextState=doMonitorSecretStore MonitorSecretStoreName=admin.acme");
		// The monitor step then fails with LDAP error code 34 on admin.acme; pinning that message
		// makes setup fail if the path changes.
		assertEquals(Boolean.FALSE, o.returned);
		assertTrue(o.message().startsWith("admin.acme: [LDAP: error code 34"), o.message());
		o = s.request(U + "nextState=doLoadSecretStore UnlockSecretStoreName=admin.acme");
		assertEquals("false", o.results.getProperty("WaitPage"), "the bound LDAP context is in the cache");
		assertTrue(o.message().startsWith("admin.acme: [LDAP: error code 34"), o.message());
		// Only now, once the load steps have cached the LDAP context, can handle build the store
		// on that context.
		handle();
	}

	@AfterEach
	void close()
	{
		s.close();
	}

	/** A new handle on the user's store, where getSecretStore looks first. */
	SecretStore handle() throws Exception
	{
		// A raw Hashtable, the type SecretStore.getInstance takes its settings in.
		Hashtable h = new Hashtable();
		// The handle is the user's entry, looked up on the context that setup's load steps left
		// under sssLdapContextCache.
		h.put("com.novell.sso.handle", ((LdapContext) s.sessionCache().get("sssLdapContextCache")).lookup("cn=admin,o=acme"));
		h.put("com.novell.sso.targetdn", "cn=admin,o=acme");
		SecretStore store = SecretStore.getInstance(h);
		// The key joins the cache prefix, the dotted user name followed by a dot, and the tree
		// name; any other spelling would not be where getSecretStore looks first.
		s.sessionCache().put("sssSecretStoreCache" + "admin.acme." + DirectoryStandIn.TREE, store);
		return store;
	}

	Properties monitor()
	{
		// Reads the store's current state for admin.acme, with any error failing the test.
		return request(M + "nextState=doMonitorSecretStore MonitorSecretStoreName=admin.acme").results;
	}

	Outcome request(String line)
	{
		try
		{
			Outcome o = s.request(line);
			// The error text also serves as the failure message, so a failing step shows why it
			// failed.
			assertNull(o.error, o.error);
			return o;
		}
		catch (Exception e)
		{
			// Checked exceptions from the session are rethrown as AssertionError, so callers need
			// no throws clause.
			throw new AssertionError(e);
		}
	}

	void changePassword(String pw) throws Exception
	{
		// Replacing userPassword straight in the directory is what locks the store here: the next
		// monitor reports Locked.
		DirectoryStandIn.current().modify("cn=admin,o=acme", new Modification(ModificationType.REPLACE, "userPassword", pw));
	}

	@Test
	void monitorSecrets() throws Exception
	{
		Outcome o = request(M + "nextState=doMonitorSecretStore MonitorSecretStoreName=admin.acme");
		assertEquals("Unlocked", o.results.getProperty("SecretStoreStatus"));
		assertEquals("Not set", o.results.getProperty("SecretStoreMasterPassword"));
		assertEquals("3.4", o.results.getProperty("SecretStoreServerVersion"));
		assertEquals("0", o.results.getProperty("SecretCount"));
		// ShouldSetMP is true while no master password is set.
		assertEquals("true", o.attr("ShouldSetMP"));

		// Form values are decoded with + as a space: this hint comes back as "my hint" in MP_HINT.
		Properties r = request(M + "nextState=SetMasterPassword MasterPassword=mp Hint=my+hint").results;
		assertEquals("Set", r.getProperty("SecretStoreMasterPassword"));
		assertEquals("0", r.getProperty("SecretCount"), "the master password's marker is hidden");

		o = request(M + "nextState=doAddSecret SecretID=web SecretValue=pw1 EP=on");
		assertEquals("[web]", o.attr("ListOfSecrets"));
		o = request(M + "nextState=doAddSecret SecretID=" + "x".repeat(129) + " SecretValue=v");
		// An ID of 129 characters is refused, with LENGTH_ERROR naming the SECRETID field.
		assertEquals("SECRETID", o.attr("LENGTH_ERROR"));

		// an enhanced protected secret is shown only with the master password
		o = request(M + "nextState=displaySecretData SecretID=web merge=EditSecret EP_Password=wrong");
		assertEquals("true", o.attr("IncorrectPassword"));
		o = request(M + "nextState=displaySecretData SecretID=web merge=EditSecret EP_Password=mp");
		assertEquals("true", o.attr("DisplayValue"));
		// The SECRET attribute holds the Secret object itself, and its value bytes make up pw1.
		assertEquals("pw1", new String(((Secret) o.attributes.get("SECRET")).getValue()));

		o = request(M + "nextState=doDeleteSecrets DeleteID=web");
		assertEquals("[]", o.attr("ListOfSecrets"));
		// Deleting the last secret leaves the master password set.
		assertEquals("Set", monitor().getProperty("SecretStoreMasterPassword"));
	}

	@Test
	void unlock() throws Exception
	{
		request(M + "nextState=doMonitorSecretStore MonitorSecretStoreName=admin.acme");
		request(M + "nextState=SetMasterPassword MasterPassword=mp Hint=my+hint");
		request(M + "nextState=doAddSecret SecretID=web SecretValue=pw1 EP=on");
		changePassword("new-pw");
		Properties r = monitor();
		assertEquals("Locked", r.getProperty("SecretStoreStatus"));
		// The one locked secret is the enhanced protected web secret added above.
		assertEquals("1", r.getProperty("SecretLockCount"));

		// a wrong master password leaves it locked and may show the hint
		Outcome o = request(M + "nextState=unlockSecretStore Password=wrong TypePassword=Master ShowHint=1");
		assertEquals("true", o.attr("SS_UnlockError"));
		assertEquals("my hint", o.attr("MP_HINT"));
		o = request(M + "nextState=unlockSecretStore Password=mp TypePassword=Master");
		assertEquals("Unlocked", o.results.getProperty("SecretStoreStatus"));
		// A new handle reads the secret, which shows that the unlock changed the stored state and
		// not only the task's view.
		assertEquals("pw1", new String(handle().getSecret("web").getValue()));

		// without the master password the unlock drops the locked secrets and the master password
		changePassword("newer-pw");
		// The unlock task gets no password here, only the user's name.
		o = request(U + "nextState=doUnlockSecretStore UnlockSecretStoreName=admin.acme");
		assertEquals("The secret store of admin.acme is unlocked.", o.message());
		r = monitor();
		assertEquals("Unlocked", r.getProperty("SecretStoreStatus"));
		assertEquals("0", r.getProperty("SecretCount"));
		assertEquals("Not set", r.getProperty("SecretStoreMasterPassword"));
	}

	@Test
	void unlockWithoutHint() throws Exception
	{
		request(M + "nextState=doMonitorSecretStore MonitorSecretStoreName=admin.acme");
		request(M + "nextState=SetMasterPassword MasterPassword=mp");
		request(M + "nextState=doAddSecret SecretID=web SecretValue=pw1 EP=on");
		changePassword("new-pw");

		// no hint was set, so asking for it shows only the unlock error
		Outcome o = request(M + "nextState=unlockSecretStore Password=wrong TypePassword=Master ShowHint=1");
		assertEquals("true", o.attr("SS_UnlockError"));
		// MP_HINT is absent rather than empty.
		assertNull(o.attr("MP_HINT"));
	}
}

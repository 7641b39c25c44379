/*
 * Tests drive the Kerberos library's Principal, PasswordPolicy and KDCService classes directly
 * over one admin LDAP connection, with no task in between. The session and connection are static
 * and shared by every test: they are opened once before all tests and closed once after them. Each
 * test writes through one instance and then checks the result in two ways: through a fresh
 * instance over the same DN, and through raw lc.read or DirectoryStandIn lookups. The policy count
 * checks assume POLICY starts with one reference that is not jdoe's.
 */
package com.novell.security.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPModification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The library's calls that no task reaches, as a caller makes them over its own LDAP connection. */
class KerberosLibraryTest
{
	/**
	 * Full DN of the ACME.COM realm container; getRealmFDN and the KDC's realm references are
	 * expected to return exactly this string.
	 */
	static final String REALM = "cn=ACME.COM,cn=Kerberos,cn=Security";
	static final String POLICY = "cn=KrbPwdPolicy,o=acme";
	static Session s;
	static LDAPConnection lc;

	@BeforeAll
	static void open() throws Exception
	{
		s = TestSession.open();
		lc = KerberosExampleTest.asAdmin();
	}

	@AfterAll
	static void close()
	{
		// The connection is disconnected before the session closes, which is the reverse of the
		// order in which they were opened.
		lc.disconnect();
		s.close();
	}

	/**
	 * Pairs the arguments as key, value, key, value into a raw Hashtable, e.g. table("a", "1",
	 * "b", "2") gives {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last
	 * key, a null throws NullPointerException, and a repeated key keeps its last value.
	 */
	static Hashtable table(Object... keysAndValues)
	{
		Hashtable h = new Hashtable();
		for (int i = 0; i < keysAndValues.length; i += 2)
			h.put(keysAndValues[i], keysAndValues[i + 1]);
		return h;
	}

	/** A user becomes a principal with a password under a password policy, and stops being one. */
	@Test
	void userPrincipalCreateAndDelete() throws Exception
	{
		Principal jdoe = new Principal(lc, "cn=jdoe,o=acme");
		// The password "abc" is refused under POLICY. The test matches only the message prefix at
		// kadmMessage index 229, not an error code.
		assertTrue(assertThrows(KerberosException.class, () -> jdoe.create(table("krbPrincipalName", "jdoe", "realmName", "ACME.COM",
				"krbPrincipalType", "1", "password", "abc", "krbPwdPolicyRef", POLICY))).getMessage().startsWith(KerberosError.kadmMessage[229]));
		assertNull(lc.read("cn=jdoe,o=acme").getAttribute("krbPrincipalName"), "a refused password leaves no principal");

		// Same request with an accepted password plus one key type and one salt type; the key type
		// 17 is read back at index 0 below.
		jdoe.create(table("krbPrincipalName", "jdoe", "realmName", "ACME.COM", "krbPrincipalType", "1", "password", "jdoe secret",
				"krbPwdPolicyRef", POLICY, "keyTypes", new ArrayList(List.of("17")), "saltTypes", new ArrayList(List.of("0"))));
		Principal back = new Principal(lc, "cn=jdoe,o=acme", true);
		assertArrayEquals(new String[] { "jdoe@ACME.COM" }, back.getPrincipalNames(true));
		assertEquals(POLICY, back.getPwdPolicyRef(true));
		assertEquals(17, back.getPrincipalKeyInformation("jdoe@ACME.COM", null).getPrincipalKeyType(0));
		// Creating jdoe's principal raises POLICY's reference count from 1 to 2; deleting it below
		// brings the count back to 1.
		assertEquals(2, new PasswordPolicy(lc, POLICY, true).getPwdPolicyRefCount(true));
		assertEquals(11, assertThrows(KerberosException.class, () -> new Principal(lc, "cn=admin,o=acme").create(table(
				"krbPrincipalName", "jdoe@ACME.COM", "krbPrincipalType", "1", "randomKey", "true"))).getErrorCode());

		// Passing every name the entry holds removes the principal as a whole: the auxiliary
		// class, the secret key and the policy reference all go.
		jdoe.delete(new String[] { "jdoe@ACME.COM" });
		List<String> classes = Arrays.asList(lc.read("cn=jdoe,o=acme").getAttribute("objectClass").getStringValueArray());
		assertFalse(classes.contains("krbPrincipalAux"));
		assertNull(lc.read("cn=jdoe,o=acme").getAttribute("krbSecretKey"));
		assertEquals(1, new PasswordPolicy(lc, POLICY, true).getPwdPolicyRefCount(true));
	}

	/** With UP off a user takes a random key; deleting one of its names keeps the principal. */
	@Test
	void upOffRandomKeyAndDeletingOneName() throws Exception
	{
		Principal jsmith = new Principal(lc, "cn=jsmith,o=acme");
		// Here the name already carries its realm, and KeyVersionNumber "3" is given as a string
		// but read back as the int 3.
		jsmith.create(table("krbPrincipalName", "jsmith@ACME.COM", "realmName", "ACME.COM", "krbPrincipalType", "1",
				"krbUPEnabled", "false", "randomKey", "true", "KeyVersionNumber", "3"));
		assertEquals(3, new Principal(lc, "cn=jsmith,o=acme").getPrincipalKeyInformation("jsmith@ACME.COM", null).getPrincipalKeyVersion());
		assertEquals("cn=ACME.COM,cn=Kerberos,cn=Security", jsmith.getRealmFDN("jsmith@ACME.COM"));

		// As many names as stored, one of them not stored: refused, both kept. Then one of two names without keys.
		lc.modify("cn=jsmith,o=acme", new LDAPModification(LDAPModification.ADD, new LDAPAttribute("krbPrincipalName", "js@ACME.COM")));
		assertThrows(KerberosException.class, () -> jsmith.delete(new String[] { "js@ACME.COM", "other@ACME.COM" }));
		assertEquals(2, new Principal(lc, "cn=jsmith,o=acme", true).getPrincipalNames(true).length);
		// Strips the keys directly in the directory, so the single-name delete that follows runs
		// on a principal without krbSecretKey.
		lc.modify("cn=jsmith,o=acme", new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbSecretKey")));
		jsmith.delete(new String[] { "js@ACME.COM" });
		assertArrayEquals(new String[] { "jsmith@ACME.COM" }, new Principal(lc, "cn=jsmith,o=acme", true).getPrincipalNames(true));
	}

	@Test
	void passwordPolicyCreateModifyDelete() throws Exception
	{
		String dn = "cn=StrictPolicy,o=acme";
		// The positional arguments, as read back: 30 is max password life, -1 is min differing
		// characters, 10 is min length and 5 is history length. The 1 is not checked here.
		new PasswordPolicy(lc, dn).create(30, 1, -1, 10, 5);
		PasswordPolicy p = new PasswordPolicy(lc, dn, true);
		assertEquals(30, p.getMaxPwdLife(true));
		assertEquals(10, p.getPwdMinLength(true));
		assertEquals(-1, p.getPwdMinDiffChars(true));
		// modify takes attribute names with string values. The next line reads with false and
		// still expects 12, so the test counts on modify keeping the instance's values current.
		p.modify(table("krbPwdMinLength", "12", "krbPwdMinDiffChars", "3"));
		assertEquals(12, p.getPwdMinLength(false));
		assertEquals(3, p.getPwdMinDiffChars(true));
		// History length was not in the modify table and keeps the 5 given at create.
		assertEquals(5, p.getPwdHistoryLength(true));
		p.delete();
		// After delete, constructing with true reads the entry and fails with "Object does not
		// exist".
		assertTrue(assertThrows(KerberosException.class, () -> new PasswordPolicy(lc, dn, true)).getMessage().startsWith("Object does not exist"));
	}

	/** A new KDC serves the realm: the realm lists it and it becomes trustee of the realm's entries. */
	@Test
	void kerberosServiceCreateAndModify() throws Exception
	{
		String dn = "cn=KDC2,o=acme";
		// a second realm over the same subtree, whose rights the first realm already gave
		String other = "cn=OTHER.COM,cn=Kerberos,cn=Security";
		DirectoryStandIn.current().add("dn: " + other, "objectClass: krbRealmContainer", "cn: OTHER.COM", "krbSubTree: o=acme");
		// Arguments: host addresses as address#port, service flags 0, the DNs of both realms, and
		// null.
		new KDCService(lc, dn).create(new String[] { "127.0.0.2#88" }, 0, new String[] { REALM, other }, null);
		assertTrue(Arrays.asList(new Realm(lc, "ACME.COM", true).getKdcServers(true)).contains(dn));
		for (String realm : new String[] { REALM, other })
			assertTrue(Arrays.asList(lc.read(realm).getAttribute("acl").getStringValueArray()).contains("6#subtree#" + dn + "#krbSecretKey"));

		// a realm whose subtree is gone: the rights can't be given, and the new service is taken back
		String gone = "cn=GONE.COM,cn=Kerberos,cn=Security";
		DirectoryStandIn.current().add("dn: " + gone, "objectClass: krbRealmContainer", "cn: GONE.COM", "krbSubTree: o=gone");
		assertThrows(KerberosException.class, () -> new KDCService(lc, "cn=KDC3,o=acme").create(new String[] { "127.0.0.5#88" }, 0, new String[] { gone }, null));
		assertNull(DirectoryStandIn.current().getEntry("cn=KDC3,o=acme"));

		KDCService kdc = new KDCService(lc, dn);
		// The host list is replaced as a whole by the two new addresses, and the flags go from 0
		// to "1".
		kdc.modify(table("krbHostServer", new ArrayList(List.of("127.0.0.3#88", "127.0.0.4#88")), "krbServiceFlags", "1"));
		// Declared as the KerberosService base type, so the getters checked below are the ones
		// every service shares.
		KerberosService back = new KDCService(lc, dn);
		assertArrayEquals(new String[] { "127.0.0.3#88", "127.0.0.4#88" }, back.getHostServer(true));
		assertEquals(1, back.getServiceFlags(true));
		// modify did not touch the realm references, so they still list both realms in the order
		// create was given them.
		assertArrayEquals(new String[] { REALM, other }, back.getRealmReferences(true));
	}
}

/*
 * Exercises the Kerberos principal modify task on one shared session: reading a principal's
 * settings, modifying them, viewing keys, exporting a keytab and refusing bad names.
 * retriveNDSPrincipalConfigs chooses the stylesheet by kind of principal: user, service or
 * foreign. A doModify acts on the principal read last, so every modify here follows a read of the
 * principal it changes. The tests share the directory, and modifies of kuser send the password
 * policy reference back so that later reads still find it.
 */
package com.novell.nps.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.security.krb5.internal.ktab.KeyTab;
import sun.security.krb5.internal.ktab.KeyTabEntry;

class ModifyKrbPrincipalTest
{
	/**
	 * Prefix of every request to this task; nextState and the form fields follow it.
	 */
	static final String TASK = "task com.novell.nps.kerberos.ModifyKrbPrincipal ";
	/**
	 * The service principal's dotted name, percent-encoded, with the dots inside its own name
	 * escaped by a backslash so that only the last dot separates it from the container acme.
	 */
	static final String HOST = "principalFDN=host%2Fwww%5C.acme%5C.com%40ACME%5C.COM.acme";
	static Session s;

	@BeforeAll
	static void open() throws Exception
	{
		s = TestSession.open();
		// A bare request with no nextState must return true before any test runs.
		assertEquals(Boolean.TRUE, s.request(TASK).returned);
	}

	@AfterAll
	static void close()
	{
		s.close();
	}

	@Test
	void showAndModifyUserAndServicePrincipal() throws Exception
	{
		Outcome o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs principalFDN=kuser.acme");
		assertEquals("Kerberos/DisplayUserPrincipalConfigs.jsp", o.template.get("stylesheet"));
		// Principal names come back percent-encoded.
		assertEquals("kuser%40ACME.COM", o.results.getProperty("principalNames"));
		assertEquals("1924991999000", o.results.getProperty("_krbPrincipalExpiration_ms"));
		assertEquals("KrbPwdPolicy.acme", o.results.getProperty("krbPwdPolicyRef"));
		assertEquals("1", o.results.getProperty("KeyCount"));
		// The foreign names field is a comma-separated list encoded twice: %2540 becomes %40 and
		// then @, which gives the two names checked below.
		o = s.request(TASK + "nextState=doModify _krbPrincipalExpiration_ms=1893456000000 EnablePolicyRefHidden=true policyRefObj=KrbPwdPolicy.acme"
				+ " foreignPrincipalNamesHiddenField=ku%2540OTHER.COM%2Ckuser%2540THIRD.COM");
		assertEquals("The Kerberos principal kuser in acme was modified.", o.message());
		// The foreign names are stored in the order the field lists them.
		assertArrayEquals(new String[] { "ku@OTHER.COM", "kuser@THIRD.COM" },
				DirectoryStandIn.current().getEntry("cn=kuser,o=acme").getAttributeValues("krbForeignPrincipalName"));
		// that modify cleared the password policy; a second one sets it again
		o = s.request(TASK + "nextState=doModify _krbPrincipalExpiration_ms=1893456000000 krbPwdPolicyRef=KrbPwdPolicy.acme EnablePolicyRefHidden=true policyRefObj=KrbPwdPolicy.acme");
		assertEquals("The Kerberos principal kuser in acme was modified.", o.message());
		// The dotted policy reference is stored as its LDAP DN.
		assertEquals("cn=KrbPwdPolicy,o=acme", DirectoryStandIn.current().getEntry("cn=kuser,o=acme").getAttributeValue("krbPwdPolicyReference"));
		o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs principalFDN=kuser.acme");
		assertEquals("1893456000000", o.results.getProperty("_krbPrincipalExpiration_ms"));
		assertEquals("KrbPwdPolicy.acme", o.results.getProperty("policyRefObj"));

		o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs " + HOST);
		assertEquals("Kerberos/DisplayNonUserPrincipalConfigs.jsp", o.template.get("stylesheet"));
		// PolicyFlags.n reads "1" or "0" for each ticket flag of the service principal.
		assertEquals("1", o.results.getProperty("PolicyFlags.2"));
		assertEquals("24", o.results.getProperty("policyMaxTicketLife"));
		assertEquals("false", o.results.getProperty("EnablePolicyRef"));
		// a renewable age of 2 days (unit 24 hours) reads back in hours
		o = s.request(TASK + "nextState=doModify EnablePolicyRefHidden=false policyTicketFlags=2 policyTicketFlags=4096"
				+ " policyMaxTicketLife=10 policyMaxTicketLifeF=1 policyMaxRenewableAge=2 policyMaxRenewableAgeF=24");
		assertEquals("success", o.attr("GeneralMsg.MsgType"));
		o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs " + HOST);
		assertEquals("1", o.results.getProperty("PolicyFlags.1"));
		assertEquals("0", o.results.getProperty("PolicyFlags.2"));
		assertEquals("1", o.results.getProperty("PolicyFlags.10"));
		// A maximum ticket life of 10 with unit 1 reads back unchanged as 10.
		assertEquals("10", o.results.getProperty("policyMaxTicketLife"));
		// A renewable age of 2 with unit 24 is 2 × 24 = 48.
		assertEquals("48", o.results.getProperty("policyMaxRenewableAge"));
	}

	@Test
	void viewKeysAndExportKeytab() throws Exception
	{
		Outcome o = s.request(TASK + "nextState=viewPrincipalKeyInfo " + HOST);
		assertEquals("Kerberos/ServicePrincipalKeyInfo.jsp", o.template.get("stylesheet"));
		// Two keys, of the types and the version checked below.
		assertEquals("2", o.results.getProperty("KeyCount"));
		assertEquals("DES3-CBC-SHA1", o.results.getProperty("Key.0.Type"));
		assertEquals("AES128-CTS-HMAC-SHA1_96", o.results.getProperty("Key.1.Type"));
		assertEquals("1", o.results.getProperty("Key.1.Version"));
		assertEquals("host/www.acme.com@ACME.COM", o.results.getProperty("principalNameSelected"));

		o = s.request(TASK + "nextState=exportKey principalName=host%2Fwww.acme.com%40ACME.COM");
		assertEquals("eXpOrTkEy", o.results.getProperty("Export.Key"));
		// o.download is the path of the written keytab, which is read back with the JDK's internal
		// KeyTab parser.
		KeyTabEntry[] entries = KeyTab.getInstance(new File(o.download)).getEntries();
		assertEquals(1, entries.length);
		assertEquals("host/www.acme.com@ACME.COM", entries[0].getService().toString());
		// The exported key keeps the version 1 shown for Key.1.
		assertEquals(1, entries[0].getKey().getKeyVersionNumber().intValue());
		assertEquals(16, entries[0].getKey().getEType());
		// The keytab file is removed so it does not stay behind after the test.
		new File(o.download).delete();
	}

	/** A principal without an expiration still shows its keys. */
	@Test
	void principalWithoutExpirationShowsItsKeys() throws Exception
	{
		Outcome o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs " + HOST);
		assertEquals("2", o.results.getProperty("KeyCount"));
	}

	/** The expiration is written and read in UTC whatever the default time zone. */
	@Test
	void expirationIsUtcInAnyTimeZone() throws Exception
	{
		// The default zone is saved so finally can restore it, because it is global to the JVM
		// that the other tests run in.
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// A zone other than UTC makes any local-time conversion show up as a different stored
			// value.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// This read selects kuser for the modify that follows.
			s.request(TASK + "nextState=retriveNDSPrincipalConfigs principalFDN=kuser.acme");
			Outcome o = s.request(TASK + "nextState=doModify _krbPrincipalExpiration_ms=1924991999000 krbPwdPolicyRef=KrbPwdPolicy.acme EnablePolicyRefHidden=true policyRefObj=KrbPwdPolicy.acme");
			assertEquals("The Kerberos principal kuser in acme was modified.", o.message());
			// The stored value is generalized time ending in Z.
			assertEquals("20301231235959Z", DirectoryStandIn.current().getEntry("cn=kuser,o=acme").getAttributeValue("krbPrincipalExpiration"));
			o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs principalFDN=kuser.acme");
			assertEquals("1924991999000", o.results.getProperty("_krbPrincipalExpiration_ms"));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	/** The foreign principal branch, a missing principal and a name without a container. */
	@Test
	void foreignPrincipalAndBadNames() throws Exception
	{
		// The auxiliary class and a foreign name are added to jdoe directly, so that reading jdoe
		// takes the foreign branch.
		DirectoryStandIn.current().modify("cn=jdoe,o=acme", new Modification(ModificationType.ADD, "objectClass", "krbForeignPrincipalAux"),
				new Modification(ModificationType.ADD, "krbForeignPrincipalName", "jdoe@OTHER.COM"));
		Outcome o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs principalFDN=jdoe.acme");
		assertEquals(Boolean.TRUE, o.returned);
		assertEquals("Kerberos/DisplayForeignPrincipalConfigs.jsp", o.template.get("stylesheet"));

		// No principalFDN at all is sent here.
		assertEquals("No principal was selected.", s.request(TASK + "nextState=retriveNDSPrincipalConfigs").message());
		// Without a dot, kuser has no container part.
		o = s.request(TASK + "nextState=retriveNDSPrincipalConfigs principalFDN=kuser");
		assertEquals(Boolean.FALSE, o.returned);
		assertEquals("The principal name has no container.", o.message());
	}
}

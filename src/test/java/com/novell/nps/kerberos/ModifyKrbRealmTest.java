/*
 * Tests the Kerberos realm modify task for the ACME.COM realm on one shared session. The first
 * request must report the schema extended. SHOW reads the realm's settings, doModify writes a new
 * set, and a second read confirms them. A second test checks that a missing or unknown realm name
 * gives the error message and no RealmName, rather than values left over from an earlier read.
 */
package com.novell.nps.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModifyKrbRealmTest
{
	static final String TASK = "task com.novell.nps.kerberos.ModifyKrbRealm ";
	/**
	 * The realm's dotted name in request form, with the dot inside ACME.COM escaped so the
	 * containers are Kerberos.Security.
	 */
	static final String SHOW = TASK + "nextState=retriveNDSRealmConfigs realmFDN=ACME%5C.COM.Kerberos.Security";
	static Session s;

	@BeforeAll
	static void open() throws Exception
	{
		s = TestSession.open();
		assertEquals("true", s.request(TASK).results.getProperty("SchemaExtended"));
	}

	@AfterAll
	static void close()
	{
		s.close();
	}

	@Test
	void showModifyShowAgain() throws Exception
	{
		Outcome o = s.request(SHOW);
		assertEquals(Boolean.TRUE, o.returned);
		assertEquals("Kerberos/DisplayRealmConfigs.jsp", o.template.get("stylesheet"));
		assertEquals("ACME.COM", o.results.getProperty("RealmName"));
		assertEquals("16", o.results.getProperty("defEncSelected"));
		// Encryption types come back as one string, each value preceded by #.
		assertEquals("#1#3#16#17#18#23", o.results.getProperty("supportedEncTypes"));
		assertEquals("2", o.results.getProperty("SearchScope"));
		assertEquals("acme", o.results.getProperty("SubTree"));
		assertEquals("KDC.acme", o.results.getProperty("KDCServers"));
		assertEquals("KrbPwdPolicy.acme", o.results.getProperty("PolicyReference"));

		// Repeating supportedEncTypes builds the list that reads back as #17#18; the empty
		// LDAPServersHiddenField sends no LDAP servers.
		o = s.request(TASK + "nextState=doModify supportedEncTypes=17 supportedEncTypes=18 defEncSelected=18 SearchScope=1 SubTree=acme"
				+ " LDAPServersHiddenField= KDCServersHiddenField=KDC.acme AdmServersHiddenField=KADMIN.acme PwdServersHiddenField=KPWD.acme"
				+ " PolicyReference=KrbPwdPolicy.acme");
		assertEquals(Boolean.TRUE, o.returned);
		assertEquals("success", o.attr("GeneralMsg.MsgType"));
		assertEquals("ACME.COM", o.attr("GeneralMsg.MsgObject"));

		o = s.request(SHOW);
		assertEquals("18", o.results.getProperty("defEncSelected"));
		assertEquals("#17#18", o.results.getProperty("supportedEncTypes"));
		assertEquals("1", o.results.getProperty("SearchScope"));
		assertEquals("#0#1#2#3#4#5", o.results.getProperty("supportedSaltTypes"));
		assertEquals("KADMIN.acme", o.results.getProperty("AdmServers"));
	}

	/** A realm name that is missing or names no object gives error 19, not another realm's values. */
	@Test
	void missingRealmGivesError() throws Exception
	{
		// A successful read comes first, so a realm left over in the task would show up as a
		// non-null RealmName below.
		s.request(SHOW);
		// The empty string sends no realmFDN at all; the second value names an object that does
		// not exist.
		for (String realm : new String[] { "", " realmFDN=NOPE.Kerberos.Security" })
		{
			Outcome o = s.request(TASK + "nextState=retriveNDSRealmConfigs" + realm);
			assertEquals(Boolean.FALSE, o.returned);
			assertEquals("error", o.attr("GeneralMsg.MsgType"));
			assertEquals("The Kerberos realm could not be read or modified.", o.message());
			assertNull(o.results.getProperty("RealmName"));
		}
	}
}

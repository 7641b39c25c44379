/*
 * Opens ObjectIdPage on directory objects and checks the identity attributes it derives. Key
 * material named like "SSL CertificateIP - SERVER1.acme" yields a key pair name and a server. A
 * user object gets an empty host server. Key material without a host server gets empty values and
 * a note. The tests share one session, and the last test checks that the session stays usable
 * after a page fails.
 */
package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ObjectIdPageTest
{
	static Session s;

	@BeforeAll
	static void open() throws Exception
	{
		s = TestSession.open();
	}

	@AfterAll
	static void close()
	{
		s.close();
	}

	/**
	 * Any LDIF lines given are added to the directory before the page is shown, so a test can seed
	 * the object it then opens.
	 */
	static Outcome show(String object, String... ldif) throws Exception
	{
		if (ldif.length > 0)
			DirectoryStandIn.current().add(ldif);
		return s.request("page com.novell.admin.PKI.ObjectIdPage " + TestCerts.enc(object) + " show");
	}

	@Test
	void keyMaterialShowsServerAndKeyPairName() throws Exception
	{
		Outcome o = show("SSL CertificateIP - SERVER1.acme");
		assertEquals("SSL CertificateIP - SERVER1.acme", o.attr("PKI.Object.DN"));
		assertEquals("NDSPKI:Key Material", o.attr("PKI.Class.Name"));
		assertEquals("SERVER1.acme", o.attr("PKI.Certificate.Server.DN"));
		assertEquals("SSL CertificateIP", o.attr("PKI.KeyPair.Name"));
		assertNull(o.attr("PKI.Certificate.AdditionalInfo"));
		assertNull(o.attr("PKI.Host.Server.DN"));
	}

	@Test
	void plainObjectAndKeyMaterialWithoutHostServer() throws Exception
	{
		Outcome o = show("jdoe.acme");
		assertEquals("jdoe.acme", o.attr("PKI.Object.DN"));
		assertEquals("User", o.attr("PKI.Class.Name"));
		assertEquals("", o.attr("PKI.Host.Server.DN"));
		assertNull(o.attr("PKI.KeyPair.Name"));

		// This key material entry has no hostServer, so the server and key pair fields are empty
		// strings rather than absent.
		o = show("Orphan - SERVER1.acme", "dn: cn=Orphan - SERVER1,o=acme", "objectClass: ndspkiKeyMaterial", "cn: Orphan - SERVER1");
		assertEquals("", o.attr("PKI.Certificate.Server.DN"));
		assertEquals("", o.attr("PKI.KeyPair.Name"));
		assertEquals("The object has no Host Server value.", o.attr("PKI.Certificate.AdditionalInfo"));
	}

	@Test
	void aMissingObjectIsThatRequestsErrorAndTheSessionGoesOn() throws Exception
	{
		// -601 is the code expected in the error for an unknown object, and a later task in the
		// same session must still report the logged-in user.
		assertTrue(s.request("page com.novell.admin.PKI.ObjectIdPage nowhere.acme show").error.contains("-601"));
		assertEquals("admin.acme", s.request("task com.novell.admin.nmas.SelectUserTask nextState=initialState").results.getProperty("LoggedInUserDN"));
	}
}

/*
 * Checks the LDAP server connections page against the test directory. A save followed by show must
 * read back what was written, and empty fields must remove attributes. Saves the server cannot use
 * must fail without changing the entry or the session's dev.History. Each test opens its own
 * session and closes it in finally.
 */
package com.novell.admin.ldap;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerConnectionsPageTest
{
	static final String PAGE = "page com.novell.admin.ldap.ServerConnectionsPage LDAP+Server+-+SERVER1.acme ";
	/**
	 * The form key is FIELD + ldapTLSTrustedRootContainer with '$' encoded as %24, while result
	 * properties use the raw '$' of FIELD.
	 */
	static final String ROOTS = "eDir%24target%24ldapTLSTrustedRootContainer=";
	static final String FIELD = "eDir$target$";

	@Test
	void showAndSaveConnections() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(PAGE + "show");
			assertNull(o.error);
			assertEquals("389", o.results.getProperty(FIELD + "LDAP TCP Port"));
			assertEquals("SSL CertificateIP", o.results.getProperty(FIELD + "LDAP:keyMaterialName"));

			// The value decodes to <value> Trusted Roots.Security </value>, and the inner spaces
			// are gone on show; the lowercase sslKey is still accepted for the key material shown
			// as SSL CertificateIP.
			o = s.request(PAGE + "save " + ROOTS + "%3Cvalue%3E+Trusted+Roots.Security+%3C%2Fvalue%3E sslCertIsDirty=true sslKey=ssl+certificateip noOfThreads=4");
			assertNull(o.error);
			assertEquals(List.of("Trusted Roots.Security"), s.attribute("dev.History"));
			o = s.request(PAGE + "show");
			assertEquals("<value>Trusted Roots.Security</value>", o.results.getProperty(FIELD + "ldapTLSTrustedRootContainer"));
			assertEquals("4", o.results.getProperty(FIELD + "ldapLBURPNumWriterThreads"));

			// Empty values remove both attributes instead of storing blanks.
			o = s.request(PAGE + "save " + ROOTS + " noOfThreads=");
			assertNull(o.error);
			o = s.request(PAGE + "show");
			assertNull(o.results.getProperty(FIELD + "ldapLBURPNumWriterThreads"));
			assertNull(o.results.getProperty(FIELD + "ldapTLSTrustedRootContainer"), "an empty field deletes the attribute");
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void refusesWhatTheServerCannotUse() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			DirectoryStandIn.current().add("dn: cn=EDGE,o=acme", "objectClass: ncpServer", "cn: EDGE");
			DirectoryStandIn.current().add("dn: cn=Edge Cert - EDGE,o=acme", "objectClass: ndspkiKeyMaterial", "cn: Edge Cert - EDGE", "hostServer: cn=EDGE,o=acme");
			// The LDIF snapshot is taken before the three refused saves and must match afterwards,
			// so none of them writes anything.
			String before = DirectoryStandIn.current().getEntry("cn=LDAP Server - SERVER1,o=acme").toLDIFString();

			// a key material object of another server
			Outcome o = s.request(PAGE + "save " + ROOTS + " sslCertIsDirty=true sslKey=Edge+Cert noOfThreads=4");
			assertEquals("PageException: The LDAP settings could not be saved: The server certificate is not one of the key material objects of this server.", o.error);

			// A non-numeric thread count is refused, and the error names the value.
			o = s.request(PAGE + "save " + ROOTS + " noOfThreads=four");
			assertTrue(o.error.startsWith("PageException: The LDAP settings could not be saved: An error occurred: ") && o.error.contains("four"), o.error);

			// an object that is no trusted root container stays out of the history; a name of no object is refused
			o = s.request(PAGE + "save " + ROOTS + "%3Cvalue%3Eadmin.acme%3C%2Fvalue%3E%3Cvalue%3ENowhere.acme%3C%2Fvalue%3E");
			assertTrue(o.error.startsWith("PageException: The LDAP settings could not be saved: An error occurred: No such object: Nowhere.acme"), o.error);
			assertNull(s.attribute("dev.History"));
			assertEquals(before, DirectoryStandIn.current().getEntry("cn=LDAP Server - SERVER1,o=acme").toLDIFString());
		}
		finally
		{
			s.close();
		}
	}
}

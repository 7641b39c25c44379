/*
 * Seeds distribution point entries holding the test CRL into the session's directory and opens
 * CRLPropertiesPage on each one. The tests check the decoded issuer, algorithm, version and count,
 * and the serial, reason and dates of each revoked entry. One session is opened before all tests
 * of the class and closed after them. Each test adds its own entry under a distinct name, because
 * the entries stay in the shared directory.
 */
package com.novell.admin.PKI;

import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Entry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CRLPropertiesPageTest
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

	/** Shows a new distribution point "name" under o=acme holding the test CRL in the attribute. */
	static Outcome show(String name, String attribute) throws Exception
	{
		// The entry is built as cn=name,o=acme, and the page is asked for its dotted form,
		// name.acme.
		Entry e = new Entry("cn=" + name + ",o=acme");
		e.addAttribute("objectClass", "top", "cRLDistributionPoint");
		e.addAttribute("cn", name);
		e.addAttribute(attribute, CRL);
		DirectoryStandIn.current().add(e);
		return s.request("page com.novell.admin.PKI.CRLPropertiesPage " + enc(name + ".acme") + " show");
	}

	@Test
	void listsRevokedEntriesWithReasons() throws Exception
	{
		Outcome o = show("Root CRL", "ndspkiCertificateRevocationList");
		assertNull(o.error);
		assertEquals("true", o.attr("PKI.Certificate.Available"));
		assertEquals("CN=Root CRL.O=acme", o.attr("PKI.FullyTyped.Name"));
		assertEquals("O=acme, CN=Test Root", o.attr("PKI.Issuer.DN"));
		assertEquals("SHA256withRSA", o.attr("PKI.Signature.Algorithm"));
		assertEquals("2", o.attr("PKI.Version"));
		assertEquals("2", o.attr("PKI.NumRevokedCertificates"));
		assertEquals("1234", o.attr("PKI.0.SerialNumber"));
		assertEquals("Key compromise", o.attr("PKI.0.Reason"));
		assertEquals("false", o.attr("PKI.0.InvalidityDateProvided"));
		assertEquals("Not provided", o.attr("PKI.0.InvalidityDate"));
		// Dates are expected at whole-second precision: NOW - 30000 is cut to a multiple of 1000
		// ms, so a value of 1234567 would become 1234000.
		assertEquals(Long.toString((NOW - 30000) / 1000 * 1000), o.attr("PKI.0.RevocationDate"));
		assertEquals("99", o.attr("PKI.1.SerialNumber"));
		assertEquals("Superseded", o.attr("PKI.1.Reason"));
		assertEquals("true", o.attr("PKI.1.InvalidityDateProvided"));
		// The invalidity date is NOW cut to the second, minus 7200000 ms, which is two hours.
		assertEquals(Long.toString(NOW / 1000 * 1000 - 7200000), o.attr("PKI.1.InvalidityDate"));
	}

	@Test
	void readsTheStandardAttributeWhenTheStreamIsAbsent() throws Exception
	{
		// Here the CRL sits only in certificateRevocationList, and the page is still expected to
		// find it and count its two entries.
		Outcome o = show("Standard CRL", "certificateRevocationList");
		assertNull(o.error);
		assertEquals("true", o.attr("PKI.Certificate.Available"));
		assertEquals("2", o.attr("PKI.NumRevokedCertificates"));
	}
}

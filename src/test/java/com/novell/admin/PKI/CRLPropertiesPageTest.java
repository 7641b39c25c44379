package com.novell.admin.PKI;

import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Entry;

import org.junit.jupiter.api.Test;

/** The runner keeps one page instance per class and the page reads its object once: one session per object. */
class CRLPropertiesPageTest
{
	static Outcome show(String attribute) throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Entry e = new Entry("cn=Root CRL,o=acme");
			e.addAttribute("objectClass", "top", "cRLDistributionPoint");
			e.addAttribute("cn", "Root CRL");
			e.addAttribute(attribute, CRL);
			DirectoryStandIn.connection().add(e);
			return s.request("page com.novell.admin.PKI.CRLPropertiesPage " + enc("Root CRL.acme") + " show");
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void listsRevokedEntriesWithReasons() throws Exception
	{
		Outcome o = show("ndspkiCertificateRevocationList");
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
		assertEquals(Long.toString((NOW - 30000) / 1000 * 1000), o.attr("PKI.0.RevocationDate"));
		assertEquals("99", o.attr("PKI.1.SerialNumber"));
		assertEquals("Superseded", o.attr("PKI.1.Reason"));
		assertEquals("true", o.attr("PKI.1.InvalidityDateProvided"));
		assertEquals(Long.toString(NOW / 1000 * 1000 - 7200000), o.attr("PKI.1.InvalidityDate"));
	}

	@Test
	void readsTheStandardAttributeWhenTheStreamIsAbsent() throws Exception
	{
		Outcome o = show("certificateRevocationList");
		assertNull(o.error);
		assertEquals("true", o.attr("PKI.Certificate.Available"));
		assertEquals("2", o.attr("PKI.NumRevokedCertificates"));
	}
}

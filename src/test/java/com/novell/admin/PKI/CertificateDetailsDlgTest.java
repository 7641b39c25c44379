/*
 * Tests the CertificateDetailsDlg task in two steps. InvokeDlg decodes a certificate into field
 * attributes and a numbered extension list. InvokeExtensionDetailsDlg, given an OID in brace form,
 * then fills the detail attributes of that extension from the certificate invoked last. Both tests
 * share one session, so the latest invoke decides what each extension request reads. Later
 * extension requests are also checked to clear the rows left by earlier ones.
 */
package com.novell.admin.PKI;

import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateDetailsDlgTest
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
	 * Sends the text percent-encoded as the certificate parameter; when it cannot be decoded,
	 * returned is false.
	 */
	static Outcome invoke(String cert) throws Exception
	{
		return s.request("task com.novell.admin.PKI.CertificateDetailsDlg PKI.action=InvokeDlg PKI.Certificate.Base64Certificate=" + enc(cert));
	}

	/**
	 * The OID is written as in the extension list, for example {2 5 29 15}, and refers to the
	 * certificate from the latest invoke.
	 */
	static Outcome extension(String oid) throws Exception
	{
		return s.request("task com.novell.admin.PKI.CertificateDetailsDlg PKI.action=InvokeExtensionDetailsDlg PKI.Extension.OID=" + enc(oid));
	}

	@Test
	void fieldsThenEachExtension() throws Exception
	{
		Outcome o = invoke(pem(LEAF_CERT, "CERTIFICATE"));
		assertEquals(Boolean.TRUE, o.returned);
		assertEquals("PKI.CertificateDetailsDlg", o.template.get("merge"));
		assertEquals("3", o.attr("PKI.Certificate.Version"));
		assertEquals("1234", o.attr("PKI.Certificate.SerialNumber"));
		assertEquals("RSA", o.attr("PKI.Certificate.Key.Type"));
		assertEquals("1024", o.attr("PKI.Certificate.RSA.Key.Size"));
		assertEquals("010001", o.attr("PKI.Certificate.Exponent"));
		assertEquals("SHA 256-RSA (SHA2)", o.attr("PKI.Certificate.Signature.Algorithm"));
		// Dots inside a name value are escaped with a backslash because the dot separates name
		// parts; the Java literal doubles each backslash.
		assertEquals("O=acme.CN=www\\.acme\\.test", o.attr("PKI.Certificate.Subject"));
		assertEquals("O=acme.CN=Test Root", o.attr("PKI.Certificate.Issuer.Name"));
		assertTrue(o.attr("PKI.Certificate.EffectiveDate").endsWith(" UTC"));
		// Five extensions are listed from index 0: index 0 is key usage and critical, and index 3
		// is extended key usage and not critical.
		assertEquals("5", o.attr("PKI.NumExtensions"));
		assertEquals("{2 5 29 15}", o.attr("PKI.Extension.0.Extension.OID"));
		assertEquals("Key usage", o.attr("PKI.Extension.0.Type"));
		assertEquals("Yes", o.attr("PKI.Extension.0.Critical"));
		assertEquals("No", o.attr("PKI.Extension.3.Critical"));
		assertEquals("Extended key usage", o.attr("PKI.Extension.3.Type"));

		o = extension("{2 5 29 15}");
		assertEquals("Yes", o.attr("PKI.Key.Usage.Digital.Signature"));
		assertEquals("Yes", o.attr("PKI.Key.Usage.Key.Enchipherment"));
		assertEquals("No", o.attr("PKI.Key.Usage.Certificate.Signing"));
		assertEquals("Extension: {2 5 29 15}", o.attr("PKI.Default.Extension.Title"));
		// Besides the decoded flags, the raw extension value is shown in hex.
		assertEquals("030205A0", o.attr("PKI.Default.Extension.Key.Id.Value"));

		// The leaf gives NO in row 0 and Unlimited in row 1, while the root invoked later gives
		// YES in row 0.
		o = extension("{2 5 29 19}");
		assertEquals("NO", o.attr("PKI.Basic.Constraints.0.Value"));
		assertEquals("Unlimited", o.attr("PKI.Basic.Constraints.1.Value"));

		o = extension("{2 5 29 17}");
		assertEquals("2", o.attr("PKI.Subject.Alternative.Names.NumNames"));
		assertEquals("DNS name", o.attr("PKI.Subject.Alternative.Names.0.Type"));
		assertEquals("www.acme.test", o.attr("PKI.Subject.Alternative.Names.0.Name"));
		assertEquals("E-mail address", o.attr("PKI.Subject.Alternative.Names.1.Type"));
		assertEquals("web@acme.test", o.attr("PKI.Subject.Alternative.Names.1.Name"));

		// The usage count has its own key; rows of an earlier extension do not stay.
		o = extension("{2 5 29 37}");
		assertEquals("2", o.attr("PKI.ExtKeyUsage.Count"));
		assertEquals("Yes", o.attr("PKI.ExtKeyUsage.ServerAuth"));
		assertEquals("Yes", o.attr("PKI.ExtKeyUsage.ClientAuth"));
		assertNull(o.attr("PKI.ExtKeyUsage.Any"));
		assertNull(o.attr("PKI.CRL.Distribution.Point.Count"));
		assertNull(o.attr("PKI.Subject.Alternative.Names.NumNames"));

		o = extension("{2 5 29 31}");
		assertEquals("1", o.attr("PKI.CRL.Distribution.Point.Count"));
		assertEquals("http://ca.acme.test/root.crl", o.attr("PKI.CRL.Distribution.Point.0"));

		// Invoking the root replaces the certificate that extension requests read, so the same OID
		// now reports YES.
		invoke(pem(ROOT_CERT, "CERTIFICATE"));
		assertEquals("YES", extension("{2 5 29 19}").attr("PKI.Basic.Constraints.0.Value"));
	}

	@Test
	void badInputSetsNothing() throws Exception
	{
		// Text that cannot be decoded as a certificate gives returned false and sets no extension
		// count.
		Outcome o = invoke("not*a*certificate");
		assertEquals(Boolean.FALSE, o.returned);
		assertNull(o.attr("PKI.NumExtensions"));

		// OTHER_CERT decodes but has no key usage extension, so asking for that extension fails
		// and sets no usage rows.
		invoke(pem(OTHER_CERT, "CERTIFICATE"));
		o = extension("{2 5 29 15}");
		assertEquals(Boolean.FALSE, o.returned, "the certificate has no key usage");
		assertNull(o.attr("PKI.Key.Usage.Digital.Signature"));
	}
}

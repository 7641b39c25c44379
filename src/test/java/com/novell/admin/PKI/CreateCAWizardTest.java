/*
 * Walks the CreateCAWizard through its pages by sending navigation requests in page order. It then
 * checks the CA entry and certificate written to the directory, and the certificate pages that
 * show them. Each test opens its own session, and ok asserts that each step returned without
 * error, so a step sent out of order fails right there. The first test also exports the directory
 * to LDIF and reopens a session from it, to check the second run that goes on to CRL
 * configuration. The other tests cover unticking the critical flag after Back and importing the CA
 * from PKCS#12.
 */
package com.novell.admin.PKI;

import static com.novell.admin.PKI.OrgCA.*;
import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.admin.sharedcontentv1.Base64;
import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** CreateCAWizard's walks and the CA's certificate pages. */
class CreateCAWizardTest
{
	/**
	 * Custom walk through the key, constraints, parameters, CRL and finish pages, followed by
	 * checks on the certificate and on both certificate pages.
	 */
	@Test
	void customWalkMakesTheCAAndItsPagesShowIt() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			ok(s, INVOKE);
			// Choosing Custom on the main page leads to the key page, and the merge template names
			// the page that comes next.
			assertEquals("PKI.CreateCertWizKeyPg", ok(s, WIZ + "MainPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Selected.Server.Name=SERVER1.acme"
					+ " PKI.NDSObjectName=Test%20CA PKI.Creation.Method=Custom").template.get("merge"));
			// Digital signature, certificate signing and CRL signing are ticked, and key usage is
			// marked critical.
			ok(s, WIZ + "KeyPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Key.Size=1024 PKI.Key.Usage.Digital=true"
					+ " PKI.Key.Usage.CertSigning=true PKI.Key.Usage.CRLSigning=true PKI.Set.Extension.Critical=true PKI.Key.Allow=true");
			// A Restriction path length of 2 becomes the basic constraints value checked below,
			// and this outcome's default date strings are passed to ParmsPg as they are.
			Outcome o = ok(s, WIZ + "ConstraintsPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Path.Length.Type=Restriction PKI.Path.Length=2");
			assertEquals("PKI.CreateCertWizParmsPg", o.template.get("merge"));
			// The subject is a dotted name with a leading dot, and it comes back in X.500 form as
			// OU=Test CA,O=acme.
			ok(s, WIZ + "ParmsPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.SubjectName=" + enc(".O=acme.OU=Test CA")
					+ " PKI.SignatureAlgorithm=" + enc("SHA 256-RSA (SHA2)") + " PKI.EffDateString=" + o.attr("PKI.EffDateString")
					+ " PKI.ExpDateString=" + o.attr("PKI.ExpDateString"));
			assertEquals("PKI.CreateCertWizFinishPg", ok(s, WIZ + "CRLConfigPg Wiz_Hidden_PB_Navigation=WizPB_Next").template.get("merge"));
			o = ok(s, WIZ + "FinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish");
			assertEquals("PKI.SwitchTask", o.template.get("merge"));
			assertEquals("Test CA.Security", o.attr("PKI.Target.Object"));

			// The Security container records the new CA's DN in ndspkiTreeCADN.
			assertEquals("cn=Test CA,cn=Security", DirectoryStandIn.current().getEntry("cn=Security").getAttributeValue("ndspkiTreeCADN"));
			X509Certificate c = cert("Test CA");
			// Verifying with its own public key shows that the certificate is self-signed.
			c.verify(c.getPublicKey());
			assertEquals("OU=Test CA,O=acme", c.getSubjectX500Principal().getName());
			assertEquals(2, c.getBasicConstraints());
			// The key usage array follows X.509 bit order: bit 0 is digital signature, bit 5 is
			// certificate signing and bit 6 is CRL signing, which match the three boxes ticked.
			assertEquals("[true, false, false, false, false, true, true, false, false]", Arrays.toString(c.getKeyUsage()));
			assertTrue(c.getCriticalExtensionOIDs().contains("2.5.29.15"), "key usage marked critical");
			assertEquals("SHA256withRSA", c.getSigAlgName());

			// Both pages must show the same subject, issuer, status, expiry in ms and encoded
			// certificate for this self-signed CA.
			for (String page : new String[] { "PublicKeyCertificatePage", "SelfSignedCertificatePage" })
			{
				o = s.request("page com.novell.admin.PKI." + page + " " + enc("Test CA.Security") + " show");
				assertNull(o.error);
				assertEquals("OU=Test CA.O=acme", o.attr("PKI.Subject.Name"));
				assertEquals("OU=Test CA.O=acme", o.attr("PKI.Issuer.Name"));
				assertEquals("Organizational CA", o.attr("PKI.Certificate.Status"));
				assertEquals(Long.toString(c.getNotAfter().getTime()), o.attr("PKI.Expiration.Date"));
				assertArrayEquals(c.getEncoded(), Base64.decodeCert(o.attr("PKI.Certificate.Base64Certificate")));
			}

			// A second run in a new console session: the wizard sees the CA and opens on the CRL page.
			File ldif = File.createTempFile("pki-ca", ".ldif");
			ldif.deleteOnExit();
			// Exporting the directory lets the reopened session start with the CA already in
			// place.
			DirectoryStandIn.current().exportToLDIF(ldif.getPath(), true, true);
			s.close();
			// From here on, s is the new session, and the finally block closes it; the first
			// session was closed just above.
			s = TestSession.open(ldif.getPath());
			o = ok(s, INVOKE);
			assertEquals("PKI.CreateCertWizCRLConfigPg", o.template.get("Wiz.MergeFile"));
			assertEquals("true", o.attr("caAlreadyExists"));
			assertEquals("[http://127.0.0.1, http://localhost]", o.attr("distPtList"));

			// That page then sets up a CRL configuration for the CA, with the first distribution point.
			String dir = ldif.getParent() + File.separator;
			o = ok(s, WIZ + "CRLConfigPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.SetupCRL=on PKI.CRL.Name=Main distPt0=on PKI.CRL.FilePath=" + enc(dir));
			// The summary pairs labels with values: the point gets /crl/Main.crl appended, and the
			// file path is the folder followed by Main.crl.
			assertEquals("[CRL name, Main, Distribution point, http://127.0.0.1/crl/Main.crl, CRL file, " + dir + "Main.crl]", o.attr("PKI.CRLParamList"));
			assertEquals("PKI.SwitchTask", ok(s, WIZ + "FinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish").template.get("merge"));
			// The configuration entry is named after the CRL with " - Configuration" added, under
			// the CRL Container.
			assertArrayEquals(new String[] { "http://127.0.0.1/crl/Main.crl" }, DirectoryStandIn.current()
					.getEntry("cn=Main - Configuration,cn=CRL Container,cn=Security").getAttributeValues("ndspkiDistributionPointURL"));
			File crl = new File(dir + "Main.crl");
			crl.deleteOnExit();
			// The written CRL file must parse and name the CA as its issuer.
			assertEquals(c.getSubjectX500Principal(), ((X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new FileInputStream(crl))).getIssuerX500Principal());
		}
		finally
		{
			s.close();
		}
	}

	/**
	 * Ticks critical on the key page, goes back from the constraints page and sends the key page
	 * again without it. The certificate must follow the later submission.
	 */
	@Test
	void untickingCriticalAfterBackGivesANonCriticalKeyUsage() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			ok(s, INVOKE);
			ok(s, WIZ + "MainPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Selected.Server.Name=SERVER1.acme PKI.NDSObjectName=Test%20CA PKI.Creation.Method=Custom");
			// The critical option is appended only to the first submission of this line.
			String key = WIZ + "KeyPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Key.Size=1024 PKI.Key.Usage.CertSigning=true PKI.Key.Allow=true";
			ok(s, key + " PKI.Set.Extension.Critical=true");
			ok(s, WIZ + "ConstraintsPg Wiz_Hidden_PB_Navigation=WizPB_Back");
			ok(s, key);
			Outcome o = ok(s, WIZ + "ConstraintsPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Path.Length.Type=Restriction PKI.Path.Length=2");
			ok(s, WIZ + "ParmsPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.SubjectName=" + enc(".O=acme.OU=Test CA")
					+ " PKI.SignatureAlgorithm=" + enc("SHA 256-RSA (SHA2)") + " PKI.EffDateString=" + o.attr("PKI.EffDateString")
					+ " PKI.ExpDateString=" + o.attr("PKI.ExpDateString"));
			ok(s, WIZ + "CRLConfigPg Wiz_Hidden_PB_Navigation=WizPB_Next");
			assertEquals("PKI.SwitchTask", ok(s, WIZ + "FinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish").template.get("merge"));
			assertFalse(cert("Test CA").getCriticalExtensionOIDs().contains("2.5.29.15"), "key usage not critical");
		}
		finally
		{
			s.close();
		}
	}

	/**
	 * A wrong password fails first and creates no entry. The main page is then sent again, and the
	 * right password creates the CA with the root certificate unchanged.
	 */
	@Test
	void importsTheCAFromPkcs12() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			byte[] p12 = p12(ROOT_KEYS, ROOT_CERT, "pw");
			ok(s, INVOKE);
			String main = WIZ + "MainPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Selected.Server.Name=SERVER1.acme PKI.NDSObjectName=Imported PKI.Creation.Method=Import";
			assertEquals("PKI.CreateCertWizImportPkcs12Pg", ok(s, main).template.get("merge"));
			String finish = WIZ + "ImportPkcs12Pg Wiz_Hidden_PB_Navigation=WizPB_Finish PKI.Filename.tempFile=";

			// Each attempt uploads the PKCS#12 bytes again.
			Outcome o = s.request(finish + enc(upload(p12)) + " PKI.Password=wrong");
			assertEquals(Boolean.FALSE, o.returned);
			// The error code is checked in the message and in the detail page name, not its
			// wording.
			assertTrue(o.message().contains("-1201"), o.message());
			assertEquals("pki_fffffb4f.htm", o.attr("GeneralMsg.Error.Detail"));
			assertNull(DirectoryStandIn.current().getEntry("cn=Imported,cn=Security"));

			// The main page is sent again before the retry, which enters the import branch anew.
			ok(s, main);
			o = ok(s, finish + enc(upload(p12)) + " PKI.Password=pw");
			assertEquals("PKI.SwitchTask", o.template.get("merge"));
			assertEquals("Imported.Security", o.attr("PKI.Target.Object"));
			assertArrayEquals(ROOT_CERT, DirectoryStandIn.current().getEntry("cn=Imported,cn=Security").getAttributeValueBytes("ndspkiPublicKeyCertificate"));
			assertEquals("cn=Imported,cn=Security", DirectoryStandIn.current().getEntry("cn=Security").getAttributeValue("ndspkiTreeCADN"));
		}
		finally
		{
			s.close();
		}
	}
}

/*
 * Drives the user-certificate wizards and pages through request strings on one session per test,
 * then checks both the page attributes and what lands in the test directory. Certificates are read
 * back from the user's ndspkiUserCertificateInfo values and verified with the public key of the CA
 * certificate that cert returns. A wizard step is built by appending an action and panel fields to
 * a task prefix. Each step relies on the wizard state left by the one before, so the order of
 * requests within a test matters.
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.CRLReason;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** User certificates: CreateUserCertWizard, CreateBulkUserCertWizard, UserCertificatesPage, ViewUserCertificates; IssueCertWizard; RevokeCertWizard. */
class UserCertificateTest
{
	/**
	 * Task prefixes end at PKI.action=, so the action name follows directly, as in USER +
	 * "InvokeWizard ...".
	 */
	static final String USER = "task com.novell.admin.PKI.CreateUserCertWizard PKI.action=";
	static final String BULK = "task com.novell.admin.PKI.CreateBulkUserCertWizard PKI.action=";
	/**
	 * The panel suffix is appended with no space, so NAV + "MainPg" gives
	 * Wiz_Hidden_PanelID=PKI.CreateCertWizMainPg, and the fields after it are that panel's input.
	 */
	static final String NAV = "HandleNavigation Wiz_Hidden_PB_Navigation=WizPB_Next Wiz_Hidden_PanelID=PKI.CreateCertWiz";
	static final String JDOE = "page com.novell.admin.PKI.UserCertificatesPage jdoe.acme ";
	/**
	 * Opened fresh and passed to create before each test and closed after it, so no wizard state
	 * carries over between tests.
	 */
	Session s;

	@BeforeEach
	void open() throws Exception
	{
		s = TestSession.open();
		create(s);
	}

	@AfterEach
	void close()
	{
		s.close();
	}

	Outcome invoke(String user) throws Exception
	{
		// The same name goes in as both DN and typed name; the outcome is returned unchecked so
		// that tests can assert a refused invocation.
		return s.request(USER + "InvokeWizard PKI.User.DN=" + enc(user) + " PKI.FullyTyped.Name=" + enc(user));
	}

	/** The Standard walk for jdoe's certificate "mine". */
	void mine() throws Exception
	{
		invoke("jdoe.acme");
		// With Standard, Finish comes right after MainPg, unlike the Custom walk through KeyPg and
		// ParmsPg.
		ok(s, USER + NAV + "MainPg PKI.Certificate.Nickname=mine PKI.Creation.Method=Standard PKI.Selected.Server.Name=SERVER1");
		ok(s, USER + "HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWizFinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish");
	}

	/** The user's certificates as the certificate service stores them: certificate (DER) by nickname. */
	static List<String[]> stored(String dn) throws Exception
	{
		List<String[]> l = new ArrayList<String[]>();
		String[] v = DirectoryStandIn.current().getEntry(dn).getAttributeValues("ndspkiUserCertificateInfo");
		// The null check in the loop condition turns an absent attribute into an empty list; each
		// value is split on '#', with field 2 holding the base64 certificate and field 5 the
		// nickname.
		for (int i = 0; null != v && i < v.length; i++)
			l.add(v[i].split("#"));
		return l;
	}

	static X509Certificate first(String dn) throws Exception
	{
		// Decodes field 2 of the first stored value, and throws IndexOutOfBoundsException when the
		// user has none.
		return x509(java.util.Base64.getDecoder().decode(stored(dn).get(0)[2]));
	}

	@Test
	void createUserCertWizard() throws Exception
	{
		assertEquals(Boolean.TRUE, invoke("jdoe.acme").returned);
		// Custom creation moves on to the key page instead of the finish page.
		assertEquals("PKI.CreateCertWizKeyPg", ok(s, USER + NAV + "MainPg PKI.Certificate.Nickname=mail PKI.Creation.Method=Custom PKI.Selected.Server.Name=SERVER1").template.get("merge"));
		Outcome o = ok(s, USER + NAV + "KeyPg PKI.Key.Size=1024 PKI.Key.Usage.Digital=true PKI.Key.Allow=on"
				+ " ExtendedKeyUsage=on PKI.ExtKeyUsage.Type=User ExtendedKeyUsage_UserAuth=on ExtendedKeyUsage_EMailProtection=on");
		assertEquals("", o.attr("PKI.EmailAddress"), "jdoe has no address yet");
		// The dates are the wizard's own defaults sent back unchanged; the subject is typed in
		// dotted form and comes back in comma form, and %40 is the encoded at sign.
		ok(s, USER + NAV + "ParmsPg PKI.SubjectName=" + enc(".CN=jdoe.O=acme") + " PKI.SignatureAlgorithm=" + enc("SHA 256-RSA (SHA2)")
				+ " PKI.EffDateString=" + o.attr("PKI.EffDateString") + " PKI.ExpDateString=" + o.attr("PKI.ExpDateString") + " PKI.EmailAddress=jdoe%40acme.test");
		o = ok(s, USER + "HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWizFinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish");
		assertEquals("PKI.CreateCertWizResultsPg", o.template.get("merge"));
		assertEquals("Success", o.attr("PKI.Result.0.Value"));

		assertEquals("mail", stored("cn=jdoe,o=acme").get(0)[5]);
		X509Certificate c = first("cn=jdoe,o=acme");
		c.verify(cert("AcmeCA").getPublicKey());
		assertEquals("CN=jdoe,O=acme", c.getSubjectX500Principal().getName());
		// The email address from ParmsPg is the only alternative name, and the wizard also writes
		// it to the user's mail attribute.
		assertEquals("[[1, jdoe@acme.test]]", c.getSubjectAlternativeNames().toString());
		assertEquals("[1.3.6.1.5.5.7.3.2, 1.3.6.1.5.5.7.3.4]", c.getExtendedKeyUsage().toString());
		assertEquals("jdoe@acme.test", DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("mail"));

		invoke("jdoe.acme");
		// Reusing the nickname is refused at MainPg even with Standard, where the first
		// certificate used Custom; it shows as returned FALSE, not an exception.
		o = s.request(USER + NAV + "MainPg PKI.Certificate.Nickname=mail PKI.Creation.Method=Standard PKI.Selected.Server.Name=SERVER1");
		assertEquals(Boolean.FALSE, o.returned);
		assertTrue(o.message().endsWith("A certificate with this nickname already exists."), o.message());

		// A user with no NCP server in its container or above has no key generation server.
		DirectoryStandIn.current().add("dn: cn=svc,cn=Security", "objectClass: inetOrgPerson", "cn: svc", "sn: Service");
		o = invoke("svc.Security");
		assertEquals(Boolean.FALSE, o.returned);
		assertTrue(o.message().endsWith("No key Generation servers available"), o.message());
	}

	/** Polls the results page until the background work is done. */
	Outcome results() throws Exception
	{
		Outcome o = null;
		// Sends up to 300 requests 100 ms apart, about 30 s in all; the first pass always runs
		// because o starts null, the sleep in the update part follows every request including the
		// last, and an unfinished outcome is still returned for the caller's asserts to fail on.
		for (int i = 0; i < 300 && (null == o || !"true".equals(o.attr("PKI.ProcessComplete"))); i++, Thread.sleep(100))
			o = ok(s, BULK + "RefreshResults");
		return o;
	}

	@Test
	void bulkWizardForTwoUsers() throws Exception
	{
		ok(s, BULK + "InvokeWizard");
		String select = BULK + NAV + "UserSelectionPg PKI.Selected.User.List=" + enc("jdoe.acme,jsmith.acme");
		String main = BULK + NAV + "MainPg PKI.Certificate.Nickname=bulk PKI.Creation.Method=Standard PKI.Selected.Server.Name=SERVER1";
		String finish = BULK + "HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWizFinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish";
		// One key generation server is offered for the two selected users.
		assertEquals("1", ok(s, select).attr("PKI.NumServers"));
		ok(s, main);
		assertEquals("PKI.CreateCertWizResultsPg", ok(s, finish).template.get("merge"));
		Outcome o = results();
		// Result rows follow the selection order, 0 for the first user and 1 for the second.
		assertEquals("jdoe.acme", o.attr("PKI.Result.0.ObjName"));
		assertEquals("Success", o.attr("PKI.Result.0.Value"));
		assertEquals("Success", o.attr("PKI.Result.1.Value"));
		assertEquals("CN=jdoe,O=acme", first("cn=jdoe,o=acme").getSubjectX500Principal().getName());
		assertEquals("[[1, jsmith@acme.test]]", first("cn=jsmith,o=acme").getSubjectAlternativeNames().toString());

		// Again: jdoe has the nickname; jsmith is deleted after the selection, so its own failure is reported.
		ok(s, select);
		ok(s, main);
		DirectoryStandIn.current().delete("cn=jsmith,o=acme");
		ok(s, finish);
		o = results();
		// One user's failure does not stop the other's row, and each row carries its own cause.
		assertEquals("Failed: bulk already exists", o.attr("PKI.Result.0.Value"));
		assertTrue(o.attr("PKI.Result.1.Value").contains("No such object: jsmith.acme"), o.attr("PKI.Result.1.Value"));
	}

	@Test
	void listedDeletedAndViewed() throws Exception
	{
		mine();
		String dlg = "task com.novell.admin.PKI.ImportCertificateDlg PKI.action=";
		ok(s, dlg + "InvokeDlg PKI.Object.DN=jdoe.acme PKI.Certificate.Type=UserCertificate");
		// Imports the leaf from a temporary file under nickname outside; unlike the wizard-made
		// certificate, it has no private key in the directory.
		ok(s, dlg + "DoImport PKI.Certificate.Nickname=outside PKI.Filename=leaf.der PKI.Filename.tempFile=" + enc(upload(LEAF_CERT)));

		Outcome o = s.request(JDOE + "show");
		// Rows keep creation order, with the wizard certificate at 0 and the import at 1.
		assertEquals("2", o.attr("PKI.NumCertificates"));
		assertEquals("mine", o.attr("PKI.0.Nickname"));
		assertEquals("Normal", o.attr("PKI.0.Status"));
		assertEquals("true", o.attr("PKI.0.PrivateKey.Present"));
		assertEquals("OU=Organizational CA.O=ACME-TREE", o.attr("PKI.0.Issuer"));
		assertEquals("outside", o.attr("PKI.1.Nickname"));
		assertEquals("false", o.attr("PKI.1.PrivateKey.Present"));
		assertEquals("No private key in the directory", o.attr("PKI.1.PrivateKey.Status"));
		assertArrayEquals(LEAF_CERT, Base64.decodeCert(o.attr("PKI.1.Certificate.Base64Certificate")));

		// Deleting index 0 moves the import down to index 0 and also removes the stored value.
		assertNull(s.request(JDOE + "save PKI.action=DeleteCertificate PKI.Certificate.Index=0").error);
		o = s.request(JDOE + "show");
		assertEquals("1", o.attr("PKI.NumCertificates"));
		assertEquals("outside", o.attr("PKI.0.Nickname"));
		assertEquals(1, stored("cn=jdoe,o=acme").size());

		String view = "task com.novell.admin.PKI.ViewUserCertificates PKI.action=InvokeWizard";
		o = ok(s, view);
		assertEquals("PKI.ViewUserCertificates", o.template.get("merge"));
		// Without an action the page opens in Browse with no target, while LoggedIn targets the
		// session's own user.
		assertEquals("Browse", o.results.getProperty("PKI.ViewUserCertificates.Action"));
		assertNull(o.results.getProperty("PKI.ViewUserCertificates.Target"), "the user is chosen on the page");
		o = ok(s, view + " PKI.ViewUserCertificates.Action=LoggedIn");
		assertEquals("admin.acme", o.results.getProperty("PKI.ViewUserCertificates.Target"));
	}

	@Test
	void issuesFromARequestOnceAndSavesIt() throws Exception
	{
		KeyPair k = keys();
		// The request is signed by its own fresh key, and the issued certificate must carry this
		// public key.
		byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=client,O=acme"), k.getPublic()).build(signer(k)).getEncoded();
		String wiz = "task com.novell.admin.PKI.IssueCertWizard PKI.action=";
		for (String format : new String[] { "Base64", "DER" })
		{
			ok(s, wiz + "InvokeWizard PKI.Certificate.Type=UserCertificate");
			ok(s, wiz + NAV + "MainPg PKI.Filename.tempFile=" + enc(upload(pem(csr, "CERTIFICATE REQUEST").getBytes())));
			ok(s, wiz + NAV + "KeyPg PKI.Key.Usage.Digital=true ExtendedKeyUsage=on ExtendedKeyUsage_UserAuth=on");
			Outcome o = ok(s, wiz + NAV + "ConstraintsPg PKI.Basic.Constraints.Type=Unspecified");
			// The subject comes from the request, is shown in dotted form and is sent back
			// unchanged.
			assertEquals("CN=client.O=acme", o.attr("PKI.SubjectName"));
			ok(s, wiz + NAV + "ParmsPg PKI.SubjectName=" + enc(o.attr("PKI.SubjectName")) + " PKI.EffDateString=" + o.attr("PKI.EffDateString")
					+ " PKI.ExpDateString=" + o.attr("PKI.ExpDateString"));
			ok(s, wiz + NAV + "SaveCertPg PKI.SaveTo.Format=" + format);
			byte[] first = Files.readAllBytes(Paths.get(ok(s, wiz + "download").download));
			// Going Back from the finish page and then Next again must not issue anew, so the
			// download after Finish has to equal the first one.
			ok(s, wiz + "HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWizFinishPg Wiz_Hidden_PB_Navigation=WizPB_Back");
			o = ok(s, wiz + NAV + "SaveCertPg PKI.SaveTo.Format=" + format);
			// The saved copy is read from java.io.tmpdir joined to PKI.SrcFilename by plain string
			// concatenation.
			byte[] saved = Files.readAllBytes(Paths.get(new File(System.getProperty("java.io.tmpdir")).getPath() + o.attr("PKI.SrcFilename")));
			assertEquals("PKI.HandleFinishResults", ok(s, wiz + "HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWizFinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish").template.get("merge"));
			byte[] downloaded = Files.readAllBytes(Paths.get(ok(s, wiz + "download").download));
			assertArrayEquals(first, downloaded, "Back from the finish page issues no second certificate");
			// Base64 output is decoded to DER first, so both formats compare the same certificate
			// bytes.
			byte[] issued = "DER".equals(format) ? downloaded : Base64.decodeCert(new String(downloaded));
			assertArrayEquals(issued, "DER".equals(format) ? saved : Base64.decodeCert(new String(saved)), "one certificate is issued");
			X509Certificate c = x509(issued);
			c.verify(cert("AcmeCA").getPublicKey());
			assertEquals("CN=client,O=acme", c.getSubjectX500Principal().getName());
			assertEquals(k.getPublic(), c.getPublicKey());
			assertEquals("[1.3.6.1.5.5.7.3.2]", c.getExtendedKeyUsage().toString());
		}
	}

	@Test
	void revokedOnceAndInTheNextCRL() throws Exception
	{
		mine();
		// Creates a CRL named One for the CA before any revocation; its configuration later issues
		// the CRL that is checked.
		s.request("page com.novell.admin.PKI.ViewCRLsPage AcmeCA.Security show");
		assertNull(s.request("page com.novell.admin.PKI.ViewCRLsPage AcmeCA.Security save PKI.action=CreateCRL PKI.crlName=One").error);

		String wiz = "task com.novell.admin.PKI.RevokeCertWizard PKI.action=";
		String invoke = wiz + "InvokeWizard PKI.Object.DN=jdoe.acme PKI.Certificate.Type=UserCertificate PKI.Certificate.Base64Certificate="
				+ enc(s.request(JDOE + "show").attr("PKI.0.Certificate.Base64Certificate"));
		String next = wiz + "HandleNavigation Wiz_Hidden_PanelID=PKI.RevokeCertWizParmsPg Wiz_Hidden_PB_Navigation=WizPB_Next"
				+ " PKI.Revoke.Certificate.ReasonCode=1 PKI.Revoke.Certificate.InvalidityDate=1700000000000 PKI.Revoke.Certificate.Comment=lost";
		ok(s, invoke);
		// Going Back from the parameters page leaves the certificate unrevoked, so the Next below
		// still succeeds.
		Outcome o = s.request(wiz + "HandleNavigation Wiz_Hidden_PanelID=PKI.RevokeCertWizParmsPg Wiz_Hidden_PB_Navigation=WizPB_Back");
		assertNull(o.message(), "Back revokes nothing and shows no error: " + o.message());
		assertNull(o.results.getProperty("PKI.CRL.Next.Issue.Time"));
		o = ok(s, next);
		assertEquals("PKI.RevokeCertWizResultsPg", o.template.get("merge"));
		String nextIssue = o.results.getProperty("PKI.CRL.Next.Issue.Time");
		// The next CRL issue time is reported in milliseconds and must lie after the current time.
		assertTrue(Long.parseLong(nextIssue) > System.currentTimeMillis(), nextIssue);

		ok(s, invoke);
		o = s.request(next);
		assertEquals("The certificate has already been revoked.", o.message());
		assertEquals("-1269", o.attr("GeneralMsg.ErrCode"));

		// In form encoding '+' is a space, so this names the entry cn=One,cn=One -
		// Configuration,cn=CRL Container,cn=Security that is read below.
		String configure = "page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security ";
		s.request(configure + "show");
		s.request(configure + "save hiddenActionField=issueNow"
				+ " PKI.CRL.Next.Issue.Time=" + nextIssue + " PKI.CRL.Issue.Interval=4 PKI.CRL.Issue.IntervalUnit=2 PKI.CRL.File.Path=");
		// The CRL attribute is read straight after the issueNow save, so that save must have
		// issued it.
		X509CRL crl = (X509CRL) java.security.cert.CertificateFactory.getInstance("X.509").generateCRL(new java.io.ByteArrayInputStream(DirectoryStandIn
				.current().getEntry("cn=One,cn=One - Configuration,cn=CRL Container,cn=Security").getAttributeValueBytes("ndspkiCertificateRevocationList")));
		X509Certificate c = first("cn=jdoe,o=acme");
		// Reason code 1 from the wizard reads back as KEY_COMPROMISE, and a single entry in all
		// shows that the refused second revocation added nothing.
		assertEquals(CRLReason.KEY_COMPROMISE, crl.getRevokedCertificate(c.getSerialNumber()).getRevocationReason());
		assertEquals(1, crl.getRevokedCertificates().size());
	}
}

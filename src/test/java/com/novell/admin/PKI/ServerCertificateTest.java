/*
 * Drives server certificate work on key material objects: three CreateServerCertWizard walks, then
 * ImportCertificateDlg, ExportCertWizard and ReplaceCertificateDlg. The walks are Standard (signed
 * by the organizational CA), Custom (a request for an external CA) and Import (from PKCS#12). Each
 * test opens its own session before it runs and closes it afterwards. The helpers send requests in
 * page order through ok, which fails on any error. Results are read back from the entry "nick -
 * SERVER1" under o=acme and compared with certificates parsed locally.
 */
package com.novell.admin.PKI;

import static com.novell.admin.PKI.OrgCA.*;
import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;
import com.unboundid.ldap.sdk.Entry;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CreateServerCertWizard, ImportCertificateDlg, ExportCertWizard and ReplaceCertificateDlg on key material objects. */
class ServerCertificateTest
{
	/**
	 * Prefix of the wizard's requests, with the action name appended directly after it.
	 */
	static final String WIZ = "task com.novell.admin.PKI.CreateServerCertWizard PKI.action=";
	/** The wizard's opening line after its "task" or "start". */
	static final String OPEN = " com.novell.admin.PKI.CreateServerCertWizard PKI.action=InvokeWizard PKI.Certificate.Type=ServerCertificate";
	/**
	 * The panel ID stops at CreateCertWiz, so the page name appended next completes it, for
	 * example CreateCertWizMainPg.
	 */
	static final String NAV = WIZ + "HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWiz";
	/**
	 * Ends in the nickname parameter, so callers append the nickname and then the creation method.
	 */
	static final String MAIN = NAV + "MainPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Selected.Server.Name=SERVER1.acme PKI.Certificate.Nickname=";
	static final String EXPORT = "task com.novell.admin.PKI.ExportCertWizard PKI.action=";
	/**
	 * Set by open before each test and closed by close after it.
	 */
	Session s;

	@BeforeEach
	void open() throws Exception
	{
		s = TestSession.open();
	}

	@AfterEach
	void close()
	{
		s.close();
	}

	/**
	 * Key material entries are named with the nickname followed by " - SERVER1", in o=acme.
	 */
	static Entry kmo(String nick) throws Exception
	{
		return DirectoryStandIn.current().getEntry("cn=" + nick + " - SERVER1,o=acme");
	}

	/** The Standard walk opened by verb ("task" or "start"): a certificate from the organizational CA, with a DNS name besides the server's directory name. */
	Outcome standard(String verb, String nick, String dns) throws Exception
	{
		// Only four requests are sent: open, the main page, one alternative name, then Finish.
		ok(s, verb + OPEN);
		ok(s, MAIN + nick + " PKI.Creation.Method=Standard");
		// The DNS name is added by a separate action carrying the finish panel ID, before Finish
		// is pressed.
		ok(s, WIZ + "CreateANewAlternativeName Wiz_Hidden_PanelID=PKI.CreateCertWizFinishPg PKI.AltNameValue=" + dns + " PKI.AltNameType=DNS");
		return ok(s, NAV + "FinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish");
	}

	/** The Custom walk opened by verb to a request for an external CA; keyOptions follow the key size. */
	Outcome external(String verb, String nick, String keyOptions) throws Exception
	{
		ok(s, verb + OPEN);
		ok(s, MAIN + nick + " PKI.Creation.Method=Custom");
		// External signing makes Finish lead to the CSR page instead of creating a certificate.
		ok(s, NAV + "CASignPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.CA.Sign=External");
		ok(s, NAV + "KeyPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Key.Size=1024" + keyOptions);
		// Effective and expiry strings of 0 are sent as they are.
		ok(s, NAV + "ParmsPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.SubjectName=" + enc(".CN=" + nick + ".O=acme") + " PKI.EffDateString=0 PKI.ExpDateString=0");
		Outcome o = ok(s, NAV + "FinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish");
		assertEquals("PKI.CreateCertWizCSRPg", o.template.get("merge"));
		return o;
	}

	/** The Import walk opened by verb: "imp - SERVER1" from the root's PKCS#12 file. */
	void imp(String verb) throws Exception
	{
		ok(s, verb + OPEN);
		assertEquals("PKI.CreateCertWizImportPkcs12Pg", ok(s, MAIN + "imp PKI.Creation.Method=Import").template.get("merge"));
		// The root's key and certificate are packed into PKCS#12 with password pw and uploaded.
		Outcome o = ok(s, NAV + "ImportPkcs12Pg Wiz_Hidden_PB_Navigation=WizPB_Finish PKI.Password=pw PKI.Filename.tempFile="
				+ enc(upload(p12(ROOT_KEYS, ROOT_CERT, "pw"))));
		assertEquals("Success", o.attr("PKI.Result.0.Value"));
	}

	/** A certificate from the organizational CA for "web - SERVER1", with a DNS name besides the server's directory name. */
	void web() throws Exception
	{
		// The organizational CA is created first, because the Standard walk signs with it.
		create(s);
		Outcome o = standard("task", "web", "www.acme.test");
		assertEquals("PKI.CreateCertWizResultsPg", o.template.get("merge"));
		assertEquals("Success", o.attr("PKI.Result.0.Value"));
	}

	@Test
	void signedByTheCAWithAlternativeNamesAndNicknameTaken() throws Exception
	{
		web();
		X509Certificate c = x509(kmo("web").getAttributeValueBytes("ndspkiPublicKeyCertificate"));
		// The certificate must verify with the CA's key, and the chain attribute must hold exactly
		// the CA certificate's encoding.
		c.verify(cert("AcmeCA").getPublicKey());
		assertArrayEquals(cert("AcmeCA").getEncoded(), kmo("web").getAttributeValueBytes("ndspkiCertificateChain"));
		// General name types 4 and 2 are directory name and DNS name, so the server's own name
		// appears beside the DNS name that was entered.
		assertEquals("[[4, CN=SERVER1,O=acme], [2, www.acme.test]]", c.getSubjectAlternativeNames().toString());
		// Extended key usage holds only server authentication.
		assertEquals("[1.3.6.1.5.5.7.3.1]", c.getExtendedKeyUsage().toString());

		Outcome o = s.request("page com.novell.admin.PKI.PublicKeyCertificatePage " + enc("web - SERVER1.acme") + " show");
		assertEquals("Certificate present", o.attr("PKI.Certificate.Status"));
		// The issuer shown is the organizational CA, not the test root.
		assertEquals("OU=Organizational CA.O=ACME-TREE", o.attr("PKI.Issuer.Name"));

		// The wizard run again in the same session: the nickname is taken; the server's name is not added twice.
		ok(s, "task" + OPEN);
		// Reusing the nickname web is refused at the main page.
		o = s.request(MAIN + "web PKI.Creation.Method=Standard");
		assertEquals(Boolean.FALSE, o.returned);
		assertTrue(o.message().endsWith("A certificate with this nickname already exists."), o.message());
		o = ok(s, MAIN + "two PKI.Creation.Method=Standard");
		// The server's directory name must appear once among the outcome attributes after this
		// second walk in the session.
		assertEquals(1, o.attributes.values().stream().filter("CN=SERVER1.O=acme"::equals).count());
	}

	@Test
	void requestForAnExternalCAThenItsChainImported() throws Exception
	{
		Outcome o = external("task", "ext", " PKI.Key.Usage.Digital=true");
		// The CSR text in the results must equal what the download action writes to a file named
		// after the nickname.
		String csr = o.results.getProperty("PKI.CSR");
		o = ok(s, WIZ + "download");
		assertEquals(csr, new String(Files.readAllBytes(Paths.get(o.download))));
		assertTrue(o.download.endsWith("ext.csr"));

		// The CSR is parsed from PEM so that its subject can be checked and a certificate for its
		// public key can be signed with the test root.
		JcaPKCS10CertificationRequest r = new JcaPKCS10CertificationRequest(new PemReader(new java.io.StringReader(csr)).readPemObject().getContent());
		assertEquals("O=acme,CN=ext", r.getSubject().toString());
		// The private key stays in the entry while the request is outstanding.
		assertNotNull(kmo("ext").getAttributeValueBytes("ndspkiPrivateKey"));
		byte[] leaf = new JcaX509v3CertificateBuilder(ROOT, BigInteger.valueOf(77), new Date(NOW - 60000), new Date(NOW + 86400000L),
				r.getSubject(), r.getPublicKey()).build(signer(ROOT_KEYS)).getEncoded();

		String dlg = "task com.novell.admin.PKI.ImportCertificateDlg PKI.action=";
		ok(s, dlg + "InvokeDlg PKI.Object.DN=" + enc("ext - SERVER1.acme") + " PKI.Certificate.Nickname=ext PKI.Certificate.Type=ServerCertificate PKI.ServerDN=SERVER1.acme");
		// DoImport without a file still returns, with a message and no import.
		assertEquals("No certificate file was given.", ok(s, dlg + "DoImport").message());
		// The leaf and the root are imported together: the leaf replaces the entry's certificate,
		// and the root becomes its chain.
		o = ok(s, dlg + "DoImport PKI.Filename.tempFile=" + enc(upload(pem(leaf, "CERTIFICATE").getBytes())) + " PKI.TR.Filename.tempFile=" + enc(upload(ROOT_CERT)));
		assertEquals("PKI.Refresh", o.template.get("merge"));
		assertArrayEquals(leaf, kmo("ext").getAttributeValueBytes("ndspkiPublicKeyCertificate"));
		assertArrayEquals(ROOT_CERT, kmo("ext").getAttributeValueBytes("ndspkiCertificateChain"));

		// The key was made without the export option: its PKCS#12 export is refused.
		ok(s, EXPORT + "InvokeWizard PKI.Object.DN=" + enc("ext - SERVER1.acme") + " PKI.Certificate.Type=PublicKeyCertificate PKI.PrivateKeyPresent=true");
		ok(s, EXPORT + "HandleNavigation Wiz_Hidden_PanelID=PKI.ExportCertWizKeyPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Export.PrivateKey=true");
		// Exporting this key's private key is refused at the filename page, with a message titled
		// Export.
		o = s.request(EXPORT + "HandleNavigation Wiz_Hidden_PanelID=PKI.ExportCertWizFilenamePg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Password=pw");
		assertEquals("Export", o.attr("GeneralMsg.MsgTitle"));
		assertEquals("An error occurred: The private key cannot be exported.", o.message());
	}

	@Test
	void exportsBase64DerAndPkcs12() throws Exception
	{
		// Exports the web certificate as Base64 and then DER, checking the downloaded bytes and
		// file names, then as PKCS#12 with its key and chain.
		web();
		byte[] der = kmo("web").getAttributeValueBytes("ndspkiPublicKeyCertificate");
		String b64 = s.request("page com.novell.admin.PKI.PublicKeyCertificatePage " + enc("web - SERVER1.acme") + " show").attr("PKI.Certificate.Base64Certificate");
		String invoke = EXPORT + "InvokeWizard PKI.Object.DN=" + enc("web - SERVER1.acme") + " PKI.Certificate.Type=PublicKeyCertificate PKI.PrivateKeyPresent=true"
				+ " PKI.Certificate.Base64Certificate=" + enc(b64);
		String key = EXPORT + "HandleNavigation Wiz_Hidden_PanelID=PKI.ExportCertWizKeyPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Export.PrivateKey=";
		String file = EXPORT + "HandleNavigation Wiz_Hidden_PanelID=PKI.ExportCertWizFilenamePg Wiz_Hidden_PB_Navigation=WizPB_Next ";
		// Each format restarts from InvokeWizard, which opens on the key page.
		for (String format : new String[] { "Base64", "DER" })
		{
			assertEquals("PKI.ExportCertWizKeyPg", ok(s, invoke).template.get("Wiz.MergeFile"));
			ok(s, key + "false");
			assertEquals("PKI.ExportCertWizFinishPg", ok(s, file + "PKI.Export.Format=" + format).template.get("merge"));
			Outcome o = ok(s, EXPORT + "download");
			byte[] got = Files.readAllBytes(Paths.get(o.download));
			// The Base64 download must equal the page's Base64 text, and the DER download must
			// equal the stored certificate.
			assertArrayEquals("DER".equals(format) ? der : b64.getBytes(), got);
			// In the file name, each of the three characters in " - " becomes an underscore, so
			// web - SERVER1 gives web___SERVER1, followed by .b64 or .der.
			assertTrue(o.download.endsWith("web___SERVER1." + ("DER".equals(format) ? "der" : "b64")), o.download);
		}

		ok(s, invoke);
		ok(s, key + "true");
		// IncludeAllCerts adds the CA certificate, which is read back at chain index 1.
		ok(s, file + "PKI.Password=s3cret PKI.Export.IncludeAllCerts=true");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(ok(s, EXPORT + "download").download), "s3cret".toCharArray());
		String alias = ks.aliases().nextElement();
		assertTrue(ks.getKey(alias, "s3cret".toCharArray()) instanceof PrivateKey);
		assertArrayEquals(der, ks.getCertificate(alias).getEncoded());
		assertArrayEquals(cert("AcmeCA").getEncoded(), ks.getCertificateChain(alias)[1].getEncoded());
	}

	@Test
	void pkcs12ImportThenKeyAndTrustedRootReplaced() throws Exception
	{
		// The imported file holds the root's key and certificate, so the entry's certificate
		// equals ROOT_CERT.
		imp("task");
		assertArrayEquals(ROOT_CERT, kmo("imp").getAttributeValueBytes("ndspkiPublicKeyCertificate"));

		String imp = enc("imp - SERVER1.acme"), dlg = "task com.novell.admin.PKI.ReplaceCertificateDlg PKI.action=";
		// The new self-signed certificate takes its serial from System.nanoTime.
		KeyPair k = keys();
		byte[] other = selfSigned(k, "CN=imp2,O=acme", BigInteger.valueOf(System.nanoTime()));
		s.request("page com.novell.admin.PKI.PublicKeyCertificatePage " + imp + " show");
		ok(s, dlg + "InvokeDlg PKI.Object.DN=" + imp + " PKI.Current.TaskId=" + imp);
		// DoReplace with the right password puts the new key and certificate in place of the
		// imported ones.
		Outcome o = ok(s, dlg + "DoReplace PKI.Password=pw PKI.Filename.tempFile=" + enc(upload(p12(k, other, "pw"))));
		assertEquals("PKI.Refresh", o.template.get("merge"));
		assertArrayEquals(other, kmo("imp").getAttributeValueBytes("ndspkiPublicKeyCertificate"));

		String tr = "cn=Old Root,cn=Trusted Roots,cn=Security";
		// A trusted root entry without a certificate is seeded, and it then gets one through the
		// same dialog.
		DirectoryStandIn.current().add("dn: " + tr, "objectClass: ndspkiTrustedRootObject", "cn: Old Root");
		String page = "page com.novell.admin.PKI.TrustedRootCertificatePage " + enc("Old Root.Trusted Roots.Security");
		s.request(page + " show");
		ok(s, dlg + "InvokeDlg PKI.Object.DN=" + enc("Old Root.Trusted Roots.Security") + " PKI.Current.TaskId=" + enc("Old Root.Trusted Roots.Security"));
		assertEquals("PKI.Refresh", ok(s, dlg + "DoReplace PKI.Filename.tempFile=" + enc(upload(ROOT_CERT))).template.get("merge"));
		// After the page is saved, the entry must carry the new certificate together with its
		// subject and not-before values.
		assertNull(s.request(page + " save").error);
		Entry e = DirectoryStandIn.current().getEntry(tr);
		assertArrayEquals(ROOT_CERT, e.getAttributeValueBytes("ndspkiTrustedRootCertificate"));
		assertEquals("O=acme.CN=Test Root", e.getAttributeValue("ndspkiSubjectName"));
		// ndspkiNotBefore is expected as yyyyMMddHHmmss, formatted in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(x509(ROOT_CERT).getNotBefore()), e.getAttributeValue("ndspkiNotBefore"));

		// DoReplace without a file reports the problem through the error template.
		o = s.request(dlg + "DoReplace");
		assertEquals("dev.GenErr", o.template.get("merge"));
		assertEquals("No certificate file was given.", o.message());
		ok(s, dlg + "InvokeDlg PKI.Object.DN=" + imp + " PKI.Current.TaskId=" + imp);
		// A wrong password gives the error template, with -1201 in its own ErrCode attribute.
		o = ok(s, dlg + "DoReplace PKI.Password=wrong PKI.Filename.tempFile=" + enc(upload(p12(k, other, "pw"))));
		assertEquals("dev.GenErr", o.template.get("merge"));
		assertEquals("Replace certificate", o.attr("GeneralMsg.MsgTitle"));
		assertEquals("The key and certificate could not be imported.", o.message());
		assertEquals("-1201", o.attr("GeneralMsg.ErrCode"));
	}

	/** Each walk opened anew ("start") begins from the wizard's constructor: nothing of the walk before it is kept. */
	@Test
	void walksOpenedAnewKeepNothingOfTheLastWalk() throws Exception
	{
		imp("start");
		external("start", "ext2", "");
		// The external walk ends in a request, so no certificate is stored for ext2.
		assertNull(kmo("ext2").getAttributeValue("ndspkiPublicKeyCertificate"));

		create(s);
		for (String name : new String[] { "web", "app" })
			standard("start", name, name + ".acme.test");
		// app must carry only its own DNS name beside the server name; a name kept from the web
		// walk would appear here.
		assertEquals("[[4, CN=SERVER1,O=acme], [2, app.acme.test]]", x509(kmo("app").getAttributeValueBytes("ndspkiPublicKeyCertificate")).getSubjectAlternativeNames().toString());
	}
}

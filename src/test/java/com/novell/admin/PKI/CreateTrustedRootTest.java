/*
 * Creates trusted root objects through CreateTrustedRoot from uploaded certificate files, shows
 * them on TrustedRootCertificatePage and validates certificates against them with ValidateCertRPC.
 * One session serves all tests of the class, so each test creates its roots under distinct names.
 * The error cases are a missing container, no file, a file outside the upload folder and a file
 * that no longer exists.
 */
package com.novell.admin.PKI;

import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CreateTrustedRoot, the trusted root's certificate page, and validation against the trusted roots. */
class CreateTrustedRootTest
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
	 * Each value is percent-encoded, and a null file leaves out the file parameter entirely, which
	 * the task reports as no file given.
	 */
	static Outcome create(String name, String container, String file) throws Exception
	{
		return s.request("task com.novell.admin.PKI.CreateTrustedRoot PKI.action=CreateTrustedRoot PKI.Object.Name=" + enc(name)
				+ " PKI.Container.DN=" + enc(container) + (file == null ? "" : " PKI.Filename.tempFile=" + enc(file)));
	}

	@Test
	void createsTrustedRootAndShowsIt() throws Exception
	{
		// PEM text is uploaded here, while other calls upload raw DER; both forms are accepted.
		String upload = upload(pem(ROOT_CERT, "CERTIFICATE").getBytes());
		Outcome o = create("Test Root v1.0", "Trusted Roots.Security", upload);
		assertEquals("dev.GenConf", o.template.get("merge"));
		assertEquals("Success", o.attr("GeneralMsg.MsgTitle"));
		assertEquals("The trusted root was created.", o.attr("GeneralMsg.MsgBody"));
		// The task deletes its upload after reading it.
		assertFalse(new File(upload).exists(), "the upload is deleted");
		// The dot in the name is escaped, so it stays in the leaf name.
		assertArrayEquals(ROOT_CERT, DirectoryStandIn.current().getEntry("cn=Test Root v1.0,cn=Trusted Roots,cn=Security")
				.getAttributeValueBytes("ndspkiTrustedRootCertificate"));

		// The name escapes the dot in v1.0 with a backslash, doubled in the Java literal, so that
		// the dot is not read as a separator.
		o = s.request("page com.novell.admin.PKI.TrustedRootCertificatePage " + enc("Test Root v1\\.0.Trusted Roots.Security") + " show");
		assertNull(o.error);
		assertEquals("TrustedRootCertificate", o.attr("PKI.Certificate.Type"));
		assertEquals("NDSPKI:Trusted Root Object", o.attr("PKI.Class.Name"));
		assertEquals("CN=Test Root v1\\.0.CN=Trusted Roots.CN=Security", o.attr("PKI.FullyTyped.Name"));
		assertEquals("O=acme.CN=Test Root", o.attr("PKI.Subject.Name"));
		assertEquals("O=acme.CN=Test Root", o.attr("PKI.Issuer.Name"));
		// The root starts 3600000 ms (one hour) before NOW and ends 30 × 86400000 ms (30 days)
		// after it, and each value is cut to whole seconds by / 1000 * 1000.
		assertEquals(Long.toString((NOW - 3600000) / 1000 * 1000), o.attr("PKI.Effective.Date"));
		assertEquals(Long.toString((NOW + 30 * 86400000L) / 1000 * 1000), o.attr("PKI.Expiration.Date"));
		assertEquals("Trusted root", o.attr("PKI.Certificate.Status"));
		assertArrayEquals(ROOT_CERT, com.novell.admin.sharedcontentv1.Base64.decodeCert(o.attr("PKI.Certificate.Base64Certificate")));
	}

	@Test
	void missingFileOrContainer() throws Exception
	{
		// The container Nowhere.Security does not exist, so nothing is created and the message
		// names the container.
		Outcome o = create("Nowhere Root", "Nowhere.Security", upload(ROOT_CERT));
		assertEquals("dev.GenErr", o.template.get("merge"));
		assertEquals("Error creating the trusted root", o.attr("GeneralMsg.MsgTitle"));
		assertEquals("The container Nowhere.Security was not found.", o.attr("GeneralMsg.MsgBody"));

		o = create("No File", "Trusted Roots.Security", null);
		assertEquals("dev.GenErr", o.template.get("merge"));
		assertEquals("No certificate file was given.", o.attr("GeneralMsg.MsgBody"));

		// A file outside the upload (temp) folder is no upload: neither read nor deleted.
		File outside = new File("target/outside.pem");
		// The file is written under target, not in the temp folder.
		Files.write(outside.toPath(), ROOT_CERT);
		assertEquals("No certificate file was given.", create("Outside File", "Trusted Roots.Security", outside.getAbsolutePath()).attr("GeneralMsg.MsgBody"));
		assertTrue(outside.exists());

		// A file that is gone reads as no data: the service's -1240, reported through its detail page.
		o = create("Gone File", "Trusted Roots.Security", new File(upload(ROOT_CERT) + ".gone").getPath());
		assertEquals("dev.GenErr", o.template.get("merge"));
		assertEquals("pki_fffffb28.htm", o.attr("GeneralMsg.Error.Detail"));
		// No entry is left behind after the failure.
		assertNull(DirectoryStandIn.current().getEntry("cn=Gone File,cn=Trusted Roots,cn=Security"));
	}

	@Test
	void validatesAgainstTrustedRoots() throws Exception
	{
		// LEAF_CERT is expected to chain to this root, while OTHER_CERT has no trusted issuer
		// here.
		create("Validating Root", "Trusted Roots.Security", upload(ROOT_CERT));
		String[] expected = { "Valid", "Invalid: no trusted issuer" };
		byte[][] certs = { LEAF_CERT, OTHER_CERT };
		for (int i = 0; i < certs.length; i++)
		{
			Outcome o = s.request("task com.novell.admin.PKI.ValidateCertRPC PKI.Certificate.Type=UserCertificate"
					+ " PKI.Certificate.Base64Certificate=" + enc(pem(certs[i], "CERTIFICATE")));
			assertEquals(Boolean.TRUE, o.returned);
			assertEquals(expected[i], o.results.getProperty("PKI.Certificate.Status"));
		}

		// By the name of a trusted root object: its own certificate is validated.
		create("Other Root", "Trusted Roots.Security", upload(OTHER_CERT));
		// Given the typed name of a trusted root, the RPC validates that root's own certificate,
		// so both are Valid even though OTHER_CERT failed as a user certificate above.
		for (String name : new String[] { "Validating Root", "Other Root" })
			assertEquals("Valid", s.request("task com.novell.admin.PKI.ValidateCertRPC PKI.FullyTyped.Name="
					+ enc("CN=" + name + ".CN=Trusted Roots.CN=Security")).results.getProperty("PKI.Certificate.Status"));
	}
}

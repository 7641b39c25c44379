/*
 * Builds, once when the class loads, the certificates and CRL that the PKI tests feed to the
 * pages: a CA root, a server certificate the root signed, an unrelated self-signed certificate,
 * and a root-signed CRL that revokes the server certificate's serial. Every date is an offset from
 * NOW, so all validity windows hold on the run's own clock. The helpers turn these bytes into PEM
 * text, temporary upload files and URL-encoded request values.
 */
package com.novell.admin.PKI;

import java.io.File;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Certificates and a CRL made for the PKI tests: a root, a server certificate it signed, an unrelated self-signed one. */
class TestCerts
{
	static final long NOW = System.currentTimeMillis();
	static final X500Name ROOT = new X500Name("CN=Test Root,O=acme");
	/**
	 * Set before the static block by textual order, since the block signs everything with it.
	 */
	static final KeyPair ROOT_KEYS = keys();
	static final byte[] ROOT_CERT, LEAF_CERT, OTHER_CERT, CRL;

	static
	{
		try
		{
			// Self-issued, with ROOT as both issuer and subject, valid from one hour ago to 30
			// days ahead, and marked a CA by the critical basic constraint.
			X509v3CertificateBuilder r = new JcaX509v3CertificateBuilder(ROOT, BigInteger.ONE, new Date(NOW - 3600000),
					new Date(NOW + 30 * 86400000L), ROOT, ROOT_KEYS.getPublic());
			r.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			ROOT_CERT = r.build(signer(ROOT_KEYS)).getEncoded();

			// Signed with ROOT_KEYS under issuer ROOT, so it verifies against ROOT_CERT; its fresh
			// private key is dropped, and serial 0x1234 is the one the CRL below revokes.
			X509v3CertificateBuilder l = new JcaX509v3CertificateBuilder(ROOT, BigInteger.valueOf(0x1234),
					new Date(NOW - 3600000), new Date(NOW + 10 * 86400000L), new X500Name("CN=www.acme.test,O=acme"),
					keys().getPublic());
			l.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
			l.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
			l.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
					new GeneralName(GeneralName.dNSName, "www.acme.test"), new GeneralName(GeneralName.rfc822Name, "web@acme.test") }));
			l.addExtension(Extension.extendedKeyUsage, false,
					new ExtendedKeyUsage(new KeyPurposeId[] { KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth }));
			l.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
					new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier,
							"http://ca.acme.test/root.crl"))), null, null) }));
			LEAF_CERT = l.build(signer(ROOT_KEYS)).getEncoded();

			// Has its own key and names, so it chains to nothing here.
			OTHER_CERT = selfSigned(keys(), "CN=Other,O=elsewhere", BigInteger.TEN);

			X509v2CRLBuilder c = new X509v2CRLBuilder(ROOT, new Date(NOW - 60000));
			c.setNextUpdate(new Date(NOW + 86400000L));
			// Revokes the leaf's serial with reason keyCompromise; the second entry instead
			// carries its reason and invalidity date as entry extensions.
			c.addCRLEntry(BigInteger.valueOf(0x1234), new Date(NOW - 30000), CRLReason.keyCompromise);
			ExtensionsGenerator e = new ExtensionsGenerator();
			e.addExtension(Extension.reasonCode, false, CRLReason.lookup(CRLReason.superseded));
			// Cut to whole seconds, then moved two hours back: a NOW of 10000123 gives 10000000 -
			// 7200000 = 2800000.
			e.addExtension(Extension.invalidityDate, false, new ASN1GeneralizedTime(new Date(NOW / 1000 * 1000 - 7200000)));
			c.addCRLEntry(BigInteger.valueOf(0x99), new Date(NOW - 20000), e.generate());
			CRL = c.build(signer(ROOT_KEYS)).getEncoded();
		}
		catch (Exception e)
		{
			// Rethrown so that class loading fails rather than leaving the final arrays
			// unassigned.
			throw new IllegalStateException(e);
		}
	}

	static KeyPair keys()
	{
		try
		{
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A certificate for name signed by its own key, valid from an hour ago for a day. */
	static byte[] selfSigned(KeyPair k, String name, BigInteger serial) throws Exception
	{
		X500Name n = new X500Name(name);
		return new JcaX509v3CertificateBuilder(n, serial, new Date(NOW - 3600000), new Date(NOW + 86400000L), n, k.getPublic())
				.build(signer(k)).getEncoded();
	}

	static ContentSigner signer(KeyPair k) throws Exception
	{
		return new JcaContentSignerBuilder("SHA256withRSA").build(k.getPrivate());
	}

	static String pem(byte[] der, String type)
	{
		// Uses lines of 64 characters split by bare LF and adds no trailing separator, hence the
		// newline before END; 100 DER bytes give 136 characters, on lines of 64, 64 and 8.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	/** A temp file holding data, as the host leaves an upload. */
	static String upload(byte[] data) throws Exception
	{
		// Removed when the JVM exits; tests send the returned path as PKI.Filename.tempFile.
		File f = File.createTempFile("pki-upload", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	static String enc(String s)
	{
		// Requests are space-separated fields, so spaces become '+' and '@' becomes %40, which
		// keeps each value in one field.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}

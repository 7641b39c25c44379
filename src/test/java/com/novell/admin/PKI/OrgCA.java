package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** The organizational CA the server and user certificate tests start from, and what they read back. */
class OrgCA
{
	static final String INVOKE = "task com.novell.admin.PKI.CreateCAWizard PKI.action=InvokeWizard PKI.Certificate.Type=CertificateAuthority";
	static final String WIZ = "task com.novell.admin.PKI.CreateCAWizard PKI.action=HandleNavigation Wiz_Hidden_PanelID=PKI.CreateCertWiz";

	/** The standard walk: the main page, the summary, Finish; the CA is AcmeCA.Security on SERVER1. */
	static void create(Session s) throws Exception
	{
		s.request(INVOKE);
		s.request(WIZ + "MainPg Wiz_Hidden_PB_Navigation=WizPB_Next PKI.Selected.Server.Name=SERVER1.acme PKI.NDSObjectName=AcmeCA PKI.Creation.Method=Standard");
		assertEquals("PKI.SwitchTask", s.request(WIZ + "FinishPg Wiz_Hidden_PB_Navigation=WizPB_Finish").template.get("merge"));
	}

	/** The certificate of the CA named ca in the Security container. */
	static X509Certificate cert(String ca) throws Exception
	{
		return x509(DirectoryStandIn.current().getEntry("cn=" + ca + ",cn=Security").getAttributeValueBytes("ndspkiPublicKeyCertificate"));
	}

	static X509Certificate x509(byte[] der) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	static byte[] p12(KeyPair k, byte[] cert, String password) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("key", k.getPrivate(), password.toCharArray(), new Certificate[] { x509(cert) });
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ks.store(b, password.toCharArray());
		return b.toByteArray();
	}

	/** Asserts the request went through and gives its outcome. */
	static Outcome ok(Session s, String line) throws Exception
	{
		Outcome o = s.request(line);
		assertNull(o.error, o.toString());
		assertEquals(Boolean.TRUE, o.returned, o.toString());
		return o;
	}
}

package com.novell.admin.PKI;

import static com.novell.admin.PKI.TestCerts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CreateCRLDistPtTask with a pasted and an uploaded CRL; CRLPropertiesPage on the pasted one. */
class CreateCRLDistPtTaskTest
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

	static byte[] stored(String cn) throws Exception
	{
		return DirectoryStandIn.connection().getEntry("cn=" + cn + ",o=acme").getAttributeValueBytes("ndspkiCertificateRevocationList");
	}

	@Test
	void createsFromPastedAndUploadedCrl() throws Exception
	{
		String crlPem = pem(CRL, "X509 CRL");
		Outcome o = s.request("task com.novell.admin.PKI.CreateCRLDistPtTask nextState=doCreateCRLDistPt PKI.CRL.ObjectName=Pasted"
				+ " PKI.CRL.Context=acme PKI_CRL_CreationMethod=Pasted PKI_CRL_Certificate=" + enc(crlPem));
		assertEquals("dev.GenConf", o.template.get("merge"));
		assertEquals("Success", o.attr("GeneralMsg.MsgTitle"));
		assertEquals("The CRL distribution point was created.", o.attr("GeneralMsg.MsgBody"));
		assertEquals(crlPem, new String(stored("Pasted")));

		o = s.request("task com.novell.admin.PKI.CreateCRLDistPtTask nextState=doCreateCRLDistPt PKI.CRL.ObjectName=Uploaded"
				+ " PKI.CRL.Context=acme PKI_CRL_CreationMethod=File PKI_CRL_Filename.tempFile=" + enc(upload(CRL)));
		assertEquals("dev.GenConf", o.template.get("merge"));
		assertArrayEquals(CRL, stored("Uploaded"));
		assertTrue(DirectoryStandIn.connection().getEntry("cn=Uploaded,o=acme").hasObjectClass("cRLDistributionPoint"));
	}

	@Test
	void propertiesPageListsRevokedEntries() throws Exception
	{
		s.request("task com.novell.admin.PKI.CreateCRLDistPtTask nextState=doCreateCRLDistPt PKI.CRL.ObjectName=Shown"
				+ " PKI.CRL.Context=acme PKI_CRL_CreationMethod=File PKI_CRL_Filename.tempFile=" + enc(upload(CRL)));
		Outcome o = s.request("page com.novell.admin.PKI.CRLPropertiesPage Shown.acme show");
		assertNull(o.error);
		assertEquals("true", o.attr("PKI.Certificate.Available"));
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
}

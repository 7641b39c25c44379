/*
 * Creates CRL distribution points through CreateCRLDistPtTask, once from pasted PEM text and once
 * from an uploaded DER file. It reads the CRL back from each new directory entry: pasted text is
 * stored as the PEM itself, while an upload keeps its raw bytes.
 */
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

	/**
	 * PKI.CRL.Context=acme in the requests places the entries under o=acme, where this reads the
	 * raw CRL value.
	 */
	static byte[] stored(String cn) throws Exception
	{
		return DirectoryStandIn.current().getEntry("cn=" + cn + ",o=acme").getAttributeValueBytes("ndspkiCertificateRevocationList");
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
		// The stored value is compared as a string, because it holds the PEM text and not decoded
		// DER.
		assertEquals(crlPem, new String(stored("Pasted")));

		o = s.request("task com.novell.admin.PKI.CreateCRLDistPtTask nextState=doCreateCRLDistPt PKI.CRL.ObjectName=Uploaded"
				+ " PKI.CRL.Context=acme PKI_CRL_CreationMethod=File PKI_CRL_Filename.tempFile=" + enc(upload(CRL)));
		assertEquals("dev.GenConf", o.template.get("merge"));
		assertArrayEquals(CRL, stored("Uploaded"));
		assertTrue(DirectoryStandIn.current().getEntry("cn=Uploaded,o=acme").hasObjectClass("cRLDistributionPoint"));
	}
}

package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CRLPropertiesDlgTest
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

	@Test
	void splitsLdapUrl() throws Exception
	{
		Outcome o = s.request("task com.novell.admin.PKI.CRLPropertiesDlg PKI.CRL.DistPt.Old=ldap%3A%2F%2Fca.acme.test%3A389%2Fcn%3Dcrl");
		assertEquals(Boolean.TRUE, o.returned);
		assertEquals("ldap", o.attr("distPtType"));
		assertEquals("ca.acme.test", o.attr("distPtAddress"));
		assertEquals("389", o.attr("distPtPort"));
		assertNull(o.attr("distPtPath"), "the ldap path is not sent to the form");
	}

	@Test
	void httpWithoutPortGetsPort80AndPath() throws Exception
	{
		Outcome o = s.request("task com.novell.admin.PKI.CRLPropertiesDlg PKI.CRL.DistPt.Old=http%3A%2F%2Fca.acme.test%2Fcrl%2Fone.crl");
		assertEquals("http", o.attr("distPtType"));
		assertEquals("ca.acme.test", o.attr("distPtAddress"));
		assertEquals("80", o.attr("distPtPort"));
		assertEquals("crl/one.crl", o.attr("distPtPath"));
	}

	@Test
	void emptyValueSetsOnlyDefaults() throws Exception
	{
		Outcome o = s.request("task com.novell.admin.PKI.CRLPropertiesDlg PKI.CRL.DistPt.Old=");
		assertNull(o.attr("distPtEdit"));
		assertNull(o.attr("distPtAddress"));
		assertEquals("ldap", o.attr("distPtType"));
		assertEquals("389", o.attr("distPtPort"));
	}
}

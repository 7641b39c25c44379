/*
 * Drives the CRLPropertiesDlg task with a percent-encoded old distribution point URL and checks
 * how the outcome splits it into type, address, port and path attributes. One session carries four
 * requests in turn, and the last sends an empty value so that only the defaults appear.
 */
package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class CRLPropertiesDlgTest
{
	/**
	 * The line ends in the parameter name and its equals sign, so each request appends a
	 * percent-encoded URL directly, or nothing for the empty case.
	 */
	static final String TASK = "task com.novell.admin.PKI.CRLPropertiesDlg PKI.CRL.DistPt.Old=";

	/** An ldap URL, an http URL without a port (port 80), an https URL, an empty value (only the defaults). */
	@Test
	void splitsTheDistributionPointUrl() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(TASK + "ldap%3A%2F%2Fca.acme.test%3A389%2Fcn%3Dcrl");
			assertEquals(Boolean.TRUE, o.returned);
			assertEquals("ldap", o.attr("distPtType"));
			assertEquals("ca.acme.test", o.attr("distPtAddress"));
			assertEquals("389", o.attr("distPtPort"));
			assertNull(o.attr("distPtPath"), "the ldap path is not sent to the form");

			o = s.request(TASK + "http%3A%2F%2Fca.acme.test%2Fcrl%2Fone.crl");
			assertEquals("http", o.attr("distPtType"));
			assertEquals("ca.acme.test", o.attr("distPtAddress"));
			// The http URL has no port, so 80 is expected, and the path comes back without its
			// leading slash.
			assertEquals("80", o.attr("distPtPort"));
			assertEquals("crl/one.crl", o.attr("distPtPath"));

			o = s.request(TASK + "https%3A%2F%2Fca.acme.test%2Fcrl%2Fone.crl");
			assertEquals("ca.acme.test", o.attr("distPtAddress"), "an https point keeps its address");
			assertEquals("crl/one.crl", o.attr("distPtPath"));

			// TASK alone sends an empty value, so there is no edit flag and no address, only the
			// ldap type and port 389.
			o = s.request(TASK);
			assertNull(o.attr("distPtEdit"));
			assertNull(o.attr("distPtAddress"));
			assertEquals("ldap", o.attr("distPtType"));
			assertEquals("389", o.attr("distPtPort"));
		}
		finally
		{
			s.close();
		}
	}
}

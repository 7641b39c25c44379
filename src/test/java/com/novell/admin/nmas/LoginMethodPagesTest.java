/*
 * Checks three pages of a login method object: the certificate search page, which saves a
 * container list and a CRL flag, and the description and support pages, which show stored text.
 * Requests name the method by its dotted object name with spaces percent-encoded.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class LoginMethodPagesTest
{
	/**
	 * Dotted name of the NDS method, padded with spaces so it sits between the page class and the
	 * action.
	 */
	static final String NDS = " NDS.Authorized%20Login%20Methods.Security ";
	static final String SIMPLE = " Simple%20Password.Authorized%20Login%20Methods.Security ";
	static final String CERT = "page com.novell.admin.nmas.LoginMethodCertSearchPage" + NDS;

	@Test
	void certificateSearchContainersAndCrlFlag() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(CERT + "show");
			assertEquals("", o.attr("searchContainersParam"));
			assertEquals("false", o.attr("crlValidationEnabled"));

			// The hidden field carries the comma list acme,sales.acme once its %2C is decoded.
			s.request(CERT + "save searchContainersHiddenField=acme%2Csales.acme validateUsingCRLs=on");
			o = s.request(CERT + "show");
			assertEquals("acme,sales.acme", o.attr("searchContainersParam"));
			assertEquals("true", o.attr("crlValidationEnabled"));
			// Dotted container names are stored as LDAP DNs, so sales.acme becomes ou=sales,o=acme
			// as the second stored value.
			assertEquals("ou=sales,o=acme", DirectoryStandIn.current().getEntry("cn=NDS,cn=Authorized Login Methods,cn=Security").getAttributeValues("sasCertificateSearchContainers")[1]);

			// Leaving validateUsingCRLs out turns the flag off, and the list is replaced rather
			// than merged.
			s.request(CERT + "save searchContainersHiddenField=sales.acme");
			o = s.request(CERT + "show");
			assertEquals("sales.acme", o.attr("searchContainersParam"));
			assertEquals("false", o.attr("crlValidationEnabled"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void descriptionModulesAndSupportText() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request("page com.novell.admin.nmas.LoginMethodDescPage" + NDS + "show");
			assertEquals("NDS", o.attr("MethodNameParam"));
			assertEquals("Acme", o.attr("VendorNameParam"));
			assertEquals("The directory password", o.attr("MethodDescParam"));
			assertEquals("2", o.attr("LoginMethodModules.count"));
			assertEquals("Linux client", o.attr("LoginMethodModules.0"));
			assertEquals("Linux server", o.attr("LoginMethodModules.1"));
			// Simple Password has no modules listed.
			assertEquals("0", s.request("page com.novell.admin.nmas.LoginMethodDescPage" + SIMPLE + "show").attr("LoginMethodModules.count"));

			assertEquals("Acme support, support@acme.test", s.request("page com.novell.admin.nmas.LoginMethodSupportPage" + NDS + "show").attr("SupportTextParam"));
			// Simple Password gets the fixed fallback text instead of a support string.
			assertEquals("No support information.", s.request("page com.novell.admin.nmas.LoginMethodSupportPage" + SIMPLE + "show").attr("SupportTextParam"));
		}
		finally
		{
			s.close();
		}
	}
}

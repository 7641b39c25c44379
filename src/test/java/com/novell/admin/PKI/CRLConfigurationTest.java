/*
 * Exercises the CRL pages against a directory that each test fills through NPKIAPI, checking both
 * page outcomes and stored attributes. Setup gives every test a fresh session and organizational
 * CA. configurationOne has to run before ConfigureCRLPage has a configuration to edit.
 */
package com.novell.admin.PKI;

import static com.novell.admin.PKI.TestCerts.enc;
import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;
import com.novell.security.japi.pki.NPKIAPI;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ViewCRLsPage, ConfigureCRLPage and CRLPropertiesPage on an organizational CA that each test makes with the certificate service. */
class CRLConfigurationTest
{
	/**
	 * Page requests name objects in dotted form with + for spaces; the DN form of the same
	 * configuration is CONFIG_DN.
	 */
	static final String VIEW = "page com.novell.admin.PKI.ViewCRLsPage Org+CA.Security ";
	static final String CONFIGURE = "page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security ";
	static final String CONFIG_DN = "cn=One - Configuration,cn=CRL Container,cn=Security";
	/**
	 * This is the URL the ADD_LDAP point is stored as, and delete requests match points by this
	 * full text.
	 */
	static final String LDAP_POINT = "ldap://ldap.acme.test/CN=One,CN=One - Configuration,CN=CRL Container,CN=Security";
	/**
	 * Type=true adds the point stored as LDAP_POINT; Type=false, as in the other requests, builds
	 * an http URL from the address, port and HTTPPath.
	 */
	static final String ADD_LDAP = "save hiddenActionField=createDistPt PKI.CRL.DistPt.Type=true PKI.CRL.DistPt.Address=ldap.acme.test PKI.CRL.DistPt.Port=389 PKI.CRL.DistPt.HTTPPath=";

	Session s;
	NPKIAPI api;
	/** The fields the configuration form always sends. */
	String form = " PKI.CRL.Next.Issue.Time=1900000000000 PKI.CRL.Issue.Interval=6 PKI.CRL.Issue.IntervalUnit=1 PKI.CRL.File.Path=";

	@BeforeEach
	void open() throws Exception
	{
		s = TestSession.open();
		api = new NPKIAPI("admin.acme");
		api.createOrganizationalCA("SERVER1.acme", "Org CA", 1, 1024, "CN=Org CA.O=acme", 8, 0, 0, 0, 35, 0, null, null, null, null, null, 0);
	}

	@AfterEach
	void close()
	{
		s.close();
	}

	/** A server certificate from the CA, revoked. */
	void revoked(String nick) throws Exception
	{
		api.createServerCertificate("SERVER1.acme", "SERVER1.acme", nick, 1, 1024, "CN=" + nick + ".O=acme", 8, 0, 0, 0, 0x1132, 2, null, null, null, null, null);
		api.revokeCertificate(null, null, api.certInfo(), 0, 1, 0, null, null);
	}

	/** The configuration "One" made on the CA's page, which is shown first as the host does. */
	void configurationOne() throws Exception
	{
		s.request(VIEW + "show");
		s.request(VIEW + "save PKI.action=CreateCRL PKI.crlName=One");
	}

	static String[] values(String dn, String attr) throws Exception
	{
		// Reads an attribute straight from the test directory, bypassing the pages.
		return DirectoryStandIn.current().getEntry(dn).getAttributeValues(attr);
	}

	@Test
	void viewCRLsPageCreatesConfigurationsAndMakesOneActive() throws Exception
	{
		// A new CA starts with no configurations; the first one also creates the CRL container and
		// records it on the CA.
		assertEquals("[]", s.request(VIEW + "show").attr("crls"));
		assertNull(s.request(VIEW + "save PKI.action=CreateCRL PKI.crlName=One").error);
		assertArrayEquals(new String[] { "cn=CRL Container,cn=Security" }, values("cn=Org CA,cn=Security", "ndspkiCRLContainerDN"), "the missing container is made");
		// Each save follows a show of the page, the same order that configurationOne keeps.
		s.request(VIEW + "show");
		String crls = s.request(VIEW + "save PKI.action=CreateCRL PKI.crlName=Two").attr("crls");
		assertTrue(crls.contains("One - Configuration.CRL Container.Security") && crls.contains("Two - Configuration.CRL Container.Security"), crls);

		s.request(VIEW + "save PKI.action=MakeActiveCRL PKI.crlName=One+-+Configuration.CRL+Container.Security");
		assertEquals("One - Configuration.CRL Container.Security", s.request(VIEW + "show").attr("PKI.DefaultCRL"));
		// The active configuration is stored as one string: 0, the DN, and an empty last part,
		// separated by # marks.
		assertArrayEquals(new String[] { "0#" + CONFIG_DN + "#" }, values("cn=Org CA,cn=Security", "ndspkiCRLConfigurationDNList"), "a path value");
	}

	@Test
	void configureCRLPageSetsPointsAndScheduleAndIssues(@TempDir Path dir) throws Exception
	{
		// Two revocations, so the issued CRL checked below lists two certificates.
		revoked("a");
		revoked("b");
		String file = dir.resolve("One.crl").toString();
		// Appending the temporary path makes every later form post name the file the CRL is
		// written to.
		form += enc(file);
		configurationOne();
		assertEquals("0", s.request(CONFIGURE + "show").attr("PKI.CRL.DistPt.Count"));
		s.request(CONFIGURE + ADD_LDAP + form);
		// %2F decodes to /, and port 8080 appears in the stored URL that the edit below names.
		s.request(CONFIGURE + "save hiddenActionField=createDistPt PKI.CRL.DistPt.Type=false PKI.CRL.DistPt.Address=www.acme.test PKI.CRL.DistPt.Port=8080 PKI.CRL.DistPt.HTTPPath=crl%2FOne.crl" + form);
		s.request(CONFIGURE + "save hiddenActionField=refresh PKI.Data.Refresh=true" + form);
		assertEquals("2", s.request(CONFIGURE + "show").attr("PKI.CRL.DistPt.Count"), "stored points are listed once");

		// Moving the HTTP point to port 80 drops the port from its URL, as the stored value
		// checked below shows.
		s.request(CONFIGURE + "save hiddenActionField=editDistPt PKI.CRL.DistPt.Old=" + enc("http://www.acme.test:8080/crl/One.crl")
				+ " PKI.CRL.DistPt.Type=false PKI.CRL.DistPt.Address=www.acme.test PKI.CRL.DistPt.Port=80 PKI.CRL.DistPt.HTTPPath=crl%2FOne.crl" + form);
		s.request(CONFIGURE + "save hiddenActionField=deleteDistPt PKI.CRL.DistPt.Old=" + enc(LDAP_POINT) + form);
		// issueNow writes the CRL file; its thisUpdate and revocation count are then compared with
		// what CRLPropertiesPage shows for the remaining point.
		assertNull(s.request(CONFIGURE + "save hiddenActionField=issueNow" + form).error);
		assertArrayEquals(new String[] { "http://www.acme.test/crl/One.crl" }, values(CONFIG_DN, "ndspkiDistributionPointURL"));
		Outcome o = s.request(CONFIGURE + "show");
		assertEquals("1", o.attr("PKI.CRL.DistPt.Count"));
		assertEquals("6", o.attr("PKI.CRL.Issue.Interval"));
		assertEquals("1", o.attr("PKI.CRL.Issue.IntervalUnit"));
		assertEquals("1900000000000", o.attr("PKI.CRL.Next.Issue.Time"));
		assertEquals(file, o.attr("PKI.CRL.File.Path"));

		X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new FileInputStream(file));
		assertEquals(2, crl.getRevokedCertificates().size());
		o = s.request("page com.novell.admin.PKI.CRLPropertiesPage One.One+-+Configuration.CRL+Container.Security show");
		assertEquals(crl.getThisUpdate().toString(), o.attr("PKI.Date.Issued"), "the point holds the CRL of the file");
		assertEquals("2", o.attr("PKI.NumRevokedCertificates"));
	}

	@Test
	void pointWithoutAddressIsRefusedAndTheStoredOnesComeBack() throws Exception
	{
		configurationOne();
		s.request(CONFIGURE + "show");
		s.request(CONFIGURE + ADD_LDAP + form);
		// An empty address is refused with an error whose detail page the test names.
		Outcome o = s.request(CONFIGURE + "save hiddenActionField=createDistPt PKI.CRL.DistPt.Type=false PKI.CRL.DistPt.Address= PKI.CRL.DistPt.Port=80 PKI.CRL.DistPt.HTTPPath=crl" + form);
		assertNotNull(o.error);
		assertEquals("pki_fffffb4f.htm", o.attr("GeneralMsg.Error.Detail"), "error -1201");

		assertNull(s.request(CONFIGURE + "save hiddenActionField=deleteDistPt PKI.CRL.DistPt.Old=http%3A%2F%2F%2Fcrl" + form).error);
		assertArrayEquals(new String[] { LDAP_POINT }, values(CONFIG_DN, "ndspkiDistributionPointURL"));
	}

	@Test
	void objectThatIsNoConfigurationShowsAnEmptyPage() throws Exception
	{
		// The Security container is not a CRL configuration, yet the page still answers with empty
		// fields.
		Outcome o = s.request("page com.novell.admin.PKI.ConfigureCRLPage Security show");
		assertNull(o.error, "-603 is taken as no configuration data");
		assertEquals("0", o.attr("PKI.CRL.DistPt.Count"));
		assertEquals("", o.attr("PKI.CRL.File.Path"));
	}

	@Test
	void serverTooOldForCRLConfigurations() throws Exception
	{
		// With this version property set, the view page is refused and the CA wizard switches
		// task; the finally block clears the property so other tests see the default.
		System.setProperty("pki.server.version", "196700");
		try
		{
			assertEquals("page not shown", s.request(VIEW + "show").refused);
			assertEquals("PKI.SwitchTask", s.request("task com.novell.admin.PKI.CreateCAWizard").template.get("merge"), "the CA wizard offers no CRL step either");
		}
		finally
		{
			System.clearProperty("pki.server.version");
		}
	}
}

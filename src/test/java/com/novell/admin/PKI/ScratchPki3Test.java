package com.novell.admin.PKI;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;
import com.novell.security.japi.pki.NPKIAPI;

import org.junit.jupiter.api.Test;

class ScratchPki3Test
{
	@Test
	void explore() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			NPKIAPI api = new NPKIAPI("admin.acme");
			System.out.println(api.createOrganizationalCA("SERVER1.acme", "Org CA", 1, 1024, "CN=Org CA.O=acme", 8, 0, 0, 0, 35, 0, null, null, null, null, null, 0));
			api.createServerCertificate("SERVER1.acme", "SERVER1.acme", "ssl", 1, 1024, "CN=ssl.O=acme", 8, 0, 0, 0, 0x1132, 2, null, null, null, null, null);
			byte[] c1 = api.certInfo();
			api.revokeCertificate(null, null, c1, 0, 1, 1700000000, "lost", new Integer(1000));
			String F = "PKI.CRL.Next.Issue.Time=1900000000000 PKI.CRL.Issue.Interval=6 PKI.CRL.Issue.IntervalUnit=1 PKI.CRL.File.Path=" + java.net.URLEncoder.encode(System.getProperty("java.io.tmpdir") + "/one.crl", "UTF-8");
			String[] req = {
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security show",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security save PKI.action=CreateCRL PKI.crlName=One",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security save PKI.action=MakeActiveCRL PKI.crlName=One+-+Configuration.CRL+Container.Security",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security show",
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security show",
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=createDistPt PKI.CRL.DistPt.Type=true PKI.CRL.DistPt.Address=ldap.acme.test PKI.CRL.DistPt.Port=389 PKI.CRL.DistPt.HTTPPath= " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=createDistPt PKI.CRL.DistPt.Type=false PKI.CRL.DistPt.Address=www.acme.test PKI.CRL.DistPt.Port=8080 PKI.CRL.DistPt.HTTPPath=crl%2FOne.crl " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security show",
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=refresh PKI.Data.Refresh=true " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security show",
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=editDistPt PKI.CRL.DistPt.Old=http%3A%2F%2Fwww.acme.test%3A8080%2Fcrl%2FOne.crl PKI.CRL.DistPt.Type=false PKI.CRL.DistPt.Address=www.acme.test PKI.CRL.DistPt.Port=80 PKI.CRL.DistPt.HTTPPath=crl%2FOne.crl " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=deleteDistPt PKI.CRL.DistPt.Old=ldap%3A%2F%2Fldap.acme.test%2FCN%3DOne%2CCN%3DOne+-+Configuration%2CCN%3DCRL+Container%2CCN%3DSecurity " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=issueNow " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security save hiddenActionField=refresh PKI.Data.Refresh=true " + F,
				"page com.novell.admin.PKI.ConfigureCRLPage One+-+Configuration.CRL+Container.Security show",
				"page com.novell.admin.PKI.CRLPropertiesPage One.One+-+Configuration.CRL+Container.Security show",
			};
			for (String r : req)
				System.out.println(s.request(r));
		}
		finally
		{
			s.close();
		}
	}
}

package com.novell.admin.PKI;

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
			String[] req = {
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security show",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security save PKI.action=CreateCRL PKI.crlName=One",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security show",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security save PKI.action=CreateCRL PKI.crlName=Two",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security save PKI.action=MakeActiveCRL PKI.crlName=One+-+Configuration.CRL+Container.Security",
				"page com.novell.admin.PKI.ViewCRLsPage Org%20CA.Security show",
			};
			for (String r : req)
				System.out.println(s.request(r));
		}
		finally
		{
			System.clearProperty("pki.server.version");
			s.close();
		}
	}
}

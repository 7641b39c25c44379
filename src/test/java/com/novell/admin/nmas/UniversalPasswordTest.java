/*
 * Walks universal password configuration through one session: the first request creates the On and
 * Off password policies, then the flag is set and cleared on a container and set on the tree root,
 * with GetUPInfoRPC queries checking the target and a child container. A user's simple password
 * page is checked while the flag is on, and an unknown target ends in the error template.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class UniversalPasswordTest
{
	static final String CONFIGURE = "task com.novell.admin.nmas.ConfigureUniversalPasswordTask";
	/**
	 * eDir%24target decodes to the eDir$target parameter; the target's dotted name is appended.
	 */
	static final String QUERY = "task com.novell.admin.nmas.GetUPInfoRPC nextState=queryUPFlag eDir%24target=";

	@Test
	void createsPoliciesThenSetsAndClearsOnAContainerAndTheTree() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			assertEquals("NMAS.UniversalPasswordPage", s.request(CONFIGURE).template.get("merge"));
			// The On policy stores 256 as its configuration options, and the Login Policy starts
			// out pointing at the Off policy.
			assertEquals("256", DirectoryStandIn.current().getEntry("cn=Universal Password On,cn=Password Policies,cn=Security").getAttributeValue("nspmConfigurationOptions"));
			assertEquals("cn=Universal Password Off,cn=Password Policies,cn=Security", DirectoryStandIn.current().getEntry("cn=Login Policy,cn=Security").getAttributeValue("nspmPasswordPolicyDN"));
			assertEquals("false", s.request(QUERY + "acme").jspData.getProperty("UPEnabled"));

			Outcome o = s.request(CONFIGURE + " nextState=setUPFlag eDir%24target=acme checkTarget=true UPDisableSimple=true");
			assertEquals("dev.GenConf", o.template.get("merge"));
			// The child container sales.acme reports the values set on acme.
			o = s.request(QUERY + "sales.acme");
			assertEquals("true", o.jspData.getProperty("UPEnabled"));
			assertEquals("true", o.jspData.getProperty("UPDisableSimple"));
			// With universal password on for its container, a user's simple password is refused.
			s.request("page com.novell.admin.nmas.SimplePasswordPage jdoe.acme show");
			// Removing the simple password of jdoe, who is under acme, is refused with an error.
			o = s.request("page com.novell.admin.nmas.SimplePasswordPage jdoe.acme save doNothing=false SetSimplePassword=remove");
			assertTrue(o.error.contains("Universal password is enabled"), o.error);

			s.request(CONFIGURE + " nextState=clearUPFlag eDir%24target=acme checkTarget=true");
			assertEquals("false", s.request(QUERY + "acme").jspData.getProperty("UPEnabled"));
			// Clearing on acme leaves sales.acme pointing at the Off policy.
			assertEquals("cn=Universal Password Off,cn=Password Policies,cn=Security", DirectoryStandIn.current().getEntry("ou=sales,o=acme").getAttributeValue("nspmPasswordPolicyDN"));

			// On the tree root: the login policy gets it and the login properties below lose theirs.
			s.request(CONFIGURE + " nextState=setUPFlag eDir%24target=ACME-TREE checkTarget=true UPDisableSimple=false");
			assertEquals("true", s.request(QUERY + "ACME-TREE").jspData.getProperty("UPEnabled"));
			// Setting on the tree removes the policy link from sales.acme, which then reports the
			// tree's setting.
			assertNull(DirectoryStandIn.current().getEntry("ou=sales,o=acme").getAttributeValue("nspmPasswordPolicyDN"));
			assertEquals("true", s.request(QUERY + "sales.acme").jspData.getProperty("UPEnabled"));

			// An unknown object is reported as unknownObject instead of true or false, and setting
			// the flag on it ends in GenErr.
			assertEquals("unknownObject", s.request(QUERY + "nobody.acme").jspData.getProperty("UPEnabled"));
			o = s.request(CONFIGURE + " nextState=setUPFlag eDir%24target=nobody.acme checkTarget=true UPDisableSimple=false");
			assertEquals("dev.GenErr", o.template.get("merge"));
			assertEquals("The container was not found.", o.message());
		}
		finally
		{
			s.close();
		}
	}
}

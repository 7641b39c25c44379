package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class UserPasswordTest
{
	static final String SIMPLE = "page com.novell.admin.nmas.SimplePasswordPage jdoe.acme ";

	/** A session whose console user is jdoe, who holds no rights beyond [Public]'s. */
	static Session asJdoe() throws Exception
	{
		return TestSession.open("seed.ldif", "jdoe.acme", "jdoe-pw");
	}

	/** jdoe's simple password data of the tag, base64, or null. */
	static String simple(String tag) throws Exception
	{
		String[] v = DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValues("sasLoginConfiguration");
		for (int i = 0; v != null && i < v.length; i++)
		{
			if (v[i].startsWith("b#" + tag + "#"))
				return v[i].substring(tag.length() + 3);
		}
		return null;
	}

	static String base64(String s)
	{
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	@Test
	void setsMismatchesAndDisablesTheDirectoryPassword() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request("page com.novell.admin.nmas.UserLoginMethodsPage jdoe.acme save SetNDSPassword=set NDSPswd=n3w ConfirmNDSPswd=n3w");
			assertNull(o.error);
			assertTrue(TestSession.binds("cn=jdoe,o=acme", "n3w"));
			o = s.request("page com.novell.admin.nmas.UserLoginMethodsPage jdoe.acme save SetNDSPassword=set NDSPswd=other ConfirmNDSPswd=0ther");
			assertEquals("The passwords do not match.", o.message());
			assertTrue(TestSession.binds("cn=jdoe,o=acme", "n3w"));
			s.request("page com.novell.admin.nmas.NDSPasswordPage jdoe.acme save doNothing=true SetNDSPassword=disable");
			assertTrue(TestSession.binds("cn=jdoe,o=acme", "n3w"));
			s.request("page com.novell.admin.nmas.NDSPasswordPage jdoe.acme save doNothing=false SetNDSPassword=disable");
			assertFalse(TestSession.binds("cn=jdoe,o=acme", "n3w"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void simplePasswordSetAndRemovedByTheAdministrator() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(SIMPLE + "show");
			assertEquals("true", o.attr("HasAdminRights"));
			assertNull(s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s1 ConfirmSimplePswd=s1 ForceSimplePswdChange=on").error);
			assertEquals(base64("\u0001s1\0"), simple("Password Hash"));
			assertEquals(base64("\u0001"), simple("Password FLags"));
			assertTrue(s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s2 ConfirmSimplePswd=s3").error.contains("do not match"));
			s.request(SIMPLE + "save doNothing=false SetSimplePassword=remove");
			assertNull(simple("Password Hash"));
			assertNull(simple("Password FLags"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void simplePasswordChangeNeedsTheOldOneWithoutAdminRights() throws Exception
	{
		Session s = asJdoe();
		try
		{
			Outcome o = s.request(SIMPLE + "show");
			assertEquals("false", o.attr("HasAdminRights"));
			assertNull(s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s1 ConfirmSimplePswd=s1 OldSimplePswd=x").error);
			o = s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s2 ConfirmSimplePswd=s2 OldSimplePswd=wrong");
			assertTrue(o.error.contains("old password is not correct"), o.error);
			assertTrue(s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s2 ConfirmSimplePswd=s2").error.contains("required value"));
			assertNull(s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s2 ConfirmSimplePswd=s2 OldSimplePswd=s1").error);
			assertEquals(base64("\u0001s2\0"), simple("Password Hash"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void forcingAChangeKeepsTheOtherStoredFlags() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			DirectoryStandIn.current().modify("cn=jdoe,o=acme", new Modification(ModificationType.ADD, "sasLoginConfiguration", "b#Password FLags#" + base64("\u0002")));
			assertNull(s.request(SIMPLE + "save doNothing=false SetSimplePassword=set SimplePswd=s1 ConfirmSimplePswd=s1 ForceSimplePswdChange=on").error);
			assertEquals(base64("\u0003"), simple("Password FLags"));
		}
		finally
		{
			s.close();
		}
	}
}

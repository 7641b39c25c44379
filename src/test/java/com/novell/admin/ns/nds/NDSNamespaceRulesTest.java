package com.novell.admin.ns.nds;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.NSObject;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

/** The directory stand-in's rules that callers rely on (DESIGN.md, "The directory stand-in"). */
class NDSNamespaceRulesTest
{
	@Test
	void missingObjectIsError601() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			ObjectEntry tree = NDSNamespace.login(DirectoryStandIn.current(), "admin.acme", "secret");
			NDSNamespace ns = (NDSNamespace) tree.getNamespace();
			UniqueSPIException e = assertThrows(UniqueSPIException.class, () -> ns.getObjectEntry(tree, "Password Policies.Security"));
			assertEquals(-601, e.getErrorCode());
			assertFalse(ns.doesExist(tree, "Password Policies.Security"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void namesMapToLdapDNsAndBack() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			ObjectEntry tree = NDSNamespace.login(DirectoryStandIn.current(), "CN=admin.O=acme", "secret");
			NDSNamespace ns = (NDSNamespace) tree.getNamespace();
			ObjectEntry oe = ns.getObjectEntry(tree, "Login Policy.Security");
			assertEquals("cn=Login Policy,cn=Security", new MappingObject().NDSNameToLDAPName(oe));
			assertEquals("CN=Login Policy.CN=Security", ns.getFullyTypedName(oe));
			assertEquals(oe, ns.getObjectEntry("CN=Login Policy.CN=Security"));
			assertEquals("Security", oe.getParent().getName());
			assertEquals(tree, oe.getParent().getParent());
			assertEquals("ou=a.b,o=acme", new MappingObject().NDSNameToLDAPName("OU=a\\.b.O=acme"));
			assertEquals("a\\.b.acme", MappingObject.LDAPNameToNDSName("ou=a.b,o=acme"));
			NSObject nso = ns.getDetails(ns.getObjectEntry(tree, "Security"));
			assertEquals("Authorized Login Methods.Security", nso.getAttribute("SAS:Login Method Container DN").getValueComponents().nextElement().toString());
			assertEquals("SAS:Security", nso.getObjectEntry().getObjectType().getName());
		}
		finally
		{
			s.close();
		}
	}
}

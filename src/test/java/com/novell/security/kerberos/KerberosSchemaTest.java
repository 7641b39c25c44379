package com.novell.security.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;
import com.novell.ldap.LDAPConnection;

import org.junit.jupiter.api.Test;

class KerberosSchemaTest
{
	/** On a tree without Kerberos objects the definitions can be removed and added again. */
	@Test
	void checkRemoveExtend() throws Exception
	{
		Session s = TestSession.open("seed-nosecurity.ldif");
		LDAPConnection lc = KerberosExampleTest.asAdmin();
		assertTrue(KerberosSchema.isSchemaValid(lc));
		KerberosSchema.unextendSchema(lc, false);
		assertFalse(KerberosSchema.isSchemaValid(lc));
		// Also reads the directory's own schema, so the removal is seen without relying on
		// isSchemaValid alone.
		assertNull(lc.fetchSchema(lc.getSchemaDN()).getAttributeSchema("krbSecretKey"));
		KerberosSchema.unextendSchema(lc, true);
		KerberosSchema.extendSchema(lc, false);
		assertTrue(KerberosSchema.isSchemaValid(lc));
		lc.disconnect();
		s.close();
	}
}

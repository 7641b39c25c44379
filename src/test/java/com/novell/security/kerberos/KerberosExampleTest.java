package com.novell.security.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The library's example: creates a realm with its default principals and one service principal,
 * sets the principal's password and reads its keys back; creates, modifies and deletes a password
 * policy and a KDC service; checks and extends the schema; deletes the realm, on the directory stand-in.
 */
class KerberosExampleTest
{
	static final String REALM_FDN = "cn=EXAMPLE.COM,cn=Kerberos,cn=Security";
	static final String WEB_FDN = "krbPrincipalName=HTTP/web.acme.com@EXAMPLE.COM,o=acme";

	@Test
	void realmWithPrincipal() throws Exception
	{
		Session s = TestSession.open();
		LDAPConnection lc = asAdmin();

		// the realm, its master key from a password, its principals searched under o=acme
		Hashtable realmAttrs = new Hashtable();
		realmAttrs.put("realmContainer", "cn=Kerberos,cn=Security");
		realmAttrs.put("krbSubTree", "o=acme");
		realmAttrs.put("masterPassword", "example master");
		realmAttrs.put("masterKeyType", "18");
		new Realm(lc, "EXAMPLE.COM").create(realmAttrs);
		Realm realm = new Realm(lc, "EXAMPLE.COM", true);
		String tgt = "krbtgt/EXAMPLE.COM@EXAMPLE.COM";
		Principal krbtgt = new Principal(lc, "krbPrincipalName=" + tgt + "," + REALM_FDN, true);
		assertEquals(1, krbtgt.getPrincipalKeyInformation(tgt, null).getNumberOfKeys());
		assertNotNull(lc.read(REALM_FDN).getAttribute("krbMasterKey"));

		// a service principal whose keys come from its password
		Hashtable principalAttrs = new Hashtable();
		principalAttrs.put("krbPrincipalName", "HTTP/web.acme.com@EXAMPLE.COM");
		principalAttrs.put("krbPrincipalType", "3");
		principalAttrs.put("password", "web secret");
		principalAttrs.put("keyTypes", new ArrayList(List.of("17", "18")));
		principalAttrs.put("saltTypes", new ArrayList(List.of("0", "0")));
		new Principal(lc, WEB_FDN).create(principalAttrs);

		Principal web = new Principal(lc, WEB_FDN, true);
		PrincipalKeyInformation keys = web.getPrincipalKeyInformation("HTTP/web.acme.com@EXAMPLE.COM", null);
		assertArrayEquals(new String[] { "HTTP/web.acme.com@EXAMPLE.COM" }, web.getPrincipalNames(true));
		assertEquals(2, keys.getNumberOfKeys());
		assertEquals(1, keys.getPrincipalKeyVersion());
		assertEquals(18, keys.getPrincipalKeyType(1));

		// a password policy: created, modified, deleted
		String policyFDN = "cn=Example Policy,o=acme";
		Hashtable policyAttrs = new Hashtable();
		policyAttrs.put("krbMaxPwdLife", "90");
		policyAttrs.put("krbPwdMinLength", "8");
		PasswordPolicy policy = new PasswordPolicy(lc, policyFDN);
		policy.create(policyAttrs);
		assertEquals(8, policy.getPwdMinLength(false));
		policyAttrs.put("krbPwdMinLength", "12");
		policy.modify(policyAttrs);
		assertEquals(12, policy.getPwdMinLength(false));
		policy.delete();
		gone(lc, policyFDN);

		// a KDC service of the realm on a host server: created, modified, deleted
		String kdcFDN = "cn=Example KDC,cn=Kerberos,cn=Security";
		Hashtable kdcAttrs = new Hashtable();
		kdcAttrs.put("krbHostServer", new ArrayList(List.of("cn=SERVER1,o=acme")));
		kdcAttrs.put("krbRealmReferences", new ArrayList(List.of(REALM_FDN)));
		KDCService kdc = new KDCService(lc, kdcFDN);
		kdc.create(kdcAttrs);
		Hashtable kdcMods = new Hashtable();
		kdcMods.put("krbHostServer", new ArrayList(List.of("cn=SERVER1,o=acme", "cn=admin,o=acme")));
		kdc.modify(kdcMods);
		assertArrayEquals(new String[] { "cn=SERVER1,o=acme", "cn=admin,o=acme" }, kdc.getHostServer(false));
		kdc.delete();
		gone(lc, kdcFDN);

		// the schema: extending a schema that holds the definitions already passes over each of them
		assertTrue(KerberosSchema.isSchemaValid(lc));
		KerberosSchema.extendSchema(lc, true);
		assertTrue(KerberosSchema.isSchemaValid(lc));

		// deleting the realm deletes its principals, inside and outside the realm's entry
		realm.delete();
		gone(lc, REALM_FDN);
		gone(lc, WEB_FDN);
		lc.disconnect();
		s.close();
	}

	/** A connection of the caller's own to the session's directory, bound as the administrator. */
	static LDAPConnection asAdmin() throws LDAPException
	{
		LDAPConnection lc = new LDAPConnection();
		lc.connect("127.0.0.1", DirectoryStandIn.current().getListenPort());
		lc.bind(3, "cn=admin,o=acme", "secret".getBytes());
		return lc;
	}

	static void gone(LDAPConnection lc, String dn)
	{
		assertEquals(LDAPException.NO_SUCH_OBJECT, assertThrows(LDAPException.class, () -> lc.read(dn)).getResultCode());
	}
}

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
 * sets the principal's password, reads it back and deletes the realm, on the directory stand-in.
 */
class KerberosExampleTest
{
	static final String REALM_FDN = "cn=EXAMPLE.COM,cn=Kerberos,cn=Security";
	static final String WEB_FDN = "krbPrincipalName=HTTP/web.acme.com@EXAMPLE.COM,o=acme";

	@Test
	void realmWithPrincipal() throws Exception
	{
		Session s = TestSession.open();
		LDAPConnection lc = new LDAPConnection();
		lc.connect("127.0.0.1", DirectoryStandIn.current().getListenPort());
		lc.bind(3, "cn=admin,o=acme", "secret".getBytes());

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

		// deleting the realm deletes its principals, inside and outside the realm's entry
		realm.delete();
		for (String dn : new String[] { REALM_FDN, WEB_FDN })
			assertEquals(LDAPException.NO_SUCH_OBJECT, assertThrows(LDAPException.class, () -> lc.read(dn)).getResultCode());
		lc.disconnect();
		s.close();
	}
}

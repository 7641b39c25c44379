/* Stands in for com.novell.ldap.LDAPDN of Novell's LDAP classes for Java: DN parsing through the UnboundID LDAP SDK. */
package com.novell.ldap;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.RDN;

public class LDAPDN {
	/** The RDNs of dn, leaf first; with noTypes only their values. A DN that does not parse is one RDN. */
	public static String[] explodeDN(String dn, boolean noTypes) {
		try {
			RDN[] rdns = new DN(dn).getRDNs();
			String[] parts = new String[rdns.length];
			for (int i = 0; i < rdns.length; i++) {
				parts[i] = noTypes ? rdns[i].getAttributeValues()[0] : rdns[i].toString();
			}
			return parts;
		} catch (com.unboundid.ldap.sdk.LDAPException e) {
			return new String[] { dn };
		}
	}
}

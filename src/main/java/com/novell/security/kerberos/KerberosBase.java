package com.novell.security.kerberos;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPDN;

/**
 * Base of the Kerberos directory objects: the connection and the FDN of the entry worked on. The
 * constructors accept nulls; subclasses check what they need.
 */
public class KerberosBase {

	/** The connection all directory calls go through. */
	protected LDAPConnection ldapConn = null;
	/** The LDAP DN of the entry. */
	protected String mFDN = null;
	/** The object's own name, such as the realm name. */
	protected String mObjectName = null;
	/** mFDN without its first RDN, or null when mFDN has no parent. */
	protected String mParentObjectFDN = null;

	public KerberosBase(LDAPConnection lc, String name, String FDN) {
		this(lc, FDN);
		mObjectName = name;
	}

	public KerberosBase(LDAPConnection lc, String FDN) {
		ldapConn = lc;
		mFDN = FDN;
		if (FDN != null) {
			String[] rdns = LDAPDN.explodeDN(FDN, false);
			if (rdns.length > 1) {
				mParentObjectFDN = String.join(",", java.util.Arrays.copyOfRange(rdns, 1, rdns.length));
			}
		}
	}
}

package com.novell.security.kerberos;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPDN;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;

/**
 * The krbContainer entry that holds the realms, cn=Kerberos,cn=Security unless placed elsewhere.
 */
public class KerberosContainer extends KerberosBase {

	public KerberosContainer(LDAPConnection lc, String FDN) throws KerberosException {
		super(lc, FDN);
	}

	/** Whether the entry exists; any failure other than NO_SUCH_OBJECT throws. */
	public boolean exists() throws KerberosException {
		try {
			ldapConn.read(mFDN, new String[] { "objectClass" });
			return true;
		} catch (LDAPException le) {
			if (le.getResultCode() == LDAPException.NO_SUCH_OBJECT) {
				return false;
			}
			throw new KerberosException(7, 9, mFDN, -1, le);
		}
	}

	/** Adds the container, with a krbPolicyReference when policyDN is not null. */
	public void create(String policyDN) throws KerberosException {
		Debug.out("---Debug--- KerberosContainer.create: " + mFDN);
		LDAPAttributeSet attrSet = new LDAPAttributeSet();
		attrSet.add(new LDAPAttribute("objectClass", KerberosConstants.KRB_OBJECT_CLASS_NAME[0]));
		attrSet.add(new LDAPAttribute("cn", LDAPDN.explodeDN(mFDN, true)[0]));
		if (policyDN != null) {
			attrSet.add(new LDAPAttribute("krbPolicyReference", policyDN));
		}
		try {
			ldapConn.add(new LDAPEntry(mFDN, attrSet));
		} catch (LDAPException le) {
			throw new KerberosException(7, 0, mFDN, -1, le);
		}
	}
}

package com.novell.security.kerberos;

import com.novell.ldap.LDAPConnection;

/**
 * The Password service entry of a realm (class krbPwdService).
 */
public class PasswordService extends KerberosService {

	public PasswordService(LDAPConnection lc, String FDN) throws KerberosException {
		super(lc, FDN, KerberosConstants.KRB_OBJECT_PWD_SERVICE);
	}
}

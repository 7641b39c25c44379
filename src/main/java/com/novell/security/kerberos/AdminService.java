package com.novell.security.kerberos;

import com.novell.ldap.LDAPConnection;

/**
 * The Admin service entry of a realm (class krbAdmService).
 */
public class AdminService extends KerberosService {

	public AdminService(LDAPConnection lc, String FDN) throws KerberosException {
		super(lc, FDN, KerberosConstants.KRB_OBJECT_ADM_SERVICE);
	}
}

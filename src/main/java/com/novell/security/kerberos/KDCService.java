package com.novell.security.kerberos;

import com.novell.ldap.LDAPConnection;

/**
 * The KDC service entry of a realm (class krbKdcService).
 */
public class KDCService extends KerberosService {

	public KDCService(LDAPConnection lc, String FDN) throws KerberosException {
		super(lc, FDN, KerberosConstants.KRB_OBJECT_KDC_SERVICE);
	}
}

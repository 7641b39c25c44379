package com.novell.security.kerberos;

/**
 * Names and codes shared by the Kerberos classes. A KerberosException's text is built from
 * KADM_OPS[operation] and KADM_OBJECTS[object].
 */
public interface KerberosConstants {

	String[] KADM_OPS = { "creating", "modifying", "deleting", "renaming", "moving", "listing", "searching",
		"adding", "removing", "reading", "writing", "setting the password of", "validating",
		"setting the master key of", "setting the key of" };

	String[] KADM_OBJECTS = { "object", "realm", "principal", "policy", "KDC service", "password service",
		"admin service", "Kerberos container", "entry", "Kerberos service", "schema", "password policy" };

	int KRB_OBJECT_KDC_SERVICE = 4;
	int KRB_OBJECT_PWD_SERVICE = 5;
	int KRB_OBJECT_ADM_SERVICE = 6;

	String[] KRB_OBJECT_CLASS_NAME = { "krbContainer", "krbRealmContainer", "krbPrincipal", "krbPrincipalAux",
		"krbPolicy", "krbPolicyAux", "krbForeignPrincipalAux", "krbService", "krbKdcService", "krbPwdService",
		"krbAdmService", "krbContainerRefAux", "krbPwdPolicy", "krbPwdPolicyRefAux" };

	/** DES-CBC-CRC, DES-CBC-MD5, DES3-CBC-SHA1, AES128 and AES256-CTS-HMAC-SHA1-96, ARCFOUR-HMAC. */
	String[] KRB_SUPPORTED_ENCRYPTION_TYPES_STRING = { "1", "3", "16", "17", "18", "23" };
	int[] KRB_SUPPORTED_ENCRYPTION_TYPES_INT = { 1, 3, 16, 17, 18, 23 };
	String KRB_DEFAULT_ENCRYPTION_TYPE_STRING = "16";

	/** Normal, V4, NOREALM, ONLYREALM, SPECIAL, AFS3. */
	String[] KRB_SUPPORTED_SALT_TYPES_STRING = { "0", "1", "2", "3", "4", "5" };
	int[] KRB_SUPPORTED_SALT_TYPES_INT = { 0, 1, 2, 3, 4, 5 };
	String KRB_DEFAULT_SALT_TYPE_STRING = "0";
}

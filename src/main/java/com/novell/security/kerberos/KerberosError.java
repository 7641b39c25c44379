/*
 * Builds the KADM error text table once, when the interface is initialized: a fixed-size array
 * filled with numbered fallback texts, then overwritten at the listed codes.
 */
package com.novell.security.kerberos;

/**
 * The KADM error messages, indexed by the error code a KerberosException carries. Codes the
 * library does not throw read "Kerberos error" and the code.
 */
public interface KerberosError {

	/**
	 * Arguments are code and text pairs. For example, kadmMessage[229] is the minimum-length
	 * message, while an unlisted code such as 2 reads "Kerberos error 2"; codes 29 and 154 share
	 * one text.
	 */
	String[] kadmMessage = messages(
		1, "Principal or object does not exist",
		11, "Principal already exists",
		26, "Invalid principal type or key version number",
		29, "Object does not exist",
		46, "Unexpected error",
		76, "No attributes were given",
		85, "The default encryption type is not one of the supported encryption types",
		86, "The default salt type is not one of the supported salt types",
		96, "Unsupported encryption or salt type",
		105, "Only one of password, random key and key file may be given",
		108, "Key type is not supported by the realm",
		109, "Salt type is not supported by the realm",
		125, "Object is not a user",
		130, "Principal name is missing",
		154, "Object does not exist",
		188, "Object has no foreign principal names",
		189, "Realm name is missing",
		190, "The numbers of key types and salt types differ",
		192, "Universal password cannot be combined with a random key or a key file",
		193, "Object is not a Kerberos principal",
		195, "Invalid secret key data",
		196, "No LDAP connection was given",
		197, "No object name was given",
		199, "Principal is outside the subtree of its realm",
		200, "Invalid search scope",
		201, "Universal password applies to user principals only",
		202, "No password, random key or key file was given",
		203, "No principal names were given",
		206, "Principal has no key",
		207, "No key for the principal in the key file",
		229, "Password is shorter than the minimum length of the password policy",
		230, "A new user with universal password enabled cannot get a random key");

	private static String[] messages(Object... codesAndTexts) {
		// Length 231 makes 230, the highest listed code, the last index, so any code above 230
		// would throw ArrayIndexOutOfBoundsException.
		String[] texts = new String[231];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "Kerberos error " + i;
		}
		// Walks the arguments two at a time, so they must alternate Integer code and String text;
		// a code given twice keeps its later text.
		for (int i = 0; i < codesAndTexts.length; i += 2) {
			texts[(Integer) codesAndTexts[i]] = (String) codesAndTexts[i + 1];
		}
		return texts;
	}
}

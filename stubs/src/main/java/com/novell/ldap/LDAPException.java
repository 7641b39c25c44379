/* Stands in for com.novell.ldap.LDAPException of Novell's LDAP classes for Java: carries the result code of an UnboundID LDAP SDK error. */
package com.novell.ldap;

public class LDAPException extends Exception {
	public static final int SIZE_LIMIT_EXCEEDED = 4;
	public static final int NO_SUCH_ATTRIBUTE = 16;
	public static final int ATTRIBUTE_OR_VALUE_EXISTS = 20;
	public static final int NO_SUCH_OBJECT = 32;
	public static final int OBJECT_CLASS_VIOLATION = 65;
	public static final int NOT_ALLOWED_ON_NONLEAF = 66;
	public static final int ENTRY_ALREADY_EXISTS = 68;
	public static final int LOCAL_ERROR = 82;

	private final int m_resultCode;

	public LDAPException(String message, int resultCode, String serverMessage) {
		super(message);
		m_resultCode = resultCode;
	}

	LDAPException(com.unboundid.ldap.sdk.LDAPException e) {
		this(e.getMessage(), e.getResultCode().intValue(), e.getDiagnosticMessage());
		initCause(e);
	}

	public int getResultCode() {
		return m_resultCode;
	}
}

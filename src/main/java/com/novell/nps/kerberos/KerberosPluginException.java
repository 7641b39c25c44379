package com.novell.nps.kerberos;

/**
 * A failure of a Kerberos task. The code selects the message "Kerberos.Error.<code>" of
 * templates.KerberosResources; the details, if any, carry the library's own message.
 */
public class KerberosPluginException extends Exception {
	int m_errorCode;

	String m_details;

	public KerberosPluginException(int errorCode) {
		this(errorCode, null);
	}

	public KerberosPluginException(int errorCode, String details) {
		super("Kerberos plug-in error " + errorCode + (details == null ? "" : ": " + details));
		m_errorCode = errorCode;
		m_details = details;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public String getExceptionDetails() {
		return m_details;
	}
}

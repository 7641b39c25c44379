// Stands in for the SecretStore client library's error (com.novell.security.sso.SSException): unchecked, with the store's error code.
package com.novell.security.sso;

public class SSException extends RuntimeException
{
	public static final int DIRECTORY_ERROR = -1;
	public static final int ID_NOT_FOUND = -802;
	public static final int BAD_PASSWORD = -2;
	public static final int STORE_LOCKED = -3;
	public static final int NO_MASTER_PASSWORD = -4;
	public static final int STORE_NOT_FOUND = -813;

	private int m_code;

	public SSException(int code)
	{
		this(code, null);
	}

	public SSException(int code, Throwable cause)
	{
		super(text(code) + (cause == null ? "" : ": " + cause.getMessage()), cause);
		m_code = code;
	}

	public int getErrorCode()
	{
		return m_code;
	}

	private static String text(int code)
	{
		switch(code)
		{
			case ID_NOT_FOUND: return "Secret not found";
			case BAD_PASSWORD: return "Wrong or missing password";
			case STORE_LOCKED: return "SecretStore is locked";
			case NO_MASTER_PASSWORD: return "No master password";
			case STORE_NOT_FOUND: return "SecretStore not found";
			default: return "SecretStore error " + code;
		}
	}
}

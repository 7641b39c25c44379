// Stand-in for the directory object API's error with a directory error code (-601: no such object).
package com.novell.admin.common.exceptions;

public class UniqueSPIException extends SPIException
{
	int m_code;

	/** A factory for exceptions; the bundle name is the message bundle of the real API. */
	public UniqueSPIException(String bundleName)
	{
		super(bundleName);
	}

	public UniqueSPIException(int code, String msg)
	{
		super(msg + " (" + code + ")");
		m_code = code;
	}

	public int getErrorCode()
	{
		return m_code;
	}

	public UniqueSPIException newException(int code, String msg)
	{
		return new UniqueSPIException(code, msg);
	}
}

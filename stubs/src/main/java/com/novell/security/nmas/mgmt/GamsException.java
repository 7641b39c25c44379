// Stand-in for the NMAS graded authentication (GAMS) API's exception: carries the NMAS return code.
package com.novell.security.nmas.mgmt;

public class GamsException extends Exception
{
	private int m_code;

	public GamsException(int code)
	{
		super("GAMS error " + code);
		m_code = code;
	}

	public int getNmasRetCode()
	{
		return m_code;
	}
}

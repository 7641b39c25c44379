// Stand-in for the NMAS login data API's exception: carries the NMAS return code (-1665 nothing stored, -601 no such object, -1681 no LDAP).
package com.novell.security.nmas.mgmt;

public class NMASLoginDataException extends Exception
{
	private int m_code;

	public NMASLoginDataException(int code)
	{
		super("NMAS error " + code);
		m_code = code;
	}

	public int getNmasRetCode()
	{
		return m_code;
	}
}

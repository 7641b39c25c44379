// Stand-in for the NMAS password API's exception: carries the NMAS return code (-16000... rules, -603 no policy, -601 no object, -1681 no LDAP).
package com.novell.security.nmas.mgmt;

public class NMASPwdException extends Exception
{
	private int m_code;

	public NMASPwdException(int code, String msg)
	{
		super(msg);
		m_code = code;
	}

	public int getNmasRetCode()
	{
		return m_code;
	}
}

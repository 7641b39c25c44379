// Stand-in for the NMAS client API's login method: a method object's name and advisory grade.
package com.novell.security.japi.nmas;

public class LoginMethod
{
	private String m_name;
	private String m_grade;

	/** type: 1 a login method, 2 a post-login method (the caller keeps them in separate lists). */
	public LoginMethod(String name, String grade, int type)
	{
		m_name = name;
		m_grade = grade;
	}

	public String getName()
	{
		return m_name;
	}

	public String getGrade()
	{
		return m_grade;
	}
}

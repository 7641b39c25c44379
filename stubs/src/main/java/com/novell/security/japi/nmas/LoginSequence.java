// Stand-in for the NMAS client API's login sequence: one value of a login policy's SAS:Login Sequence attribute.
package com.novell.security.japi.nmas;

import java.util.Arrays;

/**
 * Value form: "name;type[,grade];method;method…", e.g. "NDS;1;NDS". Type 1 is AND (every
 * method), 2 is OR (any one); the grade, when set, follows the type after a comma. A value with
 * no ';' is a bare name (as the user's authorized sequences hold them).
 */
public class LoginSequence
{
	private String m_name;
	private int m_type = 1;
	private String m_grade = "";
	private String[] m_methods;

	public LoginSequence(String value)
	{
		String[] p = value.split(";", -1);
		m_name = p[0];
		if (p.length > 1)
		{
			int comma = p[1].indexOf(',');
			m_type = Integer.parseInt((comma < 0 ? p[1] : p[1].substring(0, comma)).trim());
			m_grade = comma < 0 ? "" : p[1].substring(comma + 1);
		}
		m_methods = Arrays.copyOfRange(p, Math.min(2, p.length), p.length);
	}

	/** A new AND sequence without a grade. */
	public LoginSequence(String name, String[] methods)
	{
		m_name = name;
		m_methods = methods;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public String getGrade()
	{
		return m_grade;
	}

	public void setGrade(String grade)
	{
		m_grade = grade == null ? "" : grade;
	}

	public String[] getMethods()
	{
		return m_methods;
	}

	public String formatSequence()
	{
		StringBuilder b = new StringBuilder(m_name).append(';').append(m_type);
		if (m_grade.length() > 0)
			b.append(',').append(m_grade);
		for (String m : m_methods)
			b.append(';').append(m);
		return b.toString();
	}
}

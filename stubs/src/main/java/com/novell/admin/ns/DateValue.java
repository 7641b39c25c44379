// Stand-in for the directory object API's time value.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class DateValue extends ValueComponent
{
	long m_millis;

	public DateValue(NDSSyntax syntax, long millis)
	{
		super(syntax);
		m_millis = millis;
	}

	public long getMillis()
	{
		return m_millis;
	}

	public String toString()
	{
		return Long.toString(m_millis);
	}
}

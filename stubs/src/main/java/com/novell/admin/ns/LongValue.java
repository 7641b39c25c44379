// Stand-in for the directory object API's integer value.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class LongValue extends ValueComponent
{
	long m_value;

	public LongValue(NDSSyntax syntax, long value)
	{
		super(syntax);
		m_value = value;
	}

	public long getValue()
	{
		return m_value;
	}

	public Long getLongValue()
	{
		return Long.valueOf(m_value);
	}

	public String toString()
	{
		return Long.toString(m_value);
	}
}

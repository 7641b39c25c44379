// Stand-in for the directory object API's boolean value.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class BooleanValue extends ValueComponent
{
	boolean m_value;

	public BooleanValue(NDSSyntax syntax, boolean value)
	{
		super(syntax);
		m_value = value;
	}

	public boolean getValue()
	{
		return m_value;
	}

	public Boolean getBooleanValue()
	{
		return Boolean.valueOf(m_value);
	}

	public String toString()
	{
		return Boolean.toString(m_value);
	}
}

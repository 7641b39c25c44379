// Stand-in for the directory object API's text value (strings, names, class names).
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class StringValue extends ValueComponent
{
	String m_value;

	public StringValue(NDSSyntax syntax, String value)
	{
		super(syntax);
		m_value = value;
	}

	public String getValue()
	{
		return m_value;
	}

	public String toString()
	{
		return m_value;
	}
}

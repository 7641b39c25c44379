// Stand-in for the directory object API's attribute value; toString() gives the plain value.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public abstract class ValueComponent
{
	protected NDSSyntax m_syntax;

	protected ValueComponent(NDSSyntax syntax)
	{
		m_syntax = syntax;
	}

	public boolean equals(Object o)
	{
		return o instanceof ValueComponent && toString().equals(o.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}
}

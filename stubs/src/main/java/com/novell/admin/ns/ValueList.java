// Stand-in for the directory object API's composite value (path, net address, time stamp): '#'-separated parts.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.NetAddressFacade;
import com.novell.admin.ns.nds.PathFacade;
import com.novell.admin.ns.nds.TimeStampFacade;

public class ValueList extends ValueComponent
{
	String[] m_parts;

	public ValueList(NDSSyntax syntax, String[] parts)
	{
		super(syntax);
		m_parts = parts;
	}

	public int getComponentCount()
	{
		return m_parts.length;
	}

	public ValueComponent getElementAt(int i)
	{
		return new StringValue(NDSSyntax.SYN_CI_STRING, m_parts[i]);
	}

	public String getPart(int i)
	{
		return i < m_parts.length ? m_parts[i] : "";
	}

	public Object createFacade()
	{
		if (m_syntax == NDSSyntax.SYN_PATH)
			return new PathFacade(this);
		if (m_syntax == NDSSyntax.SYN_NET_ADDRESS)
			return new NetAddressFacade(this);
		return new TimeStampFacade(this);
	}

	public String toString()
	{
		return String.join("#", m_parts);
	}
}

// Stand-in for the directory object API's view of a path value: type#volume object#path.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.ValueList;

public class PathFacade
{
	ValueList m_list;

	public PathFacade(ValueList list)
	{
		m_list = list;
	}

	public long getType()
	{
		return Long.parseLong(m_list.getPart(0));
	}

	public String getVolume()
	{
		return m_list.getPart(1);
	}

	public String getPath()
	{
		return m_list.getPart(2);
	}

	public static ValueList createValueList(long type, String volume, String path)
	{
		return new ValueList(NDSSyntax.SYN_PATH, new String[] { Long.toString(type), volume, path });
	}
}

// Stand-in for the directory object API's view of a time stamp value: seconds#replica#event.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.ValueList;

public class TimeStampFacade
{
	ValueList m_list;

	public TimeStampFacade(ValueList list)
	{
		m_list = list;
	}

	public int getSeconds()
	{
		return Integer.parseInt(m_list.getPart(0));
	}

	public int getReplica()
	{
		return Integer.parseInt(m_list.getPart(1));
	}

	public int getEvent()
	{
		return Integer.parseInt(m_list.getPart(2));
	}
}

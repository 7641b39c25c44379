// Stand-in for the directory object API's view of a net address value: type#address.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.ValueList;

public class NetAddressFacade
{
	ValueList m_list;

	public NetAddressFacade(ValueList list)
	{
		m_list = list;
	}

	public int getAddressType()
	{
		return Integer.parseInt(m_list.getPart(0));
	}

	public String getAddressString()
	{
		return m_list.getPart(1);
	}
}

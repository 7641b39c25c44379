// Stand-in for the directory object API's partition details.
package com.novell.admin.ns.nds;

import com.novell.application.console.snapin.ObjectEntry;

public class NDSPartitionInfo
{
	ObjectEntry m_root;

	NDSPartitionInfo(ObjectEntry root)
	{
		m_root = root;
	}

	public ObjectEntry getPartitionRoot()
	{
		return m_root;
	}
}

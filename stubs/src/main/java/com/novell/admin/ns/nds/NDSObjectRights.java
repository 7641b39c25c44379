// Stand-in for the directory object API's effective rights of a trustee on an object.
package com.novell.admin.ns.nds;

public class NDSObjectRights
{
	boolean m_supervisor;
	boolean m_write;

	public NDSObjectRights(boolean supervisor, boolean write)
	{
		m_supervisor = supervisor;
		m_write = write;
	}

	public boolean hasSupervisorRights()
	{
		return m_supervisor;
	}

	public boolean hasWriteRights()
	{
		return m_write;
	}
}

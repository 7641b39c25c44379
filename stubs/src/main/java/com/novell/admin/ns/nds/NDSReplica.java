// Stand-in for the directory object API's replica: a master replica, in the "on" state.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.Replica;
import com.novell.application.console.snapin.ObjectEntry;

public class NDSReplica implements Replica
{
	ObjectEntry m_partition;
	ObjectEntry m_server;
	int m_type;

	NDSReplica(ObjectEntry partition, ObjectEntry server, int type)
	{
		m_partition = partition;
		m_server = server;
		m_type = type;
	}

	public ObjectEntry getPartition()
	{
		return m_partition;
	}

	public ObjectEntry getStoredOnServer()
	{
		return m_server;
	}

	public Code getReplicaType()
	{
		return new Code(m_type);
	}

	public Code getReplicaState()
	{
		return new Code(0);
	}

	/** A replica type (0 master, 1 read/write, 2 read-only) or state (0 on). */
	public static class Code
	{
		int m_value;

		Code(int value)
		{
			m_value = value;
		}

		public int getType()
		{
			return m_value;
		}

		public int getState()
		{
			return m_value;
		}
	}
}

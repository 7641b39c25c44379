// Stand-in for the directory object API's partition service: the tree root (and any entry marked Partition) is a partition, with one master replica on the one server.
package com.novell.admin.ns.nds;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.OperationStatus;
import com.novell.admin.ns.PartitionService;
import com.novell.admin.ns.Replica;
import com.novell.application.console.snapin.ObjectEntry;

import java.util.ArrayList;
import java.util.List;

public class NDSPartitionService implements PartitionService
{
	NDSNamespace m_ns;

	NDSPartitionService(NDSNamespace ns)
	{
		m_ns = ns;
	}

	public boolean isPartition(ObjectEntry oe) throws SPIException
	{
		return oe.getDN().isEmpty() || m_ns.hasClass(oe, "partition");
	}

	/** The unrooted name of the partition holding the object; "" for the tree root's. */
	public String getPartitionRoot(ObjectEntry oe) throws SPIException
	{
		return m_ns.getUnrootedName(root(oe));
	}

	ObjectEntry root(ObjectEntry oe) throws SPIException
	{
		while (!isPartition(oe))
			oe = oe.getParent();
		return oe;
	}

	public NDSPartitionInfo getPartitionInfo(ObjectEntry oe) throws SPIException
	{
		return new NDSPartitionInfo();
	}

	public Replica[] getPartitionReplicaList(ObjectEntry oe, Object filter) throws SPIException
	{
		return new Replica[] { new NDSReplica(root(oe), m_ns.server(), 0) };
	}

	public Replica[] getServerPartitionList(ObjectEntry server) throws SPIException
	{
		ObjectEntry s = m_ns.server();
		List<Replica> l = new ArrayList<Replica>();
		l.add(new NDSReplica(m_ns.getTreeRoot(), s, 0));
		for (ObjectEntry p : m_ns.findAll("(objectClass=partition)"))
			l.add(new NDSReplica(p, s, 0));
		return l.toArray(new Replica[0]);
	}

	/** The one server holds every partition already. */
	public OperationStatus createReplica(ObjectEntry server, String partition, int type) throws SPIException
	{
		throw new UniqueSPIException(-624, "Replica already exists: " + partition);
	}

	public OperationStatus changeReplicaType(ObjectEntry server, String partition, int type) throws SPIException
	{
		return new OperationStatus();
	}

	public OperationStatus createPartition(ObjectEntry oe) throws SPIException
	{
		m_ns.modifyClass(oe, "partition", true);
		return new OperationStatus();
	}

	public OperationStatus mergePartition(ObjectEntry oe) throws SPIException
	{
		m_ns.modifyClass(oe, "partition", false);
		return new OperationStatus();
	}
}

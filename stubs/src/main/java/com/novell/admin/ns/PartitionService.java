// Stand-in for the directory object API's partition queries.
package com.novell.admin.ns;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.application.console.snapin.ObjectEntry;

public interface PartitionService
{
	boolean isPartition(ObjectEntry oe) throws SPIException;
}

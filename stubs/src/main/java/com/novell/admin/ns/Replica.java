// Stand-in for the directory object API's replica: a partition stored on a server.
package com.novell.admin.ns;

import com.novell.application.console.snapin.ObjectEntry;

public interface Replica
{
	ObjectEntry getPartition();

	ObjectEntry getStoredOnServer();
}

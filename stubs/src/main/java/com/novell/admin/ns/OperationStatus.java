// Stand-in for the directory object API's status of a partition operation; the stand-in's operations finish at once.
package com.novell.admin.ns;

public class OperationStatus
{
	public static final int DONE = 0;

	public void waitForOperation(int millis)
	{
	}

	public int getStatus()
	{
		return DONE;
	}
}

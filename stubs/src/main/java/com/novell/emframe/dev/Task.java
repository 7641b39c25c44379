// Stand-in for the web console host's task base class.
package com.novell.emframe.dev;

import com.novell.nps.gadgetManager.BaseGadgetInstance;

import java.util.Properties;

public class Task extends BaseGadgetInstance
{
	/** Set by a task when it is finished; the host then drops it. */
	public boolean taskCompleteFlag = false;

	public boolean execute(TaskContext context, Properties componentConfig)
	{
		return false;
	}
}

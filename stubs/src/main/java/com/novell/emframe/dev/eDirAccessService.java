// Stand-in for the web console host's base of tasks on a directory object chosen in the request's eDir$target.
package com.novell.emframe.dev;

import java.util.Properties;

public class eDirAccessService extends Task
{
	/** No object chosen yet: the host's view shows its object chooser, so there is nothing to do here. */
	public boolean execute(TaskContext context, Properties componentConfig)
	{
		return true;
	}
}

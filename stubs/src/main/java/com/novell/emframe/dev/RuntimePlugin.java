// Stand-in for the web console host's interface of pages that decide whether they are offered.
package com.novell.emframe.dev;

import com.novell.admin.ns.NSObject;

public interface RuntimePlugin
{
	boolean shouldShow(NSObject nsObject, TaskContext context);
}

// Stand-in for the portal host's event log: goes to the debug log (standard error when -Dnps.debug=true).
package com.novell.nps.utils;

import com.novell.nps.debug.Debug;

public class Log
{
	public static void log(String channel, int level, String msg)
	{
		Debug.log(channel, level, msg);
	}
}

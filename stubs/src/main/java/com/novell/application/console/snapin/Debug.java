// Stand-in for the console snap-in API's debug output: writes to standard error when -Demframe.debug=true.
package com.novell.application.console.snapin;

public class Debug
{
	public static void out(String msg)
	{
		if (Boolean.getBoolean("emframe.debug"))
			System.err.println("Debug: " + msg);
	}
}

// Stand-in for the web console host's debug log: writes to standard error when -Demframe.debug=true.
package com.novell.emframe.dev;

public class D
{
	static final boolean ON = Boolean.getBoolean("emframe.debug");

	public static void log(String msg)
	{
		if (ON)
			System.err.println("D: " + msg);
	}

	public static void log(Throwable t)
	{
		if (ON)
			t.printStackTrace();
	}
}

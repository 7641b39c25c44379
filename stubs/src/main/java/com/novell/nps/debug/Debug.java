// Stand-in for the portal host's debug log: writes to standard error when -Dnps.debug=true.
package com.novell.nps.debug;

public class Debug
{
	static final boolean ON = Boolean.getBoolean("nps.debug");

	/** Logs a message, or the stack trace of a Throwable. */
	public static void log(String channel, Object msg)
	{
		if (!ON)
			return;
		if (msg instanceof Throwable)
		{
			System.err.print(channel + ": ");
			((Throwable) msg).printStackTrace();
		}
		else
			System.err.println(channel + ": " + msg);
	}

	public static void log(String channel, int level, Object msg)
	{
		log(channel, msg);
	}
}

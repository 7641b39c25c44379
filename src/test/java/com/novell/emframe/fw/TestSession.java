package com.novell.emframe.fw;

import java.util.Properties;

/** Opens a session as the runner does, on a free port and the given seed. */
public class TestSession
{
	public static Session open(String seed) throws Exception
	{
		Properties p = Settings.load();
		p.setProperty("directory.port", "0");
		p.setProperty("directory.seed", seed);
		return new Session(p);
	}

	public static Session open() throws Exception
	{
		return open("seed.ldif");
	}
}

// Part of the host stand-in's runner: its settings, from system properties or a settings file.
package com.novell.emframe.fw;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings
{
	/** Defaults, overridden by the file named by -Dsettings, overridden by system properties. */
	public static Properties load() throws IOException
	{
		Properties p = new Properties();
		p.setProperty("console.user", "admin.acme");
		p.setProperty("console.password", "secret");
		p.setProperty("directory.seed", "seed.ldif");
		p.setProperty("directory.port", "10389");
		p.setProperty("download.dir", System.getProperty("java.io.tmpdir"));
		String file = System.getProperty("settings");
		if (file != null)
		{
			InputStream in = new FileInputStream(file);
			p.load(in);
			in.close();
		}
		for (String k : p.stringPropertyNames())
			p.setProperty(k, System.getProperty(k, p.getProperty(k)));
		return p;
	}
}

// Stand-in for the portal host's settings: the system property portal.<name>.
package com.novell.nps.configManager;

public class ConfigManager
{
	/** The setting, or null when it is not set. */
	public static String getPortalSetting(String name)
	{
		return System.getProperty("portal." + name);
	}
}

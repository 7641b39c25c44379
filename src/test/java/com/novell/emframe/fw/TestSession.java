package com.novell.emframe.fw;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.IOException;
import java.util.Properties;

/** Opens a session as the runner does, on a free port and the given seed. */
public class TestSession
{
	public static Session open(String seed) throws Exception
	{
		return new Session(settings(seed));
	}

	public static Session open() throws Exception
	{
		return open("seed.ldif");
	}

	/** A session whose console user is the given one instead of the settings' one. */
	public static Session open(String seed, String user, String password) throws Exception
	{
		Properties p = settings(seed);
		p.setProperty("console.user", user);
		p.setProperty("console.password", password);
		return new Session(p);
	}

	static Properties settings(String seed) throws IOException
	{
		Properties p = Settings.load();
		p.setProperty("directory.port", "0");
		p.setProperty("directory.seed", seed);
		return p;
	}

	/** Whether the password binds as the entry, over a new connection to the current directory. */
	public static boolean binds(String dn, String password) throws Exception
	{
		LDAPConnection c = DirectoryStandIn.current().getConnection();
		try
		{
			c.bind(dn, password);
			return true;
		}
		catch (LDAPException e)
		{
			return false;
		}
		finally
		{
			c.close();
		}
	}
}

// Stand-in for the portal host's directory read error.
package com.novell.nps.authentication;

public class PortalDirectoryException extends Exception
{
	public PortalDirectoryException(String msg)
	{
		super(msg);
	}
}

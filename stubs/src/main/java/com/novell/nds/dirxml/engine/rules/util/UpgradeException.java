// Stand-in for the identity engine's filter upgrade error (the engine is a host program).
package com.novell.nds.dirxml.engine.rules.util;

public class UpgradeException extends Exception
{
	public UpgradeException(String message)
	{
		super(message);
	}
}

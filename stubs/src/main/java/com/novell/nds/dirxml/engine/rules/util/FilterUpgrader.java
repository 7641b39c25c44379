// Stand-in for the identity engine's filter upgrader; the engine is a host program that is not here.
package com.novell.nds.dirxml.engine.rules.util;

import org.w3c.dom.Document;

public class FilterUpgrader
{
	public Document upgradeFilters(byte[] subFilter, byte[] pubFilter) throws UpgradeException
	{
		throw new UpgradeException("The identity engine is not present");
	}
}

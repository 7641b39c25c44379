// Stand-in for the identity engine's engine control values; the engine is a host program that is not here.
package com.novell.nds.dirxml.engine.gcv;

import java.util.Locale;

import org.w3c.dom.Document;

public class EngineControls
{
	public static EngineControls constructFromBytes(byte[] data) throws GCVException
	{
		throw new GCVException("The identity engine is not present");
	}

	public void localize(Locale locale)
	{
	}

	public Document toXml()
	{
		return null;
	}
}

// Stand-in for the identity engine's engine control value error (the engine is a host program).
package com.novell.nds.dirxml.engine.gcv;

public class GCVException extends Exception
{
	public GCVException(String message)
	{
		super(message);
	}
}

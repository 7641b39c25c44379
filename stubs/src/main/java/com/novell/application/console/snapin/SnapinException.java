// Stand-in for the console snap-in API's checked error of that name.
package com.novell.application.console.snapin;

public class SnapinException extends Exception
{
	public SnapinException(String msg)
	{
		super(msg);
	}
}

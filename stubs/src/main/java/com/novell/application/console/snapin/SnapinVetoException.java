// Stand-in for the console snap-in API's checked error of that name.
package com.novell.application.console.snapin;

public class SnapinVetoException extends SnapinException
{
	public SnapinVetoException(String msg)
	{
		super(msg);
	}
}

// Stand-in for the directory object API's checked error.
package com.novell.admin.common.exceptions;

public class SPIException extends com.novell.application.console.snapin.SnapinException
{
	public SPIException(String msg)
	{
		super(msg);
	}
}

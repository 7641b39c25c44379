// Stand-in for the directory object API's checked error of that name.
package com.novell.admin.ns;

public class ComponentCreationException extends Exception
{
	public ComponentCreationException(String msg)
	{
		super(msg);
	}
}

// Stand-in for the web console host's login broker error.
package com.novell.emframe.dev;

public class AuthBrokerException extends Exception
{
	public AuthBrokerException(String title, String msg)
	{
		super(msg);
	}
}

// Stand-in for the web console host's login broker error (unchecked: callers call getAPIObject both inside and outside tries).
package com.novell.emframe.dev;

public class AuthBrokerException extends RuntimeException
{
	public AuthBrokerException(String title, String msg)
	{
		super(msg);
	}
}

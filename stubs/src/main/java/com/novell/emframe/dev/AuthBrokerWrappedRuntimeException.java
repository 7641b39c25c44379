// Stand-in for the web console host's unchecked wrapper of a login broker error.
package com.novell.emframe.dev;

public class AuthBrokerWrappedRuntimeException extends RuntimeException
{
}

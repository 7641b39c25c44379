package com.novell.admin.sharedcontentv1;

/**
 * Raised when text is not valid base64. Callers pass toString() on as the text of a PKIException,
 * so it gives the plain message.
 */
public class B64ExceptionHandler extends Exception
{
	public B64ExceptionHandler(String message)
	{
		super(message);
	}

	public String toString()
	{
		return getMessage();
	}
}

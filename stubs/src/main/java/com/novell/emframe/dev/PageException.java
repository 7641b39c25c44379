// Stand-in for the web console host's page error: a title and a message.
package com.novell.emframe.dev;

public class PageException extends Exception
{
	String m_title;

	public PageException(String title, String msg)
	{
		super(msg);
		m_title = title;
	}

	public PageException(Exception e)
	{
		super(e.getMessage(), e);
	}

	public String getTitle()
	{
		return m_title;
	}
}

// Stand-in for the web console host's property book: the object whose pages are shown.
package com.novell.emframe.dev;

import com.novell.admin.ns.NSObject;

public class DirPropertyBook
{
	NSObject m_nsObject;

	public DirPropertyBook(NSObject nsObject)
	{
		m_nsObject = nsObject;
	}

	public NSObject getNSObject()
	{
		return m_nsObject;
	}

	public NSObject getPrimaryTarget()
	{
		return m_nsObject;
	}

	public void setNSObject(NSObject nsObject)
	{
		m_nsObject = nsObject;
	}
}

// Stand-in for the console snap-in API's list of found objects.
package com.novell.application.console.snapin;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ObjectEntryEnumeration implements Enumeration<ObjectEntry>
{
	Iterator<ObjectEntry> m_it;

	public ObjectEntryEnumeration(List<ObjectEntry> entries)
	{
		m_it = entries.iterator();
	}

	public boolean hasMoreElements()
	{
		return m_it.hasNext();
	}

	/** The next entry, or null past the last one. */
	public ObjectEntry next()
	{
		return m_it.hasNext() ? m_it.next() : null;
	}

	public ObjectEntry nextElement()
	{
		return m_it.next();
	}
}

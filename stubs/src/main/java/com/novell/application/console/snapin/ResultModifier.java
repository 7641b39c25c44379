// Stand-in for the console snap-in API's search options: name and class filters, one level or the subtree.
package com.novell.application.console.snapin;

import java.util.Vector;

public class ResultModifier
{
	boolean m_subContainerSearch;
	Vector<ResultModifierFilterEntry> m_filters = new Vector<ResultModifierFilterEntry>();

	public ResultModifier(String name)
	{
	}

	/** The stand-in keeps the directory's order. */
	public void setSortByKey(int key)
	{
	}

	public void setSubContainerSearch(boolean on)
	{
		m_subContainerSearch = on;
	}

	public boolean isSubContainerSearch()
	{
		return m_subContainerSearch;
	}

	/** The stand-in always includes subclasses: an entry carries all its superclasses in objectClass. */
	public void setIncludeSubClasses(boolean on)
	{
	}

	public void addFilter(ResultModifierFilterEntry entry)
	{
		if (entry != null)
			m_filters.add(entry);
	}

	public ResultModifierFilterEntry[] getFilters()
	{
		return m_filters.toArray(new ResultModifierFilterEntry[0]);
	}
}

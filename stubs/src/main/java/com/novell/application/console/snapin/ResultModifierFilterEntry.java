// Stand-in for the console snap-in API's filter on an object's name (wildcards '*') and classes.
package com.novell.application.console.snapin;

public class ResultModifierFilterEntry
{
	String m_nameFilter;
	String[] m_typeFilter;

	public ResultModifierFilterEntry(String nameFilter, String[] typeFilter)
	{
		m_nameFilter = nameFilter;
		m_typeFilter = typeFilter;
	}

	public String getNameFilter()
	{
		return m_nameFilter;
	}

	public String[] getTypeFilter()
	{
		return m_typeFilter;
	}
}

// Stand-in for the console snap-in API's object type: the object's most specific class.
package com.novell.application.console.snapin;

public class ObjectType
{
	NamespaceSnapin m_ns;
	String m_name;
	boolean m_container;

	public ObjectType(NamespaceSnapin ns, String name, boolean container)
	{
		m_ns = ns;
		m_name = name;
		m_container = container;
	}

	public NamespaceSnapin getNamespace()
	{
		return m_ns;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean isContainer()
	{
		return m_container;
	}
}

// Stand-in for the console snap-in API's handle on a directory object (or the tree root), by its LDAP DN.
package com.novell.application.console.snapin;

import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.nds.NDSNamespace;

public class ObjectEntry
{
	NDSNamespace m_ns;
	String m_dn;
	String m_name;
	ObjectType m_type;

	public ObjectEntry(NDSNamespace ns, String dn, String name, ObjectType type)
	{
		m_ns = ns;
		m_dn = dn;
		m_name = name;
		m_type = type;
	}

	/** The LDAP DN; "" for the tree root. */
	public String getDN()
	{
		return m_dn;
	}

	public NamespaceSnapin getNamespace()
	{
		return m_ns;
	}

	public AdminNamespace getAdminNamespace()
	{
		return m_ns;
	}

	public ObjectType getObjectType()
	{
		return m_type;
	}

	public String getTypeName()
	{
		return m_type.getName();
	}

	/** The leaf name, dots escaped; the tree name for the tree root. */
	public String getName()
	{
		return m_name;
	}

	public String getAsIsName()
	{
		return m_ns.getUnrootedName(this);
	}

	public String getFullName()
	{
		return m_ns.getFullName(this);
	}

	public ObjectEntry getRoot()
	{
		return m_ns.getTreeRoot();
	}

	public ObjectEntry getParent()
	{
		return m_ns.getParent(this);
	}

	public boolean equals(Object o)
	{
		return o instanceof ObjectEntry && ((ObjectEntry) o).m_dn.equalsIgnoreCase(m_dn);
	}

	public int hashCode()
	{
		return m_dn.toLowerCase().hashCode();
	}

	public String toString()
	{
		return getFullName();
	}
}

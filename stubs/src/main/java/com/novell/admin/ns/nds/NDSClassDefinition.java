// Stand-in for the directory object API's class definition: an LDAP object class with its NDS name.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ClassDefinition;

public class NDSClassDefinition implements ClassDefinition
{
	String m_name;
	String m_ldapName;
	String[] m_superClasses;
	String[] m_containment;
	AttributeDefinition[] m_must;
	AttributeDefinition[] m_may;
	boolean m_container;
	boolean m_auxiliary;
	/** LDAP names of the class and all its superclasses. */
	String[] m_chain;

	NDSClassDefinition(String name, String ldapName, String[] superClasses, String[] containment, AttributeDefinition[] must,
			AttributeDefinition[] may, boolean container, boolean auxiliary)
	{
		m_name = name;
		m_ldapName = ldapName;
		m_superClasses = superClasses;
		m_containment = containment;
		m_must = must;
		m_may = may;
		m_container = container;
		m_auxiliary = auxiliary;
	}

	public String getName()
	{
		return m_name;
	}

	public String[] getSuperClasses()
	{
		return m_superClasses;
	}

	public String[] getContainmentClasses()
	{
		return m_containment;
	}

	public AttributeDefinition[] getMandatoryAttributes()
	{
		return m_must;
	}

	public AttributeDefinition[] getOptionalAttributes()
	{
		return m_may;
	}

	public boolean isSubclassOf(NDSClassDefinition other)
	{
		for (String c : m_chain)
		{
			if (c.equalsIgnoreCase(other.m_ldapName))
				return true;
		}
		return false;
	}

	public boolean isAttributeMandatory(String name)
	{
		return has(m_must, name);
	}

	public boolean isAttributeOptional(String name)
	{
		return has(m_may, name);
	}

	static boolean has(AttributeDefinition[] defs, String name)
	{
		for (AttributeDefinition d : defs)
		{
			if (d.getName().equalsIgnoreCase(name) || ((NDSAttributeDefinition) d).m_ldapName.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
}

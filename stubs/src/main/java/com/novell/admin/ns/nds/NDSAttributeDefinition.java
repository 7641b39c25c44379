// Stand-in for the directory object API's attribute definition: an LDAP attribute type with its NDS name.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.AttributeDefinition;

public class NDSAttributeDefinition implements AttributeDefinition
{
	String m_name;
	String m_ldapName;
	NDSSyntax m_syntax;
	boolean m_single;

	public NDSAttributeDefinition(String name, String ldapName, NDSSyntax syntax, boolean single)
	{
		m_name = name;
		m_ldapName = ldapName;
		m_syntax = syntax;
		m_single = single;
	}

	public String getName()
	{
		return m_name;
	}

	public NDSSyntax getSyntax()
	{
		return m_syntax;
	}

	public boolean isSingleValued()
	{
		return m_single;
	}
}

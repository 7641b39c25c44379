// Stand-in for the directory object API's object with its attributes, as read; the namespace writes it back.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class NSObject
{
	ObjectEntry m_oe;
	/** Stand-in state for the namespace: attributes by lower-case LDAP name, the values as last read or written, new auxiliary classes. */
	public final Map<String, ObjectAttribute> m_attrs = new LinkedHashMap<String, ObjectAttribute>();
	public Map<String, byte[][]> m_stored = new HashMap<String, byte[][]>();
	public final Vector<ClassDefinition> m_classes = new Vector<ClassDefinition>();
	public final Vector<ClassDefinition> m_newAux = new Vector<ClassDefinition>();

	public NSObject(ObjectEntry oe)
	{
		m_oe = oe;
	}

	public ObjectEntry getObjectEntry()
	{
		return m_oe;
	}

	/** The attribute by NDS or LDAP name, or null when the object has none. */
	public ObjectAttribute getAttribute(String name)
	{
		return m_attrs.get(key(name));
	}

	public void addAttribute(ObjectAttribute a) throws NamespaceException
	{
		m_attrs.put(key(a.getName()), a);
	}

	public void deleteAttribute(String name) throws NamespaceException
	{
		m_attrs.remove(key(name));
	}

	public ClassDefinition[] getClassDefinitions()
	{
		return m_classes.toArray(new ClassDefinition[0]);
	}

	public void addAuxiliaryClassDefinition(ClassDefinition aux, ObjectAttribute[] attrs) throws NamespaceException
	{
		m_classes.add(aux);
		m_newAux.add(aux);
		for (int i = 0; attrs != null && i < attrs.length; i++)
			addAttribute(attrs[i]);
	}

	String key(String name)
	{
		return ((NDSNamespace) m_oe.getNamespace()).ldapName(name).toLowerCase();
	}
}

// Stand-in for the directory object API's attribute of an object: a definition and its values.
package com.novell.admin.ns;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectAttribute
{
	protected AttributeDefinition m_def;
	protected Vector<ValueComponent> m_values = new Vector<ValueComponent>();
	/** Stand-in state for the namespace: the values were changed since the object was read or written. */
	public boolean m_changed;

	public ObjectAttribute(AttributeDefinition def)
	{
		m_def = def;
	}

	public ObjectAttribute(AttributeDefinition def, ValueComponent[] values)
	{
		m_def = def;
		for (int i = 0; values != null && i < values.length; i++)
			m_values.add(values[i]);
	}

	public AttributeDefinition getAttributeDefinition()
	{
		return m_def;
	}

	public String getName()
	{
		return m_def.getName();
	}

	public Enumeration getValueComponents()
	{
		return m_values.elements();
	}

	public int getComponentCount()
	{
		return m_values.size();
	}

	public void addComponent(ValueComponent v) throws NamespaceException
	{
		m_changed = true;
		m_values.add(v);
	}

	public void addComponents(ValueComponent[] values) throws NamespaceException
	{
		m_changed = true;
		for (int i = 0; values != null && i < values.length; i++)
			m_values.add(values[i]);
	}

	public void removeComponent(ValueComponent v)
	{
		m_changed = true;
		m_values.remove(v);
	}

	public void removeAllComponents()
	{
		m_changed = true;
		m_values.clear();
	}

	public void replaceComponent(ValueComponent old, ValueComponent v) throws NamespaceException
	{
		m_changed = true;
		int i = m_values.indexOf(old);
		if (i < 0)
			m_values.add(v);
		else
			m_values.set(i, v);
	}
}

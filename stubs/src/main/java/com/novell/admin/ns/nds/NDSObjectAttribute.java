// Stand-in for the directory object API's attribute of a directory object.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;

public class NDSObjectAttribute extends ObjectAttribute
{
	public NDSObjectAttribute(AttributeDefinition def)
	{
		super(def);
	}

	public NDSObjectAttribute(AttributeDefinition def, ValueComponent[] values)
	{
		super(def, values);
	}

	/** The values as text, separated by ", " (the value itself for a single-valued attribute). */
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		for (ValueComponent v : m_values)
			b.append(b.length() > 0 ? ", " : "").append(v);
		return b.toString();
	}
}

// Stand-in for the web console host's rights view of a directory object: trustees' entry and all-attributes rights, kept in the entry's ACL attribute.
package com.novell.emframe.dev.rights;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * ACL values are text: protected attribute, trustee and rights, '#'-separated, e.g.
 * "[Entry Rights]#[Public]#1" (entry rights: 1 browse, 2 add, 4 delete, 8 rename, 16 supervisor)
 * and "[All Attributes Rights]#[Public]#3" (1 compare, 2 read, 4 write, 8 self, 32 supervisor).
 */
public class eDirRightsObject
{
	static final String ENTRY = "[Entry Rights]";
	static final String ALL_ATTRS = "[All Attributes Rights]";

	private NSObject m_object;
	/** "protected attribute#trustee" to rights, the values read from the entry first. */
	private Map<String, Integer> m_acl = new LinkedHashMap<String, Integer>();

	public eDirRightsObject(NSObject object)
	{
		m_object = object;
		ObjectAttribute acl = object.getAttribute("ACL");
		for (Enumeration e = acl == null ? new Vector().elements() : acl.getValueComponents(); e.hasMoreElements();)
		{
			String v = e.nextElement().toString();
			int i = v.lastIndexOf('#');
			if (i > 0)
				m_acl.put(v.substring(0, i), Integer.valueOf(v.substring(i + 1).trim()));
		}
	}

	public void setAllObjectRights(String trustee, int rights)
	{
		m_acl.put(ENTRY + "#" + trustee, Integer.valueOf(rights));
	}

	public void setAllPropertyRights(String trustee, int rights)
	{
		m_acl.put(ALL_ATTRS + "#" + trustee, Integer.valueOf(rights));
	}

	/** The trustees (String), each once. */
	public Enumeration getTrustees()
	{
		Vector trustees = new Vector();
		for (String k : m_acl.keySet())
		{
			String t = k.substring(k.indexOf('#') + 1);
			if (!trustees.contains(t))
				trustees.add(t);
		}
		return trustees.elements();
	}

	/** Writes the ACL attribute of the entry (only that attribute). */
	public void updateData() throws SPIException, ComponentCreationException
	{
		ObjectEntry oe = m_object.getObjectEntry();
		NDSNamespace ns = (NDSNamespace) oe.getNamespace();
		try
		{
			NDSAttributeDefinition def = ns.getAttributeDefinition(oe, "ACL");
			NDSObjectAttribute acl = new NDSObjectAttribute(def);
			for (Map.Entry<String, Integer> x : m_acl.entrySet())
				acl.addComponent(def.getSyntax().createValueComponent(x.getKey() + "#" + x.getValue()));
			ns.setAttribute(oe, acl);
		}
		catch (com.novell.admin.ns.NamespaceException e)
		{
			throw new SPIException(e.getMessage());
		}
	}
}

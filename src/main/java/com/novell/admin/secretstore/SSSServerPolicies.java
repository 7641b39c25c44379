/*
 * Reads and edits the settings of a SecretStore policy object held in an NSObject. Every getter
 * reads the attribute's values as text through getValues, and every setter replaces them through
 * setValues; neither touches the directory. Changes stay in the NSObject until update() passes it
 * to the namespace, so callers must call update after their setters. A missing interval reads as
 * DEFAULT_CACHE_LIFE, and a missing flag reads as false.
 */
package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * The settings of a SecretStore policy object (class sssServerPolicies): the setters change the
 * NSObject, update() writes it.
 */
public class SSSServerPolicies
{
	/** Minutes; also SSSPluginUtil's default server cache life. */
	public static final int DEFAULT_CACHE_LIFE = 60;

	protected NSObject m_nsObject;
	protected NDSNamespace m_namespace;

	public SSSServerPolicies(NSObject nsObject)
	{
		m_nsObject = nsObject;
		// The namespace comes from the object's own entry, so update writes through the same
		// namespace the object came from.
		m_namespace = (NDSNamespace)nsObject.getObjectEntry().getNamespace();
	}

	public SSSServerPolicies(ObjectEntry oe) throws SPIException
	{
		// This form reads the entry's details from the directory first.
		this(((NDSNamespace)oe.getNamespace()).getDetails(oe));
	}

	/** Minutes between refreshes of the clients' server list. */
	public int getCacheLife() throws SPIException
	{
		List v = getValues("sssCacheRefreshInterval");
		// Only the first value counts. Text that is not a decimal integer makes parseInt throw
		// NumberFormatException.
		return v.isEmpty() ? DEFAULT_CACHE_LIFE : Integer.parseInt((String)v.get(0));
	}

	public void setCacheLife(int minutes) throws ComponentCreationException, SPIException, NamespaceException
	{
		// The minutes are not range-checked, and the one value replaces any value already held.
		setValues("sssCacheRefreshInterval", NDSSyntax.SYN_INTEGER, new Object[] {Integer.valueOf(minutes)});
	}

	public boolean getEnableReadTimeStampsFlag() throws SPIException
	{
		return getFlag("sssEnableReadTimestamps");
	}

	public void setEnableReadTimeStampsFlag(boolean on) throws ComponentCreationException, SPIException, NamespaceException
	{
		setValues("sssEnableReadTimestamps", NDSSyntax.SYN_BOOLEAN, new Object[] {Boolean.valueOf(on)});
	}

	public boolean getDisableMasterPasswordsFlag() throws SPIException
	{
		return getFlag("sssDisableMasterPasswords");
	}

	public void setDisableMasterPasswordsFlag(boolean on) throws ComponentCreationException, SPIException, NamespaceException
	{
		setValues("sssDisableMasterPasswords", NDSSyntax.SYN_BOOLEAN, new Object[] {Boolean.valueOf(on)});
	}

	public boolean getEnableAdminAccessFlag() throws SPIException
	{
		return getFlag("sssEnableAdminAccess");
	}

	public void setEnableAdminAccessFlag(boolean on) throws ComponentCreationException, SPIException, NamespaceException
	{
		setValues("sssEnableAdminAccess", NDSSyntax.SYN_BOOLEAN, new Object[] {Boolean.valueOf(on)});
	}

	/** The DNs of the SecretStore administrators. */
	public Collection getSecretStoreAdminList() throws SPIException
	{
		return getValues("sssAdminList");
	}

	public void setSecretStoreAdminList(Set admins) throws ComponentCreationException, SPIException, NamespaceException
	{
		// An empty set removes sssAdminList instead of leaving it with no values.
		setValues("sssAdminList", NDSSyntax.SYN_DIST_NAME, admins.toArray());
	}

	/** Writes the changed settings to the directory. */
	public void update() throws SPIException, NamespaceException, SnapinVetoException
	{
		m_namespace.update(m_nsObject);
	}

	private boolean getFlag(String name) throws SPIException
	{
		List v = getValues(name);
		// A flag is true only when its first value equals "true", ignoring case. An absent flag or
		// any other text gives false.
		return !v.isEmpty() && Boolean.valueOf((String)v.get(0)).booleanValue();
	}

	/** The attribute's values as text; empty when it is absent. */
	protected List getValues(String name) throws SPIException
	{
		List values = new ArrayList();
		NDSObjectAttribute attr = (NDSObjectAttribute)m_nsObject.getAttribute(name);
		if(attr != null)
		{
			for(Enumeration e = attr.getValueComponents(); e.hasMoreElements();)
				values.add(e.nextElement().toString());
		}
		return values;
	}

	/** Replaces the attribute's values; no values removes it. */
	protected void setValues(String name, NDSSyntax syntax, Object[] values)
		throws ComponentCreationException, SPIException, NamespaceException
	{
		NDSObjectAttribute attr = (NDSObjectAttribute)m_nsObject.getAttribute(name);
		// When the object lacks the attribute, the delete is skipped, so clearing an unset setting
		// changes nothing.
		if(values.length == 0)
		{
			if(attr != null)
				m_nsObject.deleteAttribute(name);
			return;
		}
		boolean addNew = (attr == null);
		// An existing attribute is emptied and refilled in place, so it is already part of the
		// object. Only a newly made attribute needs addAttribute at the end.
		if(addNew)
			attr = new NDSObjectAttribute((NDSAttributeDefinition)m_namespace.getAttributeDefinition(m_nsObject.getObjectEntry(), name));
		else
			attr.removeAllComponents();
		// Each value becomes a component in the syntax the caller passes, not the definition's own
		// syntax, so each setter passes the syntax that matches its attribute.
		for(int i = 0; i < values.length; i++)
			attr.addComponent(syntax.createValueComponent(values[i]));
		if(addNew)
			m_nsObject.addAttribute(attr);
	}
}

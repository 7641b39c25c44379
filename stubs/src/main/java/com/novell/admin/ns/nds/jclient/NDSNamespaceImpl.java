// Stand-in for the directory object API's namespace implementation: one initial object, the tree root.
package com.novell.admin.ns.nds.jclient;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import com.unboundid.ldap.sdk.LDAPInterface;

public class NDSNamespaceImpl extends NDSNamespace
{
	public NDSNamespaceImpl(LDAPInterface conn, String tree)
	{
		super(conn, tree);
	}

	public ObjectEntry[] getInitialObjectEntries()
	{
		return new ObjectEntry[] { getTreeRoot() };
	}
}

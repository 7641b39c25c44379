// Stand-in for the web console host's name mapping: NDS names (admin.acme, CN=admin.O=acme) to LDAP DNs and back.
package com.novell.emframe.dev;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.fw.DirectoryStandIn;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class MappingObject
{
	static InMemoryDirectoryServer s_server;
	static NDSNamespace s_ns;

	public String NDSNameToLDAPName(ObjectEntry oe)
	{
		return oe.getDN();
	}

	/** Resolved against the directory stand-in; objects not there are taken as cn=. */
	public String NDSNameToLDAPName(String name)
	{
		try
		{
			synchronized (MappingObject.class)
			{
				if (s_server != DirectoryStandIn.current())
				{
					s_server = DirectoryStandIn.current();
					s_ns = new NDSNamespaceImpl(DirectoryStandIn.current(), DirectoryStandIn.TREE);
				}
			}
			return s_ns.toLdapDN(name);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot map " + name + ": " + e);
		}
	}

	public static String LDAPNameToNDSName(String dn)
	{
		return NDSNamespace.ndsName(dn, false);
	}

	/** typed: CN=a.O=b; leadingDot: .a.b */
	public static String LDAPNameToNDSName(String dn, boolean typed, boolean leadingDot)
	{
		return (leadingDot ? "." : "") + NDSNamespace.ndsName(dn, typed);
	}
}

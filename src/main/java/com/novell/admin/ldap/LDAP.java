/*
 * Uses the console user's directory namespace, taken from the task's login broker, both to look up
 * the host and to search the tree. Only the first Host Server value is used.
 */
package com.novell.admin.ldap;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.emframe.dev.TaskContext;

import java.util.Vector;

/**
 * The LDAP server's certificates.
 */
public class LDAP
{
	/**
	 * The nicknames of the certificates the LDAP server can use: the key material objects whose Host
	 * Server is the server's LDAP Host Server, named "<nickname> - <host server>". None without a host.
	 */
	public static Vector getAvailableCertificates(NSObject ldapServer, TaskContext context) throws SPIException
	{
		Vector nicknames = new Vector();
		ObjectAttribute host = ldapServer.getAttribute("LDAP Host Server");
		if (host == null || host.getComponentCount() == 0)
		{
			return nicknames;
		}
		// The host's full name filters the search, and the short name of its object builds the
		// suffix.
		String hostName = host.getValueComponents().nextElement().toString();
		ObjectEntry treeOE = (ObjectEntry) context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace) treeOE.getNamespace();
		// For a host named SRV1 the suffix is " - SRV1", so "SSL CertificateDNS - SRV1" yields
		// "SSL CertificateDNS".
		String suffix = " - " + ns.getObjectEntry(treeOE, hostName).getName();

		FilterResultModifier.FilterItemGroup group = new FilterResultModifier.FilterItemGroup();
		group.addFilterItem("Host Server", FilterResultModifier.EQUAL, hostName, FilterResultModifier.AND);
		FilterResultModifier.Filter filter = new FilterResultModifier.Filter("NDSPKI:Key Material");
		filter.addFilterItemGroupPair(group, FilterResultModifier.OR);
		// Searches from the tree root for objects of class NDSPKI:Key Material whose Host Server
		// equals the host.
		for (ObjectEntryEnumeration e = ns.getChildren(treeOE, new NDSFilterResultModifier("KeyMaterial", filter, true)); e.hasMoreElements();)
		{
			String name = e.next().getName();
			// A name that lacks the suffix is skipped even when its Host Server matches.
			if (name.endsWith(suffix))
			{
				nicknames.addElement(name.substring(0, name.length() - suffix.length()));
			}
		}
		return nicknames;
	}
}

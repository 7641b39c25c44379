// Stand-in for the portal host's directory connection: attribute reads on the directory stand-in.
package com.novell.nps.authentication;

import com.novell.emframe.fw.DirectoryStandIn;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;

import java.nio.charset.StandardCharsets;

public class PortalConnection
{
	/** The first value of the attribute (LDAP name) of the entry (LDAP DN) as UTF-8 text, or null. */
	public String readStringAttribute(String dn, String attr) throws PortalDirectoryException
	{
		byte[] v = readByteArrayAttribute(dn, attr);
		return v == null ? null : new String(v, StandardCharsets.UTF_8);
	}

	/** The first value of the attribute, or null; a missing entry is an error. */
	public byte[] readByteArrayAttribute(String dn, String attr) throws PortalDirectoryException
	{
		try
		{
			Entry e = DirectoryStandIn.current().getEntry(dn, attr);
			if (e == null)
				throw new PortalDirectoryException("No such entry: " + dn);
			return e.getAttributeValueBytes(attr);
		}
		catch (LDAPException e)
		{
			throw new PortalDirectoryException(e.getMessage());
		}
	}
}

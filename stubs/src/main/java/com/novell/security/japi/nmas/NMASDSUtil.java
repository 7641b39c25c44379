// Stand-in for the NMAS client API's directory helpers: the login policy and the method containers of the Security container.
package com.novell.security.japi.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;

public class NMASDSUtil
{
	/** The first child of Security of class SAS:Login Policy, or null. */
	public static ObjectEntry getLoginPolicyObject(NDSNamespace ns, ObjectEntry security) throws SPIException
	{
		for (ObjectEntryEnumeration e = ns.getChildren(security); e.hasMoreElements();)
		{
			ObjectEntry oe = e.next();
			if (oe.getObjectType().getName().equalsIgnoreCase("SAS:Login Policy"))
				return oe;
		}
		return null;
	}

	/** The container that Security's SAS:Login Method Container DN names, or null. */
	public static ObjectEntry getLoginMethodContainerObject(NDSNamespace ns, ObjectEntry security) throws SPIException
	{
		return linked(ns, security, "SAS:Login Method Container DN");
	}

	/** The container that Security's SAS:Post Login Method Container DN names, or null. */
	public static ObjectEntry getPostLoginMethodContainerObject(NDSNamespace ns, ObjectEntry security) throws SPIException
	{
		return linked(ns, security, "SAS:Post Login Method Container DN");
	}

	static ObjectEntry linked(NDSNamespace ns, ObjectEntry security, String attr) throws SPIException
	{
		ObjectAttribute a = ns.getAttribute(security, attr);
		return a == null ? null : ns.getObjectEntry(ns.getTreeRoot(), a.getValueComponents().nextElement().toString());
	}
}

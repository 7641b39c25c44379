package com.novell.admin.sharedcontentv1;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;

/**
 * Writers of single-valued PKI attributes. The replace methods set the one value of an attribute
 * of the caller's NSObject, which its owner writes back; the create methods add the attribute to
 * the entry in the directory at once, as the caller has no NSObject that carries it.
 */
public class PKISchema
{
	public static void replaceOCTETAttribute(NDSObjectAttribute attr, byte[] value) throws Exception
	{
		attr.removeAllComponents();
		attr.addComponent(NDSSyntax.SYN_OCTET_STRING.createValueComponent(value));
	}

	public static void createOCTETAttribute(NDSNamespace ns, ObjectEntry oe, String attrName, byte[] value) throws Exception
	{
		SharedDSUtil.updateAttribute(ns, oe, attrName, NDSSyntax.SYN_OCTET_STRING.createValueComponent(value));
	}

	public static void replaceCIStringAttribute(NDSObjectAttribute attr, String value) throws Exception
	{
		attr.removeAllComponents();
		attr.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(value));
	}

	public static void createCIStringAttribute(NDSNamespace ns, ObjectEntry oe, String attrName, String value) throws Exception
	{
		SharedDSUtil.updateAttribute(ns, oe, attrName, NDSSyntax.SYN_CI_STRING.createValueComponent(value));
	}
}

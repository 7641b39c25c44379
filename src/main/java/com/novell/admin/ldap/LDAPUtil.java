package com.novell.admin.ldap;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Helpers of the LDAP pages and of the helpers that set up new LDAP Server and LDAP Group objects.
 */
public class LDAPUtil
{
	static final String BUNDLE = "templates.LDAPResources";

	/** True when name (relative to the tree root) is an object of the class or of a subclass of it. */
	public static boolean validObject(ObjectEntry treeOE, String name, String className)
	{
		try
		{
			ObjectEntry oe = ((NDSNamespace) treeOE.getNamespace()).getObjectEntry(treeOE, name);
			return DirUtils.isOfType(oe.getObjectType(), className, true);
		}
		catch (SPIException e)
		{
			return false;
		}
	}

	/** Sets the attribute of the object to the one value, made in the syntax from the text; the object is written by its page. */
	public static void ndsWriteString(NSObject nsObj, String attrName, NDSSyntax syntax, String value)
		throws SPIException, NamespaceException, ComponentCreationException
	{
		ObjectEntry oe = nsObj.getObjectEntry();
		NDSObjectAttribute attr = new NDSObjectAttribute(((NDSNamespace) oe.getNamespace()).getAttributeDefinition(oe, attrName));
		attr.addComponent(syntax.createValueComponent(value));
		nsObj.addAttribute(attr);
	}

	/** Puts the title and the message, filled with params, from templates.LDAPResources into errProps as GeneralMsg.MsgTitle/MsgBody. */
	public static void setErrorMsg(Properties errProps, String titleKey, String msgKey, Object[] params, TaskContext context)
	{
		errProps.setProperty("GeneralMsg.MsgTitle", eMFrameUtils.getLocalizedString(BUNDLE, titleKey, context));
		errProps.setProperty("GeneralMsg.MsgBody", MessageFormat.format(eMFrameUtils.getLocalizedString(BUNDLE, msgKey, context), params));
	}

	/** The value of a v11 map: one line "<LDAP name>=<NDS name>" per row, UTF-8. */
	public static byte[] setMappingsV11(String[][] mappings)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < mappings.length; i++)
		{
			b.append(mappings[i][0]).append('=').append(mappings[i][1]).append('\n');
		}
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Adds one value per row to the list attribute: the row's "key=value" fields joined by '#'. */
	public static void prepareCIListAttr(NDSObjectAttribute attr, String[][] rows)
		throws NamespaceException, ComponentCreationException
	{
		for (int i = 0; i < rows.length; i++)
		{
			attr.addComponent(attr.getAttributeDefinition().getSyntax().createValueComponent(String.join("#", rows[i])));
		}
	}
}

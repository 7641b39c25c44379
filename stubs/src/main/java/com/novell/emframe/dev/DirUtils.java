// Stand-in for the web console host's directory helpers.
package com.novell.emframe.dev;

import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectType;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DirUtils
{
	TaskContext m_context;

	DirUtils(TaskContext context)
	{
		m_context = context;
	}

	/**
	 * Whether Universal Password is on for the container: the password policy named by its
	 * nspmPasswordPolicyDN, else by its partition root's, else by Login Policy.Security's, has the
	 * flag 0x100 in nspmConfigurationOptions.
	 */
	public boolean getUniversalPwdState(String containerFullName)
	{
		try
		{
			ObjectEntry root = (ObjectEntry) m_context.getAuthenticationBroker().getAPIObject("NDSNamespace");
			NDSNamespace ns = (NDSNamespace) root.getNamespace();
			ObjectEntry oe = ns.getObjectEntry(root, containerFullName);
			String[] chain = { ns.getUnrootedName(oe), ns.getPartitionService(oe).getPartitionRoot(oe), "Login Policy.Security" };
			for (String name : chain)
			{
				ObjectAttribute dn = ns.getAttribute(ns.getObjectEntry(root, name), "nspmPasswordPolicyDN");
				if (dn != null)
				{
					ObjectAttribute opts = ns.getAttribute(ns.getObjectEntry(root, dn.getValueComponents().nextElement().toString()), "nspmConfigurationOptions");
					return opts != null && (Long.parseLong(opts.getValueComponents().nextElement().toString()) & 0x100) != 0;
				}
			}
		}
		catch (Exception e)
		{
			D.log(e);
		}
		return false;
	}

	/** True for the class itself and, with includeSubclasses, for its subclasses. */
	public static boolean isOfType(ObjectType type, String className, boolean includeSubclasses)
	{
		if (type.getName().equalsIgnoreCase(className))
			return true;
		if (!includeSubclasses || !(type.getNamespace() instanceof NDSNamespace))
			return false;
		try
		{
			NDSSchemaDefinition schema = ((NDSNamespace) type.getNamespace()).getSchemaDefinition(null);
			NDSClassDefinition t = schema.getClassDefinition(type.getName());
			NDSClassDefinition c = schema.getClassDefinition(className);
			return t != null && c != null && t.isSubclassOf(c);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The class's name for people: BaseResources "ObjectType.<class>", else the class name. */
	public String getObjectTypeDisplayName(String className, TaskContext context)
	{
		try
		{
			return ResourceBundle.getBundle("BaseResources", context.getLocale()).getString("ObjectType." + className);
		}
		catch (MissingResourceException e)
		{
			return className;
		}
	}

	public MappingObject getMappingObject()
	{
		return new MappingObject();
	}

	public boolean isOfAuxClass(ObjectEntry oe, String auxClass)
	{
		try
		{
			for (ClassDefinition c : ((NDSNamespace) oe.getNamespace()).getDetails(oe).getClassDefinitions())
			{
				if (c.getName().equalsIgnoreCase(auxClass))
					return true;
			}
		}
		catch (Exception e)
		{
			D.log(e);
		}
		return false;
	}

	/** The subject's rights to each attribute of the target: "RW" with write rights, else "R"; an attribute the schema lacks is an error. */
	public static String[] getRights(ObjectEntry target, ObjectEntry subject, String[] attrs) throws PageException
	{
		NDSNamespace ns = (NDSNamespace) target.getNamespace();
		String[] rights = new String[attrs.length];
		try
		{
			for (int i = 0; i < attrs.length; i++)
			{
				ns.getAttributeDefinition(target, attrs[i]);
				rights[i] = ns.getPropertyEffectiveRights(target, subject, new String[] { attrs[i] }).hasWriteRights() ? "RW" : "R";
			}
		}
		catch (Exception e)
		{
			throw new PageException("SPIException", e.getMessage());
		}
		return rights;
	}
}

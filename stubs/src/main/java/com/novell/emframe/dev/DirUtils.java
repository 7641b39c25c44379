// Stand-in for the web console host's directory helpers.
package com.novell.emframe.dev;

import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectType;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DirUtils
{
	public DirUtils()
	{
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
}

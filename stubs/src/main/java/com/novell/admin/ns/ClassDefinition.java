// Stand-in for the directory object API's class definition.
package com.novell.admin.ns;

public interface ClassDefinition
{
	String getName();

	boolean isAttributeMandatory(String name);

	boolean isAttributeOptional(String name);
}

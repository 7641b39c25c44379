// Stand-in for the directory object API's schema: attribute and class definitions by name.
package com.novell.admin.ns;

public interface SchemaDefinition
{
	AttributeDefinition getAttributeDefinition(String name);

	ClassDefinition getClassDefinition(String name);

	AttributeDefinition[] getAttributeDefinitions();
}

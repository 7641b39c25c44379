// Stand-in for the directory object API's attribute definition.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public interface AttributeDefinition
{
	String getName();

	NDSSyntax getSyntax();
}

// Stand-in for the directory object API's name and class filter on directory objects.
package com.novell.admin.ns.nds;

import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;

public class NDSResultModifier extends ResultModifier
{
	public NDSResultModifier(String name, int sortKey, int flags, ResultModifierFilterEntry filter, boolean subContainerSearch)
	{
		super(name);
		setSortByKey(sortKey);
		addFilter(filter);
		setSubContainerSearch(subContainerSearch);
	}
}

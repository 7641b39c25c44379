// Stand-in for the directory object API's search filter on directory objects.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.FilterResultModifier;

public class NDSFilterResultModifier extends FilterResultModifier
{
	public NDSFilterResultModifier(String name, Filter filter, boolean subContainerSearch)
	{
		super(name, filter, subContainerSearch);
	}

	public NDSFilterResultModifier(String name, int sortKey, Filter filter, boolean subContainerSearch)
	{
		super(name, filter, subContainerSearch);
		setSortByKey(sortKey);
	}
}

// Stand-in for the directory object API's search filter: groups of attribute comparisons joined by AND/OR.
package com.novell.admin.ns;

import com.novell.application.console.snapin.ResultModifier;

import java.util.Vector;

public class FilterResultModifier extends ResultModifier
{
	public static final String AND = "AND";
	public static final String OR = "OR";
	public static final String EQUAL = "=";

	Vector<Filter> m_frmFilters = new Vector<Filter>();

	public FilterResultModifier(String name, Filter filter, boolean subContainerSearch)
	{
		super(name);
		addFilter(filter);
		setSubContainerSearch(subContainerSearch);
	}

	public void addFilter(Filter filter)
	{
		if (filter != null)
			m_frmFilters.add(filter);
	}

	public Filter[] getFRMFilters()
	{
		return m_frmFilters.toArray(new Filter[0]);
	}

	public static class Filter
	{
		String m_className;
		Vector<FilterItemGroupPair> m_pairs = new Vector<FilterItemGroupPair>();

		public Filter()
		{
		}

		/** Only objects of that class (or its subclasses). */
		public Filter(String className)
		{
			m_className = className;
		}

		public String getClassName()
		{
			return m_className;
		}

		/** next: the logical operator to the next group (AND, OR, or null), or a second group joined by AND. */
		public void addFilterItemGroupPair(FilterItemGroup group, Object next)
		{
			m_pairs.add(new FilterItemGroupPair(group, next instanceof String ? (String) next : AND));
			if (next instanceof FilterItemGroup)
				m_pairs.add(new FilterItemGroupPair((FilterItemGroup) next, null));
		}

		public FilterItemGroupPair[] getFilterItemGroupPairs()
		{
			return m_pairs.toArray(new FilterItemGroupPair[0]);
		}

		public static class FilterItemGroupPair
		{
			FilterItemGroup m_group;
			String m_logical;

			FilterItemGroupPair(FilterItemGroup group, String logical)
			{
				m_group = group;
				m_logical = logical;
			}

			public FilterItemGroup getFilterItemGroup()
			{
				return m_group;
			}

			public String getLogicalFilter()
			{
				return m_logical;
			}
		}
	}

	public static class FilterItemGroup
	{
		Vector<FilterItem> m_items = new Vector<FilterItem>();

		/** compare: "=" or "=*" (present) or ">=", "<=", "~="; logical: the operator to the next item. */
		public void addFilterItem(String attr, String compare, String value, String logical)
		{
			m_items.add(new FilterItem(attr, compare, value, logical));
		}

		public FilterItem[] getFilterItems()
		{
			return m_items.toArray(new FilterItem[0]);
		}

		public static class FilterItem
		{
			String m_attr, m_compare, m_value, m_logical;

			FilterItem(String attr, String compare, String value, String logical)
			{
				m_attr = attr;
				m_compare = compare;
				m_value = value;
				m_logical = logical;
			}

			public String getAttributeName()
			{
				return m_attr;
			}

			public String getCompareFilter()
			{
				return m_compare;
			}

			public String getAttributeValue()
			{
				return m_value;
			}

			public String getLogicalFilter()
			{
				return m_logical;
			}
		}
	}
}

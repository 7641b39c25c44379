/* Stands in for com.novell.ldap.LDAPSearchResults of Novell's LDAP classes for Java: the entries an UnboundID search returned. */
package com.novell.ldap;

import com.unboundid.ldap.sdk.SearchResultEntry;

import java.util.List;

public class LDAPSearchResults {
	private final List<SearchResultEntry> m_entries;
	private int m_next = 0;

	LDAPSearchResults(List<SearchResultEntry> entries) {
		m_entries = entries;
	}

	public boolean hasMore() {
		return m_next < m_entries.size();
	}

	public LDAPEntry next() throws LDAPException {
		if (!hasMore()) {
			throw new LDAPException("No more search results", LDAPException.LOCAL_ERROR, null);
		}
		return new LDAPEntry(m_entries.get(m_next++));
	}
}

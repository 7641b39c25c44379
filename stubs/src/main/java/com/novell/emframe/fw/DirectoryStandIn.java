// PLACEHOLDER
// Stands in for the host's directory access (the in-process InMemoryDirectoryServer); dropped at merge.
package com.novell.emframe.fw;

import com.unboundid.ldap.sdk.LDAPInterface;

public class DirectoryStandIn {
    /** Set by whoever starts the InMemoryDirectoryServer. */
    public static LDAPInterface s_connection;

    public static LDAPInterface connection() {
        return s_connection;
    }
}

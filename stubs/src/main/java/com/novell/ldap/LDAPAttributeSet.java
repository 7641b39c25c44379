/* Stands in for com.novell.ldap.LDAPAttributeSet of Novell's LDAP classes for Java: the attributes of an entry. */
package com.novell.ldap;

import java.util.ArrayList;

public class LDAPAttributeSet extends ArrayList<LDAPAttribute> {
}

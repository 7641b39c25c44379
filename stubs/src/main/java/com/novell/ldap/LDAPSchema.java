/* Stands in for com.novell.ldap.LDAPSchema of Novell's LDAP classes for Java: the server's schema as the UnboundID LDAP SDK reads it. */
package com.novell.ldap;

import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

public class LDAPSchema {
	private final Schema m_schema;

	LDAPSchema(Schema schema) {
		m_schema = schema;
	}

	/** The attribute type of that name or OID, or null. */
	public LDAPAttributeSchema getAttributeSchema(String name) {
		AttributeTypeDefinition d = m_schema.getAttributeType(name);
		return d == null ? null : new LDAPAttributeSchema(d.toString());
	}

	/** The object class of that name or OID, or null. */
	public LDAPObjectClassSchema getObjectClassSchema(String name) {
		ObjectClassDefinition d = m_schema.getObjectClass(name);
		return d == null ? null : new LDAPObjectClassSchema(d.toString());
	}
}

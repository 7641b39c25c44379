/* Stands in for com.novell.ldap.LDAPObjectClassSchema of Novell's LDAP classes for Java: an objectClasses definition. */
package com.novell.ldap;

public class LDAPObjectClassSchema extends LDAPSchemaElement {
	public static final int ABSTRACT = 0;
	public static final int STRUCTURAL = 1;
	public static final int AUXILIARY = 2;
	private static final String[] KINDS = { "ABSTRACT", "STRUCTURAL", "AUXILIARY" };

	private String m_terms;

	public LDAPObjectClassSchema(String[] names, String oid, String[] superiors, String description, String[] required,
			String[] optional, int type, boolean obsolete) {
		super("objectClasses");
		m_names = names;
		m_oid = oid;
		m_description = description;
		m_obsolete = obsolete;
		m_terms = list("SUP", superiors) + " " + KINDS[type] + list("MUST", required) + list("MAY", optional);
	}

	/** A definition as the server holds it. */
	public LDAPObjectClassSchema(String raw) {
		super("objectClasses", raw);
	}

	protected String terms() {
		return m_terms;
	}
}

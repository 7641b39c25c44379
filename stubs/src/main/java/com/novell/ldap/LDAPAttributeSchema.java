/* Stands in for com.novell.ldap.LDAPAttributeSchema of Novell's LDAP classes for Java: an attributeTypes definition. */
package com.novell.ldap;

public class LDAPAttributeSchema extends LDAPSchemaElement {
	public static final int USER_APPLICATIONS = 0;
	private static final String[] USAGES = { "userApplications", "directoryOperation", "distributedOperation", "dSAOperation" };

	private String m_terms;

	public LDAPAttributeSchema(String[] names, String oid, String description, String syntaxString, boolean single,
			String superior, boolean obsolete, String equality, String ordering, String substring,
			boolean collective, boolean isUserModifiable, int usage) {
		super("attributeTypes");
		m_names = names;
		m_oid = oid;
		m_description = description;
		m_obsolete = obsolete;
		m_terms = list("SUP", superior) + list("EQUALITY", equality) + list("ORDERING", ordering) + list("SUBSTR", substring)
				+ list("SYNTAX", syntaxString) + (single ? " SINGLE-VALUE" : "") + (collective ? " COLLECTIVE" : "")
				+ (isUserModifiable ? "" : " NO-USER-MODIFICATION") + (usage == USER_APPLICATIONS ? "" : " USAGE " + USAGES[usage]);
	}

	private static String list(String keyword, String value) {
		return list(keyword, value == null ? null : new String[] { value });
	}

	/** A definition as the server holds it. */
	public LDAPAttributeSchema(String raw) {
		// Keeps raw only as the definition's text, unparsed, unlike the Novell class, which parses
		// it into its names, OID and terms.
		super("attributeTypes", raw);
	}

	protected String terms() {
		return m_terms;
	}
}

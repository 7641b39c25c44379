/*
 * Stands in for com.novell.ldap.LDAPConnection of Novell's LDAP classes for Java: hands each call on
 * to an UnboundID LDAP SDK connection to the directory stand-in over loopback.
 */
package com.novell.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every SDK error is rethrown through call() as this package's LDAPException, keeping its result
 * code and with the SDK error as cause.
 */
public class LDAPConnection {
	public static final int DEFAULT_PORT = 389;
	public static final int SCOPE_BASE = 0;
	public static final int SCOPE_ONE = 1;
	public static final int SCOPE_SUB = 2;

	private final com.unboundid.ldap.sdk.LDAPConnection m_conn = new com.unboundid.ldap.sdk.LDAPConnection();

	private interface Call<T> {
		T run() throws com.unboundid.ldap.sdk.LDAPException;
	}

	private static <T> T call(Call<T> c) throws LDAPException {
		try {
			return c.run();
		} catch (com.unboundid.ldap.sdk.LDAPException e) {
			throw new LDAPException(e);
		}
	}

	public void connect(String host, int port) throws LDAPException {
		call(() -> { m_conn.connect(host, port); return null; });
	}

	/**
	 * The version argument is ignored in this stub.
	 */
	public void bind(int version, String dn, byte[] passwd) throws LDAPException {
		call(() -> m_conn.bind(dn, new String(passwd, java.nio.charset.StandardCharsets.UTF_8)));
	}

	public void disconnect() {
		m_conn.close();
	}

	public LDAPEntry read(String dn) throws LDAPException {
		return read(dn, null);
	}

	public LDAPEntry read(String dn, String[] attrs) throws LDAPException {
		return new LDAPEntry(entry(dn, attrs == null ? new String[0] : attrs));
	}

	/** The entry, or NO_SUCH_OBJECT. */
	private Entry entry(String dn, String... attrs) throws LDAPException {
		Entry e = call(() -> m_conn.getEntry(dn, attrs));
		if (e == null) {
			throw new LDAPException("No such object", LDAPException.NO_SUCH_OBJECT, dn);
		}
		return e;
	}

	/**
	 * The whole search runs within this call, so an error result, size limit exceeded included,
	 * throws here and drops its entries; the library returns at once and throws from
	 * LDAPSearchResults.next after the entries received.
	 */
	public LDAPSearchResults search(String base, int scope, String filter, String[] attrs, boolean typesOnly) throws LDAPException {
		return call(() -> {
			SearchRequest r = new SearchRequest(base, SearchScope.valueOf(scope), filter, attrs == null ? new String[0] : attrs);
			r.setTypesOnly(typesOnly);
			return new LDAPSearchResults(m_conn.search(r).getSearchEntries());
		});
	}

	public void add(LDAPEntry entry) throws LDAPException {
		call(() -> m_conn.add(entry.toUnboundID()));
	}

	public void delete(String dn) throws LDAPException {
		call(() -> m_conn.delete(dn));
	}

	public void modify(String dn, LDAPModification mod) throws LDAPException {
		modify(dn, new LDAPModification[] { mod });
	}

	/** An empty list changes nothing, as the protocol allows; the SDK refuses to send it. */
	public void modify(String dn, LDAPModification[] mods) throws LDAPException {
		List<Modification> list = new ArrayList<Modification>();
		for (LDAPModification m : mods) {
			list.add(m.toUnboundID());
		}
		if (!list.isEmpty()) {
			call(() -> m_conn.modify(dn, withAuxiliaryAttributes(dn, list)));
		}
	}

	/**
	 * eDirectory drops the attributes of an auxiliary class when the class is removed from an
	 * entry, and the Kerberos code relies on it; the in-memory server refuses such a modify, so
	 * the attributes that only the removed classes allow are deleted in the same request.
	 */
	private List<Modification> withAuxiliaryAttributes(String dn, List<Modification> mods) throws com.unboundid.ldap.sdk.LDAPException {
		Set<String> removed = new HashSet<String>();
		Set<String> deleted = new HashSet<String>();
		for (Modification m : mods) {
			if (m.getModificationType() == ModificationType.DELETE && m.getAttributeName().equalsIgnoreCase("objectClass")) {
				for (String v : m.getValues()) {
					removed.add(v.toLowerCase());
				}
			} else if (m.getModificationType() != ModificationType.ADD) {
				deleted.add(m.getAttributeName().toLowerCase());
			}
		}
		if (removed.isEmpty()) {
			return mods;
		}
		Schema schema = m_conn.getSchema();
		Entry entry = schema == null ? null : m_conn.getEntry(dn);
		if (entry == null) {
			return mods;
		}
		Set<String> kept = new HashSet<String>();
		Set<String> dropped = new HashSet<String>();
		for (String oc : entry.getObjectClassValues()) {
			ObjectClassDefinition d = schema.getObjectClass(oc);
			Set<String> names = removed.contains(oc.toLowerCase()) ? dropped : kept;
			if (d != null) {
				for (AttributeTypeDefinition a : d.getRequiredAttributes(schema, true)) {
					names.add(a.getNameOrOID().toLowerCase());
				}
				for (AttributeTypeDefinition a : d.getOptionalAttributes(schema, true)) {
					names.add(a.getNameOrOID().toLowerCase());
				}
			}
		}
		List<Modification> all = new ArrayList<Modification>(mods);
		for (com.unboundid.ldap.sdk.Attribute a : entry.getAttributes()) {
			AttributeTypeDefinition t = schema.getAttributeType(a.getBaseName());
			String name = (t == null ? a.getBaseName() : t.getNameOrOID()).toLowerCase();
			// An attribute of a removed class is kept when a remaining class allows it, or when a
			// modification other than ADD in the same request already names it.
			if (dropped.contains(name) && !kept.contains(name) && !deleted.contains(name)) {
				all.add(new Modification(ModificationType.DELETE, a.getName()));
			}
		}
		return all;
	}

	/** Answers with the class registered for the reply's OID; a result other than success throws. */
	public LDAPExtendedResponse extendedOperation(LDAPExtendedOperation op) throws LDAPException {
		ExtendedResult r = call(() -> m_conn.processExtendedOperation(new ExtendedRequest(op.getID(), op.getValue() == null ? null : new ASN1OctetString(op.getValue()))));
		if (r.getResultCode() != ResultCode.SUCCESS) {
			throw new LDAPException(r.getResultCode().getName(), r.getResultCode().intValue(), r.getDiagnosticMessage());
		}
		return LDAPExtendedResponse.of(r.getOID(), r.getValue() == null ? null : r.getValue().getValue());
	}

	/** The DN of the subschema entry that the root DSE names. */
	public String getSchemaDN() throws LDAPException {
		String dn = call(() -> m_conn.getRootDSE()).getAttributeValue("subschemaSubentry");
		return dn == null ? "cn=schema" : dn;
	}

	public LDAPSchema fetchSchema(String schemaDN) throws LDAPException {
		return new LDAPSchema(new Schema(entry(schemaDN, "attributeTypes", "objectClasses", "ldapSyntaxes", "matchingRules")));
	}
}

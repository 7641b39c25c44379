// Stand-in for the directory object API's schema: the server's LDAP schema, named by X-NDS-NAME (else the LDAP name, also without spaces).
package com.novell.admin.ns.nds;

import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.SchemaDefinition;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPInterface;
import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.ObjectClassType;
import com.unboundid.ldap.sdk.schema.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NDSSchemaDefinition implements SchemaDefinition
{
	/** NDS names of standard LDAP elements, which carry no X-NDS-NAME. */
	static final Map<String, String> STANDARD = new HashMap<String, String>();
	static
	{
		for (String p : ("top=Top,organization=Organization,organizationalUnit=Organizational Unit,country=Country,locality=Locality,"
				+ "person=Person,organizationalPerson=Organizational Person,inetOrgPerson=User,groupOfNames=Group,objectClass=Object Class,"
				+ "cn=CN,ou=OU,o=O,c=C,l=L,sn=Surname,mail=Internet EMail Address,description=Description,givenName=Given Name,"
				+ "telephoneNumber=Telephone Number,member=Member,title=Title").split(","))
			STANDARD.put(p.substring(0, p.indexOf('=')).toLowerCase(), p.substring(p.indexOf('=') + 1));
	}
	static final List<String> CONTAINERS = Arrays.stream(NDSNamespace.NAMING).map(n -> n[0].toLowerCase()).toList();

	LDAPInterface m_conn;
	Schema m_schema;
	Map<String, NDSAttributeDefinition> m_attrs;
	Map<String, NDSClassDefinition> m_classes;
	Map<String, NDSClassDefinition> m_unexpanded;

	public NDSSchemaDefinition(LDAPInterface conn)
	{
		m_conn = conn;
		load();
	}

	/** Reads the server's schema again (it may have been extended over LDAP). */
	boolean load()
	{
		try
		{
			Schema s = m_conn.getSchema();
			if (m_schema != null && s.getSchemaEntry().equals(m_schema.getSchemaEntry()))
				return false;
			m_schema = s;
		}
		catch (LDAPException e)
		{
			throw new IllegalStateException(e);
		}
		m_attrs = new HashMap<String, NDSAttributeDefinition>();
		m_classes = new HashMap<String, NDSClassDefinition>();
		m_unexpanded = new HashMap<String, NDSClassDefinition>();
		for (AttributeTypeDefinition t : m_schema.getAttributeTypes())
			index(m_attrs, t.getNames(), t.getOID(), new NDSAttributeDefinition(ndsName(t.getNameOrOID(), t.getExtensions()), t.getNameOrOID(), syntax(t), t.isSingleValued()));
		for (ObjectClassDefinition c : m_schema.getObjectClasses())
		{
			List<ObjectClassDefinition> line = new ArrayList<ObjectClassDefinition>(List.of(c));
			line.addAll(c.getSuperiorClasses(m_schema, true));
			List<String> chain = new ArrayList<String>();
			boolean container = false;
			for (ObjectClassDefinition s : line)
			{
				chain.add(s.getNameOrOID());
				// Whether a class is a container is guessed here from the naming classes and from
				// an X-NDS-CONTAINER extension anywhere in its chain, unlike NDS, whose schema
				// marks each class as a container itself.
				container |= CONTAINERS.contains(s.getNameOrOID().toLowerCase()) || s.getExtensions().containsKey("X-NDS-CONTAINER");
			}
			String[] supers = c.getSuperiorClasses().clone();
			for (int i = 0; i < supers.length; i++)
				supers[i] = ndsName(supers[i], m_schema.getObjectClass(supers[i]).getExtensions());
			String[] containment = c.getExtensions().getOrDefault("X-NDS-CONTAINMENT", new String[0]);
			String name = ndsName(c.getNameOrOID(), c.getExtensions());
			boolean aux = c.getObjectClassType(m_schema) == ObjectClassType.AUXILIARY;
			index(m_classes, c.getNames(), c.getOID(), new NDSClassDefinition(name, c.getNameOrOID(), supers, containment,
					defs(c.getRequiredAttributes(m_schema, true)), defs(c.getOptionalAttributes(m_schema, true)), container, aux));
			index(m_unexpanded, c.getNames(), c.getOID(), new NDSClassDefinition(name, c.getNameOrOID(), supers, containment,
					defs(c.getRequiredAttributes(m_schema, false)), defs(c.getOptionalAttributes(m_schema, false)), container, aux));
			for (NDSClassDefinition d : new NDSClassDefinition[] { m_classes.get(c.getOID()), m_unexpanded.get(c.getOID()) })
				d.m_chain = chain.toArray(new String[0]);
		}
		return true;
	}

	static String ndsName(String ldapName, Map<String, String[]> extensions)
	{
		String[] x = extensions.get("X-NDS-NAME");
		return x != null ? x[0] : STANDARD.getOrDefault(ldapName.toLowerCase(), ldapName);
	}

	static <T> void index(Map<String, T> map, String[] names, String oid, T def)
	{
		for (String n : names)
			map.putIfAbsent(n.toLowerCase(), def);
		map.put(oid, def);
		String nds = def instanceof NDSAttributeDefinition ? ((NDSAttributeDefinition) def).m_name : ((NDSClassDefinition) def).m_name;
		map.put(nds.toLowerCase(), def);
	}

	AttributeDefinition[] defs(Set<AttributeTypeDefinition> types)
	{
		List<AttributeDefinition> l = new ArrayList<AttributeDefinition>();
		for (AttributeTypeDefinition t : types)
			l.add(m_attrs.get(t.getOID()));
		return l.toArray(new AttributeDefinition[0]);
	}

	NDSSyntax syntax(AttributeTypeDefinition t)
	{
		String[] x = t.getExtensions().get("X-NDS-SYNTAX");
		if (x != null)
			return NDSSyntax.forName(x[0]);
		// Without X-NDS-SYNTAX, the syntax is guessed from the RFC 4517 syntax OID and the
		// equality rule, unlike NDS, which stores each attribute's syntax in its schema. For
		// example, an OID attribute (…121.1.38) gets Class Name. An unlisted syntax such as
		// Directory String gets Case Ignore String, or Case Exact String if its rule starts with
		// caseExact.
		String oid = t.getBaseSyntaxOID(m_schema);
		String eq = t.getEqualityMatchingRule(m_schema);
		switch (oid == null ? "" : oid.replace("1.3.6.1.4.1.1466.115.121.1.", ""))
		{
		case "12":
			return NDSSyntax.SYN_DIST_NAME;
		case "27":
			return NDSSyntax.SYN_INTEGER;
		case "7":
			return NDSSyntax.SYN_BOOLEAN;
		case "4":
		case "5":
		case "8":
		case "9":
		case "10":
		case "28":
		case "40":
			return NDSSyntax.SYN_OCTET_STRING;
		case "38":
			return NDSSyntax.SYN_CLASS_NAME;
		case "24":
			return NDSSyntax.SYN_TIME;
		case "36":
			return NDSSyntax.SYN_NU_STRING;
		case "44":
			return NDSSyntax.SYN_PR_STRING;
		case "50":
			return NDSSyntax.SYN_TEL_NUMBER;
		default:
			return eq != null && eq.toLowerCase().startsWith("caseexact") ? NDSSyntax.SYN_CE_STRING : NDSSyntax.SYN_CI_STRING;
		}
	}

	/** By NDS name, LDAP name or OID, case-blind, also with the spaces left out; reloads the schema once on a miss. */
	<T> T find(char kind, String name)
	{
		if (name == null)
			return null;
		for (int pass = 0; pass < 2; pass++)
		{
			Map<String, T> map = (Map<String, T>) (kind == 'a' ? m_attrs : kind == 'c' ? m_classes : m_unexpanded);
			T d = map.get(name.toLowerCase());
			if (d == null)
				d = map.get(name.toLowerCase().replace(" ", ""));
			if (d != null || pass == 1 || !load())
				return d;
		}
		return null;
	}

	public NDSAttributeDefinition getAttributeDefinition(String name)
	{
		return find('a', name);
	}

	public NDSClassDefinition getClassDefinition(String name)
	{
		return find('c', name);
	}

	public NDSClassDefinition getUnexpandedClassDefinition(String name)
	{
		return find('u', name);
	}

	public boolean isClassDefined(String name)
	{
		return getClassDefinition(name) != null;
	}

	public NDSAttributeDefinition[] getAttributeDefinitions()
	{
		return m_attrs.values().stream().distinct().sorted((a, b) -> a.m_name.compareToIgnoreCase(b.m_name)).toArray(NDSAttributeDefinition[]::new);
	}

	public NDSClassDefinition[] getClassDefinitions()
	{
		return m_classes.values().stream().distinct().sorted((a, b) -> a.m_name.compareToIgnoreCase(b.m_name)).toArray(NDSClassDefinition[]::new);
	}
}

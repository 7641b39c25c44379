// Stand-in for the directory object API's namespace: NDS names, objects, values and searches, done in-process on the in-memory LDAP server.
package com.novell.admin.ns.nds;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.AuthenticationNamespace;
import com.novell.admin.ns.BooleanValue;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.DateValue;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;
import com.novell.application.console.snapin.NamespaceSnapin;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ObjectType;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.fw.DirectoryStandIn;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPInterface;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.StaticUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stands in for the NDS namespace over an LDAP connection, mapping dotted NDS names to LDAP DNs by
 * searching one level at a time from the leaf's top component down. It turns LDAP entries into
 * object entries and NSObjects, choosing each type by the longest non-auxiliary class chain in the
 * schema. Values are converted by syntax in both directions, so DNs, class names and paths travel
 * in NDS form. Updates write only what differs from the snapshot of stored values taken at read or
 * create time, and then refresh that snapshot. Searches, result-modifier filters and effective
 * rights from ACL values are all worked out on the LDAP side.
 */
public class NDSNamespace implements NamespaceSnapin, AdminNamespace, AuthenticationNamespace
{
	/** Naming attribute by (super)class; others are named by cn. */
	static final String[][] NAMING = { { "organizationalUnit", "ou" }, { "organization", "o" }, { "country", "c" }, { "locality", "l" }, { "domain", "dc" } };
	static final Filter ALL = Filter.createPresenceFilter("objectClass");

	protected LDAPInterface m_conn;
	protected String m_tree;
	protected ObjectEntry m_root;
	protected String m_identity;
	NDSSchemaDefinition m_schema;
	/** The server's naming contexts, read on first use. */
	String[] m_bases;
	Map<String, ObjectType> m_types = new HashMap<String, ObjectType>();

	public NDSNamespace(LDAPInterface conn, String tree)
	{
		m_conn = conn;
		m_tree = tree;
		m_schema = new NDSSchemaDefinition(conn);
		m_root = new ObjectEntry(this, "", tree, new ObjectType(this, "Tree Root", true));
	}

	/** The host's login: checks the password with a bind; returns the tree root, whose namespace has the user as its identity. */
	public static ObjectEntry login(InMemoryDirectoryServer server, String user, String password) throws SPIException
	{
		try
		{
			NDSNamespace ns = new NDSNamespaceImpl(server.getConnection(), DirectoryStandIn.TREE);
			ns.m_identity = ns.getObjectEntry(user).getDN();
			LDAPConnection c = server.getConnection();
			try
			{
				c.bind(ns.m_identity, password);
			}
			finally
			{
				c.close();
			}
			return ns.m_root;
		}
		catch (LDAPException e)
		{
			throw new UniqueSPIException(-669, "Failed authentication: " + user);
		}
	}

	// ---- names

	public ObjectEntry getTreeRoot()
	{
		return m_root;
	}

	/**
	 * The tree entry argument is ignored here; the answer is always the identity set at login,
	 * read back from the directory.
	 */
	public ObjectEntry getAuthenticatedIdentity(ObjectEntry treeOE) throws SPIException
	{
		return entry(read(m_identity, "objectClass"));
	}

	public ObjectEntry getObjectEntry(String name) throws SPIException
	{
		return getObjectEntry(m_root, name);
	}

	/** name: typeless (admin.acme) or typed (CN=admin.O=acme), leaf first, relative to base; a missing object is error -601. */
	public ObjectEntry getObjectEntry(ObjectEntry base, String name) throws SPIException
	{
		String n = strip(name);
		String dn = n.isEmpty() ? base.getDN() : resolve(base.getDN(), n, true);
		if (dn == null)
			throw new UniqueSPIException(-601, "No such object: " + name);
		return dn.isEmpty() ? m_root : entry(read(dn, "objectClass"));
	}

	public boolean doesExist(ObjectEntry parent, String name) throws SPIException
	{
		return resolve(parent.getDN(), strip(name), true) != null;
	}

	/** Leaves out a leading dot, a trailing dot and a trailing tree name; the tree (or [Root]) itself is "". */
	String strip(String name)
	{
		String n = name == null ? "" : name.trim();
		if (n.startsWith("."))
			n = n.substring(1);
		if (n.endsWith(".") && !n.endsWith("\\."))
			n = n.substring(0, n.length() - 1);
		if (n.toLowerCase().endsWith("." + m_tree.toLowerCase()))
			n = n.substring(0, n.length() - m_tree.length() - 1);
		return n.equalsIgnoreCase(m_tree) || n.equalsIgnoreCase("[Root]") ? "" : n;
	}

	/** The LDAP DN of an NDS name below baseDN; when strict, null if an object is missing, else missing objects are taken as cn=. */
	String resolve(String baseDN, String name, boolean strict) throws SPIException
	{
		List<String> parts = split(name);
		String dn = baseDN;
		for (int i = parts.size() - 1; i >= 0 && dn != null; i--)
		{
			String p = parts.get(i);
			int eq = p.indexOf('=');
			String type = eq > 0 && p.substring(0, eq).matches("[A-Za-z][A-Za-z0-9-]*") ? p.substring(0, eq) : null;
			String value = type == null ? p : p.substring(eq + 1);
			String found = null;
			for (SearchResultEntry e : search(dn, ALL, false, "1.1"))
			{
				RDN r = rdn(e.getDN());
				if (r.getAttributeValues()[0].equalsIgnoreCase(value) && (type == null || r.getAttributeNames()[0].equalsIgnoreCase(type)))
					found = e.getDN();
			}
			dn = found != null ? found : strict ? null : join(new RDN(type == null ? "cn" : type.toLowerCase(), value).toString(), dn);
		}
		return dn;
	}

	/** The LDAP DN for an NDS name, resolved against the directory; objects not there are taken as cn=. */
	public String toLdapDN(String name) throws SPIException
	{
		String n = strip(name);
		return n.isEmpty() ? "" : resolve("", n, false);
	}

	/** The NDS name (unrooted, leaf first, dots escaped) for an LDAP DN; typed gives CN=a.O=b. */
	public static String ndsName(String dn, boolean typed)
	{
		StringBuilder b = new StringBuilder();
		try
		{
			for (RDN r : new DN(dn).getRDNs())
			{
				if (b.length() > 0)
					b.append('.');
				if (typed)
					b.append(r.getAttributeNames()[0].toUpperCase()).append('=');
				b.append(escapeTheRDNDot(r.getAttributeValues()[0]));
			}
		}
		catch (LDAPException e)
		{
			return dn;
		}
		return b.toString();
	}

	public static String escapeTheRDNDot(String rdn)
	{
		return rdn.replaceAll("(?<!\\\\)\\.", "\\\\.");
	}

	static List<String> split(String name)
	{
		List<String> l = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c == '\\' && i + 1 < name.length())
				b.append(name.charAt(++i));
			else if (c == '.')
			{
				l.add(b.toString());
				b.setLength(0);
			}
			else
				b.append(c);
		}
		l.add(b.toString());
		return l;
	}

	static RDN rdn(String dn)
	{
		try
		{
			return new DN(dn).getRDN();
		}
		catch (LDAPException e)
		{
			throw new IllegalArgumentException(dn);
		}
	}

	static String join(String rdn, String parentDN)
	{
		return parentDN.isEmpty() ? rdn : rdn + "," + parentDN;
	}

	public String getUnrootedName(ObjectEntry oe)
	{
		return ndsName(oe.getDN(), false);
	}

	public String getFullyTypedName(ObjectEntry oe)
	{
		return oe.getDN().isEmpty() ? m_tree : ndsName(oe.getDN(), true);
	}

	/** The unrooted name and the tree name: admin.acme.ACME-TREE; .ACME-TREE for the tree root. */
	public String getFullName(ObjectEntry oe)
	{
		return getUnrootedName(oe) + "." + m_tree;
	}

	/** The components of the unrooted name, leaf first, dots escaped. */
	public String[] getNameComponents(ObjectEntry oe)
	{
		return oe.getDN().isEmpty() ? new String[0] : getUnrootedName(oe).split("(?<!\\\\)\\.");
	}

	public ObjectEntry getParent(ObjectEntry oe)
	{
		try
		{
			DN p = new DN(oe.getDN()).getParent();
			return oe.getDN().isEmpty() ? null : p == null || p.isNullDN() ? m_root : entry(read(p.toString(), "objectClass"));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ---- objects and types

	ObjectEntry entry(Entry e)
	{
		return new ObjectEntry(this, e.getDN(), escapeTheRDNDot(rdn(e.getDN()).getAttributeValues()[0]), type(e.getObjectClassValues()));
	}

	/** The object's most specific structural class. */
	ObjectType type(String[] classes)
	{
		NDSClassDefinition best = null;
		for (int i = 0; classes != null && i < classes.length; i++)
		{
			NDSClassDefinition d = m_schema.getClassDefinition(classes[i]);
			if (d != null && !d.m_auxiliary && (best == null || d.m_chain.length > best.m_chain.length))
				best = d;
		}
		return best == null ? new ObjectType(this, "Top", false) : type(best);
	}

	ObjectType type(NDSClassDefinition d)
	{
		ObjectType t = m_types.get(d.m_name);
		if (t == null)
			m_types.put(d.m_name, t = new ObjectType(this, d.m_name, d.m_container));
		return t;
	}

	/** The attribute's LDAP name, or the name itself for an attribute not in the schema. */
	public String ldapName(String attr)
	{
		NDSAttributeDefinition d = m_schema.getAttributeDefinition(attr);
		return d == null ? attr : d.m_ldapName;
	}

	String ldapClass(String ndsName)
	{
		NDSClassDefinition d = m_schema.getClassDefinition(ndsName);
		return d == null ? ndsName : d.m_ldapName;
	}

	boolean hasClass(ObjectEntry oe, String ldapClass) throws SPIException
	{
		return read(oe.getDN(), "objectClass").hasObjectClass(ldapClass);
	}

	void modifyClass(ObjectEntry oe, String ldapClass, boolean add) throws SPIException
	{
		modify(oe.getDN(), List.of(new Modification(add ? ModificationType.ADD : ModificationType.DELETE, "objectClass", ldapClass)));
	}

	/** The server holding the replicas: the first NCP Server object. */
	ObjectEntry server() throws SPIException
	{
		List<ObjectEntry> l = findAll("(objectClass=" + ldapClass("NCP Server") + ")");
		return l.isEmpty() ? null : l.get(0);
	}

	List<ObjectEntry> findAll(String filter) throws SPIException
	{
		List<ObjectEntry> l = new ArrayList<ObjectEntry>();
		try
		{
			for (SearchResultEntry e : search("", Filter.create(filter), true, "objectClass"))
				l.add(entry(e));
		}
		catch (LDAPException e)
		{
			throw error(e, filter);
		}
		return l;
	}

	public NDSSchemaDefinition getSchemaDefinition(ObjectEntry oe) throws SPIException
	{
		return m_schema;
	}

	public NDSAttributeDefinition getAttributeDefinition(ObjectEntry oe, String name) throws SPIException, NamespaceException
	{
		NDSAttributeDefinition d = m_schema.getAttributeDefinition(name);
		if (d == null)
			throw new UniqueSPIException(-603, "No such attribute: " + name);
		return d;
	}

	public NSObject getDetails(ObjectEntry oe) throws SPIException
	{
		NSObject nso = details(oe);
		nso.m_stored = stored(nso);
		return nso;
	}

	/** The object's attributes and classes as read, without the snapshot of the stored values. */
	NSObject details(ObjectEntry oe) throws SPIException
	{
		NSObject nso = new NSObject(oe);
		if (oe.getDN().isEmpty())
			return nso;
		Entry e = read(oe.getDN(), "*");
		for (Attribute a : e.getAttributes())
		{
			NDSAttributeDefinition d = m_schema.getAttributeDefinition(a.getBaseName());
			if (d == null)
				continue;
			byte[][] raw = a.getValueByteArrays();
			ValueComponent[] v = new ValueComponent[raw.length];
			for (int i = 0; i < v.length; i++)
				v[i] = fromLdap(d.m_syntax, raw[i]);
			nso.m_attrs.put(d.m_ldapName.toLowerCase(), new NDSObjectAttribute(d, v));
		}
		for (String c : e.getObjectClassValues())
		{
			NDSClassDefinition cd = m_schema.getClassDefinition(c);
			if (cd != null)
				nso.m_classes.add(cd);
		}
		return nso;
	}

	/**
	 * The server argument is ignored in this stub: every read goes through the one connection,
	 * whereas the library reads from the given server.
	 */
	public NSObject getDetails(ObjectEntry oe, ObjectEntry server) throws SPIException
	{
		return getDetails(oe);
	}

	public ObjectAttribute getAttribute(ObjectEntry oe, String name) throws SPIException
	{
		return details(oe).getAttribute(name);
	}

	/**
	 * The server argument is ignored here as well, and names with no value on the object are
	 * dropped from the result rather than reported.
	 */
	public ObjectAttribute[] getAttributes(ObjectEntry oe, String[] names, ObjectEntry server) throws SPIException
	{
		NSObject nso = details(oe);
		List<ObjectAttribute> l = new ArrayList<ObjectAttribute>();
		for (String n : names)
		{
			if (nso.getAttribute(n) != null)
				l.add(nso.getAttribute(n));
		}
		return l.toArray(new ObjectAttribute[0]);
	}

	public String getLastModificationTime(ObjectEntry oe) throws SPIException
	{
		return String.valueOf(read(oe.getDN(), "modifyTimestamp").getAttributeValueAsDate("modifyTimestamp"));
	}

	/**
	 * Gives true for any server without contacting it, so a caller can never see a server as down
	 * in this stub.
	 */
	public boolean isServerUp(ObjectEntry server)
	{
		return true;
	}

	// ---- writing

	public ObjectEntry createObjectEntry(ObjectEntry parent, String rdn, String className) throws SPIException
	{
		NDSClassDefinition d = m_schema.getClassDefinition(className);
		if (d == null)
			throw new UniqueSPIException(-604, "No such class: " + className);
		String value = split(rdn).get(0);
		String attr = "cn";
		for (String[] n : NAMING)
		{
			if (Arrays.asList(d.m_chain).contains(n[0]))
				attr = n[1];
		}
		String dn = join(new RDN(attr, value).toString(), parent.getDN());
		return new ObjectEntry(this, dn, escapeTheRDNDot(value), type(d));
	}

	public NSObject createNSObject(ObjectEntry oe, Vector attrs) throws SPIException, NamespaceException
	{
		NSObject nso = new NSObject(oe);
		for (int i = 0; attrs != null && i < attrs.size(); i++)
			nso.addAttribute((ObjectAttribute) attrs.get(i));
		return nso;
	}

	/** Adds the object with its class, the class's superclasses and its naming value. */
	public void create(NSObject nso) throws SPIException, SnapinVetoException
	{
		ObjectEntry oe = nso.getObjectEntry();
		Entry e = new Entry(oe.getDN());
		e.addAttribute("objectClass", m_schema.getClassDefinition(oe.getTypeName()).m_chain);
		Map<String, byte[][]> now = stored(nso);
		for (Map.Entry<String, byte[][]> x : now.entrySet())
		{
			if (x.getValue().length > 0)
				e.addAttribute(new Attribute(ldapName(x.getKey()), x.getValue()));
		}
		RDN r = rdn(oe.getDN());
		e.addAttribute(r.getAttributeNames()[0], r.getAttributeValues()[0]);
		try
		{
			m_conn.add(e);
		}
		catch (LDAPException x)
		{
			throw error(x, oe.getDN());
		}
		nso.m_stored = now;
	}

	/** Writes what changed since the object was read: new auxiliary classes, changed and deleted attributes. */
	public void update(NSObject nso) throws SPIException, SnapinVetoException
	{
		String dn = nso.getObjectEntry().getDN();
		if (dn.isEmpty())
			return;
		List<Modification> mods = new ArrayList<Modification>();
		for (ClassDefinition c : nso.m_newAux)
			mods.add(new Modification(ModificationType.ADD, "objectClass", ((NDSClassDefinition) c).m_ldapName));
		Map<String, byte[][]> now = stored(nso);
		for (Map.Entry<String, byte[][]> x : now.entrySet())
		{
			byte[][] old = nso.m_stored.get(x.getKey());
			if (old != null ? nso.m_attrs.get(x.getKey()).m_changed || !Arrays.deepEquals(old, x.getValue()) : x.getValue().length > 0)
				mods.add(new Modification(ModificationType.REPLACE, ldapName(x.getKey()), x.getValue()));
		}
		for (Map.Entry<String, byte[][]> x : nso.m_stored.entrySet())
		{
			if (!now.containsKey(x.getKey()) && x.getValue().length > 0)
				mods.add(new Modification(ModificationType.DELETE, x.getKey()));
		}
		modify(dn, mods);
		for (ObjectAttribute a : nso.m_attrs.values())
			a.m_changed = false;
		nso.m_newAux.clear();
		nso.m_stored = now;
	}

	/**
	 * The server argument is ignored; the write goes through the one connection, just as the
	 * single-argument update does.
	 */
	public void update(NSObject nso, ObjectEntry server) throws SPIException, SnapinVetoException
	{
		update(nso);
	}

	public void setAttribute(ObjectEntry oe, ObjectAttribute a) throws SPIException
	{
		modify(oe.getDN(), List.of(new Modification(ModificationType.REPLACE, ((NDSAttributeDefinition) a.getAttributeDefinition()).m_ldapName, values(a))));
	}

	public void setPassword(ObjectEntry oe, String password) throws SPIException
	{
		modify(oe.getDN(), List.of(new Modification(ModificationType.REPLACE, "userPassword", password)));
	}

	public void delete(ObjectEntry oe) throws SPIException, SnapinVetoException
	{
		try
		{
			m_conn.delete(oe.getDN());
		}
		catch (LDAPException e)
		{
			throw error(e, oe.getDN());
		}
	}

	void modify(String dn, List<Modification> mods) throws SPIException
	{
		try
		{
			if (!mods.isEmpty())
				m_conn.modify(dn, mods);
		}
		catch (LDAPException e)
		{
			throw error(e, dn);
		}
	}

	// ---- values

	Map<String, byte[][]> stored(NSObject nso) throws SPIException
	{
		Map<String, byte[][]> m = new HashMap<String, byte[][]>();
		for (Map.Entry<String, ObjectAttribute> x : nso.m_attrs.entrySet())
			m.put(x.getKey(), values(x.getValue()));
		return m;
	}

	byte[][] values(ObjectAttribute a) throws SPIException
	{
		NDSSyntax s = a.getAttributeDefinition().getSyntax();
		byte[][] v = new byte[a.getComponentCount()][];
		int i = 0;
		for (Enumeration e = a.getValueComponents(); e.hasMoreElements();)
			v[i++] = toLdap(s, (ValueComponent) e.nextElement());
		return v;
	}

	/** DN values as LDAP DNs, class names as LDAP names, booleans TRUE/FALSE, times as generalized time, octets and streams as bytes. */
	byte[] toLdap(NDSSyntax s, ValueComponent v) throws SPIException
	{
		if (v instanceof HexValue)
			return ((HexValue) v).getValue();
		if (v instanceof StreamValue)
			return ((StreamValue) v).getBytes();
		String t = v instanceof DateValue ? StaticUtils.encodeGeneralizedTime(((DateValue) v).getMillis()) : v.toString();
		if (v instanceof BooleanValue)
			t = t.toUpperCase();
		else if (s == NDSSyntax.SYN_DIST_NAME)
			t = toLdapDN(t);
		else if (s == NDSSyntax.SYN_CLASS_NAME)
			t = ldapClass(t);
		else if (s == NDSSyntax.SYN_PATH)
		{
			String[] p = t.split("#", -1);
			p[1] = toLdapDN(p[1]);
			t = String.join("#", p);
		}
		return t.getBytes(StandardCharsets.UTF_8);
	}

	ValueComponent fromLdap(NDSSyntax s, byte[] raw)
	{
		String t = new String(raw, StandardCharsets.UTF_8);
		try
		{
			if (s == NDSSyntax.SYN_OCTET_STRING)
				return new HexValue(s, raw);
			if (s == NDSSyntax.SYN_STREAM)
				return new StreamValue(s, raw);
			if (s == NDSSyntax.SYN_TIME)
				return new DateValue(s, StaticUtils.decodeGeneralizedTime(t).getTime());
			if (s == NDSSyntax.SYN_DIST_NAME)
				t = ndsName(t, false);
			else if (s == NDSSyntax.SYN_CLASS_NAME)
				t = m_schema.getClassDefinition(t) == null ? t : m_schema.getClassDefinition(t).m_name;
			else if (s == NDSSyntax.SYN_PATH)
			{
				String[] p = t.split("#", -1);
				p[1] = ndsName(p[1], false);
				t = String.join("#", p);
			}
			return s.createValueComponent(t);
		}
		catch (Exception e)
		{
			return new StringValue(NDSSyntax.SYN_CI_STRING, t);
		}
	}

	// ---- searching

	public ObjectEntryEnumeration getChildren(ObjectEntry oe) throws SPIException
	{
		return getChildren(oe, null);
	}

	/** One level, or the whole subtree with sub-container search; the tree root's children are the top entries. */
	public ObjectEntryEnumeration getChildren(ObjectEntry oe, ResultModifier rm) throws SPIException
	{
		List<ObjectEntry> l = new ArrayList<ObjectEntry>();
		for (SearchResultEntry e : search(oe.getDN(), rm == null ? ALL : filter(rm), rm != null && rm.isSubContainerSearch(), "objectClass"))
			l.add(entry(e));
		return new ObjectEntryEnumeration(l);
	}

	public ObjectEntryEnumeration getChildContainers(ObjectEntry oe, ResultModifier rm) throws SPIException
	{
		List<ObjectEntry> l = new ArrayList<ObjectEntry>();
		for (ObjectEntryEnumeration e = getChildren(oe, rm); e.hasMoreElements();)
		{
			ObjectEntry c = e.next();
			if (c.getObjectType().isContainer())
				l.add(c);
		}
		return new ObjectEntryEnumeration(l);
	}

	List<SearchResultEntry> search(String dn, Filter f, boolean subtree, String... attrs) throws SPIException
	{
		List<SearchResultEntry> l = new ArrayList<SearchResultEntry>();
		try
		{
			if (!dn.isEmpty())
				return find(dn, subtree ? SearchScope.SUBORDINATE_SUBTREE : SearchScope.ONE, f, attrs);
			if (m_bases == null)
				m_bases = m_conn.getRootDSE().getNamingContextDNs();
			for (String base : m_bases)
				l.addAll(find(base, subtree ? SearchScope.SUB : SearchScope.BASE, f, attrs));
		}
		catch (LDAPException e)
		{
			throw error(e, dn);
		}
		return l;
	}

	List<SearchResultEntry> find(String base, SearchScope scope, Filter f, String... attrs) throws LDAPException
	{
		try
		{
			return m_conn.search(base, scope, f, attrs).getSearchEntries();
		}
		catch (LDAPException e)
		{
			if (e.getResultCode() == ResultCode.NO_SUCH_OBJECT)
				return new ArrayList<SearchResultEntry>();
			throw e;
		}
	}

	/** Name and class filters, and the filter groups, OR-ed together. */
	Filter filter(ResultModifier rm) throws SPIException
	{
		List<Filter> or = new ArrayList<Filter>();
		for (ResultModifierFilterEntry fe : rm.getFilters())
		{
			Filter f = null;
			String n = fe.getNameFilter();
			if (n != null && !n.isEmpty() && !n.equals("*"))
				f = Filter.createORFilter(item("cn", "=", n), item("ou", "=", n), item("o", "=", n));
			Filter c = null;
			for (int i = 0; fe.getTypeFilter() != null && i < fe.getTypeFilter().length; i++)
				c = fe.getTypeFilter()[i].equals("*") ? c : join(c, FilterResultModifier.OR, item("Object Class", "=", fe.getTypeFilter()[i]));
			or.add(f == null && c == null ? ALL : join(f, FilterResultModifier.AND, c));
		}
		if (rm instanceof FilterResultModifier)
		{
			for (FilterResultModifier.Filter f : ((FilterResultModifier) rm).getFRMFilters())
				or.add(filter(f));
		}
		return or.isEmpty() ? ALL : or.size() == 1 ? or.get(0) : Filter.createORFilter(or);
	}

	Filter filter(FilterResultModifier.Filter f) throws SPIException
	{
		Filter r = null;
		String op = null;
		for (FilterResultModifier.Filter.FilterItemGroupPair p : f.getFilterItemGroupPairs())
		{
			Filter g = null;
			String gop = null;
			for (FilterResultModifier.FilterItemGroup.FilterItem i : p.getFilterItemGroup().getFilterItems())
			{
				g = join(g, gop, item(i.getAttributeName(), i.getCompareFilter(), i.getAttributeValue()));
				gop = i.getLogicalFilter();
			}
			r = join(r, op, g);
			op = p.getLogicalFilter();
		}
		if (f.getClassName() != null)
			r = join(r, FilterResultModifier.AND, item("Object Class", "=", f.getClassName()));
		return r == null ? ALL : r;
	}

	static Filter join(Filter a, String op, Filter b)
	{
		if (a == null || b == null)
			return a == null ? b : a;
		return FilterResultModifier.OR.equalsIgnoreCase(op) ? Filter.createORFilter(a, b) : Filter.createANDFilter(a, b);
	}

	/** One comparison: "=" (with '*' wildcards), "=*" (present), ">=", "<=", "~="; values in NDS form. */
	Filter item(String attr, String compare, String value) throws SPIException
	{
		NDSAttributeDefinition d = m_schema.getAttributeDefinition(attr);
		String a = d == null ? attr : d.m_ldapName;
		if ("=*".equals(compare) || value == null)
			return Filter.createPresenceFilter(a);
		if (d != null && d.m_syntax == NDSSyntax.SYN_DIST_NAME)
			value = toLdapDN(value);
		else if (d != null && d.m_syntax == NDSSyntax.SYN_CLASS_NAME)
			value = ldapClass(value);
		StringBuilder b = new StringBuilder("(").append(a).append(compare);
		String[] parts = value.split("\\*", -1);
		for (int k = 0; k < parts.length; k++)
			b.append(k > 0 ? "*" : "").append(Filter.encodeValue(parts[k]));
		try
		{
			return Filter.create(b.append(')').toString());
		}
		catch (LDAPException e)
		{
			throw error(e, b.toString());
		}
	}

	// ---- partitions, rights, errors

	public NDSPartitionService getPartitionService(ObjectEntry oe)
	{
		return new NDSPartitionService(this);
	}

	/**
	 * Rights that the ACL values of the object and of the entries above it (scope subtree) grant to
	 * the trustee or [Public]; on the tree root, what the trustee holds on every top entry. Values
	 * in the directory's form "rights#scope#trustee#protected attribute" (trustee an LDAP DN), or
	 * in eDirRightsObject's "protected attribute#trustee#rights" (an NDS name, scope subtree).
	 * Entry supervisor (16) gives all rights; write is all attributes write (4) or supervisor (32).
	 */
	public NDSObjectRights getObjectEffectiveRights(ObjectEntry oe, ObjectEntry trustee) throws SPIException
	{
		List<SearchResultEntry> l = oe.getDN().isEmpty() ? search("", ALL, false, "ACL") : List.of(read(oe.getDN(), "ACL"));
		int entry = l.isEmpty() ? 0 : -1, attrs = entry;
		for (SearchResultEntry top : l)
		{
			int[] t = new int[3];
			for (Entry e = top; e != null; e = aclOfParent(e))
			{
				String[] acl = e.getAttributeValues("ACL");
				for (int i = 0; acl != null && i < acl.length; i++)
				{
					String[] p = acl[i].split("#");
					if (p.length == 3)
						p = new String[] { p[2], "subtree", p[1], p[0] };
					if (p.length == 4 && (e == top || p[1].equalsIgnoreCase("subtree")) && (p[2].equalsIgnoreCase("[Public]") || isObject(p[2], trustee)))
						t[p[3].equalsIgnoreCase("[Entry Rights]") ? 0 : p[3].equalsIgnoreCase("[All Attributes Rights]") ? 1 : 2] |= Integer.parseInt(p[0].trim());
				}
			}
			entry &= t[0];
			attrs &= t[1];
		}
		return new NDSObjectRights((entry & 16) != 0, (entry & 16) != 0 || (attrs & 36) != 0);
	}

	/** The ACL of the entry's parent; null above a top entry, or when the parent cannot be read. */
	Entry aclOfParent(Entry e)
	{
		try
		{
			DN p = new DN(e.getDN()).getParent();
			return p == null || p.isNullDN() ? null : read(p.toString(), "ACL");
		}
		catch (Exception x)
		{
			return null;
		}
	}

	/** Whether name, an LDAP DN (with ',') or an NDS name, names the object. */
	boolean isObject(String name, ObjectEntry oe) throws SPIException
	{
		try
		{
			return DN.equals(name.indexOf(',') > 0 ? name : toLdapDN(name), oe.getDN());
		}
		catch (LDAPException e)
		{
			return false;
		}
	}

	/** The rights to the attributes as the object's entry and all-attributes rights give them. */
	public NDSObjectRights getPropertyEffectiveRights(ObjectEntry oe, ObjectEntry trustee, String[] attrs) throws SPIException
	{
		// The attribute names are ignored in this stub: each attribute gets the rights of the
		// whole object, taken from entry and all-attributes rights, so no per-attribute ACL entry
		// can narrow or widen them.
		return getObjectEffectiveRights(oe, trustee);
	}

	SearchResultEntry read(String dn, String... attrs) throws SPIException
	{
		try
		{
			SearchResultEntry e = m_conn.getEntry(dn, attrs);
			if (e != null)
				return e;
		}
		catch (LDAPException x)
		{
			if (x.getResultCode() != ResultCode.NO_SUCH_OBJECT && x.getResultCode() != ResultCode.INVALID_DN_SYNTAX)
				throw error(x, dn);
		}
		throw new UniqueSPIException(-601, "No such object: " + ndsName(dn, false));
	}

	/** The directory error code for an LDAP result: -601 no such object, -606 exists, -603 no such attribute, -672 no access, else -641. */
	static UniqueSPIException error(LDAPException e, String what)
	{
		int rc = e.getResultCode().intValue();
		int code = rc == ResultCode.NO_SUCH_OBJECT_INT_VALUE ? -601 : rc == ResultCode.ENTRY_ALREADY_EXISTS_INT_VALUE ? -606
			: rc == ResultCode.UNDEFINED_ATTRIBUTE_TYPE_INT_VALUE ? -603 : rc == ResultCode.INSUFFICIENT_ACCESS_RIGHTS_INT_VALUE ? -672 : -641;
		return new UniqueSPIException(code, what + ": " + e.getResultCode() + " " + e.getDiagnosticMessage());
	}
}

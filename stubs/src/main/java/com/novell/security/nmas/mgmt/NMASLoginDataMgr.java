// Stand-in for the NMAS login data API (an LDAP extension of the directory): config values and secrets per object, method and tag, kept on the entry.
package com.novell.security.nmas.mgmt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Values are "method#tag#base64 data", method as hex words joined by '.', in the multi-valued
 * attributes sasLoginConfiguration and sasLoginSecret of the object's entry. The tree name is not
 * used: there is one directory.
 */
public class NMASLoginDataMgr
{
	static final String CONFIG = "sasLoginConfiguration";
	static final String SECRET = "sasLoginSecret";

	private LdapContext m_ctx;

	public NMASLoginDataMgr(LdapContext ctx)
	{
		m_ctx = ctx;
	}

	public byte[] getLoginConfig(String tree, String dn, int[] method, String tag) throws NMASLoginDataException
	{
		return Base64.getDecoder().decode(data(CONFIG, dn, method, tag, null, false));
	}

	public void putLoginConfig(String tree, String dn, int[] method, String tag, byte[] value) throws NMASLoginDataException
	{
		data(CONFIG, dn, method, tag, value, true);
	}

	public void deleteLoginConfig(String tree, String dn, int[] method, String tag) throws NMASLoginDataException
	{
		data(CONFIG, dn, method, tag, null, true);
	}

	public byte[] getLoginSecret(String tree, String dn, int[] method, String tag) throws NMASLoginDataException
	{
		return Base64.getDecoder().decode(data(SECRET, dn, method, tag, null, false));
	}

	public void putLoginSecret(String tree, String dn, int[] method, String tag, byte[] value) throws NMASLoginDataException
	{
		data(SECRET, dn, method, tag, value, true);
	}

	public void deleteLoginSecret(String tree, String dn, int[] method, String tag) throws NMASLoginDataException
	{
		data(SECRET, dn, method, tag, null, true);
	}

	/**
	 * Returns the stored data of (method, tag); with change, replaces it by value or deletes it
	 * (value null). Reading or deleting what is not stored throws -1665.
	 */
	private String data(String attr, String dn, int[] method, String tag, byte[] value, boolean change) throws NMASLoginDataException
	{
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < method.length; i++)
			key.append(i > 0 ? "." : "").append(Integer.toHexString(method[i]));
		key.append('#').append(tag).append('#');
		try
		{
			String ldn = ldapDN(m_ctx, dn), old = null;
			List<String> vals = values(read(m_ctx, ldn, attr).get(attr));
			for (String v : vals)
				if (v.startsWith(key.toString()))
					old = v;
			if (old == null && value == null)
				throw new NMASLoginDataException(-1665);
			if (change)
			{
				vals.remove(old);
				if (value != null)
					vals.add(key + Base64.getEncoder().encodeToString(value));
				store(m_ctx, ldn, attr, vals);
			}
			return old == null ? null : old.substring(key.length());
		}
		catch (NamingException e)
		{
			throw new NMASLoginDataException(code(e));
		}
	}

	// ---- directory helpers shared by the stand-ins of this package ----

	static int code(NamingException e)
	{
		return e instanceof NameNotFoundException ? -601 : -1681;
	}

	static String str(Object o)
	{
		return o instanceof byte[] ? new String((byte[])o, StandardCharsets.UTF_8) : String.valueOf(o);
	}

	static List<String> values(Attribute a) throws NamingException
	{
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.size(); i++)
			l.add(str(a.get(i)));
		return l;
	}

	static Attributes read(LdapContext ctx, String dn, String... attrs) throws NamingException
	{
		if (ctx == null)
			throw new ServiceUnavailableException();
		return ctx.getAttributes(new LdapName(dn), attrs);
	}

	/** Replaces all values of attr (none: removes it). */
	static void store(LdapContext ctx, String dn, String attr, List<String> vals) throws NamingException
	{
		BasicAttribute a = new BasicAttribute(attr);
		for (String v : vals)
			a.add(v);
		ctx.modifyAttributes(new LdapName(dn), new ModificationItem[] {new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a)});
	}

	/** Entries (DN to attributes) under base, or in the whole tree when base is null. */
	static Map<String, Attributes> search(LdapContext ctx, String base, int scope, String filter, String... attrs) throws NamingException
	{
		Map<String, Attributes> m = new LinkedHashMap<String, Attributes>();
		List<String> bases = new ArrayList<String>();
		if (base != null)
			bases.add(base);
		else
			bases = values(read(ctx, "", "namingContexts").get("namingContexts"));
		SearchControls sc = new SearchControls();
		sc.setSearchScope(scope);
		sc.setReturningAttributes(attrs);
		for (String b : bases)
		{
			NamingEnumeration<SearchResult> en = ctx.search(new LdapName(b), filter, sc);
			while (en.hasMore())
			{
				SearchResult r = en.next();
				m.put(r.getNameInNamespace(), r.getAttributes());
			}
			en.close();
		}
		return m;
	}

	/**
	 * LDAP DN of a directory name: an LDAP DN as it is, or an NDS name, leaf first, typed
	 * (CN=admin.O=acme) or typeless (admin.acme, each part looked up among the children).
	 */
	static String ldapDN(LdapContext ctx, String name) throws NamingException
	{
		List<String> parts = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c == ',')
				return name;
			if (c == '\\' && i + 1 < name.length())
				b.append(name.charAt(++i));
			else if (c == '.')
			{
				parts.add(b.toString());
				b.setLength(0);
			}
			else
				b.append(c);
		}
		parts.add(b.toString());
		String dn = "";
		for (int i = parts.size() - 1; i >= 0; i--)
		{
			String p = parts.get(i);
			int eq = p.indexOf('=');
			if (eq > 0)
				dn = p.substring(0, eq) + "=" + Rdn.escapeValue(p.substring(eq + 1)) + (dn.length() > 0 ? "," + dn : "");
			else if (p.length() > 0)
				dn = child(ctx, dn, p);
		}
		return dn;
	}

	private static String child(LdapContext ctx, String base, String value) throws NamingException
	{
		for (String dn : search(ctx, base.length() > 0 ? base : null, base.length() > 0 ? SearchControls.ONELEVEL_SCOPE : SearchControls.OBJECT_SCOPE, "(objectClass=*)", "1.1").keySet())
		{
			LdapName n = new LdapName(dn);
			if (n.getRdn(n.size() - 1).getValue().toString().equalsIgnoreCase(value))
				return dn;
		}
		throw new NameNotFoundException(value);
	}
}

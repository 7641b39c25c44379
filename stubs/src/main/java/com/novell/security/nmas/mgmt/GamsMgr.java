// Stand-in for the NMAS graded authentication (GAMS) API: labels, categories, clearances, attribute labels and authorized ranges kept on directory entries.
package com.novell.security.nmas.mgmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

/**
 * HRL classes: 0 label, 1 clearance, 2/3 secrecy/integrity level, 6/7 secrecy/integrity category.
 * Each HRL is a value "class#name#definition" of masvHRL on the entry it was defined on (a
 * security policy object); names are global. A label's definition is "{secrecy,..}{integrity,..}",
 * a clearance's "readLabel;writeLabel". Attribute labels are values "attribute#label" of the
 * attribute the caller names; a user's ranges are values "flags#scheme#realm" of
 * masvAuthorizedRange and masvDefaultRange on the user.
 */
public class GamsMgr
{
	static final String HRL = "masvHRL";
	static final String TAGS = "masvNDSAttributeLabels";
	static final String RANGE = "masvAuthorizedRange";
	static final String DEF_RANGE = "masvDefaultRange";

	private LdapContext m_ctx;

	public GamsMgr(LdapContext ctx)
	{
		m_ctx = ctx;
	}

	/** Names of a class, sorted; the cursor starts at -1 and the last name comes with -1. */
	public void scanHRLs(int cls, int[] iter, String[] out) throws GamsException
	{
		List<String> l = new ArrayList<String>();
		for (String[] h : hrls())
			if (h[0].equals("" + cls))
				l.add(h[1]);
		Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
		out[0] = l.get(next(l.size(), iter));
	}

	/**
	 * Parts of a definition: a label's levels (2/3) or categories (6/7), a clearance's read and write
	 * label. One part a call, the cursor starting at -1; the call after the last part sets -1.
	 */
	public void hrlDefinition(int cls1, String name, int cls2, int[] iter, int[] searchFlag, String[] out) throws GamsException
	{
		List<String[]> all = hrls();
		String def = get(all, cls1, name)[2];
		List<String> l = new ArrayList<String>();
		if (cls1 == 1)
			l = Arrays.asList(def.split(";"));
		else if (cls1 == 0 && (cls2 & 2) != 0)
			for (String m : part(def, cls2 & 1))
				if ((cls2 < 4) == (find(all, cls2 & 3, m) != null))
					l.add(m);
		int i = Math.max(iter[0], 0);
		iter[0] = i < l.size() ? i + 1 : -1;
		if (i < l.size())
			out[0] = l.get(i);
	}

	/**
	 * Access of a clearance (class 1) or label (class 0, as a clearance reading and writing at that
	 * label) to a label: 1 read (the label is dominated by the read label), 3 read/write (it also
	 * dominates the write label), else 0.
	 */
	public int hrlCompare(int cls1, String name1, int cls2, String name2) throws GamsException
	{
		List<String[]> all = hrls();
		String[] rw = cls1 == 1 ? get(all, 1, name1)[2].split(";") : new String[] {name1, name1};
		String obj = cls2 == 1 ? get(all, 1, name2)[2].split(";")[0] : name2;
		if (!dominates(all, rw[0], obj))
			return 0;
		return dominates(all, obj, rw[rw.length - 1]) ? 3 : 1;
	}

	/** op 0 defines name (value: its definition), op 1 renames name to value everywhere it is used. */
	public void defineHRL(String dn, int op, int cls, String name, String value) throws GamsException
	{
		List<String[]> all = hrls();
		String nw = op == 1 ? value : name;
		if (nw == null || !nw.trim().equals(nw) || nw.length() == 0 || nw.matches(".*[#{},;].*") || op > 1)
			throw new GamsException(-641);
		if (find(all, cls, nw) != null)
			throw new GamsException(-606);
		try
		{
			if (op == 1)
			{
				get(all, cls, name);
				rename(cls, name, nw);
				return;
			}
			if (value == null)
				value = "";
			if (cls == 1)
			{
				String[] rw = value.split(";");
				if (rw.length != 2)
					throw new GamsException(-641);
				get(all, 0, rw[0]);
				get(all, 0, rw[1]);
			}
			for (int p = 0; cls == 0 && p < 2; p++)
				for (String m : part(value, p))
					if (find(all, 2 + p, m) == null)
						get(all, 6 + p, m);
			String ldn = NMASLoginDataMgr.ldapDN(m_ctx, dn);
			List<String> vals = NMASLoginDataMgr.values(NMASLoginDataMgr.read(m_ctx, ldn, HRL).get(HRL));
			vals.add(cls + "#" + name + "#" + value);
			NMASLoginDataMgr.store(m_ctx, ldn, HRL, vals);
		}
		catch (NamingException e)
		{
			throw new GamsException(NMASLoginDataMgr.code(e));
		}
	}

	/** The label of an attribute (tag) in attribute attr of the entry: count 0 and "" when it has none. */
	public void getTagLabel(String dn, String attr, String tag, int[] count, String[] out) throws GamsException
	{
		List<String> l = new ArrayList<String>();
		for (String v : tags(dn, attr, tag, null))
			l.add(v.substring(v.indexOf('#') + 1));
		count[0] = l.size();
		out[0] = l.isEmpty() ? "" : l.get(0);
	}

	/** Gives an attribute (tag) a defined label, or none with an empty label. */
	public void setTagLabel(String dn, String attr, String tag, int flags, String label) throws GamsException
	{
		if (label != null && label.length() > 0)
			get(hrls(), 0, label);
		tags(dn, attr, tag, label == null ? "" : label);
	}

	/** A user's authorized ranges, one a call, with scan cursors; none throws. */
	public void scanAuthRange(String dn, int[] iter, int[] flags, String[] scheme, String[] realm) throws GamsException
	{
		List<String> l = range(dn, RANGE);
		split(l.get(next(l.size(), iter)), flags, scheme, realm);
	}

	/** A user's default range: flags 0 and empty scheme and realm when there is none. */
	public void getDefaultRange(String dn, int[] flags, String[] scheme, String[] realm) throws GamsException
	{
		List<String> l = range(dn, DEF_RANGE);
		split(l.isEmpty() ? "0##" : l.get(0), flags, scheme, realm);
	}

	private static int next(int size, int[] iter) throws GamsException
	{
		int i = Math.max(iter[0], 0);
		if (i >= size)
			throw new GamsException(-601);
		iter[0] = i + 1 < size ? i + 1 : -1;
		return i;
	}

	private static void split(String v, int[] flags, String[] scheme, String[] realm)
	{
		String[] f = (v + "##").split("#", -1);
		flags[0] = f[0].matches("-?\\d+") ? Integer.parseInt(f[0]) : 0;
		scheme[0] = f[1];
		realm[0] = f[2];
	}

	private List<String> range(String dn, String attr) throws GamsException
	{
		try
		{
			return NMASLoginDataMgr.values(NMASLoginDataMgr.read(m_ctx, NMASLoginDataMgr.ldapDN(m_ctx, dn), attr).get(attr));
		}
		catch (NamingException e)
		{
			throw new GamsException(NMASLoginDataMgr.code(e));
		}
	}

	/** The values of tag in attr; with a label (not null), replaces them by that label ("" removes them). */
	private List<String> tags(String dn, String attr, String tag, String label) throws GamsException
	{
		try
		{
			String ldn = NMASLoginDataMgr.ldapDN(m_ctx, dn);
			List<String> vals = NMASLoginDataMgr.values(NMASLoginDataMgr.read(m_ctx, ldn, attr).get(attr)), l = new ArrayList<String>();
			for (String v : vals)
				if (v.substring(0, Math.max(v.indexOf('#'), 0)).equalsIgnoreCase(tag))
					l.add(v);
			if (label != null)
			{
				vals.removeAll(l);
				if (label.length() > 0)
					vals.add(tag + "#" + label);
				NMASLoginDataMgr.store(m_ctx, ldn, attr, vals);
			}
			return l;
		}
		catch (NamingException e)
		{
			throw new GamsException(NMASLoginDataMgr.code(e));
		}
	}

	/** All HRLs of the tree as {class, name, definition}. */
	private List<String[]> hrls() throws GamsException
	{
		List<String[]> l = new ArrayList<String[]>();
		try
		{
			for (Attributes a : NMASLoginDataMgr.search(m_ctx, null, SearchControls.SUBTREE_SCOPE, "(" + HRL + "=*)", HRL).values())
				for (String v : NMASLoginDataMgr.values(a.get(HRL)))
					l.add(Arrays.copyOf((v + "##").split("#", -1), 3));
		}
		catch (NamingException e)
		{
			throw new GamsException(NMASLoginDataMgr.code(e));
		}
		return l;
	}

	private static String[] find(List<String[]> all, int cls, String name)
	{
		for (String[] h : all)
			if (h[0].equals("" + cls) && h[1].equals(name))
				return h;
		return null;
	}

	private static String[] get(List<String[]> all, int cls, String name) throws GamsException
	{
		String[] h = find(all, cls, name);
		if (h == null)
			throw new GamsException(-601);
		return h;
	}

	/** Part p (0 secrecy, 1 integrity) of a label definition "{a,b}{c}". */
	private static List<String> part(String def, int p)
	{
		String[] s = (def.replace("}", "") + "{{").split("\\{", -1);
		List<String> l = new ArrayList<String>();
		for (String m : s[p + 1].split(","))
			if (m.trim().length() > 0)
				l.add(m.trim());
		return l;
	}

	/** Label a dominates label b: b's secrecy is within a's, a's integrity within b's. */
	private static boolean dominates(List<String[]> all, String a, String b) throws GamsException
	{
		String da = get(all, 0, a)[2], db = get(all, 0, b)[2];
		return part(da, 0).containsAll(part(db, 0)) && part(db, 1).containsAll(part(da, 1));
	}

	/** Renames an HRL in its own value and in the definitions, attribute labels and ranges that name it. */
	private void rename(int cls, String old, String nw) throws NamingException
	{
		String[] attrs = {HRL, TAGS, RANGE, DEF_RANGE};
		Map<String, Attributes> m = NMASLoginDataMgr.search(m_ctx, null, SearchControls.SUBTREE_SCOPE, "(|(" + HRL + "=*)(" + TAGS + "=*)(" + RANGE + "=*)(" + DEF_RANGE + "=*))", attrs);
		for (Map.Entry<String, Attributes> e : m.entrySet())
			for (int k = 0; k < attrs.length; k++)
			{
				String a = attrs[k];
				List<String> vals = NMASLoginDataMgr.values(e.getValue().get(a)), l = new ArrayList<String>();
				for (String v : vals)
				{
					String[] f = (v + "##").split("#", -1);
					if (k == 0 && f[0].equals("" + cls) && f[1].equals(old) || k > 0 && cls < 2 && f[1].equals(old) && (cls == 0 || k > 1))
						f[1] = nw;
					else if (k == 0 && f[0].equals("1") && cls == 0)
						f[2] = String.join(";", swap(Arrays.asList(f[2].split(";")), old, nw));
					else if (k == 0 && f[0].equals("0") && cls > 1)
						f[2] = "{" + String.join(",", swap(part(f[2], 0), (cls & 1) == 0 ? old : null, nw)) + "}{" + String.join(",", swap(part(f[2], 1), (cls & 1) == 1 ? old : null, nw)) + "}";
					l.add(String.join("#", Arrays.copyOf(f, f.length - 2)));
				}
				if (!l.equals(vals))
					NMASLoginDataMgr.store(m_ctx, e.getKey(), a, l);
			}
	}

	private static List<String> swap(List<String> l, String old, String nw)
	{
		List<String> r = new ArrayList<String>();
		for (String s : l)
			r.add(s.equals(old) ? nw : s);
		return r;
	}
}

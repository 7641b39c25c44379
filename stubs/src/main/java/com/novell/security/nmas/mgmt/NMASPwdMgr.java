// Stand-in for the NMAS password API (an LDAP extension of the directory): a user's password policy, its rules checked against a password, setting the password.
package com.novell.security.nmas.mgmt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

/**
 * The policy of a user is the nspmPasswordPolicyDN of the user, else of its nearest container that
 * has one, else of Login Policy.Security. Rule codes: -16002/-16003 length, -16004/-16005 upper
 * case min/max, -16006/-16007 lower case, -16008 numerals not allowed, -16009/-16010 numeral
 * first/last, -16011/-16012 numerals min/max, -16013...-16017 the same for special characters,
 * -16018 repeated character, -16019 consecutive, -16020 unique characters, -16021 excluded word,
 * -16000 in the history (nspmPasswordHistoryLimit), -215 used before (Password Unique Required).
 * Hashes of the passwords set are kept in nspmPasswordHistory on the user.
 */
public class NMASPwdMgr
{
	private static final String POLICY_DN = "nspmPasswordPolicyDN";
	private static final String HISTORY = "nspmPasswordHistory";

	private LdapContext m_ctx;

	public NMASPwdMgr(LdapContext ctx)
	{
		m_ctx = ctx;
	}

	/** LDAP DN of the policy that applies to the user; -603 when none does. */
	public String getPwdPolicyDN(String tree, String dn) throws NMASPwdException
	{
		try
		{
			String p = policy(NMASLoginDataMgr.ldapDN(m_ctx, dn));
			if (p == null)
				throw new NMASPwdException(-603, "No password policy applies to " + dn);
			return p;
		}
		catch (NamingException e)
		{
			throw new NMASPwdException(NMASLoginDataMgr.code(e), e.toString());
		}
	}

	public void pwdPolicyCheck(String tree, String dn, String pwd) throws NMASPwdException
	{
		try
		{
			check(NMASLoginDataMgr.ldapDN(m_ctx, dn), pwd);
		}
		catch (NamingException e)
		{
			throw new NMASPwdException(NMASLoginDataMgr.code(e), e.toString());
		}
	}

	/** Sets the user's directory password after the policy check; a bind with it then succeeds. */
	public void setPwd(String tree, String dn, String pwd) throws NMASPwdException
	{
		try
		{
			String user = NMASLoginDataMgr.ldapDN(m_ctx, dn);
			BasicAttribute h = new BasicAttribute(HISTORY);
			for (String v : check(user, pwd))
				h.add(v);
			m_ctx.modifyAttributes(new LdapName(user), new ModificationItem[] {
				new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userPassword", pwd.getBytes(StandardCharsets.UTF_8))),
				new ModificationItem(DirContext.REPLACE_ATTRIBUTE, h)});
		}
		catch (NamingException e)
		{
			throw new NMASPwdException(NMASLoginDataMgr.code(e), e.toString());
		}
	}

	private String policy(String user) throws NamingException
	{
		List<String> dns = new ArrayList<String>();
		for (LdapName n = new LdapName(user); n.size() > 0; n = (LdapName)n.getPrefix(n.size() - 1))
			dns.add(n.toString());
		dns.add(null);
		for (int i = 0; i < dns.size(); i++)
		{
			try
			{
				String d = dns.get(i) != null ? dns.get(i) : NMASLoginDataMgr.ldapDN(m_ctx, "Login Policy.Security");
				List<String> v = NMASLoginDataMgr.values(NMASLoginDataMgr.read(m_ctx, d, POLICY_DN).get(POLICY_DN));
				if (v.size() > 0)
					return NMASLoginDataMgr.ldapDN(m_ctx, v.get(0));
			}
			catch (NameNotFoundException e)
			{
				if (i == 0)
					throw e;
			}
		}
		return null;
	}

	/** Checks the password against the user's policy and history; returns the history with it added. */
	private List<String> check(String user, String pwd) throws NamingException, NMASPwdException
	{
		Map<String, String> r = new HashMap<String, String>();
		String p = policy(user);
		if (p != null)
		{
			NamingEnumeration<? extends Attribute> en = NMASLoginDataMgr.read(m_ctx, p, (String[])null).getAll();
			while (en.hasMore())
			{
				Attribute a = en.next();
				r.put(a.getID().toLowerCase(), NMASLoginDataMgr.str(a.get()));
			}
		}
		boolean cs = "true".equalsIgnoreCase(r.get("nspmcasesensitive"));
		int len = pwd.length(), up = 0, low = 0, num = 0, spec = 0, run = 0, maxRun = 0, maxRep = 0;
		Map<Character, Integer> counts = new HashMap<Character, Integer>();
		for (int i = 0; i < len; i++)
		{
			char c = pwd.charAt(i), k = cs ? c : Character.toLowerCase(c);
			if (Character.isUpperCase(c))
				up++;
			else if (Character.isLowerCase(c))
				low++;
			else if (Character.isDigit(c))
				num++;
			else if (!Character.isLetter(c))
				spec++;
			counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
			maxRep = Math.max(maxRep, counts.get(k));
			run = i > 0 && k == (cs ? pwd.charAt(i - 1) : Character.toLowerCase(pwd.charAt(i - 1))) ? run + 1 : 1;
			maxRun = Math.max(maxRun, run);
		}
		boolean numFirst = len > 0 && Character.isDigit(pwd.charAt(0)), numLast = len > 0 && Character.isDigit(pwd.charAt(len - 1));
		boolean specFirst = len > 0 && !Character.isLetterOrDigit(pwd.charAt(0)), specLast = len > 0 && !Character.isLetterOrDigit(pwd.charAt(len - 1));
		rule(-16002, len < num(r, "passwordminimumlength"));
		rule(-16003, len > max(r, "nspmmaximumlength"));
		rule(-16004, up < num(r, "nspmminuppercasecharacters"));
		rule(-16005, up > max(r, "nspmmaxuppercasecharacters"));
		rule(-16006, low < num(r, "nspmminlowercasecharacters"));
		rule(-16007, low > max(r, "nspmmaxlowercasecharacters"));
		rule(-16008, num > 0 && no(r, "nspmnumericcharactersallowed"));
		rule(-16009, numFirst && no(r, "nspmnumericasfirstcharacter"));
		rule(-16010, numLast && no(r, "nspmnumericaslastcharacter"));
		rule(-16011, num < num(r, "nspmminnumericcharacters"));
		rule(-16012, num > max(r, "nspmmaxnumericcharacters"));
		rule(-16013, spec > 0 && no(r, "nspmspecialcharactersallowed"));
		rule(-16014, specFirst && no(r, "nspmspecialasfirstcharacter"));
		rule(-16015, specLast && no(r, "nspmspecialaslastcharacter"));
		rule(-16016, spec < num(r, "nspmminspecialcharacters"));
		rule(-16017, spec > max(r, "nspmmaxspecialcharacters"));
		rule(-16018, maxRep > max(r, "nspmmaxrepeatedcharacters"));
		rule(-16019, maxRun > max(r, "nspmmaxconsecutivecharacters"));
		rule(-16020, counts.size() < num(r, "nspmminuniquecharacters"));
		String ex = r.get("nspmexcludelist");
		for (String w : ex == null ? new String[0] : ex.split("[\r\n]+"))
			rule(-16021, cs ? w.trim().equals(pwd) : w.trim().equalsIgnoreCase(pwd));
		int limit = num(r, "nspmpasswordhistorylimit");
		List<String> hist = NMASLoginDataMgr.values(NMASLoginDataMgr.read(m_ctx, user, HISTORY).get(HISTORY));
		String h;
		try
		{
			h = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		boolean unique = "true".equalsIgnoreCase(r.get("passworduniquerequired"));
		rule(limit > 0 ? -16000 : -215, (limit > 0 || unique) && hist.contains(h));
		hist.remove(h);
		hist.add(h);
		return hist.subList(Math.max(0, hist.size() - Math.max(limit, 8)), hist.size());
	}

	private static void rule(int code, boolean broken) throws NMASPwdException
	{
		if (broken)
			throw new NMASPwdException(code, "The password breaks password policy rule " + code);
	}

	/** A number of the policy, 0 when it is not set. */
	private static int num(Map<String, String> r, String key)
	{
		String v = r.get(key);
		return v != null && v.trim().matches("\\d+") ? Integer.parseInt(v.trim()) : 0;
	}

	/** A maximum of the policy: not set or 0 is no limit. */
	private static int max(Map<String, String> r, String key)
	{
		int n = num(r, key);
		return n > 0 ? n : Integer.MAX_VALUE;
	}

	/** A rule set to false (not set is allowed). */
	private static boolean no(Map<String, String> r, String key)
	{
		return "false".equalsIgnoreCase(r.get(key));
	}
}

// Stands in for the SecretStore client library's store handle (com.novell.security.sso.SecretStore): a user's store kept on the user's own entry, over JNDI LDAP.
package com.novell.security.sso;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static javax.naming.directory.DirContext.ADD_ATTRIBUTE;
import static javax.naming.directory.DirContext.REMOVE_ATTRIBUTE;
import static javax.naming.directory.DirContext.REPLACE_ATTRIBUTE;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;

/**
 * The store lives on the user's entry, which gets the auxiliary class sssUserStore:
 * sssSecret holds one value per secret, "base64(id):hex(flags):base64(data)". The data is plain
 * for an ordinary secret, AES-GCM under the store key when enhanced protected, and AES-GCM under
 * a key made from the secret's own password (salt first) when protected with a password.
 * sssStoreKey holds the store key as "P:..." under the user's current password and "M:..." under
 * the master password. Once the password changes, the P copy no longer opens: the store is locked.
 * sssMasterPasswordHint holds the hint.
 */
public class SecretStore
{
	static final String STORE_CLASS = "sssUserStore", SECRET = "sssSecret", KEY = "sssStoreKey", HINT = "sssMasterPasswordHint";
	static final int EP = 0x1, EPP = 0x2, HIDDEN = 0x2000, VERIFY_MP = 0x8000;
	static final int LOCKED = 0x10000, MP_SET = 0x400000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private LdapContext m_ctx;
	private String m_dn;
	private char[] m_masterPassword;

	private SecretStore(LdapContext ctx, String targetDN) throws NamingException
	{
		m_ctx = ctx;
		// A handle bound at the user's entry is addressed by the empty name, a root handle by the DN
		m_dn = ctx.getNameInNamespace().length() > 0 ? "" : targetDN;
	}

	/** com.novell.sso.handle: the LdapContext; com.novell.sso.targetdn: the user's DN. */
	public static SecretStore getInstance(Hashtable props) throws ClassNotFoundException
	{
		Object impl = props.get("com.novell.sso.secretstore");
		if(impl != null && !impl.toString().endsWith(".JNDISecretStore"))
			throw new ClassNotFoundException(impl.toString());
		try
		{
			return new SecretStore((LdapContext)props.get("com.novell.sso.handle"), (String)props.get("com.novell.sso.targetdn"));
		}
		catch(NamingException ne)
		{
			throw new SSException(SSException.DIRECTORY_ERROR, ne);
		}
	}

	/** Reads the store's entry: fails when it cannot be read. */
	public void getServiceInfo()
	{
		read();
	}

	/** 0x10000: locked; 0x400000: master password set. */
	public int getStatus()
	{
		Attributes a = read();
		return (locked(a) ? LOCKED : 0) | (key(a, "M") != null ? MP_SET : 0);
	}

	/** 3.4: verifying the master password (flag 0x8000) is supported. */
	public int getServerVersion()
	{
		return 0x30400;
	}

	/** 1: strong (AES-128). */
	public byte getServerCryptoStrength()
	{
		return 1;
	}

	public int getNumSecrets()
	{
		return list(read(), null).size();
	}

	/** The secrets under the store key while the store is locked. */
	public int getNumLockedSecrets()
	{
		Attributes a = read();
		int n = 0;
		for(String[] r : records(a))
			if((flags(r) & (EP | EPP)) == EP)
				n++;
		return locked(a) ? n : 0;
	}

	public void setMasterPassword(char[] password)
	{
		m_masterPassword = password.clone();
	}

	public void unsetMasterPassword()
	{
		m_masterPassword = null;
	}

	public void commitMasterPasswordChange(int flags)
	{
		commitMasterPasswordChange(flags, null);
	}

	/** Keeps the store key under the master password set on this handle, and the hint. */
	public void commitMasterPasswordChange(int flags, char[] hint)
	{
		if(m_masterPassword == null)
			throw new SSException(SSException.NO_MASTER_PASSWORD);
		Attributes a = read();
		byte[] k = storeKey(a, true);
		modify(a, mod(REMOVE_ATTRIBUTE, KEY, key(a, "M")), mod(ADD_ATTRIBUTE, KEY, "M:" + b64(protect(bytes(m_masterPassword), k))),
			mod(REPLACE_ATTRIBUTE, HINT, hint == null ? null : new String(hint)));
	}

	public char[] getHint()
	{
		List h = values(read(), HINT);
		return h.isEmpty() ? null : h.get(0).toString().toCharArray();
	}

	public void unlockSecretStore()
	{
		unlockSecretStore(0);
	}

	/**
	 * Unlocks with the master password set on this handle; with flag 0x8000 only checks that
	 * password. Without a master password the old store key cannot be had: a new one is made, and
	 * the secrets under the old one, the master password and its hint are dropped.
	 */
	public void unlockSecretStore(int flags)
	{
		Attributes a = read();
		if((flags & VERIFY_MP) != 0)
		{
			if(m_masterPassword == null || key(a, "M") == null)
				throw new SSException(SSException.NO_MASTER_PASSWORD);
			if(open(a, "M", bytes(m_masterPassword)) == null)
				throw new SSException(SSException.BAD_PASSWORD);
		}
		else if(locked(a) && m_masterPassword != null)
			rekey(a, open(a, "M", bytes(m_masterPassword)));
		else if(locked(a))
		{
			List<ModificationItem> drop = new ArrayList<>();
			for(String[] r : records(a))
				if((flags(r) & (EP | EPP)) == EP)
					drop.add(mod(REMOVE_ATTRIBUTE, SECRET, r[0]));
			drop.add(mod(REMOVE_ATTRIBUTE, KEY, key(a, "M")));
			drop.add(mod(REPLACE_ATTRIBUTE, HINT, null));
			rekey(a, random(16), drop.toArray(new ModificationItem[0]));
		}
	}

	/** Unlocks with the user's password from before it changed. */
	public void unlockSecretStore(int flags, char[] password)
	{
		Attributes a = read();
		if(locked(a))
			rekey(a, open(a, "P", bytes(password)));
	}

	public Secret getSecret(String id)
	{
		String[] r = record(read(), id);
		return new Secret(this, id, r == null ? 0 : flags(r));
	}

	public Secret getSecret(String id, boolean read)
	{
		Secret s = getSecret(id);
		if(read)
			s.read();
		return s;
	}

	public StringTokenizer enumerateSecrets()
	{
		return enumerateSecrets(0, null);
	}

	/** The IDs of the visible secrets, of one shared secret type when a type is given. */
	public StringTokenizer enumerateSecrets(int flags, String type)
	{
		Attributes a = read();
		if(!exists(a))
			throw new SSException(SSException.STORE_NOT_FOUND);
		return new StringTokenizer(String.join("\n", list(a, type)), "\n");
	}

	public void removeSecretStore()
	{
		Attributes a = read();
		if(!exists(a))
			throw new SSException(SSException.STORE_NOT_FOUND);
		modify(a, mod(REPLACE_ATTRIBUTE, SECRET, null), mod(REPLACE_ATTRIBUTE, KEY, null), mod(REPLACE_ATTRIBUTE, HINT, null),
			mod(REMOVE_ATTRIBUTE, "objectClass", STORE_CLASS));
		m_masterPassword = null;
	}

	byte[] readValue(Secret s)
	{
		Attributes a = read();
		String[] r = record(a, s.m_id);
		if(r == null)
			throw new SSException(SSException.ID_NOT_FOUND);
		s.m_flags = flags(r);
		return decode(a, r, s.m_password);
	}

	void writeValue(Secret s, byte[] value, int flags)
	{
		Attributes a = read();
		String[] old = record(a, s.m_id);
		// Overwriting a secret protected with a password takes that password
		if(old != null && (flags(old) & EPP) != 0)
			decode(a, old, s.m_password);
		byte[] data = (flags & EPP) != 0 ? protect(bytes(s.m_password), value) : (flags & EP) != 0 ? aes(true, storeKey(a, true), value) : value;
		modify(a, mod(REMOVE_ATTRIBUTE, SECRET, old == null ? null : old[0]),
			mod(ADD_ATTRIBUTE, SECRET, b64(s.m_id.getBytes(UTF_8)) + ":" + Integer.toHexString(flags) + ":" + b64(data)));
		s.m_flags = flags;
	}

	/** Deleting the last secret removes the master password. */
	void delete(Secret s)
	{
		Attributes a = read();
		String[] r = record(a, s.m_id);
		if(r == null)
			throw new SSException(SSException.ID_NOT_FOUND);
		boolean last = records(a).size() == 1;
		modify(a, mod(REMOVE_ATTRIBUTE, SECRET, r[0]), last ? mod(REMOVE_ATTRIBUTE, KEY, key(a, "M")) : null,
			last ? mod(REPLACE_ATTRIBUTE, HINT, null) : null);
	}

	private byte[] decode(Attributes a, String[] r, char[] password)
	{
		byte[] data = b64(r[3]);
		if((flags(r) & EPP) != 0)
			data = password == null ? null : unprotect(bytes(password), data);
		else if((flags(r) & EP) != 0)
			data = aes(false, storeKey(a, false), data);
		if(data == null)
			throw new SSException((flags(r) & EPP) != 0 ? SSException.BAD_PASSWORD : SSException.STORE_LOCKED);
		return data;
	}

	/** The store key: from the P copy, else while locked from the M copy with the master password on this handle. */
	private byte[] storeKey(Attributes a, boolean create)
	{
		byte[] k = open(a, "P", password(a));
		if(k == null && key(a, "P") != null)
		{
			k = m_masterPassword == null ? null : open(a, "M", bytes(m_masterPassword));
			if(k == null)
				throw new SSException(SSException.STORE_LOCKED);
		}
		else if(k == null && create)
		{
			k = random(16);
			modify(a, mod(ADD_ATTRIBUTE, KEY, "P:" + b64(protect(password(a), k))));
		}
		return k;
	}

	/** Puts the store key back under the user's current password. */
	private void rekey(Attributes a, byte[] k, ModificationItem... more)
	{
		if(k == null)
			throw new SSException(SSException.BAD_PASSWORD);
		ModificationItem[] m = Arrays.copyOf(more, more.length + 2);
		m[more.length] = mod(REMOVE_ATTRIBUTE, KEY, key(a, "P"));
		m[more.length + 1] = mod(ADD_ATTRIBUTE, KEY, "P:" + b64(protect(password(a), k)));
		modify(a, m);
	}

	private boolean locked(Attributes a)
	{
		return key(a, "P") != null && open(a, "P", password(a)) == null;
	}

	private byte[] open(Attributes a, String kind, byte[] password)
	{
		String k = key(a, kind);
		return k == null ? null : unprotect(password, b64(k.substring(2)));
	}

	private static String key(Attributes a, String kind)
	{
		for(Object v : values(a, KEY))
			if(v.toString().startsWith(kind + ":"))
				return v.toString();
		return null;
	}

	private static byte[] password(Attributes a)
	{
		List p = values(a, "userPassword");
		return p.isEmpty() ? new byte[0] : p.get(0) instanceof byte[] ? (byte[])p.get(0) : p.get(0).toString().getBytes(UTF_8);
	}

	/** Each secret as {value, id, flags, data}. */
	private static List<String[]> records(Attributes a)
	{
		List<String[]> l = new ArrayList<>();
		for(Object v : values(a, SECRET))
		{
			String[] f = v.toString().split(":", 3);
			l.add(new String[] {v.toString(), new String(b64(f[0]), UTF_8), f[1], f[2]});
		}
		return l;
	}

	private static String[] record(Attributes a, String id)
	{
		for(String[] r : records(a))
			if(r[1].equals(id))
				return r;
		return null;
	}

	private static int flags(String[] r)
	{
		return Integer.parseInt(r[2], 16);
	}

	private static List<String> list(Attributes a, String type)
	{
		List<String> l = new ArrayList<>();
		for(String[] r : records(a))
			if((flags(r) & HIDDEN) == 0 && (type == null || r[1].startsWith(type + ":")))
				l.add(r[1]);
		return l;
	}

	private static boolean exists(Attributes a)
	{
		for(Object v : values(a, "objectClass"))
			if(STORE_CLASS.equalsIgnoreCase(v.toString()))
				return true;
		return false;
	}

	private static List values(Attributes a, String name)
	{
		List l = new ArrayList();
		try
		{
			for(NamingEnumeration e = a.get(name) == null ? null : a.get(name).getAll(); e != null && e.hasMore();)
				l.add(e.next());
		}
		catch(NamingException ne)
		{
			throw new SSException(SSException.DIRECTORY_ERROR, ne);
		}
		return l;
	}

	private Attributes read()
	{
		try
		{
			return m_ctx.getAttributes(m_dn, new String[] {"objectClass", "userPassword", SECRET, KEY, HINT});
		}
		catch(NamingException ne)
		{
			throw new SSException(SSException.DIRECTORY_ERROR, ne);
		}
	}

	/** Applies the changes, giving the entry the store's class first where it lacks it. */
	private void modify(Attributes a, ModificationItem... items)
	{
		List<ModificationItem> l = new ArrayList<>();
		if(!exists(a))
		{
			l.add(mod(ADD_ATTRIBUTE, "objectClass", STORE_CLASS));
			a.put("objectClass", STORE_CLASS);
		}
		for(ModificationItem m : items)
			if(m != null)
				l.add(m);
		try
		{
			m_ctx.modifyAttributes(m_dn, l.toArray(new ModificationItem[0]));
		}
		catch(NamingException ne)
		{
			throw new SSException(SSException.DIRECTORY_ERROR, ne);
		}
	}

	/** A change of one value; null for none. REPLACE without a value removes the attribute. */
	private static ModificationItem mod(int op, String attr, Object value)
	{
		if(value == null && op != REPLACE_ATTRIBUTE)
			return null;
		return new ModificationItem(op, value == null ? new BasicAttribute(attr) : new BasicAttribute(attr, value));
	}

	private static byte[] random(int n)
	{
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	private static byte[] bytes(char[] c)
	{
		return new String(c).getBytes(UTF_8);
	}

	private static String b64(byte[] b)
	{
		return Base64.getEncoder().encodeToString(b);
	}

	private static byte[] b64(String s)
	{
		return Base64.getDecoder().decode(s);
	}

	/** AES-GCM, the IV first; opening with a wrong key gives null. */
	private static byte[] aes(boolean seal, byte[] key, byte[] in)
	{
		try
		{
			byte[] iv = seal ? random(12) : Arrays.copyOf(in, 12);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(seal ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			if(!seal)
				return c.doFinal(in, 12, in.length - 12);
			byte[] out = Arrays.copyOf(iv, 12 + c.getOutputSize(in.length));
			c.doFinal(in, 0, in.length, out, 12);
			return out;
		}
		catch(GeneralSecurityException | RuntimeException e)
		{
			if(seal)
				throw new SSException(SSException.DIRECTORY_ERROR, e);
			return null;
		}
	}

	/** The data under a key made from the password (PBKDF2), the salt first. */
	private static byte[] protect(byte[] password, byte[] data)
	{
		byte[] salt = random(16), sealed = aes(true, kek(password, salt), data), out = Arrays.copyOf(salt, 16 + sealed.length);
		System.arraycopy(sealed, 0, out, 16, sealed.length);
		return out;
	}

	private static byte[] unprotect(byte[] password, byte[] in)
	{
		return in.length < 16 ? null : aes(false, kek(password, Arrays.copyOf(in, 16)), Arrays.copyOfRange(in, 16, in.length));
	}

	private static byte[] kek(byte[] password, byte[] salt)
	{
		try
		{
			// The '#' keeps an empty password from making an empty HMAC key
			char[] pw = ("#" + new String(password, ISO_8859_1)).toCharArray();
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pw, salt, 4096, 128)).getEncoded();
		}
		catch(GeneralSecurityException gse)
		{
			throw new SSException(SSException.DIRECTORY_ERROR, gse);
		}
	}
}

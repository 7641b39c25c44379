/*
 * Stands in for the Kerberos key extensions of the directory server: an extended operation handler
 * of the UnboundID in-memory server that sets the master key of a realm (krbMasterKey on its
 * krbRealmContainer) and sets and reads the keys of a principal (krbSecretKey), one record per
 * principal name in the layout Principal reads. Keys made from a password use the JDK's Kerberos
 * string-to-key; keys are kept in the clear, not under the master key. The request and reply
 * layouts are those of com.novell.security.kerberos.ldapextension. The directory stand-in
 * registers it: config.addExtendedOperationHandler(new KerberosExtensionHandler()).
 */
package com.novell.emframe.fw;

import com.novell.security.kerberos.LDAPExtensionError;
import com.novell.security.kerberos.ldapextension.KerberosExtendedRequest;
import com.novell.security.kerberos.ldapextension.KerberosExtensionOIDs;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Exception;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sun.security.krb5.EncryptionKey;

public class KerberosExtensionHandler extends InMemoryExtendedOperationHandler implements KerberosExtensionOIDs {

	private static final SecureRandom s_random = new SecureRandom();

	public String getExtendedOperationHandlerName() {
		return "Kerberos key extensions";
	}

	public List<String> getSupportedExtendedRequestOIDs() {
		return Arrays.asList(SET_MASTER_KEY_REQUEST, SET_PRINCIPAL_KEY_REQUEST, SET_PRINCIPAL_PASSWORD_REQUEST, GET_PRINCIPAL_KEY_REQUEST);
	}

	/** Kerberos failures are a reply with their error code; a request that does not decode is a protocol error. */
	public ExtendedResult processExtendedOperation(InMemoryRequestHandler h, int messageID, ExtendedRequest request) {
		String oid = request.getOID();
		Object[] reply;
		String responseOID;
		try {
			ASN1Element[] f = ASN1Sequence.decodeAsSequence(request.getValue().getValue()).elements();
			if (oid.equals(SET_MASTER_KEY_REQUEST)) {
				reply = setMasterKey(h, num(f[0]), num(f[1]), str(f[2]), str(f[3]));
				responseOID = SET_MASTER_KEY_RESPONSE;
			} else if (oid.equals(GET_PRINCIPAL_KEY_REQUEST)) {
				reply = getPrincipalKey(h, str(f[0]), str(f[1]), num(f[3]));
				responseOID = GET_PRINCIPAL_KEY_RESPONSE;
			} else if (oid.equals(SET_PRINCIPAL_KEY_REQUEST)) {
				reply = setPrincipalKeys(h, str(f[0]), str(f[1]), str(f[2]), num(f[3]), new int[] { num(f[4]) }, new int[] { 0 }, new byte[][] { new byte[0] }, null, bytes(f[5]));
				responseOID = SET_PRINCIPAL_KEY_RESPONSE;
			} else {
				ASN1Element[] salts = ASN1Sequence.decodeAsSequence(f[7]).elements();
				byte[][] saltData = new byte[salts.length][];
				for (int i = 0; i < salts.length; i++) {
					saltData[i] = bytes(salts[i]);
				}
				reply = setPrincipalKeys(h, str(f[0]), str(f[1]), str(f[2]), num(f[4]), nums(f[5]), nums(f[6]), saltData, str(f[3]), null);
				responseOID = SET_PRINCIPAL_PASSWORD_RESPONSE;
			}
		} catch (LDAPException e) {
			return new ExtendedResult(messageID, e.getResultCode(), e.getMessage(), null, null, null, null, null);
		} catch (Exception e) {
			return new ExtendedResult(messageID, ResultCode.PROTOCOL_ERROR, "Bad Kerberos extension request: " + e, null, null, null, null, null);
		}
		return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null, responseOID, new ASN1OctetString(KerberosExtendedRequest.encode(reply)), null);
	}

	private Object[] setMasterKey(InMemoryRequestHandler h, int encType, int kvno, String realmName, String password) throws Exception {
		Entry realm = findRealm(h, realmName);
		if (realm == null) {
			return new Object[] { LDAPExtensionError.NO_SUCH_REALM };
		}
		if (keyLength(encType) < 0) {
			return new Object[] { LDAPExtensionError.UNSUPPORTED_ENCTYPE };
		}
		String name = "K/M@" + realmName;
		byte[] key = password == null ? random(encType) : stringToKey(password, realmName + "K/M", encType);
		byte[] old = findRecord(realm, "krbMasterKey", name);
		byte[] record = record(name, kvno(kvno, old), 0, new int[] { encType }, new byte[][] { key }, new int[] { 0 }, new byte[][] { new byte[0] });
		h.modifyEntry(realm.getDN(), Arrays.asList(new Modification(ModificationType.REPLACE, "krbMasterKey", record)));
		return new Object[] { 0 };
	}

	/** Password: one key per key type from it and the salt; otherwise the given key or a random one. */
	private Object[] setPrincipalKeys(InMemoryRequestHandler h, String principal, String dn, String realmName, int kvno, int[] keyTypes,
			int[] saltTypes, byte[][] salts, String password, byte[] key) throws Exception {
		Entry entry = findPrincipal(h, principal, dn);
		if (entry == null) {
			return new Object[] { LDAPExtensionError.NO_SUCH_PRINCIPAL };
		}
		byte[][] keys = new byte[keyTypes.length][];
		int[] usedSaltTypes = new int[keyTypes.length];
		byte[][] usedSalts = new byte[keyTypes.length][];
		for (int i = 0; i < keyTypes.length; i++) {
			if (keyLength(keyTypes[i]) < 0) {
				return new Object[] { LDAPExtensionError.UNSUPPORTED_ENCTYPE };
			}
			usedSaltTypes[i] = i < saltTypes.length ? saltTypes[i] : 0;
			String salt = password == null ? "" : salt(usedSaltTypes[i], principal, realmName, i < salts.length ? salts[i] : new byte[0]);
			usedSalts[i] = salt.getBytes(StandardCharsets.UTF_8);
			keys[i] = password != null ? stringToKey(password, salt, keyTypes[i]) : key != null ? key : random(keyTypes[i]);
		}
		Entry realm = findRealm(h, realmName);
		byte[] master = realm == null ? null : findRecord(realm, "krbMasterKey", "K/M@" + realmName);
		byte[] old = findRecord(entry, "krbSecretKey", principal);
		List<Modification> mods = new ArrayList<Modification>();
		if (old != null) {
			mods.add(new Modification(ModificationType.DELETE, "krbSecretKey", old));
		}
		mods.add(new Modification(ModificationType.ADD, "krbSecretKey", record(principal, kvno(kvno, old),
				master == null ? 0 : u16(master, 2), keyTypes, keys, usedSaltTypes, usedSalts)));
		h.modifyEntry(entry.getDN(), mods);
		return new Object[] { 0 };
	}

	/** The keys of encType first, then the others. */
	private Object[] getPrincipalKey(InMemoryRequestHandler h, String principal, String dn, int encType) throws Exception {
		Entry entry = findPrincipal(h, principal, dn);
		if (entry == null) {
			return new Object[] { LDAPExtensionError.NO_SUCH_PRINCIPAL };
		}
		byte[] r = findRecord(entry, "krbSecretKey", principal);
		if (r == null) {
			return new Object[] { LDAPExtensionError.NO_KEY };
		}
		int n = u16(r, 10);
		List<Object> keys = new ArrayList<Object>();
		int first = 0;
		for (int j = 0, offset = 12 + 8 * n + u16(r, 0); j < n; offset += u16(r, 14 + 8 * j) + u16(r, 18 + 8 * j), j++) {
			Object[] key = { u16(r, 12 + 8 * j), Arrays.copyOfRange(r, offset, offset + u16(r, 14 + 8 * j)) };
			keys.add(key[0].equals(encType) ? first++ : keys.size(), key);
		}
		return new Object[] { 0, u16(r, 2), keys.toArray() };
	}

	/** The entry at dn, or else the one that holds the principal name, if it holds it. */
	private static Entry findPrincipal(InMemoryRequestHandler h, String principal, String dn) throws LDAPException {
		Entry e = null;
		try {
			e = dn == null ? null : h.getEntry(dn);
		} catch (LDAPException le) {
			// not a DN: look the name up instead
		}
		if (e == null) {
			List<? extends Entry> found = h.search("", SearchScope.SUB, Filter.createEqualityFilter("krbPrincipalName", principal));
			e = found.isEmpty() ? null : found.get(0);
		}
		if (e != null && e.getAttribute("krbPrincipalName") != null) {
			for (String name : e.getAttributeValues("krbPrincipalName")) {
				if (name.equalsIgnoreCase(principal)) {
					return e;
				}
			}
		}
		return null;
	}

	private static Entry findRealm(InMemoryRequestHandler h, String realmName) throws LDAPException {
		List<? extends Entry> found = h.search("", SearchScope.SUB, Filter.createANDFilter(
				Filter.createEqualityFilter("objectClass", "krbRealmContainer"), Filter.createEqualityFilter("cn", realmName)));
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * A key record: name length, key version, master key version (16 bits each), the time it was
	 * set (32 bits), the number of keys (16 bits); per key its type, length, salt type and salt
	 * length (16 bits each); the name; per key its bytes and its salt. All big-endian.
	 */
	private static byte[] record(String name, int kvno, int masterKvno, int[] types, byte[][] keys, int[] saltTypes, byte[][] salts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		out.writeShort(nameBytes.length);
		out.writeShort(kvno);
		out.writeShort(masterKvno);
		out.writeInt((int) (System.currentTimeMillis() / 1000));
		out.writeShort(keys.length);
		for (int i = 0; i < keys.length; i++) {
			out.writeShort(types[i]);
			out.writeShort(keys[i].length);
			out.writeShort(saltTypes[i]);
			out.writeShort(salts[i].length);
		}
		out.write(nameBytes);
		for (int i = 0; i < keys.length; i++) {
			out.write(keys[i]);
			out.write(salts[i]);
		}
		return bytes.toByteArray();
	}

	/** The key version asked for, or else one past that of the old record, or else 1. */
	private static int kvno(int kvno, byte[] old) {
		return kvno > 0 ? kvno : old == null ? 1 : u16(old, 2) + 1;
	}

	/** The record of that principal name among the entry's values of attr, or null. */
	private static byte[] findRecord(Entry e, String attr, String name) {
		Attribute a = e.getAttribute(attr);
		for (byte[] r : a == null ? new byte[0][] : a.getValueByteArrays()) {
			if (r.length >= 12 && r.length >= 12 + 8 * u16(r, 10) + u16(r, 0)
					&& new String(r, 12 + 8 * u16(r, 10), u16(r, 0), StandardCharsets.UTF_8).equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}

	/** Salt types: 0 normal (realm and name), 1 V4 (none), 2 no realm, 3 only realm, 4 special (given), 5 AFS3 (realm). */
	private static String salt(int saltType, String principal, String realm, byte[] given) {
		String names = (principal.indexOf('@') < 0 ? principal : principal.substring(0, principal.lastIndexOf('@'))).replace("/", "");
		switch (saltType) {
			case 1: return "";
			case 2: return names;
			case 3: case 5: return realm;
			case 4: return new String(given, StandardCharsets.UTF_8);
			default: return realm + names;
		}
	}

	/** Key length of an encryption type, -1 for one not supported; 5 and 7 are older numbers of DES3. */
	private static int keyLength(int encType) {
		switch (encType) {
			case 1: case 2: case 3: return 8;
			case 5: case 7: case 16: return 24;
			case 17: case 23: case 24: return 16;
			case 18: return 32;
			default: return -1;
		}
	}

	/** The JDK's string-to-key of the type, or of the same family: DES for 2, DES3 for 5 and 7, RC4 for 24. */
	private static byte[] stringToKey(String password, String salt, int encType) throws Exception {
		int t = encType == 2 ? 3 : encType == 5 || encType == 7 ? 16 : encType == 24 ? 23 : encType;
		return EncryptionKey.acquireSecretKey(password.toCharArray(), salt, t, null).getBytes();
	}

	private static byte[] random(int encType) {
		byte[] key = new byte[keyLength(encType)];
		s_random.nextBytes(key);
		return key;
	}

	private static int u16(byte[] r, int i) {
		return ((r[i] & 0xff) << 8) | (r[i + 1] & 0xff);
	}

	private static int num(ASN1Element e) throws ASN1Exception {
		return ASN1Integer.decodeAsInteger(e).intValue();
	}

	private static int[] nums(ASN1Element e) throws ASN1Exception {
		ASN1Element[] items = ASN1Sequence.decodeAsSequence(e).elements();
		int[] values = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			values[i] = num(items[i]);
		}
		return values;
	}

	/** An OCTET STRING's bytes, or null for a NULL. */
	private static byte[] bytes(ASN1Element e) {
		return e.getType() == 0x05 ? null : e.getValue();
	}

	private static String str(ASN1Element e) {
		return e.getType() == 0x05 ? null : new String(e.getValue(), StandardCharsets.UTF_8);
	}
}

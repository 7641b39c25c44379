/*
 * Stands in for com.novell.ldap.LDAPExtendedResponse of Novell's LDAP classes for Java: an extended
 * reply's value. As there, a class registered for the reply's OID is made from it, through
 * its public constructor that takes the plain LDAPExtendedResponse.
 */
package com.novell.ldap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LDAPExtendedResponse {
	private static final Map<String, Class<?>> s_classes = new ConcurrentHashMap<String, Class<?>>();
	private final byte[] m_value;

	protected LDAPExtendedResponse(LDAPExtendedResponse response) {
		this(response.m_value);
	}

	LDAPExtendedResponse(byte[] value) {
		m_value = value;
	}

	public static void register(String oid, Class extendedResponseClass) {
		s_classes.put(oid, extendedResponseClass);
	}

	public byte[] getValue() {
		return m_value;
	}

	static LDAPExtendedResponse of(String oid, byte[] value) throws LDAPException {
		LDAPExtendedResponse plain = new LDAPExtendedResponse(value);
		Class<?> c = oid == null ? null : s_classes.get(oid);
		if (c == null) {
			return plain;
		}
		try {
			return (LDAPExtendedResponse) c.getConstructor(LDAPExtendedResponse.class).newInstance(plain);
		} catch (ReflectiveOperationException e) {
			LDAPException le = new LDAPException("Cannot decode the extended response " + oid, LDAPException.LOCAL_ERROR, null);
			le.initCause(e);
			throw le;
		}
	}
}

package com.novell.security.kerberos;

/**
 * What a principal's krbSecretKey record tells about its keys that the callers read: their number,
 * version, and the encryption and salt type of each.
 */
public class PrincipalKeyInformation {

	private int m_numberOfKeys;
	private int m_keyVersion;
	private int[] m_keyTypes;
	private int[] m_saltTypes;

	public PrincipalKeyInformation(int numberOfKeys, int masterKeyVersion, int keyVersion, long lastChanged, int[] keyTypes, int[] saltTypes) {
		m_numberOfKeys = numberOfKeys;
		m_keyVersion = keyVersion;
		m_keyTypes = keyTypes;
		m_saltTypes = saltTypes;
	}

	public int getNumberOfKeys() {
		return m_numberOfKeys;
	}

	public int getPrincipalKeyVersion() {
		return m_keyVersion;
	}

	public int getPrincipalKeyType(int i) {
		return m_keyTypes[i];
	}

	public int getPrincipalSaltType(int i) {
		return m_saltTypes[i];
	}
}

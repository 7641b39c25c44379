package com.novell.security.kerberos;

/**
 * What a principal's krbSecretKey record tells about its keys: their number, versions, and the
 * encryption and salt type of each.
 */
public class PrincipalKeyInformation {

	private int m_numberOfKeys;
	private int m_masterKeyVersion;
	private int m_keyVersion;
	private long m_lastChanged;
	private int[] m_keyTypes;
	private int[] m_saltTypes;

	public PrincipalKeyInformation(int numberOfKeys, int masterKeyVersion, int keyVersion, long lastChanged, int[] keyTypes, int[] saltTypes) {
		m_numberOfKeys = numberOfKeys;
		m_masterKeyVersion = masterKeyVersion;
		m_keyVersion = keyVersion;
		m_lastChanged = lastChanged;
		m_keyTypes = keyTypes;
		m_saltTypes = saltTypes;
	}

	public int getNumberOfKeys() {
		return m_numberOfKeys;
	}

	public int getMasterKeyVersion() {
		return m_masterKeyVersion;
	}

	public int getPrincipalKeyVersion() {
		return m_keyVersion;
	}

	public long getLastChanged() {
		return m_lastChanged;
	}

	public int getPrincipalKeyType(int i) {
		return m_keyTypes[i];
	}

	public int getPrincipalSaltType(int i) {
		return m_saltTypes[i];
	}
}

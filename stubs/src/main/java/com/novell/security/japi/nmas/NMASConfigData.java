// Stand-in for the NMAS client API's codec of a login method's configuration data (attribute sasNMASMethodConfigData).
package com.novell.security.japi.nmas;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Layout: a 32-bit big-endian version, the certificate validation flags byte (bit 0: check
 * certificates against CRLs), then any further data, kept as it is.
 */
public class NMASConfigData
{
	private int m_version;
	private byte m_certValidationFlags;
	private byte[] m_rest = new byte[0];

	public NMASConfigData(byte[] data)
	{
		ByteBuffer b = ByteBuffer.wrap(data);
		m_version = b.remaining() >= 4 ? b.getInt() : 0;
		m_certValidationFlags = b.hasRemaining() ? b.get() : 0;
		m_rest = Arrays.copyOfRange(data, b.position(), data.length);
	}

	public NMASConfigData(int version, byte certValidationFlags)
	{
		m_version = version;
		m_certValidationFlags = certValidationFlags;
	}

	public byte getCertValidationFlags()
	{
		return m_certValidationFlags;
	}

	public void setCertValidationFlags(byte flags)
	{
		m_certValidationFlags = flags;
	}

	public byte[] getEncodedData()
	{
		return ByteBuffer.allocate(5 + m_rest.length).putInt(m_version).put(m_certValidationFlags).put(m_rest).array();
	}
}

// Stand-in for the directory object API's stream value; the bytes are read when the value is made.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamValue extends ValueComponent
{
	byte[] m_value;

	public StreamValue(NDSSyntax syntax, byte[] value)
	{
		super(syntax);
		m_value = value;
	}

	public InputStream getValue() throws com.novell.admin.common.exceptions.SPIException
	{
		return new ByteArrayInputStream(m_value);
	}

	public byte[] getBytes()
	{
		return m_value;
	}

	public String toString()
	{
		return new String(m_value, StandardCharsets.UTF_8);
	}
}

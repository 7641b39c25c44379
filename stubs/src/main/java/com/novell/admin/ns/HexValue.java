// Stand-in for the directory object API's octet string value; toString() gives hex.
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class HexValue extends ValueComponent
{
	byte[] m_value;

	public HexValue(NDSSyntax syntax, byte[] value)
	{
		super(syntax);
		m_value = value;
	}

	public byte[] getValue()
	{
		return m_value;
	}

	public String toString()
	{
		StringBuilder b = new StringBuilder();
		for (byte x : m_value)
			b.append(String.format("%02X", x & 0xff));
		return b.toString();
	}
}

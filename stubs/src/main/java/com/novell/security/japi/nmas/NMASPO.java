// Stand-in for the NMAS client API's product options: the flag words kept on the login policy object.
package com.novell.security.japi.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import java.nio.ByteBuffer;

/**
 * The octet string sasNMASProductOptions holds 32-bit big-endian flag words; bits 0-1 of the
 * first word mark the enterprise edition.
 */
public class NMASPO
{
	private int[] m_flags = new int[0];

	public NMASPO()
	{
	}

	/** Reads the options of the object; false when it has none or they cannot be read. */
	public boolean readPO(NDSNamespace ns, ObjectEntry oe)
	{
		try
		{
			ObjectAttribute a = ns.getAttribute(oe, "sasNMASProductOptions");
			if (a == null)
				return false;
			ByteBuffer b = ByteBuffer.wrap(((HexValue) a.getValueComponents().nextElement()).getValue());
			m_flags = new int[b.remaining() / 4];
			for (int i = 0; i < m_flags.length; i++)
				m_flags[i] = b.getInt();
			return m_flags.length > 0;
		}
		catch (SPIException e)
		{
			return false;
		}
	}

	public int[] getFlags()
	{
		return m_flags;
	}
}

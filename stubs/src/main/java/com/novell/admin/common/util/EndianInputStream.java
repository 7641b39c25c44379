// Stand-in for the directory API's little-endian reader.
package com.novell.admin.common.util;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

public class EndianInputStream extends ByteArrayInputStream
{
	public EndianInputStream(byte[] buf)
	{
		super(buf);
	}

	public int readLoHiInt() throws IOException
	{
		int v = 0;
		for (int i = 0; i < 4; i++)
		{
			int b = read();
			if (b < 0)
				throw new EOFException();
			v |= b << (8 * i);
		}
		return v;
	}
}

// Stand-in for the identity engine's Base64 codec: hands on to java.util.Base64.
package com.novell.xml.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Codec
{
	public static byte[] decode(String s) throws IOException
	{
		try
		{
			return Base64.getMimeDecoder().decode(s);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public static char[] encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data).toCharArray();
	}
}

/*
 * Turns the first max bytes of an array into uppercase hex text, two digits per byte, either run
 * together, space-separated, or as a dump; every variant builds on ByteToHex.
 */
package com.novell.admin.sharedcontentv1;

/**
*	<P>Utility class to convert byte arrays to hex string strings.</P>
*
*/
public class PKIByteToHex
{
	public static String ByteToHexString(byte[] bytes_in, int max)
	{
		String strDebug = "";
		int i;
		for (i = 0; i < max; i++)
		{
			strDebug += (ByteToHex(bytes_in[i]));
		}
		return strDebug;
	}

	public static String ByteToHexStringSpaced(byte[] bytes_in, int max)
	{
		String strDebug = "";
		int i;
		for (i = 0; i < max; i++)
		{
			strDebug += (ByteToHex(bytes_in[i]) + " ");
		}
		return strDebug;
	}


	public static String ByteToHexStringSpacedFormatted(byte[] bytes_in, int max)
	{
		String strDebug = "";
		int i, j;
		j = 0;
		for (i = 0; i < max; i++)
		{
			strDebug += (ByteToHex(bytes_in[i]) + " ");
			j++;
			// Every sixteenth byte ends the line and every eighth adds a second space, splitting
			// each row into two halves.
			if (16 == j)
			{
				strDebug += "\n";
				j = 0;
			}
			else if (8 == j)
			{
				strDebug += " ";
			}
			
		}		
		return strDebug;
	}

	private static String ByteToHex(byte bytes_in)
	{
		// The byte is sign-extended, but masking keeps only its nibbles: byte -1 gives F and F, so
		// "FF".
		int temp = bytes_in;
		String append1 = new String(Integer.toHexString((temp & 0xF0)>> 4).toUpperCase());
		String append2 = Integer.toHexString(temp & 0x0F).toUpperCase();
		return append1 + append2;
	}
}

// Stand-in for the portal host's utilities: URL encoding by java.net.
package com.novell.nps.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class Utils
{
	public static String urlEncode(String s, String charset)
	{
		return s == null ? null : URLEncoder.encode(s, Charset.forName(charset));
	}

	public static String urlDecode(String s, String charset)
	{
		return s == null ? null : URLDecoder.decode(s, Charset.forName(charset));
	}
}

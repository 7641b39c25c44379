// Stand-in for the web console host's browser sniffer: name and major version from the User-Agent header.
package com.novell.webaccess.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class Browser
{
	static final Pattern MSIE = Pattern.compile("MSIE (\\d+)");
	static final Pattern MOZILLA = Pattern.compile("Mozilla/(\\d+)");
	String m_name = "";
	String m_majorVersion = "0";

	public static Browser getInstance(HttpServletRequest request)
	{
		return new Browser(request.getHeader("User-Agent"));
	}

	/** MSIE, MOZILLA (Mozilla 5 and later), NSN (older Netscape), or "" with version "0" for anything else. */
	public Browser(String userAgent)
	{
		if (userAgent == null)
			return;
		Matcher m = MSIE.matcher(userAgent);
		if (m.find())
			m_name = "MSIE";
		else if ((m = MOZILLA.matcher(userAgent)).find())
			m_name = Integer.parseInt(m.group(1)) >= 5 ? "MOZILLA" : "NSN";
		else
			return;
		m_majorVersion = m.group(1);
	}

	public String getName()
	{
		return m_name;
	}

	public String getMajorVersion()
	{
		return m_majorVersion;
	}
}

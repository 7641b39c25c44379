// Stand-in for the web console host's browser sniffer: name and major version from the User-Agent header.
package com.novell.webaccess.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class Browser
{
	static final Pattern MSIE = Pattern.compile("MSIE (\\d+)");
	static final Pattern MOZILLA = Pattern.compile("Mozilla/(\\d+)");
	String m_name;
	String m_majorVersion;

	/** MSIE, MOZILLA (Mozilla 5 and later), NSN (older Netscape); null name for anything else. */
	public static Browser getInstance(HttpServletRequest request)
	{
		Browser b = new Browser();
		String agent = request.getHeader("User-Agent");
		if (agent == null)
			return b;
		Matcher m = MSIE.matcher(agent);
		if (m.find())
			b.m_name = "MSIE";
		else if ((m = MOZILLA.matcher(agent)).find())
			b.m_name = Integer.parseInt(m.group(1)) >= 5 ? "MOZILLA" : "NSN";
		else
			return b;
		b.m_majorVersion = m.group(1);
		return b;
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

package com.novell.nps.kerberos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser named by a User-Agent header: MSIE, MOZILLA (Mozilla 5 and later), NSN (older
 * Netscape), or "" with version "0" for anything else.
 */
public class Browser {
	String m_name = "";

	String m_majorVersion = "0";

	public Browser(String userAgent) {
		if (userAgent == null) {
			return;
		}
		Matcher m = Pattern.compile("MSIE (\\d+)").matcher(userAgent);
		if (m.find()) {
			m_name = "MSIE";
		} else if ((m = Pattern.compile("Mozilla/(\\d+)").matcher(userAgent)).find()) {
			m_name = Integer.parseInt(m.group(1)) >= 5 ? "MOZILLA" : "NSN";
		} else {
			return;
		}
		m_majorVersion = m.group(1);
	}

	public String getName() {
		return m_name;
	}

	public String getMajorVersion() {
		return m_majorVersion;
	}
}

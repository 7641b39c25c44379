package com.novell.nps.kerberos;

/**
 * The browser named by a User-Agent header, as the host's browser sniffer tells it.
 */
public class Browser extends com.novell.webaccess.common.Browser {
	public Browser(String userAgent) {
		super(userAgent);
	}
}

/*
 * Holds one version string constant for this package.
 */
package com.novell.admin.nmas;

public final class NMASVersion
{
	public static final String VERSION = "10.0.20050920";
}

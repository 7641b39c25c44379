// Stand-in for the NMAS client API's utilities: the rule for label, category and clearance names.
package com.novell.security.japi.nmas;

public class NMASUtil
{
	/**
	 * A name is valid when it holds a non-blank character and none of the characters that
	 * delimit names in label and clearance definitions: braces, comma and semicolon.
	 */
	public static boolean validNMASName(String name)
	{
		return name != null && name.trim().length() > 0 && name.matches("[^{},;]*");
	}
}

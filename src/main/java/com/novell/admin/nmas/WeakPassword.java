package com.novell.admin.nmas;

/**
 * The simple password login method: its NMAS method id, and the type character that starts a
 * clear-text value of its "Password Hash" login data (type, password, then a NUL).
 */
public final class WeakPassword
{
	public static final int[] MethodID = {0x0B};
	public static final char ClearTextID = '\u0001';
}

package com.novell.security.kerberos;

/**
 * Trace output of the Kerberos classes, printed only after enableDebug().
 */
public class Debug {

	public static boolean debug = false;

	public static void enableDebug() {
		debug = true;
	}

	public static void out(String message) {
		if (debug) {
			System.out.println(message);
		}
	}
}

package com.novell.security.kerberos;

import java.io.IOException;
import java.io.OutputStream;

import sun.security.krb5.internal.util.KrbDataOutputStream;

/**
 * The keytab writer's stream: a, b and c write 32, 16 and 8-bit big-endian values.
 */
class a3 extends KrbDataOutputStream {

	a3(OutputStream out) {
		super(out);
	}

	void a(int v) throws IOException {
		write32(v);
	}

	void b(int v) throws IOException {
		write16(v);
	}

	void c(int v) throws IOException {
		write8(v);
	}
}

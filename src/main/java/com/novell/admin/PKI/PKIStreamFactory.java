package com.novell.admin.PKI;

import com.novell.admin.ns.InputStreamFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/*****************************************************************************
 *
 * The PKIStreamFactory class makes a byte[] available through the
 * InputStreamFactory interface.
 *
 ****************************************************************************/
public class PKIStreamFactory implements InputStreamFactory {
//******************************************************************************
// Members
//******************************************************************************
	private byte[] m_stream;

//******************************************************************************
// Wraps the byte[] given.
//******************************************************************************
	public PKIStreamFactory(byte[] p_stream) {
		// Stores the caller's array itself, so later changes to it show up in new streams.
		m_stream = p_stream;
	}

//******************************************************************************
// Part of the InputStreamFactory interface: returns a new stream over the
// byte[].
//******************************************************************************
	public InputStream getInputStream() {
		// Each call gives a new stream starting at position 0, so the data can be read more than
		// once.
		return new ByteArrayInputStream(m_stream);
	}

//******************************************************************************
// This gives the caller direct access to the byte[].
//******************************************************************************
	public byte[] getStreamData() {
		// Returns the stored array itself; changes made by the caller affect later streams.
		return m_stream;
	}
}

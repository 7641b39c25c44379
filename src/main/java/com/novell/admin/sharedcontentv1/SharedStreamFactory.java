package com.novell.admin.sharedcontentv1;

import com.novell.admin.ns.InputStreamFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stream factory implementation that serves a byte array as an input stream (twin of
 * CommonStreamFactory).
 */
public final class SharedStreamFactory implements InputStreamFactory
{
    private byte[] m_stream;

    public SharedStreamFactory(final byte[] stream)
    {
        super();
        m_stream = stream;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(m_stream);
    }
}

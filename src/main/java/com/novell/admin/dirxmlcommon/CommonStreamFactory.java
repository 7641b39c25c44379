package com.novell.admin.dirxmlcommon;

import com.novell.admin.ns.InputStreamFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stream factory implementation that serves a byte array as an input stream.
 */
public final class CommonStreamFactory implements InputStreamFactory
{
    private byte[] m_stream;


    /**
     * Constructor.
     *
     * @param stream the stream bytes
     */
    public CommonStreamFactory(final byte[] stream)
    {
        super();
        m_stream = stream;
    }


    /**
     * Gets the stream factory's input stream.
     *
     * @return the input stream over the stream bytes
     */
    public InputStream getInputStream()
    {
        // Wrap the byte array into an input stream.
        return new ByteArrayInputStream(m_stream);
    }
}

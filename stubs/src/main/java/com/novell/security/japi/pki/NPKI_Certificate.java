// Stands in for japi.pki NPKI_Certificate: one certificate (DER or PEM) for a chain.
package com.novell.security.japi.pki;

import java.io.IOException;
import java.security.cert.X509Certificate;

public class NPKI_Certificate {
    X509Certificate m_cert;

    public NPKI_Certificate(byte[] data) throws IOException {
        try {
            m_cert = NPKIUtil.cert(data);
        } catch (NPKI_Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}

// Stands in for japi.pki NPKI_Extension: one certificate extension given by flags and a value, or as DER.
package com.novell.security.japi.pki;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Its meaning comes from the argument slot it is passed in: key usage (value: 0x8000 digital
 * signature ... 0x80 decipher only), basic constraints (flag 0x100 CA, path length), the Novell
 * flags (0x10000 private key exportable) or a whole DER Extension. Flag 2 marks it critical.
 */
public class NPKI_Extension {
    int m_flags;
    short m_value;
    int m_pathLen = -1;
    Extension m_ext;

    public NPKI_Extension(int flags) {
        m_flags = flags;
    }

    public NPKI_Extension(int flags, short value) throws IOException {
        m_flags = flags;
        m_value = value;
    }

    public NPKI_Extension(int flags, int pathLength) {
        m_flags = flags;
        m_pathLen = pathLength;
    }

    public NPKI_Extension(int flags, byte[] der) throws IOException {
        m_flags = flags;
        try {
            m_ext = Extension.getInstance(ASN1Primitive.fromByteArray(der));
        } catch (RuntimeException e) {
            throw new IOException("not a DER extension: " + e.getMessage());
        }
    }

    public void setFlags(int flags) {
        m_flags = flags;
    }

    public void setValue(short value) {
        m_value = value;
    }

    boolean critical() {
        return 0 != (m_flags & 2);
    }

    KeyUsage keyUsage() {
        return new KeyUsage(((m_value >> 8) & 0xFF) | ((m_value & 0x80) << 8));
    }

    BasicConstraints basicConstraints() {
        return 0 == (m_flags & 0x100) ? new BasicConstraints(false) : 0 <= m_pathLen ? new BasicConstraints(m_pathLen) : new BasicConstraints(true);
    }
}

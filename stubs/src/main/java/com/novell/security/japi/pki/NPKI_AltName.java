// Stands in for japi.pki NPKI_AltName: one alternative name (tag 1 e-mail, 2 DNS, 4 directory name in NDS form, 6 URI, 7 IP).
package com.novell.security.japi.pki;

import org.bouncycastle.asn1.x509.GeneralName;

public class NPKI_AltName {
    short m_tag;
    String m_value;

    public NPKI_AltName(short tag, String value) {
        m_tag = tag;
        m_value = value;
    }

    GeneralName name() throws Exception {
        return GeneralName.directoryName == m_tag ? new GeneralName(NPKIUtil.x500(m_value)) : new GeneralName(m_tag, m_value);
    }
}

// Stands in for japi.pki NPKI_ExtAltNames: the subject alternative names extension (flag 2 critical).
package com.novell.security.japi.pki;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class NPKI_ExtAltNames {
    int m_flags;
    List<GeneralName> m_names = new ArrayList<GeneralName>();

    public NPKI_ExtAltNames(int flags) throws IOException {
        m_flags = flags;
    }

    public void addAltName(NPKI_AltName name) throws IOException {
        try {
            m_names.add(name.name());
        } catch (Exception e) {
            throw new IOException("bad alternative name " + name.m_value + ": " + e.getMessage());
        }
    }

    GeneralNames names() {
        return new GeneralNames(m_names.toArray(new GeneralName[0]));
    }
}

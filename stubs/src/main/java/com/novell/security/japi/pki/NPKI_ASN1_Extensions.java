// Stands in for japi.pki NPKI_ASN1_Extensions: a list of DER extensions added to a certificate.
package com.novell.security.japi.pki;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.x509.Extension;

public class NPKI_ASN1_Extensions {
    List<Extension> m_list = new ArrayList<Extension>();

    public NPKI_ASN1_Extensions() throws IOException {
    }

    public void addExtension(NPKI_Extension ext) {
        if (null != ext && null != ext.m_ext) m_list.add(ext.m_ext);
    }

    public int getNumberOfExtensions() {
        return m_list.size();
    }
}

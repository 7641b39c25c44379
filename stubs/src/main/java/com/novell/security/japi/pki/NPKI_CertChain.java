// Stands in for japi.pki NPKI_CertChain: certificates in order leaf, its issuer, ..., root.
package com.novell.security.japi.pki;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class NPKI_CertChain {
    List<X509Certificate> m_certs = new ArrayList<X509Certificate>();

    public NPKI_CertChain() {
    }

    public void addCertificate(NPKI_Certificate cert) {
        m_certs.add(cert.m_cert);
    }
}

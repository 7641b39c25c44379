// Stands in for japi.pki NPKITcrl: the toolbox that decodes a CRL and its revoked entries.
package com.novell.security.japi.pki;

import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.util.BigIntegers;

public class NPKITcrl {
    private X509CRLHolder m_crl;
    private List<X509CRLEntryHolder> m_entries = new ArrayList<X509CRLEntryHolder>();
    private X509CRLEntryHolder m_entry;

    public NPKITcrl() {
    }

    /** Times in seconds; count gets the number of revoked entries. */
    public void decode(byte[] crl, byte[][] issuerDER, Integer thisUpdate, Integer nextUpdate, byte[][] crlNumber,
        String[] issuer, String[] signatureAlgorithm, Integer version, Integer numExtensions, Integer count,
        byte[][] signature) throws NPKI_Exception {
        try {
            m_crl = new X509CRLHolder(NPKIUtil.der(crl));
            m_entries = new ArrayList<X509CRLEntryHolder>();
            for (Object o : m_crl.getRevokedCertificates()) m_entries.add((X509CRLEntryHolder) o);
            NPKIUtil.put(issuerDER, m_crl.getIssuer().getEncoded());
            NPKIUtil.set(thisUpdate, NPKIUtil.secs(m_crl.getThisUpdate()));
            NPKIUtil.set(nextUpdate, null == m_crl.getNextUpdate() ? 0 : NPKIUtil.secs(m_crl.getNextUpdate()));
            Extension n = m_crl.getExtension(Extension.cRLNumber);
            NPKIUtil.put(crlNumber, null == n ? null : n.getExtnValue().getOctets());
            NPKIUtil.put(issuer, NPKIUtil.nds(m_crl.getIssuer()));
            NPKIUtil.put(signatureAlgorithm, NPKIUtil.oid(m_crl.toASN1Structure().getSignatureAlgorithm().getAlgorithm()));
            NPKIUtil.set(version, m_crl.toASN1Structure().getVersionNumber());
            NPKIUtil.set(numExtensions, m_crl.getExtensionOIDs().size());
            NPKIUtil.set(count, m_entries.size());
            NPKIUtil.put(signature, m_crl.toASN1Structure().getSignature().getBytes());
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception(-1240, "not a CRL: " + e.getMessage());
        }
    }

    /** Selects entry index for reasonCodeInfo and invalidityDateInfo. */
    public void entryInfo(int index, byte[][] serialNumber, Integer revocationDate, Integer numExtensions) throws NPKI_Exception {
        if (0 > index || index >= m_entries.size()) throw new NPKI_Exception(-1201, "no entry " + index);
        m_entry = m_entries.get(index);
        NPKIUtil.put(serialNumber, BigIntegers.asUnsignedByteArray(m_entry.getSerialNumber()));
        NPKIUtil.set(revocationDate, NPKIUtil.secs(m_entry.getRevocationDate()));
        NPKIUtil.set(numExtensions, m_entry.getExtensionOIDs().size());
    }

    public int reasonCodeInfo() throws NPKI_Exception {
        Extension e = null == m_entry ? null : m_entry.getExtension(Extension.reasonCode);
        if (null == e) throw new NPKI_Exception(-603, "no reason code");
        return ASN1Enumerated.getInstance(e.getParsedValue()).intValueExact();
    }

    public int invalidityDateInfo() throws NPKI_Exception {
        Extension e = null == m_entry ? null : m_entry.getExtension(Extension.invalidityDate);
        if (null == e) throw new NPKI_Exception(-603, "no invalidity date");
        try {
            return NPKIUtil.secs(ASN1GeneralizedTime.getInstance(e.getParsedValue()).getDate());
        } catch (Exception x) {
            throw NPKIUtil.err(x);
        }
    }
}

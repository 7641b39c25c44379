// Stands in for japi.pki NPKITverify: the toolbox that decodes certificate requests and verifies chains.
package com.novell.security.japi.pki;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;

public class NPKITverify {
    public NPKITverify() {
    }

    /** A PKCS#10 request (DER or PEM); keyAlgorithm gets 1 for RSA, else 0. */
    public void decodeCSR(byte[] csr, Integer version, String[] subject, Integer keyAlgorithm, Integer keySize,
        byte[][] modulus, byte[][] exponent, String[] publicKeyAlgorithm, String[] signatureAlgorithm,
        Integer numAttributes) throws NPKI_Exception {
        try {
            PKCS10CertificationRequest r = new PKCS10CertificationRequest(NPKIUtil.der(csr));
            SubjectPublicKeyInfo k = r.getSubjectPublicKeyInfo();
            boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(k.getAlgorithm().getAlgorithm());
            NPKIUtil.set(version, r.toASN1Structure().getCertificationRequestInfo().getVersion().intValueExact());
            NPKIUtil.put(subject, NPKIUtil.nds(r.getSubject()));
            NPKIUtil.set(keyAlgorithm, rsa ? 1 : 0);
            if (rsa) {
                RSAPublicKey p = RSAPublicKey.getInstance(k.parsePublicKey());
                NPKIUtil.set(keySize, p.getModulus().bitLength());
                NPKIUtil.put(modulus, BigIntegers.asUnsignedByteArray(p.getModulus()));
                NPKIUtil.put(exponent, BigIntegers.asUnsignedByteArray(p.getPublicExponent()));
            }
            NPKIUtil.put(publicKeyAlgorithm, NPKIUtil.oid(k.getAlgorithm().getAlgorithm()));
            NPKIUtil.put(signatureAlgorithm, NPKIUtil.oid(r.getSignatureAlgorithm().getAlgorithm()));
            NPKIUtil.set(numAttributes, r.getAttributes().length);
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception(-1240, "not a certificate request: " + e.getMessage());
        }
    }

    /**
     * Verifies chain [leaf, issuer, ..., root]; the last must sign itself. A chain whose last
     * certificate is issued by one of anchors is completed by it. result gets 0 or the reason bits
     * (see NPKIUtil.check), failedIndex the index of the failing certificate, serialNumber the
     * low bits of the leaf's serial number.
     */
    public void certificateChain(NPKI_CertChain chain, int flags, Integer issuerKeyNumber, Integer subjectKeyNumber,
        Integer serialNumber, Integer reserved, NPKI_CertChain anchors, Integer result, Integer failedIndex) throws NPKI_Exception {
        if (null == chain || chain.m_certs.isEmpty()) throw new NPKI_Exception(-1201, "empty chain");
        List<X509Certificate> l = new ArrayList<X509Certificate>(chain.m_certs);
        if (null != anchors) l.addAll(NPKIUtil.order(l.get(l.size() - 1), anchors.m_certs));
        NPKIUtil.set(serialNumber, l.get(0).getSerialNumber().intValue());
        for (int i = l.size() - 1; 0 <= i; i--) {
            NPKIUtil.set(failedIndex, i);
            NPKIUtil.checkAt(l, i, result);
        }
        NPKIUtil.set(result, 0);
        NPKIUtil.set(failedIndex, -1);
    }
}

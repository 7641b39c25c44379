// Stands in for japi.pki NPKITx509: the toolbox that decodes an X.509 certificate into fields and extensions.
package com.novell.security.japi.pki;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.BigIntegers;

/**
 * Extension types given by getExtensionData: 3 authority key id, 4 subject key id, 5 key usage,
 * 6 private key usage period, 7 certificate policies, 8 policy mappings, 9 subject alternative
 * names, 10 issuer alternative names, 11 subject directory attributes, 12 basic constraints,
 * 13 name constraints, 14 policy constraints, 15 CRL distribution points, 16 extended key usage,
 * 17 authority information access, 18 Novell security attributes, 0 any other. OIDs are given as
 * "{2 5 29 15}".
 */
public class NPKITx509 {
    private static final String[] TYPES = {"2.5.29.35", "2.5.29.14", "2.5.29.15", "2.5.29.16", "2.5.29.32",
        "2.5.29.33", "2.5.29.17", "2.5.29.18", "2.5.29.9", "2.5.29.19", "2.5.29.30", "2.5.29.36", "2.5.29.31",
        "2.5.29.37", "1.3.6.1.5.5.7.1.1", NPKIUtil.NOVELL_EXT.getId()};
    private X509CertificateHolder m_cert;
    private ASN1ObjectIdentifier[] m_oids = new ASN1ObjectIdentifier[0];
    private GeneralName[] m_subjectAlt, m_issuerAlt;
    private KeyPurposeId[] m_usages;
    private DistributionPoint[] m_points;

    public NPKITx509() {
    }

    public void createContext() {
    }

    public void decodeCertificate(byte[] cert, byte[][] subjectDER, byte[][] issuerDER, byte[][] serialNumber,
        byte[][] modulus, byte[][] exponent, String[] publicKeyAlgorithm, String[] signatureAlgorithm,
        String[] subject, String[] issuer, Integer notBefore, Integer notAfter, Integer numExtensions,
        Integer version, Integer keySize) throws NPKI_Exception {
        try {
            m_cert = new X509CertificateHolder(NPKIUtil.der(cert));
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception(-1240, "not a certificate: " + e.getMessage());
        }
        try {
            m_oids = m_cert.hasExtensions() ? m_cert.getExtensions().getExtensionOIDs() : new ASN1ObjectIdentifier[0];
            NPKIUtil.put(subjectDER, m_cert.getSubject().getEncoded());
            NPKIUtil.put(issuerDER, m_cert.getIssuer().getEncoded());
            NPKIUtil.put(serialNumber, BigIntegers.asUnsignedByteArray(m_cert.getSerialNumber()));
            SubjectPublicKeyInfo k = m_cert.getSubjectPublicKeyInfo();
            if (PKCSObjectIdentifiers.rsaEncryption.equals(k.getAlgorithm().getAlgorithm())) {
                RSAPublicKey rsa = RSAPublicKey.getInstance(k.parsePublicKey());
                NPKIUtil.put(modulus, BigIntegers.asUnsignedByteArray(rsa.getModulus()));
                NPKIUtil.put(exponent, BigIntegers.asUnsignedByteArray(rsa.getPublicExponent()));
                NPKIUtil.set(keySize, rsa.getModulus().bitLength());
            } else {
                NPKIUtil.put(modulus, new byte[0]);
                NPKIUtil.put(exponent, new byte[0]);
            }
            NPKIUtil.put(publicKeyAlgorithm, NPKIUtil.oid(k.getAlgorithm().getAlgorithm()));
            NPKIUtil.put(signatureAlgorithm, NPKIUtil.oid(m_cert.getSignatureAlgorithm().getAlgorithm()));
            NPKIUtil.put(subject, NPKIUtil.nds(m_cert.getSubject()));
            NPKIUtil.put(issuer, NPKIUtil.nds(m_cert.getIssuer()));
            NPKIUtil.set(notBefore, NPKIUtil.secs(m_cert.getNotBefore()));
            NPKIUtil.set(notAfter, NPKIUtil.secs(m_cert.getNotAfter()));
            NPKIUtil.set(numExtensions, m_oids.length);
            NPKIUtil.set(version, m_cert.getVersionNumber());
        } catch (Exception e) {
            throw new NPKI_Exception(-1240, "bad certificate: " + e.getMessage());
        }
    }

    /** "2024-05-01 13:00:00 UTC" */
    public String getUTCString(Integer secs) {
        return NPKIUtil.time(null == secs ? 0 : secs.intValue(), "yyyy-MM-dd HH:mm:ss 'UTC'");
    }

    /** The value (extnValue octets) of extension index. */
    public byte[] getExtensionData(int index, Integer type, String[] oid, Boolean critical) throws NPKI_Exception {
        if (null == m_cert || 0 > index || index >= m_oids.length) throw new NPKI_Exception(-1201, "no extension " + index);
        Extension e = m_cert.getExtension(m_oids[index]);
        int t = 0;
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].equals(m_oids[index].getId())) t = i + 3;
        NPKIUtil.set(type, t);
        NPKIUtil.put(oid, NPKIUtil.oid(m_oids[index]));
        NPKIUtil.set(critical, e.isCritical());
        return e.getExtnValue().getOctets();
    }

    private ASN1Encodable value(ASN1ObjectIdentifier oid) throws NPKI_Exception {
        Extension e = null == m_cert ? null : m_cert.getExtension(oid);
        if (null == e) throw new NPKI_Exception(-603, "no extension " + oid.getId());
        return e.getParsedValue();
    }

    public int subjectAltNamesInfo() throws NPKI_Exception {
        m_subjectAlt = GeneralNames.getInstance(value(Extension.subjectAlternativeName)).getNames();
        return m_subjectAlt.length;
    }

    public byte[] subjectAltName(int index, Integer type, String[] name) throws NPKI_Exception {
        return altName(m_subjectAlt, index, type, name);
    }

    public int issuerAltNamesInfo() throws NPKI_Exception {
        m_issuerAlt = GeneralNames.getInstance(value(Extension.issuerAlternativeName)).getNames();
        return m_issuerAlt.length;
    }

    public byte[] issuerAltName(int index, Integer type, String[] name) throws NPKI_Exception {
        return altName(m_issuerAlt, index, type, name);
    }

    private static byte[] altName(GeneralName[] names, int index, Integer type, String[] name) throws NPKI_Exception {
        if (null == names || 0 > index || index >= names.length) throw new NPKI_Exception(-1201, "no name " + index);
        NPKIUtil.set(type, names[index].getTagNo());
        NPKIUtil.put(name, NPKIUtil.text(names[index]));
        try {
            return names[index].getName().toASN1Primitive().getEncoded();
        } catch (Exception e) {
            throw NPKIUtil.err(e);
        }
    }

    /** pathLength gets -1 when no length is set. */
    public void basicConstraintsInfo(Boolean isCA, Integer pathLength) throws NPKI_Exception {
        BasicConstraints b = BasicConstraints.getInstance(value(Extension.basicConstraints));
        NPKIUtil.set(isCA, b.isCA());
        NPKIUtil.set(pathLength, null == b.getPathLenConstraint() ? -1 : b.getPathLenConstraint().intValue());
    }

    /** 0x8000 digital signature, 0x4000 non-repudiation ... 0x100 encipher only, 0x80 decipher only. */
    public short keyUsageInfo() throws NPKI_Exception {
        byte[] b = DERBitString.getInstance(value(Extension.keyUsage)).getBytes();
        return (short) ((0 < b.length ? (b[0] & 0xFF) << 8 : 0) | (1 < b.length ? b[1] & 0x80 : 0));
    }

    public int extendedKeyUsageInfo() throws NPKI_Exception {
        m_usages = ExtendedKeyUsage.getInstance(value(Extension.extendedKeyUsage)).getUsages();
        return m_usages.length;
    }

    /** usage gets the flag of that purpose (1 any ... 0x40 OCSP signing; 0 another), oid its OID. */
    public void extendedKeyUsage(int index, Integer usage, String[] oid) throws NPKI_Exception {
        if (null == m_usages || 0 > index || index >= m_usages.length) throw new NPKI_Exception(-1201, "no usage " + index);
        int f = 0;
        for (int i = 0; i < NPKIUtil.EKU.length; i++)
            if (NPKIUtil.EKU[i].equals(m_usages[index])) f = 1 << i;
        NPKIUtil.set(usage, f);
        NPKIUtil.put(oid, NPKIUtil.oid(m_usages[index].toOID()));
    }

    public int crlDistributionPointsInfo() throws NPKI_Exception {
        m_points = CRLDistPoint.getInstance(value(Extension.cRLDistributionPoints)).getDistributionPoints();
        return m_points.length;
    }

    /** The first full name of point index; reasons gets its reason bits, numNames the number of names. */
    public void crlDistributionPoint(int index, Integer nameType, Integer reasons, Integer numNames, String[] name,
        byte[][] nameDER, Integer issuerType, String[] issuer, byte[][] issuerDER, Integer numIssuers) throws NPKI_Exception {
        if (null == m_points || 0 > index || index >= m_points.length) throw new NPKI_Exception(-1201, "no point " + index);
        DistributionPoint p = m_points[index];
        DistributionPointName n = p.getDistributionPoint();
        GeneralName[] g = null != n && DistributionPointName.FULL_NAME == n.getType() ? GeneralNames.getInstance(n.getName()).getNames() : new GeneralName[0];
        GeneralName[] c = null != p.getCRLIssuer() ? p.getCRLIssuer().getNames() : new GeneralName[0];
        NPKIUtil.set(reasons, null == p.getReasons() ? 0 : p.getReasons().intValue());
        NPKIUtil.set(numNames, g.length);
        NPKIUtil.set(numIssuers, c.length);
        if (0 < g.length) altName(g, 0, nameType, name);
        if (0 < c.length) altName(c, 0, issuerType, issuer);
        try {
            NPKIUtil.put(nameDER, 0 < g.length ? g[0].getEncoded() : null);
            NPKIUtil.put(issuerDER, 0 < c.length ? c[0].getEncoded() : null);
        } catch (Exception e) {
            throw NPKIUtil.err(e);
        }
    }

    /**
     * The Novell security attributes, in this stand-in the SEQUENCE { version UTF8String, uri
     * IA5String, key quality and policy quality each SEQUENCE { enabled BOOLEAN, compliance
     * criticality, compliance, module criticality, module, max key size INTEGER }, class INTEGER,
     * enterprise id root, enterprise, registry OCTET STRING } under OID 1.3.6.1.4.1.99999.3.100.
     */
    public void novellExtensionInfo(String[] version, String[] uri, Boolean keyQualityEnabled, Short kqCsCrit,
        Short kqCsNum, Short kqCmCrit, Short kqCmNum, Short kqMaxKeySize, Boolean policyQualityEnabled,
        Short pqCsCrit, Short pqCsNum, Short pqCmCrit, Short pqCmNum, Short pqMaxKeySize, Short cryptoClass,
        byte[][] idRoot, byte[][] idEnterprise, byte[][] idRegistry) throws NPKI_Exception {
        try {
            ASN1Sequence s = ASN1Sequence.getInstance(value(NPKIUtil.NOVELL_EXT));
            NPKIUtil.put(version, ((ASN1String) s.getObjectAt(0)).getString());
            NPKIUtil.put(uri, ((ASN1String) s.getObjectAt(1)).getString());
            Short[][] q = {{kqCsCrit, kqCsNum, kqCmCrit, kqCmNum, kqMaxKeySize}, {pqCsCrit, pqCsNum, pqCmCrit, pqCmNum, pqMaxKeySize}};
            for (int i = 0; i < 2; i++) {
                ASN1Sequence t = ASN1Sequence.getInstance(s.getObjectAt(2 + i));
                NPKIUtil.set(0 == i ? keyQualityEnabled : policyQualityEnabled, ASN1Boolean.getInstance(t.getObjectAt(0)).isTrue());
                for (int j = 0; j < 5; j++) NPKIUtil.set(q[i][j], ASN1Integer.getInstance(t.getObjectAt(1 + j)).intValueExact());
            }
            NPKIUtil.set(cryptoClass, ASN1Integer.getInstance(s.getObjectAt(4)).intValueExact());
            byte[][][] ids = {idRoot, idEnterprise, idRegistry};
            for (int i = 0; i < 3; i++) NPKIUtil.put(ids[i], ASN1OctetString.getInstance(s.getObjectAt(5 + i)).getOctets());
        } catch (RuntimeException e) {
            throw new NPKI_Exception(-1240, "bad Novell extension: " + e);
        }
    }
}

// Stands in for the native certificate service (japi.pki NPKIAPI): BouncyCastle and the JDK do the work, its state lives in directory entries.
package com.novell.security.japi.pki;

import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.fw.DirectoryStandIn;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPInterface;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Names in and out are NDS names (typeless "CA.Security" or typed "CN=srv.O=acme", leaf first);
 * times are seconds since 1970. Results go into the holders the caller passes. The state, by LDAP
 * attribute (the pki block of schema.ldif gives the NDS names):
 * <ul>
 * <li>Security container: ndspkiTreeCADN, the organizational CA.
 * <li>CA ("name.Security"), key material "nick - server" beside its server: ndspkiPublicKeyCertificate,
 * ndspkiCertificateChain (issuer ... root, DER one after another), ndspkiPrivateKey (PKCS#8),
 * ndspkiKeyFlags (4 exportable), ndspkiSubjectName, ndspkiNotBefore/After, hostServer; the CA
 * also ndspkiRevokedCertificate ("serial hex#time#reason#invalidity date#comment") and
 * ndspkiCRLConfigurationDNList (path "0#configuration DN#", the last one active).
 * <li>Trusted root: ndspkiTrustedRootCertificate, subject and dates.
 * <li>User: ndspkiUserCertificateInfo, one "status#flags#cert#key#chain#nickname" per certificate
 * (Base64; status 4 with private key, 6 without).
 * <li>CRL configuration: ndspkiCADN, ndspkiCRLFileName, ndspkiCRLFileHost, ndspkiNextIssueTime,
 * ndspkiCRLInterval ("every#unit", unit 0 minutes, 1 hours, 2 days, 3 weeks), ndspkiCRLStatus
 * ("status#last success#last attempt#number issued"), ndspkiDistributionPointURL,
 * ndspkiDistributionPointDN (the points that get the CRL in ndspkiCertificateRevocationList).
 * </ul>
 */
public class NPKIAPI {
    static final String CERT = "ndspkiPublicKeyCertificate", CHAIN = "ndspkiCertificateChain", KEY = "ndspkiPrivateKey",
        KFLAGS = "ndspkiKeyFlags", SUBJ = "ndspkiSubjectName", NB = "ndspkiNotBefore", NA = "ndspkiNotAfter",
        TREECA = "ndspkiTreeCADN", TRCERT = "ndspkiTrustedRootCertificate", UCERT = "ndspkiUserCertificateInfo",
        REVOKED = "ndspkiRevokedCertificate", CRLLIST = "ndspkiCRLConfigurationDNList", CADN = "ndspkiCADN",
        CRLFILE = "ndspkiCRLFileName", CRLHOST = "ndspkiCRLFileHost", NEXT = "ndspkiNextIssueTime",
        INTERVAL = "ndspkiCRLInterval", STATUS = "ndspkiCRLStatus", DPURL = "ndspkiDistributionPointURL",
        DPDN = "ndspkiDistributionPointDN", CRL = "ndspkiCertificateRevocationList", HOST = "hostServer", NCP = "ncpServer",
        NETADDR = "networkAddress";
    private static final int[] UNIT = {60, 3600, 86400, 7 * 86400};
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private byte[] m_cert, m_csr;
    private List<X509Certificate> m_chain = new ArrayList<X509Certificate>(), m_list = new ArrayList<X509Certificate>();
    private List<String> m_servers = new ArrayList<String>(), m_ips = new ArrayList<String>(), m_points = new ArrayList<String>();
    private List<String[]> m_userCerts = new ArrayList<String[]>();
    private String m_dnsFor = "";

    /** The stand-in checks no rights, so the identity is not kept. */
    public NPKIAPI(String identity) throws NPKI_Exception {
        if (null == ldap()) throw new NPKI_Exception(-1201, "no directory");
    }

    // ---------------------------------------------------------------- directory

    private interface Op<T> {
        T run() throws Exception;
    }

    private static <T> T call(Op<T> op) throws NPKI_Exception {
        try {
            return op.run();
        } catch (Exception e) {
            throw NPKIUtil.err(e);
        }
    }

    private static LDAPInterface ldap() {
        return DirectoryStandIn.current();
    }

    /** The LDAP DN of an NDS name; an LDAP DN ("cn=a,o=b") passes as it is. */
    static String dn(String name) throws NPKI_Exception {
        String s = null == name ? "" : name.trim();
        int eq = s.indexOf('='), comma = s.indexOf(',');
        if (0 < eq && eq < comma) return s;
        while (s.startsWith(".")) s = s.substring(1);
        if (s.endsWith(".") && !s.endsWith("\\.")) s = s.substring(0, s.length() - 1);
        if (0 == s.length()) throw new NPKI_Exception(-1201, "no name");
        try {
            return new MappingObject().NDSNameToLDAPName(s);
        } catch (Exception e) {
            throw new NPKI_Exception(-601, "bad name " + name + ": " + e);
        }
    }

    static String nds(String dn) {
        return null == dn ? null : MappingObject.LDAPNameToNDSName(dn);
    }

    private static Entry entry(String dn) throws Exception {
        Entry e = ldap().getEntry(dn);
        if (null == e) throw new NPKI_Exception(-601, "no entry " + dn);
        return e;
    }

    private static void add(String dn, String objectClass, List<Attribute> attrs) throws Exception {
        Entry e = new Entry(dn);
        RDN r = new DN(dn).getRDN();
        e.addAttribute("objectClass", "top", objectClass);
        e.addAttribute(r.getAttributeNames()[0], r.getAttributeValues()[0]);
        for (Attribute a : attrs)
            if (a.hasValue()) e.addAttribute(a);
        ldap().add(e);
    }

    /** Replaces each attribute; one without values is removed. */
    private static void replace(String dn, List<Attribute> attrs) throws Exception {
        List<Modification> l = new ArrayList<Modification>();
        for (Attribute a : attrs) l.add(new Modification(ModificationType.REPLACE, a.getName(), a.getValueByteArrays()));
        ldap().modify(dn, l);
    }

    private static void replace(String dn, String attr, String value) throws Exception {
        ldap().modify(dn, null == value ? new Modification(ModificationType.REPLACE, attr)
            : new Modification(ModificationType.REPLACE, attr, value));
    }

    /** Adds auxiliary class oc to an entry of another class, before mods that need it. */
    private static List<Modification> aux(Entry e, String oc) {
        List<Modification> l = new ArrayList<Modification>();
        if (!e.hasObjectClass(oc)) l.add(new Modification(ModificationType.ADD, "objectClass", oc));
        return l;
    }

    private static int[] ints(Entry e, String attr, int n) {
        int[] r = new int[n];
        String v = e.getAttributeValue(attr);
        String[] p = null == v ? new String[0] : v.split("#");
        for (int i = 0; i < n && i < p.length; i++) r[i] = Integer.parseInt(p[i].trim());
        return r;
    }

    /** The DN of cn=leaf under the LDAP DN parent. */
    private static String child(String leaf, String parent) throws Exception {
        return new DN(new RDN("cn", leaf), new DN(parent)).toString();
    }

    private static String leafValue(String dn) throws Exception {
        return new DN(dn).getRDN().getAttributeValues()[0];
    }

    private static boolean sameDN(String a, String b) {
        try {
            return null != a && null != b && new DN(a).equals(new DN(b));
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- key material

    /** A certificate, its chain (issuer ... root), its private key and key flags. */
    private static final class Mat {
        X509Certificate cert;
        List<X509Certificate> chain = new ArrayList<X509Certificate>();
        PrivateKey key;
        int flags;

        List<X509Certificate> all(boolean withChain) {
            List<X509Certificate> l = new ArrayList<X509Certificate>();
            l.add(cert);
            if (withChain) l.addAll(chain);
            return l;
        }

        PublicKey pub() throws Exception {
            if (null != cert) return cert.getPublicKey();
            if (!(key instanceof RSAPrivateCrtKey)) return null;
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        }
    }

    private static Mat mat(Entry e) throws Exception {
        Mat m = new Mat();
        byte[] b = e.getAttributeValueBytes(CERT);
        m.cert = null == b ? null : NPKIUtil.cert(b);
        m.chain = NPKIUtil.certs(e.getAttributeValueBytes(CHAIN));
        m.key = key(e.getAttributeValueBytes(KEY), m.cert);
        m.flags = null == e.getAttributeValueAsInteger(KFLAGS) ? 0 : e.getAttributeValueAsInteger(KFLAGS);
        return m;
    }

    /** A user certificate value: status, flags, certificate, key, chain, nickname, the whole value. */
    private static Mat mat(String[] r) throws Exception {
        Base64.Decoder d = Base64.getDecoder();
        Mat m = new Mat();
        m.flags = Integer.parseInt(r[1]);
        m.cert = NPKIUtil.cert(d.decode(r[2]));
        m.key = key(d.decode(r[3]), m.cert);
        m.chain = NPKIUtil.certs(d.decode(r[4]));
        return m;
    }

    private static Mat p12(byte[] pkcs12, String password) throws Exception {
        Object[] r = NPKIUtil.readP12(pkcs12, password);
        @SuppressWarnings("unchecked") List<X509Certificate> l = (List<X509Certificate>) r[1];
        Mat m = new Mat();
        m.key = (PrivateKey) r[0];
        m.cert = l.get(0);
        m.chain = NPKIUtil.order(m.cert, l);
        m.flags = 6;
        return m;
    }

    private static PrivateKey key(byte[] b, X509Certificate c) throws Exception {
        return null == b || 0 == b.length ? null : KeyFactory.getInstance(null == c ? "RSA" : c.getPublicKey().getAlgorithm())
            .generatePrivate(new PKCS8EncodedKeySpec(b));
    }

    /** The attributes that hold m. */
    private static List<Attribute> attrs(Mat m) throws Exception {
        List<Attribute> l = new ArrayList<Attribute>();
        l.add(null == m.cert ? new Attribute(CERT) : new Attribute(CERT, m.cert.getEncoded()));
        l.add(m.chain.isEmpty() ? new Attribute(CHAIN) : new Attribute(CHAIN, NPKIUtil.concat(m.chain)));
        l.add(null == m.key ? new Attribute(KEY) : new Attribute(KEY, m.key.getEncoded()));
        l.add(new Attribute(KFLAGS, Integer.toString(m.flags)));
        describe(l, m.cert);
        return l;
    }

    /** Subject and validity of c, the dates as "yyyyMMddHHmmss". */
    private static void describe(List<Attribute> l, X509Certificate c) {
        l.add(null == c ? new Attribute(SUBJ) : new Attribute(SUBJ, NPKIUtil.nds(X500Name.getInstance(c.getSubjectX500Principal().getEncoded()))));
        l.add(null == c ? new Attribute(NB) : new Attribute(NB, NPKIUtil.time(NPKIUtil.secs(c.getNotBefore()), "yyyyMMddHHmmss")));
        l.add(null == c ? new Attribute(NA) : new Attribute(NA, NPKIUtil.time(NPKIUtil.secs(c.getNotAfter()), "yyyyMMddHHmmss")));
    }

    private static int exportable(NPKI_Extension novell) {
        return null != novell && 0 != (novell.m_flags & 0x10000) ? 4 : 0;
    }

    /** Issues m's certificate with the organizational CA and gives m the CA's chain. */
    private void sign(Mat m, X500Name subject, PublicKey pub, int alg, int effective, int expiration, NPKI_Extension ku,
        NPKI_Extension bc, NPKI_ExtAltNames alt, NPKI_ASN1_Extensions more, Extensions requested) throws Exception {
        Mat ca = mat(orgCA());
        if (null == ca.key || null == ca.cert) throw new NPKI_Exception(-1423, "the CA has no private key");
        m.cert = NPKIUtil.issue(subject, pub, ca.cert, ca.key, alg, effective, expiration, ku, bc, alt, more, requested);
        m.chain = ca.all(true);
        m_cert = m.cert.getEncoded();
    }

    /** The certificate (types 1, 5) or the root (2 with handle b, 16 self-signed); chainCertInfo reads the chain. */
    private byte[] certs(Mat m, int type, Integer a, Integer b) throws Exception {
        m_chain = new ArrayList<X509Certificate>(m.chain);
        if (2 != type && 16 != type) {
            NPKIUtil.set(a, m_chain.size());
            NPKIUtil.set(b, m_chain.size());
            return null == m.cert ? null : m.cert.getEncoded();
        }
        if (m_chain.isEmpty() && null != m.cert) m_chain.add(m.cert);
        if (m_chain.isEmpty()) throw new NPKI_Exception(-603, "no root certificate");
        NPKIUtil.set(a, m_chain.size());
        NPKIUtil.set(b, m_chain.size() - 1);
        return m_chain.get(m_chain.size() - 1).getEncoded();
    }

    public byte[] chainCertInfo(int index) throws NPKI_Exception {
        if (0 > index || index >= m_chain.size()) throw new NPKI_Exception(-1201, "no chain certificate " + index);
        return call(() -> m_chain.get(index).getEncoded());
    }

    /** The last issued certificate (DER). */
    public byte[] certInfo() throws NPKI_Exception {
        if (null == m_cert) throw new NPKI_Exception(-1240, "no certificate issued");
        return m_cert;
    }

    /** The last certificate request (PEM text). */
    public byte[] csrInfo() throws NPKI_Exception {
        if (null == m_csr) throw new NPKI_Exception(-1240, "no certificate request made");
        return m_csr;
    }

    // ---------------------------------------------------------------- organizational CA

    /** The organizational CA's entry (ndspkiTreeCADN of the Security container); -1241 when there is none. */
    private static Entry orgCA() throws Exception {
        Entry s = ldap().getEntry(dn("CN=Security"), TREECA);
        String v = null == s ? null : s.getAttributeValue(TREECA);
        Entry e = null == v ? null : ldap().getEntry(v);
        if (null == e) throw new NPKI_Exception(-1241, "no organizational CA");
        return e;
    }

    /** The CA object "name.Security", else the organizational CA. */
    private static Entry caEntry(String name) throws Exception {
        Entry e = ldap().getEntry(child(NPKIUtil.leaf(name), dn("CN=Security")));
        return null != e ? e : orgCA();
    }

    public String findOrganizationalCA() throws NPKI_Exception {
        return call(() -> nds(orgCA().getDN()));
    }

    /** Makes "name.Security" with a new key and a self-signed certificate (basic constraints CA if none given). */
    public String createOrganizationalCA(String server, String name, int keyType, Integer keySize, String subject,
        int signatureAlgorithm, int nameFlags, int effective, int expiration, int certificateType, int certFlags,
        NPKI_Extension keyUsage, NPKI_Extension basicConstraints, NPKI_ExtAltNames altNames, NPKI_Extension novell,
        NPKI_ASN1_Extensions extensions, int flags) throws NPKI_Exception {
        return call(() -> {
            KeyPair k = NPKIUtil.rsa(keySize);
            Mat m = new Mat();
            m.key = k.getPrivate();
            m.flags = certFlags | exportable(novell);
            m.cert = NPKIUtil.issue(NPKIUtil.x500(subject), k.getPublic(), null, m.key, signatureAlgorithm, effective,
                expiration, keyUsage, null == basicConstraints ? new NPKI_Extension(0x102) : basicConstraints, altNames, extensions, null);
            return makeCA(server, name, m);
        });
    }

    private static String makeCA(String server, String name, Mat m) throws Exception {
        try {
            orgCA();
            throw new NPKI_Exception(-606, "the tree has an organizational CA");
        } catch (NPKI_Exception e) {
            if (-1241 != e.getErrCode()) throw e;
        }
        String srv = entry(dn(server)).getDN(), sec = entry(dn("CN=Security")).getDN();
        String ca = child(NPKIUtil.leaf(name), sec);
        List<Attribute> l = attrs(m);
        l.add(new Attribute(HOST, srv));
        add(ca, "ndspkiCertificateAuthority", l);
        List<Modification> mods = aux(entry(sec), "ndspkiSecurityAux");
        mods.add(new Modification(ModificationType.REPLACE, TREECA, ca));
        ldap().modify(sec, mods);
        return nds(ca);
    }

    /** flags 1 replaces the key and certificate of CA name, else makes the CA from the PKCS#12. */
    public void importCAKey(String server, String name, String password, int flags, byte[] pkcs12) throws NPKI_Exception {
        call(() -> {
            Mat m = p12(pkcs12, password);
            if (0 == (flags & 1)) makeCA(server, name, m);
            else replace(caEntry(name).getDN(), attrs(m));
            return null;
        });
    }

    public byte[] exportCAKey(String name, String password, int flags) throws NPKI_Exception {
        return call(() -> {
            Mat m = mat(caEntry(name));
            return NPKIUtil.p12(m.key, m.flags, m.all(true), password);
        });
    }

    /** Type 1 the CA's certificate, 5 with the chain count in a, 16 its self-signed (root) certificate. */
    public byte[] getCACertificates(String ca, int type, Integer a, Integer b) throws NPKI_Exception {
        return call(() -> certs(mat(entry(dn(ca))), type, a, b));
    }

    // ---------------------------------------------------------------- servers and key material objects

    /** The key material object "nick - server" beside its server. */
    private static String kmo(String server, String nick) throws Exception {
        DN s = new DN(dn(server));
        return new DN(new RDN("cn", NPKIUtil.leaf(nick) + " - " + s.getRDN().getAttributeValues()[0]), s.getParent()).toString();
    }

    private static void addKMO(String k, String server, Mat m) throws Exception {
        List<Attribute> l = attrs(m);
        l.add(new Attribute(HOST, entry(dn(server)).getDN()));
        add(k, "ndspkiKeyMaterial", l);
    }

    /**
     * Makes key material "nick - server" with a new key and a certificate from the organizational
     * CA, or, when signingServer is null, a certificate request that csrInfo gives. keyFlags 4 (or
     * novell flag 0x10000) lets the key be exported.
     */
    public void createServerCertificate(String server, String signingServer, String nickname, int keyType, Integer keySize,
        String subject, int signatureAlgorithm, int nameFlags, int effective, int expiration, int createFlags, int keyFlags,
        NPKI_Extension keyUsage, NPKI_Extension basicConstraints, NPKI_ExtAltNames altNames, NPKI_Extension novell,
        NPKI_ASN1_Extensions extensions) throws NPKI_Exception {
        call(() -> {
            String k = kmo(server, nickname);
            if (null != ldap().getEntry(k, "1.1")) throw new NPKI_Exception(-606, "key material " + k + " exists");
            KeyPair p = NPKIUtil.rsa(keySize);
            Mat m = new Mat();
            m.key = p.getPrivate();
            m.flags = keyFlags | exportable(novell);
            X500Name s = NPKIUtil.x500(subject);
            if (null == signingServer) m_csr = csr(s, p, signatureAlgorithm, keyUsage, basicConstraints, altNames, extensions);
            else sign(m, s, p.getPublic(), signatureAlgorithm, effective, expiration, keyUsage, basicConstraints, altNames, extensions, null);
            addKMO(k, server, m);
            return null;
        });
    }

    private static byte[] csr(X500Name s, KeyPair p, int alg, NPKI_Extension ku, NPKI_Extension bc, NPKI_ExtAltNames alt,
        NPKI_ASN1_Extensions more) throws Exception {
        PKCS10CertificationRequestBuilder b = new JcaPKCS10CertificationRequestBuilder(s, p.getPublic());
        ExtensionsGenerator g = NPKIUtil.extensions(ku, bc, alt, false, more, null);
        if (!g.isEmpty()) b.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, g.generate());
        byte[] der = b.build(new JcaContentSignerBuilder(NPKIUtil.sigAlg(alg)).build(p.getPrivate())).getEncoded();
        return ("-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
            + "\n-----END CERTIFICATE REQUEST-----\n").getBytes();
    }

    /** Operation 1 empties the list, 2 adds a certificate (DER or PEM); 0x10 asks for the count, which is always returned. */
    public int certificateList(byte[] cert, int operation) throws NPKI_Exception {
        if (1 == (operation & 0xF)) m_list.clear();
        else if (2 == (operation & 0xF)) m_list.add(NPKIUtil.cert(cert));
        return m_list.size();
    }

    /** Installs the list's certificate for the object's key, and the chain from the rest. */
    public void storeServerCertificatesFromCertificateList(String server, String nickname, int flags, int count) throws NPKI_Exception {
        call(() -> {
            String k = kmo(server, nickname);
            Entry e = ldap().getEntry(k);
            Mat m = null == e ? new Mat() : mat(e);
            List<X509Certificate> l = 0 < count && count < m_list.size() ? m_list.subList(0, count) : m_list;
            PublicKey pub = null == m.key ? null : m.pub();
            m.cert = null;
            for (X509Certificate c : l)
                if (null == m.cert && (null == pub || Arrays.equals(pub.getEncoded(), c.getPublicKey().getEncoded()))) m.cert = c;
            if (null == m.cert) throw new NPKI_Exception(-1201, "no certificate in the list for the key of " + k);
            m.chain = NPKIUtil.order(m.cert, l);
            if (null == e) addKMO(k, server, m);
            else replace(k, attrs(m));
            return null;
        });
    }

    /** flags 1 replaces key and certificate of existing key material, else makes it. */
    public void importServerKey(String server, String nickname, String password, int flags, byte[] pkcs12) throws NPKI_Exception {
        call(() -> {
            Mat m = p12(pkcs12, password);
            String k = kmo(server, nickname);
            if (0 == (flags & 1)) addKMO(k, server, m);
            else replace(entry(k).getDN(), attrs(m));
            return null;
        });
    }

    public byte[] exportServerKey(String server, String nickname, String password, int flags) throws NPKI_Exception {
        return call(() -> {
            Mat m = mat(entry(kmo(server, nickname)));
            return NPKIUtil.p12(m.key, m.flags, m.all(true), password);
        });
    }

    /** Type 1 the certificate, 5 with the chain count in a, 2 the root with its chainCertInfo index in b. */
    public byte[] getServerCertificates(String server, String nickname, int type, Integer a, Integer b) throws NPKI_Exception {
        return call(() -> certs(mat(entry(kmo(server, nickname))), type, a, b));
    }

    /** 0 empty, 1 key pair only, 2 trusted root only, 3 certificate. */
    public int getServerCertificateStatus(String server, String nickname) throws NPKI_Exception {
        return call(() -> {
            Mat m = mat(entry(kmo(server, nickname)));
            return null != m.cert ? 3 : null != m.key ? 1 : m.chain.isEmpty() ? 0 : 2;
        });
    }

    public String getHostServerDN(String object) throws NPKI_Exception {
        return call(() -> {
            String v = entry(dn(object)).getAttributeValue(HOST);
            if (null == v) throw new NPKI_Exception(-603, "no host server for " + object);
            return nds(v);
        });
    }

    /**
     * keyAlgorithms gets 1 (RSA), signatureAlgorithms 0x3C (SHA-1, SHA-256/384/512 with RSA),
     * minEffective and maxExpiration the organizational CA's validity (0 and 2^31-1 without CA),
     * hostsCA 1 when server hosts it, version 0x30400 (the system property pki.server.version sets another release).
     */
    public void getServerInfo(String server, int option, Integer keyAlgorithms, Integer signatureAlgorithms, Integer minEffective,
        Integer maxExpiration, Integer hostsCA, Integer reserved1, Integer reserved2, Integer version) throws NPKI_Exception {
        call(() -> {
            String s = entry(dn(server)).getDN();
            int lo = 0, hi = Integer.MAX_VALUE, host = 0;
            try {
                Entry ca = orgCA();
                X509Certificate c = mat(ca).cert;
                lo = NPKIUtil.secs(c.getNotBefore());
                hi = NPKIUtil.secs(c.getNotAfter());
                host = sameDN(ca.getAttributeValue(HOST), s) ? 1 : 0;
            } catch (NPKI_Exception e) {
                if (-1241 != e.getErrCode()) throw e;
            }
            NPKIUtil.set(keyAlgorithms, 1);
            NPKIUtil.set(signatureAlgorithms, 0x3C);
            NPKIUtil.set(minEffective, lo);
            NPKIUtil.set(maxExpiration, hi);
            NPKIUtil.set(hostsCA, host);
            NPKIUtil.set(version, Integer.getInteger("pki.server.version", 0x30400));
            return null;
        });
    }

    /** The largest RSA key for key encryption, signing and data encryption: 4096 bits each. */
    public void getAlgorithmInfo(int algorithm, Integer keyEncryption, Integer signing, Integer dataEncryption) {
        NPKIUtil.set(keyEncryption, 4096);
        NPKIUtil.set(signing, 4096);
        NPKIUtil.set(dataEncryption, 4096);
    }

    public int getServerUTCTime(String server) throws NPKI_Exception {
        call(() -> entry(dn(server)));
        return NPKIUtil.now();
    }

    /** The NCP servers in the container and the containers above it; serverNames reads them. */
    public int findKeyGenServersForUser(String container) throws NPKI_Exception {
        return call(() -> {
            m_servers.clear();
            for (DN d = new DN(dn(container)); null != d && !d.isNullDN(); d = d.getParent()) {
                try {
                    for (SearchResultEntry e : ldap().search(d.toString(), SearchScope.ONE,
                        Filter.createEqualityFilter("objectClass", NCP), "1.1").getSearchEntries()) m_servers.add(e.getDN());
                } catch (LDAPSearchException x) {
                    if (!ResultCode.NO_SUCH_OBJECT.equals(x.getResultCode())) throw x;
                }
            }
            return m_servers.size();
        });
    }

    public void serverNames(int index, String[] serverDN, String[] displayName) throws NPKI_Exception {
        if (0 > index || index >= m_servers.size()) throw new NPKI_Exception(-1201, "no server " + index);
        NPKIUtil.put(serverDN, nds(m_servers.get(index)));
        NPKIUtil.put(displayName, call(() -> leafValue(m_servers.get(index))));
    }

    /** The IPv4 addresses (each once) in the server's Network Address values, else the loopback one. */
    public int getServerIPAndDNSInfo(String server) throws NPKI_Exception {
        return call(() -> {
            m_ips.clear();
            String[] v = entry(dn(server)).getAttributeValues(NETADDR);
            for (String x : null == v ? new String[0] : v) {
                Matcher mt = IPV4.matcher(x);
                if (mt.find() && !m_ips.contains(mt.group())) m_ips.add(mt.group());
            }
            if (m_ips.isEmpty()) m_ips.add("127.0.0.1");
            return m_ips.size();
        });
    }

    public void getServerIPAddress(int index, Short numAddresses, String[] address, Short numDNSNames) throws NPKI_Exception {
        if (0 > index || index >= m_ips.size()) throw new NPKI_Exception(-1201, "no address " + index);
        m_dnsFor = m_ips.get(index);
        NPKIUtil.put(address, m_dnsFor);
        NPKIUtil.set(numAddresses, m_ips.size());
        NPKIUtil.set(numDNSNames, m_dnsFor.startsWith("127.") ? 1 : 0);
    }

    public String getServerDNSName(int index) throws NPKI_Exception {
        if (0 != index || !m_dnsFor.startsWith("127.")) throw new NPKI_Exception(-603, "no DNS name");
        return "localhost";
    }

    // ---------------------------------------------------------------- user certificates

    private static List<String[]> userCerts(Entry u) {
        List<String[]> l = new ArrayList<String[]>();
        for (String v : null == u.getAttributeValues(UCERT) ? new String[0] : u.getAttributeValues(UCERT)) {
            String[] r = Arrays.copyOf(v.split("#", 6), 7);
            r[6] = v;
            l.add(r);
        }
        return l;
    }

    private static String nick(String nickname) {
        return null == nickname ? null : nickname.replace("\\.", ".");
    }

    private static String[] find(List<String[]> l, String nick) {
        for (String[] r : l)
            if (r[5].equalsIgnoreCase(nick)) return r;
        return null;
    }

    private static void addUserCert(String u, Entry e, String nick, int status, Mat m) throws Exception {
        Base64.Encoder b = Base64.getEncoder();
        List<Modification> l = aux(e, "ndspkiUserAux");
        l.add(new Modification(ModificationType.ADD, UCERT, status + "#" + m.flags + "#" + b.encodeToString(m.cert.getEncoded())
            + "#" + (null == m.key ? "" : b.encodeToString(m.key.getEncoded())) + "#" + b.encodeToString(NPKIUtil.concat(m.chain)) + "#" + nick));
        ldap().modify(u, l);
    }

    /** A new key and a certificate from the organizational CA, stored on the user. */
    public void createUserCertificate(String keyGenerationServer, String signingServer, String user, String nickname, int keyType,
        Integer keySize, String subject, int signatureAlgorithm, int nameFlags, int effective, int expiration, int publicKeyFlags,
        int privateKeyFlags, NPKI_Extension keyUsage, NPKI_Extension basicConstraints, NPKI_ExtAltNames altNames,
        NPKI_Extension novell, NPKI_ASN1_Extensions extensions) throws NPKI_Exception {
        call(() -> {
            String u = dn(user);
            Entry e = entry(u);
            if (null != find(userCerts(e), nick(nickname))) throw new NPKI_Exception(-606, "the user has a certificate " + nickname);
            KeyPair p = NPKIUtil.rsa(keySize);
            Mat m = new Mat();
            m.key = p.getPrivate();
            m.flags = privateKeyFlags | exportable(novell);
            sign(m, NPKIUtil.x500(subject), p.getPublic(), signatureAlgorithm, effective, expiration, keyUsage, basicConstraints,
                altNames, extensions, null);
            addUserCert(u, e, nick(nickname), 4, m);
            return null;
        });
    }

    /** type 2 stores an outside certificate (no private key); type 1 completes a pending one (none is ever pending). */
    public void storeUserCertificate(String user, String nickname, String server, int type, byte[] cert, int vendor) throws NPKI_Exception {
        call(() -> {
            String u = dn(user), n = nick(nickname);
            Entry e = entry(u);
            List<String[]> l = userCerts(e);
            if (null == cert) {
                if (null == find(l, n)) throw new NPKI_Exception(-603, "no certificate " + n + " to store");
                return null;
            }
            Mat m = new Mat();
            m.cert = NPKIUtil.cert(cert);
            String b = Base64.getEncoder().encodeToString(m.cert.getEncoded());
            for (String[] r : l)
                if (r[5].equalsIgnoreCase(n) || r[2].equals(b)) throw new NPKI_Exception(-614, "certificate already stored");
            addUserCert(u, e, n, 6, m);
            return null;
        });
    }

    /** Selects the user's certificates (those named nickname when given) for userCertInfo and exportUserKey. */
    public int findUserCertificates(String user, String nickname, String issuer, int flags, int keyType, int keySize, int keyUsage,
        short extendedKeyUsage, byte[] subjectKeyId, byte[] serialNumber, int notBefore, int notAfter, int status) throws NPKI_Exception {
        return call(() -> {
            m_userCerts = userCerts(entry(dn(user)));
            if (null != nickname) m_userCerts.removeIf(r -> !r[5].equalsIgnoreCase(nick(nickname)));
            return m_userCerts.size();
        });
    }

    /** Certificate index of the selection; status 4 with private key, 6 without. */
    public byte[] userCertInfo(int index, String[] nickname, Integer status, Integer result) throws NPKI_Exception {
        if (0 > index || index >= m_userCerts.size()) throw new NPKI_Exception(-1201, "no certificate " + index);
        String[] r = m_userCerts.get(index);
        NPKIUtil.put(nickname, r[5]);
        NPKIUtil.set(status, Integer.parseInt(r[0]));
        NPKIUtil.set(result, 0);
        return Base64.getDecoder().decode(r[2]);
    }

    /** flags 4 adds the chain. */
    public byte[] exportUserKey(String nickname, String password, int flags) throws NPKI_Exception {
        return call(() -> {
            String[] r = find(m_userCerts, nick(nickname));
            if (null == r) throw new NPKI_Exception(-603, "no certificate " + nickname);
            Mat m = mat(r);
            return NPKIUtil.p12(m.key, m.flags, m.all(0 != (flags & 4)), password);
        });
    }

    public void importUserKey(String user, String nickname, String password, int flags, byte[] pkcs12) throws NPKI_Exception {
        call(() -> {
            Mat m = p12(pkcs12, password);
            String u = dn(user);
            Entry e = entry(u);
            if (null != find(userCerts(e), nick(nickname))) throw new NPKI_Exception(-606, "the user has a certificate " + nickname);
            addUserCert(u, e, nick(nickname), 4, m);
            return null;
        });
    }

    public void deleteUserCertificate(String user, String nickname, int flags, byte[] cert) throws NPKI_Exception {
        call(() -> {
            String u = dn(user), b = null == cert ? null : Base64.getEncoder().encodeToString(NPKIUtil.der(cert));
            for (String[] r : userCerts(entry(u)))
                if (r[5].equalsIgnoreCase(nick(nickname)) && (null == b || r[2].equals(b))) {
                    ldap().modify(u, new Modification(ModificationType.DELETE, UCERT, r[6]));
                    return null;
                }
            throw new NPKI_Exception(-603, "no certificate " + nickname);
        });
    }

    // ---------------------------------------------------------------- requests and revocation

    /**
     * Issues a certificate (certInfo gives it) from a PKCS#10 request, PEM or Base64 text ending
     * in NUL or DER, with the organizational CA; the subject given replaces the request's, the
     * request's extensions come after those given.
     */
    public void generateCertificateFromCSR(String caServer, byte[] csr, String subject, Integer keyAlgorithm, int options,
        int effective, int expiration, NPKI_Extension keyUsage, NPKI_Extension basicConstraints, NPKI_ExtAltNames altNames,
        NPKI_Extension novell, NPKI_ASN1_Extensions extensions) throws NPKI_Exception {
        call(() -> {
            PKCS10CertificationRequest r;
            try {
                r = new PKCS10CertificationRequest(NPKIUtil.der(csr));
            } catch (Exception e) {
                throw new NPKI_Exception(-1240, "not a certificate request: " + e);
            }
            if (!r.isSignatureValid(new JcaContentVerifierProviderBuilder().build(r.getSubjectPublicKeyInfo())))
                throw new NPKI_Exception(-1201, "the request's signature does not verify");
            Extensions req = null;
            for (org.bouncycastle.asn1.pkcs.Attribute a : r.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest))
                req = Extensions.getInstance(a.getAttrValues().getObjectAt(0));
            String s = null == subject ? "" : subject.replace(".", "").trim();
            sign(new Mat(), 0 == s.length() ? r.getSubject() : NPKIUtil.x500(subject), new JcaPKCS10CertificationRequest(r).getPublicKey(),
                8, effective, expiration, keyUsage, basicConstraints, altNames, extensions, req);
            NPKIUtil.set(keyAlgorithm, 1);
            return null;
        });
    }

    /** Records the revocation on the CA (issuer, else the organizational CA); nextIssue gets the active CRL's next issue time. */
    public void revokeCertificate(String issuer, byte[] issuerCert, byte[] cert, int flags, int reason, int invalidityDate,
        String comment, Integer nextIssue) throws NPKI_Exception {
        call(() -> {
            X509Certificate c = NPKIUtil.cert(cert);
            Entry ca = null == issuer ? orgCA() : entry(dn(issuer));
            if (!c.getIssuerX500Principal().equals(mat(ca).cert.getSubjectX500Principal()))
                throw new NPKI_Exception(-1201, "not issued by " + ca.getDN());
            String serial = c.getSerialNumber().toString(16);
            for (String v : null == ca.getAttributeValues(REVOKED) ? new String[0] : ca.getAttributeValues(REVOKED))
                if (v.startsWith(serial + "#")) throw new NPKI_Exception(-1269, "already revoked");
            ldap().modify(ca.getDN(), new Modification(ModificationType.ADD, REVOKED, serial + "#" + NPKIUtil.now() + "#" + reason
                + "#" + invalidityDate + "#" + (null == comment ? "" : comment)));
            String[] v = ca.getAttributeValues(CRLLIST);
            String[] p = null == v || 0 == v.length ? new String[0] : v[v.length - 1].split("#", 3);
            Entry cfg = 1 < p.length && 0 < p[1].length() ? ldap().getEntry(dn(p[1])) : null;
            NPKIUtil.set(nextIssue, null == cfg ? 0 : ints(cfg, NEXT, 1)[0]);
            return null;
        });
    }

    // ---------------------------------------------------------------- CRLs

    public void createCRLConfiguration(int flags, String name, String container, String server) throws NPKI_Exception {
        call(() -> {
            List<Attribute> l = new ArrayList<Attribute>();
            l.add(new Attribute(HOST, entry(dn(server)).getDN()));
            add(child(NPKIUtil.leaf(name), dn(container)), "ndspkiCRLConfiguration", l);
            return null;
        });
    }

    /** Makes distribution point name in container; issueCRL of configuration writes its CRL there. */
    public void createCRLDistributionPoint(int flags, String name, String container, String configuration) throws NPKI_Exception {
        call(() -> {
            String d = child(NPKIUtil.leaf(name), dn(container));
            add(d, "cRLDistributionPoint", new ArrayList<Attribute>());
            ldap().modify(dn(configuration), new Modification(ModificationType.ADD, DPDN, d));
            return null;
        });
    }

    /** host: the server or volume that holds the file. */
    public void setCRLFileName(String configuration, int flags, String host, String path) throws NPKI_Exception {
        call(() -> {
            String c = dn(configuration);
            replace(c, CRLFILE, path);
            replace(c, CRLHOST, null == host || 0 == host.trim().length() ? null : entry(dn(host)).getDN());
            return null;
        });
    }

    public void setNextIssueTime(String configuration, int time) throws NPKI_Exception {
        call(() -> {
            replace(dn(configuration), NEXT, Integer.toString(time));
            return null;
        });
    }

    /** unit 0 minutes, 1 hours, 2 days, 3 weeks. */
    public void setTimeInterval(String configuration, int every, int unit) throws NPKI_Exception {
        call(() -> {
            replace(dn(configuration), INTERVAL, every + "#" + unit);
            return null;
        });
    }

    public void setCertificateAuthorityDN(String configuration, String ca) throws NPKI_Exception {
        call(() -> {
            replace(dn(configuration), CADN, entry(dn(ca)).getDN());
            return null;
        });
    }

    /** operation 1 empties the CA's list of CRL configurations, 2 adds configuration. */
    public void setDistributionPointDNList(String ca, int operation, int nameSpace, String configuration, String reserved) throws NPKI_Exception {
        call(() -> {
            String c = dn(ca);
            if (1 == operation) replace(c, CRLLIST, null);
            else ldap().modify(c, new Modification(ModificationType.ADD, CRLLIST, nameSpace + "#" + entry(dn(configuration)).getDN() + "#"));
            return null;
        });
    }

    /** operation 1 removes all distribution point URLs, 2 adds url (an http one needs a host). */
    public void setDistributionPoints(String configuration, int operation, String url) throws NPKI_Exception {
        if (2 == operation && (null == url || url.trim().matches("(?i)(https?://([:/].*)?)?"))) throw new NPKI_Exception(-1201, "no address");
        call(() -> {
            if (1 == operation) replace(dn(configuration), DPURL, null);
            else ldap().modify(dn(configuration), new Modification(ModificationType.ADD, DPURL, url.trim()));
            return null;
        });
    }

    /** -603 when configuration is no CRL configuration; getCRLDistributionPoint reads its URLs. */
    public void getCRLConfigurationInfo(String configuration, Integer status, Integer issueFlags, Integer lastSuccess,
        Integer lastAttempt, Integer nextIssue, Integer intervalUnit, Integer intervalEvery, Integer count, String[] fileHost,
        String[] fileName, Integer numPoints, String[] firstPoint, String[] ca) throws NPKI_Exception {
        call(() -> {
            Entry e = ldap().getEntry(dn(configuration));
            if (null == e || !e.hasAttribute(CADN)) throw new NPKI_Exception(-603, "no CRL configuration " + configuration);
            int[] s = ints(e, STATUS, 4), i = ints(e, INTERVAL, 2);
            m_points = new ArrayList<String>(Arrays.asList(null == e.getAttributeValues(DPURL) ? new String[0] : e.getAttributeValues(DPURL)));
            NPKIUtil.set(status, s[0]);
            NPKIUtil.set(issueFlags, 0);
            NPKIUtil.set(lastSuccess, s[1]);
            NPKIUtil.set(lastAttempt, s[2]);
            NPKIUtil.set(count, s[3]);
            NPKIUtil.set(nextIssue, ints(e, NEXT, 1)[0]);
            NPKIUtil.set(intervalEvery, i[0]);
            NPKIUtil.set(intervalUnit, i[1]);
            NPKIUtil.put(fileHost, nds(e.getAttributeValue(CRLHOST)));
            NPKIUtil.put(fileName, e.getAttributeValue(CRLFILE));
            NPKIUtil.set(numPoints, m_points.size());
            NPKIUtil.put(firstPoint, m_points.isEmpty() ? null : m_points.get(0));
            NPKIUtil.put(ca, nds(e.getAttributeValue(CADN)));
            return null;
        });
    }

    public void getCRLDistributionPoint(int index, String[] url) throws NPKI_Exception {
        if (0 > index || index >= m_points.size()) throw new NPKI_Exception(-1201, "no distribution point " + index);
        NPKIUtil.put(url, m_points.get(index));
    }

    /**
     * Signs a v2 CRL of the CA's revocations (reason codes, invalidity dates, CRL number), puts
     * it on the configuration's distribution points and in its file (when the folder exists), and
     * records the outcome; the next issue time moves on by the interval once it has passed.
     */
    public void issueCRL(String configuration, int flags) throws NPKI_Exception {
        call(() -> {
            String c = dn(configuration);
            Entry e = entry(c);
            int now = NPKIUtil.now(), next = ints(e, NEXT, 1)[0];
            int[] s = ints(e, STATUS, 4), iv = ints(e, INTERVAL, 2);
            int period = Math.max(1, iv[0]) * UNIT[0 <= iv[1] && iv[1] < UNIT.length ? iv[1] : 2];
            try {
                Entry caEntry = null == e.getAttributeValue(CADN) ? orgCA() : entry(e.getAttributeValue(CADN));
                Mat ca = mat(caEntry);
                X509v2CRLBuilder b = new JcaX509v2CRLBuilder(ca.cert.getSubjectX500Principal(), new Date(1000L * now));
                b.setNextUpdate(new Date(1000L * (now + period)));
                String[] revoked = caEntry.getAttributeValues(REVOKED);
                for (String v : null == revoked ? new String[0] : revoked) {
                    String[] r = v.split("#", 5);
                    ExtensionsGenerator g = new ExtensionsGenerator();
                    if (0 < Integer.parseInt(r[2])) g.addExtension(Extension.reasonCode, false, CRLReason.lookup(Integer.parseInt(r[2])));
                    if (0 < Integer.parseInt(r[3]))
                        g.addExtension(Extension.invalidityDate, false, new ASN1GeneralizedTime(new Date(1000L * Integer.parseInt(r[3]))));
                    b.addCRLEntry(new BigInteger(r[0], 16), new Date(1000L * Integer.parseInt(r[1])), g.isEmpty() ? null : g.generate());
                }
                b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(s[3] + 1)));
                b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.cert));
                byte[] crl = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.key)).getEncoded();
                for (String d : null == e.getAttributeValues(DPDN) ? new String[0] : e.getAttributeValues(DPDN))
                    if (null != ldap().getEntry(d, "1.1")) ldap().modify(d, new Modification(ModificationType.REPLACE, CRL, crl));
                File f = null == e.getAttributeValue(CRLFILE) ? null : new File(e.getAttributeValue(CRLFILE));
                if (null != f && null != f.getParentFile() && f.getParentFile().isDirectory())
                    try (FileOutputStream o = new FileOutputStream(f)) {
                        o.write(crl);
                    }
                replace(c, STATUS, "0#" + now + "#" + now + "#" + (s[3] + 1));
                replace(c, NEXT, Integer.toString(next <= now ? now + period : next));
            } catch (Exception x) {
                NPKI_Exception n = NPKIUtil.err(x);
                replace(c, STATUS, (-n.getErrCode()) + "#" + s[1] + "#" + now + "#" + s[3]);
                throw n;
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- trust

    /** Makes trusted root object name (its container must exist) holding the certificate (DER or PEM). */
    public void createTrustedRoot(String name, byte[] certificate) throws NPKI_Exception {
        call(() -> {
            X509Certificate c = NPKIUtil.cert(certificate);
            List<Attribute> l = new ArrayList<Attribute>();
            l.add(new Attribute(TRCERT, c.getEncoded()));
            describe(l, c);
            add(dn(name), "ndspkiTrustedRootObject", l);
            return null;
        });
    }

    /** Makes "SAS Service - host" in context for server "host.context". */
    public void createSASServiceObject(String host, String context) throws NPKI_Exception {
        call(() -> {
            List<Attribute> l = new ArrayList<Attribute>();
            l.add(new Attribute(HOST, entry(dn(host + "." + context)).getDN()));
            add(child("SAS Service - " + NPKIUtil.leaf(host), dn(context)), "sASService", l);
            return null;
        });
    }

    /**
     * Verifies cert against the trusted roots under container (its issuer must be one of them,
     * or it one itself); numRoots gets their number, result 0 or the reason bits, -1258 when no
     * root issued it.
     */
    public void verifyCertificateWithTrustedRoots(byte[] cert, String container, int flags, Integer issuerKeyNumber,
        Integer subjectKeyNumber, Integer serialNumber, Integer numRoots, Integer result) throws NPKI_Exception {
        call(() -> {
            X509Certificate c = NPKIUtil.cert(cert);
            List<X509Certificate> roots = new ArrayList<X509Certificate>(), path = new ArrayList<X509Certificate>();
            for (SearchResultEntry e : ldap().search(dn(container), SearchScope.SUB, Filter.createPresenceFilter(TRCERT), TRCERT).getSearchEntries())
                for (byte[] b : e.getAttributeValueByteArrays(TRCERT)) roots.add(NPKIUtil.cert(b));
            NPKIUtil.set(numRoots, roots.size());
            NPKIUtil.set(serialNumber, c.getSerialNumber().intValue());
            path.add(c);
            if (!roots.contains(c)) {
                path.addAll(NPKIUtil.order(c, roots));
                if (1 == path.size()) {
                    NPKIUtil.set(result, 1);
                    throw new NPKI_Exception(-1258, "no trusted root issued " + c.getSubjectX500Principal());
                }
            }
            NPKIUtil.check(path, result);
            return null;
        });
    }
}

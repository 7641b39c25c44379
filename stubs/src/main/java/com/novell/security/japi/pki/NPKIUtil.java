// Helper of the certificate service stand-in (japi.pki): out-parameter holders, names, certificate building, PKCS#12.
package com.novell.security.japi.pki;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import sun.misc.Unsafe;

final class NPKIUtil {
    /** Extended key usage flag bit i (1, 2, 4 ... 0x40) is EKU[i]. */
    static final KeyPurposeId[] EKU = {KeyPurposeId.anyExtendedKeyUsage, KeyPurposeId.id_kp_serverAuth,
        KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_codeSigning, KeyPurposeId.id_kp_emailProtection,
        KeyPurposeId.id_kp_timeStamping, KeyPurposeId.id_kp_OCSPSigning};
    /** The stand-in's own OID for the Novell security attributes extension (type 18). */
    static final ASN1ObjectIdentifier NOVELL_EXT = new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.3.100");
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Unsafe U;
    private static final long INT_VALUE, SHORT_VALUE, BOOL_VALUE;

    static {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            U = (Unsafe) f.get(null);
            INT_VALUE = U.objectFieldOffset(Integer.class.getDeclaredField("value"));
            SHORT_VALUE = U.objectFieldOffset(Short.class.getDeclaredField("value"));
            BOOL_VALUE = U.objectFieldOffset(Boolean.class.getDeclaredField("value"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    // Out-parameters: the value goes into the holder the caller passed, never into a cached box
    // (Integer/Short -128..127 from valueOf, Boolean.TRUE/FALSE), which stays as it is.
    static void set(Integer h, int v) {
        if (null != h && h != Integer.valueOf(h.intValue())) U.putInt(h, INT_VALUE, v);
    }

    static void set(Short h, int v) {
        if (null != h && h != Short.valueOf(h.shortValue())) U.putShort(h, SHORT_VALUE, (short) v);
    }

    static void set(Boolean h, boolean v) {
        if (null != h && h != Boolean.TRUE && h != Boolean.FALSE) U.putBoolean(h, BOOL_VALUE, v);
    }

    static void put(String[] h, String v) {
        if (null != h && 0 < h.length) h[0] = v;
    }

    static void put(byte[][] h, byte[] v) {
        if (null != h && 0 < h.length) h[0] = v;
    }

    static NPKI_Exception err(Exception e) {
        if (e instanceof NPKI_Exception) return (NPKI_Exception) e;
        if (e instanceof LDAPException) {
            ResultCode r = ((LDAPException) e).getResultCode();
            int c = ResultCode.NO_SUCH_OBJECT.equals(r) ? -601 : ResultCode.NO_SUCH_ATTRIBUTE.equals(r) ? -603
                : ResultCode.ENTRY_ALREADY_EXISTS.equals(r) ? -606 : ResultCode.ATTRIBUTE_OR_VALUE_EXISTS.equals(r) ? -614 : -1201;
            return new NPKI_Exception(c, ((LDAPException) e).getDiagnosticMessage());
        }
        return new NPKI_Exception(-1201, e.toString());
    }

    /** DER from DER, PEM or Base64 text (a trailing NUL is ignored). */
    static byte[] der(byte[] data) throws NPKI_Exception {
        if (null == data || 0 == data.length) throw new NPKI_Exception(-1240, "no data");
        if (0x30 == data[0]) return data;
        StringBuilder b = new StringBuilder();
        for (String line : new String(data).replace("\0", "").split("\r?\n|\r"))
            if (!line.startsWith("-----")) b.append(line.trim());
        try {
            return Base64.getMimeDecoder().decode(b.toString());
        } catch (IllegalArgumentException e) {
            throw new NPKI_Exception(-1240, "not Base64");
        }
    }

    static X509Certificate cert(byte[] data) throws NPKI_Exception {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der(data)));
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception(-1240, "not a certificate: " + e.getMessage());
        }
    }

    /** Certificates stored one after another in DER. */
    static List<X509Certificate> certs(byte[] data) throws NPKI_Exception {
        List<X509Certificate> l = new ArrayList<X509Certificate>();
        try {
            if (null != data && 0 < data.length)
                for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)))
                    l.add((X509Certificate) c);
        } catch (Exception e) {
            throw new NPKI_Exception(-1240, "bad certificate chain: " + e.getMessage());
        }
        return l;
    }

    static byte[] concat(List<X509Certificate> l) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (X509Certificate c : l) o.write(c.getEncoded());
        return o.toByteArray();
    }

    /** The certificates of pool that lead from leaf toward its root, leaf left out. */
    static List<X509Certificate> order(X509Certificate leaf, List<X509Certificate> pool) {
        List<X509Certificate> l = new ArrayList<X509Certificate>();
        for (X509Certificate c = leaf; !c.getIssuerX500Principal().equals(c.getSubjectX500Principal()); ) {
            X509Certificate next = null;
            for (X509Certificate p : pool)
                if (!l.contains(p) && p != leaf && p.getSubjectX500Principal().equals(c.getIssuerX500Principal())) next = p;
            if (null == next) break;
            l.add(next);
            c = next;
        }
        return l;
    }

    /**
     * Checks a path [leaf, its issuer, ..., root]. result gets 0, or 1 no issuer (code -1258),
     * 2 bad signature, 4 not yet valid or 8 expired, 0x10 issuer no CA (each -1201).
     */
    static void check(List<X509Certificate> path, Integer result) throws NPKI_Exception {
        for (int i = 0; i < path.size(); i++) checkAt(path, i, result);
        set(result, 0);
    }

    /** Checks certificate i of path against the next one (the last against itself); result gets the reason bit on failure only. */
    static void checkAt(List<X509Certificate> path, int i, Integer result) throws NPKI_Exception {
        X509Certificate c = path.get(i), p = i + 1 < path.size() ? path.get(i + 1) : c;
        if (!c.getIssuerX500Principal().equals(p.getSubjectX500Principal())) fail(result, 1, -1258, "no issuer for " + c.getSubjectX500Principal());
        try {
            c.verify(p.getPublicKey());
        } catch (Exception e) {
            fail(result, 2, -1201, "signature of " + c.getSubjectX500Principal());
        }
        try {
            c.checkValidity();
        } catch (CertificateExpiredException e) {
            fail(result, 8, -1201, "expired: " + c.getSubjectX500Principal());
        } catch (CertificateNotYetValidException e) {
            fail(result, 4, -1201, "not yet valid: " + c.getSubjectX500Principal());
        }
        if (p != c && 0 > p.getBasicConstraints() && null != p.getExtensionValue("2.5.29.19"))
            fail(result, 0x10, -1201, "not a CA: " + p.getSubjectX500Principal());
    }

    private static void fail(Integer result, int bit, int code, String msg) throws NPKI_Exception {
        set(result, bit);
        throw new NPKI_Exception(code, msg);
    }

    static int secs(Date d) {
        return (int) (d.getTime() / 1000);
    }

    static int now() {
        return secs(new Date());
    }

    static String time(int secs, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(1000L * secs));
    }

    /** "{1 2 840 113549 1 1 5}" */
    static String oid(ASN1ObjectIdentifier o) {
        return "{" + o.getId().replace('.', ' ') + "}";
    }

    static String sigAlg(int alg) {
        switch (alg) {
            case 1: return "MD2withRSA";
            case 2: return "MD5withRSA";
            case 8: return "SHA256withRSA";
            case 0x10: return "SHA384withRSA";
            case 0x20: return "SHA512withRSA";
            default: return "SHA1withRSA";
        }
    }

    static KeyPair rsa(Integer keySize) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(null == keySize || 512 > keySize.intValue() ? 2048 : keySize.intValue(), RANDOM);
        return g.generateKeyPair();
    }

    /** Dotted name parts, "\." kept as a dot inside a part. */
    static List<String> split(String s) {
        List<String> l = new ArrayList<String>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('\\' == c && i + 1 < s.length() && '.' == s.charAt(i + 1)) b.append(s.charAt(++i));
            else if ('.' == c) { if (0 < b.length()) l.add(b.toString()); b.setLength(0); }
            else b.append(c);
        }
        if (0 < b.length()) l.add(b.toString());
        return l;
    }

    /** The leaf of a name without its type: "CN=a\.b" gives "a.b". */
    static String leaf(String s) {
        List<String> l = split(null == s ? "" : s);
        String p = l.isEmpty() ? "" : l.get(0);
        return p.matches("(?i)(cn|ou|o)=.*") ? p.substring(p.indexOf('=') + 1) : p;
    }

    private static boolean top(String type) {
        return "O".equals(type) || "C".equals(type);
    }

    /**
     * A subject in NDS form, ".CN=srv.O=acme" (leaf first) or ".O=acme.CN=srv" (root first, told
     * by an O or C at the front), "S" and "SA" for state and street.
     */
    static X500Name x500(String s) throws NPKI_Exception {
        List<String[]> rdns = new ArrayList<String[]>();
        for (String p : split(null == s ? "" : s)) {
            int eq = p.indexOf('=');
            String t = 0 < eq ? p.substring(0, eq).trim().toUpperCase() : "CN";
            rdns.add(new String[] {"S".equals(t) ? "ST" : "SA".equals(t) ? "STREET" : t, p.substring(eq + 1)});
        }
        if (rdns.isEmpty()) throw new NPKI_Exception(-1201, "no subject name");
        if (!(1 < rdns.size() && top(rdns.get(0)[0]) && !top(rdns.get(rdns.size() - 1)[0]))) Collections.reverse(rdns);
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
        try {
            for (String[] r : rdns) b.addRDN(BCStyle.INSTANCE.attrNameToOID(r[0]), r[1]);
        } catch (IllegalArgumentException e) {
            throw new NPKI_Exception(-1201, "bad name " + s + ": " + e.getMessage());
        }
        return b.build();
    }

    /** An X.500 name in NDS form, leaf first: "CN=srv.O=acme". */
    static String nds(X500Name n) {
        StringBuilder b = new StringBuilder();
        RDN[] r = n.getRDNs();
        for (int i = r.length - 1; 0 <= i; i--) {
            AttributeTypeAndValue a = r[i].getFirst();
            String t = BCStyle.INSTANCE.oidToDisplayName(a.getType());
            t = null == t ? a.getType().getId() : "ST".equals(t) ? "S" : "STREET".equals(t) ? "SA" : t;
            ASN1Encodable v = a.getValue();
            String s = v instanceof ASN1String ? ((ASN1String) v).getString() : IETFUtils.valueToString(v);
            b.append(0 < b.length() ? "." : "").append(t).append('=').append(s.replace(".", "\\."));
        }
        return b.toString();
    }

    static String text(GeneralName g) {
        switch (g.getTagNo()) {
            case GeneralName.directoryName: return nds(X500Name.getInstance(g.getName()));
            case GeneralName.iPAddress:
                try {
                    return java.net.InetAddress.getByAddress(ASN1OctetString.getInstance(g.getName()).getOctets()).getHostAddress();
                } catch (Exception e) {
                    return null;
                }
            default: return g.getName() instanceof ASN1String ? ((ASN1String) g.getName()).getString() : null;
        }
    }

    /**
     * A certificate for pub, signed by the key of issuer (or self-signed by key), with subject and
     * authority key identifiers, the key usage, basic constraints, alternative names and further
     * extensions given, then those of a request not given otherwise.
     */
    static X509Certificate issue(X500Name subject, PublicKey pub, X509Certificate issuer, PrivateKey key, int sigAlg,
        int effective, int expiration, NPKI_Extension ku, NPKI_Extension bc, NPKI_ExtAltNames alt,
        NPKI_ASN1_Extensions more, Extensions requested) throws Exception {
        int from = 0 < effective ? effective : now() - 60, to = 0 < expiration ? expiration : from + 2 * 365 * 86400;
        if (to <= from) throw new NPKI_Exception(-1201, "expiration before effective date");
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(null == issuer ? subject : X500Name.getInstance(
            issuer.getSubjectX500Principal().getEncoded()), new BigInteger(63, RANDOM).add(BigInteger.ONE),
            new Date(1000L * from), new Date(1000L * to), subject, pub);
        JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
        b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(pub));
        b.addExtension(Extension.authorityKeyIdentifier, false, null == issuer ? u.createAuthorityKeyIdentifier(pub)
            : u.createAuthorityKeyIdentifier(issuer));
        ExtensionsGenerator g = extensions(ku, bc, alt, null != alt && 0 != (alt.m_flags & 2), more, requested);
        Extensions x = g.isEmpty() ? null : g.generate();
        if (null != x) for (ASN1ObjectIdentifier o : x.getExtensionOIDs())
            if (!b.hasExtension(o)) b.addExtension(x.getExtension(o));
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(sigAlg(sigAlg)).build(key)));
    }

    /**
     * The key usage, basic constraints and alternative names given (critical when altCritical),
     * then the further and requested extensions, each skipped when one with its OID is there.
     */
    static ExtensionsGenerator extensions(NPKI_Extension ku, NPKI_Extension bc, NPKI_ExtAltNames alt, boolean altCritical,
        NPKI_ASN1_Extensions more, Extensions requested) throws Exception {
        ExtensionsGenerator g = new ExtensionsGenerator();
        if (null != ku) g.addExtension(Extension.keyUsage, ku.critical(), ku.keyUsage());
        if (null != bc) g.addExtension(Extension.basicConstraints, bc.critical(), bc.basicConstraints());
        if (null != alt && !alt.m_names.isEmpty()) g.addExtension(Extension.subjectAlternativeName, altCritical, alt.names());
        List<Extension> l = new ArrayList<Extension>();
        if (null != more) l.addAll(more.m_list);
        if (null != requested) for (ASN1ObjectIdentifier o : requested.getExtensionOIDs()) l.add(requested.getExtension(o));
        for (Extension e : l)
            if (!g.hasExtension(e.getExtnId())) g.addExtension(e);
        return g;
    }

    /** PKCS#12 of the key, its certificate and (withChain) the chain. */
    static byte[] p12(PrivateKey key, int flags, List<X509Certificate> certs, String pwd) throws Exception {
        if (null == key || certs.isEmpty() || null == certs.get(0)) throw new NPKI_Exception(-1423, "no private key");
        if (0 == (flags & 4)) throw new NPKI_Exception(-1423, "private key not exportable");
        char[] pw = null == pwd ? new char[0] : pwd.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("key", key, pw, certs.toArray(new Certificate[0]));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ks.store(o, pw);
        return o.toByteArray();
    }

    /** The first key of a PKCS#12 and its certificates, leaf first. */
    static Object[] readP12(byte[] data, String pwd) throws NPKI_Exception {
        try {
            char[] pw = null == pwd ? new char[0] : pwd.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(data), pw);
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
                String a = e.nextElement();
                if (ks.isKeyEntry(a) && null != ks.getCertificateChain(a)) {
                    List<X509Certificate> l = new ArrayList<X509Certificate>();
                    for (Certificate c : ks.getCertificateChain(a)) l.add((X509Certificate) c);
                    return new Object[] {ks.getKey(a, pw), l};
                }
            }
        } catch (Exception e) {
            throw new NPKI_Exception(-1201, "PKCS#12: " + e.getMessage());
        }
        throw new NPKI_Exception(-1201, "PKCS#12 holds no key");
    }
}

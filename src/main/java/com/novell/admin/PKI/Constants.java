/*
 * Maps each certificate-page label to a two-element array: index 0 is the key looked up in the PKI
 * resources, index 1 the English text shown when that key is missing. The fields are
 * package-private, so only classes of this package read them. Final fixes each array reference,
 * but its two elements can still be written, and any such change is seen by every reader.
 */
package com.novell.admin.PKI;

/**
 * Status and title strings of the certificate pages: each is {PKIResources key, text used when
 * the key is missing}.
 */
public class Constants
{
    // user certificate status
    static final String[] KEY_PKI_CERT_ON_HOLD = {"PKI.Cert.Status.OnHold", "On hold"};
    static final String[] KEY_PKI_CERT_CSR_PENDING = {"PKI.Cert.Status.CSRPending", "Certificate request pending"};
    static final String[] KEY_PKI_CERT_NORMAL = {"PKI.Cert.Status.Normal", "Normal"};
    /**
     * This entry and the next are a pair of opposite texts for whether the certificate's private
     * key is stored in the directory.
     */
    static final String[] KEY_PKI_CERT_HAS_PRIVATE_KEY = {"PKI.Cert.PrivateKey.Present", "Private key in the directory"};
    static final String[] KEY_PKI_CERT_NO_NDS_PRIVATE_KEY = {"PKI.Cert.PrivateKey.Absent", "No private key in the directory"};

    // key material object status
    static final String[] KEY_PKI_KMO_EMPTY = {"PKI.KMO.Status.Empty", "Empty"};
    /**
     * The key-pair and trusted-root texts both end in "no certificate", so they differ only in
     * what is present.
     */
    static final String[] KEY_PKI_KMO_KMO_KEY_PAIR_PRESENT = {"PKI.KMO.Status.KeyPair", "Key pair present, no certificate"};
    static final String[] KEY_PKI_KMO_TRUSTED_ROOT_PRESENT = {"PKI.KMO.Status.TrustedRoot", "Trusted root present, no certificate"};
    static final String[] KEY_PKI_KMO_CERTIFICATE_PRESENT = {"PKI.KMO.Status.Certificate", "Certificate present"};
    /**
     * This is the fallback text for a key material object status that none of the four entries
     * above describes.
     */
    static final String[] KEY_PKI_KMO_INVALID_STATUS = {"PKI.KMO.Status.Invalid", "Invalid status"};

    // trusted root and CA status, yes/no, extension title
    static final String[] KEY_PKI_TR_STATUS = {"PKI.TR.Status", "Trusted root"};
    static final String[] KEY_PKI_CA_STATUS = {"PKI.CA.Status", "Organizational CA"};
    static final String[] KEY_PKI_YES = {"PKI.Yes", "Yes"};
    static final String[] KEY_PKI_NO = {"PKI.No", "No"};
    /**
     * The fallback text ends in a colon and a space, so whatever follows it stays apart from the
     * label.
     */
    static final String[] KEY_PKI_EXT_DEFAULT_TITLE = {"PKI.Extension.Default.Title", "Extension: "};

    // Novell security attributes
    static final String[] KEY_PKI_NSA_VER = {"PKI.NSA.Version", "Version"};
    static final String[] KEY_PKI_NSA_URI = {"PKI.NSA.URI", "Policy URI"};
    /**
     * The key quality entries here and the policy quality entries below form two parallel sets of
     * four: compliance, module, key size and enforced. Their keys differ only in KeyQuality versus
     * PolicyQuality.
     */
    static final String[] KEY_PKI_NSA_KQ_CS = {"PKI.NSA.KeyQuality.Compliance", "Key quality: compliance"};
    static final String[] KEY_PKI_NSA_KQ_CM = {"PKI.NSA.KeyQuality.Module", "Key quality: cryptographic module"};
    static final String[] KEY_PKI_NSA_KQ_KS = {"PKI.NSA.KeyQuality.KeySize", "Key quality: maximum key size"};
    static final String[] KEY_PKI_NSA_KQ_EN = {"PKI.NSA.KeyQuality.Enforced", "Key quality: enforced"};
    static final String[] KEY_PKI_NSA_PQ_CS = {"PKI.NSA.PolicyQuality.Compliance", "Policy quality: compliance"};
    static final String[] KEY_PKI_NSA_PQ_CM = {"PKI.NSA.PolicyQuality.Module", "Policy quality: cryptographic module"};
    static final String[] KEY_PKI_NSA_PQ_KS = {"PKI.NSA.PolicyQuality.KeySize", "Policy quality: maximum key size"};
    static final String[] KEY_PKI_NSA_PQ_EN = {"PKI.NSA.PolicyQuality.Enforced", "Policy quality: enforced"};
    static final String[] KEY_PKI_NSA_CCLASS = {"PKI.NSA.CryptoClass", "Cryptographic class"};
    /**
     * The enterprise ID is shown as three labelled parts: root, registry and enterprise.
     */
    static final String[] KEY_PKI_NSA_EID_ROOT = {"PKI.NSA.EnterpriseId.Root", "Enterprise ID: root"};
    static final String[] KEY_PKI_NSA_EID_REG = {"PKI.NSA.EnterpriseId.Registry", "Enterprise ID: registry"};
    static final String[] KEY_PKI_NSA_EID_ENT = {"PKI.NSA.EnterpriseId.Enterprise", "Enterprise ID: enterprise"};
}

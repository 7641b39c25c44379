// Stands in for the certificate service's error (japi.pki NPKI_Exception): a message and a negative error code.
package com.novell.security.japi.pki;

/**
 * Codes this stand-in gives: -601 no such entry, -603 no such attribute or value (a CRL
 * configuration that is not set up), -606 entry already exists, -614 value already there,
 * -1201 any other failure (a bad argument, unreadable PKCS#12 or wrong password, a signature that
 * does not verify, outside the validity period, an issuer that is no CA; the message says which),
 * -1240 certificate or request data missing or unreadable, -1241 no organizational CA,
 * -1258 no certificate path, -1269 already revoked, -1423 private key absent or not exportable.
 */
public class NPKI_Exception extends Exception {
    protected int m_errCode;

    public NPKI_Exception(String msg) {
        super(msg);
    }

    public NPKI_Exception(int errCode) {
        this(errCode, null);
    }

    public NPKI_Exception(int errCode, String msg) {
        super(msg);
        m_errCode = errCode;
    }

    public int getErrCode() {
        return m_errCode;
    }

    public String toString() {
        String msg = getLocalizedMessage();
        return "NPKI_Exception " + m_errCode + (null == msg ? "" : ": " + msg);
    }
}

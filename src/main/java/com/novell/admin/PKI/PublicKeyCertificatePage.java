/*
 * Reads the public certificate bytes for a certificate page, taking one of two paths based on the
 * directory type of the page's object. readData marks the certificate type. For a certificate
 * authority object it asks the PKI API for the CA certificate by the object's fully typed name.
 * Otherwise it trims the object's name down to a certificate nickname, finds the host server, and
 * fetches that server's certificate. Both paths write a display status into status[0], so callers
 * must pass an array of at least one element. PKI API errors are rethrown as PKIException carrying
 * the API's error code.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKI_Exception;

public class PublicKeyCertificatePage extends CertificatePage {
    public PublicKeyCertificatePage() {
    }

    /**
     * Picks the help page using the same certificate authority test that readData uses.
     */
    public String getHelpFilename() {
        String helpFileName;
        if (DirUtils.isOfType(m_nsObject.getObjectEntry().getObjectType(),
                             "NDSPKI:Certificate Authority", true)) {
           helpFileName  = "PKI/cs_orgca_certs_public.html";
        } else {
            helpFileName = "PKI/cs_scert_public.html";
        }
        return helpFileName;
    }

    /**
     * The branch is chosen from the inherited m_nsObject's type, while the entry passed to the
     * readers comes from nso.
     */
    protected byte[] readData(NSObject nso, TaskContext context, String[] status) throws
            SPIException, PKIException {
        D.log("PublicKeyCertificatePage::readData");
        ObjectEntry oe = nso.getObjectEntry();
        // PublicKeyCertificate or Certificate
        m_certificateType = "PublicKeyCertificate";
        // our certificate if CA otherwise server
        if (DirUtils.isOfType(m_nsObject.getObjectEntry().getObjectType(),
            "NDSPKI:Certificate Authority", true)) {
            return readCACertificate(context,oe,status);
        }
        return readCertificate(context,oe,status);
    }

    private byte[] readCertificate(TaskContext context, ObjectEntry oe,String[] status)
        throws PKIException {
        D.log("PublicKeyCertificatePage::readCertificate");
        String server = null;
        NPKIAPI_IM npkiapi = null;
        String certName = null;
        byte[] serverCert = null;
        Integer notBefore = new Integer(0);
        Integer notAfter = new Integer(0);
        try {
            npkiapi = new NPKIAPI_IM(context, oe);
            certName = oe.getName();
            D.log("certName: " + certName);
            // The nickname is the text before a " - " separator. If findDotIndex returns below 1,
            // the last " - " in the whole name is used; otherwise the last one at or before that
            // index. For example, "Cert - A.B" with index 8 finds " - " at 4 and keeps "Cert".
            int firstDot = MiscUtil.findDotIndex(certName);
            int index;
            if (firstDot < 1) {
                index = certName.lastIndexOf(" - ",certName.length() - 1);
                if (index < 1) {
                    // A missing separator, or one at index 0, would leave an empty nickname, so
                    // the name is rejected.
                    throw new PKIException("Invalid Certificate Name: " + certName);
                }
            } else {
                index = certName.lastIndexOf(" - ",firstDot);
                if (index < 1) {
                    throw new PKIException("Invalid Certificate Name: " + certName);
                }
            }
            certName = certName.substring(0,index);
            D.log("certName: " + certName);
            String serverDN = m_ndsNamespace.getFullyTypedName(oe);
            server = npkiapi.getHostServerDN(serverDN);
            setServerDN(server);
            serverCert = npkiapi.getServerCertificates(server, certName, 1, notBefore, notAfter);
            // get the status
            Integer serverStatus = new Integer(npkiapi.getServerCertificateStatus(server,certName));
            // Only a status of exactly 3 leaves m_kmoEmpty untouched; any other value marks it
            // empty before the status text is built.
            if (3 != serverStatus.intValue()) {
                m_kmoEmpty = true;
            }
            status[0] = getKMOStatus(context, serverStatus);
        } catch (NPKI_Exception npki) {
            throw new PKIException(npki.getErrCode());
        }
        return serverCert;
    }

    private byte[] readCACertificate(TaskContext context, ObjectEntry oe,String[] status)
        throws PKIException {
        D.log("PublicKeyCertificatePage::readCACertificate");
        NPKIAPI_IM npkiapi = null;
        byte[] certificate = null;
        try {
            npkiapi = new NPKIAPI_IM(context,oe);
            String CADNKey = m_ndsNamespace.getFullyTypedName(oe);
            certificate = npkiapi.getCACertificates(CADNKey, 1, null, null);
            status[0] = getCAStatus(context);
        } catch (NPKI_Exception npki) {
            throw new PKIException(npki.getErrCode());
        }
        // Unlike readCertificate, which returns whatever the API gives, a null CA certificate
        // becomes an error here.
        if(null == certificate) {
            throw new PKIException("NPKIAPI Error: NULL Certificate");
        }
        return certificate;
    }
}

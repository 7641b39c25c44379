/*
 * Reads the certificate bytes and a status string for a trusted-root property page, choosing the
 * source by the directory object's class. A trusted root object yields the first value of its
 * certificate attribute, a key material object is resolved by parsing its name and querying the
 * host server through the native PKI API, and a certificate authority object is read through the
 * same API. The status is passed back through element 0 of the caller's array, and the key
 * material path also records the server DN and the m_kmoEmpty flag on the inherited page state.
 * The help file is likewise chosen by whether the page's object is key material.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.Enumeration;

public class TrustedRootCertificatePage extends CertificatePage
{
    public String getHelpFilename()
    {
        ObjectEntry object = m_nsObject.getObjectEntry();
        if (DirUtils.isOfType(object.getObjectType(), "NDSPKI:Key Material", true))
            return "PKI/cs_scert_troot.html";
        else
            return "PKI/cs_troot_pp.html";
    }

    protected byte[] readData(NSObject nsObject, TaskContext tc, String[] status) throws SPIException, PKIException
    {
        byte[] certificate = null;
        ObjectEntry oe = nsObject.getObjectEntry();
        // Set before the class checks, so it holds this value even when a read below throws.
        m_certificateType = "TrustedRootCertificate";
        if (DirUtils.isOfType(oe.getObjectType(), "NDSPKI:Trusted Root Object", true))
        {
            NDSObjectAttribute trustedRootAttr = (NDSObjectAttribute)nsObject
                    .getAttribute("NDSPKI:Trusted Root Certificate");
            if (trustedRootAttr == null)
            {
                throw MiscUtil.newException("ERR_CANT_READ_TRUSTED_ROOT_CERTIFICATE", tc);
            }
            
            // Only the first value component is used, and an attribute with no values fails with
            // the same message as a missing attribute.
            Enumeration trustedRootValues = trustedRootAttr.getValueComponents();
            if (trustedRootValues.hasMoreElements())
            {
                HexValue hexValue = (HexValue)trustedRootValues.nextElement();
                certificate = hexValue.getValue();
            }
            else
            {
                throw MiscUtil.newException("ERR_CANT_READ_TRUSTED_ROOT_CERTIFICATE", tc);
            }
            status[0] = getTRStatus(tc);
        }
        else if (DirUtils.isOfType(oe.getObjectType(), "NDSPKI:Key Material", true)) // servers
        {
            // The certificate type passed on to getServerCertificates is fixed at 2 for this page.
            certificate = readCertificate(tc, oe, 2, status);
        }
        else if (DirUtils.isOfType(oe.getObjectType(), "NDSPKI:Certificate Authority", true))
        {
            // No certificate type is passed here, and the status comes from getCAStatus instead of
            // the key material status.
            certificate = readCACertificate(tc, oe, status);
        }
        else
            throw new PKIException("Unhandled Class Type");

        return certificate;
    }

    /**
     * @param oe
     *            certificate object whose name has the format:
     *  [key material name] - [Nickname] such as:
     *  ExampleKM - test cert object
     * @param certType
     *            parameter val for getServerCertificates nativeapi call
     * @return certificate and status{}
     * @exception throws
     *                PKIException
     */
    private byte[] readCertificate(TaskContext tc, ObjectEntry oe, int certType, String[] status) throws PKIException
    {

        byte[] certificate = null;
        NPKIAPI_IM nativeAPI;

        int pos = 0;
        String certName;
        String kmName = null;
        Integer certStatus = new Integer(0);
        Integer certHandle = new Integer(0);

        certName = oe.getName();

        D.log("certName: " + certName);
        // Worked case: for "ExampleKM - test cert object", if findDotIndex returns below 1, the
        // search runs from the end and finds " - " at index 9, so kmName becomes "ExampleKM".
        pos =  MiscUtil.findDotIndex(certName);

        // the key material name is followed by " - ": search back from the dot, or from the end if there is none
        if (pos < 1)
            pos =  certName.lastIndexOf(" - ", certName.length() - 1);
        else
            pos =  certName.lastIndexOf(" - ", pos);
        
        // A separator at index 0 would leave an empty key material name, so it is rejected along
        // with a missing separator.
        if (pos < 1)
        {
            throw new PKIException("Invalid Certificate Name: " + certName);
        }
        kmName = certName.substring(0, pos);
        D.log("certName: " + kmName);
        try
        {
            nativeAPI = new NPKIAPI_IM(tc, oe);

            String serverDN = nativeAPI.getHostServerDN(m_ndsNamespace.getFullyTypedName(oe));
            // The resolved host server DN is recorded on the page before the certificate lookup,
            // so it is set even if a later native call fails.
            setServerDN(serverDN);

            nativeAPI.getServerCertificates(serverDN, kmName, certType, certStatus, certHandle);

            certificate = nativeAPI.chainCertInfo(certHandle);
            // Certificate status
            certStatus = new Integer(nativeAPI.getServerCertificateStatus(serverDN, kmName));

            // The flag is true for every status except 3.
            m_kmoEmpty = (3 != certStatus.intValue()) ? true : false;
        }
        catch (NPKI_Exception e)
        {
            // Native failures become a PKIException built from the error code through MiscUtil and
            // the task context, while the CA path below builds one from the code directly.
            throw MiscUtil.newException(e.getErrCode(), tc);
        }

        status[0] = getKMOStatus(tc, certStatus);
        return certificate;
    }

    private byte[] readCACertificate(TaskContext tc, ObjectEntry oe, String[] status) throws PKIException
    {
        byte[] certificate = null;
        NPKIAPI_IM nativeAPI;
        try
        {
            nativeAPI = new NPKIAPI_IM(tc, oe );
            // A null return is treated as an error, and the PKIException thrown for it is not
            // caught by the NPKI_Exception handler, so it reaches the caller unchanged.
            certificate = nativeAPI.getCACertificates(m_ndsNamespace.getFullyTypedName(oe), 1, null, null);
            if (certificate == null)
                throw new PKIException("NPKIAPI Error: NULL Certificate");
        }
        catch (NPKI_Exception e)
        {
            throw new PKIException(e.getErrCode());
        }

        // Certificate status
        status[0] = getCAStatus(tc);
        return certificate;
    }
}

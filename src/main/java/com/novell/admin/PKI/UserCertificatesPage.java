/*
 * Builds a property page that lists the certificates stored on a directory object and lets the
 * viewer delete one of them. show resolves the namespace and authenticated identity once, then
 * loads the certificates through the native PKI API into m_certList unless m_haveData says they
 * are already loaded, and always publishes the list as request attributes for the page to render.
 * cache runs on submit: a delete action removes the entry at the posted index, and either a delete
 * or a refresh request clears m_haveData so the next show reads from the directory again. Any
 * failure in either phase is reported as a PageException with a localized header and details.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKITx509;
import com.novell.security.japi.pki.NPKI_Exception;

import javax.servlet.http.HttpServletRequest;

/** UserCertificatesPage displays the certificate information of a user by 
 *  calling NPKIAPI.findUserCertificates.
 */

public final class UserCertificatesPage extends DirPropertyBookPage
{
    private AuthenticationBroker m_broker = null;
    private NDSNamespace m_ndsNamespace = null;
    private ObjectEntry m_userOE = null;
    /**
     * Cache flag: true once readData finished or found no certificate attribute, and cleared by a
     * delete or a refresh request.
     */
    private boolean m_haveData = false;
    private Integer m_numCerts = new Integer(0);
    private String m_userDN = null;
    /**
     * The positions here match the numbered request attributes set in setHTTData, which is how a
     * posted delete index maps back to a certificate.
     */
    private CertList[] m_certList = null;

    /**
     * Native error code that readData treats as the object having no certificates rather than as a
     * failure.
     */
    private static final int ERR_NO_SUCH_ATTRIBUTE = -603;

    public UserCertificatesPage()
    {
        super();
    }

    public void cache(PropertyPageContext context) throws PageException
    {
        String errString = null;
        D.log("cache: Begin");

        HttpServletRequest request = context.getRequest();
        try
        {
            // Handle the deletion of a certificate
            String action = request.getParameter("PKI.action");
            // Deletion only acts on a list that is currently loaded, so the posted index refers to
            // the entries last shown.
            if (m_haveData && null != m_certList && null != action && "DeleteCertificate".equals(action))
            {
                String Index = request.getParameter("PKI.Certificate.Index");
                if (null != Index)
                {
                    // A non-numeric index throws NumberFormatException, which the catch below
                    // turns into a PageException.
                    int index = Integer.parseInt(Index);
                    // An index outside the list is ignored without any error.
                    if (-1 < index && index < m_certList.length)
                    {
                        deleteCertificate(context, getDirPropertyBook().getNSObject(), index);
                        // Forces show to reload from the directory instead of relying on the
                        // locally trimmed array.
                        m_haveData = false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            D.log(e);
            errString = e.toString();
        }
        finally
        {
            // The error is raised from the finally block, so on failure the refresh check below is
            // never reached.
            if (MiscUtil.hasString(errString))
            {
                Object[] params =
                { errString, null };
                String header = StringUtil.getString("ERR_HEADER_USER_CERTIFICATES_PAGE", context);
                String details = StringUtil.getFormattedString("ERR_GENERIC_DETAILS", params, context);
                throw new PageException(header, details);
            }
        }
        // Check if we need to refresh the status of the certificates
        String refresh = request.getParameter("PKI.Data.Refresh");
        // Any capitalization of "true" triggers the reload.
        if (MiscUtil.hasString(refresh) && "true".equalsIgnoreCase(refresh))
            m_haveData = false;
    }

    public void show(PropertyPageContext context) throws PageException
    {
        String error = null;
        D.log("UserCertificatesPage::show");
        super.show(context);
        try
        {
            if (!m_haveData)
            {
                NSObject nsObject = getDirPropertyBook().getNSObject();
                // The namespace and the authenticated identity are looked up once and reused;
                // deleteCertificate and readData rely on m_ndsNamespace set here.
                if (null == m_broker || null == m_userOE)
                {
                    m_broker = context.getAuthenticationBroker();
                    ObjectEntry oe = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
                    if (null == oe)
                    {
                        throw MiscUtil.newException("ERR_CANT_GET_NAMESPACE", context);
                    }
                    m_ndsNamespace = (NDSNamespace)oe.getNamespace();

                    // The logged-in identity is used only for the version lookup in setHTTData,
                    // while the certificates are read from the page's own object.
                    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(oe);
                    if (null == m_userOE)
                    {
                        throw MiscUtil.newException("ERR_CANT_GET_USER_OE", context);
                    }
                }
                readData(context, nsObject);
            }
            // Runs on every show, cached or not, so the request always carries the current list.
            setHTTData(context);
        }
        catch (Exception e)
        {
            D.log(e);
            error = e.toString();
        }
        finally
        {
            if (MiscUtil.hasString(error))
            {
                Object[] params =
                { error, null };
                String header = StringUtil.getString("ERR_HEADER_USER_CERTIFICATES_PAGE", context);
                String details = StringUtil.getFormattedString("ERR_GENERIC_DETAILS", params, context);
                throw new PageException(header, details);
            }
        }
    }

    private void deleteCertificate(TaskContext context, NSObject nsObject, int index) throws PKIException
    {
        D.log("UserCertificatesPage::deleteCertificate");
        ObjectEntry oe = nsObject.getObjectEntry();
        // The fully typed name identifies the owner for the native delete, while readData queries
        // by the unrooted name.
        String userName = m_ndsNamespace.getFullyTypedName(oe);

        CertList[] certList = m_certList;
        byte[] cert = null;
        try
        {
            // Without a stored Base64 form the certificate bytes stay null and only the nickname
            // identifies the entry.
            if (null != m_certList[index].getBase64Certificate())
            {
                D.log("cert = Base64.decodeCert(m_certList[" + index + "].base64Certificate);");
                cert = Base64.decodeCert(m_certList[index].getBase64Certificate());
            }
            D.log("DELETE CERTIFICATE: " + index);
            D.log("\tNick: " + m_certList[index].getNickName());
            D.log("\tCert: " + m_certList[index].getBase64Certificate());
            NPKIAPI_IM nativeAPI = new NPKIAPI_IM(context, oe);
            nativeAPI.deleteUserCertificate(userName, m_certList[index].getNickName(), 0, cert);
            // The list is rebuilt only after the native delete succeeds; e.g. deleting index 1
            // from three entries leaves old entries 0 and 2 at positions 0 and 1.
            m_certList = new CertList[certList.length - 1];
            for (int i = 0; i < index; i++)
                m_certList[i] = certList[i];
            for (int i = index + 1; i < certList.length; i++)
                m_certList[i - 1] = certList[i];
        }
        catch (NPKI_Exception e)
        {
            D.log(e);
            throw new PKIException(e.getErrCode());
        }
    }

    private void readData(TaskContext context, NSObject nsObject) throws PKIException
    {
        D.log("readData: Begin");
        ObjectEntry oe = nsObject.getObjectEntry();
        try
        {
            NPKIAPI_IM nativeAPI = new NPKIAPI_IM(context, oe);

            String[] nickname;
            String[] subject;
            String[] issuer;
            Integer effectiveTime;
            Integer expirationTime;
            Integer retStatus = new Integer(0);
            Integer certStatus;
            String certKeyStatus;

            NPKITx509 cd = new NPKITx509();
            byte[] cert;
            D.log("m_userDN = m_ndsNamespace.getUnrootedName(oe);");
            m_userDN = m_ndsNamespace.getUnrootedName(oe);
            D.log("Calling nativeAPI.findUserCertificates");
            // The returned count sizes m_certList, and each index below it is then read with
            // userCertInfo.
            m_numCerts = new Integer(nativeAPI.findUserCertificates(m_userDN, null, null, 1, 0, 0, 0, new Integer(0)
                    .shortValue(), null, null, 0, 0, 0));
            m_certList = new CertList[m_numCerts.intValue()];
            D.log("m_numCerts = " + m_numCerts.intValue());

            for (int i = 0; i < m_numCerts.intValue(); i++)
            {
                nickname = new String[1];
                certStatus = new Integer(0);
                subject = new String[1];
                issuer = new String[1];
                effectiveTime = new Integer(0);
                expirationTime = new Integer(0);
                retStatus = new Integer(0);
                D.log("Calling nativeAPI.userCertInfo");
                // The nickname comes back in element 0 of the one-element array created for this
                // iteration.
                cert = nativeAPI.userCertInfo(i, nickname, certStatus, retStatus);
                try
                {
                    cd.decodeCertificate(cert, null, null, null, null, null, null, null, subject, issuer,
                            effectiveTime, expirationTime, null, null, null);

                }
                catch (NPKI_Exception e)
                {
                    // -1240: certificate is still pending
                    if (-1240 == e.getErrCode())
                    {
                        // Pending entries get placeholder subject, empty issuer and zero dates, so
                        // the list can still show them.
                        subject[0] = "pending";
                        issuer[0] = "";
                        effectiveTime = new Integer(0);
                        expirationTime = new Integer(0);
                    }
                    else
                    {
                        D.log(e);
                        // Any other decode error aborts the whole read, leaving m_haveData false
                        // so the next show tries again.
                        throw new PKIException(e.getErrCode());
                    }
                }

                D.log("m_certList[i] = new CertList");
                certKeyStatus = StringUtil.getString(Constants.KEY_PKI_CERT_HAS_PRIVATE_KEY[0], context);
                String privateKey = "true";
                // Both bits of the mask 6 must be set: a status of 6 or 7 selects the
                // no-private-key text, while 2 or 4 alone keeps the has-key text.
                if (6 == (certStatus.intValue() & 6))
                {
                    certKeyStatus = StringUtil.getString(Constants.KEY_PKI_CERT_NO_NDS_PRIVATE_KEY[0], context);
                    privateKey = "false";
                }
                // Dates are scaled by 1000 as long values before formatting, so a time of 1700 is
                // stored as "1700000" without int overflow.
                m_certList[i] = new CertList(nickname[0], issuer[0], CertificatePage.getCertStatus(context, certStatus),
                        certKeyStatus, privateKey, subject[0], Long.toString(effectiveTime.longValue() * 1000),
                        Long.toString(expirationTime.longValue() * 1000), Base64.encodeCert(cert));

            } // End for loop
            m_haveData = true;
        }
        catch (NPKI_Exception e)
        {
            // An object without the certificate attribute counts as loaded with an empty list, so
            // the page shows zero certificates instead of an error.
            if (ERR_NO_SUCH_ATTRIBUTE == e.getErrCode())
            {
                m_certList = new CertList[0];
                m_haveData = true;
            }
            else
            {
                D.log(e);
                throw new PKIException(e.getErrCode());
            }
        }
        D.log("readData: End");
    }

    private void setHTTData(TaskContext context)
    {
        HttpServletRequest request = context.getRequest();
        D.log("UserCertificatesPage::setHTTData");
        // Without loaded data nothing is published, not even the certificate count.
        if (!m_haveData)
        {
            D.log("!!!!!! In UserCertificatesPage::setHTTData() and m_haveData is false!!!!!");
            return;
        }
        // publish each certificate's fields as request attributes
        StringBuffer nextIdx = new StringBuffer(20);
        int count = 0;
        if (null != m_certList)
        {
            for (count = 0; count < m_certList.length; count++)
            {
                nextIdx.delete(0, nextIdx.length());
                // Each entry's fields go under "PKI.<index>.", e.g. "PKI.0.Nickname" for the first
                // certificate.
                nextIdx.append("PKI.").append(Integer.toString(count)).append(".");
                request.setAttribute(nextIdx.toString() + "Nickname", m_certList[count].getNickName());
                request.setAttribute(nextIdx.toString() + "Issuer", m_certList[count].getIssuer());
                request.setAttribute(nextIdx.toString() + "Status", m_certList[count].getStatus());
                request.setAttribute(nextIdx.toString() + "PrivateKey.Status", m_certList[count].getPrivatekeyStatus());
                request.setAttribute(nextIdx.toString() + "PrivateKey.Present", m_certList[count].getPrivateKeyPresent());
                request.setAttribute(nextIdx.toString() + "SubjectName", m_certList[count].getSubjectName());
                request.setAttribute(nextIdx.toString() + "EffectiveDate", m_certList[count].getEffectiveDate());
                request.setAttribute(nextIdx.toString() + "ExpirationDate", m_certList[count].getExpirationDate());
                request.setAttribute(nextIdx.toString() + "Certificate.Base64Certificate", m_certList[count]
                        .getBase64Certificate());
            }
        }
        // After the loop count equals the list length, or 0 when there is no list.
        request.setAttribute("PKI.NumCertificates", Integer.toString(count));
        request.setAttribute("PKI.FullyTyped.Name", m_userDN);
        try
        {
            NPKIAPI_IM nativeAPI = new NPKIAPI_IM(context, m_userOE);
            request.setAttribute("PKI.Version", MiscUtil.getCAServerVersion(nativeAPI).toString());
        }
        catch (NPKI_Exception e)
        {
            D.log(e);
            // A failed version query publishes "0" instead of failing the page.
            request.setAttribute("PKI.Version", "0");
        }
    }

    public boolean shouldShow(NSObject object, TaskContext task)
    {
        return MiscUtil.shouldPageShow(object, task);
    }

    /**
     * Immutable display record for one certificate, holding the values already localized and
     * formatted by readData, with the dates as decimal strings and the certificate in Base64.
     */
    private final static class CertList
    {

        private final String m_nickName;
        private final String m_issuer;
        private final String m_status;
        private final String m_privatekeyStatus;
        private final String m_privatekeyPresent;
        private final String m_subjectName;
        private final String m_effectiveDate;
        private final String m_expirationDate;
        private final String m_base64Certificate;

        CertList(String nickName, String issuer, String status, String privatekeyStatus, String privateKeyPresent,
                String subjectName, String effectiveDate, String expirationDate, String base64Certificate)
        {
            m_nickName = nickName;
            m_issuer = issuer;
            m_status = status;
            m_privatekeyStatus = privatekeyStatus;
            m_privatekeyPresent = privateKeyPresent;
            m_subjectName = subjectName;
            m_effectiveDate = effectiveDate;
            m_expirationDate = expirationDate;
            m_base64Certificate = base64Certificate;
        }

        private String getNickName()
        {
            return m_nickName;
        }

        private String getIssuer()
        {
            return m_issuer;
        }

        private String getStatus()
        {
            return m_status;
        }

        private String getPrivatekeyStatus()
        {
            return m_privatekeyStatus;
        }

        private String getPrivateKeyPresent()
        {
            return m_privatekeyPresent;
        }

        private String getSubjectName()
        {
            return m_subjectName;
        }

        private String getEffectiveDate()
        {
            return m_effectiveDate;
        }

        private String getExpirationDate()
        {
            return m_expirationDate;
        }

        private String getBase64Certificate()
        {
            return m_base64Certificate;
        }

    } //CertList

} //class UserCertificatesPage

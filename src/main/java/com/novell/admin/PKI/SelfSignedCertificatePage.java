/*
 * Supplies the certificate bytes for a page that shows an object's self-signed CA certificate,
 * fetched through NPKIAPI_IM by the object's fully typed name.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKI_Exception;

public class SelfSignedCertificatePage extends CertificatePage
{
        protected byte[] readData(NSObject theObj,
								TaskContext context, String[] statusStr)
                                throws SPIException, PKIException
        {
                byte[] data = null;

                ObjectEntry oe = theObj.getObjectEntry();

                try
                {
                        NPKIAPI_IM npki = new NPKIAPI_IM(context, oe);

                        // 16 requests the self-signed CA certificate
                        data = npki.getCACertificates(m_ndsNamespace.getFullyTypedName(oe),
                                        16, null, null);
						// statusStr is an out-parameter; only its first slot is written, and it
						// receives the CA status.
						statusStr[0] = getCAStatus(context);
                }
                catch(NPKI_Exception e)
                {
                    // NPKI errors are rethrown as the exception MiscUtil builds from the error
                    // code, which leaves m_certificateType unchanged.
                    throw MiscUtil.newException(e.getErrCode(), context);
                }

                m_certificateType = "SelfSignedCertificate";

                return data;
        }
}

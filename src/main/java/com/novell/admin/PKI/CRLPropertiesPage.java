/*
 * Shows the certificate revocation list stored on a directory object as a property page. On show,
 * the page resolves the authenticated identity and the object's names, then readData loads the CRL
 * bytes through readCRLData. It parses them with the standard X.509 CertificateFactory for the
 * header fields and walks the revoked entries with the NPKITcrl toolbox into CertInfo records.
 * setHTTData then copies the cached fields into request attributes under PKI.* keys. The
 * m_haveData flag links the calls: readData sets it at its end, setHTTData publishes nothing while
 * it is false, and cache clears it on a refresh request so the next show reads the directory
 * again.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIByteToHex;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKITcrl;
import com.novell.security.japi.pki.NPKI_Exception;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class CRLPropertiesPage extends DirPropertyBookPage
{
    private AuthenticationBroker  m_broker = null;
    private ObjectEntry            m_userOE;
    private NDSNamespace           m_ndsNamespace;
    /**
     * Cache flag that readData sets only when it runs to its end; while it is true, show reuses
     * the fields below instead of reading the directory again.
     */
    private boolean                m_haveData = false;
    private String                 m_issuerDN = "";
    private String                 m_dateIssued = "";
    private String                 m_nextUpdate = "";
    private String                 m_signatureAlgo = "";
    private String                 m_version = "";
    /**
     * Always "CRL" in this class and published as PKI.Certificate.Type.
     */
    private String                 m_certificateType = "CRL";
    private String                 m_fullyTypedName = "";
    private String                 m_objectDN = "";
    /**
     * Set to "true" once a CRL was parsed and to "false" when no CRL bytes or no parsed CRL exist;
     * it stays empty on a first read that fails before either point.
     */
    private String                 m_certAvailable = "";
    /**
     * Raw CRL bytes as read from the directory; the same buffer is parsed by CertificateFactory,
     * decoded by NPKITcrl and published Base64-encoded by setHTTData.
     */
    private byte[]                 m_crlData = null;
    /**
     * One record per revoked certificate; null when entry decoding failed, in which case no count
     * or per-entry attributes are published.
     */
    private CertInfo[]             m_revokedCertList = null;
    /**
     * Kept from show so that readData and translateReasonCode can look up localized strings.
     */
    private TaskContext           m_taskContext = null;
    

    public void cache(PropertyPageContext context) throws PageException
    {
        String refreshOp = context.getRequest().getParameter("PKI.Data.Refresh");

        // A refresh request only clears the cache flag; the next show rereads and reparses the
        // CRL, while the earlier field values stay until they are overwritten.
        if (MiscUtil.hasString(refreshOp) && 
            refreshOp.equalsIgnoreCase("true"))
        {
            m_haveData = false;
        }

    }


    public void show(PropertyPageContext thisContext) throws PageException
    {	
        String res = null;
        try
        {
            // The namespace lookup, the object DN and the fully typed name are resolved only once
            // per page instance, while m_broker or m_userOE is null. A refresh rereads the CRL but not these
            // values.
            if (!m_haveData)
            {
                m_taskContext = thisContext;

                NSObject nsObject = getDirPropertyBook().getNSObject();

                if (m_broker == null || m_userOE == null)
                {
                    m_broker = thisContext.getAuthenticationBroker();

                    // The broker hands back the namespace as an ObjectEntry, and both the
                    // namespace and the authenticated identity derived from it are needed before
                    // any name is resolved, so a null at either step aborts the page with a
                    // localized error.
                    ObjectEntry oe = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
                    if (oe == null)
                    {
                        throw MiscUtil.newException("ERR_CANT_GET_NAMESPACE", thisContext);
                    }
                    m_ndsNamespace = (NDSNamespace)oe.getNamespace();
                    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(oe);
                    if (m_userOE == null)
                    {
                        throw MiscUtil.newException("ERR_CANT_GET_USER_OE", thisContext);
                    }

                    ObjectEntry selectedObjectEntry = nsObject.getObjectEntry();
                    // The unrooted DN and the fully typed name of the selected object are
                    // published later as PKI.Object.DN and PKI.FullyTyped.Name.
                    m_objectDN = ((NDSNamespace)selectedObjectEntry.getObjectType().getNamespace()).
                        getUnrootedName(selectedObjectEntry);
                    m_fullyTypedName = ((NDSNamespace)selectedObjectEntry.getObjectType().getNamespace()).
                        getFullyTypedName(selectedObjectEntry);
                }

                try
                {
                    // I/O failures here are swallowed, so m_haveData stays false, setHTTData
                    // publishes nothing and the next show tries again. Certificate and CRL parse
                    // exceptions are not caught here and go to the outer handler instead.
                    readData(nsObject);
                }
                catch (java.io.FileNotFoundException fnfe)
                {
                }
                catch (java.io.IOException ioe)
                {
                }

            }

            setHTTData(thisContext);
        }
        catch (Exception e)
        {
            // Any failure, including the localized errors thrown above, is reduced to its text and
            // turned into a PageException in the finally block.
            res = e.toString();
        }
        finally
        {
            // res is non-empty only after an exception, so a normal pass leaves the finally block
            // without effect; the details string is formatted with the exception text as its first
            // argument and null as its second.
            if (MiscUtil.hasString(res))
            {
				Object[] extraInfo = new Object[2];
				extraInfo[0] = res;
				extraInfo[1] = null;

				String genericHeader = StringUtil.getString(
					"ERR_HEADER_CRL_PROPERTIES_PAGE", 
					thisContext);
					
				String genericDetails = StringUtil.getFormattedString(
					"ERR_GENERIC_DETAILS", 
					extraInfo, 
					thisContext);
				
				throw new PageException(
					genericHeader,
					genericDetails);
            }
        }

    }


    /**
     * determines visibility of this property page
     */
    public boolean shouldShow(NSObject aNSObject, TaskContext tContext)
    {
        return (MiscUtil.shouldPageShow(aNSObject, tContext));
    }


    /**
     * Returns the first stored CRL value, or null when the object holds none or reading the stream
     * failed. The certificateRevocationList fallback is tried only when the
     * ndspkiCertificateRevocationList attribute is absent, not when it is present with no values.
     */
    public static byte[] readCRLData(NSObject nsObject) 
    {
        StreamValue sv = null;
        InputStream dis = null;
        byte[] buffer = null;
        
        /* Read the data from ndspkiCertificateRevocationList first; if that
          attribute is not present, read from certificateRevocationList.*/
        ObjectAttribute crlAttr = 
            nsObject.getAttribute("ndspkiCertificateRevocationList");

        if (null != crlAttr)
        {
            Enumeration values = crlAttr.getValueComponents();

            if (values.hasMoreElements())
            {
                try
                {
                    sv = (StreamValue) values.nextElement();
                    dis = sv.getValue();
                    // The stream is read to its end. If read throws, no buffer is returned.
                    buffer = dis.readAllBytes();
                }
                catch (SPIException ex)
                {
                    D.log(ex);
                }
                catch (java.io.IOException ioe)
                {
                    D.log(ioe);
                }
                finally
                {
                    // The stream is closed whether or not reading succeeded; a close failure is
                    // only logged and does not discard a buffer already read.
                    if (dis != null)
                    {
                        try
                        {
                            dis.close();
                        }
                        catch (java.io.IOException closeEx)
                        {
                            D.log(closeEx);
                        }
                    }
                }
            }
        }
        else
        {
            crlAttr = 
                nsObject.getAttribute("certificateRevocationList");

            if (null != crlAttr)
            {
                Enumeration values = crlAttr.getValueComponents();

                if (values.hasMoreElements())
                {
                    // Only the first value is used, as with the stream attribute.
                    HexValue hv = (HexValue) values.nextElement();
                    buffer = hv.getValue();
                }
            }
        }

        return buffer;
    }


    private void readData(NSObject nsObject) 
        throws java.security.cert.CertificateException, 
               java.security.cert.CRLException, 
               java.io.IOException 
    {
        m_crlData = readCRLData(nsObject);

        // With no bytes nothing is parsed and only m_certAvailable changes; m_haveData is still
        // set at the end, so the empty state is cached too.
        if (null != m_crlData)
        {
            InputStream bais = new ByteArrayInputStream(m_crlData);
            // A malformed CRL makes generateCRL throw CRLException, which leaves this method
            // before m_haveData is set and is reported by show as a page error.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509CRL crl = (X509CRL)cf.generateCRL(bais);
            bais.close();

            if ( crl != null )
            {
                m_issuerDN       = crl.getIssuerDN().toString();
                m_dateIssued     = crl.getThisUpdate().toString();
                // nextUpdate is optional in a CRL, so a missing value becomes an empty string
                // rather than a null.
                m_nextUpdate     = (crl.getNextUpdate() != null) ? crl.getNextUpdate().toString() : "";
                m_signatureAlgo  = crl.getSigAlgName();
                // getVersion gives the X.509 CRL version number, for example 2 for a v2 CRL,
                // published as decimal text.
                m_version        = (new Integer(crl.getVersion())).toString();
                m_certAvailable  = "true";
                
                NPKITcrl toolbox;

                try 
                {
                    // NPKITcrl decodes the same raw bytes separately from the X509CRL above. The
                    // first decode call passes null for every output except the entry count, and
                    // entryInfo(j, ...) then reads each entry by index.
                    toolbox = new NPKITcrl();

                    Integer entriesCount = new Integer(0);
					
                    /* first find out the size of the list */
                    toolbox.decode(m_crlData, 
                        (byte[][])null, null, null, (byte[][])null, 
                        null, null, null, null, 
                        entriesCount, null);

                    /*set item count */
                    int certCount = entriesCount.intValue();
					
                    m_revokedCertList = new CertInfo[certCount];
					
                    /* view various forms of the entry data */
                    for ( int j=0; j<certCount; j++ ) 
                    {
                        // One-slot array used as an out parameter for the entry's serial number
                        // bytes.
                        byte[][] serialNumber = new byte[1][];
                        Integer revokeDate = new Integer(0);
                        // The reason and the invalidity date start as the localized not-provided
                        // text and change only if the toolbox supplies a value.
                        String reason = StringUtil.getString(
                            "PKI.CRLPropertiesPage.NotProvided", m_taskContext);
                        String invalidityDate = StringUtil.getString(
                            "PKI.CRLPropertiesPage.NotProvided", m_taskContext);
                        String invalidityDateProvided = new String("false");
                        
                        /* get serial number and date */
                        toolbox.entryInfo(j, serialNumber, revokeDate, new Integer(0));
                        
                        /* get reason */
                        try
                        {
                            // Called without an index, right after entryInfo for entry j; any
                            // exception keeps the default text.
                            int tempReasonInt = toolbox.reasonCodeInfo();
                            reason = translateReasonCode(tempReasonInt);
                        }
                        catch (Exception reasonException)
                        {
                            //leave the reason alone if the problem occurs.
                        }
                        
                        /* get invalidity date */
                        try
                        {
                            Integer tempInvalidityDate = new Integer(toolbox.invalidityDateInfo());
                            // The value is widened to long before the multiplication by 1000, so
                            // for example 1700000000 gives "1700000000000" instead of overflowing
                            // int.
                            invalidityDate = Long.toString(tempInvalidityDate.longValue() * 1000);
                            // Tells the page whether invalidityDate holds a number or the
                            // not-provided text.
                            invalidityDateProvided = new String("true");
                        }
                        catch (Exception invalidityDateException)
                        {
                            //leave the invalidity date info alone if the problem occurs.
                        }
                        
                        // The serial number bytes are rendered as a hex string over their full
                        // length.
                        String tempHexSerialNumber = PKIByteToHex.ByteToHexString(serialNumber[0], serialNumber[0].length);
                        String tempRevDate = Long.toString(revokeDate.longValue() * 1000);
                        m_revokedCertList[j] = new CertInfo(tempHexSerialNumber, tempRevDate, invalidityDate, invalidityDateProvided, reason);
                    }
                }
                catch (NPKI_Exception e)
                {
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    D.log("PKI exception thrown trying to decode CRL");
                    D.log(e.toString());
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    // On a decode failure only the revoked list is dropped; the header fields
                    // parsed above stay set and are still published.
                    m_revokedCertList = null;
                }
                catch (Exception e)
                {
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    D.log("exception thrown trying to decode CRL");
                    D.log(e.toString());
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    D.log("+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*+*");
                    m_revokedCertList = null;
                }
            }
            else
            {
                m_certAvailable = "false";
            }

        }
        else
        {
            //no CRL data is stored on the object.
            m_certAvailable = "false";
        }
        
        // note the cache flag            
        m_haveData = true;
    }
    
      
    private void setHTTData(TaskContext myTaskContext)
    {       
        HttpServletRequest httpservletrequest = myTaskContext.getRequest();

        // Nothing is published until readData has run to its end, which it does not when reading
        // or parsing threw.
        if ( !m_haveData )
        {
            D.log("!!!!!! In CRLPropertiesPage::setHTTData() and m_haveData is false!!!!!");
            return;
        }
           
        if ( m_certificateType != null )
        {
            httpservletrequest.setAttribute(
                "PKI.Certificate.Type",
                m_certificateType);               
        }

        if ( m_certAvailable != null )
        {
            httpservletrequest.setAttribute(
                "PKI.Certificate.Available",
                m_certAvailable);               
        }
        
        if ( m_issuerDN != null )
        {
            httpservletrequest.setAttribute(
                "PKI.Issuer.DN",
                m_issuerDN);               
        }
        
        if ( m_dateIssued != null )
        {
            httpservletrequest.setAttribute(
                "PKI.Date.Issued",
                m_dateIssued);               
        } 
          
        if ( m_nextUpdate != null )
        {
            httpservletrequest.setAttribute(
                "PKI.NextUpdate",
                m_nextUpdate);               
        } 
        
        if ( m_signatureAlgo != null )
        {
            httpservletrequest.setAttribute(
                "PKI.Signature.Algorithm",
                m_signatureAlgo);              
        } 

        if ( m_version != null )
        {
            httpservletrequest.setAttribute(
                "PKI.Version",
                m_version);              
        } 

        if ( m_fullyTypedName != null )
        {
            httpservletrequest.setAttribute(
                "PKI.FullyTyped.Name",
                m_fullyTypedName);              
        } 

        // The CRL is published Base64-encoded under the same key that CertificatePage uses for its
        // certificate.
        if ( null != m_crlData )
        {
            httpservletrequest.setAttribute(
                "PKI.Certificate.Base64Certificate",
                Base64.encodeCRL(m_crlData));              
        }

        if ( null != m_objectDN )
        {
            httpservletrequest.setAttribute(
                "PKI.Object.DN", 
                m_objectDN);
        }
        
        if ( m_revokedCertList != null )
        {
               
            // The count is published as text, followed by five attributes per entry keyed by
            // index: entry 0 gives PKI.0.SerialNumber, PKI.0.RevocationDate, PKI.0.InvalidityDate,
            // PKI.0.InvalidityDateProvided and PKI.0.Reason.
            httpservletrequest.setAttribute(
                "PKI.NumRevokedCertificates",
                "" + m_revokedCertList.length);     
                 
            for (int i = 0; i < m_revokedCertList.length; i++)
            {  
                String tt = "PKI." + i + ".";

                httpservletrequest.setAttribute(
                    tt + "SerialNumber",
                    m_revokedCertList[i].m_serialNumber);                        
                    
                httpservletrequest.setAttribute(
                    tt + "RevocationDate",
                    m_revokedCertList[i].m_revocationDate);                     
                    
                httpservletrequest.setAttribute(
                    tt + "InvalidityDate",
                    m_revokedCertList[i].m_invalidityDate);

                httpservletrequest.setAttribute(
                    tt + "InvalidityDateProvided",
                    m_revokedCertList[i].m_invalidityDateProvided);
                    
                httpservletrequest.setAttribute(
                    tt + "Reason",
                    m_revokedCertList[i].m_reason
                    );               
            }
        }
       }

    /**
     * Convert a revocation reason code to its localized text.
     * 
     * @param code   revocation reason code.
     * @return the localized reason text.
     */
    private String translateReasonCode(int code)
    {
    	String theReason = null;
        // The code is appended in decimal to form the resource key, so code 4 looks up
        // "PKI.RevokeReason.4", and StringUtil's result is returned unchanged.
        theReason = StringUtil.getString(
            "PKI.RevokeReason." + (new Integer(code)),
            m_taskContext);
        
        return theReason;
    }

    /**
     * Holds one revoked entry's values as strings ready to be set as request attributes; the dates
     * hold numbers multiplied by 1000 or the not-provided text.
     */
    private class CertInfo
    {
        public String m_serialNumber = null;
        public String m_revocationDate = null;
        public String m_invalidityDate = null;
        public String m_invalidityDateProvided = null;
        public String m_reason = null;

        CertInfo(
            String serialNumber, 
            String revocationDate, 
            String invalidityDate, 
            String invalidityDateProvided, 
            String reason)
        {
            m_serialNumber   = new String(serialNumber);
            m_revocationDate = new String(revocationDate);
            m_invalidityDate = new String(invalidityDate);
            m_invalidityDateProvided = new String(invalidityDateProvided);
            m_reason         = new String(reason);
        }
    }
}

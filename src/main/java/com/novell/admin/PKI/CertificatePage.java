/*
 * Provides the shared logic for property pages that show one certificate stored on a directory
 * object. Subclasses implement readData to return the raw certificate bytes and a status string in
 * kmoStatus[0]. show calls readData once per cache cycle, then either decodes the bytes with the
 * NPKITx509 toolbox into subject, issuer, dates and a Base64 copy, or marks the certificate empty
 * when m_kmoEmpty is set. setHTTData then publishes either the empty-object fields or the decoded
 * fields as PKI.* request attributes. The static helpers map status codes to localized text,
 * falling back to the second element of a constant pair, and derive a nickname from a DN.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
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

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public abstract class CertificatePage extends DirPropertyBookPage
{
    // instance variable
    protected String m_className = "";
    /**
     * Empty unless a subclass assigns it; published as PKI.Certificate.Type.
     */
    protected String m_certificateType = "";
    
    private AuthenticationBroker m_broker; 
    
    // namespace stuff
    NDSNamespace   m_ndsNamespace;
    private ObjectEntry            m_userOE;
    
    // cache
    private boolean                m_haveData;
    
    // data fields
    private String m_objectDN ="";
    /**
     * Set through setServerDN and published only when the object holds no certificate.
     */
    private String m_serverDN = "";
    private String m_subjectName = "";
    private String m_issuerName = "";
    private String m_effectiveDate = "";
    private String m_expirationDate = "";
    private String m_certificateStatus = "";
    private String m_base64Certificate = "";
    private String m_fullyTypedName = "";

    // flag used to show damaged cert
    private boolean m_emptyCert;
    /**
     * Set together with m_emptyCert when the object also has no Host Server value, which adds the
     * damaged flag and message to the page.
     */
    private boolean m_nonfunctionalCert;
    /**
     * Checked right after readData to choose between decoding and the empty state; being
     * protected, readData implementations can set it, and cache resets it to false on a refresh.
     */
    protected boolean m_kmoEmpty;
    /**
     * The object being shown, fetched again from the property book on every uncached show.
     */
    protected NSObject m_nsObject;
    

    protected void setServerDN(String serverDN)
    {
        this.m_serverDN = serverDN;
    }

    public void cache(PropertyPageContext context) throws PageException
    {
        String refreshOp = context.getRequest().getParameter("PKI.Data.Refresh");
        // A refresh resets the cache flag and all three state flags, so the next show calls
        // readData again and works out the empty and damaged state afresh.
        if (MiscUtil.hasString(refreshOp) && 
            "true".equalsIgnoreCase(refreshOp))
        {
            m_haveData = false;
            m_emptyCert = false;
            m_nonfunctionalCert = false;
            m_kmoEmpty = false;
        }
    }


    public void show(PropertyPageContext thisContext) throws PageException
    {	
        String res = null;
        try
        {
            if (!m_haveData)
            {
                byte[] certData;
                // One-slot out array that readData fills with the status string later passed on to
                // decodeCertificate.
                String[] kmoStatus = new String[1];

                m_nsObject = getDirPropertyBook().getNSObject();

                if (null == m_broker || null == m_userOE)
                {
                    m_broker = thisContext.getAuthenticationBroker();
                    
                    ObjectEntry oe = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
                    
                    if (null == oe)
                    {
                        throw MiscUtil.newException("ERR_CANT_GET_NAMESPACE", thisContext);
                    }
                    
                    m_ndsNamespace = (NDSNamespace)oe.getNamespace();
                    
                    m_userOE = m_ndsNamespace.getAuthenticatedIdentity(oe);
                    
                    if (null == m_userOE)
                    {
                        throw MiscUtil.newException("ERR_CANT_GET_USER_OE", thisContext);
                    }
                    
                    ObjectEntry selectedObjectEntry = m_nsObject.getObjectEntry();
                    m_objectDN = selectedObjectEntry.getObjectType().getNamespace().getUnrootedName(selectedObjectEntry);
                    m_fullyTypedName = ((NDSNamespace)selectedObjectEntry.getObjectType().getNamespace()).
                        getFullyTypedName(selectedObjectEntry);
                    // Like the two names above, the class name is computed only while the broker
                    // or identity is still unresolved.
                    m_className = selectedObjectEntry.getObjectType().getName();
                    
                }

                // The subclass supplies the raw bytes; an SPIException or PKIException from it
                // goes to the page error handler below.
                certData = readData(m_nsObject, thisContext, kmoStatus);
                // The cache flag is set before decoding, so if decodeCertificate throws, the error
                // is shown on this request and later show calls skip reading until a refresh.
                m_haveData = true;

                if (!m_kmoEmpty)
                {
                    m_emptyCert = false;
                    decodeCertificate(certData, kmoStatus[0], thisContext);
                }
                else
                {
                    m_emptyCert = true;
                    //the object holds no certificate.
                    if (0 == getHostServerDN(m_nsObject).length())
                    {
                        //no Host Server value is set.
                        m_nonfunctionalCert = true;                    
                    }
                }
            }

            setHTTData(thisContext);
        }
        catch (Exception e)
        {
            // Any failure becomes a PageException with the localized certificate-page header and
            // the exception text as its detail.
            res = e.toString();
        }
        finally
        {
            if (MiscUtil.hasString(res))
            {    
				Object[] extraInfo = new Object[2];
				extraInfo[0] = res;
				extraInfo[1] = null;

				String genericHeader = StringUtil.getString(
					"ERR_HEADER_CERTIFICATE_PAGE", 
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
    public boolean shouldShow(NSObject aObject, TaskContext tContext)
    {
        return (MiscUtil.shouldPageShow(aObject, tContext));
    }


	/**
	 * this method is called by base class methods to prepare data for rendering
	 * it must be implemented by a derived class
	 */
	protected abstract byte[] readData(NSObject object, TaskContext tc, String[] kmoStatus) 
		throws SPIException, PKIException;


    
    private void decodeCertificate(byte[] bytes, String kmoStatus, TaskContext tContext)
        throws PKIException
    {
        // A null buffer skips decoding and leaves the previously decoded fields in place.
        if (null != bytes && 0 <= bytes.length)
        {
            D.log("CertificatePage::decodeCertificate");
            D.log("certificate = " + bytes);
            D.log("certificate.length = " + bytes.length);
            
            NPKITx509 toolbox;

            try 
            {
                D.log("Calling NPKIT_x509 toolbox = new NPKIT_x509();");
                toolbox = new NPKITx509();
                D.log("NPKIT_x509 toolbox = new NPKIT_x509();");
                byte[][] nullBytesArrayOfArrays = null;
                
                String[] subjectName = new String[1];
                String[] issuerName  = new String[1];
                
                Integer effectiveDate = new Integer(0);
                Integer expirationDate = new Integer(0);

                // Only the subject, the issuer and the two validity dates are requested; every
                // other output slot is passed as null.
                toolbox.decodeCertificate(
                    bytes, 
                    nullBytesArrayOfArrays,
                    nullBytesArrayOfArrays,
                    nullBytesArrayOfArrays,
                    nullBytesArrayOfArrays,
                    nullBytesArrayOfArrays,
                    null,
                    null,
                    subjectName, 
                    issuerName, 
                    effectiveDate, 
                    expirationDate,
                    null,
                    null,
                    null );
                
                D.log("toolbox.decodeCertificate");
                m_subjectName = subjectName[0];
                m_issuerName  = issuerName[0]; 
                // The dates are widened to long before the multiplication by 1000, so for example
                // 1600000000 becomes "1600000000000".
                m_effectiveDate = Long.toString(effectiveDate.longValue() * 1000);
                m_expirationDate  = Long.toString(expirationDate.longValue() * 1000);
                m_base64Certificate = Base64.encodeCert(bytes);
                m_certificateStatus = kmoStatus;
            }
            catch (NPKI_Exception e)
            {

                D.log(e);
                // The toolbox error code is turned into a localized PKIException, which show
                // reports as a page error.
                throw MiscUtil.newException(e.getErrCode(), tContext);    
            }  
        }      
    }
     
    private void setHTTData(TaskContext myTaskContext)
    {       
        HttpServletRequest req = myTaskContext.getRequest();

        D.log("CertificatePage::setHTTData");

        // Nothing is published before the first read has completed.
        if ( !m_haveData )
        {
            D.log("!!!!!! In CertificatePage::setHTTData() and m_haveData is false!!!!!");
            return;
        }
        
        // These three attributes are set in both the empty and the decoded case.
        req.setAttribute("PKI.Certificate.Type", m_certificateType);               
        req.setAttribute("PKI.FullyTyped.Name", m_fullyTypedName);
        req.setAttribute("PKI.Class.Name", m_className);
          
        if (m_emptyCert)
        {
            req.setAttribute("PKI.Cert.Empty", "true");
            req.setAttribute("PKI.ServerDN", m_serverDN);
            req.setAttribute("PKI.Object.DN", m_objectDN);
            // The nickname comes from the object DN, for example "CN=Alpha - Beta" gives "Alpha".
            req.setAttribute("PKI.Certificate.Nickname", getNickname(m_objectDN));               

            if (m_nonfunctionalCert)
            {
                req.setAttribute(
                    "PKI.Cert.Damaged",
                    "true");               

                req.setAttribute(
                    "PKI.Cert.DamageInfo",
                    StringUtil.getString("HOST_SERVER_ATTRIBUTE_ERROR_MSG",
                    myTaskContext));
            }
        }   
        else
        {
            req.setAttribute("PKI.Subject.Name", m_subjectName);               
            req.setAttribute("PKI.Issuer.Name", m_issuerName);  
            req.setAttribute("PKI.Effective.Date", m_effectiveDate);
            req.setAttribute("PKI.Expiration.Date", m_expirationDate);
            req.setAttribute("PKI.Certificate.Status", m_certificateStatus);
            req.setAttribute("PKI.Certificate.Base64Certificate", m_base64Certificate);   
        }

        // set the CA server version
        try
        {
            // The CA server version is looked up for the authenticated identity; an NPKI_Exception
            // publishes "0" instead of failing the page.
            req.setAttribute(
                "PKI.Version", 
                MiscUtil.getCAServerVersion(myTaskContext, m_userOE));
        }
        catch (NPKI_Exception e)
        {
            req.setAttribute("PKI.Version", "0");
        }
    }

    
    /**
     * Bit patterns are tested from most to least specific. For example, 0x10005 matches the first
     * case. 0xD fails it because bit 0x10000 is clear, but it matches 0x9. 0x5 falls through to
     * the 0x4 test. 0x1 matches none of the three and maps to the invalid-status pair.
     */
    public static String getCertStatus(TaskContext ctx, int kmoStatus)
    {
        D.log("CertificatePage::getCertStatus");

        String theStatus = null;
        String[] keyValuePair;

        if ( (kmoStatus & 0x10005) == 0x10005 )
        {
            keyValuePair = Constants.KEY_PKI_CERT_ON_HOLD;
        }
        else if ( ( kmoStatus & 0x00009 ) == 0x00009 )
        {
            keyValuePair = Constants.KEY_PKI_CERT_CSR_PENDING;
        }
        else if ( ( kmoStatus & 0x00004 ) != 0 )
        {
            keyValuePair = Constants.KEY_PKI_CERT_NORMAL;
        }
        else
        {
            keyValuePair = Constants.KEY_PKI_KMO_INVALID_STATUS;
        }

        // Each constant pair holds a resource key first and fallback text second; the fallback is
        // used when StringUtil returns null for the key.
        theStatus = StringUtil.getString(keyValuePair[0], ctx);
        if (null == theStatus)
        {
            theStatus = keyValuePair[1];
        }

        return theStatus;

    }


    public static String getKMOStatus(TaskContext ctx, int kmoStatus)
    {
        D.log("CertificatePage::getKMOStatus");

        String theStatus = null;
        String[] keyValuePair;

        // Only the exact values 0 to 3 have their own pairs; any other value, including a negative
        // one, maps to the invalid-status pair.
        if (0 == kmoStatus)
        {
            keyValuePair = Constants.KEY_PKI_KMO_EMPTY;
        }
        else if (1 == kmoStatus)
        {
            keyValuePair = Constants.KEY_PKI_KMO_KMO_KEY_PAIR_PRESENT;
        }
        else if (2 == kmoStatus)
        {
            keyValuePair = Constants.KEY_PKI_KMO_TRUSTED_ROOT_PRESENT;
        }
        else if (3 == kmoStatus)
        {
            keyValuePair = Constants.KEY_PKI_KMO_CERTIFICATE_PRESENT;
        }
        else
        {
            keyValuePair = Constants.KEY_PKI_KMO_INVALID_STATUS;
        }

        theStatus = StringUtil.getString(keyValuePair[0], ctx);
        if (null == theStatus)
        {
            theStatus = keyValuePair[1];
        }

        return theStatus;
    }


    public static String getTRStatus(TaskContext ctx)
    {
        String theStatus = null;
        String[] keyValuePair;

        // Uses the same key-then-fallback lookup as above, with one fixed pair.
        keyValuePair = Constants.KEY_PKI_TR_STATUS;
        
        theStatus = StringUtil.getString(keyValuePair[0], ctx);
        if (null == theStatus)
        {
            theStatus = keyValuePair[1];
        }

        return theStatus;
    }


    public static String getCAStatus(TaskContext ctx)
    {
        String theStatus = null;
        String[] keyValuePair;

        keyValuePair = Constants.KEY_PKI_CA_STATUS;
        
        theStatus = StringUtil.getString(keyValuePair[0], ctx);
        if (null == theStatus)
        {
            theStatus = keyValuePair[1];
        }

        return theStatus;
    }


    /**
     * Keeps the text before the first " - " and then drops everything up to and including the
     * first "=": "CN=Alpha - Beta" becomes "CN=Alpha" and then "Alpha". An "=" at index 0 is not
     * stripped, because the test needs a positive index.
     */
    public static String getNickname(String distName)
    {
        int nameIdentifierIndex = distName.indexOf(" - ");
        String nickName = distName.substring(0,nameIdentifierIndex);

        int firstEqualsIndex = nickName.indexOf("=");
        if (0 < firstEqualsIndex)
        {
            nickName = nickName.substring(firstEqualsIndex + 1,nickName.length());
        }

        D.log("*******************************************");
        D.log("original  distName: " + distName);
        D.log("returning nickname: " + nickName);
        D.log("*******************************************");

        return nickName;
    }

    /**
     * Returns the first Host Server value as text, or an empty string when the attribute is absent
     * or holds no values.
     */
    private static String getHostServerDN(NSObject obj)
    {
        String hostServer = "";
        NDSObjectAttribute attr = (NDSObjectAttribute) obj.getAttribute("Host Server");
        if (null != attr)
        {
            Enumeration values =  attr.getValueComponents();
            if (values.hasMoreElements())
            {
                hostServer = ((ValueComponent) values.nextElement()).toString();
            }
        }

        return hostServer;

    }

}

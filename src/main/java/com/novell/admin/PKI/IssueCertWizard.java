/*
 * Runs a multi-page web wizard. The user uploads a Base64 certificate signing request and chooses
 * key usage, extended key usage, basic constraints, custom extension and validity settings. The
 * organizational CA then issues a certificate, which is written to a temp file and offered for
 * download. execute dispatches each request on the PKI.action parameter. For navigation it first
 * stores the posted fields of the current page in instance fields, then picks the next page from
 * the pressed button. It issues the certificate when moving Next into the save page and writes the
 * certificate file when entering the finish page. Finally it copies the stored fields back into
 * request attributes for the page template. All wizard state lives in this instance between
 * requests, and the main page's upload must come first, because decoding it fills the subject name
 * and the key algorithm and resets the defaults that the later pages show.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKIAPI;
import com.novell.security.japi.pki.NPKITcertificate;
import com.novell.security.japi.pki.NPKITverify;
import com.novell.security.japi.pki.NPKI_ASN1_Extensions;
import com.novell.security.japi.pki.NPKI_Exception;
import com.novell.security.japi.pki.NPKI_Extension;
import com.novell.webaccess.common.Browser;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every wizard choice is kept in instance fields, so a value entered on one page is only available
 * on a later request if the same instance handles it; the authentication fields are filled lazily
 * by execute.
 */
public class IssueCertWizard extends Task {

    /**
     * Filled by execute when the broker or the user entry is null; IssueCert,
     * initializeDefaultValues and getCAServerDN all depend on them being set.
     */
    private AuthenticationBroker m_broker = null;
    private NDSNamespace m_ndsNamespace = null;
    private ObjectEntry  m_userOE = null;

    /* fields for all panel */
    private String m_certificateType = "";

    /* fields for key panel */
    private String m_keySize = "";
    private String m_keyType = "";
    /**
     * Kept as the posted strings: IssueCert sets a key usage bit only when the value equals "true"
     * ignoring case, and initializeDefaultValues resets each of them to "false" after a new
     * upload.
     */
    private String m_keyUsageData = "";
    private String m_keyUsageKey = "";
    private String m_keyUsageDigital = "";
    private String m_keyUsageExtension = "";
    private String m_keyUsageCertSign = "";
    private String m_keyUsageCRLSign = "";
    private String m_keyAllow = "";
    /**
     * Base64 text of the uploaded request after Base64.processBase64File; IssueCert sends it as
     * its byte form followed by one zero byte.
     */
    private String m_csrData = "";

    /**
     * Bytes returned by api.certInfo after a successful issue and null before that; both the
     * finish-page file and the download body are built from this array.
     */
    private byte[] m_certificateData;

    /* fields for parms panel */
    private String m_subjectName = "";
    private String m_validityPeriod = "";
    /**
     * Times in milliseconds since the epoch; IssueCert divides them by ONE_THOUSAND to get the
     * seconds passed to the CA, while m_maxExpirationDate is only handed to the parameters page.
     */
    private long m_effectiveDate = 0;
    private long m_expirationDate = 0;
    private long m_maxExpirationDate = 0;

    /* fields for save cert panel */
    private String m_saveToFormat = "";

    /* fields for finish panel */
    private String m_exportedFile = "";
    /**
     * Bare file name used as the download name and as the finish-page FILE_NAME entry, while
     * m_exportedFile holds the separator-led subpath under WEB-INF/temp.
     */
    private String m_exportedFileSN = "";
    /**
     * Passed to decodeCSR when a request is uploaded and later passed unchanged to
     * generateCertificateFromCSR.
     */
    private Integer m_keyAlgorithm = new Integer(0);
    /**
     * Absolute path of the web application home, set once in execute; createFullPath prefixes
     * every subpath with it.
     */
    private String m_absolutePath = "";
    /**
     * Read from the file.separator system property; createSubPath uses a backslash if it is null.
     */
    private String m_fileSep;

    // Variables for basic constraint panel
    private String m_basicConstraintsType = "";
    /**
     * Posted strings of the constraints page; initializeDefaultValues sets both types to
     * "Unspecified" and the path length to null.
     */
    private String m_pathLengthType = "";
    private String m_pathLength = "";
    private boolean m_basicCrit = false;

    // Custom Extensions, filename and byte array
    private List m_customExtensions = new ArrayList(10);

    // Variables for Extended Key Usage panel
    private boolean m_includeExtendedKeyUsage = true;
    /**
     * The constructor replaces this with "Custom", and the key page replaces it with the posted
     * PKI.ExtKeyUsage.Type, which is null when that field is not posted.
     */
    private String m_extendedKeyUsageType = "Server"; // "Any" selects any usage, otherwise the individual flags apply
    private boolean m_extKeyUsage_ServerAuth = true;
    private boolean m_extKeyUsage_UserAuth = false;
    private boolean m_extKeyUsage_CodeSigning = false;
    private boolean m_extKeyUsage_EMailProtection = false;
    private boolean m_extKeyUsage_TimeStamping = false;
    private boolean m_extKeyUsage_OCSPSigning = false;
    /**
     * Only read by checkExtendedKeyUsage when the type is not "Any".
     */
    private boolean m_extKeyUsage_MakeCritical = false;

    /***** Static constants *********************************************/
    private static final long ONE_THOUSAND = 1000;
    /**
     * Subtracted from the CA's valid-until time so the latest offered expiration lies one minute
     * before it.
     */
    private static final long SECONDS_PER_MINUTE = 60;


    /**
     * Sets the same values as the field initializers, except that the extended key usage type
     * becomes "Custom" and the file separator is read from the system property.
     */
    public IssueCertWizard()
    {
        m_broker = null;
        m_ndsNamespace = null;
        m_userOE = null;


        m_certificateType = "";

        m_keySize = "";
        m_keyType = "";
        m_keyUsageData = "";
        m_keyUsageKey = "";
        m_keyUsageDigital = "";
        m_keyUsageExtension = "";
        m_keyUsageCertSign = "";
        m_keyUsageCRLSign = "";
        m_keyAllow = "";
        m_csrData = "";

        m_certificateData = null;

        m_subjectName = "";
        m_validityPeriod = "";
        m_effectiveDate = 0;
        m_expirationDate = 0;
        m_maxExpirationDate = 0;

        m_saveToFormat = "";

        m_exportedFile = "";
        m_exportedFileSN = "";

        m_keyAlgorithm = new Integer(0);

        m_absolutePath = "";

        // basic constraints
        m_basicConstraintsType = "";
        m_pathLengthType = "";
        m_pathLength = "";
        m_basicCrit = false;
        m_customExtensions = new ArrayList(10);

        m_fileSep = System.getProperty("file.separator");

        m_includeExtendedKeyUsage = true;
        m_extendedKeyUsageType = "Custom";
        m_extKeyUsage_ServerAuth = true;
        m_extKeyUsage_UserAuth = false;
        m_extKeyUsage_CodeSigning = false;
        m_extKeyUsage_EMailProtection = false;
        m_extKeyUsage_TimeStamping = false;
        m_extKeyUsage_OCSPSigning = false;
        m_extKeyUsage_MakeCritical = false;
    }

    /**
     * Handles one request and returns the result the framework sees. A request without PKI.action
     * returns true and changes nothing. Exceptions thrown inside the outer try are turned into an
     * error message registered on the context, and the result then keeps the value it had reached
     * before the exception, which is false if nothing had set it.
     */
    public boolean execute(TaskContext context, java.util.Properties properties)
    {
        boolean result = false;
        HttpServletRequest request = context.getRequest();
        String action = null;
        String panelID = null;
        String buttonPressed = null;
        String mergeFile = null;
        String errorMsg = null;

        try
        {
            // Runs on the first request and on any later request where an earlier lookup failed;
            // if the namespace entry or the authenticated user cannot be found it returns false
            // without registering an error message.
            if( null == m_broker || null == m_userOE )
            {
                m_broker = context.getAuthenticationBroker();
                ObjectEntry m_ndsNamespaceOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
                if(null == m_ndsNamespaceOE)
                {
                    return false;
                }

            m_ndsNamespace = (NDSNamespace)m_ndsNamespaceOE.getNamespace();
            m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_ndsNamespaceOE);
            if(null == m_userOE)
            {
                return false;
            }
            // Stored for createFullPath, which builds the absolute path of the exported
            // certificate file.
            m_absolutePath = context.getWebappHome().getAbsolutePath();
        }

        action = request.getParameter("PKI.action");
        if(null != action)
        {
            // Starting the wizard only records the certificate type; a request without that
            // parameter is logged and returns false.
            if( "InvokeWizard".equalsIgnoreCase( action ) )
            {
                // Get certificate type
                m_certificateType = request.getParameter("PKI.Certificate.Type");
                if(null == m_certificateType)
                {
                    D.log("_____!!!!-----> No certificate type specified. ");
                    return false;
                }
                result = true;
            }
            else if( "DoNothing".equalsIgnoreCase( action ) )
            {
                result = true;
            }
            else if( "HandleNavigation".equalsIgnoreCase( action ) )
            {
                boolean error = false;

                // The hidden panel ID names the page whose fields were posted; those fields must
                // be saved before the next page is chosen, because issuing the certificate and
                // rendering the next page both read the saved fields.
                panelID = getCurrentPageId(context);
                try
                {
                    saveDataFromCurrentPage(context, panelID);
                }
                catch (PKIException pkiEx)
                {
                    error = true;
                    result = false;

                    // Codes from -1201 down to -1270 inclusive get the generic exception message;
                    // all others get the request-decoding message with the code as its argument.
                    // For example, -1240, which saveDataFromCurrentPage throws when decoding
                    // fails, lies in the range and gets the generic message.
                    if (-1201 >= pkiEx.getErrCode() &&
                        -1270 <= pkiEx.getErrCode())
                    {
                        Object args[] = {null, null};
                        args[0] = pkiEx.toString();
                        MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
                    }
                    else
                    {
                        Integer errCode = new Integer(pkiEx.getErrCode());
                        Object args[] = {errCode.toString(), null};
                        MiscUtil.setErrorMsg("CSR_DECODE_ERROR_TITLE", "CSR_DECODE_ERROR_MSG", args, context);
                    }
                }

                // Only PKIException is caught above; I/O or number-parsing failures from
                // saveDataFromCurrentPage go to the outer catch, which skips the rest of this
                // block.
                if (!error)
                {
                    // now find out which button they pressed
                    buttonPressed = getButtonPressed(context);

                    // Finish does not compute a next page; it only switches the merge template to
                    // the results template.
                    if("WizPB_Finish".equalsIgnoreCase(buttonPressed))
                    {
                        result = true;
                        eMFrameUtils.setMergeTemplate(context, "PKI.HandleFinishResults");
                    }
                    else
                    {
                        // Anything but finish we assume success and continue on.
                        result = true;
                        // figure out which page we are going to 
                        panelID = getNewPageId(panelID, buttonPressed);
                        // The certificate is issued only on Next from the parameters page, so
                        // going Back and then Next again issues it again. A failure returns false
                        // at once, with the message already set by IssueCert, and also skips
                        // setting the certificate type attribute below.
                        if ( "PKI.CreateCertWizSaveCertPg".equalsIgnoreCase( panelID ) && "WizPB_Next".equalsIgnoreCase( buttonPressed ) )
                        {
                            // Issue the certificate before showing the save page; stop if that fails
                            result = IssueCert(context);
                            if (false == result)
                            {
                                return false;
                            }
                        }

                        // so the next mergeFile will render the next page correctly, based on the corresponding
                        // data retrieved from saveDataFromCurrentPage()
                        mergeFile = getMergeFile(panelID);
                        eMFrameUtils.setMergeTemplate(context, mergeFile);
    
                        // get the data for the next panel
                        readDataForPage(context, panelID);
    
                        // populate HTTP with data for the next panel, m_mergeFile
                        setHTTDataForPage(context, panelID);
                    }
                }
            }
            else if( "AddCustomExtension".equalsIgnoreCase( action ) )
            {
                try
                {
                    // A failing upload is logged and reported through errorMsg, and result stays
                    // false; the CloseWindow attribute is set in both outcomes.
                    result = addCustomExtension(request);
                }
                catch (Exception e)
                {
                    D.log(e);
                    errorMsg = e.toString();
                }
                request.setAttribute("CloseWindow", "true");
            } 
            else if( "DeleteCustomExtension".equalsIgnoreCase( action ) )
            {
                // Removes the selected indices from the custom extension list and then re-renders
                // the current page's attributes from the shortened list.
                panelID = getCurrentPageId( context );
                result = removeCustomExtension(context, request);
                setHTTDataForPage(context, panelID);
            }
            else if( "RefreshPage".equals(action) )
            {
                panelID = getCurrentPageId( context );
                result = true;
                setHTTDataForPage(context, panelID);
            }
            else if( "download".equals(action) )
            {
                // The certificate bytes are written directly to the response, so this returns at
                // once and skips the attribute and error-message handling below.
                String mimeType = request.getParameter("mimetype");
                Browser browser = Browser.getInstance(request);
                result =  doDownload(context, context.getResponse(), browser, mimeType);
                return result; //Cannot write anymore
            }
            else 
            {
                // An unrecognized action returns false without registering any message.
                result = false;
                // Should never get here
            }
        }
        else
        {
            result = true;
        }
        
        // store this so we can find it again on the next request.
        if( null != m_certificateType )
        {
            // Set again as a request attribute on every request that reaches this point with a
            // non-null type.
            request.setAttribute("PKI.Certificate.Type", m_certificateType);
        }

        } catch (Exception e)
        {
            errorMsg = e.toString();
        }

        if(MiscUtil.hasString(errorMsg))
        {
            Object args[] = {errorMsg, null};
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
        }

        return result;
    }

    /**
     * Builds each input of the CA call from the stored fields: the key usage bits, the extension
     * collection, the validity in seconds, basic constraints, the CSR bytes with a terminating
     * zero and the CA server DN. It then calls generateCertificateFromCSR and keeps certInfo as
     * m_certificateData. Any exception registers the generic error message and returns false,
     * leaving m_certificateData as it was.
     */
    private boolean IssueCert(TaskContext context)
    {
        boolean result = true;


        try
        {
            NPKIAPI_IM api = new NPKIAPI_IM(context, m_userOE);

            // Build key usage flag
            short keyUsage = 0;
            // Each chosen usage ORs in its bit. For example, choosing data and digital gives
            // 0x1000 | 0x8000 = 0x9000, which in a short is the negative value -28672.
            if ((null != m_keyUsageData) && (m_keyUsageData.equalsIgnoreCase("true")))
            {
                keyUsage |= 0x1000; 
            }
            if ((null != m_keyUsageKey) && (m_keyUsageKey.equalsIgnoreCase("true")))
            {
                keyUsage |= 0x2000; 
            }
            if ((null != m_keyUsageDigital) && (m_keyUsageDigital.equalsIgnoreCase("true")))
            {
                keyUsage |= 0x8000; 
            }
            if ((null != m_keyUsageCertSign) && (m_keyUsageCertSign.equalsIgnoreCase("true")))
            {
                keyUsage |= 0x0400; 
            }
            if ((null != m_keyUsageCRLSign) && (m_keyUsageCRLSign.equalsIgnoreCase("true")))
            {
                keyUsage |= 0x0200; 
            }
            NPKI_Extension keyUsageExt = null;
            // When no usage was chosen, no key usage extension is passed, rather than one with
            // zero bits.
            if (0 == keyUsage)
            {
                keyUsageExt = null;
            }
            else
            {
                keyUsageExt = new NPKI_Extension(0, keyUsage);
            }

            NPKI_ASN1_Extensions exD = null;
            try 
            {
                exD = new NPKI_ASN1_Extensions();


                // Each uploaded extension file is passed through as raw bytes wrapped in
                // NPKI_Extension(0, bytes), in the order the files were added.
                if (0 != m_customExtensions.size())
                {
                    CustomExtension ext;
                    for (int i = 0; i < m_customExtensions.size(); i++)
                    {
                        ext = (CustomExtension)m_customExtensions.get(i);
                        NPKI_Extension exDirect = new NPKI_Extension(0, ext.m_extension);
                        exD.addExtension(exDirect);
                    }
                }

                // The extended key usage extension, when included and encoded without error, is
                // appended after the custom extensions.
                checkExtendedKeyUsage(exD);

                // An empty collection is replaced by null, so the CA call receives either at least
                // one extension or null.
                if (0 == exD.getNumberOfExtensions())
                {
                    exD = null;
                }
            } 
            catch (IOException e)
            {
                D.log(e);
                throw e;
            }

            int options = 0;


            // Converts milliseconds to whole seconds; the later cast to int keeps the value only
            // up to 2,147,483,647 seconds.
            long effectiveSeconds = (m_effectiveDate / ONE_THOUSAND);
            long expirationSeconds = (m_expirationDate / ONE_THOUSAND);


            // Build basic extension
            NPKI_Extension basicConstraints = null;
            {
                int basicFlags = 0;
                int pathLen = -1;


                // Constraints are built for every type other than "Unspecified", including a null
                // type. For example, "Certificate Authority" with the critical box checked and
                // path length "2" gives flags 0x100 | 2 = 0x102 and NPKI_Extension(0x102, 2). A
                // null or non-numeric path length leaves pathLen at -1 and uses the flags-only
                // constructor.
                if (!"Unspecified".equalsIgnoreCase(m_basicConstraintsType))
                {
                    if (null != m_pathLength)
                    {
                        try
                        {
                            pathLen = Integer.parseInt(m_pathLength);
                        }
                        catch (Exception e)
                        {
                            D.log(e);
                            pathLen = -1;
                        }
                    } 

                    if ("Certificate Authority".equalsIgnoreCase(m_basicConstraintsType))
                    {
                        basicFlags |= 0x100;
                    }

                    if (m_basicCrit)
                    {
                        basicFlags |= 2;
                    }

                    if (-1 == pathLen)
                    {
                        basicConstraints = new NPKI_Extension(basicFlags);
                    }
                    else 
                    {
                        basicConstraints = new NPKI_Extension(basicFlags, pathLen);    
                    }
                }
            } 

            //m_csrData is a base64 string and needs to be a byte array
            ByteArrayOutputStream csrdata = new ByteArrayOutputStream();

            //terminate the CSR data with a NUL byte
            csrdata.write(m_csrData.getBytes());
            csrdata.write(0);

            //get the CA server DN; the subject name must start with a period
            String selectedCA = getCAServerDN(api);
            if (! m_subjectName.startsWith(".") ) {
                m_subjectName = "." + m_subjectName;
            }
            api.generateCertificateFromCSR( selectedCA, 
                                            csrdata.toByteArray(),
                                            m_subjectName,
                                            m_keyAlgorithm,
                                            options,
                                            (int)effectiveSeconds,
                                            (int)expirationSeconds,
                                            keyUsageExt, 
                                            basicConstraints,
                                            null, 
                                            null, 
                                            exD);
            m_certificateData = api.certInfo();

            D.log("DEBUG DEBUG DEBUG ------------------------------------------");
            D.log("Succesfully issued certificate");
            D.log("m_certificateData: "+m_certificateData);
            D.log("DEBUG DEBUG DEBUG ------------------------------------------");
        }
        catch (Exception e)
        {
            Object args[] = {e.toString(), null};
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, context);
            result = false;
        }
        return result;
    }

    /**
     * Does nothing unless the extended key usage box was included. "Any" sets flag 1 alone and
     * leaves critical at 0; any other type, including null, ORs the chosen purposes. For example,
     * server plus e-mail plus critical gives flags 2 | 0x10 = 0x12 with critical 1. NPKI, I/O and
     * null-pointer exceptions are only logged, so the certificate can then be issued without this
     * extension.
     */
    private void checkExtendedKeyUsage(NPKI_ASN1_Extensions exD)
    {
        if (m_includeExtendedKeyUsage)
        {
            try
            {
                NPKITcertificate direct = new NPKITcertificate();
                byte[][] extData = new byte[1][];
                int flags = 0;
                int critical = 0;
                if ("Any".equals(m_extendedKeyUsageType))
                {
                    flags = 1;
                }
                else
                {
                    if (m_extKeyUsage_ServerAuth)
                        flags |= 2;
                    if (m_extKeyUsage_UserAuth)
                        flags |= 4;
                    if (m_extKeyUsage_CodeSigning)
                        flags |= 8;
                    if (m_extKeyUsage_EMailProtection)
                        flags |= 0x10;
                    if (m_extKeyUsage_TimeStamping)
                        flags |= 0x20;
                    if (m_extKeyUsage_OCSPSigning)
                        flags |= 0x40;
                    if (m_extKeyUsage_MakeCritical)
                        critical = 1;
                }
                // The encoder fills the one-slot extData array, and its single element becomes the
                // extension's raw bytes.
                direct.createContext();
                direct.encodeExtendedKeyUsageExtension(flags, critical, extData);
                NPKI_Extension ext = new NPKI_Extension(0, extData[0]);
                exD.addExtension(ext);
            } 
            catch (NPKI_Exception e)
            {
                D.log(e);
            }
            catch (IOException e)
            {
                D.log(e);
            }
            catch (NullPointerException e)
            {
                D.log(e);
            }
        }
    }

    /**
     * Reads the whole uploaded temp file, deletes it and appends the bytes under the posted file
     * name. The same file may be added twice, and an IOException reaches the AddCustomExtension
     * catch in execute.
     */
    private boolean addCustomExtension(HttpServletRequest request) throws IOException 
    {
        String filename = request.getParameter("PKI.CustomExtension.Filename");
        String tempFile = MiscUtil.getUploadedFile(request, "PKI.CustomExtension.Filename.tempFile");
        byte[] extData = MiscUtil.readByteFile(tempFile);
        MiscUtil.deleteFile(tempFile);
        CustomExtension customExtension = new CustomExtension(filename, extData);
        m_customExtensions.add(customExtension);
        return true;
    }

    /**
     * Removes the list entries whose indices are in the packed PKI.IndexList value, and returns
     * true even when nothing was selected. Removing from the last index backwards keeps the lower
     * indices valid when the unpacked indices are ascending. For example, [a, b, c] with "0" and
     * "2" removes index 2 and then index 0, leaving [b]; removing forwards would remove index 0
     * first and then find index 2 past the end. A non-numeric index throws NumberFormatException
     * to execute's outer catch.
     */
    private boolean removeCustomExtension(TaskContext context, HttpServletRequest request)
    {
        String selExtens = request.getParameter("PKI.IndexList");
        if(null != selExtens && 0 < selExtens.length())
        {
            String toRemove[] = eMFrameUtils.unpack(selExtens, context);
            for( int i=toRemove.length-1; 0<=i; i--)
            {
                // remove them start with the end of the list and work backward.
                m_customExtensions.remove(Integer.valueOf(toRemove[i]).intValue());
            }
        }
        return true;
    }

    /**
     * Publishes one finish-page row as a pair of request attributes. For example, index 1 sets
     * "PKI.Parameter.1.Name" to the localized text for key and "PKI.Parameter.1.Value" to val.
     */
    private static void addParam(TaskContext context, String key, String val, int index)
    {
        HttpServletRequest request = context.getRequest();
        String niceKey = StringUtil.getString(key, context);
        StringBuffer paramName = new StringBuffer("PKI.Parameter");
        paramName.append('.');
        paramName.append(index);
        paramName.append(".Name");
        request.setAttribute(paramName.toString(), niceKey);
        paramName = new StringBuffer("PKI.Parameter");
        paramName.append('.');
        paramName.append(index);
        paramName.append(".Value");
        request.setAttribute(paramName.toString(), val);
    }

    /**
     * Returns the navigation button name from the hidden field, or null when that field is not
     * posted.
     */
    private static String getButtonPressed(TaskContext context)
    {
        HttpServletRequest request = context.getRequest();
        return request.getParameter( "Wiz_Hidden_PB_Navigation" );
    }

    // helper function to find out which page we are on.
    // this is needed if you have more than one page per plug-in.
    private static String getCurrentPageId(TaskContext context)
    {
        HttpServletRequest request = context.getRequest();
        return request.getParameter( "Wiz_Hidden_PanelID" );
    }

    /**
     * Templates are named by their page IDs, so the page ID is returned unchanged.
     */
    private static String getMergeFile( String newPageId )
    {
        // now pick the proper merge file template
        return newPageId;
    }


    // returns the page that follows the current page for the pressed button,
    // or the unknown page if there is no such transition
    private static String getNewPageId(String currentPageId, String buttonPressed)
    {
        String newPageId = "PKI.UnknownPage";

        // For example, the main page moves to the key page whatever button was pressed, and the
        // finish page always leads back to the save page. A null or unrecognized page ID, or any
        // button other than Next or Back on the middle pages, yields "PKI.UnknownPage".
        if ( "PKI.CreateCertWizMainPg".equalsIgnoreCase( currentPageId ) )
        {
            newPageId = "PKI.CreateCertWizKeyPg";
        } 
        else if ( "PKI.CreateCertWizKeyPg".equalsIgnoreCase( currentPageId ) ) 
        {
            if( "WizPB_Next".equalsIgnoreCase( buttonPressed ) ) 
            {
                newPageId = "PKI.CreateCertWizConstraintsPg";
            }
            else if( "WizPB_Back".equalsIgnoreCase( buttonPressed ) )
            {
                newPageId = "PKI.CreateCertWizMainPg";
            }
        }
        else if ( "PKI.CreateCertWizConstraintsPg".equalsIgnoreCase( currentPageId ) )
        {
            if( "WizPB_Next".equalsIgnoreCase( buttonPressed ) )
            {
                newPageId = "PKI.CreateCertWizParmsPg";
            } 
            else if( "WizPB_Back".equalsIgnoreCase( buttonPressed ) ) 
            {
                newPageId = "PKI.CreateCertWizKeyPg";
            }
        } 
        else if ( "PKI.CreateCertWizParmsPg".equalsIgnoreCase( currentPageId ) )
        {
            if( "WizPB_Next".equalsIgnoreCase( buttonPressed ) )
            {
                newPageId = "PKI.CreateCertWizSaveCertPg";
            } 
            else if( "WizPB_Back".equalsIgnoreCase( buttonPressed ) ) 
            {
                newPageId = "PKI.CreateCertWizConstraintsPg";
            }
        } 
        else if( "PKI.CreateCertWizSaveCertPg".equalsIgnoreCase( currentPageId ) )
        {
            if( "WizPB_Next".equalsIgnoreCase( buttonPressed ) )
            {
                newPageId = "PKI.CreateCertWizFinishPg";
            }
            else if( "WizPB_Back".equalsIgnoreCase( buttonPressed ) ) 
            {
                newPageId = "PKI.CreateCertWizParmsPg";
            }
        } 
        else if ( "PKI.CreateCertWizFinishPg".equalsIgnoreCase( currentPageId ) )
        {
            newPageId = "PKI.CreateCertWizSaveCertPg"; 
        }
        
        return newPageId;
    }

    /**
     * Acts only when entering the finish page. It writes the certificate under WEB-INF/temp as
     * Base64 text when the format is "Base64", and as raw bytes for any other format, including
     * null. It then adds the subpath to the dev.DownloadableFiles vector. An I/O failure is only
     * logged and the path is still added; a missing vector attribute makes add throw into
     * execute's outer catch.
     */
    private void readDataForPage(TaskContext context, String newPageId)
    {
        if ( "PKI.CreateCertWizFinishPg".equalsIgnoreCase( newPageId ) )
        {
            try 
            {
                if(null != m_saveToFormat && "Base64".equalsIgnoreCase(m_saveToFormat))
                {
                    m_exportedFile = createSubPath(context, "IssuedCertificate.b64");
                    m_exportedFileSN = "IssuedCertificate.b64";

                    String base64CertData = Base64.encodeCert(m_certificateData);
                    MiscUtil.writeFile(createFullPath(m_exportedFile), base64CertData);
                }
                else
                {
                    m_exportedFile = createSubPath(context, "IssuedCertificate.der");
                    m_exportedFileSN = "IssuedCertificate.der";

                    MiscUtil.writeFile(createFullPath(m_exportedFile), m_certificateData);
                }
            } 
            catch (IOException ioe)
            {
                D.log("---------------- IO ERROR: -----------------");
                D.log(ioe);
                D.log("---------------- IO ERROR: -----------------");
            }

            Vector downloadableFiles = (Vector)context.getAttribute("dev.DownloadableFiles");
            downloadableFiles.add(m_exportedFile);
        }
    }

    /**
     * Deletes the exported file when the instance is garbage-collected; any failure is logged.
     */
    protected void finalize()
    {
        if( null != m_exportedFile )
        {
            try {
                MiscUtil.deleteFile(createFullPath(m_exportedFile));
            } catch (Throwable t2) {
                D.log(t2);
            }
        }
    }

    /**
     * Copies the posted fields of the named page into instance fields. The main page acts only
     * when a file was uploaded: it decodes the request, keeps its subject name and resets all
     * defaults. A decode failure throws the exception built by MiscUtil.newException with -1240,
     * before the temp file is deleted. The key page overwrites size and type even with null, but
     * keeps earlier usage strings when a parameter is not posted.
     */
    private void saveDataFromCurrentPage(TaskContext context, String currentPage)
        throws PKIException, FileNotFoundException, IOException
    {
        HttpServletRequest request = context.getRequest();
        String data = null;
        
        if ( currentPage.equalsIgnoreCase( "PKI.CreateCertWizMainPg" ) ) 
        {
            String subjectName[] = new String[1];
            String filename = MiscUtil.getUploadedFile(request, "PKI.Filename.tempFile");
            if(MiscUtil.hasString(filename))
            {
                try
                {
                    String b64File = new String(MiscUtil.readFile(filename));
                    m_csrData = Base64.processBase64File(b64File);
                    byte[] bytes = Base64.decodeCSR(m_csrData);
                    m_keyAlgorithm = new Integer(0);

                    // The decoder writes the request's subject name into the one-element array,
                    // which the next line reads.
                    new NPKITverify().decodeCSR( bytes, null, 
                                                 subjectName, m_keyAlgorithm,
                                                 null, (byte[][])null, (byte[][])null, null, null, null);
                    m_subjectName = subjectName[0];
                    D.log("m_subjectName = " + m_subjectName);
                }
                catch(NPKI_Exception ex)
                {
                    throw MiscUtil.newException(-1240, context);
                }
                MiscUtil.deleteFile(filename);
                // Every new upload resets the key usage, the constraints and the custom extension
                // list, and recomputes the default dates from the CA server.
                initializeDefaultValues(context);
            }
        }
        else if ( currentPage.equalsIgnoreCase("PKI.CreateCertWizKeyPg" ) )
        {
            m_keySize = request.getParameter("PKI.Key.Size");
            m_keyType = request.getParameter("PKI.Key.Type");

            if ( null != ( data = request.getParameter("PKI.Key.Usage.Data") ))
            {
                m_keyUsageData = data;
            }
            if ( null != ( data = request.getParameter("PKI.Key.Usage.Key") ))
            {
                m_keyUsageKey = data;
            }
            if ( null != ( data = request.getParameter("PKI.Key.Usage.Digital") ))
            {
                m_keyUsageDigital = data;
            }
            if ( null != ( data = request.getParameter("PKI.Key.Usage.CertSigning") ))
            {
                m_keyUsageCertSign = data;
            }
            if ( null != ( data = request.getParameter("PKI.Key.Usage.CRLSigning") ))
            {
                m_keyUsageCRLSign = data;
            }
            if ( null != ( data = request.getParameter("PKI.Key.Usage.Extension") ))
            {
                m_keyUsageExtension = data;
            }
            if ( null != ( data = request.getParameter("PKI.Key.Allow") ))
            {
                m_keyAllow = data;
            }
            
            // **************************************** For Extended Key Usage panel ****************************************
            m_includeExtendedKeyUsage = (null != request.getParameter("ExtendedKeyUsage"));
            m_extendedKeyUsageType = request.getParameter("PKI.ExtKeyUsage.Type");
            m_extKeyUsage_ServerAuth = (null != request.getParameter("ExtendedKeyUsage_ServerAuth"));
            m_extKeyUsage_UserAuth = (null != request.getParameter("ExtendedKeyUsage_UserAuth"));
            m_extKeyUsage_CodeSigning = (null != request.getParameter("ExtendedKeyUsage_CodeSigning"));
            m_extKeyUsage_EMailProtection = (null != request.getParameter("ExtendedKeyUsage_EMailProtection"));
            m_extKeyUsage_TimeStamping = (null != request.getParameter("ExtendedKeyUsage_TimeStamping"));
            m_extKeyUsage_OCSPSigning = (null != request.getParameter("ExtendedKeyUsage_OCSPSigning"));
            m_extKeyUsage_MakeCritical = (null != request.getParameter("ExtendedKeyUsage_Critical"));

        } 
        else if( currentPage.equalsIgnoreCase( "PKI.CreateCertWizConstraintsPg" ) ) //handle basic constraints page
        {
            m_basicConstraintsType = request.getParameter("PKI.Basic.Constraints.Type");
            m_pathLengthType = request.getParameter("PKI.Path.Length.Type");
            m_pathLength = request.getParameter("PKI.Path.Length");

            // Reset first so that an unchecked box, which is not posted, clears the flag; only
            // "true" ignoring case sets it again.
            m_basicCrit = false;
            if ( null != ( data = request.getParameter("PKI.Set.Extension.Critical") ))
            {
                if("true".equalsIgnoreCase(data))
                {
                    m_basicCrit = true;
                }
            }
        }
        else if( currentPage.equalsIgnoreCase( "PKI.CreateCertWizParmsPg" ) )
        {
            m_subjectName = request.getParameter("PKI.SubjectName"); 
            D.log("m_subectName = " + m_subjectName);
            m_validityPeriod = request.getParameter("PKI.ValidityPeriod");

            // The dates arrive as millisecond strings, and the calendar round trip returns the
            // same milliseconds. A missing or non-numeric value throws NumberFormatException,
            // which reaches execute's outer catch.
            String dateString = request.getParameter("PKI.EffDateString");
            GregorianCalendar m_gc = new GregorianCalendar();
            m_gc.setTime(new java.util.Date(Long.parseLong(dateString)));
            m_effectiveDate = m_gc.getTime().getTime();

            dateString = request.getParameter("PKI.ExpDateString");
            m_gc.setTime(new java.util.Date(Long.parseLong(dateString)));
            m_expirationDate = m_gc.getTime().getTime();
        }
        else if ( currentPage.equalsIgnoreCase( "PKI.CreateCertWizSaveCertPg" ) )
        {
            // The chosen format decides later whether the file and the download are Base64 text or
            // raw bytes.
            m_saveToFormat = request.getParameter("PKI.SaveTo.Format");
        }
        
    }

    // helper to copy the stored data of the given page into the request attributes
    private void setHTTDataForPage(TaskContext context, String pageId)
    {
        // Null fields are skipped, so the template sees no attribute rather than an empty one. The
        // extended key usage flags go out as "true" or "false", while the critical flag of the
        // constraints page goes out as "True" or "False". The main page receives nothing.
        HttpServletRequest request = context.getRequest();

        if( "PKI.CreateCertWizMainPg".equalsIgnoreCase( pageId ) )
        {
        } 
        else if( "PKI.CreateCertWizKeyPg".equalsIgnoreCase( pageId ) )
        { //key parms
            if ( null != m_keySize )
            {
                request.setAttribute("PKI.Key.Size", m_keySize);
            }
            if ( null != m_keyType ) 
            {
                request.setAttribute("PKI.Key.Type", m_keyType);
            }
            if ( null != m_keyUsageData )
            {
                request.setAttribute("PKI.Key.Usage.Data", m_keyUsageData);
            }
            if ( null != m_keyUsageKey )
            {
                request.setAttribute("PKI.Key.Usage.Key", m_keyUsageKey);
            }
            if ( null != m_keyUsageDigital )
            {
                request.setAttribute("PKI.Key.Usage.Digital", m_keyUsageDigital);
            }
            if ( null != m_keyUsageCertSign )
            {
                request.setAttribute("PKI.Key.Usage.CertSigning", m_keyUsageCertSign);
            }
            if ( null != m_keyUsageCRLSign )
            {
                request.setAttribute("PKI.Key.Usage.CRLSigning", m_keyUsageCRLSign);
            }
            if ( null != m_keyUsageExtension )
            {
                request.setAttribute("PKI.Key.Usage.Extension", m_keyUsageExtension);
            }
            if ( null != m_keyAllow )
            {
                request.setAttribute("PKI.Key.Allow", m_keyAllow);
            }

            //**************************************** for Extended Key Usage panel ****************************************
            request.setAttribute("ExtendedKeyUsage", Boolean.toString(m_includeExtendedKeyUsage));
            request.setAttribute("PKI.ExtKeyUsage.Type", m_extendedKeyUsageType);
            request.setAttribute("ExtendedKeyUsage_ServerAuth", Boolean.toString(m_extKeyUsage_ServerAuth));
            request.setAttribute("ExtendedKeyUsage_UserAuth", Boolean.toString(m_extKeyUsage_UserAuth));
            request.setAttribute("ExtendedKeyUsage_CodeSigning", Boolean.toString(m_extKeyUsage_CodeSigning));
            request.setAttribute("ExtendedKeyUsage_EMailProtection", Boolean.toString(m_extKeyUsage_EMailProtection));
            request.setAttribute("ExtendedKeyUsage_TimeStamping", Boolean.toString(m_extKeyUsage_TimeStamping));
            request.setAttribute("ExtendedKeyUsage_OCSPSigning", Boolean.toString(m_extKeyUsage_OCSPSigning));
            request.setAttribute("ExtendedKeyUsage_Critical", Boolean.toString(m_extKeyUsage_MakeCritical));
        }
        else if ( "PKI.CreateCertWizConstraintsPg".equalsIgnoreCase( pageId ) )
        { // basic constraints panel
            if ( null != m_basicConstraintsType )
            {
                request.setAttribute("PKI.Basic.Constraints.Type", m_basicConstraintsType);
            }
            if ( null != m_pathLengthType )
            {
                request.setAttribute("PKI.Path.Length.Type", m_pathLengthType);
            }
            if ( null != m_pathLength )
            {
                request.setAttribute("PKI.Path.Length", m_pathLength);
            }
            request.setAttribute("PKI.Set.Extension.Critical", ( (m_basicCrit) ? "True" : "False"));
        }
        else if ( "PKI.CreateCertWizParmsPg".equalsIgnoreCase( pageId ) )
        {
            if( null != m_subjectName )
            {
                D.log("m_subjectName = " + m_subjectName);
                request.setAttribute("PKI.SubjectName", m_subjectName);
            }
            if( null != m_validityPeriod )
            {
                request.setAttribute("PKI.ValidityPeriod", m_validityPeriod);
            }

            request.setAttribute("PKI.EffDateString", Long.toString(m_effectiveDate));
            request.setAttribute("PKI.ExpDateString", Long.toString(m_expirationDate));
            request.setAttribute("PKI.MaximumDate", Long.toString(m_maxExpirationDate));

            //Setting the custom extension list data
            List ls = new ArrayList(m_customExtensions.size());
            for(int i = 0; i < m_customExtensions.size(); i++)
            {
                ls.add(((CustomExtension)m_customExtensions.get(i)).getM_fileName());
            }
            request.setAttribute("exList", ls);
        }
        else if ( "PKI.CreateCertWizSaveCertPg".equalsIgnoreCase( pageId ) ) 
        { // save cert panel
            if ( null != m_saveToFormat )
            {
                request.setAttribute("PKI.SaveTo.Format", m_saveToFormat);
            }

            // Still empty until the finish page has written the certificate file.
            if ( null != m_exportedFile )
            {
                request.setAttribute("PKI.SaveTo.Filename", m_exportedFile);
            }
        }
        else if( "PKI.CreateCertWizFinishPg".equalsIgnoreCase( pageId ) )
        { //finish page
            String fileData = null;
            // Rows are numbered from 0 in a fixed order. For example, with two custom extensions:
            // 0 file format, 1 file name, 2 effective date, 3 expiration date, 4 and 5 extension
            // files, and PKI.NumParameters is "6". Only the date rows carry a .Type attribute.
            int nextParamSeqNum = 0;

            // Any format other than "DER" ignoring case, including null, is labeled with the
            // Base64 text.
            if ( "DER".equalsIgnoreCase( m_saveToFormat ) )
            {
                fileData = StringUtil.getString("DER_FORMAT",context) ;
            }
            else
            { // else the format was Base64
                fileData = StringUtil.getString("BASE64_FORMAT",context) ;
            }
            addParam(context, "FILE_FORMAT", fileData, nextParamSeqNum++);
            addParam(context, "FILE_NAME", m_exportedFileSN, nextParamSeqNum++);

            String tempEffectiveDate = Long.toString(m_effectiveDate);
            request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Name",
                                 StringUtil.getString("PKI.Wiz.Finish.EffDate",context));
            request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Type",
                                 "DateStringInMilliseconds");
            request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Value",
                                 tempEffectiveDate);
            nextParamSeqNum++;

            String tempExpirationDate = Long.toString(m_expirationDate);
            request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Name",
                                 StringUtil.getString("PKI.Wiz.Finish.ExpDate",context));
            request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Type",
                                 "DateStringInMilliseconds");
            request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Value",
                                 tempExpirationDate);
            nextParamSeqNum++;

            // Add the custom extensions to the finish page detailed info
            for (int i=0; i < m_customExtensions.size(); i++)
            {
                request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Name",
                                     StringUtil.getString("PKI.Wiz.Finish.ExtensionFile",context));
                request.setAttribute("PKI.Parameter." + new Integer(nextParamSeqNum) +".Value",
                                     ((CustomExtension)m_customExtensions.get(i)).getM_fileName());
                nextParamSeqNum++;
            }
            
            request.setAttribute("PKI.NumParameters",
                                 String.valueOf(nextParamSeqNum));
            // The same subpath is given as both source and destination name.
            request.setAttribute("PKI.SrcFilename", m_exportedFile);
            request.setAttribute("PKI.DestFilename", m_exportedFile);
        }
    }

    /**
     * Called before execute() to check whether this task may run.
     * Throws an exception if it may not; otherwise simply returns.
     */
    public static void shouldRun(HttpServletRequest request, String pageIdentifier) throws Exception
    {
        // Delegates the check to MiscUtil.shouldTaskRun; any exception it throws propagates to the
        // caller.
        MiscUtil.shouldTaskRun(request, pageIdentifier);
    }   

    /**
     * Looks up the CA certificate entry through a fresh namespace entry from the broker, then asks
     * for the DN of the server hosting it; an NPKI error code is carried over into the
     * PKIException.
     */
    private String getCAServerDN(NPKIAPI api) throws PKIException
    {
        ObjectEntry namespaceOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
        ObjectEntry caEntry = MiscUtil.findCACertificate(m_ndsNamespace, namespaceOE);
        try {
            return api.getHostServerDN(caEntry.getFullName());
        } catch (NPKI_Exception npke) {
            throw new PKIException(npke.getErrCode());
        }
    }

    /**
     * Plain concatenation with the webapp home path. The subpath already starts with the
     * separator, giving for example <home>/WEB-INF/temp/IssuedCertificate.der.
     */
    private String createFullPath(String subpath)
    {
        return m_absolutePath + subpath;
    }

    /**
     * Makes sure <home>/WEB-INF/temp exists, creating it if needed, and returns only the part
     * after the home path. For example, with "/" as separator and "IssuedCertificate.b64" it
     * returns "/WEB-INF/temp/IssuedCertificate.b64". The local m_absolutePath hides the field, so
     * the field is not changed here.
     */
    private String createSubPath(TaskContext context, String filename)
    {
        if( null == m_fileSep)
        {
            m_fileSep = "\\";
        }
        String  retVal = m_fileSep + "WEB-INF" + m_fileSep + "temp";

        StringBuffer sb = new StringBuffer();
        sb.append(context.getWebappHome().getAbsolutePath());
        sb.append(retVal);
        String m_absolutePath = sb.toString();

        boolean doesDirExist = MiscUtil.doesDirExist(m_absolutePath);
        if (!doesDirExist)
        {
            MiscUtil.createDir(m_absolutePath);
        }
        
        sb = new StringBuffer();
        sb.append(retVal);
        sb.append(m_fileSep);
        sb.append(filename);
        return sb.toString();
    }

    /**
     * Resets key usage, constraints and custom extensions, then finds the organizational CA, its
     * host server, that server's info and its clock. From these it derives the default dates. Each
     * NPKI failure up to the server info call is logged and rethrown through MiscUtil.newException
     * with the same code; a failing clock call only switches to the local clock.
     */
    private void initializeDefaultValues(TaskContext context) throws PKIException
    {
        m_keyUsageData = "false";
        m_keyUsageKey = "false";
        m_keyUsageDigital = "false";
        m_keyUsageExtension = "false";
        m_keyUsageCertSign = "false";
        m_keyUsageExtension = "false";
        m_keyUsageCRLSign = "false";
        m_keyAllow = "false";
        m_pathLength = null;
        m_pathLengthType = "Unspecified"; 
        m_basicConstraintsType = "Unspecified"; 
        m_basicCrit = false;
        m_customExtensions = new ArrayList(10);

        String orgCA = null;
        String hostServerName = null;
        int retVal = 0;

        NPKIAPI_IM api = null;
        try
        {
            api = new NPKIAPI_IM(context, m_userOE);


            //Find the organizational CA
            D.log("calling findOrganizationalCA");
            orgCA = api.findOrganizationalCA ();
        }
        catch (NPKI_Exception npke)
        {
            D.log("NPKIFindOrganizationalCA returned " + npke.getErrCode());
            throw MiscUtil.newException(npke.getErrCode(), context);
        }

        //Find the name of the server that hosts the organizational CA
        try
        {
            D.log("calling getHostServerDN");
            hostServerName = api.getHostServerDN(orgCA);
        }
        catch (NPKI_Exception npke)
        {
            D.log("NPKIGetHostServerDN returned " + npke.getErrCode());
            throw MiscUtil.newException(npke.getErrCode(), context);
        }


        //get some information about the server that hosts the organizational CA
        Integer serverStatus = new Integer(0);
        // The date calculations below read the CA's valid-from and valid-until seconds from these
        // holders after getServerInfo.
        Integer certValidFrom = new Integer(0);
        Integer certValidUntil = new Integer(0);
        Integer serverIsHostingCA = new Integer(0);

        try
        {
            D.log("calling getServerInfo");
            api.getServerInfo(hostServerName,
                              3,
                              null, /* ignore Human Readable */
                              serverStatus,
                              certValidFrom,
                              certValidUntil,
                              serverIsHostingCA,
                              null,
                              null,
                              null);
        }
        catch (NPKI_Exception npke)
        {
            D.log("First NPKIGetServerInfo returned " + npke.getErrCode());
            throw MiscUtil.newException(npke.getErrCode(), context);
        }

        // A server that does not report hosting the CA is only logged; the defaults are still
        // computed from its info.
        if(1 != serverIsHostingCA.intValue())
        {
            D.log(hostServerName + " does not host the Organizational CA.");
        }



        //Get the current date as returned by server
        Integer utcNow = null;
        // Stays true only if the server clock call succeeds, which also guarantees utcNow is set
        // before it is read below.
        boolean useServerClock = true;
        try
        {
            D.log("calling getSErverUTCTime");
            retVal = api.getServerUTCTime(hostServerName);
            utcNow = new Integer(retVal);
        }
        catch (NPKI_Exception npke)
        {
            useServerClock = false;
        }

        GregorianCalendar m_gc = new GregorianCalendar();


        // default the certificate valid from to the server time if we can ...
        if ( useServerClock )
        {
            // The server time is in seconds and is multiplied by ONE_THOUSAND into milliseconds.
            m_gc.setTime(new Date(utcNow.longValue() * ONE_THOUSAND));
            D.log("certValidFrom = " + m_gc.getTime().getTime());
        } 
        else 
        {
            // last resort default to the greater of local machine's
            // time or cert authority's start
            long lLocalTime = Math.max( (certValidFrom.intValue() * ONE_THOUSAND), m_gc.getTime().getTime() );
            m_gc.setTime(new Date(lLocalTime));
        }
        // Moves one minute ahead and zeroes the seconds, so 10:15:42 becomes 10:16:00; the
        // milliseconds field is not touched.
        m_gc.add(Calendar.MINUTE, 1);
        m_gc.set(Calendar.SECOND, 0);
        m_effectiveDate = m_gc.getTime().getTime();


        // Certificate period can not go beyond the certValidUntil value
        GregorianCalendar tempCalendar2 = new GregorianCalendar();
        // For example, a valid-until of 3,600 seconds becomes 3,540 seconds and then 3,540,000
        // milliseconds; longValue and the long constant keep the product in long arithmetic.
        tempCalendar2.setTime(new Date((certValidUntil.longValue() - SECONDS_PER_MINUTE)*ONE_THOUSAND));
        tempCalendar2.set(Calendar.SECOND, 0); //Set seconds to zero so we don't see fractions of a minute
                                               //in the certificate expiration dates
        m_maxExpirationDate = tempCalendar2.getTime().getTime();


        GregorianCalendar maxGregCal = (GregorianCalendar)tempCalendar2.clone();
        GregorianCalendar certDateCal = (GregorianCalendar)m_gc.clone();
        // The default validity is the effective date moved two calendar years ahead by setting the
        // year field.
        certDateCal.set(GregorianCalendar.YEAR, ((m_gc.get(GregorianCalendar.YEAR))+2));
        D.log("certValidTo = " + certDateCal.getTime().getTime());

        // The earlier of the two dates wins: the two-year date when the maximum lies after it,
        // otherwise the maximum itself, including when both are equal.
        if(maxGregCal.after(certDateCal))
        {
            m_expirationDate = certDateCal.getTime().getTime();
            D.log("set Default values, m_expirationDate = " + m_expirationDate);
        }
        else
        {
            try
            {
                m_expirationDate = maxGregCal.getTime().getTime();
                D.log("set Default values, m_expirationDate = " + m_expirationDate);
            }
            catch (Exception e)
            {
                // Only an exception from computing the maximum date's milliseconds is replaced by
                // a PKIException with -1239.
                throw new PKIException(-1239);
            }
        }
    }

    /****************************************************
     * Handles the download action of eMFrame.
     */
    private boolean doDownload(TaskContext context, HttpServletResponse response, Browser browser, String contentType)
    {
        String ifilename =  m_exportedFileSN ;
    
        // set the content type
        if(null != contentType)
        {
            response.setContentType(contentType);
        }
        else if(null != browser && null != browser.getName() && 
                ( "MSIE".equals(browser.getName()) || 
                  ("NSN".equals(browser.getName()) && (5 > Integer.parseInt(browser.getMajorVersion()))) ) )
        {
            response.setContentType("Novell/WebAccess-eMFrameNative");
        }
        else
        {
            response.setContentType("application/octet-stream");
        }

        // In Base64 format the body is the Base64 text's bytes; if encoding fails, the raw
        // certificate bytes are sent instead. A null m_certificateData makes the length line below
        // throw into execute's outer catch.
        byte[] certBytes = m_certificateData;
        if ("Base64".equalsIgnoreCase(m_saveToFormat))
        {
            try
            {
                certBytes = Base64.encodeCert(m_certificateData).getBytes();
            }
            catch (Exception e)
            {
                D.log(e);
            }
        }

        response.setHeader("Content-Length", String.valueOf(certBytes.length));
    
        if(null != browser && ( "NSN".equalsIgnoreCase(browser.getName()) || "MOZILLA".equalsIgnoreCase(browser.getName())) )
        {
            // For the two matched browser names the file name is quoted unless the major version
            // is "5" or "6"; for example version "4" gets filename="IssuedCertificate.der", while
            // version "5" gets it unquoted.
            boolean quoteIt = true;
            if( "5".equals(browser.getMajorVersion()) || "6".equals(browser.getMajorVersion()) )
            {
                quoteIt = false;
            }

            if(quoteIt)
            {
                response.setHeader("Content-Disposition", "attachment; filename=\"" + ifilename + '"');
            }
            else
            {
                response.setHeader("Content-Disposition", "attachment; filename=" + ifilename);
            }
        }
        else
        {
            response.setHeader("Content-Disposition", "attachment; filename=" + ifilename);
        }
    
        // A write failure is logged and reported through setPKIError, whose own PageException is
        // ignored, and the method returns false; the stream is closed in both outcomes.
        OutputStream out = null;
        try
        {
            out = response.getOutputStream();
            out.write(certBytes);
        }
        catch(Exception e)
        {
            D.log(e);
            try
            {
                MiscUtil.setPKIError(context, e);
            } catch (PageException pe)
            {
            }
            return false;
        }
        finally
        {
            try
            {
                if(null != out) out.close();
            } catch (Throwable t2) {
                D.log(t2);
            }
        }

        return true;
    }


/*****************************************************************************************************************************
 * This class contains the information for a specific custom extension
 */

    private static class CustomExtension
    {
        private String m_fileName;
        private byte[] m_extension;

        public byte[] getM_extension() {
            return m_extension;
        }

        public void setM_extension(byte[] m_extension) {
            this.m_extension = m_extension;
        }

        private String getM_fileName() {
            return m_fileName;
        }
        private void setM_fileName(String fileName) {
            m_fileName = fileName;
        }

        /**
         * Stores the given name and array through the setters; the array reference is kept as
         * passed.
         */
        CustomExtension(String fileName, byte[] extension)
    {
        setM_fileName(fileName);
        setM_extension(extension);
    }
    }

}

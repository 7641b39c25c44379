/*
 * Drives a two-page web wizard that revokes one certificate for a directory object. Each request
 * reaches execute, which resolves the broker, namespace, authenticated user and tree root once. It
 * then branches on the PKI.action parameter: InvokeWizard stores the target object and certificate
 * in fields, and HandleNavigation with the Next button revokes the stored certificate through
 * NPKIAPI_IM and selects the results page. Because the fields persist on the task instance,
 * InvokeWizard must run before Next. PKI and other failures become page error messages rather than
 * escaping execute.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.B64Decode;
import com.novell.admin.sharedcontentv1.B64ExceptionHandler;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class RevokeCertWizard extends Task
{
    private AuthenticationBroker m_broker = null;
    private NDSNamespace m_ndsNamespace;
    private ObjectEntry m_rootOE;
    private ObjectEntry m_userOE;
    private ObjectEntry m_objectOE;
    private String m_objectDN = null;
    private String m_fullyTypedObjectDN = null;
    private String m_className = null;
    private String m_certificateType = null;
    private String m_base64Cert = null;
    /**
     * Next CRL issue time in seconds; setHTTDataForPage multiplies it by 1000 to publish
     * milliseconds, so revokeCertificate must set it before the results page is filled.
     */
    private Integer m_nextIssuanceDate = null;

    //=================================================================
    public boolean execute(TaskContext context, Properties parameters)
    {
        Object api = null;
        String currentStack = null;
        //=================================================================
        boolean returnVal = false;
        HttpServletRequest req = context.getRequest();

        try
        {
            // The broker, namespace, user and root are resolved until one call finds them all.
            // Later calls on the same task reuse them.
            if(m_broker == null || m_rootOE == null)
            {
                m_broker = context.getAuthenticationBroker();

                api = m_broker.getAPIObject("NDSNamespace");
                if(api == null)
                    return false;

                m_ndsNamespace = (NDSNamespace)((ObjectEntry)api).getNamespace();

                m_userOE = m_ndsNamespace.getAuthenticatedIdentity((ObjectEntry)api);
                if(m_userOE == null)
                    return false;

                m_rootOE = m_userOE.getRoot();
            }

            // With no action the call succeeds without doing anything; an unrecognised action
            // leaves the result false.
            String action = req.getParameter("PKI.action");
            if(action != null)
            {
                if( action.equalsIgnoreCase("InvokeWizard") )
                {
                    // Parameters passed to the plugin
                    m_objectDN = req.getParameter("PKI.Object.DN");
                    // A missing DN fails before any other field is changed; a missing type fails
                    // after the object entry, names and certificate text are already stored.
                    if(m_objectDN == null) return false;

                        m_objectOE = MiscUtil.getOEFromDN(m_ndsNamespace, m_rootOE, m_objectDN);
                        m_fullyTypedObjectDN = req.getParameter("PKI.FullyTyped.Name");
                        // The caller may pass the fully typed name; otherwise the namespace
                        // derives it from the resolved entry.
                        if(m_fullyTypedObjectDN == null)
                            m_fullyTypedObjectDN = m_ndsNamespace.getFullyTypedName(m_objectOE);
                        m_className = m_objectOE.getObjectType().getName();

                    m_certificateType = req.getParameter("PKI.Certificate.Type");
                    // The certificate text is only stored here; its encoding is checked when
                    // revokeCertificate runs.
                    m_base64Cert = req.getParameter("PKI.Certificate.Base64Certificate");
                    if(m_certificateType == null) return false;

                    returnVal = true;
                }
                else if( action.equalsIgnoreCase("DoNothing") )
                {
                    returnVal = true;
                }
                else if( action.equalsIgnoreCase("HandleNavigation") )
                {
                    Object currObj = null;
                    String currPageIDString = getCurrentPageId(context);

                    // saveDataFromCurrentPage and readDataForPage do no work for any page, so only
                    // the button decides what happens next.
                    saveDataFromCurrentPage(context, currPageIDString);

                    String button = getButtonPressed(context);

                    if(button.equalsIgnoreCase("WizPB_Next"))
                    {
                        // PKI.RevokeCertWizParmsPg is to gather user info
                        // PKI.RevokeCertWizResultsPg is to get results

                        // The revocation is done when "Next" is pressed
                        revokeCertificate(context, req);
                        // The results page is chosen only after revokeCertificate returns; if it
                        // throws, the handlers below report the error and the result stays false.
                        setMergeFile(context, "PKI.RevokeCertWizResultsPg");
                        setHTTDataForPage(context, "PKI.RevokeCertWizResultsPg", parameters);
                        returnVal = true;
                    }
                    else
                    {
                        // Any button other than Next maps to PKI.UnknownPage via getNewPageId, and
                        // the read and fill steps below do nothing for that page.
                        String newPageIDString = getNewPageId(currPageIDString, button);
                        readDataForPage(context, newPageIDString);
                        setHTTDataForPage(context, newPageIDString, parameters);
                        returnVal = true;
                    }
                }
            }
            else
                returnVal = true;

            // These puts are inside the try, so an exception skips them; because the fields
            // persist, even a DoNothing call republishes the type and class name stored by
            // InvokeWizard.
            if(m_certificateType != null)
                parameters.put("PKI.Certificate.Type", m_certificateType);
            if(m_className != null)
                parameters.put("PKI.Class.Name", m_className);
        }
        catch ( PKIException e )
        {
            // A PageException raised while reporting is swallowed so that execute still returns
            // normally.
            try
            {
                MiscUtil.setPKIError(context, e);
            }
            catch (PageException ee)
            {}
        }
        catch (NPKI_Exception e)
        {
            try
            {
                // certificate already revoked
                if(e.getErrCode() == -1269)
                {
                    // The already-revoked case gets its own localized message and a link that
                    // closes the window, instead of the generic PKI error.
                    MiscUtil.setErrorMsg("",
                            StringUtil.getString("PKI.RevokeCertWiz.Results.AlreadyRevoked", context), e.getErrCode(), context);
                    parameters.put("GeneralMsg.Url", "javascript:parent.window.close()");
                }
                else
                    MiscUtil.setPKIError(context, e);
            }
            catch (PageException ee)
            {}
        }
        catch (Exception e)
        {
            D.log(e);
            // Only this catch fills currentStack, so the generic initialization error below
            // appears only for unexpected exceptions, such as a non-numeric reason code.
            currentStack = e.toString();
        }
        if ( MiscUtil.hasString(currentStack) )
        {
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION",
                new Object[] {currentStack, null}, context);
        }

        return returnVal;
    }
	
    /**
     * Leaves the decision whether this task may run to MiscUtil.shouldTaskRun and lets its
     * exception propagate.
     */
    public static void shouldRun(HttpServletRequest request, String path) throws Exception
    {
            MiscUtil.shouldTaskRun(request, path);
    }

    private String getButtonPressed(TaskContext context)
    {
        HttpServletRequest req = context.getRequest();
        // Hidden wizard field naming the pressed button; it is null when the form lacks that
        // field.
        return req.getParameter("Wiz_Hidden_PB_Navigation");
    }

    private String getCurrentPageId(TaskContext context)
    {
        HttpServletRequest req = context.getRequest();
        return req.getParameter("Wiz_Hidden_PanelID");
    }

    /**
     * Only the parameters page has a successor, reached with Next. Every other id or button maps to PKI.UnknownPage, and a null
     * id throws.
     */
    private String getNewPageId(String currPageIDString, String button)
    {
        String newPageID = "PKI.UnknownPage";
        if( currPageIDString.equalsIgnoreCase("PKI.RevokeCertWizParmsPg") && button.equalsIgnoreCase("WizPB_Next") )
            newPageID = "PKI.RevokeCertWizResultsPg";

        return newPageID;
    }


    private void readDataForPage(TaskContext context, String pageID)
                                throws PKIException, SPIException
    {
        if(pageID.equalsIgnoreCase("PKI.RevokeCertWizFinishPg"))
        {
            // Nothing to read for the finish page
        }
    }

	private void saveDataFromCurrentPage(TaskContext context, String currPageIDString)
	{
		HttpServletRequest req = context.getRequest();
		if( currPageIDString.equalsIgnoreCase("PKI.RevokeCertWizParmsPg") )
		{
			// PKI.RevokeCertWizParmsPg is to gather user info
			// PKI.RevokeCertWizResultsPg is to get results
		}
	}
    /**
     * Publishes page data into the merge parameters. Only the results page has any: the next CRL
     * issue time in milliseconds, computed as a long, so 3600 seconds becomes "3600000".
     */
    private void setHTTDataForPage(TaskContext context, String pageIDString,
                                        Properties parameters)
    {
        if(pageIDString.equalsIgnoreCase("PKI.RevokeCertWizResultsPg"))
        {
            parameters.put("PKI.CRL.Next.Issue.Time",
                            Long.toString(m_nextIssuanceDate.longValue() * 1000));
        }
    }

    private void setMergeFile(TaskContext context, String pageIDString )
    {
        eMFrameUtils.setMergeTemplate(context, pageIDString);
    }


    /**
     * Decodes m_base64Cert, reads the reason, invalidity date and comment from the request, and
     * resets m_nextIssuanceDate to 0. It then asks NPKIAPI_IM to revoke the certificate with the
     * organizational CA as issuer. A decoding problem is rethrown as PKIException.
     */
    private void revokeCertificate(TaskContext context, HttpServletRequest req)
            throws PKIException, NPKI_Exception
    {
        //---------------------------------------------------------------------
        D.log("base64 Cert: " + m_base64Cert);

        byte[] cert = null;

        // get the decoded cert
        try
        {
            B64Decode b64  = new B64Decode();

            // Invalid encoding is raised as B64ExceptionHandler, so the catch below turns it into
            // a PKIException that execute reports through MiscUtil.setPKIError.
            if(b64.validateB64Encoding(m_base64Cert) == true)
            {
                cert = b64.decodeBase64(Base64.preProcessBase64(m_base64Cert, "-----END CERTIFICATE-----"));
            }
            else
            {
                throw new B64ExceptionHandler("Invalid Certificate");
            }
        }
        catch (B64ExceptionHandler exc)
        {
            throw new PKIException(exc.toString());
        }

        //---------------------------------------------------------------------

        String strReason = null;
        String strInvalidityDate = null;
        String strComment = null;


        strReason = req.getParameter("PKI.Revoke.Certificate.ReasonCode");
        strInvalidityDate = req.getParameter("PKI.Revoke.Certificate.InvalidityDate");
        strComment = req.getParameter("PKI.Revoke.Certificate.Comment");

        // Integer.valueOf throws NumberFormatException for a missing or non-numeric reason;
        // execute's generic catch reports it before any revocation call is made.
        int revocationReason = Integer.valueOf(strReason).intValue();;

        //---------------------------------------------------------------------

        int invalidityDate = 0;
        // The form sends milliseconds. The calendar round trip keeps that instant, and dividing by
        // 1000 gives whole seconds as an int, so "1500" gives 1. A missing date leaves 0.
        if(strInvalidityDate != null)
        {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date(Long.parseLong(strInvalidityDate)));
            invalidityDate = (int)(calendar.getTime().getTime() / 1000);
        }

        // This is reset before each revocation, so setHTTDataForPage finds a non-null value after
        // a successful call.
        m_nextIssuanceDate = new Integer(0);

        // The API object acts as the authenticated user resolved in execute, and the CRL issuer
        // comes from its organizational CA lookup.
        NPKIAPI_IM im = new NPKIAPI_IM(context, m_userOE);

        // get CRL issuer
        String crlIssuer = im.findOrganizationalCA();
        // this is the reason user enters
        int reason = revocationReason;
        // this is the comment user enters
        String comment = strComment;

        im.revokeCertificate(crlIssuer, null, cert, 0,
                                reason, invalidityDate, comment, m_nextIssuanceDate);
    }
}

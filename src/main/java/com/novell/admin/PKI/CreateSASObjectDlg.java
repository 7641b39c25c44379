/*
 * Runs a dialog task that creates a SAS service object for a server the user picks. execute first
 * resolves the NDS namespace and the authenticated user from the authentication broker, then acts
 * on the PKI.action request parameter: show the dialog, create the object, or cancel. Creation
 * splits the selected server DN into a host name and a context and passes them to NPKIAPI_IM.
 * Errors from the PKI call are reported with a localized message, and any other exception is
 * reported by the outer catch and finally block.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class CreateSASObjectDlg extends Task
{
    /**
     * The broker, namespace and user entry are looked up on the first call and kept in these
     * fields for later calls on the same instance.
     */
    private AuthenticationBroker m_broker = null;

    private NDSNamespace m_ndsNamespace;
    private ObjectEntry m_userOE;

    private String m_serverDN = null;

    /**
     * Returns true for a handled action and false when the broker or user lookup fails, when an
     * unexpected exception occurs, or when PKI.action is missing or unrecognised.
     */
    public boolean execute(TaskContext context, Properties params)
    {
        String errorMsg = null;
        boolean retval = false;
        int rc = 0;
        HttpServletRequest req = context.getRequest();

        try
        {
            // Get the authentication broker and the NDS namespace
            if (m_broker == null || m_userOE == null)
            {
                m_broker = context.getAuthenticationBroker();
                ObjectEntry authOE = (ObjectEntry)
                        m_broker.getAPIObject("NDSNamespace");
                if (authOE == null)
                {
                    return false;
                }
                m_ndsNamespace = (NDSNamespace)authOE.getNamespace();

                // Get authenticated user's ObjectEntry
                m_userOE = m_ndsNamespace.getAuthenticatedIdentity(authOE);
                if (m_userOE == null)
                {
                    return false;
                }
            }

            // Save the action.
            String action = req.getParameter("PKI.action");
            if (action != null)
            {
                // InvokeDlg only returns true, so the dialog is shown without any other work.
                if (action.equalsIgnoreCase("InvokeDlg"))
                {
                    retval = true;
                }
                
                // Finish the wizard
                else if (action.equalsIgnoreCase("CreateSASObject"))
                {
                    boolean success = false;
                    String conMsg, successMsg, template = "dev.GenErr";

                    m_serverDN = req.getParameter("PKI.Selected.Server.DN");

                    try
                    {
                        // grab the server name and context information
                        
                        D.log("m_serverDN= "+m_serverDN);
                        
                        // The DN is split at the index that findDotIndex returns: if it returns 4
                        // for "SRV1.Org", the host name is "SRV1" and the context is "Org".
                        int firstDot = MiscUtil.findDotIndex(m_serverDN);
                        D.log("firstDot= "+firstDot);
                        
                        String strHostName = m_serverDN.substring(0,firstDot);
                        D.log("serverName= "+strHostName);

                        String strHostContext = m_serverDN.substring(firstDot+1);
                        D.log("serverContext= "+strHostContext);

                        NPKIAPI_IM im = new NPKIAPI_IM(context, m_userOE);
                        im.createSASServiceObject(strHostName, strHostContext);

                        success = true;
                    }
                    catch(NPKI_Exception npki)
                    {
                        Object[] args = new Object[] { null, null };
                        args[0] = StringUtil.getErrorString(npki.getErrCode(), context);

                        MiscUtil.setErrorMsg("ERR_TITLE_CREATE_SASSERVICEOBJECT",
                                             "ERR_EXCEPTION", args, context);
                        MiscUtil.setPKIError(context, npki);
                        template = "dev.GenErr";
                    }

                    // Display outcome
                    if (success)
                    {
                        template = "dev.GenConf";

                        conMsg = StringUtil.getString("SUCCESS", context);
                        successMsg = StringUtil.getString("SAS_OBJECT_CREATED", context);
                        MiscUtil.setGeneralMsg(conMsg, successMsg, context);
                    }

                    // The template is set whether or not creation succeeded, and retval is true in
                    // both cases because the outcome page has been prepared.
                    eMFrameUtils.setMergeTemplate(context, template);
                    retval = true;
                }
                
                // Cancel the wizard
                else if (action.equalsIgnoreCase("cancel"))
                {
                    // Cancel marks the task complete so the dialog is closed without creating
                    // anything.
                    taskCompleteFlag = true;
                    retval = true;
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                MiscUtil.setPKIError(context, e);
            }
            catch(PageException pe) // can't handle this either
            {
            }
            errorMsg = e.toString();
        }
        finally
        {
            // A generic error message is set only when the outer catch stored exception text, so
            // normal paths add no extra message.
            if (MiscUtil.hasString(errorMsg))
            {
                MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                     "ERR_EXCEPTION", new Object[] { errorMsg, null },
                                     context);
            }
        }
        return retval;
    }

    public static void shouldRun(HttpServletRequest req, String targetTask) throws Exception
    {
        MiscUtil.shouldTaskRun(req, targetTask);
    }
}

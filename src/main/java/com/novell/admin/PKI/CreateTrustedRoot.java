/*
 * Creates a trusted root object in the NDS directory from an uploaded certificate file. execute
 * resolves the NDS namespace and the authenticated user through the authentication broker once,
 * keeping them in fields, then acts on PKI.action: show the form, create the object, or cancel.
 * Creation reads and deletes the uploaded temp file, escapes the dots in the object name, appends
 * the container DN and calls NPKIAPI_IM.createTrustedRoot. Errors end on the error template, with
 * a dedicated message when the container does not exist and a generic message otherwise.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class CreateTrustedRoot extends Task
{
    private AuthenticationBroker m_broker = null;
    private NDSNamespace m_ndsNamespace;
    private ObjectEntry m_userOE;
    private String m_objectName = null;
    private String m_containerDN = null;
    private byte[] m_importData = null;

    /**
     * PKI error code that this task treats as meaning the target container was not found.
     */
    private static final int ERR_NO_SUCH_ENTRY = -601;

    /**
     * Returns true when an action was handled, including failed creations that show an error page,
     * and false when setup fails, an unexpected exception occurs, or the action is missing or
     * unknown.
     */
    public boolean execute(TaskContext context, Properties params)
    {
        String errorMsg = null;
        boolean retval = false;

        HttpServletRequest req = context.getRequest();

        try
        {
            // Get the authentication broker and the NDS namespace
            if (m_broker == null)
            {
                m_broker = context.getAuthenticationBroker();
                ObjectEntry prevOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
                // Resetting m_broker on each setup failure makes the next call repeat the whole
                // lookup instead of using a half-initialised state.
                if (prevOE == null)
                {
                    m_broker = null;
                    return false;
                }
                m_ndsNamespace = (NDSNamespace)prevOE.getNamespace();

                // Get authenticated user's ObjectEntry
                m_userOE = m_ndsNamespace.getAuthenticatedIdentity(prevOE);
                if (m_userOE == null)
                {
                    m_broker = null;
                    return false;
                }
            }

            // Save the action
            String action = req.getParameter("PKI.action");
            if (action != null)
            {
                if (action.equalsIgnoreCase("InvokeDlg"))
                {
                    retval = true;
                }

                // Finish the trusted root dialog
                else if (action.equalsIgnoreCase("CreateTrustedRoot"))
                {
                    boolean success = false;
                    String conMsg, successMsg, template = "dev.GenErr";
                    String errID = null;
                    String title = "PKI.Unknown";

                    m_objectName = req.getParameter("PKI.Object.Name");
                    m_containerDN = req.getParameter("PKI.Container.DN");

                    String filename = MiscUtil.getUploadedFile(req, "PKI.Filename.tempFile");
                    
                    // Without an uploaded file no PKI call is made, and only errID is set so that
                    // the outcome block reports ERR_NO_FILENAME.
                    if (!MiscUtil.hasString(filename))
                    {
                        errID = "ERR_NO_FILENAME";
                    }
                    else
                    {
                        m_importData = MiscUtil.readFile(filename);

                        // The temp file is deleted as soon as its bytes are read, before the
                        // creation is attempted.
                        MiscUtil.deleteFile(filename);

                        // escape the dots in the object name, then create the trusted root
                        try
                        {
                            NPKIAPI_IM im = new NPKIAPI_IM(context, m_userOE);
                            int dotIndex = 0;
                            dotIndex = MiscUtil.findDotIndex(m_objectName);
                            // Each dot in the object name gets a backslash before it, so "My.Root"
                            // becomes "My\.Root" and is read as a single name component; the loop
                            // ends only when findDotIndex returns -1, which relies on it not
                            // returning a dot that already has a backslash before it.
                            while (-1 != dotIndex)
                            {
                                m_objectName =  m_objectName.substring(0, dotIndex) + 
                                    "\\" + m_objectName.substring(dotIndex, m_objectName.length());
                                dotIndex = MiscUtil.findDotIndex(m_objectName);
                            }
                            
                            // The full DN is the escaped name followed by the container, so
                            // "My\.Root" in "Org" gives "My\.Root.Org".
                            String newObjectDN = m_objectName + "." + m_containerDN;
                            im.createTrustedRoot(newObjectDN, m_importData);

                            success = true;
                        }
                        catch(NPKI_Exception e)
                        {
                            Object[] args = new Object[] { null, null };
                            args[0] = e.toString();
                            try
                            {
                                MiscUtil.setPKIError(context, e);

                                // When the container is not found, the message is the localized
                                // ContainerNotFound text with the container DN filled in, rather
                                // than the raw exception text.
                                if (e.getErrCode() == ERR_NO_SUCH_ENTRY)
                                {
                                    String cntrNotFound = eMFrameUtils.getLocalizedString(
                                                                   "BaseResources",
                                                                   "Common.ContainerNotFound", context);

                                    String[] aObj = {m_containerDN};
                                    title = StringUtil.getString("ERR_TITLE_CREATE_TRUSTEDROOT", context);
                                    MiscUtil.setErrorMsg(title,
                                                         eMFrameUtils.formatMessage(cntrNotFound, aObj),
                                                         context);
                                }
                                else
                                {
                                    MiscUtil.setErrorMsg("ERR_TITLE_CREATE_TRUSTEDROOT",
                                                         "ERR_EXCEPTION", args, context);
                                }
                            }
                            catch(PageException pe)
                            {
                            }
                            success = false;
                        }
                    }

                    // Display outcome
                    if (!success)
                    {
                        // errID is set only in the missing-file case; PKI exceptions have already
                        // set their own message above, so nothing is added here for them.
                        if (errID != null)
                        {
                            MiscUtil.setErrorMsg("ERR_TITLE_CREATE_TRUSTEDROOT",
                                                 errID, null, context);
                        }
                        template = "dev.GenErr";
                    }
                    else
                    {
                        template = "dev.GenConf";

                        conMsg = StringUtil.getString("SUCCESS", context);
                        successMsg = StringUtil.getString("TRUSTED_ROOT_CREATED", context);
                        MiscUtil.setGeneralMsg(conMsg, successMsg, context);
                    }

                    // The outcome template is applied on both success and failure, and retval is
                    // true because a result page has been prepared either way.
                    eMFrameUtils.setMergeTemplate(context, template);
                    retval = true;
                }
                // Cancel this input form
                else if (action.equalsIgnoreCase("Cancel"))
                {
                    // Cancel marks the task complete without creating anything.
                    taskCompleteFlag = true;
                    retval = true;
                }
            }
        }
        catch (Exception e)
        {
	        // Any other exception is turned into a generic error message by the finally block, and
	        // retval stays false.
	        errorMsg = e.toString();
            try
            {
                MiscUtil.setPKIError(context, e);
            }
            catch(PageException pe) // can't handle this either
            {
            }
        }
        finally
        {
            if (MiscUtil.hasString(errorMsg))
            {            
                MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                     "ERR_EXCEPTION", new Object[]{errorMsg, null},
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

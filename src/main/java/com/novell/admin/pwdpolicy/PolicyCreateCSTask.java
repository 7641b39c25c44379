/*
 * Runs a portal gadget that builds a new challenge set, choosing its step from the request's
 * nextState parameter. The initial step shows default question data. The show and apply steps
 * redisplay what the user entered. The createCS step validates the name and questions, then
 * creates an nsimChallengeSet object under Password Policies.Security and stores the question data
 * on it. ChallengeMap turns request parameters into display or store maps, PolicyUtil does the
 * checks and directory writes, and m_JSPDataObject carries every value and error key to the page.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.sessionManager.DefaultPortalRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class PolicyCreateCSTask extends BaseGadgetInstance
{
    /**
     * Loaded on the first execute with that request's locale and then reused, so later calls keep
     * the first locale.
     */
    ResourceBundle m_res = null;
    /**
     * Character set handed to every ChallengeMap this task builds.
     */
    String charset = "UTF-8";

    /**
     * Returns nothing, so each outcome is conveyed only through the chosen stylesheet and
     * m_JSPDataObject.
     */
    public void execute(HttpServletRequest request)
    {
        // Without a request there is no nextState to dispatch on, so nothing is rendered.
        if (request==null)
            return;

        // Create a new TaskContext from the request
		TaskContext context = eMFrameFactory.createTaskContext(request, this);

		try {
            // Fetch the resource bundle, if needed

    		if (m_res == null)
   	    		m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

            // A fresh Properties object is made per request, so error keys from an earlier step
            // are not carried into this one.
            m_JSPDataObject = new Properties();
            m_JSPDataObject.put("taskId", getGadgetInstanceID());   

            String nextState = null;
            if (request != null)
                nextState = request.getParameter("nextState");

            // A missing nextState counts as the first visit and shows defaults built from the
            // resource bundle.
            if (nextState == null || nextState.equals("initialState"))
            {
                setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");                
                ChallengeMap cm = new ChallengeMap( charset );
                HashMap map = (HashMap)cm.getDefaultData(m_res);
                cm.show(m_JSPDataObject, map);
            }
            else if (nextState.equals("show"))
            {
                boolean showFlag = true;
                boolean err = false;

                // A duplicate question sets the error keys and clears showFlag, which is then
                // passed to getDisplayData.
                if ( PolicyUtil.checkForDuplicateQuestion(request) )
                {
                    err = true;
                    m_JSPDataObject.put("Error.Status", "Error");
                    m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
                    showFlag = false;
                }

                ChallengeMap cm = new ChallengeMap( charset );
                HashMap displayData = (HashMap)cm.getDisplayData( request, showFlag );

                String new_CS_Name = PolicyUtil.getParameter(request, "new_CS_Name");
                m_JSPDataObject.put("new_CS_Name", new_CS_Name);

                // Only the error path sets the stylesheet here; the plain show path keeps whatever
                // stylesheet this instance already has.
                if ( err )
                {
                    setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");
                    displayData = (HashMap)cm.getDisplayData( request, showFlag );
                    cm.show(m_JSPDataObject, displayData);
                    return;
                }

                cm.show( m_JSPDataObject, displayData );

            }
            else if (nextState.equals("createCS"))
            {

                boolean showFlag = true;
                boolean err = false;

                // Each failed check below overwrites ErrorMsgId, so only the last failure reaches
                // the page. For example, a duplicate question with an empty name reports NoName.
                if ( PolicyUtil.checkForDuplicateQuestion(request) )
                {
                    showFlag = false;
                    err = true;
                    m_JSPDataObject.put("Error.Status", "Error");
                    m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
                }

                // When checkForQuestion returns false the set has no usable question; showFlag is
                // not changed by this check.
                if ( !PolicyUtil.checkForQuestion(request) )
                {
                    err = true;
                    m_JSPDataObject.put("Error.Status", "Error");
                    m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.NoQuestion");
                }       

                String new_CS_Name = PolicyUtil.getParameter(request, "new_CS_Name");

                // An empty name skips the existence and character checks and reports NoName
                // instead.
                if ( !new_CS_Name.equals("") )
                {
                    // A false result from isObjectNameValid is reported as NameExists.
                    if (!PolicyUtil.isObjectNameValid( context, new_CS_Name ) )
                    {
                        m_JSPDataObject.put("Error.Status", "Error");
                        m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.Error.NameExists");
                        err = true;
	            	}

                    if(!PolicyUtil.isValidCharacters(new_CS_Name))
                    {
                        m_JSPDataObject.put("Error.Status", "Error");
                        m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.Error.inValidCharacters");
                        err = true;
                    }
                }
                else
                {   
                    m_JSPDataObject.put("Error.Status", "Error");
                    m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.NoName");
                    err = true;
                }

                ChallengeMap cm = new ChallengeMap(charset);
                // The store map is built before the error test, but it is written only when every
                // check passed.
                HashMap map = (HashMap)cm.getRealData(request, showFlag);

                // On any error the form is redisplayed with the entered data and name, and nothing
                // is written to the directory.
                if (err == true)
                {
                    setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");
                    HashMap data = (HashMap)cm.getDisplayData(request, showFlag);
                    cm.show(m_JSPDataObject, data);
                    m_JSPDataObject.put("new_CS_Name", new_CS_Name);
                    return;
                }  
  
                // The parent for the new object is resolved from the NDS namespace root through
                // the fixed unrooted container name.
                ObjectEntry parent = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
                NDSNamespace    selectedNamespace = (NDSNamespace)parent.getNamespace();
                String setDN = "Password Policies.Security";
                parent = selectedNamespace.getObjectEntry(parent, setDN);
                // Creates the object with class nsimChallengeSet and naming attribute CN; store
                // then fills in the question attributes before update writes them.
                NSObject newObj = PolicyUtil.createObject(parent, new_CS_Name, "nsimChallengeSet", "CN", selectedNamespace, m_res);
                cm.store(newObj, map);
                // Now push the changes to the directory
                PolicyUtil.update(newObj);

                ((DefaultPortalRequest)request).setParameter("nextState", "initialState");
                // nextState was reset to initialState just before this, so the request handed back
                // no longer carries createCS.
                returnToPrimary(request, m_JSPDataObject);
            }
            else if (nextState.equalsIgnoreCase("apply"))
            {
                // apply only redisplays the entered data after the duplicate check; unlike
                // createCS it makes no name or question checks and writes nothing.
                setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");

                boolean showFlag = true;

                if ( PolicyUtil.checkForDuplicateQuestion(request) )
                {
                    m_JSPDataObject.put("Error.Status", "Error");
                    m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
                    showFlag = false;
                }
                ChallengeMap cm = new ChallengeMap( charset );
                HashMap displayData = (HashMap)cm.getDisplayData( request, showFlag );
                cm.show( m_JSPDataObject, displayData );

                String new_CS_Name = PolicyUtil.getParameter(request, "new_CS_Name");
                m_JSPDataObject.put("new_CS_Name", new_CS_Name);
                return;
            }
            else
            {
                // Unknown states are thrown here and caught below, which switches to the generic
                // error page.
                throw new RuntimeException("Task received invalid nextState:" + nextState);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            setModuleStylesheet("dev/GenErr.jsp");
            // The exception message becomes the body, shown under the list-policy title from the
            // bundle.
            eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), context);
        }

    }

    /**
     * All checks are delegated to PolicyUtil.shouldTaskRun, and any exception it throws propagates
     * to the caller.
     */
    public static void shouldRun(HttpServletRequest request, String gadgetInstanceId) throws Exception 
    {
        PolicyUtil.shouldTaskRun(request, gadgetInstanceId);
    }
}

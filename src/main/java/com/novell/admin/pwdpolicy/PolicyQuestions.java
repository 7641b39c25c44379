/*
 * A task that picks its view from the request's nextState parameter. A missing value or
 * "initialState" shows PolicyQuestions.jsp with nextState set to initialState; "edit" shows the
 * same page filled by QuestionMap.show from the request; any other value raises an error. Every
 * Throwable is printed, reported through eMFrameUtils.setErrorMessage, and turned into a false
 * return.
 */
package com.novell.admin.pwdpolicy;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * PwdPolicy Question Page.
 *
 */
public class PolicyQuestions extends Task
{
	ResourceBundle m_res = null;
  String charset = "UTF-8";
  
	public boolean execute(TaskContext context, Properties options) {
        HttpServletRequest req = context.getRequest();
        if ( req == null ) {
            return false;
        }
        String nextState;

        try {
        	if (m_res == null)
        		m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());
            m_JSPDataObject = new Properties();

            // Put before the state branches, so every view that returns true carries taskId.
            m_JSPDataObject.put("taskId", getGadgetInstanceID());

            nextState = null;
            if (req != null) {
                nextState = req.getParameter("nextState");
            }
            if (nextState == null || nextState.equals("initialState")) {
                this.setModuleStylesheet("pwdpolicy/PolicyQuestions.jsp");
                m_JSPDataObject.put("nextState","initialState");
                return true;
            }

            if (nextState.equals("edit")) {
                this.setModuleStylesheet("pwdpolicy/PolicyQuestions.jsp");
                QuestionMap.show(m_JSPDataObject, req);
                return true;
            }

            // Caught below, so an unknown state ends as an error message and false rather than an
            // escaping exception.
            throw new RuntimeException("Task received invalid nextState:" + nextState);


        } catch ( Throwable t ) {
            t.printStackTrace();
            eMFrameUtils.setErrorMessage(t,  context);
            return false;
        } 
    }

    /**
     * Delegates to PolicyUtil.shouldTaskRun; any exception it throws passes to the caller
     * unchanged.
     */
    public static void shouldRun( HttpServletRequest req, String inString) throws Exception {
        PolicyUtil.shouldTaskRun(req, inString);
    }
}

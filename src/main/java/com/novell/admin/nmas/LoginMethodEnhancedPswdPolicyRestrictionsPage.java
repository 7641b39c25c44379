/*
 * Backs a property page for general password-policy restrictions: unique passwords and history
 * size, whether users are barred from changing passwords, self-enrollment, and two synchronization
 * flags. show builds an NmasPasswordPolicy from the context and the property book's NSObject and
 * calls readData, which loads six values and publishes them as request attributes. cache hands the
 * posted form to saveData, which sets and saves each one. Both readData and saveData depend on the
 * policy that show creates.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import javax.servlet.http.HttpServletRequest;

public class LoginMethodEnhancedPswdPolicyRestrictionsPage
    extends DirPropertyBookPage
{
    TaskContext m_context = null;
    private NSObject m_nsObj = null;
    private NmasPasswordPolicy m_passwordPolicy = null;

    public void show(PropertyPageContext context)
        throws PageException
    {
        m_context = context;

        try
        {

            m_nsObj = getDirPropertyBook().getNSObject();
            // readData must follow this line, since each of its steps calls the policy.
            m_passwordPolicy = new NmasPasswordPolicy(context,m_nsObj);
            readData(context);
        }
        catch (Exception e)
        {
            com.novell.emframe.dev.eMFrameUtils.setErrorMessage(e,context);
            throw new PageException("","");
        }
    }

    public boolean readData(TaskContext context)
    {
        // All six values are loaded before any attribute is set; the history size is published as
        // a decimal string and the rest as "true" or "false".
        m_passwordPolicy.loadAllowSyncToNds(context);
        m_passwordPolicy.loadAllowSyncToSpwd(context);
        m_passwordPolicy.loadProhibitUserChange(context);
        m_passwordPolicy.loadAllowSelfEnroll(context);
        m_passwordPolicy.loadRequireUnique(context);
        m_passwordPolicy.loadHistorySize(context);

        context.getRequest().setAttribute("requireUniquePasswords",
                                        m_passwordPolicy.getRequireUnique()?"true":"false");

        context.getRequest().setAttribute("historySize",
                                        ""+m_passwordPolicy.getHistorySize());

        context.getRequest().setAttribute("prohibitUserChange",
                                        m_passwordPolicy.getProhibitUserChange()?"true":"false");

        context.getRequest().setAttribute("allowUsersSelfEnroll",
                                        m_passwordPolicy.allowSelfEnroll()?"true":"false");

        context.getRequest().setAttribute("allowSyncToNDS",
                                        m_passwordPolicy.allowSyncToNds()?"true":"false");

        context.getRequest().setAttribute("allowSyncToSimple",
                                        m_passwordPolicy.allowSyncToSpwd()?"true":"false");

        return true;
    }  // end of read data

    public void cache(PropertyPageContext context)
        throws PageException
    {
		HttpServletRequest request = context.getRequest();

        saveData(request,context);
    }

    public boolean saveData(HttpServletRequest request, TaskContext context)
    {

        // Each flag is true when its parameter is present, whatever its value, and false when it
        // is absent; the policy object is set first and the same value is then saved.
        String allowSyncToNds = request.getParameter("allowSyncToNDS");
    	m_passwordPolicy.setAllowSyncToNds(allowSyncToNds!=null ? true : false);
   		m_passwordPolicy.saveAllowSyncToNds(context,allowSyncToNds!=null ? true : false);

        String allowSyncToSpwd = request.getParameter("allowSyncToSimple");
    	m_passwordPolicy.setAllowSyncToSpwd(allowSyncToSpwd!=null ? true : false);
   		m_passwordPolicy.saveAllowSyncToSpwd(context,allowSyncToSpwd!=null ? true : false);

        String prohibitUserChange = request.getParameter("prohibitUserChange");
    	m_passwordPolicy.setProhibitUserChange(prohibitUserChange!=null ? true : false);
   		m_passwordPolicy.saveProhibitUserChange(context,prohibitUserChange!=null ? true : false);

        String allowUserSelfEnroll = request.getParameter("allowUsersSelfEnroll");
    	m_passwordPolicy.setAllowSelfEnroll(allowUserSelfEnroll!=null ? true : false);
   		m_passwordPolicy.saveAllowSelfEnroll(context,allowUserSelfEnroll!=null ? true : false);

        // If historySize is missing or not an integer, the stored history size is kept and the
        // remaining flags are still saved.
        String histSize = request.getParameter("historySize");
        try
        {
            // Example: historySize "5" sets and saves 5; "five" or an absent field throws
            // NumberFormatException here, before either call runs.
            Integer histSizeValue = new Integer(histSize);
            m_passwordPolicy.setHistorySize(histSizeValue);
            m_passwordPolicy.saveHistorySize(context,histSizeValue);
        }
        catch (NumberFormatException e)
        {
            // keep the stored history size
        }

        // Reached even after a rejected history size; saveData returns true in every case that
        // does not throw.
        String requireUnique = request.getParameter("requireUniquePasswords");
   		m_passwordPolicy.setRequireUnique(requireUnique!=null ? true : false);
   		m_passwordPolicy.saveRequireUnique(context,requireUnique!=null ? true : false);

        return true;

    }

}

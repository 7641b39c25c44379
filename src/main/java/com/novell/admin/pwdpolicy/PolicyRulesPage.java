/*
 * A property-book page for password rules. show fills one Properties object first from RulesMap
 * and then from ConfigMap, so on a shared key the ConfigMap value wins. cache saves the submitted
 * rules only when both enable_Policy and enable_UP are "true"; otherwise nothing is stored, yet
 * super.cache still runs.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * PwdPolicy Rules Page.
 *
 */

public class PolicyRulesPage
	extends DirPropertyBookPage
	implements RuntimePlugin {
    ResourceBundle m_res = null;
    public boolean shouldShow(NSObject nsObject, TaskContext context) {
	return PolicyUtil.shouldPageShow(nsObject, context);
    }
    public void show(PropertyPageContext context) throws PageException {
    	if (m_res== null) m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());            
        m_JSPDataObject = new Properties();
        NSObject nsObject = getDirPropertyBook().getNSObject();
        try {
            new RulesMap(context).show(m_JSPDataObject, nsObject);
            // Runs after RulesMap.show; a failure in either call stops the page before super.show.
            new ConfigMap().show(m_JSPDataObject, nsObject);
        } catch (Exception e) {
            eMFrameUtils.setErrorMessage(e, context);
            return;
        }
        super.show(context);
    }

    public void cache(PropertyPageContext context) throws PageException {
        NSObject nsObject = getDirPropertyBook().getNSObject();
        I18NServletRequest req = context.getHttpServletRequest(); 
        try {
        	String polEnabled = PolicyUtil.getParameter(req, "enable_Policy");
	        String univPolicy = PolicyUtil.getParameter(req, "enable_UP");
	        // For example enable_Policy "true" with enable_UP "false" stores nothing and falls
	        // through to super.cache.
	        if (polEnabled.equals("true") && univPolicy.equals("true")) {
	        	RulesMap rm = new RulesMap(context);
				// The cast expects getData to return a HashMap; any other type throws
				// ClassCastException, which the catch wraps.
				HashMap data = (HashMap) rm.getData(req); 
				rm.store(nsObject, data);
	        }
        } catch (Exception exception) {
            throw new PageException(exception); 
        }
    	super.cache(context);
    }
}

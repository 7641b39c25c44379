/*
 * A property-book page that edits the object's Description. show fills a fresh Properties through
 * ProfileMap.show, sets editDesc to "true" and calls super.show; on failure it records the error
 * and skips super.show. cache reads Input_Desc, stores it under Description through
 * ProfileMap.store, and wraps any failure in a PageException before super.cache can run.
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
 * PwdPolicy Profile Page.
 *
 */
public class PolicyProfilePage
	extends DirPropertyBookPage
	implements RuntimePlugin {
    /**
     * Set in show but not read anywhere in this class.
     */
    ResourceBundle m_res = null;
    public boolean shouldShow(NSObject nsObject, TaskContext context) {
	return PolicyUtil.shouldPageShow(nsObject, context);
    }
    public void show(PropertyPageContext context) throws PageException {
    	if (m_res== null) m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());            
        m_JSPDataObject = new Properties();
        NSObject nsObject = getDirPropertyBook().getNSObject();
        try {
            new ProfileMap(context).show(m_JSPDataObject, nsObject);
            // Put only after ProfileMap.show succeeded, so a failed load never carries this flag.
            m_JSPDataObject.put("editDesc", "true");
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
        	String desc = PolicyUtil.getParameter(req, "Input_Desc");
	        HashMap data = new HashMap();
	        data.put("Description", desc);
            // A new ProfileMap is built from the context on each call; nothing is kept between
            // show and cache.
            new ProfileMap(context).store(nsObject, data);
        } catch (Exception exception) {
            throw new PageException(exception); 
        }
    	super.cache(context);
    }
}

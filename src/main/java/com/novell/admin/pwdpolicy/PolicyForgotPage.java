/*
 * Property page that shows and saves forgotten-password settings on a directory object. show fills
 * m_JSPDataObject from ForgotMap and ConfigMap, and cache reads the form back into a map that
 * ForgotMap stores on the object.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

public class PolicyForgotPage extends DirPropertyBookPage implements RuntimePlugin
{
    ResourceBundle m_res = null;
    String charset = "UTF-8";

    /**
     * Visibility is decided entirely by PolicyUtil.shouldPageShow.
     */
    public boolean shouldShow(NSObject object, TaskContext context)
    {
        return PolicyUtil.shouldPageShow(object, context);
    }
    public void show(PropertyPageContext context) throws PageException
    {
		if (m_res == null)
			m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

        m_JSPDataObject = new Properties();
        NSObject object = getDirPropertyBook().getNSObject();

        try
        {
            new ForgotMap(charset).show(context, m_JSPDataObject, object, m_res);
            new ConfigMap().show(m_JSPDataObject, object);
        }
        catch(Exception e)
        {
            // On failure the error is attached to the context and super.show is skipped.
            eMFrameUtils.setErrorMessage(e, context);
            return;
        }

        // Show the page using the superclass's DirPropertyBookPage
        super.show(context);
    }

    public void cache(PropertyPageContext context) throws PageException
    {
        try
        {
            NSObject object = getDirPropertyBook().getNSObject();
            I18NServletRequest request = context.getHttpServletRequest();

            if (m_res == null)
                m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());

			// The selected challenge set arrives URL-encoded. The placeholder options Select and
			// dots are excluded below.
			String challengeSetDN = PolicyUtil.getParameter(request, "challengeset_opt");
            String challengeSet = Utils.urlDecode( challengeSetDN, charset );

		    //** PolicyGUID Code **
		    if (!challengeSet.equals("Select") && !challengeSet.equals("dots"))
		    {
			    // When isAssignedToPolicy returns false, a GUID is written for this object;
			    // writeGUID takes an array, hence the one-element wrapper.
			    if (!PolicyUtil.isAssignedToPolicy(context, object, challengeSet))
			    {
                    NSObject[] objs = new NSObject[1];
                    objs[0] = object;
				    // PolicyGUID
				    if (objs != null)
					    PolicyUtil.writeGUID(objs);
			    }
		    }

            // The form data is stored whether or not a challenge set was chosen. Any failure is
            // rethrown as PageException, so super.cache is not reached.
            ForgotMap fm = new ForgotMap(charset);
            HashMap map = (HashMap)fm.getData(request, m_res);
            fm.store(object, map);
        }
        catch (Exception e)
        {
            throw new PageException(e);
        }

        super.cache(context);
    }
}

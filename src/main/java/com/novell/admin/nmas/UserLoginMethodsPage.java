/*
 * Property page that saves a user's password: show fetches the page's object and calls readData
 * and updateProperties, which only return true, and cache passes the object and context to
 * NDSPassword.savePassword.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

/**
 * This class adds the Login Methods page. It extends DirPropertyBookPage
 *
 */
public class UserLoginMethodsPage extends DirPropertyBookPage
{


    private NSObject m_nsObj = null;

    public UserLoginMethodsPage() {
        super();
    }


    /**
     * Any exception is put on the context as the error message, and an empty PageException is
     * thrown in its place.
     */
    public void show(PropertyPageContext context) throws PageException {
        boolean fMakeSilent = true;
        try {
            m_nsObj = getDirPropertyBook().getNSObject();
            readData();
            updateProperties();
        } catch (Exception e) {
            fMakeSilent = false;

            eMFrameUtils.setErrorMessage(e, context);
        }
        if(fMakeSilent == false) {
            throw new PageException("", "");   // forces reload to do silently.
        }
    }


    /**
     * Any exception from the save, checked or not, is wrapped in a PageException.
     */
    public void cache(PropertyPageContext context) throws PageException {
        m_nsObj = getDirPropertyBook().getNSObject();
        try {
            saveData(context);
        } catch (Exception e) {
            throw new PageException(e);
        }
    }


    public boolean readData()
    {
        return true;
    }

    public void saveData(TaskContext context) throws Exception {
        NDSPassword simplePswd = new NDSPassword(m_nsObj, context);
        simplePswd.savePassword();

    }

    public boolean updateProperties()
    {
        return true;
    }
}

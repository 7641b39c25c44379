/*
 * Shows vendor support text for the NSObject of the property book. show fetches the object, calls
 * readData, which does nothing, then updateProperties, which puts the text in the SupportTextParam
 * request attribute; save calls saveData, which writes nothing and returns true.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Enumeration;

public class LoginMethodSupportPage
    extends DirPropertyBookPage
{
    private NSObject m_nsObj = null;


    public void show(PropertyPageContext context)
        throws PageException
    {
        try
        {
            m_nsObj = getDirPropertyBook().getNSObject();

            readData();

            // The boolean from updateProperties is not checked, so a read failure still shows the
            // page, with an error message set on the context.
            updateProperties(context);

        }
        catch (Exception e)
        {
            com.novell.emframe.dev.eMFrameUtils.setErrorMessage(e,context);
            throw new PageException("","");
        }

    }

    public void save(PropertyPageContext context)
        throws PageException
    {
        saveData();
    }

    public boolean readData()
    {
        return true;
    }  // end of read data

    public boolean saveData()
    {
        return true;

    }

    public boolean updateProperties(PropertyPageContext context)
    {

        boolean ok = true;
        Enumeration e = null;
        com.novell.admin.ns.ObjectAttribute e_attr = null;
        // The localized NMAS.SupportInfoAbsent text is the default, kept when the attribute is
        // missing or has no value components.
        String jText = com.novell.emframe.dev.eMFrameUtils.getLocalizedString(
                                                "NMASResources",
                                                "NMAS.SupportInfoAbsent",
                                                context);
        try
        {
            e_attr = m_nsObj.getAttribute( "SAS:Vendor Support" );
            if (e_attr != null )
            {
                e = e_attr.getValueComponents();
                if ( e.hasMoreElements())
                {
                    // Only the first value component is shown; any further ones are ignored.
                    jText = e.nextElement().toString();
                }
            }
        }
        catch (Exception ex)
        {
            // On failure ok becomes false and the error is set on the context, but
            // SupportTextParam is still set below with whichever text jText held.
            ok = false;
            com.novell.emframe.dev.eMFrameUtils.setErrorMessage(ex,context);
        }

        context.getRequest().setAttribute("SupportTextParam",jText);

        return ok;
    }  // end of updateProperties

}

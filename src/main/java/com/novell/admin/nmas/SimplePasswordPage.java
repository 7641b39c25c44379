package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PluginException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import javax.servlet.http.HttpServletRequest;

public class SimplePasswordPage extends DirPropertyBookPage {
    /*
     ***************************************************************************
     * Variables
     **************************************************************************/
    private NSObject m_nsObj = null;

    /*
     ***************************************************************************
     * Constants
     **************************************************************************/
    private static final String HTTP_PARAM_DO_NOTHING = "doNothing";

    /*
     ***************************************************************************
     * Public methods
     **************************************************************************/
    /**
     * <p>
     * Read the NMAS simple password for the user (if one is set)
     * </p>
     * @param _pageContext PropertyPageContext
     * @throws PageException Bubble everything up
     */
    public void show(
        PropertyPageContext _pageContext) throws PageException {
        boolean executeStatus = true;

        try {
            // m_nsObj must be set before readData, which builds its SimplePswd from it.
            m_nsObj = (NSObject) getDirPropertyBook().getNSObject();
            // Any exception here, including unchecked ones from the password read, is wrapped in a
            // PageException.
            executeStatus = readData(_pageContext);
        }
        catch (Exception e) {
            throw new PageException(e);
        }

        // A false result means an AuthBrokerException was caught. The page then fails with the
        // same localized title and message that readData already set.
        if (!executeStatus) {
            throw new PageException(eMFrameUtils.getLocalizedString("NMASResources",
                "NMAS.ErrTitle.CantReadObjects", _pageContext),
                eMFrameUtils.getLocalizedString("NMASResources",
                "NMAS.ErrMsg.SimpleLDAPAuth", _pageContext));
        }
    }       /* show */

    /**
     * <p>
     * Store the simple password if it was changed
     * </p>
     * @param _pageContext PropertyPageContext
     * @throws PageException Bubble everything up
     */
    public void cache(PropertyPageContext _pageContext) throws PageException
    {
        m_nsObj = (NSObject) getDirPropertyBook().getNSObject();
        HttpServletRequest httpRequest =
            _pageContext.getRequest();

        String noSave = httpRequest.getParameter( HTTP_PARAM_DO_NOTHING );
        // Saves only when doNothing is present and equal to "false" in any case. A missing
        // parameter saves nothing. The boolean from saveData is ignored.
        if ((null != noSave) && (noSave.equalsIgnoreCase( "false" )))
        {
            try
            {
                saveData(_pageContext);
            }
            catch (Exception e) {
                throw new PageException( e );
            }
        }	// if
    }       /* cache */

    /**
     * <p>
     * Store the simple password if it was changed
     * </p>
     * @param _pageContext PropertyPageContext
     * @return boolean
     * @throws AuthBrokerException
     * @throws SPIException
     * @throws PluginException
     */
    public boolean saveData(
        PropertyPageContext _pageContext
        ) throws AuthBrokerException, SPIException, PluginException {
        SimplePswd accessor = new SimplePswd( m_nsObj, _pageContext );
        return( accessor.savePassword() );
    }       /* saveData */

    /**
     * <p>
     * Read the simple password if it exists
     * </p>
     * @param _pageContext PropertyPageContext
     * @return boolean
     */
    public boolean readData(
        PropertyPageContext _pageContext)
    {
        boolean retVal = true;

        // Get the simple password from nmas
        SimplePswd accessor = new SimplePswd( m_nsObj, _pageContext );
        try
        {
            accessor.readData();
        }	// try
        catch (AuthBrokerException abe)
        {
            retVal = false;
            // Set the error message
            String errTitle = eMFrameUtils.getLocalizedString("NMASResources",
                "NMAS.ErrTitle.CantReadObjects", _pageContext);
            String errStr = eMFrameUtils.getLocalizedString("NMASResources",
                "NMAS.ErrMsg.SimpleLDAPAuth", _pageContext);
            eMFrameUtils.setMessage("error",errTitle,errStr,_pageContext);
        }
        return( retVal );
    }       /* readData */
}

package com.novell.admin.nmas;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Property book page for setting or removing a user's enhanced password
 * and its password flags.
 */

public class EnhancedPasswordPage extends DirPropertyBookPage
{

    /**
     * Built in show and used by savePassword, so cache relies on show having run on this instance.
     */
    private NmasPasswordPolicy m_passwordPolicy=null; //the API to Nmas
    private static final String HTTP_PARAM_DO_NOTHING = "doNothing";
   
    /**
     * @see com.novell.emframe.dev.PropertyPage#show( com.novell.emframe.dev.PropertyPageContext )
     */
    public void show( PropertyPageContext context ) throws PageException
    {
        //create the nmas password class
        try
        {
          // Any failure building the policy, including reading the book's object, is wrapped in a
          // PageException.
          m_passwordPolicy = new NmasPasswordPolicy(context,((DirPropertyBookPage)(this)).getDirPropertyBook().getNSObject());
        }
        catch (Exception  ex)
        {
            throw new PageException( ex );
        }
        boolean supportsNmas = true; 

        if (!supportsNmas) {
            throw new PageException( 
              eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantReadObjects", context),
              eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.SimpleLDAPAuth", context));
        }
        
        // nothing else to do here
    }

    /**
     * @see com.novell.emframe.dev.PropertyPage#cache( com.novell.emframe.dev.PropertyPageContext )
     */
    public void cache( PropertyPageContext context ) throws PageException
    {
        HttpServletRequest request = context.getRequest();

        // Check for a default OK with no action required
        String button = request.getParameter( HTTP_PARAM_DO_NOTHING );
        // Only an explicit "false" saves. A missing or other value leaves the password untouched,
        // and a failed save becomes a PageException.
        if ( button != null && button.equalsIgnoreCase( "false" ) )
        {

            // They really did press a button
             if ( !savePassword(request, context) )
             {
                 // We couldn't save what they wanted
                 throw new PageException( 
                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantSave", context),
                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.SimpleLDAPAuth", context));
             }
       }
    }

    /**
     * savePassword reads the request and either sets the user's enhanced
     * password and password flags or removes the enhanced password.
     * 
     * @param request - the http door to the world.
     * @param context - the context of the running task.
     * @return false if the old password is not correct or the enhanced
     *         password could not be set or removed, otherwise true
     */ 
    public boolean savePassword(HttpServletRequest request, TaskContext context)
    {
        // We will key off the setPassword attribute
        if (request.getParameter("SetEnhancedPassword").equalsIgnoreCase("set"))
        {
            //Make sure old password is correct
            if (m_passwordPolicy.checkOldPassword(request.getParameter("OldEnhancedPswd")) == false)
            {
                // A wrong old password stops here, before the new password or any flag is written.
                return false;
            }
                
            
            // get the password
            String enPass = request.getParameter ("EnhancedPswd");

            // first set the password
            if (enPass.length() > 0)
            {
                //Use the existing enhanced password code
                if (m_passwordPolicy.setEnhancedPasswordForUser(context ,enPass.toCharArray())== false)
                {
                    // A failed set returns before the flags change. An empty EnhancedPswd skips
                    // setting but still writes the flags.
                    return false;
                }
                
                // String.replace returns a new string, so enPass itself stays unchanged
                for (int i = 0; i < enPass.length(); i++)
                {
                    enPass.replace(enPass.charAt(i),'*');
                }
            }

            // now set the checkboxes
            // Change requirement next login bit
            byte bits = 0;
            // The flags come from checkbox presence, not value. 1 forces a change at next login, 2
            // prohibits changing, and both together give 3.
            if ( request.getParameter("ForceEnhancedPswdChange") != null )
                bits |= 1;

            // Prohibit changing the password bit
            if (request.getParameter("ProhibitEnhancedPswdChange") != null )
                bits |= 2;
            

            // Finally Set the Enhanced password flags 
            m_passwordPolicy.setPasswordFlagsForUser(context, bits);

        }                        

        //are we removing the password
        if (request.getParameter("SetEnhancedPassword").equalsIgnoreCase("remove"))
        {
            //Use the existing enhanced password code
            if (m_passwordPolicy.removeEnhancedPasswordForUser(context)== false)
            {
                return false;
            }
        }                        

        // Any SetEnhancedPassword value other than "set" or "remove" returns true with nothing
        // changed. The parameter itself must be present, or the first check throws.
        return true;       
    }
    /**
     * Writes a debugging line to the D log.
     */
    protected void printDebuggingLine(String x)
    {
        D.log(x);
    }
    

}

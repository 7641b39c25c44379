/*
 * Backs a property page that shows and stores password-policy rules for numeric and special
 * characters: whether each kind is allowed, its minimum and maximum count, and whether it may be
 * the first or last character. show builds an NmasPasswordPolicy for the NSObject of the property
 * book and calls readData, which loads each value and publishes it as a string request attribute.
 * cache passes the posted form to saveData, which sets each value on the policy and saves it
 * through the policy. m_passwordPolicy is created only in show, so cache and saveData need a prior
 * show on the same instance.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import javax.servlet.http.HttpServletRequest;

public class LoginMethodEnhancedPswdPolicyNumericCharsPage
    extends DirPropertyBookPage
{
    TaskContext m_context = null;
    private NSObject m_nsObj = null;
    /**
     * Null until show assigns it; readData and saveData both dereference it without a check.
     */
    private NmasPasswordPolicy m_passwordPolicy = null;

    public void show(PropertyPageContext context)
        throws PageException
    {
        m_context = context;

        try
        {

            m_nsObj = getDirPropertyBook().getNSObject();
            // Built from the context and the NSObject fetched just above; readData must come after
            // this line because every step of it calls the policy.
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
        // readData always returns true; failures surface only as exceptions from the policy calls,
        // which show catches.
        m_passwordPolicy.loadAllowNumeric(context);
        m_passwordPolicy.loadNumericMaxSize(context);
        m_passwordPolicy.loadNumericMinSize(context);
        m_passwordPolicy.loadNumericFirst(context);
        m_passwordPolicy.loadNumericLast(context);

        // Booleans are published as the strings "true" or "false" and counts by string
        // concatenation, so a minimum of 2 becomes the attribute value "2".
        context.getRequest().setAttribute("allowNumericChars",
                                    m_passwordPolicy.getAllowNumeric()?"true":"false");

        context.getRequest().setAttribute("minNumericChars",
                                    ""+m_passwordPolicy.getNumericMinSize());

        context.getRequest().setAttribute("maxNumericChars",
                                    ""+m_passwordPolicy.getNumericMaxSize());

        context.getRequest().setAttribute("firstCharCanBeNumeric",
                                    m_passwordPolicy.allowNumericFirst()?"true":"false");

        context.getRequest().setAttribute("lastCharCanBeNumeric",
                                    m_passwordPolicy.allowNumericLast()?"true":"false");

        m_passwordPolicy.loadAllowSpecial(context);
        m_passwordPolicy.loadSpecialMaxSize(context);
        m_passwordPolicy.loadSpecialMinSize(context);
        m_passwordPolicy.loadSpecialFirst(context);
        m_passwordPolicy.loadSpecialLast(context);

        context.getRequest().setAttribute("allowSpecialChars",
                                    m_passwordPolicy.getAllowSpecial()?"true":"false");

        context.getRequest().setAttribute("minSpecialChars",
                                    ""+m_passwordPolicy.getSpecialMinSize());

        context.getRequest().setAttribute("maxSpecialChars",
                                    ""+m_passwordPolicy.getSpecialMaxSize());

        context.getRequest().setAttribute("firstCharCanBeSpecial",
                                    m_passwordPolicy.allowSpecialFirst()?"true":"false");

        context.getRequest().setAttribute("lastCharCanBeSpecial",
                                    m_passwordPolicy.allowSpecialLast()?"true":"false");


        // lower and upper bounds for the minimum and maximum values

        context.getRequest().setAttribute("MinNumericCharsLB","0");
        // Every lower bound is 0 and every upper bound 512, fixed here rather than loaded;
        // readData does not compare the loaded counts against them.
        context.getRequest().setAttribute("MaxNumericCharsLB","0");
        context.getRequest().setAttribute("MinSpecialCharsLB","0");
        context.getRequest().setAttribute("MaxSpecialCharsLB","0");
        context.getRequest().setAttribute("MinNumericCharsUB","512");
        context.getRequest().setAttribute("MaxNumericCharsUB","512");
        context.getRequest().setAttribute("MinSpecialCharsUB","512");
        context.getRequest().setAttribute("MaxSpecialCharsUB","512");

        return true;
    }  // end of read data

    public void cache(PropertyPageContext context)
        throws PageException
    {
		// cache only forwards the request; a NumberFormatException from a bad count is not caught
		// here and leaves cache as a runtime exception, not the declared PageException.
		HttpServletRequest request = context.getRequest();

        saveData(request,context);
    }

    public boolean saveData(HttpServletRequest request, TaskContext context)
    {

        // A count is saved only when its field was posted, so an absent or empty field leaves the stored
        // value unchanged. A value that is not an integer makes new Integer throw
        // NumberFormatException, and counts saved before it stay saved.
        String minNumChars = request.getParameter("minNumericChars");
        // Example: minNumericChars posted as "3" calls setNumericMinSize(3) and then
        // saveNumericMinSize(context, 3); posted as "" the length check skips both calls.
        if (minNumChars != null && minNumChars.length() > 0)
        {
    		m_passwordPolicy.setNumericMinSize(new Integer(minNumChars));
            m_passwordPolicy.saveNumericMinSize(context,new Integer(minNumChars));
        }

        String maxNumChars = request.getParameter("maxNumericChars");
        if (maxNumChars != null && maxNumChars.length() > 0)
        {
            m_passwordPolicy.setNumericMaxSize(new Integer(maxNumChars));
    		m_passwordPolicy.saveNumericMaxSize(context,new Integer(maxNumChars));
        }

        // The special-character counts follow the same rule, and all four counts come before the
        // flags, so a bad count stops saveData before any flag below is saved.
        String minSpcChars = request.getParameter("minSpecialChars");
        if (minSpcChars != null && minSpcChars.length() > 0)
        {
    		m_passwordPolicy.setSpecialMinSize(new Integer(minSpcChars));
            m_passwordPolicy.saveSpecialMinSize(context,new Integer(minSpcChars));
        }
        String maxSpcChars = request.getParameter("maxSpecialChars");
        if (maxSpcChars != null && maxSpcChars.length() > 0)
        {
            m_passwordPolicy.setSpecialMaxSize(new Integer(maxSpcChars));
    		m_passwordPolicy.saveSpecialMaxSize(context,new Integer(maxSpcChars));
        }

        // Flags are read by presence alone: any posted value, even the text "false", sets the flag
        // true, and a missing parameter sets it false, so unlike the counts every flag is written
        // on each save.
        String allowNumChars = request.getParameter("allowNumericChars");
        // Each value is set on the in-memory policy before it is saved, so the policy object holds
        // the same value that was passed to save.
        m_passwordPolicy.setAllowNumeric(allowNumChars!=null ? true : false);
   		m_passwordPolicy.saveAllowNumeric(context,allowNumChars!=null ? true : false);

        String firstIsNumeric = request.getParameter("firstCharCanBeNumeric");
    	m_passwordPolicy.setNumericFirst(firstIsNumeric!=null ? true : false);
   		m_passwordPolicy.saveNumericFirst(context,firstIsNumeric!=null ? true : false);

        String lastIsNumeric = request.getParameter("lastCharCanBeNumeric");
    	m_passwordPolicy.setNumericLast(lastIsNumeric!=null ? true : false);
   		m_passwordPolicy.saveNumericLast(context,lastIsNumeric!=null ? true : false);

        String allowSpcChars = request.getParameter("allowSpecialChars");
    	m_passwordPolicy.setAllowSpecial(allowSpcChars!=null ? true : false);
   		m_passwordPolicy.saveAllowSpecial(context,allowSpcChars!=null ? true : false);

        String firstIsSpecial = request.getParameter("firstCharCanBeSpecial");
    	m_passwordPolicy.setSpecialFirst(firstIsSpecial!=null ? true : false);
   		m_passwordPolicy.saveSpecialFirst(context,firstIsSpecial!=null ? true : false);

        String lastIsSpecial = request.getParameter("lastCharCanBeSpecial");
    	m_passwordPolicy.setSpecialLast(lastIsSpecial!=null ? true : false);
   		m_passwordPolicy.saveSpecialLast(context,lastIsSpecial!=null ? true : false);

        return true;

    }

}

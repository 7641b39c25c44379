/*
 * Lists the label categories of one kind for the security policy, lets them be renamed or added,
 * and writes those changes through a GamsBroker. The kind comes from the page definition's
 * Category URL parameter read at init: "Integrity" selects the value 7 for every broker call, and
 * anything else selects 6. show creates the broker once and calls readData, which scans the
 * categories only while the cached list is empty and then publishes them as request attributes.
 * cache merges the submitted names into the list, and commit pushes renames and additions and then
 * empties the list so the next show rescans.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PluginContext;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;

/**
 *  This is the Label Categories property page.  
 *
 */
public class SecurityPolicyDefineCategoryPage extends DirPropertyBookPage 
{


    private NSObject            m_securityPolicyObject;
    private GamsBroker          m_gamsBroker    = null;
    /**
     * Holds one CategoryData per category, in the order shown on the page; cache relies on that
     * order to match submitted names by position.
     */
    private ArrayList           m_categoryData  = new ArrayList(); // Info on the encapsulated CategoryName.
    private String              m_category;
    
    public void init(PluginContext context, Document xmlPageDef ) {
        // Read before super.init; m_category is compared with equalsIgnoreCase in readData and
        // commit, so it must be set before the first show.
        m_category = eMFrameUtils.getUrlParams(xmlPageDef).getProperty( "Category" );
        super.init( context, xmlPageDef );
    }

    public void show(PropertyPageContext context) throws PageException 
    {
        try
        {
            // The broker and policy object are built on the first show only and are reused for
            // every later request on this page instance.
            if(null == m_gamsBroker)
            {
                m_securityPolicyObject = getDirPropertyBook().getNSObject();
                m_gamsBroker = new GamsBroker(m_securityPolicyObject);					
            }
            D.log("Category is: " + m_category);
            readData(context);
        }
        catch (Exception e)
        {
            throw new PageException(e);
        }
    }

    /**
     *  The commit method renames the categories whose name has changed and
     *  defines the categories that were added on the page.
     */
    public void commit(PropertyPageContext context) throws PageException 
    {
        // An entry that is dirty and not new is only renamed, never defined. Entries that are neither dirty
        // nor new are left untouched.
        int i;
        for(i=0; i < m_categoryData.size(); i++)
        {
            CategoryData currCategory = (CategoryData)(m_categoryData.get(i));
            if(currCategory.isDirty() && !currCategory.isNew())
            {   // The name has changed.
                // Renames go from the name read from the tree to the current name, so several
                // edits between commits collapse into one rename.
                if(m_category.equalsIgnoreCase("Integrity"))
                    m_gamsBroker.renameHRL(context, 7, 
                                           currCategory.getOrigName(), currCategory.getName());
                else
                    m_gamsBroker.renameHRL(context, 6, 
                                           currCategory.getOrigName(), currCategory.getName());
            }
            else if(currCategory.isNew())
            {   // The category was added on the page.
                if(m_category.equalsIgnoreCase("Integrity"))
                    m_gamsBroker.defineHRL(context, 0, 7, currCategory.getName(),  "");
                else
                    m_gamsBroker.defineHRL(context, 0, 6, currCategory.getName(),  "");
            }
        }

        // To insure that all dirty bits etc. are cleared.
        m_categoryData.clear();
    }

    public void cache(PropertyPageContext context) throws PageException 
    {
        int i;
        HttpServletRequest request = context.getRequest();

        //
        // The category list arrives packed into a single String;
        // unpack it here.
        //
        String[] catList = eMFrameUtils.unpack(request.getParameter("categoryList"), context);
		
        // Existing entries take the first m_categoryData.size() submitted names by position; for
        // example, with 3 cached categories and 5 submitted names, entries 0 to 2 get names 0 to
        // 2, and the loop below adds names 3 and 4 as new entries.
        for(i=0; i < m_categoryData.size(); i++)
        {   // This for loop is here to preserve the dirty bit and old name.
            CategoryData currCategory = (CategoryData)(m_categoryData.get(i));
            currCategory.setNewName(catList[i]);
        }
		
        // i continues from the previous loop, so only the names beyond the cached entries are
        // appended, each flagged as new.
        for(; i<catList.length; i++)
            m_categoryData.add(new CategoryData(catList[i],true));
    }

    protected void readData(PropertyPageContext context)
    {
        int i;

        // The tree is scanned only when nothing is cached, so names edited in cache but not yet
        // committed survive a redisplay.
        if(m_categoryData.isEmpty())
        {
            ArrayList categoryList;
                                                                          
            if(m_category.equalsIgnoreCase("Integrity"))
                categoryList = m_gamsBroker.scanHRLs(context, 7);
            else
                categoryList = m_gamsBroker.scanHRLs(context, 6);
                                                                          
            for(i=0; i < categoryList.size(); i++)
            {
                m_categoryData.add(new CategoryData((String)(categoryList.get(i)), false));
            }
        }

        I18NServletRequest request = (I18NServletRequest)(context.getRequest());
        for(i=0; i < m_categoryData.size(); i++)
        {
            // Attributes are numbered from 0; for example, two categories give Category.0.Name,
            // Category.1.Name and a CategoryCount of "2".
            request.setAttribute("Category." + i + ".Name", 
                                 ((CategoryData)(m_categoryData.get(i))).getName());
        }
        request.setAttribute("CategoryCount", "" + m_categoryData.size());
        request.setAttribute("CategoryType", m_category);		
    }
	
    private class CategoryData
    {
        private String  m_categoryName;
        private String  m_categoryNameOrig;
        private boolean m_isDirty;
        private boolean m_isNew;

        /**
         * Current and original name start equal and the entry starts clean; whether it is new is
         * fixed here and never changes.
         */
        CategoryData(String name, boolean isNew)
        {
            m_categoryName = new String(name);
            m_categoryNameOrig = new String(name);
            m_isDirty = false;
            m_isNew = isNew;
        }
		
        public void setNewName(String name)
        {
            m_categoryName = name;
            // Dirty is recomputed on every call, so setting a name back to its original clears it;
            // the comparison is case sensitive.
            m_isDirty = !( m_categoryNameOrig.equals(m_categoryName));
        }

        public boolean isDirty()
        {
            return(m_isDirty);
        }

        public boolean isNew()
        {
            return(m_isNew);
        }

	
        public String getName()
        {
            return(new String(m_categoryName));
        }
		
        public String getOrigName()
        {
            return(new String(m_categoryNameOrig));
        }

    }
}

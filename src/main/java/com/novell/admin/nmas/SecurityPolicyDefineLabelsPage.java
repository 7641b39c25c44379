/*
 * Edits the security labels of a policy: it lists the labels a GamsBroker scans with the value 0,
 * keeps one LabelObject per label name, and lets the user add or rename labels and choose their
 * integrity and secrecy categories. m_labelList fixes the display order and m_db maps each name to
 * its LabelObject, so every add or rename updates both. show builds the broker once and calls
 * readData, which loads the labels only when m_db is empty and then publishes per-label lists.
 * cache applies the submitted action and category choices, and commit saves each label in list
 * order and empties m_db so the next show reloads from the tree.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.nmas.NMASUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 *  Property page for defining security labels and the integrity and
 *  secrecy categories they use.
 */
public class SecurityPolicyDefineLabelsPage extends DirPropertyBookPage {

	private NSObject  m_securityPolicyObject;
	/**
	 * Name of the label selected on the page; readData reports its position in m_labelList, which
	 * is -1 when the name is not in the list.
	 */
	private String    m_activeLabel = new String("");
	private GamsBroker     m_gamsBroker = null;
   /**
    * Maps each label name to its LabelObject; the keys are kept equal to the entries of
    * m_labelList.
    */
   private Hashtable      m_db = new Hashtable();
	private ArrayList      m_labelList = new ArrayList();	
   
	public void show(PropertyPageContext context) throws PageException 
	{
		try
		{
			if(null == m_gamsBroker)
			{
				m_securityPolicyObject = getDirPropertyBook().getNSObject();
				m_gamsBroker = new GamsBroker(m_securityPolicyObject);					
			}
			readData(context);
		}
		catch (Exception e)
		{
			throw new PageException(e);
		}
	}

	/**
	 *  The commit method saves the labels one at a time, in list order.
	 */
	public void commit(PropertyPageContext context) throws PageException 
	{		
      int i;

      for(i=0; i<m_labelList.size(); i++)
      {
         String name = (String)(m_labelList.get(i));

         LabelObject label = (LabelObject)(m_db.get(name));
         // Every label is saved, not only changed ones; what save writes is decided by
         // LabelObject.
         label.save(context);
      }
      // m_labelList is not cleared here, but readData replaces it when it finds m_db empty.
      m_db.clear();
	}

	public void cache(PropertyPageContext context) throws PageException 
   {
      int i;
      HttpServletRequest request = context.getRequest();
      String actionTag = request.getParameter("action");
      // Without an action parameter, only the category lists below are read.
      if(null != actionTag)
      {
         if(actionTag.equalsIgnoreCase("newLabel"))
         {
            addNewLabel(context);
         }
         else if(actionTag.equalsIgnoreCase("renameLabel"))
         {
            renameLabel(context);
         }
         else if(actionTag.equalsIgnoreCase("doNothing"))
         {             
              // doNothing only moves the selection to the label named in securityLabels.
              m_activeLabel = request.getParameter("securityLabels");
          }
       }

      // Runs after the action, so a label added by this same request is already at the end of the
      // list. The request parameters are numbered by list position; for example, the third label
      // reads usedIntegrityCategories2.
      for(i=0; i<m_labelList.size(); i++)
      {
         String name = (String)(m_labelList.get(i));
         LabelObject label = (LabelObject)(m_db.get(name));
   
         // State 2 is the one given to labels added on this page.
         if(label.getState() == 2)
         {
            label.setUsedIntegrityCategories(context,
                                             eMFrameUtils.unpack(request.getParameter("usedIntegrityCategories"+i), 
                                                                 context));
            label.setUsedSecrecyCategories(context,
                                             eMFrameUtils.unpack(request.getParameter("usedSecrecyCategories"+i), 
                                                                 context));
         }			
      }
	}

	protected void readData(PropertyPageContext context) 
      throws PageException
	{
      int i;
      LabelObject label;

		// Loading only when m_db is empty keeps uncommitted adds, renames and category choices
		// across redisplays.
		if(m_db.isEmpty())
		{	
         m_labelList = m_gamsBroker.scanHRLs(context, 0);
         for(i=0; i<m_labelList.size(); i++)
         {
            label = new LabelObject(context, m_gamsBroker, (String)(m_labelList.get(i)));
            m_db.put((String)(m_labelList.get(i)), label);
         }

         if(m_labelList.size() > 0)
         {
            // The first scanned label becomes the selection; with no labels, m_activeLabel keeps
            // its earlier value.
            m_activeLabel = (String)(m_labelList.get(0));
         }
      }
   		
      ArrayList availIntegrityCat = new ArrayList();
      ArrayList usedIntegrityCat = new ArrayList();
      ArrayList availSecrecyCat = new ArrayList();
      ArrayList usedSecrecyCat = new ArrayList();
      ArrayList stateArray = new ArrayList();

      // The five lists are parallel: entry i of each belongs to label i of m_labelList, and
      // stateArray holds true for labels whose state is 2.
      for(i=0; i<m_labelList.size(); i++)
      {
         String name = (String)(m_labelList.get(i));

         label = (LabelObject)(m_db.get(name));
         availIntegrityCat.add(label.getAvailableIntegrityCategories());
         usedIntegrityCat.add(label.getUsedIntegrityCategories());
         availSecrecyCat.add(label.getAvailableSecrecyCategories());
         usedSecrecyCat.add(label.getUsedSecrecyCategories());
         stateArray.add(new Boolean(label.getState() == 2));
   		
      }
      context.getRequest().setAttribute("selectedLabel", m_labelList.indexOf(m_activeLabel) + "");
      context.getRequest().setAttribute("securityLabels", m_labelList);
      context.getRequest().setAttribute("availIntegrityLabels", availIntegrityCat);
      context.getRequest().setAttribute("usedIntegrityLabels", usedIntegrityCat);
      context.getRequest().setAttribute("availSecrecyLabels", availSecrecyCat);
      context.getRequest().setAttribute("usedSecrecyLabels", usedSecrecyCat);
      context.getRequest().setAttribute("stateArray", stateArray);
	}

   private boolean checkDuplicate(String newName)
   {
      boolean match = false;
      Enumeration keys = m_db.keys();
      // The comparison ignores case and stops at the first match, so "Top" counts as a duplicate
      // of an existing "TOP".
      while(!match && keys.hasMoreElements())
      {
         String name = (String)(keys.nextElement());
         match = (name.equalsIgnoreCase(newName));
      }
      return(match);
   }

   protected void renameLabel(PropertyPageContext context) 
      throws PageException
   {
      HttpServletRequest request = context.getRequest();
      String newName = request.getParameter("labelName");
      String oldName = request.getParameter("securityLabels");

      // An invalid or duplicate name is ignored, and the label keeps its old name.
      if(NMASUtil.validNMASName(newName) && (!checkDuplicate(newName)))
      {
         // The LabelObject moves to the new key but keeps its position in m_labelList, so its
         // numbered request parameters do not shift.
         LabelObject label = (LabelObject)(m_db.get(oldName));
         m_db.remove(oldName);
         m_db.put(newName, label);

         label.setLabelName(newName);
         m_labelList.set(m_labelList.indexOf(oldName), newName);
   		
         // From the user perspective, the active label changes.
         m_activeLabel = new String(newName);
      }
   }

   protected void addNewLabel(PropertyPageContext context) 
      throws PageException
   {
      HttpServletRequest request = context.getRequest();
      String newName = request.getParameter("labelName");
      
      if(NMASUtil.validNMASName(newName) && (!checkDuplicate(newName)))
      {
         // The trailing 2 gives the new label the state that cache and readData treat as added on
         // this page.
         LabelObject label = new LabelObject(context, m_gamsBroker, newName, 2);
         m_db.put(newName, label);
         m_labelList.add(newName);
         m_activeLabel = new String(newName);
      }
   }

}

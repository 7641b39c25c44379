/*
 * Builds the clearance lists for a user's page: all clearances, the authorized ones, those still
 * available, and the default. readData runs the scans with the values 0 and 1 and reads the
 * authorized range only once, keeping the results in fields, while the default range is fetched
 * again on every show. show creates the GamsBroker once, before the first read.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 *  This page presents to the JSP page all the Clearances that the selected
 *  user is authorized for, together with the ones still available and the
 *  default clearance.
 */
public class SecurityUserClearancesPage extends DirPropertyBookPage {

	private GamsBroker     m_gamsBroker     = null;
	private ArrayList   m_allClearances     = new ArrayList();
	private ArrayList   m_authorizedClearances     = new ArrayList();
	private String m_currentDefaultClearance = new String("");

	public void show(PropertyPageContext context) throws PageException 
	{
		try
		{
			if(null == m_gamsBroker)
			{
				NSObject securityPolicyObject = getDirPropertyBook().getNSObject();
				m_gamsBroker = new GamsBroker(securityPolicyObject);					
			}
			readData(context);
		}
		catch (Exception e)
		{
			throw new PageException(e);
		}
	}

	protected void readData(PropertyPageContext context) throws PageException 
	{
		if(m_allClearances.isEmpty())
		{	// Let's query the tree and see what's there.
         D.log("scanHRLs1");
			m_allClearances = m_gamsBroker.scanHRLs(context, 0);
         D.log("scanHRLs2");
         ArrayList tempAllClearances = m_gamsBroker.scanHRLs(context, 1);
         int i;
         
         // Merges the second scan into the first, skipping names already present by equals, so a
         // name found by both scans appears once.
         for(i=0; i<tempAllClearances.size(); i++)
         {
            if(!m_allClearances.contains(tempAllClearances.get(i)))
               m_allClearances.add(tempAllClearances.get(i));
         }

			m_authorizedClearances = m_gamsBroker.scanAuthRange(context);
		}

		I18NServletRequest request = ((I18NServletRequest)(context.getRequest()));

		ArrayList availClearances = new ArrayList(m_allClearances);
		// Available clearances are all clearances minus the authorized ones, computed on a copy so
		// m_allClearances keeps everything.
		availClearances.removeAll(m_authorizedClearances);

		// Sorting the field in place also fixes the order that the default index below refers to.
		Collections.sort(m_authorizedClearances);
      Collections.sort(availClearances);
		request.setAttribute("allClearances", m_allClearances);
      request.setAttribute("availableClearances", availClearances);
		request.setAttribute("authorizedClearances", m_authorizedClearances);

		m_currentDefaultClearance = m_gamsBroker.getDefaultRange(context);	

      // The default is sent as its position in the sorted authorized list, or "-1" when it is not
      // among the authorized clearances.
      request.setAttribute("defaultClearance", 
									 m_authorizedClearances.indexOf(m_currentDefaultClearance) + "");
	}
}

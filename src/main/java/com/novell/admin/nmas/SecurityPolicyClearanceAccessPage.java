/*
 * Builds a read-only grid of the access each clearance has to each label. show makes the
 * GamsBroker once per page instance, then readData scans clearance names and label names and sorts
 * both lists. outputDataForClearances then writes request attributes keyed by clearance index i
 * and label index j. Each cell comes from comparing clearance i with label j through the broker
 * and turning the result into R, RW or None. Counts are written so the page can walk the indexed
 * attributes.
 */
package com.novell.admin.nmas;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.ArrayList;
import java.util.Collections;

public class SecurityPolicyClearanceAccessPage extends DirPropertyBookPage
{
	private GamsBroker m_gamsBroker = null;
	private ArrayList m_clearanceList = null;
	private ArrayList m_labelList = null;

	/**
	 * Shows the page.
	 */
	public void show(PropertyPageContext context ) throws PageException
	{
		try
		{
			// get the name space
			if (m_gamsBroker == null)
			{
				// Made only on the first show, so later shows on the same page instance reuse this
				// broker.
				m_gamsBroker = new GamsBroker(getDirPropertyBook().getNSObject());
			}

			readData(context);
			
		}catch(Exception e)
		{
			throw new PageException(e);
		}
	}

	/**
	 * Loads property page data from the policy and label clearance.
	 */
	protected void readData(PropertyPageContext context) throws PageException
	{
		// scan clearance list (schema 1 = clearances)
		m_clearanceList = m_gamsBroker.scanHRLs(context, 1);

		// scan label list (schema 0 = labels)
		m_labelList = m_gamsBroker.scanHRLs(context, 0);

		// sort lists
		Collections.sort(m_clearanceList);
		// Sorting first makes the attribute indices follow sorted order, so labels B, A become
		// Label_i_0 = A and Label_i_1 = B.
		Collections.sort(m_labelList);
		outputDataForClearances(context);
	}


	private void outputDataForClearances(PropertyPageContext context)
	{
		I18NServletRequest req = (I18NServletRequest)context.getRequest();
		for(int i=0; i < m_clearanceList.size(); i++)
		{
			String clearanceName = (String)m_clearanceList.get(i);
			req.setAttribute("Clearance" + i + "Name", clearanceName);

			for(int j=0; j<m_labelList.size(); j++)
			{
				String labelName = (String)m_labelList.get(j);

				int comparisonResult = m_gamsBroker.hrlCompare(context,
														1, 
														(String)m_clearanceList.get(i),
														0,
														labelName);

				req.setAttribute("Label_" + i + "_" + j + "_Name", labelName);

				switch( comparisonResult )
				{

					// Only results 1 and 3 give access; any other value falls to None.
					case 1: 
						req.setAttribute("Label_" + i + "_" + j + "_Access", "R");
						D.log(labelName + " has Read Only access");
						break;
					case 3: 
						req.setAttribute("Label_" + i + "_" + j + "_Access", "RW");
						D.log(labelName + " has Read and Write access");
						break;
					default:
						req.setAttribute("Label_" + i + "_" + j + "_Access", "None");
						D.log(labelName + " has No access");
						break;
				}
			}

			// Every row gets the same value, since all rows list every label.
			req.setAttribute("CountLabel" + i, "" + m_labelList.size());
		}
		req.setAttribute("ClearanceCount", "" + m_clearanceList.size() );
	}

}

/*
 * Publishes the policy's label names, scanned through a GamsBroker with the value 0, to the page
 * as numbered request attributes. show creates the broker once, and readData runs a new scan on
 * every show because nothing is cached.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Shows the security labels of the policy that a volume may be given. Creates the broker on the
 * first show.
 */
public class SecurityPolicyVolumeSecurityLabelPage extends DirPropertyBookPage {
	private GamsBroker m_gamsBroker = null;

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
		HttpServletRequest request = context.getRequest();
		List labels = m_gamsBroker.scanHRLs(context, 0);
		// Names are numbered from 0; for example, three labels give label.0.name to label.2.name
		// and a LabelCount of "3".
		for(int i=0; i<labels.size(); i++)
			request.setAttribute("label." + i + ".name", (String)(labels.get(i)));
		request.setAttribute("LabelCount", "" + labels.size());
	}

}

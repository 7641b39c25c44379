package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;

/**
 * Creates the broker on the first show, and readData publishes nothing to the request.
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

	}

}

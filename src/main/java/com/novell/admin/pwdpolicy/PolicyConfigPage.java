package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

/*
 * This page displays Property Box page for NMAS Password Policy object
 */
public class PolicyConfigPage extends DirPropertyBookPage 
							  implements RuntimePlugin
{
	ResourceBundle m_res			= null;
	String charset						= "UTF-8";

	public PolicyConfigPage()
	{
	}
	
	public boolean shouldShow( NSObject source, TaskContext context)
	{
		return PolicyUtil.shouldPageShow( source, context);
	}
	
	/*
	 * This page presents PropertyBook page on property box.
	 * In other words, show a dialog box where you can adjust
	 * the password policy object's data members.
	 */
	public void show(	PropertyPageContext ppc ) 	throws PageException
	{
		if( m_res == null )
		{
			String bundlePath = "PolicyResources";
      	m_res = ResourceBundle.getBundle(bundlePath, ppc.getLocale());
		}//end of if

		m_JSPDataObject = new Properties(); 
		NSObject no = getDirPropertyBook().getNSObject();
		try
		{
			// All three maps write into the same Properties object, so a key put by a later map
			// replaces an earlier one.
			RulesMap rm = new RulesMap( ppc);
			rm.show( m_JSPDataObject, no);
			
			ConfigMap cm = new ConfigMap();
			cm.show( m_JSPDataObject, no);
			
			ForgotMap fm = new ForgotMap( charset);
			fm.show( ppc, m_JSPDataObject, no, m_res);
			
			// The warning is shown when the simple password module check returns false.
			if ( PolicyUtil.checkForSimplePasswordModule( ppc) == true)
				m_JSPDataObject.put( "SimplePwdWarning", "false");
			else
				m_JSPDataObject.put( "SimplePwdWarning", "true");
		}
		catch( Exception e)
		{
			eMFrameUtils.setErrorMessage( e, ppc);
			return;
		}
		
		super.show(ppc);
	}
	
	/*
	*  This method stores the data entered on the page
	*  to the object
	*/

	public void cache( PropertyPageContext ppc ) 	throws PageException
	{
		try
		{
			NSObject no						= getDirPropertyBook().getNSObject();
			I18NServletRequest request = ppc.getHttpServletRequest();
			
			if ( m_res == null )
			{
				String bundlePath = "PolicyResources";
      		m_res			= ResourceBundle.getBundle(bundlePath, ppc.getLocale());
			}
			
			ConfigMap cm = new ConfigMap();
			HashMap cm_hm = (HashMap) cm.getData( request, no);
			cm.store( no, cm_hm);
		}
		catch (Exception e)
		{
			throw new PageException( e);
		}
		super.cache(ppc);
	}
}

package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/*
 * This page displays the Assignments page on the property box for a Password Policy object 
 */
public class PolicyAssignPage extends DirPropertyBookPage 
								implements RuntimePlugin
{
	ResourceBundle m_res			= null;

	public PolicyAssignPage()
	{
	}

	public boolean shouldShow( NSObject source, TaskContext context)
	{
		return PolicyUtil.shouldPageShow( source, context);
	}
	
	/*
	 * This page presents Assignments page on property box.
	 */
	public void show(	PropertyPageContext ppc ) 	throws PageException
	{
		// The bundle is loaded once, using the locale of the first request that reaches this page.
		if( m_res == null )
		{
			String bundlePath = "PolicyResources"; //The default Resource Path
			m_res = ResourceBundle.getBundle(bundlePath, ppc.getLocale());
		}//end of if

		// A new Properties object on each show, so values from an earlier display do not carry
		// over.
		m_JSPDataObject = new Properties();
		NSObject no = getDirPropertyBook().getNSObject();
		
		try
		{
			Assignments assign = new Assignments( ppc);
			assign.show( m_JSPDataObject, no);
		}
		catch( Exception e)
		{
			eMFrameUtils.setErrorMessage( e, ppc);
			// On failure super.show is skipped and only the error message is shown.
			return;
		}
	
		super.show( ppc);
	}
	
	/*
	*  This method carries out validation on data entered on the page
	*  before storing it to the object
	*/
	public void cache( PropertyPageContext ppc) 	throws PageException
	{
		NSObject no						= getDirPropertyBook().getNSObject();
		HttpServletRequest request = ppc.getHttpServletRequest();

		if ( m_res == null )
		{
			String bundlePath = "PolicyResources"; //The default Resource Path
			m_res = ResourceBundle.getBundle(bundlePath, ppc.getLocale());
		}	
		
		try
		{
			request.getParameter( "nextState");
			
			Assignments assign = new Assignments( ppc);
			
			String[] policyValues = (String[]) assign.getData( request);
			//validate the assigned objects
			StringBuffer methodsInvalid = PolicyUtil.isObjectsValid( ppc, policyValues);
			
			// Any invalid assigned object stops the save before store(), so nothing is written.
			if ( methodsInvalid != null && methodsInvalid.length() > 0)
			{
				throw new PageException( 	m_res.getString( "PwdPolicy.Assign.InvalidObjects"),	//title
												methodsInvalid.toString());								//details
			}
			assign.store( no, policyValues, true);
		}
		catch ( Exception e)
		{
			// This also catches the PageException thrown above, so its title becomes the
			// Assignments title and its details become that exception's message.
			throw new PageException( 	m_res.getString("PwdPolicy.Profile.Assignments"), e.getMessage());
		}	
		super.cache(ppc);
	}
}

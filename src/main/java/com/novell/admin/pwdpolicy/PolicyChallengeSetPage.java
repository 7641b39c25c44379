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
 * This page shows and stores the challenge set questions of a Password Policy object
 */
public class PolicyChallengeSetPage extends DirPropertyBookPage 
									implements RuntimePlugin
{
	ResourceBundle m_res	= null;
	/**
	 * Charset passed to ChallengeMap for encoding and decoding request values.
	 */
	String		charset		= "UTF-8";
	
	//Set when storing the challenge set reports a change, so that
	//commit() rewrites the GUID on the assigned policies
	boolean m_changeGuid = false;
	
	public PolicyChallengeSetPage()
	{
	}
	
	public boolean shouldShow( NSObject source, TaskContext context)
	{
		return PolicyUtil.shouldPageShow( source, context);
	}
	
	/**
	 * This method handles all the jobs that need to be done before 
	 * it shows a dialog page
	 */
	
	public void show(	PropertyPageContext ppc ) 	throws PageException
	{
		if( m_res == null )
		{
			String bundlePath = "PolicyResources"; //The default Resource Path
			m_res = ResourceBundle.getBundle(bundlePath, ppc.getLocale());
		}
		
		try
		{
			m_JSPDataObject = new Properties();
			NSObject no = getDirPropertyBook().getNSObject();
			
			ChallengeMap cm = new ChallengeMap( charset);
			cm.show( ppc, m_JSPDataObject, no);
		}
		catch (Exception se)
		{
			eMFrameUtils.setErrorMessage( se, ppc);
			return;
		}
		
      super.show( ppc);
	}

	public void cache( PropertyPageContext ppc) 	throws PageException
	{
		NSObject no						= getDirPropertyBook().getNSObject();
		I18NServletRequest request = ppc.getHttpServletRequest();
		
		if ( m_res == null )
		{
			String bundlePath = "PolicyResources"; //The default Resource Path
			m_res = ResourceBundle.getBundle(bundlePath, ppc.getLocale());
		}	
		try
		{
			// Both question checks run before getData and store, so a rejected edit writes
			// nothing.
			if( PolicyUtil.checkForDuplicateQuestionOnEdit( request) == true )
			{
				PageException pgEx = new PageException(m_res.getString("Error.Error"),
                                                       m_res.getString("PwdPolicy.ChallengeSet.Err.DupQuestion"));
				throw pgEx;
			}
			
			// Need to check if question table has atleast one question and answer
			if( PolicyUtil.checkForQuestionOnEdit( request) == false ) 
			{
				PageException pgEx = new PageException(m_res.getString("Error.Error"),
								m_res.getString("PwdPolicy.ChallengeSet.Err.AtLeastOneQ"));
				throw pgEx;
			}
			
			ChallengeMap cm = new ChallengeMap( charset);
			HashMap map = (HashMap) cm.getData( request);
			// The flag is set only when store() reports a change, and commit() clears it. If
			// commit fails first, the flag stays set and the GUID is rewritten on the next commit.
			if ( cm.store( no, map) == true)
				m_changeGuid = true;
		}	
		catch(Exception ne)
		{
			throw new PageException( ne);
		}
	}
	/**
	 * The challenge set object is updated before its assigned policies get the GUID rewrite, and
	 * that rewrite happens only after a reported change.
	 */
	public void commit( PropertyPageContext ppc)	throws PageException
	{
		NSObject no						= getDirPropertyBook().getNSObject();
		NSObject[] policies 	= new NSObject[0];
		
		try
		{
			PolicyUtil.update( no);
			policies = PolicyUtil.getAssignedPolicy( ppc, no);
			
			if ( policies != null && m_changeGuid == true)
			{
				//write and update the GUID pointer
				PolicyUtil.writeGUID( policies);	//write 
				PolicyUtil.update( policies);		//update the target
				m_changeGuid = false;				//unset the flag indicating we're done with writing GUID
			}
		}
		catch (Exception pe)
		{
			throw new PageException( pe);
		}
	}
}

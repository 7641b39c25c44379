package com.novell.admin.nmas;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps clearance edits in memory across requests in m_allClearances and writes them to the
 * directory only in commit.
 */
public class SecurityPolicyClearanceDefinitionPage extends DirPropertyBookPage
{
	public static final int MAX_NMAS_NAME_LENGTH=31;
	
	private GamsBroker m_gamsBroker = null;
	private ArrayList m_clearanceList = new ArrayList();
	private ArrayList m_allClearances = new ArrayList();
	private ArrayList m_labelList = new ArrayList();
	private String m_currentClearance = new String("");
	private ResourceBundle m_res = null ;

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
				m_gamsBroker = new GamsBroker(getDirPropertyBook().getNSObject());

				// The bundle is loaded once, together with the broker, using the locale of the
				// first request.
				m_res = ResourceBundle.getBundle( "NMASResources", context.getLocale() );
			}


			readData(context);
		}catch(Exception e)
		{
			throw new PageException(e);
		}
	}

	/**
	 * Runs in two passes. The first pass throws before any directory write if a NEW or MODIFIED
	 * clearance still has an undefined label, and it selects that clearance for display. The
	 * second pass creates NEW clearances and renames RENAMED ones. Afterwards the cache is cleared
	 * so the next show rescans the directory.
	 */
	public void commit(PropertyPageContext context ) throws PageException
	{
		int clearanceCount = m_allClearances.size();

		for(int i=0; i<clearanceCount; i++)
		{
			SecurityClearance clearance = (SecurityClearance)m_allClearances.get(i);
			int state = clearance.getState();

			if( state == SecurityClearance.STATE_NEW ||
				state == SecurityClearance.STATE_MODIFIED )
			{
				if( clearance.getReadLabel().equalsIgnoreCase(m_res.getString("gams.UNDEFINED_LABEL")) ||
					clearance.getWriteLabel().equalsIgnoreCase(m_res.getString("gams.UNDEFINED_LABEL")) )
				{
					m_currentClearance = clearance.getName();
					throw new PageException("","");
				}
			}
		}


		for(int i=0; i<clearanceCount; i++)
		{
			
			SecurityClearance clearance = (SecurityClearance)m_allClearances.get(i);
			int state = clearance.getState();

			if( state == SecurityClearance.STATE_NEW )
			{
				// The label definition is "read;write". For example, read "Low" and write "High"
				// give "Low;High".
				String labelList = new String(clearance.getReadLabel() + ";" + clearance.getWriteLabel());
				// operation 0 = create, schema 1 = clearance
				m_gamsBroker.defineHRL(context,
											0,
											1,
											clearance.getName(),
											labelList);
				
				clearance.setState(SecurityClearance.STATE_NONE);
			}
			else if( state == SecurityClearance.STATE_RENAMED )
			{
				// operation 1 = rename, schema 1 = clearance
				m_gamsBroker.defineHRL(context,
											1,
											1,
											clearance.getOldName(),
											clearance.getName());
											
				clearance.setState(SecurityClearance.STATE_NONE);
			}
		}

		// reset the array of clearances.
		m_allClearances.clear();

	}

	/**
	 * Order matters here. Submitted labels go to the clearance that was selected before this
	 * request, then the selection moves to defaultClearance, and only then is a new or rename
	 * action applied. The "action" parameter must be present.
	 */
	public void cache(PropertyPageContext context ) throws PageException
	{
		HttpServletRequest req = context.getRequest();

		String type = req.getParameter("action");
		SecurityClearance clearance = findSecurityClearanceObject( m_currentClearance );

		if( clearance != null )
		{	
			String readLabel = req.getParameter("readLabel");	
			String writeLabel = req.getParameter("writeLabel");	
		
			// An empty or missing label parameter leaves that label unchanged.
			if( readLabel != null && !readLabel.equals("") )
				clearance.setReadLabel( readLabel);

			if( writeLabel != null && !writeLabel.equals("") )
					clearance.setWriteLabel( writeLabel);
		}
		
		m_currentClearance = req.getParameter("defaultClearance");	

		if( type .equalsIgnoreCase("newClearance") )
		{
			newSecurityClearance(req.getParameter("clearanceName"));	


		} else if( type .equalsIgnoreCase("renameClearance") ) 
		{
			renameSecurityClearance(req.getParameter("clearanceName"));	
		} 
	}

	/**
	 * Loads property page data from the policy and label clearance.
	 */
	protected void readData(PropertyPageContext context) throws PageException
	{

		// The directory is read only while the cache is empty, that is on first show and after
		// commit. Later shows keep the pending edits.
		if( m_allClearances.isEmpty() )
		{

			// scan clearance list (schema 1 = clearances)
			m_clearanceList = m_gamsBroker.scanHRLs(context, 1);
	

			// push all the clearances with their labels to the cache
			for(int i=0; i < m_clearanceList.size(); i++)
			{
				ArrayList def = m_gamsBroker.getHRLDefinition(	context, 
								(String)m_clearanceList.get(i), 
								1,
								0,
								true);

				// Entry 0 of the definition is stored as the read label and entry 1 as the write
				// label.
				SecurityClearance clearance = new SecurityClearance(	(String)m_clearanceList.get(i), 
															(String)def.get(0), 
															(String)def.get(1), 
															SecurityClearance.STATE_NONE);
				m_allClearances.add(clearance);
			}

			// select the first clearance
			if( m_clearanceList.size() > 0 )
				m_currentClearance = (String)m_clearanceList.get(0);

			// cache labels list (schema 0 = labels)
			m_labelList = m_gamsBroker.scanHRLs(context, 0);

			// The undefined label sits at index 0. populateWriteLabelComboBox starts at 1 to skip
			// it.
			m_labelList.add(	0, 
								m_res.getString("gams.UNDEFINED_LABEL") );
		}
		setDisplayForClearance(context);
	}

	private void setDisplayForClearance(PropertyPageContext context)
	{
        I18NServletRequest req = (I18NServletRequest)context.getRequest();

		req.setAttribute("clearanceList", m_clearanceList);
		// Gives -1 when the current name is not in the list.
		req.setAttribute("currentClearance", "" + m_clearanceList.indexOf(m_currentClearance));

		req.setAttribute("readLabelList", m_labelList);

		SecurityClearance clearance = findSecurityClearanceObject( m_currentClearance );

		// These defaults stand when no clearance is selected.
		req.setAttribute("selectedWriteLabel", "-1" );
		req.setAttribute("selectedReadLabel", "-1" );

		req.setAttribute("canModifyR", "false" );
		req.setAttribute("canModifyW", "false" );

		if( clearance != null )
		{
			// we are supposed to find him
			req.setAttribute("selectedReadLabel",  "" + m_labelList.indexOf( clearance.getReadLabel() ) );

			// update the list of write labels according to the selected read label
			populateWriteLabelComboBox(req, context, clearance.getReadLabel(), clearance.getWriteLabel() );

			D.log("req.setParameter( \"selectedReadLabel\", " + clearance.getReadLabel());
			D.log("req.setParameter( \"selectedWriteLabel\", " + clearance.getWriteLabel());

			// new clearances are the only ones that can be modified
			if( clearance.getState() != SecurityClearance.STATE_NEW )
			{
				req.setAttribute("canModifyR", "false" );
				req.setAttribute("canModifyW", "false" );

				D.log("req.setParameter( \"canModifyR\", false");
				D.log("req.setParameter( \"canModifyW\", false");
			}
			else
			{
				req.setAttribute("canModifyR", "true" );
				D.log("req.setParameter( \"canModifyR\", true");

				// are the read and write combo boxes enabled?
				if(clearance.getReadLabel().equals(m_res.getString("gams.UNDEFINED_LABEL")))
				{
					req.setAttribute("canModifyW", "false" );
					D.log("req.setParameter( \"canModifyW\", false");
				}
				else
				{

					req.setAttribute("canModifyW", "true" );
					D.log("req.setParameter( \"canModifyW\", true");
				}
			}

		}
	}


	/**
	 * Picks up a list of the label clearances that are accessible given a 
	 *  read label for a certain clearance.
	 *
	 * @param req HttpServletRequest object
	 * @param context property page context object
	 * @param readLabel read label for the clearance being displayed
	 * @param writeLabel write label for the clearance being displayed
	 */
	private void populateWriteLabelComboBox(I18NServletRequest req, PropertyPageContext context, String readLabel, String writeLabel)
	{
		// Lists the undefined label followed by every label whose comparison with the read label
		// is 1 or 3. An undefined read label gives an empty list.
		ArrayList list = new ArrayList();

		// if the read label is undefined then the list is empty (we leave the combo disabled)
		if(!readLabel.equalsIgnoreCase( m_res.getString("gams.UNDEFINED_LABEL") ) )
		{
			// obtain the HRl relationships between read and write label in a non-destructive read
			for(int i = 1;i < m_labelList.size(); i++)
			{
				String targetLabel = (String)m_labelList.get(i);

				// query relationship between the two labels (schema 0 = labels)
				int relationship = m_gamsBroker.hrlCompare( context,
																	 0, 
																	 readLabel,
																	 0, 
																	 targetLabel );



				if(relationship == 1 ||
					relationship == 3)
						list.add( targetLabel );
			}

			// insert undefined label as the first item
			list.add( 0, m_res.getString("gams.UNDEFINED_LABEL") );
		}

		req.setAttribute("writeLabelList", list );

		// select the same label for the write list
		if(list.indexOf(writeLabel) == -1 && list.size() > 1 )
		{
			req.setAttribute("selectedWriteLabel",  "1" );
		}
		else
		{
			req.setAttribute("selectedWriteLabel",  "" + list.indexOf(writeLabel) );
		}
	}
	
	private void newSecurityClearance( String clearanceName) throws PageException
	{
		// The name is trimmed before the checks; rename does not trim.
		clearanceName = clearanceName.trim();
		// Names over 31 characters are rejected; exactly 31 is accepted.
		if( clearanceName.length() > MAX_NMAS_NAME_LENGTH)
		{
			throw new PageException("", "");
		}
		else if( !com.novell.security.japi.nmas.NMASUtil.validNMASName( clearanceName ) )
		{
			throw new PageException("", "");
		}
		else if( findSecurityClearanceObject( clearanceName ) != null )
		{

			// this clearance already exists
			throw new PageException("", "");
		}
		else
		{
			// Clashes with labels, including the undefined-label entry, are checked ignoring case.
			// Clashes with clearances are checked case-sensitively.
			int size = m_labelList.size();

			// the new clearance cannot have the same name as any of the labels themselves
			for(int i=0; i<size; i++)
			{
				if(((String)m_labelList.get(i)).equalsIgnoreCase(clearanceName))
				{
					throw new PageException("", "");
				}
			}

			// Both labels start undefined, so commit refuses this clearance until both are chosen.
			m_allClearances.add(new SecurityClearance(	clearanceName, 
														m_res.getString("gams.UNDEFINED_LABEL"), 
														m_res.getString("gams.UNDEFINED_LABEL"), 
														SecurityClearance.STATE_NEW));
			m_clearanceList.add(clearanceName);
			m_currentClearance = new String(clearanceName);
		}
	}

	/**
	* Renames security clearance
	*@param  newName New name of clearance
	*/
	public void renameSecurityClearance( String newName ) throws PageException
	{
		// Acts on the current selection, which must exist in the cache; otherwise setName below
		// throws NullPointerException.
		SecurityClearance clearance = findSecurityClearanceObject( m_currentClearance );

		if( newName.length() > MAX_NMAS_NAME_LENGTH)
		{
			throw new PageException("", "");
		}
		else if( !com.novell.security.japi.nmas.NMASUtil.validNMASName( newName ) )
		{
			throw new PageException("", "");
		}
		else if( findSecurityClearanceObject( newName ) != null )
		{
			// this clearance already exists
			throw new PageException("", "");
		}
		else
		{
			// the clearance cannot have the same name as any of the labels themselves
			for(int i=0; i<m_labelList.size(); i++)
			{
				if(((String)m_labelList.get(i)).equalsIgnoreCase(newName))
				{
					throw new PageException("", "");
				}
			}

			clearance.setName( newName );
			// Replaced in place, so the list order and the selected index do not move.
			m_clearanceList.set( m_clearanceList.indexOf(m_currentClearance), newName );
			m_currentClearance = newName;
		}
	}

	/**
	 * Case-sensitive linear search of the cache. Returns null when no clearance has that name.
	 */
	private SecurityClearance findSecurityClearanceObject(String name )
	{
		int size = m_allClearances.size();
	
	
		for(int i=0; i<size; i++)
		{
			SecurityClearance clearance = (SecurityClearance)m_allClearances.get(i);
	
			if( clearance.equals(name) )
				return clearance;
		}
	
		return null;
	}
}

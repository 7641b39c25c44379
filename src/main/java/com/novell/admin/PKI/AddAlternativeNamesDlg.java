package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Dialog for making a list of subject alternative names.
 */
public class AddAlternativeNamesDlg extends Task
{
	private String m_originalListCount = null;
	private String m_currentListCount = "0";
	private String m_errString = null;
	private java.util.Vector m_alternativeNameTypes = new java.util.Vector();
	private java.util.Vector m_alternativeNameNames = new java.util.Vector();

	private java.util.Vector m_originalTypeList = new java.util.Vector();
	private java.util.Vector m_originalNameList = new java.util.Vector();

	private java.util.Vector m_currentTypeList = new java.util.Vector();
	private java.util.Vector m_currentNameList = new java.util.Vector();

	/** Handle the request
	 *
	 * @param taskContext object for accessing Novell resources
	 * @param componentConfig object for accessing the definition file for snapin
	 * @return TRUE if successful.
	 */
	public boolean execute( com.novell.emframe.dev.TaskContext taskContext, Properties componentConfig )
	{
		NDSNamespace nameSpace = null;
		boolean success = false;
		HttpServletRequest request = taskContext.getRequest();

		try
		{
			if ( nameSpace == null )
			{
				ObjectEntry oe = (ObjectEntry) taskContext.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
				if ( oe == null )
				{
					m_errString = StringUtil.getString( "ERR_CANT_GET_NAMESPACE", taskContext );
					Object[] errData = { m_errString, null };
					MiscUtil.setErrorMsg( "ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", errData, taskContext );
					return false;
				}
				nameSpace = (NDSNamespace) oe.getNamespace();

				// The dialog needs an authenticated directory identity. Without one, an error is
				// recorded and nothing is stored.
				if ( nameSpace.getAuthenticatedIdentity( oe ) == null )
				{
					m_errString = StringUtil.getString( "ERR_CANT_GET_USER_OE", taskContext );
					Object[] errData = { m_errString, null };
					MiscUtil.setErrorMsg( "ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", errData, taskContext );
					return false;
				}
			}
		}
		catch ( com.novell.admin.common.exceptions.SPIException e )
		{
			Object[] errData = { null, null };
			errData[ 0 ] = e.toString();
			MiscUtil.setErrorMsg( "ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", errData, taskContext );
			return false;
		}

		//send the data back to the client for display and fill in data with submitted data
		//from submitted forms
		String action = request.getParameter( "PKI.action" );
		if ( action != null )
		{
			if ( action.equalsIgnoreCase( "InvokeEditSubjectNameDlg" ) )
			{
				success = true;     //nothing to do here
			}
			else if ( action.equalsIgnoreCase( "InvokeAddAlternativeNamesDlg" ) )
			{
				//Load the current list from the dialog attribute
				GetCurrentAlternativeNames( taskContext );
				//create the original list too.
				m_originalNameList = (java.util.Vector) m_currentNameList.clone();
				m_originalTypeList = (java.util.Vector) m_currentTypeList.clone();

				setHTTDataForForm( request );
				success = true;
			}
			else if ( action.equalsIgnoreCase( "InvokeEditSubjectAlternativeNamesDlg" ) )
			{
				success = true;
			}
			else if ( action.equalsIgnoreCase( "CreateANewAlternativeName" ) )
			{
				if ( AddNewItemToCurrentLists( taskContext, request ) )
				{
					setHTTDataForForm( request );
					success = true;
				}
				else
				{
					Object[] errData = { m_errString, null };
					MiscUtil.setErrorMsg( "SUB_ALT_NAME_ADD_ITEM_ERROR", "SUB_ALT_NAME_PARAMETER_LIST", errData, taskContext );
					success = false;
				}
			}
			else if ( action.equalsIgnoreCase( "EditAnAlternativeName" ) )
			{
				if ( ModifyItemInCurrentLists( taskContext, request ) )
				{
					setHTTDataForForm( request );
					success = true;
				}
				else
				{
					Object[] errData = { m_errString, null };
					MiscUtil.setErrorMsg( "SUB_ALT_NAME_MODIFY_ITEM_ERROR", "SUB_ALT_NAME_PARAMETER_LIST", errData, taskContext );
					success = false;
				}
			}
			else if ( action.equalsIgnoreCase( "DeleteAnAlternativeName" ) )
			{
				if ( DeleteItemFromCurrentLists( taskContext, request ) )
				{
					setHTTDataForForm( request );
					success = true;
				}
				else
				{
					Object[] errData = { m_errString, null };
					MiscUtil.setErrorMsg( "SUB_ALT_NAME_DELETE_ITEM_ERROR", "SUB_ALT_NAME_PARAMETER_LIST", errData, taskContext );
					success = false;
				}
			}
			else if ( action.equalsIgnoreCase( "CancelAlternativeNamesOperations" ) )
			{
				RestoreCurrentListsToOriginals( taskContext );
				success = true;
			}
			else if ( action.equalsIgnoreCase( "FinishedWithAlternativeNames" ) )
			{
				UpdateOriginalListsFromCurrentLists( taskContext );
				success = true;
			}
			else if ( action.equalsIgnoreCase( "DoNothing" ) )
			{
				success = true;
			}
		}
		//Save the current list in the dialog attribute
		taskContext.setAttribute( "ichain.addalternativenamesdlg", this );

		return success;
	}

	/** Should this task run?
	 *
	 * @param request from client
	 * @param taskArgument object for information of interest to the task
	 * @throws Exception if not allowed to run
	 */
	public static void shouldRun( HttpServletRequest request, String taskArgument ) throws Exception
	{
		MiscUtil.shouldTaskRun( request, taskArgument );
	}

	/**
	 * Publishes the count and one Type/Name attribute pair per row, e.g.
	 * "PKI.AlternativeNames.0.Type". Nothing is set while the count is null.
	 */
	private void setHTTDataForForm( HttpServletRequest request )
	{
		if ( m_currentListCount != null )
		{
			request.setAttribute( "PKI.AlternativeNames.Count", m_currentListCount );

			for ( int i = 0; i < Integer.parseInt( m_currentListCount ); i++ )
			{
				String altNameType = (String) m_currentTypeList.elementAt( i );
				request.setAttribute( "PKI.AlternativeNames." + i + ".Type", altNameType );

				String altNameName = (String) m_currentNameList.elementAt( i );
				request.setAttribute( "PKI.AlternativeNames." + i + ".Name", altNameName );
			}
		}
	}

	/** Put the default alternative name in the list.
	 */
	public void AddDefaultAlternativeName( TaskContext taskContext, String type, String value )
	{
		AddAlternativeNamesDlg sanc = (AddAlternativeNamesDlg) taskContext.getAttribute( "ichain.addalternativenamesdlg" );

		// If this is the first pass (dialog not displayed then add the default names)
		if ( sanc == null )
		{
			m_alternativeNameNames.addElement( value );
			m_alternativeNameTypes.addElement( type );
			CreateOriginalLists();
			CreateCurrentLists();
		}
		else
		{
			//skip adding this item if it already exists
			GetCurrentAlternativeNames( taskContext );
			if ( ThisEntryExists( value, type ) == false )
			{
				m_currentNameList.addElement( value );
				m_currentTypeList.addElement( type );
				m_currentListCount = Integer.toString( m_currentNameList.size() );
			}
		}

		//Save the current list in the dialog attribute
		taskContext.setAttribute( "ichain.addalternativenamesdlg", this );
	}

	private boolean ThisEntryExists( String entry, String type )
	{
		//search for a match to this entry in the lists
		int itemCount = Integer.parseInt( m_currentListCount );
		// Relies on the count string matching the vector size.
		for ( int i = 0; i < itemCount; i++ )
		{
			String name = (String) m_currentNameList.elementAt( i );
			String altNameType = (String) m_currentTypeList.elementAt( i );
			// Both name and type compare ignoring case.
			if ( (entry.equalsIgnoreCase( name )) && (type.equalsIgnoreCase( altNameType )) )
				return true;
		}
		return false;
	}

	private void CreateOriginalLists()
	{
		m_originalNameList = (java.util.Vector) m_alternativeNameNames.clone();
		m_originalTypeList = (java.util.Vector) m_alternativeNameTypes.clone();
		m_originalListCount = Integer.toString( m_originalNameList.size() );
	}

	private void CreateCurrentLists()
	{
		m_currentNameList = (java.util.Vector) m_alternativeNameNames.clone();
		m_currentTypeList = (java.util.Vector) m_alternativeNameTypes.clone();
		m_currentListCount = Integer.toString( m_currentNameList.size() );
	}

	/**
	 * The stored dialog attribute must already exist, or this throws. The clones are shallow, so
	 * changes here do not touch the stored instance until this instance is stored again.
	 */
	private void GetCurrentAlternativeNames( TaskContext taskContext )
	{
		// Every action rebuilds state from the instance saved in the task context by the previous
		// request.
		AddAlternativeNamesDlg sanc = (AddAlternativeNamesDlg) taskContext.getAttribute( "ichain.addalternativenamesdlg" );
		m_currentNameList = (java.util.Vector) sanc.m_currentNameList.clone();
		m_currentTypeList = (java.util.Vector) sanc.m_currentTypeList.clone();
		m_currentListCount = sanc.m_currentListCount;

		m_originalNameList = (java.util.Vector) sanc.m_originalNameList.clone();
		m_originalTypeList = (java.util.Vector) sanc.m_originalTypeList.clone();
		m_originalListCount = sanc.m_originalListCount;

		m_alternativeNameNames = (java.util.Vector) sanc.m_alternativeNameNames.clone();
		m_alternativeNameTypes = (java.util.Vector) sanc.m_alternativeNameTypes.clone();
	}

	private boolean AddNewItemToCurrentLists( TaskContext taskContext, HttpServletRequest request )
	{
		boolean success = false;

		GetCurrentAlternativeNames( taskContext );

		String name = request.getParameter( "PKI.AltNameValue" );
		String type = request.getParameter( "PKI.AltNameType" );

		// Both request parameters are required. The error text is kept for the caller's message.
		if ( (name == null) || (type == null) )
		{
			m_errString = StringUtil.getString( "SUB_ALT_NAME_UNKNOWN_REASON", taskContext );
			return false;
		}

		if ( ThisEntryExists( name, type ) == false )
		{
			m_currentNameList.addElement( name );
			m_currentTypeList.addElement( type );
			m_currentListCount = Integer.toString( m_currentNameList.size() );
			success = true;
		}
		else
		{
			//create an error message and break
			m_errString = StringUtil.getString( "SUB_ALT_NAME_DUPLICATE_ENTRY", taskContext );
			success = false;
		}

		return success;
	}

	private boolean ModifyItemInCurrentLists( TaskContext taskContext, HttpServletRequest request )
	{
		boolean success = false;

		GetCurrentAlternativeNames( taskContext );
		int valueIndex = -1;
		int typeIndex = -1;
		int listIndex = 0;
		int maxIndex = m_currentNameList.size() - 1;

		String originalName = request.getParameter( "PKI.OriginalAltNameValue" );
		String originalType = request.getParameter( "PKI.OriginalAltNameType" );

		String newName = request.getParameter( "PKI.NewAltNameValue" );
		String newType = request.getParameter( "PKI.NewAltNameType" );

		//If the change will cause a duplicate then bail
		if ( ThisEntryExists( newName, newType ) )
		{
			//create an error message and break
			m_errString = StringUtil.getString( "SUB_ALT_NAME_DUPLICATE_ENTRY", taskContext );
			return false;
		}

		// the same index value will correspond to same row in both lists, so we need to search both lists
		// and find the same index in both lists. If we do not then that's an error.
		// # of items in both lists will be the same so no need to check that.
		do
		{
			//find this item in the list matching this name and type
			typeIndex = m_currentTypeList.indexOf( originalType, listIndex );

			if ( typeIndex != -1 )
			{
				valueIndex = m_currentNameList.indexOf( originalName, typeIndex );
				if ( (valueIndex != -1) && (typeIndex == valueIndex) )
				{
					m_currentTypeList.set( typeIndex, newType );
					m_currentNameList.set( valueIndex, newName );
					success = true;
					break;
				}
			}

			if ( typeIndex < maxIndex )
				listIndex = typeIndex + 1;
			else
				listIndex = -1; //will exit loop below

		}
		while ( (listIndex != -1) && (typeIndex != -1) && (valueIndex != -1) );

		if ( success == false )
		{
			m_errString = StringUtil.getString( "SUB_ALT_NAME_UNKNOWN_REASON", taskContext );
		}

		return success;
	}

	private boolean DeleteItemFromCurrentLists( TaskContext taskContext, HttpServletRequest request )
	{
		boolean success = false;

		GetCurrentAlternativeNames( taskContext );
		int valueIndex = -1;
		int typeIndex = -1;
		int listIndex = 0;
		int maxIndex = m_currentNameList.size() - 1;
		String name = null;
		String type = null;

		name = request.getParameter( "PKI.AltNameValue" );
		type = request.getParameter( "PKI.AltNameType" );

		// the same index value will correspond to same row in both lists, so we need to search both lists
		// and find the same index in both lists. If we do not then that's an error.
		// # of items in both lists will be the same so no need to check that.
		do
		{
			//find this item in the list matching this name and type
			typeIndex = m_currentTypeList.indexOf( type, listIndex );

			if ( typeIndex != -1 )
			{
				valueIndex = m_currentNameList.indexOf( name, typeIndex );
				if ( (valueIndex != -1) && (typeIndex == valueIndex) )
				{
					// remove this item from both lists
					m_currentNameList.removeElementAt( valueIndex );
					m_currentTypeList.removeElementAt( typeIndex );
					m_currentListCount = Integer.toString( m_currentNameList.size() );
					success = true;
					break;
				}
			}

			if ( typeIndex < maxIndex )
				listIndex = typeIndex + 1;
			else
				listIndex = -1; //will exit loop below

		}
		while ( (listIndex != -1) && (typeIndex != -1) && (valueIndex != -1) );

		if ( success == false )
		{
			//create an error message and break
			m_errString = StringUtil.getString( "SUB_ALT_NAME_UNKNOWN_REASON", taskContext );
		}

		return success;
	}

	private void RestoreCurrentListsToOriginals( TaskContext taskContext )
	{
		// Loads the stored state first, so the original snapshot comes from the previous request.
		GetCurrentAlternativeNames( taskContext );
		m_currentNameList = (java.util.Vector) m_originalNameList.clone();
		m_currentTypeList = (java.util.Vector) m_originalTypeList.clone();
		m_currentListCount = Integer.toString( m_originalNameList.size() );
	}

	private void UpdateOriginalListsFromCurrentLists( TaskContext taskContext )
	{
		// Commits the current lists, so a later Cancel returns to this point.
		GetCurrentAlternativeNames( taskContext );
		m_originalNameList = (java.util.Vector) m_currentNameList.clone();
		m_originalTypeList = (java.util.Vector) m_currentTypeList.clone();
		m_originalListCount = Integer.toString( m_originalNameList.size() );
	}

	/** Get the list of alternative names included by the user.
	 */
	public String[] GetAlternativeNamesList( TaskContext taskContext )
	{
		GetCurrentAlternativeNames( taskContext );
		int count = m_currentNameList.size();
		// An empty list yields null rather than an empty array.
		if ( count == 0 )
			return null;
		String [] altNames = new String [ count ];
		for ( int i = 0; i < count; i++ )
		{
			altNames[ i ] = (String) m_currentNameList.elementAt( i );
		}

		return altNames;
	}

	/** Get the list of alternative name types included by the user.
	 */
	public String[] GetAlternativeTypesList( TaskContext taskContext )
	{
		GetCurrentAlternativeNames( taskContext );
		int count = m_currentTypeList.size();
		// An empty list yields null rather than an empty array.
		if ( count == 0 )
			return null;
		String [] altTypes = new String [ count ];
		for ( int i = 0; i < count; i++ )
		{
			altTypes[ i ] = (String) m_currentTypeList.elementAt( i );
		}

		return altTypes;
	}
}

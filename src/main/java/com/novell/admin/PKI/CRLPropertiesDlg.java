package com.novell.admin.PKI;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Dialog for getting CRL properties.
 */
public class CRLPropertiesDlg extends Task
{
	/** Handle the request
	 *
	 * @param taskContext object for accessing Novell resources
	 * @param componentConfig object for accessing the definition file for snapin
	 * @return TRUE if successful.
	 */
	public boolean execute( com.novell.emframe.dev.TaskContext taskContext, Properties componentConfig )
	{
		boolean success = false;
		HttpServletRequest request = taskContext.getRequest();

		// default type field is ldap
		String distPt = new String( "ldap" );
		String distPtAddress = null;
		String distPtPort = new String( "389" );
		String distPtPath = null;

		String oldDistPt = request.getParameter( "PKI.CRL.DistPt.Old" );

		// A null or empty old value means a new distribution point, so only the defaults are sent.
		if ( oldDistPt != null && !oldDistPt.equals( "" ) )
		{
			request.setAttribute( "distPtEdit", new String( oldDistPt ) );

			// Any value starting with "http" switches the type and default port. Everything else
			// keeps the ldap defaults.
			if ( oldDistPt.startsWith( "http" ) )
			{
				distPt = new String( "http" );
				distPtPort = new String( "80" );
			}

			// now we need to parse off the protocol definition
			String trimmedDistPt;

			int schemeEnd = oldDistPt.indexOf( "://" );
			trimmedDistPt = ( schemeEnd != -1 ) ? oldDistPt.substring( schemeEnd + 3 ) : oldDistPt;

			int colonPos = trimmedDistPt.indexOf( ':' );
			int slashPos = trimmedDistPt.indexOf( '/' );

			// With a port, "host:389/crl" gives address "host", port "389" and path "crl".
			// "host:389" gives a port and no path.
			if ( colonPos != -1 )
			{
				distPtAddress = new String( trimmedDistPt.substring( 0, colonPos ) );

				// see if we have a path as well
				trimmedDistPt = trimmedDistPt.substring( colonPos + 1 );
				slashPos = trimmedDistPt.indexOf( '/' );

				if ( slashPos != -1 )
				{
					distPtPort = new String( trimmedDistPt.substring( 0, slashPos ) );
					distPtPath = new String( trimmedDistPt.substring( slashPos + 1 ) );
				}
				else
				{
					distPtPort = new String( trimmedDistPt );
				}
			}
			else
			{
				// there is no port defined here so the default port has been set
				if ( slashPos != -1 )
				{
					distPtAddress = new String( trimmedDistPt.substring( 0, slashPos ) );
					distPtPath = new String( trimmedDistPt.substring( slashPos + 1 ) );
				}
				else
				{
					distPtAddress = new String( trimmedDistPt );
				}
			}
		}

		request.setAttribute( "distPtType", distPt );
		if ( distPtAddress != null )
		{
			request.setAttribute( "distPtAddress", distPtAddress );
		}
		request.setAttribute( "distPtPort", distPtPort );
		// The path is sent to the form only for non-ldap types. For ldap it is parsed but never
		// set as an attribute.
		if ( 0 != distPt.compareToIgnoreCase( "ldap" ) )
		{
			if ( distPtPath != null )
			{
				request.setAttribute( "distPtPath", distPtPath );
			}
		}

		success = true;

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
}

/*
 * Puts the unrooted name of the authenticated identity of the NDS namespace into results under
 * LoggedInUserDN, and always returns true once the namespace is obtained.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;

public class SelectUserTask extends Task
{
	public boolean execute( TaskContext context, Properties results )
	{
		ObjectEntry root = (ObjectEntry) context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
		NDSNamespace ndsNS = (NDSNamespace) root.getNamespace();

		ObjectEntry uObj = null;
		try
		{
			uObj = (ObjectEntry) ndsNS.getAuthenticatedIdentity( root );
			String unrootedName = ndsNS.getUnrootedName( uObj ); // the DN
			// A null or empty name leaves the key unset, while any exception sets it to an empty
			// string, so the key may be absent.
			if ((null != unrootedName) && (unrootedName.length() > 0))
			{
				results.put( "LoggedInUserDN", unrootedName );
			}	// if
		}	// try
		catch (Exception noClue)
		{
			results.put( "LoggedInUserDN", "" );
		}

		return( true );
	}		/* execute */
}		/* SelectUserTask */

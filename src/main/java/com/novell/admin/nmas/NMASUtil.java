package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.nmas.LoginSequence;
import com.novell.security.japi.nmas.NMASDSUtil;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public final class NMASUtil
{
	/**
	 * Fills the localized pattern with args through MessageFormat. For example, a pattern "{0} not
	 * found" with args {"x"} gives "x not found". The result is posted as an error under the
	 * localized title.
	 */
	static void setFormattedErrorMsg(String title, String msgSubstitute, Object args[], TaskContext tc)
	{
		String msg = null;
		String messageFormat = null;
		String tempStr = null;
		MessageFormat mf = null;
		mf = new MessageFormat( eMFrameUtils.getLocalizedString("NMASResources", msgSubstitute, tc ) );
		msg = new String( mf.format( args ) );
		eMFrameUtils.setMessage( "error", eMFrameUtils.getLocalizedString("NMASResources", title, tc), msg, tc);
	}


	/**
	 * Tells if a string is non-null and has more than zero characters.
	 */
	public static boolean hasString( String str ){
		// null and "" give false. Whitespace counts as content, so " " gives true.
		boolean gotWord = false;
		if( null != str ){
			if( 0 < str.length() ){
				gotWord = true;
			}
		}
		return gotWord;
	}

	/**
	 * Provides a list of all  "LoginSequence" objects from the attribute
	 *"SAS:Login Sequence" for the Login Policy of the tree attached to this
	 *TaskContext.
	 *@param tc - information about the tree we're attached to.
	 *@param nds - The NDSNamespace object.
	 *@return - list of all the "LoginSequence" objects associated with this NDS tree
	 *(for the NMAS login policy)
	 */
	public static Vector getLoginSequences( TaskContext tc, NDSNamespace nds )
																throws SPIException{
		Vector retVec = new Vector();
		try{
			// Starts from the tree object held by the authentication broker and looks up
			// "Security" under it.
			ObjectEntry treeOb = (ObjectEntry)tc.getAuthenticationBroker()
																.getAPIObject( "NDSNamespace" );
			ObjectEntry securityObject = nds.getObjectEntry( treeOb, "Security" );

			ObjectEntry loginObjectEntry = NMASDSUtil.getLoginPolicyObject( nds,
																					securityObject );
			// Without a login policy object the result is an empty vector, not an error.
			if( null != loginObjectEntry ){//the login policy does exist in the NDS tree
				NDSObjectAttribute loginSequencesAttr = (NDSObjectAttribute)nds.getDetails( loginObjectEntry )
																.getAttribute( "SAS:Login Sequence" );
				if( null != loginSequencesAttr ){//there really are some policies in the login policy object
					Enumeration valEnum = loginSequencesAttr.getValueComponents();
					while( valEnum.hasMoreElements() ){
						Object loginObj = valEnum.nextElement();
						// Each attribute value is turned into a LoginSequence from its toString()
						// form.
						LoginSequence loginSeq = new LoginSequence( loginObj.toString() );
						retVec.addElement( loginSeq );
					}
				}else{
					//when the console is ran against a fresh tree then the attribute will not be there
					//let the administration program do the error handling
					//return empty vector at this point
				}
			}
		}catch( SPIException se ){
			// SPIException is rethrown unchanged to the caller.
			throw se;
		}

		return retVec;
	}

	////////////////////////////////////////////////////////////////////////
	//  Retrieve numbered form field from HttpServletRequest

	public static Vector getNumberedHttpParam( String formParamKey,
											   HttpServletRequest req ) throws Exception{

		Vector paramList = new Vector();

		// Expects key.count followed by key.0 .. key.(count-1). For example, "paths.count"=2 reads
		// "paths.0" and "paths.1".
		String strCount = req.getParameter( formParamKey + ".count" );
		if( strCount != null ){
			// A non-numeric count throws NumberFormatException. A count of zero or less yields an
			// empty vector.
			int numPaths = new Integer( strCount ).intValue();
			for( int iParam = 0; iParam < numPaths; iParam++ ){
				String formParam = formParamKey + "." + iParam;
				String reqParam = req.getParameter( formParam );
				if( reqParam == null ){
					// Any missing numbered field aborts the whole read. The exception message is a
					// resource key, not display text.
					throw new Exception( "NMAS.ErrMsg.MissingParam" );
				}
				paramList.addElement( reqParam );
			}
		}
		else{
			//should NEVER get here!
			//this means the property page is missing a submit field.
			throw new Exception( "NMAS.ErrMsg.MissingParam" );
		}
		return paramList;
	}
	////////////////////////////////////////////////////////////////////////

}

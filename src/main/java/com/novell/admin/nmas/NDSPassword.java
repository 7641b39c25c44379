package com.novell.admin.nmas;

import com.novell.admin.ns.AuthenticationNamespace;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 *Reads data from the property page and puts it into the NDS password attribute
 */
public class NDSPassword {

	private NDSNamespace m_ndsNamespace = null;
	private NSObject m_nsObj = null;
	private ObjectEntry m_oe = null;
	private TaskContext m_tc = null;
	private boolean m_setpswd = true;//if false means "disable the NDS password"
	private String m_newPswd = null;
	private String m_confirmPswd = null;


	/**
	 * Constructor.  Pass in the nsObj being worked on and the TaskContext.
	 *
	 *@param nsObj  The object on the console that we're maniuplating through the
	 *property page.
	 *@param tc     The context of the task being worked on
	 */
	public NDSPassword( NSObject nsObj, TaskContext tc )
	{
		m_nsObj = nsObj;
		m_tc = tc;
		m_oe = m_nsObj.getObjectEntry();
		// Assumes the object's root uses an NDS namespace; any other namespace fails this cast
		// with ClassCastException.
		m_ndsNamespace = (NDSNamespace)m_oe.getRoot().getNamespace();
	}

	/**
	 * Leaves the password unchanged when a parameter is missing and only posts an error. Otherwise
	 * "set" changes it only if both entries match, and "disable" replaces it with a random value.
	 */
	public void savePassword() throws Exception{
		if( !readHttpParams() ){
			//missing a parameter
			eMFrameUtils.setMessage( "error",
					  eMFrameUtils.getLocalizedString("NMASResources",
					  "NMAS.ErrTitle.PswdSave", this.m_tc),
					  eMFrameUtils.getLocalizedString("NMASResources",
					  "NMAS.ErrMsg.MissingParam", this.m_tc),
					  this.m_tc);

		  return;
		}

		AuthenticationNamespace authNameSpace = m_ndsNamespace;
		if( m_setpswd ){
			//the user is supposed to change the NDS password


			char[] newPswdChars = m_newPswd.toCharArray();
			char[] confirmPswdChars = m_confirmPswd.toCharArray();
			int newPswdLen = newPswdChars.length;
			int confirmPswdLen = confirmPswdChars.length;

			boolean pswdsDontMatch = false;
			// The lengths are compared first, so the loop never indexes past the end of the
			// confirm array.
			if( newPswdLen == confirmPswdLen ){
				//they are the same length
				for( int i = 0; i < newPswdLen; i++ ){
					if( newPswdChars[i] != confirmPswdChars[i] ){
						pswdsDontMatch = true;
						break;
					}
				}
			}else{
				//the lengths don't match
				pswdsDontMatch = true;
			}


			if( pswdsDontMatch ){
				//the user typed two different passwords
				//let them know.
				eMFrameUtils.setMessage( "error",
					  eMFrameUtils.getLocalizedString("NMASResources",
					  "NMAS.ErrTitle.PswdSave", this.m_tc),
					  eMFrameUtils.getLocalizedString("NMASResources",
					  "NMAS.ErrMsg.PswdMismatch", this.m_tc),
					  this.m_tc);


			}else{
				// The password is written only when both entries match. On a mismatch the page
				// shows the error and the directory is left unchanged.
				String passwdStr = new String( m_newPswd );
				setNDSPassword( authNameSpace, m_oe, passwdStr );
			}


			//when we are finished with a password, fill it with zeros.
			if( newPswdLen > 0 ){
				char[] zeroChars = new char[newPswdLen];
				System.arraycopy( zeroChars, 0, newPswdChars, 0, newPswdLen );
			}
			if( confirmPswdLen > 0 ){
				char[] zeroChars = new char[confirmPswdLen];
				System.arraycopy( zeroChars, 0, confirmPswdChars, 0, confirmPswdLen );
			}
			m_newPswd = null;
			m_confirmPswd = null;
		}else{
			//user asked us to disable the NDS password by randomly generating it

			Random random = new SecureRandom();
			// Builds 16 random bytes. Masking each with 0x7f keeps it in 0..127 (for example 0xC5
			// becomes 0x45), so every byte is in the ASCII range.
			byte[] randomBytes = new byte[16];
			random.nextBytes(randomBytes);
			for (int i = 0; i < randomBytes.length; i++) {
				byte b = randomBytes[i];
				//clear the high order bit of every byte
				randomBytes[i] = (byte) ( 0x7f & b);
			}
			// The bytes are decoded with the platform default charset.
			String randomPswd = new String( randomBytes );
			setNDSPassword( authNameSpace, m_oe, randomPswd );
		}
	}

	public void setNDSPassword( AuthenticationNamespace authNameSpace,
								ObjectEntry objectEntry,
								String newPassword ) throws Exception{
		authNameSpace.setPassword( objectEntry, newPassword );
	}

	/**
	 * Returns false if SetNDSPassword is empty, missing or neither "set" nor "disable" (case
	 * ignored), or if "set" comes with either password field empty. As a side effect it sets
	 * m_setpswd, which stays true unless "disable" is read.
	 */
	public boolean readHttpParams(){
		boolean paramsOk = true;//assume it

		HttpServletRequest request = m_tc.getRequest();
		////////////////////////////////////////////////////////////////////////////
		//are we supposed to set or disable the NDS password?

		String radioChoice = request.getParameter( "SetNDSPassword");
		if( !NMASUtil.hasString(radioChoice ) ){
			paramsOk = false;
			//this shouldn't happen!
			//HTTP value is missing.
		}else{
			if( radioChoice.equalsIgnoreCase("set") ){
				m_setpswd = true;

				m_newPswd = request.getParameter( "NDSPswd" );
				m_confirmPswd = request.getParameter( "ConfirmNDSPswd" );
				if( !NMASUtil.hasString(m_newPswd) ||
					!NMASUtil.hasString(m_confirmPswd )
				  ){
					paramsOk = false;
					//this shouldn't happen
					//HTTP value is not there.
				}
			}else if( radioChoice.equalsIgnoreCase("disable") ){
				m_setpswd = false;
			}else{
				//this shouldn't happen
				paramsOk = false;
			}
		}

		return paramsOk;
	}
}

/*
 * Turns the NMAS return code of an `NMASPwdException` into a localized message. The code is read
 * when the message is asked for, and a generic "Password change failed" text with the code serves
 * as the fallback. For a fixed set of codes the message is looked up in the bundle, using the
 * code's decimal string as the key.
 */
package com.novell.admin.pwdpolicy;

import com.novell.security.nmas.mgmt.NMASPwdException;

import java.util.ResourceBundle;

public class NMASErrorCodeLocalizer
{
	private ResourceBundle			m_rb			= null;
	private NMASPwdException		m_ex			= null;
	
	public NMASErrorCodeLocalizer(NMASPwdException ex, ResourceBundle rb)
	{
		m_rb	= rb;							//localized resource bundle
		m_ex	= ex;							//NMASPwdException object
	}

	public String getLocalizedNMASRuleMessage()
	{		
		// A constructor given a null exception fails here, before the try block.
		int nmas_retcode = m_ex.getNmasRetCode();
		
		String message = null;
		// For example, code -16004 gives "Password change failed: -16004" when no localized text
		// is found.
		message = "Password change failed: " + nmas_retcode;
		
		// Without a bundle only the fallback text can be returned.
		if ( m_rb == null)
		return message;
		
		try
		{
			// Each listed case uses its own number as the key, so -669 looks up "-669"; codes not
			// listed keep the fallback text.
			switch(nmas_retcode)
			{
				case -16000: message = m_rb.getString("-16000"); break;
				case -16001: message = m_rb.getString("-16001"); break;
				case -16002: message = m_rb.getString("-16002"); break;
				case -16003: message = m_rb.getString("-16003"); break;
				case -16004: message = m_rb.getString("-16004"); break;
				case -16005: message = m_rb.getString("-16005"); break;
				case -16006: message = m_rb.getString("-16006"); break;
				case -16007: message = m_rb.getString("-16007"); break;
				case -16008: message = m_rb.getString("-16008"); break;
				case -16009: message = m_rb.getString("-16009"); break;
				case -16010: message = m_rb.getString("-16010"); break;
				case -16011: message = m_rb.getString("-16011"); break;
				case -16012: message = m_rb.getString("-16012"); break;
				case -16013: message = m_rb.getString("-16013"); break;
				case -16014: message = m_rb.getString("-16014"); break;
				case -16015: message = m_rb.getString("-16015"); break;
				case -16016: message = m_rb.getString("-16016"); break;
				case -16017: message = m_rb.getString("-16017"); break;
				case -16018: message = m_rb.getString("-16018"); break;
				case -16019: message = m_rb.getString("-16019"); break;
				case -16020: message = m_rb.getString("-16020"); break;
				case -16021: message = m_rb.getString("-16021"); break;
				case -16022: message = m_rb.getString("-16022"); break;
				case   -669: message = m_rb.getString("-669"  ); break;
				case   -603: message = m_rb.getString("-603"  ); break;
				case   -222: message = m_rb.getString("-222"  ); break;
				case   -216: message = m_rb.getString("-216"  ); break;
				case   -215: message = m_rb.getString("-215"  ); break;
				
				default:
				break;
			}
			return message;
		}
		catch(Exception m)
		{
			// `getString` throws when a key is absent from the bundle; catching it keeps the
			// fallback that still shows the code.
			return message;        //If for some reason the specific message could 
			                    	//not be found we at least have the NMAS error code
		}
	}
}

package com.novell.admin.sharedcontentv1;

import com.novell.security.japi.pki.NPKI_Exception;

/**
 * An error of the PKI plug-ins. It is an NPKI_Exception, so the handlers of the certificate
 * service's errors catch it too, and MiscUtil maps its code to a localized page like theirs.
 * A code of 0 means no code. A description, once set, is the message.
 */
public class PKIException extends NPKI_Exception
{
	private String m_errDesc;

	public PKIException(String message)
	{
		super(message);
	}

	public PKIException(int errCode)
	{
		super(errCode);
	}

	public void setErrCode(int errCode)
	{
		m_errCode = errCode;
	}

	public void setErrDesc(String errDesc)
	{
		m_errDesc = errDesc;
	}

	public String getMessage()
	{
		return m_errDesc != null ? m_errDesc : super.getMessage();
	}
}

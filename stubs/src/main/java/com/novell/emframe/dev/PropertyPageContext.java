// Stand-in for the web console host's context of a property page request.
package com.novell.emframe.dev;

import com.novell.webaccess.common.I18NServletRequest;

public class PropertyPageContext extends TaskContext
{
	/** The host's request of a page is its own request class. */
	public I18NServletRequest getHttpServletRequest()
	{
		return (I18NServletRequest) m_request;
	}
}

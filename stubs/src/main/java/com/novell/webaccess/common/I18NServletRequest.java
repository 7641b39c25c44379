// Stand-in for the web console host's request object (setParameter comes from the served mock).
package com.novell.webaccess.common;

import com.novell.nps.sessionManager.DefaultPortalRequest;

public class I18NServletRequest extends DefaultPortalRequest
{
}

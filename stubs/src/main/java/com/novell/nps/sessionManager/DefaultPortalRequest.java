// Stand-in for the portal host's request object; a served mock request does the servlet work.
package com.novell.nps.sessionManager;

import org.springframework.mock.web.MockHttpServletRequest;

public class DefaultPortalRequest extends MockHttpServletRequest
{
}

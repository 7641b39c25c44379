/*
 * Carries the question-definition section of a password policy page. show copies six request
 * parameters, fetched through PolicyUtil.getParameter, into the render Properties under the same
 * names. getData returns a new empty map.
 */
package com.novell.admin.pwdpolicy;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class QuestionMap {

    String charset = "UTF-8";

    public QuestionMap(String encoding) {
	// A null encoding keeps the UTF-8 default.
	if (encoding != null)
	    charset = encoding;

    }

    public Object getData(HttpServletRequest request) {
	return new HashMap();
    }

    public static void show(Properties ctx, HttpServletRequest request)
	    throws Exception {
	// Question Definition
	ctx.put("DefType", PolicyUtil.getParameter(request, "DefType"));
	ctx.put("QParam", PolicyUtil.getParameter(request, "QParam"));
	ctx.put("QType", PolicyUtil.getParameter(request, "QType"));
	ctx.put("Question", PolicyUtil.getParameter(request, "Question"));
	ctx.put("Min_Length", PolicyUtil.getParameter(request, "Min_Length"));
	ctx.put("Max_Length", PolicyUtil.getParameter(request, "Max_Length"));

    }

}

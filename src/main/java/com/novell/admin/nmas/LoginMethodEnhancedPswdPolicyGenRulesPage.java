/*
 * Edits a password policy's length limits and its limits on repeated and consecutive characters
 * through NmasPasswordPolicy. show builds the policy object for the directory object, and readData
 * publishes four stored values with fixed bounds of 0 to 512 for the page. cache writes the
 * submitted values back using the policy object that show created.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import javax.servlet.http.HttpServletRequest;

public class LoginMethodEnhancedPswdPolicyGenRulesPage extends DirPropertyBookPage{

	public void show(PropertyPageContext context) throws PageException {

		try{
			nsObj = getDirPropertyBook().getNSObject();
			passwordPolicy = new NmasPasswordPolicy(context, nsObj);
			readData(context);
		}
		catch(Exception e){
			eMFrameUtils.setErrorMessage(e, context);
			throw new PageException("", "");
		}
	}

	public boolean readData(TaskContext context){

		// Each value is loaded from the directory before its getter is read, so the attributes
		// below reflect the stored settings.
		passwordPolicy.loadPasswordMinSize(context);
		passwordPolicy.loadPasswordMaxSize(context);
		passwordPolicy.loadNumConsecutive(context);
		passwordPolicy.loadNumRepeat(context);

		context.getRequest().setAttribute("minPasswordLength", "" + passwordPolicy.getPasswordMinSize());
		context.getRequest().setAttribute("maxPasswordLength", "" + passwordPolicy.getPasswordMaxSize());
		context.getRequest().setAttribute("maxRepeatedChars", "" + passwordPolicy.getNumRepeat());
		context.getRequest().setAttribute("maxConsecutiveChars", "" + passwordPolicy.getNumConsecutive());

		// The bounds are constants, the same for every field; nothing here checks the stored
		// values against them.
		context.getRequest().setAttribute("MinPasswordLengthLB", "0");
		context.getRequest().setAttribute("MinPasswordLengthUB", "512");
		context.getRequest().setAttribute("MaxPasswordLengthLB", "0");
		context.getRequest().setAttribute("MaxPasswordLengthUB", "512");
		context.getRequest().setAttribute("MaxRepeatedCharsLB", "0");
		context.getRequest().setAttribute("MaxRepeatedCharsUB", "512");
		context.getRequest().setAttribute("MaxConsecutiveCharsLB", "0");
		context.getRequest().setAttribute("MaxConsecutiveCharsUB", "512");

		return true;
	}

/**
* Page was submitted.  Pull out data from fields on page and save it.
*/
	public void cache(PropertyPageContext context) throws PageException{

		// The result of saveData is ignored, so cache throws no PageException, though exceptions
		// from saveData still propagate.
		saveData(context.getRequest(), context);
	}

/**
* Save the data to the data source.
*/
	public boolean saveData(HttpServletRequest request, TaskContext context){

		// Each field is saved on its own, and a missing or empty parameter leaves that value unchanged.
		// Text that is not a number makes new Integer throw NumberFormatException out of this
		// method, which leaves the fields before it saved.
		String tempParam = null;

		tempParam = request.getParameter("minPasswordLength");
		if(tempParam != null && tempParam.length() > 0){
			// The setter updates the policy object and the save call writes the same parsed value,
			// so memory and store agree when the save succeeds.
			passwordPolicy.setPasswordMinSize(new Integer(tempParam).intValue());

			passwordPolicy.savePasswordMinSize(context, new Integer(tempParam).intValue());
		}

		tempParam = request.getParameter("maxPasswordLength");
		if(tempParam != null && tempParam.length() > 0){
			passwordPolicy.setPasswordMaxSize(new Integer(tempParam).intValue());
			passwordPolicy.savePasswordMaxSize(context, new Integer(tempParam).intValue());
		}

		tempParam = request.getParameter("maxRepeatedChars");
		if(tempParam != null && tempParam.length() > 0){
			passwordPolicy.setNumRepeat(new Integer(tempParam).intValue());


			passwordPolicy.saveNumRepeat(context, new Integer(tempParam).intValue());
		}

		tempParam = request.getParameter("maxConsecutiveChars");
		if(tempParam != null && tempParam.length() > 0){
			passwordPolicy.setNumConsecutive(new Integer(tempParam).intValue());


			passwordPolicy.saveNumConsecutive(context, new Integer(tempParam).intValue());
		}

		// The save calls' results are not used, so this returns true whenever no exception
		// escapes.
		return true;
	}

	private NSObject nsObj = null;
	private NmasPasswordPolicy passwordPolicy = null;
}

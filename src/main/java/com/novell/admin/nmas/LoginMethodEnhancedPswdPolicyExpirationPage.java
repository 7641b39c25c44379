/*
 * Edits two password expiration settings through NmasPasswordPolicy. The first is an optional
 * moment at which all passwords expire, exchanged with the page in milliseconds but stored in
 * seconds. The second is a password lifetime in days. show builds the policy object and readData
 * fills request attributes. cache hands the submitted form to saveData, relies on the policy
 * object from show, and turns a false result into a PageException.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import javax.servlet.http.HttpServletRequest;

public class LoginMethodEnhancedPswdPolicyExpirationPage extends DirPropertyBookPage{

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

	public void cache(PropertyPageContext context) throws PageException{

		if(saveData(context.getRequest(), context) != true)
			throw new PageException("", "");
	}

	/**
* Open the data source and read the data.
*/
	public boolean readData(TaskContext context){

		long expireAllPasswordsInMillis = 0L;
		long expireAllPasswordsInSecs = 0L;
		// When a moment is stored, seconds are scaled to milliseconds for the page, so 1000 s
		// becomes "1000000". Otherwise expirationDate_ms is an empty string.
		if(passwordPolicy.loadExpireAllPasswords(context) == true){

			expireAllPasswordsInSecs = passwordPolicy.getExpireAllPasswords();
			expireAllPasswordsInMillis = expireAllPasswordsInSecs * new Long(1000L);

			D.log("(Read) UTCExpireTimeInMillis = " + expireAllPasswordsInMillis);
			D.log("(Read) UTCExpireTimeInSecs = " + expireAllPasswordsInSecs);

			context.getRequest().setAttribute("expirationDate_ms", "" + expireAllPasswordsInMillis);
		}
		else
			context.getRequest().setAttribute("expirationDate_ms", "");

		passwordPolicy.loadExpirationDays(context);
		int ExpirationDays = passwordPolicy.getExpirationDays();

		context.getRequest().setAttribute("MinExpirationDays", "0");
		context.getRequest().setAttribute("MaxExpirationDays", "365");

		// Integer.MAX_VALUE stands for never and 0 for a one-time password; both send 0 as the
		// days field. Any other value is shown as days, capped at 365 to match MaxExpirationDays,
		// so a stored 400 is shown as 365.
		if(ExpirationDays == Integer.MAX_VALUE) {
			D.log("Password Policy: password never expires");
			// The page sends this back as "never", which saveData's case-insensitive "Never" test
			// maps back to Integer.MAX_VALUE.
			context.getRequest().setAttribute("PasswordLifetime", "never");
			context.getRequest().setAttribute("expirationDays", "0");
		} else if(ExpirationDays == 0) {
			D.log("Password Policy: one time password");
			context.getRequest().setAttribute("PasswordLifetime", "once");
			context.getRequest().setAttribute("expirationDays", "0");
		} else {
			context.getRequest().setAttribute("PasswordLifetime", "days");
			D.log("Password Policy: password lifetime is " + ExpirationDays + " days");

			if (ExpirationDays < 365){
				context.getRequest().setAttribute("expirationDays", ""+ExpirationDays);
			}
			else
				context.getRequest().setAttribute("expirationDays", "365");
		}

		D.log("Expiration Days Loaded: " + ExpirationDays);

		return true;
	}



	/**
* Save the data to the data source.
*/
	public boolean saveData(HttpServletRequest request, TaskContext context){

		// The expiration moment is touched only when the page marks it dirty. A present
		// ForceEnhancedPswdExpire parameter then saves it, and an absent one deletes it.
		if (request.getParameter(("ForceEnhancedPswdChange"+"_dirty")).equalsIgnoreCase("true")){
			try
			{
				if (request.getParameter("ForceEnhancedPswdExpire") != null){

					String expireTimeInMillisStr = request.getParameter("expirationDate_ms");

					if (expireTimeInMillisStr != null){

						Long expireTimeInMillis = (new Long(expireTimeInMillisStr));
						// Integer division drops the remainder, so 1500999 ms is saved as 1500
						// seconds.
						long expireTimeInSecs = expireTimeInMillis/1000;

						D.log("(Save) UTCExpireTimeInMillis = " + expireTimeInMillisStr);
						D.log("(Save) UTCExpireTimeInSecs = " + expireTimeInSecs);

						passwordPolicy.setExpireAllPasswords(expireTimeInSecs);

						passwordPolicy.saveExpireAllPasswords(context, passwordPolicy.getExpireAllPasswords());
					}
				}
				else {
					passwordPolicy.deleteExpireAllPasswords(context);
				}
			}
			catch (NmasPasswordPolicy.NmasDataWriteException e)
			{
				// A failed write returns at once, so the lifetime below is not saved in that case.
				return false;
			}
		}


		// "days" takes the days field, "Never" stores Integer.MAX_VALUE and any other value
		// stores 0. With no parameter, nothing is saved.
		String strPassLifetime = request.getParameter("PasswordLifetime");

		int tempPwdLife = Integer.MAX_VALUE;

		if(strPassLifetime != null){
			if(strPassLifetime.equalsIgnoreCase("days")) {
				// Non-numeric text here makes new Integer throw NumberFormatException, which this
				// method does not catch.
				tempPwdLife = new Integer(request.getParameter("expirationDays")).intValue();

			} else if (strPassLifetime.equalsIgnoreCase("Never")) {
				tempPwdLife = Integer.MAX_VALUE;

			} else {
				// one time password
				tempPwdLife = 0;
			}

			passwordPolicy.setExpirationDays(tempPwdLife);

			if(passwordPolicy.saveExpirationDays(context, passwordPolicy.getExpirationDays()) != true){
				return false;
			}


		}

		return true;
	}

	private NSObject nsObj = null;
	private NmasPasswordPolicy passwordPolicy = null;
}

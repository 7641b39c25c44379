/*
 * Shows the description page of a login method object. It takes the directory object from the
 * enclosing property book and copies its name, vendor, advisory grade and description into request
 * attributes. It then lists the supported client and server platforms by testing which of fourteen
 * module attributes the object carries, and writes a numbered, localized label for each one found.
 * show sets the nsObj field that updateProperties reads, and any failure is turned into a
 * PageException.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Enumeration;

public class LoginMethodDescPage extends DirPropertyBookPage{

	/**
	 * Fetches the directory object into nsObj and then fills the request. updateProperties reports
	 * its own failures by returning false, while an exception from getNSObject lands in the catch
	 * here, so both routes end at the same PageException.
	 */
	public void show(PropertyPageContext context) throws PageException {
		boolean ok = true;

		try{
			nsObj = getDirPropertyBook().getNSObject();
			ok = updateProperties(context);
		}
		catch(Exception e){
			ok = false;
			eMFrameUtils.setErrorMessage(e, context);
		}

		// The exception's title and body are read back from the GeneralMsg.MsgTitle and
		// GeneralMsg.MsgBody request attributes.
		if(ok == false){
			throw new PageException(
				(String)context.getRequest().getAttribute("GeneralMsg.MsgTitle"),
				(String)context.getRequest().getAttribute("GeneralMsg.MsgBody"));
		}
	}

	/**
	 * Returns false after catching any exception, which is first passed to setErrorMessage. On
	 * failure, attributes set before the exception stay in the request and the count attribute is
	 * not written.
	 */
	public boolean updateProperties(PropertyPageContext context){
		Object temp = null;
		boolean ok = true;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;
		temp = null;

		try{
			// Each block below checks for a null attribute, so an attribute the object lacks
			// simply leaves its request attribute unset.
			ObjectAttribute method_name_attr = nsObj.getAttribute("CN");
			ObjectAttribute method_vendor_attr = nsObj.getAttribute("SAS:Method Vendor");
			ObjectAttribute method_grade_attr = nsObj.getAttribute("SAS:Advisory Method Grade");
			ObjectAttribute method_desc_attr = nsObj.getAttribute("Description");
			/*
			* Method module attributes for each platform
			*/
			ObjectAttribute nwclient_attr = nsObj.getAttribute("SAS:Login Client Method NetWare");
			ObjectAttribute nwserver_attr = nsObj.getAttribute("SAS:Login Server Method NetWare");
			ObjectAttribute winntclient_attr = nsObj.getAttribute("SAS:Login Client Method WINNT");
			ObjectAttribute winntserver_attr = nsObj.getAttribute("SAS:Login Server Method WINNT");
			ObjectAttribute solaris_client_attr = nsObj.getAttribute("sasLoginClientMethodSolaris");
			ObjectAttribute solaris_server_attr = nsObj.getAttribute("sasLoginServerMethodSolaris");
			ObjectAttribute linux_client_attr = nsObj.getAttribute("sasLoginClientMethodLinux");
			ObjectAttribute linux_server_attr = nsObj.getAttribute("sasLoginServerMethodLinux");
			ObjectAttribute tru64_client_attr = nsObj.getAttribute("sasLoginClientMethodTru64");
			ObjectAttribute tru64_server_attr = nsObj.getAttribute("sasLoginServerMethodTru64");
			ObjectAttribute aix_client_attr = nsObj.getAttribute("sasLoginClientMethodAIX");
			ObjectAttribute aix_server_attr = nsObj.getAttribute("sasLoginServerMethodAIX");

			if(method_name_attr != null){
				// Only the first value component is published. A present attribute with no values
				// sets nothing, and extra values are ignored.
				Enumeration value_iter = method_name_attr.getValueComponents();

				if(value_iter.hasMoreElements()){
					context.getRequest().setAttribute("MethodNameParam", value_iter.nextElement().toString());
				}
			}

			if(method_vendor_attr != null){
				Enumeration value_iter = method_vendor_attr.getValueComponents();

				if(value_iter.hasMoreElements()){
					context.getRequest().setAttribute("VendorNameParam", value_iter.nextElement().toString());
				}
			}

			if(method_grade_attr != null){
				Enumeration value_iter = method_grade_attr.getValueComponents();

				if(value_iter.hasMoreElements()){
					context.getRequest().setAttribute("MethodGradeParam", value_iter.nextElement().toString());
				}
			}

			if(method_desc_attr != null){
				Enumeration value_iter = method_desc_attr.getValueComponents();

				if(value_iter.hasMoreElements()){
					context.getRequest().setAttribute("MethodDescParam", value_iter.nextElement().toString());
				}
			}

			// cntr grows by one for each module attribute that is present, so the indexes stay
			// contiguous from 0 whatever subset the object has.
			int cntr = 0;
			String prefix = "LoginMethodModules";

			// Only the presence of a module attribute matters; its value is never read, and the
			// request gets a label from the NMASResources bundle instead.
			if(nwclient_attr != null){
				// With cntr at 0 this builds LoginMethodModules.0, and the post-increment leaves
				// cntr at 1 for the next platform found.
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedClient.NetWare",
																			context));
			}

			if(nwserver_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedServer.NetWare",
																			context));
			}

			if(winntclient_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedClient.WINNT",
																			context));
			}

			if(winntserver_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedServer.WINNT",
																			context));
			}

			if(solaris_client_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedClient.Solaris",
																			context));
			}

			if(solaris_server_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedServer.Solaris",
																			context));
			}

			if(linux_client_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedClient.Linux",
																			context));
			}

			if(linux_server_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedServer.Linux",
																			context));
			}

			if(tru64_client_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedClient.Tru64",
																			context));
			}

			if(tru64_server_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedServer.Tru64",
																			context));
			}

			if(aix_client_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedClient.AIX",
																			context));
			}

			if(aix_server_attr != null){
				String attrName = new StringBuffer().append(prefix).append(".").append(cntr++).toString();
				context.getRequest().setAttribute(attrName, eMFrameUtils.getLocalizedString("NMASResources",
																			"NMAS.SupportedServer.AIX",
																			context));
			}

			// Stores the number of labels written, as a string. Example: an object with only the
			// NetWare client and Linux server attributes gets the NetWare client label at
			// LoginMethodModules.0, the Linux server label at LoginMethodModules.1, and a count of
			// "2". With none of the fourteen attributes the count is "0".
			String countTag = new StringBuffer().append(prefix).append(".").append("count").toString();
			context.getRequest().setAttribute(countTag, new Integer(cntr).toString());
		}
		catch(Exception e){
			ok = false;
			eMFrameUtils.setErrorMessage(e, context);
		}

		return ok;
	}

	/**
	 * Set by show and read by updateProperties, so calling updateProperties on a fresh instance
	 * without show ends in its catch.
	 */
	private NSObject nsObj = null;
}

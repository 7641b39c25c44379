/*
 * Creates a SAS:Security container named Security under the directory entry the broker returns for
 * NDSNamespace, using SimpleObjectCreator for the existence checks and the creation. On success it
 * fills the GeneralMsg parameters with a localized title and body and selects the confirmation
 * merge template. On failure the creator has already set an error message. It returns true either
 * way.
 */
package com.novell.admin.PKI;

import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
* Custom task to create the SAS:Security container if it doesn't exist.
* 
*/
public final class SecurityContainerCreator extends Task 
{
	//=================================================================
	public boolean execute(TaskContext context, Properties parameters) {
	//=================================================================
		ObjectEntry oe = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");

		final String attributeName = "CN";
		final String objectClass = "SAS:Security";
		final String objectDN= "SAS:Security DN";
		final String defaultName = "Security";
		// With false, create skips both the parent reference check and the reference write, so
		// objectDN is never read.
		boolean useRdnRef = false;
		int replicasToAdd  = 0x40;
		boolean displayError = true;

		SimpleObjectCreator container = new SimpleObjectCreator(oe);

		repeatable = false;

		boolean isCreated = container.create(context, objectClass, attributeName, objectDN,
				defaultName, useRdnRef, replicasToAdd, displayError);
		if (isCreated){
			HttpServletRequest req = context.getRequest();
			ObjectEntry oeNamespace =
				(ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
			String successMsg = eMFrameUtils.getLocalizedString(
					"BaseResources", "CreateObject.Success", context);
			String successDetail = eMFrameUtils.getLocalizedString(
					"BaseResources", "CreateObject.SuccessForObject", context);
			String resVal = context.getDirUtils().getObjectTypeDisplayName("SAS:Security", context);
			parameters.put("GeneralMsg.MsgTitle", eMFrameUtils.formatMessage(successMsg, new String[]{resVal}));


			// The reported name is the default name with the namespace entry's full name appended
			// directly.
			String objName = defaultName + oeNamespace.getFullName();
			// The type name is lower-cased with the request locale so it fits inside the body
			// sentence.
			resVal = resVal.toLowerCase(context.getLocale());

			parameters.put("GeneralMsg.MsgBody", eMFrameUtils.
					formatMessage(successDetail, new String[]{resVal, objName}));

			req.setAttribute("merge", "dev.GenConf");

			parameters.put("GeneralMsg.ShowModifyObject", "false");
		}
		return true;
	}

    public static void shouldRun(HttpServletRequest request, String path) throws Exception
    {
       	MiscUtil.shouldTaskRun(request, path);
    }

}

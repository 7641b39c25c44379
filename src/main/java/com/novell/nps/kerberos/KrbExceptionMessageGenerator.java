package com.novell.nps.kerberos;

import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

/**
 * Turns a KerberosPluginException into the localized message body shown to the user.
 */
public class KrbExceptionMessageGenerator {
	public static String msgGeneration(KerberosPluginException ke, TaskContext context) {
		return eMFrameUtils.getLocalizedString("templates.KerberosResources",
				"Kerberos.Error." + ke.getErrorCode(), context);
	}
}

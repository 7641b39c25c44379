// Stand-in for the directory object API's password interface of a namespace.
package com.novell.admin.ns;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.application.console.snapin.ObjectEntry;

public interface AuthenticationNamespace
{
	void setPassword(ObjectEntry oe, String password) throws SPIException;
}

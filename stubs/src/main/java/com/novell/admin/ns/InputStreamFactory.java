// Stand-in for the directory object API's source of a stream value.
package com.novell.admin.ns;

import java.io.InputStream;

public interface InputStreamFactory
{
	InputStream getInputStream() throws java.io.IOException, com.novell.admin.common.exceptions.SPIException;
}

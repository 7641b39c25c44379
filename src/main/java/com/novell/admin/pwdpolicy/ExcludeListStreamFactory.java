/*
 * Wraps a string as an InputStreamFactory: each getInputStream call returns a new
 * ByteArrayInputStream over the string's UTF-8 bytes, so the same content can be read more than
 * once. A null string makes getInputStream throw NullPointerException.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.InputStreamFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/*-----------------------------------------------------------------------------

Returns the exclude list string as an input stream

------------------------------------------------------------------------------*/


public class ExcludeListStreamFactory implements InputStreamFactory {
    private String exclude = null;

    public ExcludeListStreamFactory(String excludeList) {
        this.exclude = excludeList;
    }

    public InputStream getInputStream() throws IOException, SPIException {
        InputStream is = 
			new ByteArrayInputStream(exclude.getBytes("utf-8"));
        return is;
    }
}

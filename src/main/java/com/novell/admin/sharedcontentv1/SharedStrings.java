package com.novell.admin.sharedcontentv1;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NamespaceException;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.IOException;
import java.text.MessageFormat;

/**
* Utility class used to retrieve String values from the String
* resource bundles.
*/
public class SharedStrings
{
	/** The language/base name of the Shared bundles. */
	public static final String SHARED_LANGUAGE = "Shared.Lang";

	/**
	 * These keys are looked up in the SharedConstants.SHARED_RESOURCES bundle, not in
	 * SHARED_LANGUAGE.
	 */
	public static final String EXCEPTION_COMPONENT_CREATION_EXCEPTION = "Shared.Java.EXCEPTION_COMPONENT_CREATION_EXCEPTION";
	public static final String EXCEPTION_HEADER = "Shared.Java.EXCEPTION_HEADER";
	public static final String EXCEPTION_IO_EXCEPTION = "Shared.Java.EXCEPTION_IO_EXCEPTION";
	public static final String EXCEPTION_NAMESPACE_EXCEPTION = "Shared.Java.EXCEPTION_NAMESPACE_EXCEPTION";
	public static final String EXCEPTION_SNAPIN_VETO_EXCEPTION = "Shared.Java.EXCEPTION_SNAPIN_VETO_EXCEPTION";
	public static final String EXCEPTION_SPI_EXCEPTION = "Shared.Java.EXCEPTION_SPI_EXCEPTION";
	public static final String EXCEPTION_UNHANDLED_EXCEPTION = "Shared.Java.EXCEPTION_UNHANDLED_EXCEPTION";

	//********************************************************
	// beginning of public static methods...
	//********************************************************

    /**
    * Return a formatted version of a string as defined by the passed in
    * string and argument list.
    *
    * @param key The context key to use to build the string.
    * @param args An array of arguments to use when formatting the string.
    * @param ctx TaskContext used to get at locale information.
    */
	public static String getFormattedString(String key, Object[] args, TaskContext ctx)
	{
		String strVal = getString(key, ctx);
		// The localized text is a MessageFormat pattern: braces mark arguments and single quotes
		// escape, so a literal apostrophe in a resource value must be written twice.
		MessageFormat mf = new MessageFormat(strVal);
		String newVal = mf.format(args);

		return newVal;
	}
		

    /**
    * Return the simple form used to retrieve values from the resource bundles.
    */
	public static String getString(String key, TaskContext ctx)
	{
		return eMFrameUtils.getLocalizedString(
			SharedConstants.SHARED_RESOURCES, key, ctx);
	}


    /**
    * Map a given Throwable to a string key.  Not very precise,
    * it only looks at the type of the Throwable.
    */
	public static String mapThrowableToKey(Throwable pt)
	{
		String keyStr = null;

		// The checks run in order and the first match wins, so a subclass placed after its
		// superclass is never reached. A null Throwable matches none of them and maps to the
		// unhandled key.
		if (pt instanceof ComponentCreationException)
		{
			keyStr = EXCEPTION_COMPONENT_CREATION_EXCEPTION;
		}
		else if (pt instanceof IOException)
		{
			keyStr = EXCEPTION_IO_EXCEPTION;
		}
		else if (pt instanceof NamespaceException)
		{
			keyStr = EXCEPTION_NAMESPACE_EXCEPTION;
		}
		else if (pt instanceof SnapinVetoException)
		{
			keyStr = EXCEPTION_SNAPIN_VETO_EXCEPTION;
		}
		else if (pt instanceof SPIException)
		{
			keyStr = EXCEPTION_SPI_EXCEPTION;
		}
		else
		{
			keyStr = EXCEPTION_UNHANDLED_EXCEPTION;
		}

		return keyStr;
	}
}

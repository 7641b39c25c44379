package com.novell.admin.PKI;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;

/**
 * StringUtil provides a set of common string utility functions. These include
 * functions to collect strings from, and format string with, an array of string
 * arguments.
 */
class StringUtil 
{
	/**
	 * Provide token replacement for strings containing "{0}" type formatting
	 */

	static String formatString(String format, Object[] args)
	{
		String returnString = null;

		MessageFormat form = null;


		// MessageFormat rules apply: single quotes escape, and "{0} items" with {"3"} gives "3
		// items".
		form = new MessageFormat( format );
		returnString = new String( form.format(args) );

		return returnString;
	}

	/**
	 * Gets a formatted string from the string resource file.
	 *
	 * @param key   Resource key to lookup data.
	 * @param args  Array of arguments to fit into the string.
	 * @return the formatted String value from the string resource file.
	 */
	static String getFormattedString( String key, Object[] args, TaskContext context )
	{
		String returnString = null;
		 // The looked-up string goes straight into MessageFormat, so a null result throws there.
		 returnString = getString( key, context );

		return formatString( returnString, args );
	}

	/**
	 * Gets a string from the string resource file.
	 *
	 * @param key   Resource key to lookup data.
	 * @return the String value from the string resource file.
	 */
	static String getString( String key, TaskContext context )
	{
		String returnString = "";
		 // Every lookup in this class uses the PKIResources bundle.
		 returnString = eMFrameUtils.getLocalizedString("PKIResources", key, context);

		return returnString;
	}

	static String getAlgorithmOIDString(String oid, TaskContext context)
	{
		String oidString = oid;
		String returnIntString = null;
		String key;
		String localString = null;

		// One brace is stripped from each end and spaces become dots, so "{1 2 840}" gives the key
		// "PKI.ALG.OID.1.2.840". The fallback returns oid as passed, braces included.
		if(oidString.startsWith("{"))
			oidString = oidString.substring(1);
		if(oidString.endsWith("}"))
		oidString = oidString.substring(0, oidString.length() -1);

		key = "PKI.ALG.OID." + oidString.replace(' ', '.');

		try
		{
			localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);
			if(localString == null)
				localString = oid;
		}
		catch(Throwable e)
		{
			localString = oid;
		}


		return localString;
	}

	static String getNovellExtensionType(int extensionType, TaskContext context)
	{
		String returnIntString;
		// If there is no resource or the lookup throws, the decimal number itself is returned.
		String key = "PKI.Novell.X509.Extension.Type."+Integer.toString(extensionType);
		String localString = null;

		try
		{
			localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);
			if(localString == null)
				localString = Integer.toString(extensionType);
		}
		catch(Throwable e)
		{
			localString = Integer.toString(extensionType);
		}

		returnIntString = localString;
		return returnIntString;
	}

	static String getAltNameTypeString(int altNameType, TaskContext context)
	{
		String returnIntString;
		// Falls back to the decimal type number, for the same reasons as above.
		String key = "PKI.X509.GeneralNameType."+altNameType;
		String localString = null;

		try
		{
			localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);;
			if(localString == null)
				localString = Integer.toString(altNameType);
		}
		catch(Throwable e)
		{
			localString = Integer.toString(altNameType);
		}

		returnIntString = localString;
		return returnIntString;
	}

	//@This routine returns the critical bit string of a CSEC
	//@@Param critBits		the critc bit string
	//@return the critical bit string
	//@
	static String getCSECCritString(short critBits, TaskContext context)
	{
		String returnIntString;
		// The fallback appends a colon, so 5 becomes "5:".
		String key = "PKI.NSAttr.CSEC.CRIT."+Short.toString(critBits);
		String localString = null;

		try
		{
			localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);;
			if(localString == null)
				localString = Short.toString(critBits)+":";
		}
		catch(Throwable e)
		{
			localString = Short.toString(critBits)+":";
		}

		returnIntString = localString;
		return returnIntString;
	}

	//@This routine returns the critical bit string of a CMOD
	//@@Param critBits		the critc bit string
	//@return the critical bit string
	//@
	static String getCMODCritString(short critBits, TaskContext context)
	{
		String returnIntString;
		// The fallback appends a colon, so 5 becomes "5:".
		String key = "PKI.NSAttr.CMOD.CRIT."+Short.toString(critBits);
		String localString = null;

		try
		{
			localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);;
			if(localString == null)
				localString = Short.toString(critBits)+":";
		}
		catch(Throwable e)
		{
			localString = Short.toString(critBits)+":";
		}

		returnIntString = localString;
		return returnIntString;
	}


	//@This routine returns the string representing the error
	//@@Param error		the error number
	//@return the error string
	//@
	public static String getErrorString(int error, TaskContext context)
	{
		String returnIntString;
		// The key uses the negated code, so -1269 looks up "PKI.Error.1269". The fallback keeps
		// the original sign.
		String key = "PKI.Error."+Integer.toString(-error);
		String localString = null;

		try
		{
			localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);
			if(localString == null)
				localString = Integer.toString(error);
		}
		catch(Throwable e)
		{
			localString = Integer.toString(error);
		}

		returnIntString = localString;
		return returnIntString;
	}

	//@This routine returns the string representing the certificate validation result
	//@@Param errorCode		the validation code
	//@return the validation string
	//@
	public static String getCertValidateString(int errorCode, TaskContext context)
	{
		String returnIntString = null;
		String key = null;

		// toUpperCase does not change decimal digits. The fallback prints the code in hex, so 255
		// gives "Invalid: FF". An exception from the lookup reaches the caller.
		key = "PKI.Certificate.Invalid.Reason." + Integer.toString(errorCode).toUpperCase();
		String localString = null;

		D.log("Get ValidateString, key: " + key);

		localString =  eMFrameUtils.getLocalizedString("PKIResources", key, context);
		if(localString == null)
			localString = "Invalid: " +
				Integer.toHexString(errorCode).toUpperCase();

		returnIntString = localString;
		return returnIntString;
	}
} //end StringUtil

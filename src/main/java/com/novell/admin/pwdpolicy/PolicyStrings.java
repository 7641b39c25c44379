/*
 * Holds the keys into the PolicyResources bundle plus helpers that resolve them. getString looks a
 * key up through eMFrameUtils.getLocalizedString for the task's context, and getFormattedString
 * passes that text to MessageFormat. mapThrowableToKey picks an exception key by type, so a caller
 * can turn any Throwable into localized text with getString.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NamespaceException;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.IOException;
import java.text.MessageFormat;

//
// Common string keys and localized lookup helpers.
//

public class PolicyStrings
{
  //
  // language
  //
  public static final String POLICY_LANGUAGE = "PwdPolicy.Lang";

  //
  // Java Exception strings
  //
  public static final String EXCEPTION_COMPONENT_CREATION_EXCEPTION = "PwdPolicy.Java.EXCEPTION_COMPONENT_CREATION_EXCEPTION";
  public static final String EXCEPTION_HEADER = "PwdPolicy.Java.EXCEPTION_HEADER";
  public static final String EXCEPTION_IO_EXCEPTION = "PwdPolicy.Java.EXCEPTION_IO_EXCEPTION";
  public static final String EXCEPTION_NAMESPACE_EXCEPTION = "PwdPolicy.Java.EXCEPTION_NAMESPACE_EXCEPTION";
  public static final String EXCEPTION_SNAPIN_VETO_EXCEPTION = "PwdPolicy.Java.EXCEPTION_SNAPIN_VETO_EXCEPTION";
  public static final String EXCEPTION_SPI_EXCEPTION = "PwdPolicy.Java.EXCEPTION_SPI_EXCEPTION";
  public static final String EXCEPTION_UNHANDLED_EXCEPTION = "PwdPolicy.Java.EXCEPTION_UNHANDLED_EXCEPTION";

  //
  // Policy Util strings
  //
  public static final String UTIL_ERROR_UNSUPPORTED_BY_DIRXMLCOMMON = "PwdPolicy.Java.UNSUPPORTED_BY_DIRXMLCOMMON";
  public static final String UTIL_ERROR_SCHEMA_NOT_EXTENDED = "PwdPolicy.Java.SCHEMA_NOT_EXTENDED";

  //
  // Methods
  //
  public static String getFormattedString(String aKey, Object[] aValues, TaskContext aTaskContext)
  {
    // MessageFormat fills {0}, {1}, ... from aValues in order, so a text "Error {0}" with {"x"}
    // gives "Error x"; single quotes in the text act as escapes and must be doubled to print.
    return new MessageFormat(PolicyStrings.getString(aKey, aTaskContext)).format(aValues);
  }

  public static String getString(String aKey, TaskContext aTaskContext)
  {
    // Uses the same bundle base name the pages load through ResourceBundle.getBundle.
    return eMFrameUtils.getLocalizedString("PolicyResources", aKey, aTaskContext);
  }

  /**
   * The tests run in order and the first match wins; a null or any unmatched type gets
   * EXCEPTION_UNHANDLED_EXCEPTION.
   */
  public static String mapThrowableToKey(Throwable aThrowable)
  {
    String key;
    // A subclass maps through its parent, so a FileNotFoundException yields
    // EXCEPTION_IO_EXCEPTION.
    if (aThrowable instanceof ComponentCreationException)
      key = EXCEPTION_COMPONENT_CREATION_EXCEPTION;
    else if (aThrowable instanceof IOException)
      key = EXCEPTION_IO_EXCEPTION;
    else if (aThrowable instanceof NamespaceException)
      key = EXCEPTION_NAMESPACE_EXCEPTION;
    else if (aThrowable instanceof SnapinVetoException)
      key = EXCEPTION_SNAPIN_VETO_EXCEPTION;
    else if (aThrowable instanceof SPIException)
      key = EXCEPTION_SPI_EXCEPTION;
    else
      key = EXCEPTION_UNHANDLED_EXCEPTION;

    return key;
  }
}

package com.novell.security.kerberos;

import com.novell.ldap.LDAPException;

/**
 *
 * <P>This class provides the interface to all the exceptions thrown by
 * the methods in this package.
 */
public class KerberosException extends java.lang.Exception implements KerberosError, KerberosConstants {
	/**
	 * -1 means no KADM error code, so getMessage builds its text from subException or from a
	 * default entry instead.
	 */
	private int    errorCode = -1;
	private Exception    subException = null;
	private int object = -1;
	private int operation = -1;
	private String what = null;

   /**
    * KerberosException is thrown when an error occurs during an operation that are communicated
    * with the Kerberos server using KADM5 protocol.
    * @param object     The Kerberos Object being operated.
    * @param operation  The KADM operation that is being perfomed on the object.
    * @param what       The kerbeors object's FDN being operated on.
    * @param kadmError  Any Kerberos or KADM specific error that occured.
    * @param le         Any exception that occured.
    */

	public KerberosException(int object, int operation, String what, int kadmError, Exception le) {
		super();
		this.object = object;
		this.operation = operation;
		this.what = what;
		this.errorCode = kadmError;
		this.subException = le;

	}

   /**
    * Returns the message description for an error condition.
    * @return A message description for this exception.
    */
	public String getMessage() {
		// A KADM error code takes precedence over any subException. Every branch indexes
		// KADM_OPS[operation], so operation must be a valid index. An object of -1 just omits the
		// object name.
		if (errorCode != -1) {
			return kadmMessage[errorCode] + " " + "while" + " " + KerberosConstants.KADM_OPS[operation] + " " + (object != -1 ? KerberosConstants.KADM_OBJECTS[object] + " " : "") + (what == null ? "" : what);
		}
		else if (subException != null && subException instanceof LDAPException && ((LDAPException)subException).getResultCode() == LDAPException.ENTRY_ALREADY_EXISTS) {
			// The object name appears twice in this message, once before "already exists" and once
			// after the operation.
			return   (object != -1 ? KerberosConstants.KADM_OBJECTS[object] + " " : "") + "already exists" + " " + "while" + " " + KerberosConstants.KADM_OPS[operation] + " " + (object !=-1 ? KerberosConstants.KADM_OBJECTS[object] + " " : "") + (what == null ? "" : what);
		}
		else if (subException != null && subException instanceof LDAPException && ((LDAPException)subException).getResultCode() == LDAPException.NO_SUCH_OBJECT) {
			return   kadmMessage[154] + " " + "while" + " " + KerberosConstants.KADM_OPS[operation] + " " + (object !=-1 ? KerberosConstants.KADM_OBJECTS[object] + " " : "") + (what == null ? "" : what);
		}
		else if (subException != null) {
   			return subException.getMessage() + " " + "while" + " " + KerberosConstants.KADM_OPS[operation] + " " + (object !=-1 ? KerberosConstants.KADM_OBJECTS[object] + " " : "") + (what == null ? "" : what);
  		}
  		else {
			return kadmMessage[46] + " " + "while" + " " + KerberosConstants.KADM_OPS[operation] + " " + (object != -1 ? KerberosConstants.KADM_OBJECTS[object] + " " : "") + (what == null ? "" : what);
		}
	}

  /**
    * Returns the error code for an error condition.
    * @return An error code for this exception.
    */

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Unwraps nested KerberosExceptions recursively until an LDAPException is found. It returns
	 * null if the chain ends in anything else.
	 */
	public LDAPException getLdapException() {
		if (subException == null) {
			return null;
		}
		if (subException instanceof LDAPException) {
			return (LDAPException) subException;
		}
		else  if (subException instanceof KerberosException) {
			return ((KerberosException)subException).getLdapException();
		}
		return null;
	}

	public Exception getSubException() {
		return subException;
	}

}

package com.novell.security.kerberos;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <P>This class provides methods to create or modify or delete or get the properties of
 * Kerberos Password policy for a realm.
 *
 * <P>The property values read from the directory are cached; the getters can either
 * return the cached values or re-read them from the directory.
 */

public class PasswordPolicy extends KerberosBase {

    /**
     * Constructs a Password Policy object for an object in the directory.
     *
     * <P>Creates a new PasswordPolicy object using the specified LDAPConnection. The
     * LDAPConnection should be authenticated to perform administrative functions.
     *
     * @param ldapConn LDAPConnection is the bound LDAPConnection.
     * @param policyFDN is the FDN of the password policy object.
     * @exception KerberosException if an erro occurs while performing this operation.

     */

    public PasswordPolicy(LDAPConnection ldapConn, String policyFDN) throws KerberosException {
        super(ldapConn, policyFDN);
    }

    /**
     * When constructor is true, the policy is read from the directory at once. Otherwise
     * isCacheValid stays false and the first getter does the read.
     */
    public PasswordPolicy(LDAPConnection ldapConn, String policyFDN, boolean constructor) throws KerberosException {
    	super(ldapConn, policyFDN);
    	if (constructor) {
			readPasswordPolicyValues();
		}

    }

    /**
     * These defaults remain when the attribute is absent from the entry: -1 for the fields below,
     * and 0 for the reference count.
     */
    private int m_krbMinPwdLife = -1;
    private int m_krbMaxPwdLife = -1;
    private int m_krbPwdMinDiffChars = -1;
    private int m_krbPwdMinLength = -1;
    private int m_krbPwdHistoryLength = -1;
    private int m_krbPwdPolicyRefCount = 0;

    /**
     * This field is public, so callers can clear it to force the next getter to re-read. It is set
     * to true only after a complete, successful read.
     */
    public boolean isCacheValid = false;

    /**
     * Refreshes all six cached fields in one read. An absent attribute keeps the field's previous
     * value rather than resetting it to its default. A non-numeric value throws
     * NumberFormatException, which is not wrapped in KerberosException.
     */
    private void readPasswordPolicyValues() throws KerberosException{
    	Debug.out("---Debug--- Entering PasswordPolicy.readPasswordPolicyValues()...");

    	try {
			LDAPEntry policyEntry = ldapConn.read(mFDN);
			LDAPAttribute attr = null;
			if ((attr = policyEntry.getAttribute("krbMaxPwdLife")) != null) {
				m_krbMaxPwdLife = Integer.parseInt(attr.getStringValue());
			}
			if ((attr = policyEntry.getAttribute("krbMinPwdLife")) != null) {
				m_krbMinPwdLife = Integer.parseInt(attr.getStringValue());
			}
			if ((attr = policyEntry.getAttribute("krbPwdMinDiffChars")) != null) {
				m_krbPwdMinDiffChars = Integer.parseInt(attr.getStringValue());
			}

			if ((attr = policyEntry.getAttribute("krbPwdMinLength")) != null) {
				m_krbPwdMinLength = Integer.parseInt(attr.getStringValue());
			}
			if ((attr = policyEntry.getAttribute("krbPwdHistoryLength")) != null) {
				m_krbPwdHistoryLength = Integer.parseInt(attr.getStringValue());
			}
			if ((attr = policyEntry.getAttribute("krbPwdPolicyRefCount")) != null) {
				m_krbPwdPolicyRefCount = Integer.parseInt(attr.getStringValue());
			}
			isCacheValid = true;
		}
		catch (LDAPException le) {
		    // A kadmError of -1 makes the message come from the LDAP exception. NO_SUCH_OBJECT is
		    // reported through kadmMessage[154].
		    throw(new KerberosException(3, 9, mFDN, -1, le));
		}
    	Debug.out("---Debug--- Exiting PasswordPolicy.readPasswordPolicyValues()...");
    }

    /**
     * Gets the maximum password life value in days.
     * @param isCacheOK specifies whether cached value should be sent or the one from the directory
     * 				should be read.
     * @return Maximum password life value in days.
     * @exception KerberosException is thrown during a failure of this operation. This exception
     * is thrown ONLY when the values are read from the directory.

     */
    public int getMaxPwdLife(boolean isCacheOK) throws KerberosException {
    	// Either condition forces a fresh read of every field, not only the one returned here.
    	if (!isCacheValid || !isCacheOK) {
    		readPasswordPolicyValues();
    	}
    	return m_krbMaxPwdLife;
    }

    /**
     * Gets the minimum password life value in days.
     * @param isCacheOK specifies whether cached value should be sent or the one from the directory
     * 				should be read.
     * @return Minimum password life value in days.
     * @exception KerberosException is thrown during a failure of this operation. This exception
     * is thrown ONLY when the values are read from the directory.

     */
    public int getMinPwdLife(boolean isCacheOK) throws KerberosException {
    	if (!isCacheValid || !isCacheOK) {
    		readPasswordPolicyValues();
    	}
    	return m_krbMinPwdLife;
    }

    /**
     * Gets the minimum number of characters different from the previous password.
     * @param isCacheOK specifies whether cached value should be sent or the one from the directory
     * 				should be read.
     * @return Minimum number of characters different from previous password.
     * @exception KerberosException is thrown during a failure of this operation. This exception
     * is thrown ONLY when the values are read from the directory.

     */
    public int getPwdMinDiffChars(boolean isCacheOK) throws KerberosException{
    	if (!isCacheValid || !isCacheOK) {
    		readPasswordPolicyValues();
    	}
    	return m_krbPwdMinDiffChars;
    }

    /**
     * Gets the minimum length for a password.
     * @param isCacheOK specifies whether cached value should be sent or the one from the directory
     * 				should be read.
     * @return Minimum length for a Kerberos Password
     * @exception KerberosException is thrown during a failure of this operation. This exception
     * is thrown ONLY when the values are read from the directory.

     */
    public int getPwdMinLength(boolean isCacheOK) throws KerberosException{
    	if (!isCacheValid || !isCacheOK) {
    		readPasswordPolicyValues();
    	}
    	return m_krbPwdMinLength;
    }

    /**
     * Gets the number of previous passwords that will be held in history.
     * @param isCacheOK specifies whether cached value should be sent or the one from the directory
     * 				should be read.
     * @return Number of pervious passwords that are held in history.
     * @exception KerberosException is thrown during a failure of this operation. This exception
     * is thrown ONLY when the values are read from the directory.

     */
    public int getPwdHistoryLength(boolean isCacheOK) throws KerberosException{
    	if (!isCacheValid || !isCacheOK) {
    		readPasswordPolicyValues();
    	}
    	return m_krbPwdHistoryLength;
    }

    /**
     * Gets the reference count of this password policy.
     * @param isCacheOK specifies whether cached value should be sent or the one from the directory
     * 				should be read.
     * @return Number of users that have this password policy.
     * @exception KerberosException is thrown during a failure of this operation. This exception
     * is thrown ONLY when the values are read from the directory.

     */
    public int getPwdPolicyRefCount(boolean isCacheOK) throws KerberosException {
    	if (!isCacheValid || !isCacheOK) {
    		readPasswordPolicyValues();
    	}
    	return m_krbPwdPolicyRefCount;
    }

    /**
     * Creates a password policy.
     * @param attributes is a list of attribute name and attribute values.
     * @exception KerberosException if an erro occurs while performing this operation.
     */
   public void create(Hashtable attributes) throws KerberosException {
 	    String maxPwdLifeVal = null;
        String minPwdLifeVal = null;
        String pwdMinDiffCharsVal = null;
        String pwdMinLengthVal = null;
        String pwdHistoryLengthVal = null;

		// A null or empty table is rejected before any directory call. A non-empty table with none
		// of the five keys still creates an entry that carries only objectClass.
		if ((attributes == null) || attributes.isEmpty()) {
			throw (new KerberosException(3, 0, mFDN, 76, null));
		}

        // Values must be Strings, or the cast throws ClassCastException. A missing key gives null,
        // and that attribute is omitted. krbPwdPolicyRefCount is not taken here, so create never
        // sets it.
        maxPwdLifeVal = (String)attributes.get("krbMaxPwdLife");
        minPwdLifeVal = (String)attributes.get("krbMinPwdLife");
        pwdMinDiffCharsVal = (String)attributes.get("krbPwdMinDiffChars");
        pwdMinLengthVal = (String)attributes.get("krbPwdMinLength");
        pwdHistoryLengthVal = (String)attributes.get("krbPwdHistoryLength");
        create(maxPwdLifeVal,
               minPwdLifeVal,
			   pwdMinDiffCharsVal,
			   pwdMinLengthVal,
			   pwdHistoryLengthVal);
    }

    /**
     * Creates a password policy.
     *
     * -1 mean do not create this attribute.
     *
     * @param maxPwdLifeParam : represents the maximum password life value in days for this
     *                          password policy.
     * @param minPwdLifeParam : represents the minimum password life value in days for this
     *                          password policy.
     * @param pwdMinDiffCharsParam : represents the minimum number of characters different from
     *                               previous password to be for this password policy.
     * @param pwdMinLengthParam : represents the minimum length for a password for this
     *                            password policy.
     * @param pwdHistoryLengthParam : represents the number of previous passwords that will
     *                                be held in history for this password policy.
     * @exception KerberosException if an erro occurs while performing this operation.
     */
    public void create(int maxPwdLifeParam, int minPwdLifeParam,
	                           int pwdMinDiffCharsParam, int pwdMinLengthParam,
	                           int pwdHistoryLengthParam) throws KerberosException {

	    // -1 is the "omit" marker, so -1 itself can never be stored through this overload; other
	    // negative values are passed through. Example: create(90, 1, -1, 8, -1) sets only
	    // krbMaxPwdLife "90", krbMinPwdLife "1" and krbPwdMinLength "8".
	    String sMaxPwdLifeParam = null;
	    if (maxPwdLifeParam != -1) {
		    sMaxPwdLifeParam = Integer.toString(maxPwdLifeParam);
	    }
	    String sMinPwdLifeParam = null;
	    if (minPwdLifeParam != -1) {
	    	sMinPwdLifeParam = Integer.toString(minPwdLifeParam);
	    }
	    String sPwdMinDiffCharsParam = null;
	    if (pwdMinDiffCharsParam != -1) {
	    	sPwdMinDiffCharsParam = Integer.toString(pwdMinDiffCharsParam);
	    }
	    String sPwdMinLengthParam  = null;
	    if (pwdMinLengthParam != -1) {
	    	sPwdMinLengthParam = Integer.toString(pwdMinLengthParam);
	    }
	    String sPwdHistoryLengthParam = null;
	    if (pwdHistoryLengthParam != -1) {
	    	sPwdHistoryLengthParam = Integer.toString(pwdHistoryLengthParam);
	    }

	    create(sMaxPwdLifeParam, sMinPwdLifeParam,
	                           sPwdMinDiffCharsParam, sPwdMinLengthParam,
	                           sPwdHistoryLengthParam);
    }

    /**
     * Creates a password policy, by setting the passed attributes.
     * If a null is passed then , attributes having null value are not set:
     * Only attributes having non null values are set. The objectClass is always set.
     *
     * @param maxPwdLifeParam : represents the maximum password life value in days for this password policy.
     * @param minPwdLifeParam : represents the minimum password life value in days for this password policy.
     * @param pwdMinDiffCharsParam : represents the minimum number of characters different from previous password to be for this password policy.
     * @param pwdMinLengthParam : represents the minimum length for a password for this password policy.
     * @param pwdHistoryLengthParam : represents the number of previous passwords that will be held in history for this password policy.
     * @exception KerberosException if an erro occurs while performing this operation.
     */
    public void create(String maxPwdLifeParam, String minPwdLifeParam,
	                           String pwdMinDiffCharsParam, String pwdMinLengthParam,
	                           String pwdHistoryLengthParam) throws KerberosException {
		LDAPAttributeSet attrSet = new LDAPAttributeSet();

        // The objectClass is always set, even when every other argument is null.
        attrSet.add(new LDAPAttribute("objectClass", new String []{KerberosConstants.KRB_OBJECT_CLASS_NAME[12]}));
    	if (maxPwdLifeParam != null) {
        	attrSet.add(new LDAPAttribute("krbMaxPwdLife", maxPwdLifeParam));
        }
    	if (minPwdLifeParam != null) {
        	attrSet.add(new LDAPAttribute("krbMinPwdLife", minPwdLifeParam));
        }
    	if (pwdMinDiffCharsParam != null) {
        	attrSet.add(new LDAPAttribute("krbPwdMinDiffChars", pwdMinDiffCharsParam));
        }
    	if (pwdMinLengthParam != null) {
        	attrSet.add(new LDAPAttribute("krbPwdMinLength", pwdMinLengthParam));
        }
    	if (pwdHistoryLengthParam != null) {
        	attrSet.add(new LDAPAttribute("krbPwdHistoryLength", pwdHistoryLengthParam));
        }

        // mFDN is used as the DN of the new entry, so its parent must already exist for the add to
        // succeed.
        LDAPEntry newPasswordPolicy = new LDAPEntry(mFDN, attrSet);
		try {
			// If an entry already exists at mFDN, the wrapped LDAPException makes getMessage
			// report "already exists".
			ldapConn.add(newPasswordPolicy);
		}
		catch (LDAPException le) {
		    throw(new KerberosException(11, 0, mFDN, -1, le));
		}
    }

    /**
    * Removes a password policy from the directory.
    * @exception KerberosException if an erro occurs while performing this operation.

    */

    public void delete() throws KerberosException{
		try {
			// Deletes only the entry at mFDN. The cached fields and isCacheValid are left
			// unchanged.
			ldapConn.delete(mFDN);
		}
		catch (LDAPException le) {
		    throw(new KerberosException(3, 2, mFDN, -1, le));
		}
    }

    public void modify(Hashtable attributes) throws KerberosException {

 	    String maxPwdLifeVal = null;
        String minPwdLifeVal = null;
        String pwdMinDiffCharsVal = null;
        String pwdMinLengthVal = null;
        String pwdHistoryLengthVal = null;
        String pwdPolicyRefCountVal = null;


		// Unlike in create, a non-empty table with no known keys passes this check. It then leads
		// to a modify call with an empty modification array.
		if ((attributes == null) || attributes.isEmpty()) {
			throw (new KerberosException(3, 1, mFDN, 76, null));
		}

        maxPwdLifeVal = (String)attributes.get("krbMaxPwdLife");
        minPwdLifeVal = (String)attributes.get("krbMinPwdLife");
        pwdMinDiffCharsVal = (String)attributes.get("krbPwdMinDiffChars");
        pwdMinLengthVal = (String)attributes.get("krbPwdMinLength");
        pwdHistoryLengthVal = (String)attributes.get("krbPwdHistoryLength");
        // The reference count can be changed through modify, even though create never sets it.
        pwdPolicyRefCountVal = (String)attributes.get("krbPwdPolicyRefCount");

        modify(maxPwdLifeVal, minPwdLifeVal, pwdMinDiffCharsVal, pwdMinLengthVal, pwdHistoryLengthVal, pwdPolicyRefCountVal);
    }


    public void modify(int maxPwdLifeParam, int minPwdLifeParam,
	                           int pwdMinDiffCharsParam, int pwdMinLengthParam,
	                           int pwdHistoryLengthParam, int pwdPolicyRefCountParam) throws KerberosException {

	    // As in the int create overload, -1 means leave this attribute unchanged. Only this
	    // overload also takes the reference count.
	    String sMaxPwdLifeParam = null;
	    if (maxPwdLifeParam != -1) {
		    sMaxPwdLifeParam = Integer.toString(maxPwdLifeParam);
	    }
	    String sMinPwdLifeParam = null;
	    if (minPwdLifeParam != -1) {
	    	sMinPwdLifeParam = Integer.toString(minPwdLifeParam);
	    }
	    String sPwdMinDiffCharsParam = null;
	    if (pwdMinDiffCharsParam != -1) {
	    	sPwdMinDiffCharsParam = Integer.toString(pwdMinDiffCharsParam);
	    }
	    String sPwdMinLengthParam  = null;
	    if (pwdMinLengthParam != -1) {
	    	sPwdMinLengthParam = Integer.toString(pwdMinLengthParam);
	    }
	    String sPwdHistoryLengthParam = null;
	    if (pwdHistoryLengthParam != -1) {
	    	sPwdHistoryLengthParam = Integer.toString(pwdHistoryLengthParam);
	    }
	    String sPwdPolicyRefCountParam = null;
	    if (pwdPolicyRefCountParam != -1) {
	    	sPwdPolicyRefCountParam = Integer.toString(pwdPolicyRefCountParam);
	    }

	    modify(sMaxPwdLifeParam, sMinPwdLifeParam,
	                           sPwdMinDiffCharsParam, sPwdMinLengthParam,
	                           sPwdHistoryLengthParam, sPwdPolicyRefCountParam);


	}


    /**
     * Each non-null value replaces the attribute's existing values, and null leaves the attribute
     * untouched. isCacheValid is not changed, so getters called with isCacheOK true keep returning
     * the values from the last read.
     */
    public void modify(String maxPwdLifeParam, String minPwdLifeParam,
	                           String pwdMinDiffCharsParam, String pwdMinLengthParam,
	                           String pwdHistoryLengthParam, String pwdPolicyRefCountParam) throws KerberosException {
		Debug.out("---Debug----Enter modify-----");
        Debug.out("---Debug---mFDN"+mFDN);
		ArrayList ldapModificationList = new ArrayList(15);

		if (maxPwdLifeParam != null) {
			ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbMaxPwdLife", maxPwdLifeParam)));
		}

		if (minPwdLifeParam != null) {
			ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbMinPwdLife", minPwdLifeParam)));
		}
		if (pwdMinDiffCharsParam != null) {
			ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPwdMinDiffChars", pwdMinDiffCharsParam)));
		}

		if (pwdMinLengthParam != null) {
			Debug.out("---Debug---pwdMinLengthParam---"+pwdMinLengthParam);
			ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPwdMinLength", pwdMinLengthParam)));
		}

		if (pwdHistoryLengthParam != null) {
			ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPwdHistoryLength", pwdHistoryLengthParam)));
		}

		if (pwdPolicyRefCountParam != null) {
			ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPwdPolicyRefCount", pwdPolicyRefCountParam)));
		}
		// The array length follows size(), which is the number of non-null arguments, from 0 to 6.
		ldapModificationList.trimToSize();
		LDAPModification modify[] = new LDAPModification[ldapModificationList.size()];
		for (int i = 0; i < ldapModificationList.size(); i++) {
			modify[i] = (LDAPModification)(ldapModificationList.get(i));
		}
		try {
			// All replacements go in one modify request, so the server applies them together or
			// rejects them together.
			ldapConn.modify(mFDN, modify);
		}
		catch (LDAPException le) {
		    Debug.out("---Debug----oops some exception-----");
            le.printStackTrace();
			throw(new KerberosException(11, 1, mFDN, -1, le));
		}
		Debug.out("---Debug----Exit modify-----");

    }

}

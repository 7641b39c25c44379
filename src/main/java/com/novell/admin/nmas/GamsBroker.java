package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.nmas.mgmt.GamsException;
import com.novell.security.nmas.mgmt.NMASLoginDataMgr;

import java.util.ArrayList;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/*
 * Maps some of the complexity of GamsMgr to a simpler interface.
 */

public class GamsBroker
{
	/**
	 * Only ever tested for null, never assigned in this class; the manager that is built and used
	 * is m_gdm.
	 */
	private NMASLoginDataMgr m_nmasLD = null;
	private LdapContext	m_ldapCxt = null;

	// these are private
	private com.novell.security.nmas.mgmt.GamsMgr m_gdm;
	/**
	 * Unrooted DN of the object; it is the target of the tag, HRL-definition and auth-range calls.
	 */
	private String m_userDN;	// unrooted name of the object
	private String m_treeName;	// full name of the tree root
	private ObjectEntry m_oe;	// used to find the user in the directory tree
	private NSObject m_nsObj;	// used to find the ndsNamespace used to find user

	private NDSNamespace m_ndsNamespace;	// used to get object entry

	 // our names for the tag labels
    private static final String MASV_NDS_ATTRIBUTE_LABELS = "masvNDSAttributeLabels";

    /**
     * Constructor
     *	nsObj	The ns object we're getting the hrl details from
     */
    public GamsBroker(NSObject nsObj)
    {
	    // Every lookup below dereferences the object entry and its root, so nsObj and its entry
	    // must be non-null.
	    m_nsObj = nsObj;

	    // get the user objectEntry from the nsObject
	    m_oe = m_nsObj.getObjectEntry();

	    m_treeName = m_oe.getRoot().getFullName();
	    D.log("The tree name is: " + m_treeName);

	    String fullName = m_oe.getFullName();
	    D.log ("The full name is: " + fullName);

		// get the ndsNamespace, we'll need it to traverse directory tree
	    m_ndsNamespace = (NDSNamespace)m_oe.getRoot().getNamespace();

		// save the user's dn
		m_userDN = m_ndsNamespace.getUnrootedName(m_oe); // user's dn
		D.log("The user dn is: " + m_userDN);
    }

    /**
     * Check to see if required LDAP exentions are in place.
     *
     * returns:
     *     true if both extensions are listed in the RootDSE
     */
    public boolean areLDAPExtensionsInstalled(LdapContext theContext)
    {
    	// Stays empty when the RootDSE read fails, so a failed read reports the extensions as
    	// missing.
    	ArrayList supportedNamespaces = new ArrayList();

		// Grab the list from RootDSE
        String entryID = "";
        // The empty name addresses the RootDSE; only supportedExtension is examined below.
        String[] attrIDs = {"namingContexts", "supportedExtension", "supportedControl"};
        try {
            Attributes attrs = theContext.getAttributes(entryID, attrIDs);

            // Write out the values of each attribute
            Attribute snEntry = attrs.get("supportedExtension");
            if (snEntry != null) {
                for (NamingEnumeration na=snEntry.getAll(); na.hasMore();)
                    supportedNamespaces.add(na.next());
            }
        } catch (NamingException e) {
            // An empty array list will be checked
        }

        // Both OIDs must be advertised; one alone still gives false.
        boolean nmasLdapOk = false;
        boolean salLdapOk = false;

		// looks for our OIDs in the attrs list for the top ldap layer
        if (supportedNamespaces.contains("2.16.840.1.113719.1.39.42.100.23"))
			nmasLdapOk = true;
        if (supportedNamespaces.contains("2.16.840.1.113719.1.39.42.100.24"))
			salLdapOk = true;

		if (nmasLdapOk && salLdapOk)
        	return true;
		return false;
    }

    /*
     * Create an LDAP con if necessary and check for the ldap extensions.
     *
     *   Return:  False if there was an error, true otherwise
     */
    private boolean getGAMSLoginDataMgr(TaskContext task)
    {
		// create an ldap consule connection with this nsobject's eDir connection
		if (m_nmasLD == null) {
			// Creating the GamsMgr needs a live LDAP context, so a failed context lookup leaves
			// m_gdm unset and makes every public caller return its empty or zero default.
			if (false == getLdapContext(task))
				return false;
			m_gdm = new com.novell.security.nmas.mgmt.GamsMgr(m_ldapCxt);
		}
		return true;
    }

    /*
     * Takes the authBroker from the current task then gets
     * a new LDAP context.
     *
     *  Return: if there is an error or no extensions, the UI is
     *          updated with the error, and false is returned.
     *          Otherwise true is returned.
     */
    private boolean getLdapContext(TaskContext task)
    {
		boolean rc = true;
		// The context is cached, so the broker lookup and the extension check run only while no
		// context is held.
		if (m_ldapCxt == null) {
			// Get an ldap context from the auth broker's eDir connection
			AuthenticationBroker authBroker = task.getAuthenticationBroker();

			try {
				Properties props = new Properties();
				// The connection is requested over SSL.
				props.put("SSL", new Boolean(true));
				m_ldapCxt = (LdapContext)authBroker.getAPIObject("JndiLdap", props);

				// is this the correct console?
				if (!areLDAPExtensionsInstalled(m_ldapCxt)) {
					// The error is shown to the user here, so callers only need to stop on false.
					eMFrameUtils.setMessage
						(
						"error",
						eMFrameUtils.getLocalizedString(
							"NMASResources",
							"gams.LDAPExtensionsMissing.ErrorTitle",
							task
						),
						eMFrameUtils.getLocalizedString(
							"NMASResources",
							"gams.LDAPExtensionsMissing.Error",
							task
						),
						task
						);

					m_ldapCxt = null;
					return false;
				}
			} catch (com.novell.emframe.dev.AuthBrokerException e) {
				// The broker exception's text is added to the localized message, so the user sees
				// the underlying cause.
				eMFrameUtils.setMessage(
					"error",
					eMFrameUtils.getLocalizedString(
						"BaseResources",
						"SimplePassErr.ErrorTitle",
						task),
					eMFrameUtils.getLocalizedString(
						"BaseResources",
						"SimplePassErr.GetLDAPContextFailed",
						task) +
					"\n" +
					e.getLocalizedMessage(),
					task
				);

				D.log(e);
				return false;
			}
		}

		return true;
    }

	/*
	 * Returns the label of the tag.
	 */
	public String getTagLabel(TaskContext task, String tagLabel)
    {
		// Single-element arrays act as out-parameters for the GamsMgr call.
		int[] count = new int[1];
		String[] retBuffer = new String[1];

		// get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
	    	return new String("");

		try
	    {
	    	m_gdm.getTagLabel(m_userDN, MASV_NDS_ATTRIBUTE_LABELS, tagLabel, count, retBuffer);
	    }
	    catch (GamsException e)
	    {
	    	System.out.println( tagLabel + " " + retBuffer[0] );
	    	D.log(e);
	    }
	    // Null if the call threw before filling the buffer; "" if no manager could be created.
	    return retBuffer[0];
    }

    /*
     * Stores the label in the tag.
     */
	public void setTagLabel(TaskContext task, String ndsAttribName, String label)
    {
		// get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
	    	return;

			D.log (
	    		"setTagLabel\n    " +
	    		m_userDN + "\n" +
	    		"    " + MASV_NDS_ATTRIBUTE_LABELS + "\n" +
	    		"    " + ndsAttribName + "\n" +
				"    " + label );

	    try
	    {
			// Labels are stored on the object under the masvNDSAttributeLabels attribute and keyed
			// by the NDS attribute name.
			m_gdm.setTagLabel(m_userDN, MASV_NDS_ATTRIBUTE_LABELS, ndsAttribName, 0, label);
	    }
	    catch (GamsException e)
	    {
	    	D.log( "GAMs setTagLabel Returned: " + e.getNmasRetCode() );
	    }
    }

    /**
     * Returns the HRL strings of the given class, collected one at a time.
     */
	public ArrayList scanHRLs(TaskContext task, int hrlClass)
    {
		String[] hrlStringArr = new String[1];
		int[] iterArr = new int[1];
		ArrayList returnStrings = new ArrayList();

	    // get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
			return returnStrings;

		try
	    {
			// -1 starts the scan; the loop ends once the call leaves the cursor at -1 again.
			iterArr[0] = -1;
			do {
	    		m_gdm.scanHRLs(hrlClass, iterArr, hrlStringArr);
	    		// Each pass adds exactly one string, including the one returned with the final -1
	    		// cursor.
	    		returnStrings.add(new String(hrlStringArr[0]));
				D.log ("hrlStringArr is: " + hrlStringArr[0] + ", iterArr is: " + iterArr[0]);
	    	} while (iterArr[0] != -1);
		}
		catch (GamsException e)
	    {
	    	// An exception ends the scan, and the strings collected so far are still returned.
	    	D.log( "GAMs Scan HRLs Returned: " + e.getNmasRetCode() );
	    }

	    return returnStrings;
    }

    public ArrayList getHRLDefinition(TaskContext task, String hrlDn,
		int hrlClass1, int hrlClass2, boolean hrlCacheFlag)
    {
		int[] iterArr = new int[1];
		int[] searchFlagArr = new int[1];
		String[] hrlStringArr = new String[1];
		ArrayList returnStrings = new ArrayList();

	    // get the ldap dataMgr from eDir
	    if (false == getGAMSLoginDataMgr(task))
			return returnStrings;

		try
	    {
			iterArr[0] = -1;
			// The search flag is set once; hrlDefinition may change it between calls.
			searchFlagArr[0] = 1;
			do {
		    	m_gdm.hrlDefinition(hrlClass1, hrlDn, hrlClass2, iterArr, searchFlagArr, hrlStringArr);

				// The value returned with the final -1 cursor is kept only when hrlCacheFlag is
				// set; otherwise a single-result lookup yields an empty list.
				if (iterArr[0] != -1 || hrlCacheFlag) {
					D.log (hrlDn + "(" + hrlClass1 + "): hrlDefinition() returned: " + hrlStringArr[0] );
		    		returnStrings.add(new String(hrlStringArr[0]));
				}
			} while (iterArr[0] != -1);
	    }
	    catch (GamsException e)
	    {
			D.log( "GAMs hrlDefinition Returned: " + e.getNmasRetCode() );
			D.log( "...security label is: " + hrlDn);
			D.log( "...hrlClass1 is: " + hrlClass1);
			D.log( "...hrlClass2 is: " + hrlClass2);
			D.log ( e );
	    }
	    return returnStrings;
    }

    public int hrlCompare(TaskContext task, int hrlClass1, String dn1,
		int hrlClass2, String dn2)
    {
		// 0 is also what comes back when no manager could be created or the compare threw, so 0
		// alone does not show that a comparison took place.
		int retVal = 0;

		// get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
	    	return retVal;

	    try
	    {
	    	retVal = m_gdm.hrlCompare(hrlClass1, dn1, hrlClass2, dn2);
	    }
	    catch (GamsException e)
	    {
			D.log( "label1: " + dn1 + ", label2: " + dn2);
	    	D.log( "GAMs hrlCompare returned: " + e.getNmasRetCode() );
			D.log ( e );

	    }
	    return retVal;
    }

    public void defineHRL(TaskContext task, int hrlClass2, 
		int hrlClass, String hrlString, String hrlDescription)
    {
		// get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
	    	return;

	    try
	    {
	    	m_gdm.defineHRL(m_userDN, hrlClass2, hrlClass, hrlString, hrlDescription);
	    }
	    catch (GamsException e)
	    {
	    	D.log( "GAMs defineHRL: " + e.getNmasRetCode() );
			D.log ( e );
	    }
    }

    public void renameHRL(TaskContext task, int hrlClass2, String hrlString, String hrlDescription)
    {
		// get the ldap dataMgr from eDir
	    if (false == getGAMSLoginDataMgr(task))
	    	return;

	    try
	    {
	    	// The same call defineHRL makes, with 1 fixed in the second argument.
	    	m_gdm.defineHRL(m_userDN, 1, hrlClass2, hrlString, hrlDescription);
	    }
	    catch (GamsException e)
	    {
	    	D.log( "GAMs renameHRL: " + e.getNmasRetCode() );
			D.log ( e );
	    }
    }

    /**
     * Returns an array of strings that each represent scheme;realm
     */
	public ArrayList scanAuthRange(TaskContext task)
    {
		int[] iterArr = new int[1];
		int[] rangeFlags = new int[1];
		String[] scheme = new String[1];
		String[] realm = new String[1];
		ArrayList returnStrings = new ArrayList();

		// get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
	    	return returnStrings;

		try
		{
			// Same cursor protocol as scanHRLs: start at -1 and stop once it returns to -1.
			iterArr[0] = -1;
			do {
				m_gdm.scanAuthRange(m_userDN, iterArr, rangeFlags, scheme, realm);

				String rangeString;
				// A null or empty realm gives the bare scheme; scheme "A" with realm "B" gives
				// "A;B", and with realm "" just "A".
				if (realm[0] != null && realm[0].length() > 0)
					rangeString = scheme[0] + ";" + realm[0];
				else
					rangeString = scheme[0];
				D.log ("Adding " + rangeString);
				returnStrings.add( rangeString );
			} while (iterArr[0] != -1);
		}
		catch (GamsException e)
		{
			D.log( "GAMs scanAuthRange: " + e.getNmasRetCode() );
			D.log ( e );
		}
		return returnStrings;
    }

    public String getDefaultRange(TaskContext task)
    {
		int[] rangeFlags = new int[1];
		String[] scheme = new String[1];
		String[] realm = new String[1];
		String returnStr = new String("");

        // get the ldap dataMgr from eDir
		if (false == getGAMSLoginDataMgr(task))
	    	return returnStr;

		try
		{
			m_gdm.getDefaultRange(m_userDN, rangeFlags, scheme, realm);
			returnStr = realm[0] != null && realm[0].length() > 0 ? scheme[0] + ";" + realm[0] : scheme[0];
		}
		catch (GamsException e)
		{
			D.log( "GAMs scanAuthRange: " + e.getNmasRetCode() );
			D.log ( e );
		}

		return returnStr;
    }
}

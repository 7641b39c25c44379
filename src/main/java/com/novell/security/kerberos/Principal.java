package com.novell.security.kerberos;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPExtendedOperation;
import com.novell.ldap.LDAPExtendedResponse;
import com.novell.ldap.LDAPModification;
import com.novell.ldap.LDAPSearchResults;
import com.novell.security.kerberos.ldapextension.SetPrincipalKeyRequest;
import com.novell.security.kerberos.ldapextension.SetPrincipalKeyResponse;
import com.novell.security.kerberos.ldapextension.SetPrincipalPasswordRequest;
import com.novell.security.kerberos.ldapextension.SetPrincipalPasswordResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

import sun.security.krb5.EncryptionKey;
import sun.security.krb5.KrbException;
import sun.security.krb5.PrincipalName;

/**
 * Works on the directory entry at mFDN through ldapConn. It caches that entry's principal
 * attributes and creates, modifies and deletes principals, their keys and their password policy
 * references.
 */
public class Principal extends KerberosBase 
{
	//***********************************************************************************
	// Variables:
	// The following variables contain the attribute values corresponding to each principal object.
	// They need to be synchronized with the corresponding values on the eDirectory server 
	// from time to time by reading from the server.
	//***********************************************************************************
	
	// [krbUPEnabled]: Specifies whether User Password can be used to log in as a krbtgt for this principal.
	private boolean		upEnabled              = false;

	// [krbPrincipalExpiration] -> (SINGLE-VALUE): Time of expiration of this principal.
	private String		principalExpiration	   = null;

	// [krbPwdPolicyReference] -> (SINGLE-VALUE): Password policy reference to be used by this principal.
	private String		pwdPolicyFDN           = null;

	// [krbPolicyReference] -> (SINGLE-VALUE): Default policy reference to be used by this principal.
	private String		defaultPolicy          = null;

	// [krbPrincipalName] -> (NOT-SINGLE-VALUE): krbPrincipalName 
	private String[]	principalNames         = null;
	
	// [krbForeignPrincipalName] -> (NOT-SINGLE-VALUE): krbForeignPrincipalName
	private	String[]	foreignPrincipalNames  = null;
	
	//PasswordPolicy Reference
	private String      pwdPolicyFDNCache      = null; 

	// [krbPrincipalType] -> (SINGLE-VALUE): Type of the principal.
	private int			principalType		   = -1;

	// [krbTicketFlags] -> (SINGLE-VALUE): Specifies various properties of a ticket that might be granted to this principal.
	private int			ticketFlags			   = -1;

	// [krbMaxTicketLife] -> (SINGLE-VALUE): Specifies the maximum time period for which a ticket may be valid for this principal.
	private int			maxTicketLife		   = -1;

	// [krbMaxRenewableAge] -> (SINGLE-VALUE): Specifies the maximum lifetime of renewable ticket for this principal. 
	private int			maxRenewableAge		   = -1;

	//***********************************************************************************
	//
	//Other variables:
	private int[]		supportedEncTypes	   = null;	// Supported Encryption Types
	private int[]		supportedSaltTypes	   = null;	// Supported Salt Types
	
	/**
	 * The realm's default types replace these values in readRealmAttributes. They come back only
	 * when the realm reports -1.
	 */
	private int			defaultEncType         = 16;
	private int			defaultSaltType        = 0;

	// The following variables are used during setting principal key...
	private String		subTree                = null;
	/**
	 * Stays -1 until readRealmAttributes runs, and becomes SCOPE_SUB if the realm gives no scope.
	 */
	private int			searchScope            = -1;
	
	/**
	 * These UP flags are set by create, readRealmAttributes and checkUPConfiguration, and are kept
	 * on the object after the call ends.
	 */
	boolean upOnPrincipal = false;
	boolean upOnRealm = false;
	boolean writeUP = false;
	boolean setUPKey = false;

	// This variable specifies whether various principal attribute values have been read
	// from the eDirectory server since the construction of this object.
	// If it is false, then values will be read from the eDirectory server before
	// returning any value of the attribute(s) to the caller; else values will be 
	// returned from this object.
	public boolean isCacheValid = false;
	  
	//***********************************************************************************

	/**
	 * Constructs a Principal object.
	 * @param ldapConn LDAPConnection that needs to be associated with this object.
	 * @param FDN FDN of the Kerberos object that this object needs to be constructed for.
	 * @exception KerberosException Thrown on null or invalid input to the method or if
	 * successful connection to eDirectory has not been made.
	 */
	public Principal(LDAPConnection ldapConn, String FDN) throws KerberosException
	{  
		// Java requires the base constructor to run first, so it receives ldapConn and FDN before
		// they are checked here.
		super(ldapConn, FDN);

		// Validate input
		if(ldapConn == null)
			throw new KerberosException(2, 12, FDN, 196, null);

		if(FDN == null)
			throw new KerberosException(2, 12, FDN, 197, null);
	}

	/**
	 * Constructs a Principal object.
	 * @param ldapConn LDAPConnection that needs to be associated with this object.
	 * @param FDN FDN of the Kerberos object that this object needs to be constructed for.
	 * @param readValues A flag to specify whether to read values or not.  
	 * @exception KerberosException Thrown on null or invalid input to the method or if
	 * successful connection to eDirectory has not been made.
	 */
	public Principal(LDAPConnection ldapConn, String FDN, boolean readValues) throws KerberosException
	{
		super(ldapConn, FDN);

		// Validate input
		if(ldapConn == null)
			throw new KerberosException(2, 12, FDN, 196, null);

		if(FDN == null)
			throw new KerberosException(2, 12, FDN, 197, null);

		// Reads all principal attributes at once. A read failure makes the constructor throw.
		if(readValues)
			readPrincipalValues();
	}

	//***********************************************************************************

	/**
	 * Reads all the attributes of the krbPrincipalAux object class from the eDirectory
	 * server and caches them to avoid frequent use of eDirectory.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	private void readPrincipalValues() throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.readPrincipalValues()...");

		LDAPEntry entry = null;
		LDAPAttribute attr = null;

		try
		{
			// Reads the whole entry at once. An attribute missing from it leaves its field at the
			// initial default.
			entry = ldapConn.read(mFDN);
			upEnabled = false;
			principalExpiration = pwdPolicyFDN = defaultPolicy = null;
			principalNames = foreignPrincipalNames = null;
			principalType = ticketFlags = maxTicketLife = maxRenewableAge = -1;

			// [krbUPEnabled]: Specifies whether User Password can be used to log in as a krbtgt for this principal. 
			if((attr = entry.getAttribute("krbUPEnabled")) != null)
			{
				// Only "true", in any case, sets upEnabled. Any other value clears it.
				upEnabled = attr.getStringValue().equalsIgnoreCase("true");
			}
			
			// [krbPrincipalExpiration] -> (SINGLE-VALUE): Time of expiration of this principal.
			if((attr = entry.getAttribute("krbPrincipalExpiration")) != null)
				principalExpiration = attr.getStringValue();
			
			// [krbPwdPolicyReference] -> (SINGLE-VALUE): Password policy reference to be used by this principal.
			if((attr = entry.getAttribute("krbPwdPolicyReference")) != null)
				pwdPolicyFDN = attr.getStringValue();
		
			// [krbPolicyReference] -> (SINGLE-VALUE): Default policy reference to be used by this principal.
			if((attr = entry.getAttribute("krbPolicyReference")) != null)
				defaultPolicy = attr.getStringValue();
			
			// <<<<< [krbPrincipalName] -> (NOT-SINGLE-VALUE): krbPrincipalName >>>>>
			if((attr = entry.getAttribute("krbPrincipalName")) != null)
				principalNames = attr.getStringValueArray();
			
			// <<<<< [krbForeignPrincipalName] -> (NOT-SINGLE-VALUE): krbForeignPrincipalName >>>>>
			if((attr = entry.getAttribute("krbForeignPrincipalName")) != null)
				foreignPrincipalNames = attr.getStringValueArray();

			// [krbPrincipalType] -> (SINGLE-VALUE): Type of the principal. 
			if((attr = entry.getAttribute("krbPrincipalType")) != null)
				principalType = Integer.parseInt(attr.getStringValue());

			// [krbTicketFlags] -> (SINGLE-VALUE): Specifies various properties of a ticket that might be granted to this principal. 
			if((attr = entry.getAttribute("krbTicketFlags")) != null)
			{
				// A non-numeric value throws NumberFormatException, which is not wrapped, and the
				// cache stays marked as not read.
				ticketFlags = Integer.parseInt(attr.getStringValue());
			}

			// [krbMaxTicketLife] -> (SINGLE-VALUE): Specifies the maximum time period for which a ticket may be valid for this principal. 
			if((attr = entry.getAttribute("krbMaxTicketLife")) != null)
				maxTicketLife = Integer.parseInt(attr.getStringValue());

			// [krbMaxRenewableAge] -> (SINGLE-VALUE): Specifies the maximum lifetime of renewable ticket for this principal. 
			if((attr = entry.getAttribute("krbMaxRenewableAge")) != null)
				maxRenewableAge = Integer.parseInt(attr.getStringValue());

			// Set only after every attribute has been parsed without error.
			isCacheValid = true;
		}
		catch(LDAPException le)
		{
			throw new KerberosException(2, 9, mFDN, -1, le);
		}

		Debug.out("---Debug--- Exiting Principal.readPrincipalValues()...");
	}

	/** 
	 * Get the <code>krbUPEnabled</code> attribute of this principal.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbUPEnabled</code> attribute of this principal
	 * object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public boolean getUpEnabled(boolean isCacheOK) throws KerberosException
	{     
		// One read refreshes every cached field. It runs when nothing has been read yet or when
		// the caller refuses the cache.
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return upEnabled;
	}

	/** 
	 * Resolves the Fully Distinguished Name(FDN) for the Realm for the given
	 * principal.
	 * @param principalNameParam The name of the principal for which the FDN of the 
	 * corresponding realm has to be resolved.
	 * @return Fully Distinguished Name.
	 */

	public String getRealmFDN(String principalNameParam)
	{
		String realmNameParam = null;
		String realmFDN = null;

		if (principalNameParam.indexOf('@') !=-1 && (realmNameParam==null || realmNameParam.equalsIgnoreCase("")))
			realmNameParam = principalNameParam.substring(principalNameParam.indexOf('@')+1, principalNameParam.length());
			
		// The realm part is joined to the container FDN from readRealmLocation. Realm "R" with the
		// default container gives "cn=R,cn=Kerberos,cn=Security".
		String realmLocation = readRealmLocation();
		Debug.out("realmLocation=" + realmLocation);
		realmFDN = "cn=" + realmNameParam + "," + realmLocation;
		Debug.out("realmFDN=" + realmFDN);
		return realmFDN;
	}

	/**
	 * Returns the writeUP decision from the last create on this object, and false before any
	 * create.
	 */
	public boolean getWriteUp() throws KerberosException
	{  
		return writeUP;
	}

	/** 
	 * Get the <code>krbPrincipalExpiration</code> attribute value of this principal
	 * object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbPrincipalExpiration</code> attribute value of this
	 * principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public String getPrincipalExpiration(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return principalExpiration;
	}

	/** 
	 * Get the <code>krbPwdPolicyReference</code> attribute value of this principal
	 * object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbPwdPolicyReference</code> attribute value of this
	 * principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public String getPwdPolicyRef(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return pwdPolicyFDN;
	}

	/** 
	 * Get the <code>krbPolicyReference</code> attribute value of this principal
	 * object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbPolicyReference</code> attribute value of this
	 * principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public String getDefaultPolicy(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return defaultPolicy;
	}

	/** 
	 * Get the <code>krbPrincipalName</code> attribute values of this principal object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns an array containing the <code>krbPrincipalName</code> attribute
	 * values of this principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public String[] getPrincipalNames(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return principalNames;
	}
	
	/**
	 * Get the <code>krbForeignPrincipalName</code> attribute values of
	 * this principal object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns an array containing the <code>krbForeignPrincipalName</code> attribute
	 * values of this principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public String[] getForeignPrincipalNames(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return foreignPrincipalNames;
	}
	
	/** 
	 * Get the <code>krbPrincipalType</code> attribute value of this principal object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbPrincipalType</code> attribute value of this
	 * principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public int getPrincipalType(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return principalType;
	}

	/** 
	 * Get the <code>krbTicketFlags</code> attribute value of this principal object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbTicketFlags</code> attribute value of this principal
	 * object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public int getTicketFlags(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return ticketFlags;
	}

	/** 
	 * Get the <code>krbMaxTicketLife</code> attribute value of this principal object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbMaxTicketLife</code> attribute value of this
	 * principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public int getMaxTicketLife(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return maxTicketLife;
	}

	/** 
	 * Get the <code>krbMaxRenewableAge</code> attribute value of this principal object.
	 * @param isCacheOK Indicates whether it is OK to use the cached value of the
	 * attribute.
	 * @return Returns the <code>krbMaxRenewableAge</code> attribute value of this
	 * principal object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public int getMaxRenewableAge(boolean isCacheOK) throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readPrincipalValues();

		return maxRenewableAge;
	}

	/**
	 * Adds the auxiliary class krbForeignPrincipalAux . If krbForeignPrincipalName values 
	 * exist in the eDirectory server, they will be overridden.
	 * @param foreignPrincipalNamesParam The array of foreign principal names
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */

	public void addForeignPrincipal(String[] foreignPrincipalNamesParam) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.addForeignPrincipal()...");

		LDAPAttribute attr = null;
		LDAPEntry entry = null;
		boolean add=false;
		try
		{
			// The base-scope search with typesOnly only tests whether the entry already has
			// krbForeignPrincipalAux.
			LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, "(objectclass=krbForeignPrincipalAux)", null, true);
			if(!searchResults.hasMore())
			{
				// add the object class
				add=true;
			}
		}	
		catch(LDAPException le)
		{
			throw new KerberosException(8, 0, mFDN, -1, le);
		}
		Debug.out("---Debug--- "+mFDN+" exists");
		Debug.out("---Debug--- add: "+add);
		LDAPModification[] modify = null;
        
		// A null array writes nothing, and only the search has been done.
		if(foreignPrincipalNamesParam != null) //to add krbForeignPrincipal
		{       
			// The class and the names go in one request, class first, so the names are added
			// together with the class that allows them.
			if (add == true){ // add objectClass
				modify = new LDAPModification[2];
				modify[0] = new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", KerberosConstants.KRB_OBJECT_CLASS_NAME[6]));
				modify[1] = new LDAPModification(LDAPModification.ADD, new LDAPAttribute("krbForeignPrincipalName", foreignPrincipalNamesParam));
			}
			else { // add krbForeignPrincipalName and replace if exists
				modify = new LDAPModification[1];
				// REPLACE overwrites every stored foreign name with the given array.
				modify[0] = new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbForeignPrincipalName", foreignPrincipalNamesParam));
			}
			try
			{
				ldapConn.modify(mFDN, modify);
			}
			catch(LDAPException le)
			{
				throw new KerberosException(8, 1, mFDN, -1, le);
			}  
		}
   		Debug.out("---Debug--- Exiting Principal.addForeignPrincipal()...");
       
	}
	
	/**
	 * Removes the krbPwdPolicyReference attribute and the krbPwdPolicyRefAux auxiliary class.
	 * @param pwdPolicyRefAuxParam The krbPwdPolicyReference
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */

	public void deletePwdPolicyReferenceAux(String pwdPolicyRefAuxParam) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.deleteForeignPrincipal()...");

		LDAPAttribute attr = null;
		LDAPEntry entry = null;
		boolean add=false;
	
		LDAPModification[] modify = null;
      				
       	// The reference and its class are removed in one request. DELETE with a value fails if
       	// that exact value is not stored.
       	modify = new LDAPModification[2];

       	modify[0] = new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbPwdPolicyReference", pwdPolicyRefAuxParam));
       	Debug.out("---Debug--- deleteForeignPrincipal()...Deleting the attribute...");

       	modify[1] = new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass","krbPwdPolicyRefAux"));
		Debug.out("---Debug--- Exiting Principal.deleteForeignPrincipal()...");
 		try
		{
         	ldapConn.modify(mFDN, modify);
        }
        catch(LDAPException le)
        {
            throw new KerberosException(8, 1, mFDN, -1, le);
        }  
        
	}
	/**
	 * Deletes the given krbForeignPrincipalName values of the krbForeignPrincipalAux
	 * auxiliary class from the eDirectory server.
	 * @param foreignPrincipalNamesParam The array of foreign principal names
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */

	public void deleteForeignPrincipal(String[] foreignPrincipalNamesParam) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.deleteForeignPrincipal()...");

		LDAPAttribute attr = null;
		LDAPEntry entry = null;
		boolean add=false;
		try
		{
			LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, "(objectclass=krbForeignPrincipalAux)", null, true);

			// KerberosException is not an LDAPException, so this error leaves the catch below
			// untouched.
			if(!searchResults.hasMore())
            	throw new KerberosException(8, 1, mFDN, 188, null); 

		}	
		catch(LDAPException le)
		{
			throw new KerberosException(8, 1, mFDN, -1, le);
		}
		Debug.out("---Debug--- "+mFDN+" exists");
		LDAPModification[] modify = null;
        
		// A null array only checks that the class is present.
		if(foreignPrincipalNamesParam != null) //to delete krbForeignPrincipal
		{       
 			modify = new LDAPModification[1];
				// remove krbForeignPrincipalName 
			modify[0] = new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbForeignPrincipalName", foreignPrincipalNamesParam));
	
			try
			{
				ldapConn.modify(mFDN, modify);
			}
			catch(LDAPException le)
			{
				throw new KerberosException(8, 1, mFDN, -1, le);
			}  
		}
   		Debug.out("---Debug--- Exiting Principal.deleteForeignPrincipal()...");
       
	}

	/**
	 * Creates a Kerberos principal below the container specified in the FDN with which
	 * this object was created. If the object is a user, the krbPrincipalAux and
	 * krbPolicyAux auxiliary class attributes are added to it instead. 
	 * @param attributes Hashtable containing attributes and their corresponding values.  
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public void create(Hashtable attributes) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.create(Hashtable attributes)...");
		
		String	upEnabledVal = null;
		String 	principalExpirationVal = null;
		String 	pwdPolicyRefVal = null;
		String 	defaultPolicyVal = null;
		String	principalNameVal = null;
		String  password = null;
		
		String  randomKeyValString = null;
		String  keyFileValString = null;
        
		String[] 	keyTypesValString = null;
		String[] 	saltTypesValString = null;
	
		String 	principalTypeValString = null;
		String 	ticketFlagsVal = null;
		String 	maxTicketLifeVal = null;
		String 	maxRenewableAgeVal = null;
		
		String[] salt = null;
		String keyVersionNumberString = null;
		String isNewUserString = null;

		boolean isNewUserVal = false;
		int keyVersionNumber = 0;
		boolean randomKeyVal = false;
        
		int[] 	keyTypesVal = null;
		int [] 	saltTypesVal = null;
	
		int 	principalTypeVal = -1; 
		String	realmNameVal = null;

		// A null or empty table is refused.
		if(attributes == null || attributes.isEmpty())
			throw new KerberosException(2, 0, mFDN, 76, null);

	   	ArrayList arrList = null;
	   	
		// Scalar values must be Strings, and keyTypes, saltTypes and salt must be ArrayLists of
		// Strings. Any other type throws ClassCastException.
		upEnabledVal = (String)attributes.get("krbUPEnabled");
		principalExpirationVal = (String)attributes.get("krbPrincipalExpiration");
		pwdPolicyRefVal = (String)attributes.get("krbPwdPolicyRef");
		defaultPolicyVal = (String)attributes.get("krbPolicyReference");
		principalNameVal = (String)attributes.get("krbPrincipalName");
		password =(String)attributes.get("password");
		keyFileValString =(String)attributes.get("keyFile");
		keyVersionNumberString =(String)attributes.get("KeyVersionNumber");
		isNewUserString =(String)attributes.get("isNewUser");
		// new Boolean(...) is true only for "true", ignoring case, and any other text gives false.
		if (isNewUserString != null)
			isNewUserVal = new Boolean(isNewUserString).booleanValue();
		Debug.out("create(Hashtable attributes)-----keyVersionNumberString"+keyVersionNumberString);
		if(keyVersionNumberString != null){
			
			// A non-numeric version throws NumberFormatException, which is not wrapped.
			keyVersionNumber = Integer.parseInt(keyVersionNumberString);
		}else{
			keyVersionNumber = 0;
		}
		
		
		randomKeyValString = (String)attributes.get("randomKey");
		if (randomKeyValString != null)
			randomKeyVal = new Boolean(randomKeyValString).booleanValue();

		// Each entry is parsed as a decimal int, so ["1","2"] becomes {1, 2}. An empty list counts
		// as absent, so defaults apply later.
		arrList = (ArrayList)attributes.get("keyTypes");

		if(arrList != null && arrList.size() != 0)
		{
		 	keyTypesValString =  (String[]) arrList.toArray(new String[0]);
			keyTypesVal = new int[keyTypesValString.length]; 

			for(int i=0; i<keyTypesValString.length; i++)
				keyTypesVal[i] = Integer.parseInt(keyTypesValString[i]);
		}

		arrList = (ArrayList)attributes.get("saltTypes");

		if(arrList != null && arrList.size() != 0)
		{
		 	saltTypesValString =  (String[]) arrList.toArray(new String[0]);
			saltTypesVal = new int[saltTypesValString.length]; 

			for(int i=0; i<saltTypesValString.length; i++)
				saltTypesVal[i] = Integer.parseInt(saltTypesValString[i]);
		}

	  	// Salts stay as strings, and an empty list counts as absent.
	  	arrList = (ArrayList)attributes.get("salt");

		if(arrList != null && arrList.size() != 0)
		{
		 	salt =  (String[]) arrList.toArray(new String[0]);
		}
		
		principalTypeValString = (String)attributes.get("krbPrincipalType");
		// Without a type the value stays -1, which create refuses.
		if (principalTypeValString != null)
			principalTypeVal = Integer.parseInt(principalTypeValString);

		ticketFlagsVal = (String)attributes.get("krbTicketFlags");
		maxTicketLifeVal = (String)attributes.get("krbMaxTicketLife");
		maxRenewableAgeVal = (String)attributes.get("krbMaxRenewableAge");
		realmNameVal = (String)attributes.get("realmName");

		create(upEnabledVal, principalExpirationVal, pwdPolicyRefVal, defaultPolicyVal, principalNameVal, password, randomKeyVal, keyFileValString, keyVersionNumber, keyTypesVal, saltTypesVal, salt, principalTypeVal, ticketFlagsVal, maxTicketLifeVal, maxRenewableAgeVal, realmNameVal,isNewUserVal);

		Debug.out("---Debug--- Exiting Principal.create(Hashtable attributes)...");
	}
	
	/**
	 * Creates a Kerberos principal below the container specified in the FDN with which
	 * this object was created, or adds the principal attributes to an existing user
	 * object, and then sets the key(s) of the principal.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
    public void create (String upEnabledParam, 
						String principalExpirationParam, 
						String pwdPolicyRefAuxParam,
						String defaultPolicyParam, 
						String principalNameParam, 
						String password,
						boolean randomKey,
						String keyFileParam,
						int keyVersionNumberParam,
						int[] keyTypesParam,
						int[] saltTypesParam,
						String[] salt,
						int principalTypeParam, 
						String ticketFlagsParam, 
						String maxTicketLifeParam, 
						String maxRenewableAgeParam,
						String realmNameParam,
						boolean isNewUserParam) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.create(String, String.....)...");
		Debug.out("---Debug--- Entering Principal.create(String, String.....)...--keyVersionNumberParam"+keyVersionNumberParam);
		LDAPAttributeSet attrSet = new LDAPAttributeSet();
		ArrayList modifyList = new ArrayList();
		boolean isUser = false;
                boolean hasPrincipalAux = false;
		boolean hasPolicyAux = false;
		boolean addPolicyAux = false;
		boolean hasPwdPolicyRefAux = false;
		boolean addPwdPolicyRefAux = false;
                // A null or empty name is refused before anything is read from the directory.
                if(principalNameParam == null || principalNameParam.equalsIgnoreCase(""))
                {
                        Debug.out("---Debug--- principalNameParam is null");
                        throw new KerberosException(2, 0, principalNameParam, 130, null);
                }
		
		// The realm is resolved from the name when needed. "host/a" with realm "R" becomes
		// "host/a@R", and "u@R" with no realm gives realm "R". If the name already has '@', a
		// realm that was passed in is kept even when it differs.
		if (principalNameParam.indexOf('@') ==-1)
		{
			if (realmNameParam==null || realmNameParam.equalsIgnoreCase(""))
				throw new KerberosException(2, 0, realmNameParam, 189, null);
			else
				principalNameParam+="@"+realmNameParam;
		}
		else if (realmNameParam==null || realmNameParam.equalsIgnoreCase(""))
		{
			realmNameParam = principalNameParam.substring(principalNameParam.indexOf('@')+1, principalNameParam.length());
		}
		
		Debug.out("Principal Name: " + principalNameParam);
		Debug.out("Realm Name: " + realmNameParam);
		
		// Gets the realm related parameters...
		Debug.out("---Debug--- Before readRealmAttributes()");
		// This must run before the placement check and the duplicate search. It fills subTree,
		// searchScope, the supported and default types, and upOnRealm, and subTree is null until
		// it runs.
		readRealmAttributes(realmNameParam);
		Debug.out("---Debug--- After readRealmAttributes()");
		Debug.out("---Debug--- mFDN: "+mFDN);
		Debug.out("---Debug--- mParentObjectFDN: "+mParentObjectFDN);
		// The krbtgt and kadmin principals are not restricted to the realm's subtree
		if(!(principalNameParam.toLowerCase().startsWith(new String("krbtgt/").toLowerCase())  
			|| principalNameParam.toLowerCase().startsWith(new String("kadmin/changepw").toLowerCase()) 
			|| principalNameParam.toLowerCase().startsWith(new String("kadmin/admin").toLowerCase()) 
			|| principalNameParam.toLowerCase().startsWith(new String("kadmin/history").toLowerCase()) 
			))
		{
		 	// An empty subTree means the realm named none. Then a one-level scope refuses any
		 	// entry that has a parent.
		 	if(subTree.equalsIgnoreCase(""))
		  	{
				if(searchScope == LDAPConnection.SCOPE_ONE && mParentObjectFDN != null)
				  	throw new KerberosException(2, 0, principalNameParam, 199, null);
		  	}
		  	else
		  	{
			 	// With subtree scope, the parent FDN must end with subTree. This is a plain
			 	// case-insensitive string suffix test.
			 	if(searchScope == LDAPConnection.SCOPE_SUB && (!(mParentObjectFDN.toLowerCase().endsWith(subTree.toLowerCase()))))
			    		throw new KerberosException(2, 0, principalNameParam, 199, null);

				// With one-level scope, the parent must be the subtree container itself.
				if(searchScope == LDAPConnection.SCOPE_ONE && (!(mParentObjectFDN.equalsIgnoreCase(subTree))))
					throw new KerberosException(2, 0, principalNameParam, 199, null);      
		 	}
		}
		
		for(int i=0; i<supportedEncTypes.length; i++)
		 	Debug.out("---Debug--- supportedEncTypes - "+i+" : "+supportedEncTypes[i]);

		Debug.out("---Debug--- defaultEncType - "+defaultEncType);

		for(int i=0; i<supportedSaltTypes.length; i++)
		 	Debug.out("---Debug--- supportedSaltTypes - "+i+" : "+supportedSaltTypes[i]);

		Debug.out("---Debug--- defaultSaltType - "+defaultSaltType);

		Debug.out("---Debug--- subTree - "+subTree);
		Debug.out("---Debug--- searchScope - "+searchScope);
		
		// Search to avoid duplicate principals...
		try
		{
		 	// The duplicate check searches the realm's subtree and scope, so a name used outside
		 	// that area is not found here. With an empty subTree the search base is the root. The
		 	// name is escaped so that characters such as '*' or '(' cannot widen the filter.
		 	LDAPSearchResults searchResults = ldapConn.search   (subTree,
																searchScope,
																"(krbPrincipalName="+escapeFilterValue(principalNameParam)+")",
																null,
																true);
		
	 		if (searchResults.hasMore())
	  		{
			   	Debug.out("---Debug--- Principal already exists with the name \""+principalNameParam+"\"");
			   	// KerberosException is not an LDAPException, so this error passes through the
			   	// catch below unchanged.
			   	throw new KerberosException(2, 0, principalNameParam, 11, null);
			}
		}
		catch(LDAPException le)
		{
		 	Debug.out("---Debug--- LDAPException happened while searching for the duplicate principal");
		 	Debug.out("---Debug--- LDAPException: "+le.getMessage());
		 	throw new KerberosException(2, 0, principalNameParam, -1, le);
		}
		
		// addPolicyAux and addPwdRefAux may be set to "true"
		if((ticketFlagsParam != null) || (maxTicketLifeParam != null) || (maxRenewableAgeParam != null))
		{
		 	Debug.out("---Debug--- addPolicyAux: "+addPolicyAux);
		 	addPolicyAux = true;
		 	
		}
		// The reference is also kept in pwdPolicyFDNCache, which delete(String[]) checks before
		// lowering the policy count.
		if((pwdPolicyRefAuxParam != null))
		{
		 	Debug.out("---Debug--- addPwdPolicyAuxRef: "+addPwdPolicyRefAux);
		 	addPwdPolicyRefAux = true;
		 	pwdPolicyFDNCache = pwdPolicyRefAuxParam;
		 	
		}

		// The principal type must be in the range 0 to 5...
		if(principalTypeParam >= 0 && principalTypeParam <= 5)
		{
                    // A negative key version is refused before anything is written.
                    if(keyVersionNumberParam < 0)
                    {
                        Debug.out("---Debug--- Invalid Key version number -keyVersionNumberParam"+keyVersionNumberParam);
                        throw new KerberosException(2, 0, new Integer(keyVersionNumberParam).toString(), 26, null);
                    }
                    // Principal type 1 is a user principal
                    if(principalTypeParam != 1)
                        {
                            Debug.out("---Debug--- <<<<<   Non User Principal Creation   >>>>>");
                            // Non User Principal creation...
                            // The following objectclasses are mandatory for a Non User Principal.
                            if(addPolicyAux)
                                {
                                    attrSet.add(new LDAPAttribute("objectClass", new String[]{KerberosConstants.KRB_OBJECT_CLASS_NAME[2],
                                                                                              KerberosConstants.KRB_OBJECT_CLASS_NAME[3],
                                                                                              KerberosConstants.KRB_OBJECT_CLASS_NAME[5]}));
                                    Debug.out("---Debug--- Added krbPrincipal, krbPrincipalAux and krbPolicyAux to \"attrSet\"");
                                }
                            else
						{
							attrSet.add(new LDAPAttribute("objectClass", new String[]{KerberosConstants.KRB_OBJECT_CLASS_NAME[2],
																		KerberosConstants.KRB_OBJECT_CLASS_NAME[3]}));
							Debug.out("---Debug--- Added krbPrincipal and krbPrincipalAux to \"attrSet\"");
						}
					}
                   else
                        {
                         			// We need to make sure that those Kerberos related attributes which can be present
	                                         // in other template objects, like USER, are either added or modified to the existing
        		                           // USER object.
							Debug.out("---Debug--- <<<<<   User Principal Creation   >>>>>");
							// Here, an user object should exist...
							// krbPrincipalName has to be added to the object.
							// Also, the various parameter values need to be added
							// (if auxiliary classes are present) or modified
							// (if auxiliary classes are not there)...
							try
							{
								// Only objectclass is read. It is used to find out whether the
								// entry is a person-like object and which Kerberos auxiliary
								// classes it already has.
								LDAPEntry objectEntry = ldapConn.read(mFDN, new String[] { "objectclass" });
								LDAPAttribute attribute = objectEntry.getAttribute("objectclass");
								String[] objectClasses = attribute.getStringValueArray();

								Debug.out("---Debug--- Object \""+mFDN+"\" exists.");

								for(int i=0; i<objectClasses.length; i++)
								{
								 	if(objectClasses[i].equalsIgnoreCase("User") ||
									   objectClasses[i].equalsIgnoreCase("inetOrgPerson") ||
									   objectClasses[i].equalsIgnoreCase("person") ||
									   objectClasses[i].equalsIgnoreCase("organizationalPerson") )
								   	{
									    isUser = true;
									    Debug.out("---Debug--- isUser: "+isUser);
								   	}

								 	if(objectClasses[i].equalsIgnoreCase("krbPrincipalAux"))
								 	{
								   	 hasPrincipalAux = true;
								   	 Debug.out("---Debug--- hasPrincipalAux: "+hasPrincipalAux);
								 	}

								 	if(objectClasses[i].equalsIgnoreCase("krbPolicyAux"))
								   	{
									    	hasPolicyAux = true;
									   	Debug.out("---Debug--- hasPolicyAux: "+hasPolicyAux);
								   	}
								 	if(objectClasses[i].equalsIgnoreCase("krbPwdPolicyRefAux"))
								   	{
									    	hasPwdPolicyRefAux = true;
									   	Debug.out("---Debug--- hasPwdPolicyRefAux: "+hasPwdPolicyRefAux);
								   	}


								}
							}
					 		catch(LDAPException le)
					 		{
					   			// A missing entry is reported with its own code, because a user
					   			// principal can only be added to an existing object.
					   			if(le.getResultCode() == LDAPException.NO_SUCH_OBJECT)
					     			{
							 	   		Debug.out("---Debug--- Object \""+mFDN+"\" does not exist.");
							    		 	// We cannot create a non existent object...
							   		throw new KerberosException(2, 0, mFDN, 29, le);
					     			}
							 	else
							 	{
							   		Debug.out("---Debug--- LDAPException occured while reading the object \""+mFDN+"\"");
							   		Debug.out("---Debug--- LDAPException: "+le.getMessage());

							   		throw new KerberosException(2, 0, principalNameParam, -1, le);
							 	}
					 		}

							if(!isUser)
							{
							 	Debug.out("---Debug--- Principal type is \"User\" but the object\""+mFDN+"\" is not of type USER");
							 	throw new KerberosException(2, 0, principalNameParam, 125, null);
							}

					    /////////////////////////
					    // Modify the attributes
					    /////////////////////////

					    // Add the auxiliary classes that are needed but not yet present
						if(!hasPrincipalAux)
						{
							Debug.out("---Debug--- Inside \"(!hasPrincipalAux)\"");
							// Auxiliary object does not exist, hence, add the class.
							if(addPolicyAux && (!hasPolicyAux))
							{
								Debug.out("---Debug--- Inside \"(addPolicyAux && !hasPolicyAux)\"");
								if(addPwdPolicyRefAux && (!hasPwdPolicyRefAux))
								{
									Debug.out("addPol == true && hasPol == false && addPwdPolicyRefAux==true  && hasPwdPolicyRefAux == false");
									modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{
																			 KerberosConstants.KRB_OBJECT_CLASS_NAME[3],
																					KerberosConstants.KRB_OBJECT_CLASS_NAME[5],
																					KerberosConstants.KRB_OBJECT_CLASS_NAME[13]})));
								}
								else
								{
									modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{
																			 KerberosConstants.KRB_OBJECT_CLASS_NAME[3],
																					KerberosConstants.KRB_OBJECT_CLASS_NAME[5]})));
								}
							}
							else if(addPwdPolicyRefAux && (!hasPwdPolicyRefAux))
							{
                            	                          	Debug.out("addPwdPolicyRefAux==true  && hasPwdPolicyRefAux == false");
                                                   		modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{
									    										     KerberosConstants.KRB_OBJECT_CLASS_NAME[3],
										   										   KerberosConstants.KRB_OBJECT_CLASS_NAME[13]})));
							}
							else
							{
								Debug.out("addPwdPolicyRefAux==true  && hasPwdPolicyRefAux == true");
								modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{KerberosConstants.KRB_OBJECT_CLASS_NAME[3]})));
							}
						}
							else if(addPolicyAux && !hasPolicyAux)
							{
								Debug.out("---Debug--- Inside \"(addPolicyAux && !hasPolicyAux)\"");
								// Auxiliary class krbPolicyAux is not there and has to be added...
								if(addPwdPolicyRefAux && !hasPwdPolicyRefAux)
								{
								
									modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{KerberosConstants.KRB_OBJECT_CLASS_NAME[5], KerberosConstants.KRB_OBJECT_CLASS_NAME[13]})));
								}else 
								{
								
									modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{KerberosConstants.KRB_OBJECT_CLASS_NAME[5]})));
								}
							}else if(addPwdPolicyRefAux && !hasPwdPolicyRefAux)
							{
								Debug.out("---Debug--- Inside \"(addPolicyAux && !hasPolicyAux)\"");
								// Auxiliary class krbPwdPolicyRefAux class is not there and has to be added...
								if(addPwdPolicyRefAux && !hasPwdPolicyRefAux)
								{
								
									modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", new String[]{KerberosConstants.KRB_OBJECT_CLASS_NAME[13]})));
								}
							}
                        } // end of the user principal branch: what follows applies to both kinds

					    // [krbUPEnabled]...should not be added...should be always modified...
					    if((upEnabledParam != null) && (upEnabledParam.equalsIgnoreCase("true")))
					    {
					        Debug.out("---Debug--- upEnabledParam: "+upEnabledParam);
						if(!isUser)
					 	{
					    		Debug.out("---Debug--- [UP] can not be specified for a non user principal");
				        	 	throw new KerberosException(2, 0, principalNameParam, 201, null);
					 	}

					 	// UP cannot be combined with a random key or a key file
					 	if((randomKey == true) || (keyFileParam != null))
					 	{
					    		Debug.out("---Debug--- [UP] and [PASSWORD] or  [RANDOM KEY] or [KEY FROM FILE] or [PASSWORD] are together.");
					    		throw new KerberosException(2, 0, principalNameParam, 192, null);
					 	}
					}

					//  [krbPrincipalName] -> (NOT-SINGLE-VALUE): krbPrincipalName 
					if(principalNameParam != null)
					{
					 	if(isUser)
					 	{
						  	// ADD keeps any krbPrincipalName values already on the user and puts
						  	// this name next to them.
						  	modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("krbPrincipalName", principalNameParam)));
					 	}
					 	else
					   	attrSet.add(new LDAPAttribute("krbPrincipalName", principalNameParam));
					}

					// [krbUPEnabled]: Specifies whether User Password can be used to log in as a krbtgt for this principal.
					if(upEnabledParam != null && isUser)
					{
						// checkUPConfiguration reads it later.
						upOnPrincipal = upEnabledParam.equalsIgnoreCase("true");
						modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbUPEnabled", upEnabledParam)));
					}
					
					if(!isUser)
				 	{
			   			attrSet.add(new LDAPAttribute("krbPrincipalType", String.valueOf(principalTypeParam)));
				 	}

    					// [krbPrincipalExpiration]: Time of expiration of this principal.
    					// It is not set for the krbtgt and kadmin principals.
    					if(principalExpirationParam != null)
    					{
					    	Debug.out("principalExpiration"+principalExpirationParam);
					    	
						// The expiration is not written for names that start with the krbtgt/ or
						// kadmin prefixes.
						if (!(principalNameParam.toLowerCase().startsWith(new String("krbtgt/").toLowerCase())  
						|| principalNameParam.toLowerCase().startsWith(new String("kadmin/changepw").toLowerCase()) 
						|| principalNameParam.toLowerCase().startsWith(new String("kadmin/admin").toLowerCase()) 
						|| principalNameParam.toLowerCase().startsWith(new String("kadmin/history").toLowerCase()) 
						))
			    			{
							if(isUser)
						 	{
							Debug.out("is A user principal");
						    		modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPrincipalExpiration", principalExpirationParam)));
						 	}
						 	
							else
						    {
						     	Debug.out("is Not a user principal"); 
							attrSet.add(new LDAPAttribute("krbPrincipalExpiration", principalExpirationParam));
							 }
			    			}
					}

	 				// [krbPwdPolicyRef]: Password policy reference to be used by this principal.
					if(pwdPolicyRefAuxParam != null)
					{
	 					if(isUser)
	 					{
							Debug.out("is A user principal...pwdPolicyRefAuxParam");
	 					    	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPwdPolicyReference", pwdPolicyRefAuxParam)));
	 					    	// The policy's reference count is raised here, before the modify
	 					    	// request for the user entry is sent.
	 					    	incrementPwdPolicyRefCount(ldapConn, pwdPolicyRefAuxParam);
						}
					
					}
				

					// [krbPolicyReference]: Default policy reference to be used by this principal
					if(defaultPolicyParam != null)
					{
		 				if(isUser)
		 				{
						  	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPolicyReference", defaultPolicyParam)));
		 				}
		 				else
		   				attrSet.add(new LDAPAttribute("krbPolicyReference", defaultPolicyParam));
					}

					if(ticketFlagsParam != null)
					{
		 				if(isUser)
			 			{
							modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbTicketFlags", ticketFlagsParam)));
		 				}
		 				else
		   				attrSet.add(new LDAPAttribute("krbTicketFlags", ticketFlagsParam));
					}

	 				if(maxTicketLifeParam != null)
	 				{
	   					if(isUser)
			 			{
							modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbMaxTicketLife", maxTicketLifeParam)));
		 				}
		 				else
		 	  				attrSet.add(new LDAPAttribute("krbMaxTicketLife", maxTicketLifeParam));
	 				}

	 				if(maxRenewableAgeParam != null)
	 				{
		   				if(isUser)
			 			{
							modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbMaxRenewableAge", maxRenewableAgeParam)));
		 				}
		 				else
		   				attrSet.add(new LDAPAttribute("krbMaxRenewableAge", maxRenewableAgeParam));
					}

					// The user's classes and attributes go in a single modify request. LDAP
					// applies all its changes or none, so a failure leaves the entry as it was.
					if(isUser)
					{
				        modifyList.trimToSize();
				        Object[] objectArr = modifyList.toArray();

					Debug.out("---Debug--- Length of modify array: "+objectArr.length);

					LDAPModification[] modify = new LDAPModification[objectArr.length];
					for(int i=0; i<objectArr.length; i++)
						modify[i] = (LDAPModification)objectArr[i];

					Debug.out("---Debug--- FDN of the user object to be modified: "+mFDN);

					try
					{
				 		ldapConn.modify(mFDN, modify);
						Debug.out("---Debug--- Successfully added principal attributes to the user object.");
				        }
					catch(LDAPException le)
					{
			  			Debug.out("---Debug--- Failed to add principal attibutes to the user object.");
							Debug.out("---Debug--- LDAPException: "+le.getMessage());
				 			throw new KerberosException(2, 0, principalNameParam, -1, le);
					}
	  			}

          		 /////////////////////////
          		 // Create the principal
          		 /////////////////////////
          		else
          		{
	  			// LDAPEntry is built from the collected attribute set and added as a new entry at
	  			// mFDN.
	  			LDAPEntry entry = new LDAPEntry(mFDN, attrSet);

	  			Debug.out("---Debug--- FDN of the principal object to be created: "+mFDN);

	  			try
	  			{
	   				ldapConn.add(entry); 
	   				Debug.out("---Debug--- Successfully created the principal object.");
	  			}
	  			catch(LDAPException le)
	  			{
	   				Debug.out("---Debug--- Failed to create principal object.");
	   				Debug.out("---Debug--- LDAPException: "+le.getMessage());
	   				throw new KerberosException(2, 0, mFDN, -1, le);
	  			}
			}
		}
		else
		{
		 	Debug.out("---Debug--- Invalid Principal Type - principalTypeParam: "+principalTypeParam);
		 	throw new KerberosException(2, 0, principalNameParam, 26, null);
		}
		
		// Now, create the key(s) for this principal...
		Debug.out("---Debug--- Before setPrincipalKey()...");
		Debug.out("---Debug--- Before setPrincipalKey()...keyVersionNumberParam"+keyVersionNumberParam);
		// Only user principals go through the UP check, and it sets writeUP, which decides the key
		// version adjustment below.
		if(isUser) checkUPConfiguration(principalNameParam,isNewUserParam,randomKey);
		// When writeUP is set, a positive key version is lowered by one before the key is sent.
		// For example, 3 becomes 2, while 0 stays 0.
		if(writeUP)
			if (keyVersionNumberParam>0)
				keyVersionNumberParam--;
		// If setting the key fails, the directory changes made above are undone before the
		// original exception is rethrown. A non-user entry is deleted as a whole. On a user, only
		// the principal just added is removed. If the undo step itself throws, that exception is
		// the one the caller sees.
		try {
		setPrincipalKey(principalNameParam, realmNameParam, pwdPolicyRefAuxParam, password, randomKey, keyFileParam, keyVersionNumberParam, keyTypesParam, saltTypesParam, salt);
		} catch (KerberosException ke) {
			Debug.out("---Debug--- As the principal key can not be set, principal has been deleted");
			Debug.out("---Debug--- principalNameParam: " + principalNameParam);
			if (!isUser) delete();
			else delete(new String []{principalNameParam});
			throw ke;
		}
		Debug.out("---Debug--- After setPrincipalKey()...");

		Debug.out("---Debug--- Exiting Principal.create(String, String.....)...");
	}

	/**
	 * Decides writeUP and setUPKey from whether UP is enabled on the principal or on its realm. A
	 * new user with UP gets writeUP true. An existing user with UP gets setUPKey true and writeUP
	 * false. In both UP cases a random key is refused, with a different error code for each. The
	 * caller in create relies on writeUP, not on the return value.
	 */
	private boolean checkUPConfiguration(String principalNameParam, boolean newUserParam, boolean randomKeyParam) throws KerberosException
	{
		Debug.out("---Debug---Enter checkUPConfiguration...");
		if(newUserParam)
		{
			if (!(upOnPrincipal || upOnRealm ))
			{
				Debug.out("---Debug---checkUPConfiguration...New User NOUP on PRINCIPAL NOR REALM");
			 	writeUP = false;
			 	return false;
			}
			else
		  	{
				if (randomKeyParam) 
					throw new KerberosException(2, 0, principalNameParam, 230, null);
			   	Debug.out("---Debug---checkUPConfiguration...New User UP on PRINCIPAL OR REALM");
			  	writeUP = true;
			  	return true;
		  	}
		}
		else
		{
		 	if (!(upOnPrincipal || upOnRealm ))
		 	{
		   		Debug.out("---Debug---checkUPConfiguration...existing User NOUP on PRINCIPAL NOR REALM");
		   		writeUP = false;
		   		return false;
		 	}
	    		else
		 	{
				if (randomKeyParam) 
					throw new KerberosException(2, 0, principalNameParam, 192, null);
		   		writeUP = false;
			   	Debug.out("---Debug---checkUPConfiguration...existing User UP on PRINCIPAL OR REALM");
		   		setUPKey = true;
			   	return false;
		 	}
		}
	}

	public void writeUP()
	{
	}

    /**
     * Delete a Kerberos principal from its container.
     * @exception KerberosException This exception is thrown if any parsing error
     * happens during the process of messages to/ received from the client or
     * other LDAP specific operations.
     */
    public void delete() throws KerberosException
    {
	// Only entries whose objectclass includes krbPrincipal are deleted, and the whole entry goes.
	// Any other entry gives 193.
	Debug.out("---Debug--- Entering Principal.delete()...");

	try
	{
            LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, "(objectclass=krbPrincipal)", null, true);
	    Debug.out("---Debug--- Check (search) whether \""+mFDN+"\" is a krbPrincipal is OVER");

            if(!searchResults.hasMore())
            {
                Debug.out("---Debug--- Failed to delete \""+mFDN+"\"");
            	throw new KerberosException(2, 2, mFDN, 193, null);
	    }
            else
	    {
		Debug.out("---Debug--- \""+mFDN+"\" is a krbPrincipal");
		try
		{
		    ldapConn.delete(mFDN);
		}
                catch(LDAPException le)
		{
		    throw new KerberosException(2, 2, mFDN, -1, le);
		}
		Debug.out("---Debug--- Successfully deleted \""+mFDN+"\"");
            }
	}
    	catch(LDAPException le)
	{
	    Debug.out("---Debug--- Failed to delete \""+mFDN+"\"");
	    Debug.out("---Debug--- LDAPException: "+le.getMessage());

            throw new KerberosException(2, 2, mFDN, -1, le);
    	}

    	Debug.out("---Debug--- Exiting Principal.delete()...");
    }
   
    /**
     * Delete Kerberos principals from their container.
     * @exception KerberosException This exception is thrown if any parsing error
     * happens during the process of messages to/ received from the client or
     * other LDAP specific operations.
     */
	public void delete(String[] principalNames) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.delete(String[])...");
		Debug.out("---Debug---principalNames.length passed from JSP side"+principalNames.length);
		// Matches only user entries that carry both principal names and keys.
		String ldapFilter = "(&(objectClass=user)(krbPrincipalName=*)(krbSecretKey=*))";
		// An empty array is refused with its own code.
		if(principalNames == null || principalNames.length == 0)
			throw new KerberosException(2, 2, mFDN, 203, null);
		
		for (int i=0; i<principalNames.length; i++)
			Debug.out("---Debug--- Principals to be deleted: " + i + " " + principalNames[i]);

		try
		{
			// A base-scope search returns at most the entry itself, and only if it has names and
			// keys.
			LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, ldapFilter, new String[]{"objectclass", "krbPrincipalName", "krbSecretKey"}, false);

			Debug.out("---Debug--- Check (search) whether \""+mFDN+"\" is a USER with krbPrincipalAux, krbPrincipalName and krbSecretKey is OVER");

			if(searchResults.hasMore())
			{
				Debug.out("---Debug--- \""+mFDN+"\" is a USER with krbPrincipalAux, krbPrincipalName and krbSecretKey");

                		//////////////////
		        	// Read krbSecretKey
		        	//////////////////

				ArrayList modifyList = new ArrayList();

				// Base scope yields at most one entry.
				LDAPEntry entry = searchResults.next();
	
	        		LDAPAttribute attribute = entry.getAttribute("krbSecretKey");
				byte[][] keys = attribute.getByteValueArray();
				int noOfPrincipalsToBeDeleted = 0;
				
				// Here, 2 boolean variables specify that the objectclasses are present or not
				boolean hasPolicyAux = false;
				boolean hasPwdPolicyRefAux = false;
								
				// while deleting the principal, we test to see whether objectclass krbPwdPolicyRefAux has been added to the object.
				// If yes, then we need to decrement the policy reference count present in the policy object.
				//In addition, since the policy object is an arbitrary one, we cache this value while reading the object in other methods
				// and check if this is not null to decrement the count
				boolean decrPwdPolicyRefCount = false;
	    
                                                                attribute = entry.getAttribute("objectclass");

                                                                String[] objectclasses = attribute.getStringValueArray();

                                                                for(int k=0; k<objectclasses.length; k++)
                                                                {
                                                                                if(objectclasses[k].equalsIgnoreCase("krbPolicyAux"))
                                                                                        hasPolicyAux = true;

                                                                                if(objectclasses[k].equalsIgnoreCase("krbPwdPolicyRefAux")){
                                                                                        hasPwdPolicyRefAux = true;
											decrPwdPolicyRefCount = true;
										}

                                                                }

				attribute = entry.getAttribute("krbPrincipalName");
				String[] principalNamesRead = attribute.getStringValueArray();

				Debug.out("---Debug--- Number of principalNames in in \""+mFDN+"\" is: "+principalNamesRead.length);
				Debug.out("---Debug--- Number of keys in \""+mFDN+"\" is: "+keys.length);

				boolean isTheOnlyPrincipal = false;
				
				// This happens in the case of a principal present in a template object like USER...
				// Even if there is only one principal in krbPrincipalName and only one key in krbSecretKey, there might be more
				// than one principal in krbSecretKey's principalNameFromKey string
				if((keys.length == 1) && (principalNamesRead.length == 1))
				{
					isTheOnlyPrincipal = true;
				}
				

				// when every principal in edir is among the principals to be deleted....
				if(Arrays.asList(principalNames).containsAll(Arrays.asList(principalNamesRead)))
					isTheOnlyPrincipal = true;

				// In the whole-removal case, the first match leaves both loops, because no single
				// key value needs deleting. Otherwise every key record whose name matches is
				// deleted by its exact bytes.
				found:
				for(int j=0; j<principalNames.length; j++)
				{
						for(int i=0; i<keys.length; i++)
						{
							// Each krbSecretKey value is one binary record for one principal, and
							// every 16-bit field in it is big-endian and unsigned. Bytes 0-1 hold
							// the name length, bytes 10-11 the number of keys, and 8-byte key
							// entries start at offset 12. Records under 20 bytes are refused
							// before any field is read. The & 0xff masks stop sign extension, so
							// bytes 0x01,0x02 give 258 rather than a negative number.
							if(keys[i].length < 20)
								throw new KerberosException(2, 2, mFDN+": "+principalNames[j], 195, null); 
							
							// Bytes 0-1 hold the length of the principal name
							int principalNameLength		= ((keys[i][0]  & 0xff) << 8) +
														  ((keys[i][1] & 0xff) << 0);
							
							Debug.out("");
							Debug.out("---Debug--- Length of the principal name read from secret key: "+principalNameLength);
	
							// Bytes 10-11 hold the number of keys
							int noOfKeys = ((keys[i][10] & 0xff) << 8) + 
										   ((keys[i][11] & 0xff) << 0);
							
							Debug.out("---Debug--- Number of keys read from secret key: "+noOfKeys);
						
							// The principal name follows the 8 byte key data entries starting at offset 12
							int principalNameOffset		= 12 + (noOfKeys * 8);
							// The principal name starts right after the key entries. For example,
							// 2 keys give an offset of 12 + 2*8 = 28, and a name length of 20
							// covers bytes 28 to 47.
							Debug.out("---Debug--- principalNameOffset: "+principalNameOffset);
	
							String principalNameFromKey = null;
							// The name bytes are decoded with the platform default charset. If
							// offset plus length runs past the record, the String constructor
							// throws IndexOutOfBoundsException, and that exception is not wrapped.
							principalNameFromKey = new String(keys[i], principalNameOffset, principalNameLength);
							Debug.out("---Debug--- principalNameFromKey: "+principalNameFromKey);
			        
							if(principalNameFromKey == null)
								throw new KerberosException(2, 2, mFDN+": "+principalNames[j], 1, null);
	
							if(principalNameFromKey.equalsIgnoreCase(principalNames[j]))
							{
							        Debug.out("---Debug--- principal to be deleted: \""+principalNames[j]+"\"");
								if(isTheOnlyPrincipal)
							    		break found;
				
								modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbSecretKey", keys[i])));
								noOfPrincipalsToBeDeleted++;
						    
							} //if Block
			    		
						} // for Block for SecretKeys
				} //for Block for principalnames
		

				// Removes krbPrincipalAux and any policy auxiliary classes present, instead of
				// deleting individual names.
				if(isTheOnlyPrincipal)
				{
						Debug.out("---Debug--- isTheOnlyPrincipal or principalNames.length=noPrincpals to be deleted: "+isTheOnlyPrincipal+":"+principalNames.length+"noOfPrincipalsToBeDeleted:"+noOfPrincipalsToBeDeleted);
						modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass", "krbPrincipalAux")));
						if(hasPolicyAux)
							modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass", "krbPolicyAux")));
						if(hasPwdPolicyRefAux)
							modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass", "krbPwdPolicyRefAux")));
				}
				else
					// Remove the given values from krbPrincipalName...
					modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbPrincipalName", principalNames)));

		Debug.out("---Debug--- decrPwd and hasPwd "+decrPwdPolicyRefCount+hasPwdPolicyRefAux);
		if (decrPwdPolicyRefCount && hasPwdPolicyRefAux)
			if (pwdPolicyFDNCache != null)
			{
		 		decrementPwdPolicyRefCount(ldapConn, pwdPolicyFDNCache);
			
			}
		// Performs an atomic operation...
		modifyList.trimToSize();

		Debug.out("---Debug--- Size of modifyList: "+modifyList.size());
		Object[] objectArr = modifyList.toArray();

		Debug.out("---Debug--- Length of modify array: "+objectArr.length);

		LDAPModification[] modify = new LDAPModification[objectArr.length];
		for(int i=0; i<objectArr.length; i++)
		{	
			modify[i] = (LDAPModification)objectArr[i];
			Debug.out("---Debug--- ++++++++++++++++: "+modify[i].toString());
		}
	
		try
		{
			// All key, name and class removals go in one modify request, so they are applied
			// together or not at all.
			ldapConn.modify(mFDN, modify);
			for(int i=0; i<principalNames.length; i++)
			{
			}
		}
		catch(LDAPException le)
		{
			throw new KerberosException(2, 2, mFDN, -1, le);
		}

			}
		else
		{
                    // Entries that have names but no krbSecretKey are handled here.
                    ldapFilter = "(&(objectClass=user)(krbPrincipalName=*))";
                    searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, ldapFilter, new String[]{"objectclass", "krbPrincipalName", "krbSecretKey"}, false);

                    Debug.out("---Debug--- Check (search) whether \""+mFDN+"\" is a USER with krbPrincipalAux, krbPrincipalName  is OVER");

                    if(searchResults.hasMore())
                    {
                        Debug.out("---Debug--- \""+mFDN+"\" is a USER with krbPrincipalAux, krbPrincipalName but not  krbSecretKey");

                        //////////////////
                        // Remove krbPrincipalName
                        //////////////////

                        ArrayList modifyList = new ArrayList();

                        LDAPEntry entry = searchResults.next();
                 
			
                        boolean hasPolicyAux = false;
			boolean hasPwdPolicyRefAux = false;

			boolean decrPwdPolicyRefCount = false;
      	
                        LDAPAttribute attribute = entry.getAttribute("objectclass");

                        String[] objectclasses = attribute.getStringValueArray();
			
                        for(int k=0; k<objectclasses.length; k++)
                        {
                        	if(objectclasses[k].equalsIgnoreCase("krbPolicyAux"))
                                	hasPolicyAux = true;
				
				if(objectclasses[k].equalsIgnoreCase("krbPwdPolicyRefAux")){
                                	hasPwdPolicyRefAux = true;
                                        decrPwdPolicyRefCount = true;
				}
			
                         
                         }
                     		

                        attribute = entry.getAttribute("krbPrincipalName");
                        String[] principalNamesRead = attribute.getStringValueArray();
			
                        Debug.out("---Debug--- Number of principalNames in in \""+mFDN+"\" is: "+principalNamesRead.length);
                      	
 
                        boolean isTheOnlyPrincipal = false;
                   		
                
                        if(principalNamesRead.length == 1)
			{
                        	isTheOnlyPrincipal = true;
                        }          
                        
			if((isTheOnlyPrincipal) || Arrays.asList(principalNames).containsAll(Arrays.asList(principalNamesRead)))
			{
                        	modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass", "krbPrincipalAux")));
                        	if(hasPolicyAux)
                               		modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass", "krbPolicyAux")));
				if(hasPwdPolicyRefAux)
					modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("objectClass", "krbPwdPolicyRefAux")));

				
			}		
			 else
                        {
                        	modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbPrincipalName", principalNames))); 
                        }
				Debug.out("---Debug--- decrPwd and hasPwd "+decrPwdPolicyRefCount+hasPwdPolicyRefAux);
                if (decrPwdPolicyRefCount && hasPwdPolicyRefAux){
		 	
				
				//PasswordPolicy Refer
                                String pwdPolFDN = getPwdPolicyRef(false);
                         	Debug.out("---Debug---pwdPolFDN  "+pwdPolFDN);
                                if (pwdPolFDN != null){
                                	decrementPwdPolicyRefCount(ldapConn,pwdPolFDN);
                                }
                 }
      	

                modifyList.trimToSize();

                Debug.out("---Debug--- Size of modifyList: "+modifyList.size());

                Object[] objectArr = modifyList.toArray();

                Debug.out("---Debug--- Length of modify array: "+objectArr.length);
		for(int i=0; i<objectArr.length; i++)
					
                Debug.out("----DEBUG--- modify Array"+objectArr.toString());
                
                        LDAPModification[] modify = new LDAPModification[objectArr.length];
                        for(int i=0; i<objectArr.length; i++){
                                modify[i] = (LDAPModification)objectArr[i];
                             Debug.out("----DEBUG--- modify Array"+modify[i].toString());
                            }
		     
                        try
                        {
                                ldapConn.modify(mFDN, modify);
                                for(int i=0; i<principalNames.length; i++)
                                {
                                }
                        }
                        catch(LDAPException le)
                        {
                                throw new KerberosException(2, 2, mFDN, -1, le);
                        }

                    }
                    else
                        throw new KerberosException(2, 2, mFDN, 193, null);

		}
		}
		catch(LDAPException le)
		{
			// Only LDAPExceptions from the searches get here. KerberosExceptions raised inside
			// pass through unchanged.
			throw new KerberosException(2, 2, mFDN, -1, le);
		}
	
		Debug.out("---Debug--- Exiting Principal.delete(String[])...");
	}
	
	/**
	 * This method modifies various properties of an existing Kerberos principal with
	 * the values in the Hashtable.
	 * @param attributes Hashtable containing attributes and their corresponding values.  
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	public void modify(Hashtable attributes) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.modify(Hashtable attributes)...");

		String upEnabledVal = null;
		String principalExpirationVal = null;
		String defaultPolicyVal = null;
		String ticketFlagsVal = null;
		String maxTicketLifeVal = null;
		String maxRenewableAgeVal = null;
		String pwdPolicyRefVal = null;

		// A null or empty table is refused.
		if(attributes == null || attributes.isEmpty())
			throw new KerberosException(2, 1, mFDN, 76, null);

		ArrayList arrList = null;

		upEnabledVal = (String)attributes.get("krbUPEnabled");
		principalExpirationVal = (String)attributes.get("krbPrincipalExpiration");
		defaultPolicyVal = (String)attributes.get("krbPolicyReference");
		
		ticketFlagsVal = (String)attributes.get("krbTicketFlags");
		maxTicketLifeVal = (String)attributes.get("krbMaxTicketLife");
		maxRenewableAgeVal = (String)attributes.get("krbMaxRenewableAge");
		// Keys that are missing arrive as null. In modify, a null expiration or null ticket flags
		// deletes the value already stored.
		pwdPolicyRefVal = (String)attributes.get("krbPwdPolicyRef");


		modify(upEnabledVal, principalExpirationVal, pwdPolicyRefVal, defaultPolicyVal, ticketFlagsVal, maxTicketLifeVal, maxRenewableAgeVal);

		Debug.out("---Debug--- Exiting Principal.modify(Hashtable attributes)...");
	}

	/**
	 * Modifies the Kerberos principal attributes with the given values, only if the
	 * objectclass Kerberos principal aux has been added to it.
	 * @param upEnabledParam The krbUPEnabled flag to be added to the principal Object.
	 * @param principalExpirationParam The principal expiration to be added to the principal
	 * Object.
	 * @param pwdPolicyRefAuxParam The password policy reference of the principal Object.
	 * @param defaultPolicyParam The default policy to be added to the principal Object.
	 * @param ticketFlagsParam The ticket flags of the principal Object.
	 * @param maxTicketLifeParam Maximum ticket life for the particular principal.
	 * @param maxRenewableAgeParam The maximum renewable age to be added to the principal
	 * Object.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
    public void modify(String upEnabledParam,
					   String principalExpirationParam,
					   String pwdPolicyRefAuxParam,
					   String defaultPolicyParam,
					   String ticketFlagsParam,
					   String maxTicketLifeParam,
					   String maxRenewableAgeParam) throws KerberosException
    {
		Debug.out("---Debug--- Entering Principal.modify(String....)...");

		ArrayList modifyList = new ArrayList();
		boolean bPwdPolicyFirstTime = false;

		LDAPEntry objectEntry = null;
		LDAPAttribute attribute = null;

		try
		{
		 	// Only objectclass is read, to learn the entry's type and its auxiliary classes.
		 	objectEntry = ldapConn.read(mFDN, new String[] { "objectclass" });
		}
		catch(LDAPException le)
		{
		 	// A missing entry gets its own code, and other read failures are wrapped.
		 	if(le.getResultCode() == LDAPException.NO_SUCH_OBJECT)
		  	{
			 	Debug.out("---Debug--- Object \""+mFDN+"\" does not exist.");
			 	throw new KerberosException(2, 1, mFDN, 1, le);
		  	}
            			else
            			{
		 		Debug.out("---Debug--- LDAPException occured while reading the object \""+mFDN+"\"");
		 		Debug.out("---Debug--- LDAPException: "+le.getMessage());

		 		throw new KerberosException(2, 1, mFDN, -1, le);
            			}
		}

		Debug.out("---Debug--- Object \""+mFDN+"\" exists.");

		attribute = objectEntry.getAttribute("objectclass");
		String[] objectClasses = attribute.getStringValueArray();
		boolean isUser = false;
		boolean hasPolicyAux = false;
		boolean hasPrincipalAux = false;
		boolean hasPwdPolicyRefAux = false;

		for(int i=0; i<objectClasses.length; i++)
		{
		 	if(objectClasses[i].equalsIgnoreCase("User") || objectClasses[i].equalsIgnoreCase("inetOrgPerson") || objectClasses[i].equalsIgnoreCase("person") || objectClasses[i].equalsIgnoreCase("organizationalPerson") )
		 	{
			    	isUser = true;
		   	}

		 	if(objectClasses[i].equalsIgnoreCase("krbPrincipalAux"))
		 	{
		   		hasPrincipalAux = true;
		 	}

		 	if(objectClasses[i].equalsIgnoreCase("krbPolicyAux"))
		 	{
			    	hasPolicyAux = true;
		   	}
	
		 	if(objectClasses[i].equalsIgnoreCase("krbPwdPolicyRefAux"))
		 	{
			    	hasPwdPolicyRefAux = true;
		   	}
		}

		Debug.out("---Debug--- isUser: "+isUser);
		Debug.out("---Debug--- hasPolicyAux: "+hasPolicyAux);
		Debug.out("---Debug--- hasPwdPolicyRefAux: "+hasPwdPolicyRefAux);

		// Only entries that already carry krbPrincipalAux can be modified as principals.
		if(!hasPrincipalAux)
		{
		 	throw new KerberosException(2, 1, mFDN, 193, null);
		}

		//  [krbUPEnabled]: Specifies whether User Password can be used to log in as a krbtgt for this principal. 
		if(upEnabledParam != null)
		{
		 	Debug.out("---Debug--- upEnabledParam != null and it is: "+upEnabledParam);

		 	// UP applies to person-like entries only.
		 	if(!isUser)
		 	{
			    	Debug.out("---Debug--- [UP] can not be specified for a non user principal");
			    	throw new KerberosException(2, 1, mFDN, 201, null);
		   	}
		 	
			modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbUPEnabled", upEnabledParam)));
		}

		// [krbPolicyReference]: Default policy reference to be used by this principal
		if(defaultPolicyParam != null)
		{
		 	Debug.out("---Debug--- defaultPolicyParam != null and it is: "+defaultPolicyParam);
		 	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPolicyReference", defaultPolicyParam)));
		}

		// [krbPrincipalExpiration]: Time of expiration of this principal.
		if(principalExpirationParam != null)
		{
		 	Debug.out("---Debug--- principalExpirationParam != null and is: "+principalExpirationParam);
		 	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPrincipalExpiration", principalExpirationParam)));
		}
		else
		{
		    	// A null expiration removes the current one. The value may come from the cache,
		    	// and a DELETE whose value no longer matches the server makes the whole modify
		    	// fail.
		    	String oldPrincipalExpirationParam = getPrincipalExpiration(true);

		    	if(oldPrincipalExpirationParam != null)
		      		modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbPrincipalExpiration", oldPrincipalExpirationParam)));
		}

 		// [krbPwdPolicyReference]: The password policy reference in DN format. The auxiliary class krbPwdPolicyRefAux has to be present.
		if(isUser)
		{
			// The current reference is reread from the server, not taken from the cache.
			String pwdPolicyOldRef = getPwdPolicyRef(false);
			 Debug.out("---Debug---  pwdPolicyOldRef "+pwdPolicyOldRef);
		 		Debug.out("---Debug--- "+pwdPolicyRefAuxParam);
		 		if(pwdPolicyRefAuxParam != null)
		 		{
					Debug.out("---Debug---  pwdPolicyRefAuxParam  != null and is: "+pwdPolicyRefAuxParam);

					if(pwdPolicyOldRef != null)
					{
			 			// Counts move only when the reference changes, ignoring case, and they
			 			// move right away, before the modify request is sent. An unchanged
			 			// reference is still written by REPLACE.
			 			if(pwdPolicyRefAuxParam.compareToIgnoreCase(pwdPolicyOldRef) != 0)
			 			{
				   			decrementPwdPolicyRefCount(ldapConn,pwdPolicyOldRef);
				   			incrementPwdPolicyRefCount(ldapConn,pwdPolicyRefAuxParam);
			 			}
	 	 			}
					else {
			 			Debug.out("---Debug---  pwdPolicyRefAuxParam  != null  and pwdPolicyOldRef = null: ");
			 			// When the class is added here, the new policy's count is raised only
			 			// after the modify succeeds.
			 			if(!hasPwdPolicyRefAux)
  			           		{
				   			modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", KerberosConstants.KRB_OBJECT_CLASS_NAME[13])));
				   		bPwdPolicyFirstTime = true;
			 		}

					}
			
					modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbPwdPolicyReference", pwdPolicyRefAuxParam)));

			  	}
		  		else
		 		{
					// A null reference on an entry that has the class lowers the old policy's
					// count. It then removes the reference and its class in a separate request
					// sent before the main modify.
					if(hasPwdPolicyRefAux)
					{
				   			decrementPwdPolicyRefCount(ldapConn,pwdPolicyOldRef);
				   			deletePwdPolicyReferenceAux(pwdPolicyOldRef);
			   		}
				}
        	} // User Principal

      		// [krbTicketFlags]: Specifies various properties of a ticket that might be granted to this principal.
		// [krbMaxTicketLife]: Specifies the maximum time period for which a ticket may be valid for this principal.
		// [krbMaxRenewableAge]: Specifies the maximum lifetime of renewable ticket for this principal. 

		if( (ticketFlagsParam != null) || (maxTicketLifeParam != null) || (maxRenewableAgeParam != null) )
		{
		 	// KRB_OBJECT_CLASS_NAME[5] is added when the entry lacks krbPolicyAux, so that the
		 	// values below can be stored.
		 	if(!hasPolicyAux)
		 	{
				modifyList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", KerberosConstants.KRB_OBJECT_CLASS_NAME[5])));
			}
			
			Debug.out("---Debug--- Added krbPolicyAux to the modifyList");
		}

		if(ticketFlagsParam != null)
		{
			Debug.out("---Debug--- ticketFlagsParam != null and is: "+ticketFlagsParam);
		 	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbTicketFlags", ticketFlagsParam)));
		}
		else
		{
		 	// A null parameter deletes stored flags only when they are positive. A flag value of
		 	// 0, or -1 when nothing is stored, is left alone. Null max life and null renewable age
		 	// are not deleted.
		 	int oldTicketFlags = getTicketFlags(true);

		 	if(oldTicketFlags > 0)
		 	{
			    	String oldTicketFlagsParam = Integer.toString(oldTicketFlags);

			    	modifyList.add(new LDAPModification(LDAPModification.DELETE, new LDAPAttribute("krbTicketFlags", oldTicketFlagsParam)));
		   	}
		}

		if(maxTicketLifeParam != null)
		{
			Debug.out("---Debug--- ticketFlagsParam != null and is: "+ticketFlagsParam);
		 	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbMaxTicketLife", maxTicketLifeParam)));
		}

		if(maxRenewableAgeParam != null)
		{
			Debug.out("---Debug--- ticketFlagsParam != null and is: "+ticketFlagsParam);
		 	modifyList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbMaxRenewableAge", maxRenewableAgeParam)));
		}


		modifyList.trimToSize();
		LDAPModification[] modify = new LDAPModification[modifyList.size()];

		for(int i=0; i<modifyList.size(); i++)
			modify[i] = (LDAPModification)modifyList.get(i);

		Debug.out("---Debug--- modifyList.size: "+modifyList.size());
		Debug.out("---Debug--- modify.length: "+modify.length);

		try
		{
		 	// All changes go in one modify request, so they are applied together or not at all.
		 	ldapConn.modify(mFDN, modify);
		 	Debug.out("---Debug--- Successfully modified the principal: "+mFDN);
		}
		catch(LDAPException le)
		{
		 	throw new KerberosException(2, 1, mFDN, -1, le);
		}
		// This increment happens only after the modify has succeeded.
		if(bPwdPolicyFirstTime)
		{
			Debug.out("---Debug--- incrementing policy for  pwdPolicyRefAuxParam: "+pwdPolicyRefAuxParam);
			incrementPwdPolicyRefCount(ldapConn, pwdPolicyRefAuxParam);
		}

		Debug.out("---Debug--- Exiting Principal.modify(String....)...");
    }

	/**	
	 * Sets the key(s) corresponding to the Kerberos principal. This method also has
	 * the functionality to import the keys from an external file.
	 * @param principalNameParam The name of the principal whose key has to be set.
	 * @param realmNameParam The name of the realm to whom the given principal belongs to.
	 * @param pwdPolicyFDNParam The password policy used to validate the password.
	 * @param password The password for the key generation.
	 * @param randomKey The flag to specify whether a random key has to be generated.
	 * @param keyFile The key has to be read from this file.
	 * @param keyVersionNumberParam The version number of this key of the given principal.
	 * @param keyTypesParam The encryption types of the keys to be generated.
	 * @param saltTypesParam The salts to be used for key generation.
	 * @param salt The salt data that has to be used for key generation. If the salt
	 * data are null, then default salts will be generated internally.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
    public void setPrincipalKey(String principalNameParam, String realmNameParam, String pwdPolicyFDNParam, String password, boolean randomKey, String keyFile, int keyVersionNumberParam, int[] keyTypesParam, int[] saltTypesParam, String[] salt) throws KerberosException
    {
		Debug.out("---Debug--- Entering Principal.setPrincipalKey(String, String.....)...");
		Debug.out("---Debug----KeyverionsNumberParam---->"+keyVersionNumberParam);

		String ldapxErrorMessage = KerberosError.kadmMessage[46];

		if (principalNameParam==null || principalNameParam.equalsIgnoreCase(""))
		{
			Debug.out("---Debug--- principalNameParam is null");
			throw new KerberosException(2, 0, principalNameParam, 130, null);
		}
		
		// Resolve realm if required
		if (principalNameParam.indexOf('@') ==-1)
		{
			if (realmNameParam==null || realmNameParam.equalsIgnoreCase(""))
				throw new KerberosException(2, 0, realmNameParam, 189, null);
			else
				// Construct the principal name...
				principalNameParam+="@"+realmNameParam;
		}
		else if (realmNameParam==null || realmNameParam.equalsIgnoreCase(""))
		{
			realmNameParam = principalNameParam.substring(principalNameParam.indexOf('@')+1, principalNameParam.length());
		}
		
		Debug.out("Principal Name: " + principalNameParam);
		Debug.out("Realm Name: " + realmNameParam);
		// Exactly one of password, randomKey and keyFile must be given. Missing all three gives
		// 202, and any two together give 105.
		if (keyFile!= null) Debug.out("keyFile: " + keyFile);
		// Ensure correct parameters for password and KeyFile
		if (password==null)
		{
			Debug.out("---Debug--- ((password == null) && (!randomKey && keyFile == null)");
			if (keyFile==null && !randomKey)
				throw new KerberosException(2, 11, principalNameParam, 202, null);
			if (keyFile!=null && randomKey)
				throw new KerberosException(2, 11, principalNameParam, 105, null);
		}
		if (password!=null)
		{
			Debug.out("---Debug--- ((password != null) && (randomKey))");
			if (keyFile!=null || randomKey)
				throw new KerberosException(2, 11, principalNameParam, 105, null);
		}
		
		boolean importKey = false;
		if (keyFile!=null)
			importKey = true;
		
		LDAPExtendedOperation mySetPrincipalKey = null;
		LDAPExtendedResponse response = null;
		
		Debug.out("---Debug--- Import Key from a file: " + importKey);
		// A key file is read as a keytab through EncryptionKey.acquireSecretKey. The key bytes,
		// version and type are taken from the file, and keyVersionNumberParam is not used on this
		// path.
		if (importKey)
		{
			// Import the key from keyFile
			EncryptionKey ekey = null;
			
			PrincipalName principal = null;
			KerberosKey kerbKey = null;
			
			try
			{	
				principal = new PrincipalName(principalNameParam, PrincipalName.KRB_NT_PRINCIPAL);
			}
			catch (KrbException e)
			{
				Debug.out("Exception caught while forming the principal name: " + e.getMessage());
				throw new KerberosException(2, 11, principalNameParam, -1, e);
			}
			
			try
			{
				ekey = EncryptionKey.acquireSecretKeys(principal, keyFile)[0];
	
				// The keytab may give no key version, and then 0 is sent.
				Integer temp = ekey.getKeyVersionNumber();
				kerbKey = new KerberosKey(new KerberosPrincipal(principal.getName()),
										   ekey.getBytes(), ekey.getEType(), (temp == null? 0: temp.intValue()));	
			}
			catch (Exception e)
			{
				Debug.out("Exception caught while acquiring key: " + e.getMessage());
				throw new KerberosException(2, 11, principalNameParam, 207, e);
			}
			
			if(kerbKey == null)
			{
				Debug.out("Key for the principal " + principal + " not available in the file: " + keyFile);
				throw new KerberosException(2, 11, principalNameParam, 207, null);
			}
			
			Debug.out("principal's key obtained from the keytab");
			Debug.out("Algorithm: " + kerbKey.getAlgorithm());
			Debug.out("Key Type: " + kerbKey.getKeyType());
			Debug.out("Key Version: " + kerbKey.getVersionNumber());
			Debug.out("Key Format: " + kerbKey.getFormat());
			Debug.out("Key Length: " + kerbKey.getEncoded().length);
			Debug.out("Principal Name: " + kerbKey.getPrincipal().getName());
			Debug.out("Principal Type: " + kerbKey.getPrincipal().getNameType());
			Debug.out("Realm Name: " + kerbKey.getPrincipal().getRealm());
			
			try
			{
				mySetPrincipalKey = new SetPrincipalKeyRequest (principalNameParam, mFDN, realmNameParam, kerbKey.getEncoded(), kerbKey.getVersionNumber(), kerbKey.getKeyType() );
				response = ldapConn.extendedOperation (	mySetPrincipalKey ); 
			}
			catch ( LDAPException le )
			{
				Debug.out("---Debug--- Get result code " + le.getResultCode());
				Debug.out("---Debug--- LDAPEXception: " + le.getMessage());
				throw new KerberosException(2, 14, principalNameParam, -1, new Exception(le.getMessage()+","));
			} 
			catch (Exception e )
			{
				Debug.out("---Debug--- Exception: " + e.getMessage());
				throw new KerberosException(2, 14, principalNameParam, -1, new Exception(e.getMessage()+","));
			}
				
			// Any reply other than SetPrincipalKeyResponse is treated as a failure.
			if (!(response instanceof SetPrincipalKeyResponse))
		  	{
		 		Debug.out("Unexpected reply from server, while setting the principal key");
                		throw new KerberosException(2, 14, principalNameParam, 46, null);
		  	}
		  	else
                	{
                    		int error = ((SetPrincipalKeyResponse)response).getErrorCode();
                    		
                    		// A nonzero server code is turned into a localized message through
                    		// LDAPExtensionError. Without an entry there, the code is appended to
                    		// the generic message, so code 5 gives the message followed by " 5".
                    		if (error != 0)
                    		{
                        		Debug.out("Error while setting the principal key " + error);
					ldapxErrorMessage += " " + error;

					// Lookup for localized end-user readable string...
					Integer ldapxErr = (Integer)(LDAPExtensionError.ldapxErrors.get(""+error));
					if(ldapxErr != null)
						ldapxErrorMessage = KerberosError.kadmMessage[ldapxErr.intValue()];

 				 	throw new KerberosException(2, 14, mFDN, -1, new Exception(ldapxErrorMessage+","));
	    		}
	    		else
	        		Debug.out("Successfully set the principal with random key");
            		}
		}
		else
		{
			// Create(random key or password) or Reset(random key or password) operations are mixed here...
			boolean isResetKey = false;
			int keyVersion = keyVersionNumberParam;
			Debug.out("-----KeyVersion=====keyVersionNumberParam-----"+keyVersionNumberParam);
			int[] keyTypes = null;
			int[] saltTypes = null;
			String[] saltValues = null;
			// The entry must already have krbPrincipalAux and this exact principal name, escaped
			// for the filter.
			String ldapFilter = "(&(objectClass=krbPrincipalAux)(krbPrincipalName="+escapeFilterValue(principalNameParam)+"))";

			try
			{
				LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, ldapFilter, new String[]{"krbPrincipalName", "krbSecretKey"}, false);

				Debug.out("---Debug--- Check (search) whether \""+mFDN+"\" has krbPrincipalAux, krbPrincipalName is OVER");

		    	if(!searchResults.hasMore())
				{
					// Without a matching principal entry no key is set.
					throw new KerberosException(2, 14, principalNameParam, 1, null);
				}
				else
				{
				 	Debug.out("---Debug--- \""+mFDN+"\" has krbPrincipalAux, krbPrincipalName ");
				 	ArrayList modifyList = new ArrayList();

				 	LDAPEntry entry = searchResults.next();
				 	LDAPAttribute attribute = entry.getAttribute("krbSecretKey");
				 	// A stored key makes this a reset. Its key types, salt types and salts are
				 	// reused when the caller gives none.
				 	if (attribute!=null) //if key exists
			 		{
				  		Debug.out("---Debug---  This operation is set key for an existing principal with a key");
				  		isResetKey = true;

				  		//////////////////
				  		// Read krbSecretKey
				  		/////////////////
				  		byte[][] keys = attribute.getByteValueArray();
						for(int i=0; i<keys.length; i++)
						{
							if(keys[i].length < 20)
								throw new KerberosException(2,
															14,
															mFDN+": "+principalNameParam,
															195,
															null); 

							int principalNameLength = ((keys[i][0]  & 0xff) << 8) +
														   ((keys[i][1] & 0xff) << 0);	

							Debug.out("");
							Debug.out("---Debug--- Length of the principal name read from secret key: "+principalNameLength);

							int noOfKeys = ((keys[i][10] & 0xff) << 8) + 
									   	   ((keys[i][11] & 0xff) << 0);

							Debug.out("---Debug--- Number of keys read from secret key: "+noOfKeys);

							int principalNameOffset	= 12 + (noOfKeys * 8);
							Debug.out("---Debug--- principalNameOffset: "+principalNameOffset);

							String principalNameFromKey = null;
							principalNameFromKey = new String(keys[i], principalNameOffset, principalNameLength);
							Debug.out("---Debug--- principalNameFromKey: "+principalNameFromKey);
				
							if(principalNameFromKey == null)
								throw new KerberosException(2, 14, mFDN+": "+principalNameParam, 1, null);
	
							if(principalNameFromKey.equalsIgnoreCase(principalNameParam))
							{
							 	Debug.out("---Debug--- key is to be set for principal : \""+principalNameParam+"\"");

								Debug.out("---Debug--- Old Key version: "+keyVersion);
								Debug.out("---Debug--- New Key version: "+keyVersion);
						
								// Stored types are decoded only if the caller left key types or
								// salt types empty and the record holds keys.
								if(((keyTypesParam == null) || (saltTypesParam == null)) && (noOfKeys > 0))
			         			{
									//Now, read the encryption/salt types values
									keyTypes = new int[noOfKeys];
			        	   				saltTypes = new int[noOfKeys];
									saltValues = new String[noOfKeys];

									int [] keyLength = new int[noOfKeys];
									int [] saltLength = new int[noOfKeys];
											
									//offset of first key data
									int saltOffset = 12 + (noOfKeys * 8) + principalNameLength;
									Debug.out("---Debug--- First Key Offset: "+saltOffset);
			  
							    		int keyDataIdx = 0;
			            					for(int j=0; j<noOfKeys; j++)
									{
										// Each 8-byte entry holds the key type at bytes 0-1, the
										// key length at 2-3, the salt type at 4-5 and the salt
										// length at 6-7.
										keyDataIdx = 12 + (j * 8);
										Debug.out("---Debug--- keyDataIdx: "+keyDataIdx);

										keyTypes[j] = 0;
										keyTypes[j] = ((keys[i][keyDataIdx] & 0xff)<<8); 
										keyTypes[j] += (keys[i][keyDataIdx+1] & 0xff);
										Debug.out("---Debug--- keyTypes["+j+"]: "+keyTypes[j]);

										keyLength[j] = 0;
										keyLength[j] = ((keys[i][keyDataIdx+2] & 0xff)<<8);
										keyLength[j] += (keys[i][keyDataIdx+3] & 0xff);
										Debug.out("---Debug--- keyLength["+j+"]: "+keyLength[j]);

										saltTypes[j] = 0;
										saltTypes[j] = ((keys[i][keyDataIdx+4] & 0xff)<<8);
										saltTypes[j] += (keys[i][keyDataIdx+5] & 0xff);
										Debug.out("---Debug--- saltTypes["+j+"]: "+saltTypes[j]);

										saltLength[j] = 0;
										saltLength[j] = ((keys[i][keyDataIdx+6] & 0xff)<<8);
										saltLength[j] += (keys[i][keyDataIdx+7] & 0xff);
										Debug.out("---Debug--- saltLength["+j+"]: "+saltLength[j]);

										// The offset skips the key bytes to reach the salt, then
										// skips the salt bytes to reach the next key.
										saltOffset += keyLength[j];
										Debug.out("---Debug--- Salt Offset: "+saltOffset);
										saltValues[j] = new String(keys[i], saltOffset, saltLength[j]); 
										Debug.out("---Debug--- saltValues["+j+"]: "+saltValues[j]);

										saltOffset += saltLength[j];
									}//for
			         			}//if
			    			}
					} //if Block
	  			} 
				else
				{
				 	Debug.out("---Debug---  This operations is set key for a new principal (Create)");
		     		}

		    	} //else
			}
		 	catch(LDAPException le)
		 	{
			  	throw new KerberosException(2, 14, principalNameParam, -1, le);
			} 
			// Only the random-key and password paths continue from here, since a key file was
			// handled above.
			if(randomKey || password != null)
			{
				// Validation for keyType, saltType.....
				boolean [] unSupportedType = null;	// Validation for keyTypesParam, saltTypesParam
				int keyTypesLength = -1;	// Validation for keyTypesParam
				int saltTypesLength = -1;	// Validation for saltTypesParam
			 
		   		// Every requested key type must be in the realm's supported list, or 108 is
		   		// thrown. Defaults and stored types filled in later are not checked.
		   		if(keyTypesParam != null && supportedEncTypes != null){ // Validation for keyTypesParam
						keyTypesLength = keyTypesParam.length;
						unSupportedType = new boolean [keyTypesLength];
		   				for(int i=0;i<keyTypesParam.length;i++){
							unSupportedType[i] = true;
							for (int j=0; j<supportedEncTypes.length; j++){
								 if (keyTypesParam[i] == supportedEncTypes[j]){
									unSupportedType[i] = false;
								}
							}
		   		     		}	
		   		}
				for(int i = 0; ((unSupportedType != null) && (i<unSupportedType.length)); i++){
	   		   		if(unSupportedType[i] == true){
						throw new KerberosException(2, 0, mFDN, 108, null);
   		   		   	}
		   		}
				unSupportedType = null; // Validation for saltTypesParam
		   		// Every requested salt type must be in the realm's supported list, or 109 is
		   		// thrown.
		   		if(saltTypesParam != null && supportedSaltTypes != null){
						saltTypesLength = saltTypesParam.length;
						unSupportedType = new boolean [saltTypesLength];
		   				for(int i=0;i<saltTypesParam.length;i++){
							unSupportedType[i] = true;
							for (int j=0; j<supportedSaltTypes.length;j++){
								if (saltTypesParam[i] == supportedSaltTypes[j]){
									unSupportedType[i] = false;
								}
				     		}
		   		     	}
		   		}
				for(int i = 0; ((unSupportedType != null) && (i<unSupportedType.length));i++){
	   		   		if(unSupportedType[i] == true){
						Debug.out("Inside unsupported salt types.....");
						System.out.println("Unsupported salt type"+ (unSupportedType[i]));
						throw new KerberosException(2, 0, mFDN, 109, null);
		   			}
		   		}
					
				// Without key types, a reset reuses the stored ones. Otherwise the single realm
				// default is used.
				if(keyTypesParam == null){
					Debug.out("---Debug---  (keyTypesParam == null) && isResetKey == "+isResetKey);
					if((isResetKey) && (keyTypes != null)){
			
						keyTypesParam = keyTypes;
			
					}else{
							Debug.out("---Debug--- keytype type is null ... using Default key type.....");
						keyTypesParam = new int []{defaultEncType};
					}
				}
				for(int k=0; k<keyTypesParam.length; k++)
				{
					Debug.out("---Debug---  keyTypesParam["+k+"]: "+keyTypesParam[k]);
				}
				// Without salt types, a reset reuses the stored ones. Otherwise the single realm
				// default is used.
				if(saltTypesParam == null)
				{
					Debug.out("---Debug---  (saltTypesParam == null) && isResetKey == "+isResetKey);
					if((isResetKey) && (saltTypes != null))
					{
						saltTypesParam = saltTypes;
					}
					else{
							Debug.out("---Debug--- Salt type is null ... using Default salt type.....");
						saltTypesParam = new int []{defaultSaltType};
					}
				}
				for(int k=0; k<saltTypesParam.length; k++){
					Debug.out("---Debug---  saltTypesParam["+k+"]: "+saltTypesParam[k]);
				}
				// Each key type needs exactly one salt type, so the two arrays must have the same
				// length.
				if(keyTypesParam.length != saltTypesParam.length)
				{
		      			throw new KerberosException(2, 0, mFDN, 190, null);
	    			}
        
	    			// Without salts, a new principal gets the four-character text "null" for every
	    			// key type, and a reset with stored salts reuses them.
	    			if(salt == null)
	    			{
		 			Debug.out("---Debug---  (salt == null) && isResetKey == "+isResetKey);

					if( (!isResetKey) || (saltValues == null) )
					{
				  		salt = new String[keyTypesParam.length];
						for(int k=0; k<salt.length; k++)
					    		salt[k] = new String("null");
					}
					else
					{
				   		// Use the salt values read from the directory
				   		salt = saltValues;
					}
				}

				for(int k=0; k<salt.length; k++){
					Debug.out("---Debug---  salt["+k+"]: "+salt[k]);
				}

				byte [][] saltData = new byte[salt.length][];
				for(int i=0; i<salt.length; i++)
				{
					// Salts are encoded with the platform default charset.
					saltData[i] = salt[i].getBytes();
		        	}
			
				try
				{	
					// The random-key request carries a single type, and the highest number is
					// chosen. For example, {1, 3, 2} sends 3.
					if (randomKey)
			 		{
						int kType = keyTypesParam[0];
						for(int k=1; k<keyTypesParam.length; k++)
						{
							if(keyTypesParam[k] > kType)
								kType = keyTypesParam[k];
						}
						Debug.out("---Debug--- keyVersion number just before sending the Set principal key request- Random key"+keyVersion);
						mySetPrincipalKey = new SetPrincipalKeyRequest ( principalNameParam, mFDN, realmNameParam, null, keyVersion, kType);
			 		}
			 		else
				 	{
						//if PasswordPolicyRef != null, then validate password
						if(pwdPolicyFDNParam != null)
						{
					  		if (isPwdLessThanMin(ldapConn, pwdPolicyFDNParam,password ))
		    						throw new KerberosException(2, 12, principalNameParam, 229, null);
						}
						Debug.out("---Debug---  principalNameParam: "+principalNameParam);
						Debug.out("---Debug---  mFDN: "+mFDN);
						Debug.out("---Debug---  password: ********");

						// Key types 7 and 16 are both sent as the single key type 16
						int[] kType = null;
						ArrayList aList = new ArrayList();
						boolean isDESPresent = false;

						// Order is kept, and the merged type sits where the first of 7 or 16
						// appears. For example, {7, 3, 16} becomes {16, 3}.
						for(int i=0; i<keyTypesParam.length; i++)
						{
							if(keyTypesParam[i] != 7 &&
							   keyTypesParam[i] != 16)
							{
								aList.add(String.valueOf(keyTypesParam[i]));
							}
							else
							{
								if(!isDESPresent)
								{
									isDESPresent = true;
									aList.add(String.valueOf(16));
								}
							}
						}

						aList.trimToSize();

						Object[] objArr = aList.toArray();
						kType = new int[objArr.length];

						Debug.out("Number of key types: "+kType.length);

						for(int i=0; i<objArr.length; i++)
						{
							kType[i] = Integer.parseInt((String)objArr[i]);
							Debug.out("Key Type - "+i+": "+kType[i]);
						}

						Debug.out("---Debug--- keyVersion number just before sending the Set principal key request- Password"+keyVersion);
						mySetPrincipalKey 	= new SetPrincipalPasswordRequest(principalNameParam, mFDN, realmNameParam, password, keyVersion, kType, saltTypesParam, saltData);	
			  	} // else of if(randomKey)
					response = ldapConn.extendedOperation ( mySetPrincipalKey );
				}
				catch ( LDAPException le ){
				 	Debug.out("---Debug--- Get result code " + le.getResultCode());
					Debug.out("---Debug--- LDAPEXception: " + le.getMessage());
					throw new KerberosException(2, 14, principalNameParam, -1, new Exception(le.getMessage()+","));
				}
				catch ( Exception e )
				{
				 	Debug.out("---Debug--- Exception: " + e.getMessage());
					throw new KerberosException(2, 14, principalNameParam, -1, new Exception(e.getMessage()+","));
				}
	    
				// A password request answers with SetPrincipalPasswordResponse and a random-key
				// request with SetPrincipalKeyResponse. Either is accepted.
				if (!(response instanceof SetPrincipalPasswordResponse))
				{
			  		if (!(response instanceof SetPrincipalKeyResponse))
					{
				 		Debug.out("Unexpected reply from server, while setting the principal key");
				 		throw new KerberosException(2, 14, principalNameParam, 46, null);
					}
					else
					{
				 		int error = ((SetPrincipalKeyResponse)response).getErrorCode();
	
				 		if (error != 0)
				 		{
				    			Debug.out("Error while setting the principal key " + error);
				    			ldapxErrorMessage += " " + error;
	
					    		// Lookup for localized end-user readable string...
					    		Integer ldapxErr = (Integer) (LDAPExtensionError.ldapxErrors.get ("" + error));
					    		if (ldapxErr != null) 
								ldapxErrorMessage = KerberosError.kadmMessage[ldapxErr.intValue()];
	
				    			throw new KerberosException(2, 14, mFDN, -1, new Exception(ldapxErrorMessage+","));
			   		}
					else
				    		Debug.out("Successfully set the principal with random key");
					}
		  		}
				else
				{
			 		int error = ((SetPrincipalPasswordResponse)response).getErrorCode();

			 		if (error != 0)
			 		{
			    			Debug.out("Error while setting the principal key " + error);
			    			ldapxErrorMessage += " " + error;
		
						// Lookup for localized end-user readable string...
						Integer ldapxErr = (Integer) (LDAPExtensionError.ldapxErrors.get ("" + error));
						if (ldapxErr != null) 
							ldapxErrorMessage = KerberosError.kadmMessage[ldapxErr.intValue()];
	
		    				throw new KerberosException(2, 14, mFDN, -1, new Exception(ldapxErrorMessage+","));
			   	}
			 	else
			    		Debug.out("Successfully set the principal key with the password");
			 }
		      } // if(randomKey == true || password != null)
	      	} // else of import key
	      Debug.out("---Debug--- Exiting Principal.setPrincipalKey(String, String.....)...");
    } // setPrincipal method

   ///////////////////////////////////////////////////////////////
   
	/**	
	 * Gets the key information for the given principal.
	 * @param principalNameParam The name of the principal whose key information is sought.
	 * @param realmNameParam The name of the realm to whom the given principal belongs to.
	 * @return Returns an object of type <code>PrincipalKeyInformation</code> containing the
	 * key information corresponding to the given principal.
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */

	public PrincipalKeyInformation getPrincipalKeyInformation(String principalNameParam, String realmNameParam) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.getPrincipalKeyInformation(String, String)...");
		PrincipalKeyInformation keyInfo = null;
		// Resolves the realm the same way create does.
		if (principalNameParam==null || principalNameParam.equalsIgnoreCase(""))
		{
			Debug.out("---Debug--- principalNameParam is null");
			throw new KerberosException(2, 9, principalNameParam, 130, null);
		}
		// Resolve realm if required
		if (principalNameParam.indexOf('@') ==-1)
		{
			if (realmNameParam==null || realmNameParam.equalsIgnoreCase(""))
				throw new KerberosException(2, 9, realmNameParam, 189, null);
			else
				// Construct the principal name...
				principalNameParam+="@"+realmNameParam;
		}
		else if (realmNameParam==null || realmNameParam.equalsIgnoreCase(""))
		{
			realmNameParam = principalNameParam.substring(principalNameParam.indexOf('@')+1, principalNameParam.length());
		}
		
		Debug.out("---Debug--- Principal Name: " + principalNameParam);
		Debug.out("---Debug--- Realm Name: " + realmNameParam);
		int keyVersion 		= 0;
		long lastChanged	= 0;
		int mKeyVersion 	= 0;
		
		int[] keyTypes = null; 
		int[] saltTypes = null;   
		
		// The filter value is escaped so that characters in the name cannot change the search.
		String ldapFilter = "(&(objectClass=krbPrincipalAux)(krbPrincipalName="+escapeFilterValue(principalNameParam)+"))";

		try
		{
			LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, ldapFilter, new String[]{"krbPrincipalName", "krbSecretKey"}, false);

			Debug.out("---Debug--- Check (search) whether \""+mFDN+"\" has krbPrincipalAux, krbPrincipalName is OVER");

		    	if(!searchResults.hasMore())
			{
				throw new KerberosException(2, 9, principalNameParam, 1, null);
			}
			else
			{
				Debug.out("---Debug--- \""+mFDN+"\" has krbPrincipalAux, krbPrincipalName ");
				
				LDAPEntry entry = searchResults.next();
				LDAPAttribute attribute = entry.getAttribute("krbSecretKey");
				 	
				// A principal that exists but has no key gives 206. So does one with no matching
				// key record.
				if (attribute!=null) //if key exists
			 	{
				  	Debug.out("---Debug---  This operation is set key for an existing principal with a key");
				  	
					byte[][] keys = attribute.getByteValueArray();
					for(int i=0; i<keys.length; i++)
					{
						if(keys[i].length < 20)
							throw new KerberosException(	2,
															9,
															mFDN + ": " + principalNameParam,
															195,
															null); 

						int principalNameLength = 	((keys[i][0]  & 0xff) << 8) +
												   ((keys[i][1] & 0xff) << 0);	

						Debug.out("");
						Debug.out("---Debug--- Length of the principal name read from secret key: "+principalNameLength);

						int noOfKeys = ((keys[i][10] & 0xff) << 8) + 
									   ((keys[i][11] & 0xff) << 0);

						Debug.out("---Debug--- Number of keys read from secret key: "+noOfKeys);

						int principalNameOffset	= 12 + (noOfKeys * 8);
						Debug.out("---Debug--- principalNameOffset: "+principalNameOffset);

						String principalNameFromKey = null;
						principalNameFromKey = new String(keys[i], principalNameOffset, principalNameLength);
						Debug.out("---Debug--- principalNameFromKey: "+principalNameFromKey);
			
						if(principalNameFromKey == null)
							throw new KerberosException(2, 9, mFDN+": "+principalNameParam, 1, null);

						if(principalNameFromKey.equalsIgnoreCase(principalNameParam))
						{
				 			Debug.out("---Debug--- key is to be set for principal : \""+principalNameParam+"\"");

							// Bytes 2-3 hold the key version, bytes 4-5 the master key version
							keyVersion += ((keys[i][2] & 0xff) << 8);
							keyVersion += ((keys[i][3] & 0xff) << 0);
							mKeyVersion += ((keys[i][4] & 0xff) << 8);
							mKeyVersion += ((keys[i][5] & 0xff) << 0);
							
							Debug.out("---Debug--- no Of Keys: "+noOfKeys);
							Debug.out("---Debug--- Key version: "+keyVersion);
							Debug.out("---Debug--- Master Key version: "+mKeyVersion);

							if(noOfKeys > 0)
			         			{
								//Now, read the encryption/salt types values
								keyTypes = new int[noOfKeys];
			        	   			saltTypes = new int[noOfKeys];
			  
						    	int keyDataIdx = 0;
								for(int j=0; j<noOfKeys; j++)
								{
									keyDataIdx = 12 + (j * 8); 

									keyTypes[j] = ((keys[i][keyDataIdx] & 0xff)<<8); 
									keyTypes[j] += (keys[i][keyDataIdx+1] & 0xff);
									Debug.out("---Debug--- keyTypes["+j+"]: "+keyTypes[j]);

									saltTypes[j] = ((keys[i][keyDataIdx+4] & 0xff)<<8);
									saltTypes[j] += (keys[i][keyDataIdx+5] & 0xff);
									Debug.out("---Debug--- saltTypes["+j+"]: "+saltTypes[j]);
								}
							}
							// lastChanged is never assigned, so the returned object always carries
							// 0 for it.
							keyInfo = new PrincipalKeyInformation(noOfKeys, mKeyVersion, keyVersion, lastChanged, keyTypes, saltTypes);
							// Only the first record whose embedded name matches, ignoring case, is
							// reported.
							break;
						} 
					}
				}
				else
				{
					throw new KerberosException(2, 9, principalNameParam, 206, null);
		     		}
		    	}
		}
		catch(LDAPException le)
		{
			throw new KerberosException(2, 9, principalNameParam, -1, le);
		} 

		// No key record matched the principal name.
		if(keyInfo == null)
			throw new KerberosException(2, 9, principalNameParam, 206, null);
				
		Debug.out("---Debug--- Exiting Principal.getPrincipalKeyInformation(String, String)...");
		return keyInfo;
	}
	
	///////////////////////////////////////////////////////////////

	private String readRealmLocation()
	{
		// The realm container is found through the fixed cn=Security object.
		String securityObjectFDN = "cn=Security";
		boolean hasContainerRefAux = false;
		
		LDAPEntry objectEntry = null;
		LDAPAttribute attribute = null;

		try
		{
			objectEntry = ldapConn.read(securityObjectFDN, new String[] { "objectclass" });
			attribute = objectEntry.getAttribute("objectclass"); 
		}
		catch (LDAPException le)
		{
			Debug.out("readRealmLocation::Exception on Line 2712 ...."+le.getMessage());
		}

		String[] objectClasses = (attribute == null) ? new String[0] : attribute.getStringValueArray();

		hasContainerRefAux = false;

		for(int i=0; i<objectClasses.length; i++)
		{
			if(objectClasses[i].equalsIgnoreCase("krbContainerRefAux"))
			{
				hasContainerRefAux = true;
				Debug.out("---Debug--- hasContainerRefAux: "+hasContainerRefAux);
				break;
			}
		}

		// krbContainerReference is assumed to be present on the cn=Security container....
		String krbContainerFDN = null;

		if(hasContainerRefAux)
		{
			try
			{
				objectEntry = ldapConn.read(securityObjectFDN, new String[] { "krbContainerReference" });
				attribute = objectEntry.getAttribute("krbContainerReference"); 
			}
			catch (LDAPException le)
			{
				Debug.out("readRealmLocation::Exception on Line 2739 ...."+le.getMessage());
			}

			// Without a krbContainerReference value, the default cn=Kerberos,cn=Security is used.
			if (attribute != null)
			{
				Debug.out("readRealmLocation::-----attribute----->"+attribute.toString());
				krbContainerFDN	= attribute.getStringValue();
			}
			else
				krbContainerFDN	= "cn=Kerberos,"+ securityObjectFDN;
		}
		else
			// Otherwise, we form a default FDN...
			krbContainerFDN	= "cn=Kerberos,"+ securityObjectFDN;
		return krbContainerFDN;
	}


	/**
	 * Reads various realm specific attributes of the given realm and caches them
	 * in this object.
	 * @param realmNameParam Name of the realm whose properties are sought.  
	 * @exception KerberosException This exception is thrown if any parsing error
	 * happens during the process of messages to/ received from the client or
	 * other LDAP specific operations.
	 */
	private void readRealmAttributes(String realmNameParam) throws KerberosException
	{
		Debug.out("---Debug--- Entering Principal.readRealmAttributes(String)...");

		Realm realm = null;

		// A null realm is refused before the directory is read.
		if(realmNameParam == null)
		{
			Debug.out("---Debug--- Realm Name is null");
			throw new KerberosException(2, 0, mFDN, 189, null);
		}
		
		String realmLocation = readRealmLocation();
		
		realm = new Realm(ldapConn, realmNameParam, realmLocation, true);

		// Read supported encryption types from the realm...
		this.supportedEncTypes = realm.getSupportedEncTypes(true);

		// A realm without its own lists falls back to the library-wide supported types.
		if(this.supportedEncTypes == null)
			this.supportedEncTypes = KerberosConstants.KRB_SUPPORTED_ENCRYPTION_TYPES_INT;

		if(Debug.debug)
		{
			for(int i=0; i<this.supportedEncTypes.length; i++)
				Debug.out("---Debug--- supportedEncTypes["+i+"]: "+supportedEncTypes[i]);
		}

		// Read supported salt types from the realm...
		this.supportedSaltTypes = realm.getSupportedSaltTypes(true);

		if(this.supportedSaltTypes == null)
			this.supportedSaltTypes = KerberosConstants.KRB_SUPPORTED_SALT_TYPES_INT;

		if(Debug.debug)
		{
			for(int i=0; i<this.supportedSaltTypes.length; i++)
				Debug.out("---Debug--- supportedSaltTypes["+i+"]: "+supportedSaltTypes[i]);
		}

		// Read the default encryption type....
		defaultEncType = realm.getDefaultEncType(true);
		
		// -1 means the realm set no default.
		if(defaultEncType == -1)
			defaultEncType = 16;
		
		Debug.out("---Debug--- defaultEncType: "+defaultEncType);
		
		// Read the default salt type....
		defaultSaltType = realm.getDefaultSaltType(true);
		
		if(defaultSaltType == -1)
			defaultSaltType = 0;

		Debug.out("---Debug--- defaultSaltType: "+defaultSaltType);
		
		// Read the subtree and search scope of the realm....
		subTree = realm.getSubTree(true);
		
		// A null subtree becomes "". create treats "" as no subtree restriction and searches from
		// the root.
		if(subTree == null)
			subTree = "";
		Debug.out("---Debug--- subTree: "+subTree);
		
		searchScope = realm.getSearchScope(true);
		
		// A realm without a scope is searched with SCOPE_SUB.
		if(searchScope == -1)
			searchScope = LDAPConnection.SCOPE_SUB;
		Debug.out("---Debug--- searchScope: "+searchScope);
		
		// upOnRealm is only ever set to true here and is never cleared on this object.
		if(realm.getUpEnabled(true))
			upOnRealm = true;
		Debug.out("---Debug--- upOnRealm: "+upOnRealm);
		
		Debug.out("---Debug--- Exiting Principal.readRealmAttributes(String)...");
	}

	/**
	 * Reads the count and writes back one more, so 3 is stored as "4". A failure is only logged,
	 * and the caller is not told.
	 */
	public void incrementPwdPolicyRefCount(LDAPConnection ldapConn, String pwdPolicyFDN)
	{
	
		try
		{
   			PasswordPolicy pwdPolicy = new PasswordPolicy(ldapConn, pwdPolicyFDN, true);

   			Hashtable attrs = new Hashtable();
   			int pwdPolicyRefCount = pwdPolicy.getPwdPolicyRefCount(true);
   
   			Debug.out("---Debug---  policyRefCount----after reading from the policy object----->"+pwdPolicyRefCount);
   			pwdPolicyRefCount++;

  	 		Integer RefCount = new Integer(pwdPolicyRefCount);
   			attrs.put("krbPwdPolicyRefCount", RefCount.toString());
   			Debug.out("---Debug---  policyRefCount----after setting into the policyObject----->"+RefCount.toString());

   		 	pwdPolicy.modify(attrs);
		}
		catch(KerberosException ke)
		{
		 	Debug.out("---Debug--- could not increment policyRefCount");
		}
	}

	/**
	 * If the policy cannot be read, the minimum stays -1 and no password counts as too short. With
	 * a minimum of 8, a 6-character password returns true.
	 */
	public boolean isPwdLessThanMin(LDAPConnection ldapConn, String pwdPolicyFDN, String password)
	{
		int pwdMinLength = -1;
		Debug.out("---Debug---Enter isPwdLessThanMin--------------");

		try
		{
		 	PasswordPolicy pwdPolicy = new PasswordPolicy(ldapConn, pwdPolicyFDN, true);  
		 	pwdMinLength = pwdPolicy.getPwdMinLength(true);
			Debug.out("---Debug---pwdMinLength--------------"+pwdMinLength);
		}
		catch(KerberosException ke)
		{
		 	Debug.out("---Debug--- could not read the password min length");
		}
	  	Debug.out("---Debug---pwdlength--------------"+password.length());
		
		if(password.length() < pwdMinLength)
		{
			Debug.out("---Debug---oh ho! password is too short.....");
			return true;
		}
		return false;
	}

	/**
	 * Reads the count and writes back one less with no lower bound, so a stored 0 becomes -1. A
	 * failure is only logged.
	 */
	public void decrementPwdPolicyRefCount(LDAPConnection ldapConn, String pwdPolicyFDN)
	{
		Debug.out("---Debug---Enter decrementPwdPolicyRefCount--------------");
		try

		{
   			PasswordPolicy pwdPolicy = new PasswordPolicy(ldapConn, pwdPolicyFDN, true);
   			Hashtable attrs = new Hashtable();

			int pwdPolicyRefCount = pwdPolicy.getPwdPolicyRefCount(true);
   			Debug.out("---Debug---Enter decrementPwdPolicyRefCount--------pwdPolicyRefCount before decrement------"+pwdPolicyRefCount);

   			attrs.put("krbPwdPolicyRefCount", new Integer(--pwdPolicyRefCount).toString());
   			Debug.out("---Debug---Enter decrementPwdPolicyRefCount-->pwdPolicyRefCount--------------"+pwdPolicyRefCount);

   			pwdPolicy.modify(attrs);
		}
		catch(KerberosException ke)
		{
		 	Debug.out("---Debug--- could not decrement policyRefCount");
		}
	}

	// Escapes the characters that have a special meaning in an LDAP search filter value.
	private static String escapeFilterValue(String value)
	{
		// Escapes the characters that are special in LDAP filter values, as the LDAP string filter
		// rules require. "a(b)" becomes "a\28b\29". Other characters pass unchanged.
		StringBuffer escaped = new StringBuffer();
		for(int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}

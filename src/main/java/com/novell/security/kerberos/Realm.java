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
import com.novell.security.kerberos.ldapextension.SetMasterKeyRequest;
import com.novell.security.kerberos.ldapextension.SetMasterKeyResponse;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Provides methods to create, delete, modify and read Realm entries.
 *
 *<p>Realm houses the Kerberos principals and references the Kerberos services
 * (KDC service, Admin service and the Password Service) and the LDAP servers
 * serving the Kerberos service.</p>
 *
 * @see KerberosBase
 * @see KDCService
 * @see PasswordService
 * @see AdminService
 */
public class Realm extends KerberosBase {

    /**
     * The container to store users and principal objects, if needed. Either
     * dn of the user container object or the user container object for which 
     * the user belongs.*/
    private String subTree = null; 
    /**
     * When subtree is specified, this attribute specifies
     * the scope of the search performed under the sub tree.
     * <ul>
     * <li>LDAPConnection.SCOPE_ONE - Search the entries immediately below the base object.
     * <li>LDAPConnection.SCOPE_SUB - Search the base object and all entries within its subtree.
     * </ul>
     */
    private int searchScope = -1;

    /**
     * Enable or disable User Principal
     */
    private boolean upEnabled = false;
    /**
     * Array of supported encryption types
     */
    private int[] supportedEncTypes = null;
    /**
     * The default encryption type of this realm
     */
    private int defaultEncTypeInt = -1;
    /**
     * Array containing the supported salt types
     */
    private int[] supportedSaltTypes = null;
    /**
     * The default salt type of this realm
     */
    private int defaultSaltType = -1;
    /**
     * A distinguished name string identifying the  password policies that
     * this realm will use.            
     */
    private String defaultPolicy = null;
    /**
     *  krbLdapServers attribute
     * @see #getLdapServers
     */
    private String[] ldapServers = null;
    /**
     *  krbKdcServers attribute
     * @see #getKdcServers
     */
    private String[] kdcServers = null;
    /**
     *  krbPwdServers attribute
     * @see #getPasswordServers
     */
    private String[] passwordServers = null;
    /**
     *  krbAdmServers attribute
     * @see #getAdminServers
     */
    private String[] adminServers = null;
    /**
     * Holds whatever isKrbContainerRefAux last read.
     */
    LDAPEntry objectEntry = null;
    String realmParentContainer=null;
    /**
     * Default Ticket flags for this realm
     */
    private int ticketFlags = -1; 
    /**
     * Max ticket life of TGT's 
     */
    private int maxTicketLife = -1; 
    /**
     * Max renewable ticket life 
     */
    private int maxRenewableAge = -1; 
	
    /**
     * Set true only by a complete readRealmContainerValues. All getters check it.
     */
    public boolean isCacheValid = false;

    /**
     * Constructs a Realm object using the specified connection and realm name.
     * The Realm entry is located under "cn=Kerberos,cn=Security".
     */
    public Realm(LDAPConnection lc, String realmName) throws KerberosException {
        // For realm EXAMPLE.COM the entry is cn=EXAMPLE.COM,cn=Kerberos,cn=Security.
        super(lc, realmName, "cn=" + realmName + ",cn=Kerberos,cn=Security");
      Debug.out( "Constructor....realmName"+realmName);
    }
    
    /**
     * Constructs a Realm object using the specified connection, realm name and
     * the FDN of the parent container of the Realm entry.
     */
    public Realm(LDAPConnection lc, String realmName, String realmParentFDNString) throws KerberosException {
        // For realm EXAMPLE.COM under o=org the entry is cn=EXAMPLE.COM,o=org.
        super(lc, realmName, "cn=" + realmName + "," + realmParentFDNString);
    }

    /** returns true if the current security object class has krbContainerRefAux
    present in it. */
    private boolean isKrbContainerRefAux() throws KerberosException{
	String[] objectClasses;
	LDAPAttribute attribute;
	boolean isContainerRefAux = false;
	try{
	    String sasSecurityContainer="cn=Security";
	    // Each call overwrites the objectEntry field with the cn=Security entry.
	    objectEntry = ldapConn.read( sasSecurityContainer,new String[]{"objectclass"} );	
	    attribute = objectEntry.getAttribute("objectclass");
	    objectClasses = attribute.getStringValueArray();
	    for(int i=0; i<objectClasses.length;i++) {
		if(objectClasses[i].equalsIgnoreCase("krbContainerRefAux")) {
		    isContainerRefAux =  true;
		    Debug.out("---Debug--- hasContainerRefAux: "+ isContainerRefAux);
		    return isContainerRefAux;
		}
	    }
	} catch(LDAPException  lpe){
	}
	// Reached when the class is absent or cn=Security couldn't be read. Both cases give false, and
	// the caller then tries to add the class.
	return isContainerRefAux;
    }
            
    /** This method will take care of adding the krbContainerReferenceAux
    to the default Security object class and also store the container 
    name in it.
    */
    private void storeKrbContainerReference(String realmFDNString) throws KerberosException {
	LDAPModification[] modifySecurityObject = null;
	boolean hasContainerRefAux = isKrbContainerRefAux();
	String sasSecurityObjectFDN = null;
	String krbContainerFDN = null;
	sasSecurityObjectFDN = "cn=Security";
	// When cn=Security already has the auxiliary class, only the reference is replaced.
	if(hasContainerRefAux) {
	    modifySecurityObject = new LDAPModification[1];
	    modifySecurityObject[0] = new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbContainerReference", realmFDNString));
	} else {
	    Debug.out("storeKrbContainerReference::-----------realmFDNString"+realmFDNString);
	    // The class and the reference go in one modify request, so cn=Security gains the attribute
	    // and its class together. LDAP applies all changes of one modify or none.
	    modifySecurityObject = new LDAPModification[2];
	    // This is the class isKrbContainerRefAux checks for, which krbContainerReference needs.
	    modifySecurityObject[0] = new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass", KerberosConstants.KRB_OBJECT_CLASS_NAME[11]));
	    modifySecurityObject[1] = new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbContainerReference", realmFDNString));
	}

	try {
	    ldapConn.modify (sasSecurityObjectFDN ,modifySecurityObject);
	} catch (LDAPException le) {
	    // Any directory failure is reported against this realm's FDN.
	    throw new KerberosException(8, 1, mFDN, -1, le); 
	} // end of catch
    } // end of storeKrbContainerReference
    
    /**
     * With readValues true the entry is read at once, so a realm that can't be read makes the
     * constructor throw.
     */
    public Realm(LDAPConnection lc, String realmName,  boolean readValues) throws KerberosException {
        super(lc, realmName, "cn=" + realmName + ",cn=Kerberos,cn=Security");
        if(readValues) {
            readRealmContainerValues();
        }
    }
    
    public Realm(LDAPConnection lc, String realmName, String realmAddr, boolean readValues) throws KerberosException {
        super(lc, realmName, "cn=" + realmName + "," + realmAddr);
        if(readValues) {
            readRealmContainerValues();
        }
    }
    /**
     * Reads all the attributes (except password related attributes) 
     * from this Realm container
     */
    private void readRealmContainerValues() throws KerberosException {
        Debug.out( "---Debug--- Entering Realm.readRealmContainerValues()...");
        Debug.out( "---Debug--- mFDN to Read...."+mFDN);
        try {
            LDAPEntry realmEntry = ldapConn.read(mFDN );
            Debug.out( "---Debug--- After reading the mFDN via ldap connection");
            LDAPAttribute attr;
            // A missing krbSubTree becomes an empty base, and a missing scope becomes SCOPE_SUB.
            // delete() searches with these values.
            if((attr = realmEntry.getAttribute("krbSubTree")) != null) {
                subTree = new String(attr.getStringValue());
            } else {
                subTree = "";
            }
            
            if((attr = realmEntry.getAttribute("krbSearchScope")) != null) {
                // A non-numeric value throws NumberFormatException out of this method rather than
                // a KerberosException, and isCacheValid stays as it was.
                searchScope = Integer.parseInt(attr.getStringValue());
            } else {
                searchScope = LDAPConnection.SCOPE_SUB;
            }
            
            // Only "true", in any case, sets upEnabled. Any other value clears it.
            if((attr = realmEntry.getAttribute("krbUPEnabled")) != null) {
                upEnabled = attr.getStringValue().equalsIgnoreCase("true");
            }
            
            // An absent attribute leaves its field at the previous value, which is -1 or null
            // before the first read.
            if((attr = realmEntry.getAttribute("krbSupportedEncTypes")) != null) {
                String[] value = attr.getStringValueArray();
                supportedEncTypes = new int[value.length];
                for(int i = 0; i < value.length; i++)
                    supportedEncTypes[i] = Integer.parseInt(value[i]);
            }
            
            if((attr = realmEntry.getAttribute("krbSupportedSaltTypes")) != null) {
                String[] value = attr.getStringValueArray();
                supportedSaltTypes = new int[value.length];
                for(int i = 0; i < value.length; i++) {
                    supportedSaltTypes[i] = Integer.parseInt(value[i]);
                }
            }
            
            if((attr = realmEntry.getAttribute("krbDefaultEncType")) != null) {
                defaultEncTypeInt = Integer.parseInt(attr.getStringValue());
            }
            
            if((attr = realmEntry.getAttribute("krbDefaultSaltType")) != null) {
                defaultSaltType = Integer.parseInt(attr.getStringValue());
            }			
            
            if((attr = realmEntry.getAttribute("krbPolicyReference")) != null) {
                defaultPolicy = attr.getStringValue();
            }
            
            if((attr = realmEntry.getAttribute("krbLdapServers")) != null) {
                ldapServers = attr.getStringValueArray();
            }
            
            if((attr = realmEntry.getAttribute("krbKdcServers")) != null) {
                kdcServers = attr.getStringValueArray();
            }
            
            if((attr = realmEntry.getAttribute("krbPwdServers")) != null) {
                passwordServers = attr.getStringValueArray();
            }
            
            if((attr = realmEntry.getAttribute("krbAdmServers")) != null) {
                adminServers = attr.getStringValueArray();
            }
            
            if((attr = realmEntry.getAttribute("krbTicketFlags")) != null) {
                ticketFlags = Integer.parseInt(attr.getStringValue());
            }
            
            if((attr = realmEntry.getAttribute("krbMaxTicketLife")) != null) {
                maxTicketLife = Integer.parseInt(attr.getStringValue());
            }
            
            if((attr = realmEntry.getAttribute("krbMaxRenewableAge")) != null) {
                maxRenewableAge = Integer.parseInt(attr.getStringValue());
            }
            
            // Set only after every value has parsed, so a failed read leaves the cache flag
            // unchanged.
            isCacheValid = true;
        }  catch (LDAPException le) {
            throw new KerberosException(1, 9, mFDN, -1, le); 
        }
        Debug.out( "---Debug--- Exiting Realm.readRealmContainerValues()...");
    }
    
    /**
     * Returns krbSubTree attribute value from Realm.
     * @see #readRealmContainerValues
     */
    public String getSubTree(boolean isCacheOK) throws KerberosException {
        // Rereads from the directory when nothing is cached yet or the caller passes false. With
        // true, values come from the last read, which may predate a later modify().
        if(!isCacheValid || !isCacheOK )
            readRealmContainerValues();
        return subTree;
    }
    
    /**
     * Returns krbSearchScope attribute value from Realm.
     * @see #readRealmContainerValues
     */
    public int getSearchScope(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK)
            readRealmContainerValues();
        
        return searchScope;
    }
    
    /**
     * Returns krbUPEnabled attribute value from Realm.
     * @see #readRealmContainerValues
     */
    public boolean getUpEnabled(boolean isCacheOK) throws KerberosException{
        if(!isCacheValid || !isCacheOK) {
            readRealmContainerValues();
        }
        return upEnabled;
    }
    
    /**
     * Returns krbSupportedSaltTypes attribute value from Realm.
     * @see #readRealmContainerValues
     */
    public int[] getSupportedSaltTypes(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK)
            readRealmContainerValues();
        return supportedSaltTypes;
    }
    
    /**
     * Returns default encryption type attribute from RealmContainer
     * @see #readRealmContainerValues
     */
    public int getDefaultEncType(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK) {
            readRealmContainerValues();
        }
        return defaultEncTypeInt;
    }
    
    /**
     * Returns  supported encryption types from RealmContainer
     * @see #readRealmContainerValues
     */
    public int[] getSupportedEncTypes(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK) {
            readRealmContainerValues();
        }
        return supportedEncTypes;
    }
    
    /**
     * Returns default salt type attribute from RealmContainer
     * @see #readRealmContainerValues
     */
    public int getDefaultSaltType(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK) {
            readRealmContainerValues();
        }
        return defaultSaltType;
    }
    
    /**
     * Returns default policy reference set in this Realm
     */
    public String getDefaultPolicy(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK) {
            readRealmContainerValues();
        }
        return defaultPolicy;
    }
    
    /**
     * Returns krbLdapServers attribute from Realm
     * @see #readRealmContainerValues
     */
    public String[] getLdapServers(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK){
            readRealmContainerValues();
        }
        return ldapServers;
    }
    
    /**
     * Returns krbKdcServers attribute from Realm
     * @see #readRealmContainerValues
     */
    public String[] getKdcServers(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK){
            readRealmContainerValues();
        }
        return kdcServers;
    }
    
    /**
     * Returns krbPwdServers attribute from Realm
     * @see #readRealmContainerValues
     */
    public String[] getPasswordServers(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK){
            readRealmContainerValues();
        }
        return passwordServers;
    }
    
    /**
     * Returns krbAdmServers attribute from Realm
     * @see #readRealmContainerValues
     */
    public String[] getAdminServers(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK)
            readRealmContainerValues();
        return adminServers;
    }
    
    /**
     * Returns ticket flags set in this realm container
     * @see #readRealmContainerValues
     */
    public int getTicketFlags(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK)
            readRealmContainerValues();
        return ticketFlags;
    }
    
    /**
     * Returns max ticket life set on this realm.
     * @see #readRealmContainerValues
     */
    public int getMaxTicketLife(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK){
            readRealmContainerValues();
        }
        return maxTicketLife;
    }
    
    /**
     * Returns max renewable age set on this realm.
     * @see #readRealmContainerValues
     */
    public int getMaxRenewableAge(boolean isCacheOK) throws KerberosException {
        if(!isCacheValid || !isCacheOK){
            readRealmContainerValues();
        }
        return maxRenewableAge;
    }	

    /**
     * Creates the realm with the specified list of attributes.
     * The below are the hashtable keys and their values.
     * <ul>
     * <li>realmContainer - Realm Container
     * <li>krbSubTree - Sub Tree
     * <li>krbSearchScope - Search Scope
     * <li>krbUPEnabled - enable UP
     * <li>krbSupportedEncTypes - supported encryption types (ArrayList of strings)
     * <li>krbDefaultEncType - default encryption type
     * <li>krbSupportedSaltTypes - supported salt types (ArrayList of strings)
     * <li>krbDefaultSaltType - default salt types
     * <li>krbPolicyReference - policy reference
     * <li>krbLdapServers - LDAP servers (ArrayList of strings)
     * <li>krbKdcServers - KDC servers (ArrayList of strings)
     * <li>krbPwdServers - password servers (ArrayList of strings)
     * <li>krbAdmServers - admin servers (ArrayList of strings)
     * <li>krbTicketFlags - ticket flags
     * <li>krbMaxTicketLife - max ticket life
     * <li>krbMaxRenewableAge - max renewable age
     * <li>masterPassword - master password
     * <li>masterRandomKey - use a random master key
     * <li>masterKeyType - encryption type of the master key
     * <li>createPrincipals - option to create default krbPrincipals or not
     * </ul>
     * <p>Numeric values are given as strings, e.g. Integer.toString(value).</p>
     * @exception KerberosException if any Kerberos specific error occurs.
     * @see KerberosError
     */
    public void create( Hashtable attributes) throws KerberosException {
    	
        String realmContainerVal = null;
        String subTreeVal = null;
        String searchScopeVal = null;
        String upEnabledVal = null;
        String[] supportedEncTypesVal = null;
        String defaultEncTypeVal = null;
        String[] supportedSaltTypesVal = null;
        String defaultSaltTypeVal = null;
        String defaultPolicyVal = null;
        String[] ldapServersVal = null;
        String[] kdcServersVal = null;
        String[] passwordServersVal = null;
        String[] adminServersVal = null;
        String ticketFlagsVal = null;
        String maxTicketLifeVal = null;
        String maxRenewableAgeVal = null;
        String masterPassword = null;
	String masterRandomKey = null;
        String masterKeyType = null;
	boolean createPrincipals = true;

    	ArrayList arrList = null;

    	Debug.out( "Hastable: "+attributes.keySet().toString());

    	// Get the values from the hashtable
    	realmContainerVal = (String)  attributes.get("realmContainer");
    	// Values must be Strings, or ArrayLists of Strings for the list keys. Any other type fails
    	// the cast with ClassCastException.
    	subTreeVal = (String) attributes.get("krbSubTree");
    	searchScopeVal = (String) attributes.get("krbSearchScope");
    	upEnabledVal = (String) attributes.get("krbUPEnabled");

    	//Get Supported encryption types
    	if ((arrList = (ArrayList) attributes.get("krbSupportedEncTypes"))  != null)  {
		  Debug.out( "Size of supp enc types list: "+arrList.size());
		  supportedEncTypesVal = (String[]) arrList.toArray(new String[0]);
		  Debug.out( "Length of supp enc types array: "+supportedEncTypesVal.length);
    	}

    	//Get Default Encryption Type
    	defaultEncTypeVal = (String) attributes.get("krbDefaultEncType");

    	//Get Supported Salt Types
    	if ((arrList = (ArrayList) attributes.get("krbSupportedSaltTypes")) != null) {
	    supportedSaltTypesVal = (String[]) arrList.toArray(new String[0]);	
    	}

    	//Get Default Salt Type
    	defaultSaltTypeVal = (String) attributes.get("krbDefaultSaltType");

    	//Get Default Policy
	defaultPolicyVal = (String)  attributes.get("krbPolicyReference");

    	//Get LDAPServers
    	if ((arrList = (ArrayList) attributes.get("krbLdapServers")) != null) {
		ldapServersVal = (String[]) arrList.toArray(new String[0]);
    	}
  
    	//Get KDC Servers
    	if ((arrList = (ArrayList) attributes.get("krbKdcServers")) != null) {
    		kdcServersVal = (String[]) arrList.toArray(new String[0]);
    	}	

    	//Get krbPwdServers
    	if ((arrList = (ArrayList) attributes.get("krbPwdServers")) != null) {
    		passwordServersVal = (String[]) arrList.toArray(new String[0]);
    	}

    	//Get krbAdmServers
    	if ((arrList = (ArrayList) attributes.get("krbAdmServers")) != null) {
    		adminServersVal = (String[]) arrList.toArray(new String[0]);
    	}

	// Remaining values
    	ticketFlagsVal = (String) attributes.get("krbTicketFlags");
    	maxTicketLifeVal = (String) attributes.get("krbMaxTicketLife");
    	maxRenewableAgeVal = (String) attributes.get("krbMaxRenewableAge");
	masterPassword = (String) attributes.get("masterPassword"); 

	masterRandomKey = (String) attributes.get("masterRandomKey");

    	masterKeyType = (String) attributes.get("masterKeyType");

	// Whether the default principals are to be created. This is optional.
	String cPrincs = null;
	// Only the string "false", in any case, turns off the default principals. An absent key or any
	// other value keeps them.
	if((cPrincs = (String) attributes.get("createPrincipals")) != null) {
	    if(cPrincs.equalsIgnoreCase("false")) {
	       createPrincipals = false;
	    }
	}

	// A master password and a random master key can't both be given.
	if((masterPassword != null) && (masterRandomKey != null)) {
	    throw new KerberosException(1, 0, mFDN, 105, null);	    
	}
	// Exactly one of the three create calls runs: with a password, with a random key, or with
	// neither. masterKeyType reaches the key request only in the first two. The random-key call
	// builds its request with a null password.
	if(masterPassword != null) {
	    // Call the actual overloaded create method
            create(realmContainerVal,
                subTreeVal,
                searchScopeVal,
                masterPassword,
                masterKeyType,
		true,
                upEnabledVal,
                supportedEncTypesVal,
                defaultEncTypeVal,
                supportedSaltTypesVal,
                defaultSaltTypeVal,
                defaultPolicyVal,
                ldapServersVal,
                kdcServersVal,
                passwordServersVal,
                adminServersVal,
                ticketFlagsVal,
                maxTicketLifeVal,
                maxRenewableAgeVal,
		createPrincipals
                );
	} else if (masterRandomKey != null) {
	    // passing masterRandomKey
	    create(realmContainerVal,
		subTreeVal,
                searchScopeVal,
                null,
                masterKeyType,
		true,
                upEnabledVal,
                supportedEncTypesVal,
                defaultEncTypeVal,
                supportedSaltTypesVal,
                defaultSaltTypeVal,
                defaultPolicyVal,
                ldapServersVal,
                kdcServersVal,
                passwordServersVal,
                adminServersVal,
                ticketFlagsVal,
                maxTicketLifeVal,
                maxRenewableAgeVal,
		createPrincipals
                );
	}
	// With neither option the master key is not set, and masterKeyType is ignored.
	if((masterPassword == null) && (masterRandomKey == null)) {
		Debug.out( "---Debug--- Calling create with an option not to set the key");
		create(realmContainerVal,
			subTreeVal,
			searchScopeVal,
			null,
			null,
			false,
			upEnabledVal,
			supportedEncTypesVal,
			defaultEncTypeVal,
			supportedSaltTypesVal,
			defaultSaltTypeVal,
			defaultPolicyVal,
			ldapServersVal,
			kdcServersVal,
			passwordServersVal,
			adminServersVal,
			ticketFlagsVal,
			maxTicketLifeVal,
			maxRenewableAgeVal,
			createPrincipals
		       );	
	}			
	return;

   } // End of create

    /**
     * Creates a realm with specified attributes.
     * Any optional argumens can be specified as null (or -1 for numbers).
     * @param realmContainerFDNParam   The FDN of the realm container
     * @param subTreeParam  The attribute value to be assigned to the "subTree"  attribute
     * @param searchScopeParam  The attribute value to be assigned to the "searchScope"  attribute
     * @param password Password or the string used to generate the master key.
     * @param eType Encryption type of the master key
     * @param setMasterPassword true when the master key is to be set.
     * @param upEnabledParam The attribute value to be assigned to the "upEnabled" attribute.
     * @param supportedEncTypesParam The attribute values to be assigned to the "supportedEncTypes" attribute.
     * @param defaultEncTypeParam The attribute value to be assigned to the "defaultEncType" attribute.
     * @param supportedSaltTypesParam  The attribute values to be assigned to the "supportedSaltTypes" attribute.
     * @param defaultSaltTypeParam The attribute value to be assigned to the "defaultSaltType" attribute.
     * @param defaultPolicyParam  The attribute value to be assigned to the "defaultPolicy" attribute.
     * @param ldapServersParam The attribute values to be assigned to the "ldapServers" attribute.
     * @param kdcServersParam The attribute values to be assigned to the "kdcServers" attribute.
     * @param passwordServersParam The attribute values to be assigned to the "passwordServers" attribute.
     * @param adminServersParam The attribute values to be assigned to the "adminServers" attribute.
     * @param ticketFlagsParam The attribute value to be assigned to the "ticketFlags" attribute.
     * @param maxTicketLifeParam The attribute value to be assigned to the "maxTicketLife" attribute.
     * @param maxRenewableAgeParam The attribute value to be assigned to the "maxRenewableAge" attribute.
     * @param createPrincipals true to create the default principals of the realm.
     * @exception KerberosException if any Kerberos specific error occurs.
     * @see KerberosError
     */
    public void create(
	String realmContainerFDNParam,
	String subTreeParam,
	int searchScopeParam,
	String password,
	int eType,
	boolean setMasterPassword,
	boolean upEnabledParam,
	int[] supportedEncTypesParam,
	int defaultEncTypeParam,
	int[] supportedSaltTypesParam,
	int defaultSaltTypeParam,
	String defaultPolicyParam,
	String[] ldapServersParam,
	String[] kdcServersParam,
	String[] passwordServersParam,
	String[] adminServersParam,
	int ticketFlagsParam,
	int maxTicketLifeParam,
	int maxRenewableAgeParam,
	boolean createPrincipals )
	throws KerberosException {
	//Convert input values
	String sScopeParam = null;
	// -1 marks an absent numeric argument and becomes null.
	if(searchScopeParam != -1) {
	    sScopeParam = Integer.toString(searchScopeParam);
	}
	//No need to check for supportedEncTypes; the method below to do that
	Debug.out( "---Debug--- upEnabledParam: "+upEnabledParam);
	// A boolean can't be absent, so this overload always writes krbUPEnabled as "true" or "false".
	String upParam = (new Boolean(upEnabledParam)).toString();
	Debug.out( "---Debug--- upParam: "+upParam);
	String encType = null;
	if(eType != -1) {
	    encType = Integer.toString(eType);
	}
	String[] sEncTypesParam = null ;
	if(supportedEncTypesParam != null) {
	    sEncTypesParam = new String[supportedEncTypesParam.length];
	    for(int i=0 ; i<sEncTypesParam.length ; i++) {
		sEncTypesParam[i] = Integer.toString(supportedEncTypesParam[i]);
    	    }
	}
	
	String dEncTypeParam = null;
	if(defaultEncTypeParam != -1) {
	    dEncTypeParam = Integer.toString(defaultEncTypeParam);
	}
	
	String[] sSaltTypesParam = null;
	if(supportedSaltTypesParam != null) {
	    sSaltTypesParam = new String[supportedSaltTypesParam.length];
	    for(int i=0 ; i<sSaltTypesParam.length ; i++) {
		sSaltTypesParam[i] = Integer.toString(supportedSaltTypesParam[i]);
	    }
	}
	String dSaltTypeParam = null;
	if(defaultSaltTypeParam != -1) {
	    dSaltTypeParam = Integer.toString(defaultSaltTypeParam);
	}
	
	String sTicketFlagsParam = null;
	if(ticketFlagsParam != -1) {
	    sTicketFlagsParam = Integer.toString(ticketFlagsParam);
	}
	
	String sMaxTicketLifeParam = null;
	if(maxTicketLifeParam != -1) {
	    sMaxTicketLifeParam = Integer.toString(maxTicketLifeParam);
	}
	
	String sMaxRenewableAgeParam = null;
	if(maxRenewableAgeParam != -1) {
	    sMaxRenewableAgeParam = Integer.toString(maxRenewableAgeParam);
	}		
	//Call the other create method
	create(realmContainerFDNParam,
	    subTreeParam,
	    sScopeParam,
	    password,
	    encType,
	    setMasterPassword,
	    upParam,
	    sEncTypesParam,
	    dEncTypeParam,
	    sSaltTypesParam,
	    dSaltTypeParam,
	    defaultPolicyParam,
	    ldapServersParam,
	    kdcServersParam,
	    passwordServersParam,
	    adminServersParam,
	    sTicketFlagsParam,
	    sMaxTicketLifeParam,
	    sMaxRenewableAgeParam,
	    createPrincipals
	   );
	
   }

    /**
     * Creates the Kerberos Realm with the specified attributes.
     * The master key is set only when setMasterPassword is true.
     * Any optional arguments can be provided as null.
     * @param realmContainerFDNParam   The FDN of the realm container
     * @param subTreeParam  The attribute value to be assigned to the "subTree"  attribute
     * @param searchScopeParam  The attribute value to be assigned to the "searchScope"  attribute
     * @param password Password or the string used to generate the master key.
     * @param encType Encryption type of the master key
     * @param setMasterPassword true when the master key is to be set.
     * @param upEnabledParam The attribute value to be assigned to the "upEnabled" attribute.
     * @param supportedEncTypesParam The attribute values to be assigned to the "supportedEncTypes" attribute.
     * @param defaultEncTypeParam The attribute value to be assigned to the "defaultEncType" attribute.
     * @param supportedSaltTypesParam  The attribute values to be assigned to the "supportedSaltTypes" attribute.
     * @param defaultSaltTypeParam The attribute value to be assigned to the "defaultSaltType" attribute.
     * @param defaultPolicyParam  The attribute value to be assigned to the "defaultPolicy" attribute.
     * @param ldapServersParam The attribute values to be assigned to the "ldapServers" attribute.
     * @param kdcServersParam The attribute values to be assigned to the "kdcServers" attribute.
     * @param passwordServersParam The attribute values to be assigned to the "passwordServers" attribute.
     * @param adminServersParam The attribute values to be assigned to the "adminServers" attribute.
     * @param ticketFlagsParam The attribute value to be assigned to the "ticketFlags" attribute.
     * @param maxTicketLifeParam The attribute value to be assigned to the "maxTicketLife" attribute.
     * @param maxRenewableAgeParam The attribute value to be assigned to the "maxRenewableAge" attribute.
     * @param createPrincipals true to create the default principals of the realm.
     * @exception KerberosException if any Kerberos specific error occurs.
     * @see KerberosError
     */
  
    public void create(
        String realmContainerFDNParam,
        String subTreeParam,
        String searchScopeParam,
	String password,
        String encType,
	boolean setMasterPassword,
        String upEnabledParam,
        String[] supportedEncTypesParam,
        String defaultEncTypeParam,
        String[] supportedSaltTypesParam,
        String defaultSaltTypeParam,
        String defaultPolicyParam,
        String[] ldapServersParam,
        String[] kdcServersParam,
        String[] passwordServersParam,
        String[] adminServersParam,
        String ticketFlagsParam,
        String maxTicketLifeParam,
        String maxRenewableAgeParam,
	boolean createPrincipals)
        throws KerberosException {
        LDAPAttributeSet attrSet = new LDAPAttributeSet();
        
        // The class at index 5, the one modify looks for as krbPolicyAux, is added only when at
        // least one ticket policy value is given. Otherwise the entry carries only
        // KRB_OBJECT_CLASS_NAME[1].
        if((ticketFlagsParam == null) && (maxTicketLifeParam == null) && (maxRenewableAgeParam == null)) {
            attrSet.add(new LDAPAttribute("objectClass",
            KerberosConstants.KRB_OBJECT_CLASS_NAME[1]));
        }
       else {
	    attrSet.add(new LDAPAttribute("objectClass",
            new String[] {KerberosConstants.KRB_OBJECT_CLASS_NAME[1],
            KerberosConstants.KRB_OBJECT_CLASS_NAME[5]}));
	}
        if(subTreeParam != null) {
            attrSet.add(new LDAPAttribute("krbSubTree", subTreeParam));
        }
        
        if(searchScopeParam != null) {
            // Only the SCOPE_ONE and SCOPE_SUB values are accepted, compared as strings.
            // SCOPE_BASE, or a padded value like " 2", is rejected with error 200.
            if(searchScopeParam.equalsIgnoreCase(String.valueOf(LDAPConnection.SCOPE_ONE)) ||
            searchScopeParam.equalsIgnoreCase(String.valueOf(LDAPConnection.SCOPE_SUB))) {
                attrSet.add(new LDAPAttribute("krbSearchScope", searchScopeParam));
            } else {
                throw new KerberosException(1, 0, mFDN, 200, null);
            }
        }
	else {
	    	// A null scope is stored as SCOPE_SUB, the same default readRealmContainerValues
	    	// assumes for a missing value.
	    	attrSet.add(new LDAPAttribute("krbSearchScope", 
		String.valueOf(LDAPConnection.SCOPE_SUB)));
	} 
        if(upEnabledParam != null) {
            attrSet.add(new LDAPAttribute("krbUPEnabled",upEnabledParam));
	    Debug.out( "---Debug--- upEnabledParam: "+upEnabledParam);
        }
        
        boolean isDefPresent = false;
        if(supportedEncTypesParam != null) {
            for(int i=0 ; i<supportedEncTypesParam.length ; i++) {
		Debug.out( "---Debug--- supportedEncryptionTypesParam[i]"+supportedEncTypesParam[i]);
                // Each listed type must be one of these values as an exact decimal string, so
                // "017" is refused. One bad entry fails the whole create with error 96 before
                // anything is written.
                if(supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(1)) ||
                    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(2)) ||
		    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(3)) ||
                    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(16)) ||
		    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(17))   ||
                    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(18)) ||
                    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(23))   ||
                    supportedEncTypesParam[i].equalsIgnoreCase(String.valueOf(24))) {
                } else  {
                    throw new KerberosException(1, 0, mFDN, 96, null);
                }
            }
        } else {
            // With no list given, the constant default list is stored, and the default type is
            // then checked against it.
            supportedEncTypesParam = KerberosConstants.KRB_SUPPORTED_ENCRYPTION_TYPES_STRING;
        }
        attrSet.add(new LDAPAttribute("krbSupportedEncTypes",supportedEncTypesParam));
	Debug.out( "---Debug--- supportedEncTypesParam.length: "+supportedEncTypesParam.length);
	for(int i=0 ; i< supportedEncTypesParam.length; i++) {
	    Debug.out( "---Debug--- supportedEncTypesParam - "+i+": "+supportedEncTypesParam[i]);
	}
        
        // Both null and "-1" select the default constant.
        if((defaultEncTypeParam == null) || defaultEncTypeParam.equals("-1")){
            defaultEncTypeParam = KerberosConstants.KRB_DEFAULT_ENCRYPTION_TYPE_STRING;
        }
	attrSet.add(new LDAPAttribute("krbDefaultEncType", defaultEncTypeParam));
	Debug.out( "---Debug--- defaultEncTypeParam: "+defaultEncTypeParam);
        // The default must appear in the supported list as the same string. For example, supported
        // {"17","18"} with default "23" fails with error 85 before any directory write.
        for(int i=0 ; i<supportedEncTypesParam.length ; i++) {
            if(defaultEncTypeParam.equalsIgnoreCase(supportedEncTypesParam[i])) {
                isDefPresent = true;
                break;
            }
        }
        if(!isDefPresent) {
            throw new KerberosException(1, 0, mFDN, 85, null);
        }
        
        if(supportedSaltTypesParam != null) {
            for(int i=0 ; i<supportedSaltTypesParam.length ; i++) {
                // Salt types are limited to 0 through 5 as exact decimal strings. Any other value
                // fails with error 96.
                if(supportedSaltTypesParam[i].equalsIgnoreCase(String.valueOf(0)) ||
                    supportedSaltTypesParam[i].equalsIgnoreCase(String.valueOf(1)) ||
                    supportedSaltTypesParam[i].equalsIgnoreCase(String.valueOf(2)) ||
                    supportedSaltTypesParam[i].equalsIgnoreCase(String.valueOf(3)) ||
                    supportedSaltTypesParam[i].equalsIgnoreCase(String.valueOf(4)) ||
                    supportedSaltTypesParam[i].equalsIgnoreCase(String.valueOf(5))) {					
                } else {
                    throw new KerberosException(1, 0, mFDN, 96, null);
                }
            }
        } else {
            // With no list given, the constant default salt list is stored and checked below.
            supportedSaltTypesParam = KerberosConstants.KRB_SUPPORTED_SALT_TYPES_STRING;
        }
        attrSet.add(new LDAPAttribute("krbSupportedSaltTypes",supportedSaltTypesParam));
	Debug.out( "---Debug--- supportedSaltTypesParam.length: "+supportedSaltTypesParam.length);
	for(int i=0; i<supportedSaltTypesParam.length; i++) {
    		Debug.out( "---Debug--- supportedSaltTypesParam - "+i+": "+supportedSaltTypesParam[i]);
	}
        
        if((defaultSaltTypeParam == null) || defaultSaltTypeParam.equals("-1")){
            defaultSaltTypeParam = KerberosConstants.KRB_DEFAULT_SALT_TYPE_STRING;
        }
        attrSet.add(new LDAPAttribute("krbDefaultSaltType", defaultSaltTypeParam));
	Debug.out( "---Debug--- defaultSaltTypeParam: "+defaultSaltTypeParam);
        isDefPresent = false;
        // The default salt type must be in the supported list, else error 86 is thrown, still
        // before any write.
        for(int i=0 ; i<supportedSaltTypesParam.length ; i++) {
            if(defaultSaltTypeParam.equalsIgnoreCase(supportedSaltTypesParam[i])) {
                isDefPresent = true;
                break;
            }
        }
        if(!isDefPresent) {
            throw new KerberosException(1, 0, mFDN, 86, null);
        }
        
       if(defaultPolicyParam != null) {
            attrSet.add(new LDAPAttribute("krbPolicyReference", defaultPolicyParam));
        }
        
        if(ldapServersParam != null) {
            attrSet.add(new LDAPAttribute("krbLdapServers", ldapServersParam));
        }
        if(kdcServersParam != null) {
            attrSet.add(new LDAPAttribute("krbKdcServers", kdcServersParam));
        }
        if(passwordServersParam != null) {
            attrSet.add(new LDAPAttribute("krbPwdServers", passwordServersParam));
        }
        if(adminServersParam != null) {
            attrSet.add(new LDAPAttribute("krbAdmServers", adminServersParam));
        }
        
        if(ticketFlagsParam != null) {
            attrSet.add(new LDAPAttribute("krbTicketFlags", ticketFlagsParam));
        }
        if(maxTicketLifeParam != null) {
            attrSet.add(new LDAPAttribute("krbMaxTicketLife",maxTicketLifeParam));
        }
        if(maxRenewableAgeParam != null) {
            attrSet.add(new LDAPAttribute("krbMaxRenewableAge",maxRenewableAgeParam));
        }

        Debug.out( "create::--------mFDN-------->"+mFDN);

        // Now check if the kerberos container has to be created.
        try {
            // The container step runs before the realm entry is added. A failure here happens
            // before the realm exists, so no delete() is needed.
            KerberosContainer krbCont = new KerberosContainer(ldapConn, realmContainerFDNParam);
	    Debug.out( "Kerberos Container exists: " + krbCont.exists());
	    String policy = null;

    	    if(!krbCont.exists()) {
    		krbCont.create(policy);
	   	String realmFDNStringInLowerCase = realmContainerFDNParam.toLowerCase();
	    	realmFDNStringInLowerCase.trim();
	    	Debug.out("creater::-----------realmFDNString"+realmContainerFDNParam);
	    	int idx = -1;
	    	// The match is done on a lower-cased copy, so the default location counts in any
	    	// letter case. Only a container placed elsewhere gets its DN stored as
	    	// krbContainerReference on cn=Security.
	    	idx = realmFDNStringInLowerCase.lastIndexOf("cn=kerberos,cn=security");
	    	if(idx < 0) { // containers under cn=Kerberos,cn=Security need no container reference
	        	storeKrbContainerReference(realmContainerFDNParam);
	    	} // end of storing container reference
    	}
        } catch (KerberosException ke) {
            throw new KerberosException(1, 0, mFDN, -1, ke);
        }
        
        LDAPEntry newRealm = new LDAPEntry(mFDN, attrSet);
        try {
            ldapConn.add(newRealm);
        } catch (LDAPException le) {
            throw new KerberosException(1, 0, mFDN, -1, le);
        }
        
        // From here on the realm entry exists, so every failure path calls delete() to remove it
        // and everything under it before rethrowing. delete() does not remove a Kerberos container
        // created above.
        if(kdcServersParam != null) {
            try {
                updateKerberosServicesWithRealmReference(4, kdcServersParam);
		// Service proxy right
		setServiceAsTrustee("KDCService", kdcServersParam);
            } catch (KerberosException ke) {
                delete();
                throw ke;
            }
        }
        
        if(passwordServersParam != null) {
            try {
                updateKerberosServicesWithRealmReference(5, passwordServersParam);
		// Service proxy right
		setServiceAsTrustee("passwordService", passwordServersParam);
            } catch (KerberosException ke) {
                delete();
                throw ke;
            }
        }
        
        if(adminServersParam != null) {
            try {
                updateKerberosServicesWithRealmReference(6, adminServersParam);
	        // Service proxy right
	    	setServiceAsTrustee("AdminService", adminServersParam);
            } catch (KerberosException ke) {
                delete();
                throw ke;
            }
        }

	boolean randomKey=false;

	// The master key is set only after the entry and the service references exist. Any failure
	// from here on deletes the realm again.
	if(setMasterPassword) {
		if(password != null && randomKey == true) {
			throw new KerberosException(1, 
				13, mFDN, 105, null);
		}
        LDAPExtendedOperation mySetMasterKey = null;
         // The key is always requested with version 0.
         int masterKeyVersion = 0 ;
         // Used when encType is null. An explicit encType must be one of the values checked below;
         // otherwise the realm is deleted and error 96 is thrown.
         int encryptionType = 5;
		 
         if(encType != null) {
	        try {
                encryptionType = Integer.parseInt( encType );
		        if(encryptionType != 1 &&
                    encryptionType != 2 &&
					encryptionType != 3 &&
                    encryptionType != 16 &&
					encryptionType != 17 &&
                    encryptionType != 18 &&
                    encryptionType != 23 &&
                    encryptionType != 24) {
                    // The realm entry already exists at this point, so it is removed before the
                    // error is thrown.
                    delete();
                    throw new KerberosException(1,
                                            13,
                                            mFDN,
                                            96,
                                            null);
                }
            } catch ( NumberFormatException nfe ) {
                delete();
                throw new KerberosException(1,
                                        13,
                                        mFDN,
                                        96,
                                        nfe);
            }
        }
	
        LDAPExtendedResponse response = null;
	try { 			
            Debug.out( "---Debug--- encryptionType: " + encryptionType );
            Debug.out( "---Debug--- masterKeyVersion: " + 0 );
            Debug.out( "---Debug--- password given: " + (password != null) );
	    Debug.out( "---Debug--- mObjectName: " +mObjectName);
	    if(randomKey == true) {
	    	mySetMasterKey = new SetMasterKeyRequest(encryptionType, 
								    					masterKeyVersion,
								    					null, // a random password 
								    					mObjectName);

	    } else {
            mySetMasterKey = new SetMasterKeyRequest(encryptionType, 
								    									masterKeyVersion,
									    								password, 
									    								mObjectName);
	    }

            response =  ldapConn.extendedOperation(mySetMasterKey);
	} catch (LDAPException le) {
	    Debug.out( "---Debug--- Get result code " + le.getResultCode() );
	    Debug.out( "---Debug--- LDAPEXception: " + le.getMessage() );
	    delete();
	    Debug.out ("---Debug--- As the master key can not be set, kerberos realm container has been deleted");
              throw new KerberosException(1, 
					  13, 
					  mFDN, 
					  8, 
					  le);
	} catch (Exception e) {
            Debug.out( "---Debug--- Exception: " + e.getMessage() );
	     delete();
              Debug.out ("---Debug--- As the master key can not be set, kerberos realm container has been deleted");
	      throw new KerberosException(1, 
					  13, 
					  mFDN, 
					  8, 
					  e);
	}
        // Any other response, including null, counts as failure, and the realm is deleted.
        if(!(response instanceof SetMasterKeyResponse)){
            Debug.out( "Unexpected reply from server, while setting the master key");
            delete();
             Debug.out ("---Debug--- As the master key can not be set, kerberos realm container has been deleted");
            throw new KerberosException(1,
                                            13,
                                            mFDN,
                                            46,
                                            null);
        }
		
		int error = ((SetMasterKeyResponse)response).getErrorCode();
		if( error != 0)	{
			Debug.out( "Error while setting the master key " + error );
		    delete();
             Debug.out ("---Debug--- As the master key can not be set, kerberos realm container has been deleted");
            // A mapped error code selects its own message. Otherwise the generic message 46 is
            // used with the code appended. For example, code 7 with no entry in ldapxErrors gives
            // kadmMessage[46] + " 7", and the trailing comma is added below.
            String ldapxErrorMessage = KerberosError.kadmMessage[46];
	        
            ldapxErrorMessage = ldapxErrorMessage+" "+error;
            // The map is keyed by the decimal string of the code, such as "7", not by an Integer.
            Integer ldapxErr =     (Integer)LDAPExtensionError.ldapxErrors.get(""+error);
            if(ldapxErr != null)
            {
                ldapxErrorMessage = KerberosError.kadmMessage[ldapxErr.intValue()];
            }    
            throw new KerberosException(1, 13, mFDN, -1, new Exception(ldapxErrorMessage+","));
		} else {
			Debug.out( "Successfully set the master key");
		}
	}
	// Create the krbtgt, kadmin/changepw, kadmin/admin and kadmin/history krbPrincipals
	if(createPrincipals == true) {
	    try { 
		Debug.out( "Realm Name: "+mObjectName);
		Debug.out( "Realm FDN: "+mFDN);
		// TGT Krb principal
		String tgsPrincipalName = "krbtgt/"+mObjectName+"@"+mObjectName;
		String tgsPrincipalFDN = "krbPrincipalName="+tgsPrincipalName+","+this.mFDN;
		Debug.out( "TGT Principal Name: "+tgsPrincipalName);
		Debug.out( "TGT Principal FDN: "+tgsPrincipalFDN);
		// changepw krb principal
		String changepwPrincipalName = "kadmin/changepw@"+mObjectName;
		String changepwPrincipalFDN = "krbPrincipalName="+changepwPrincipalName+","+this.mFDN;
		Debug.out( "kadmin/changepw Principal Name: "+changepwPrincipalName);
		Debug.out( "kadmin/changepw Principal FDN: "+changepwPrincipalFDN);
		// kadmin  krb  principal
		String kadminPrincipalName = "kadmin/admin@"+mObjectName;
		String kadminPrincipalFDN = "krbPrincipalName="+kadminPrincipalName+","+this.mFDN;
		Debug.out( "kadmin/admin Principal Name: "+kadminPrincipalName);	
		Debug.out( "kadmin/admin Principal FDN: "+kadminPrincipalFDN);	
		// kadmin/history krbprincipal
		String kadminHistoryPrincipalName = "kadmin/history@"+mObjectName;
		String kadminHistoryPrincipalFDN = "krbPrincipalName="+kadminHistoryPrincipalName+","+this.mFDN;
		Debug.out( "kadmin/history Principal Name: "+kadminHistoryPrincipalName);	
		Debug.out( "kadmin/history Principal FDN: "+kadminHistoryPrincipalFDN);	

		// One table is reused for all four principals. realmName, krbPrincipalType 2, randomKey
		// true and the krbMaxTicketLife set below apply to every principal. Only krbPrincipalName
		// and krbTicketFlags change between them.
		Hashtable attrs = new Hashtable();
		attrs.put("realmName", mObjectName);
		attrs.put("krbPrincipalType", "2");
		attrs.put("randomKey","true");
		Principal principal = null;
		// Create TGT
		attrs.put("krbPrincipalName", tgsPrincipalName);
		attrs.put("krbMaxTicketLife", "86400");
		attrs.put("krbTicketFlags", "0");
		principal = new Principal(ldapConn, tgsPrincipalFDN);
		principal.create(attrs);
		// Create kadmin/changepw
		attrs.remove("krbPrincipalName");
		attrs.put("krbPrincipalName", changepwPrincipalName);
		attrs.remove("krbTicketFlags");
		attrs.put("krbTicketFlags", "8196");
		principal = new Principal(ldapConn, changepwPrincipalFDN);
		principal.create(attrs);
		// Create kadmin/admin 
		attrs.remove("krbPrincipalName");
		attrs.put("krbPrincipalName", kadminPrincipalName);	
		attrs.remove("krbTicketFlags");
		attrs.put("krbTicketFlags", "4");
		principal = new Principal(ldapConn, kadminPrincipalFDN);
		principal.create(attrs);
		// Create kadmin/history
		attrs.remove("krbPrincipalName");
		attrs.put("krbPrincipalName", kadminHistoryPrincipalName);	
		attrs.remove("krbTicketFlags");
		attrs.put("krbTicketFlags", "0");
		principal = new Principal(ldapConn, kadminHistoryPrincipalFDN);
		principal.create(attrs);
	    } catch (KerberosException ke) {
		// A failure on any of the four removes the realm together with the principals already
		// created, since their FDNs sit under the realm entry.
		delete();
		Debug.out( "---Debug--- Failed to create krbtgt, kadmin/changepw & kadmin/admin principals");
		Debug.out( "---Debug--- Error: "+ke.getMessage());
		throw ke;
	    }

	} // end of if createPrincipals
    }// End of create

    /** updates the Kerberos servers (KDC, Password service and Admin service) with the  
     *  reference to this realm 
     * @param objectType specifies the Kerberos Service, this can be KDCService, PasswordService or
     * AdminService
     * @param krbServers  These are the actual kerberos servers i.e. either KDC, Password or Admin
     * servers.
     * @throws KerberosException
     */
    private void updateKerberosServicesWithRealmReference(int objectType, String[] krbServers) throws KerberosException {
        if(krbServers != null) {
            for(int i=0 ; i<krbServers.length ; i++) {
                try {
                    LDAPModification[] modifications = new LDAPModification[1];
                    LDAPAttribute attribute = null;
                    LDAPAttribute tmpAttr = null;
                    try {
                        // A server entry that can't be read is treated as having no references, so
                        // this realm's DN is then added to whatever values the server holds.
                        LDAPEntry krbSrvEntry = ldapConn.read(krbServers[i]);
                        tmpAttr = krbSrvEntry.getAttribute("krbRealmReferences");
                    } catch (LDAPException le) {
                        // unreadable entry: this realm's DN is added below with ADD
                    }
                    // The existing values plus this realm's DN are written back with REPLACE, so
                    // every value already on the server is kept.
                    if(tmpAttr != null) {
                        attribute =  new LDAPAttribute("krbRealmReferences", tmpAttr.getStringValueArray());
                        attribute.addValue(mFDN);
                    } else {
                        attribute = new LDAPAttribute("krbRealmReferences" ,mFDN);
                    }
                    modifications[0] = new LDAPModification(tmpAttr != null ? LDAPModification.REPLACE : LDAPModification.ADD, attribute);
                    ldapConn.modify(krbServers[i],modifications);
                } catch (LDAPException le) {
                    // objectType, which callers pass as 4, 5 or 6 for the KDC, password and admin
                    // services, becomes the first code of the error. The failing server's DN is
                    // reported with it.
                    throw new KerberosException(objectType,1, krbServers[i], -1, le);
                }
            }
        }
    }
    
    // Grants the given services trustee rights on this realm
    private void setServiceAsTrustee(String serviceType, String[] servers) {
	// Every service gets the same one-element list holding this realm's DN.
	String[] realmFDNs = new String[1];
	realmFDNs[0] = new String(this.mFDN);
	Debug.out( "---Debug--- entering setServiceAsTrustee..." );
	KDCService kdcService = null;
	AdminService adminService = null;
	PasswordService pwdService = null;
	try {
	    if(servers != null) {
		// The comparison ignores case, so the "passwordService" passed by callers matches
		// "PasswordService". An unknown serviceType does nothing.
		if(serviceType.equalsIgnoreCase("KDCService")) {
			for(int i=0; i< servers.length; i++) {
				kdcService = new KDCService(ldapConn, servers[i]); 
				kdcService.setServiceAsTrustee(realmFDNs);
			}
		} else if(serviceType.equalsIgnoreCase("AdminService")) {
			for(int i=0 ; i<servers.length; i++) {
				adminService = new AdminService(ldapConn, servers[i]); 
				adminService.setServiceAsTrustee(realmFDNs);	
			}
		} else if(serviceType.equalsIgnoreCase ( "PasswordService")) {
			for(int i=0; i<servers.length; i++) {
				pwdService = new PasswordService(ldapConn, servers[i]); 
				pwdService.setServiceAsTrustee(realmFDNs);
			}
		}
	    }
	} catch(KerberosException ke) {
	    // Trustee failures are only printed, never thrown, so they roll back neither create nor
	    // modify.
	    ke.printStackTrace();
	}
    }
    
    /**
     * Deletes the principals of this realm found under its sub tree, and then
     * the Realm object with all objects under it.
     * 
     * @exception KerberosException if any Kerberos error occurs.
     */
    public void delete() throws KerberosException {
        LDAPSearchResults principalsFound = null;
        // Refreshes subTree and searchScope from the directory before searching. If the realm
        // entry can't be read, delete fails before anything is removed.
        readRealmContainerValues();
        
        //Search for krbPrincipals of this realm under the sub tree
        Debug.out( "---Debug--- realm to be deleted: "+mObjectName);
        Debug.out( "---Debug--- subTree: "+subTree);
        Debug.out( "---Debug--- searchScope: "+searchScope);
        
        // For realm EXAMPLE.COM the filter is (krbPrincipalName=*@EXAMPLE.COM), which matches any
        // entry with at least one name in this realm.
        String ldapFilter = "(krbPrincipalName=*@" +mObjectName +")";
        try {
            // search again until no more principals are found
            while (true) {
                // The outer loop searches again after each pass. Results cut short by a size limit
                // are picked up by a later search, and the loop ends only when a search returns
                // nothing.
                principalsFound = ldapConn.search(subTree, searchScope,ldapFilter, new String[]{"objectClass","krbPrincipalName"}, false);
                if (!principalsFound.hasMore()) {
                    break;
                }
                while (principalsFound.hasMore()) {	
                    LDAPEntry entry = null;
                    try {
                        entry = principalsFound.next();
                    } catch(LDAPException le) {
                        // A size-limit error ends this pass, not the whole delete. The outer loop
                        // then searches again for the rest.
                        if(le.getResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED){
                            break;
                        } else {
                            throw le;
                        }
                    }
                    String principalFDN = entry.getDN().toLowerCase();
                    LDAPAttribute objectClass = entry.getAttribute("objectClass");
                    String[] objectClassesStr = objectClass.getStringValueArray();
                    boolean isNonUserPrincipal = false;
                    
                    // An entry with the krbPrincipal class is deleted whole. Any other matching
                    // entry only loses its names of this realm, so the entry itself stays.
                    for (int i=0; i< objectClassesStr.length; i++) {
                        if(objectClassesStr[i].equalsIgnoreCase("krbPrincipal")) {
                            //This is a non user based principal
                            isNonUserPrincipal = true;
                        }
                    }
                    
                    // Creating a Principal object of the realm principal, to be deleted
                    Principal principal = new Principal(ldapConn, principalFDN);
                    //Deleting principals
                    if(!isNonUserPrincipal){ //That is - true for Named based principals
                        String[] principalNames = entry.getAttribute("krbPrincipalName").getStringValueArray();
                        ArrayList pnList = new ArrayList();
                        for(int i=0 ; i<principalNames.length ; i++){
                            //Include only those principals that end with the realm name so as to avoid deleing the security equivalences.
                            if(principalNames[i].toLowerCase().endsWith("@" + mObjectName.toLowerCase())) {
                                pnList.add(principalNames[i]);
                            }
                        }
                        
                        pnList.trimToSize();
                        Object[] objArr = pnList.toArray();
                        String[] principalNamesToBeDeleted = new String[objArr.length];
                        for(int i=0 ; i<objArr.length ; i++) {
                            principalNamesToBeDeleted[i] = objArr[i].toString();
                            Debug.out( "principal to be deleted - "+i+": "+principalNamesToBeDeleted[i]);
                        }
                        principal.delete(principalNamesToBeDeleted);
                    } else {
                        //Non user based principal objects are deleted without principal names
                        principal.delete();
                    }
                }
            }
        } catch (LDAPException le) {
            throw new KerberosException(1, 2, mFDN, -1, le); 
        }
        //Hence now delete the realm object
        deleteContainer(mFDN); 
    }
    
    /**
     * Removes FDN and everything below it, depth first, paging through children the same way
     * delete() does.
     */
    public void deleteContainer(String FDN) throws KerberosException {
        try {
            LDAPSearchResults objectsFound = null;
            // search again until the container has no more children
            while (true) {
                // Only direct children are listed, with attribute types only, since just the DN of
                // each child is used.
                objectsFound = ldapConn.search(FDN,
                LDAPConnection.SCOPE_ONE, "(objectclass=*)",new String[] {"objectclass"}, true);
                if (!objectsFound.hasMore()) {
                    break;
                }
                while (objectsFound.hasMore()) {
                    LDAPEntry object = null;
                    try {
                        object = objectsFound.next();
                    } catch(LDAPException le) {
                        if(le.getResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED) {
                            break;
                        } else {
                            throw le;
                        }
                    }
                    String fdnSubObject = object.getDN();
                    try {
                        ldapConn.delete(fdnSubObject);
                    } catch(LDAPException le){
                        // A child that has children of its own can't be deleted directly. The
                        // recursive call empties it and then deletes it as its last step.
                        if(le.getResultCode() == LDAPException.NOT_ALLOWED_ON_NONLEAF){
                            deleteContainer(fdnSubObject);
                        } else {
                            throw le;
                        }
                    }
                }
            }
            // Reached only after a search finds no children, so by now the container is a leaf.
            ldapConn.delete(FDN);
        } catch (LDAPException le) {
            throw new KerberosException(1, 2, FDN, -1, le); 
        } // end of catch
        
    }
    
    /**
     * Modifies the realm container attributes using the specified hashtable.
     * All modifications replace the current values.
     *
     * @param attributes A hashtable containing the keys and their values to be modified.
     * The keys are the same attribute keys as those accepted by {@link #create(Hashtable)},
     * except the realm container, master key and createPrincipals keys.
     * @exception KerberosException if the hashtable is null or empty, or if any
     * Kerberos specific error occurs.
     * @see KerberosError
     */

    public void modify(Hashtable attributes)
    throws KerberosException {
        // set everything to defaults
        String subTreeVal = null;
        String searchScopeVal = null;
        String upEnabledVal = null;
        String[] supportedEncTypesVal = null;
        String defaultEncTypeVal = null;
        String[] supportedSaltTypesVal = null;
        String defaultSaltTypeVal = null;
        String defaultPolicyVal = null;
        String[] ldapServersVal = null;
        String[] kdcServersVal = null;
        String[] passwordServersVal = null;
        String[] adminServersVal = null;
        String ticketFlagsVal = null;
        String maxTicketLifeVal = null;
        String maxRenewableAgeVal = null;
        // A null or empty table fails with error 76. A table holding only unknown keys passes and
        // changes nothing in the entry.
        if (attributes == null || attributes.isEmpty()) {
            throw new KerberosException(1, 1, mFDN, 76, null);
        }
        else
        {
            ArrayList arrList = null;
            subTreeVal = (String) attributes.get("krbSubTree");
            searchScopeVal = (String) attributes.get("krbSearchScope");
            upEnabledVal = (String) attributes.get("krbUPEnabled");
            //Get Supported encryption types
            if ((arrList = (ArrayList) attributes.get("krbSupportedEncTypes")) != null)
            {
                supportedEncTypesVal = (String[]) arrList.toArray(new String[0]);
            }
            //Get Default Encryption Type
            defaultEncTypeVal = (String) attributes.get("krbDefaultEncType");
            //Get Supported Salt Types
            if ((arrList = (ArrayList) attributes.get("krbSupportedSaltTypes")) != null)
            {
                supportedSaltTypesVal = (String[]) arrList.toArray(new String[0]);
            }
            //Get Default Salt Type
            defaultSaltTypeVal = (String) attributes.get("krbDefaultSaltType");
            //Get Default Policy
            defaultPolicyVal = (String)  attributes.get("krbPolicyReference");
            //Get LDAPServers
            if ((arrList = (ArrayList) attributes.get("krbLdapServers"))  != null)
            {
                ldapServersVal = (String[]) arrList.toArray(new String[0]);
            }
            //Get KDC Servers
            if ((arrList = (ArrayList) attributes.get("krbKdcServers")) != null)
            {
                kdcServersVal = (String[]) arrList.toArray(new String[0]);
            }
            //Get krbPwdServers
            if ((arrList = (ArrayList) attributes.get("krbPwdServers")) != null)
            {
                passwordServersVal = (String[]) arrList.toArray(new String[0]);
            }
            //Get krbAdmServers
            if ((arrList = (ArrayList) attributes.get("krbAdmServers")) != null)
            {
                adminServersVal = (String[]) arrList.toArray(new String[0]);
            }
            // Remaining 3
            ticketFlagsVal = (String) attributes.get("krbTicketFlags");
            maxTicketLifeVal = (String) attributes.get("krbMaxTicketLife");
            maxRenewableAgeVal = (String) attributes.get("krbMaxRenewableAge");
            //Call the actual overloaded modify method
            modify(
            subTreeVal,
            searchScopeVal,
            upEnabledVal,
            supportedEncTypesVal,
            defaultEncTypeVal,
            supportedSaltTypesVal,
            defaultSaltTypeVal,
            defaultPolicyVal,
            ldapServersVal,
            kdcServersVal,
            passwordServersVal,
            adminServersVal,
            ticketFlagsVal,
            maxTicketLifeVal,
            maxRenewableAgeVal
            );
        }
    }// End of modify
    
    /**
     * Modifies the realm container attributes using the specified values.
     * Values given as null or -1 are left unchanged.
     * @param subTreeParam The new attribute value to be assigned to the "subTree"  attribute
     * @param searchScopeParam The new attribute value to be assigned to the "searchScope"  attribute
     * @param upEnabledParam The new attribute value to be assigned to the "upEnabled" attribute.
     * @param supportedEncTypesParam The new attribute values to be assigned to the "supportedEncTypes" attribute.
     * @param defaultEncTypeParam The new attribute value to be assigned to the "defaultEncType" attribute.
     * @param supportedSaltTypesParam  The new attribute values to be assigned to the "supportedSaltTypes" attribute.
     * @param defaultSaltTypeParam The new attribute value to be assigned to the "defaultSaltType" attribute.
     * @param defaultPolicyParam  The new attribute value to be assigned to the "defaultPolicy" attribute.
     * @param ldapServersParam The new attribute values to be assigned to the "ldapServers" attribute.
     * @param kdcServersParam The new attribute values to be assigned to the "kdcServers" attribute.
     * @param passwordServersParam The new attribute values to be assigned to the "passwordServers" attribute.
     * @param adminServersParam The new attribute values to be assigned to the "adminServers" attribute.
     * @param ticketFlagsParam The new attribute value to be assigned to the "ticketFlags" attribute.
     * @param maxTicketLifeParam The new attribute value to be assigned to the "maxTicketLife" attribute.
     * @param maxRenewableAgeParam The new attribute value to be assigned to the "maxRenewableAge" attribute.
     * @exception KerberosException if any Kerberos specific error occurs.
     * @see KerberosError
     */
    
    public void modify(
        String subTreeParam,
        int searchScopeParam,
        boolean upEnabledParam,
        int[] supportedEncTypesParam,
        int defaultEncTypeParam,
        int[] supportedSaltTypesParam,
        int defaultSaltTypeParam,
        String defaultPolicyParam,
        String[] ldapServersParam,
        String[] kdcServersParam,
        String[] passwordServersParam,
        String[] adminServersParam,
        int ticketFlagsParam,
        int maxTicketLifeParam,
        int maxRenewableAgeParam )
        throws KerberosException {
        //Convert input values
        String sScopeParam = null;
        if(searchScopeParam != -1) {
            sScopeParam = Integer.toString(searchScopeParam);
        }
        // This overload therefore always replaces krbUPEnabled. Only the String overload with null
        // leaves it unchanged.
        String upParam = (new Boolean(upEnabledParam)).toString();
        String[] sEncTypesParam = null ;
        if(supportedEncTypesParam != null) {
            sEncTypesParam = new String[supportedEncTypesParam.length];
            for(int i=0 ; i<sEncTypesParam.length ; i++) {
                sEncTypesParam[i] = Integer.toString(supportedEncTypesParam[i]);
            }
        }
        String dEncTypeParam = null;
        if(defaultEncTypeParam != -1) {
            dEncTypeParam = Integer.toString(defaultEncTypeParam);
        }
        String[] sSaltTypesParam = null;
        if(supportedSaltTypesParam != null) {
            sSaltTypesParam = new String[supportedSaltTypesParam.length];
            for(int i=0 ; i<sSaltTypesParam.length ; i++) {
                sSaltTypesParam[i] = Integer.toString(supportedSaltTypesParam[i]);
            }
        }
        String dSaltTypeParam = null;
        if(defaultSaltTypeParam != -1) {
            dSaltTypeParam = Integer.toString(defaultSaltTypeParam);
        }
        String sTicketFlagsParam = null;
        if(ticketFlagsParam != -1) {
            sTicketFlagsParam = Integer.toString(ticketFlagsParam);
        }
        String sMaxTicketLifeParam = null;
        if(maxTicketLifeParam != -1) {
            sMaxTicketLifeParam = Integer.toString(maxTicketLifeParam);
        }
        String sMaxRenewableAgeParam = null;
        if(maxRenewableAgeParam != -1) {
            sMaxRenewableAgeParam = Integer.toString(maxRenewableAgeParam);
        }
        //Call the other modify method
        modify(
        subTreeParam,
        sScopeParam,
        upParam,
        sEncTypesParam,
        dEncTypeParam,
        sSaltTypesParam,
        dSaltTypeParam,
        defaultPolicyParam,
        ldapServersParam,
        kdcServersParam,
        passwordServersParam,
        adminServersParam,
        sTicketFlagsParam,
        sMaxTicketLifeParam,
        sMaxRenewableAgeParam
        );
    }
    
    /**
     * Modifies the Kerberos Realm attributes with the specified list of attributes.
     * Values given as null are left unchanged.
     * @param subTreeParam The new attribute value to be assigned to the "subTree"  attribute
     * @param searchScopeParam The new attribute value to be assigned to the "searchScope"  attribute
     * @param upEnabledParam The new attribute value to be assigned to the "upEnabled" attribute.
     * @param supportedEncTypesParam The new attribute values to be assigned to the "supportedEncTypes" attribute.
     * @param defaultEncTypeParam The new attribute value to be assigned to the "defaultEncType" attribute.
     * @param supportedSaltTypesParam  The new attribute values to be assigned to the "supportedSaltTypes" attribute.
     * @param defaultSaltTypeParam The new attribute value to be assigned to the "defaultSaltType" attribute.
     * @param defaultPolicyParam  The new attribute value to be assigned to the "defaultPolicy" attribute.
     * @param ldapServersParam The new attribute values to be assigned to the "ldapServers" attribute.
     * @param kdcServersParam The new attribute values to be assigned to the "kdcServers" attribute.
     * @param passwordServersParam The new attribute values to be assigned to the "passwordServers" attribute.
     * @param adminServersParam The new attribute values to be assigned to the "adminServers" attribute.
     * @param ticketFlagsParam The new attribute value to be assigned to the "ticketFlags" attribute.
     * @param maxTicketLifeParam The new attribute value to be assigned to the "maxTicketLife" attribute.
     * @param maxRenewableAgeParam The new attribute value to be assigned to the "maxRenewableAge" attribute.
     * @exception KerberosException if any Kerberos specific error occurs.
     * @see KerberosError
     */
    public void modify(
        String subTreeParam,
        String searchScopeParam,
        String upEnabledParam,
        String[] supportedEncTypesParam,
        String defaultEncTypeParam,
        String[] supportedSaltTypesParam,
        String defaultSaltTypeParam,
        String defaultPolicyParam,
        String[] ldapServersParam,
        String[] kdcServersParam,
        String[] passwordServersParam,
        String[] adminServersParam,
        String ticketFlagsParam,
        String maxTicketLifeParam,
        String maxRenewableAgeParam
        ) throws KerberosException {
        // This method touches neither the cached fields nor isCacheValid, so getters called with
        // true keep returning values read earlier.
        ArrayList ldapModificationList = new ArrayList();
        
        if(subTreeParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("krbSubTree",subTreeParam)));
        }
        if(searchScopeParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, 
			    					 	    	new LDAPAttribute("krbSearchScope",searchScopeParam)));
        }
        
        if(upEnabledParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbUPEnabled",upEnabledParam)));
	    Debug.out( "---Debug--- upEnabledParam: " + upEnabledParam);
        }
        
        // Lists are written as given, without the range and default-membership checks that create
        // applies.
        if(supportedEncTypesParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbSupportedEncTypes",supportedEncTypesParam)));
        }
        
        // As in create, "-1" counts as absent here.
        if((defaultEncTypeParam != null) && (!defaultEncTypeParam.equals("-1"))) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbDefaultEncType",defaultEncTypeParam)));
        }
        
        if(supportedSaltTypesParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbSupportedSaltTypes",supportedSaltTypesParam)));
        }
        if((defaultSaltTypeParam != null) && (!defaultSaltTypeParam.equals("-1"))) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbDefaultSaltType",defaultSaltTypeParam)));
        }
        
        if(defaultPolicyParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbPolicyReference",defaultPolicyParam)));
        }
        
        if(ldapServersParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, 
            new LDAPAttribute("krbLdapServers" ,ldapServersParam)));
        }
        
        if(kdcServersParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE, 
            new LDAPAttribute("krbKdcServers" ,kdcServersParam)));
        }
        
        if(passwordServersParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbPwdServers" , passwordServersParam)));
        }
        
        if(adminServersParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbAdmServers" , adminServersParam)));
        }
        
        if((ticketFlagsParam != null) ||(maxTicketLifeParam != null) ||(maxRenewableAgeParam != null)) {
            try {
                // Check for the objectClass here and then modify it
                LDAPSearchResults searchResults = ldapConn.search(mFDN, LDAPConnection.SCOPE_BASE, "(objectclass=krbPolicyAux)", null, true);
	        if(!searchResults.hasMore()) {
		    ldapModificationList.add(new LDAPModification(LDAPModification.ADD, new LDAPAttribute("objectClass",
			                                        KerberosConstants.KRB_OBJECT_CLASS_NAME[5])));
		}	
	    } catch(LDAPException le) {
		throw new KerberosException(1, 1, mFDN, -1, le); 
	    }
        }
        
        if(ticketFlagsParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbTicketFlags" , ticketFlagsParam)));
        }
        
        if(maxTicketLifeParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbMaxTicketLife" ,maxTicketLifeParam)));
        }
        
        if(maxRenewableAgeParam != null) {
            ldapModificationList.add(new LDAPModification(LDAPModification.REPLACE,
            new LDAPAttribute("krbMaxRenewableAge", maxRenewableAgeParam)));
        }
        
        ldapModificationList.trimToSize();
        // All changes go to the server in one modify call, in the order they were added.
        LDAPModification[] modify = new LDAPModification[ldapModificationList.size()];
        for(int i=0 ; i<ldapModificationList.size() ; i++)
            modify[i] = (LDAPModification) ldapModificationList.get(i);
        try {
            ldapConn.modify(mFDN, modify);
        } catch (LDAPException le) {
            throw new KerberosException(1, 1, mFDN, -1, le);
        }
        
        // References are appended on every listed server only after the entry itself has changed.
        // Servers dropped from the list keep their earlier reference, and a failure here leaves
        // the entry change in place.
        if(kdcServersParam != null) {
	    Debug.out( "---Debug--- calling... updateKerberosServicesWithRealmReference(KRB_OBJECT_KDC_SERVICE, kdcServersParam)");
            updateKerberosServicesWithRealmReference(4, kdcServersParam);
	    setServiceAsTrustee("KDCService", kdcServersParam);
        }
        
        if(passwordServersParam != null) {
	    Debug.out( "---Debug--- calling... updateKerberosServicesWithRealmReference(KRB_OBJECT_PWD_SERVICE, passwordServersParam)");
            updateKerberosServicesWithRealmReference(5, passwordServersParam);
	    setServiceAsTrustee("passwordService", passwordServersParam);
        }
        
        if(adminServersParam != null) {
	    Debug.out( "---Debug--- calling... updateKerberosServicesWithRealmReference(KRB_OBJECT_ADM_SERVICE , adminServersParam)");	
            updateKerberosServicesWithRealmReference(6, adminServersParam);
	    setServiceAsTrustee("AdminService", adminServersParam);
        }
    }
}

package com.novell.security.kerberos;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPDN;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class KerberosService extends KerberosBase
{
	private String[] hostServer = null;
	/**
	 * -1 means the flags were never read. The int overloads of create and modify use the same
	 * value to mean "absent".
	 */
	private int serviceFlags = -1;
	private String logFile = null;
	private String replayCacheFile = null;
	private String[] realmReferences = null;
	private int objectType = -1;
	/**
	 * Entry right bits, powers of two so they combine with OR.
	 */
	public static final long LDAP_DS_ENTRY_BROWSE = 1;
	public static final long LDAP_DS_ENTRY_ADD = 2;
	public static final long LDAP_DS_ENTRY_DELETE = 4;
	public static final long LDAP_DS_ENTRY_RENAME = 8;
	public static final long LDAP_DS_ENTRY_SUPERVISOR = 16;
	public static final long LDAP_DS_ENTRY_INHERIT_CTL = 64;
	/**
	 * Attribute right bits, a set separate from the entry bits, so equal values such as 1 mean
	 * different rights.
	 */
	public static final long LDAP_DS_ATTR_COMPARE = 1;
	public static final long LDAP_DS_ATTR_READ = 2;
	public static final long LDAP_DS_ATTR_WRITE = 4;
	public static final long LDAP_DS_ATTR_SELF = 8;
	public static final long LDAP_DS_ATTR_SUPERVISOR = 32;
	public static final long LDAP_DS_ATTR_INHERIT_CTL = 64;
		
	/**
	 * Each row is {rights prefix, attribute suffix}, and the acl value written is row[0] + mFDN +
	 * row[1]. For mFDN "cn=svc,o=x", the first row gives "2#subtree#cn=svc,o=x#CN". Read against
	 * the LDAP_DS_ATTR_* constants above, 2 is READ, 4 is WRITE and 6 is READ|WRITE (2+4). On
	 * "[Entry Rights]" rows the LDAP_DS_ENTRY_* values apply instead, so 1 there is BROWSE.
	 */
	String kdcRightsOnSubtree[][] = {{"2#subtree#", "#CN"},
									{"6#subtree#", "#ObjectClass"},
									{"2#subtree#", "#krbPolicyReference"},
									{"2#subtree#", "#krbUPEnabled"},
									{"2#subtree#", "#krbHostServer"},
									{"2#subtree#", "#krbServiceFlags"},
									{"2#subtree#", "#krbRealmReferences"},
									{"2#subtree#", "#krbTicketFlags"},
									{"2#subtree#", "#krbMaxTicketLife"},
									{"2#subtree#", "#krbMaxRenewableAge"},
									{"2#subtree#", "#krbPrincipalName"},
									{"6#subtree#", "#krbSecretKey"},
									{"2#subtree#", "#krbPrincipalExpiration"},
									{"6#subtree#", "#ModifiersName"},
									{"2#subtree#", "#PasswordExpirationTime"},
									{"2#subtree#", "#PasswordExpirationInterval"},
									{"2#subtree#", "#PasswordMinimumLength"},
									{"2#subtree#", "#PasswordAllowChange"},
									{"2#subtree#", "#LoginDisabled"},
									{"6#subtree#", "#LastLoginTime"},
									{"2#subtree#", "#LoginExpirationTime"},
									{"6#subtree#", "#LoginIntruderAttempts"},
									{"2#subtree#", "#IntruderAttemptResetInterval"},
									{"2#subtree#", "#LoginIntruderLimit"},
									{"6#subtree#", "#LoginIntruderResetTime"},
									{"2#subtree#", "#DetectIntruder"},
									{"2#subtree#", "#LockoutAfterDetection"},
									{"6#subtree#", "#LockedByIntruder"},
									{"2#subtree#", "#krbPrincipalReferences"},
									{"2#subtree#", "#krbMaxPwdLife"},
									{"2#subtree#", "#krbPwdPolicyReference"},
									{"1#subtree#", "#[Entry Rights]"}};
	
	

									
	/**
	 * Same row format, but granted on the realm container entry. It therefore also lists realm
	 * attributes such as krbMasterKey, krbSubTree and krbKdcServers.
	 */
	String kdcRightsOnRealmContainer[][] = {{"2#subtree#", "#CN"},
								{"6#subtree#", "#ObjectClass"},
								{"2#subtree#", "#krbPolicyReference"},
								{"2#subtree#", "#krbMasterKey"},
								{"2#subtree#", "#krbUPEnabled"},
								{"2#subtree#", "#krbSubTree"},
								{"2#subtree#", "#krbSearchScope"},
								{"2#subtree#", "#krbLdapServers"},
								{"2#subtree#", "#krbSupportedEncTypes"},
								{"2#subtree#", "#krbSupportedSaltTypes"},
								{"2#subtree#", "#krbDefaultEncType"},
								{"2#subtree#", "#krbDefaultSaltType"},
								{"2#subtree#", "#krbKdcServers"},
								{"2#subtree#", "#krbPwdServers"},
								{"2#subtree#", "#krbTicketFlags"},
								{"2#subtree#", "#krbMaxTicketLife"},
								{"2#subtree#", "#krbMaxRenewableAge"},
								{"2#subtree#", "#krbPrincipalName"},
								{"6#subtree#", "#krbSecretKey"},
								{"2#subtree#", "#krbPrincipalExpiration"},
								{"6#subtree#", "#ModifiersName"},
								{"2#subtree#", "#PasswordExpirationTime"},
								{"2#subtree#", "#PasswordExpirationInterval"},
								{"2#subtree#", "#PasswordMinimumLength"},
								{"2#subtree#", "#PasswordAllowChange"},
								{"2#subtree#", "#LoginDisabled"},
								{"6#subtree#", "#LastLoginTime"},
								{"2#subtree#", "#LoginExpirationTime"},
								{"6#subtree#", "#LoginIntruderAttempts"},
								{"2#subtree#", "#IntruderAttemptResetInterval"},
								{"2#subtree#", "#LoginIntruderLimit"},
								{"6#subtree#", "#LoginIntruderResetTime"},
								{"2#subtree#", "#DetectIntruder"},
								{"2#subtree#", "#LockoutAfterDetection"},
								{"6#subtree#", "#LockedByIntruder"},
								{"2#subtree#", "#krbMaxPwdLife"},
								{"2#subtree#", "#krbPwdPolicyReference"},
								{"1#subtree#", "#[Entry Rights]"}};
	
	

							

	/**
	 * Against the LDAP_DS_ENTRY_* constants, 15 on "[Entry Rights]" is BROWSE|ADD|DELETE|RENAME
	 * (1+2+4+8). Most principal attributes here get 6, read and write.
	 */
	String kadminRightsOnSubtree[][] = {{"6#subtree#", "#CN"},
									{"6#subtree#", "#ObjectClass"},
									{"6#subtree#", "#krbPolicyReference"},
									{"6#subtree#", "#krbUPEnabled"},
									{"2#subtree#", "#krbHostServer"},
									{"2#subtree#", "#krbServiceFlags"},
									{"2#subtree#", "#krbRealmReferences"},
									{"6#subtree#", "#krbTicketFlags"},
									{"6#subtree#", "#krbMaxTicketLife"},
									{"6#subtree#", "#krbMaxRenewableAge"},
									{"6#subtree#", "#krbPrincipalName"},
									{"6#subtree#", "#krbSecretKey"},
									{"6#subtree#", "#krbPrincipalExpiration"},
									{"6#subtree#", "#ModifiersName"},
									{"6#subtree#", "#PasswordExpirationTime"},
									{"2#subtree#", "#PasswordExpirationInterval"},
									{"6#subtree#", "#PasswordMinimumLength"},
									{"6#subtree#", "#PasswordAllowChange"},
									{"6#subtree#", "#LoginDisabled"},
									{"2#subtree#", "#LastLoginTime"},
									{"2#subtree#", "#LoginExpirationTime"},
									{"2#subtree#", "#LoginIntruderAttempts"},
									{"6#subtree#", "#IntruderAttemptResetInterval"},
									{"6#subtree#", "#LoginIntruderLimit"},
									{"6#subtree#", "#LoginIntruderResetTime"},
									{"6#subtree#", "#DetectIntruder"},
									{"6#subtree#", "#LockoutAfterDetection"},
									{"2#subtree#", "#LockedByIntruder"},
									{"2#subtree#", "#krbPrincipalReferences"},
									{"15#subtree#", "#[Entry Rights]"},
									{"6#subtree#", "#Surname"},
									{"4#subtree#", "#PasswordManagement"},
									{"6#subtree#", "#krbMaxPwdLife"},
									{"6#subtree#", "#krbMinPwdLife"},
									{"6#subtree#", "#krbPwdMinDiffChars"},
									{"6#subtree#", "#krbPwdMinLength"},
									{"6#subtree#", "#krbPwdPolicyRefCount"},
									{"6#subtree#", "#krbPwdPolicyReference"},
									{"6#subtree#", "#krbPwdHistoryLength"}};
	
				
	
				
	/**
	 * Realm-level attributes such as krbMasterKey and the server lists are read only (2). The
	 * principal attributes match kadminRightsOnSubtree.
	 */
	String kadminRightsOnRealmContainer[][] = {{"6#subtree#", "#CN"},
											{"6#subtree#", "#ObjectClass"},
											{"6#subtree#", "#krbPolicyReference"},
											{"2#subtree#", "#krbMasterKey"},
											{"6#subtree#", "#krbUPEnabled"},
											{"2#subtree#", "#krbSubTree"},
											{"2#subtree#", "#krbSearchScope"},
											{"2#subtree#", "#krbLdapServers"},
											{"2#subtree#", "#krbSupportedEncTypes"},
											{"2#subtree#", "#krbSupportedSaltTypes"},
											{"2#subtree#", "#krbDefaultEncType"},
											{"2#subtree#", "#krbDefaultSaltType"},
											{"2#subtree#", "#krbKdcServers"},
											{"2#subtree#", "#krbPwdServers"},
											{"6#subtree#", "#krbTicketFlags"},
											{"6#subtree#", "#krbMaxTicketLife"},
											{"6#subtree#", "#krbMaxRenewableAge"},
											{"6#subtree#", "#krbPrincipalName"},
											{"6#subtree#", "#krbSecretKey"},
											{"6#subtree#", "#krbPrincipalExpiration"},
											{"6#subtree#", "#ModifiersName"},
											{"6#subtree#", "#PasswordExpirationTime"},
											{"2#subtree#", "#PasswordExpirationInterval"},
											{"6#subtree#", "#PasswordMinimumLength"},
											{"6#subtree#", "#PasswordAllowChange"},
											{"6#subtree#", "#LoginDisabled"},
											{"2#subtree#", "#LastLoginTime"},
											{"2#subtree#", "#LoginExpirationTime"},
											{"2#subtree#", "#LoginIntruderAttempts"},
											{"6#subtree#", "#IntruderAttemptResetInterval"},
											{"6#subtree#", "#LoginIntruderLimit"},
											{"6#subtree#", "#LoginIntruderResetTime"},
											{"6#subtree#", "#DetectIntruder"},
											{"6#subtree#", "#LockoutAfterDetection"},
											{"2#subtree#", "#LockedByIntruder"},
											{"15#subtree#", "#[Entry Rights]"},
											{"6#subtree#", "#Surname"},
											{"6#subtree#", "#krbMaxPwdLife"},
											{"6#subtree#", "#krbMinPwdLife"},
											{"6#subtree#", "#krbPwdMinDiffChars"},
											{"6#subtree#", "#krbPwdMinLength"},
											{"6#subtree#", "#krbPwdPolicyRefCount"},
											{"6#subtree#", "#krbPwdPolicyReference"},
											{"6#subtree#", "#krbPwdHistoryLength"}};
	
			
								
	/**
	 * Only krbTicketFlags, krbSecretKey and ModifiersName get 6 here, and PasswordManagement gets
	 * 4, write without read. All other attributes are read only (2), and entry rights stay at 1.
	 */
	String kpwdRightsOnSubtree[][] = {{"2#subtree#", "#CN"},
									{"2#subtree#", "#ObjectClass"},
									{"2#subtree#", "#krbPolicyReference"},
									{"2#subtree#", "#krbUPEnabled"},
									{"2#subtree#", "#krbHostServer"},
									{"2#subtree#", "#krbServiceFlags"},
									{"2#subtree#", "#krbRealmReferences"},
									{"6#subtree#", "#krbTicketFlags"},
									{"2#subtree#", "#krbMaxTicketLife"},
									{"2#subtree#", "#krbMaxRenewableAge"},
									{"2#subtree#", "#krbPrincipalName"},
									{"6#subtree#", "#krbSecretKey"},
									{"2#subtree#", "#krbPrincipalExpiration"},
									{"2#subtree#", "#krbMaxPwdLife"},
									{"2#subtree#", "#krbMinPwdLife"},
									{"2#subtree#", "#krbPwdMinDiffChars"},
									{"2#subtree#", "#krbPwdMinLength"},
									{"2#subtree#", "#krbPwdPolicyRefCount"},
									{"2#subtree#", "#krbPwdPolicyReference"},
									{"4#subtree#", "#PasswordManagement"},
									{"1#subtree#", "#[Entry Rights]"},
									{"2#subtree#", "#krbPwdHistoryLength"},
									{"6#subtree#", "#ModifiersName"}};
	
				
	
				
	String kpwdRightsOnRealmContainer[][] = {{"2#subtree#", "#CN"},
											{"2#subtree#", "#ObjectClass"},
											{"2#subtree#", "#krbPolicyReference"},
											{"2#subtree#", "#krbMasterKey"},
											{"2#subtree#", "#krbUPEnabled"},
											{"2#subtree#", "#krbSubTree"},
											{"2#subtree#", "#krbSearchScope"},
											{"2#subtree#", "#krbLdapServers"},
											{"2#subtree#", "#krbSupportedEncTypes"},
											{"2#subtree#", "#krbSupportedSaltTypes"},
											{"2#subtree#", "#krbDefaultEncType"},
											{"2#subtree#", "#krbDefaultSaltType"},
											{"2#subtree#", "#krbKdcServers"},
											{"2#subtree#", "#krbPwdServers"},
											{"6#subtree#", "#krbTicketFlags"},
											{"2#subtree#", "#krbMaxTicketLife"},
											{"2#subtree#", "#krbMaxRenewableAge"},
											{"2#subtree#", "#krbPrincipalName"},
											{"6#subtree#", "#krbSecretKey"},
											{"2#subtree#", "#krbPrincipalExpiration"},
											{"2#subtree#", "#krbMaxPwdLife"},
											{"2#subtree#", "#krbMinPwdLife"},
											{"2#subtree#", "#krbPwdMinDiffChars"},
											{"2#subtree#", "#krbPwdMinLength"},
											{"2#subtree#", "#krbPwdPolicyRefCount"},
											{"2#subtree#", "#krbPwdPolicyReference"},
											{"1#subtree#", "#[Entry Rights]"},
											{"6#subtree#", "#ModifiersName"},
											{"2#subtree#", "#krbPwdHistoryLength"}};
	

							
	/**
	 * Read on krbContainerReference, the attribute setServiceAsTrustee reads on the Security
	 * container to find the Kerberos container.
	 */
	String kdcRightsOnSecurityContainer[][] = 		{{"2#subtree#", "#krbContainerReference"}};
	

						
	String kadminRightsOnSecurityContainer[][] =	{{"2#subtree#", "#krbContainerReference"}};
	

						
	String kpwdRightsOnSecurityContainer[][] =		{{"2#subtree#", "#krbContainerReference"}};
								
	

						
	String kdcEntryRighsOnSecurityContainer[][] =		{{"1#subtree#", "#[Entry Rights]"}};
	

						
	/**
	 * Browse on the Kerberos container entry, plus read of its krbPolicyReference.
	 */
	String kdcEntryRighsOnKerberosContainer[][] =		{{"1#subtree#", "#[Entry Rights]"},
										{"2#subtree#", "#krbPolicyReference"}};
	

						
	String kadminEntryRighsOnSecurityContainer[][] =	{{"1#subtree#", "#[Entry Rights]"}};
	

					
	String kadminEntryRighsOnKerberosContainer[][] = 	{{"1#subtree#", "#[Entry Rights]"},
											{"2#subtree#", "#krbPolicyReference"}};
	

					
	String kpwdEntryRighsOnSecurityContainer[][] =		{{"1#subtree#", "#[Entry Rights]"}};
	

					
	String kpwdEntryRighsOnKerberosContainer[][] =		{{"1#subtree#", "#[Entry Rights]"},
											{"2#subtree#", "#krbPolicyReference"}};
	

						
	String kdcSelfEntryRighs[][] =		{{"1#entry#", "#[Entry Rights]"}};
	

							
	/**
	 * 31 is 15 plus LDAP_DS_ENTRY_SUPERVISOR (16).
	 */
	String kadminSelfEntryRighs[][] =	{{"31#entry#", "#[Entry Rights]"}};
	

							
	String kpwdSelfEntryRighs[][] =		{{"1#entry#", "#[Entry Rights]"}};

	/**
	 * True only after readKerberosServiceValues succeeds. Setting it false makes the next getter
	 * call re-read the entry.
	 */
	public boolean isCacheValid = false;
	
	/**
	* Constructs an empty Kerberos service object.
	* 
	* @param lc Connection to an LDAP Server, preferably NDS server. 
	*
	* @param FDN Fully Distinguished Name of the Kerberos service.
	*
	* @param objType One of 
	* <code>CONTEXT_KDC_SERVICE_OBJECT</code>, 
	* <code>CONTEXT_KADMIN_SERVICE_OBJECT</code>, or 
	* <code>CONTEXT_KPWD_SERVICE_OBJECT</code>.
	*/
	public KerberosService(LDAPConnection lc, String FDN, int objType)
		throws KerberosException
	{
		super(lc, FDN);
		// Nothing is read here. isCacheValid stays false, so the first getter call reads the
		// entry.
		objectType = objType;
	}
	
	/**
	* Constructs a Kerberos service object with kerberos service related data 
	* already read in from the Directory. This will avoid a network
	* call for subsequent read operations. Incorrect
	* data might be returned by the <code>get</code> operation
	* if this cache is not refreshed.
	*
	* @param lc Connection to an LDAP Server, preferably NDS server. 
	*
	* @param FDN Fully Distinguished Name of the Kerberos service.
	*
	* @param readValues Flag to determine whether the data should be read
	* in from the Directory. If false, the cache is empty and data
	* is read in directly for each <code>get</code> operation.
	*
	* @param objType One of 
	* <code>CONTEXT_KDC_SERVICE_OBJECT</code>, 
	* <code>CONTEXT_KADMIN_SERVICE_OBJECT</code>, or 
	* <code>CONTEXT_KPWD_SERVICE_OBJECT</code>.
	*/
	public KerberosService(LDAPConnection lc, String FDN, boolean readValues, int objType)
		throws KerberosException
	{
		super(lc, FDN);
		objectType = objType;
		// With readValues false, the first getter call performs the read.
		if(readValues)
			readKerberosServiceValues();
	}
	
	/**
	* Reads the kerberos service related data like host server,
	* service flags and realm references in an internal cache.
	*/
	private void readKerberosServiceValues() 
		throws KerberosException
	{
		// Reads the whole service entry in one call. An attribute missing from the entry leaves
		// its field untouched, so a value cached by an earlier read survives a refresh.
		// isCacheValid becomes true only after the read succeeds, and an LDAP failure is wrapped
		// in KerberosException. krbServiceFlags must be a decimal integer, or Integer.parseInt
		// throws NumberFormatException, which is not wrapped.
		Debug.out("Entering KerberosService.readKerberosServiceValues()...");
		try
		{
			LDAPEntry serviceEntry = ldapConn.read(mFDN);
			LDAPAttribute attr;
			
			// get host server
			if((attr = serviceEntry.getAttribute("krbHostServer")) != null)
				hostServer = attr.getStringValueArray();
			
			// get service flags
			if((attr = serviceEntry.getAttribute("krbServiceFlags")) != null)
				serviceFlags = Integer.parseInt(attr.getStringValue());
			
			// get realm references
			if((attr = serviceEntry.getAttribute("krbRealmReferences")) != null)
				realmReferences = attr.getStringValueArray();
			
			isCacheValid = true;
		}
		catch (LDAPException le)
		{
			throw new KerberosException(objectType, 9, mFDN, -1, le);
		}
		Debug.out("Exiting KerberosService.readKerberosServiceValues()...");
	}
	
	/**
	* Returns the host server attribute value of the Kerberos service.
	*/
	public String[] getHostServer(boolean isCacheOK)
		throws KerberosException
	{
		// The entry is re-read when nothing is cached yet or the caller passes false. With true
		// after a successful read, no network call is made.
		if(!isCacheValid || !isCacheOK)
			readKerberosServiceValues();
		return hostServer;
	}
	
	/**
	* Returns the service flags attribute value of the Kerberos service.
	*/
	public int getServiceFlags(boolean isCacheOK)
		throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readKerberosServiceValues();
		// Still -1 if the entry has never had krbServiceFlags.
		return serviceFlags;
	}
	
	/**
	* Gets the path of the log file associated with the Kerberos service.
	* 
	* @return The path of the log file of the Kerberos service.
	* @throws KerberosException when a Kerberos service specific error occurs. 
	*/
	public String getLogFile(boolean isCacheOK)
		throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readKerberosServiceValues();
		return logFile;
	}
	
	/**
	* Gets the path of the replay cache file associated with the Kerberos 
	* service.
	* 
	* @return The path of the replay cache file of the Kerberos service.
	* @throws KerberosException when a Kerberos service specific error occurs. 
	*/
	public String getReplayCacheFile(boolean isCacheOK)
		throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readKerberosServiceValues();
		return replayCacheFile;
	}
	
	/**
	* Returns the FDN of the realms supported by the Kerberos service.
	* Will return the realm references attributes of the Kerberos
	* service object. This would be the values of the <i>krbRealmReferences</i>
	* attribute.
	*
	* @param isCacheOK Boolean flag to indicate whether returned value can be
	* from cache. A <code>false</code> value forces a network call.
	*
	* @throws KerberosException when an error occurs while communicating with
	* the LDAP(Novell eDirectory) server.
	*/
	public String[] getRealmReferences(boolean isCacheOK)
		throws KerberosException
	{
		if(!isCacheValid || !isCacheOK)
			readKerberosServiceValues();
		return realmReferences;
	}
	
	/**
	* Creates this Kerberos service in the Directory. 
	* <code>KerberosException</code> would be thrown if a Kerberos or
	* non-Kerberos error occurs while creating the Kerberos service object.
	* In <code>Attributes</code>, pass element(s) with 
	* the following 'keys' - 'krbHostServer',
	* 'krbServiceFlags', 'krbRealmReferences', 'userPassword'
	* - and the corresponding value(s). 'krbHostServer' and
	* 'krbRealmReferences' take an <code>ArrayList</code>.
	*
	* @param attributes Attributes of the service object to create.
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void create(Hashtable attributes)
		throws KerberosException
	{		
		// Keys missing from the table yield null, and that attribute is left out. Values for
		// krbHostServer and krbRealmReferences must be ArrayList, and krbServiceFlags a String, or
		// the casts throw ClassCastException.
		String[] hostServerVal = null;
		String serviceFlagsVal = null;
		String logFileVal = null;
		String replayCacheFileVal = null;
		String[] realmReferencesVal = null;
		String passwordVal = null;
		ArrayList arrList = null;
				
		if((arrList = (ArrayList)attributes.get("krbHostServer")) != null)
			hostServerVal = (String[])arrList.toArray(new String[0]);
		
		serviceFlagsVal = (String)attributes.get("krbServiceFlags");
		
		if((arrList = (ArrayList)attributes.get("krbRealmReferences")) != null)
			realmReferencesVal = (String[])arrList.toArray(new String[0]);
		
		passwordVal = (String)attributes.get("userPassword");
		
		create(hostServerVal, serviceFlagsVal,
			   realmReferencesVal, passwordVal);
	}
	
	/**
	* Creates this Kerberos service in the Directory. 
	* <code>KerberosException</code> would be thrown if a Kerberos specific
	* or non-Kerberos error occurs while creating the Kerberos service object.
	*
	* @param hostServerParam Host Server associated with this Kerberos service.
	* @param serviceFlagsParam Service Flags type for this Kerberos service,
	* or -1 to leave it unset.
	* @param realmReferencesParam Realm references associated with this
	* Kerberos service.
	* @param passwordParam LDAP password of the service object.
	*
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void create(String[] hostServerParam,
					   int serviceFlagsParam,
					   String[] realmReferencesParam,
					   String passwordParam)
		throws KerberosException
	{
		String sFlagsParam = null;
		// -1 leaves sFlagsParam null, so the String overload omits krbServiceFlags.
		if(serviceFlagsParam != -1)
			sFlagsParam = Integer.toString(serviceFlagsParam);

		Debug.out("realmReferencesParam" + realmReferencesParam);
		
		create(hostServerParam, sFlagsParam, realmReferencesParam, passwordParam);
	}
	
	/**
	* Creates this Kerberos service in the Directory. 
	* <code>KerberosException</code> would be thrown if a Kerberos specific
	* or non-Kerberos error occurs while creating the Kerberos service object.
	* If updating the referenced realms fails, the created object is deleted again.
	*
	* @param hostServerParam Host Server associated with this Kerberos service.
	* @param serviceFlagsParam Service Flags type for this Kerberos service.
	* @param realmReferencesParam Realm references associated with this
	* Kerberos service.
	* @param passwordParam LDAP password of the service object.
	*
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void create(String[] hostServerParam,
					   String serviceFlagsParam,
					   String[] realmReferencesParam,
					   String passwordParam)
		throws KerberosException
	{
		// The entry is added first, then the referenced realms list it, then it is made trustee on
		// them. Nothing else has changed yet when the add fails, so that failure needs no
		// rollback.
		LDAPAttributeSet attrSet = new LDAPAttributeSet();
		// Codes 4, 5 and 6 pick entries 8, 9 and 10 of KRB_OBJECT_CLASS_NAME. They are the same
		// codes updateRealmsWithKerberosService maps to krbKdcServers, krbPwdServers and
		// krbAdmServers. Any other objectType adds no objectClass value.
		if(objectType == KerberosConstants.KRB_OBJECT_KDC_SERVICE)
			attrSet.add(
				new LDAPAttribute("objectClass", 
				KerberosConstants.KRB_OBJECT_CLASS_NAME[8]));
		else if(objectType == KerberosConstants.KRB_OBJECT_PWD_SERVICE)
			attrSet.add(
				new LDAPAttribute("objectClass", 
				KerberosConstants.KRB_OBJECT_CLASS_NAME[9]));
		else if(objectType == KerberosConstants.KRB_OBJECT_ADM_SERVICE)
			attrSet.add(
				new LDAPAttribute("objectClass", 
				KerberosConstants.KRB_OBJECT_CLASS_NAME[10]));
		
		// Null parameters are left out of the entry rather than written empty.
		if(hostServerParam != null)
			attrSet.add(new LDAPAttribute("krbHostServer", hostServerParam));
		
		if(serviceFlagsParam != null)
			attrSet.add(new LDAPAttribute("krbServiceFlags", serviceFlagsParam));
		
		if(realmReferencesParam != null)
			attrSet.add(new LDAPAttribute("krbRealmReferences", realmReferencesParam));
		
		if(passwordParam != null)
			attrSet.add(new LDAPAttribute("userPassword", passwordParam));
			
		LDAPEntry newKerberosService = new LDAPEntry(mFDN, attrSet);
		
		try
		{
			ldapConn.add(newKerberosService);			
		}
		catch (LDAPException le)
		{
			throw new KerberosException(objectType, 0, mFDN, -1, le);
		}
		
		// Update all the realms (realmReferences) that this service supports
		if(realmReferencesParam != null)
		{		
			// A failure in updateRealmsWithKerberosService or setServiceAsTrustee removes the new
			// entry. delete() removes the service entry alone, and if delete() throws, its
			// exception replaces ke.
			try
			{
				// now inform all realm objects to whom this service instance supports
				updateRealmsWithKerberosService(realmReferencesParam);
				// set this service as trustee on the realm containers, their subtrees
				// and the Security and Kerberos containers
				setServiceAsTrustee(realmReferencesParam);
			}
			catch(KerberosException ke)
			{
				// must make this operation atomic, so rollback operation
				delete();
				throw ke;
			}
		}
	}
	
	/**
	* Set the appropriate kerberos service as trustee 
	* on the Security and Kerberos containers, all realm containers
	* and their subtrees.
	*
	* @param realmReferences array of Realm FDNs
	*/
	public void setServiceAsTrustee(String[] realmReferences) throws KerberosException
	{
		Debug.out("---Debug--- entering setServiceAsTrustee...");
		
		String sSubtree = null;
		String aclStringVal = null;
		LDAPAttribute acl = null;
		LDAPModification[] acls = new LDAPModification[1];
		LDAPModification[] acls2 = new LDAPModification[1];
		LDAPModification[] acls4SecurityContainer = new LDAPModification[1];
		LDAPModification[] acls4EntryRighsOnSecurityContainer = new LDAPModification[1];
		LDAPModification[] acls4EntryRighsOnKrbContainer = new LDAPModification[1];
		LDAPModification[] acls4SelfEntryRights = new LDAPModification[1];
		ArrayList aclOnRealmContainerArrayList = new ArrayList();
		ArrayList aclOnSubtreeArrayList = new ArrayList();
		ArrayList aclOnSecurityContainerArrayList = new ArrayList();
		ArrayList aclOnEntryRightsToSecurityContainerArrayList = new ArrayList();
		ArrayList aclOnEntryRightsToKerberosContainerArrayList = new ArrayList();
		ArrayList aclOnSelfEntryRightsArrayList = new ArrayList();
				
		// The Security container DN is fixed; only the Kerberos container DN is looked up.
		String sSecurityContainer 	= "cn=Security";
		String sKrbContainer		= null;
		
		// for each realm reference
		if(realmReferences != null)
		{
			for(int i = 0; i < realmReferences.length; i++)
			{
				Debug.out(" ---Debug--- setServiceAsTrustee::realmReferences=" + realmReferences[i]);
				// A failure ends the grant and reaches the caller; modifies already sent stay in
				// place. Rights that already stand (error 20, as on a subtree or container that
				// another realm of this service shares) are passed over with the rest of that
				// realm's modifies.
				try
				{
					// flow for realm containers
					String[] noTypesStrings = 
						LDAPDN.explodeDN(realmReferences[i], true);
					// Both arrays hold the RDNs of the reference, leading RDN first, one with
					// attribute types and one without. For "cn=R1,cn=Kerberos,o=x", realmName
					// becomes "R1" and realmFDN becomes the parent "cn=Kerberos,o=x". The
					// reference needs at least two RDNs: with one, typedStrings[1] throws
					// ArrayIndexOutOfBoundsException, which neither catch below covers.
					String[] typedStrings = 
						LDAPDN.explodeDN(realmReferences[i], false);
					
					Debug.out("setServiceAsTrustee::------noTypesStrings" + noTypesStrings.toString());
					Debug.out("setServiceAsTrustee::------typedStrings" + typedStrings.toString());
					
					// get realm container FDN
					String realmFDN = typedStrings[1];
					String realmName = noTypesStrings[0];
					for(int j = 2; j < typedStrings.length; j++)
					{
						realmFDN += ("," + typedStrings[j]);
						Debug.out("setServiceAsTrustee::------ [j] " + j + "=" + typedStrings[j]);
					}
					
					Debug.out("setServiceAsTrustee::------realmFDN" + realmFDN);
					Debug.out("setServiceAsTrustee::------realmName" + realmName);
					
					// get the realm object for this realm reference FDN
					Realm realm = new Realm(ldapConn, realmName, realmFDN, true);
					sSubtree = realm.getSubTree(true);
					
					Debug.out("setServiceAsTrustee::------subtree" + sSubtree);
					aclOnSecurityContainerArrayList.clear();
					aclOnEntryRightsToSecurityContainerArrayList.clear();
					aclOnEntryRightsToKerberosContainerArrayList.clear();
					
					LDAPEntry objectEntry = null;
					try
					{
						// This read runs inside the loop, so it repeats for every realm. When read
						// returns null or the entry lacks krbContainerReference,
						// "cn=Kerberos,cn=Security" is used. When the read throws, sKrbContainer
						// keeps the previous realm's value, or null for the first realm.
						objectEntry = ldapConn.read(sSecurityContainer,new String[]{"krbContainerReference"});
						if(objectEntry != null)
						{
							LDAPAttribute attribute = objectEntry.getAttribute("krbContainerReference");
							if(attribute != null)
								sKrbContainer = attribute.getStringValue();
							else 
								sKrbContainer = "cn=Kerberos,cn=Security";
						}
						else
							sKrbContainer = "cn=Kerberos,cn=Security";
					}
					catch (LDAPException lpe)
					{
						lpe.printStackTrace();
					}
									
					// The rights tables are chosen by subclass, and a service of any other class
					// gets no rights although the reads above still run. Per realm, the order is:
					// realm container, subtree, Security container attribute rights, Security
					// container entry rights, Kerberos container entry rights. Each step is its
					// own modify, so an exception skips the remaining steps for this realm only.
					if(this instanceof KDCService)
					{
						// These two lists are shared across realms, so they are emptied before
						// this realm's rows go in. Without the clear, the second realm would also
						// receive the first realm's rows.
						aclOnRealmContainerArrayList.clear();
						aclOnSubtreeArrayList.clear();
						Debug.out("kdcRightsOnRealmContainer...");
						// store acl's on realm container and subtree lists separately
						// and set those on realm container and subtree entries
						// set acls on realm container
						for(int row = 0; row < kdcRightsOnRealmContainer.length; row++)
						{
							aclStringVal = kdcRightsOnRealmContainer[row][0] + mFDN + kdcRightsOnRealmContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnRealmContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						
						Debug.out("kdcRightsOnSubtree...");
						// set acls on subtree
						for(int row = 0; row < kdcRightsOnSubtree.length; row++)
						{
							aclStringVal = kdcRightsOnSubtree[row][0] + mFDN + kdcRightsOnSubtree[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnSubtreeArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}	
						// convert arraylists to arrays
						aclOnRealmContainerArrayList.trimToSize();
						aclOnSubtreeArrayList.trimToSize();
						
						// acls starts with length 1, so the first realm gets a new array sized to
						// the list. Later realms reuse it, because the table length never changes.
						acls = (LDAPModification[])aclOnRealmContainerArrayList.toArray(acls);
						// update realm container with ACLs
						ldapConn.modify(realmReferences[i], acls);
						
						acls2 = (LDAPModification[])aclOnSubtreeArrayList.toArray(acls2);
						// update subtree with ACLs
						ldapConn.modify(sSubtree, acls2);
						// set acls to modify(add) on Security container
						Debug.out("kdcRightsOnSecurityContainer...");
						for(int row = 0; row < kdcRightsOnSecurityContainer.length; row++)
						{
							aclStringVal = kdcRightsOnSecurityContainer[row][0] + mFDN + kdcRightsOnSecurityContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnSecurityContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert ArrayList of acls on Security container to an array
						acls4SecurityContainer = (LDAPModification[])aclOnSecurityContainerArrayList.toArray(acls4SecurityContainer);
						// update security container with ACLs
						ldapConn.modify(sSecurityContainer, acls4SecurityContainer);
						
						// now set KDC's entry rights on Security Container
						Debug.out("kdcEntry RightsOnSecurityContainer...");
						for(int row = 0; row < kdcEntryRighsOnSecurityContainer.length; row++)
						{
							aclStringVal = kdcEntryRighsOnSecurityContainer[row][0] + mFDN + kdcEntryRighsOnSecurityContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnEntryRightsToSecurityContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						
						// convert to array
						acls4EntryRighsOnSecurityContainer = (LDAPModification[])aclOnEntryRightsToSecurityContainerArrayList.toArray(acls4EntryRighsOnSecurityContainer);
						// update security container with ACLs
						ldapConn.modify(sSecurityContainer, acls4EntryRighsOnSecurityContainer);
						
						// now set KDC's entry rights on Kerberos Container
						Debug.out("kdcEntryRightsOnKrbContainer...");
						for(int row = 0; row < kdcEntryRighsOnKerberosContainer.length; row++)
						{
							aclStringVal = kdcEntryRighsOnKerberosContainer[row][0] + mFDN + kdcEntryRighsOnKerberosContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnEntryRightsToKerberosContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}

						// convert to array
						acls4EntryRighsOnKrbContainer = (LDAPModification[])aclOnEntryRightsToKerberosContainerArrayList.toArray(acls4EntryRighsOnSecurityContainer);
						// update Kerberos container with ACLs
						ldapConn.modify(sKrbContainer, acls4EntryRighsOnKrbContainer);
					}
					else if(this instanceof AdminService)
					{
						aclOnRealmContainerArrayList.clear();
						aclOnSubtreeArrayList.clear();
						Debug.out("kadminRightsOnRealmContainer...");
						// set acls on realm container
						for(int row = 0; row < kadminRightsOnRealmContainer.length; row++)
						{
							aclStringVal = kadminRightsOnRealmContainer[row][0] + mFDN + kadminRightsOnRealmContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnRealmContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						
						Debug.out("kadminRightsOnSubtree...");
						// set acls on subtree
						for(int row = 0; row < kadminRightsOnSubtree.length; row++)
						{
							aclStringVal = kadminRightsOnSubtree[row][0] + mFDN + kadminRightsOnSubtree[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnSubtreeArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert arraylists to arrays
						aclOnRealmContainerArrayList.trimToSize();
						aclOnSubtreeArrayList.trimToSize();
						
						acls = (LDAPModification[])aclOnRealmContainerArrayList.toArray(acls);
						// update realm container with ACLs
						ldapConn.modify(realmReferences[i], acls);
						
						acls2 = (LDAPModification[])aclOnSubtreeArrayList.toArray(acls2);
						// update subtree with ACLs
						ldapConn.modify(sSubtree, acls2);
						// set acls to modify(add) on Security container
						Debug.out("kdcRightsOnSecurityContainer...");
						for(int row = 0; row < kadminRightsOnSecurityContainer.length; row++)
						{
							aclStringVal = kadminRightsOnSecurityContainer[row][0] + mFDN + kadminRightsOnSecurityContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnSecurityContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert ArrayList of acls on Security container to an array
						acls4SecurityContainer = (LDAPModification[])aclOnSecurityContainerArrayList.toArray(acls4SecurityContainer);
						// update security container with ACLs
						ldapConn.modify(sSecurityContainer, acls4SecurityContainer);
						
						// now set Kadmin's entry rights on Security Container
						Debug.out("kdcEntry RightsOnSecurityContainer...");
						for(int row = 0; row < kadminEntryRighsOnSecurityContainer.length; row++)
						{
							aclStringVal = kadminEntryRighsOnSecurityContainer[row][0] + mFDN + kadminEntryRighsOnSecurityContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnEntryRightsToSecurityContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert to array
						acls4EntryRighsOnSecurityContainer = (LDAPModification[])aclOnEntryRightsToSecurityContainerArrayList.toArray(acls4EntryRighsOnSecurityContainer);
						// update security container with ACLs
						ldapConn.modify(sSecurityContainer, acls4EntryRighsOnSecurityContainer);
						
						// now set Kadmin's entry rights on the Kerberos Container
						Debug.out("kdcEntryRightsOnKrbContainer...");
						for(int row = 0; row < kadminEntryRighsOnKerberosContainer.length; row++)
						{
							aclStringVal = kadminEntryRighsOnKerberosContainer[row][0] + mFDN + kadminEntryRighsOnKerberosContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnEntryRightsToKerberosContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert to array
						acls4EntryRighsOnKrbContainer = (LDAPModification[])aclOnEntryRightsToKerberosContainerArrayList.toArray(acls4EntryRighsOnSecurityContainer);
						// update Kerberos container with ACLs
						ldapConn.modify(sKrbContainer, acls4EntryRighsOnKrbContainer);	
					}
					else if(this instanceof PasswordService)
					{
						Debug.out("kpwdRightsOnRealmContainer...");
						aclOnRealmContainerArrayList.clear();
						aclOnSubtreeArrayList.clear();
						// set acls on realm container
						for(int row = 0; row < kpwdRightsOnRealmContainer.length; row++)
						{
							aclStringVal = kpwdRightsOnRealmContainer[row][0] + mFDN + kpwdRightsOnRealmContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnRealmContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						Debug.out("kpwdRightsOnSubtree...");
						// set acls on subtree
						for(int row = 0; row < kpwdRightsOnSubtree.length; row++)
						{
							aclStringVal = kpwdRightsOnSubtree[row][0] + mFDN + kpwdRightsOnSubtree[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnSubtreeArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert arraylists to arrays
						aclOnRealmContainerArrayList.trimToSize();
						aclOnSubtreeArrayList.trimToSize();
						
						acls = (LDAPModification[])aclOnRealmContainerArrayList.toArray(acls);
						// update realm container with ACLs
						ldapConn.modify(realmReferences[i], acls);
						acls2 = (LDAPModification[])aclOnSubtreeArrayList.toArray(acls2);
						// update subtree with ACLs
						ldapConn.modify(sSubtree, acls2);
						// set acls to modify(add) on Security container
						Debug.out("kdcRightsOnSecurityContainer...");
						for(int row = 0; row < kpwdRightsOnSecurityContainer.length; row++)
						{
							aclStringVal = kpwdRightsOnSecurityContainer[row][0] + mFDN + kpwdRightsOnSecurityContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnSecurityContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert ArrayList of acls on Security container to an array
						acls4SecurityContainer = (LDAPModification[])aclOnSecurityContainerArrayList.toArray(acls4SecurityContainer);
						// update security container with ACLs
						ldapConn.modify(sSecurityContainer, acls4SecurityContainer);
						// now set Kpwd's entry rights on Security Container
						Debug.out("kdcEntry RightsOnSecurityContainer...");
						for(int row = 0; row < kpwdEntryRighsOnSecurityContainer.length; row++)
						{
							aclStringVal = kpwdEntryRighsOnSecurityContainer[row][0] + mFDN + kpwdEntryRighsOnSecurityContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnEntryRightsToSecurityContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert to array
						acls4EntryRighsOnSecurityContainer = (LDAPModification[])aclOnEntryRightsToSecurityContainerArrayList.toArray(acls4EntryRighsOnSecurityContainer);
						// update security container with ACLs
						ldapConn.modify(sSecurityContainer, acls4EntryRighsOnSecurityContainer);
						// now set Kpwd's entry rights on the Kerberos Container
						Debug.out("kdcEntryRightsOnKrbContainer...");
						for(int row = 0; row < kadminEntryRighsOnKerberosContainer.length; row++)
						{
							aclStringVal = kadminEntryRighsOnKerberosContainer[row][0] + mFDN + kadminEntryRighsOnKerberosContainer[row][1];
							acl = new LDAPAttribute("acl", aclStringVal);
							aclOnEntryRightsToKerberosContainerArrayList.add(new LDAPModification(LDAPModification.ADD, acl));
							Debug.out(aclStringVal);
						}
						// convert to array
						acls4EntryRighsOnKrbContainer = (LDAPModification[])aclOnEntryRightsToKerberosContainerArrayList.toArray(acls4EntryRighsOnSecurityContainer);
						// update Kerberos container with ACLs
						ldapConn.modify(sKrbContainer, acls4EntryRighsOnKrbContainer);
					}
				}
				catch (LDAPException le)
				{
					le.printStackTrace();
					if (le.getResultCode() != LDAPException.ATTRIBUTE_OR_VALUE_EXISTS)
						throw new KerberosException(objectType, 1, mFDN, -1, le);
				}
				catch (KerberosException ke)
				{
					ke.printStackTrace();
					throw ke;
				}
			}
		}
	}
	
	/**
	 * Same split as in setServiceAsTrustee: for "cn=R1,cn=Kerberos,o=x" it returns "R1". The
	 * argument needs at least two RDNs.
	 */
	private String getRealmName(String realmFDN)
	{
		String[] noTypesStrings = 
			LDAPDN.explodeDN(realmFDN, true);
		String[] typedStrings = 
			LDAPDN.explodeDN(realmFDN, false);
		
		Debug.out("setServiceAsTrustee::------noTypesStrings" + noTypesStrings.toString());
		Debug.out("setServiceAsTrustee::------typedStrings" + typedStrings.toString());
		
		// get realm container FDN
		String rFDN = typedStrings[1];
		String rName = noTypesStrings[0];
		for(int j = 2; j < typedStrings.length; j++)
		{
			rFDN += ("," + typedStrings[j]);
			Debug.out("setServiceAsTrustee::------ [j] " + j + "=" + typedStrings[j]);
		}
		
		Debug.out("setServiceAsTrustee::------realmFDN" + rFDN);
		Debug.out("setServiceAsTrustee::------realmName" + rName);
		
		return rName;
	}
	
	/**
	 * For each realm, this reads the server list matching objectType, appends mFDN and writes the
	 * whole list back with REPLACE. If the realm cannot be read, nothing is written and the call fails.
	 * objectType must be KRB_OBJECT_KDC_SERVICE, KRB_OBJECT_PWD_SERVICE or KRB_OBJECT_ADM_SERVICE,
	 * otherwise attribute stays null. The first failing modify stops the loop, and realms earlier
	 * in the array keep the change.
	 */
	private void updateRealmsWithKerberosService(String[] realmReferences)
		throws KerberosException
	{
		// now update all the corresponding realm objects to reflect that
		// they now support this Kerberos service
		if(realmReferences != null)
		{
			for(int i = 0; i < realmReferences.length; i++)
			{
				try
				{
					LDAPModification[] modifications = new LDAPModification[1];
					LDAPAttribute attribute = null;
					LDAPAttribute tmpAttr = null;
					
					// read the Realm Entry to get the already existing attr
					// and then add this service FDN to that attr
					try
					{
						LDAPEntry realmEntry = ldapConn.read(realmReferences[i]);
						
						if(objectType == KerberosConstants.KRB_OBJECT_KDC_SERVICE)
							tmpAttr = realmEntry.getAttribute("krbKdcServers");
						else if(objectType == KerberosConstants.KRB_OBJECT_PWD_SERVICE)
							tmpAttr = realmEntry.getAttribute("krbPwdServers");
						else if(objectType == KerberosConstants.KRB_OBJECT_ADM_SERVICE)
							tmpAttr = realmEntry.getAttribute("krbAdmServers");
					}
					catch (LDAPException le)
					{
						// unreadable realm: stop rather than overwrite its server list
						throw le;
					}
					
					if(tmpAttr != null)
					{
						if(objectType == KerberosConstants.KRB_OBJECT_KDC_SERVICE)
							attribute = new LDAPAttribute("krbKdcServers", tmpAttr.getStringValueArray());
						else if(objectType == KerberosConstants.KRB_OBJECT_PWD_SERVICE)
							attribute = new LDAPAttribute("krbPwdServers", tmpAttr.getStringValueArray());
						else if(objectType == KerberosConstants.KRB_OBJECT_ADM_SERVICE)
							attribute = new LDAPAttribute("krbAdmServers", tmpAttr.getStringValueArray());
						// REPLACE below writes exactly this set, so it must carry every existing
						// value plus mFDN.
						attribute.addValue(mFDN);
					}
					else
					{
						if(objectType == KerberosConstants.KRB_OBJECT_KDC_SERVICE)
							attribute = new LDAPAttribute("krbKdcServers", mFDN);
						else if(objectType == KerberosConstants.KRB_OBJECT_PWD_SERVICE)
							attribute = new LDAPAttribute("krbPwdServers", mFDN);
						else if(objectType == KerberosConstants.KRB_OBJECT_ADM_SERVICE)
							attribute = new LDAPAttribute("krbAdmServers", mFDN);
					}
				
					modifications[0] = new LDAPModification(LDAPModification.REPLACE, attribute);
					ldapConn.modify(realmReferences[i], modifications);
				}
				catch (LDAPException le)
				{
					throw new KerberosException(1, 1, realmReferences[i], -1, le);
				}
			}
		}
	}	
	
	/**
	* Deletes this Kerberos service from the Directory. 
	* <code>KerberosException</code> would be thrown if a Kerberos specific
	* or non-Kerberos error occurs while deleting
	* the Kerberos service object <i>e.g</i>, Access Rights are not sufficient
	* or the object itself is not present in the Directory.
	*
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void delete()
		throws KerberosException
	{
		// Removes only the service entry. Realm server lists and acl values added for this service
		// are not touched.
		try
		{
			ldapConn.delete(mFDN);	
		}
		catch (LDAPException le)
		{
			throw new KerberosException(objectType, 2, mFDN, -1, le);
		}
	}
	
	/**
	* Modifies the Kerberos service instance. 
	* <code>KerberosException</code> would be thrown if a Kerberos specific
	* or non-Kerberos error occurs while modifying the Kerberos service object,
	* or if no modification information is given.
	*
	* @param attributes modification information. 
	* In <code>Attributes</code>, pass element(s) with 
	* the following 'keys' - 'krbHostServer',
	* 'krbServiceFlags', 'krbRealmReferences' 
	* - and the corresponding value(s). 'krbHostServer' and
	* 'krbRealmReferences' take an <code>ArrayList</code>.
	*
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void modify(Hashtable attributes)
		throws KerberosException
	{
		String[] hostServerVal = null;
		String serviceFlagsVal = null;
		String[] realmReferencesVal = null;

		// A null or empty table is rejected before any read or write. Otherwise the same key and
		// type rules as create(Hashtable) apply, and keys absent from the table leave those
		// attributes unchanged.
		if(attributes != null && !attributes.isEmpty())
		{		
				ArrayList arrList = null;
				
				if((arrList = (ArrayList)attributes.get("krbHostServer")) != null)
					hostServerVal = (String[])arrList.toArray(new String[0]);
				
				serviceFlagsVal = (String)attributes.get("krbServiceFlags");
				
				if((arrList = (ArrayList)attributes.get("krbRealmReferences")) != null)
					realmReferencesVal = (String[])arrList.toArray(new String[0]);
				
				modify(hostServerVal,
					   serviceFlagsVal,
					   realmReferencesVal);
		}
		else
			throw new KerberosException(9, 
										1, 
										mFDN, 
										76, 
										null);
	}

	/**
	* Modifies the Kerberos service instance. 
	* <code>KerberosException</code> would be thrown if a Kerberos specific
	* or non-Kerberos error occurs while modifying the Kerberos service object.
	*
	* @param hostServerParam Host Server associated with this Kerberos service.
	* @param serviceFlagsParam Service Flags type for this Kerberos service,
	* or -1 to leave it unchanged.
	* @param realmReferencesParam Realm references associated with this
	* Kerberos service.
	*
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void modify(String[] hostServerParam,
					   int serviceFlagsParam,
					   String[] realmReferencesParam)
		throws KerberosException
	{
		String sFlagsParam = null;
		// -1 leaves sFlagsParam null, so krbServiceFlags is not replaced.
		if(serviceFlagsParam != -1)
			sFlagsParam = Integer.toString(serviceFlagsParam);

		modify(hostServerParam, sFlagsParam, realmReferencesParam);
	}
	
	/**
	* Modifies the Kerberos service instance. 
	* <code>KerberosException</code> would be thrown if a Kerberos specific
	* or non-Kerberos error occurs while modifying the Kerberos service object.
	* The service is set as trustee on newly referenced realms and the
	* referenced realms are updated to list this service.
	*
	* @param hostServerParam Host Server associated with this Kerberos service.
	* @param serviceFlagsParam Service Flags type for this Kerberos service.
	* @param realmReferencesParam Realm references associated with this
	* Kerberos service.
	*
	* @throws KerberosException when a Kerberos service specific error occurs.
	*/
	public void modify(String[] hostServerParam,
					   String serviceFlagsParam,
					   String[] realmReferencesParam)
		throws KerberosException
	{
		ArrayList ldapModificationList = new ArrayList(15);

		// REPLACE writes the full new value set, and a null parameter keeps the stored value.
		if(hostServerParam != null)
			ldapModificationList.add(
				new LDAPModification(	LDAPModification.REPLACE, 
										new LDAPAttribute(	"krbHostServer", 
															hostServerParam)));
		
		if(serviceFlagsParam != null)
		{
			ldapModificationList.add(
				new LDAPModification(	LDAPModification.REPLACE,
										new LDAPAttribute(	"krbServiceFlags", 
											  				serviceFlagsParam)));
		}

		if(realmReferencesParam != null)
			ldapModificationList.add(
				new LDAPModification(	LDAPModification.REPLACE, 
										new LDAPAttribute(	"krbRealmReferences", 
															realmReferencesParam)));

		// compare the new realm references with the stored ones and
		// set this service as trustee on the newly added realms
		String[] oldRealmReferences = getRealmReferences(false);
		// getRealmReferences(false) above forces a fresh read, so the comparison uses the stored
		// references. That read also marks the cache valid with the pre-modify values, and nothing
		// below refreshes it. Getters called with true afterwards therefore return those older
		// values.
		String[] realmReferencesToDelete = null;
		String[] realmReferencesToAdd = null;
		// Trustee rights are granted only for realms not already referenced, so existing realms
		// are not sent the rows again. With no stored references, every passed realm gets them.
		// These rights are added before the service entry is modified and stay if that modify
		// fails.
		if( realmReferencesParam != null &&
			oldRealmReferences != null)
		{
			Debug.out("-------realmReferencesParam != null && oldRealmReferences != null-----");
			Debug.out("-------realmReferencesParam != null && oldRealmReferences != null-----");
			realmReferencesToAdd = checkForRealmAdditions(oldRealmReferences, realmReferencesParam);
			realmReferencesToDelete = checkForRealmDeletions(oldRealmReferences, realmReferencesParam);
			
			System.out.println("*******************************************************");
			for(int i = 0; i < realmReferencesToAdd.length; i++)
				System.out.println("---Debug---realmReferencesToAdd[" + i + "]" + "=" + realmReferencesToAdd[i]);
			System.out.println("--------------------------------------------------------");
			for(int i = 0; i < realmReferencesToDelete.length; i++)
				System.out.println("---Debug---realmReferencesToDelete[" + i + "]" + "=" + realmReferencesToDelete[i]);
			System.out.println("*******************************************************");
			
			setServiceAsTrustee(realmReferencesToAdd);
		}
		else if(realmReferencesParam != null && oldRealmReferences == null)
		{
			Debug.out("-------realmReferencesParam != null && oldRealmReferences == null-----");
			setServiceAsTrustee(realmReferencesParam);
		}
		else if(realmReferencesParam == null && oldRealmReferences != null)
		{
			realmReferencesToDelete = checkForRealmDeletions(oldRealmReferences, realmReferencesParam);
		}
						
		ldapModificationList.trimToSize();
		// The array is empty when every parameter is null.
		LDAPModification[] modify = new LDAPModification[ldapModificationList.size()];
		
		for(int i = 0; i < ldapModificationList.size(); i++)
			modify[i] = (LDAPModification)ldapModificationList.get(i);
			
		try 
		{
			ldapConn.modify(mFDN, modify);
		}
		catch (LDAPException le)
		{
			throw new KerberosException(objectType, 1, mFDN, -1, le);
		}
		// This runs only after the entry modify succeeded. It receives the whole passed list, not
		// only the additions, and a null list makes it do nothing.
		updateRealmsWithKerberosService(realmReferencesParam);
	}
	
	/**
	* Checks whether there are any additions of realm references.
	* @return realm references to be added.
	*/
	private String[] checkForRealmAdditions(String[] oldRealmList, String[] newRealmList)
	{
		// Returns the entries of newRealmList that are absent from oldRealmList, in their original
		// order. With old [A,B] and new [b,C] the result is [C], and the deletion check on the
		// same lists gives [A]. newRealmList must not be null; oldRealmList may be.
		ArrayList creationList = new ArrayList();
		
		for(int i = 0; i < newRealmList.length; i++)
		{
			if(!findRealmInList(newRealmList[i], oldRealmList))
			{
				System.out.println("---Debug---To be added:" + newRealmList[i]);
				creationList.add(newRealmList[i]);
			}
		}
		
		creationList.trimToSize();
		for(int k = 0; k < creationList.size(); k++)
			System.out.println("---Debug---creaationList[" + k + "]" + "=" + creationList.get(k));
		
		return(String[])creationList.toArray(new String[0]);	
	}
	
	/**
	* Checks whether there are any deletions of realm references.
	* @return realm references to be deleted.
	*/
	private String[] checkForRealmDeletions(String[] oldRealmList, String[] newRealmList)
	{
		// Returns the entries of oldRealmList that are absent from newRealmList. A null
		// newRealmList makes every old entry a deletion. oldRealmList must not be null.
		ArrayList deletionList = new ArrayList();
		
		for(int i = 0; i < oldRealmList.length; i++)
		{
			if(!findRealmInList(oldRealmList[i], newRealmList))
			{
				System.out.println("---Debug---To be deleted:" + oldRealmList[i]);
				deletionList.add(oldRealmList[i]);
			}
		}
		
		deletionList.trimToSize();
		for(int k = 0; k < deletionList.size(); k++)
		{
		}
		
		return (String[])deletionList.toArray(new String[0]);
	}
	
	/**
	* Checks whether specified Realm name is present in the list of realms specified
	* as second param. A null list contains no realms.
	*/
	private boolean findRealmInList(String sRealm, String[] list)
	{
		// Matching is equalsIgnoreCase on the whole string, so "cn=A,o=X" matches "CN=a,O=x" but
		// not "cn=A, o=X". sRealm must not be null.
		if(list == null)
			return false;
		System.out.println("---Debug---findRealmList:" + list.length);
		boolean bFoundRealm = false;
		for(int i = 0; i < list.length; i++)
		{
			if(sRealm.equalsIgnoreCase(list[i]))	
			{
				bFoundRealm = true;
				break;
			}	
		}
		
		return bFoundRealm;
	}
	
	/**
	* Replaces the LDAP password of the Kerberos service object.
	*/
	public void setLDAPPassword(String password)
		throws KerberosException
	{
		// REPLACE drops every existing userPassword value and writes only the new one.
		LDAPModification[] modification = new LDAPModification[1];
		LDAPAttribute newPassword = new LDAPAttribute("userPassword", password);
		modification[0] = new LDAPModification(LDAPModification.REPLACE, newPassword);
		
		try
		{
			ldapConn.modify(mFDN, modification);
		}
		catch (LDAPException le)
		{
			throw new KerberosException(objectType, 11, mFDN, -1, le);
		}
	}
	

}

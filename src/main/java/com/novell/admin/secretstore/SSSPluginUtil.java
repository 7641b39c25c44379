package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.BooleanValue;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.LongValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ValueList;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NetAddressFacade;
import com.novell.admin.sharedcontentv1.SharedDSUtil;
import com.novell.admin.sharedcontentv1.SharedXdsDN;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.debug.Debug;
import com.novell.security.sso.SSException;
import com.novell.security.sso.SecretStore;
import java.security.Provider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * This object is a utility object. 
 * 
 */
public class SSSPluginUtil 
{
	public static final String SSS_SERVERS_CACHE = "sssServersCache";
	public static final String SSS_VALID_SERVERS_CACHE = "sssValidServersCache";
	public static final String SSS_SERVERS_TIMESTAMP = "sssServersTimestamp";
	public static final String SSS_CACHE_REFRESH_RATE = "sssCacheRefreshRate";
	public static final String SSS_SCHEMA_VERIFIER = "sssSchemaVerifier";
	public static final String SSS_SECRETSTORE_CACHE = "sssSecretStoreCache";
	public static final String SSS_LDAPCONTEXT_CACHE = "sssLdapContextCache";
	/**
	 * This is the default SecretStore policy object DN on the Tree.
	 */
	public static final String SSSSERVERPOLICIES_OBJECT_DN = "SecretStore.Security";
	
	/*
	 * Registers the SSL provider used for the LDAP over SSL connections.
	 */
	static {
    	final Provider provider = Security.getProvider("SunJSSE");
    	
    	Security.addProvider(provider);  
	}
	
	private static final String DT = "SSSPluginUtil";
	
	
	/**
	 * This method gets the partition object based on the ObjectEntry passed in.
	 * @param oe	Object Entry to get the partition object for
	 * @return	The partition object
	 * @throws SPIException
	 */
	public static ObjectEntry getPartitionOE(ObjectEntry oe)
		throws SPIException
	{
		NDSNamespace nameSpace = (NDSNamespace)oe.getNamespace();
		
		return nameSpace.getObjectEntry(nameSpace.getPartitionService(oe).getPartitionRoot(oe));
	}

	/**
	 * This method returns the default policy DN.
	 * @param oe	The object Entry to get the policy for 
	 * @return		The default policy DN (or the one set as the override)
	 * @throws SPIException
	 */
	public static String getPolicyDn(ObjectEntry oe)
		throws SPIException
	{
		String policyDN = null;
		NDSNamespace nameSpace = (NDSNamespace)oe.getNamespace();
		NSObject obj = nameSpace.getDetails(oe);
		Debug.log(DT, "Reading policy dn attribute: " + oe.getName());
		Object o = obj.getAttribute("sssServerPolicyOverrideDN");
		if(o != null)
		{
			Enumeration values = ((NDSObjectAttribute)o).getValueComponents();
			if(values.hasMoreElements())
			{
				Debug.log(DT, "Policy dn attribute found");
				policyDN = values.nextElement().toString();
			}
		}
		
		if(policyDN == null)
		{
			Debug.log(DT, "Policy dn attribute NOT found");
			ObjectEntry parent = oe.getParent();
			if(parent != null)
			{
				String objectType = parent.getObjectType().getName();
				if(objectType.equals("Organization") ||
						objectType.equals("Organizational Unit") ||
						objectType.equals("domain") ||
						objectType.equals("User") ||
						objectType.equals("Country") ||
						objectType.equals("Locality"))
				{
					Debug.log(DT, "Obtaining policy dn attribute by reading setting on parent");
					policyDN = getPolicyDn(parent);
				}
				else
				{
					Debug.log(DT, "No valid parent. Using default policy");
					policyDN = SSSSERVERPOLICIES_OBJECT_DN;
				}
			}
			else
			{
				Debug.log(DT, "No valid parent. Using default policy");
				policyDN = SSSSERVERPOLICIES_OBJECT_DN;
			}
		}
			
		return policyDN;
	}
	
	/**
	 * This method is used to get the rights that the logged in user has on
	 * the selected object. All of the requested rights from the list of 
	 * rights passed in are returned and added to the passed in Properties 
	 * object.
	 * 
	 * @param oe					The target object to check for rights
	 * @param rightList				The list of rights to get the values for
	 * @param taskContext			The taskContext that has the authenticationBroker
	 * 								to get the API object
	 * @param rightEvaluatedValues	The Properties object that is updated with the
	 * 								requested rights
	 * @throws PageException
	 */
	public static void getRights(
			ObjectEntry oe,
			String[] rightList,
			TaskContext taskContext,
			Properties rightEvaluatedValues) throws PageException
	{
		ObjectEntry oe_ = (ObjectEntry)taskContext.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace)oe_.getNamespace();
		ObjectEntry authDN = null;
		try{
			authDN = ns.getAuthenticatedIdentity(oe_);
		}
		catch(SPIException spie){
			Debug.log(DT, spie);
			throw new PageException("SPIException", spie.getMessage());
		}
		String[] rights = DirUtils.getRights(
				oe, authDN, rightList);
		for(int i=0;i<rightList.length;i++){
			rightEvaluatedValues.put("Rights." + rightList[i], rights[i]);
		}
	}
	
	/**
	 * This method gets the SSSchemaVerifier object which is used to verify
	 * that the schema is ready for use for SecretStore.
	 * 
	 * @param taskContext	The task context
	 * @return				The SSSchemaVerifier
	 * @throws NamespaceException
	 * @throws SPIException
	 */
	public static SSSchemaVerifier getSchemaVerifier(TaskContext taskContext)
		throws NamespaceException, SPIException
	{
		/*
		 * The session cache that holds the verifier.
		 */
		Hashtable sessionCache = taskContext.getSessionCache();
		/*
		 * This is the object that is returned. 
		 */
		Object o = null;
		/*
		 * First check the cache.
		 */
		o = sessionCache.get(SSS_SCHEMA_VERIFIER);
		/*
		 * A new verifier is built when the cache holds nothing or holds a
		 * verifier already.
		 */
		if((o == null) || (o instanceof SSSchemaVerifier))
		{
			/*
			 * The verifier is built from the NDS namespace API object.
			 */
			ObjectEntry oe = (ObjectEntry)taskContext.getAuthenticationBroker().getAPIObject("NDSNamespace");
			o = new SSSchemaVerifier(oe);
			/*
			 * The object is cached. 
			 */
			taskContext.getSessionCache().put(SSS_SCHEMA_VERIFIER, o);
		}

		return (SSSchemaVerifier)o;
	}
	
	/**
	 * This method is used to obtain a SecretStore handle based on the object
	 * DN that is passed in. Handles are cached in the session per object, so
	 * all callers share the same handle for an object.
	 * 
	 * @param taskContext	The TaskContext
	 * @param oe			The Object DN to get the handle for
	 * @return				The SecretStore to access and update the SSS attribute
	 * @throws NamingException
	 * @throws SPIException
	 * @throws SSException
	 */
	public static SecretStore getSecretStore(TaskContext taskContext, ObjectEntry oe)
		throws NamingException, SPIException, SSException
	{
		Debug.log(DT, "Request for SecretStore handle recieved for " + oe.getFullName());
		SecretStore sss = null;
		/*
		 * These two objects are used to access the cache and get the proper
		 * API objects. 
		 */
		Hashtable sessionCache = taskContext.getSessionCache();
		AuthenticationBroker authBroker = taskContext.getAuthenticationBroker();
		/*
		 * These values are manipulated to build an LDAPContext. 
		 */
		Object o = null; LdapContext sslLdps = null;
		
		ObjectEntry oe_ = (ObjectEntry)authBroker.getAPIObject("NDSNamespace");
		NDSNamespace ns = (NDSNamespace)oe_.getNamespace();
		ObjectEntry authDN = ns.getAuthenticatedIdentity(oe_);

		Debug.log(DT, "Checking cache for SecretStore handle");	
		o = sessionCache.get(SSS_SECRETSTORE_CACHE + oe.getFullName());
		if((o != null) && (o instanceof SecretStore))
		{
			Debug.log(DT, "SecretStore handle found in cache");	
			/*
			 * Store the SSS object that was recovered from the cache in the 
			 * return object. 
			 */
			sss = (SecretStore)o;
		}
		else
		{
			/*
			 * The cache did not hold a SecretStore object, so a new one must
			 * be built. The first step to this is to get the LDAPContext.
			 */
			Debug.log(DT, "SecretStore handle NOT found in cache. Must build manually.");
			/*
			 * The next step is to try to get the cached LdapContext if one
			 * exists. 
			 */
			o = sessionCache.get(SSS_LDAPCONTEXT_CACHE);
			if((o != null) && (o instanceof LdapContext))
			{
				Debug.log(DT, "Root LdapContext found in cache");	
				/* 
				 * Set it into the sslLdps object. 
				 */
				sslLdps = (LdapContext)o;
			}
			else
			{
				/*
				 * The application MUST create a new one of these. The first
				 * step is to determine the secret store policy.
				 */
				Debug.log(DT, "Root LdapContext NOT in cache. Must build manually");	
				String policyDN = SSSPluginUtil.getPolicyDn(oe);
				/*
				 * Get the list of servers that support the policy. These are
				 * the potential servers for the SSS connection.
				 */
				Debug.log(DT, "Obtaining valid SecretStore server list");	
				List validServerList = getValidServers(taskContext, authDN, false, policyDN);
				/*
				 * Unless the request names an LDAP server, one server is chosen
				 * from the list at random. Then the address, the DN to login as
				 * and the password are set up.
				 */
				int size = validServerList.size();
				if(size == 0 &&
						taskContext.getRequest().getParameter("LDAPServer") == null)
				{
					/*
					 * There are no available servers, so the user is prompted
					 * for the LDAP server information.
					 */
					String LDAPUsername = ns.getFullyTypedName(authDN);
					LDAPUsername = LDAPUsername.replace('.', ',');
					taskContext.getRequest().setAttribute("LDAPUsername", LDAPUsername);
					throw new SSException(-814);
				}
				Random rand = new Random();
				String serverAddress = null, LDAPUsername = null, LDAPPassword = null;

				if(taskContext.getRequest().getParameter("LDAPServer") != null)
				{
					serverAddress = taskContext.getRequest().getParameter("LDAPServer");
					String port = taskContext.getRequest().getParameter("LDAPServerPort");
					
					if(port != null && port.length() > 0)
						serverAddress = serverAddress + ":" + port;
					
					LDAPUsername = taskContext.getRequest().getParameter("LDAPUsername");
					LDAPPassword = taskContext.getRequest().getParameter("LDAPPassword");
				}
				else
				{
					SSSServer sssServer = ((SSSServer)validServerList.get(rand.nextInt(size)));
					
					Debug.log(DT, "SecretStore Server choosen: " + sssServer.getAddress());
					
					serverAddress = sssServer.getAddress();
					LDAPUsername = ns.getFullyTypedName(authDN);
					LDAPUsername = LDAPUsername.replace('.', ',');
					LDAPPassword = authBroker.getIdentity()[1];
				}
				
				ManagementServiceSet msSet = ManagementServiceSet.getManagementServiceSet(taskContext.getSession());
				/*
				 * The broker gets the address without its "ldap://" prefix.
				 */
				AuthenticationBroker authBroker2 = AuthenticationBroker.createAuthenticationBroker(LDAPUsername, null, LDAPPassword, serverAddress.substring(7), null, true, msSet);
				try
				{
					sslLdps = (LdapContext)authBroker2.getAPIObject("JndiLdap", (Properties)null);
					
				}
				catch(AuthBrokerException abe)
				{
					Debug.log(DT, abe);
					Hashtable env = new Hashtable();
			        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			        env.put(Context.SECURITY_PROTOCOL, "ssl");
			        env.put(Context.PROVIDER_URL, serverAddress);
			        env.put(Context.SECURITY_PRINCIPAL, LDAPUsername);
			        env.put(Context.SECURITY_CREDENTIALS, LDAPPassword);
			        env.put(Context.SECURITY_AUTHENTICATION, "simple");	
			        
			        Debug.log(DT, "Performing LDAP bind over SSL as " + LDAPUsername);
					sslLdps = new InitialLdapContext(env, null);
				}

				Debug.log(DT, "LDAP bind successful");
				
				/*
				 * Once a LdapContext is found, cache it for later use. 
				 */
				Debug.log(DT, "Storing Root LdapContext in cache using key");
				sessionCache.put(SSS_LDAPCONTEXT_CACHE, sslLdps);
			}
			/*
			 * Now that the LdapContext is obtianed we must figure out the 
			 * proper name to look up.
			 */
			SharedXdsDN xdsDN = new SharedXdsDN(SharedDSUtil.getDNFromOE(oe), "dot");
			String baseDN = xdsDN.getDN("ldap");
			StringBuffer sbOrig = new StringBuffer(baseDN);
			StringBuffer sbReal = new StringBuffer(baseDN.length());
			StringBuffer sbStore = new StringBuffer(baseDN.length());

			for(int i = 0; i < sbOrig.length(); i++ )
			{
				char index = sbOrig.charAt(i);
				
			    /*
			     * Special characters are escaped for the lookup name. The name
			     * stored in the secret store is escaped only once, so that
			     * stored names can still be compared.
			     */
			    if(index == '\\')
			    {
			    	sbReal.insert(sbReal.length(), '\\');
			    	sbReal.insert(sbReal.length(), '\\');
			    	sbReal.insert(sbReal.length(), '\\');

			    	sbStore.insert(sbStore.length(), '\\');
			    }
			    else if(index == '+' ||
			        index == '"' ||
			        index == '<' ||
			        index == '>' ||
			        index == ';')
			    {
			    	sbReal.insert(sbReal.length(), '\\');
			    	sbStore.insert(sbStore.length(), '\\');
			    }
			    sbReal.insert(sbReal.length(), index);
			    sbStore.insert(sbStore.length(), index);
			}
			/*
			 * These are the two names used to either lookup the correct 
			 * LdapContext handle or the name used as the targetDN for building 
			 * the SecretStore handle. 
			 */
			String realName = new String(sbReal);
			String storeName = new String(sbStore);

			/*
			 * This is what is used to lookup the LdapContext using the DN.
			 */
			Debug.log(DT, "Looking up LdapContext for " + realName);	
			LdapContext ldapCtx = (LdapContext)sslLdps.lookup(realName);
	
			/*
			 * The settings used to create the SecretStore handle.
			 */
			Hashtable props = new Hashtable();
			props.put("com.novell.sso.handle", ldapCtx);
		    props.put("com.novell.sso.secretstore", "com.novell.security.sso.ldap.jndi.JNDISecretStore");
		    props.put("com.novell.sso.targetdn", storeName);
			/*
		     * If the SecretStore class cannot be loaded, the handle stays null
		     * and null is what gets cached.
		     */
			try
			{
				Debug.log(DT, "Obtaining SecretStore handle");	
		 		sss = SecretStore.getInstance(props);
			}
			catch (java.lang.ClassNotFoundException cnfe)
			{
			}
			/*
			 * The SSS object is now cached with the correct key. 
			 */
			Debug.log(DT, "Storing SecretStore handle in cache");	
			sessionCache.put(SSS_SECRETSTORE_CACHE + oe.getFullName(), sss);
		}
		
		Debug.log(DT, "Returning SecretStore handle");	

		return sss;
	}
	
	/**
	 * This method is used to obtain the specific partition object and then read
	 * the server list out of the specific attribute. 
	 * 
	 * @param oe	The objectEntry using which the partition object is obtained.
	 * @param refresh This boolean value is used to determine if the list 
	 * 				of servers (from attribute) that is obtained should be the
	 * 				most current one.
	 * @return		The collection of server objects for the specific partition.
	 * @throws SPIException
	 */
	public static Set getServers(TaskContext taskContext, ObjectEntry oe, boolean refresh)
		throws SPIException
	{
		Debug.log(DT, "Request for SecretStore Server list recieved for: " + oe.getName());

		/*
		 * Value for the cache life, in milliseconds.
		 */
		long cacheLife = 3600000;
		
		Hashtable sessionCache = taskContext.getSessionCache();
		
		/*
		 * This next section of the code is used to determine if the cache is
		 * valid. If the cache is still valid and the list can be obtained
		 * from it, it is returned right away.
		 */
		Debug.log(DT, "Checking cache for SecretStore Server list");
		if(!refresh)
		{
			Debug.log(DT, "Checking to see if cache is still valid");
			if(isCacheValid(sessionCache))
			{
				Debug.log(DT, "Cache valid");
				Object o = sessionCache.get(SSS_SERVERS_CACHE);
				if(o != null)
				{
					Debug.log(DT, "SecretStore Server list found in cache, returning");				
					return Collections.unmodifiableSet((Set)o);
				}
				Debug.log(DT, "Cache NOT valid");
			}
			else
				Debug.log(DT, "Cache no longer valid");
		}
		else
			Debug.log(DT, "Forcing refresh of cache");

		/*
		 * The list was not found in the cache, therefore, the application
		 * must obtain the information "manually".
		 */
		Debug.log(DT, "SecretStore Server list not obtained from cache, building manually");
		ObjectEntry apiOE = (ObjectEntry)taskContext.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace ns =  (NDSNamespace)apiOE.getNamespace();

	    /*
	     * The server list is read from the partition object, so the oe is
	     * reassigned to the partition root if needed.
	     */
		Debug.log(DT, "Obtaining handle to partition");
		if(!ns.getPartitionService(oe).isPartition(oe))
			oe = getPartitionOE(oe);
	    
	    /*
	     * This part reads in the sssActiveServerList attribute and 
	     * configures it into a list of SSSServer objects for easy 
	     * manipulation later. 
	     */
	    Debug.log(DT, "Reading sssActiveServerList attribute on partition object");
	    NSObject nsObject = (NSObject)ns.getDetails(oe);
	    List servers = new LinkedList();
	    
	    Object o_ = nsObject.getAttribute("sssActiveServerList");
	    
	    if(o_ != null)
	    {
	    	/*
	    	 * Iterate through all the values of the attribute and convert 
	    	 * them into SSSServer objects, one for each value.
	    	 */
	    	Enumeration values = ((NDSObjectAttribute)o_).getValueComponents();
	    	while (values.hasMoreElements())
	    	{
	    		byte[] data = ((HexValue)values.nextElement()).getValue();
	    		try
	    		{
		    		Debug.log(DT, "Processing SecretStore Server");
	    			SSSServer sssServer = SSSServer.parseServer(data);
			    	
			    	processServer(ns, sssServer);
	    			
	    			Debug.log(DT, "Adding SecretStore Server to list");
			    	servers.add(sssServer);
	    		}
	    		catch(IOException ioe)
	    		{
	    			Debug.log(DT, ioe);
	    		}
	    		catch(SPIException spie)
	    		{
	    			Debug.log(DT, spie);
	    		}
	    	}
	    }
	    
	    /*
	     * The servers are put into a sorted set.
	     */
	    Set reOrdered = new TreeSet(servers);

	    try
	    {
	    	/*
	    	 * The cache life (in minutes) is read from the default policy
	    	 * object, if it exists.
	    	 */
	    	ObjectEntry policyOE = 	ns.getObjectEntry(SSSSERVERPOLICIES_OBJECT_DN);
	    	if(policyOE != null)
	    	{
		    	SSSServerPolicies tempPolicy = new SSSServerPolicies(policyOE);
		    	cacheLife  = tempPolicy.getCacheLife() * 60000L;
	    	}
	    }
	    catch(SPIException spie)
	    {
    		Debug.log(DT, spie);	    	
	    }
	    /*
	     * Cache the servers and store the timestamp for accessing them. 
	     */
		Debug.log(DT, "Storing SecretStore Server list in cache");
		taskContext.getSessionCache().put(SSS_SERVERS_CACHE, reOrdered);
		taskContext.getSessionCache().put(SSS_SERVERS_TIMESTAMP, new Date());
		taskContext.getSessionCache().put(SSS_CACHE_REFRESH_RATE, new Date(cacheLife));

	    Collection c = reOrdered;
	    return Collections.unmodifiableSet((Set)c);
	}

	/**
	 * This method is used to obtain a list of all of the valid servers based 
	 * on the policy setting that controls whether or not the user 
	 * can use the given server. 
	 * 
	 * @param taskContext	The taskContext that contains the handle to the 
	 * 						namespace and the cache
	 * @param oe			The objectEntry used to find the partition object
	 * 						that the valid servers are for
	 * @param refresh		Flag used to determine if the cache should be 
	 * 						refreshed or not
	 * @param defaultPolicy	The default policy to check if the servers 
	 * 						entry supports or not
	 * @return				The list of valid servers for the given type of
	 * 						application and policy
	 * @throws SPIException
	 */
	public static List getValidServers(TaskContext taskContext, ObjectEntry oe, boolean refresh, String defaultPolicy)
		throws SPIException
	{
		Debug.log(DT, "Request for Valid SecretStore Server list recieved for a server that supports policy: " + defaultPolicy);

		Hashtable sessionCache = taskContext.getSessionCache();
		
		/*
		 *	Potential servers - Obtain the global list and filter out the 
		 *						ones not supported
		 */

		Debug.log(DT, "Checking cache for Valid SecretStore Server list");
		if(isCacheValid(sessionCache))
		{
			Debug.log(DT, "Cache is valid");
			Object validServers = sessionCache.get(SSS_VALID_SERVERS_CACHE + defaultPolicy);
			if(validServers != null && (validServers instanceof List))
			{
				Debug.log(DT, "Valid SecretStore Server list found in cache, returning");
				return Collections.unmodifiableList((List)validServers);
			}
			Debug.log(DT, "Valid SecretStore Server list not in cache");
		}
		else
		{
			Debug.log(DT, "Cache is NOT valid");
		}

		Debug.log(DT, "Valid SecretStore Server list not obtained from cache, building manually");
		
		Debug.log(DT, "Obtaining SecretStore Server list");
		Collection validServers = getServers(taskContext, oe, refresh);
		Collection servers = new LinkedList();
		Debug.log(DT, "Filtering out servers that don't support correct policy and aren't setup properly");
	    for(Iterator i = validServers.iterator(); i.hasNext();)
	    {
	    	SSSServer sssServer = (SSSServer)i.next();
	    	
	    	if(sssServer.isValid(defaultPolicy))
	    	{
	    		Debug.log(DT, "Valid server found: " + sssServer.getAddress());
	    		servers.add(sssServer);
	    	}
	    	else
	    	{
	    		Debug.log(DT, "Server not valid: " + sssServer.getAddress());	    		
	    	}
	    }
	    Debug.log(DT, "Storing Valid SecretStore Server list in cache");
	    sessionCache.put(SSS_VALID_SERVERS_CACHE + defaultPolicy, servers);

    	Debug.log(DT, "Returning Valid SecretStore Server list");
    	return Collections.unmodifiableList((List)servers);
	}
	

	/**
	 * This method is used to determine if the cache is valid or not. 
	 * 
	 * @return true if the cache is valid, false otherwise
	 */
	private static boolean isCacheValid(Hashtable sessionCache)
	{
		boolean isCacheValid = false;
		
		long cacheLife = 3600000;
		
		Object o_ = sessionCache.get(SSS_CACHE_REFRESH_RATE);
		
		if(o_ != null)
		{
			cacheLife = ((Date)o_).getTime();
		}
		
		Object o = sessionCache.get(SSS_SERVERS_TIMESTAMP);
		/*
		 * If a timestamp was found in the cache, then this method will check
		 * to see if that cache is valid or not. If it is valid, then the 
		 * return value is changed. If not, then the return value remains the 
		 * same. 
		 */
		if(o != null)
		{
			/*
			 * This is the timestamp that is used to check to see if a cache 
			 * is still valid or not. 
			 */
			long timeStamp = ((Date)o).getTime();
	    	/*
	    	 * The cache is valid while its age does not exceed the cache life.
	    	 */
			isCacheValid = (System.currentTimeMillis() - timeStamp) > cacheLife ? false : true;
		}		
		return isCacheValid;
	}
	
	/**
	 * This method checks to see if the root context is already in the cache. 
	 */
	public static boolean isRootContextInCache(TaskContext taskContext)
	{
		boolean isContextInCache = false;
		
		Hashtable sessionCache = taskContext.getSessionCache();
		
		/*
		 * The first step is to try to get the cached LdapContext if one
		 * exists. 
		 */
		Object o = sessionCache.get(SSS_LDAPCONTEXT_CACHE);
		
		if(o != null)
			isContextInCache = true;
		
		return isContextInCache;
	}
	


	/*
	 * This will fill all of the SSSServer objects that are already created 
	 * with all of the necessary details of the server including address
	 * and status. 
	 */
	private static void processServer(NDSNamespace ns, SSSServer sssServer)
		throws SPIException
	{
		/*
		 * Get all the attributes related to the first half of the server. This 
		 * means all of the status information, server state and basic address 
		 * lookup dn for the ldap server. 
		 */
		NSObject nsObject = (NSObject)ns.getDetails(ns.getObjectEntry(sssServer.getServerDn()));
		NDSObjectAttribute ndsObject;
		/*
		 * This obtains and sets the status. 
		 */
		ndsObject = (NDSObjectAttribute)nsObject.getAttribute("Status");
	    if(ndsObject != null)
	    {
	    	Enumeration values = ndsObject.getValueComponents();
	    	if (values.hasMoreElements())
	    	{
	    		sssServer.setStatus((int)((LongValue)values.nextElement()).getValue());
	    	}
	    }
	    /*
	     * Now obtain and set the LDAP address. 
	     */
	    ndsObject = (NDSObjectAttribute)nsObject.getAttribute("LDAP Server");
	    if(ndsObject != null)
	    {
	    	Enumeration values = ndsObject.getValueComponents();
	    	if (values.hasMoreElements())
	    	{
	    		sssServer.setLdapServerDn(values.nextElement().toString());
	    	}
	    }
	    /*
	     * This section obtains the SSL port and if it is enabled but only 
	     * if an LDAP server DN was recovered.
	     */
	    if(sssServer.getLdapServerDn() != null && sssServer.getLdapServerDn().length() != 0)
	    {
	    	NSObject nsObjectLDAP = null;
	    	try
	    	{
		    	nsObjectLDAP = (NSObject)ns.getDetails(ns.getObjectEntry(sssServer.getLdapServerDn()));
		    	ndsObject = (NDSObjectAttribute)nsObjectLDAP.getAttribute("LDAP Enable SSL");
			    if(ndsObject != null)
			    {
			    	Enumeration values = ndsObject.getValueComponents();
			    	if (values.hasMoreElements())
			    	{
			    		sssServer.setSSLEnabled(((BooleanValue)values.nextElement()).getValue());
			    	}
			    }
			    ndsObject = (NDSObjectAttribute)nsObjectLDAP.getAttribute("LDAP SSL Port");
			    if(ndsObject != null)
			    {
			    	Enumeration values = ndsObject.getValueComponents();
			    	if (values.hasMoreElements())
			    	{
			    		sssServer.setSSLPort((int)((LongValue)values.nextElement()).getValue());
			    	}
			    }
	    	}
	    	catch(SPIException spie)
	    	{
	    		Debug.log(DT, spie);
	    	}
	    	
	    	/*
	    	 * Obtain the ldap:// address (that has the correct port - SSL or
	    	 * standard as well as doing a conversion from ldaps:// to 
	    	 * ldap://
	    	 */
	    	String sslPortStr = String.valueOf(sssServer.getSSLPort());
	    	ndsObject = (NDSObjectAttribute)nsObject.getAttribute("Network Address");
	    	if(ndsObject != null)
	    	{
		    	Enumeration values = ndsObject.getValueComponents();
		    	while (values.hasMoreElements())
		    	{
		    		ValueList valueList = (ValueList)values.nextElement();
		    		NetAddressFacade networkAddress = (NetAddressFacade)valueList.createFacade();
		    		
		    		// 13 is the LDAP address type
		    		if (networkAddress.getAddressType() == 13L)
		    		{
		    			String availAddress = networkAddress.getAddressString();
		    			if(availAddress.startsWith("ldap"))
		    			{
		    				if(!sssServer.isSSLEnabled())
		    				{
		    					sssServer.setAddress(availAddress);
		    					break;
		    				}
		    				else
		    				{
	    						if(availAddress.endsWith(sslPortStr))
		    					{
		    						if(availAddress.startsWith("ldaps://"))
		    							sssServer.setAddress("ldap://" + availAddress.substring(8));
		    						else
		    							sssServer.setAddress(availAddress);
		    						break;
		    					}
		    				}
		    			}
		    		}
		    	}
	    	}
	    	/*
	    	 * This obtains and sets the extended bind portion
	    	 */
	    	if(nsObjectLDAP != null)
	    	{
	    		ndsObject = (NDSObjectAttribute)nsObjectLDAP.getAttribute("extensionInfo");
		    	if(ndsObject != null)
		    	{
			    	Enumeration values = ndsObject.getValueComponents();
			        String removeString = null;
			    	while (values.hasMoreElements())
			    	{
			    		try
			    		{
				    		removeString = new String(((HexValue)values.nextElement()).getValue(), "ISO-8859-1");
				    		if(removeString.indexOf("2.16.840.1.113719.1.148.100.15") != -1)
				    		{
				    			sssServer.setSSLDAPExtInstalled(true);
				    			break;
				    		}
			    		}
			    		catch(UnsupportedEncodingException uee)
			    		{
			    		}
			    	}
		    	}
	    	}
	    }
	}
}

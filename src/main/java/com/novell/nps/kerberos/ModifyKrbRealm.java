package com.novell.nps.kerberos;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.ldap.LDAPConnection;
import com.novell.security.kerberos.KerberosException;
import com.novell.security.kerberos.Realm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * This task browses a Kerberos realm in NDS and modifies it over LDAP, with one request per step
 * as chosen by nextState.
 */
public class ModifyKrbRealm extends Task{
    // 1. declarations
    LDAPConnection ldapConnection = null;       
    HttpServletRequest req = null;  //  the HttpServletRequest of the current call
    TaskContext context = null;
    Properties resultStrings   = null;
    String failureTitle = null;
    String failureBody  = null;
    String successTitle = null;
    String successBody  = null;
    String realmName = null;
    String realmFDN = null;
    /**
     * Assigned only in retriveNDSRealmConfigs and read by doModify, so the "doModify" state needs
     * an earlier "retriveNDSRealmConfigs" on this same object.
     */
    Realm realm = null;
    String m_realmParentLdapFDN = null;
	/** Hashtable of realm attributes*/
	Hashtable realmAttrs = new Hashtable();
    NDSNamespace namespace = null; // used for NDS browser
    MappingObject mappingObject = null; //  For NDS-LDAP mapping 
    boolean m_bSchemaExtended = false;
    
    /***************************************************************************
     * This template displays a realm and allows for the modification of 
     * the realm configurations.
     * The request parameter nextState selects the next action:
     * "initialState" - checks the schema and authenticates with LDAP.
     * "retriveNDSRealmConfigs" - reads the configuration of the selected realm
     * and puts its attributes into the result strings, so that they are shown
     * in the GUI.
     * "getBackRealmInputs" - does nothing.
     * "doModify" - reads the new configuration from the request and stores it
     * in the realm.
     **************************************************************************
     */
   
    /**
     * Dispatches on the nextState request parameter.
     */
    public boolean execute(TaskContext context, Properties resultStrings){
    	String nextState = null;
    	System.out.println("ModifyKrbRealm::::::::::::::execute:::::::::::::::: start");
        //
        // typically the first thing to do is save references to the TaskContext
        // and the result strings (which are passed in as parameters)
        //
        this.context = context;
        this.resultStrings = resultStrings;
        //
        // The HTTPServletRequest is available from the context
        //
        req = context.getHttpServletRequest();
        //
        // The nextState request parameter is used to determine
        // the next frame of action that template should take place.
        //
        nextState = req.getParameter("nextState");
        //
        // for debug....
        // print request parameters from the request
        //
        KerberosUtil.dumpAll(req);
        //
        // enable debugging
        //
        KerberosUtil.enableDebug();
        try{
        	// A missing nextState is treated like "initialState". All state names are compared
        	// without regard to case.
        	if ((nextState==null)|| (nextState.equalsIgnoreCase("initialState"))){
        			// check whether the schema is extended
        			m_bSchemaExtended = KerberosUtil.isSchemaExtended(context, resultStrings);
        			// If the schema is not extended, the method returns true without logging in to
        			// LDAP, so ldapConnection and namespace stay unset.
        			if (!m_bSchemaExtended){
	      	        	return true;
	      	        }
        			// showInitialForm sets namespace, mappingObject and ldapConnection;
        			// getRealmFDN, retriveNDSRealmConfigs and getNewRealmConfigs all read these
        			// fields, so a later state needs this state to have run on this object first.
        			showInitialForm();
        		
	        } else if (nextState.equalsIgnoreCase("retriveNDSRealmConfigs")) {
	        	setModuleStylesheet("Kerberos/DisplayRealmConfigs.jsp");
	        	if (!getRealmFDN()) throw new KerberosPluginException(19);//dir entries not passed, so getting them from request
	        	retriveNDSRealmConfigs();	        			        		
	        } else if (nextState.equalsIgnoreCase("doModify")) {
	        	// New values are collected into realmAttrs before doModify writes them in one
	        	// modify call.
	        	getNewRealmConfigs();
	        	doModify();
	        } else if (nextState.equalsIgnoreCase("getBackRealmInputs")) {	      	
	        	//here do nothing
	        }      
        }catch (KerberosPluginException ke){
	      	//Show a message to user, ie failureTitle and FailureBody
			failureBody = KrbExceptionMessageGenerator.msgGeneration(ke,context);
			failureTitle = eMFrameUtils.getLocalizedString("templates.KerberosResources", "Kerberos.ModifyRealm.FailureTitle", context);
			String errorDetails = ke.getExceptionDetails();
			// The overload with details is used only when the exception carries any.
			if (errorDetails!=null) {
				eMFrameUtils.setMessage("error", failureTitle,failureBody, "", errorDetails, context);
			}else {
				eMFrameUtils.setMessage("error", failureTitle,failureBody, "", context);
			}
	        // false is returned only after the failure message is set. All other paths, including
	        // unknown states, return true.
	        return false;
      	} 
      	return true;
	}
    //****************************************************************************************************
    
    private boolean showInitialForm() throws KerberosPluginException {
    	//This method is called for the initial state.
		//        
		//1. authenticate with ldap
		//
		AuthenticationBroker broker = context.getAuthenticationBroker();
		
		//for NDSBrowser
		ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
		namespace = (NDSNamespace)treeOE.getNamespace(); 		
						
	    mappingObject = context.getDirUtils().getMappingObject();			
		
        try{       	
	       	NovellLDAPAuthenticator ldapAuth 
				= new NovellLDAPAuthenticator(context);
	       	System.out.println("ModifyKrbRealm::showInitialForm::ldapAuth =" + ldapAuth);
	 
           ldapConnection 
            = (LDAPConnection)ldapAuth.login();
       		System.out.println("ModifyKrbRealm::showInitialForm::ldapConnection =" + ldapConnection);
			
       	} catch (AuthBrokerException ae){
       		// Any authentication broker failure becomes plugin error 1.
       		throw new KerberosPluginException(1);
       	}
       	return true;      	
    }
    
	private boolean getRealmFDN() throws KerberosPluginException{
		String strRealmNameFromJSP = null; // string of selected realm name in NDS-LDAP form
        ObjectEntry realmFDNObjectEntry = null; // ObjectEntry for selected realm
        String sRealmNameOnly = null; //to hold only realm name
        String sRealmParent = null; //parent of realm selected
        ObjectEntry realmParentOE = null; // ObjectEntry for parent of realm    
        String sRealmParentLdapFDN = null; // parent of realm selected
		//set realm name, which is selected in browser
		
		strRealmNameFromJSP = req.getParameter("realmFDN");
		
		if ((strRealmNameFromJSP != null) && !strRealmNameFromJSP.equalsIgnoreCase("")){
			// use ObjectEntry returned by NDS browser, which is selected for LDAP-NDS mapping
			try {
				//realm name is in FDN, NDO name only
				realmFDNObjectEntry = namespace.getObjectEntry(strRealmNameFromJSP);
				sRealmNameOnly = realmFDNObjectEntry.getName();
				sRealmParent = realmFDNObjectEntry.getParent().getFullName(); //use this-- not the URLEncoded!!!
				
				// for realm parent ObjectEntry
				
				realmParentOE = namespace.getObjectEntry(sRealmParent); //ObjectEntry for realm parent
								
			} catch (SPIException spie){
				spie.printStackTrace();
				// On lookup failure the method returns before realmName and m_realmParentLdapFDN
				// are assigned, and execute reports error 19.
				return false;
			}					
		}
		if (realmParentOE == null) return false;
		
		// This is only the object's own name without its context. The parent is kept separately,
		// as an LDAP name, in m_realmParentLdapFDN.
		realmName = sRealmNameOnly;
		//get LDAP FDN for ObjectEntries
		sRealmParentLdapFDN = namespace.getFullyTypedName(realmParentOE); //LDAP FDN of realm parent
		// Realm is built from the LDAP form of the parent, so the NDS typed name is mapped here.
		m_realmParentLdapFDN  = mappingObject.NDSNameToLDAPName(sRealmParentLdapFDN); 
        System.out.println("realmName is "+ realmName);
        //add current ObjectEntry to browser history
		context.addToHistory( realmParentOE );   
        return true;
	}
	// Removes the backslashes from the given string
    private String stripBackslash(String str){
    	String temp = str;
    	String token = new String();
    	// Every backslash acts as a separator and each piece is trimmed before joining, so "a\.b"
    	// gives "a.b" and "x \ y" gives "xy". A string with only backslashes gives "".
    	StringTokenizer st = new StringTokenizer(temp, "\\");
    	while (st.hasMoreTokens()) {
    		token = token + st.nextToken().trim();
    	}    	
    	System.out.println("Tokenized string is " + token);
    	return token;
    	
    }
	private boolean retriveNDSRealmConfigs() throws KerberosPluginException{
		//This method retrives the Realm configuration
        //and puts it into the result strings for the GUI.
        /**< Array of encryption types supported by the realm              */
        int []supportedEncTypesVal = null; 
        // String that contains enc types information
        String supportedEncTypesString = "";    
		//default encryption method for the realm
        int defaultEncTypeVal = -1;
        /**< Array of salt types supported by the realm                   */
        int []supportedSaltTypesVal = null;    
        // String that contains Salt Type information
        String supportedSaltTypesString = "";
		/**< Default password salt mechanism supported by the realm       */
        int defaultSaltTypeVal = -1;      
		/**< Flag to indicate whether UserPrincipal is turned on or off   */
        boolean upEnabledVal = false;      
	    /**< Default search container                                      */
        String subTreeVal = null;
        /**< Default scope for LDAP search                                 */
        int searchScopeVal = -1;      
		/**< Array of LDAP servers                                         */
        String []ldapServersVal = null;       
		/**< Array of KDC servers                                          */
        String []kdcServersVal = null;                               
		/**< Array of password servers                                     */
        String []passwordServersVal = null;                            
		/**< Array of admin servers                                        */
        String []admServersVal = null;                               
         /**< KDC policy object for the realm                              */
        String defaultPolicyVal = null;    

		String tempStr = null;
        try {
        	//remove backslash from token
        	tempStr = stripBackslash(realmName);
        	// From here on realmName holds the backslash-free form. It is used for the Realm
        	// object, the RealmName key and the success message.
        	realmName = tempStr;
			// create a Realm object for the selected realm
            realm = new Realm(ldapConnection, realmName , m_realmParentLdapFDN, true);
            /*
             * put values in attribute field of result String, this will be used in GUI while
             * displaying it				
			*/	
			// get realm name
            resultStrings.put("RealmName", realmName);
			// get default encryption type
            defaultEncTypeVal = realm.getDefaultEncType(true);
			// -1 is treated as "no value"; the key is then left out of resultStrings instead of
			// being written as "-1".
			if(defaultEncTypeVal != -1) {
				resultStrings.put("defEncSelected", String.valueOf(defaultEncTypeVal) );
			}
			//put supported enc types into result string
			supportedEncTypesVal = realm.getSupportedEncTypes(true);
			if (supportedEncTypesVal != null){
				for (int i = 0; i < supportedEncTypesVal.length; i++) {
					// Each value is prefixed with "#", so the string starts with a separator:
					// types {1, 3} give "#1#3". An empty array gives "" and the key is still put.
					supportedEncTypesString = supportedEncTypesString + "#" + supportedEncTypesVal[i];
				}					
                resultStrings.put("supportedEncTypes", supportedEncTypesString);
			}
			// get default salt type
			defaultSaltTypeVal = realm.getDefaultSaltType(true);
			// As with the encryption type, -1 means no default salt type and nothing is put.
			if(defaultSaltTypeVal != -1) {
		        resultStrings.put("defSaltSelected", String.valueOf(defaultSaltTypeVal) );
			}
			//put supported salt types into result string
			supportedSaltTypesVal = realm.getSupportedSaltTypes(true);
			if (supportedSaltTypesVal != null) {
				for (int i = 0; i < supportedSaltTypesVal.length; i ++) {
					// Same "#"-joined form as the encryption types, so salt types {2} give "#2".
					supportedSaltTypesString = supportedSaltTypesString + "#" + supportedSaltTypesVal[i]; 
				}
				resultStrings.put("supportedSaltTypes", supportedSaltTypesString);
			}
			//UP enable
			upEnabledVal = realm.getUpEnabled(true);
			if (upEnabledVal) {
				// Always written, as either "true" or "false", unlike the optional keys above.
				resultStrings.put("upEnable", "true");
			}else {
				resultStrings.put("upEnable", "false");				
			}
				
			//get sub tree string, convert LDAP FDN to NDS FDN
			subTreeVal = realm.getSubTree(true);
			if (subTreeVal != null) {
				subTreeVal.trim();
				System.out.println("subtreeval output" + subTreeVal + "one" + subTreeVal.length());
			}
			
			// The LDAP-to-NDS mapping and the SubTree key happen only for a non-blank container.
			if ((subTreeVal != null)	&& (subTreeVal.trim().length() >0)) {
				System.out.println("Inside subtreeval output" + subTreeVal + "one");
				subTreeVal = MappingObject.LDAPNameToNDSName(subTreeVal);
				resultStrings.put("SubTree", subTreeVal);
			}
				
			// get search scope
			searchScopeVal = realm.getSearchScope(true);
			// -1 means no search scope and the key is not put.
			if (searchScopeVal != -1) {
				resultStrings.put("SearchScope", String.valueOf(searchScopeVal) );
			}
			
		    // list of ldap servers, convert LDAP to NDS
		    ldapServersVal = realm.getLdapServers(true);
			if (ldapServersVal != null){
				for (int i = 0; i < ldapServersVal.length; i++) {
					// Each LDAP name is replaced in place by its NDS name before the array is
					// packed for the GUI.
					ldapServersVal[i] = MappingObject.LDAPNameToNDSName(ldapServersVal[i]);
				}
                resultStrings.put("LDAPServers", eMFrameUtils.pack(ldapServersVal, context));
			}
			//getKDCServers
		    kdcServersVal = realm.getKdcServers(true);
			if (kdcServersVal != null) {
				for (int i = 0; i < kdcServersVal.length; i++) {
					kdcServersVal[i] = MappingObject.LDAPNameToNDSName(kdcServersVal[i]);
				}
                resultStrings.put("KDCServers", eMFrameUtils.pack(kdcServersVal, context));
			}
					
			//AdmServers
            admServersVal = realm.getAdminServers(true);
			if (admServersVal != null){
				for (int i = 0; i < admServersVal.length; i++) {
					admServersVal[i] = MappingObject.LDAPNameToNDSName(admServersVal[i]);
					System.out.println("admServersVal[" + i + "] =" +  admServersVal[i]);
				}
                resultStrings.put("AdmServers", eMFrameUtils.pack(admServersVal, context));
			}
					
			//PwdServers
            passwordServersVal = realm.getPasswordServers(true);
            if (passwordServersVal != null){
            	for (int i = 0; i < passwordServersVal.length; i++) {
					passwordServersVal[i] = MappingObject.LDAPNameToNDSName(passwordServersVal[i]);
				}
                resultStrings.put("PwdServers", eMFrameUtils.pack(passwordServersVal, context));
			}

			//PolicyReference   				 
            defaultPolicyVal = realm.getDefaultPolicy(true);
			if (defaultPolicyVal != null){
				// The policy is shown by its NDS name; a null policy leaves PolicyReference out.
				defaultPolicyVal = MappingObject.LDAPNameToNDSName(defaultPolicyVal);
			    resultStrings.put("PolicyReference", defaultPolicyVal);
			}
		} catch (KerberosException ke) {
            String msg = ke.getMessage();
            if (msg != null) {
            	// A failure to read the realm becomes plugin error 19, carrying the Kerberos
            	// message when there is one.
            	throw new KerberosPluginException(19, msg);
            } else {
            	throw new KerberosPluginException(19);
            }		  
        }		
		return true;
	}
	
	private boolean getNewRealmConfigs() throws KerberosPluginException{
        // get new realm configurations from the request
		ArrayList supportedEncTypesVal = new ArrayList(0);  
        //  for default enc types
        String defaultEncTypeVal = null;    
        ArrayList supportedSaltTypesVal = new ArrayList(0);  
        // for default salt types
        String defaultSaltTypeVal = null;    
        // for upEnable
        String upEnabledVal = null;   
        // for subtree
        String subTreeVal = null;    
        // for searchScope
        String searchScopeVal = null;    
        // for LDAP servers   
        ArrayList ldapServersVal = new ArrayList(0);    
        // for KDC Servers   
        ArrayList kdcServersVal = new ArrayList(0);    
        // for Password Servers   
        ArrayList passwordServersVal = new ArrayList(0);    
        // for Administrator Servers   
        ArrayList adminServersVal = new ArrayList(0);    
        // default policy, in LDAP form    
        String defaultPolicyVal = null;    
        String temp = null;
        String[] tempArr = null;
                
        //clear the hashtable
        realmAttrs.clear();
        // Encryption types, salt types, default types, UP flag and search scope are put only when
        // present in the request. Subtree, server lists and policy are always put, with "" or an
        // empty list when absent.
        if (((tempArr = req.getParameterValues("supportedEncTypes")) != null)
            && (tempArr.length > 0)) {
            for (int i = 0; i < tempArr.length; i++) {
                supportedEncTypesVal.add(tempArr[i]);
            }
            realmAttrs.put("krbSupportedEncTypes", supportedEncTypesVal);
            System.out.println("::getRealmInputs::supportedEncTypesVal =" + supportedEncTypesVal);
        }
		// for default enc type
		if (((temp = req.getParameter("defEncSelected")) != null)
				&& !(temp.equalsIgnoreCase(""))) {
			defaultEncTypeVal = temp;
			realmAttrs.put("krbDefaultEncType", defaultEncTypeVal);
			System.out.println("::getRealmInputs::defaultEncTypeVal =" + defaultEncTypeVal);
		}
		// for supported salt types
        if (((tempArr = req.getParameterValues("supportedSaltTypes")) != null)
                && (tempArr.length > 0)) {
            for (int i = 0; i < tempArr.length; i++) {
                supportedSaltTypesVal.add(tempArr[i]);
            }
            realmAttrs.put("krbSupportedSaltTypes", supportedSaltTypesVal);
            System.out.println("::getRealmInputs::supportedSaltTypesVal =" + supportedSaltTypesVal);
        }
        // for default salt type
        if (((temp = req.getParameter("defSaltSelected")) != null)	
        		&& !(temp.equalsIgnoreCase(""))) {
			defaultSaltTypeVal = temp;
			realmAttrs.put("krbDefaultSaltType", defaultSaltTypeVal);
			System.out.println("::getRealmInputs::defaultSaltTypeVal =" + defaultSaltTypeVal);
        }
        // for upEnable
        if (((temp = req.getParameter("upEnableHiddenField")) != null)	
        		&& !(temp.equalsIgnoreCase(""))) {
			upEnabledVal = temp;
			realmAttrs.put("krbUPEnabled", upEnabledVal);
			System.out.println("::getRealmInputs::upEnabledVal =" + upEnabledVal);
        }
        
        // for searchScope
        if (((temp = req.getParameter("SearchScope")) != null)		
        		&& !(temp.equalsIgnoreCase(""))) {
			searchScopeVal = temp;
			realmAttrs.put("krbSearchScope", searchScopeVal);
			System.out.println("::getRealmInputs::searchScopeVal =" + searchScopeVal);
        }
        
        System.out.println("::getRealmInputs::KDCServersHiddenField =" + req.getParameter("KDCServersHiddenField"));
        System.out.println("::getRealmInputs::KDCServersHiddenField.length =" + req.getParameter("KDCServersHiddenField").length());
        
        ObjectEntry oEntry = null;
        try {
    		// for default container
            if (((temp = req.getParameter("SubTree")) != null)	
            		&& !(temp.equalsIgnoreCase(""))) {
    			subTreeVal = temp;
    			// Names from the request are NDS names. Each one is resolved to an ObjectEntry,
    			// mapped to an LDAP name and added to the history.
    			oEntry = namespace.getObjectEntry(subTreeVal);
    			subTreeVal = mappingObject.NDSNameToLDAPName(oEntry);
    			context.addToHistory( oEntry );
    			realmAttrs.put("krbSubTree", subTreeVal);
    			System.out.println("::getRealmInputs::subTreeVal =" + subTreeVal);
            }  
            else {
                 // With no container given, the key is still set, to an empty string.
                 realmAttrs.put("krbSubTree", "");
            }
                
            temp = req.getParameter("LDAPServersHiddenField");
            // A packed value of two characters or fewer counts as an empty list. The empty
            // ArrayList is still stored under the key, so modify always receives krbLdapServers.
            if (temp.length() > 2 ) {
                tempArr = eMFrameUtils.unpack(temp, context);	
                //Point entries to NDS object then set LDAp name in ArrayList
                for (int i=0; i < tempArr.length; i++) {
                    // A name that cannot be resolved raises SPIException, which ends the whole
                    // method with plugin error 6. The attributes stored up to that point stay in
                    // realmAttrs.
                    oEntry = namespace.getObjectEntry(tempArr[i]);
                    //write to ArrayList of LDAP names of objects
                    ldapServersVal.add(mappingObject.NDSNameToLDAPName(oEntry));
                    // store the ObjectEntry
                    context.addToHistory(oEntry);
                }
							
				System.out.println("::getRealmInputs::ldapServersVal =" + ldapServersVal);
				realmAttrs.put("krbLdapServers", ldapServersVal);		
            }
            else {
			     realmAttrs.put("krbLdapServers", ldapServersVal);
            }
				
			temp = req.getParameter("KDCServersHiddenField");
            // Same rule as for the LDAP servers: two characters or fewer means no KDC servers, and
            // an empty list is stored under krbKdcServers.
            if (temp.length() > 2) {		
                tempArr = eMFrameUtils.unpack(temp, context);
                //Point entries to NDS object then set LDAp name in ArrayList
                for (int i = 0; i < tempArr.length; i++) {
                    oEntry = namespace.getObjectEntry(tempArr[i]);
                    //write to ArrayList of LDAP names of objects
					kdcServersVal.add(mappingObject.NDSNameToLDAPName(oEntry));
                    // store the ObjectEntry
					context.addToHistory(oEntry);
                }
				System.out.println("::getRealmInputs::kdcServersVal =" + kdcServersVal);
				realmAttrs.put("krbKdcServers", kdcServersVal);							
            }
            else {
            	realmAttrs.put("krbKdcServers", kdcServersVal);
            }
				
			temp = req.getParameter("AdmServersHiddenField");
            // Same rule: two characters or fewer means no admin servers, and an empty list is
            // stored under krbAdmServers.
            if (temp.length() > 2 ) {	
                tempArr = eMFrameUtils.unpack(temp, context);
            	//Point entries to NDS object then set LDAp name in ArrayList
                for (int i=0; i < tempArr.length; i++) {
                    oEntry = namespace.getObjectEntry(tempArr[i]);
                    //write to ArrayList of LDAP names of objects
		            adminServersVal.add(mappingObject.NDSNameToLDAPName(oEntry));
                    // store the ObjectEntry
		            context.addToHistory(oEntry);
                }
				System.out.println(" getRealmInputs::adminServersVal =" + adminServersVal);
				realmAttrs.put("krbAdmServers", adminServersVal);			
			}
			else {
	            realmAttrs.put("krbAdmServers", adminServersVal);
			}
				
			temp = req.getParameter("PwdServersHiddenField");
            // Same rule: two characters or fewer means no password servers, and an empty list is
            // stored under krbPwdServers.
            if (temp.length() > 2) {
                tempArr = eMFrameUtils.unpack(temp, context);				
                //Point entries to NDS object then set LDAp name in ArrayList
                for (int i = 0; i < tempArr.length; i++) {
                    oEntry = namespace.getObjectEntry(tempArr[i]);
                    //write to ArrayList of LDAP names of objects
                    passwordServersVal.add(mappingObject.NDSNameToLDAPName(oEntry));
                    // store the ObjectEntry
		            context.addToHistory(oEntry);
                }
				System.out.println("::getRealmInputs::passwordServersVal =" + passwordServersVal);
				realmAttrs.put("krbPwdServers", passwordServersVal);
			}
			else {
				realmAttrs.put("krbPwdServers", passwordServersVal);
			}
				
			// for default policy
            if (((temp = req.getParameter("PolicyReference")) != null)
                && !(temp.equalsIgnoreCase(""))) {
                defaultPolicyVal = temp;				
                oEntry = namespace.getObjectEntry(defaultPolicyVal);
                defaultPolicyVal = mappingObject.NDSNameToLDAPName(oEntry);
                context.addToHistory( oEntry );
                System.out.println("::getRealmInputs::defaultPolicyVal =" + defaultPolicyVal);
                realmAttrs.put("krbPolicyReference", defaultPolicyVal);		
            }
            else {
                // With no policy given, krbPolicyReference is set to an empty string rather than
                // left out.
                defaultPolicyVal = "";
                realmAttrs.put("krbPolicyReference", defaultPolicyVal);
            }		
        } catch (SPIException spie) {
            // Every directory lookup failure in this block is reported as error 6, whatever the
            // field.
            throw new KerberosPluginException(6);
        }
		return true;
	}

	private boolean doModify() throws KerberosPluginException {
		/**
          Store the modified attributes in the Realm object */
        try {
			System.out.println("::doConfigure::realmAttrs =" + realmAttrs);
			System.out.println("::domodify::realmName ="+realmName);
			realm.modify(realmAttrs);  
        } catch (KerberosException ke) {
            String msg = ke.getMessage();
            if (msg != null) {
            	// Modify failures use the same code 19 as read failures. With either one, no
            	// success message is set.
            	throw new KerberosPluginException(19, msg);
            } else {
            	throw new KerberosPluginException(19);
            }		  
        }
			
		successTitle = eMFrameUtils.getLocalizedString("templates.KerberosResources", "Kerberos.ModifyRealm.SuccessTitle", context);
		successBody = eMFrameUtils.getLocalizedString("templates.KerberosResources", "Kerberos.ModifyRealm.Success", context);
		System.out.println("ModifyKrbRealm::doModifyRealm::successTitle ="+successTitle);
        System.out.println("ModifyKrbRealm::doModifyRealm::successBody ="+successBody);
        // The success message is set only when both localized strings are found. realmName is
        // passed as its extra argument.
        if (successTitle != null && successBody != null) { 
        	eMFrameUtils.setMessage("success", successTitle,successBody,realmName,context);
        }
        System.out.println("ModifyKrbRealm:::succeeded");
		return true;
	}
}

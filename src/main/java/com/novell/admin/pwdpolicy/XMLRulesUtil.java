package com.novell.admin.pwdpolicy;

import com.novell.nps.authentication.PortalConnection;
import com.novell.nps.authentication.PortalDirectoryException;
import com.novell.nps.configManager.ConfigManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class XMLRulesUtil 
{
	private static String CHANGE_MESSAGE_ATTR = "nspmChangePasswordMessage";   // Section heading.
	private static String[][][] m_arrPasswordRules = {
	// Properties, sets of 5 rules per section
		{ {"Heading","Forgotten.Rules.PropertiesHeading"},{"PasswordMinimumLength", "Forgotten.Rules.PasswordMinimumLength"},
	{"nspmMaximumLength", "Forgotten.Rules.MaximumLength"},{"nspmMinUniqueCharacters", "Forgotten.Rules.MinUniqueCharacters"},
	{"nspmMaxRepeatedCharacters","Forgotten.Rules.MaxRepeatedCharacters"},
	{"nspmMaxConsecutiveCharacters","Forgotten.Rules.MaxConsecutiveCharacters"} },
	// Numeric Rules, 1 top level section header, sets of 4 rules per section:
	{ {"nspmNumericCharactersAllowed","Forgotten.Rules.NumericCharactersAllowed"},{"nspmNumericAsFirstCharacter", "Forgotten.Rules.NumericAsFirstCharacter"},
	{"nspmNumericAsLastCharacter", "Forgotten.Rules.NumericAsLastCharacter"},{"nspmMinNumericCharacters","Forgotten.Rules.MinNumericCharacters"},
	{"nspmMaxNumericCharacters","Forgotten.Rules.MaxNumericCharacters"} },
		//   CaseSensitive, 1 top level section header, sets of 4 rules per section:
	{ {"nspmCaseSensitive","Forgotten.Rules.CaseSensitive"},{"nspmMinUpperCaseCharacters", "Forgotten.Rules.MinUpperCaseCharacters"},
	{"nspmMaxUpperCaseCharacters", "Forgotten.Rules.MaxUpperCaseCharacters"},{"nspmMinLowerCaseCharacters","Forgotten.Rules.MinLowerCaseCharacters"},
	{"nspmMaxLowerCaseCharacters","Forgotten.Rules.MaxLowerCaseCharacters"} },
//   	Special characters, 1 top level section header, sets of 4 rules per section:
	{ {"nspmSpecialCharactersAllowed","Forgotten.Rules.SpecialCharactersAllowed"},{"nspmSpecialAsFirstCharacter", "Forgotten.Rules.SpecialAsFirstCharacter"},
	{"nspmSpecialAsLastCharacter", "Forgotten.Rules.SpecialAsLastCharacter"},{"nspmMinSpecialCharacters","Forgotten.Rules.MinSpecialCharacters"},
	{"nspmMaxSpecialCharacters","Forgotten.Rules.MaxSpecialCharacters"} },
	// 	Lists, 1 rule per section:
	{ {"nspmExcludeList","Forgotten.Rules.ExcludeList"} }
	};
	
	private static String[] m_arrPropertiesGroup={
		"PasswordMinimumLength", "nspmMaximumLength", "nspmMinUniqueCharacters", "nspmMaxRepeatedCharacters", "nspmMaxConsecutiveCharacters"
	};
	
	// First entry is the group's header attribute; a leading "!" marks a rule shown only when its value is "false"
	private static String[] m_arrNumericGroup={
		"nspmNumericCharactersAllowed", "!nspmNumericAsFirstCharacter", "!nspmNumericAsLastCharacter", "nspmMinNumericCharacters",
	"nspmMaxNumericCharacters"
	};
	
	private static String[] m_arrCaseSensitiveGroup={
		"nspmCaseSensitive", "nspmMinUpperCaseCharacters", "nspmMaxUpperCaseCharacters", "nspmMinLowerCaseCharacters",
	"nspmMaxLowerCaseCharacters"
	};
	
	private static String[] m_arrSpecialCharacterGroup={
		"nspmSpecialCharactersAllowed", "!nspmSpecialAsFirstCharacter", "!nspmSpecialAsLastCharacter", "nspmMinSpecialCharacters",
	"nspmMaxSpecialCharacters"
	};
	
	/**
	 * This group holds only its header, so when shown it produces a heading with no rules.
	 */
	private static String[] m_arrUniqueRequiredGroup = {
		"PasswordUniqueRequired"
	};
	
	private static String EXCLUDE_ATTR = "nspmExcludeList";   // value is read as utf-8 lines
	private static StringBuffer m_sb = null;
	private static ResourceBundle m_res = null;
	private static PortalConnection m_pc=null;
	private static String m_sPolicyDN = null;
	

	/* *
	 * Read strings from associated Password Policy Object via PortalConnection.
	 * m_sb will return as XML marked up attributes and their values:
	 * 
	 * <RulesXML><Section><Heading><![CDATA[heading text]]></Heading>
	 * <Rule><RuleLabel>resource bundle label or key</RuleLabel><RuleValue><![CDATA[Actual Value]]></RuleValue></Rule></Section></RulesXML>
	 * 
	 */
	public static synchronized String getUserRulesXMLFromPolicyDN(String sPolicyDN, PortalConnection pc,ResourceBundle res) throws Exception
	{
		// Every helper reads these static fields, so they must be set before openRulesDocument and
		// the build methods run.
		m_res = res;
		m_pc=pc;
		m_sPolicyDN=sPolicyDN;	
		openRulesDocument();
		String sAllowChange = null;
		//Check if this user is allowed to change password
		try{
			// A read failure or an absent attribute counts as "true", so only an explicit "false",
			// in any case, hides the rules.
			sAllowChange=m_pc.readStringAttribute(m_sPolicyDN, "PasswordAllowChange");
		}catch(Exception e){
			sAllowChange="true";
		}
		if(sAllowChange==null){
			sAllowChange="true";
		}
		//If not allowed to change password, show following heading
		//Otherwise the change password is allowed, display heading informing to change password
		if(sAllowChange.equalsIgnoreCase("false")){
			// When change is not allowed, the document holds just this one heading-only section.
			openSectionHeading(getRuleLabel("PasswordAllowChange"));
			closeSectionHeading();
			closeRulesDocument();
			return m_sb.toString();
		}
		// Call order sets the order of the sections in the returned XML.
		buildAdminMessageXML();	
		buildGenericRulesXML();
		buildGroupedRulesXML();
		buildExcludeXML();	
		closeRulesDocument();
		return m_sb.toString();		
	}

	 private static void buildExcludeXML()
		{
		buildXMLKeyPair(EXCLUDE_ATTR);
		}
		
	 private static void buildGenericRulesXML()
	{
		 // Unlike getRuleLabel there is no fallback here, so a missing resource key throws out of
		 // getUserRulesXMLFromPolicyDN.
		 openSectionHeading(m_res.getString("Forgotten.Rules.PropertiesHeading"));
		 for(int ix=0; ix<m_arrPropertiesGroup.length; ix++)
		   {
		     buildXMLKeyPair(m_arrPropertiesGroup[ix]);		
		  }
		 closeSectionHeading();		
	}
	 private static void buildAdminMessageXML()
	{
		byte[] abti = null;
		try{
			abti = m_pc.readByteArrayAttribute(m_sPolicyDN, CHANGE_MESSAGE_ATTR);
			
		}catch(PortalDirectoryException e){
			//nspmChangePasswordMessage doesn't exist
		}	
		
		if(abti!=null){
			BufferedReader bi = null;
			try{
				bi = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(abti),"utf-8"));
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				return;
			}
			String s=null;
			try{
				// Only the first line of the message becomes a heading, and a read failure emits
				// nothing.
				s=bi.readLine();
			}catch(Exception e){ 
			}
			if(s!=null){
				openSectionHeading(s);
				closeSectionHeading();
			}
		}		
	}
	private static void buildGroupedRulesXML()
	{
		String[] arrAttrs=null;
		// The bound must match the number of cases. A higher bound without a new case would reuse
		// the previous group's array.
		for(int ixCatgry = 0; ixCatgry<4; ixCatgry++)
		{	 
			switch(ixCatgry)
			{
				case  0:
					arrAttrs=m_arrNumericGroup;
					break;
				case 1:
					arrAttrs=m_arrCaseSensitiveGroup;				
					break;
				case 2:
					arrAttrs=m_arrSpecialCharacterGroup;
					break;					
				case 3:
					arrAttrs=m_arrUniqueRequiredGroup;
					break;					
			}

			String returnString;
			//Check to see if the group really need to be displayed 
			try{
            	// The case sensitive group is always displayed; other groups depend on their header attribute.
            	if(arrAttrs[0].equalsIgnoreCase("nspmCaseSensitive")) {
            		returnString="true";
            	} else {
            		returnString=m_pc.readStringAttribute(m_sPolicyDN, arrAttrs[0]);
            	}
			}catch(Exception e){
				continue;
			}
			// A missing or "false" header hides the whole group, and any other value shows it.
			if(returnString == null || returnString.equalsIgnoreCase("false"))
			{
				continue;
			}
			openSectionHeading(getRuleLabel(arrAttrs[0]));
			for(int ix = 1; ix<arrAttrs.length;ix++)
			{
				if(arrAttrs[ix].startsWith("!"))
				{
			      // The "!" prefix is stripped, and the rule is shown only when its value is
			      // "false".
			      buildXMLKeyPair(arrAttrs[ix].substring(1,arrAttrs[ix].length()),false);
				}
				else
				{
			      buildXMLKeyPair(arrAttrs[ix]);
				}
			}		
			closeSectionHeading();
		}
	}
	/* *
	 * Map an attribute name to its "Forgotten.Rules." resource key and look up the localized label.
	 * If no localized string is found, the resource key itself is returned.
	 * 
	 */
	private static String getRuleLabel(String sKey)
	{//translate attribute names to resource strings
		String sTmp2=null;
		String sTmp1 = null;
		// The first four characters are stripped whenever "nspm" occurs anywhere in the key. For
		// example "nspmExcludeList" becomes "Forgotten.Rules.ExcludeList" and
		// "PasswordMinimumLength" becomes "Forgotten.Rules.PasswordMinimumLength".
		if(sKey.indexOf("nspm")!=-1){
			sTmp1="Forgotten.Rules." + sKey.substring(4,sKey.length());
		}
		else{
			sTmp1="Forgotten.Rules." + sKey;
		}		
		try{
			sTmp2=m_res.getString(sTmp1);
		}catch(Exception e){
			// A missing resource key falls back to the key itself, so a label is always produced.
			sTmp2=sTmp1;
		}
		return sTmp2;
	}
	

		
	/* *
	* Write Rules XML into a StringBuffer, Arg:  key is actual attrib name in directory :
	*
	* <Rule><RuleLabel>resource bundle label or key</RuleLabel><RuleValue><![CDATA[Actual Value]]></RuleValue></Rule>
	* 
	*@param sKey 
	*/
	private static void buildXMLKeyPair(String sKey)
	{
		buildXMLKeyPair(sKey,true);
	}

	/**
	 * With bCheckMultiVal false only a "false" value is emitted, as an empty value. With true,
	 * "false" is dropped, "true" becomes an empty value, and other values such as "2" are emitted
	 * as given.
	 */
	private static void buildXMLKeyPair(String sKey, boolean bCheckMultiVal)
	{
		byte[] abti = null;
		String sVal = new String();
		BufferedReader bi = null;
		String sLine=null;
		//Handle nspmExcludeList 
		
		if(sKey.equalsIgnoreCase(EXCLUDE_ATTR)){
			try{
				abti = m_pc.readByteArrayAttribute(m_sPolicyDN, sKey);
			}catch(PortalDirectoryException e){
				return;
			}
			if(abti==null){
				//not defined, get out of here.
				return;
			}
			try{
				bi = new BufferedReader( new InputStreamReader(new ByteArrayInputStream(abti),"utf-8"));
			}catch(Exception e){
				return;
			}
			sLine = null;
			openSectionHeading(getRuleLabel(sKey));
			while(true){
				try{
					sLine=bi.readLine();
				}catch(Exception ioe){}
				if(sLine==null){
					break;
				}else{
					// Each exclude-list line becomes its own Rule with an empty label.
					m_sb.append("<Rule><RuleLabel/><RuleValue><![CDATA[" + sLine + "]]></RuleValue></Rule>");
				}
			
			}		
			closeSectionHeading();
			return;
		}
		//Set up and provide values for the <Rule><RuleLabel/><RuleValue></RuleValue> stringBuffer		
		try{
			sVal=m_pc.readStringAttribute(m_sPolicyDN, sKey);
		}catch(Exception e){
			return;
		} 
		if(sVal == null )
       	{ 
       	     return;
       	}
       	else
       	{
       		if(!bCheckMultiVal)
       	    { 
       	        if(sVal.equalsIgnoreCase("false"))         
       	            sVal = "";
       	        else 
       	        	return;
       	    }
       	    else
       	    { 
       	    	if(sVal.equalsIgnoreCase("false"))
       			   return;
       	        else if(sVal.equalsIgnoreCase("true"))
       	        {
       			   sVal = "";
           	    }
           	}  
       	}     	
		// Only the value is wrapped in CDATA, and the label is written as plain text.
		m_sb.append("<Rule><RuleLabel>" + getRuleLabel(sKey) + "</RuleLabel><RuleValue><![CDATA[" + sVal + "]]></RuleValue></Rule>");
		return;
     }	
		
	public static LdapContext getSecureLdapContext(String sLdapHost, String sUserCtx, String sUserPass)
	{
		InitialLdapContext ldapCtx = null;
		Hashtable env = new Hashtable(5, 0.75f);
		
		int nSSLPort = 0;
		String sPort = ConfigManager.getPortalSetting("LDAPSSLPort");
		if ( null != sPort )
		{
			try{
				nSSLPort = Integer.parseInt(sPort);
			}catch(NumberFormatException e){	
				// An unparseable setting falls back to 636.
				nSSLPort = 636;
				e.printStackTrace(); 
			}
			// This replaces the port in the host with the configured SSL port, e.g. "host:389"
			// with "636" gives "host:636"; a host without a port gets it added. When the setting
			// is absent the host is left unchanged.
			int portIndex = sLdapHost.indexOf(':');
			sLdapHost=new StringBuffer().append(-1 == portIndex ? sLdapHost : sLdapHost.substring(0,portIndex)).append(":").append(nSSLPort).toString();
		}
		
		try{
			env.put(ldapCtx.SECURITY_PROTOCOL,"ssl");
			env.put(ldapCtx.INITIAL_CONTEXT_FACTORY, 
				"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(ldapCtx.PROVIDER_URL,new StringBuffer().append("ldap://").append(sLdapHost).toString()); 
			env.put(ldapCtx.SECURITY_AUTHENTICATION,"simple");
			env.put(ldapCtx.SECURITY_PRINCIPAL, sUserCtx);
			env.put(ldapCtx.SECURITY_CREDENTIALS, sUserPass);
			ldapCtx = new InitialLdapContext(env,null);
		}catch (NamingException e){
			System.err.println("Error returning Secure LdapCtx: ");
			e.printStackTrace();
			// Callers must handle a null return when the bind or connection fails.
			ldapCtx = null;
		}
		return ldapCtx;
	}
	
	private static void closeSectionHeading() 
	{	
		m_sb.append("</Section>");
	}	
	
	 private static void openSectionHeading(String sHeading) 
	{
		m_sb.append("<Section>");
		m_sb.append("<Heading><![CDATA[" + sHeading + "]]></Heading>");
	}
  	private static void openRulesDocument() 
  	{
  		// A fresh buffer keeps output from an earlier call from carrying over.
  		m_sb = new StringBuffer();
  		m_sb.append("<RulesXML>");
  		return;
  	}
  	private static void closeRulesDocument() 
  	{
  		m_sb.append("</RulesXML>");
  		return;
  	}		
 	
}

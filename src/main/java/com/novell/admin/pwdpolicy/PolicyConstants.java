package com.novell.admin.pwdpolicy;

/**
 * Directory class, attribute and context names, plus the XML element names of the
 * nsimForgottenAction value.
 */
public final class PolicyConstants 
{
	//Contexts
	public static final String PASSWORD_POLICY_CONTEXT		 = 		"Password Policies.Security";
	public static final String SECURITY_CONTEXT				= 		"Security";
	//SAS login config object info
	public static final String LOGIN_METHOD_DN_ATTR			= 		"SAS:Login Method Container DN";
	public static final String LOGIN_METHOD_CLASS			= 		"SAS:NMAS Login Method";
	//Password Policy object info
	public static final String PASSWORD_POLICY_CLASS			= 		"nspmPasswordPolicy";
	public static final String PASSWORD_POLICY_DN_ATTR		= 		"nspmPasswordPolicyDN";
	public static final String PASSWORD_POLICY_CTN_CLASS	= 		"nspmPasswordPolicyContainer";
	//Challenge set obj info
	public static final String CHALLENGESET_CLASS			=	   "nsimChallengeSet";
	public static final String CHALLENGESET_DN_ATTR			=	   "nsimChallengeSetDN";
	//attributes
	public static final String COMMON_NAME						= 		"CN";
	//===================================================
	//Password Policy Rules
	//===================================================
	public static final String RULE_ALLOW_CHANGE				= 		"Allow_Change";	
	public static final String RULE_MIN_LENGTH			 = 		"Min_Length";
	public static final String RULE_MAX_LENGTH			 = 		 "Max_Length";
	//===================================================
	//Password policy
	//===================================================
	public static final String ASSIGN_POLICY				 = 		"Policy_Assign";
	//===================================================
	//Forgotten Password 
	//===================================================
	public static final String START_TAG					 = 		"<" + "ForgottenPassword" + ">";
	public static final String END_TAG						 = 		"</" + "ForgottenPassword" + ">";
	public static final String START_SEQ					 = 		"<" + "Sequence" + ">";
	public static final String END_SEQ						 = 		"</" + "Sequence" + ">";
	public static final String FORGOTTEN_PASSWORD		 = 		 "ForgottenPassword";					//component of nsimForgottenAction=<ForgottenPassword
	public static final String SEQUENCE						 = 			"Sequence";							//component of nsimForgottenAction=()<Sequence()
	public static final String ACTION							 = 			"Action";								//component of nsimForgottenAction=()()<Action
	public static final String ENABLED						 = 		"Enabled";								//component of nsimForgottenAction=<Enabled
	public static final String AUTHENTICATION				 = 		"Authentication";						//component of nsimForgottenAction=()()()<Authentication
	
	/**
	 * Text is escaped, so "a<b" is stored as "a&lt;b". A null value becomes the literal text
	 * "null", because escapeText returns null and string concatenation prints it.
	 */
	public static final String setEnabled( String ten)
	{
		return "<" + ENABLED + ">" + escapeText( ten) + "</" + ENABLED + ">";
	}
	public static final String setAction( String tact)
	{
		return "<" + ACTION + ">" + escapeText( tact) + "</" + ACTION + ">";
	}
	/**
	 * Returns null for null input; otherwise the five XML special characters are replaced by
	 * entities.
	 */
	static String escapeText( String s)
	{
		if ( s == null)
			return null;
		StringBuffer sb = new StringBuffer( s.length());
		for ( int i = 0; i < s.length(); i++)
		{
			char c = s.charAt( i);
			switch ( c)
			{
				case '&': sb.append( "&amp;"); break;
				case '<': sb.append( "&lt;"); break;
				case '>': sb.append( "&gt;"); break;
				case '"': sb.append( "&quot;"); break;
				case '\'': sb.append( "&apos;"); break;
				default: sb.append( c);
			}
		}
		return sb.toString();
	}
	/**
	 * Uses a CDATA section instead of entities. An embedded "]]>" is split, so "x]]>y" becomes
	 * "x]]]]><![CDATA[>y", which still parses back to "x]]>y".
	 */
	public static final String setAuth( String cdata)
	{
		//the value is wrapped in a CDATA section
		return "<" + AUTHENTICATION + ">" + "<![CDATA["
				+ ( cdata == null ? cdata : cdata.replace( "]]>", "]]]]><![CDATA[>")) + 
				"]]>" + "</" + AUTHENTICATION + ">"; 
	}
}

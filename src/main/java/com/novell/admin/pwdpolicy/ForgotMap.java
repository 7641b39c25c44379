/*
 * Builds, stores and reads the forgotten-password settings of a password policy object. The
 * `getData` variants turn request parameters, explicit values or fixed defaults into a `HashMap`
 * keyed by attribute name, and `store` adds, replaces or deletes each of those attributes on the
 * `NSObject`. Under `nsimForgottenAction` the map holds an XML string of the form
 * ForgottenPassword(Enabled, Sequence(Authentication, Action)), built through the
 * `PolicyConstants` helpers. Next to it sit the challenge set DN and the login-config flag. `show`
 * goes the other way: it parses that XML into form properties and lists the challenge set objects
 * of the policy container as XML under "results".
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public class ForgotMap
{
	/**
	 * Charset for URL-encoding challenge set DNs in `show` and decoding them in `getData`; the
	 * constructor falls back to UTF-8 when given null.
	 */
	String charset;
	public ForgotMap()
	{
		charset = "UTF-8";
	}
	public ForgotMap( String cs)
	{
		if ( cs != null)
			charset = cs;
		else
			charset = "UTF-8";
	}	
	public Object	getData( HttpServletRequest request, ResourceBundle textResource)
	throws Exception
	{
		HashMap map = new HashMap();
		
		//nsimForgottenLoginConfig to see whether pwd challenge configured
		String configured = PolicyUtil.getParameter( request, "login_Config");
		// Any value other than exactly "true" is stored as "false".
		if ( configured.equals( "true"))
			map.put( "nsimForgottenLoginConfig", "true");
		else
			map.put( "nsimForgottenLoginConfig", "false");
		//get parameters in the request that relates to forgotten password
		String forgotpwd = PolicyUtil.getParameter( request, "Forgotten");
		String challengeset = PolicyUtil.getParameter( request, "RequireCS");
		String challengeset_opt = PolicyUtil.getParameter( request, "challengeset_opt");
		String action = PolicyUtil.getParameter( request, "forgot");
		
		// With no challenge set required, the selection is cleared, so Authentication is written
		// empty and `store` deletes the DN attribute; the ChangePassword action needs a challenge
		// set and is rejected with a localized error.
		if ( challengeset.equals( "false"))
		{
			challengeset_opt = "";
			if ( action.equals( "ChangePassword"))
				throw new Exception( textResource.getString("PwdPolicy.Forgot.Select.Error"));
		}
		else if ( !challengeset_opt.equals( ""))			//has a selection
		{
			// The selection arrives URL-encoded because `show` encodes each DN with `urlEncode` in
			// the same charset.
			challengeset_opt = Utils.urlDecode( challengeset_opt, charset);
		}
		StringBuffer sb = new StringBuffer();
		
		// The nesting order matters: `show` reads Enabled from the root element and Action and
		// Authentication from the Sequence child.
		sb.append("<").append( PolicyConstants.FORGOTTEN_PASSWORD).append( ">");						//start tag
		sb.append( PolicyConstants.setEnabled( forgotpwd));
		sb.append("<").append( PolicyConstants.SEQUENCE).append( ">");		//sequence tag
		sb.append( PolicyConstants.setAuth( challengeset_opt));
		sb.append( PolicyConstants.setAction( action));
		sb.append("</").append( PolicyConstants.SEQUENCE).append( ">");	//close sequence
		sb.append("</").append( PolicyConstants.FORGOTTEN_PASSWORD).append( ">");						//close tag
		
		map.put( "nsimForgottenAction", sb.toString());
		// An empty DN here makes `store` delete the existing nsimChallengeSetDN attribute instead
		// of writing a value.
		map.put( PolicyConstants.CHALLENGESET_DN_ATTR, challengeset_opt);
		
		return map;
	}
	//return a hashmap that will be used to populate policy object
	public Object	getData( String enabled, String auth_dn, String act)
	{
		HashMap map = new HashMap();
		// Unlike the request variant, this one always marks the login config as "true".
		map.put( "nsimForgottenLoginConfig", "true");
		
		// "None" and "Select" are the placeholder values `show` puts in challengeset_opt, so they
		// and "dots" count as no challenge set.
		if ( auth_dn.equals( "None") || auth_dn.equals( "Select") || auth_dn.equals( "dots"))
			auth_dn = "";
		StringBuffer sb = new StringBuffer();
		sb.append("<").append( PolicyConstants.FORGOTTEN_PASSWORD).append( ">");						//start tag
		sb.append( PolicyConstants.setEnabled( enabled));
		sb.append("<").append( PolicyConstants.SEQUENCE).append( ">");		//sequence tag
		sb.append( PolicyConstants.setAuth( auth_dn));
		sb.append( PolicyConstants.setAction(act));
		sb.append("</").append( PolicyConstants.SEQUENCE).append( ">");	//close sequence
		sb.append("</").append( PolicyConstants.FORGOTTEN_PASSWORD).append( ">");						//close tag
		
		map.put( "nsimForgottenAction", sb.toString());
		map.put( PolicyConstants.CHALLENGESET_DN_ATTR, auth_dn);
		
		return map;
	}
	//returns a hashmap with default values for a new policy
	public Object	getDefaultData()
	{
		HashMap map = new HashMap();
		// Defaults: disabled, no challenge set, empty action, so the XML holds Enabled "false"
		// with empty Authentication and Action.
		String forgotpwd = "false";
		String challengeset_opt = "None";
		String action = "";
		//prepare a string which will be written to the nsimForgottenAction attribute
		String auth_dn = "";
		if ( challengeset_opt.equals( "None"))
			auth_dn = "";
		else
			auth_dn = Utils.urlDecode( challengeset_opt, charset);
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<").append( PolicyConstants.FORGOTTEN_PASSWORD).append( ">");						//start tag
		sb.append( PolicyConstants.setEnabled( forgotpwd));
		sb.append("<").append( PolicyConstants.SEQUENCE).append( ">");		//sequence tag
		sb.append( PolicyConstants.setAuth( auth_dn));
		sb.append( PolicyConstants.setAction( action));
		sb.append("</").append( PolicyConstants.SEQUENCE).append( ">");	//close sequence
		sb.append("</").append( PolicyConstants.FORGOTTEN_PASSWORD).append( ">");						//close tag
		map.put( "nsimForgottenAction", sb.toString());
		map.put( PolicyConstants.CHALLENGESET_DN_ATTR, auth_dn);
		map.put( "nsimForgottenLoginConfig", "true");
		
		return map;
	}

	public void show(	TaskContext context, Properties properties, NSObject no, ResourceBundle textResource)
	throws Exception
	{
		// The root entry is used both to resolve the stored challenge set DN and to find the
		// policy container searched below.
		ObjectEntry root = (ObjectEntry) context.getAuthenticationBroker().getAPIObject("NDSNamespace");		//the root entry
		NDSNamespace ns = (NDSNamespace) root.getNamespace();
		
		StringBuffer sb = new StringBuffer();
	
		String action = "";
		String challengeset = "";
		String enabled = "false";
		
		ObjectAttribute oa = null;
		oa = no.getAttribute( "nsimForgottenAction");
		//Tag to contain the challenge sets
		sb.append("<ChallengeSets>");
		if ( oa != null)
		{
			// Only the first value of the attribute is read.
			String fAction = oa.getValueComponents().nextElement().toString();
			Element el = PolicyUtil.getDocumentRoot( fAction);
			// If the XML does not parse, `enabled`, `action` and `challengeset` keep their initial
			// "false", "" and ""; `getChildText` can return null for a missing child, which the
			// checks below handle.
			if ( el != null)
			{
				enabled = el.getChildText( PolicyConstants.ENABLED);
				Element seq = el.getChild( PolicyConstants.SEQUENCE);
				action = seq.getChildText( PolicyConstants.ACTION);
				challengeset = seq.getChildText( PolicyConstants.AUTHENTICATION);
			}
			
			if ( enabled != null)
				properties.put( "Forgotten", enabled);
			else
				properties.put( "Forgotten", "");
				
			if ( action != null)
				properties.put( "forgot", action);
			else
				properties.put( "forgot", "");
				
			// A non-empty Authentication only signals that a challenge set is chosen; the DN
			// itself is taken from the separate nsimChallengeSetDN attribute.
			if ( challengeset != null && !challengeset.equals( ""))			//challenge set is set
			{
				oa = no.getAttribute( PolicyConstants.CHALLENGESET_DN_ATTR);
				if ( oa != null)
				{
					String cs = oa.getValueComponents().nextElement().toString();
					ObjectEntry csOe = ns.getObjectEntry( root, cs);
					String usDN = csOe.getName();		//returns object name
					// The unrooted name is URL-encoded so it matches the DN values of the dropdown
					// built below and decodes again in `getData`.
					usDN = ns.getUnrootedName( csOe);
					properties.put( "RequireCS", "true");
					
					properties.put( "challengeset_opt", Utils.urlEncode( usDN, charset));
				}
				else	//challenge set DN attribute missing
				{
					// The XML names a challenge set but the DN attribute is absent, so the form
					// shows no selection.
					properties.put( "RequireCS", "false");
					properties.put( "challengeset_opt", "Select");
				}
			}
			else	//no ChallengeSet chosen
			{
				properties.put( "RequireCS", "false");
				properties.put( "challengeset_opt", "None");
			}
		}
		else		//No forgotten password action att written yet
		{
			// No stored action yet, so the form gets disabled, empty action and no challenge set.
			properties.put( "Forgotten", enabled);
			properties.put( "forgot", action);
			properties.put( "RequireCS", "false");
			properties.put( "challengeset_opt", "Select");
		}	
		//=======================================================================================
		//Populate the challenge set object dropdown
		//=======================================================================================
		//search only in Password Policies.Security context
		ResultModifier resultModifier = new ResultModifier("SearchModifier");
		// Results are sorted by the first key, only direct children of the container are searched,
		// and subclasses of nsimChallengeSet also match.
		resultModifier.setSortByKey(0);
		resultModifier.setSubContainerSearch( false);
		resultModifier.setIncludeSubClasses(true);
		
		//Add a filter for ChallengeSet Class
		String t = "*";
		String[] strArray = {"nsimChallengeSet"};
		resultModifier.addFilter(new ResultModifierFilterEntry(t, strArray));
		
		ObjectEntry oe = ns.getObjectEntry( root, 
								PolicyConstants.PASSWORD_POLICY_CONTEXT);
		ObjectEntryEnumeration challengedns = ns.getChildren( oe, resultModifier);
		
		ObjectEntry co = null;
		// Each child becomes an object element with its name and its URL-encoded unrooted DN, each
		// inside CDATA.
		while ( challengedns.hasMoreElements())
		{
			co = (ObjectEntry) challengedns.next();
			if ( co != null)
			{
				String cname = co.getName();
				String DN = ns.getUnrootedName(co);
				//append the object name
				sb.append("<object>");
					
				sb.append("<name>");
				sb.append("<![CDATA[");
				sb.append( cname);
				sb.append("]]>");
				sb.append("</name>");				//end of ../name
					
				sb.append("<DN>");
				sb.append("<![CDATA[");
				sb.append( Utils.urlEncode( DN, charset));
				sb.append("]]>");
				sb.append("</DN>");				//end of ../dn
					
				sb.append("</object>");			//end of object
			}
		}
			
		sb.append("</ChallengeSets>");
		// The property always holds the wrapper, so an empty container gives
		// "<ChallengeSets></ChallengeSets>".
		properties.put("results",  sb.toString());	
		
		oa = no.getAttribute( "nsimForgottenLoginConfig");
		// login_Config is set only when the stored value is "true"; otherwise the property is left
		// unset.
		if ( oa != null)
		{
			String fLogin = oa.getValueComponents().nextElement().toString();
			if ( fLogin.equals( "true"))
				properties.put( "login_Config", fLogin);
		}
	}
	//Take the incoming hashmap and write its values as attributes of the object
	public void store( NSObject no, HashMap map)
	throws 	NamespaceException, SPIException, SnapinVetoException, ComponentCreationException
	{
		// Each map value must be a non-null String. A missing attribute with a value is created,
		// an existing one with a value is replaced, an existing one with "" is deleted, and a
		// missing one with "" is skipped.
		Set kSet = map.keySet();
		
		ObjectEntry oe = no.getObjectEntry();
		NDSNamespace ns = (NDSNamespace)oe.getObjectType().getNamespace();
		
		for ( Iterator i = kSet.iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			String value = (String) map.get( key);
			
			ObjectAttribute oa = no.getAttribute( key);
			//if this is a new attribute to be added.
			if ( (oa == null) && (!value.equals( "")) )
			{ 
				//create its attDef and syntax because the attribute does not exist
				AttributeDefinition att = ns.getAttributeDefinition( oe, key);
				// The value is converted through the attribute's NDS syntax taken from the schema
				// definition, since no attribute exists yet to supply one.
				ValueComponent vc = ((NDSSyntax)att.getSyntax()).createValueComponent( value);
				ObjectAttribute newOA = new ObjectAttribute( att);
				newOA.addComponent( vc);
				no.addAttribute( newOA);
			}
			else if ( ((oa != null) && (!value.equals( ""))))	//replace the existing value
			{
				ValueComponent nvc = ((NDSSyntax)oa.getAttributeDefinition().getSyntax()).createValueComponent( value);
				// Only the first value component is replaced; any further values of a multi-valued
				// attribute stay.
				oa.replaceComponent( (ValueComponent) oa.getValueComponents().nextElement(), nvc);
			}
			else if ( (oa != null) && value.equals( ""))		//remove
				no.deleteAttribute( key);			
		}		
	}
}

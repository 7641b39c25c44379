/*
 * Builds a password policy profile as string entries in a Properties map, from either of two
 * sources: the values a task form posted (a Hashtable holding nested HashMaps and an assignment
 * array) or a stored NDS object. Each public show overload calls matching private helpers in a
 * fixed order: date, name and description, configuration (handed to ConfigMap), rules,
 * forgotten-password options, then assignments. Rules are gathered only when both enable_UP and
 * enable_Policy read "true". Rules and assignments go into the map as XML text. store works the
 * other way, adding, replacing or deleting attributes on an NDS object, one per key of a map.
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
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.utils.Utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

/**
 * <p>Builds a password policy profile for JavaScript tasks and puts information into an NDS password policy object.</p>
 */
public class ProfileMap{
	private TaskContext context = null;

	public ProfileMap(TaskContext context){
		this.context = context;
	}


	/**
	 * Profile for a policy not yet stored, built from form data. htTables must hold HashMaps under
	 * "ConfigMap", "RulesMap" and "ForgottenMap" and a String array under "Policy_Assign", since
	 * each is cast directly. Name, description and Default_Create are read from htTables itself.
	 */
	public void show(java.util.Properties prop, java.util.Hashtable htTables) throws Exception{

		Object obj = null;

		// With no stored object to ask, Date is set to the empty string.
		getDate(prop);

		getNameAndDesc(prop, htTables);

		getConfig(prop, (HashMap)htTables.get("ConfigMap"));

		// The flags are read only after the config step has run, so anything it put into prop is
		// visible here. Both keys must be present, because equals is called on each value
		// directly.
		String sEnableUP = (String) prop.get("enable_UP");
		String sEnablePolicy = (String) prop.get("enable_Policy");

		if(sEnableUP.equals("true") && sEnablePolicy.equals("true")){
			getRules(prop, (HashMap)htTables.get("RulesMap"));
		}

		// Forgotten-password options and assignments are gathered whatever the flags say; only
		// rules depend on them.
		getForgottenOptions(prop, (HashMap)htTables.get("ForgottenMap"));

		//Get Assignments
		getAssignments(prop, (String [])htTables.get("Policy_Assign"));
	}

	/**
	 * Profile for an existing NDS policy object, read attribute by attribute. The order matches
	 * the form-based overload, so both produce the same set of keys for the JavaScript side,
	 * except Default_Create, which only the form path sets.
	 */
	public void show(Properties prop, NSObject nsObject) throws Exception{
		getDate(prop, nsObject);

		getNameAndDesc(prop, nsObject);

		getConfig(prop, nsObject);

		String sEnableUP = (String) prop.get("enable_UP");
		String sEnablePolicy = (String) prop.get("enable_Policy");

		if(sEnableUP.equals("true") && sEnablePolicy.equals("true")){
			getRules(prop, nsObject);
		}

		//Get Challenge and Response Options
		getForgottenOptions(prop, nsObject);

		//Get Assignments
	    getAssignments(prop, nsObject);
	}

	/**
	 * Wraps every value of nsimAssignments in a CDATA section inside an Assign element. For
	 * example, values "a" and "b" give
	 * "<Assignments><Assign><![CDATA[a]]></Assign><Assign><![CDATA[b]]></Assign></Assignments>".
	 * If the attribute is absent, no Assignments key is written.
	 */
	private void getAssignments(Properties prop, NSObject nsObject) throws Exception {
		ObjectAttribute attrImAssigns = nsObject.getAttribute("nsimAssignments");
		if(attrImAssigns != null){
			StringBuffer sbVirtualDN = new StringBuffer();
			StringBuffer sbAssigns = new StringBuffer();
			Enumeration allValues = attrImAssigns.getValueComponents();
			while(allValues.hasMoreElements()){
				String sValue = allValues.nextElement().toString();
				sbAssigns.append("<Assign>");
				sbAssigns.append("<![CDATA[");
				sbAssigns.append(sValue);
				sbAssigns.append("]]>");
				sbAssigns.append("</Assign>");
			}

			sbVirtualDN.append("<Assignments>");
			sbVirtualDN.append(sbAssigns.toString());
			sbVirtualDN.append("</Assignments>");
			prop.put("Assignments", sbVirtualDN.toString());
		}
  }

	/**
	 * Same layout as the NSObject overload, but each array entry is appended inside Assign with no
	 * CDATA wrapper: {"x"} gives "<Assignments><Assign>x</Assign></Assignments>". An empty array
	 * gives "<Assignments></Assignments>", and a null array leaves the key unset.
	 */
	private void getAssignments(Properties prop, String []arrAssigns) throws Exception {
		if(arrAssigns != null){
			StringBuffer sbVirtualDN = new StringBuffer();
			StringBuffer sbAssigns = new StringBuffer();

			for(int i = 0 ; i < arrAssigns.length ; i++){
				String sValue = arrAssigns[i];
				sbAssigns.append("<Assign>");
                sbAssigns.append(sValue);
				sbAssigns.append("</Assign>");
			}

			sbVirtualDN.append("<Assignments>");
			sbVirtualDN.append(sbAssigns.toString());
			sbVirtualDN.append("</Assignments>");
			prop.put("Assignments", sbVirtualDN.toString());
		}
  }

	/**
	 * Reads the XML stored in nsimForgottenAction. It writes Forgotten (the Enabled text) and
	 * Action (Sequence/Action). When Sequence/Authentication has text, it also writes
	 * ChallengeSetID, the name of the object that nsimChallengeSetDN points to. Nothing is written
	 * at all if nsimForgottenAction is absent.
	 */
	private void getForgottenOptions(Properties prop, NSObject nsObject) throws Exception {

		String sAction = "";
		String sAuthen = "";
		String sForgotten = "false";		//Default is false, disable.

		ObjectAttribute oaForgotten = nsObject.getAttribute("nsimForgottenAction");
		if(oaForgotten != null){
			// Only the first value of the attribute is parsed. If it does not parse to a root
			// element, the defaults above stay: Forgotten "false", Action "", and no
			// ChallengeSetID, since sAuthen stays empty.
			Element eRootFResponse = PolicyUtil.getDocumentRoot(oaForgotten.getValueComponents().nextElement().toString());
			if(eRootFResponse != null){
				sForgotten = eRootFResponse.getChildText("Enabled");
				Element eForgottenSeq = eRootFResponse.getChild("Sequence");
				sAction = eForgottenSeq.getChildText("Action");
				sAuthen = eForgottenSeq.getChildText("Authentication");
			}

			// getChildText returns null when the child element is missing. These fallbacks keep
			// Forgotten and Action always set once the attribute exists.
			if(sForgotten != null){
				prop.put("Forgotten", sForgotten);
			} else {
				prop.put("Forgotten", "false");
			}
			if(sAction != null){
				prop.put("Action", sAction);
			}
			else {
				prop.put("Action", "");
			}

			//Is this enable ?
			if(sAuthen != null && !sAuthen.equals("")){
				ObjectAttribute attrChallengeSetDN = nsObject.getAttribute("nsimChallengeSetDN");
				if(attrChallengeSetDN != null){
					ObjectEntry oeParent = nsObject.getObjectEntry();
					Enumeration enumChallengeID = attrChallengeSetDN.getValueComponents();
					// The first DN value is resolved through the NDS namespace to an object entry.
					// The entry's name, not the DN itself, becomes ChallengeSetID.
					ObjectEntry oeObjChallengeSet = ((NDSNamespace)nsObject.getObjectEntry().getNamespace()).getObjectEntry(enumChallengeID.nextElement().toString());
					prop.put("ChallengeSetID", oeObjChallengeSet.getName());

				}
			}
		}
	}


	/**
	 * Form-side twin of the NSObject overload. The forgotten-action XML and the challenge set DN
	 * come as strings from the ForgottenMap instead of as attributes.
	 */
	private void getForgottenOptions(Properties prop, HashMap htTables) throws Exception {

		String sAction = "";
		String sAuthen = "";
		String sForgotten = "false";		//Default is false, disable.

		String sForgottenAction = (String)htTables.get("nsimForgottenAction");
		if(sForgottenAction != null){
			Element eRootFResponse = PolicyUtil.getDocumentRoot(sForgottenAction);
			if(eRootFResponse != null){
				sForgotten = eRootFResponse.getChildText("Enabled");
				Element eForgottenSeq = eRootFResponse.getChild("Sequence");
				sAction = eForgottenSeq.getChildText("Action");
				sAuthen = eForgottenSeq.getChildText("Authentication");
			}

			if(sForgotten != null){
				prop.put("Forgotten", sForgotten);
			} else {
				prop.put("Forgotten", "false");
			}
			if(sAction != null){
				prop.put("Action", sAction);
			}
			else {
				prop.put("Action", "");
			}

			//Is this enable ?
			if(sAuthen != null && !sAuthen.equals("")){
				String sChallengeSetDN = (String)htTables.get("nsimChallengeSetDN");
				if(sChallengeSetDN != null){
					// The posted DN is URL-encoded. It is decoded as UTF-8 and stored as the full
					// DN, whereas the NSObject path stores the resolved object's name.
					prop.put("ChallengeSetID", Utils.urlDecode(sChallengeSetDN, "UTF-8"));
				}
			}
		}
	}

	/**
	 * Name comes from the directory entry. Description is written only if the attribute exists,
	 * and then only its first value.
	 */
	private void getNameAndDesc(Properties prop, NSObject nsObject) throws Exception {
		prop.put("Name", nsObject.getObjectEntry().getName());

		ObjectAttribute attrDesc = nsObject.getAttribute("Description");
		if(attrDesc != null) {
			prop.put("Description", attrDesc.getValueComponents().nextElement().toString());
		}
	}

	/**
	 * All three values are fetched through PolicyUtil.get from the top-level form table, not from
	 * the nested maps.
	 */
	private void getNameAndDesc(Properties prop, Hashtable htTables) throws Exception {
		prop.put("Name", PolicyUtil.get(htTables, "Input_name"));
		prop.put("Description", PolicyUtil.get(htTables, "Input_Desc"));
		prop.put("Default_Create", PolicyUtil.get(htTables, "Default_Create"));
	}

	private void getDate(Properties prop, NSObject nsObject) throws Exception {
		//get a last modified date
		ObjectEntry oeParent = nsObject.getObjectEntry();
		// The last-modification time comes from the NDS namespace for this entry and is stored
		// unchanged as the Date string.
		String sTimeString = ((NDSNamespace)oeParent.getNamespace()).getLastModificationTime(oeParent);
		prop.put("Date", sTimeString);
	}

	//A policy not stored yet has an empty date
	private void getDate(Properties prop) throws Exception {
		prop.put("Date", "");
	}

	/**
	 * A new ConfigMap is created for each call, and it writes its settings straight into the same
	 * prop.
	 */
	private void getConfig(Properties prop, HashMap htTables) throws Exception {
		ConfigMap objConf = new ConfigMap();
		objConf.show(prop, htTables);
	}

	/**
	 * Same delegation as the HashMap overload, reading configuration from the NDS object instead.
	 */
	private void getConfig(Properties prop, NSObject ns) throws Exception {
		ConfigMap objConf = new ConfigMap();
		objConf.show(prop, ns);
	}

	/**
	 * Collects each password rule attribute present on the object as a Rule element inside one
	 * Rules element, stored under "Rules". Some rules are nested under a parent flag and appear
	 * only when that flag's first value is exactly "true". Unlike the form overload, the lower and
	 * upper case limits here are not gated by nspmCaseSensitive.
	 */
	private void getRules(Properties prop, NSObject nsObject) throws Exception {

		StringBuffer sbRules = new StringBuffer();
		sbRules.append("<");
		sbRules.append("Rules");
		sbRules.append(">");

		String sAttrName = "";
		ObjectAttribute attrTmp = null;
		String sTmpValue = "";
		String sEnabled = "";

		sAttrName = "Password Allow Change";
		attrTmp = nsObject.getAttribute(sAttrName);
		if(attrTmp != null) {
			// Every single-valued rule takes only the first value component, turned into a string.
			buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
		}

		sAttrName = "Password Unique Required";
		attrTmp = nsObject.getAttribute(sAttrName);
		if(attrTmp != null){
			sEnabled = attrTmp.getValueComponents().nextElement().toString();
			buildRulesXML(sbRules, sAttrName, sEnabled);
		  	// History limit and history expiration are emitted only when Password Unique Required
		  	// is "true"; any other value, such as "false", skips both.
		  	if(sEnabled.equals("true")){
		  		sAttrName = "nspmPasswordHistoryLimit";
		  		attrTmp = nsObject.getAttribute(sAttrName);
				if(attrTmp != null) {
					buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
				}

				sAttrName = "nspmPasswordHistoryExpiration";
		  		attrTmp = nsObject.getAttribute(sAttrName);
				if(attrTmp != null) {
					String sInterval = attrTmp.getValueComponents().nextElement().toString();
					// Interval values go through PolicyUtil.convertToDays before output, so the
					// Rule value is the converted form, not the raw attribute text.
					buildRulesXML(sbRules, sAttrName, PolicyUtil.convertToDays(sInterval));
				}

			}
		}

		sAttrName = "Password Expiration Interval";
		attrTmp = nsObject.getAttribute(sAttrName);
		if(attrTmp != null) {
			String sInterval = attrTmp.getValueComponents().nextElement().toString();
			buildRulesXML(sbRules, sAttrName, PolicyUtil.convertToDays(sInterval));
		}

		sAttrName = "nspmMinPasswordLifetime";
		attrTmp = nsObject.getAttribute(sAttrName);
		if(attrTmp != null) {
			String sLifeTime = attrTmp.getValueComponents().nextElement().toString();
			buildRulesXML(sbRules, sAttrName, PolicyUtil.convertToDays(sLifeTime));
		}

		sAttrName = "Login Grace Limit";
		attrTmp = nsObject.getAttribute(sAttrName);
		if(attrTmp != null) {
			buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
		}

		  	sAttrName = "Password Minimum Length";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMaximumLength";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMinUniqueCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMaxRepeatedCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMaxConsecutiveCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmNumericCharactersAllowed";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				sEnabled = attrTmp.getValueComponents().nextElement().toString();
				buildRulesXML(sbRules, sAttrName, sEnabled);
			  	// The four numeric sub-rules appear only when numerics are allowed. AsFirst and
			  	// AsLast are flipped by reverseLogic, so the Rule holds the opposite sense of the
			  	// stored flag.
			  	if(sEnabled.equals("true")){
					sAttrName = "nspmNumericAsFirstCharacter";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						sTmpValue = attrTmp.getValueComponents().nextElement().toString();
						buildRulesXML(sbRules, sAttrName, PolicyUtil.reverseLogic(sTmpValue));
					}

				  	sAttrName = "nspmNumericAsLastCharacter";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						sTmpValue = attrTmp.getValueComponents().nextElement().toString();
						buildRulesXML(sbRules, sAttrName, PolicyUtil.reverseLogic(sTmpValue));
					}
				  	sAttrName = "nspmMinNumericCharacters";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
					}

				  	sAttrName = "nspmMaxNumericCharacters";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
					}
			  	}
			}

		  	// On this path the case limits are read unconditionally, and each is emitted whenever
		  	// its attribute exists.
		  	sAttrName = "nspmMinLowerCaseCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMaxLowerCaseCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMinUpperCaseCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmMaxUpperCaseCharacters";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
			}

		  	sAttrName = "nspmSpecialCharactersAllowed";
			attrTmp = nsObject.getAttribute(sAttrName);
			if(attrTmp != null) {
				sEnabled = attrTmp.getValueComponents().nextElement().toString();
				buildRulesXML(sbRules, sAttrName, sEnabled);
			  	// Special-character sub-rules follow the same pattern as the numeric ones: gated
			  	// on "true", with AsFirst and AsLast reversed.
			  	if(sEnabled.equals("true")){
				  	sAttrName = "nspmSpecialAsFirstCharacter";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						sTmpValue = attrTmp.getValueComponents().nextElement().toString();
						buildRulesXML(sbRules, sAttrName, PolicyUtil.reverseLogic(sTmpValue));
					}

				  	sAttrName = "nspmSpecialAsLastCharacter";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						sTmpValue = attrTmp.getValueComponents().nextElement().toString();
						buildRulesXML(sbRules, sAttrName, PolicyUtil.reverseLogic(sTmpValue));
					}

				  	sAttrName = "nspmMinSpecialCharacters";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
					}

				  	sAttrName = "nspmMaxSpecialCharacters";
					attrTmp = nsObject.getAttribute(sAttrName);
					if(attrTmp != null) {
						buildRulesXML(sbRules, sAttrName, attrTmp.getValueComponents().nextElement().toString());
					}
			  	}
			}

		// The exclude list is read as a stream attribute, one Rule per word.
		sAttrName = "nspmExcludeList";
		attrTmp = nsObject.getAttribute(sAttrName);
		if(attrTmp != null) {
			// PolicyUtil.readStreamAttr splits the stream into an array. Each element becomes its
			// own Rule under the fixed ExcludedPwd tag.
			String[] sBuffer = PolicyUtil.readStreamAttr(attrTmp);
			buildRulesXML(sbRules, sAttrName, sBuffer);
		}

		sbRules.append("</");
		sbRules.append("Rules");
		sbRules.append(">");
		// The closing tag is appended last, so the Rules element always wraps every Rule, even
		// when no attribute was found: "<Rules></Rules>".
		prop.put("Rules", sbRules.toString());
	}


	/**
	 * Same rule set and nesting as the NSObject overload, read from the RulesMap of posted
	 * strings. A value that is null or empty counts as not set and produces no Rule.
	 */
	private void getRules(Properties prop, HashMap htTables) throws Exception {
		StringBuffer sbRules = new StringBuffer();

		sbRules.append("<");
		sbRules.append("Rules");
		sbRules.append(">");

		String sAttrName = "";
		String sTmpValue = "";
		String sEnabled = "";

		sAttrName = "Password Allow Change";
		sTmpValue = (String)htTables.get(sAttrName);
		if(sTmpValue != null && sTmpValue.length() > 0){
			buildRulesXML(sbRules, sAttrName, sTmpValue);
		}

		sAttrName = "Password Unique Required";
		sTmpValue = (String)htTables.get(sAttrName);
		if(sTmpValue != null && sTmpValue.length() > 0){
			sEnabled = sTmpValue;
			buildRulesXML(sbRules, sAttrName, sEnabled);
		  	if(sEnabled.equals("true")){
		  		sAttrName = "nspmPasswordHistoryLimit";
		  		sTmpValue = (String)htTables.get(sAttrName);
				if(sTmpValue != null && sTmpValue.length() > 0){
					buildRulesXML(sbRules, sAttrName, sTmpValue);
				}

				sAttrName = "nspmPasswordHistoryExpiration";
		  		sTmpValue = (String)htTables.get(sAttrName);
				if(sTmpValue != null && sTmpValue.length() > 0){
					// Form values also go through convertToDays, so both sources emit rule values
					// in the same form.
					buildRulesXML(sbRules, sAttrName, PolicyUtil.convertToDays(sTmpValue));
				}
			}
		}

		sAttrName = "Password Expiration Interval";
		sTmpValue = (String)htTables.get(sAttrName);
		if(sTmpValue != null && sTmpValue.length() > 0){
			buildRulesXML(sbRules, sAttrName, PolicyUtil.convertToDays(sTmpValue));
		}

		sAttrName = "nspmMinPasswordLifetime";
		sTmpValue = (String)htTables.get(sAttrName);
		if(sTmpValue != null && sTmpValue.length() > 0){
			buildRulesXML(sbRules, sAttrName, PolicyUtil.convertToDays(sTmpValue));
		}

		sAttrName = "Login Grace Limit";
		sTmpValue = (String)htTables.get(sAttrName);
		if(sTmpValue != null && sTmpValue.length() > 0){
			buildRulesXML(sbRules, sAttrName, sTmpValue);
		}

		  	sAttrName = "Password Minimum Length";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				buildRulesXML(sbRules, sAttrName, sTmpValue);
			}

		  	sAttrName = "nspmMaximumLength";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				buildRulesXML(sbRules, sAttrName, sTmpValue);
			}

		  	sAttrName = "nspmMinUniqueCharacters";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				buildRulesXML(sbRules, sAttrName, sTmpValue);
			}

		  	sAttrName = "nspmMaxRepeatedCharacters";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				buildRulesXML(sbRules, sAttrName, sTmpValue);
			}

		  	sAttrName = "nspmMaxConsecutiveCharacters";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				buildRulesXML(sbRules, sAttrName, sTmpValue);
			}

		  	sAttrName = "nspmNumericCharactersAllowed";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				sEnabled = sTmpValue;
				buildRulesXML(sbRules, sAttrName, sEnabled);
			  	if(sEnabled.equals("true")){
					sAttrName = "nspmNumericAsFirstCharacter";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						// reverseLogic is applied to the posted value before it is emitted,
						// matching the NSObject path.
						sTmpValue = PolicyUtil.reverseLogic(sTmpValue);
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmNumericAsLastCharacter";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						sTmpValue = PolicyUtil.reverseLogic(sTmpValue);
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMinNumericCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMaxNumericCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}
			  	}
			}

		  	// Here the four case limits sit under nspmCaseSensitive. That flag emits its own Rule,
		  	// and the limits follow only when it is "true".
		  	sAttrName = "nspmCaseSensitive";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				sEnabled = sTmpValue;
				buildRulesXML(sbRules, sAttrName, sEnabled);
			  	if(sEnabled.equals("true")){
				  	sAttrName = "nspmMinLowerCaseCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMaxLowerCaseCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMinUpperCaseCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMaxUpperCaseCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}
			  	}
			}

		  	sAttrName = "nspmSpecialCharactersAllowed";
		  	sTmpValue = (String)htTables.get(sAttrName);
			if(sTmpValue != null && sTmpValue.length() > 0){
				sEnabled = sTmpValue;
				buildRulesXML(sbRules, sAttrName, sEnabled);
			  	if(sEnabled.equals("true")){
				  	sAttrName = "nspmSpecialAsFirstCharacter";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						sTmpValue = PolicyUtil.reverseLogic(sTmpValue);
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmSpecialAsLastCharacter";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						sTmpValue = PolicyUtil.reverseLogic(sTmpValue);
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMinSpecialCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}

				  	sAttrName = "nspmMaxSpecialCharacters";
					sTmpValue = (String)htTables.get(sAttrName);
					if(sTmpValue != null && sTmpValue.length() > 0){
						buildRulesXML(sbRules, sAttrName, sTmpValue);
					}
			  	}
			}

		sAttrName = "nspmExcludeList";
		sTmpValue = (String)htTables.get(sAttrName);
		// Only null is checked here, so an empty exclude list string is still passed to
		// readStreamAttr, and whatever array it returns is emitted.
		if(sTmpValue != null){
			String[] sBuffer = PolicyUtil.readStreamAttr(sTmpValue);
			buildRulesXML(sbRules, sAttrName, sBuffer);
		}

		sbRules.append("</");
		sbRules.append("Rules");
		sbRules.append(">");
		prop.put("Rules", sbRules.toString());
	}

	/**
	 * Appends one Rule whose Tag is the resource key built by buildResTag and whose Value is
	 * appended as given. For example, ("Login Grace Limit", "6") gives
	 * "<Rule><Tag>PwdPolicy.Rules.LoginGraceLimit</Tag><Value>6</Value></Rule>".
	 */
	private void buildRulesXML(StringBuffer sbRules, String sTag, String sValue){
		sbRules.append("<Rule>")
				.append("<Tag>")
				.append(buildResTag(sTag))
				.append("</Tag>")
				.append("<Value>")
				.append(sValue)
				.append("</Value>")
				.append("</Rule>");
	}

	/**
	 * Array form used for the exclude list. Every entry gets the fixed tag
	 * PwdPolicy.Rules.ExcludedPwd whatever sTag holds, and an empty array appends nothing.
	 */
	private void buildRulesXML(StringBuffer sbRules, String sTag, String []sValue){
		for(int i = 0 ; i < sValue.length ; i++){
			sbRules.append("<Rule>")
					.append("<Tag>")
					.append("PwdPolicy.Rules.ExcludedPwd")
					.append("</Tag>")
					.append("<Value>")
					.append(sValue[i])
					.append("</Value>")
					.append("</Rule>");
		}
	}

	/**
	 * Maps an attribute name to a resource key under "PwdPolicy.Rules.". Names with the nspm
	 * prefix lose that prefix; all other names lose their spaces.
	 */
	private String buildResTag(String sTag){
		String sTagName = sTag;
		String sTmp = new String();

		// Example: "nspmMaxRepeatedCharacters" drops its first four characters and becomes
		// "PwdPolicy.Rules.MaxRepeatedCharacters".
		if(sTag.startsWith("nspm")){
			int iIdx = "nspm".length();
			sTagName = sTag.substring(iIdx);
			sTagName = new StringBuffer("PwdPolicy.Rules.").append(sTagName).toString();
			return sTagName;
		} else {
			//Replace all space()
			StringTokenizer stName = new StringTokenizer(sTagName, " ");
			// The space-separated tokens are concatenated. "Password Allow Change" becomes
			// "PasswordAllowChange", giving "PwdPolicy.Rules.PasswordAllowChange". Runs of spaces
			// also vanish, because StringTokenizer skips empty tokens.
			while(stName.hasMoreTokens()){
				sTmp = new StringBuffer(sTmp).append(stName.nextToken()).toString();
			}

			sTagName = new StringBuffer("PwdPolicy.Rules.").append(sTmp).toString();
			return sTagName;
		}
  }

	/**
	 * Returns the request parameter, or the empty string when it is absent, so callers can compare
	 * without a null check.
	 */
	private String getParameter(HttpServletRequest req, String attrName){
		String value = req.getParameter(attrName);
		if(value == null) value = "";
		return value;
	}

	/**
	 * Applies each key/value pair of hsArgu to nsParent, with the key as the attribute name and
	 * the value as a String. There are four cases: absent and non-empty adds the attribute;
	 * present and non-empty replaces it; present and empty deletes it; absent and empty changes
	 * nothing.
	 */
	public void store(NSObject nsParent, HashMap hsArgu) throws NamespaceException, SPIException, SnapinVetoException, com.novell.admin.ns.ComponentCreationException {

		//will store data object
		Set setKeys= hsArgu.keySet();
		ObjectAttribute oaTemp = null;

		ObjectEntry oeParent = nsParent.getObjectEntry();
		NDSNamespace ns = (NDSNamespace)oeParent.getObjectType().getNamespace();
		String sKey = "";
		String sValue = "";

		Iterator it = setKeys.iterator();
		while(it.hasNext()){
			sKey = (String)it.next();
			sValue = (String)hsArgu.get(sKey);
			// A null here means the object has no such attribute yet; it decides which of the
			// branches below applies.
			oaTemp = nsParent.getAttribute(sKey);

			//Attribute not exist, should add them.
			if(oaTemp == null && !sValue.equals("")){
				// The attribute definition comes from the NDS namespace for this entry. The value
				// is converted through that definition's NDS syntax, so the string must be valid
				// for that syntax or createValueComponent fails.
				AttributeDefinition adaTempDef = ns.getAttributeDefinition(oeParent, sKey);
				ValueComponent vcTemp = ((NDSSyntax)adaTempDef.getSyntax()).createValueComponent(sValue);
				ObjectAttribute oaAttr = new ObjectAttribute(adaTempDef);
				oaAttr.addComponent(vcTemp);
				nsParent.addAttribute(oaAttr) ;
			}

			//Replace Attribute
			else if(oaTemp != null && !sValue.equals("")){
				// The new component is built with the existing attribute's own syntax, then
				// swapped in for the first current value. Any further values the attribute holds
				// are kept as they are.
				ValueComponent vcTemp = ((NDSSyntax)oaTemp.getAttributeDefinition().getSyntax()).createValueComponent(sValue);
				oaTemp.replaceComponent((ValueComponent)oaTemp.getValueComponents().nextElement(), vcTemp);
			}

			//Empty value removes the attribute
			else if(oaTemp != null && sValue.equals("")){
				// An empty string is the signal to remove the whole attribute from the object.
				nsParent.deleteAttribute(sKey);
			}

		}
	}
}

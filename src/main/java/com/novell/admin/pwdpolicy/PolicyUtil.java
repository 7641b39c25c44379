package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.dirxmlcommon.DirXMLCommon;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.nps.gadgetManager.BaseGadgetInstance;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PolicyUtil {

	// -----------------------------------------------------------------
	//	Methods for reading out XML document data
	// -----------------------------------------------------------------

	public static Element getDocumentRoot(String xml) throws Exception {

		Element root = null;
		SAXBuilder builder;
		Document document;

		builder = new SAXBuilder(false);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// An empty or malformed string makes build() throw, so no root is returned.
		document = builder.build(new StringReader(xml));
		root = document.getRootElement();

		return root;
	}


	// -----------------------------------------------------------------
	//	Methods for reading out NSObject change password message attribute
	// -----------------------------------------------------------------

	public static void getMessage(Properties props, NSObject object) throws Exception {

		object.getObjectEntry();

		ObjectAttribute objectAttribute = object.getAttribute("nspmChangePasswordMessage");

		if (objectAttribute != null) {
			// Only the first value is used. props is left unchanged when the attribute is absent.
			String nValue = objectAttribute.getValueComponents().nextElement().toString();
			props.put("Input_Message", nValue);
		}

	}


	// -----------------------------------------------------------------
	//	Methods for retrieving HTTP pagerequest values.
	// -----------------------------------------------------------------

	public static String getParameter(HttpServletRequest request, String name) {

		String value = request.getParameter(name);

		// A missing parameter becomes "" so callers can use equals() without a null check.
		if (value == null) {
			value = "";
		}

		return value;
	}


	// -----------------------------------------------------------------
	//	Methods for retrieving HTTP pagerequest values from hashbacked maps.
	// -----------------------------------------------------------------

	public static String get(Hashtable hash, String name) {

		// A missing key becomes "". A value that is not a String throws ClassCastException.
		String value = (String)hash.get(name);

		if (value == null) {
			value = "";
		}

		return value;

	}


	// -----------------------------------------------------------------
	//	Methods for determining if taskpage should show based on availabe features
	// -----------------------------------------------------------------

	/**
	 * Determines if the taskpage should show depending on features that
	 * the installed version of DirXML supports
	 *
	 */
	public static boolean shouldPageShow(NSObject object, TaskContext context) {

		// If schema is not extended for password policies, don't show page
		if (!isSchemaExtended(context)) {
			return false;
		}

		// Reached only when the schema defines nsimChallengeSet.
		return DirXMLCommon.isVersionSupported("2.1.64.20050127");
	}

	/**
	 * Determines if the taskhandler should run depending on various
	 * considerations.
	 *
	 */
	public static void shouldTaskRun(HttpServletRequest request, String scope) throws Exception {

		// perform base gadget data/scope checks
		BaseGadgetInstance.shouldRun(request, scope);


		// If password policy features aren't supported by currently installed dirxmlcommondll, don't run
		if (!DirXMLCommon.isVersionSupported("2.1.64.20050127")) {
			// The checks run in order: gadget checks, DirXML version, then schema. The first one
			// that fails throws its localized message, and the later checks do not run.
			String errorMessage = PolicyStrings.getString("PwdPolicy.Java.UNSUPPORTED_BY_DIRXMLCOMMON", eMFrameFactory.getTaskContext(request));
			throw new Exception(errorMessage);
		}

		// If schema is not extended for password policies, don't run
		if (!isSchemaExtended(request)) {
			String errorMessage = PolicyStrings.getString("PwdPolicy.Java.SCHEMA_NOT_EXTENDED", eMFrameFactory.getTaskContext(request));
			throw new Exception(errorMessage);
		}
	}



	// -----------------------------------------------------------------
	//	The following methods are attribute utilities
	//		for working with data in NSObjects
	// -----------------------------------------------------------------

	/**
	 	Writes the GUID to the objects nsimChallengeSetGUID attribute.

	 */
	public static void writeGUID(NSObject[] objects) throws SPIException, NamespaceException, ComponentCreationException {

		// the GUID is the current time in milliseconds
		ValueComponent nValue;
		String attrName = "nsimChallengeSetGUID";
		// The value is computed once per call, so every object in the array gets the same value.
		String attrValue = Long.toString( new GregorianCalendar().getTimeInMillis() );

		// Changes here stay in the NSObjects; nothing reaches the directory until update() is
		// called on them.
		for (int i=0; i<objects.length; i++) {
			ObjectEntry objectEntry = objects[i].getObjectEntry();
			NDSNamespace nsNamespace = (NDSNamespace)objectEntry.getObjectType().getNamespace();
			ObjectAttribute objectAttribute = objects[i].getAttribute(attrName);

			if (objectAttribute == null && !attrValue.equals("")) {
				AttributeDefinition attributeDefinition = nsNamespace.getAttributeDefinition(objectEntry, attrName);
				NDSSyntax nSyntax = (NDSSyntax)attributeDefinition.getSyntax();
				nValue = nSyntax.createValueComponent(attrValue);
				objectAttribute = new ObjectAttribute(attributeDefinition);
				objectAttribute.addComponent(nValue);
				objects[i].addAttribute(objectAttribute);

			} else if ( (objectAttribute != null) && (!attrValue.equals("")) ) {
				// Build the appropriate ValueComponent to update
				NDSSyntax nSyntax = (NDSSyntax)objectAttribute.getAttributeDefinition().getSyntax();
				nValue = nSyntax.createValueComponent(attrValue);
				// Only the first existing value is replaced; any further values are left as they
				// are.
				ValueComponent oldValue = (ValueComponent)objectAttribute.getValueComponents().nextElement();
				objectAttribute.replaceComponent(oldValue, nValue);

			} else if ( (objectAttribute != null) && (attrValue.equals("")) ) {
				objects[i].deleteAttribute(attrName);

			}
		}
	}


	/**
		Updates a list of NSObjects
	 */
	public static void update(NSObject[] objects) throws SnapinVetoException, SPIException {

		// Each object is written on its own. If one update throws, the earlier objects are already
		// written and the later ones are not.
		for (int i=0; i<objects.length; i++) {
			NDSNamespace nsNamespace = (NDSNamespace)objects[i].getObjectEntry().getObjectType().getNamespace();
			nsNamespace.update(objects[i]);
		}
	}


	/**
		Updates a single NSObject
	 */
	public static void update(NSObject object) throws SnapinVetoException, SPIException {

		NDSNamespace nsNamespace = (NDSNamespace)object.getObjectEntry().getObjectType().getNamespace();
		nsNamespace.update(object);
	}


	/**
	 * Checks to see if the specified challenge set is assigned to the object
	 * specified by the NSObject passed in.
	 *
	 * @param context
	 * @param object NSObject representation of the object
	 * @param challengeSet Challenge set name (not prefixed with location)
	 *
	 * @return true if the object's nsimChallengeSetDN names the challenge set
	 * @throws SPIException
	 */
	public static boolean isAssignedToPolicy(TaskContext context, NSObject object, String challengeSet) throws SPIException {

		ObjectAttribute objectAttribute;

		ObjectEntry tree = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)object.getObjectEntry().getObjectType().getNamespace();

		objectAttribute = object.getAttribute("nsimChallengeSetDN");
		if (objectAttribute != null) {
			// The stored DN is resolved to an entry and turned back into an unrooted name, so it
			// is compared in the same form as challengeSet. Only the first value is checked, and
			// the comparison is exact and case-sensitive.
			String propertyValue = nsNamespace.getUnrootedName(nsNamespace.getObjectEntry(tree, objectAttribute.getValueComponents().nextElement().toString()));

			if (propertyValue.equals(challengeSet)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}


	/**
	 * Returns an NSObject[] of all password policies that the specified challenge set is assigned to.
	 *
	 * @param context
	 * @param object NSObject representation of the challenge set
	 *
	 * @return the matching policies, or null if there are none
	 * @throws SPIException
	 */
	public static NSObject[] getAssignedPolicy(TaskContext context, NSObject object) throws SPIException {

		NSObject[] nsObjects = null;
		String restrictTo = "Password Policies.Security";

		ObjectEntry tree =
			(ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)tree.getNamespace();


		// Search for all nspmPasswordPolicy objects whose nsimChallengeSetDN
		// names the given challenge set

		// Get a filter result modifier.  Use parameters to limit the scope of what
		// we're searching for.
		//   no sub container search
		//   include sub classes
		NDSFilterResultModifier modifier = new NDSFilterResultModifier("AdvancedSearchModifier", 0, null, false);
		modifier.setSortByKey(0);
		modifier.setSubContainerSearch(false);
		modifier.setIncludeSubClasses(true);

		FilterResultModifier.FilterItemGroup fig = new FilterResultModifier.FilterItemGroup();
		// The filter compares against the unrooted name of the challenge set, so only values
		// stored in that same form match.
		fig.addFilterItem("nsimChallengeSetDN", FilterResultModifier.EQUAL, nsNamespace.getUnrootedName(object.getObjectEntry()), FilterResultModifier.AND);
		FilterResultModifier.Filter filter = new FilterResultModifier.Filter("nspmPasswordPolicy");
		filter.addFilterItemGroupPair(fig, FilterResultModifier.OR);
		modifier.addFilter(filter);

		// return an enumeration of policy objects
		ObjectEntryEnumeration oEnum = nsNamespace.getChildren(nsNamespace.getObjectEntry(tree, restrictTo), modifier);

		if (oEnum == null) {
			Debug.out("    performPost: getChildren() returned null enum");
			return nsObjects;
		} else {
			Debug.out("    performPost: getChildren() returned valid enum");
		}

		// Get details of all matching policies
		ArrayList foundList = new ArrayList();
		ObjectEntry oEntry = null;
		while ((oEntry=oEnum.next())!=null) {
			foundList.add(nsNamespace.getDetails(oEntry));
		}

		// Returns null, not an empty array, when nothing matches, so callers must check for null.
		if (foundList.size() > 0) {
			nsObjects = new NSObject[foundList.size()];
			for (int i=0; i<foundList.size(); i++) {
				nsObjects[i] = (NSObject)foundList.get(i);
			}
		}

		return nsObjects;
	}


	public static boolean validatePolicyAssignments(TaskContext context, NSObject object, String policyName) throws SPIException {

		ObjectAttribute objectAttribute;

		ObjectEntry tree = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)tree.getNamespace();

		String objectName = nsNamespace.getUnrootedName(object.getObjectEntry());
		objectAttribute = nsNamespace.getAttribute(nsNamespace.getObjectEntry(tree, policyName), "nspmPasswordPolicyDN");
		if (objectAttribute != null) {
			String propertyValue = objectAttribute.getValueComponents().nextElement().toString();

			// Exact, case-sensitive comparison against only the first nspmPasswordPolicyDN value
			// of the named policy.
			if (objectName.equals(propertyValue)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}


	/**
	 * Removes the first value of the nsimAssignments attribute
	 * and writes the object back.
	 */
	public static void removeValue(NSObject object) throws SPIException, SnapinVetoException {

		NDSNamespace nsNamespace =
			(NDSNamespace)object.getObjectEntry().getObjectType().getNamespace();

		ValueComponent nValue;
		ObjectAttribute object_objectAttribute = object.getAttribute("nsimAssignments");
		if (object_objectAttribute!=null) {
			// Removes only the first value. The object is written back even when the attribute is
			// absent.
			nValue = (ValueComponent) object_objectAttribute.getValueComponents().nextElement();
			object_objectAttribute.removeComponent(nValue);
		}
		// update the changes to eDir
		nsNamespace.update(object);
	}


	// -----------------------------------------------------------------
	//	The following methods are general utilities
	// -----------------------------------------------------------------

	public static String convertToSecs(String days) {

		int convValue = 0;
		String retTime = "";
		if (!days.equals("")) {
			convValue = Integer.parseInt(days);
			if (convValue > 0) {
				// The product is an int, so it wraps above 24855 days: 24856 * 86400 = 2147558400,
				// which exceeds 2147483647. "7" gives "604800", zero or a negative number gives
				// "0", "" gives "", and non-numeric text throws NumberFormatException.
				convValue *= 86400;
				retTime = Integer.toString(convValue);
			} else {
				retTime = "0";
			}
		}
		return retTime;
	}

	public static String convertToDays(String secs) {

		int convValue = 0;
		String retTime = "";
		if (!secs.equals("")) {
			convValue = Integer.parseInt(secs);
			if (convValue > 0) {
				// Integer division drops the remainder: "100000" gives "1" and "86399" gives "0".
				// Zero or a negative number gives "0", "" gives "", and non-numeric text throws
				// NumberFormatException.
				convValue /= 86400;
				retTime = Integer.toString(convValue);
			} else {
				retTime = "0";
			}
		}
		return retTime;
	}


	public static String reverseLogic(String value) {

		String retValue = "false";

		// Case-sensitive: only "false" gives "true", so "TRUE", "" or any other text gives
		// "false".
		if (value.equals("false")) {
			retValue = "true";
		} else if (value.equals("true")) {
			retValue = "false";
		}

		return retValue;
	}




	public static boolean addTrusteeToObject(String trustee, eDirRightsObject object) {

		// A trustee already on the list is left untouched, so its existing rights are not
		// overwritten. A null trustee changes nothing.
		if (trustee == null || canAddTrustee(trustee, object) == false)
			return true;

		// Rights are set only on the rights object; createDefaultObjects writes them with
		// updateData().
		object.setAllObjectRights(trustee, 1);
		object.setAllPropertyRights(trustee, (1 | 2) );

		return true;
	}

	private static boolean canAddTrustee(String trustee, eDirRightsObject object) {
		Enumeration trustees = object.getTrustees();
		while (trustees.hasMoreElements()) {
			// Trustee names are matched by exact, case-sensitive string comparison.
			if ( ((String)trustees.nextElement()).equals(trustee))
				return false;
		}
		return true;
	}

	public static void createDefaultObjects( TaskContext context,
											  ObjectEntry tree,
											  NDSNamespace nsNamespace,
											  ResourceBundle bundle) throws  SnapinVetoException,
																			 SPIException,
																			 NamespaceException,
																			 Exception {
		ObjectEntry parentObject = nsNamespace.getObjectEntry(tree, "Security");

		String checkClassName = "nspmPasswordPolicy";
		// Both class checks run before anything is created, so a missing class fails without
		// leaving a partial container or samples behind.
		if (!isSchemaDefined(nsNamespace, parentObject, checkClassName)) {
			// If we have a problem with creating needed objects then halt further processing
			String savedMessage = MessageFormat.format(bundle.getString("PwdPolicy.Error.NoDefaultClassDefined"), checkClassName);
			throw new Exception(savedMessage);
		}

		checkClassName = "nsimChallengeSet";
		if (!isSchemaDefined(nsNamespace, parentObject, checkClassName)) {
			// If we have a problem with creating needed objects then halt further processing
			String savedMessage = MessageFormat.format(bundle.getString("PwdPolicy.Error.NoDefaultClassDefined"), checkClassName);
			throw new Exception(savedMessage);
		}


		// create the container under the Security object
		NSObject passwordPoliciesContainer = createObject( parentObject,
														   "Password Policies",
														   "nspmPasswordPolicyContainer",
														   "CN",
														   nsNamespace,
														   bundle);

		if (passwordPoliciesContainer != null) {
			// Set [Public] rights on the container
			eDirRightsObject rightsObject = new eDirRightsObject(passwordPoliciesContainer);
			if (!addTrusteeToObject("[Public]", rightsObject)) {
					String savedMessage = bundle.getString("PwdPolicy.Error.Trustee");
					eMFrameUtils.setErrorMessage(new Throwable(savedMessage), context);
			} else {
				rightsObject.updateData();
			}

			String sampleCSName = bundle.getString("PwdPolicy.SampleCS.Name");
			String samplePName = bundle.getString("PwdPolicy.SamplePolicy.Name");
			String samplePDesc = bundle.getString("PwdPolicy.SamplePolicy.Desc");

			// the samples are created inside the new container
			parentObject = passwordPoliciesContainer.getObjectEntry();

			NSObject sampleChallengeSet = createObject( parentObject,
															sampleCSName,
															"nsimChallengeSet",
															"CN",
															nsNamespace,
															bundle);

			NSObject samplePasswordPolicy =	createObject( parentObject,
																samplePName,
																"nspmPasswordPolicy",
																"CN",
																nsNamespace,
																bundle);

			// Now set the default values
			try {
				ChallengeMap challengeMap = new ChallengeMap("utf-8");
				RulesMap rulesMap = new RulesMap(context);
				ForgotMap forgotMap = new ForgotMap();
				ConfigMap configMap = new ConfigMap();

				// setup the data map for ChallengeMap
				HashMap challengeData = (HashMap)challengeMap.getDefaultData(bundle);
				challengeMap.store(sampleChallengeSet, challengeData);
				update(sampleChallengeSet);

				// setup the data map for RulesMap
				HashMap rulesData = (HashMap)rulesMap.getDefaultData();
				rulesData.put("Description", samplePDesc);
				rulesMap.store(samplePasswordPolicy, rulesData);

				// setup the data map for ForgotMap
				HashMap forgotData = (HashMap)forgotMap.getDefaultData();
				forgotMap.store(samplePasswordPolicy, forgotData);

				// setup the data map for processing application config
				HashMap configData = (HashMap)configMap.getDefaultData();
				configMap.store(samplePasswordPolicy, configData);

			} catch (Exception e) {
				throw e;
			}
			// The sample policy is written once, after the rules, forgot and config maps have all
			// stored into it. If any store throws, the policy created by createObject stays in the
			// directory without these defaults.
			nsNamespace.update(sampleChallengeSet);
			nsNamespace.update(samplePasswordPolicy);
		}
	}


	public static boolean isSchemaDefined(NDSNamespace nsNamespace, ObjectEntry parentObject, String checkClassName) throws SPIException, Exception {
		// The schema is read as seen from the given parent entry.
		NDSSchemaDefinition nSchemaDef = (NDSSchemaDefinition)nsNamespace.getSchemaDefinition(parentObject);
		// determine if the class we're looking for is currently defined.
		if (nSchemaDef.isClassDefined(checkClassName)) {
			return true;
		}
		return false;
	}


	public static boolean isSchemaExtended(HttpServletRequest request) {

		return isSchemaExtended(eMFrameFactory.getTaskContext(request));
	}

	public static boolean isSchemaExtended(TaskContext context) {

		boolean isExtended = false;

		ObjectEntry tree = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)tree.getNamespace();

		try {
			// Only nsimChallengeSet is checked. Any exception, including a missing Security
			// object, is reported as not extended.
			isExtended = isSchemaDefined(nsNamespace, nsNamespace.getObjectEntry(tree, "Security"), "nsimChallengeSet");
		} catch (Exception e) {
			isExtended = false;
		}

		return isExtended;
	}


	public static NSObject createObject(ObjectEntry parentObject,
											String objectName,
											String className,
											String rdn,
											NDSNamespace nsNamespace,
											ResourceBundle bundle) throws NamespaceException, SPIException, SnapinVetoException, Exception {

			String savedMessage;

			// get the schema definition for the parent
			NDSSchemaDefinition nSchemaDef = (NDSSchemaDefinition)nsNamespace.getSchemaDefinition(parentObject);

			boolean isClassAvailable = nSchemaDef.isClassDefined(className);

			// Proceed with object creation only if the class is defined.
			if (!isClassAvailable) {
				// The class is checked before any attribute is built, so a missing class gives a
				// localized message instead of a failed create.
				savedMessage = MessageFormat.format(bundle.getString("PwdPolicy.Error.NoClassDefined"), className);
				throw new Exception(savedMessage);
			}

			StringValue classValue = new StringValue(NDSSyntax.SYN_CLASS_NAME, className);
			StringValue stringValue = new StringValue(NDSSyntax.SYN_CI_STRING, objectName);

			// Create a ValueComponent array and set the one value in it
			ValueComponent[] valueComponents = new ValueComponent[1];
			ValueComponent[] objectValue = new ValueComponent[1];

			valueComponents[0] = classValue;
			objectValue[0] = stringValue;

			// Create a new attribute with the values in it
			NDSObjectAttribute newObjectClassAttribute =
					new NDSObjectAttribute(nSchemaDef.getAttributeDefinition("Object Class"), valueComponents);

			// Create a new attribute with the values in it
			String attributeName = rdn; // for example: "CN"
			// objectName is used both as the entry name and as the value of the naming attribute
			// given by rdn.
			NDSObjectAttribute newObjectAttribute =
					new NDSObjectAttribute(nSchemaDef.getAttributeDefinition(attributeName), objectValue);

			// Collect the attributes that go with the new entry
			Vector attrs = new Vector();
			attrs.addElement(newObjectClassAttribute);
			attrs.addElement(newObjectAttribute);

			// Create the new ObjectEntry
			ObjectEntry oEntry = null;
			oEntry = nsNamespace.createObjectEntry(parentObject, objectName, className);

			// Instantiate a new NSObject with the specified entry and attributes
			NSObject newUser = null;
			newUser = nsNamespace.createNSObject(oEntry, attrs);

			// Create the NSObject
			nsNamespace.create(newUser);

			// create() has already written the object. Later changes to the returned NSObject need
			// update().
			return newUser;
		}


		public static void dumpRM(ResultModifier rm) {

			if (rm != null) {

				ResultModifierFilterEntry[] filterEntries = rm.getFilters();
				if (filterEntries != null && filterEntries.length > 0) {
					for (int i=0; i<filterEntries.length; i++) {
						String[] filterPairs = filterEntries[i].getTypeFilter();
						if (filterPairs != null && filterPairs.length > 0) {
							for (int pC=0; pC<filterPairs.length; pC++) {
								String namePart = filterPairs[pC];
							}
						}
					}
				}

				if (rm instanceof FilterResultModifier) {
					FilterResultModifier.Filter[] frmFilter = ((FilterResultModifier)rm).getFRMFilters();
					if (frmFilter != null && frmFilter.length > 0) {
						for (int i=0; i<frmFilter.length; i++) {
							FilterResultModifier.Filter.FilterItemGroupPair[] fgpPair = frmFilter[i].getFilterItemGroupPairs();

							if (fgpPair != null && fgpPair.length > 0) {
								for (int pC=0; pC<fgpPair.length; pC++) {
									FilterResultModifier.FilterItemGroup fig = fgpPair[pC].getFilterItemGroup();
									if (fig != null) {
										FilterResultModifier.FilterItemGroup.FilterItem[] fi = fig.getFilterItems();
										if (fi != null && fi.length > 0) {
											for (int fC=0; fC<fi.length; fC++) {
												StringBuffer compareLine = new StringBuffer();
												String add = fi[fC].getAttributeName();
												compareLine.append(add);
												compareLine.append(" ");
												add = fi[fC].getCompareFilter();
												compareLine.append(add);
												compareLine.append(" ");
												add = fi[fC].getAttributeValue();
												compareLine.append(add);
												compareLine.append("  <");
												add = fi[fC].getLogicalFilter();
												compareLine.append(add);
												compareLine.append(">");
												add = compareLine.toString();
											}
										}
									}
								}
							}

						}
					}
				}

			}
		}


	public static StringBuffer isAssignPageValid(TaskContext context, String[] submittedIds) throws Exception {
		StringBuffer sb = null;

		// A null id array gives null. Otherwise a buffer is returned, which is empty when no id is
		// already assigned.
		if (submittedIds == null) {
			return sb;
		}

		ResourceBundle bundle = ResourceBundle.getBundle("PolicyResources", context.getLocale());
		Assignments assignments = new Assignments(context);

		sb = new StringBuffer();
		for (int n = 0; n < submittedIds.length; n++) {
			String newAssignment = submittedIds[n];
			try {
				// A lookup error for one id is appended as a message, and the loop goes on with
				// the next id.
				ObjectAttribute attribute = (ObjectAttribute)assignments.isAssigned(newAssignment);
				// returns null if not assigned to anything
				if (attribute != null) {
					String policyDN = attribute.getValueComponents().nextElement().toString();
					String msg = MessageFormat.format(bundle.getString("PwdPolicy.Assign.AlreadyAssignedTo"), policyDN, newAssignment);
					if (sb.length() > 0) {
						sb.append("\r\n");
					}
					sb.append(msg).append("\n\r");
				}
			} catch (SPIException spie) {
				spie.printStackTrace();
				sb.append(((UniqueSPIException)spie).getLocalizedMessage()).append("\n\r");
			}
		}

		return sb;
	}


	public static StringBuffer isObjectsValid(TaskContext context, String[] submittedIds) throws Exception {
		StringBuffer sb = null;

		if (submittedIds == null) {
			return sb;
		}

		ResourceBundle bundle = ResourceBundle.getBundle("PolicyResources", context.getLocale());

		sb = new StringBuffer();
		for (int n = 0; n < submittedIds.length; n++) {
			String newAssignment = submittedIds[n];
			// An SPI error other than -601 propagates from isObjectValid and ends the whole loop.
			if (!isObjectValid(context, newAssignment)) {
				String msg = MessageFormat.format(bundle.getString("PwdPolicy.Error.InvalidObject"), newAssignment);
				sb.append(msg).append("\n\r");
			}
		}

		return sb;
	}


	public static boolean isObjectValid(TaskContext context, String newAssignment) throws Exception {

		ObjectEntry tree = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)tree.getNamespace();

		try {
			ObjectEntry oe = nsNamespace.getObjectEntry(tree, newAssignment);
			return oe != null;

		} catch (SPIException spie) {
			// NOT VALID
			if (((UniqueSPIException)spie).getErrorCode() == -601) {
				return false;
			}
			// Only error code -601 is turned into false. Any other SPI error is rethrown as a
			// plain Exception carrying its localized message.
			throw new Exception(((UniqueSPIException)spie).getLocalizedMessage());
		}
	}


	public static boolean isObjectNameValid(TaskContext context, String policyName) throws Exception {

		ObjectEntry tree = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)tree.getNamespace();

		StringBuffer queryName = new StringBuffer();
		// For example "Default" becomes "Default.Password Policies.Security". An unescaped '.' in
		// policyName would move the lookup into another container.
		queryName.append(policyName).append(".");
		queryName.append("Password Policies.Security");

		try {
			ObjectEntry oe = nsNamespace.getObjectEntry(tree, queryName.toString());
			// An existing entry means the name is taken, so false; the -601 lookup error below
			// means it is free.
			if (oe != null) {
				return false;
			} else {
				return true;
			}

		} catch (SPIException spie) {
			// no such object, so the name is free
			if (((UniqueSPIException)spie).getErrorCode() == -601) {
				return true;
			}
			throw new Exception(((UniqueSPIException)spie).getLocalizedMessage());
		}
	}


	/**
	 * Is a valid EDirectory characters string,
	 * no unescaped '+', '.' or '=' characters.
	 *
	 * @param name
	 * @return boolean
	 */
	public static boolean isValidCharacters(String name) {

		return isDefinedCharactersEncoded(name);
	}

	/**
	 * Is a valid eDirectory character string,
	 * no unescaped '+', '.' or '=' characters and
	 * a backslash only escapes one of these or another backslash.
	 *
	 * It doesn't check any other characters
	 *
	 * @param name
	 * @return boolean
	 */

	public static boolean isDefinedCharactersEncoded (String name) {

		boolean isEscaped = false;
		boolean canNowEscape = true;

		// Walks the name as a small state machine. A backslash must be followed by '+', '.', '='
		// or another backslash. Those three characters are rejected unless a backslash comes
		// directly before them. For example "a\.b" and "a\\b" pass, while "a.b" and "a\b" fail.
		// The empty string passes, and every other character is accepted unchecked.
		for (int i=0; i < name.length(); i++) {
			if (name.charAt(i) == '\\') {
				if (isEscaped == true) {
					isEscaped = false;
					canNowEscape = true;
				} else {
					if (canNowEscape == false) {
						return false;
					} else {
						isEscaped = true;
						canNowEscape = false;
					}
				}
			} else if (name.charAt(i) == '+') {
				if (isEscaped == false) {
					return false;
				} else {
					isEscaped = false;
					canNowEscape = true;
				}
			} else if (name.charAt(i) == '.') {
				if (isEscaped == false) {
					return false;
				} else {
					isEscaped = false;
					canNowEscape = true;
				}
			} else if (name.charAt(i) == '=') {
				if (isEscaped == false) {
					return false;
				} else {
					isEscaped = false;
					canNowEscape = true;
				}
			} else {
				if (isEscaped == true) {
					return false;
				}
			}
		}
		return true;
	}


	public static boolean isValidLength(String name) {

		// 256 characters pass and 257 fail; a null name throws NullPointerException.
		if (name.length() > 256) {
			return false;
		}
		return true;
	}


	/**
	 * Reads the first stream value of the attribute line by line as utf-8
	 * and returns the lines as a string array.
	 *
	 * @param oAttr The attribute to read the value out of
	 * @return String[] The lines of the stream value, or null if oAttr is null
	 * @throws SPIException if unable to read out the value component
	 */
	public static String[] readStreamAttr(ObjectAttribute oAttr) throws SPIException, IOException {

		if (oAttr != null) {
			StreamValue value = (StreamValue)(oAttr.getValueComponents().nextElement());

			String fileLine = null;
			Vector temp = new Vector();
			BufferedReader reader = null;

			// open and close a default-encoding reader before the utf-8 read
			reader = new BufferedReader(new InputStreamReader(value.getValue()));
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {}

			String encode = new String ("utf-8");
			reader = new BufferedReader(new InputStreamReader(value.getValue(), encode));
			fileLine = new String();

			// readLine drops the line terminators. An empty stream gives a zero-length array, not
			// null.
			while ((fileLine = reader.readLine()) != null) {
				temp.addElement(fileLine);
			}

			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {}

			// build and return the array
			String[] arrData = new String[temp.size()];
			temp.copyInto(arrData);   // Vector to array
			return arrData;
		}
		return null;
	}


	/**
	 * Splits the string into lines and returns them as a string array.
	 *
	 * @param xmlString The string to split
	 * @return String[] The lines of the string, or null if xmlString is null
	 * @throws SPIException
	 */
	public static String[] readStreamAttr(String xmlString) throws SPIException, IOException {

		if (xmlString != null) {
			//read the Reader in line by line & append to vector
			String fileLine = null;
			Vector temp = new Vector();

			BufferedReader reader = null;

			// read the string back as utf-8
			String encode = new String ("utf-8");
			// Encoding to UTF-8 and decoding as UTF-8 keeps the text unchanged, so the net effect
			// is splitting on \n, \r or \r\n: "a\r\nb" gives {"a", "b"} and "" gives a zero-length
			// array.
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(xmlString.getBytes("utf-8")), encode ));
			fileLine = new String();

			while ((fileLine = reader.readLine()) != null) {
				temp.addElement(fileLine);
			}

			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {}

			// build and return the array
			String[] arrData = new String[temp.size()];
			temp.copyInto(arrData);   // Vector to array
			return arrData;
		}
		return null;
	}


	//-------------------------------------------------
	//	QUESTION/ANSWER SUPPORT METHODS FOLLOW
	//-------------------------------------------------

	/**
	 * Returns true if even one new question has been selected.
	 * @param request
	 * @return true if there's a question selected
	 */
	public static boolean checkForQuestion(HttpServletRequest request) {

		int thisTotal = 0;

		String totalRequiredStr = getParameter(request, "TotalRequired");
		int totalRequired = 0;
		// Fields are numbered from 1. TotalRequired "3" reads RequiredQ1CB through RequiredQ3CB.
		// Non-numeric text throws NumberFormatException, and a negative count runs no iterations.
		if (!totalRequiredStr.equals("") && !totalRequiredStr.equals("0")) {
			totalRequired = Integer.parseInt(totalRequiredStr);
		}

		// Check for new required question
		for (int i = 0; i < totalRequired; i++) {
			String checkBoxValue = null;
			int checkBoxId = i + 1;
			checkBoxValue = request.getParameter("RequiredQ" + checkBoxId + "CB");
			// Only the exact string "true" counts as checked.
			if (checkBoxValue != null && checkBoxValue.equals("true")) {
				thisTotal++;
			}
		}

		String totalRandomStr = getParameter(request, "TotalRandom");
		int totalRandom = 0;
		if (!totalRandomStr.equals("") && !totalRandomStr.equals("0")) {
			totalRandom = Integer.parseInt(totalRandomStr);
		}

		// Check for new random question
		for (int i = 0; i < totalRandom; i++) {
			String checkBoxValue = null;
			int checkBoxId = i + 1;
			checkBoxValue = request.getParameter("RandomQ" + checkBoxId + "CB");
			if (checkBoxValue != null && checkBoxValue.equals("true")) {
				thisTotal++;
			}
		}

		if (thisTotal > 0) {
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Returns true if even one new question has been selected or defined or already exists.
	 * @param request
	 * @return true if there's a question selected
	 */
	public static boolean checkForQuestionOnEdit(HttpServletRequest request) {

		int thisTotal = 0;

		String totalRequiredStr = getParameter(request, "TotalRequired");
		int totalRequired = 0;
		if (!totalRequiredStr.equals("") && !totalRequiredStr.equals("0")) {
			totalRequired = Integer.parseInt(totalRequiredStr);
		}

		// Check for existing required question
		for (int i = 0; i < totalRequired; i++) {
			String questionValue = null;
			int questionValueID = i + 1;
			// The edit form counts non-empty question text instead of checkboxes.
			questionValue = request.getParameter("RequiredQ" + questionValueID);
			if (questionValue != null && !questionValue.equals("")) {
				thisTotal++;
			}
		}

		String totalRandomStr = getParameter(request, "TotalRandom");
		int totalRandom = 0;
		if (!totalRandomStr.equals("") && !totalRandomStr.equals("0")) {
			totalRandom = Integer.parseInt(totalRandomStr);
		}

		// Check for existing random question
		for (int i = 0; i < totalRandom; i++) {
			String questionValue = null;
			int questionValueID = i + 1;
			questionValue = request.getParameter("RandomQ" + questionValueID);
			if (questionValue != null && !questionValue.equals("")) {
				thisTotal++;
			}
		}

		if (thisTotal > 0) {
			return true;
		}

		// Check for new question selected
		String newQuestionType = request.getParameter("NewQType");
		if (newQuestionType != null && !newQuestionType.equals("")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true if even one duplicate question has been selected. The single-instance
	 * new question defined by user is also validated against all other questions.
	 *
	 * @param request
	 * @return true if a duplicate question was found
	 */
	public static boolean checkForDuplicateQuestion(HttpServletRequest request) {

		ArrayList questionsSelectedList = new ArrayList();

		String totalRequiredStr = getParameter(request, "TotalRequired");
		String newQuestion = getParameter(request, "NewQuestion");

		int totalRequired = 0;
		if (!totalRequiredStr.equals("") && !totalRequiredStr.equals("0")) {
			totalRequired = Integer.parseInt(totalRequiredStr);
		}

		if (newQuestion != null && !newQuestion.equals("")) {
			// Values are lowercased so duplicates are found regardless of case. NewQuestion is
			// added first, so a checked question equal to it counts: "Pet name" against a checked
			// "pet NAME" returns true.
			questionsSelectedList.add(newQuestion.toLowerCase());
		}

		// Check for existing required question values
		for (int i = 0; i < totalRequired; i++) {
			String checkBoxValue = null;
			int checkBoxId = i + 1;
			checkBoxValue = request.getParameter("RequiredQ" + checkBoxId + "CB");

			String requriedQuestion = request.getParameter("RequiredQ" + checkBoxId);
			// A checked "UserDefined" entry is skipped, and unchecked entries are never compared.
			if (requriedQuestion != null && !(requriedQuestion.equals("UserDefined") && "true".equals(checkBoxValue))) { // Skip a checked "UserDefined" entry
				// Only checked questions are compared
				if ("true".equals(checkBoxValue)) {
					// Found selected question, check against current list
					if (questionsSelectedList.contains(requriedQuestion.toLowerCase())) {
						return true;
					} else {
						questionsSelectedList.add(requriedQuestion.toLowerCase());
					}
				}
			}

		}

		// The same list carries on from the required questions, so one question checked in both
		// groups counts as a duplicate.
		String totalRandomStr = getParameter(request, "TotalRandom");
		int totalRandom = 0;
		if (!totalRandomStr.equals("") && !totalRandomStr.equals("0")) {
			totalRandom = Integer.parseInt(totalRandomStr);
		}

		// Check for existing random question values
		for (int i = 0; i < totalRandom; i++) {
			String checkBoxValue = null;
			int checkBoxId = i + 1;
			checkBoxValue = request.getParameter("RandomQ" + checkBoxId + "CB");

			String randomQuestion = request.getParameter("RandomQ" + checkBoxId);
			if (randomQuestion != null && !(randomQuestion.equals("UserDefined") && "true".equals(checkBoxValue))) { // Skip a checked "UserDefined" entry
				// Only checked questions are compared
				if ("true".equals(checkBoxValue)) {
					// Found selected question, check against current list
					if (questionsSelectedList.contains(randomQuestion.toLowerCase())) {
						return true;
					} else {
						questionsSelectedList.add(randomQuestion.toLowerCase());
					}
				}
			}
		}

		return false;
	}


	/**
	 * Returns true if even one duplicate question has been selected. The single-instance
	 * new question defined by user is also validated against all other questions.
	 * This method is called from EDIT context.
	 *
	 * @param request
	 * @return true if a duplicate question was found
	 */
	public static boolean checkForDuplicateQuestionOnEdit(HttpServletRequest request) {

		ArrayList questionsSelectedList = new ArrayList();

		String totalRequiredStr = getParameter(request, "TotalRequired");
		String newQuestion = getParameter(request, "NewQuestion");

		int totalRequired = 0;
		if (!totalRequiredStr.equals("") && !totalRequiredStr.equals("0")) {
			totalRequired = Integer.parseInt(totalRequiredStr);
		}

		if (newQuestion != null && !newQuestion.equals("")) {
			questionsSelectedList.add(newQuestion.toLowerCase());
		}

		// Check for existing required question values
		for (int i = 0; i < totalRequired; i++) {
			String questionValue = null;
			int questionValueID = i + 1;
			// On edit there is no checkbox test: every non-empty value other than "UserDefined" is
			// compared.
			questionValue = request.getParameter("RequiredQ" + questionValueID);
			// Skip if the questionType="UserDefined"
			if (questionValue != null && !questionValue.equals("UserDefined") && !questionValue.equals("")) {
				// Found selected question, check against current list
				if (questionsSelectedList.contains(questionValue.toLowerCase())) {
					return true;
				} else {
					questionsSelectedList.add(questionValue.toLowerCase());
				}
			}

		}

		String totalRandomStr = getParameter(request, "TotalRandom");
		int totalRandom = 0;
		if (!totalRandomStr.equals("") && !totalRandomStr.equals("0")) {
			totalRandom = Integer.parseInt(totalRandomStr);
		}

		// Check for existing random question values
		for (int i = 0; i < totalRandom; i++) {
			String questionValue = null;
			int questionValueID = i + 1;
			questionValue = request.getParameter("RandomQ" + questionValueID);
			// Skip if the questionType="UserDefined"
			if (questionValue != null && !questionValue.equals("UserDefined") && !questionValue.equals("")) {
				// Found selected question, check against current list
				if (questionsSelectedList.contains(questionValue.toLowerCase())) {
					return true;
				} else {
					questionsSelectedList.add(questionValue.toLowerCase());
				}
			}
		}

		return false;
	}


	/**
	 * Returns true if a simple password module is installed under the login method
	 * container named by the Security container.
	 *
	 * @param context
	 * @return true if simple password component is installed
	 */
	public static boolean checkForSimplePasswordModule(TaskContext context) throws Exception {

		ObjectEntry tree = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
		NDSNamespace nsNamespace = (NDSNamespace)tree.getNamespace();

		// Only SPIExceptions are turned into false; any other exception propagates to the caller.
		try {
			ObjectEntry securityContainer =
				nsNamespace.getObjectEntry(tree, "Security");

			if (securityContainer != null) {
				// Get the login method container from the Security container
				ObjectAttribute attribute = nsNamespace.getDetails(securityContainer).getAttribute("SAS:Login Method Container DN");

				// No login method container DN on Security means no module can be found.
				if (attribute == null) {
					return false;
				}

				// If there, get the DN of the Login Method Container
				String loginMethodContainerDN =
					attribute.getValueComponents().nextElement().toString();

				// Search under this container for installed login methods

				if (loginMethodContainerDN != null && !loginMethodContainerDN.equals("")) {
					// Get a result modifier.
					// Use parameters to limit the scope of what
					// we're searching for.
					//   return one-level search only
					//   include sub classes
					ResultModifier modifier = new ResultModifier("SearchModifier");
					modifier.setSortByKey(0);
					modifier.setSubContainerSearch(false);
					modifier.setIncludeSubClasses(true);

					// do search based off selector values
					String typeFilter = "*";

					// the login method class to look for
					String[] attrFilter = new String[1];
					attrFilter[0] = "SAS:NMAS Login Method";

					ResultModifierFilterEntry filter =
						new ResultModifierFilterEntry(typeFilter, attrFilter);
					modifier.addFilter(filter);

					// Now do the search and get the results back
					ObjectEntryEnumeration oEnum = null;
					oEnum =
						nsNamespace.getChildren(
							nsNamespace.getObjectEntry(tree, loginMethodContainerDN),
							modifier);

					// Check the returned enumeration
					if (oEnum == null) {
						Debug.out("    performPost: getChildren() returned null enum");
						return false;
					} else {
						Debug.out("    performPost: getChildren() returned valid enum");
					}

					// Look for the simple password method identifier
					ObjectEntry oEntry = null;
					while ((oEntry = oEnum.next()) != null) {
						ObjectAttribute methodAttribute = nsNamespace.getAttribute(oEntry, "SAS:Method Identifier");
						if (methodAttribute != null) {
							// If there, get the method identifier value
							String methodID = methodAttribute.getValueComponents().nextElement().toString();
							// Exact string comparison. The first login method whose first
							// identifier value matches returns true.
							if (methodID != null && methodID.equals("0409000000")) {
								return true;
							}
						}
					}

					return false;
				}
			}
		} catch (SPIException spie) {
			// treat lookup errors as module not installed
			return false;
		}

		// Return false by default.
		return false;
	}

}

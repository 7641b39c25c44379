/*
 * Builds the initial attribute values for newly created LDAP Group and LDAP Server directory
 * objects and returns them as a Vector of NDS object attributes. Both methods first get the NDS
 * schema definition for the given object entry from its namespace. Then, for each setting, they
 * turn a property key into an attribute name through the "templates.LDAPResources" resources, look
 * up that attribute definition in the schema, wrap it in a new NDSObjectAttribute holding one
 * default value, and append it to the result. The group method also fills two list attributes from
 * the static mapping tables below, passing them to LDAPUtil.prepareCIListAttr. If the schema
 * cannot be obtained, an empty Vector comes back; namespace and component-creation errors reach
 * the caller.
 */
package com.novell.admin.ldap;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.SchemaDefinition;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Vector;

/**
 * Holds only static state and static methods, so callers use it without creating an instance; the
 * two mapping tables are read and never modified here.
 */
public class DoveUtil {
	private static String filename="DoveUtil";

	/**
	 * Attribute name mappings given to the group's attribute list. Each row has four "key=value"
	 * strings in a fixed order: NDSName, LDAPNames, Obsolete and Description. Obsolete and
	 * Description are empty in every row. Where an attribute has several LDAP names they are
	 * joined with '$', as in "cn$commonName", and for the certificate and revocation list
	 * attributes the ";binary" form comes first, as in "userCertificate;binary$userCertificate".
	 */
	private static String[][] m_CIListAttrMappings = {
		{"NDSName=authorityRevocationList", "LDAPNames=authorityRevocationList;binary$authorityRevocationList", "Obsolete=", "Description="},
		{"NDSName=C", "LDAPNames=c$countryName", "Obsolete=", "Description="},
		{"NDSName=cACertificate", "LDAPNames=cACertificate;binary$cACertificate", "Obsolete=", "Description="},
		{"NDSName=certificateRevocationList", "LDAPNames=certificateRevocationList;binary$certificateRevocationList", "Obsolete=", "Description="},
		{"NDSName=CN", "LDAPNames=cn$commonName", "Obsolete=", "Description="},
		{"NDSName=Cross Certificate Pair", "LDAPNames=ndsCrossCertificatePair", "Obsolete=", "Description="},
		{"NDSName=crossCertificatePair", "LDAPNames=crossCertificatePair;binary$crossCertificatePair", "Obsolete=", "Description="},
		{"NDSName=dc", "LDAPNames=dc", "Obsolete=", "Description="},
		{"NDSName=deltaRevocationList", "LDAPNames=deltaRevocationList;binary$deltaRevocationList", "Obsolete=", "Description="},
		{"NDSName=Description", "LDAPNames=description$multiLineDescription", "Obsolete=", "Description="},
		{"NDSName=DS Revision", "LDAPNames=dsRevision", "Obsolete=", "Description="},
		{"NDSName=enhancedSearchGuide", "LDAPNames=enhancedSearchGuide", "Obsolete=", "Description="},
		{"NDSName=Generational Qualifier", "LDAPNames=generationQualifier", "Obsolete=", "Description="},
		{"NDSName=GID", "LDAPNames=groupID", "Obsolete=", "Description="},
		{"NDSName=Home Directory", "LDAPNames=ndsHomeDirectory", "Obsolete=", "Description="},
		{"NDSName=Initials", "LDAPNames=initials", "Obsolete=", "Description="},
		{"NDSName=Internet EMail Address", "LDAPNames=mail", "Obsolete=", "Description="},
		{"NDSName=L", "LDAPNames=l$localityname", "Obsolete=", "Description="},
		{"NDSName=LDAP Allow Clear Text Password", "LDAPNames=ldapAllowClearTextPassword", "Obsolete=", "Description="},
		{"NDSName=LDAP Anonymous Identity", "LDAPNames=ldapAnonymousIdentity", "Obsolete=", "Description="},
		{"NDSName=LDAP Attribute Map v11", "LDAPNames=ldapAttributeMap", "Obsolete=", "Description="},
		{"NDSName=LDAP Class Map v11", "LDAPNames=ldapClassMap", "Obsolete=", "Description="},
		{"NDSName=LDAP Enable SSL", "LDAPNames=ldapEnableSSL", "Obsolete=", "Description="},
		{"NDSName=LDAP Enable TCP", "LDAPNames=ldapEnableTCP", "Obsolete=", "Description="},
		{"NDSName=LDAP Group", "LDAPNames=ldapGroupDN", "Obsolete=", "Description="},
		{"NDSName=LDAP Host Server", "LDAPNames=ldapHostServer", "Obsolete=", "Description="},
		{"NDSName=LDAP Referral", "LDAPNames=ldapReferral", "Obsolete=", "Description="},
		{"NDSName=LDAP Screen Level", "LDAPNames=ldapTraceLevel", "Obsolete=", "Description="},
		{"NDSName=LDAP Server", "LDAPNames=ldapServerDN", "Obsolete=", "Description="},
		{"NDSName=ldapLBURPNumWriterThreads", "LDAPNames=noOfThreads", "Obsolete=", "Description="},
		{"NDSName=ldapChainSecureRequired", "LDAPNames=secureChain", "Obsolete=", "Description="},
		{"NDSName=LDAP Server Bind Limit", "LDAPNames=ldapServerBindLimit", "Obsolete=", "Description="},
		{"NDSName=LDAP Server Idle Timeout", "LDAPNames=ldapServerIdleTimeout", "Obsolete=", "Description="},
		{"NDSName=LDAP Server List", "LDAPNames=ldapServerList", "Obsolete=", "Description="},
		{"NDSName=LDAP SSL Port", "LDAPNames=ldapSSLPort", "Obsolete=", "Description="},
		{"NDSName=LDAP TCP Port", "LDAPNames=ldapTCPPort", "Obsolete=", "Description="},
		{"NDSName=LDAP:keyMaterialName", "LDAPNames=ldapKeyMaterialName", "Obsolete=", "Description="},
		{"NDSName=LDAP:searchReferralUsage", "LDAPNames=ldapSearchReferralUsage", "Obsolete=", "Description="},
		{"NDSName=Login Allowed Time Map", "LDAPNames=loginAllowedTimeMap", "Obsolete=", "Description="},
		{"NDSName=Member", "LDAPNames=uniqueMember$member", "Obsolete=", "Description="},
		{"NDSName=Notify", "LDAPNames=notify", "Obsolete=", "Description="},
                {"NDSName=NSCP:administratorContactInfo", "LDAPNames=administratorContactInfo", "Obsolete=", "Description="},
		{"NDSName=NSCP:adminURL", "LDAPNames=adminURL", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailAccessDomain", "LDAPNames=mailAccessDomain", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailAlternateAddress", "LDAPNames=mailAlternateAddress", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailAutoReplyMode", "LDAPNames=mailAutoReplyMode", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailAutoReplyText", "LDAPNames=mailAutoReplyText", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailDeliveryOption", "LDAPNames=mailDeliveryOption", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailForwardingAddress", "LDAPNames=mailForwardingAddress", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailHost", "LDAPNames=mailHost", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailMessageStore", "LDAPNames=mailMessageStore", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailProgramDeliveryInfo", "LDAPNames=mailProgramDeliveryInfo", "Obsolete=", "Description="},
		{"NDSName=NSCP:AmailQuota", "LDAPNames=mailQuota", "Obsolete=", "Description="},
		{"NDSName=NSCP:AnsLicensedFor", "LDAPNames=nsLicensedFor", "Obsolete=", "Description="},
		{"NDSName=NSCP:AnsLicenseEndTime", "LDAPNames=nsLicenseEndTime", "Obsolete=", "Description="},
		{"NDSName=NSCP:AnsLicenseStartTime", "LDAPNames=nsLicenseStartTime", "Obsolete=", "Description="},
		{"NDSName=NSCP:employeeNumber", "LDAPNames=employeeNumber", "Obsolete=", "Description="},
		{"NDSName=NSCP:installationTimeStamp", "LDAPNames=installationTimeStamp", "Obsolete=", "Description="},
		{"NDSName=NSCP:mailRoutingAddress", "LDAPNames=mailRoutingAddress", "Obsolete=", "Description="},
		{"NDSName=NSCP:memberCertificateDesc", "LDAPNames=memberCertificateDescription", "Obsolete=", "Description="},
		{"NDSName=NSCP:mgrpRFC822mailmember", "LDAPNames=mgrpRFC822mailmember", "Obsolete=", "Description="},
		{"NDSName=NSCP:ngcomponentCIS", "LDAPNames=ngcomponent", "Obsolete=", "Description="},
		{"NDSName=NSCP:nsaclrole", "LDAPNames=nsaclrole", "Obsolete=", "Description="},
		{"NDSName=NSCP:nscreator", "LDAPNames=nscreator", "Obsolete=", "Description="},
		{"NDSName=NSCP:nsflags", "LDAPNames=nsflags", "Obsolete=", "Description="},
		{"NDSName=NSCP:nsnewsACL", "LDAPNames=nsnewsACL", "Obsolete=", "Description="},
		{"NDSName=NSCP:nsprettyname", "LDAPNames=nsprettyname", "Obsolete=", "Description="},
		{"NDSName=NSCP:serverHostName", "LDAPNames=serverHostName", "Obsolete=", "Description="},
		{"NDSName=NSCP:serverProductName", "LDAPNames=serverProductName", "Obsolete=", "Description="},
		{"NDSName=NSCP:serverRoot", "LDAPNames=serverRoot", "Obsolete=", "Description="},
		{"NDSName=NSCP:serverVersionNumber", "LDAPNames=serverVersionNumber", "Obsolete=", "Description="},
		{"NDSName=NSCP:subtreeACI", "LDAPNames=subtreeACI", "Obsolete=", "Description="},
		{"NDSName=O", "LDAPNames=o$organizationname", "Obsolete=", "Description="},
		{"NDSName=Object Class", "LDAPNames=objectClass", "Obsolete=", "Description="},
		{"NDSName=Operator", "LDAPNames=operator", "Obsolete=", "Description="},
		{"NDSName=OU", "LDAPNames=ou$organizationalUnitName", "Obsolete=", "Description="},
		{"NDSName=Owner", "LDAPNames=owner", "Obsolete=", "Description="},
		{"NDSName=Path", "LDAPNames=path", "Obsolete=", "Description="},
		{"NDSName=Physical Delivery Office Name", "LDAPNames=physicalDeliveryOfficeName", "Obsolete=", "Description="},
		{"NDSName=Postal Address", "LDAPNames=postalAddress", "Obsolete=", "Description="},
		{"NDSName=Postal Code", "LDAPNames=postalCode", "Obsolete=", "Description="},
		{"NDSName=Postal Office Box", "LDAPNames=postOfficeBox", "Obsolete=", "Description="},
		{"NDSName=preferredDeliveryMethod", "LDAPNames=preferredDeliveryMethod", "Obsolete=", "Description="},
		{"NDSName=presentationAddress", "LDAPNames=presentationAddress", "Obsolete=", "Description="},
		{"NDSName=Printer", "LDAPNames=printer", "Obsolete=", "Description="},
		{"NDSName=Printer Configuration", "LDAPNames=printerConfiguration", "Obsolete=", "Description="},
		{"NDSName=protocolInformation", "LDAPNames=protocolInformation", "Obsolete=", "Description="},
		{"NDSName=Queue", "LDAPNames=queue", "Obsolete=", "Description="},
		{"NDSName=registeredAddress", "LDAPNames=registeredAddress", "Obsolete=", "Description="},
		{"NDSName=Revision", "LDAPNames=revision", "Obsolete=", "Description="},
		{"NDSName=S", "LDAPNames=st$stateOrProvinceName", "Obsolete=", "Description="},
		{"NDSName=SA", "LDAPNames=street", "Obsolete=", "Description="},
		{"NDSName=searchGuide", "LDAPNames=searchGuide", "Obsolete=", "Description="},
		{"NDSName=Serial Number", "LDAPNames=serialNumber", "Obsolete=", "Description="},
		{"NDSName=Server", "LDAPNames=server", "Obsolete=", "Description="},
		{"NDSName=Status", "LDAPNames=status", "Obsolete=", "Description="},
		{"NDSName=supportedAlgorithms", "LDAPNames=supportedAlgorithms", "Obsolete=", "Description="},
		{"NDSName=supportedApplicationContext", "LDAPNames=supportedApplicationContext", "Obsolete=", "Description="},
		{"NDSName=Surname", "LDAPNames=sn$surname", "Obsolete=", "Description="},
		{"NDSName=Telephone Number", "LDAPNames=telephoneNumber", "Obsolete=", "Description="},
		{"NDSName=teletexTerminalIdentifier", "LDAPNames=teletexTerminalIdentifier", "Obsolete=", "Description="},
		{"NDSName=telexNumber", "LDAPNames=telexNumber", "Obsolete=", "Description="},
		{"NDSName=Title", "LDAPNames=title", "Obsolete=", "Description="},
		{"NDSName=uniqueID", "LDAPNames=uid", "Obsolete=", "Description="},
		{"NDSName=userCertificate", "LDAPNames=userCertificate;binary$userCertificate", "Obsolete=", "Description="},
		{"NDSName=x500UniqueIdentifier", "LDAPNames=x500UniqueIdentifier", "Obsolete=", "Description="}
		};

	/**
	 * Object class name mappings given to the group's class list, in the same four-field row
	 * format as the attribute table. "Group" lists three LDAP class names joined with '$', and
	 * "User" maps to inetOrgPerson rather than to a name spelled like the NDS one.
	 */
	private static String[][] m_CIListClassMappings ={
		{"NDSName=Alias", "LDAPNames=alias", "Obsolete=", "Description="},
		{"NDSName=certificationAuthorityVer2", "LDAPNames=certificationAuthority-V2", "Obsolete=", "Description="},
		{"NDSName=Computer", "LDAPNames=computer", "Obsolete=", "Description="},
		{"NDSName=Country", "LDAPNames=country", "Obsolete=", "Description="},
		{"NDSName=cRLDistributionPoint", "LDAPNames=cRLDistributionPoint", "Obsolete=", "Description="},
		{"NDSName=Device", "LDAPNames=device", "Obsolete=", "Description="},
		{"NDSName=Group", "LDAPNames=groupOfNames$groupOfUniqueNames$group", "Obsolete=", "Description="},
		{"NDSName=LDAP Group", "LDAPNames=ldapGroup", "Obsolete=", "Description="},
		{"NDSName=LDAP Server", "LDAPNames=ldapServer", "Obsolete=", "Description="},
		{"NDSName=Locality", "LDAPNames=locality", "Obsolete=", "Description="},
		{"NDSName=NCP Server", "LDAPNames=ncpServer", "Obsolete=", "Description="},
		{"NDSName=NSCP:groupOfCertificates", "LDAPNames=groupOfCertificates", "Obsolete=", "Description="},
		{"NDSName=NSCP:mailGroup1", "LDAPNames=rfc822mailGroup$mailGroup", "Obsolete=", "Description="},
		{"NDSName=NSCP:mailRecipient", "LDAPNames=mailRecipient", "Obsolete=", "Description="},
		{"NDSName=NSCP:NetscapeMailServer5", "LDAPNames=netscapeMailServer", "Obsolete=", "Description="},
		{"NDSName=NSCP:NetscapeServer5", "LDAPNames=netscapeServer", "Obsolete=", "Description="},
		{"NDSName=NSCP:nginfo3", "LDAPNames=nginfo", "Obsolete=", "Description="},
		{"NDSName=NSCP:nsLicenseUser", "LDAPNames=nsLicenseUser", "Obsolete=", "Description="},
		{"NDSName=Organization", "LDAPNames=organization", "Obsolete=", "Description="},
		{"NDSName=Person", "LDAPNames=person", "Obsolete=", "Description="},
		{"NDSName=Printer", "LDAPNames=printer", "Obsolete=", "Description="},
		{"NDSName=Resource", "LDAPNames=resource", "Obsolete=", "Description="},
		{"NDSName=Server", "LDAPNames=server", "Obsolete=", "Description="},
		{"NDSName=Top", "LDAPNames=top", "Obsolete=", "Description="},
		{"NDSName=Unknown", "LDAPNames=unknown", "Obsolete=", "Description="},
		{"NDSName=User", "LDAPNames=inetOrgPerson", "Obsolete=", "Description="},
		{"NDSName=Volume", "LDAPNames=volume", "Obsolete=", "Description="}
		};

	/**
	 * Returns seven attributes for a new LDAP Group object, in this order: version string,
	 * attribute list, class list, clear text password flag, search referral usage, other referral
	 * usage and secure chain flag. vString is stored unchanged as the version value. The entry's
	 * object type must belong to an NDS namespace, because the namespace is cast to NDSNamespace
	 * and a ClassCastException from that cast is not caught.
	 */
	public static Vector configureNewLDAPGroupObject(ObjectEntry thisObjEntry, TaskContext ctx, String vString)
		throws NamespaceException, ComponentCreationException {
		// Created before the schema lookup so that the early return below can hand back an empty,
		// non-null Vector.
		Vector returnVal = new Vector();
		SchemaDefinition schemaDef=null;
		try {
			// The schema is fetched once and reused for every attribute lookup that follows, so
			// each definition comes from the same schema for this entry.
			schemaDef = (NDSSchemaDefinition)((NDSNamespace)thisObjEntry.getObjectType().getNamespace()).getSchemaDefinition(thisObjEntry);
		} catch (SPIException messageEx) {
			// A schema failure is printed and not rethrown. The caller then gets an empty Vector,
			// so an empty result means no schema was available rather than no attributes being
			// needed.
			messageEx.printStackTrace();
			return returnVal;
		}
		// Any exception in this block stops the method, so the caller never receives a partly
		// filled Vector from a failed step.
		try{
			String propertyKey;
			// A_VERSION
			propertyKey = "LDAPConstants.A_VERSION";
			// The schema attribute name is not written in the code. It is the localized resource
			// value for the property key, so changing that resource entry changes which attribute
			// gets set.
			AttributeDefinition attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			// The cast assumes the schema returns NDS attribute definitions; each block wraps its
			// definition in a fresh attribute object, so no two entries in the result share an
			// object.
			ObjectAttribute objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// The version is stored with case-ignore string syntax as a single value component.
			objAttr.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(vString));
			// Elements are appended in the order of the blocks, and the caller receives them in
			// that order.
			returnVal.addElement(objAttr);

			// ATTRIBUTE_LIST
			propertyKey = "LDAPConstants.Group.ATTRIBUTE_LIST";
			// Same lookup pattern as the version step; only the property key differs.
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Instead of adding one value, the whole attribute mapping table is passed in to fill
			// this attribute.
			LDAPUtil.prepareCIListAttr((NDSObjectAttribute)objAttr, m_CIListAttrMappings);
			returnVal.addElement(objAttr);

			// CLASS_LIST
			propertyKey = "LDAPConstants.Group.CLASS_LIST";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Filled from the class mapping table, the same way the attribute list is filled
			// above.
			LDAPUtil.prepareCIListAttr((NDSObjectAttribute)objAttr, m_CIListClassMappings);
			returnVal.addElement(objAttr);

			// ALLOW_CLEAR_TEXT_PASSWORD
			propertyKey = "LDAPConstants.Group.ALLOW_CLEAR_TEXT_PASSWORD";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Boolean syntax, with clear text passwords set to false by default.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(false)));
			returnVal.addElement(objAttr);

			// SEARCH_REFERRAL_USAGE
			propertyKey = "LDAPConstants.Group.SEARCH_REFERRAL_USAGE";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Integer syntax holding the default value 1.
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));
			returnVal.addElement(objAttr);

			// OTHER_REFERRAL_USAGE
			propertyKey = "LDAPConstants.Group.OTHER_REFERRAL_USAGE";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Also set to 1, the same default as the search referral usage.
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));
			returnVal.addElement(objAttr);

			// SECURE_CHAIN
			propertyKey = "LDAPConstants.Group.SECURE_CHAIN";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Boolean syntax, defaulting to false like the clear text password flag.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(false)));
			returnVal.addElement(objAttr);
		} catch (NamespaceException Ex){
			// The message goes to standard output, and the same exception object is rethrown so
			// the caller sees the original error.
			System.out.println("NamespaceException: " + Ex.toString());
			throw Ex;
		} catch (ComponentCreationException CCEx){
			// Logged and rethrown the same way as the namespace error above.
			System.out.println("ComponentCreationException: " + CCEx.toString());
			throw CCEx;
		}
		// On success the Vector always holds exactly seven attributes.
		return returnVal;

	}

	/**
	 * Returns sixteen attributes for a new LDAP Server object, in this order: version, screen
	 * level, LBURP thread limit, bind limit, idle timeout, TCP enable, TCP port, SSL enable, SSL
	 * port, search size limit, search time limit, filtered replica usage, SSL mutual
	 * authentication, persistent search enable, maximum persistent search operations and ignore
	 * persistent search limits. It follows the same schema lookup and value pattern as the group
	 * method, and it has the same NDS namespace precondition.
	 */
	public static Vector configureNewLDAPServerObject(ObjectEntry thisObjEntry, TaskContext ctx, String vString)
		throws NamespaceException, ComponentCreationException {
		NDSSchemaDefinition schemaDef=null;
		Vector returnVal = new Vector();
        // Default values are kept in locals so each can be changed in one place; every one is
        // written into an attribute below.
        int screenLevel = 0x3000;
        // The thread limit, bind limit and idle timeout all start at zero.
        int lburpThreadLimit = 0;
        int serverBindLimit = 0;
        int idleTimeout = 0;
        // Both listeners are enabled by default.
        boolean enableTcp = true;
        boolean enableSsl = true;
        // 389 and 636 are the standard ports for plain LDAP and for LDAP over SSL.
        int tcpPort = 389;
        int sslPort = 636;
        // The size limit, time limit, filtered replica usage and maximum persistent search
        // operations all start at zero, and the three boolean options below start as false.
        int searchSizeLimit = 0;
        int searchTimeLimit = 0;
        int filteredReplicaUsage = 0;
        boolean sslEnableMutualAuth = false;
        boolean enablePsearch = false;
        int maxPsearchOps = 0;
        boolean ignorePsearchLimits = false;

		// Unlike the group method, schemaDef is declared as NDSSchemaDefinition, but the lookup
		// and cast are the same.
		try {
			schemaDef = (NDSSchemaDefinition)((NDSNamespace)thisObjEntry.getObjectType().getNamespace()).getSchemaDefinition(thisObjEntry);
		} catch (SPIException messageEx) {
			// As in the group method, a schema failure is printed and an empty Vector is returned
			// instead of an exception.
			messageEx.printStackTrace();
			return returnVal;
		}
		try{
			String propertyKey;
			// A_VERSION
			propertyKey = "LDAPConstants.A_VERSION";
			// Each block below repeats the same sequence: resolve the localized name, get the
			// definition, wrap it, add one value and append it.
			AttributeDefinition attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			ObjectAttribute objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			objAttr.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(vString));
			returnVal.addElement(objAttr);

            //Screen Level
            propertyKey = "LDAPConstants.Server.SCREEN_LEVEL";
            attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
            objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
            // The screen level is stored with integer syntax exactly as assigned above.
            objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(screenLevel)));
            returnVal.addElement(objAttr);

            //LBURP_THREAD_LIMIT
            propertyKey = "LDAPConstants.Server.LBURP_THREAD_LIMIT";
            attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
            objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
            // The thread limit, bind limit and idle timeout are each written as an integer value
            // of zero.
            objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(lburpThreadLimit)));
            returnVal.addElement(objAttr);

            //SERVER_BIND_LIMIT
            propertyKey = "LDAPConstants.Server.SERVER_BIND_LIMIT";
            attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
            objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
            objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(serverBindLimit)));
            returnVal.addElement(objAttr);

            //SERVER_IDLE_TIMEOUT
            propertyKey = "LDAPConstants.Server.SERVER_IDLE_TIMEOUT";
            attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
            objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
            objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(idleTimeout)));
            returnVal.addElement(objAttr);


			// ENABLE_TCP
			propertyKey = "LDAPConstants.Server.ENABLE_TCP";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// The TCP enable flag comes before its port, and the SSL pair follows in the same
			// order.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableTcp)));
			returnVal.addElement(objAttr);

			// TCP_PORT
			propertyKey = "LDAPConstants.Server.TCP_PORT";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// The port is stored with integer syntax; nothing here checks its range.
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(tcpPort)));
			returnVal.addElement(objAttr);

			// ENABLE_SSL
			propertyKey = "LDAPConstants.Server.ENABLE_SSL";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// The SSL flag is true by default, the same as the TCP flag.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableSsl)));
			returnVal.addElement(objAttr);

			// SSL_PORT
			propertyKey = "LDAPConstants.Server.SSL_PORT";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// 636 is written here as an integer, the same way as the TCP port.
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(sslPort)));
			returnVal.addElement(objAttr);

			// SEARCH_SIZE_LIMIT
			propertyKey = "LDAPConstants.Server.SEARCH_SIZE_LIMIT";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Zero is stored for both search limits; the time limit follows in the next block.
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(searchSizeLimit)));
			returnVal.addElement(objAttr);

			// SEARCH_TIME_LIMIT
			propertyKey = "LDAPConstants.Server.SEARCH_TIME_LIMIT";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(searchTimeLimit)));
			returnVal.addElement(objAttr);

            //FILTERED_REPLICA_USAGE
			propertyKey = "LDAPConstants.Server.FILTERED_REPLICA_USAGE";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Filtered replica usage is stored as an integer value of zero.
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(filteredReplicaUsage)));
			returnVal.addElement(objAttr);

            //SSL_ENABLE_MUTUAL_AUTH
			propertyKey = "LDAPConstants.Server.SSL_ENABLE_MUTUAL_AUTH";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// Mutual authentication is stored as false with boolean syntax.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(sslEnableMutualAuth)));
			returnVal.addElement(objAttr);

            //ENABLE_PSEARCH
			propertyKey = "LDAPConstants.Server.ENABLE_PSEARCH";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// The persistent search options follow: an enable flag, a maximum count and a flag for
			// ignoring limits.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enablePsearch)));
			returnVal.addElement(objAttr);

            //MAX_PSEARCH_OPS
			propertyKey = "LDAPConstants.Server.MAX_PSEARCH_OPS";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			objAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(maxPsearchOps)));
			returnVal.addElement(objAttr);

            //IGNORE_PSEARCH_LIMITS
			propertyKey = "LDAPConstants.Server.IGNORE_PSEARCH_LIMITS";
			attrDef = schemaDef.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", propertyKey, ctx));
			objAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
			// This is the last attribute, so it ends up at the end of the returned Vector.
			objAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(ignorePsearchLimits)));
			returnVal.addElement(objAttr);

		} catch (NamespaceException Ex){
			// These catch blocks rethrow without printing anything, unlike the group method; the
			// caller gets the original exception.
			throw Ex;
		} catch (ComponentCreationException CCEx){
			throw CCEx;
		}
		// On success the Vector always holds exactly sixteen attributes.
		return returnVal;

	}

}

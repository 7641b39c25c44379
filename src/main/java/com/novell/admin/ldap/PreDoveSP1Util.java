/*
 * Builds the starting attribute values for a new LDAP group object and a new LDAP server object,
 * and returns each set as a Vector of NDSObjectAttribute values for the caller to apply. Both
 * static methods first resolve the schema from the entry's namespace. For each attribute they then
 * look up its definition by a name from the templates.LDAPResources resource, attach one typed
 * value and append it, so the Vector order follows the code order. The group set also includes
 * attribute and class maps built from the two name-pair tables at the end of the class. No state
 * is kept between calls.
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
 * Holds only static members, so callers use the class name directly. The two private String[][]
 * tables below are only read, and only by configureNewLDAPGroupObject when it builds the attribute
 * and class map values.
 */
public class PreDoveSP1Util{

private static String filename = "PreDoveSP1Util";


    /**
     * Method configureNewLDAPGroupObject
     *
     * @param objectEntry of ObjectEntry
     * @param context of TaskContext
     * @param version of String
     *
     * @return vector
     *
     * @throws NamespaceException
     * @throws ComponentCreationException
     */
    public static Vector configureNewLDAPGroupObject( ObjectEntry objectEntry, TaskContext context, String version) throws NamespaceException, ComponentCreationException {

        // Created before the schema lookup so that a lookup failure can still return an empty,
        // non-null Vector. Each block below appends one attribute, so a successful call returns
        // seven entries in this order: version, attribute map, class map, clear-text password,
        // search referral usage, other referral usage and secure chain.
        Vector attributes = new Vector();

        // Declared outside the try so the second try block can use it; it is left unassigned only
        // on the path that returns early.
        SchemaDefinition schema = null;
        try {
            // The namespace is reached through the entry's object type and cast to NDSNamespace.
            // An entry whose namespace has another class fails here with a ClassCastException,
            // which the SPIException handler below does not catch.
            NDSNamespace nds = (NDSNamespace)objectEntry.getObjectType().getNamespace();
             // The schema is resolved for this particular entry, so every attribute definition
             // looked up below comes from the schema the namespace reports for it.
             schema = (NDSSchemaDefinition)nds.getSchemaDefinition(objectEntry);
        } catch (SPIException spie) {
            // A schema failure is only printed, not rethrown. Because a successful call always
            // returns seven entries, an empty Vector is the only sign of this failure the caller
            // gets.
            spie.printStackTrace();
            return attributes;
        }

        // Each block below takes the same four steps: look up the definition by a
        // resource-supplied name, wrap it in a new NDSObjectAttribute, add one value in the syntax
        // that attribute takes, and append it. A failure in any block skips the rest and
        // propagates, so no partly filled Vector is returned.
        try {
            // The attribute name is not written in the code. It is fetched through
            // eMFrameUtils.getLocalizedString with the resource name templates.LDAPResources, the
            // key LDAPConstants.A_VERSION and the task context, so the schema name used is
            // whatever that lookup returns.
            AttributeDefinition attributeDefinition =
                schema.getAttributeDefinition (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.A_VERSION", context));
            // The cast requires the returned definition to be an NDSAttributeDefinition.
            ObjectAttribute attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The caller's version string is stored unchanged as a case-ignore string value; the
            // server method writes this same attribute first as well.
            attribute.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(version));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition
                (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Group.ATTRIBUTE_MAP", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The attribute map value is produced by LDAPUtil.setMappingsV11 from
            // m_v11attrMappings and stored as an octet string. Each row pairs an LDAP attribute
            // name with the schema name it maps to, and several names share one target. For
            // example "cn" and "commonName" both map to "CN", and "userCertificate;binary" and
            // "userCertificate" both map to "userCertificate".
            attribute.addComponent(NDSSyntax.SYN_OCTET_STRING.createValueComponent(LDAPUtil.setMappingsV11(m_v11attrMappings)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition
                (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Group.CLASS_MAP", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The class map is built the same way from m_v11classMappings. Targets repeat here
            // too: "groupOfNames", "groupOfUniqueNames" and "group" all map to "Group".
            attribute.addComponent(NDSSyntax.SYN_OCTET_STRING.createValueComponent(LDAPUtil.setMappingsV11(m_v11classMappings)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition
                (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Group.ALLOW_CLEAR_TEXT_PASSWORD", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // A new group starts with clear-text passwords disallowed, stored as a boolean false.
            attribute.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(false)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition
                (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Group.SEARCH_REFERRAL_USAGE", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // Both referral usage attributes start at the integer 1; this code only stores the
            // number and gives it no further meaning.
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition
                (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Group.OTHER_REFERRAL_USAGE", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition
                (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Group.SECURE_CHAIN", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // Secure chaining starts off, stored as a boolean false like the clear-text password
            // flag; this is the last of the seven attributes.
            attribute.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(false)));
            attributes.addElement(attribute);

        } catch (NamespaceException nse) {
            // Both exception types are printed to standard output and then rethrown unchanged, so
            // the caller still gets the original exception. The server method rethrows without
            // printing.
            System.out.println("NamespaceException: "+nse.toString());
            throw nse;
        } catch (ComponentCreationException cce) {
            System.out.println("ComponentCreationException: "+ cce.toString());
            throw cce;
        }

        // A new Vector is made on each call and returned only after all seven attributes are
        // built, so callers can change it without affecting other calls.
        return attributes;
    }

    /**
     * Method configureNewLDAPServerObject
     *
     * @param objectEntry of ObjectEntry
     * @param context of TaskContext
     * @param version of String
     *
     * @return vector
     *
     * @throws NamespaceException
     * @throws ComponentCreationException
     */
    public static Vector configureNewLDAPServerObject( ObjectEntry objectEntry, TaskContext context, String version) throws NamespaceException, ComponentCreationException {

        //defaults
        int screenLevel = 0;
        // The screen level, bind limit, idle timeout and LBURP thread limit all start at 0, as do
        // the search and replica values below. Each is written to the new object as it stands;
        // this code puts no range on them.
        int serverBindLimit = 0;
        int serverIdleTimeout = 0;
        int lburpThreadLimit = 0;
        // Both the TCP and the SSL listener start enabled, and each enable flag is written just
        // before its port.
        boolean enableTcp = true;
        boolean enableSsl = true;
        // 389 and 636 are the standard ports for LDAP and for LDAP over SSL; changing either
        // changes only the value stored on the new object.
        int tcpPort = 389;
        int sslPort = 636;
        int searchSizeLimit = 0;
        int searchTimeLimit = 0;
        int filteredReplicaUsage = 0;
        // SSL mutual authentication starts off.
        boolean sslEnableMutualAuth = false;

        // A successful call returns thirteen attributes in this order: version, screen level, bind
        // limit, idle timeout, LBURP thread limit, enable TCP, TCP port, enable SSL, SSL port,
        // search size limit, search time limit, filtered replica usage and SSL mutual
        // authentication. A schema failure returns it empty.
        Vector attributes = new Vector();

        // Unlike in the group method, the schema is held as an NDSSchemaDefinition; the lookup and
        // the early return otherwise match that method.
        NDSSchemaDefinition schema = null;
        try {
            NDSNamespace nds = (NDSNamespace)objectEntry.getObjectType().getNamespace();
            schema = (NDSSchemaDefinition)nds.getSchemaDefinition(objectEntry);
        } catch (SPIException spie) {
            spie.printStackTrace();
            // As in the group method, a failed schema lookup prints the stack trace and gives back
            // an empty Vector instead of an exception.
            return attributes;
        }

        // Each local default above feeds exactly one attribute below, wrapped as an Integer or a
        // Boolean to match the integer or boolean syntax used, so changing a default means
        // changing only its local variable.
        try {
            AttributeDefinition attributeDefinition =
                schema.getAttributeDefinition (eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.A_VERSION", context));
            ObjectAttribute attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(version));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SCREEN_LEVEL", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // Screen level is stored as the integer 0 from screenLevel.
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(screenLevel)));
            attributes.addElement(attribute);


            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SERVER_BIND_LIMIT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(serverBindLimit)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SERVER_IDLE_TIMEOUT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(serverIdleTimeout)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.LBURP_THREAD_LIMIT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(lburpThreadLimit)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.ENABLE_TCP", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The TCP enable flag goes in as a Boolean wrapping true.
            attribute.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableTcp)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.TCP_PORT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The TCP port follows its enable flag, and the SSL pair below keeps the same order.
            // The order only sets each attribute's position in the returned Vector.
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(tcpPort)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.ENABLE_SSL", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableSsl)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SSL_PORT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The SSL port goes in as the Integer 636 through the same integer syntax as the TCP
            // port.
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(sslPort)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SEARCH_SIZE_LIMIT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // The search size limit and the time limit that follows are both stored as integer 0
            // from their defaults.
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(searchSizeLimit)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SEARCH_TIME_LIMIT", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(searchTimeLimit)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.FILTERED_REPLICA_USAGE", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // Filtered replica usage is stored as integer 0, the same zero default used for the
            // search limits.
            attribute.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(filteredReplicaUsage)));
            attributes.addElement(attribute);

            attributeDefinition = schema.getAttributeDefinition (
                eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Server.SSL_ENABLE_MUTUAL_AUTH", context));
            attribute = new NDSObjectAttribute((NDSAttributeDefinition)attributeDefinition);
            // Mutual authentication is stored as a boolean false; this is the last attribute
            // appended.
            attribute.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(sslEnableMutualAuth)));
            attributes.addElement(attribute);
        } catch (NamespaceException nse) {
            // Exceptions are rethrown unchanged and not printed, so any failure after the schema
            // lookup discards the partly filled Vector.
            throw nse;
        } catch (ComponentCreationException cce) {
            throw cce;
        }

        // A new Vector is made on each call and returned only after all thirteen attributes are
        // appended.
        return attributes;
    }

    //Defaults to use when creating a new object
    private static String[][] m_v11attrMappings = {
        {"aliasedObjectName", "Aliased Object Name"},
        {"c", "C"},
        {"countryName", "C"},
        {"cn", "CN"},
        {"uid", "uniqueID"},
        {"commonName", "CN"},
        {"description", "Description"},
        {"multiLineDescription", "Description"},
        {"facsimileTelephoneNumber", "Facsimile Telephone Number"},
        {"givenName", "Given Name"},
        {"initials", "Initials"},
        {"l", "L"},
        {"localityname", "L"},
        {"mail", "Internet EMail Address"},
        {"uniqueMember", "Member"},
        {"member", "Member"},
        {"o", "O"},
        {"organizationname", "O"},
        {"objectClass", "Object Class"},
        {"ou", "OU"},
        {"organizationalUnitName", "OU"},
        {"owner", "Owner"},
        {"physicalDeliveryOfficeName", "Physical Delivery Office Name"},
        {"postalAddress", "Postal Address"},
        {"postalCode", "Postal Code"},
        {"dc", "dc"},
        {"postOfficeBox", "Postal Office Box"},
        {"roleOccupant", "Role Occupant"},
        {"seeAlso", "See Also"},
        {"sn", "Surname"},
        {"surname", "Surname"},
        {"st", "S"},
        {"stateOrProvinceName", "S"},
        {"street", "SA"},
        {"telephoneNumber", "Telephone Number"},
        {"title", "Title"},
        {"notify", "Notify"},
        {"partitionControl", "Partition Control"},
        {"printServer", "Print Server"},
        {"printer", "Printer"},
        {"queue", "Queue"},
        {"loginIntruderAddress", "Login Intruder Address"},
        {"networkAddress", "Network Address"},
        {"networkAddressRestriction", "Network Address Restriction"},
        {"path", "Path"},
        {"homeDirectory", "Home Directory"},
        {"messagingDatabaseLocation", "Messaging Database Location"},
        {"adminURL", "NSCP:adminURL"},
        {"administratorContactInfo", "NSCP:administratorContactInfo"},
        {"installationTimeStamp", "NSCP:installationTimeStamp"},
        {"mailAccessDomain", "NSCP:AmailAccessDomain"},
        {"mailAlternateAddress", "NSCP:AmailAlternateAddress"},
        {"mailAutoReplyMode", "NSCP:AmailAutoReplyMode"},
        {"mailAutoReplyText", "NSCP:AmailAutoReplyText"},
        {"mailDeliveryOption", "NSCP:AmailDeliveryOption"},
        {"mailForwardingAddress", "NSCP:AmailForwardingAddress"},
        {"mailHost", "NSCP:AmailHost"},
        {"mailMessageStore", "NSCP:AmailMessageStore"},
        {"mailProgramDeliveryInfo", "NSCP:AmailProgramDeliveryInfo"},
        {"mailQuota", "NSCP:AmailQuota"},
        {"mgrpRFC822mailmember", "NSCP:mgrpRFC822mailmember"},
        {"nsLicensedFor", "NSCP:AnsLicensedFor"},
        {"nsLicenseStartTime", "NSCP:AnsLicenseStartTime"},
        {"nsLicenseEndTime", "NSCP:AnsLicenseEndTime"},
        {"nsaclrole", "NSCP:nsaclrole"},
        {"nscreator", "NSCP:nscreator"},
        {"nsflags", "NSCP:nsflags"},
        {"nsnewsACL", "NSCP:nsnewsACL"},
        {"nsprettyname", "NSCP:nsprettyname"},
        {"serverHostName", "NSCP:serverHostName"},
        {"serverRoot", "NSCP:serverRoot"},
        {"serverVersionNumber", "NSCP:serverVersionNumber"},
        {"subtreeACI", "NSCP:subtreeACI"},
        {"ngcomponent","NSCP:ngcomponentCIS"},
        {"certificateRevocationList;binary", "certificateRevocationList"},
        {"certificateRevocationList", "certificateRevocationList"},
        {"authorityRevocationList;binary", "authorityRevocationList"},
        {"authorityRevocationList", "authorityRevocationList"},
        {"deltaRevocationList;binary", "deltaRevocationList"},
        {"deltaRevocationList", "deltaRevocationList"},
        {"cACertificate;binary", "cACertificate"},
        {"cACertificate", "cACertificate"},
        {"crossCertificatePair;binary", "crossCertificatePair"},
        {"crossCertificatePair", "crossCertificatePair"},
        {"userCertificate;binary", "userCertificate"},
        {"userCertificate", "userCertificate"},
        {"attributeCertificate","attributeCertificate"},
        {"employeeNumber", "NSCP:employeeNumber"},
        {"hostServer", "Host Server"},
        {"groupID", "GID"},
        {"fullName", "Full Name"},
        {"groupMembership", "Group Membership"},
        {"operator", "Operator"},
        {"server", "Server"},
        {"status", "Status"},
        {"supportedServices", "Supported Services"},
        {"dsRevision", "DS Revision"},
        {"revision", "Revision"},
        {"serialNumber", "Serial Number"},
        {"knowledgeInformation","knowledgeInformation"},
        {"searchGuide","searchGuide"},
        {"businessCategory","businessCategory"},
        {"telexNumber","telexNumber"},
        {"teletexTerminalIdentifier","teletexTerminalIdentifier"},
        {"x121Address", "x121Address"},
        {"internationaliSDNNumber","internationaliSDNNumber"},
        {"registeredAddress","registeredAddress"},
        {"destinationIndicator","destinationIndicator"},
        {"preferredDeliveryMethod","preferredDeliveryMethod"},
        {"presentationAddress","presentationAddress"},
        {"supportedApplicationContext","supportedApplicationContext"},
        {"generationQualifier","generationQualifier"},
        {"x500UniqueIdentifier","x500UniqueIdentifier"},
        {"dnQualifier","dnQualifier"},
        {"enhancedSearchGuide","enhancedSearchGuide"},
        {"protocolInformation","protocolInformation"},
        {"houseIdentifier","houseIdentifier"},
        {"supportedAlgorithms","supportedAlgorithms"},
        {"dmdName","dmdName"},
        {"roomNumber", "roomNumber"},
        {"memberCertificateDescription", "NSCP:memberCertificateDesc"},
        {"mailRoutingAddress", "NSCP:mailRoutingAddress"},
        {"associatedName", "associatedName"},
        {"securityEquals", "Security Equals"},
        {"equivalentToMe", "Equivalent To Me"},
        {"accountBalance", "Account Balance"},
        {"defaultQueue", "Default Queue"},
        {"detectIntruder", "Detect Intruder"},
        {"hostDevice", "Host Device"},
        {"hostResourceName", "Host Resource Name"},
        {"intruderAttemptResetInterval", "Intruder Attempt Reset Interval"},
        {"intruderLockoutResetInterval", "Intruder Lockout Reset Interval"},
        {"lastLoginTime", "Last Login Time"},
        {"lockedByIntruder", "Locked By Intruder"},
        {"lockoutAfterDetection", "Lockout After Detection"},
        {"loginAllowedTimeMap", "Login Allowed Time Map"},
        {"loginDisabled", "Login Disabled"},
        {"loginExpirationTime", "Login Expiration Time"},
        {"loginGraceLimit", "Login Grace Limit"},
        {"loginGraceRemaining", "Login Grace Remaining"},
        {"loginIntruderAttempts", "Login Intruder Attempts"},
        {"loginIntruderLimit", "Login Intruder Limit"},
        {"loginIntruderResetTime", "Login Intruder Reset Time"},
        {"loginMaximumSimultaneous", "Login Maximum Simultaneous"},
        {"loginScript", "Login Script"},
        {"loginTime", "Login Time"},
        {"messageServer", "Message Server"},
        {"minimumAccountBalance", "Minimum Account Balance"},
        {"pageDescriptionLanguage", "Page Description Language"},
        {"passwordAllowChange", "Password Allow Change"},
        {"passwordExpirationInterval", "Password Expiration Interval"},
        {"passwordExpirationTime", "Password Expiration Time"},
        {"passwordMinimumLength", "Password Minimum Length"},
        {"passwordRequired", "Password Required"},
        {"passwordUniqueRequired", "Password Unique Required"},
        {"printJobConfiguration", "Print Job Configuration"},
        {"printerConfiguration", "Printer Configuration"},
        {"printerControl", "Printer Control"},
        {"queueDirectory", "Queue Directory"},
        {"supportedConnections", "Supported Connections"},
        {"supportedTypefaces", "Supported Typefaces"},
        {"typeCreatorMap", "Type Creator Map"},
        {"unknownBaseClass", "Unknown Base Class"},
        {"ldapHostServer" , "LDAP Host Server"},
        {"ldapGroupDN", "LDAP Group"},
        {"ldapTraceLevel", "LDAP Screen Level"},
        {"ldapServerBindLimit", "LDAP Server Bind Limit"},
        {"noOfThreads", "ldapLBURPNumWriterThreads"},
        {"ldapServerIdleTimeout", "LDAP Server Idle Timeout"},
        {"ldapEnableTCP", "LDAP Enable TCP"},
        {"ldapEnableUDP", "LDAP Enable UDP"},
        {"ldapEnableSSL", "LDAP Enable SSL"},
        {"ldapTCPPort", "LDAP TCP Port"},
        {"ldapUDPPort", "LDAP UDP Port"},
        {"ldapSSLPort", "LDAP SSL Port"},
        {"ldapReferral", "LDAP Referral"},
        {"ldapServerList", "LDAP Server List"},
        {"ldapAttributeMap", "LDAP Attribute Map v11"},
        {"ldapClassMap", "LDAP Class Map v11"},
        {"ldapAllowClearTextPassword", "LDAP Allow Clear Text Password"},
        {"ldapAnonymousIdentity", "LDAP Anonymous Identity"},
        {"ldapServerDN", "LDAP Server"},
        {"ldapKeyMaterialName", "LDAP:keyMaterialName"},
        {"ldapSearchReferralUsage", "LDAP:searchReferralUsage"},
        {"secureChain", "ldapChainSecureRequired"},
	};

    //  Used to pass class mappings: each pair maps an LDAP class name to an NDS class name.
    // example:
    //  ldapClassMap 0 1000 inetOrgPerson User
    private static String[][] m_v11classMappings = {
        { "alias", "Alias" },
        { "country", "Country" },
        { "groupOfNames", "Group" },
        { "inetOrgPerson", "User" },
        { "locality", "Locality" },
        { "organization", "Organization" },
        { "organizationalPerson", "Organizational Person" },
        { "organizationalRole", "Organizational Role" },
        { "organizationalUnit", "Organizational Unit" },
        { "person", "Person" },
        { "top", "Top" },
        { "dcObject", "dcObject" },
        { "groupOfUniqueNames", "Group" },
        { "mailGroup", "NSCP:mailGroup1" },
        { "netscapeServer", "NSCP:NetscapeServer5" },
        { "netscapeMailServer", "NSCP:NetscapeMailServer5" },
        { "rfc822mailGroup", "NSCP:mailGroup1" },
        { "strongAuthenticationUser", "strongAuthenticationUser" },
        { "mailRecipient", "NSCP:mailRecipient" },
        { "nsLicenseUser", "NSCP:nsLicenseUser" },
        { "nginfo", "NSCP:nginfo3" },
        { "cRLDistributionPoint", "cRLDistributionPoint" },
        { "pkiCA", "pkiCA" },
        { "pkiUser", "pkiUser" },
        { "computer", "Computer" },
        { "group", "Group" },
        { "ncpServer", "NCP Server" },
        { "resource", "Resource" },
        { "server", "Server" },
        { "treeRoot", "Tree Root" },
        { "unknown", "Unknown" },
        { "volume", "Volume" },
        { "domain", "domain" },
        { "device", "Device" },
        { "applicationProcess", "applicationProcess" },
        { "applicationEntity", "applicationEntity" },
        { "dSA", "dSA" },
        { "certificationAuthority", "certificationAuthority" },
        { "userSecurityInformation", "userSecurityInformation" },
        { "groupOfCertificates", "NSCP:groupOfCertificates" },
        { "dmd", "dmd" },
        { "directoryMap", "Directory Map" },
        { "ldapServer", "LDAP Server" },
        { "ldapGroup", "LDAP Group" }
    };
}

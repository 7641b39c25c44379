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
 * Static helpers that build the default attribute values for a newly created LDAP Group or LDAP
 * Server object. Each method only assembles a Vector of ObjectAttribute for the caller to hand to
 * NDS. Nothing is written to the directory here.
 */
public class FalconPlusUtil {
    /* -------------------------------------------------------
	* Private Data 
	   ------------------------------------------------------- */
    private static String filename = "FalconPlusUtil";

    /*
    The following objects are used when creating a new LDAP Group object.

    Format:
        NDSName=<NDS name> , LDAPNames=<LDAPv2 name>$<LDAPv3 name>
    */
    private static String[][] m_CIListAttrMappings =
    {	// NDS attributes
        { "NDSName=authorityRevocationList", "LDAPNames=authorityRevocationList;binary$authorityRevocationList" },
        { "NDSName=C", "LDAPNames=c$countryName" },
        { "NDSName=cACertificate", "LDAPNames=cACertificate;binary$cACertificate" },
        { "NDSName=certificateRevocationList", "LDAPNames=certificateRevocationList;binary$certificateRevocationList" },
        { "NDSName=CN", "LDAPNames=cn$commonName" },
        { "NDSName=Cross Certificate Pair", "LDAPNames=ndsCrossCertificatePair"},
        { "NDSName=crossCertificatePair", "LDAPNames=crossCertificatePair;binary$crossCertificatePair"},
        { "NDSName=dc", "LDAPNames=dc" },
        { "NDSName=deltaRevocationList", "LDAPNames=deltaRevocationList;binary$deltaRevocationList" },
        { "NDSName=Description", "LDAPNames=description$multiLineDescription" },
        { "NDSName=DS Revision", "LDAPNames=dsRevision" },
        { "NDSName=enhancedSearchGuide", "LDAPNames=enhancedSearchGuide" },
        { "NDSName=Generational Qualifier", "LDAPNames=generationQualifier" },
        { "NDSName=GID", "LDAPNames=groupID" },
        { "NDSName=Home Directory", "LDAPNames=ndsHomeDirectory" },
        { "NDSName=Initials", "LDAPNames=initials" },
        { "NDSName=Internet EMail Address", "LDAPNames=mail" },
        { "NDSName=L", "LDAPNames=l$localityname" },
        { "NDSName=LDAP Allow Clear Text Password", "LDAPNames=ldapAllowClearTextPassword" },
        { "NDSName=LDAP Anonymous Identity", "LDAPNames=ldapAnonymousIdentity" },
        { "NDSName=LDAP Attribute Map v11", "LDAPNames=ldapAttributeMap" },
        { "NDSName=LDAP Class Map v11", "LDAPNames=ldapClassMap" },
        { "NDSName=LDAP Enable SSL", "LDAPNames=ldapEnableSSL" },
        { "NDSName=LDAP Enable TCP", "LDAPNames=ldapEnableTCP" },
        { "NDSName=LDAP Group", "LDAPNames=ldapGroupDN" },
        { "NDSName=LDAP Host Server", "LDAPNames=ldapHostServer" },
        { "NDSName=LDAP Referral", "LDAPNames=ldapReferral" },
        { "NDSName=LDAP Screen Level", "LDAPNames=ldapTraceLevel" },
        { "NDSName=LDAP Server", "LDAPNames=ldapServerDN" },
        { "NDSName=ldapLBURPNumWriterThreads", "LDAPNames=noOfThreads" },
        { "NDSName=ldapChainSecureRequired", "LDAPNames=secureChain" },
        { "NDSName=LDAP Server Bind Limit", "LDAPNames=ldapServerBindLimit" },
        { "NDSName=LDAP Server Idle Timeout", "LDAPNames=ldapServerIdleTimeout" },
        { "NDSName=LDAP Server List", "LDAPNames=ldapServerList" },
        { "NDSName=LDAP SSL Port", "LDAPNames=ldapSSLPort" },
        { "NDSName=LDAP TCP Port", "LDAPNames=ldapTCPPort" },
        { "NDSName=LDAP:keyMaterialName", "LDAPNames=ldapKeyMaterialName" },
        { "NDSName=LDAP:searchReferralUsage", "LDAPNames=ldapSearchReferralUsage" },
        { "NDSName=Login Allowed Time Map", "LDAPNames=loginAllowedTimeMap" },
        { "NDSName=Member", "LDAPNames=member$uniqueMember" },
        { "NDSName=Notify", "LDAPNames=notify" },
        { "NDSName=NSCP:administratorContactInfo", "LDAPNames=administratorContactInfo"},
        { "NDSName=NSCP:adminURL", "LDAPNames=adminURL"},
        { "NDSName=NSCP:AmailAccessDomain", "LDAPNames=mailAccessDomain"},
        { "NDSName=NSCP:AmailAlternateAddress", "LDAPNames=mailAlternateAddress"},
        { "NDSName=NSCP:AmailAutoReplyMode", "LDAPNames=mailAutoReplyMode"},
        { "NDSName=NSCP:AmailAutoReplyText", "LDAPNames=mailAutoReplyText"},
        { "NDSName=NSCP:AmailDeliveryOption", "LDAPNames=mailDeliveryOption"},
        { "NDSName=NSCP:AmailForwardingAddress", "LDAPNames=mailForwardingAddress"},
        { "NDSName=NSCP:AmailHost", "LDAPNames=mailHost"},
        { "NDSName=NSCP:AmailMessageStore", "LDAPNames=mailMessageStore"},
        { "NDSName=NSCP:AmailProgramDeliveryInfo", "LDAPNames=mailProgramDeliveryInfo"},
        { "NDSName=NSCP:AmailQuota", "LDAPNames=mailQuota"},
        { "NDSName=NSCP:AnsLicensedFor", "LDAPNames=nsLicensedFor"},
        { "NDSName=NSCP:AnsLicenseEndTime", "LDAPNames=nsLicenseEndTime"},
        { "NDSName=NSCP:AnsLicenseStartTime", "LDAPNames=nsLicenseStartTime"},
        { "NDSName=NSCP:employeeNumber", "LDAPNames=employeeNumber"},
        { "NDSName=NSCP:installationTimeStamp", "LDAPNames=installationTimeStamp"},
        { "NDSName=NSCP:mailRoutingAddress", "LDAPNames=mailRoutingAddress"},
        { "NDSName=NSCP:memberCertificateDesc", "LDAPNames=memberCertificateDescription"},
        { "NDSName=NSCP:mgrpRFC822mailmember", "LDAPNames=mgrpRFC822mailmember"},
        { "NDSName=NSCP:ngcomponentCIS", "LDAPNames=ngcomponent"},
        { "NDSName=NSCP:nsaclrole", "LDAPNames=nsaclrole"},
        { "NDSName=NSCP:nscreator", "LDAPNames=nscreator"},
        { "NDSName=NSCP:nsflags", "LDAPNames=nsflags"},
        { "NDSName=NSCP:nsnewsACL", "LDAPNames=nsnewsACL"},
        { "NDSName=NSCP:nsprettyname", "LDAPNames=nsprettyname"},
        { "NDSName=NSCP:serverHostName", "LDAPNames=serverHostName"},
        { "NDSName=NSCP:serverProductName", "LDAPNames=serverProductName"},
        { "NDSName=NSCP:serverRoot", "LDAPNames=serverRoot"},
        { "NDSName=NSCP:serverVersionNumber", "LDAPNames=serverVersionNumber"},
        { "NDSName=NSCP:subtreeACI", "LDAPNames=subtreeACI"},
        { "NDSName=O", "LDAPNames=o$organizationname" },
        { "NDSName=Object Class", "LDAPNames=objectClass" },
        { "NDSName=Operator", "LDAPNames=operator" },
        { "NDSName=OU", "LDAPNames=ou$organizationalUnitName" },
        { "NDSName=Owner", "LDAPNames=owner" },
        { "NDSName=Path", "LDAPNames=path" },
        { "NDSName=Physical Delivery Office Name", "LDAPNames=physicalDeliveryOfficeName" },
        { "NDSName=Postal Address", "LDAPNames=postalAddress" },
        { "NDSName=Postal Code", "LDAPNames=postalCode" },
        { "NDSName=Postal Office Box", "LDAPNames=postOfficeBox" },
        { "NDSName=preferredDeliveryMethod", "LDAPNames=preferredDeliveryMethod" },
        { "NDSName=presentationAddress", "LDAPNames=presentationAddress" },
        { "NDSName=Printer", "LDAPNames=printer" },
        { "NDSName=Printer Configuration", "LDAPNames=printerConfiguration" },
        { "NDSName=protocolInformation", "LDAPNames=protocolInformation" },
        { "NDSName=Queue", "LDAPNames=queue" },
        { "NDSName=registeredAddress", "LDAPNames=registeredAddress" },
        { "NDSName=Revision", "LDAPNames=revision" },
        { "NDSName=S", "LDAPNames=st$stateOrProvinceName" },
        { "NDSName=SA", "LDAPNames=street" },
        { "NDSName=searchGuide", "LDAPNames=searchGuide" },
        { "NDSName=Serial Number", "LDAPNames=serialNumber" },
        { "NDSName=Server", "LDAPNames=server" },
        { "NDSName=Status", "LDAPNames=status" },
        { "NDSName=supportedAlgorithms", "LDAPNames=supportedAlgorithms" },
        { "NDSName=supportedApplicationContext", "LDAPNames=supportedApplicationContext" },
        { "NDSName=Surname", "LDAPNames=sn$surname" },
        { "NDSName=Telephone Number", "LDAPNames=telephoneNumber" },
        { "NDSName=teletexTerminalIdentifier", "LDAPNames=teletexTerminalIdentifier" },
        { "NDSName=telexNumber", "LDAPNames=telexNumber" },
        { "NDSName=Title", "LDAPNames=title" },
        { "NDSName=uniqueID", "LDAPNames=uid$userId" },
        { "NDSName=userCertificate", "LDAPNames=userCertificate;binary$userCertificate" },
        { "NDSName=x500UniqueIdentifier", "LDAPNames=x500UniqueIdentifier" },
        { "NDSName=memberQuery", "LDAPNames=memberQueryURL" }
    };

    /**
     * This table uses the same "NDSName=<name>" / "LDAPNames=<names>" string format as the
     * attribute table, with the prefixes stored inside each string. Its entries become the
     * CIList-Class values, while the attribute table feeds CIList-Attr. Some NDS names, such as
     * LDAP Group, LDAP Server, Printer and Server, appear in both tables. They do not clash,
     * because each table is passed separately to LDAPUtil.prepareCIListAttr. An entry may list
     * more than two '$'-separated LDAP names; Group has three. The NDS and LDAP names need not
     * match, as with User and inetOrgPerson.
     */
    private static String[][] m_CIListClassMappings =
    {
        { "NDSName=Alias",						"LDAPNames=alias$aliasObject" },
        { "NDSName=certificationAuthorityVer2",	"LDAPNames=certificationAuthority-V2" },
        { "NDSName=Computer",	  				"LDAPNames=computer" },
        { "NDSName=Country",	  				"LDAPNames=country" },
        { "NDSName=cRLDistributionPoint",	  	"LDAPNames=cRLDistributionPoint" },
        { "NDSName=Device",						"LDAPNames=device"  },
        { "NDSName=Group",						"LDAPNames=groupOfNames$groupOfUniqueNames$group" },
        { "NDSName=LDAP Group",					"LDAPNames=ldapGroup" },
        { "NDSName=LDAP Server",				"LDAPNames=ldapServer" },
        { "NDSName=Locality",					"LDAPNames=locality" },
        { "NDSName=NCP Server",					"LDAPNames=ncpServer" },
        { "NDSName=NSCP:groupOfCertificates",	  "LDAPNames=groupOfCertificates"},
        { "NDSName=NSCP:mailGroup1",			  "LDAPNames=mailGroup$rfc822mailGroup"},
        { "NDSName=NSCP:mailRecipient",		  	"LDAPNames=mailRecipient"},
        { "NDSName=NSCP:NetscapeMailServer5",	  "LDAPNames=netscapeMailServer"},
        { "NDSName=NSCP:NetscapeServer5",		  "LDAPNames=netscapeServer"},
        { "NDSName=NSCP:nginfo3",				  "LDAPNames=nginfo"},
        { "NDSName=NSCP:nsLicenseUser",		  	"LDAPNames=nsLicenseUser"},
        { "NDSName=Organization",				"LDAPNames=organization" },
        { "NDSName=Person",						"LDAPNames=person" },
        { "NDSName=Printer",					"LDAPNames=printer" },
        { "NDSName=Resource",					"LDAPNames=resource" },
        { "NDSName=Server",						"LDAPNames=server" },
        { "NDSName=Top",						"LDAPNames=top" },
        { "NDSName=Unknown",					"LDAPNames=unknown" },
        { "NDSName=User",						"LDAPNames=inetOrgPerson" },
        { "NDSName=Volume",						"LDAPNames=volume" }
    };


    /* ===========================================================
    * Returns the ObjectAttributes to be used by NDS when it 
    * creates a new LDAP Group object. 
       =========================================================== */
    // context is used for NLS
    public static Vector configureNewLDAPGroupObject(ObjectEntry ldapObject, TaskContext context, String ldapVersion) throws NamespaceException, ComponentCreationException
    {
        // The order of addElement calls below sets the order of the returned vector, and the
        // config version is always first.
        Vector returnOAs = new Vector();

        // get an Object attribute object
        ObjectAttribute newObjAttr;

        // get the NDS Schema definition object 
        SchemaDefinition schemaDefinition;
        // The schema lookup sits in its own try so that only SPIException is absorbed here.
        // NamespaceException and ComponentCreationException from the attribute-building block
        // below still reach the caller.
        try
        {
            // The cast assumes the object's namespace is NDS. Any other namespace throws
            // ClassCastException, which is not caught here and goes straight to the caller.
            NDSNamespace nspace = (NDSNamespace)ldapObject.getObjectType().getNamespace();

            // get the NDS Schema definition object 
            schemaDefinition = (NDSSchemaDefinition)nspace.getSchemaDefinition(ldapObject);
        }
        catch (SPIException ex)
        {
            // A failure to get the namespace or schema is not reported to the caller; it just gets
            // this empty vector back. Callers must treat an empty result as "nothing to set",
            // since this method never returns null.
            ex.printStackTrace();
            return returnOAs;
        }

        // Every attribute name is looked up through the localized resource bundle
        // "templates.LDAPResources" using the given context. A missing or misspelled key there
        // changes which schema attribute is fetched. Nothing here checks the returned definition
        // before it is cast to NDSAttributeDefinition.
        try
        {
            // get the Attribute definition object for A_CONFIG_VERSION
            AttributeDefinition attrDef = schemaDefinition.getAttributeDefinition(
                eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.A_CONFIG_VERSION", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(ldapVersion));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for CIList-Attr
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.ATTRIBUTE_LIST", context));

            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // prepare the attrs
            LDAPUtil.prepareCIListAttr((NDSObjectAttribute)newObjAttr, m_CIListAttrMappings);

            // add this multiValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for CIList-Class
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.CLASS_LIST", context));

            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // prepare the attrs
            LDAPUtil.prepareCIListAttr((NDSObjectAttribute)newObjAttr, m_CIListClassMappings);

            // add this multiValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_ALLOW_CLEAR_TEXT_PASSWORD
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.ALLOW_CLEAR_TEXT_PASSWORD", context));

            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(false)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_SEARCH_REFERRAL_USAGE
            attrDef = schemaDefinition.getAttributeDefinition(
                eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.SEARCH_REFERRAL_USAGE", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_OTHER_REFERRAL_USAGE
            attrDef = schemaDefinition.getAttributeDefinition(
                eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.OTHER_REFERRAL_USAGE", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);



            // get the Attribute definition object for A_DEFAULT_REFERRAL_BEHAVIOR
            attrDef = schemaDefinition.getAttributeDefinition(
                eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.DEFAULT_REFERRAL_BEHAVIOR", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(0)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_SECURE_CHAIN
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Group.SECURE_CHAIN", context));

            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(false)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);
        }
        catch (NamespaceException ne)
        {
            // Only the message goes to standard output; the stack trace is not printed here.
            System.out.println("NamespaceException: " + ne.toString());
            // The exception is printed to standard output and then rethrown unchanged, so the
            // caller still sees the original type and stack trace.
            throw ne;
        }
        catch (ComponentCreationException ce)
        {
            System.out.println("ComponentCreationException: " + ce.toString());
            // Rethrown as is, after printing its message in the same way as the namespace case.
            throw ce;
        }

        // On success the vector always holds exactly 8 attributes in this order. They are config
        // version, CIList-Attr, CIList-Class, clear-text password, search referral usage, other
        // referral usage, default referral behavior and secure chain.
        return(returnOAs);
    }

    /* ===========================================================
    * Returns the ObjectAttributes to be used by NDS when it 
    * creates a new LDAP Server object. 
       =========================================================== */

    // context is used for NLS
    public static Vector configureNewLDAPServerObject(ObjectEntry ldapObject, TaskContext context, String ldapVersion) throws NamespaceException, ComponentCreationException
    {
        // The result is built the same way as in configureNewLDAPGroupObject. Each attribute holds
        // a single value taken from the local defaults declared below.
        Vector returnOAs = new Vector();

        // get an Object attribute object
        ObjectAttribute newObjAttr;

        // get the NDS Schema definition object 
        NDSSchemaDefinition schemaDefinition;
        // Only SPIException is absorbed here. Here the schema is held as NDSSchemaDefinition
        // rather than SchemaDefinition, but both methods cast it to that type either way.
        try
        {
            // Same NDS assumption as in the Group method: a non-NDS namespace makes this cast
            // throw an uncaught ClassCastException.
            NDSNamespace nspace = (NDSNamespace)ldapObject.getObjectType().getNamespace();

            // get the NDS Schema definition object 
            schemaDefinition = (NDSSchemaDefinition)nspace.getSchemaDefinition(ldapObject);
        }
        catch (SPIException ex)
        {
            // A schema lookup failure turns into an empty vector with no exception; the stack
            // trace is printed. The caller cannot tell this apart from a server that needs no
            // defaults.
            ex.printStackTrace();
            return returnOAs;
        }

        // The config version is created from the ldapVersion String exactly as passed in, whereas
        // every other integer attribute here is given an Integer object.
        try
        {
            // get the Attribute definition object for A_CONFIG_VERSION
            AttributeDefinition attrDef = schemaDefinition.getAttributeDefinition(
                eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.A_CONFIG_VERSION", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(ldapVersion));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // All the zero defaults here are sent as integer values exactly as written. The hex
            // form 0x0000 is simply 0.
            int screenLevel = 0x0000;
            int bindLimit = 0x0000;
            int idleTimeout = 0x0000;
            boolean enableTCP = true;
            boolean enableSSL = true;
            // 389 is the standard LDAP port for plain TCP connections.
            int tcpPort = 389;
            // 636 is the standard port for LDAP over SSL.
            int sslPort = 636;
            boolean mutualAuth = false;
            boolean enablePSearch = true;
            int maxPSearches = 0x0000;
            // This false value is written to the attribute looked up under the key
            // NON_STD_CLIENT_SCHEMA_COMPAT_MODE.
            boolean stdCompatMode = false;
            boolean ignorePSearchLimits = true;
            boolean tlsRequired = false;
            boolean enableEventMonitoring = true;
            int maxEventMonitorLoad = 0x0000;
            int enableClientCert = 0x0000;
            // Used only when ldapVersion is not the Falcon version; see the check before the bind
            // restrictions attribute.
            int bindRestrictions = 0x0000;
            int threadLimit = 0x0000;
            int searchSizeLimit = 0x0000;
            int searchTimeLimit = 0x0000;
            int filteredReplicaUsage = 0x0000;

            // get the Attribute definition object for A_SCREEN_LEVEL
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SCREEN_LEVEL", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);
            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(screenLevel)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_SERVER_BIND_LIMIT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SERVER_BIND_LIMIT", context));

            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(bindLimit)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_SERVER_IDLE_TIMEOUT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SERVER_IDLE_TIMEOUT", context));

            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(idleTimeout)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);



            // get the Attribute definition object for A_LBURP_THREAD_LIMIT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.LBURP_THREAD_LIMIT", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(threadLimit)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_ENABLE_TCP
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.ENABLE_TCP", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableTCP)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_TCP_PORT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.TCP_PORT", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(tcpPort)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_ENABLE_SSL
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.ENABLE_SSL", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableSSL)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_SSL_PORT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SSL_PORT", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(sslPort)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_SEARCH_SIZE_LIMIT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SEARCH_SIZE_LIMIT", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(searchSizeLimit)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_SEARCH_TIME_LIMIT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SEARCH_TIME_LIMIT", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(searchTimeLimit)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_FILTERED_REPLICA_USAGE
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.FILTERED_REPLICA_USAGE", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(filteredReplicaUsage)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_STD_COMPAT_MODE
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.NON_STD_CLIENT_SCHEMA_COMPAT_MODE", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(stdCompatMode)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_MUTUAL_AUTH
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.SSL_ENABLE_MUTUAL_AUTH", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(mutualAuth)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_PSEARCH
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.ENABLE_PSEARCH", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enablePSearch)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_MAX_PSEARCH_OPS
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.MAX_PSEARCH_OPS", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(maxPSearches)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_IGNORE_PSEARCH_LIMITS
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.IGNORE_PSEARCH_LIMITS", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(ignorePSearchLimits)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_EVENT_MONITORING
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.ENABLE_EVENT_MONITORING", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(enableEventMonitoring)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_MAX_EVENT_MONITOR_LOAD
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.MAX_EVENT_MONITOR_LOAD", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(maxEventMonitorLoad)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);


            // get the Attribute definition object for A_TLS_REQUIRED
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.TLS_REQUIRED", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(new Boolean(tlsRequired)));
            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_ENABLE_CLIENT_CERT
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.CLIENT_CERT_USAGE", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(enableClientCert)));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // get the Attribute definition object for A_ALL_USERS
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.NON_STD_ALL_USERS", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(Boolean.TRUE));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);

            // construct this attribute only if we are not using the Falcon LDAP version.
            // get the Attribute definition object for A_BIND_RESTRICTIONS
            if (!ldapVersion.equals(eMFrameUtils.getLocalizedString("templates.LDAPResources","LDAPConstants.Version.FALCON_LDAP_VERSION", context)))
            {
                // This runs only when ldapVersion is not exactly equal, by case-sensitive
                // String.equals, to the localized Falcon version string. Falcon servers therefore
                // get one attribute fewer. ldapVersion must not be null, because the test above
                // calls equals on it.
                attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.BIND_RESTRICTIONS", context));
                // get the object attribute to be used by NDS
                newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

                // publish this back into NDS for NDS to use it
                newObjAttr.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(bindRestrictions)));


                // add this monoValued attribute to the return vector
                returnOAs.addElement(newObjAttr);
            }

            // get the Attribute definition object for A_DEREF_ALIAS
            attrDef = schemaDefinition.getAttributeDefinition(eMFrameUtils.getLocalizedString("templates.LDAPResources", "LDAPConstants.Server.DEREF_ALIAS", context));
            // get the object attribute to be used by NDS
            newObjAttr = new NDSObjectAttribute((NDSAttributeDefinition)attrDef);

            // publish this back into NDS for NDS to use it
            newObjAttr.addComponent(NDSSyntax.SYN_BOOLEAN.createValueComponent(Boolean.FALSE));

            // add this monoValued attribute to the return vector
            returnOAs.addElement(newObjAttr);
        }
        catch (NamespaceException ne)
        {
            ne.printStackTrace();
            // The stack trace is printed to standard error before the same exception object is
            // rethrown.
            throw ne;
        }
        catch (ComponentCreationException ce)
        {
            // A component creation failure in the Server method is rethrown without any logging,
            // unlike in the Group method.
            throw ce;
        }

        // On success the vector holds 24 attributes in the order they were added: config version
        // first, deref alias last. It holds 23 when ldapVersion matches the Falcon version,
        // because bind restrictions is left out. Any exception inside the try discards the partly
        // filled vector instead of returning it.
        return(returnOAs);
    }

    /**
     * All members are static, so an instance carries no state and is not needed to call either
     * method.
     */
    public FalconPlusUtil() {
        super();
    }
}

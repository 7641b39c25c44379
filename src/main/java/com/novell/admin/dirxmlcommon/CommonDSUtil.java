/*
 * Static helpers that read, write, create and delete DirXML objects in a directory tree through
 * the namespace snap-in API, and that manage partitions, replicas and per-driver server settings.
 * Lookups turn an ObjectEntry into its NDSNamespace, its NSObject details or its unrooted DN.
 * Writers change the NSObject in memory and then push it with namespace.update. Server settings go
 * through CommonDirXMLConfigAccess with a connect, a call and a disconnect, the disconnect usually
 * in a finally block. Partition and replica changes poll through waitForOperation and
 * waitForReplica, which return quietly on timeout. The nested PolicyReference class records which
 * objects point at a policy, so they can be sorted and released.
 */
package com.novell.admin.dirxmlcommon;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.BooleanValue;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.LongValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.OperationStatus;
import com.novell.admin.ns.Replica;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.ValueList;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSObjectRights;
import com.novell.admin.ns.nds.NDSPartitionInfo;
import com.novell.admin.ns.nds.NDSPartitionService;
import com.novell.admin.ns.nds.NDSReplica;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.PathFacade;
import com.novell.admin.ns.nds.TimeStampFacade;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;
import com.novell.application.console.snapin.NamespaceSnapin;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ObjectType;
import com.novell.application.console.snapin.SnapinException;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.nps.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no instance state: every member is static, including the nested PolicyReference class.
 * m_uniqueSPIException is one shared factory that getPolicyReferences and getPolicyReferences_Impl
 * use to build their -641 exceptions.
 */
public class CommonDSUtil
{

/*****************************************************************************
 * Constants
 ****************************************************************************/

 public static UniqueSPIException m_uniqueSPIException =
	new UniqueSPIException("com.novell.admin.common.exceptions.NSIClientResourceBundle");

 /**
  * Association state codes. Inside this class the type of a DirXML-Associations value appears only
  * as the literal 0L, written by makeExclusion and matched by retrieveExclusions. That is the same
  * number as COMMON_DIRXML_ASSOCIATION_DISABLED.
  */
 public static final int COMMON_DIRXML_ASSOCIATION_DISABLED = 0;
 public static final int COMMON_DIRXML_ASSOCIATION_PROCESSED = 1;
 public static final int COMMON_DIRXML_ASSOCIATION_PENDING = 2;
 public static final int COMMON_DIRXML_ASSOCIATION_MANUAL = 3;
 public static final int COMMON_DIRXML_ASSOCIATION_MIGRATE = 4;

 /**
  * Has the same value, 4, as COMMON_DIRXML_ASSOCIATION_MIGRATE, so the two compare equal wherever
  * they are mixed.
  */
 public static final int COMMON_DIRXML_MIGRATE_FLAG = 4;

 // Extensions
 public static final String COMMON_ACTIVATION_EXTENSION = "act";
 public static final String COMMON_ACTIVATION_REQUEST_EXTENSION = "req";

 // Attributes
 public static final String COMMON_ATTRIBUTE_AUTH_PASSWORD =
    "authPassword";
 /**
  * Attribute names are passed as given to getAttribute, getAttributeDefinition and search filters,
  * so their spelling and spaces must match the schema names. The code treats a null getAttribute
  * result as an absent attribute, so a misspelt name reads as missing rather than failing.
  */
 public static final String COMMON_ATTRIBUTE_CN =
    "CN";
 public static final String COMMON_ATTRIBUTE_DESCRIPTION =
    "Description";

 public static final String COMMON_ATTRIBUTE_DIRXML_ACT1 =
    "DirXML-Act1";
 public static final String COMMON_ATTRIBUTE_DIRXML_ACT2 =
    "DirXML-Act2";
 public static final String COMMON_ATTRIBUTE_DIRXML_ACT3 =
    "DirXML-Act3";

 public static final String COMMON_ATTRIBUTE_DIRXML_APPLICATION_SCHEMA =
    "DirXML-ApplicationSchema";
 public static final String COMMON_ATTRIBUTE_DIRXML_ASSOCIATIONS =
    "DirXML-Associations";
 public static final String COMMON_ATTRIBUTE_DIRXML_COMMAND =
    "DirXML-Command";
 /**
  * One of the five channel attributes in POLICY_ATTRIBUTES_CHANNEL. getPolicyReferences_Impl
  * compares these with a policy DN on each publisher and subscriber.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_COMMAND_TRANSFORMATION_RULE =
    "DirXML-CommandTransformationRule";
 public static final String COMMON_ATTRIBUTE_DIRXML_CONFIG_MANIFEST =
    "DirXML-ConfigManifest";
 public static final String COMMON_ATTRIBUTE_DIRXML_CONFIG_VALUES =
    "DirXML-ConfigValues";
 public static final String COMMON_ATTRIBUTE_DIRXML_CREATE_RULE =
    "DirXML-CreateRule";

 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_CACHE_LIMIT =
    "DirXML-DriverCacheLimit";
 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_ID =
    "DirXML-DriverId";
 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_IMAGE =
    "DirXML-DriverImage";

public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_FILTER =
    "DirXML-DriverFilter";

 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_SET_DN =
    "DirXML-DriverSetDN";
 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_START_OPTION =
    "DirXML-DriverStartOption";
 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_STORAGE =
    "DirXML-DriverStorage";
 /**
  * Read by readLogLevel for a driver. Its value 6, which is also the default when the attribute is
  * absent, makes getEffectiveLogLevel use the containing object's DirXML-LogEvents instead.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_TRACE_LEVEL =
    "DirXML-DriverTraceLevel";
 public static final String COMMON_ATTRIBUTE_DIRXML_DRIVER_VERSION =
    "DirXML-DriverVersion";
 public static final String COMMON_ATTRIBUTE_DIRXML_EVENT_TRANSFORMATION_RULE =
    "DirXML-EventTransformationRule";
 /**
  * Listed with DirXML-MappingRule and DirXML-OutputTransform in POLICY_ATTRIBUTES_DRIVER. These
  * are the attributes checked on the driver object itself for policy references.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_INPUT_TRANSFORM =
    "DirXML-InputTransform";
 
 public static final String COMMON_ATTRIBUTE_DIRXML_JAVA_DEBUG_PORT =
    "DirXML-JavaDebugPort";
 public static final String COMMON_ATTRIBUTE_DIRXML_JAVA_MODULE =
    "DirXML-JavaModule";
 public static final String COMMON_ATTRIBUTE_DIRXML_JAVA_TRACE_FILE =
    "DirXML-JavaTraceFile";
 public static final String COMMON_ATTRIBUTE_DIRXML_LAST_LOG_TIME =
    "DirXML-LastLogTime";
 /**
  * Multi-valued list of event IDs. readLogEvents maps it to a level from 0 to 3, to 5 when it
  * matches none of the predefined lists, or to 6 when it is empty.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_LOG_EVENTS =
    "DirXML-LogEvents";

 /**
  * Both a driver policy attribute in POLICY_ATTRIBUTES_DRIVER and the attribute createDirXMLRule
  * writes the new rule's DN into for COMMON_DIRXMLRULE_MAPPING.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_MAPPING_RULE =
    "DirXML-MappingRule";
 public static final String COMMON_ATTRIBUTE_DIRXML_MATCHING_RULE =
    "DirXML-MatchingRule";
 public static final String COMMON_ATTRIBUTE_DIRXML_NAMED_PASSWORDS =
    "DirXML-NamedPasswords";

 public static final String COMMON_ATTRIBUTE_DIRXML_NATIVE_MODULE =
    "DirXML-NativeModule";
 /**
  * Link from one policy to the next in a chain. isPolicyCyclic follows it forward to detect
  * repeats, and PolicyReference.buildPolicyReference follows it back to the objects that reference
  * the chain.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_NEXT_TRANSFORMATION =
    "DirXML-NextTransformation";
 public static final String COMMON_ATTRIBUTE_DIRXML_OUTPUT_TRANSFORM =
    "DirXML-OutputTransform";
 public static final String COMMON_ATTRIBUTE_DIRXML_PLACEMENT_RULE =
    "DirXML-PlacementRule";
 public static final String COMMON_ATTRIBUTE_DIRXML_RESPONSE  =
    "DirXML-Response";

 public static final String COMMON_ATTRIBUTE_DIRXML_SERVER_GUID =
    "DirXML-ServerGUID";
 /**
  * DN list of servers on a driver set. getDriverSetServers reads it, setDriverSetOnServer extends
  * it and removeServerFromDriverSet shortens it.
  */
 public static final String COMMON_ATTRIBUTE_DIRXML_SERVER_LIST =
    "DirXML-ServerList";
 public static final String COMMON_ATTRIBUTE_DIRXML_SHIM_AUTH_ID =
    "DirXML-ShimAuthID";
 public static final String COMMON_ATTRIBUTE_DIRXML_SHIM_AUTH_PASSWORD =
    "DirXML-ShimAuthPassword";
 public static final String COMMON_ATTRIBUTE_DIRXML_SHIM_AUTH_SERVER =
    "DirXML-ShimAuthServer";
 public static final String COMMON_ATTRIBUTE_DIRXML_SHIM_CONFIG_INFO =
    "DirXML-ShimConfigInfo";

 public static final String COMMON_ATTRIBUTE_DIRXML_TIME_STAMP =
    "DirXML-Timestamp";
 public static final String COMMON_ATTRIBUTE_DIRXML_TRACE_FILE =
    "DirXML-TraceFile";
 public static final String COMMON_ATTRIBUTE_DIRXML_TRACE_LEVEL =
    "DirXML-TraceLevel";
 public static final String COMMON_ATTRIBUTE_DIRXML_TRACE_NAME =
    "DirXML-TraceName";
 public static final String COMMON_ATTRIBUTE_DIRXML_XSL_TRACE_LEVEL =
    "DirXML-XSLTraceLevel";
 /**
  * Read as an integer by isOEValidDirXMLServer and compared with COMMON_SERVER_MIN_DS_REVISION.
  */
 public static final String COMMON_ATTRIBUTE_DS_REVISION =
    "DS Revision";
 public static final String COMMON_ATTRIBUTE_GECOS =
    "gecos";
 public static final String COMMON_ATTRIBUTE_GID_NUMBER =
    "gidNumber";

 public static final String COMMON_ATTRIBUTE_GROUP_MEMBERSHIP =
    "groupMembership";
 public static final String COMMON_ATTRIBUTE_GROUP_MEMBERSHIP2 =
    "Group Membership";

 public static final String COMMON_ATTRIBUTE_HOME_DIRECTORY =
    "homeDirectory";
 public static final String COMMON_ATTRIBUTE_LOGIN_SHELL =
    "loginShell";
 /**
  * Used together with COMMON_CLASS_USER in the search filter of retrieveExclusions.
  */
 public static final String COMMON_ATTRIBUTE_OBJECT_CLASS =
    "Object Class";

 public static final String COMMON_ATTRIBUTE_MEMBER =
    "Member";
 public static final String COMMON_ATTRIBUTE_MEMBER_UID =
    "memberUid";
 public static final String COMMON_ATTRIBUTE_NSIM_PWD_RULE_ENFORCEMENT =
    "nsimPwdRuleEnforcement";

 public static final String COMMON_ATTRIBUTE_NSPM_CONFIG_OPTIONS =
    "nspmConfigurationOptions";
 public static final String COMMON_ATTRIBUTE_NSPM_MAX_LENGTH =
    "nspmMaximumLength";
 public static final String COMMON_ATTRIBUTE_NSPM_NUMERIC_AS_FIRST_CHAR =
    "nspmNumericAsFirstCharacter";
 public static final String COMMON_ATTRIBUTE_NSPM_NUMERIC_AS_LAST_CHAR =
    "nspmNumericAsLastCharacter";
 public static final String COMMON_ATTRIBUTE_NSPM_NUMERIC_CHARS_ALLOWED =
    "nspmNumericCharactersAllowed";
 public static final String COMMON_ATTRIBUTE_NSPM_SPECIAL_AS_FIRST_CHAR =
    "nspmSpecialAsFirstCharacter";
 public static final String COMMON_ATTRIBUTE_NSPM_SPECIAL_AS_LAST_CHAR =
    "nspmSpecialAsLastCharacter";
 public static final String COMMON_ATTRIBUTE_NSPM_SPECIAL_CHARS_ALLOWED =
    "nspmSpecialCharactersAllowed";

 public static final String COMMON_ATTRIBUTE_OU =
    "OU";
 public static final String COMMON_ATTRIBUTE_PASSWORD_ALLOW_CHANGE =
    "Password Allow Change";
 /**
  * Multi-valued list on a password policy. assignPasswordPolicyToDriverSet appends the driver
  * set's DN to it.
  */
 public static final String COMMON_ATTRIBUTE_PASSWORD_ASSIGNMENTS =
    "nsimAssignments";
 public static final String COMMON_ATTRIBUTE_PASSWORD_MIN_LENGTH =
    "Password Minimum Length";
 /**
  * Its presence on a driver set is the whole test in isPasswordPolicyAssigned.
  * assignPasswordPolicyToDriverSet sets it to the policy's DN through modifyDNAttr.
  */
 public static final String COMMON_ATTRIBUTE_PASSWORD_POLICY_DN =
    "nspmPasswordPolicyDN";
 public static final String COMMON_ATTRIBUTE_PASSWORD_UNIQUE_REQUIRED =
    "Password Unique Required";

 public static final String COMMON_ATTRIBUTE_PRIVATE_KEY =
    "privateKey";
 public static final String COMMON_ATTRIBUTE_PUBLIC_KEY =
    "publicKey";

 /**
  * Written by makeSecurityEquals as distinguished-name values and read back as strings by
  * retrieveSecurityEquals.
  */
 public static final String COMMON_ATTRIBUTE_SECURITY_EQUALS =
    "Security Equals";
 public static final String COMMON_ATTRIBUTE_SHADOW_EXPIRE =
    "shadowExpire";
 public static final String COMMON_ATTRIBUTE_SHADOW_FLAG =
    "shadowFlag";
 public static final String COMMON_ATTRIBUTE_SHADOW_INACTIVE =
    "shadowInactive";
 public static final String COMMON_ATTRIBUTE_SHADOW_LAST_CHANGE =
    "shadowLastChange";
 public static final String COMMON_ATTRIBUTE_SHADOW_MAX =
    "shadowMax";
 public static final String COMMON_ATTRIBUTE_SHADOW_MIN =
    "shadowMin";
 public static final String COMMON_ATTRIBUTE_SHADOW_WARNING =
    "shadowWarning";
 public static final String COMMON_ATTRIBUTE_UAM_POSIX_SALT =
    "uamPosixSalt";
 public static final String COMMON_ATTRIBUTE_UAM_POSIX_WORKSTATION_CONTEXTS =
    "uamPosixWorkstationContexts";
 public static final String COMMON_ATTRIBUTE_UAM_POSIX_WORKSTATION_LIST =
    "uamPosixWorkstationList";

 public static final String COMMON_ATTRIBUTE_UID =
    "UID";
 public static final String COMMON_ATTRIBUTE_UID_NUMBER =
    "uidNumber";

 /**
  * Stream attribute holding a rule's XML. createDirXMLRule writes a document with only an empty
  * root element into it, and containsRuleOfType parses it to check the top-level node names.
  */
 public static final String COMMON_ATTRIBUTE_XML_DATA =
    "XmlData";
 // end attributes

 // Objects Classes
 public static final String COMMON_CLASS_AUTH_PASSWORD_OBJECT =
    "authPasswordObject";
 public static final String COMMON_CLASS_COUNTRY =
    "Country";

 /**
  * Compared by exact class name, ignoring case, in getEffectiveLogLevel and in the driver
  * initialization step of createDirXMLObject. getAllDirXMLOEs, as called from
  * getPolicyReferences_Impl, matches it through DirUtils.isOfType instead.
  */
 public static final String COMMON_CLASS_DIRXML_DRIVER =
    "DirXML-Driver";
 /**
  * getPolicyReferences_Impl requires its search root to have this class name, ignoring case.
  * getPolicyReferences stops descending when it reaches an entry of this class.
  */
 public static final String COMMON_CLASS_DIRXML_DRIVER_SET =
    "DirXML-DriverSet";
 public static final String COMMON_CLASS_DIRXML_PUBLISHER =
    "DirXML-Publisher";
 /**
  * POLICY_CLASSES_POLICY holds this class and DirXML-StyleSheet. getPolicyReferences_Impl accepts
  * only these two as the policy to search for.
  */
 public static final String COMMON_CLASS_DIRXML_RULE =
    "DirXML-Rule";
 public static final String COMMON_CLASS_DIRXML_STYLESHEET =
    "DirXML-StyleSheet";
 public static final String COMMON_CLASS_DIRXML_SUBSCRIBER =
    "DirXML-Subscriber";

 public static final String COMMON_CLASS_DOMAIN =
    "domain";
 public static final String COMMON_CLASS_GROUP =
    "Group";
 public static final String COMMON_CLASS_LOCALITY =
    "Locality";

 /**
  * isOEDirXMLServer treats any entry of this type as a server candidate.
  */
 public static final String COMMON_CLASS_NCP_SERVER =
    "NCP Server";

 public static final String COMMON_CLASS_ORGANIZATION =
    "Organization";
 public static final String COMMON_CLASS_ORGANIZATIONAL_UNIT =
    "Organizational Unit";

 public static final String COMMON_CLASS_PARTITION =
    "Partition";
 /**
  * Class of the 'DirXML-PasswordPolicy' object that assignPasswordPolicyToDriverSet creates inside
  * a container of COMMON_CLASS_PASSWORD_POLICY_CONTAINER.
  */
 public static final String COMMON_CLASS_PASSWORD_POLICY =
    "nspmPasswordPolicy";
 public static final String COMMON_CLASS_PASSWORD_POLICY_CONTAINER =
    "nspmPasswordPolicyContainer";

 public static final String COMMON_CLASS_POSIX_ACCOUNT =
    "posixAccount";
 public static final String COMMON_CLASS_POSIX_GROUP =
    "posixGroup";
 public static final String COMMON_CLASS_SHADOW_ACCOUNT =
    "shadowAccount";

 public static final String COMMON_CLASS_TEMPLATE =
    "Template";

 public static final String COMMON_CLASS_UAM_POSIX_CONFIG =
    "uamPosixConfig";
 public static final String COMMON_CLASS_UAM_POSIX_GROUP =
    "uamPosixGroup";
 public static final String COMMON_CLASS_UAM_POSIX_USER =
    "uamPosixUser";
 public static final String COMMON_CLASS_UAM_POSIX_WORKSTATION =
    "uamPosixWorkstation";

 /**
  * Search filter value in retrieveExclusions, so only User entries come back as exclusions.
  */
 public static final String COMMON_CLASS_USER =
    "User";
    
 /**
  * Auxiliary class added to the driver set before nspmPasswordPolicyDN is written to it.
  * assignPasswordPolicyToDriverSet checks that it exists in the schema and otherwise throws
  * CommonException(3).
  */
 public static final String COMMON_AUX_CLASS_PWD_POLICY =
    "nsimPasswordPolicyAux";
 // end object classes

 public static final int COMMON_SERVER_MIN_DS_REVISION = 8400;

 /**
  * Rule type codes. containsRuleOfType maps 0 to 4 to a top-level element name. createDirXMLRule
  * handles only 0 to 3, choosing the container attribute and the root element it writes.
  * COMMON_DIRXMLRULE_UNKNOWN matches no case in either, so both return their default, false or
  * null, at once.
  */
 public static final int COMMON_DIRXMLRULE_UNKNOWN         = -1;
 public static final int COMMON_DIRXMLRULE_CREATION        = 0;
 public static final int COMMON_DIRXMLRULE_MAPPING         = 1;
 public static final int COMMON_DIRXMLRULE_MATCHING        = 2;
 public static final int COMMON_DIRXMLRULE_PLACEMENT       = 3;
 public static final int COMMON_DIRXMLRULE_SCRIPT          = 4;


 /**
  * isConfigurationRemote compares a module name with this class name, ignoring case, to report a
  * configuration as remote.
  */
 public static final String COMMON_REMOTE_JAVA_MODULE =
    "com.novell.nds.dirxml.remote.driver.DriverShimImpl";
 /**
  * buildRemoteConfigurationValue writes this marker, then the remote name and ')', before the
  * value. For example, name 'host1' and value 'abc' give 'REMOTE(host1)abc'.
  * parseRemoteConfigurationValue splits at the same marker.
  */
 public static final String COMMON_REMOTE_MARKER =
    "REMOTE(";

 /**
  * Millisecond values. COMMON_HALF_SECOND and COMMON_FIVE_SECONDS bound the update retry in
  * setDriverSetOnServer, and COMMON_ONE_SECOND is the wait per round in waitForOperation.
  */
 public  static final int      COMMON_FIVE_SECONDS             = 5000;
 public  static final int      COMMON_HALF_SECOND              = 500;
 public  static final int      COMMON_ONE_SECOND               = 1000;
 public  static final int      COMMON_TEN_SECONDS                     = 10000;
 public  static final int      COMMON_WAIT_FOR_DRIVER_START    = 20;
 public  static final int      COMMON_WAIT_FOR_DRIVER_STOP     = 20;
 public  static final int      COMMON_WAIT_FOR_SCHEMA                 = 30;
 /**
  * A count of attempts, not seconds. addReplica, setDriverSetOnServer, waitForReplica and
  * waitForObjectToReplicate retry or poll up to this many times with CommonUtil.sleep in between.
  * Callers pass it as iMaxWait to waitForOperation.
  */
 public  static final int      COMMON_WAIT_FOR_OPERATION              = 60;

 /*****************************************************************************
 * POLICY_ATTRIBUTES_CHANNEL
 ****************************************************************************/
 private static final String[]      POLICY_ATTRIBUTES_CHANNEL   =
    {
    COMMON_ATTRIBUTE_DIRXML_COMMAND_TRANSFORMATION_RULE,
    COMMON_ATTRIBUTE_DIRXML_CREATE_RULE,
    COMMON_ATTRIBUTE_DIRXML_EVENT_TRANSFORMATION_RULE,
    COMMON_ATTRIBUTE_DIRXML_MATCHING_RULE,
    COMMON_ATTRIBUTE_DIRXML_PLACEMENT_RULE
    };

 /**
  * Equals 5, computed from the array at class initialization. It is the loop bound for channel
  * attributes in getPolicyReferences_Impl.
  */
 private static final int           POLICY_ATTRIBUTES_CHANNEL_LENGTH =
    POLICY_ATTRIBUTES_CHANNEL.length;

 /*****************************************************************************
 * POLICY_ATTRIBUTES_DRIVER
 ****************************************************************************/
 private static final String[]      POLICY_ATTRIBUTES_DRIVER   =
    {
    COMMON_ATTRIBUTE_DIRXML_INPUT_TRANSFORM,
    COMMON_ATTRIBUTE_DIRXML_MAPPING_RULE,
    COMMON_ATTRIBUTE_DIRXML_OUTPUT_TRANSFORM
    };
 /**
  * Equals 3; loop bound for the driver's own policy attributes in getPolicyReferences_Impl.
  */
 private static final int           POLICY_ATTRIBUTES_DRIVER_LENGTH =
    POLICY_ATTRIBUTES_DRIVER.length;

 /*****************************************************************************
 * POLICY_ATTRIBUTES_POLICY
 ****************************************************************************/
 private static final String[]      POLICY_ATTRIBUTES_POLICY    =
    {
    COMMON_ATTRIBUTE_DIRXML_NEXT_TRANSFORMATION
    };

 /**
  * Equals 1; loop bound for the next-transformation check on each rule or style sheet.
  */
 private static final int           POLICY_ATTRIBUTES_POLICY_LENGTH =
    POLICY_ATTRIBUTES_POLICY.length;

 /*****************************************************************************
 * POLICY_CLASSES_CHANNEL
 ****************************************************************************/
 private static final String[]      POLICY_CLASSES_CHANNEL      =
    {
    COMMON_CLASS_DIRXML_PUBLISHER,
    COMMON_CLASS_DIRXML_SUBSCRIBER
    };

 /**
  * Equals 2; loop bound for the publisher and subscriber channel classes.
  */
 private static final int           POLICY_CLASSES_CHANNEL_LENGTH =
    POLICY_CLASSES_CHANNEL.length;

 /*****************************************************************************
 * POLICY_CLASSES_POLICY
 ****************************************************************************/
 private static final String[]      POLICY_CLASSES_POLICY       =
    {
    COMMON_CLASS_DIRXML_RULE,
    COMMON_CLASS_DIRXML_STYLESHEET
    };

 /**
  * Equals 2; loop bound for the rule and style sheet classes searched under drivers and channels.
  */
 private static final int           POLICY_CLASSES_POLICY_LENGTH =
    POLICY_CLASSES_POLICY.length;

/*****************************************************************************
 * Static Methods
 ****************************************************************************/

 public static void addAttribute
 (
    NSObject     nsObject,
    String       attrStr,
    String       attrValue
 )
    throws
       SPIException,
       UnsupportedEncodingException,
       ComponentCreationException,
       NamespaceException
 {
    // Adds attrValue as a new single-valued attribute attrStr on nsObject, taking the syntax from
    // the schema of nsObject's entry. The Stream syntax, matched by name ignoring case, needs
    // bytes, so the string goes through CommonXMLUtil.getEncodedBytes into a CommonStreamFactory.
    // Any other syntax converts the string itself in createValueComponent. Only the in-memory
    // NSObject changes; assignPasswordPolicyToDriverSet calls namespace.update after its run of
    // addAttribute calls. The namespace is cast to NDSNamespace and the syntax to NDSSyntax.
    ValueComponent      valComp     = null;
    ObjectEntry         oe          = null;
    NDSNamespace        namespace   = null;
    AttributeDefinition attrDef     = null;
    NDSSyntax           syntax      = null;
    ObjectAttribute     objAttr     = null;
    byte[]              attrBytes   = null;

    oe = nsObject.getObjectEntry();
    namespace = (NDSNamespace)oe.getObjectType().getNamespace();
    attrDef = namespace.getAttributeDefinition( oe, attrStr );
    syntax = ( NDSSyntax )attrDef.getSyntax();
    if ( syntax.getName().equalsIgnoreCase( "Stream" ) )
    {
       attrBytes = CommonXMLUtil.getEncodedBytes( attrValue );

       valComp = syntax.createValueComponent( new CommonStreamFactory( attrBytes ) );
    }
    else
    {
       valComp = syntax.createValueComponent( attrValue );
    }
    objAttr = new ObjectAttribute( attrDef );
    objAttr.addComponent( valComp );

    nsObject.addAttribute( objAttr );
 }



 /**
  * Creates a type 1 replica of the partition at df_PartitionRoot on df_ServerContext, then waits
  * for the operation and for the replica to reach state 0. Errors -656 and -624 are treated as an
  * existing replica, as the log text says. Error -672 is retried after CommonUtil.sleep, and any
  * other error is traced and rethrown. Both waits return silently on timeout.
  */
 public static void addReplica
 (
    NDSPartitionService nds,
    ObjectEntry df_PartitionRoot,
    ObjectEntry df_ServerContext
 )
    throws
       SPIException
 {
    OperationStatus   opStatus    = null;
    int               iCount      = 0;

    while ( true )
    {
       try
       {
          // Counted before the call, so -672 is retried while iCount is at most 60. Attempts 1 to
          // 60 may retry, and a failure on attempt 61 is rethrown.
          iCount++;

          CommonUtil.debugPrint
             (
             "addReplica:  calling ndsPS.createReplica( "
             + getDNFromOE( df_ServerContext )
             + ")"
             );
          // Replica type 1 (read/write)
          opStatus = nds.createReplica( df_ServerContext,
          getDNFromOE( df_PartitionRoot ),
          1 );
          CommonUtil.debugPrint( "addReplica:  ndsPS.createReplica returned." );
          break;
       }
       catch ( UniqueSPIException sni )
       {
          switch ( sni.getErrorCode() )
          {
             case -656:
             case -624:
                // A null status tells the code after the loop that no operation was started, so
                // only the replica state is awaited.
                opStatus = null;
                CommonUtil.debugPrint( "addReplica:  replica already exists." );
                break;

             case -672:
                if ( COMMON_WAIT_FOR_OPERATION >= iCount )
                {
                   CommonUtil.debugPrint( "addReplica:  -672, waiting a second and trying again." );
                   CommonUtil.sleep();
                   continue;
                }
                CommonUtil.debugStackTrace( sni );
                throw sni;

             default:
                CommonUtil.debugStackTrace( sni );
                throw sni;
          }
          // Reached only from the already-exists cases. Their break leaves just the switch, and
          // this break leaves the retry loop.
          break;
       }
    }
    if ( null != opStatus )
    {
       CommonUtil.debugPrint( "addReplica:  calling waitForOperation..." );
       waitForOperation( opStatus, COMMON_WAIT_FOR_OPERATION );
       CommonUtil.debugPrint( "addReplica:  waitForOperation returned." );
    }

    // Wait for the replica to reach state 0 (on)
    CommonUtil.debugPrint( "addReplica:  calling waitForReplica..." );
    // Runs on every path that gets here, including an existing replica, which must still reach
    // state 0. waitForReplica gives up silently after its polling limit, so the method may return
    // before that state is reached.
    waitForReplica( df_PartitionRoot, df_ServerContext, 0 );
    CommonUtil.debugPrint( "addReplica:  waitForReplica returned." );
 }



 /**
  * Adds the trustee to the object's rights, unless it is already a trustee.
  * @param trustee user or group to add rights to the object
  * @param rightsObject the object to update rights to
  * @return always true
  */
 public static boolean addTrusteeToObject( String trustee, eDirRightsObject rightsObject )
 {
     // A null or empty trustee leaves rightsObject unchanged.
     if( CommonUtil.hasString(trustee) )
         {

            // Skipped when the name is already listed. canAddTrustee compares with case-sensitive
            // equals, so the exact spelling, as with '[Public]', matters.
            if(canAddTrustee(trustee, rightsObject) == true)
                {
                    // Object rights get the value 1 and property rights get 1 | 2 = 3, passed
                    // unchanged to eDirRightsObject. The caller then applies them with updateData,
                    // as assignPasswordPolicyToDriverSet does.
                    rightsObject.setAllObjectRights(trustee, 1);
                    int rights = 1 | 2;
                    rightsObject.setAllPropertyRights(trustee,rights);
                }
            
         }

      return( true );
}
 
 
 // Determine if trustee is already added to right object
 private static boolean canAddTrustee( String trustee, eDirRightsObject rightsObject )
 {
     // Returns false on the first trustee name equal to trustee, and true when none match,
     // including for an empty list. Elements are cast to String, so the enumeration must hold
     // names.
     Enumeration tEnum = rightsObject.getTrustees();
     while( tEnum.hasMoreElements() )
     {
         String tStr = (String)tEnum.nextElement();
         if( tStr.equals(trustee) )
         {
             return false;
         }
     }
     
     return true;
 }
 
 
 /** Creates the password policy container and the password policy object
  * under the Security container when missing, gives [Public] rights to the
  * container and assigns the policy to the driver set.
  *
  * Also if the schema was not extended properly then a Common exception will be thrown
  */
 public static void assignPasswordPolicyToDriverSet( ObjectEntry dSetOE, ObjectEntry rootOE )
        throws CommonException
 {
    // Steps run in a fixed order: find Security under rootOE, check both policy classes in the
    // schema, find or create 'Password Policies.Security', and grant [Public] rights on it. Then
    // find or create 'DirXML-PasswordPolicy' in it, add the auxiliary class to the driver set,
    // append the driver set's DN to the policy's assignments, and write the policy DN to the
    // driver set. The CommonException code shows the stage that failed: 4 for Security, 3 for the
    // schema, 5 for container creation, 6 for later steps. Objects created before a failure
    // remain.
    ObjectEntry defaultsOE = null;
    ObjectEntry sub = null;
    NDSNamespace namespace = null;
    
    // See if the policy is already assigned to the driver set
    if ( isPasswordPolicyAssigned( dSetOE ) == true)
    {
        return;
    }
    
    sub = rootOE;
    namespace = (NDSNamespace) sub.getNamespace();

    try
    {
        // Security is resolved as a name relative to rootOE. Any lookup error, whatever its cause,
        // becomes CommonException(4).
        defaultsOE = namespace.getObjectEntry( rootOE, "Security" );
    }
    catch ( Exception e )
    {
       throw new CommonException( 4 );
    }

    // Check and see if the schema is extended
    if ( !isClassDefinedInSchema( namespace, defaultsOE, COMMON_CLASS_PASSWORD_POLICY ) ||
        !isClassDefinedInSchema( namespace, defaultsOE, COMMON_AUX_CLASS_PWD_POLICY ))
    {
        // Checked against the Security entry's schema. isClassDefinedInSchema turns lookup errors
        // into false, so those also end as CommonException(3).
        throw new CommonException( 3 );
    }

    // Now create the password policy

    // First create the password policy container
    ObjectEntry PwdPolicyContOE = null;

    // A lookup error is ignored so that a missing container leads to creation below. The DN has no
    // '/', so the two-argument getOEFromDN resolves it with namespace.getObjectEntry(dn).
    try { PwdPolicyContOE = getOEFromDN( namespace, "Password Policies.Security" ); }
    catch ( Exception e ) {};

    if ( PwdPolicyContOE == null )
    {
       try
       {
          PwdPolicyContOE = CommonUtil.createObjectInNds(
          namespace,
          defaultsOE,
          "Password Policies",
          COMMON_CLASS_PASSWORD_POLICY_CONTAINER );
       }
       catch ( Exception e )
       {
          // CommonException(5) replaces the cause, which is not traced here.
          throw new CommonException( 5 );
       }
    }

    try
    {

       // Give [Public] rights to the container
       NSObject ncpObject = null;
       // eDirRightsObject is built from the container's full details, which getDetails reads.
       ncpObject = namespace.getDetails( PwdPolicyContOE );
       eDirRightsObject ndsRights = new eDirRightsObject(ncpObject);
       if( !addTrusteeToObject("[Public]",ndsRights) )
          throw new CommonException( 7 );
       else {
          // The rights set by addTrusteeToObject are applied through updateData.
          ndsRights.updateData();
       }

       // Now create a new password policy object
       ObjectEntry nspmPasswordPolicyOE = null;

       try
       {
          // As with the container, a missing policy shows up as null and any lookup error is
          // ignored.
          nspmPasswordPolicyOE =
          getOEFromDN( namespace, "DirXML-PasswordPolicy.Password Policies.Security" );
       }
       catch ( Exception e ) {};

       NSObject nspmPWObject = null;

       if ( nspmPasswordPolicyOE == null )
       {
          String nspmName = new String( "DirXML-PasswordPolicy" );

          // The four hexadecimal terms sum to 596, which addAttribute stores below as the string
          // '596'.
          int nspmConfigOptions = 0x0004 + 0x0010 + 0x0040 + 0x0200 ;


          // Create the new object
          nspmPasswordPolicyOE = CommonUtil.createObjectInNds
         (
            namespace,
            PwdPolicyContOE,
            nspmName,
            COMMON_CLASS_PASSWORD_POLICY
         );

          // The new entry's details are read back so the default values below are added to the
          // object as stored.
          nspmPWObject = namespace.getDetails( nspmPasswordPolicyOE );

          // Now fill in the details on the object
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_PASSWORD_ALLOW_CHANGE, "true" );
          // Defaults are set only on a newly created policy; an existing one is used with its
          // values as they are. addAttribute converts each string by the attribute's syntax, and
          // nothing is written until namespace.update(nspmPWObject) below.
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_PASSWORD_MIN_LENGTH, "1" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_MAX_LENGTH, "64" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_NUMERIC_CHARS_ALLOWED, "true" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_NUMERIC_AS_FIRST_CHAR, "true" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_NUMERIC_AS_LAST_CHAR, "true" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_PASSWORD_UNIQUE_REQUIRED, "false" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_SPECIAL_CHARS_ALLOWED, "true" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_SPECIAL_AS_FIRST_CHAR, "true" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_SPECIAL_AS_LAST_CHAR, "true" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSIM_PWD_RULE_ENFORCEMENT, "false" );
          addAttribute( nspmPWObject, COMMON_ATTRIBUTE_NSPM_CONFIG_OPTIONS, Integer.toString( nspmConfigOptions ) );
        }
        else
        {
           nspmPWObject = namespace.getDetails( nspmPasswordPolicyOE );
        }

       //
       // Now need to assign policy to specific resource or like method
       //

       // First define the auxcl on the driver set

       NSObject auxOE = namespace.getDetails( dSetOE );
       ClassDefinition auxClDef = null;

       auxClDef =  namespace.getSchemaDefinition( dSetOE ).getClassDefinition( COMMON_AUX_CLASS_PWD_POLICY );
       // defineAuxClass skips a driver set that already has the class, so repeated runs add it
       // only once. doUpdate true pushes auxOE at once, and the same auxOE object is edited again
       // below.
       CommonDSUtil.defineAuxClass( namespace, auxOE, auxClDef, COMMON_AUX_CLASS_PWD_POLICY, new ObjectAttribute[ 0 ], true );

       // Now add the resource to the password policy
       String dsName = getDNFromOE( nspmPasswordPolicyOE );

       // Add the resource to the assignment list
       ObjectAttribute assignedAttr = nspmPWObject.getAttribute( COMMON_ATTRIBUTE_PASSWORD_ASSIGNMENTS );

       // A brand-new attribute must be attached with addAttribute after its value is added, while
       // an existing one is edited in place. newAttr records which case applies.
       boolean newAttr = false;
       if ( assignedAttr == null )
       {
          AttributeDefinition attrDef = namespace.getAttributeDefinition( nspmPasswordPolicyOE, COMMON_ATTRIBUTE_PASSWORD_ASSIGNMENTS );

          assignedAttr = new ObjectAttribute( attrDef );
          newAttr = true;
       }


       // Create value components
       NDSSyntax syntax = ( NDSSyntax )assignedAttr.getAttributeDefinition().getSyntax();
       // The driver set's DN is appended to any values already present, so other assignments
       // remain.
       ValueComponent valComp = syntax.createValueComponent( getDNFromOE( dSetOE ) );
       assignedAttr.addComponent( valComp );
       if ( newAttr == true )
       {
          nspmPWObject.addAttribute( assignedAttr );
       }

       // Update the attribute
       namespace.update( nspmPWObject );

        // Now add the policy reference in the driver set
        assignedAttr = null;
        syntax = null;
        valComp = null;

        // Read from auxOE, the NSObject that received the auxiliary class above, rather than from
        // a new getDetails call.
        assignedAttr = ( NDSObjectAttribute )auxOE.getAttribute
        (
           COMMON_ATTRIBUTE_PASSWORD_POLICY_DN
        );
        newAttr = false;
      if ( assignedAttr == null )
      {
         AttributeDefinition attrDef = namespace.getAttributeDefinition
         (
            dSetOE,
            COMMON_ATTRIBUTE_PASSWORD_POLICY_DN
         );

         // The definition comes from the driver set's schema. newAttr true makes modifyDNAttr
         // attach the new attribute before updating.
         assignedAttr = new NDSObjectAttribute( ( NDSAttributeDefinition )attrDef );
         newAttr = true;
      }

      // modifyDNAttr replaces the first value or adds one, then updates auxOE, so the driver set
      // ends up pointing at the policy's DN.
      CommonDSUtil.modifyDNAttr
      (
            namespace,
            ( NDSObjectAttribute )assignedAttr,
            newAttr,
            auxOE,
         dsName
      );
    }
    catch ( Exception e )
    {
       // Every exception from the rights step onward becomes CommonException(6), and its cause is
       // dropped.
       throw new CommonException( 6 );
    }

 }


 /*****************************************************************************
 * buildRemoteConfigurationValue()
 * Public method.
 ****************************************************************************/
 public static String buildRemoteConfigurationValue( String value, String remoteName )
 {
    // No remote name nothing to tag.
    if ( !CommonUtil.hasString( remoteName ) )
       return value;

    // No value, use an empty one.
    if ( null == value )
       value = new String();

    // Prefix the value with the remote name in a marker.
    return new StringBuffer( COMMON_REMOTE_MARKER )
          .append( remoteName )
          .append( ")" )
          .append( value )
          .toString();
 }



 /*****************************************************************************
 * containsRuleOfType()
 * Public method.
 ****************************************************************************/
 public static boolean containsRuleOfType
 (
    ObjectEntry    df_OE,
    int            iType
 )
    throws
       IOException,
       SPIException
 {
    // Reports whether a DirXML-Rule entry's XmlData has a top-level node whose name, ignoring
    // case, matches the rule type. For COMMON_DIRXMLRULE_PLACEMENT the name is 'placement-rules',
    // so a document whose root is <placement-rules> gives true. A null entry, an entry not of the
    // rule class, XmlData that yields no document, or an unknown type gives false. The class check
    // uses DirUtils.isOfType with its third argument true.
    boolean        rv                = false;
    int            iListEntryCount   = 0;
    String         dataStr           = null;
    Document       docXML            = null;
    NodeList       nlRuleNodes       = null;
    Node           nRuleNode         = null;

    if
    (
       ( null != df_OE ) &&
       DirUtils.isOfType( df_OE.getObjectType(), COMMON_CLASS_DIRXML_RULE, true )
    )
    {
       // A missing XmlData attribute yields a result with a null document, and the next test
       // returns false for it.
       docXML = getXMLFromAttribute
       (
          getNSOFromOE( df_OE ),
          COMMON_ATTRIBUTE_XML_DATA
       ).m_xmlDocument;
       if ( null == docXML )
          return( rv );

       switch ( iType )
       {
          case COMMON_DIRXMLRULE_CREATION:
             dataStr = "create-rules";
             break;

          case COMMON_DIRXMLRULE_MAPPING:
             dataStr = "attr-name-map";
             break;

          case COMMON_DIRXMLRULE_MATCHING:
             dataStr = "matching-rules";
             break;

          case COMMON_DIRXMLRULE_PLACEMENT:
             dataStr = "placement-rules";
             break;

          case COMMON_DIRXMLRULE_SCRIPT:
             dataStr = "policy";
             break;

          default:
             return( rv );
       }

       // Only the direct children of the document node are checked, so an element with that name
       // nested below the root is not found.
       nlRuleNodes = docXML.getChildNodes();
       iListEntryCount = nlRuleNodes.getLength();
       for ( int c = 0; c < iListEntryCount; c++ )
       {
          nRuleNode = nlRuleNodes.item( c );
          if ( nRuleNode.getNodeName().equalsIgnoreCase( dataStr ) )
          {
             rv = true;
             break;
          }
       }
    }

    return( rv );
 }



 /*****************************************************************************
 * changeReplicaType()
 * Public method.
 ****************************************************************************/
 public static void changeReplicaType
 (
    NDSPartitionService ndsPS,
    ObjectEntry         df_PartitionRoot,
    ObjectEntry         df_ServerContext,
    int                 iNewReplicaType
 )
    throws
       SPIException
 {
    // Unlike addReplica, an SPIException from the change is not retried; it propagates at once.
    OperationStatus   opStatus    = null;

    CommonUtil.debugPrint
    (
       new StringBuffer( "changeReplicaType:  calling ndsPS.changeReplicaType( " )
       .append( getDNFromOE( df_ServerContext ) )
       .append( ")" )
       .toString()
    );
    opStatus = ndsPS.changeReplicaType
    (
       df_ServerContext,
       getDNFromOE( df_PartitionRoot ),
       iNewReplicaType
    );
    // The operation wait and the replica wait both return silently on timeout, so the method may
    // return before the change is complete.
    waitForOperation( opStatus, COMMON_WAIT_FOR_OPERATION );
    CommonUtil.debugPrint( "changeReplicaType:  ndsPS.changeReplicaType returned." );

    // Wait for the replica to reach state 0 (on)
    CommonUtil.debugPrint( "changeReplicaType:  calling waitForReplica..." );
    waitForReplica( df_PartitionRoot, df_ServerContext, 0 );
    CommonUtil.debugPrint( "changeReplicaType:  waitForReplica returned." );
 }



 /*****************************************************************************
 * createDirXMLObjectFromDN()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry createDirXMLObjectFromDN
 (
    NDSNamespace   dirSession,
    ObjectEntry    df_RootOE,
    String         classNameStr,
    String         destinationDNStr,
    Vector         auxAttrs,
    boolean        addCNAttr
 )
    throws
       ComponentCreationException,
       IOException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Splits destinationDNStr at its first '.' into a new name and a container DN, checks that the
    // container exists under df_RootOE, and creates the object there through createDirXMLObject
    // with no wait. For 'Driver1.DriverSet.Org' the name is 'Driver1' and the container is
    // 'DriverSet.Org'. A null or empty DN, a DN without a dot, or an absent container returns
    // null.
    ObjectEntry       destinationOE   = null;
    ObjectEntry       containerOE     = null;
    String            newNameStr      = null;
    int               c               = 0;
    int               count           = 0;

    // A null or empty DN gives count 0, so the loop does not run, c equals count, and null is
    // returned.
    count = ( CommonUtil.hasString( destinationDNStr ) ) ? destinationDNStr.length() : 0;
    for ( c = 0; c < count; c++ )
    {
        if ( '.' == destinationDNStr.charAt( c ) )
            break;
    }
    if ( c == count )
    {
       return( destinationOE );
    }

    // The split uses the first '.' character whatever precedes it. A DN ending in '.' leaves an
    // empty container string for doesExist.
    newNameStr = destinationDNStr.substring( 0, c );
    c++;
    destinationDNStr = destinationDNStr.substring( c );
    // doesExist is asked first, so an absent container returns null here instead of reaching
    // getObjectEntry.
    if ( !dirSession.doesExist( df_RootOE, destinationDNStr ) )
       return( destinationOE );

    containerOE = dirSession.getObjectEntry( df_RootOE, destinationDNStr );
    destinationOE = createDirXMLObject
    (
       containerOE,
       classNameStr,
       newNameStr,
       auxAttrs,
       addCNAttr,
       null
    );


   return( destinationOE );
}



 /*****************************************************************************
 * createDirXMLObject()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry createDirXMLObject
 (
    ObjectEntry    df_RootOE,
    String         classNameStr,
    String         newNameStr,
    Vector         auxAttrs,
    boolean        addCNAttr
 )
    throws
       ComponentCreationException,
       IOException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Passes wait as null, so neither a replication wait nor the driver initialization in the
    // finally block happens.
    return createDirXMLObject( df_RootOE, classNameStr, newNameStr, auxAttrs, addCNAttr, null );
 }



 /*****************************************************************************
 * createDirXMLObject()
 * Public method.
 ***************************************************************************
  The wait parameter performs a wait if Boolean is true and
  an ObjectEntry if provided does a wait for object to be in namespace.
 */
 public static ObjectEntry createDirXMLObject
 (
    ObjectEntry    df_RootOE,
    String         classNameStr,
    String         newNameStr,
    Vector         auxAttrs,
    boolean        useCNAttr,
    Object         wait
 )
    throws
       ComponentCreationException,
       IOException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Creates newNameStr of class classNameStr under df_RootOE in three steps: createObjectEntry
    // builds the entry, createNSObject pairs it with auxAttrs, and namespace.create stores it. The
    // wait argument then chooses a replication check. For a DirXML-Driver created with an
    // ObjectEntry wait that succeeded, the finally block updates the object and asks that server
    // to initialize the driver. Exceptions raised in the finally block reach the caller, unlike
    // those in the try block.
    ObjectEntry       df_OE            =   null;
    ObjectEntry       newOE            =   null;
    NamespaceSnapin   sub              =   null;
    AdminNamespace    dirSession       =   null;

    NSObject obObj = null;
    NDSNamespace namespace = null;

    // Failures in this block are logged and swallowed, so callers see a return value, not an
    // exception. df_OE is null after any failure.
    try
    {
       if
        (
           ( null != df_RootOE ) &&
           CommonUtil.hasString( classNameStr ) &&
           CommonUtil.hasString( newNameStr )
        )
        {
           sub = df_RootOE.getObjectType().getNamespace();
           // Both casts below need a namespace that is both an AdminNamespace and an NDSNamespace;
           // any other namespace leaves df_OE null.
           if
           (
              ( sub instanceof AdminNamespace ) &&
              ( sub instanceof NDSNamespace )
           )
           {
              dirSession = ( AdminNamespace )sub;
              namespace = (NDSNamespace) sub;
              // Escape the newNameStr if there is a . in it
              if( 0 <= newNameStr.indexOf('.') )
              {
                 // The escaped name is used for the entry and, when useCNAttr is set, for the CN
                 // value as well.
                 newNameStr = namespace.escapeTheRDNDot(newNameStr);
              }

              newOE = dirSession.createObjectEntry
              (
                 df_RootOE,
                 newNameStr,
                 classNameStr
              );

              if ( null != newOE )
              {
                 // auxAttrs is the caller's Vector and is changed in place. A null one is replaced
                 // locally, but a supplied one gains the CN attribute, so reusing it for another
                 // call carries the old CN along.
                 if ( useCNAttr )
                 {
                    ValueComponent[] VC = null;
                    ObjectAttribute OA = null;
                    AttributeDefinition ADF = namespace.getSchemaDefinition( newOE ).getAttributeDefinition( "CN" );

                    VC = new ValueComponent[1];
                    VC[0] = NDSSyntax.SYN_CI_STRING.createValueComponent( newNameStr );
                    OA = new NDSObjectAttribute( ADF, VC );

                    if ( null == auxAttrs )
                    {
                       auxAttrs = new Vector();
                    }
                    auxAttrs.addElement( OA );
                 }

                 // df_OE is taken from the NSObject returned here, not from newOE.
                 obObj = dirSession.createNSObject( newOE, auxAttrs );
                 if ( null != obObj )
                 {
                    df_OE = obObj.getObjectEntry();
                    NamespaceSnapin page = df_OE.getObjectType().getNamespace();
                    // The namespace is checked again on the new NSObject's entry. If it is not an
                    // NDSNamespace, the object is not created and null is returned.
                    if ( page instanceof NDSNamespace )
                    {
                       namespace = (NDSNamespace) page;

                       namespace.create(obObj);
                       // Boolean.TRUE waits on each up server holding a replica of type 0, 1 or 2,
                       // and an ObjectEntry waits on that server alone. Boolean.FALSE or any other
                       // type waits for nothing. A failed wait returns null even though the object
                       // exists.
                       if ( null != wait )
                       {
                          if ( wait instanceof Boolean ) {
                             if ( ( (Boolean)wait ).booleanValue() )
                                if ( !waitForObjectToReplicate( df_OE ) )
                                   df_OE = null;
                          }
                          else if ( wait instanceof ObjectEntry )
                          {
                             if ( !waitForObjectToReplicate( df_OE, ( ObjectEntry )wait ) )
                                df_OE = null;
                          }
                       }
                    }
                    else
                    {
                       df_OE = null;
                    }
                 }
              }
           }
        }
    }
    catch (Throwable exc)
    {
       CommonUtil.debugStackTrace( exc );
       df_OE = null;
    }
    finally
    {
       // For a new driver, have the server initialize the driver object
       if
       (
          null != df_OE && null != wait && wait instanceof ObjectEntry &&
          classNameStr.equalsIgnoreCase( COMMON_CLASS_DIRXML_DRIVER )
       )
       {
          // Update the object
          namespace.update(obObj);

          // This runs only when df_OE is still set. The wait
          // ObjectEntry is also the server connected to here. An initDriverObject failure is
          // logged and printed, not thrown.
          CommonDirXMLConfigAccess dirXMLConfig = new CommonDirXMLConfigAccess(((ObjectEntry) wait));
          // initDriverObject is given the new driver's DN from getDNFromOE, and the disconnect
          // call follows the catch.
          dirXMLConfig.dirXMLConfig_Connect();
          try
          {
             // Assign the password policy
             dirXMLConfig.m_dirXMLConfig.initDriverObject(getDNFromOE( df_OE ));
          }
          catch(CommonException e)
          {
             Log.log("DirXMLCommon", 1,
                "Unable to assign password policy to DirXML-DriverSet.");
             System.out.println("Unable to assign password policy to DirXML-DriverSet.");
          }

          // Now disconnect from the driver
          dirXMLConfig.dirXMLConfig_Disconnect();
          dirXMLConfig = null;
       }
    }
    return( df_OE );
}




 /*****************************************************************************
 * createDirXMLRule()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry createDirXMLRule
 (
    int            iType,
    String         newNameStr,
    ObjectEntry    df_OE
 )
    throws
       ComponentCreationException,
       IOException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Creates a DirXML-Rule named newNameStr under df_OE, stores in its XmlData a document with
    // only an empty root element, and writes the rule's DN into the df_OE attribute chosen by
    // iType. For COMMON_DIRXMLRULE_MAPPING the root is attr-name-map and the DN goes to
    // DirXML-MappingRule. Creation, matching and placement write a policy root and use their own
    // rule attributes. Any other type, COMMON_DIRXMLRULE_SCRIPT included, returns null before
    // creating anything. classStr holds an attribute name, not a class.
    ObjectEntry       rv                = null;
    ObjectEntry       ruleOE            = null;
    String            classStr          = null;
    NDSNamespace      ndsNamespace      = null;
    NSObject          ruleNSO           = null;
    NSObject          containerOE       = null;
    NDSAttributeDefinition
                      ad                = null;
    NDSObjectAttribute
                      oa                = null;
    CommonStreamFactory
                      sf                = null;
    String            ruleTypeStr       = null;

    switch ( iType )
    {
       case COMMON_DIRXMLRULE_CREATION:
          classStr = COMMON_ATTRIBUTE_DIRXML_CREATE_RULE;
          ruleTypeStr = "policy";
          break;

       case COMMON_DIRXMLRULE_MAPPING:
          classStr = COMMON_ATTRIBUTE_DIRXML_MAPPING_RULE;
          ruleTypeStr = "attr-name-map";
          break;

       case COMMON_DIRXMLRULE_MATCHING:
          classStr = COMMON_ATTRIBUTE_DIRXML_MATCHING_RULE;
          ruleTypeStr = "policy";
          break;

       case COMMON_DIRXMLRULE_PLACEMENT:
          classStr = COMMON_ATTRIBUTE_DIRXML_PLACEMENT_RULE;
          ruleTypeStr = "policy";
          break;

       default:
          return( rv );
    }

    // The CN is set to the name and there is no replication wait. If creation fails, null is
    // returned without writing any attribute.
    ruleOE = createDirXMLObject
    (
       df_OE,
       COMMON_CLASS_DIRXML_RULE,
       newNameStr,
       new Vector(),
       true
    );
    if ( null != ruleOE )
    {
       // The new rule's details are read so XmlData can be added to them and pushed with update.
       ndsNamespace = ( NDSNamespace )ruleOE.getObjectType().getNamespace();
       ruleNSO = ndsNamespace.getDetails( ruleOE );
       ad = ( NDSAttributeDefinition )ndsNamespace.getAttributeDefinition( ruleOE, COMMON_ATTRIBUTE_XML_DATA );
       oa = new NDSObjectAttribute( ad );
       // The text, with '\r' line ends and a declaration naming UTF-8, is turned into bytes by
       // CommonXMLUtil.getEncodedBytes before being wrapped as stream data.
       sf = new CommonStreamFactory
       (
          CommonXMLUtil.getEncodedBytes
          (
             new StringBuffer
             (
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r" +
                '<'
             )
             .append( ruleTypeStr )
             .append( '>' )
             .append( '\r' )
             .append( "</" )
             .append( ruleTypeStr )
             .append( '>' )
             .append( '\r' )
             .toString()
          )
       );
       oa.addComponent( ad.getSyntax().createValueComponent( sf ) );
       ruleNSO.addAttribute( oa );
       ndsNamespace.update( ruleNSO );

       containerOE = getNSOFromOE( df_OE );
       if ( null != getOAFromNSO( containerOE, classStr ) )
       {
          ;
       }
       // writeNSODNToNSOAttr removes any existing values first, so a rule already referenced by
       // this attribute of df_OE is replaced rather than kept alongside.
       writeNSODNToNSOAttr( getNSOFromOE( ruleOE ), containerOE, classStr );
    }
    rv = ruleOE;

    return( rv );
 }



 /*****************************************************************************
 * createOU()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry createOU
 (
    NDSNamespace   namespace,
    ObjectEntry    df_OE,
    String         newNameStr
 )
    throws
       NamespaceException,
       SPIException,
       SnapinVetoException,
       ComponentCreationException
 {
    // Creates a single OU named newNameStr directly under df_OE with its OU attribute set to the
    // name. It returns the stored entry, or null when createNSObject yields nothing. It does not
    // check whether the OU already exists, and exceptions propagate, unlike in createDirXMLObject.
    ValueComponent[]           VC       = null;
    ObjectEntry                rv       = null;
    NSObject                   nsObject = null;
    AttributeDefinition        ad       = null;

    VC = new ValueComponent[1];
    VC[0] = null;

    // Escape the newNameStr if there is a . in it
    if( 0 <= newNameStr.indexOf('.') )
        newNameStr = namespace.escapeTheRDNDot(newNameStr);
   
    // The escaped name is used for both the entry and the OU value.
    rv = namespace.createObjectEntry
    (
       df_OE,
       newNameStr,
       COMMON_CLASS_ORGANIZATIONAL_UNIT
    );

    Vector auxAttrs = new Vector();
    ad = namespace.getSchemaDefinition( rv ).getAttributeDefinition( COMMON_ATTRIBUTE_OU );
    // The value is built only after the entry exists, because its syntax comes from the schema
    // definition of rv.
    VC[0] = ad.getSyntax().createValueComponent(newNameStr);
    auxAttrs.addElement( new NDSObjectAttribute( ad, VC ) );

    nsObject = namespace.createNSObject( rv, auxAttrs);
    if ( nsObject != null ) {
        namespace.create(nsObject);
        rv = nsObject.getObjectEntry();
    }
    else {
        rv = null;
    }

    return( rv );
 }


 /*****************************************************************************
 * createOU()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry createOU
 (
    NDSNamespace   namespace,
    String         ouDN,
    ObjectEntry    contextOE
 )
 throws
    SPIException,
    NamespaceException,
    SnapinVetoException,
    ComponentCreationException 
 {
    // Resolves or creates each level of ouDN under contextOE and returns the last one handled.
    // Components from CommonUtil.getNameComponents are taken from last to first, each under the
    // previous, so the last component becomes the outermost OU. For ['Sales', 'East'] it handles
    // 'East' under contextOE, then 'Sales' under 'East', and returns 'Sales'. An empty component
    // array returns null.
    ObjectEntry retObject = null;

    // Parse the DN into components
    String[] ouLevels = CommonUtil.getNameComponents(ouDN);

    // Now create the objects
    ObjectEntry prev = contextOE;
    ObjectEntry next = null;
    for (int i = ouLevels.length -1; i >= 0; i--)
    {
        next = null;
        
        // First see if the OU already exists
        try
        {
            // Any lookup error counts as absence, and creation is attempted.
            next = CommonDSUtil.getOEFromDN(namespace, prev, ouLevels[i]);
        }
        catch (Exception e) {}
        
        // If createOU returns null, prev becomes null and the next level is resolved with a null
        // root, which getOEFromDN handles by resolving the name without one.
        if (next == null)
        {
            // Create the new OU
            next = createOU(namespace, prev, ouLevels[i]);
        }
        
        // save and move on
        retObject = next;
        prev = next;
    }

    return retObject;
 } 


 /*****************************************************************************
 * createPartition()
 * Public method.
 ****************************************************************************/
 public static void createPartition( final ObjectEntry partitionRoot )
    throws
       CommonException,
       SnapinException,
       SPIException
 {
    // Creates a partition rooted at partitionRoot after two checks. The caller must have
    // supervisor rights on the nearest partition root above it, else CommonException(1). Every
    // server holding a replica of the partition at or above it must be up, else
    // CommonException(2). A null root is ignored. The operation is waited on, but its outcome is
    // not reported.
    NDSPartitionService   ndsPS           = null;
    NDSNamespace          ndsNamespace    = null;

    if ( null == partitionRoot )
       return;

    ndsNamespace = ( NDSNamespace ) partitionRoot.getObjectType().getNamespace();
    // The service is fetched before the checks and passed to createPartitionImpl; the checks fetch
    // their own.
    ndsPS = ( NDSPartitionService ) ndsNamespace.getPartitionService( partitionRoot );

    if ( !hasPartitionSupervisorRights( partitionRoot ) )
       throw new CommonException( 1 );

    if ( !areServersInReplicaRingUp( partitionRoot ) )
       throw new CommonException( 2 );

    createPartitionImpl( partitionRoot, ndsPS );
 }



 /*****************************************************************************
 * defineAuxClass()
 * Public method.
 ****************************************************************************/
 public static void defineAuxClass
 (
    NDSNamespace       namespace,
    NSObject           nsObject,
    ClassDefinition    classDef,
    String             classStr,
    ObjectAttribute[]  oa
 )
    throws
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Always updates when the class is added.
    defineAuxClass( namespace, nsObject, classDef, classStr, oa, true );
 }

 public static void defineAuxClass
 (
    NDSNamespace       namespace,
    NSObject           nsObject,
    ClassDefinition    classDef,
    String             classStr,
    ObjectAttribute[]  oa,
    boolean            doUpdate
 )
    throws
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Adds classDef with its attributes only when isAuxClassDefined finds no class of that exact,
    // case-sensitive name on nsObject. With doUpdate false the caller must push nsObject.
    if ( !isAuxClassDefined( nsObject, classStr ) )
    {
       nsObject.addAuxiliaryClassDefinition( classDef, oa );
       if ( doUpdate )
       {
          namespace.update( nsObject );
       }
    }
 }



 /*****************************************************************************
 * findNearestPartition()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry findNearestPartition( ObjectEntry df_OE )
    throws
       SPIException
 {
    // Finds the entry rooting the partition that holds df_OE. The partition service returns the
    // root as a DN string, and an empty string stands for the tree root and becomes '[Root]'. A
    // null entry, service or DN string returns null. Any other DN is handled by getOEFromDN.
    ObjectEntry                  rv       = null;
    NDSPartitionService          ndsPS    = null;
    String                       rootStr  = null;
    ObjectEntry                  oeRoot   = null;

    if ( null == df_OE )
       return( rv );

    ndsPS = getNDSPartitionServiceFromOE( df_OE );
    if ( null == ndsPS )
       return( rv );

    rootStr = ndsPS.getPartitionRoot( df_OE );
    if ( null == rootStr )
       return( rv );

    if ( 0 == rootStr.length() )
       rootStr = new String( "[Root]" );

    oeRoot = df_OE.getRoot();
    // When the root DN equals the tree root's own name, ignoring case, the root entry is returned
    // without a lookup. Any other DN is resolved from the tree root.
    if ( rootStr.equalsIgnoreCase( getNameFromOE( oeRoot ) ) )
       rv = oeRoot;
    else
       rv = getOEFromDN( getNDSNamespaceFromOE( df_OE ), oeRoot, rootStr );
    
    return( rv );
 }


 /*****************************************************************************
 * getAllDirXMLOEs()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry[] getAllDirXMLOEs
 (
    ObjectEntry       df_RootOE,
    String            objectClassStr
 )
    throws
       SnapinException
 {
    // Returns the direct children of df_RootOE for which DirUtils.isOfType(type, objectClassStr,
    // true) holds, or every child when objectClassStr is null or empty. One pass counts matches
    // and a second fills an array of exactly that size. A null root or no match gives a
    // zero-length array, never null.
    ObjectEntry[]             rvArray        = null;
    ObjectEntryEnumeration    dxmlChildren   = null;
    ObjectEntry               df_OE          = null;
    ArrayList                 oeVector       = null;
    int                       rvLength       = 0;

    if ( null != df_RootOE )
    {
       oeVector = new ArrayList();
       // The enumeration is copied into a list because it can be read only once, while the
       // children are visited twice.
       dxmlChildren = df_RootOE.getObjectType().getNamespace().getChildren( df_RootOE, null );
       if ( null != dxmlChildren )
          while ( dxmlChildren.hasMoreElements() )
             oeVector.add( dxmlChildren.next() );
       if ( 0 < oeVector.size() )
       {
          df_OE = null;
          for ( int c = 0, count = oeVector.size(); c < count; c++ )
          {
             df_OE = ( ObjectEntry )oeVector.get( c );
             if
             (
                !CommonUtil.hasString( objectClassStr ) ||
                DirUtils.isOfType( df_OE.getObjectType(), objectClassStr, true )
             )
                rvLength++;
          }

          if ( 0 < rvLength )
          {
             int iRV = 0;

             rvArray = new ObjectEntry[rvLength];
             for ( int c = 0, count = oeVector.size(); c < count; c++ )
             {
                df_OE = ( ObjectEntry )oeVector.get( c );
                if
                (
                   !CommonUtil.hasString( objectClassStr ) ||
                   DirUtils.isOfType( df_OE.getObjectType(), objectClassStr, true )
                )
                   rvArray[iRV++] = df_OE;
             }
          }
       }
    }

    if ( null == rvArray )
       rvArray = new ObjectEntry[0];

    return( rvArray );
 }


 /*****************************************************************************
 * getBooleanFromAttribute()
 * Public method.
 ****************************************************************************/
 public static Boolean getBooleanFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Returns the first value as a Boolean, or null when the attribute is absent or has no values.
    // The value is cast to BooleanValue, so an attribute of another syntax throws
    // ClassCastException. nsObject must not be null.
    Boolean          rv   = null;
    ObjectAttribute  oa   = null;
    Enumeration      e    = null;

    oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       e = oa.getValueComponents();
       if ( e.hasMoreElements() )
       {
          rv = ( ( BooleanValue )e.nextElement() ).getBooleanValue();

       }
    }


    return( rv );
 }

 /*****************************************************************************
 * getCEStringFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String getCEStringFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Identical to getStringFromAttribute, as is getCIStringFromAttribute; the case-exact and
    // case-ignore names share one implementation.
    return( getStringFromAttribute( nsObject, vStr ) );
 }


 /*****************************************************************************
 * getCEStringsFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String[] getCEStringsFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Identical to getStringsFromAttribute; no case handling is applied.
    return( getStringsFromAttribute( nsObject, vStr ) );
 }


 /*****************************************************************************
 * getCIStringFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String getCIStringFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    return( getStringFromAttribute( nsObject, vStr ) );
 }


 /*****************************************************************************
 * getCIStringsFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String[] getCIStringsFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    return( getStringsFromAttribute( nsObject, vStr ) );
 }


 /*****************************************************************************
 * getContainerDNFromOE()
 * Public method.
 ****************************************************************************/
 public static String getContainerDNFromOE
 (
    ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Returns the DN of df_OE's parent by walking down from the tree root through every name
    // component except the first. For components ['Driver1', 'DriverSet', 'Org'] it resolves 'Org'
    // from the root, then 'DriverSet' inside it, and returns that DN. A null entry or a non-NDS
    // namespace gives null.
    String            rv        = null;
    NamespaceSnapin   namespace = null;
    NDSNamespace      ndsNamespace  = null;
    String[]          dnArray   = null;
    ObjectEntry       df_ParentOE  = null;

    if ( null == df_OE )
     return( rv );

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof NDSNamespace ) )
       return( rv );

    ndsNamespace = ( NDSNamespace )namespace;
    dnArray = ndsNamespace.getNameComponents( df_OE );
    df_ParentOE = df_OE.getRoot();
    // A single-component name skips the loop and yields the DN of the root entry itself.
    for ( int c = dnArray.length - 1; c > 0; c-- )
       df_ParentOE = ndsNamespace.getObjectEntry( df_ParentOE, dnArray[c] );

    rv = getDNFromOE( df_ParentOE );

    return( rv );
 }


 /*****************************************************************************
 * getContainerOEFromOE()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry getContainerOEFromOE
 (
    ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Same walk as getContainerDNFromOE, but returns the parent entry. getEffectiveLogLevel uses
    // it to reach a driver's container.
    ObjectEntry       rv        = null;
    NamespaceSnapin   namespace = null;
    NDSNamespace      ndsNamespace  = null;
    String[]          dnArray   = null;

    if ( null == df_OE )
     return( rv );

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof NDSNamespace ) )
       return( rv );

    ndsNamespace = ( NDSNamespace )namespace;
    dnArray = ndsNamespace.getNameComponents( df_OE );
    rv = df_OE.getRoot();
    for ( int c = dnArray.length - 1; c > 0; c-- )
       rv = ndsNamespace.getObjectEntry( rv, dnArray[c] );

    return( rv );
 }


 /*****************************************************************************
 * getDirXMLObject()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry getDirXMLObject
 (
    ObjectEntry[]     df_OEArray,
    String            newObjectNameStr
 )
 {
    // Returns the entry whose name equals newObjectNameStr, ignoring case. The loop does not stop
    // at a match, so among duplicate names the last one wins. A null array returns null; a null
    // name with a non-empty array throws NullPointerException.
    int               count       = 0;
    ObjectEntry       rv          = null;

    count = ( null == df_OEArray ) ? 0 : df_OEArray.length;
    for ( int c = 0; c < count; c++ )
       if ( newObjectNameStr.equalsIgnoreCase( getNameFromOE( df_OEArray[c] ) ) )
          rv = df_OEArray[c];

    return( rv );
 }


 /*****************************************************************************
 * getDNArrayFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String[] getDNArrayFromAttribute
 (
    NSObject               nsObject,
    String                 vStr
 )
 {
    // Copies getDNVectorFromAttribute into an array. An absent attribute gives a zero-length
    // array, never null.
    String[]                rv  = null;
    Vector                  tempVector = null;
    int                     count = 0;

    tempVector = getDNVectorFromAttribute( nsObject, vStr );
    count = ( null == tempVector ) ? 0 : tempVector.size();
    rv = new String[count];
    for ( int c = 0; c < count; c++ )
       rv[c] = (( String )tempVector.elementAt( c ));

    return( rv );
 }


 /*****************************************************************************
 * getDNFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String getDNFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Reads the first value through getStringFromAttribute, so DN values must be StringValue
    // instances. A missing attribute gives null.
    return( getStringFromAttribute( nsObject, vStr ) );
 }


 /*****************************************************************************
 * getDNsFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String[] getDNsFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    return( getStringsFromAttribute( nsObject, vStr ) );
 }


 /*****************************************************************************
 * getDNFromOE()
 * Public method.
 ****************************************************************************/
 public static String getDNFromOE
 (
    ObjectEntry df_OE
 )
 {
    // Returns NDSNamespace.getUnrootedName. A null entry or a namespace that is not an
    // NDSNamespace gives null, which partitionDNsEqual treats differently from an empty DN.
    String            rv        = null;
    NamespaceSnapin   namespace = null;

    if ( null == df_OE )
       return( rv );

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof NDSNamespace ) )
       return( rv );

    rv = ( ( NDSNamespace )namespace ).getUnrootedName( df_OE );

    return( rv );
 }


 /*****************************************************************************
 * getDNVectorFromAttribute()
 * Public method.
 ****************************************************************************/
 public static Vector getDNVectorFromAttribute
 (
    NSObject               nsObject,
    String                 vStr
 )
 {
    // Collects every value as a new String in enumeration order; an absent attribute gives an
    // empty Vector. nsObject must not be null, and each value must be a StringValue.
    Vector                  rv = new Vector();
    Enumeration             e;
    ObjectAttribute         oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       for ( e = oa.getValueComponents(); e.hasMoreElements(); )
       {
          rv.addElement( new String( ( ( StringValue )e.nextElement() ).getValue() ) );
       }
       return( rv );
    }
    return( rv );
 }


 /*****************************************************************************
 * getDriverCacheLimitFromServer()
 * Public method.
 ****************************************************************************/
 public static Integer getDriverCacheLimitFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       NamespaceException,
       SPIException
 {
    // Asks the server at serverOE for driverOE's cache limit. The connection opens before the try
    // and closes in finally, so a failed query still disconnects, while a failed connect throws
    // before any disconnect. Several other server getters and setters below repeat this pattern.
    Integer   rv                  = null;
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       rv = new Integer( dirXMLConfig.m_dirXMLConfig.GetDriverCacheLimit( getDNFromOE( driverOE ) ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    return( rv );
 }


 /*****************************************************************************
 * getDriverIDFromServer()
 * Public method.
 ****************************************************************************/
 public static String getDriverIDFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       NamespaceException,
       SPIException
 {
    // Same connect, query and disconnect pattern, returning the driver ID the server reports for
    // driverOE's DN.
    String   rv                  = null;
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       rv = dirXMLConfig.m_dirXMLConfig.GetDriverID( getDNFromOE( driverOE ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    return( rv );
 }


 /*****************************************************************************
 * getDriverNamedPasswordsFromServer()
 * Public method.
 ****************************************************************************/
 public static NamedPassword[] getDriverNamedPasswordsFromServer
 (
   String name,
   ObjectEntry serverOE,
   ObjectEntry driverOE,
   NDSNamespace ndsNamespace
 )
    throws
       IOException,
       SPIException
 {
    // Delegates to CommonUtil.getListOfNamedPasswords with DNs from CommonUtil.getDNFromOE, not
    // this class's getDNFromOE, and opens no config connection here. The loop only traces each
    // returned entry. A null result is returned as is.
    NamedPassword[]      rv      = null;
    int                  count   = 0;

    rv = CommonUtil.getListOfNamedPasswords
    (
       name,
       CommonUtil.getDNFromOE( serverOE ),
       CommonUtil.getDNFromOE( driverOE ),
       ndsNamespace
    );
    count = ( null == rv ) ? 0 : rv.length;
    for ( int c = 0; c < count; c++ )
    {
       CommonUtil.debugPrint( new StringBuffer( "getDriverNamedPasswordFromServer:  name='" )
       .append( rv[c] )
       .append( "'" )
       .toString() );
    }

    return( rv );
 }


 /*****************************************************************************
 * getDriverStartOptionFromServer()
 * Public method.
 ****************************************************************************/
 public static Integer getDriverStartOptionFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       NamespaceException,
       SPIException
 {
    // Same pattern as getDriverCacheLimitFromServer, boxing the server's start option for
    // driverOE.
    Integer   rv                  = null;
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       rv = new Integer( dirXMLConfig.m_dirXMLConfig.GetDriverStartOption( getDNFromOE( driverOE ) ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    return( rv );
 }


 /*****************************************************************************
 * getDriverSetFromServer()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry getDriverSetFromServer
 (
    ObjectEntry serverOE
 )
    throws
       IOException,
       SPIException
 {
    // Reads the driver set DN the server reports, disconnects, then resolves the DN from
    // serverOE's tree root. An empty or missing DN gives null. Error -601 from the lookup, which
    // validateDriverSetOnServer handles as a missing driver set, also gives null. Other errors are
    // traced and rethrown.
    String                  dSetDNStr      = null;
    ObjectEntry             rv             = null;
    NDSNamespace            ndsNamespace   = null;
    CommonDirXMLConfigAccess
                            dirXMLConfig   = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dSetDNStr = dirXMLConfig.m_dirXMLConfig.GetDriverSetDN();
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
    if ( CommonUtil.hasString( dSetDNStr ) )
    {
        ndsNamespace = ( NDSNamespace )serverOE.getObjectType().getNamespace();

        try
        {
            rv = ndsNamespace.getObjectEntry
            (
               serverOE.getRoot(),
               dSetDNStr
            );
        }
        catch ( UniqueSPIException uniqueSPIException )
        {
            if ( -601 != uniqueSPIException.getErrorCode() )
            {
                CommonUtil.debugStackTrace( uniqueSPIException );
                throw uniqueSPIException;
            }
            rv = null;
        }
    }

    return( rv );
 }


 /*****************************************************************************
 * getDriverSetServers()
 * Public method.
 ****************************************************************************/
 public static Vector getDriverSetServers
 (
    ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Returns the DirXML-ServerList values as strings in stored order, or an empty Vector when the
    // attribute is missing. getNSOFromOE gives null for a null entry or a non-NDS namespace, and
    // getAttribute then throws NullPointerException.
    NDSObjectAttribute         propertyValue     = null;
    Vector                     rv             = new Vector();
    Enumeration                allValues      = null;
    String                     serverStr      = null;

    propertyValue = ( NDSObjectAttribute )getNSOFromOE( df_OE ).getAttribute
    (
       COMMON_ATTRIBUTE_DIRXML_SERVER_LIST
    );
    if ( null != propertyValue )
    {
       allValues = propertyValue.getValueComponents();
       while ( allValues.hasMoreElements() )
       {
          serverStr = new String( ( ( StringValue )allValues.nextElement() ).getValue() );
          rv.addElement( serverStr );
       }
    }

    return( rv );
 }


 /*****************************************************************************
 * getDriverSetServerObjects()
 * Public method.
 ****************************************************************************/
 public static CommonDSObject[] getDriverSetServerObjects( ObjectEntry df_OE )
    throws
       SPIException
 {
    // Pairs each server DN from getDriverSetServers with its entry, resolved from df_OE's tree
    // root, in a CommonDSObject whose first argument is null. An empty list returns null, not an
    // empty array. A lookup error propagates.
    Vector                     dSetServerV          = getDriverSetServers( df_OE );
    CommonDSObject[]           rvArray              = null;
    int                        count                = ( null == dSetServerV ) ? 0 : dSetServerV.size();
    ObjectEntry                oe                   = null;
    ObjectEntry                serverRootOE         = null;
    String                     dnStr                = null;
    NDSNamespace               ndsNamespace         = null;

    if ( 0 == count )
       return( rvArray );

    rvArray = new CommonDSObject[count];
    ndsNamespace = ( NDSNamespace )df_OE.getObjectType().getNamespace();
    serverRootOE = df_OE.getRoot();
    for ( int c = 0; c < count; c++ )
    {
       dnStr = ( String )dSetServerV.elementAt( c );
       oe = ndsNamespace.getObjectEntry( serverRootOE, dnStr );
       rvArray[c] = new CommonDSObject( null, dnStr, oe );
    }

    return( rvArray );
 }


 /*****************************************************************************
 * getDriverVersionFromServer()
 * Public method.
 ****************************************************************************/
 public static String getDriverVersionFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       NamespaceException,
       SPIException
 {
    // Same pattern as getDriverIDFromServer, for the driver version string.
    String   rv                  = null;
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       rv = dirXMLConfig.m_dirXMLConfig.GetDriverVersion( getDNFromOE( driverOE ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    return( rv );
 }



 /*****************************************************************************
 * getEffectiveLogLevel()
 * Public method.
 ****************************************************************************/
 public static int getEffectiveLogLevel
 (
    ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Returns a log level for df_OE. A DirXML-Driver, matched by exact class name ignoring case,
    // uses its DirXML-DriverTraceLevel. Any other class maps its own DirXML-LogEvents through
    // readLogEvents. logEventIDs only receives the event IDs as a side effect and is then dropped.
    Vector         logEventIDs       = new Vector( 50 );
    NSObject       container         = null;
    NDSNamespace   ndsNamespace      = null;
    NSObject       nso               = null;
    int            level_of_logging;

    ndsNamespace = ( NDSNamespace )df_OE.getNamespace();
    nso = ndsNamespace.getDetails( df_OE );
    if ( df_OE.getObjectType().getName().equalsIgnoreCase( COMMON_CLASS_DIRXML_DRIVER ) )
    {
       level_of_logging = CommonDSUtil.readLogLevel( nso );
       // Example: a driver without a trace level gets 6 from readLogLevel's default, so its
       // container's events decide. If they equal logLevel2Events the result is 2, and an empty
       // list gives 6 again.
       if ( level_of_logging == 6 )
       {
          //  use the log events of the containing object
          container = ndsNamespace.getDetails( CommonDSUtil.getContainerOEFromOE( df_OE ) );
          level_of_logging = CommonDSUtil.readLogEvents( container, logEventIDs );
       }
    }
    else
    {
       level_of_logging = CommonDSUtil.readLogEvents( nso, logEventIDs );
    }

    return( level_of_logging );
 }


 /*****************************************************************************
 * getIntegerFromAttribute()
 * Public method.
 ****************************************************************************/
 public static Integer getIntegerFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Returns the first value as an Integer via intValue, so values outside the int range wrap;
    // for example, 4294967297 becomes 1. An absent or empty attribute gives null. Values must be
    // LongValue.
    Integer          rv   = null;
    ObjectAttribute  oa   = null;
    Enumeration      e    = null;

    oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       e = oa.getValueComponents();
       if ( e.hasMoreElements() )
       {
          rv = new Integer( ( ( LongValue )e.nextElement() ).getLongValue().intValue() );
       }
    }

    return( rv );
 }


 /*****************************************************************************
 * getIntegersFromAttribute()
 * Public method.
 ****************************************************************************/
 public static Integer[] getIntegersFromAttribute
 (
    NSObject       nsObject,
    String         vStr
 )
 {
    // All values in order, with the same intValue conversion. An absent attribute gives a
    // zero-length array.
    ArrayList            tempAL = new ArrayList();
    Integer[]            rv   = null;
    ObjectAttribute      oa   = null;
    Enumeration          e    = null;

    oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       e = oa.getValueComponents();
       while ( e.hasMoreElements() )
       {
          tempAL.add
          (
             new Integer
             (
                ( ( LongValue )e.nextElement() ).getLongValue().intValue()
             )
          );
       }
    }
    rv = ( Integer[] )tempAL.toArray( new Integer[0] );

    return( rv );
 }


 /*****************************************************************************
 * getNameFromDNAttribute()
 * Public method.
 ****************************************************************************/
 public static String getNameFromDNAttribute
 (
    ObjectEntry    df_OE,
    String         vStr
 )
    throws
       SPIException
 {
    // Reads the first DN of vStr from df_OE's details and returns its leaf name through
    // getNameFromDN. An absent attribute gives an empty string, not null.
    String         rv       = null;
    String         dnStr    = getDNFromAttribute( getNSOFromOE( df_OE ), vStr );

    if ( null != dnStr )
       rv = getNameFromDN( dnStr, df_OE );
    else
       rv = new String();

    return( rv );
 }


 /*****************************************************************************
 * getNameFromDN()
 * Public method.
 ****************************************************************************/
 public static String getNameFromDN
 (
    String         dnStr,
    ObjectEntry df_OE
 )
 {
    // Resolves dnStr from df_OE's tree root and returns element 0 of its name components. Any
    // failure, including a null df_OE, returns dnStr unchanged, so a failed lookup and a name
    // equal to the whole DN look alike.
    String         rv       = dnStr;
    ObjectEntry    df_altOE = null;
    try
    {
        NDSNamespace   ndsNamespace  = getNDSNamespaceFromOE( df_OE );
        df_altOE = getOEFromDN( ndsNamespace, df_OE.getRoot(), dnStr );
        // Element 0 is the leaf name; getContainerDNFromOE relies on the same order when it skips
        // that element.
        rv = ndsNamespace.getNameComponents( df_altOE )[0];
    }
    catch ( Throwable t )
    {
        // Fall back to the DN itself
        rv = dnStr;
    }

    return( rv );
 }

 /*****************************************************************************
 * getNameFromOE()
 * Public method.
 ****************************************************************************/
 public static String getNameFromOE
 (
    ObjectEntry df_OE
 )
 {
    // Never returns null: a null entry or a null name gives an empty string. Callers such as
    // getDirXMLObject and findNewDirXMLObjects therefore compare names without null checks.
    String         rv = new String();

    if ( null != df_OE )
    {
        rv = df_OE.getName();
        if ( null == rv )
            rv = "";
    }

    return( rv );
 }


 /*****************************************************************************
 * getNameFromNSO()
 * Public method.
 ****************************************************************************/
 public static String getNameFromNSO
 (
    NSObject                nsObject
 )
 {
    // A null object gives an empty string, the same as getNameFromOE gives for a null entry.
    return( ( null == nsObject ) ? new String() : getNameFromOE( nsObject.getObjectEntry() ) );
 }


 /*****************************************************************************
 * getNamesFromOEs()
 * Public method.
 ****************************************************************************/
 public static String[] getNamesFromOEs
 (
    ObjectEntry[]     df_OEA
 )
 {
    // Maps each entry through getNameFromOE in order. Null or empty input gives a zero-length
    // array, and null elements give empty names.
    int               count = 0;
    String[]          rv    = null;

    count = ( null == df_OEA ) ? 0 : df_OEA.length;
    if ( 0 != count )
    {
       rv = new String[count];
       for ( int c = 0; c < count; c++ )
          rv[c] = getNameFromOE( df_OEA[c] );
    }
    else
    {
       rv = new String[0];
    }

    return( rv );
 }


 /*****************************************************************************
 * getNSOFromOE()
 * Public method.
 ****************************************************************************/
 public static NSObject getNSOFromOE
 (
    ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Passes no server, so the one-argument getDetails is used.
    return getNSOFromOE(df_OE, null);
 }

 /**
  * Returns the full details of df_OE, read from serverDO when one is given. A null entry or a
  * namespace that is not an NDSNamespace gives null. Lookup errors propagate as SPIException.
  */
 public static NSObject getNSOFromOE
 (
    ObjectEntry df_OE, ObjectEntry serverDO
 )
    throws
       SPIException
 {
    NSObject          rv         = null;
    NamespaceSnapin   namespace  = null;

    if ( null == df_OE )
       return( rv );

    namespace = df_OE.getObjectType().getNamespace();
    if ( null == namespace || !( namespace instanceof NDSNamespace ) )
       return( rv );

    if ( null == serverDO )
    {
        rv = ( ( NDSNamespace )namespace ).getDetails( df_OE );
    }
    else
    {
        rv = ( ( NDSNamespace )namespace ).getDetails( df_OE, serverDO );
    }

    return( rv );
 }


 /*****************************************************************************
 * getOAFromNSO()
 * Public method.
 ****************************************************************************/
 public static ObjectAttribute getOAFromNSO
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // A null object or an empty name gives null instead of an exception; createDirXMLRule,
    // removeAttribute and writeNSODNToNSOAttr use it that way.
    ObjectAttribute   rv       = null;

    if ( ( null != nsObject ) && CommonUtil.hasString( vStr ) )
       rv = nsObject.getAttribute( vStr );

    return( rv );
 }


 /*****************************************************************************
 * getOctetLists()
 * Public method.
 ****************************************************************************/
 public static Vector getOctetLists
 (
    NSObject       nsObject,
    String         attrStr
 )
    throws
       IOException,
       NamespaceException,
       SPIException
 {
    // Returns one inner Vector per value of attrStr, holding the getValue results of that value's
    // HexValue elements in order. A null object, an empty name or a missing attribute gives null
    // rather than an empty Vector. A null value list gives an empty inner Vector. Values must be
    // ValueList and their elements HexValue.
    NDSObjectAttribute         objAttr     = null;
    Enumeration                enumObjAttr = null;
    Vector                     rv         = null;
    ValueList                  valList     = null;
    Vector                     vl_Data     = null;
    int                        count       = 0;
    HexValue                   hexValue    = null;

    if ( ( null == nsObject ) || ( !CommonUtil.hasString( attrStr ) ) )
       return( rv );

    objAttr = ( NDSObjectAttribute )nsObject.getAttribute( attrStr );
    if ( null == objAttr )
       return( rv );

    rv = new Vector();
    for ( enumObjAttr = objAttr.getValueComponents(); enumObjAttr.hasMoreElements(); )
    {
       valList = ( ValueList )enumObjAttr.nextElement();

       count = ( null == valList ) ? 0 : valList.getComponentCount();
       vl_Data = new Vector();
       for ( int c = 0; c < count; c++ )
       {
          hexValue = ( HexValue )valList.getElementAt( c );
          vl_Data.addElement( hexValue.getValue() );
       }
       rv.addElement( vl_Data );
    }

    return( rv );
 }


 /*****************************************************************************
 * getOEFromDN()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry getOEFromDN
 (
    NDSNamespace   namespace,
    ObjectEntry    df_OE,
    String         dn
 )
    throws
       SPIException
 {
    // Resolves dn relative to df_OE, or through the two-argument form when df_OE is null. A null
    // namespace or an empty dn gives null. Errors from getObjectEntry propagate; callers such as
    // assignPasswordPolicyToDriverSet and createOU catch them and treat them as absence.
    ObjectEntry          rv = null;

    if ( null == df_OE )
       return( getOEFromDN( namespace, dn ) );

    if ( null != namespace && CommonUtil.hasString( dn ) )
    {
       CommonUtil.debugPrint( "getOEFromDN:  Resolving " + "with provided rootOE." );
       rv = namespace.getObjectEntry( df_OE, dn );
    }

    return( rv );
 }

 public static ObjectEntry getOEFromDN
 (
    NDSNamespace   namespace,
    String         dn
 )
    throws
       SPIException
 {
    ObjectEntry          rv = null;

    if ( null != namespace && CommonUtil.hasString( dn ) )
    {
       // A DN containing "/" is resolved from the root of the namespace's single initial object
       if ( dn.indexOf( "/" ) != -1 )
       {
          NDSNamespaceImpl           namespaceImpl  = null;
          ObjectEntry[]              rootOEArray    = null;
          int                        rootOECount    = 0;

          // Cast to NDSNamespaceImpl, so a '/' DN with any other NDSNamespace implementation
          // throws ClassCastException.
          namespaceImpl = ( NDSNamespaceImpl )namespace;
          rootOEArray = namespaceImpl.getInitialObjectEntries();
          rootOECount = ( null == rootOEArray ) ? 0 : rootOEArray.length;
          // With zero or several initial entries, the '/' form gets no special handling and falls
          // through to namespace.getObjectEntry(dn).
          if ( 1 == rootOECount )
          {
             CommonUtil.debugPrint( "getOEFromDN:  Using initial object " +
             "from NDSNamespace to get a rootOE." );

             // Calls the three-argument form with a non-null root, so the recursion goes only one
             // level deep.
             rv = getOEFromDN
             (
                namespace,
                ( rootOEArray[0].getRoot() ),
                dn
             );

             rootOEArray = null;
             return( rv );
          }
       }

       CommonUtil.debugPrint( "getOEFromDN:  Resolving " + "without a rootOE." );
       rv = namespace.getObjectEntry( dn );
   }

   return( rv );
}


 /*****************************************************************************
 * getNDSPartitionServiceFromOE()
 * Public method.
 ****************************************************************************/
 public static NDSPartitionService getNDSPartitionServiceFromOE
 (
    final ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Null for a null entry or a non-NDS namespace. findNearestPartition and getReplicasFromOE
    // test for that null rather than expecting an exception.
    NDSNamespace         ndsNamespace = null;
    NDSPartitionService  ndsPS        = null;

    if ( null == df_OE )
       return( ndsPS );

    ndsNamespace = getNDSNamespaceFromOE( df_OE );
    if ( null == ndsNamespace )
       return( ndsPS );

   ndsPS = ( NDSPartitionService )ndsNamespace.getPartitionService( df_OE );

   return( ndsPS );
}



 /*****************************************************************************
 * getNDSPartitionInfoFromNDSPS()
 * Public method.
 ****************************************************************************/
 public static NDSPartitionInfo getNDSPartitionInfoFromNDSPS
 (
    final NDSPartitionService     ndsPS,
    final ObjectEntry             df_OE
 )
    throws
       SPIException
 {
    // Null when either argument is null; otherwise whatever getPartitionInfo returns.
    NDSPartitionInfo           partitionInfo = null;

    if ( ( null != ndsPS ) && ( null != df_OE ) )
    {
       partitionInfo = ndsPS.getPartitionInfo( df_OE );
    }

   return( partitionInfo );
}



 /*****************************************************************************
 * getNDSNamespaceFromOE()
 * Public method.
 ****************************************************************************/
 public static NDSNamespace getNDSNamespaceFromOE
 (
    ObjectEntry df_OE
 )
 {
    // Null-tolerant cast with no directory call: a null entry or a namespace that is not an
    // NDSNamespace gives null.
    NDSNamespace      rv       = null;
    NamespaceSnapin   namespace = null;

    if ( null == df_OE )
         return( rv );

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof NDSNamespace ) )
       return( rv );

    rv = ( NDSNamespace )namespace;

    return( rv );
 }


 /*****************************************************************************
 * getPathArrayFromAttribute()
 * Public method.
 ****************************************************************************/
 public static CommonDSPath[] getPathArrayFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Converts each value, a ValueList, through its PathFacade into a CommonDSPath of type, volume
    // and path, in order. An absent attribute gives a zero-length array. nsObject must not be
    // null.
    Vector             tempV      = new Vector();
    CommonDSPath[]     rv         = null;
    ObjectAttribute    oa         = null;
    Enumeration        e          = null;
    PathFacade         pathFacade = null;
    int                count      = 0;

    oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       e = oa.getValueComponents();
       while ( e.hasMoreElements() )
       {
          pathFacade = ( PathFacade )( ( ValueList )e.nextElement() ).createFacade();
          tempV.addElement
          (
             new CommonDSPath( pathFacade.getType(), pathFacade.getVolume(), pathFacade.getPath() )
          );
       }
    }
    count = tempV.size();
    rv = new CommonDSPath[count];
    for ( int c = 0; c < count; c++ )
       rv[c] = ( CommonDSPath )tempV.elementAt( c );

    return( rv );
 }


 /*****************************************************************************
 * getParentClassFromNSO()
 * Public method.
 ****************************************************************************/
 public static String getParentClassFromNSO
 (
    NSObject     obi
 )
 {
    // Returns the parent's class name. A null object or entry gives null, while an entry whose
    // getParent returns null throws NullPointerException.
    String         rv = null;
    ObjectEntry    obe = null;

    if ( null == obi )
       return( rv );

    obe = obi.getObjectEntry();
    if ( null == obe )
       return( rv );

    rv = obe.getParent().getObjectType().getName();

    return( rv );
 }


 /*****************************************************************************
 * getParentDNFromNSO()
 * Public method.
 ****************************************************************************/
 public static String getParentDNFromNSO
 (
    NSObject       obi
 )
 {
    // A null parent gives null through getDNFromOE.
    String            rv = null;
    ObjectEntry       obe = null;

    if ( null == obi )
       return( rv );

    obe = obi.getObjectEntry();
    if ( null == obe )
       return( rv );

    rv = getDNFromOE( obe.getParent() );

    return( rv );
 }


 /*****************************************************************************
 * getParentNameFromNSO()
 * Public method.
 ****************************************************************************/
 public static String getParentNameFromNSO
 (
    NSObject     obi
 )
 {
    // A null parent gives an empty string through getNameFromOE.
    String         rv = null;
    ObjectEntry    obe = null;

    if ( null == obi )
       return( rv );

    obe = obi.getObjectEntry();
    if ( null == obe )
       return( rv );

    rv = getNameFromOE( obe.getParent() );

    return( rv );
 }


 /*****************************************************************************
 * getParentNSOFromNSO()
 * Public method.
 ****************************************************************************/
 public static NSObject getParentNSOFromNSO
 (
    NSObject     obi
 )
    throws
       SPIException
 {
    // Returns the parent's full details; writeNSODNToParentAttr uses it as the write target. A
    // null at any step gives null.
    NSObject          rv = null;
    ObjectEntry       obe = null;
    NDSNamespace      ndsNamespace = null;

    if ( null == obi )
       return( rv );

    obe = getParentOEFromNSO( obi );
    if ( null == obe )
       return( rv );

    ndsNamespace = getNDSNamespaceFromOE( obe );
    if ( null == ndsNamespace )
       return( rv );

    rv = ndsNamespace.getDetails( obe );

    return( rv );
 }


 /*****************************************************************************
 * getParentOEFromNSO()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry getParentOEFromNSO
 (
    NSObject obi
 )
 {
    // Null for a null object, a null entry, or an entry with no parent.
    ObjectEntry rv = null;

    if ( null == obi )
       return( rv );

    rv = obi.getObjectEntry();
    if ( null == rv )
       return( rv );

    rv = rv.getParent();

    return( rv );
 }


 /*****************************************************************************
 * getReplicasFromOE()
 * getReplicasFromNDSPartitionService()
 * Public method.
 ****************************************************************************/
 public static Replica[] getReplicasFromOE
 (
    final ObjectEntry df_OE
 )
    throws
       SPIException
 {
    // Lists the replicas stored on the server df_OE through getServerPartitionList. Without a
    // partition service an empty array is returned.
    Replica[]                  rvArray  = null;
    NDSPartitionService        ndsPS    = null;


    ndsPS = getNDSPartitionServiceFromOE( df_OE );
    if ( null == ndsPS )
    {
        return( new Replica[0] );
    }

    rvArray = getReplicasFromNDSPartitionService( df_OE, ndsPS );

    return( rvArray );
 }

 /**
  * Null arguments give an empty array. Otherwise the service's array is returned as is, possibly
  * null, which getReplicaFromServer tests for.
  */
 public static Replica[] getReplicasFromNDSPartitionService
 (
    final ObjectEntry df_OE,
    final NDSPartitionService ndsPS
 )
    throws
       SPIException
 {
    Replica[]                  rvArray  = null;

    if ( ( null != df_OE ) && ( null != ndsPS ) )
    {
        rvArray = ndsPS.getServerPartitionList( df_OE );
    }
    else
    {
        rvArray = new Replica[0];
    }

    return( rvArray );
 }

 /*****************************************************************************
 * getReplicaFromServer()
 * Public method.
 ****************************************************************************/
 public static Replica getReplicaFromServer(
    final ObjectEntry df_PartitionRoot,
    final ObjectEntry df_ServerContext
 )
    throws
       SPIException
 {
    // Finds, among the replicas stored on df_ServerContext, the one whose partition DN equals
    // df_PartitionRoot's. The comparison uses partitionDNsEqual, which reads empty DNs as '[Root]'
    // and ignores case. Returns null when the server holds no such replica.
    Replica                       rv                      = null;
    String                        partitionRootDNStr      = null;
    String                        replicaRootDNStr        = null;
    Replica[]                     replicas                = null;

    partitionRootDNStr = getDNFromOE( df_PartitionRoot );
    replicas = getReplicasFromNDSPartitionService
    (
       df_ServerContext,
       getNDSPartitionServiceFromOE( df_ServerContext )
    );

    if ( null == replicas )
       return( rv );

    for ( int c = 0, length = replicas.length; c < length; c++ )
    {
       replicaRootDNStr = getDNFromOE( replicas[c].getPartition() );
       if ( partitionDNsEqual( partitionRootDNStr, replicaRootDNStr ) )
       {
          rv = replicas[c];
          break;
       }
    }

    return( rv );
 }


 /*****************************************************************************
 * getPolicyReferences()
 * Public method.
 ****************************************************************************/
 public static ArrayList getPolicyReferences
 (
    final NDSNamespace ndsNamespace,
    final String policyDN,
    final ObjectEntry rootOE
 )
    throws
       NamespaceException,
       SnapinException,
       SPIException
 {
    // Resolves policyDN with no root. If that yields null, the next overload throws
    // NullPointerException.
    ObjectEntry policyOE = null;

    policyOE = getOEFromDN( ndsNamespace, policyDN );

    return( getPolicyReferences( ndsNamespace, policyOE, rootOE ) );
 }

 /**
  * Collects PolicyReference entries for policyOE below rootOE. A DirXML-DriverSet root is scanned
  * by getPolicyReferences_Impl; any other container is searched recursively through its children,
  * so driver sets at any depth are found. Each child is passed in as a new root, and a child that
  * is not a container throws the -641 exception, which ends the whole search.
  */
 public static ArrayList getPolicyReferences
 (
    final NDSNamespace ndsNamespace,
    final ObjectEntry policyOE,
    final ObjectEntry rootOE
 )
    throws
       NamespaceException,
       SnapinException,
       SPIException
 {
    ArrayList                  tempAL   = null;
    String                     rc       = null;
    ObjectEntryEnumeration     e        = null;
    NamespaceSnapin            sub      = null;

    if ( ( null == ndsNamespace ) || ( null == policyOE ) || ( null == rootOE ) )
    {
       CommonUtil.debugPrint( "getPolicyReferences( 2 of 4 ):  " +
          "Null Parameter.");
       // Null arguments are reported by a debug trace followed by a NullPointerException.
       throw new NullPointerException();
    }

    if ( !rootOE.getObjectType().isContainer() )
    {
       CommonUtil.debugPrint( "getPolicyReferences( 2 of 4 ):  " +
          "rootOE is Not a Container.");
       // newException on the shared m_uniqueSPIException builds a UniqueSPIException with code
       // -641 and this message.
       throw ( m_uniqueSPIException.newException( -641,
                                 "getPolicyReferences( 2 of 4 ):  " +
       "rootOE is Not a Container." ));
    }

    tempAL = new ArrayList();

    rc = rootOE.getObjectType().getName();
    if ( CommonUtil.hasString( rc ) && rc.equalsIgnoreCase( COMMON_CLASS_DIRXML_DRIVER_SET ) )
    {
       getPolicyReferences_Impl
       (
          tempAL,
          ndsNamespace,
          policyOE,
          rootOE
       );
    }
    else
    {
       sub = rootOE.getObjectType().getNamespace();
       e = sub.getChildren( rootOE, null );
       if ( null != e )
       {
          ArrayList         localAL  = null;

          while ( e.hasMoreElements() )
          {
             localAL = getPolicyReferences
             (
                ndsNamespace,
                policyOE,
                e.next()
             );
             // Moves the child's results into tempAL from last to first, so each child's
             // references arrive in reverse order and localAL is emptied.
             for ( int c = ( ( null == localAL ) ? 0 : localAL.size() ) - 1; c >= 0; c-- )
             {
                tempAL.add( localAL.get( c ) );
                localAL.remove( c );
             }
             localAL = null;
          }
          e = null;
       }
    }

    return( tempAL );
 }


 /*****************************************************************************
 * getPolicyReferences()
 * Public method.
 ****************************************************************************/
 public static ArrayList getPolicyReferences
 (
    final NDSNamespace ndsNamespace,
    final String policyDN
 )
    throws
       NamespaceException,
       SnapinException,
       SPIException
 {
    // Resolves policyDN with no root, then searches the driver set that holds the policy.
    ObjectEntry policyOE = null;

    policyOE = getOEFromDN( ndsNamespace, policyDN );

    return( getPolicyReferences( ndsNamespace, policyOE ) );
 }

 /**
  * Searches only the driver set containing policyOE, found by CommonUtil.getDriverSetFromOE.
  * getPolicyReferences_Impl throws NullPointerException if that driver set is null, and a -641
  * exception if the entry is not a DirXML-DriverSet.
  */
 public static ArrayList getPolicyReferences
 (
    final NDSNamespace ndsNamespace,
    final ObjectEntry policyOE
 )
    throws
       NamespaceException,
       SnapinException,
       SPIException
 {
    ArrayList         tempAL    = null;

    tempAL = new ArrayList();

    getPolicyReferences_Impl
    (
       tempAL,
       ndsNamespace,
       policyOE,
       CommonUtil.getDriverSetFromOE( policyOE )
    );

    return( tempAL );
 }


 /*****************************************************************************
 * getShimAuthIdFromServer()
 * Public method.
 ****************************************************************************/
 public static String getShimAuthIdFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       NamespaceException,
       SPIException
 {
    // Same pattern as getDriverIDFromServer, returning the shim authentication ID the server holds
    // for driverOE.
    String   rv                  = null;
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       rv = dirXMLConfig.m_dirXMLConfig.GetShimAuthID( getDNFromOE( driverOE ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    return( rv );
 }


 /*****************************************************************************
 * getShimAuthServerFromServer()
 * Public method.
 ****************************************************************************/
 public static String getShimAuthServerFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       NamespaceException,
       SPIException
 {
    // Same pattern, returning the shim authentication server name for driverOE.
    String   rv                  = null;
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       rv = dirXMLConfig.m_dirXMLConfig.GetShimAuthServer( getDNFromOE( driverOE ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    return( rv );
 }


 /*****************************************************************************
 * getShimConfigInfoFromServer()
 * Public method.
 ****************************************************************************/
 public static CommonXMLUtil.XMLParseResults getShimConfigInfoFromServer
 (
    ObjectEntry serverOE,
    ObjectEntry driverOE
 )
    throws
       IOException,
       NamespaceException,
       SPIException
 {
    // Fetches the raw configuration bytes, disconnects, and only then parses them with
    // CommonXMLUtil.parseXMLDocument, so the connection is not held during parsing. Null or empty
    // bytes, per CommonUtil.hasBytes, give an XMLParseResults with a null document and no parse.
    CommonXMLUtil.XMLParseResults rv = null;
    CommonDirXMLConfigAccess      dirXMLConfig    = null;
    byte[]                        toTest   = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       toTest = dirXMLConfig.m_dirXMLConfig.GetShimConfigInfo( getDNFromOE( driverOE ) );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;

    if ( CommonUtil.hasBytes( toTest ) )
       rv = CommonXMLUtil.parseXMLDocument( toTest );
    else
       rv = new CommonXMLUtil.XMLParseResults( ( Document )null );

    return( rv );
 }


 /*****************************************************************************
 * getStreamFromAttribute()
 * Public method.
 ****************************************************************************/
 public static byte[] getStreamFromAttribute
 (
    final NSObject      nsObject,
    final String        aName
 )
       throws
         IOException,
          SPIException
    {
       // Returns the whole stream value through readStreamAttr, or null when aName is absent.
       NDSObjectAttribute oa = null;

       byte[]             rv = null;

       oa = ( NDSObjectAttribute ) nsObject.getAttribute( aName );
       if ( null != oa )
       {
          rv = readStreamAttr( oa );
       }

       return( rv );
    }


 /*****************************************************************************
 * getStringFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String getStringFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // Returns the first value as a new String, or null for an absent or valueless attribute. The
    // enumeration order decides which value of a multi-valued attribute counts as first. Values
    // must be StringValue.
    String             rv   = null;
    ObjectAttribute    oa   = null;
    Enumeration        e    = null;

    oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       e = oa.getValueComponents();
       if ( e.hasMoreElements() )
       {
          rv = new String( ( ( StringValue )e.nextElement() ).getValue() );
       }
    }

    return( rv );
 }


 /*****************************************************************************
 * getStringsFromAttribute()
 * Public method.
 ****************************************************************************/
 public static String[] getStringsFromAttribute
 (
    NSObject      nsObject,
    String        vStr
 )
 {
    // All values as new Strings in order. An absent attribute gives a zero-length array.
    String[]                rv   = null;
    ArrayList               tempAL = new ArrayList();
    ObjectAttribute   oa   = null;
    Enumeration             e    = null;

    oa = nsObject.getAttribute( vStr );
    if ( null != oa )
    {
       e = oa.getValueComponents();
       while ( e.hasMoreElements() )
       {
          tempAL.add( new String( ( ( StringValue )e.nextElement() ).getValue() ) );
       }
    }
    rv = ( String[] )tempAL.toArray( new String[0] );

    return( rv );
 }


 /*****************************************************************************
 * getTimeStamp()
 * Public method.
 ****************************************************************************/
 public static CommonTimeStamp getTimeStamp
 (
    NSObject       nsObject,
    String         attrStr
 )
 {
    // Builds a CommonTimeStamp from the seconds, replica and event of the first value's
    // TimeStampFacade. A null object, an empty name, a missing attribute, or any error while
    // reading, such as a value of another type, gives null.
    CommonTimeStamp         rv      = null;
    NDSObjectAttribute      objAttr = null;
    Enumeration             enumObjAttr = null;
    TimeStampFacade         tsFacade = null;
    ValueList               valList = null;

    try
    {
       if ( ( null == nsObject ) || ( !CommonUtil.hasString( attrStr ) ) )
          return( rv );

       objAttr = ( NDSObjectAttribute )nsObject.getAttribute( attrStr );
       if ( null == objAttr )
          return( rv );

       for ( enumObjAttr = objAttr.getValueComponents(); enumObjAttr.hasMoreElements(); )
       {
          valList = ( ValueList )enumObjAttr.nextElement();
          tsFacade = ( TimeStampFacade )valList.createFacade();
          rv = new CommonTimeStamp
          (
             tsFacade.getSeconds(),
             tsFacade.getReplica(),
             tsFacade.getEvent()
          );
          break; // Only the first value is of interest
       }
    }
    catch ( Throwable t )
    {
       rv = null;
    }

    return( rv );
 }


 /*****************************************************************************
 * getTypedOEFromDN()
 * Public method.
 ****************************************************************************/
 public static ObjectEntry getTypedOEFromDN
 (
    NDSNamespace   namespace,
    ObjectEntry    df_OE,
    String         dnStr,
    String         objectClassStr
 )
 {
    // Resolves dnStr under df_OE and returns it only when DirUtils.isOfType accepts it for
    // objectClassStr. A wrong class, an empty DN or any exception gives null.
    ObjectEntry                rv       = null;
    ObjectEntry                df_TempOE   = null;

    try
    {
       df_TempOE = null;

       if ( !CommonUtil.hasString( dnStr ) )
       {
          return( rv );
       }

       df_TempOE = namespace.getObjectEntry
       (
          df_OE,
          dnStr
       );

       if ( DirUtils.isOfType( df_TempOE.getObjectType(), objectClassStr, true ) )
       {
          rv = df_TempOE;
       }
    }
    catch ( Throwable t )
    {
       rv = null;
    }

    df_TempOE = null;

    return( rv );
 }


 /*****************************************************************************
 * getXMLFromAttribute()
 * Public method.
 ****************************************************************************/
 public static CommonXMLUtil.XMLParseResults getXMLFromAttribute
    (
       final NSObject    nsObject,
       final String         aName
    )
       throws IOException,
              SPIException
    {
       // Reads the whole stream and parses it. A missing attribute yields an XMLParseResults with
       // a null document, which containsRuleOfType tests for. I/O and SPI errors from reading
       // propagate.
       CommonXMLUtil.XMLParseResults rv = null;
       NDSObjectAttribute      oa = null;

       oa = ( NDSObjectAttribute )nsObject.getAttribute( aName );
       if ( null != oa )
       {
          rv = CommonXMLUtil.parseXMLDocument( readStreamAttr( oa ) );
       }
       else
       {
          rv = new CommonXMLUtil.XMLParseResults( ( Document )null );
       }

       return( rv );
    }


 /*****************************************************************************
 * isClassDefinedInSchema()
 * Public method.
 ****************************************************************************/
 public static boolean isClassDefinedInSchema
    (
       NDSNamespace namespace,
       ObjectEntry  oe,
       String       className
    )
    {
       // True when the schema seen from oe defines className. Any Throwable, such as one caused by
       // a null namespace, is swallowed and reported as false, so a missing class and a failed
       // lookup look alike.
       boolean              rv = false;

       try
       {
       if ( namespace.getSchemaDefinition( oe ).getClassDefinition(className) != null )
       {
               rv = true;
       }
       }
       catch (Throwable t) {}


       return rv;
    }


 /*****************************************************************************
 * isAttributeDefinedInSchema()
 * Public method.
 ****************************************************************************/
 public static boolean isAttributeDefinedInSchema
    (
       NDSNamespace namespace,
       ObjectEntry oe,
       String      attributeName
    )
    {
       // Same contract as isClassDefinedInSchema, for an attribute name.
       boolean              rv = false;

       try
       {
          if ( namespace.getSchemaDefinition( oe ).getAttributeDefinition(attributeName) != null )
          {
               rv = true;
          }
       }
       catch (Throwable t)
    {
       rv = false;
    }
       return rv;
    }


 /*****************************************************************************
 * isAuxClassDefined()
 * Public method.
 ****************************************************************************/
 public static boolean isAuxClassDefined
    (
       NSObject   nsObject,
       String     auxClassName
    )
    {
       // Scans all class definitions of nsObject using case-sensitive equals, so a name that
       // differs only in case is treated as absent. A null array from getClassDefinitions would
       // throw.
       boolean                    rv = false;
       ClassDefinition[]   defs = nsObject.getClassDefinitions();
       for ( int i=0;i<defs.length;i++ )
       {
          if ( defs[i].getName().equals( auxClassName ) )
          {
             rv = true;
             break;
          }
       }
       return rv;
    }


 /*****************************************************************************
 * isConfigurationRemote()
 * Public method.
 ****************************************************************************/
 public static boolean isConfigurationRemote( Element e )
    {
       // True only when the element's type attribute is 'java-module' and its name attribute
       // equals COMMON_REMOTE_JAVA_MODULE, both ignoring case. The results of the _NonNull getters
       // are compared without null checks.
       String                     nameStr     = null;
       String                     typeStr     = null;

       nameStr = CommonXMLUtil.getAttributeValue_NonNull( e, "name" );
       typeStr = CommonXMLUtil.getAttributeValue_NonNull( e, "type" );

       return( ( typeStr.equalsIgnoreCase( "java-module" ) ) &&
               ( nameStr.equalsIgnoreCase( COMMON_REMOTE_JAVA_MODULE ) ) );
    }

 /*****************************************************************************
 * isOEDirXMLServer()
 * Public method.
 ****************************************************************************/
 public static boolean isOEDirXMLServer( ObjectEntry df_OE )
 {
    // Any entry passing isOfType for 'NCP Server' counts; isOEValidDirXMLServer adds the revision
    // check.
    return( isOEOfClass( df_OE, COMMON_CLASS_NCP_SERVER ) );
 }


 /*****************************************************************************
 * isOEOfClass()
 * Public method.
 ****************************************************************************/
 public static boolean isOEOfClass
 (
    ObjectEntry    df_OE,
    String         classNameStr
 )
 {
    // A null entry or an empty class name gives false instead of an exception.
    boolean        rv = false;

    if ( ( null != df_OE ) && CommonUtil.hasString( classNameStr ) )
       rv = DirUtils.isOfType( df_OE.getObjectType(), classNameStr, true );

    return( rv );
 }


 /*****************************************************************************
 * isOEReadOnly()
 * Public method.
 ****************************************************************************/
 public static boolean isOEReadOnly( ObjectEntry df_OE )
    throws
       SPIException
 {
    // Fetches the effective rights of the session's authenticated identity on df_OE and reports
    // read-only when hasWriteRights is false. df_OE must not be null.
    boolean           rv       = false;
    NDSObjectRights   rights   = null;
    NDSNamespace      ndsNamespace = null;

    ndsNamespace = ( NDSNamespace )df_OE.getObjectType().getNamespace();
    rights = ( NDSObjectRights )ndsNamespace.getObjectEffectiveRights
    (
       df_OE,
       ndsNamespace.getAuthenticatedIdentity( df_OE )
    );
    rv = !rights.hasWriteRights();

    return( rv );
 }


 /*****************************************************************************
 * isOEValidDirXMLServer()
 * Public method.
 ****************************************************************************/
 public static boolean isOEValidDirXMLServer( final ObjectEntry df_OE )
    throws
       SPIException
 {
    // True only for an NCP Server whose DS Revision exists and is at least 8400. A revision of
    // 8399 gives false, 8400 or higher gives true, and a missing value gives false.
    boolean      rv       = false;
    Integer      iValue   = null;

    if ( isOEDirXMLServer( df_OE ) )
    {
       iValue = getIntegerFromAttribute
       (
          getNSOFromOE( df_OE ),
          COMMON_ATTRIBUTE_DS_REVISION
       );
       if ( null != iValue )
       {
          rv = true;

          if ( COMMON_SERVER_MIN_DS_REVISION > iValue.intValue() )
          {
             rv = false;
          }
       }
    }

    return( rv );
 }

 /**
  * True when df_OE's details carry nspmPasswordPolicyDN, whatever its value. A getDetails error
  * counts as false, but a null df_OE throws at getNamespace before the try.
  */
 public static boolean isPasswordPolicyAssigned( ObjectEntry df_OE )
 {
    boolean      rv       = false;
    NSObject     policyObject = null;
    NDSNamespace ndsNamespace = null;

    ndsNamespace = ( NDSNamespace )df_OE.getNamespace();

    try
    {
        policyObject = ndsNamespace.getDetails( df_OE );
    }
    catch ( Exception ex )
    {
        // Ignore, will return missing
    }

    if ( policyObject == null )
    {
        return( rv );
    }

    if ( policyObject.getAttribute( COMMON_ATTRIBUTE_PASSWORD_POLICY_DN ) != null )
        rv = true;

    return( rv );
 }

 /*****************************************************************************
 * isPolicyCyclic()
 * Public method.
 ****************************************************************************/
 public static boolean isPolicyCyclic
 (
    final NSObject nsObject,
    ObjectEntry df_OE,
    String newTargetDNStr
 )
    throws
       SPIException
 {
    // Follows DirXML-NextTransformation links starting from nsObject and reports whether a DN
    // repeats, with newTargetDNStr counted as already visited. For target B, with nsObject linking
    // to C and C linking to B, the visited list grows to [B], then [B, C], then B repeats and true
    // is returned. An empty link or an unresolved DN ends the walk with false. An empty target
    // returns false at once.
    boolean                    rv                   = false;
    NSObject                   targetNSO            = nsObject;
    ArrayList                  tempAL               = new ArrayList();
    int                        count                = 0;

    if ( !CommonUtil.hasString( newTargetDNStr ) )
    {
       return( rv );
    }

    while ( true )
    {
       // The inner break leaves only the for loop; rv then ends the while loop.
       count = tempAL.size();
       for ( int c = 0; c < count; c++ )
          if ( newTargetDNStr.equalsIgnoreCase( ( String )tempAL.get( c ) ) )
          {
          rv = true;
          break;
       }
       if ( rv )
       {
          break;
       }

       tempAL.add( newTargetDNStr );

       newTargetDNStr = getDNFromAttribute
       (
          targetNSO,
          COMMON_ATTRIBUTE_DIRXML_NEXT_TRANSFORMATION
       );
       if ( CommonUtil.hasString( newTargetDNStr ) )
       {
          // Resolved without a root, in the namespace of the entry visited last; the first step
          // uses the df_OE argument.
          df_OE = getOEFromDN
          (
             getNDSNamespaceFromOE( df_OE ),
             newTargetDNStr
          );
          targetNSO = getNSOFromOE( df_OE );
       }
       else
       {
          df_OE = null;
          targetNSO = null;
       }
       if ( null == df_OE )
       {
          break;
       }
    }

    return( rv );
 }

 /*****************************************************************************
 * isServerUpQuickCheck()
 * Public method.
 ****************************************************************************/
 public static boolean isServerUpQuickCheck( final ObjectEntry df_OE )
    throws
       SPIException
 {
    // True only when the server entry's 'Status' attribute has 2 as its first value. Absence or
    // any other value gives false. Only the details are read, with no retry.
    boolean               rv       = false;
    Integer               iValue   = null;

    iValue = getIntegerFromAttribute
    (
       getNSOFromOE( df_OE ),
       "Status"
    );
    if ( ( null != iValue ) && ( iValue.intValue() == 2 ) )
    {
       rv = true;
    }

    return( rv );
 }


 /*****************************************************************************
 * makeExclusion()
 * Public method.
 ****************************************************************************/
 public static void makeExclusion
 (
    final NDSNamespace   ndsNamespace,
    final ObjectEntry             df_OE,
    final String         volume
 )
    throws
       SPIException,
       NamespaceException,
       SnapinVetoException
 {
    // Makes sure df_OE's DirXML-Associations has a value of type 0 for volume. A value whose
    // volume matches, ignoring case, is replaced by one with type 0 and the same volume and path.
    // Otherwise a value with type 0, this volume and an empty path is added. A missing attribute
    // is built from the schema and attached, then the object is updated.
    NSObject               nsObject             = null;
    NDSObjectAttribute  objAttr              = null;
    boolean                    newAttr              = false;
    NDSAttributeDefinition
                               attrDef              = null;
    PathFacade                 pathFacade           = null;
    ValueList                  valList              = null;
    Enumeration                enumObjAttr          = null;
    boolean                    found                = false;

    nsObject = ndsNamespace.getDetails( df_OE );

    objAttr = ( NDSObjectAttribute )nsObject.getAttribute
    (
       COMMON_ATTRIBUTE_DIRXML_ASSOCIATIONS
    );
    if ( null == objAttr )
    {
       attrDef =( NDSAttributeDefinition )ndsNamespace.getAttributeDefinition
       (
          df_OE,
          COMMON_ATTRIBUTE_DIRXML_ASSOCIATIONS
       );
       objAttr = new NDSObjectAttribute( attrDef );
       newAttr = true;
    }

    if ( null != objAttr )
    {
       pathFacade = null;
       valList = null;
       found = false;
       // !found stops the loop at the first match, leaving valList and pathFacade on that value
       // for the replacement.
       for ( enumObjAttr = objAttr.getValueComponents(); enumObjAttr.hasMoreElements() && !found; )
       {
          valList = ( ValueList )enumObjAttr.nextElement();
          pathFacade = ( PathFacade )valList.createFacade();
          if ( pathFacade.getVolume().equalsIgnoreCase( volume ) )
          {
             found = true;
          }
       }
       if ( found )
       {
          objAttr.replaceComponent
         (
             valList,
             PathFacade.createValueList
            (
             0L,
             pathFacade.getVolume(),
             pathFacade.getPath()
            )
         );
       }
       else
       {
          objAttr.addComponent
         (
             PathFacade.createValueList
            (
             0L,
             volume,
             new String()
            )
         );
       }
    }

    if ( newAttr )
       nsObject.addAttribute( objAttr );
    ndsNamespace.update( nsObject );
 }


 /*****************************************************************************
 * makeSecurityEquals()
 * Public method.
 ****************************************************************************/
 public static void makeSecurityEquals
 (
    NDSNamespace    namespace,
    Vector          userDNVector,
    ObjectEntry  df_OE,
    NSObject        nsObject
 )
    throws
       ComponentCreationException,
       SPIException,
       NamespaceException,
       SnapinVetoException
 {

    // Delegates with update true.
    makeSecurityEquals( namespace, userDNVector, df_OE, nsObject, true);
 }

 public static void makeSecurityEquals
 (
    NDSNamespace    namespace,
    Vector          userDNVector,
    ObjectEntry  df_OE,
    NSObject        nsObject, boolean update
 )
    throws
       ComponentCreationException,
       SPIException,
       NamespaceException,
       SnapinVetoException
 {
    // Appends each DN in userDNVector to nsObject's Security Equals as distinguished-name values,
    // creating the attribute from df_OE's schema when it is missing. Existing values stay, and
    // duplicates are not filtered. A null or empty vector changes nothing and sends no update.
    // With update false the caller must push nsObject.
    int                     count       = 0;

    count = ( null == userDNVector ) ? 0 : userDNVector.size();
    if ( 0 < count )
    {
       AttributeDefinition  attrDef           = null;
       NDSObjectAttribute   objAttr           = null;


       boolean              newAttr           = false;

       attrDef = namespace.getSchemaDefinition( df_OE ).getAttributeDefinition
       (
          COMMON_ATTRIBUTE_SECURITY_EQUALS
       );
       objAttr = ( NDSObjectAttribute )nsObject.getAttribute
       (
          COMMON_ATTRIBUTE_SECURITY_EQUALS
       );
       // The assignment in the test records that the attribute was absent, so it is attached after
       // its values are added.
       if ( newAttr = ( null == objAttr ) )
       {
          objAttr = new NDSObjectAttribute
          (
             ( NDSAttributeDefinition )attrDef
          );
       }

       for ( int c = 0; c < count; c++ )
       {
          objAttr.addComponent
          (
             NDSSyntax.SYN_DIST_NAME.createValueComponent
             (
                ( String )userDNVector.elementAt( c )
             )
          );
       }

       if ( newAttr )
          nsObject.addAttribute( objAttr );

       if (update) {
           namespace.update( nsObject );
       }
    }
 }


 /*****************************************************************************
 * mergePartition()
 * Public method.
 ****************************************************************************/
 public static void mergePartition( final ObjectEntry df_PartitionRoot )
    throws
       CommonException,
       SPIException
 {
    // Runs the same checks with the same CommonException codes as createPartition, then starts
    // mergePartition on the service for df_PartitionRoot and waits for it. A null root is ignored.
    NDSPartitionService        ndsPS             = null;
    NDSNamespace               ndsNamespace      = null;

    if ( null == df_PartitionRoot )
       return;

    ndsNamespace = ( NDSNamespace )df_PartitionRoot.getObjectType().getNamespace();
    ndsPS = ( NDSPartitionService )ndsNamespace.getPartitionService( df_PartitionRoot );

    if ( !hasPartitionSupervisorRights( df_PartitionRoot ) )
       throw new CommonException( 1 );

    if ( !areServersInReplicaRingUp( df_PartitionRoot ) )
       throw new CommonException( 2 );

    mergePartitionImpl( df_PartitionRoot, ndsPS );
 }


 /*****************************************************************************
 * modifyCIStringAttr()
 * Public method.
 ****************************************************************************/
 public static void modifyCIStringAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    String               string
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Delegates with perform_update true.
    modifyCIStringAttr( ndsNamespace, objAttr, newAttr, nsObject, string, true );
 }

 public static void modifyCIStringAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    String               string,
    boolean              perform_update
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Sets objAttr's first value to string as a case-ignore string: an existing first value is
    // replaced, otherwise the value is added. Other values of a multi-valued attribute stay.
    // newAttr must be true for an attribute not yet on nsObject, or the change is never attached.
    // perform_update false leaves pushing to the caller.
    ValueComponent       valComp           = null;
    Enumeration          enumObjAttr       = null;

    valComp = NDSSyntax.SYN_CI_STRING.createValueComponent( string );

    enumObjAttr = objAttr.getValueComponents();
    if ( enumObjAttr.hasMoreElements() )
    {
       objAttr.replaceComponent
       (
          ( ValueComponent )enumObjAttr.nextElement(),
          valComp
       );
    }
    else
    {
       objAttr.addComponent( valComp );
    }

    if ( newAttr )
       nsObject.addAttribute( objAttr );
    if ( perform_update)
    {
        ndsNamespace.update( nsObject );
    }
 }


 /*****************************************************************************
 * modifyDNAttr()
 * Public method.
 ****************************************************************************/
 public static void modifyDNAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    String               dnStr
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Delegates with perform_update true.
    modifyDNAttr( ndsNamespace, objAttr, newAttr, nsObject, dnStr, true );
 }

 public static void modifyDNAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    String               dnStr,
    boolean              perform_update
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same replace-first-or-add behaviour as modifyCIStringAttr, with a distinguished-name value.
    // assignPasswordPolicyToDriverSet uses it to set the driver set's policy DN.
    ValueComponent       valComp           = null;
    Enumeration          enumObjAttr       = null;

    valComp = NDSSyntax.SYN_DIST_NAME.createValueComponent( dnStr );

    enumObjAttr = objAttr.getValueComponents();
    if ( enumObjAttr.hasMoreElements() )
    {
       objAttr.replaceComponent
       (
          ( ValueComponent )enumObjAttr.nextElement(),
          valComp
       );
    }
    else
    {
       objAttr.addComponent( valComp );
    }

    if ( newAttr )
       nsObject.addAttribute( objAttr );
    if ( perform_update)
    {
        ndsNamespace.update( nsObject );
    }
 }


 /*****************************************************************************
 * modifyIntegerAttr()
 * Public method.
 ****************************************************************************/
 public static void modifyIntegerAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    int                  intVal
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Delegates with perform_update true.
    modifyIntegerAttr( ndsNamespace, objAttr, newAttr, nsObject, intVal, true);
 }

 public static void modifyIntegerAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    int                  intVal,
    boolean              perform_update
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same as modifyCIStringAttr, with an integer value.
    ValueComponent       valComp           = null;
    Enumeration          enumObjAttr       = null;

    valComp = NDSSyntax.SYN_INTEGER.createValueComponent
    (
       new Integer( intVal )
    );

    enumObjAttr = objAttr.getValueComponents();
    if ( enumObjAttr.hasMoreElements() )
    {
       ValueComponent    tempVC   = null;
       tempVC = ( ValueComponent )enumObjAttr.nextElement();
       // The first value is replaced only when ValueComponent.equals reports a difference. The
       // update below still runs when perform_update is true, even if nothing changed.
       if ( !tempVC.equals( valComp ) )
       {
          objAttr.replaceComponent
          (
             tempVC,
             valComp
          );
       }
    }
    else
    {
       objAttr.addComponent( valComp );
    }

    if ( newAttr )
       nsObject.addAttribute( objAttr );
    if ( perform_update)
    {
        ndsNamespace.update( nsObject );
    }
 }


 /*****************************************************************************
 * modifyNUStringAttr()
 * Public method.
 ****************************************************************************/
 public static void modifyNUStringAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    String               string
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Delegates with perform_update true.
    modifyNUStringAttr( ndsNamespace, objAttr, newAttr, nsObject, string, true);
 }

 public static void modifyNUStringAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    String               string,
    boolean              perform_update
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same as modifyCIStringAttr, with the NDSSyntax.SYN_NU_STRING syntax.
    ValueComponent       valComp           = null;
    Enumeration          enumObjAttr       = null;

    valComp = NDSSyntax.SYN_NU_STRING.createValueComponent( string );

    enumObjAttr = objAttr.getValueComponents();
    if ( enumObjAttr.hasMoreElements() )
    {
       objAttr.replaceComponent
       (
          ( ValueComponent )enumObjAttr.nextElement(),
          valComp
       );
    }
    else
    {
       objAttr.addComponent( valComp );
    }

    if ( newAttr )
       nsObject.addAttribute( objAttr );
    if ( perform_update)
    {
        ndsNamespace.update( nsObject );
    }
 }


 /*****************************************************************************
 * modifyStreamAttr()
 * Public method.
 ****************************************************************************/
 public static void modifyStreamAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    byte[]               data
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Passes no server, so the change goes through the one-argument update.
    modifyStreamAttr( ndsNamespace, objAttr, newAttr, nsObject, data, null);
 }

 public static void modifyStreamAttr
 (
    NDSNamespace         ndsNamespace,
    NDSObjectAttribute objAttr,
    boolean              newAttr,
    NSObject              nsObject,
    byte[]               data,
    ObjectEntry          serverDO
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Sets or clears a single stream value. Data that CommonUtil.hasBytes accepts replaces the
    // first value or is added. Null or empty data removes the first value instead. A new attribute
    // is attached only when there is data. The update is sent in every case, to serverDO when one
    // is given.
    boolean              hasData           = false;
    ValueComponent       valComp           = null;
    ValueComponent       oldVal            = null;
    Enumeration          enumObjAttr       = null;

    hasData = CommonUtil.hasBytes( data );

    valComp = ( hasData ) ? NDSSyntax.SYN_STREAM.createValueComponent
    (
       new CommonStreamFactory( data )
    ) : null;

    enumObjAttr = objAttr.getValueComponents();
    if ( enumObjAttr.hasMoreElements() )
    {
       oldVal = ( ValueComponent )enumObjAttr.nextElement();
       if ( hasData )
       {
          // An attribute's value list can contain only one value.
          objAttr.replaceComponent
          (
             oldVal,
             valComp
          );
       }
       else
       {
          objAttr.removeComponent( oldVal );
       }
    }
    else if ( hasData )
    {
       objAttr.addComponent( valComp );
    }

    if ( newAttr && hasData )
       nsObject.addAttribute( objAttr );

    if (null == serverDO) {
        ndsNamespace.update( nsObject );
    }
    else {
        ndsNamespace.update( nsObject, serverDO );
    }
 }


 /*****************************************************************************
 * objectExists()
 * Public method.
 ****************************************************************************/
 public static boolean objectExists
 (
    String            objectNameStr,
    ObjectEntry       df_OE
 )
    throws
       SnapinException
 {
    // Searches the direct children of df_OE, of any class, for a name equal to objectNameStr
    // ignoring case. Deeper levels are not searched.
    ObjectEntry                df_TempOE    = null;

    df_TempOE = getDirXMLObject( getAllDirXMLOEs( df_OE, null ), objectNameStr );

    return( df_TempOE == null ? false : true );
 }


 /*****************************************************************************
 * oesEqual()
 * Public method.
 ****************************************************************************/
 public static boolean oesEqual
 (
    ObjectEntry df_OE1,
    ObjectEntry df_OE2
 )
 {
    // Two entries are equal when they are the same reference, or when both are non-null and their
    // class names and full names are equal ignoring case. An entry with no full name is compared
    // by its short name instead.
    ObjectType           objectType1          = null;
    ObjectType           objectType2          = null;
    NamespaceSnapin      namespace1           = null;
    NamespaceSnapin      namespace2           = null;
    String                     dnStr1               = null;
    String                     dnStr2               = null;

    if ( df_OE1 == df_OE2 )
       return( true );

    if ( ( null == df_OE1 ) || ( null == df_OE2 ) )
       return( false );

    objectType1 = df_OE1.getObjectType();
    objectType2 = df_OE2.getObjectType();

    if ( !objectType1.getName().equalsIgnoreCase( objectType2.getName() ) )
       return( false );

    namespace1 = objectType1.getNamespace();
    namespace2 = objectType2.getNamespace();

    dnStr1 = namespace1.getFullName( df_OE1 );
    dnStr2 = namespace2.getFullName( df_OE2 );
    if ( !CommonUtil.hasString( dnStr1 ) )
       dnStr1 = getNameFromOE( df_OE1 );
    if ( !CommonUtil.hasString( dnStr2 ) )
       dnStr2 = getNameFromOE( df_OE2 );
    if ( !dnStr1.equalsIgnoreCase( dnStr2 ) )
       return( false );

    return( true );
 }


 /*****************************************************************************
 * parseRemoteConfigurationValue()
 * Public method.
 ****************************************************************************/
  public static String[] parseRemoteConfigurationValue( String value )
    {
       // Splits a value built by buildRemoteConfigurationValue into [plain part, remote name].
       // 'REMOTE(host1)abc' gives ['abc', 'host1']. Without the marker the whole value is the
       // plain part, and a null or empty value gives ['', '']. The remote name ends at the last
       // ')', so 'REMOTE(h)a)b' gives ['b', 'h)a'].
       String[]    rv    = new String[]
       {
          "",
          ""
       };
       int         index1   = 0;
       int         index2   = 0;

       if ( !CommonUtil.hasString( value ) )
          return rv;

       index1 = value.indexOf( COMMON_REMOTE_MARKER );

       if ( 0 <= index1 )
       {
          rv[1] = value.substring( index1 + COMMON_REMOTE_MARKER.length() );

          rv[0] = value.substring( 0, index1 );

          // Anything after the ")" could be a custom configuration value string.
          index2 = rv[1].lastIndexOf( ")" );
          // Without a closing ')', everything after the marker is the remote name and the plain
          // part is only the text before the marker.
          if ( 0 <= index2 )
          {
             rv[0] = rv[0]
                   + rv[1].substring( index2 + 1 );
             rv[1] = rv[1].substring( 0, index2 );
         }
       }
       else
       {
          rv[0] = value;
       }

       CommonUtil.debugPrint( "Non-Remote:  \"" + rv[0] + "\"" );
       CommonUtil.debugPrint( "Remote:  \"" + rv[1] + "\"" );

       return( rv );
    }


 /*****************************************************************************
 * partitionDNsEqual()
 * Public method.
 ****************************************************************************/
 public static boolean partitionDNsEqual
 (
    String partitionDN1,
    String partitionDN2
 )
 {
    // Compares two partition DNs ignoring case, reading empty strings as '[Root]', so the tree
    // root matches in either spelling. Two nulls are equal; a null never equals a string.
    boolean              rv       = false;
    boolean              nullStr1 = false;
    boolean              nullStr2 = false;

    // nullStr1 and nullStr2 are true when the string is present.
    nullStr1 = ( null != partitionDN1 );
    nullStr2 = ( null != partitionDN2 );
    if ( !nullStr1 && !nullStr2 )
       rv = true;
    else if ( nullStr1 != nullStr2 )
       rv = false;
    else
    {
       if ( 0 == partitionDN1.length() )
          partitionDN1 = new String( "[Root]" );
       if ( 0 == partitionDN2.length() )
          partitionDN2 = new String( "[Root]" );
       rv = partitionDN1.equalsIgnoreCase( partitionDN2 );
    }

    return( rv );
 }


 /*****************************************************************************
 * queryDirXMLContainmentClasses()
 * Public method.
 ****************************************************************************/
 public static String[] queryDirXMLContainmentClasses
 (
    final ObjectEntry    containerOE,
    final String         classNameStr
 )
    throws
       NamespaceException,
       SPIException
 {
    // Returns the containment classes the schema, seen from containerOE, lists for classNameStr. A
    // null container or a non-NDS namespace gives a zero-length array.
    NamespaceSnapin            namespace   = null;
    String[]                   rvArray     = null;

    if ( null != containerOE )
    {
       namespace = containerOE.getObjectType().getNamespace();
       if ( namespace instanceof NDSNamespace )
       {
          rvArray =
          ( ( NDSNamespace )namespace ).getSchemaDefinition( containerOE ).getClassDefinition
          (
             classNameStr
          ).getContainmentClasses();
       }
    }

    if ( null == rvArray )
       rvArray = new String[0];

    return( rvArray );
 }


 /*****************************************************************************
 * readLogEvents()
 * Public method.
 ****************************************************************************/
 public static int readLogEvents
 (
    NSObject nsObject,
    Vector         eventIDVector
 )
 {
    // Clears eventIDVector, fills it with the DirXML-LogEvents values as Integers, and maps the
    // list to a level. It compares the list with each predefined list through
    // CommonUtil.areEventIdListsEqual, in the order 0, 1, 2, 3. An absent or empty attribute
    // leaves the default 6.
    int                               rv = 6;
    NDSObjectAttribute                attribute         = null;
    Enumeration                       attrEntries       = null;

    eventIDVector.clear();

    // Get current log setting
    attribute = ( NDSObjectAttribute )nsObject.getAttribute( COMMON_ATTRIBUTE_DIRXML_LOG_EVENTS );

    if (attribute != null)
    {
       for(attrEntries=attribute.getValueComponents();
           attrEntries.hasMoreElements();)
       {
           // The (int) cast keeps the low 32 bits of each ID.
           long val = ((LongValue)attrEntries.nextElement()).getValue();
           eventIDVector.add( new Integer((int)val));
       }
    }

    // Map the event list to a log level; 5 for a custom list
    if (eventIDVector.size() > 0)
    {
       if (CommonUtil.areEventIdListsEqual(eventIDVector, CommonConstants.logLevel0Events))
          rv = 0;
       else if (CommonUtil.areEventIdListsEqual(eventIDVector, CommonConstants.logLevel1Events))
          rv = 1;
       else if (CommonUtil.areEventIdListsEqual(eventIDVector, CommonConstants.logLevel2Events))
          rv = 2;
       else if (CommonUtil.areEventIdListsEqual(eventIDVector, CommonConstants.logLevel3Events))
          rv = 3;
       else
          rv = 5;
    }

    return rv;
 }


 /*****************************************************************************
 * readLogLevel()
 * Public method.
 ****************************************************************************/
 public static int readLogLevel
 (
   NSObject nsObject
 )
 {
    // Returns the first DirXML-DriverTraceLevel value cast to int, or 6 when the attribute is
    // absent or empty. getEffectiveLogLevel treats 6 as deferring to the container.
    int                               rv = 6;
    NDSObjectAttribute                attribute         = null;
    Enumeration                       attrEntries       = null;

    // Get current log setting
    attribute = ( NDSObjectAttribute )nsObject.getAttribute( COMMON_ATTRIBUTE_DIRXML_DRIVER_TRACE_LEVEL );

    if (attribute != null)
    {
       attrEntries=attribute.getValueComponents();
       if (attrEntries.hasMoreElements())
       {
          long val = ((LongValue)attrEntries.nextElement()).getValue();
          rv = (int)val;
       }
    }

      return rv;
   }


 /*****************************************************************************
 * readStreamAttr()
 * Public method.
 ****************************************************************************/
 public static byte[] readStreamAttr( NDSObjectAttribute attr )
    throws
       SPIException,
       IOException
 {
    // Reads the first value of attr completely into one byte array; a null attr returns null. The
    // value must be a StreamValue, and an attribute with no values throws from nextElement. The
    // stream is closed after reading, and close errors are ignored.
    BufferedInputStream  bis             = null;
    byte[]               rv              = null;
    byte[]               workStorage     = null;
    Vector               tempStorageV    = null;
    ValueComponent       vc              = null;
    int                  stream_I        = 0;
    int                  stream_C        = 0;

    if ( null != attr )
    {
       tempStorageV = new Vector();
       vc = ( ValueComponent )attr.getValueComponents().nextElement();
       bis = new BufferedInputStream
       (
          ( ( StreamValue )vc ).getValue()
       );
       workStorage = new byte[32768];
       stream_C = workStorage.length;
       // Reads blocks of up to 32768 bytes until a read returns -1. For 70000 bytes that is
       // typically blocks of 32768, 32768 and 4464. Each block is copied out because
       // workStorage is reused.
       while ( 0 < stream_C )
       {
          stream_C = bis.read( workStorage, 0, workStorage.length );
          if ( 0 < stream_C )
          {
             tempStorageV.addElement( CommonUtil.copyByteArray( workStorage, stream_C ) );
          }
       }
       if ( null != bis )
       {
          try
          {
             bis.close();
          }
          catch ( IOException ioe )
          {
          }
          bis = null;
       }
       // Two passes over the blocks: the first sums their lengths to size rv exactly, and the
       // second copies them in order. With no data, rv has length zero.
       for ( int c = 0, count = tempStorageV.size(); c < count; c++ )
       {
          stream_I += ( ( byte[] )tempStorageV.elementAt( c ) ).length;
       }
       rv = new byte[stream_I];
       stream_I = 0;
       for ( int c = 0, count = tempStorageV.size(); c < count; c++ )
       {
          workStorage = ( byte[] )tempStorageV.elementAt( c );
          stream_C = workStorage.length;
          System.arraycopy( workStorage, 0, rv, stream_I, stream_C );
          stream_I += stream_C;
       }
    }

    return( rv );
 }


 /*****************************************************************************
 * removeAttribute()
 * Public method.
 ****************************************************************************/
 public static void removeAttribute
 (
    ObjectEntry df_OE,
    String      attrStr
 )
    throws
       SnapinVetoException,
       SPIException
 {
    // Fetches the namespace and details itself and always updates.
    removeAttribute
    (
       getNDSNamespaceFromOE( df_OE ),
       getNSOFromOE( df_OE ),
       attrStr,
       true
    );
 }

 public static void removeAttribute
 (
    NDSNamespace   ndsNamespace,
    NSObject       attrObject,
    String         attrStr,
    boolean        updateFlag
 )
    throws
       SnapinVetoException,
       SPIException
 {
    // Removes every value of attrStr, leaving the attribute empty, and pushes the change when
    // updateFlag is true. A null object, an empty name or a missing attribute does nothing and
    // sends no update.
    ObjectAttribute      valObjAttr = null;

    if ( ( null != attrObject ) && CommonUtil.hasString( attrStr ) )
    {
      valObjAttr = getOAFromNSO(attrObject, attrStr);
      if ( null != valObjAttr )
      {
         valObjAttr.removeAllComponents();

         if ( updateFlag )
         {
            ndsNamespace.update( attrObject );
         }
      }
    }
 }


 /*****************************************************************************
 * removeServerFromDriverSet()
 * Public method.
 ****************************************************************************/
 public static void removeServerFromDriverSet
 (
    final ObjectEntry df_OE,
    final ObjectEntry df_DriverSet
 )
    throws
       ComponentCreationException,
       SnapinVetoException,
       SPIException
 {
    // Removes df_OE's DN from the driver set's DirXML-ServerList and updates the driver set.
    // Nothing is sent when the list attribute is missing.
    String                     dnStr             = null;
    String                     targetDNStr       = null;
    NSObject                   nsObject          = null;
    NDSObjectAttribute         objAttr           = null;
    ValueComponent             valComp           = null;
    NDSNamespace               ndsNamespace      = null;

    targetDNStr = getDNFromOE( df_DriverSet );
    dnStr = getDNFromOE( df_OE );
    nsObject = getNSOFromOE( df_DriverSet );
    objAttr = ( NDSObjectAttribute )nsObject.getAttribute( COMMON_ATTRIBUTE_DIRXML_SERVER_LIST );
    if ( null != objAttr )
    {
       valComp = NDSSyntax.SYN_DIST_NAME.createValueComponent( dnStr );
       // valComp is a new value built from the DN, so the removal depends on removeComponent
       // finding an equal value in the list.
       objAttr.removeComponent(valComp);
       ndsNamespace = getNDSNamespaceFromOE( df_DriverSet );
       ndsNamespace.update( nsObject );
    }
 }


 /*****************************************************************************
 * removeObject()
 * Public method.
 ****************************************************************************/
 public static boolean removeObject( final ObjectEntry df_ObjectOE )
    throws
       SnapinVetoException,
       SPIException
 {
    // Deletes one entry through AdminNamespace.delete and returns true. A null entry also returns
    // true, and a namespace that is not an AdminNamespace returns false. Children and partitions
    // are left to removeObjectAndChildren.
    boolean           rv          = false;
    NamespaceSnapin   namespace   = null;

    if ( null == df_ObjectOE )
       return( true );

    namespace = df_ObjectOE.getObjectType().getNamespace();
    if
    (
       !( namespace instanceof AdminNamespace )
    )
       return( rv );

    df_ObjectOE.getParent();
    ( ( AdminNamespace )namespace ).delete( df_ObjectOE );
    rv = true;

    return( rv );
 }


 /*****************************************************************************
 * removeObjectAndChildren()
 * Public method.
 ****************************************************************************/
 public static void removeObjectAndChildren
 (
   final ObjectEntry df_ObjectOE
 )
    throws
       CommonException,
       SnapinException,
       SnapinVetoException,
       SPIException
 {
    // Passes no replica server, so no replica wait follows a merge.
    removeObjectAndChildren( df_ObjectOE, null );
 }

 public static void removeObjectAndChildren
 (
   final ObjectEntry df_ObjectOE,
   final ObjectEntry df_ReplicaServer
 )
    throws
       CommonException,
       SnapinException,
       SnapinVetoException,
       SPIException
 {
    // Deletes df_ObjectOE after its subtree, children first. If the entry roots a partition, the
    // partition is merged before the delete. When df_ReplicaServer is given, the method then waits
    // for that server's replica to reach state 0. A null entry, or one outside an NDS namespace,
    // returns without deleting anything.
    NSObject                   nsObject          = null;
    NamespaceSnapin            namespace         = null;
    ObjectEntryEnumeration     e                 = null;

    nsObject = getNSOFromOE( df_ObjectOE );
    if ( null == nsObject )
    {
       return;
    }

    namespace = df_ObjectOE.getObjectType().getNamespace();
    // The container test uses the type of the entry from the details, while the children come from
    // the original entry's namespace.
    if ( nsObject.getObjectEntry().getObjectType().isContainer() )
    {
       e = namespace.getChildren( df_ObjectOE, null );
       if ( null != e )
       {
          while ( e.hasMoreElements() )
          {
             removeObjectAndChildren( e.next(), df_ReplicaServer );
          }
       }
    }

    // Merge the partition rooted at this object before deleting it
    if
    (
       oesEqual( df_ObjectOE, findNearestPartition( df_ObjectOE ) ) )
    {
       mergePartition( df_ObjectOE );
       if ( null != df_ReplicaServer )
       {
          CommonUtil.debugPrint( "removeObjectAndChildren:  calling waitForReplica..." );
          // findNearestPartition is called again after the merge, so the wait targets the
          // partition reported at that point.
          waitForReplica
          (
             findNearestPartition( df_ObjectOE ),
             df_ReplicaServer,
             0
          );
          CommonUtil.debugPrint( "removeObjectAndChildren:  waitForReplica returned." );
       }
    }

    ( ( AdminNamespace )namespace ).delete( df_ObjectOE );

    nsObject = null;
    namespace = null;
    e = null;
 }


 /*****************************************************************************
 * removeValueFromOctetList()
 * Public method.
 ****************************************************************************/
 public static void removeValueFromOctetList
 (
   NSObject                oo,
   String                  attributeName,
   byte[]                  dataToRemove
 )
 {
    // Removes the first value of attributeName that holds an element equal byte for byte to
    // dataToRemove, then returns. Only the in-memory NSObject changes, and no update is sent. Bad
    // arguments, a missing attribute or no match leave it unchanged.
    NDSObjectAttribute      objAttr        = null;
    Enumeration             enumObjAttr    = null;
    ValueList               enumValList    = null;
    HexValue                enumHexVal     = null;

    if ( ( null == oo ) || !CommonUtil.hasString( attributeName ) || !CommonUtil.hasBytes( dataToRemove ) )
       return;

    objAttr = ( NDSObjectAttribute )oo.getAttribute( attributeName );
    if ( null != objAttr )
    {
       for
       (
          enumObjAttr = objAttr.getValueComponents();
          enumObjAttr.hasMoreElements();
       )
       {
          enumValList = ( ValueList )enumObjAttr.nextElement();
          for
          (
             int c = 0, count = ( null == enumValList ) ? 0 : enumValList.getComponentCount();
             c < count;
             c++
          )
          {
             enumHexVal = ( HexValue )enumValList.getElementAt( c );

             if ( CommonUtil.byteArraysAreEqual( enumHexVal.getValue(), dataToRemove ) )
             {
                objAttr.removeComponent( enumValList );
                return;
             }
          }
       }
    }
 }


 /*****************************************************************************
 * retrieveExclusions()
 * Public method.
 ****************************************************************************/
 public static Vector retrieveExclusions
 (
    NDSNamespace   namespace,
    String         volume,
    ObjectEntry df_AttrOE
 )
    throws
       SPIException
 {
    // Searches below df_AttrOE with a filter on DirXML-Associations and Object Class User, rereads
    // each result's details, and keeps entries with an association of type 0 for volume, ignoring
    // case. These are the values makeExclusion writes.
    Vector                     rv                   = new Vector();
    ObjectEntry                df_UserOE            = null;
    NDSObjectAttribute         tempOA               = null;
    PathFacade                 pathFacade           = null;
    FilterResultModifier.Filter filter               = new FilterResultModifier.Filter();
    FilterResultModifier.FilterItemGroup  group    = new FilterResultModifier.FilterItemGroup();
    NDSFilterResultModifier    resultMode           = null;
    Enumeration                enumObjAttr          = null;

    // filter items: users with associations
    group.addFilterItem( COMMON_ATTRIBUTE_DIRXML_ASSOCIATIONS, "=*", null, FilterResultModifier.AND );
    group.addFilterItem( COMMON_ATTRIBUTE_OBJECT_CLASS, "=", COMMON_CLASS_USER, null );
    filter.addFilterItemGroupPair( group, null );

    // Start the search
    resultMode     = new NDSFilterResultModifier( "", filter, true );
    ObjectEntryEnumeration results = namespace.getChildren( df_AttrOE,  resultMode);
    while ( results.hasMoreElements() )
    {
       df_UserOE = ( ObjectEntry )results.nextElement();
       // The search only narrows the candidates; the association values are taken from each
       // entry's details.
       tempOA = ( NDSObjectAttribute )namespace.getDetails( df_UserOE ).getAttribute( COMMON_ATTRIBUTE_DIRXML_ASSOCIATIONS );
       if ( null != tempOA )
       {
          boolean            found    = false;

          for
          (
             enumObjAttr = tempOA.getValueComponents();
             enumObjAttr.hasMoreElements() && !found;
          )
          {
             pathFacade = ( PathFacade )( ( ValueList )enumObjAttr.nextElement() ).createFacade();
             // Association state 0 (disabled) for this volume
             if
             (
                ( 0L == pathFacade.getType() ) &&
                pathFacade.getVolume().equalsIgnoreCase( volume )
             )
             {
                found = true;
             }
          }
          if ( found )
          {
             rv.addElement( df_UserOE );
          }
       }
    }

    return( rv );
 }


 /*****************************************************************************
 * retrieveSecurityEquals()
 * Public method.
 ****************************************************************************/
 public static Vector retrieveSecurityEquals
 (
    final NSObject nsObject
 )
    throws
       SPIException
 {
    // Returns the Security Equals values as strings. An absent attribute gives an empty Vector.
    return( getDNVectorFromAttribute
    (
       nsObject,
       COMMON_ATTRIBUTE_SECURITY_EQUALS
    ) );
 }


 /*****************************************************************************
 * setDriverCacheLimitOnServer()
 * Public method.
 ****************************************************************************/
 public static void setDriverCacheLimitOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverOE,
    final int value
 )
    throws
       IOException,
       SPIException
 {
    // Same connect, call and disconnect pattern as the getters, setting driverOE's cache limit on
    // the server.
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dirXMLConfig.m_dirXMLConfig.SetDriverCacheLimit
       (
          getDNFromOE( driverOE ),
          value
       );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
 }


 /*****************************************************************************
 * setDriverNamedPasswordOnServer()
 * Public method.
 ****************************************************************************/
 public static void setDriverNamedPasswordOnServer
 (
   String passwordID,
   ObjectEntry serverOE,
   ObjectEntry driverOE,
   NamedPassword namedPWD,
    NDSNamespace ndsNamespace
 )
    throws
       IOException,
       SPIException,
       UnsupportedEncodingException
 {
    // Stores namedPWD through CommonUtil.setNamedPassword with the server and driver DNs. Only the
    // password's name is traced.
    CommonUtil.setNamedPassword
    (
      passwordID,
      CommonUtil.getDNFromOE( serverOE ),
      CommonUtil.getDNFromOE( driverOE ),
      ndsNamespace,
      namedPWD
    );

    CommonUtil.debugPrint
    (
       new StringBuffer( "setDriverNamedPasswordOnServer:  name='" )
       .append( namedPWD.getName() )
       .append( "'" )
       .toString()
    );
 }


 /*****************************************************************************
 * setDriverSetOnServer()
 * Public method.
 ****************************************************************************/
 public static void setDriverSetOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverSetOE
 )
    throws
       ComponentCreationException,
       IOException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Points the server at driverSetOE and keeps the driver sets' server lists in step. It reads
    // the current driver set DN and returns if it equals the new one, ignoring case. Otherwise it
    // calls SetDriverSetDN, retrying on -673 and -631, and removes the server from the old driver
    // set's DirXML-ServerList. It then adds the server's DN to the new set's list unless already
    // present, and pushes that change, retrying on -602. finally disconnects on every path, early
    // returns included.
    boolean                          addDriverSet      = true;
    boolean                          doUpdate          = false;
    boolean                          hasDSetDN         = false;
    boolean                          hasCurrentDSetDN  = false;
    String                           newDSetDNStr      = null;
    String                           currentDSetDNStr  = null;
    String                           dnStr             = null;
    ObjectEntry                      oldDriverSetOE    = null;
    NSObject                         nsObject          = null;
    CommonDirXMLConfigAccess
                                     dirXMLConfig      = null;
    NDSNamespace                     ndsNamespace      = null;
    NDSObjectAttribute               oa                = null;
    Enumeration                      e                 = null;
    NDSAttributeDefinition           ad                = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       newDSetDNStr = getDNFromOE( driverSetOE );
       currentDSetDNStr = dirXMLConfig.m_dirXMLConfig.GetDriverSetDN();
       hasDSetDN = CommonUtil.hasString( newDSetDNStr );
       hasCurrentDSetDN = CommonUtil.hasString( currentDSetDNStr );
       if ( hasDSetDN && hasCurrentDSetDN && newDSetDNStr.equalsIgnoreCase( currentDSetDNStr ) )
       {
          return;
       }

       addDriverSet = !( hasCurrentDSetDN && hasDSetDN && newDSetDNStr.equalsIgnoreCase( currentDSetDNStr ) );
       if ( addDriverSet )
       {
          int      iCount = 0;

          while ( true )
          {
             try
             {
                iCount++;
                dirXMLConfig.m_dirXMLConfig.SetDriverSetDN( newDSetDNStr );
                break;
             }
             catch ( UniqueSPIException sni )
             {
                // iCount counts attempts before each call, so retries continue while it is at most
                // 60. Other codes, or a failure on attempt 61, reach the trace and rethrow.
                if ( COMMON_WAIT_FOR_OPERATION >= iCount )
                {
                   switch ( sni.getErrorCode() )
                   {
                      case -673:
                      case -631:
                         CommonUtil.debugPrint
                         (
                            "setDriverSetOnServer:  " +
                            sni.getErrorCode() +
                           " during SetDriverSet, sleeping before trying again."
                         );
                         CommonUtil.sleep();
                         continue;

                      default:
                         break;
                   }
                }
                CommonUtil.debugPrint( "setDriverSetOnServer:  exception." );
                CommonUtil.debugStackTrace( sni );
                throw sni;
             }
          }
       }
       if ( hasCurrentDSetDN )
       {
          ndsNamespace = getNDSNamespaceFromOE( serverOE );
          try
          {
             oldDriverSetOE = getOEFromDN
             (
                ndsNamespace,
                serverOE.getRoot(),
                currentDSetDNStr
             );
          }
          catch ( UniqueSPIException sni )
          {
             // -601 is handled as in getDriverSetFromServer: the old driver set is treated as gone
             // and the removal is skipped.
             if ( -601 != sni.getErrorCode() )
             {
                CommonUtil.debugStackTrace( sni );
                throw sni;
             }
             oldDriverSetOE = null;
          }
          if ( null != oldDriverSetOE )
          {
             CommonDSUtil.removeServerFromDriverSet( serverOE, oldDriverSetOE );
             oldDriverSetOE = null;
          }
       }

       if ( null != driverSetOE )
       {
          dnStr = getDNFromOE( serverOE );
          nsObject = getNSOFromOE( driverSetOE );
          ndsNamespace = getNDSNamespaceFromOE( driverSetOE );
          oa = ( NDSObjectAttribute )nsObject.getAttribute
          (
             COMMON_ATTRIBUTE_DIRXML_SERVER_LIST
          );
          // doUpdate only decides whether a newly built attribute is attached; the update below
          // runs either way.
          if ( doUpdate = ( null == oa ) )
          {
             ad = ( NDSAttributeDefinition )ndsNamespace.getAttributeDefinition
             (
                driverSetOE,
                COMMON_ATTRIBUTE_DIRXML_SERVER_LIST
             );
             oa = new NDSObjectAttribute( ad );
          }
          else
          {
             e = oa.getValueComponents();
             while ( e.hasMoreElements() )
             {
                // Values are compared by toString, ignoring case. A match returns at once without
                // an update.
                if ( dnStr.equalsIgnoreCase( ( ( ValueComponent )e.nextElement() ).toString() ) )
                {
                   return; // Already have reference
                }
             }
          }
          oa.addComponent( NDSSyntax.SYN_DIST_NAME.createValueComponent( dnStr ) );
          if ( doUpdate )
             nsObject.addAttribute( oa );

          int waited = 0;
          while ( true )
          {
             try
             {
                ndsNamespace.update( nsObject );
                break;
             }
             catch ( UniqueSPIException sni )
             {
                // Only -602 is retried, sleeping COMMON_HALF_SECOND each time until waited reaches
                // COMMON_FIVE_SECONDS. That gives 10 retries, 11 attempts in all, before the error
                // is rethrown.
                if ( -602 == sni.getErrorCode() && COMMON_FIVE_SECONDS > waited )
                {
                   CommonUtil.sleep( COMMON_HALF_SECOND );
                   waited += COMMON_HALF_SECOND;
                   continue;
                }
                CommonUtil.debugStackTrace( sni );
                throw sni;
             }
          }
       }
    }
    finally
    {
       if ( null != dirXMLConfig )
       {
          dirXMLConfig.dirXMLConfig_Disconnect();
          dirXMLConfig = null;
       }
    }
 }


 /*****************************************************************************
 * setDriverStartOptionOnServer()
 * Public method.
 ****************************************************************************/
 public static void setDriverStartOptionOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverOE,
    final int value
 )
    throws
       IOException,
       SPIException
 {
    // Same pattern as setDriverCacheLimitOnServer, passing the start option and false unchanged to
    // SetDriverStartOption.
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dirXMLConfig.m_dirXMLConfig.SetDriverStartOption
       (
          getDNFromOE( driverOE ),
          value,
          false
       );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
 }


 /*****************************************************************************
 * setShimAuthIdOnServer()
 * Public method.
 ****************************************************************************/
 public static void setShimAuthIdOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverOE,
    final String shimId
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same pattern, storing shimId as the shim authentication ID for driverOE.
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dirXMLConfig.m_dirXMLConfig.SetShimAuthID
       (
          getDNFromOE( driverOE ),
          shimId
       );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
 }


 /*****************************************************************************
 * setShimAuthPasswordOnServer()
 * Public method.
 ****************************************************************************/
 public static void setShimAuthPasswordOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverOE,
    final String password
 )
    throws
       IOException,
       SPIException
 {
    // Same pattern, passing password straight to the server call without tracing it.
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dirXMLConfig.m_dirXMLConfig.SetShimAuthPassword
       (
          getDNFromOE( driverOE ),
          password
       );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
 }


 /*****************************************************************************
 * setShimAuthServerOnServer()
 * Public method.
 ****************************************************************************/
 public static void setShimAuthServerOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverOE,
    final String serverName
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same pattern, storing serverName as the shim authentication server for driverOE.
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dirXMLConfig.m_dirXMLConfig.SetShimAuthServer
       (
          getDNFromOE( driverOE ),
          serverName
       );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
 }


 /*****************************************************************************
 * setShimConfigInfoOnServer()
 * Public method.
 ****************************************************************************/
 public static void setShimConfigInfoOnServer
 (
    final ObjectEntry serverOE,
    final ObjectEntry driverOE,
    final byte[]      info
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same pattern, storing info as the raw shim configuration bytes for driverOE.
    CommonDirXMLConfigAccess dirXMLConfig    = null;

    dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
    dirXMLConfig.dirXMLConfig_Connect();
    try
    {
       dirXMLConfig.m_dirXMLConfig.SetShimConfigInfo
       (
          getDNFromOE( driverOE ),
          info
       );
    }
    finally
    {
       dirXMLConfig.dirXMLConfig_Disconnect();
    }
    dirXMLConfig = null;
 }


 /*****************************************************************************
 * storeCIStringAttribute()
 * Public method.
 ****************************************************************************/
 public static void storeCIStringAttribute
 (
    final ObjectEntry df_OE,
    final String         valueStr,
    final String         attributeNameStr
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Writes valueStr as the case-ignore value of attributeNameStr on df_OE through
    // modifyCIStringAttr, creating the attribute from the schema when it is missing, and updates
    // at once. A null or empty valueStr returns without change, so this method cannot clear a
    // value. A non-NDS namespace is ignored.
    NDSObjectAttribute         objAttr              = null;
    boolean                    newAttr              = false;
    NSObject                   nsObject             = null;
    NDSAttributeDefinition        attrDef        = null;
    NDSNamespace               ndsNamespace         = null;
    NamespaceSnapin            namespace            = null;

    if ( !CommonUtil.hasString( valueStr ) )
       return;

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof NDSNamespace ) )
    {
       return;
    }
    ndsNamespace = ( NDSNamespace )namespace;

    attrDef =( NDSAttributeDefinition )ndsNamespace.getSchemaDefinition
    (
       df_OE
    ).getAttributeDefinition( attributeNameStr );

    nsObject = getNSOFromOE( df_OE );
    objAttr = ( NDSObjectAttribute )nsObject.getAttribute( attributeNameStr );

    if ( newAttr = ( null == objAttr ) )
    {
       objAttr = new NDSObjectAttribute( attrDef );
    }
    modifyCIStringAttr
    (
       ndsNamespace,
       objAttr,
       newAttr,
       nsObject,
       valueStr
    );

    objAttr = null;
    nsObject = null;
    attrDef = null;
    ndsNamespace = null;
 }


 /*****************************************************************************
 * storeNUStringAttribute()
 * Public method.
 ****************************************************************************/
 public static void storeNUStringAttribute
 (
    final ObjectEntry  df_OE,
    final String         valueStr,
    final String         attributeNameStr
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Same as storeCIStringAttribute, going through modifyNUStringAttr.
    NDSObjectAttribute         objAttr              = null;
    boolean                    newAttr              = false;
    NSObject                   nsObject             = null;
    NDSAttributeDefinition        attrDef        = null;
    NDSNamespace               ndsNamespace         = null;
    NamespaceSnapin            namespace            = null;

    if ( !CommonUtil.hasString( valueStr ) )
       return;

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof NDSNamespace ) )
    {
       return;
    }
    ndsNamespace = ( NDSNamespace )namespace;

    attrDef = ( NDSAttributeDefinition )ndsNamespace.getSchemaDefinition
    (
       df_OE
    ).getAttributeDefinition( attributeNameStr );

    nsObject = getNSOFromOE( df_OE );
    objAttr = ( NDSObjectAttribute )nsObject.getAttribute( attributeNameStr );

    if ( newAttr = ( null == objAttr ) )
    {
       objAttr = new NDSObjectAttribute( attrDef );
    }
    modifyNUStringAttr
    (
       ndsNamespace,
       objAttr,
       newAttr,
       nsObject,
       valueStr
    );

    objAttr = null;
    nsObject = null;
    attrDef = null;
    ndsNamespace = null;
 }


 /*****************************************************************************
 * storePasswordOnOE()
 * Public method.
 ****************************************************************************/
 public static void storePasswordOnOE
 (
    final ObjectEntry allowsPasswordOE,
    final String         passwordStr
 )
    throws
       SPIException
 {
    // Sets the entry's password through NDSNamespace.setPassword. A null entry or an empty
    // password is skipped without error.
    NDSNamespace   ndsNamespace = null;

    if ( ( null != allowsPasswordOE ) && CommonUtil.hasString( passwordStr ) )
    {
       ndsNamespace = ( NDSNamespace )allowsPasswordOE.getObjectType().getNamespace();
       ndsNamespace.setPassword( allowsPasswordOE, passwordStr );
    }
 }


 /*****************************************************************************
 * validateDirXMLPartition()
 * Public method.
 ****************************************************************************/
 public static void validateDirXMLPartition
 (
    final ObjectEntry df_PartitionRoot,
    final ObjectEntry df_DirXMLServer,
    final ObjectEntry df_ContextServer
 )
    throws
       SPIException
 {
    // Makes sure df_ContextServer holds a replica of the partition rooted at df_PartitionRoot.
    // With no replica, addReplica creates one of type 1. A replica of type -1, 2, 4, 5 or 6 is
    // changed to type 1, and type 3 goes through addReplica. Type 0, type 1 and any other type are
    // left alone.
    String                        partitionRootDNStr      = null;
    NDSPartitionService           ndsPS                   = null;
    Replica[]                     replicas                = null;
    int                           count                   = 0;
    int                           c                       = 0;

    partitionRootDNStr = getDNFromOE( df_PartitionRoot );
    ndsPS = getNDSPartitionServiceFromOE( df_ContextServer );
    replicas = getReplicasFromNDSPartitionService
    (
       df_ContextServer,
       ndsPS
    );
    count = ( null == replicas ) ? 0 : replicas.length;
    // The loop leaves c at the matching replica's index, or at count when none matches.
    for ( c = 0; c < count; c++ )
    {
       if ( partitionDNsEqual( partitionRootDNStr, getDNFromOE( replicas[c].getPartition() ) ) )
          break;
    }

    if ( c == count )
    {
       addReplica( ndsPS, df_PartitionRoot, df_ContextServer );
    }
    else
    {
       // The numbers are compared exactly as getReplicaType().getType() returns them.
       switch ( ( ( NDSReplica )replicas[c] ).getReplicaType().getType() )
       {
          case -1:
          case 2:
          case 4:
          case 5:
          case 6:
             // Make it a read/write replica
             changeReplicaType( ndsPS, df_PartitionRoot, df_ContextServer, 1 );
             break;

          case 3:
             addReplica( ndsPS, df_PartitionRoot, df_ContextServer );
             break;

          default:
             break;
       }
    }
 }


 /*****************************************************************************
 * validateDriverSetOnServer()
 * Public method.
 ****************************************************************************/
 public static void validateDriverSetOnServer( final ObjectEntry serverOE )
    throws
       IOException,
       SPIException
 {
    // Checks that the driver set DN the server reports still resolves from serverOE's tree root. A
    // -601 error clears the server's setting with SetDriverSetDN(null) and returns; other errors
    // are traced and rethrown.
    CommonDirXMLConfigAccess   dirXMLConfig   = null;
    String                     dSetDNStr      = null;

    try
    {
       dirXMLConfig = new CommonDirXMLConfigAccess( serverOE );
       dirXMLConfig.dirXMLConfig_Connect();
       dSetDNStr = dirXMLConfig.m_dirXMLConfig.GetDriverSetDN();
       if ( CommonUtil.hasString( dSetDNStr ) )
       {
          ( ( NDSNamespace )serverOE.getObjectType().getNamespace() ).getObjectEntry
          (
             serverOE.getRoot(),
             dSetDNStr
          );
       }
    }
    catch ( UniqueSPIException sni )
    {
       // The driver set no longer exists, clear the reference
       if ( -601 == sni.getErrorCode() )
       {
          // Still connected here: finally runs after the catch, so the disconnect follows this
          // call.
          dirXMLConfig.m_dirXMLConfig.SetDriverSetDN( null );
          return;
       }
       CommonUtil.debugStackTrace( sni );
       throw sni;
    }
    finally
    {
       if ( null != dirXMLConfig )
       {
          dirXMLConfig.dirXMLConfig_Disconnect();
          dirXMLConfig = null;
       }
    }
 }


 /*****************************************************************************
 * waitForObjectToReplicate()
 * Public method.
 ****************************************************************************/
 public static boolean waitForObjectToReplicate( final ObjectEntry df_OE )
    throws
       SPIException
 {
    // Climbs from df_OE to the first partition root, then for each up server holding a replica of
    // type 0, 1 or 2 waits until df_OE is readable there. Returns false when any of these waits
    // timed out; down servers and other types are skipped. With no partition root, the loop ends
    // at null and true is returned.
    boolean                 rv             = true;
    NDSNamespace            ndsNamespace   = null;
    NDSPartitionService     ndsPS          = null;
    ObjectEntry             partitionOE    = null;
    String                  dnStr          = null;
    Replica[]               replicas       = null;

    ndsNamespace = ( NDSNamespace )df_OE.getObjectType().getNamespace();
    ndsPS = ( NDSPartitionService )ndsNamespace.getPartitionService( df_OE );
    partitionOE = df_OE;
    dnStr = getDNFromOE( partitionOE );

    // Move up the tree to the partition holding the object
    while ( null != partitionOE )
    {
       CommonUtil.debugPrint( "waitForObjectToReplicate:  calling isPartition on " + dnStr );
       if ( !ndsPS.isPartition( partitionOE ) )
       {
          CommonUtil.debugPrint( "waitForObjectToReplicate:  isPartition returned false, moving up tree." );
          partitionOE = partitionOE.getParent();
          dnStr = getDNFromOE( partitionOE );
          continue;
       }

       CommonUtil.debugPrint( "waitForObjectToReplicate:  isPartition returned true." );
       replicas = ndsPS.getPartitionReplicaList( partitionOE, null );
       if ( ( null != replicas ) && ( 0 < replicas.length ) )
       {
          for ( int c = 0; c < replicas.length; c++ )
          {
             ObjectEntry   serverOE    = replicas[c].getStoredOnServer();
             String        serverDNStr = getDNFromOE( serverOE );

             if ( ndsNamespace.isServerUp( serverOE ) )
             {
                int iType = ( ( NDSReplica )replicas[c] ).getReplicaType().getType();

                switch ( iType )
                {
                   case 0:
                   case 1:
                   case 2:
                      if ( !waitForObjectToReplicate( df_OE, serverOE ) )
                         rv = false;
                      break;

                   default:
                      CommonUtil.debugPrint
                      (
                         "waitForObjectToReplicate:  skipping " + serverDNStr +
                         ", unsupported replica type:  " + iType
                      );
                      break;
                }
             }
             else
             {
                CommonUtil.debugPrint
                (
                   "waitForObjectToReplicate:  skipping " + serverDNStr + ", server not up."
                );
             }
          }
       }
       // The loop only searches for the partition root. Once it is found, one pass over its
       // replicas is made and this break ends the loop.
       break;
    }

    return( rv );
 }

 /**
  * Polls getDetails for df_OE on df_ServerOE until it succeeds, sleeping with CommonUtil.sleep
  * between polls. iCount is tested before it grows, so there are at most 61 polls and 60 sleeps. A
  * getDetails error counts as not yet replicated. Null arguments, or a namespace that is not both
  * an AdminNamespace and an NDSNamespace, return false at once.
  */
 public static boolean waitForObjectToReplicate
 (
    final ObjectEntry df_OE,
    final ObjectEntry df_ServerOE
 )
 {
    boolean           rv             = false;
    NamespaceSnapin   namespace      = null;
    NDSNamespace      ndsNamespace   = null;
    NSObject          nsObject       = null;
    String            dnStr          = null;
    String            serverDNStr    = null;
    int               iCount         = 0;

    if ( ( null == df_OE ) || ( null == df_ServerOE ) )
    {
       CommonUtil.debugPrint( "waitForObjectToReplicate:  oe or server missing, bailing." );
       return( rv );
    }

    namespace = df_OE.getObjectType().getNamespace();
    if ( !( namespace instanceof AdminNamespace ) || !( namespace instanceof NDSNamespace ) )
    {
       CommonUtil.debugPrint( "waitForObjectToReplicate:  can't access oe's namespace." );
       return( rv );
    }

    ndsNamespace = ( NDSNamespace )namespace;
    dnStr = getDNFromOE( df_OE );
    serverDNStr = getDNFromOE( df_ServerOE );
    while ( true )
    {
       try
       {
          CommonUtil.debugPrint
          (
             "waitForObjectToReplicate:  calling ndsNS.getDetails for " + dnStr +
             " on " + serverDNStr + "..."
          );
          nsObject = ndsNamespace.getDetails( df_OE, df_ServerOE );
       }
       catch ( Throwable t )
       {
          nsObject = null;
       }
       CommonUtil.debugPrint
       (
          "waitForObjectToReplicate:  ndsNS.getDetails returned: " + ( null != nsObject )
       );
       if ( null != nsObject )
       {
          rv = true;
          return( rv );
       }
       if ( COMMON_WAIT_FOR_OPERATION <= iCount )
          break;

       CommonUtil.debugPrint( "waitForObjectToReplicate:  sleeping waiting for replication." );
       iCount++;
       CommonUtil.sleep();
    }

    return( rv );
 }


 /*****************************************************************************
 * writeNSODNToNSOAttr()
 * Public method.
 ****************************************************************************/
 public static boolean writeNSODNToNSOAttr
 (
    final NSObject   sourceNSO,
    final NSObject   targetNSO,
    final String     attrStr
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Stores sourceNSO's unrooted DN as the only value of attrStr on targetNSO, removing earlier
    // values, and updates targetNSO. A new attribute takes its definition from the target entry's
    // schema. A null object or an empty name returns false with no change; otherwise the result is
    // true, and errors propagate.
    ObjectEntry       sourceOE       = null;
    NDSNamespace      ndsNamespace   = null;
    ValueComponent    valComp        = null;
    ObjectAttribute   objAttr        = null;
    boolean           newAttr        = false;

    if ( ( null == sourceNSO ) || ( null == targetNSO ) || !CommonUtil.hasString( attrStr ) )
       return( false );

    sourceOE = sourceNSO.getObjectEntry();
    ndsNamespace = getNDSNamespaceFromOE( sourceOE );
    valComp = NDSSyntax.SYN_DIST_NAME.createValueComponent( ndsNamespace.getUnrootedName( sourceOE ) );
    objAttr = getOAFromNSO( targetNSO, attrStr );
    if ( newAttr = ( null == objAttr ) )
    {
       objAttr = new ObjectAttribute
       (
          ndsNamespace.getAttributeDefinition( targetNSO.getObjectEntry(), attrStr )
       );
    }
    else
    {
       objAttr.removeAllComponents();
    }
    objAttr.addComponent( valComp );
    if ( newAttr )
       targetNSO.addAttribute( objAttr );
    ndsNamespace.update( targetNSO );

    return( true );
 }


 /*****************************************************************************
 * writeNSODNToParentAttr()
 * Public method.
 ****************************************************************************/
 public static boolean writeNSODNToParentAttr
 (
    final NSObject   nsObject,
    final String     attrStr
 )
    throws
       ComponentCreationException,
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Writes nsObject's DN into attrStr of its parent. A null parent makes writeNSODNToNSOAttr
    // return false.
    return( writeNSODNToNSOAttr( nsObject, getParentNSOFromNSO( nsObject ), attrStr ) );
 }


 /*****************************************************************************
 * validateAuxClass()
 * Public method.
 ****************************************************************************/
 public static void validateAuxClass
 (
    NDSNamespace       namespace,
    NSObject           nsObject,
    ClassDefinition    classDef,
    String             classStr,
    ObjectAttribute[]  oa
 )
    throws
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // Delegates with doUpdate true.
    validateAuxClass( namespace, nsObject, classDef, classStr, oa, true );
 }

 public static void validateAuxClass
 (
    NDSNamespace       namespace,
    NSObject           nsObject,
    ClassDefinition    classDef,
    String             classStr,
    ObjectAttribute[]  oa,
    boolean            doUpdate
 )
    throws
       NamespaceException,
       SnapinVetoException,
       SPIException
 {
    // defineAuxClass runs the same isAuxClassDefined test itself, so the result is the same as
    // calling it directly.
    if ( !isAuxClassDefined( nsObject, classStr ) )
    {
       defineAuxClass( namespace, nsObject, classDef, classStr, oa, doUpdate );
    }
 }


 /*****************************************************************************
 * areServersInReplicaRingUp()
 * Private method.
 ****************************************************************************/
 private static boolean areServersInReplicaRingUp( final ObjectEntry df_OE )
    throws
       SPIException
 {
    // Climbs from df_OE to the first partition root and returns false at the first replica whose
    // server isServerUp reports as down. Returns true when all servers are up, when the replica
    // list is null or empty, or when no partition root exists at or above df_OE.
    boolean                 rv             = true;
    NDSNamespace            ndsNamespace   = null;
    NDSPartitionService     ndsPS          = null;
    ObjectEntry             partitionOE    = null;
    String                  dnStr          = null;
    Replica[]               replicas       = null;

    ndsNamespace = ( NDSNamespace )df_OE.getObjectType().getNamespace();
    ndsPS = ( NDSPartitionService )ndsNamespace.getPartitionService( df_OE );
    partitionOE = df_OE;
    dnStr = getDNFromOE( partitionOE );

    while ( null != partitionOE )
    {
       CommonUtil.debugPrint( "areServersInReplicaRingUp:  calling isPartition on " + dnStr );
       if ( !ndsPS.isPartition( partitionOE ) )
       {
          CommonUtil.debugPrint( "areServersInReplicaRingUp:  isPartition returned false, moving up tree" );
          partitionOE = partitionOE.getParent();
          dnStr = getDNFromOE( partitionOE );
          continue;
       }

       CommonUtil.debugPrint( "areServersInReplicaRingUp:  isPartition returned true" );
       replicas = ndsPS.getPartitionReplicaList( partitionOE, null );
       if ( ( null != replicas ) && ( 0 < replicas.length ) )
       {
          for ( int c = 0; c < replicas.length; c++ )
          {
             if ( !ndsNamespace.isServerUp( replicas[c].getStoredOnServer() ) )
                return( false );
          }
       }
       break;
    }

    return( rv );
 }


 /*****************************************************************************
 * createPartitionImpl()
 * Private method.
 ****************************************************************************/
 private static void createPartitionImpl
 (
    final ObjectEntry          partitionRoot,
    final NDSPartitionService  ndsPS
 )
    throws
       SnapinException,
       SPIException
 {
    // Starts the partition creation and waits on the returned status. A null status makes
    // waitForOperation return at once.
    CommonUtil.debugPrint
    (
       new StringBuffer( "createPartitionImpl:  calling ndsPS.createPartition( " )
       .append( getDNFromOE( partitionRoot ) )
       .append( ")" )
       .toString()
    );
    waitForOperation( ndsPS.createPartition( partitionRoot ), COMMON_WAIT_FOR_OPERATION );
    CommonUtil.debugPrint( "createPartitionImpl:  ndsPS.createPartition returned." );
 }


 /*****************************************************************************
 * findNewDirXMLObjects()
 * Private method.
 * Returns the entries of newOEs whose names are not found in oldOEs.
 ****************************************************************************/
 private static ObjectEntry[] findNewDirXMLObjects
 (
    final ObjectEntry[]  oldOEs,
    final ObjectEntry[]  newOEs,
    final String         classNameStr
 )
 {
    // Names are compared ignoring case: for old [A, B] and new [b, C] the result is [C]. A null
    // array throws when its length is read.
    Vector            tempV       = new Vector();
    ObjectEntry[]     rvArray     = null;
    int               newCount    = newOEs.length;
    int               oldCount    = oldOEs.length;
    int               count       = 0;

    for ( int c = 0; c < newCount; c++ )
    {
       int c2;
       for ( c2 = 0; c2 < oldCount; c2++ )
       {
          if ( getNameFromOE( oldOEs[c2] ).equalsIgnoreCase( getNameFromOE( newOEs[c] ) ) )
             break;
       }
       if ( c2 == oldCount )
          tempV.addElement( newOEs[c] );
    }

    count = tempV.size();
    rvArray = new ObjectEntry[count];
    for ( int c = 0; c < count; c++ )
       rvArray[c] = ( ObjectEntry )tempV.elementAt( c );

    return( rvArray );
 }


 /*****************************************************************************
 * getPolicyReferences_Impl()
 * Private method.
 ****************************************************************************/
 private static void getPolicyReferences_Impl
 (
    final ArrayList       tempAL,
    final NDSNamespace    ndsNamespace,
    final ObjectEntry     policyOE,
    final ObjectEntry     dSetOE
 )
    throws
       NamespaceException,
       SnapinException,
       SPIException
 {
    // Scans one driver set for attributes whose first DN equals policyOE's DN ignoring case,
    // adding entries to tempAL through buildPolicyReference. For each driver it checks the three
    // driver policy attributes and DirXML-NextTransformation on each rule and style sheet directly
    // below the driver. It also checks the five channel attributes on each publisher and
    // subscriber below the driver, and DirXML-NextTransformation on the rules and style sheets
    // below those channels.
    String               rc             = null;
    String               policyDNStr    = null;
    String               dnStr          = null;
    ObjectEntry[]        driverOEs      = null;
    int                  driverCount    = 0;

    if ( ( null == tempAL ) || ( null == ndsNamespace ) || ( null == policyOE ) || ( null == dSetOE ) )
    {
       CommonUtil.debugPrint( "getPolicyReferences_Impl():  Null Parameter." );
       throw new NullPointerException();
    }

    // policyOE must be a DirXML-Rule or DirXML-StyleSheet, and dSetOE a DirXML-DriverSet, by type
    // name ignoring case; otherwise a -641 exception is thrown.
    rc = policyOE.getObjectType().getName();
    if
    (
       !CommonUtil.hasString( rc ) ||
       !( rc.equalsIgnoreCase( COMMON_CLASS_DIRXML_RULE ) || rc.equalsIgnoreCase( COMMON_CLASS_DIRXML_STYLESHEET ) )
    )
    {
       CommonUtil.debugPrint( "getPolicyReferences_Impl():  policyOE is Not a Policy Object." );
       throw ( m_uniqueSPIException.newException( -641,
          "getPolicyReferences_Impl():  policyOE is Not a Policy Object." ) );
    }

    rc = dSetOE.getObjectType().getName();
    if ( !CommonUtil.hasString( rc ) || !rc.equalsIgnoreCase( COMMON_CLASS_DIRXML_DRIVER_SET ) )
    {
       CommonUtil.debugPrint( "getPolicyReferences_Impl():  dSetOE is Not a DirXML-DriverSet Object." );
       throw ( m_uniqueSPIException.newException( -641,
          "getPolicyReferences_Impl():  dSetOE is Not a DirXML-DriverSet Object." ) );
    }

    policyDNStr = getDNFromOE( policyOE );
    driverOEs = getAllDirXMLOEs( dSetOE, COMMON_CLASS_DIRXML_DRIVER );
    driverCount = ( null == driverOEs ) ? 0 : driverOEs.length;
    for ( int d = 0; d < driverCount; d++ )
    {
       ObjectEntry    driverOE    = driverOEs[d];
       NSObject       driverNSO   = getNSOFromOE( driverOE );

       // Policies referenced by the driver
       for ( int a = 0; a < POLICY_ATTRIBUTES_DRIVER_LENGTH; a++ )
       {
          String attrStr = POLICY_ATTRIBUTES_DRIVER[a];
          // An error reading one attribute, such as a value of another type, counts as no
          // reference, and the scan continues.
          try
          {
             dnStr = getDNFromAttribute( driverNSO, attrStr );
          }
          catch ( Throwable t )
          {
             dnStr = null;
          }
          if ( CommonUtil.hasString( dnStr ) && dnStr.equalsIgnoreCase( policyDNStr ) )
          {
             // A driver attribute is never DirXML-NextTransformation, so buildPolicyReference adds
             // one entry directly.
             PolicyReference.buildPolicyReference( ndsNamespace, tempAL, driverOE, COMMON_CLASS_DIRXML_DRIVER, attrStr );
          }
       }

       // Policies chained from the driver's policies
       for ( int p = 0; p < POLICY_CLASSES_POLICY_LENGTH; p++ )
       {
          String         classStr    = POLICY_CLASSES_POLICY[p];
          ObjectEntry[]  policyOEs   = getAllDirXMLOEs( driverOE, classStr );
          int            policyCount = ( null == policyOEs ) ? 0 : policyOEs.length;

          for ( int c = 0; c < policyCount; c++ )
          {
             ObjectEntry    childOE     = policyOEs[c];
             NSObject       childNSO    = getNSOFromOE( childOE );

             for ( int a = 0; a < POLICY_ATTRIBUTES_POLICY_LENGTH; a++ )
             {
                String attrStr = POLICY_ATTRIBUTES_POLICY[a];
                try
                {
                   dnStr = getDNFromAttribute( childNSO, attrStr );
                }
                catch ( Throwable t )
                {
                   dnStr = null;
                }
                if ( CommonUtil.hasString( dnStr ) && dnStr.equalsIgnoreCase( policyDNStr ) )
                {
                   // Because the attribute is DirXML-NextTransformation, buildPolicyReference does
                   // not add childOE itself; it adds the objects that reference childOE.
                   PolicyReference.buildPolicyReference( ndsNamespace, tempAL, childOE, classStr, attrStr );
                }
             }
          }
       }

       // Policies referenced by the channels and their policies
       for ( int ch = 0; ch < POLICY_CLASSES_CHANNEL_LENGTH; ch++ )
       {
          String         channelClassStr   = POLICY_CLASSES_CHANNEL[ch];
          ObjectEntry[]  channelOEs        = getAllDirXMLOEs( driverOE, channelClassStr );
          int            channelCount      = ( null == channelOEs ) ? 0 : channelOEs.length;

          for ( int c = 0; c < channelCount; c++ )
          {
             ObjectEntry    channelOE   = channelOEs[c];
             NSObject       channelNSO  = getNSOFromOE( channelOE );

             for ( int a = 0; a < POLICY_ATTRIBUTES_CHANNEL_LENGTH; a++ )
             {
                String attrStr = POLICY_ATTRIBUTES_CHANNEL[a];
                try
                {
                   dnStr = getDNFromAttribute( channelNSO, attrStr );
                }
                catch ( Throwable t )
                {
                   dnStr = null;
                }
                if ( CommonUtil.hasString( dnStr ) && dnStr.equalsIgnoreCase( policyDNStr ) )
                {
                   PolicyReference.buildPolicyReference( ndsNamespace, tempAL, channelOE, channelClassStr, attrStr );
                }
             }

             for ( int p = 0; p < POLICY_CLASSES_POLICY_LENGTH; p++ )
             {
                String         classStr    = POLICY_CLASSES_POLICY[p];
                ObjectEntry[]  policyOEs   = getAllDirXMLOEs( channelOE, classStr );
                int            policyCount = ( null == policyOEs ) ? 0 : policyOEs.length;

                for ( int c2 = 0; c2 < policyCount; c2++ )
                {
                   ObjectEntry    childOE     = policyOEs[c2];
                   NSObject       childNSO    = getNSOFromOE( childOE );

                   for ( int a = 0; a < POLICY_ATTRIBUTES_POLICY_LENGTH; a++ )
                   {
                      String attrStr = POLICY_ATTRIBUTES_POLICY[a];
                      try
                      {
                         dnStr = getDNFromAttribute( childNSO, attrStr );
                      }
                      catch ( Throwable t )
                      {
                         dnStr = null;
                      }
                      if ( CommonUtil.hasString( dnStr ) && dnStr.equalsIgnoreCase( policyDNStr ) )
                      {
                         PolicyReference.buildPolicyReference( ndsNamespace, tempAL, childOE, classStr, attrStr );
                      }
                   }
                }
             }
          }
       }
    }
 }


 /*****************************************************************************
 * hasPartitionSupervisorRights()
 * Private method.
 ****************************************************************************/
 private static boolean hasPartitionSupervisorRights( final ObjectEntry df_OE )
    throws
       SPIException
 {
    // Starts at df_OE's parent, climbs to the first partition root, and returns whether the
    // authenticated identity has supervisor rights there. No partition root above gives false.
    boolean                 rv             = false;
    NDSNamespace            ndsNamespace   = null;
    NDSPartitionService     ndsPS          = null;
    ObjectEntry             parentOE       = null;
    ObjectEntry             identityOE     = null;

    ndsNamespace = ( NDSNamespace )df_OE.getObjectType().getNamespace();
    ndsPS = getNDSPartitionServiceFromOE( df_OE );
    parentOE = df_OE.getParent();
    identityOE = ndsNamespace.getAuthenticatedIdentity( df_OE );

    // Check the rights on the nearest partition above the object
    while ( null != parentOE )
    {
       if ( !ndsPS.isPartition( parentOE ) )
       {
          parentOE = parentOE.getParent();
          continue;
       }

       if ( ( ( NDSObjectRights )ndsNamespace.getObjectEffectiveRights( parentOE, identityOE ) ).hasSupervisorRights() )
          rv = true;
       break;
    }

    return( rv );
 }


 /*****************************************************************************
 * mergePartitionImpl()
 * Private method.
 ****************************************************************************/
 private static void mergePartitionImpl
 (
    final ObjectEntry          partitionRoot,
    final NDSPartitionService  ndsPS
 )
    throws
       SPIException
 {
    // Starts the merge and waits on the returned status.
    CommonUtil.debugPrint
    (
       new StringBuffer( "mergePartitionImpl:  calling ndsPS.mergePartition( " )
       .append( getDNFromOE( partitionRoot ) )
       .append( ")" )
       .toString()
    );
    waitForOperation( ndsPS.mergePartition( partitionRoot ), COMMON_WAIT_FOR_OPERATION );
    CommonUtil.debugPrint( "mergePartitionImpl:  ndsPS.mergePartition returned." );
 }


 /*****************************************************************************
 * waitForOperation()
 * Private method.
 ****************************************************************************/
 private static void waitForOperation
 (
    final OperationStatus   opStatus,
    final int               iMaxWait
 )
 {
    // Waits up to COMMON_ONE_SECOND per round on opStatus and returns once the status is neither 3
    // nor 4. An exception counts as status 3, after an extra CommonUtil.sleep. At most iMaxWait
    // rounds run, 60 with COMMON_WAIT_FOR_OPERATION. The outcome is not returned, so callers
    // cannot tell completion from timeout.
    int      iCount   = 0;

    if ( null == opStatus )
    {
       CommonUtil.debugPrint( "   waitForOperation:  no OperationStatus, bailing." );
       return;
    }

    do
    {
       int iStatus;

       try
       {
          CommonUtil.debugPrint( "   waitForOperation:  waitForOperation( COMMON_ONE_SECOND )" );
          iCount++;
          opStatus.waitForOperation( COMMON_ONE_SECOND );
          iStatus = opStatus.getStatus();
          CommonUtil.debugPrint( "   waitForOperation:  waitForOperation returned, status:  " + iStatus );
       }
       catch ( Throwable t )
       {
          CommonUtil.debugStackTrace( t );
          CommonUtil.debugPrint( "   waitForOperation:  exception, waiting a second and assuming OperationStatus.BUSY." );
          CommonUtil.sleep();
          iStatus = 3;
       }

       // Status 3 and 4 mean the operation is still in progress
       if ( ( 3 != iStatus ) && ( 4 != iStatus ) )
       {
          CommonUtil.debugPrint( "   waitForOperation:  operation not busy, bailing" );
          return;
       }
    }
    while ( iMaxWait > iCount );

    CommonUtil.debugPrint( "   waitForOperation:  waited too long, bailing" );
 }


 /*****************************************************************************
 * waitForReplica()
 * Private method.
 ****************************************************************************/
 private static void waitForReplica
 (
    final ObjectEntry df_PartitionRoot,
    final ObjectEntry df_ServerContext,
    final int         iState
 )
 {
    // Polls the replicas stored on df_ServerContext until the one for df_PartitionRoot reports
    // iState, sleeping between polls. iCount is tested before it grows, so there are up to 61
    // polls and 60 sleeps. A missing replica or any error counts as not yet in the state, and a
    // timeout returns silently.
    int      iCount   = 0;

    while ( true )
    {
       try
       {
          String      partitionRootDNStr   = getDNFromOE( df_PartitionRoot );
          Replica[]   replicas             = getReplicasFromNDSPartitionService
          (
             df_ServerContext,
             getNDSPartitionServiceFromOE( df_ServerContext )
          );
          int         count                = ( null == replicas ) ? 0 : replicas.length;

          for ( int c = 0; c < count; c++ )
          {
             if ( partitionDNsEqual( partitionRootDNStr, getDNFromOE( replicas[c].getPartition() ) ) )
             {
                if ( iState == ( ( NDSReplica )replicas[c] ).getReplicaState().getState() )
                {
                   CommonUtil.debugPrint( "   waitForReplica:  replica in requested state." );
                   return;
                }
                // Only the first replica matching the partition is checked.
                break;
             }
          }
       }
       catch ( Throwable t )
       {
          // Keep waiting until the time limit is reached
       }

       if ( COMMON_WAIT_FOR_OPERATION <= iCount )
       {
          CommonUtil.debugPrint( "   waitForReplica:  waited too long, replica not in requested state." );
          return;
       }
       iCount++;
       CommonUtil.debugPrint( "   waitForReplica:  sleeping waiting for replica to enter requested state." );
       CommonUtil.sleep();
    }
 }


 /*****************************************************************************
 * PolicyReference
 * A reference from a DirXML object attribute to a policy.
 ****************************************************************************/
 public static class PolicyReference implements Comparator
 {
    /**
     * The public fields describe the reference: the object holding the attribute, the attribute's
     * name, and the class name the scanner passes in. The private driver fields are filled by the
     * getters on first use and then cached.
     */
    public ObjectEntry   m_referenceOE;
    public String        m_referenceAttribute;
    public String        m_referenceClass;
    private ObjectEntry  m_driverOE;
    private String       m_driverDN;
    private String       m_driverName;

    public PolicyReference
    (
       ObjectEntry   referenceOE,
       String        referenceClass,
       String        referenceAttribute
    )
    {
       m_referenceOE = referenceOE;
       m_referenceClass = referenceClass;
       m_referenceAttribute = referenceAttribute;
    }

    // References through DirXML-NextTransformation are resolved to the objects
    // referencing the chaining policy.
    public static void buildPolicyReference
    (
       NDSNamespace   ndsNamespace,
       ArrayList      tempAL,
       ObjectEntry    referenceOE,
       String         referenceClass,
       String         referenceAttribute
    )
       throws
          NamespaceException,
          SnapinException,
          SPIException
    {
       // Any attribute other than DirXML-NextTransformation is a direct reference and is added as
       // is. A next-transformation link makes referenceOE a chained policy, so its own references
       // in its driver set are found and fed back through this method, following chains of any
       // length. Example: driver D's DirXML-InputTransform names P1, and P1's
       // DirXML-NextTransformation names P2. Searching for P2 finds P1, and the recursion adds D
       // with DirXML-InputTransform.
       if ( !referenceAttribute.equalsIgnoreCase( COMMON_ATTRIBUTE_DIRXML_NEXT_TRANSFORMATION ) )
       {
          tempAL.add( new PolicyReference( referenceOE, referenceClass, referenceAttribute ) );
          return;
       }

       ArrayList localAL = new ArrayList();
       CommonDSUtil.getPolicyReferences_Impl
       (
          localAL,
          ndsNamespace,
          referenceOE,
          CommonUtil.getDriverSetFromOE( referenceOE )
       );
       for ( int c = 0, count = localAL.size(); c < count; c++ )
       {
          PolicyReference ref = ( PolicyReference )localAL.get( c );
          buildPolicyReference
          (
             ndsNamespace,
             tempAL,
             ref.m_referenceOE,
             ref.m_referenceClass,
             ref.m_referenceAttribute
          );
       }
       // The temporary entries are released after their data has been copied into new entries in
       // tempAL.
       releaseAL( localAL );
    }

    /**
     * Orders by driver name, then class, then attribute, each with CommonUtil.getCollator. An
     * SPIException while resolving a driver name makes that key compare equal.
     */
    public int compare( Object o1, Object o2 )
    {
       PolicyReference   ref1  = ( PolicyReference )o1;
       PolicyReference   ref2  = ( PolicyReference )o2;
       int               rv;

       try
       {
          rv = CommonUtil.getCollator().compare( ref1.getDriverName(), ref2.getDriverName() );
       }
       catch ( SPIException e )
       {
          rv = 0;
       }
       if ( 0 == rv )
       {
          rv = CommonUtil.getCollator().compare( ref1.m_referenceClass, ref2.m_referenceClass );
          if ( 0 == rv )
          {
             rv = CommonUtil.getCollator().compare( ref1.m_referenceAttribute, ref2.m_referenceAttribute );
          }
       }

       return( rv );
    }

    /**
     * Computed on first use and cached; getDriverOE is called to fill m_driverOE first.
     */
    public String getDriverDN()
       throws
          SPIException
    {
       if ( null == m_driverDN )
       {
          getDriverOE();
          m_driverDN = CommonDSUtil.getDNFromOE( m_driverOE );
       }

       return( m_driverDN );
    }

    /**
     * Same lazy pattern as getDriverDN, using the driver's name.
     */
    public String getDriverName()
       throws
          SPIException
    {
       if ( null == m_driverName )
       {
          getDriverOE();
          m_driverName = CommonDSUtil.getNameFromOE( m_driverOE );
       }

       return( m_driverName );
    }

    /**
     * A null result from CommonUtil.getDriverFromOE is not cached, so the next call asks again.
     */
    public ObjectEntry getDriverOE()
       throws
          SPIException
    {
       if ( null == m_driverOE )
       {
          m_driverOE = CommonUtil.getDriverFromOE( m_referenceOE );
       }

       return( m_driverOE );
    }

    /**
     * After release, m_referenceOE is null, so a later getDriverOE passes null to
     * CommonUtil.getDriverFromOE.
     */
    public void release()
    {
       m_referenceOE = null;
       m_driverOE = null;
       m_referenceClass = null;
       m_referenceAttribute = null;
       m_driverName = null;
       m_driverDN = null;
    }

    /**
     * Releases and removes entries from the end, leaving tempAL empty but still usable.
     */
    public static void releaseAL( ArrayList tempAL )
    {
       if ( null != tempAL )
       {
          for ( int c = tempAL.size() - 1; c >= 0; c-- )
          {
             ( ( PolicyReference )tempAL.get( c ) ).release();
             tempAL.remove( c );
          }
       }
    }

    /**
     * compare uses only its two arguments, so the first element can serve as the Comparator. An
     * empty list is left alone.
     */
    public static void sortALByDriver( ArrayList tempAL )
    {
       if ( ( null != tempAL ) && ( 0 != tempAL.size() ) )
       {
          Collections.sort( tempAL, ( Comparator )tempAL.get( 0 ) );
       }
    }
 }

}

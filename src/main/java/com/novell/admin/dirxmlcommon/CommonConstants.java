/*
 * Gathers the names, codes and tag strings shared across the package as static final values, so
 * callers compare against one definition instead of repeating literals. The class is final and its
 * constructor is private, so nothing creates an instance and every member is read through the
 * class name. Related values sit in numbered families: status and type codes use zero or positive
 * numbers for real states, and negative numbers for failure, unknown or unavailable. The rule-type
 * and DirXML-Script tag constants have no public modifier, so only code in this package can see
 * them.
 */
package com.novell.admin.dirxmlcommon;

/**
 * Class <code>CommonConstants</code> defines constants used by the DirXML common code
 */

public final class CommonConstants
{
/**
 * Each ATTRIB_ value is a directory attribute name kept as a literal string. Most carry the
 * DirXML- prefix. CN, Status, ndsLoginProperties, ndsContainerLoginProperties, Object Class and
 * XmlData do not, and Object Class contains a space that must be kept.
 */
public static final String ATTRIB_ASSOCIATIONS = "DirXML-Associations";
public static final String ATTRIB_CN = "CN";
public static final String ATTRIB_COMMAND_TRANSFORM = "DirXML-CommandTransformationRule";
public static final String ATTRIB_CONFIG_MANIFEST = "DirXML-ConfigManifest";
public static final String ATTRIB_CONFIG_VALUES = "DirXML-ConfigValues";
public static final String ATTRIB_CREATE_RULE = "DirXML-CreateRule";
public static final String ATTRIB_DIRXML_ACT2 = "DirXML-Act2";
public static final String ATTRIB_DIRXML_LAST_LOG_TIME = "DirXML-LastLogTime";
public static final String ATTRIB_DIRXML_STATUS_LOG = "DirXML-StatusLog";
public static final String ATTRIB_DIRXML_DRIVER_IMAGE = "DirXML-DriverImage";
public static final String ATTRIB_DIRXML_NEXT_XFORM = "DirXML-NextTransformation";
public static final String ATTRIB_DRIVER_FILTER = "DirXML-DriverFilter";
public static final String ATTRIB_DRIVER_TRACE_LEVEL = "DirXML-DriverTraceLevel";
/**
 * Holds the same string as ATTRIB_SERVER_LIST further down, so the two constants are
 * interchangeable by value. Editing one without the other would make them name different
 * attributes.
 */
public static final String ATTRIB_DRIVERSET_SERVER_LIST = "DirXML-ServerList";
public static final String ATTRIB_ENGINE_CONTROL_VALUES = "DirXML-EngineControlValues";
public static final String ATTRIB_EVENT_TRANSFORMATION_RULE = "DirXML-EventTransformationRule";
public static final String ATTRIB_INPUT_TRANSFORM = "DirXML-InputTransform";
public static final String ATTRIB_JAVA_DEBUG_PORT = "DirXML-JavaDebugPort";
public static final String ATTRIB_JAVA_MOD = "DirXML-JavaModule";
public static final String ATTRIB_JAVA_TRACE_FILE = "DirXML-JavaTraceFile";
public static final String ATTRIB_LOG_LIMIT = "DirXML-LogLimit";
public static final String ATTRIB_LOG_EVENTS = "DirXML-LogEvents";
public static final String ATTRIB_MAPPING_RULE = "DirXML-MappingRule";
public static final String ATTRIB_MATCHING_RULE = "DirXML-MatchingRule";
public static final String ATTRIB_NATIVE_MOD = "DirXML-NativeModule";
public static final String ATTRIB_NCPSERVER_STATUS = "Status";
public static final String ATTRIB_NDS_LOGIN_PROPERTIES = "ndsLoginProperties";
public static final String ATTRIB_NDS_CONTAINER_LOGIN_PROPERTIES = "ndsContainerLoginProperties";
public static final String ATTRIB_OBJECT_CLASS = "Object Class";
public static final String ATTRIB_OUTPUT_TRANSFORM = "DirXML-OutputTransform";
public static final String ATTRIB_PLACEMENT_RULE = "DirXML-PlacementRule";
public static final String ATTRIB_SERVER_LIST = "DirXML-ServerList";
public static final String ATTRIB_XMLDATA = "XmlData";
public static final String ATTRIB_XSL_TRACE_LEVEL = "DirXML-XSLTraceLevel";

/**
 * Object class names for directory entries; NCP Server contains a space, unlike the DirXML- names.
 */
public static final String DRIVERSET_CLASS_NAME = "DirXML-DriverSet";
public static final String DRIVER_CLASS_NAME = "DirXML-Driver";
public static final String USER_CLASS_NAME = "User";
public static final String PUBLISHER_CLASS_NAME = "DirXML-Publisher";
public static final String SUBSCRIBER_CLASS_NAME = "DirXML-Subscriber";
public static final String NCP_SERVER_CLASS_NAME = "NCP Server";
public static final String RULE_CLASS_NAME = "DirXML-Rule";
public static final String STYLESHEET_CLASS_NAME = "DirXML-StyleSheet";

/**
 * The only success code is 1 and every failure code is negative (-1 to -3), so a result below zero
 * marks any failed start.
 */
public final static int START_DRIVER_SUCCESS = 1;
public final static int START_DRIVER_FAILED = -1;
public final static int START_DRIVER_FAILED_NO_PUBSUB = -2;
public final static int START_DRIVER_FAILED_DISABLED = -3;
/** DirXML-Driver running state constants */
public final static int DRIVER_STATE_STOPPED = 0;
/**
 * Live states run from 0 (stopped, above) to 3 (shutdown pending). The two negative values, -1
 * unknown and -2 unavailable, repeat the sentinel pair used by the startup options below.
 */
public final static int DRIVER_STATE_STARTING = 1;
public final static int DRIVER_STATE_RUNNING = 2;
public final static int DRIVER_STATE_SHUTDOWN_PENDING = 3;
public final static int DRIVER_STATE_UNKNOWN = -1;
public final static int DRIVER_STATE_UNAVAILABLE = -2;
/** DirXML-Driver "Get Schema on Startup" constants */
public final static int DRIVER_GET_SCHEMA = 11;
/** DirXML-Driver Startup Option constants */
public final static int DRIVER_STARTUP_OPTION_DISABLED = 0;
/**
 * Startup options occupy 0 to 4, with -1 and -2 as the unknown and unavailable sentinels.
 * DRIVER_GET_SCHEMA is 11, so it never equals a startup option value.
 */
public final static int DRIVER_STARTUP_OPTION_MANUAL = 1;
public final static int DRIVER_STARTUP_OPTION_AUTO_START = 2;
public final static int DRIVER_STARTUP_OPTION_CACHE_OVERFLOW_MANUAL = 3;
public final static int DRIVER_STARTUP_OPTION_CACHE_OVERFLOW_AUTO = 4;
public final static int DRIVER_STARTUP_OPTION_UNKNOWN = -1;
public final static int DRIVER_STARTUP_OPTION_UNAVAILABLE = -2;
/** DirXML-Subscriber/Publisher state values. */
public final static int ASSOCIATION_DISABLED = 0;
/**
 * Association states run from 0 (disabled, above) to 4 (migrate), one value per state.
 */
public final static int ASSOCIATION_PROCESSED = 1;
public final static int ASSOCIATION_PENDING = 2;
public final static int ASSOCIATION_MANUAL = 3;
public final static int ASSOCIATION_MIGRATE = 4;
/**
 * Equal to ASSOCIATION_MIGRATE (4), so a test against either constant gives the same answer.
 */
public final static int MIGRATE_FLAG = 4;

/** DirXML Rule types */
static final String RULE_TYPESTR_MAPPING_RULE = "Schema Mapping";
/**
 * The RULE_TYPESTR_ strings follow the same order as the RULE_TYPE_ codes 0 to 7 below. Schema
 * Mapping pairs with 0 and Command Transformation with 7.
 */
static final String RULE_TYPESTR_INPUT_TRANSFORM = "Input Transformation";
static final String RULE_TYPESTR_OUTPUT_TRANSFORM = "Output Transformation";
static final String RULE_TYPESTR_CREATION_RULE = "Creation";
static final String RULE_TYPESTR_EVENT_TRANSFORM_RULE = "Event Transformation";
static final String RULE_TYPESTR_MATCHING_RULE = "Matching";
static final String RULE_TYPESTR_PLACEMENT_RULE = "Placement";
static final String RULE_TYPESTR_COMMAND_TRANSFORM_RULE = "Command Transformation";

/**
 * The negative values sit below every real rule type, so a check of code >= 0 separates real types
 * from -1 (unknown) and -2 (not a rule). RULE_TYPE_DIRXML_SCRIPT, 8, has no RULE_TYPESTR_
 * counterpart.
 */
static final int ERR_NOT_A_RULE				= -2;
static final int RULE_TYPE_UNKNOWN			= -1;
static final int RULE_TYPE_MAPPING_RULE		= 0;
static final int RULE_TYPE_INPUT_TRANSFORM	= 1;
static final int RULE_TYPE_OUTPUT_TRANSFORM	= 2;
static final int RULE_TYPE_CREATION_RULE	= 3;
static final int RULE_TYPE_EVENT_TRANSFORM_RULE = 4;
static final int RULE_TYPE_MATCHING_RULE	= 5;
static final int RULE_TYPE_PLACEMENT_RULE	= 6;
static final int RULE_TYPE_COMMAND_TRANSFORM_RULE = 7;
static final int RULE_TYPE_DIRXML_SCRIPT	= 8;

/** DirXML-Script XML constants */
static final String XML_CREATION_ROOT 		= "create-rules";
/**
 * Each root name is a distinct XML element name. The DirXML-Script root is policy rather than a
 * name built from its rule kind.
 */
static final String XML_MAPPING_ROOT = "attr-name-map";
static final String XML_MATCHING_ROOT 	= "matching-rules";
static final String XML_PLACEMENT_ROOT 	= "placement-rules";
static final String XML_DIRXML_SCRIPT_ROOT = "policy";
/**
 * Tag names for a driver configuration document: its name and display-name, option groups for the
 * driver, subscriber and publisher, and a manifest element.
 */
static final String XML_DRIVER_CONFIG   = "driver-config";
static final String XML_NAME			= "name";
static final String XML_DRIVER_OPTIONS  = "driver-options";
static final String XML_SUBSCRIBER_OPTIONS = "subscriber-options";
static final String XML_PUBLISHER_OPTIONS = "publisher-options";
static final String XML_DISPLAY_NAME    = "display-name";
static final String XML_MANIFEST        = "manifest";

/** XML constants */
public static final String XML_UTF8 			= "UTF8";
/**
 * Hyphenated UTF-8, which XML_ENCODING aliases. The unhyphenated UTF8 and UTF16 forms are separate
 * constants, so code comparing encoding names must pick the form it expects.
 */
public static final String XML_UTF_8 			= "UTF-8";
public static final String XML_UTF16 			= "UTF16";
public static final String XML_UTF_16 		= "UTF-16";
public static final String XML_ENCODING		= XML_UTF_8;
/**
 * Declares UTF-8, the same encoding as XML_ENCODING, and ends with a single carriage return and no
 * line feed.
 */
public static final String XML_HEADER 		= "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r";

/**
 * Levels run 0 to 5. LOG_LEVEL_UNKNOWN is 6, one past the highest real level, so it never equals a
 * real level.
 */
public static final int LOG_LEVEL_0 = 0;
public static final int LOG_LEVEL_1 = 1;
public static final int LOG_LEVEL_2 = 2;
public static final int LOG_LEVEL_3 = 3;
public static final int LOG_LEVEL_4 = 4;
public static final int LOG_LEVEL_5 = 5;
public static final int LOG_LEVEL_UNKNOWN = 6;

/**
 * Event codes form one unbroken run from 1 to 47. Codes 1 to 6 are outcome statuses, from success
 * to other.
 */
public static final int LOG_EVENT_STATUS_SUCCESS = 1;
public static final int LOG_EVENT_STATUS_RETRY = 2;
public static final int LOG_EVENT_STATUS_WARNING = 3;
public static final int LOG_EVENT_STATUS_ERROR = 4;
public static final int LOG_EVENT_STATUS_FATAL = 5;
public static final int LOG_EVENT_STATUS_OTHER = 6;
/**
 * From 7 onward each code names an operation or processing step rather than an outcome. Examples
 * are entry changes (8 to 12), association changes (13, 14) and the rule and transform stages (21
 * to 30).
 */
public static final int LOG_EVENT_SEARCH = 7;
public static final int LOG_EVENT_ADD_ENTRY = 8;
public static final int LOG_EVENT_REMOVE_ENTRY = 9;
public static final int LOG_EVENT_MODIFY_ENTRY = 10;
public static final int LOG_EVENT_RENAME_ENTRY = 11;
public static final int LOG_EVENT_MOVE_ENTRY = 12;
public static final int LOG_EVENT_ADD_ASSOC = 13;
public static final int LOG_EVENT_REMOVE_ASSOC = 14;
public static final int LOG_EVENT_QUERY_SCHEMA = 15;
public static final int LOG_EVENT_CHECK_PWD = 16;
public static final int LOG_EVENT_CHECK_OBJ_PWD = 17;
public static final int LOG_EVENT_CHANGE_PWD = 18;
public static final int LOG_EVENT_SYNC = 19;
public static final int LOG_EVENT_INPUT_XML = 20;
public static final int LOG_EVENT_INPUT_XFORM = 21;
public static final int LOG_EVENT_OUTPUT_XFORM = 22;
public static final int LOG_EVENT_EVENT_XFORM = 23;
public static final int LOG_EVENT_PLACEMENT_RULE = 24;
public static final int LOG_EVENT_CREATE_RULE = 25;
public static final int LOG_EVENT_INPUT_MAP_RULE = 26;
public static final int LOG_EVENT_OUTPUT_MAP_RULE = 27;
public static final int LOG_EVENT_MATCHING_RULE = 28;
public static final int LOG_EVENT_COMMAND_XFORM = 29;
public static final int LOG_EVENT_DRIVER_FILTER = 30;
public static final int LOG_EVENT_USER_AGENT_REQUEST = 31;
public static final int LOG_EVENT_RESYNC_REQUEST = 32;
public static final int LOG_EVENT_MIGRATE_REQUEST = 33;
public static final int LOG_EVENT_DRIVER_START = 34;
public static final int LOG_EVENT_DRIVER_STOP = 35;
public static final int LOG_EVENT_PWD_SYNC = 36;
public static final int LOG_EVENT_PWD_SET = 37;
public static final int LOG_EVENT_ENG_ERRORS = 38;
public static final int LOG_EVENT_ENG_WARNINGS = 39;
public static final int LOG_EVENT_CUSTOM_OPERATION = 40;
public static final int LOG_EVENT_CLEAR_ATTRIBUTE = 41;
public static final int LOG_EVENT_ADD_VALUE = 42;
public static final int LOG_EVENT_REMOVE_VALUE = 43;
public static final int LOG_EVENT_MERGE_ENTRY = 44;
public static final int LOG_EVENT_GET_NAMED_PASSWORD = 45;
public static final int LOG_EVENT_RESET_ATTRIBUTES = 46;
public static final int LOG_EVENT_ADD_VALUE_ON_ADD = 47;

/**
 * CLASS_NAME_ATTR_NAME has the same value, class-name, as the filter and schema class-name
 * constants further down. Any of them matches the same XML attribute.
 */
public static final String QUERY_TAG_NAME = "query";
public static final String SCOPE_ATTR_NAME = "scope";
public static final String CLASS_NAME_ATTR_NAME = "class-name";
public static final String DESTDN_ATTR_NAME = "dest-dn";

public static final String SEARCH_CLASS_TAG_NAME = "search-class";
public static final String SEARCH_ATTR_TAG_NAME = "search-attr";
public static final String ATTR_NAME_ATTR_NAME = "attr-name";
public static final String VALUE_TAG_NAME = "value";

/** Driver filter XML tag and attribute names */
public static final String XMLTAG_DRIVER_FILTER = "driver-filter";
/**
 * XMLATTRIB_CLASS_NAME and XMLATTRIB_ATTR_NAME hold the same strings as XMLATTRIB_CLASSNAME and
 * XMLATTRIB_ATTRNAME further down; the pairs differ only in the underscore in the Java name.
 */
public static final String XMLTAG_ALLOW_CLASS = "allow-class";
public static final String XMLATTRIB_CLASS_NAME = "class-name";
public static final String XMLTAG_ALLOW_ATTR = "allow-attr";
public static final String XMLATTRIB_ATTR_NAME = "attr-name";

/**
 * The two scope strings defined here, for use with the scope attribute named by SCOPE_ATTR_NAME.
 */
public static final String SCOPE_SUBORDINATE = "subordinate";
public static final String SCOPE_SUBTREE = "subtree";

/** Constants for the page cache */
public static final String COMMON_PAGE_DIRTY = "DirXMLCommon_Hidden_PageDirty";
/**
 * These keys use underscores between parts, except DRIVER_RESTART_VECTOR, which uses a period.
 */
public static final String DRIVER_RESTART_TAG = "DirXMLCommon_DriverRestart";
public static final String DRIVER_RESTART_VECTOR = "DirXMLCommon.DriverRestartVector";
public static final String DRIVER_RUNNING = "DirXMLCommon_DriverRunning";

// Value tags for page data
public static final String COMMON_VALUE_FALSE = "false";
/**
 * Same text as Boolean.toString gives for true and false, so page values can be compared with
 * these strings directly.
 */
public static final String COMMON_VALUE_TRUE = "true";

// Value tags for lists
public static final String COMMON_TAG_ATTRIBUTE_LIST_BASE = "CommonAttributes.";
/**
 * Each list base ends with a period, so appending a suffix forms a dotted key. For example,
 * COMMON_TAG_CLASS_LIST_BASE plus COMMON_TAG_COUNT gives CommonClasses.Count.
 */
public static final String COMMON_TAG_CLASS_LIST_BASE = "CommonClasses.";
public static final String COMMON_TAG_COUNT = "Count";
public static final String COMMON_TAG_ENTITLEMENT_LIST_BASE = "CommonEntitlements.";
public static final String COMMON_TAG_GVARS_LIST_BASE = "CommonGVars.";
public static final String COMMON_TAG_LVARS_LIST_BASE = "CommonLVars.";
public static final String COMMON_TAG_NAMED_PASSWORDS_LIST_BASE = "CommonNamedPasswords.";

/** XML tag and attribute name constants */
public static final String XMLTAG_APPNAME = "app-name";
/**
 * Schema definition tags. XMLTAG_ATTRNAME and XMLATTRIB_ATTRNAME share the string attr-name, and
 * XMLTAG_CLASSNAME and XMLATTRIB_CLASSNAME share class-name; whether each is used as an element or
 * as an attribute name depends on the caller.
 */
public static final String XMLTAG_ATTRDEF = "attr-def";
public static final String XMLTAG_ATTRNAME = "attr-name";
public static final String XMLTAG_CLASSDEF = "class-def";
public static final String XMLTAG_CLASSNAME = "class-name";
public static final String XMLTAG_NDSNAME = "nds-name";
public static final String XMLATTRIB_ATTRNAME = "attr-name";
public static final String XMLATTRIB_CLASSNAME = "class-name";
/**
 * Name of an XML attribute, mapped, that sits alongside the schema tags above.
 */
public static final String XMLATTRIB_MAPPED = "mapped";

public static final int SERVER_STATUS_UP = 2;

/** Log level events - Placed in arrays by log level */
public static final int [] logLevel0Events = { LOG_EVENT_STATUS_ERROR, LOG_EVENT_STATUS_FATAL, LOG_EVENT_ENG_ERRORS };
/**
 * Contains every level 0 event (error, fatal, engine errors) plus three more: warning, driver stop
 * and engine warnings, six codes in all.
 */
public static final int [] logLevel1Events = { LOG_EVENT_STATUS_WARNING, LOG_EVENT_STATUS_ERROR, LOG_EVENT_STATUS_FATAL, LOG_EVENT_DRIVER_STOP, LOG_EVENT_ENG_ERRORS, LOG_EVENT_ENG_WARNINGS };
/**
 * Each of these two arrays holds a single value, -1 and 0. Neither is a LOG_EVENT code, since
 * those run from 1 to 47, and no array is defined for level 5.
 */
public static final int [] logLevel2Events = { -1 };
public static final int [] logLevel3Events = { 0 };
/**
 * Contains all six level 1 events plus success, retry, other and driver start, ten codes in all.
 */
public static final int [] logLevel4Events = { LOG_EVENT_STATUS_SUCCESS, LOG_EVENT_STATUS_RETRY, LOG_EVENT_STATUS_WARNING, LOG_EVENT_STATUS_ERROR, LOG_EVENT_STATUS_FATAL, LOG_EVENT_STATUS_OTHER, LOG_EVENT_DRIVER_START, LOG_EVENT_DRIVER_STOP, LOG_EVENT_ENG_ERRORS, LOG_EVENT_ENG_WARNINGS };

/** Value used to indicate that activation is limited for driver objects */
public static final long LIMITED_ACTIVATION_VALUE = 2147483647L;

/** Private constructor; this class only holds constants. */
private CommonConstants()
{
}
}

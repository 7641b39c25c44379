package com.novell.admin.sharedcontentv1;

/**
* Class that consolidates the SharedUtil constant values so they are all
* in one place.
*/
public final class SharedConstants
{
    /**
    * Name of the shared resource bundle.
    */
	public static final String SHARED_RESOURCES = "SharedResources";

    /**
    * Value used to indicated the value of a boolean type is "false".
    */
	public static final String COMMON_VALUE_FALSE = "false";

    /**
    * Value used to indicated the value of a boolean type is "true".
    */
	public static final String COMMON_VALUE_TRUE = "true";

    /**
    * The base tag of the common attribute list that would
    * be used in figuring out what attributes to show on a page
    * if an attribute list was not provided.
    */
	public static final String COMMON_TAG_ATTRIBUTE_LIST_BASE =
        "CommonAttributes" + '.';

    /**
    * The base tag of the common class list that would
    * be used in figuring out what attributes to show on a page
    * if a class list was not provided.
    */
	public static final String COMMON_TAG_CLASS_LIST_BASE =
        "CommonClasses" + '.';

    /**
    * The attribute name used for counting a set of other attributes--i.e.
    * "classCount" or "attributeCount".
    */
    public static final String COMMON_TAG_COUNT = "Count";
    
    /**
     * Base64.preProcessBase64 drops any line containing "-BEGIN" or "-END", so every header pair
     * here is removed before decoding.
     */
    public static final String BEGIN_CERT_TEXT = 
    	"-----BEGIN CERTIFICATE-----";
    
    public static final String END_CERT_TEXT = 
    	"-----END CERTIFICATE-----";
    	
    /**
     * Both the NEW and plain request headers are defined; either pair is dropped by the same
     * marker test.
     */
    public static final String BEGIN_NEW_CSR_TEXT =
    	"-----BEGIN NEW CERTIFICATE REQUEST-----";

    public static final String END_NEW_CSR_TEXT =
    	"-----END NEW CERTIFICATE REQUEST-----";
    	
    public static final String BEGIN_CSR_TEXT =
    	"-----BEGIN CERTIFICATE REQUEST-----";

    public static final String END_CSR_TEXT = 
    	"-----END CERTIFICATE REQUEST-----";

	/**
	 * Base64.encodeCRL writes these same CRL header texts literally.
	 */
	public static final String BEGIN_CRL_TEXT =
    	"-----BEGIN CERTIFICATE REVOCATION LIST-----";

    public static final String END_CRL_TEXT =
    	"-----END CERTIFICATE REVOCATION LIST-----";
    	
	/**
	* Null constructor.  Should never be used outside of this class...
	* this is a static class.
	*/
	private SharedConstants()
	{
	}
}

package com.novell.admin.dirxmlcommon;

/**
 * Contains the version number for the Common classes.
 */
public final class DirXMLCommonVersion
{
    /**
     * Version number string.
     *
     * @is.field name="VERSION" description="Version number string."
     */
    public static final String VERSION = "";
}

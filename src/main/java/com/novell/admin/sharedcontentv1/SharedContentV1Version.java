package com.novell.admin.sharedcontentv1;

/**
* Contains the version constants.
*/
public final class SharedContentV1Version
{
    /**
    * Version string of the shared content library.
    */
    public static final String VERSION = "10.0.20050920";
}

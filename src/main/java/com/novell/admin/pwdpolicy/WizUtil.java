package com.novell.admin.pwdpolicy;

/******************************************************************************
 *
 *  Utility functions likely to be used by many if not all panels in the
 *  Wizard.
 *
 *****************************************************************************/
public class WizUtil
{
    /***************************************************************************
     *
     *  Case-insensitive method to find the position of one string within
     *  another.  Returns -1 if the second (or 'needle') string is not
     *  in the first (or 'haystack') string.  Handles null parameters ok!
     *
     **************************************************************************/
    public static int ciIndexOf( String haystack, String needle )
    {
        // Nulls count as empty strings, so a null or empty needle returns 0 and a null haystack
        // returns -1 for any non-empty needle.
        if ( null == haystack )
        {
            haystack = "";
        }
        if ( null == needle )
        {
            needle = "";
        }
        // Uppercase is taken in the default locale, e.g. ("Password", "WORD") gives 4; the index
        // is into the uppercased haystack, which can differ in length from the original for
        // characters such as ß.
        return ( haystack.toUpperCase().indexOf( needle.toUpperCase() ) );
    }   // ciIndexOf( String haystack, String needle )


    /*************************************************************
     *
     *  Return true iff the bytes array has at least one element.
     *  returns false if the array is null or empty.
     *
     *************************************************************/
    public static boolean hasBytes( byte[] bytes )
    {
        return( (null != bytes) && (0 < bytes.length) );
    }   // hasBytes( byte[] bytes )


    /*************************************************************
     *  Return true iff the string has at least one character.
     *  returns false if the string is null or zero-length.
     *************************************************************/
    public static boolean hasString( String s )
    {
        return( (null != s) && (0 < s.length()) );
    }   // hasString( String s )



};   // WizUtil

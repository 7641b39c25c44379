package com.novell.admin.sharedcontentv1;

import java.util.ArrayList;

/**
* Utility class ... really just a few utility
* methods that are otherwise not in any other SharedUtil classes or anywhere
* else.
*/
public final class SharedCommon
{
    /**
    * Null constructor.
    */
	private SharedCommon()
	{}

    //********************************************************
    // beginning of public static methods...
    //********************************************************

    /**
    * Checks the given version against the version of this library.
    */
    public static boolean isVersionSupported(String version)
    {
        // Compares against this library's own version.
        return isVersionSupported(version, SharedContentV1Version.VERSION);
    }

    /**
    * Checks the given version against the supported version: the major
    * numbers must match and the minor/repair numbers of the given version
    * must not be greater than those of the supported version.
    */
    public static boolean isVersionSupported(String version, String supportedVersion)
    {
        // A version that SharedUtil.hasString rejects is never supported.
        if (!SharedUtil.hasString(version))
        {
            return false;
        }

        VersionInfo info          = new VersionInfo(version);
        VersionInfo supportedInfo = new VersionInfo(supportedVersion);

        // Identical strings are accepted before the parsed numbers are compared.
        if (version.equals(supportedVersion))
        {
            return true;
        }

        // The major numbers must match, then the minor is compared, then the repair only if the
        // minors are equal. Against "10.0.20050920", "10.0" and "10.0.1" are supported, while
        // "10.1.0" and "9.9" are not. m_other is never compared.
        boolean supported = supportedInfo.m_major == info.m_major;
        if (supported)
        {
            supported = supportedInfo.m_minor > info.m_minor;
            if (!supported)
            {
                supported = supportedInfo.m_minor == info.m_minor;
                if (supported)
                {
                    supported = supportedInfo.m_repair >= info.m_repair;
                }
            }
        }

        return supported;
    }

    //********************************************************
    // beginning of private static classes...
    //********************************************************

    /**
    * Container for manipulating version numbers.
    */
    private static class VersionInfo
    {
        public  int     m_major;
        public  int     m_minor;
        public  int     m_repair;
        public  String  m_other;

        public  String  m_versionString;

        /**
        * Main constructor.
        * @param versionStr A version string that looks a little like the
        *   following:  "m_major.m_minor.m_repair".  If a version string
        *   is on a whole different convention, we still want to store it
        *   so we don't just toss it out.
        */
        public VersionInfo(String versionStr)
        {
            int     len;
            int     cnt, cnt2;
            int     val;
            String  strVal;
            char    tmp;

            //  Initialize
            reset();

            // Set after reset because reset clears m_versionString.
            m_versionString = versionStr;

            //  If we weren't passed anything that even resembles a String,
            //  bail out, leaving all of the attributes cleared out.
            if (!SharedUtil.hasString(versionStr))
            {
                return;
            }

            StringBuffer    sb = new StringBuffer();
            char            dot = '.';

            //  Break the String into peices.
            ArrayList stuff = new ArrayList();
            strVal = versionStr;
            len = strVal.length();
            // Splits on every dot, keeping empty pieces between dots but dropping a trailing one.
            // For example, "10..5" gives "10", "", "5", and "10.0." gives "10", "0".
            for (cnt = 0; cnt < len; cnt++)
            {
                tmp = strVal.charAt(cnt);

                if (dot == tmp)
                {
                    stuff.add(sb.toString());
                    sb = new StringBuffer();
                }
                else
                {
                    sb.append(tmp);
                }
            }
            strVal = sb.toString();
            if (0 < strVal.length())
            {
                stuff.add(strVal);
            }
            cnt2 = stuff.size();
            for (cnt = 0; cnt < cnt2; cnt++)
            {
                strVal  = (String)stuff.get(cnt);
                val     = SharedUtil.safeSToI(strVal, 0);

                switch (cnt)
                {
                    case 0:
                        m_major = val;
                    break;

                    case 1:
                        m_minor = val;
                    break;

                    case 2:
                        m_repair = val;
                    break;

                    default:
                        //  If we're pounding our way through the list of
                        //  peices and we encounter one we don't recognize,
                        //  keep that one and stop.
                        m_other = strVal;
                        // Setting cnt to cnt2 ends the loop, so only the fourth piece is kept. For
                        // "1.2.3.4.5", m_other is "4".
                        cnt     = cnt2;
                    break;
                }
            }
        }

        /**
        * Dumps the object through SharedUtil.debugPrint in the following form:
        * <pre>
        *   Version string:  "..."
        *     Major:  ...
        *     Minor:  ...
        *     Repair:  ...
        *     Other:  "..."
        * </pre>
        */
        public void dump()
        {
            dump(null);
        }

        /**
        * Dumps the object through SharedUtil.debugPrint; the given text is
        * printed first if it is set.
        */
        public void dump(String from)
        {
            if (SharedUtil.hasString(from))
            {
                SharedUtil.debugPrint(from);
            }

            String  strVal = null == m_versionString ? "<null>" : m_versionString;
            SharedUtil.debugPrint("Version string:  \"" + strVal + "\"");
            SharedUtil.debugPrint("  Major:  " + String.valueOf(m_major));
            SharedUtil.debugPrint("  Minor:  " + String.valueOf(m_minor));
            SharedUtil.debugPrint("  Repair:  " + String.valueOf(m_repair));

            strVal = null == m_other ? "<null>" : m_other;
            SharedUtil.debugPrint("  Other:  \"" + strVal + "\"");
        }

        /**
        * Resets the values to their initial values.
        */
        public void reset()
        {
            m_repair            = 0;
            m_minor             = 0;
            m_major             = 0;
            m_versionString     = null;
            m_other             = null;
        }
    }
}

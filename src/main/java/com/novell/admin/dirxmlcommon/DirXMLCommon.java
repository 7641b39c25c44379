package com.novell.admin.dirxmlcommon;

import java.util.ArrayList;

/**
 * Class that contains various definitions and utility
 * methods common to all of the DirXML plugin common
 * classes.
 */
public final class DirXMLCommon
{
    /**
     * Constructor
     */
    private DirXMLCommon()
    {
        super();
    }


    /**
     * Determines whether these classes support the version specified.
     *
     * @is.method description="Determines whether these classes support the
     *            version specified."
     * @is.arg name="versionString" description="The version string."
     * @is.ret description="Whether these classes support the version specified."
     */
    public static boolean isVersionSupported(final String versionString)
    {
        // Assume a bad string.
        boolean ret = false;

        if (CommonUtil.hasString(versionString))
        {
            final VersionInfo productVersion = new VersionInfo(DirXMLCommonVersion.VERSION);
            final VersionInfo callerVersion = new VersionInfo(versionString);

            // Checking minor and repair versions only makes sense if the
            // major versions are the same.
            if (versionString.equals(""))
            {
                ret = true;
            }
            else
            {
                ret = (productVersion.m_major == callerVersion.m_major);

                if (ret)
                {
                    // The minor version is later than what's requested,
                    // so there's no need to check any further version info.
                    ret = (productVersion.m_minor > callerVersion.m_minor);

                    if (! ret)
                    {
                        ret = productVersion.m_minor == callerVersion.m_minor;

                        if (ret)
                        {
                            // Check the repair info.
                            ret = productVersion.m_repair >= callerVersion.m_repair;
                        }
                    }
                }
            }
        }

        return ret;
    }


    /**
     * Version structure is used to hold the version values.
     *
     * @is.field name="VersionInfo" modifier="private static"
     *               description="The version structure used to hold the version
     *               values."
     */
    private static class VersionInfo
    {
        public String m_versionString;
        public int m_major;
        public int m_minor;
        public int m_repair;
        public String m_other;


        /**
         * Constructor.
         *
         * @is.constr description="Constructor."
         * @is.constrarg name="versionString" description="The version string."
         */
        public VersionInfo(final String versionString)
        {
            super();

            reset();

            m_versionString = versionString;

            if (! CommonUtil.hasString(versionString))
            {
                // Nothing more to do - bad version string.
            }
            else
            {
                int i;

                final ArrayList strings = new ArrayList();
                StringBuffer sb = new StringBuffer();
                final int len = versionString.length();

                for (i = 0; i < len; ++i)
                {
                    final char ch = versionString.charAt(i);

                    if ('.' == ch)
                    {
                        // A dot ends a version part.
                        strings.add(sb.toString());
                        sb = new StringBuffer();
                    }
                    else
                    {
                        sb.append(ch);
                    }
                }

                final String tmp = sb.toString();

                if (0 < tmp.length())
                {
                    strings.add(tmp);
                }

                final int cnt = strings.size();

                for (i = 0; i < cnt; ++i)
                {
                    final String element = (String) strings.get(i);
                    final int val = CommonUtil.safeSToI(element, 0);

                    switch (i)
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
                            // The fourth part becomes the "other" field,
                            // and parsing stops.
                            m_other = element;
                            i = cnt;
                            break;
                    }
                }
            }
        }


        /**
         * Dumps the contents of this object to the debug output.
         *
         * @is.method description="Dumps the contents of this object to the
         *            debug output."
         */
        public void dump()
        {
            dump(null);
        }


        /**
         * Dumps the contents of this object to the debug output.
         *
         * @is.method description="Dumps the contents of this object to the
         *            debug output."
         * @is.arg name="header" description="The display label."
         */
        public void dump(final String header)
        {
            if (CommonUtil.hasString(header))
            {
                CommonUtil.debugPrint(header);
            }

            CommonUtil.debugPrint("Version string:  \"" + ((null == m_versionString)
                ? "<null>" : m_versionString) + "\"");
            CommonUtil.debugPrint("  Major:  " + String.valueOf(m_major));
            CommonUtil.debugPrint("  Minor:  " + String.valueOf(m_minor));
            CommonUtil.debugPrint("  Repair:  " + String.valueOf(m_repair));
            CommonUtil.debugPrint("  Other:  \"" + ((null == m_other) ? "<null>" : m_other) + "\"");
        }


        /**
         * Resets this object back to all initialized values.
         *
         * @is.method description="Resets this object back to all initialized
         *            values."
         */
        public void reset()
        {
            m_major = m_minor = m_repair = 0;
            m_versionString = m_other = null;
        }
    }
}

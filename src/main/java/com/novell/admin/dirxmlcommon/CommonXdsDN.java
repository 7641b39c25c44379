package com.novell.admin.dirxmlcommon;

import java.util.Vector;

/**
 * A simple class to handle a distinguished name.
 */
public class CommonXdsDN
{
    // Predefined delimiter strings.
    public static final String DCLIENT_DOT_STRING =         "";
    public static final String DCLIENT_LDAP_STRING =        "";
    public static final String DCLIENT_QDOT_STRING =        "";
    public static final String DCLIENT_QSLASH_STRING =      "";
    public static final String DCLIENT_SLASH_STRING =       "";

    /**
     * Array of delimiter values corresponding to the DCLIENT_DOT_STRING string.
     *
     * @is.field name="DCLIENT_DOT_DELIM"
     *               description="Array of delimiter values corresponding
     *               to the <CODE>DCLIENT_DOT_STRING</CODE> string."
     */
    public static final char[] DCLIENT_DOT_DELIM = stringToDelims(DCLIENT_DOT_STRING);

    /**
     * Array of delimiter values corresponding to the DCLIENT_LDAP_STRING string.
     *
     * @is.field name="DCLIENT_LDAP_DELIM"
     *               description="Array of delimiter values corresponding
     *               to the <CODE>DCLIENT_LDAP_STRING</CODE> string."
     */
    public static final char[] DCLIENT_LDAP_DELIM = stringToDelims(DCLIENT_LDAP_STRING);

    /**
     * Array of delimiter values corresponding to the DCLIENT_QDOT_STRING string.
     *
     * @is.field name="DCLIENT_QDOT_DELIM"
     *               description="Array of delimiter values corresponding
     *               to the <CODE>DCLIENT_QDOT_STRING</CODE> string."
     */
    public static final char[] DCLIENT_QDOT_DELIM = stringToDelims(DCLIENT_QDOT_STRING);

    /**
     * Array of delimiter values corresponding to the DCLIENT_QSLASH_STRING string.
     *
     * @is.field name="DCLIENT_QSLASH_DELIM"
     *               description="Array of delimiter values corresponding
     *               to the <CODE>DCLIENT_QSLASH_STRING</CODE> string."
     */
    public static final char[] DCLIENT_QSLASH_DELIM = stringToDelims(DCLIENT_QSLASH_STRING);

    /**
     * Array of delimiter values corresponding to the DCLIENT_SLASH_STRING string.
     *
     * @is.field name="DCLIENT_SLASH_DELIM"
     *               description="Array of delimiter values corresponding
     *               to the <CODE>DCLIENT_SLASH_STRING</CODE> string."
     */
    public static final char[] DCLIENT_SLASH_DELIM = stringToDelims(DCLIENT_SLASH_STRING);

    // Indexes into the delimiter array:
    //   [0]  Should type strings be used (1) or not (0)?
    //   [1]  Should escape strings be used (1) or not (0)?
    //   [2]  The relative delimiter.  When it equals the RDN delimiter, the
    //        components are stored in reverse order.
    //   [3]  The RDN delimiter, which separates the components.
    //   [4]  The DV delimiter.
    //   [5]  The delimiter between the type and value parts of a component.
    //   [6]  The wild card character.
    //   [7]  The escape character, which makes the following character
    //        literal.
    public static final int DI_CFG_TYPED            = 0;
    public static final int DI_CFG_ESC_STRINGS      = 1;
    public static final int DI_REL                  = 2;
    public static final int DI_RDN                  = 3;
    public static final int DI_DV                   = 4;
    public static final int DI_VALUE                = 5;
    public static final int DI_WILD                 = 6;
    public static final int DI_ESC                  = 7;
    public static final int DI_SIZE                 = 8;

    // Values of the configuration flags in [0] and [1].
    public static final char DELIM_CFG_TRUE =               '1';
    public static final char DELIM_CFG_FALSE =              '0';

    // Characters that no delimiter may be.
    public static final String ILLEGAL_CHARS =              "";

    /**
     * DN component elements vector.
     *
     * @is.field name="m_components"
     *               description="DN component elements vector."
     */
    private Vector m_components = null;

    /**
     * Flag for whether the DN has a tree name.
     *
     * @is.field name="m_hasTreeName"
     *               description="Flag for whether the DN has a tree name."
     */
    private boolean m_hasTreeName = false;


    /**
     * Constructor, which receives the DN and delimiter name.
     *
     * @is.constr description="Constructor, which receives the DN and
     *            delimiter name."
     * @is.constrarg name="dn" description="the DN"
     * @is.constrarg name="delimName" description="the delimiter name"
     */
    public CommonXdsDN(final String dn, final String delimName)
    {
        this(dn, getDelimiters(false, true, null, delimName));
    }


    /**
     * Constructor, giving the DN and delimiters.
     *
     * @is.constr description="Constructor, giving the DN and delimiters."
     * @is.constrarg name="dn" description="the DN"
     * @is.constrarg name="delims" description="the DN delimiters"
     */
    public CommonXdsDN(final String dn, final char[] delims)
    {
        if (! parseDN(dn, delims))
        {
            // If there's a problem creating the list of components, set the
            // list size to 0.
            m_components.setSize(0);
        }
    }


    /**
     * Constructor, giving another XDSDN to be copied.
     *
     * @is.constr description="Constructor, giving another XDSDN to be
     *            copied."
     * @is.constrarg name="copy" description="the DN to copy"
     */
    public CommonXdsDN(final CommonXdsDN copy)
    {
        super();

        int i;

        final int componentCount = copy.getComponentCount();
        m_components = new Vector(componentCount);
        m_hasTreeName = copy.hasTreeName();

        // Copy the input object's components.
        for (i = 0; i < componentCount; ++i)
        {
            final DNComponent dnComponent = copy.getComponent(i);
            m_components.addElement(new DNComponent(dnComponent.type,
                dnComponent.value));
        }
    }


    /**
     * Gets the DN component at the given index.
     *
     * @is.method description="Gets the DN component at the given index."
     * @is.arg name="index" description="Index position."
     * @is.ret description="The DN component."
     */
    public DNComponent getComponent(final int index)
    {
        return (DNComponent) m_components.elementAt(index);
    }


    /**
     * Gets the component count.
     *
     * @is.method description="Gets the component count."
     * @is.ret description="The component count."
     */
    public int getComponentCount()
    {
        return m_components.size();
    }


    /**
     * Gets the DN using the specified delimiter set name.
     *
     * @is.method description="Gets the DN using the specified delimiter
     *            set name."
     * @is.arg name="delimString" description="The delimiter set name"
     * @is.ret description="The DN"
     */
    public String getDN(final String delimString)
    {
        return getDN(getDelimiters(false, true, null, delimString));
    }


    /**
     * Gets the DN using the specified delimiters.
     *
     * @is.method description="Gets the DN using the specified delimiters."
     * @is.arg name="delims" description="The delimiters"
     * @is.ret description="The DN"
     */
    public String getDN(final char[] delims)
    {
        return buildRDN(delims, m_components.size(), true);
    }


    /**
     * Gets the bottommost name from the DN component elements vector.
     *
     * @is.method description="Gets the bottommost name from the DN component
     *            elements vector."
     * @is.ret description="The bottommost name"
     */
    public String getName()
    {
        String ret = "";

        if (0 != m_components.size())
        {
            ret = ((DNComponent) m_components.lastElement()).value;
        }

        return ret;
    }


    /**
     * Gets the RDN using the specified delimiter set name.
     *
     * @is.method description="Gets the RDN using the specified delimiter
     *            set name."
     * @is.arg name="delimString" description="The delimiter set name"
     * @is.arg name="startIndex" description="The number of components"
     * @is.ret description="The RDN"
     */
    public String getRDN(final String delimString, final int startIndex)
    {
        return getRDN(getDelimiters(false, true, null, delimString), startIndex);
    }


    /**
     * Gets the RDN using the specified delimiters.
     *
     * @is.method description="Gets the RDN using the specified delimiters."
     * @is.arg name="delims" description="The delimiters"
     * @is.arg name="startIndex" description="The number of components"
     * @is.ret description="The RDN"
     */
    public String getRDN(final char[] delims, final int startIndex)
    {
        return buildRDN(delims, startIndex, false);
    }


    /**
     * Determines whether this DN has the specified ancestor.
     *
     * @is.method description="Determines whether this DN has the specified
     *            ancestor."
     * @is.arg name="ancestor" description="The ancestor"
     * @is.ret description="Whether this DN has the specified ancestor"
     */
    public boolean hasAncestor(final CommonXdsDN ancestor)
    {
        boolean ret = true;

        final int componentCount = getComponentCount();
        final int ancestorCount = ancestor.getComponentCount();
        int i;

        // An empty ancestor object has only a tree name.
        if (0 == ancestorCount)
        {
            // Its only legitimate ancestor is a tree.
            ret = ancestor.hasTreeName();
        }
        else
        {
            // If this object has no more components than the ancestor, it
            // cannot have the other object as an ancestor.
            if (componentCount <= ancestorCount)
            {
                ret = false;
            }
            else
            {
                // Run through the ancestor table, comparing the corresponding
                // components of this object and the ancestor object.
                for (i = 0; i < ancestorCount; ++i)
                {
                    if (! matchComponent(getComponent(i),
                        ancestor.getComponent(i)))
                    {
                        // A mismatch of components means no ancestor
                        // relationship.
                        ret = false;
                        break;
                    }
                }
            }
        }

        return ret;
    }


    /**
     * Checks if there's a tree name.
     *
     * @is.method description="Checks if there's a tree name."
     * @is.ret description="Whether there's a tree name."
     */
    public boolean hasTreeName()
    {
        return m_hasTreeName;
    }


    /**
     * Matches one component to another.
     *
     * @is.method description="Matches one component to another."
     * @is.arg name="one" description="the first DNComponent"
     * @is.arg name="two" description="the second DNComponent"
     * @is.ret description="Whether one component matches another."
     */
    public boolean matchComponent(final DNComponent one, final DNComponent two)
    {
        boolean ret = false;

        // I don't want to refuse a match based on the lack of having a type
        // string in one or the other, but if both have one, they'd better
        // match.
        if (! (0 < one.type.length()) || ! (0 < two.type.length())
            || one.type.equalsIgnoreCase(two.type))
        {
            // I'll do a straight string match.
            ret = one.value.equalsIgnoreCase(two.value);
        }
        return ret;
    }


    /**
     * Parses the DN using the delimiter set with the specified name, and
     * stores it in the components vector.
     *
     * @is.method description="Parses the DN using the named delimiter set."
     * @is.arg name="dn" description="the DN"
     * @is.arg name="delimName" description="the delimiter set name"
     * @is.ret description="Whether the DN was parsed."
     */
    public boolean parseDN(final String dn, final String delimName)
    {
        return parseDN(dn, getDelimiters(false, true, null, delimName));
    }


    /**
     * Parses the DN, and stores it in the components vector.  A leading RDN
     * delimiter marks a tree name.  An escape character makes the following
     * character literal; an escape character at the end of the string fails
     * the parse.  A second type delimiter within one component also fails
     * the parse.
     *
     * @is.method description="Parses the DN, and stores it in the components
     *            vector."
     * @is.arg name="dn" description="the DN"
     * @is.arg name="delims" description="the DN delimiters"
     * @is.ret description="Whether the DN was parsed."
     */
    public boolean parseDN(final String dn, final char[] delims)
    {
        // Components are stored in reverse order when the relative delimiter
        // equals the RDN delimiter.
        final boolean isSameRdnDelim = (delims[DI_REL] == delims[DI_RDN])
            ? true : false;
        int i = 0;

        m_components = new Vector();

        final String dnString = dn.trim();

        if (0 < dnString.length() && dnString.charAt(i) == delims[DI_RDN])
        {
            m_hasTreeName = true;
            ++i;
        }

        final StringBuffer value = new StringBuffer();
        final StringBuffer type = new StringBuffer();

        for (; i < dnString.length(); ++i)
        {
            final char ch = dnString.charAt(i);

            if (ch == delims[DI_ESC])
            {
                // A trailing escape has nothing to escape.
                if (i == dnString.length() - 1)
                {
                    return false;
                }
                ++i;
                value.append(dnString.charAt(i));
            }
            else if (ch == delims[DI_RDN])
            {
                // End of a component.
                final DNComponent component = new DNComponent(
                    type.toString().trim(), value.toString().trim());
                type.setLength(0);
                value.setLength(0);

                if (isSameRdnDelim)
                {
                    m_components.insertElementAt(component, 0);
                }
                else
                {
                    m_components.addElement(component);
                }
            }
            else if (ch == delims[DI_VALUE])
            {
                // What was collected so far is the type string.
                if (0 != type.length())
                {
                    return false;
                }
                type.append(value.toString().trim());
                value.setLength(0);
            }
            else
            {
                // Normal values, so just collect the character.
                value.append(ch);
            }
        }

        if (0 != value.length())
        {
            final DNComponent component = new DNComponent(type.toString(),
                value.toString());

            if (isSameRdnDelim)
            {
                m_components.insertElementAt(component, 0);
            }
            else
            {
                m_components.addElement(component);
            }
        }

        return true;
    }


    /**
     * Strips tree name from the DN component elements vector.
     *
     * @is.method description="Strips tree name from the DN component elements
     *            vector."
     */
    public void removeTreeName()
    {
        if (m_hasTreeName && 0 < m_components.size())
        {
            m_components.removeElementAt(0);
            m_hasTreeName =  false;
        }
    }


    /**
     * Converts an input string to a delimiter character array.
     *
     * @is.method description="Converts an input string to a delimiter
     *            character array."
     * @is.arg name="delimString" description="the delimiter string"
     * @is.ret description="The delimiter character array"
     */
    public static char[] stringToDelims(final String delimString)
    {
        int i;

        final int len = (null == delimString) ? 0 : delimString.length();
        final char[] delims = new char[DI_SIZE];

        for (i = 0; i < DI_SIZE; ++i)
        {
            delims[i] = (i < len) ? delimString.charAt(i) : 0;
        }

        return delims;
    }


    /**
     * Validates the delimiter array.
     *
     * @is.method description="Validates the delimiter array."
     * @is.ret description="Whether the delimiter array is valid."
     */
    public static boolean validateDelims(final char[] delims)
    {
        int i;

        boolean ret = true;

        if (DI_SIZE != delims.length)
        {
            ret = false;
        }
        // [0] and [1] must be one of these two.
        else if ((0 == delims[DI_REL])
            || ((DELIM_CFG_TRUE != delims[DI_CFG_TYPED])
                && (DELIM_CFG_FALSE != delims[DI_CFG_TYPED]))
            || ((DELIM_CFG_TRUE != delims[DI_CFG_ESC_STRINGS])
                && (DELIM_CFG_FALSE != delims[DI_CFG_ESC_STRINGS])))
        {
            ret = false;
        }
        else
        {
            final String delimString = new String(delims);

            for (i = (delims[DI_REL] == delims[DI_RDN]) ? DI_RDN : DI_REL;
                DI_SIZE > i; ++i)
            {
                final char currentChar = delims[i];

                // The delimiter can't be in the illegal character string, and
                // it can't occur again later in the delimiter list.
                if (0 <= ILLEGAL_CHARS.indexOf(currentChar)
                    || (0 <= delimString.indexOf(currentChar, i + 1)))
                {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }


    /**
     * Builds the RDN.
     *
     * @is.method description="Builds the RDN."
     * @is.arg name="delims" description="the DN delimiters"
     * @is.arg name="startIndex" description="The number of components"
     * @is.arg name="isDN" description="Whether the RDN is a DN"
     * @is.ret description="The RDN"
     */
    private String buildRDN(final char[] delims, int startIndex,
        final boolean isDN)
    {
        int currentComponent;
        int step;

        final boolean isSameRdnDelim = (delims[DI_REL] == delims[DI_RDN])
            ? true : false;
        final boolean isCfgTyped = (delims[DI_CFG_TYPED]
            == DELIM_CFG_TRUE) ? true : false;
        final StringBuffer sb = new StringBuffer();

        if (startIndex > m_components.size())
        {
            startIndex = m_components.size();
        }
        int remaining = startIndex;

        // Reversed components are walked from the end backward; otherwise
        // the last startIndex components are walked forward.
        if (isSameRdnDelim)
        {
            step = -1;
            currentComponent = m_components.size() - 1;
        }
        else
        {
            step = 1;
            currentComponent = m_components.size() - startIndex;
        }

        // A full DN with a tree name starts with the RDN delimiter.
        if (isDN && ! isSameRdnDelim && m_hasTreeName
            && m_components.size() == startIndex)
        {
            sb.append(delims[DI_RDN]);
        }

        while (0 < remaining--)
        {
            final DNComponent component =
                (DNComponent) m_components.elementAt(currentComponent);

            if (isCfgTyped)
            {
                String type = component.type;

                // Fall back to a default type string when the component
                // has none.
                if (! CommonUtil.hasString(type))
                {
                    if (0 == currentComponent)
                    {
                        type = "";
                    }
                    else if (startIndex - 1 == currentComponent)
                    {
                        type = "";
                    }
                    else
                    {
                        type = "";
                    }
                }

                sb.append(type);
                sb.append(delims[DI_VALUE]);
            }

            // Now the component value, its delimiters escaped when the
            // delimiters use escapes, so that it parses back the same.
            sb.append((DELIM_CFG_TRUE == delims[DI_CFG_ESC_STRINGS])
                ? escapeValue(component.value, delims) : component.value);

            // Append the RDN delimiter if we aren't done.
            if (0 < remaining)
            {
                sb.append(delims[DI_RDN]);
            }

            currentComponent += step;
        }

        return sb.toString();
    }


    /**
     * Puts the escape character before each escape, RDN and type delimiter in
     * a component value.
     *
     * @is.method description="Escapes the delimiters in a component value."
     * @is.arg name="value" description="the component value"
     * @is.arg name="delims" description="the DN delimiters"
     * @is.ret description="The escaped value"
     */
    private static String escapeValue(final String value, final char[] delims)
    {
        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < value.length(); ++i)
        {
            final char ch = value.charAt(i);

            if (ch == delims[DI_ESC] || ch == delims[DI_RDN]
                || ch == delims[DI_VALUE])
            {
                sb.append(delims[DI_ESC]);
            }
            sb.append(ch);
        }

        return sb.toString();
    }


    /**
     * Gets a delimiter array, either for a predefined delimiter set name or
     * from a delimiter string.
     *
     * @is.method description="Gets a delimiter array, either for a predefined
     *            delimiter set name or from a delimiter string."
     * @is.arg name="useString" description="Whether to use the string"
     * @is.arg name="useName" description="Whether to use the name"
     * @is.arg name="delimString" description="the delimiter string"
     * @is.arg name="name" description="the delimiter name"
     * @is.ret description="The delimiters"
     */
    private static char[] getDelimiters(final boolean useString,
        final boolean useName, final String delimString,
        final String name)
    {
        char[] delims = null;

        // Predefined names use predefined delimiter values, overriding strings
        // if both a name and string are specified.
        if (useName)
        {
            if (name.equalsIgnoreCase("dot"))
            {
                delims = DCLIENT_DOT_DELIM;
            }
            else if (name.equalsIgnoreCase(""))
            {
                delims = DCLIENT_QDOT_DELIM;
            }
            else if (name.equalsIgnoreCase(""))
            {
                delims = DCLIENT_SLASH_DELIM;
            }
            else if (name.equalsIgnoreCase(""))
            {
                delims = DCLIENT_QSLASH_DELIM;
            }
            else if (name.equalsIgnoreCase(""))
            {
                delims = DCLIENT_LDAP_DELIM;
            }
        }
        else if (useString)
        {
            delims = stringToDelims(delimString);
        }

        return delims;
    }


    /**
     * DN component type and value.
     *
     * @is.field name="DNComponent" modifier="public static"
     *               description="DN component type and value."
     */
    public static class DNComponent
    {
        String type;
        String value;

        /**
         * Constructor, for the initial values.
         *
         * @is.constr description="Constructor, for the initial values."
         * @is.constrarg name="type" description="Initial type"
         * @is.constrarg name="value" description="Initial value"
         */
        DNComponent(final String type, final String value)
        {
            super();
            this.type = type;
            this.value = value;
        }
    }
}

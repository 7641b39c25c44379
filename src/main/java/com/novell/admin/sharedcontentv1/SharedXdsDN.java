package com.novell.admin.sharedcontentv1;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

import java.util.Vector;

public class SharedXdsDN {
  static public final String DCLIENT_DOT_STRING = "";
  static public final String DCLIENT_LDAP_STRING = "";
  static public final String DCLIENT_QDOT_STRING = "";
  static public final String DCLIENT_QSLASH_STRING = "";
  static public final String DCLIENT_SLASH_STRING = "";

  static public final char[] DCLIENT_DOT_DELIM = stringToDelims(DCLIENT_DOT_STRING);
  static public final char[] DCLIENT_LDAP_DELIM = stringToDelims(DCLIENT_LDAP_STRING);
  static public final char[] DCLIENT_QDOT_DELIM = stringToDelims(DCLIENT_QDOT_STRING);
  static public final char[] DCLIENT_QSLASH_DELIM = stringToDelims(DCLIENT_QSLASH_STRING);
  static public final char[] DCLIENT_SLASH_DELIM = stringToDelims(DCLIENT_SLASH_STRING);

  // Indexes into a delimiter array as built by stringToDelims.
  static public final int DI_CFG_TYPED = 0;
  static public final int DI_CFG_ESC_STRINGS = 1;
  static public final int DI_REL = 2;
  static public final int DI_RDN = 3;
  static public final int DI_DV = 4;
  static public final int DI_VALUE = 5;
  static public final int DI_WILD = 6;
  static public final int DI_ESC = 7;
  static public final int DI_SIZE = 8;

  static public final char DELIM_CFG_TRUE = '1';
  static public final char DELIM_CFG_FALSE = '0';

  static public final String ILLEGAL_CHARS = SharedXdsDN.DCLIENT_DOT_STRING +
                                             SharedXdsDN.DCLIENT_SLASH_STRING +
                                             SharedXdsDN.DCLIENT_LDAP_STRING +
                                             SharedXdsDN.DCLIENT_QDOT_STRING +
                                             SharedXdsDN.DCLIENT_QSLASH_STRING;

  static public class DNComponent {
    String type;
    String value;

    DNComponent(String addType, String addValue) {
      type = addType;
      value = addValue;
      return;
    }
  }

  private Vector m_components = null;
  private boolean m_hasTreeName = false;

  static public String dnDotToLDAP(String dotDN) {
    return dnDotToLDAP(null, null, dotDN);
  }

  static public String dnDotToLDAP(NDSNamespace source, ObjectEntry launchOE, String dotDN) {
    return dnDotToOther("ldap", source, launchOE, dotDN);
  }

  static public String dnDotToOther(String destinationConfig, String dotDN) {
    return dnDotToOther(destinationConfig, null, null, dotDN);
  }

  static public String dnDotToOther(String destinationConfig, NDSNamespace source, ObjectEntry launchOE, String dotDN) {
    String convertedDN = null;

    if (SharedUtil.hasString(dotDN)) {

      String sourceConfig = "dot";

      // If have complete name space information, bring the name to a fully
      //  qualified state.
      if (null != source) {
        ObjectEntry sourceOE = null;
        try {
          sourceOE = SharedDSUtil.getOEFromDN(source, launchOE, dotDN);
        }
        catch (Throwable t) {
          sourceOE = null;
        }

        if (null != sourceOE) {
          dotDN = source.getFullyTypedName(sourceOE);
          sourceConfig = "qualified-dot";
        }
      }

      SharedXdsDN xds = new SharedXdsDN(dotDN, sourceConfig);
      convertedDN = xds.getDN(destinationConfig);
    }

    // Report original & converted names for debugging
    String nnDotDN = (null == dotDN) ? "" : dotDN;
    String nnConverted = (null == convertedDN) ? "" : convertedDN;
    SharedUtil.debugPrint(new StringBuffer().append(" dnDotToOther( dot:  \"").append(nnDotDN).append(""
        ).append(destinationConfig).append("").append(nnConverted).append("").toString());

    return nnConverted;
  }

  static public String dnLDAPToDot(String ldapDN) {
    String convertedDN = null;

    if (SharedUtil.hasString(ldapDN)) {
      SharedXdsDN xds = new SharedXdsDN(ldapDN, "ldap");
      convertedDN = xds.getDN("dot");
    }

    // Report original & converted names for debugging
    String nnConverted = (null == convertedDN) ? "" : convertedDN;
    String nnLdapDN = (null == ldapDN) ? "" : ldapDN;
    SharedUtil.debugPrint(new StringBuffer().append("").append(nnLdapDN).append(
        "\", dot:  \"").append(nnConverted).append("").toString());

    return nnConverted;
  }

  public SharedXdsDN(String passedDN, String initialConfig) {
    this(passedDN, getDelimiters(false, true, null, initialConfig));
    return;
  }

  public SharedXdsDN(String passedDN, char[] delim) {
    if (!parseDN(passedDN, delim)) {
      m_components.setSize(0);
    }

    return;
  }

  public SharedXdsDN(SharedXdsDN passedXds) {
    int count = passedXds.getComponentCount();
    m_components = new Vector(count);
    m_hasTreeName = passedXds.hasTreeName();

    for (int ix = 0; ix < count; ix++) {
      DNComponent component = passedXds.getComponent(ix);
      m_components.addElement(new DNComponent(component.type, component.value));
    }

    return;
  }

  public DNComponent getComponent(int component) {
    return (DNComponent)(m_components.elementAt(component));
  }

  public int getComponentCount() {
    return m_components.size();
  }

  public String getDN(String configuration) {
    char[] delim = getDelimiters(false, true, null, configuration);
    return getDN(delim);
  }

  public String getDN(char[] delim) {
    return buildRDN(delim, m_components.size(), true);
  }

  public String getName() {
    if (0 == m_components.size()) {
      return "";
    }

    return ((DNComponent)(m_components.lastElement())).value;
  }

  public String getRDN(String initialConfig, int count) {
    char[] delim = getDelimiters(false, true, null, initialConfig);
    return getRDN(delim, count);
  }

  public String getRDN(char[] delim, int count) {
    return buildRDN(delim, count, false);
  }

  public boolean hasAncestor(SharedXdsDN rhsXds) {
    int thisCount = this.getComponentCount();
    int rhsCount = rhsXds.getComponentCount();

    // An empty XDS counts as an ancestor only if it holds a tree name.
    if (0 == rhsCount) {
      return rhsXds.hasTreeName();
    }

    // The passed XDS can only be an ancestor if this XDS has 1 or more
    // components more than it.
    if (thisCount <= rhsCount) {
      return false;
    }

    // If this XDS has more components than the passed XDS, we just validate that
    // the first components in this XDS have the same name and type
    //  as the passed XDS
    for (int ix = 0; ix < rhsCount; ix++) {
      if (!matchComponent(this.getComponent(ix), rhsXds.getComponent(ix))) {
        return false;
      }
    }

    return true;
  }

  public boolean hasTreeName() {
    return m_hasTreeName;
  }

  public boolean matchComponent(DNComponent lhs, DNComponent rhs) {
    // If both types have data, match the types
    if ((0 < lhs.type.length()) && (0 < rhs.type.length()) && (!lhs.type.equalsIgnoreCase(rhs.type))) {
      return false;
    }

    // The types don't exist or match, compare the values ignoring case.
    return lhs.value.equalsIgnoreCase(rhs.value);
  }

  public boolean parseDN(String dnString, String initialConfig) {
    char[] delim = getDelimiters(false, true, null, initialConfig);
    return parseDN(dnString, delim);
  }

  public boolean parseDN(String dnString, char[] delim) {
    // Set the scan direction for additions.  Names in some dot & slash formats
    // have the first name as CN and the last name as top (the reverse of LDAP).
    // If the order is reversed, we change the direction of additions so we
    // can reuse this code.
    boolean addToBeginning = (delim[SharedXdsDN.DI_RDN] == delim[SharedXdsDN.DI_REL]);

    m_components = new Vector();
    int ixChar = 0;
    dnString = dnString.trim();

    // If the DN starts with an RDN delimiter, flag the XDS as containing
    // a tree name.
    if (dnString.charAt(0) == delim[SharedXdsDN.DI_RDN]) {
      m_hasTreeName = true;
      ixChar++;
    }

    StringBuffer compBuf = new StringBuffer();
    StringBuffer typeBuf = new StringBuffer();

    while (ixChar < dnString.length()) {
      char thisChar = dnString.charAt(ixChar);

      // If the character is an escape character, the next character is part of the value
      if (thisChar == delim[SharedXdsDN.DI_ESC]) {
        // Make sure the escape character isn't the last so we don't end up parsing
        // after the end of the string
        if (ixChar == (dnString.length() - 1)) {
          return false;
        }

        ixChar++;
        compBuf.append(dnString.charAt(ixChar));
      }

      // If the character is an RDN delimiter, add the type/value to the
      // DN component vector and clear the type and value gatherers
      else if (thisChar == delim[SharedXdsDN.DI_RDN]) {
        DNComponent component = new DNComponent(typeBuf.toString().trim(), compBuf.toString().trim());
        typeBuf.setLength(0);
        compBuf.setLength(0);

        if (addToBeginning) {
          m_components.insertElementAt(component, 0);
        }
        else {
          m_components.addElement(component);
        }
      }

      // If the character is the value specifier, throw the gathered
      // data into the type value and reset the value gatherer.
      else if (thisChar == delim[SharedXdsDN.DI_VALUE]) {
        // only able to set type for a component once
        if (0 != typeBuf.length())
          return false;

        typeBuf.append(compBuf.toString().trim());
        compBuf.setLength(0);
      }

      // Any other character is part of the value
      else {
        compBuf.append(thisChar);
      }

      ixChar++;
    }

    // Throw the end of the string (which is really the end of the name)
    // into the type and value structure
    if (0 != compBuf.length()) {
      DNComponent component = new DNComponent(typeBuf.toString(), compBuf.toString());
      if (addToBeginning) {
        m_components.insertElementAt(component, 0);
      }
      else {
        m_components.addElement(component);
      }
    }

    return true;
  }

  public void removeTreeName() {
    if (m_hasTreeName && (0 < m_components.size())) {
      m_components.removeElementAt(0);
      m_hasTreeName = false;
    }

    return;
  }

  static public char[] stringToDelims(String delimString) {
    int len = (null == delimString) ? 0 : delimString.length();

    char[] delim = new char[SharedXdsDN.DI_SIZE];
    for (int ix = 0; ix < SharedXdsDN.DI_SIZE; ix++) {
      delim[ix] = (ix < len) ? delimString.charAt(ix) : 0;
    }

    return delim;
  }

  static public boolean validateDelims(char[] delims) {
    if (SharedXdsDN.DI_SIZE != delims.length) {
      return false;
    }

    if ((0 == delims[SharedXdsDN.DI_REL]) ||
        ((SharedXdsDN.DELIM_CFG_TRUE != delims[SharedXdsDN.DI_CFG_TYPED]) &&
         (SharedXdsDN.DELIM_CFG_FALSE != delims[SharedXdsDN.DI_CFG_TYPED])) ||
        ((SharedXdsDN.DELIM_CFG_TRUE != delims[SharedXdsDN.DI_CFG_ESC_STRINGS]) &&
         (SharedXdsDN.DELIM_CFG_FALSE != delims[SharedXdsDN.DI_CFG_ESC_STRINGS]))) {
      return false;
    }

    String delimString = new String(delims);
    int start = (delims[SharedXdsDN.DI_REL] == delims[SharedXdsDN.DI_RDN]) ? SharedXdsDN.DI_RDN : SharedXdsDN.DI_REL;
    for (int ix = start; ix < SharedXdsDN.DI_SIZE; ix++) {
      char thisDelim = delims[ix];
      if ((-1 != SharedXdsDN.ILLEGAL_CHARS.indexOf(thisDelim)) ||
          (-1 != delimString.indexOf(thisDelim, ix + 1))) {
        return false;
      }
    }

    return true;
  }

  private String buildRDN(char[] delim, int count, boolean bIncludeFinalRel) {
    boolean reversedDN = (delim[SharedXdsDN.DI_RDN] == delim[SharedXdsDN.DI_REL]);
    boolean needsTypes = ('1' == delim[SharedXdsDN.DI_CFG_TYPED]);

    StringBuffer buf = new StringBuffer();
    if (count > m_components.size()) {
      count = m_components.size();
    }

    int setCount = count;

    int incrementAmount;
    int ix;
    if (reversedDN) {
      incrementAmount = -1;
      ix = m_components.size() - 1;
    }
    else {
      incrementAmount = 1;
      ix = m_components.size() - count;
    }

    // When building the whole DN of a name that is not reversed and was
    // parsed with a leading RDN delimiter, put that delimiter back in front.
    if (bIncludeFinalRel && !reversedDN && m_hasTreeName && (m_components.size() == count)) {
      buf.append(delim[SharedXdsDN.DI_RDN]);
    }

    while (count-- > 0) {
      DNComponent component = (DNComponent)(m_components.elementAt(ix));

      if (needsTypes) {
        String type = component.type;
        if (!SharedUtil.hasString(type)) {
          if (0 == ix) {
            type = "";
          }
          else if (((setCount - 1) == ix)) {
            type = "";
          }
          else {
            type = "";
          }
        }

        buf.append(type);
        buf.append(delim[SharedXdsDN.DI_VALUE]);
      }

      // Escape the delimiters in the value when the delimiters use escapes,
      // so that it parses back the same.
      if ('1' == delim[SharedXdsDN.DI_CFG_ESC_STRINGS]) {
        for (int ixChar = 0; ixChar < component.value.length(); ixChar++) {
          char thisChar = component.value.charAt(ixChar);
          if ((thisChar == delim[SharedXdsDN.DI_ESC]) || (thisChar == delim[SharedXdsDN.DI_RDN]) || (thisChar == delim[SharedXdsDN.DI_VALUE])) {
            buf.append(delim[SharedXdsDN.DI_ESC]);
          }
          buf.append(thisChar);
        }
      }
      else {
        buf.append(component.value);
      }

      if (0 < count) {
        buf.append(delim[SharedXdsDN.DI_RDN]);
      }

      ix += incrementAmount;
    }

    return buf.toString();
  }

  static private char[] getDelimiters(boolean inConfigDialog, boolean inDisplayName, String readName, String configString) {
    char[] rdnDelim = null;

    if (inDisplayName) {
      if (configString.equalsIgnoreCase("dot")) {
        rdnDelim = SharedXdsDN.DCLIENT_DOT_DELIM;
      }
      else if (configString.equalsIgnoreCase("qualified-dot")) {
        rdnDelim = SharedXdsDN.DCLIENT_QDOT_DELIM;
      }
      else if (configString.equalsIgnoreCase("slash")) {
        rdnDelim = SharedXdsDN.DCLIENT_SLASH_DELIM;
      }
      else if (configString.equalsIgnoreCase("qualified-slash")) {
        rdnDelim = SharedXdsDN.DCLIENT_QSLASH_DELIM;
      }
      else if (configString.equalsIgnoreCase("ldap")) {
        rdnDelim = SharedXdsDN.DCLIENT_LDAP_DELIM;
      }
    }
    else if (inConfigDialog) {
      rdnDelim = stringToDelims(readName);
    }

    return rdnDelim;
  }
}

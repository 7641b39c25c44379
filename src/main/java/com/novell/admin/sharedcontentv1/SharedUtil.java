/*
 * Static helpers shared by the rest of the program: Base64 wrappers, null-tolerant string and
 * array tests, case-insensitive lookups, file and directory helpers, JavaScript-style unescaping
 * and script escaping, sorting, and debug logging through Debug.log. Most methods turn null, empty
 * or failing input into a default result instead of throwing. The only shared state is the
 * collator, which getCollator creates on first use and sortStringsInAL then reuses.
 */
package com.novell.admin.sharedcontentv1;

import com.novell.nps.debug.Debug;
import com.novell.xml.util.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;

public final class SharedUtil {
  /**
   * Gates debugPrint and debugStackTrace, which debugDumpXML also relies on.
   */
  public final static boolean COMMON_DEBUG = true;

  static private Collator m_collator = null;

  private SharedUtil() { }

  /**
   * Returns null both for null or empty input and for text the codec rejects, so callers cannot
   * tell these cases apart.
   */
  static public byte[] base64Decode(String s) {
    byte[] val = null;

    if (hasString(s)) {
      try {
        val = Base64Codec.decode(s);
      }
      catch (IOException e) {
        val = null;
      }
    }

    return val;
  }

  static public String base64Encode(byte[] bytes) {
    String enc = null;

    if(hasBytes(bytes)) {
      char[] ca = Base64Codec.encode(bytes);
      enc = new String(ca);
    }

    return enc;
  }

  static public String bToS(boolean value) {
    return (value) ? "true" : "false";
  }

  /**
   * A null array counts as length 0, so null equals an empty array.
   */
  static public boolean byteArraysAreEqual(byte[] lhs, byte[] rhs) {
    int len1 = (null == lhs) ? 0 : lhs.length;
    int len2 = (null == rhs) ? 0 : rhs.length;
    if (len1 != len2) {
      return false;
    }

    for (int i = 0; i < len1; i++) {
      if (lhs[i] != rhs[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Upper-cases only the first character, so "abc" becomes "Abc"; null or empty text is returned
   * unchanged.
   */
  static public String capitalize(String text) {
    String ret = text;

    if (hasString(text)) {
      ret = ret.substring(0, 1).toUpperCase();

      if (0 < text.length()) {
        ret += text.substring(1);
      }
    }

    return ret;
  }

  /**
   * Truncates or zero-pads: a 3-byte source with newSize 5 gives 3 copied bytes then 2 zeros. A
   * negative size gives an empty array. The source must not be null.
   */
  static public byte[] copyByteArray(byte[] source, int newSize) {
    if (0 > newSize) {
      newSize = 0;
    }

    byte[] copy = new byte[newSize];
    System.arraycopy(source, 0, copy, 0, Math.min(source.length, newSize));

    return copy;
  }

  /**
   * Returns true when the directory already exists. Otherwise it returns whether mkdirs created
   * it, and any exception becomes false.
   */
  static public boolean createDir(String dirPath) {
    if (doesDirExist(dirPath)) {
      return true;
    }

    boolean bSuccess = false;
    try {
      bSuccess = (new File(dirPath)).mkdirs();
    }
    catch (Exception e) {
      bSuccess = false;
    }

    return bSuccess;
  }

  /**
   * Any failure while serializing or logging is swallowed, so the dump is best-effort.
   */
  static public void debugDumpXML(Document doc, String message) {
    try {
      if (hasString(message)) {
        debugPrint(message);
      }

      ByteArrayOutputStream output = SharedXMLUtil.writeXMLDocument(doc);
      message = SharedXMLUtil.getEncodedString(output);
      debugPrint(message);
    }
    catch (Exception e) {
      return;
    }

    return;
  }

  static public void debugPrint(String message) {
    if (COMMON_DEBUG) {
      Debug.log("SharedCommon", 2, message);
    }

    return;
  }

  static public void debugStackTrace(Throwable e) {
    if (COMMON_DEBUG) {
      Debug.log("SharedCommon", 2, e);
    }
  }

  /**
   * Only deletes a regular file. The result of delete and any exception are ignored.
   */
  static public void deleteFile(String filePath) {
    try {
      File f = new File(filePath);
      if (f.isFile() && f.exists()) {
        f.delete();
      }
    }
    catch (Exception e) { }
  }

  static public boolean doesDirExist(final String dirPath) {
    try {
      File f = new File(dirPath);
      return (f.exists() && f.isDirectory());
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * IDENTICAL strength keeps strings that differ only in case or accents apart when sorting.
   */
  static public Collator getCollator() {
    if (null == m_collator) {
      m_collator = Collator.getInstance();
      m_collator.setStrength(Collator.IDENTICAL);
    }

    return m_collator;
  }

  /**
   * Uses the first available locale whose language code matches lang ignoring case. It falls back
   * to Locale.US when lang is null or empty or nothing matches. The name is rendered in
   * displayLocale.
   */
  static public String getDisplayLanguage(String lang, Locale displayLocale) {
    Locale locale = null;

    if (hasString(lang)) {
      Locale[] locales = Locale.getAvailableLocales();
      int count = (null == locales) ? 0 : locales.length;
      int ix;
      for (ix = 0; ix < count; ix++) {
        locale = locales[ix];
        if (lang.equalsIgnoreCase(locale.getLanguage())) {
          break;
        }
      }

      // The loop reaching count means no break, so no locale matched.
      if (ix == count) {
        locale = Locale.US;
      }
    }
    else {
      locale = Locale.US;
    }

    return locale.getDisplayLanguage(displayLocale);
  }

  static public boolean hasBytes(byte[] bytes) {
    return (null != bytes) && (0 < bytes.length);
  }

  static public boolean hasString(String s) {
    return (null != s) && (0 < s.length());
  }

  /**
   * Decodes %uXXXX and %XX escapes into single characters, so "%20" becomes a space. A truncated
   * or non-hex escape throws instead of being copied.
   */
  static public String jsDecode(String s) {
    StringBuffer buf = new StringBuffer();
    int len = s.length();
    for (int src = 0; src < len; src++) {
      char c = s.charAt(src);
      if ('%' == c) {
        Integer code = null;
        if ('u' == s.charAt(src + 1)) {
          // 4 hex characters
          src += 2;
          code = Integer.valueOf(s.substring(src, src + 4), 16);
          // Ends on the last hex digit, because the loop's src++ then steps past it. For "%u0041"
          // starting at 0, src moves to 2, then 5, then the loop makes it 6.
          src += 3;
        }
        else {
          // 2 hex characters
          code = Integer.valueOf(s.substring(src + 1, src + 3), 16);
          src += 2;
        }

        buf.append((char)(code.intValue()));
      }
      else {
        buf.append(c);
      }
    }

    return buf.toString();
  }

  /**
   * The byte buffer of length len is always enough because each input character or %XX escape
   * yields exactly one byte. For example "%C3%A9" gives two bytes that decode as one character.
   */
  static public String jsDecodeURI(String s) {
    int len = s.length();
    byte[] toDecode = new byte[len];
    int dest = 0;
    for (int src = 0; src < len; src++) {
      char c = s.charAt(src);
      if ('%' == c) {
        // Each %XX escape is taken as a single byte of the UTF-8 encoding.
        Integer code = Integer.valueOf(s.substring(src + 1, src + 3), 16);
        src += 2;
        toDecode[dest] = (byte)(code.intValue());
      }
      else {
        // A character outside %XX escapes keeps only its low 8 bits.
        toDecode[dest] = (byte)c;
      }

      dest++;
    }

    try {
      return new String(toDecode, 0, dest, "UTF-8");
    }
    catch (Throwable t) {
      debugStackTrace(t);
      // An empty string means decoding failed; the stack trace is logged first.
      return "";
    }
  }

  static public String nnS(String s) {
    return (null == s) ? "" : s;
  }

  /**
   * Reads the whole file in 1024-byte chunks. The stream is closed even when a read throws.
   */
  static public byte[] readByteFile(String path) throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    byte[] data = new byte[1024];
    FileInputStream in = new FileInputStream(path);
    try {
      for (int ix = -1; -1 != (ix = in.read(data));) {
        byteOut.write(data, 0, ix);
      }

      byteOut.flush();
    }
    finally {
      in.close();
    }

    data = byteOut.toByteArray();
    // Strips exactly one trailing CR LF pair (bytes 13, 10); a lone LF or CR is kept.
    if ((2 <= data.length) && (10 == data[data.length - 1]) && (13 == data[data.length - 2])) {
      // Remove trailing CR LF
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      output.write(data, 0, data.length - 2);
      data = output.toByteArray();
    }
    return data;
  }

  /**
   * Returns a new array and leaves the input untouched; null input gives null.
   */
  static public String[] reverseSArray(String[] array) {
    if (null == array) {
      return null;
    }

    int count = array.length;
    String[] rev = new String[count];

    for (int src = 0, dest = count - 1; src < count; src++, dest--) {
      rev[src] = array[dest];
    }

    return rev;
  }

  /**
   * Any parse failure returns defaultVal, so "12x" or "" gives defaultVal.
   */
  static public int safeSToI(String s, int defaultVal) {
    int ret = defaultVal;

    if (hasString(s)) {
      try {
        ret = Integer.parseInt(s);
      }
      catch (Throwable e) {
        ret = defaultVal;
      }
    }

    return ret;
  }

  /**
   * sInA, sInAL and sInV return the first index whose element equals value ignoring case. They
   * return -1 for a null or empty value or no match. sInAL and sInV cast each element to String.
   */
  static public int sInA(String value, String[] s) {
    if (hasString(value)) {
      int count = (null == s) ? 0 : s.length;
      for (int i = 0; i < count; i++) {
        if (value.equalsIgnoreCase(s[i])) {
          return i;
        }
      }
    }

    return -1;
  }

  static public int sInAL(String value, ArrayList s) {
    if (hasString(value)) {
      int count = (null == s) ? 0 : s.size();
      for (int i = 0; i < count; i++) {
        if (value.equalsIgnoreCase((String)(s.get(i)))) {
          return i;
        }
      }
    }

    return -1;
  }

  static public int sInV(String value, Vector s) {
    if (hasString(value)) {
      int count = (null == s) ? 0 : s.size();
      for (int i = 0; i < count; i++) {
        if (value.equalsIgnoreCase((String)(s.elementAt(i)))) {
          return i;
        }
      }
    }

    return -1;
  }

  static public void sleep() {
    sleep(1000);
  }

  /**
   * An interrupt ends the sleep early and is swallowed. Thread.sleep has already cleared the
   * interrupt flag by then.
   */
  static public void sleep(int millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      // Do nothing
    }
  }

  /**
   * Sorts a shallow clone, so the caller's list order is unchanged. It uses the shared IDENTICAL
   * collator, and null input gives null.
   */
  static public ArrayList sortStringsInAL(ArrayList s) {
    ArrayList ret = null;

    if (null == s) {
      ret = null;
    }
    else {
      ret = (ArrayList)(s.clone());
      Collections.sort(ret, getCollator());
    }

    return ret;
  }

  /**
   * Selection sort by String.compareTo (character code order, not the collator) over a clone.
   * Non-String elements are left out of the result, and null input gives an empty Vector. For
   * example ["b", 5, "a"] yields ["a", "b"].
   */
  static public Vector sortStringsInVector(Vector s) {
    Vector ret = new Vector();

    if (null != s) {
      s = (Vector)s.clone();
      int count = s.size();
      while (0 < count) {
        String thisS = null;
        int thisIx = -1;
        for (int ix = 0; ix < count; ix++) {
          Object o = s.elementAt(ix);
          if (!(o instanceof String)) {
            continue;
          }

          String val = (String)o;
          if ((null == thisS) || (0 < thisS.compareTo(val))) {
            thisS = val;
            thisIx = ix;
          }
        }

        // Only non-String elements remain, so stop.
        if (-1 == thisIx) {
          break;
        }
        ret.addElement(thisS);
        s.removeElementAt(thisIx);
        count--;
      }
    }

    return ret;
  }

  /**
   * Only "true" in any case gives true; null, empty or anything else gives false.
   */
  static public boolean sToB(String value) {
    boolean bRet = hasString(value);
    if (bRet) {
      bRet = value.equalsIgnoreCase("true");
    }

    return bRet;
  }

  /**
   * Escapes text for use inside a quoted script string: it's becomes it\'s, and a newline becomes
   * \n. Null gives "".
   */
  static public String toScript(final String value) {
    if (null == value) {
      return "";
    }

    int len = value.length();
    StringBuffer buf = new StringBuffer(len);
    for (int ix = 0; ix < len; ix++) {
      char c = value.charAt(ix);
      switch (c) {
        // Special characters that need escaping
        case '\\':
        case '\'':
        case '"': {
          buf.append('\\');
          // fall thru to append the character
        }
        // All other characters are copied as is
        default: {
          buf.append(c);
          break;
        }
        // Line breaks become escape sequences
        case '\n': {
          buf.append('\\');
          buf.append('n');
          break;
        }
        case '\r': {
          buf.append('\\');
          buf.append('r');
          break;
        }
      }
    }

    return buf.toString();
  }
}

/*
 * Reads and writes a password policy for one directory object, stored as NMAS login configuration
 * items, along with that object's enhanced password secret and password flags. Access goes through
 * an NMAS login data manager built on an SSL LDAP context from the authentication broker. The
 * constructor resolves the tree name and unrooted DN, records whether the caller holds supervisor
 * rights, and tries to create the manager. Every data method except checkOldPassword re-checks the
 * manager and creates it lazily if an earlier attempt failed. Each policy setting has a load
 * method that copies the stored value into a field, a getter and setter that touch only that
 * field, and a save method that writes an argument to the directory. Integers are stored as four
 * big-endian bytes and booleans as one byte.
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectRights;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.nmas.mgmt.NMASLoginDataException;
import com.novell.security.nmas.mgmt.NMASLoginDataMgr;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Properties;

import javax.naming.ldap.LdapContext;

/**
 * One instance is tied to a single directory object for its whole life: the tree name and DN are
 * fixed in the constructor, and every manager call passes MethodID to select the method the data
 * belongs to.
 */
public class NmasPasswordPolicy {

    /**
     * Created by the first successful call of getNMASLoginDataMgr and then reused; it stays null
     * while no LDAP context can be obtained.
     */
    private NMASLoginDataMgr m_nmasLD = null;
    /**
     * Obtained once from the authentication broker with SSL requested; it stays null after a
     * broker failure, so the next data call tries again.
     */
    private LdapContext m_ldapCxt = null;
    /**
     * Full name of the root entry, passed as the tree argument to every manager call except
     * putLoginSecret and deleteLoginSecret, which take their own names.
     */
    private String m_treeName;
    /**
     * Unrooted name of the target object; with m_treeName it selects whose items are read, written
     * or deleted.
     */
    private String m_userDN;
    private ObjectEntry m_oe;
    private NSObject m_nsObj;

    private NDSNamespace m_ndsNamespace;

    /**
     * Set by checkRights from the effective rights of the authenticated identity; when true,
     * checkOldPassword accepts any password without reading the stored secret.
     */
    private boolean           m_hasAdminRights = false;

    /**
     * Public limits and defaults for callers; within this class only the defaults feed the initial
     * field values below, and the save methods write whatever value they are given, so callers
     * must apply bounds such as maxHistoryPossible themselves.
     */
    public static final int neverExpire = Integer.MAX_VALUE;
    public static final int oneTimePwd = 0;
    public static final int defaultExpirationDays = 45;
    public static final int maxExpirationDaysPossible = 365;
    public static final int maxDate = Integer.MAX_VALUE;
    public static final int defaultHistorySize = 10;
    public static final int maxHistoryPossible = 50;
    public static final int minPwdLengthPossible = 0;
    public static final int maxPwdLengthPossible = 512;
    public static final int defaultMinPwdLength = 8;
    /**
     * The default maximum equals the largest allowed length, 512.
     */
    public static final int defaultMaxPwdLength = maxPwdLengthPossible;
    public static final int defaultRepeat = 10;
    public static final int defaultConsecutive = defaultRepeat;
    /**
     * Policy values start at these defaults and keep them when the matching load fails with code
     * -1665; otherwise they change only through a setter or a successful load.
     */
    private int passwordMinSize = defaultMinPwdLength;
    private int passwordMaxSize = defaultMaxPwdLength;
    private boolean caseSensitive = true;
    /**
     * Stored in the directory as a four-byte integer even though the field is a long;
     * saveExpireAllPasswords narrows with an int cast.
     */
    private long expireAllPasswords = 0;
    private boolean prohibitUserChange = false;
    private int expirationDays = defaultExpirationDays;
    private boolean allowSelfEnroll = true;
    private boolean requireUnique = true;
    private boolean allowSyncToNds = false;
    private boolean allowSyncToSpwd = false;
    private int historySize = defaultHistorySize;

    /**
     * Numeric and special character counts default to the full range 0 to 512.
     */
    private int numericMinSize = minPwdLengthPossible;
    private int numericMaxSize = maxPwdLengthPossible;
    private boolean allowNumeric = true;
    private boolean numericFirst = true;
    private boolean numericLast = true;

    private int specialMinSize = minPwdLengthPossible;
    private int specialMaxSize = maxPwdLengthPossible;
    private boolean allowSpecial = true;
    private boolean specialFirst = true;
    private boolean specialLast = true;
    /**
     * Kept only in memory: no load or save method here reads or writes it, and getSpecialChars
     * turns null into an empty string.
     */
    private String specialChars = "";
    /**
     * Loaded from and saved to the item named by fieldExcludeListCount as a four-byte integer.
     */
    private int excludeListCount = 0;

    /**
     * Like specialChars, held only in memory; getConfigName returns an empty string when it is
     * null.
     */
    private String configName;
    private int numRepeat = defaultRepeat;
    private int numConsecutive = defaultConsecutive;

    /**
     * Checked exception carrying the policy instance involved in a failed read.
     */
    public static class NmasDataReadException extends Exception
    {
       /**
        * Reference to the policy whose operation failed, set once when the exception is built.
        */
       private final NmasPasswordPolicy policy;

       public NmasDataReadException(NmasPasswordPolicy policy)
       {
          this.policy = policy;
       }
    }

    /**
     * Thrown by deleteExpireAllPasswords, with this policy attached, both when no manager can be
     * created and when the delete itself fails.
     */
    public static class NmasDataWriteException extends Exception
    {
       private final NmasPasswordPolicy policy;

       public NmasDataWriteException(NmasPasswordPolicy policy)
       {
          this.policy = policy;
       }
    }

    /**
     * Passed with every login config and login secret call, so all items of this class are stored
     * under the same method entry.
     */
    public static final int[] MethodID = {0x14};
    public static final int MethodIDLen = 4;

    /** The number of BYTES in an integer. */
    public static final int nmasIntLen = 4;
    /** The number of BYTES in a boolean. */
    public static final int nmasBooleanLen = 1;


    /** Stored boolean value for FALSE */
    public static final byte[] falseValue = {0x00};
    /** Stored boolean value for TRUE */
    public static final byte[] trueValue = {0x01};

    /** Length of password flags field (in bytes) */
    public static final int passwordFlagsLength = 1;
    /** Login config tag holding the password flags */
    public static final String PasswordFlagsTag = "Password Flags";
    /** Flag: Force Password Change */
    public static final byte forcePasswordChangeFlag = 0x01;
    /** Flag: Prohibit Password Change */
    public static final byte prohibitPasswordChangeFlag = 0x02;

    /**
     * Used by checkOldPassword: a supplied password of this length or longer is cut to 510
     * characters before it is compared.
     */
    public static final int enhancedPasswordMaxLength = 512;
    /**
     * Written as the first UTF-16 unit of the password part of the stored secret, which places the
     * actual password at byte 10 of the secret.
     */
    public static final short[] byteOrderDatum = {(short) 0xFFFE};
    /**
     * One version word; setEnhancedPasswordForUser writes it low byte first at bytes 2 and 3, so
     * 0x0100 becomes 0x00 followed by 0x01.
     */
    public static final short[] enhancedPasswordVersion = {0x0100};

    /**
     * Name of the secret that holds the enhanced password; checkOldPassword reads the same name
     * through an equal string literal.
     */
    public static final String fieldEnhancedPassword      = "ENHANCED Password";

    /** Login config field names */
    public static final String fieldCaseSensitiveFlag     = "CASE_SENSITIVE";
    public static final String fieldAllowUppercaseFlag    = "ALLOW_UPPERCASE";
    public static final String fieldAllowLowercaseFlag    = "ALLOW_LOWERCASE";
    public static final String fieldRequireUniqueFlag     = "REQUIRE_UNIQUE";
    public static final String fieldAllowSelfEnrollFlag   = "ALLOW_SELF_ENROLLMENT";
    public static final String fieldUseExcludeList        = "USE_EXCLUDE_LIST";
    public static final String fieldProhibitUserChangeFlag= "PROHIBIT_USER_CHANGE";
    public static final String fieldAllowSyncToNdsFlag    = "ALLOW_SYNC_TO_NDS";
    public static final String fieldAllowSyncToSpwdFlag   = "ALLOW_SYNC_TO_SPWD";
    /**
     * The expire-all value is stored under this name and read and written as a four-byte integer.
     */
    public static final String fieldExpireAllPasswords    = "REQUIRE_USER_CHANGE";
    public static final String fieldExpirationDays        = "EXPIRATION_DAYS";
    /**
     * Same stored name as fieldExpirationDays, so either constant addresses the same item.
     */
    public static final String fieldExpirationDayCount    = "EXPIRATION_DAYS";
    public static final String fieldHistorySize           = "HISTORY_SIZE";
    public static final String fieldAllowSpecialFlag      = "ALLOW_SPECIAL";
    public static final String fieldAllowSpecialFirstFlag = "ALLOW_SPECIAL_FIRST";
    public static final String fieldAllowSpecialLastFlag  = "ALLOW_SPECIAL_LAST";
    public static final String fieldAllowNumbersFlag      = "ALLOW_NUMBERS";
    public static final String fieldAllowNumberFirstFlag  = "ALLOW_NUMBER_FIRST";
    public static final String fieldAllowNumberLastFlag   = "ALLOW_NUMBER_LAST";
    public static final String fieldMinLength             = "MIN_PWD_CHARS";
    public static final String fieldMaxLength             = "MAX_PWD_CHARS";
    public static final String fieldMaxCharRepeat         = "MAX_REPEAT_CHARS";
    public static final String fieldMaxCharConsecutive    = "MAX_CONSECTUTIVE_CHARS";
    public static final String fieldMinNumberCount        = "MIN_NUMBER_COUNT";
    public static final String fieldMaxNumberCount        = "MAX_NUMBER_COUNT";
    public static final String fieldMinSpecialCount       = "MIN_SPECIAL_COUNT";
    public static final String fieldMaxSpecialCount       = "MAX_SPECIAL_COUNT";
    /**
     * fieldProhibitUserChg, fieldAllowSyncToNds and fieldAllowSyncToSpwd hold the same strings as
     * the matching Flag constants above and therefore name the same items.
     */
    public static final String fieldProhibitUserChg       = "PROHIBIT_USER_CHANGE";
    public static final String fieldAllowSyncToNds        = "ALLOW_SYNC_TO_NDS";
    public static final String fieldAllowSyncToSpwd       = "ALLOW_SYNC_TO_SPWD";
    public static final String fieldPolicyName            = "PWD_POLICY_NAME";
    /**
     * Item removed by deletePwdExcludeList.
     */
    public static final String fieldPasswordExcludeList   = "ENHANCED Ex00";
    public static final String fieldExcludeListCount      = "EXCLUDE_LIST_COUNT";
    public static final String fieldUnacceptableSpecialChars = "UNACCEPTED_SPECIAL_CHARS";

    /**
     * Resolves the object's addressing from its console entry, then prepares rights and data
     * access; an unavailable LDAP context does not make construction fail, it only leaves m_nmasLD
     * null.
     */
    public NmasPasswordPolicy(TaskContext context, NSObject nsObj) {

        m_nsObj = nsObj;
        m_oe = m_nsObj.getObjectEntry();
        // The root entry's full name serves as the tree name.
        ObjectEntry root = m_oe.getRoot();
        m_treeName = root.getFullName();
        D.log("The tree name is: " + m_treeName);

        String fullNameOE = m_oe.getFullName();
        D.log("The full name is: " + fullNameOE);

        // The root's namespace must be an NDSNamespace; any other type makes this cast throw
        // ClassCastException.
        m_ndsNamespace =
            (NDSNamespace)m_oe.getRoot().getNamespace();
        // The unrooted name is what the data calls use as the user DN, paired with m_treeName.
        m_userDN = m_ndsNamespace.getUnrootedName(m_oe);
        D.log("The user dn is: " + m_userDN);

    // Rights are checked before the manager is requested; a failure in either only logs or shows a
    // message, and construction still completes.
    checkRights(context);
    // The return value is ignored because every later data method other than checkOldPassword
    // retries the creation.
    getNMASLoginDataMgr(context);
    }

    /**
     * Obtains the NMAS login data manager.
     *
     * @return True if the NMAS login data manager is available, false if any errors occur.
     */
    private boolean getNMASLoginDataMgr(TaskContext context) {
        // Builds the manager at most once per instance; if the LDAP context can't be obtained it
        // returns false and leaves m_nmasLD null, so the next call tries again.
        if (m_nmasLD == null) {
            if(false == getLdapContext(context))
                return false;
            m_nmasLD = new NMASLoginDataMgr(m_ldapCxt);
        }
        return true;
    }

    /**
     * Obtains the LDAP context using the authentication broker.
     *
     * @return True if the LDAP Context was able to be obtained.  Otherwise it returns false.
     */
    private boolean getLdapContext(TaskContext context) {
        // Stays true when a context is already cached; only a broker failure sets it to false.
        boolean retValue = true;
        if (m_ldapCxt == null) {
            AuthenticationBroker ab = context.getAuthenticationBroker();
            try {
                Properties apiProperties = new Properties();
                // Requests an SSL connection; the returned object is cast to LdapContext without a
                // type check.
                apiProperties.put("SSL", new Boolean(true));
                m_ldapCxt = (LdapContext)ab.getAPIObject("JndiLdap", apiProperties);
            } catch (AuthBrokerException abe) {
                // On failure shows a localized error with the broker's message on a new line after
                // it, so the user sees the cause, and then logs the exception.
                eMFrameUtils.setMessage(
                      "error",
                      eMFrameUtils.getLocalizedString( "BaseResources",
                                                       "SimplePassErr.ErrorTitle",
                                                      context),
                      eMFrameUtils.getLocalizedString( "BaseResources",
                                                       "SimplePassErr.GetLDAPContextFailed",
                                                       context) + "\n" + abe.getLocalizedMessage(),
                      context);
                D.log (abe);
                retValue = false;
            }
        }
        return retValue;
    }


    /**
     * Handles the exception thrown by the JLLib NMAS management calls.
     *
     * @param ldse Contains error code for the exception.
     * @param context
     */
    private void handleException(NMASLoginDataException ldse, TaskContext context)
    {
            // Three codes get their own handling; any other code takes the generic message and
            // debug log path.
            int errorCode = ldse.getNmasRetCode();

        // Codes -1665 and -603 produce no message; callers such as the load methods decide for
        // themselves whether these codes count as failure.
        if (errorCode == -1665)
        {
            // nothing to report
        }
        else if (errorCode == -1681)
        {
            // -1681 is also the code the read and save helpers throw themselves when no manager
            // can be created, so both cases show the same LDAP authentication message.
            eMFrameUtils.setMessage(
                        "error",
                        eMFrameUtils.getLocalizedString(
                            "NMASResources",
                            "NMAS.ErrTitle.CantReadObjects",
                            context),
                        eMFrameUtils.getLocalizedString(
                            "NMASResources",
                            "NMAS.ErrMsg.SimpleLDAPAuth",
                            context),
                        context);
        }
        else if (errorCode == -603)
        {
            // nothing to report
        }
        else {
            // Generic path: shows the exception through the framework and logs the numeric code
            // and the exception itself.
            eMFrameUtils.setErrorMessage(ldse, context);
            D.log("" + errorCode);
            D.log(ldse);
        }
    }

    /**
     * Reads a one-byte flag: only 0x01 in the first byte means true, any other first byte reads as
     * false, and later bytes are ignored.
     */
    public boolean readBooleanData(TaskContext context, String itemName) throws NMASLoginDataException {
        byte[] value = null;
        // Throws code -1681 itself when no manager is available, so callers handle one exception
        // type for both cases.
        if(false == getNMASLoginDataMgr(context))
            throw new NMASLoginDataException(-1681);

        try {
            value = m_nmasLD.getLoginConfig(m_treeName, m_userDN, MethodID, itemName);
        } catch (NMASLoginDataException ldse) {
            // The error is reported to the user first and then rethrown, so the caller can still
            // inspect the code.
            handleException(ldse, context);
            throw ldse;
        }

        if (value[0] == trueValue[0]) {
            D.log("Successful read of boolean data from LoginConfig for field: " + itemName + " = true");
            return true;
        }
        D.log("Successful read of boolean data from LoginConfig for field: " + itemName + " = false");
        return false;
    }

    /**
     * Decodes the first four bytes as a signed big-endian integer, the reverse of saveIntData;
     * stored bytes 00 00 01 2C give 300, and 7F FF FF FF give Integer.MAX_VALUE.
     */
    public int readIntData(TaskContext context, String itemName) throws NMASLoginDataException {
      byte[] value = null;
      if(false == getNMASLoginDataMgr(context))
         throw new NMASLoginDataException(-1681);

      try {
         value = m_nmasLD.getLoginConfig(m_treeName, m_userDN, MethodID, itemName);
      } catch (NMASLoginDataException ldse) {
         handleException(ldse, context);
         throw ldse;
      }

      // Exactly four bytes are copied, so trailing bytes are ignored; the stored value must hold
      // at least four bytes or the copy throws ArrayIndexOutOfBoundsException.
      byte[] tmpValue = new byte[nmasIntLen];
      for (int i = 0; i < nmasIntLen; i++) {
          tmpValue[i] = value[i];
      }

      D.log("Successful read of integer data from LoginConfig for field: " + itemName + " = " + new BigInteger(tmpValue).intValue());
      return new BigInteger(tmpValue).intValue();
    }

   /**
    * Encodes itemValue as exactly four big-endian bytes by placing the minimal two's-complement
    * form from BigInteger at the end and zero bytes in front; 300 gives 01 2C, which becomes 00 00
    * 01 2C.
    */
   public void saveIntData(TaskContext context, String itemName, int itemValue) throws NMASLoginDataException
   {
      byte[] value = new byte[nmasIntLen];
      byte[] tmpValue = new byte[0];
      int i = 0;
      // For any int, toByteArray returns one to four bytes, so the copy below never runs past the
      // four-byte buffer.
      tmpValue = BigInteger.valueOf(itemValue).toByteArray();

      // After the padding loop, i points at the first byte still to fill; when no padding is
      // needed it stays 0.
      if (tmpValue.length < nmasIntLen)
      {
         // pad to a 4 byte big endian integer
         for (i = 0; i < nmasIntLen - tmpValue.length; i++)
            value[i] = 0;
      }

      for (int j = 0; j < tmpValue.length; j++)
      {
         value[i++] = tmpValue[j];
      }

      // Debug dump of the unpadded bytes, one hex value per line.
      for (i = 0; i < tmpValue.length; i++)
         D.log("\n0x" + Integer.toHexString(0xFF & ((int) tmpValue[i])));

      D.log("saveData Name: " + itemName + " Value: " + itemValue);

      // The manager is checked only after encoding; without it the call fails with code -1681 and
      // nothing is written.
      if(false == getNMASLoginDataMgr(context))
          throw new NMASLoginDataException(-1681);

        try {
            m_nmasLD.putLoginConfig(m_treeName, m_userDN, MethodID, itemName, value);
        } catch (NMASLoginDataException nmase) {
          handleException(nmase, context);
            throw nmase;
        }
    }

    /**
     * Writes true as 01 and false as 00 in a single byte, the format readBooleanData decodes.
     */
    public void saveBooleanData(TaskContext context, String itemName, boolean itemValue) throws NMASLoginDataException {
        byte[] value = new byte[nmasBooleanLen];
        int offset = 0;
        if (itemValue)
            value[offset] = trueValue[0];
        else
            value[offset] = falseValue[0];

        if(false == getNMASLoginDataMgr(context))
            throw new NMASLoginDataException(-1681);

        try {
            m_nmasLD.putLoginConfig(m_treeName, m_userDN, MethodID, itemName, value);
        } catch (NMASLoginDataException nmase) {
            handleException(nmase, context);
            throw nmase;
        }
    }

   /**
    * Removes the exclude list item; a directory error is only reported through handleException and
    * the method returns normally, so it throws only when no manager exists.
    */
   public void deletePwdExcludeList(TaskContext context) throws NMASLoginDataException
   {
      if(false == getNMASLoginDataMgr(context))
         throw new NMASLoginDataException(-1681);

      try
      {
         m_nmasLD.deleteLoginConfig(m_treeName, m_userDN, MethodID,
               fieldPasswordExcludeList);
      } catch (NMASLoginDataException nmase)
      {
         handleException(nmase, context);
      }
   }

    /**
     * Writes the bytes unchanged; instead of throwing it returns false, after handleException has
     * shown any directory error.
     */
    public boolean saveByteArray(TaskContext context, String itemName, byte[] value) {
      if(false == getNMASLoginDataMgr(context))
         return false;

        try {
            m_nmasLD.putLoginConfig(m_treeName, m_userDN, MethodID, itemName, value);
        } catch (NMASLoginDataException nmase) {
            handleException(nmase, context);
            return false;
        }
        return true;
    }

    /**
     * Returns the stored bytes as the manager supplies them, or null when no manager exists or the
     * read fails, so callers must check for null.
     */
    public byte[] readByteArray(TaskContext context, String itemName) {
        byte[] value = new byte[65535];
      if(false == getNMASLoginDataMgr(context))
         return null;

        try {
            value = m_nmasLD.getLoginConfig(m_treeName, m_userDN, MethodID, itemName);
        } catch (NMASLoginDataException nmase) {
            handleException(nmase, context);
            return null;
        }
        return value;
    }

    /**
     * This method and deleteLoginSecret address the tree and DN passed in rather than those
     * resolved in the constructor; failures are reported to the user but not returned.
     */
    public void putLoginSecret(TaskContext context, String treeName, String userDN, String itemName, byte[] value) {
      if(false == getNMASLoginDataMgr(context))
         return;
        try {
            m_nmasLD.putLoginSecret(treeName, userDN, MethodID, itemName, value);
        } catch (NMASLoginDataException nmase) {
            handleException(nmase, context);
        }
        return;
    }

    /**
     * Deletes a named secret for the given tree and user; the caller gets no indication of whether
     * it succeeded.
     */
    public void deleteLoginSecret(TaskContext context, String treeName, String userDN, String itemName) {
      if(false == getNMASLoginDataMgr(context))
         return;
        try {
            m_nmasLD.deleteLoginSecret(treeName, userDN, MethodID, itemName);
        } catch (NMASLoginDataException nmase) {
            handleException(nmase, context);
        }
        return;
    }

    /**
     * Deletes one config item of this object; every error, -1665 included, goes to handleException
     * and is then dropped.
     */
    public void deleteData(TaskContext context, String itemName) {
      if(false == getNMASLoginDataMgr(context))
         return;
        try {
            m_nmasLD.deleteLoginConfig(m_treeName, m_userDN, MethodID, itemName);
        } catch (NMASLoginDataException ldse) {
            handleException(ldse, context);
        }
        return;
    }

    /**
     * Pattern shared by every load method: a successful read replaces the field, code -1665 keeps
     * the current value and still returns true, and any other failure returns false with the field
     * unchanged.
     */
    public boolean loadPasswordMinSize(TaskContext context) {
        try {
            this.passwordMinSize = readIntData(context, fieldMinLength);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pattern shared by every save method: writes the argument directly to the directory, not the
     * field, and returns false on any NMAS error; the in-memory field is not updated, so call the
     * setter too if the object should match what was stored.
     */
    public boolean savePasswordMinSize(TaskContext context, int size) {
        try {
            saveIntData(context, fieldMinLength, size);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getPasswordMinSize() {
        return passwordMinSize;
    }

    /**
     * Setters change only the in-memory value; nothing reaches the directory until the matching
     * save method runs.
     */
    public void setPasswordMinSize(int passwordMinSize) {
        this.passwordMinSize = passwordMinSize;
    }

    public boolean loadPasswordMaxSize(TaskContext context) {
        try {
            this.passwordMaxSize = readIntData(context, fieldMaxLength);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean savePasswordMaxSize(TaskContext context, int size) {
        try {
            saveIntData(context, fieldMaxLength, size);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getPasswordMaxSize() {
        return passwordMaxSize;
    }

    public void setPasswordMaxSize(int passwordMaxSize) {
        this.passwordMaxSize = passwordMaxSize;
    }

    /**
     * Case sensitivity is kept as a stored flag only; checkOldPassword below compares exactly
     * whatever this value is.
     */
    public boolean loadCaseSensitive(TaskContext context) {
        try {
            this.caseSensitive = readBooleanData(context, fieldCaseSensitiveFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveCaseSensitive(TaskContext context, boolean caseSensitive) {
        try {
            saveBooleanData(context, fieldCaseSensitiveFlag, caseSensitive);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Stored as a four-byte integer, so a value such as neverExpire, Integer.MAX_VALUE,
     * round-trips unchanged through saveExpirationDays and this load.
     */
    public boolean loadExpirationDays(TaskContext context) {
        try {
            this.expirationDays = readIntData(context, fieldExpirationDays);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveExpirationDays(TaskContext context, int expirationDays) {
        try {
            saveIntData(context, fieldExpirationDays, expirationDays);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(int expirationDays) {
        this.expirationDays = expirationDays;
    }

    /**
     * The loaded history size is taken as stored, with no check against maxHistoryPossible; a
     * stored 80 becomes the field value.
     */
    public boolean loadHistorySize(TaskContext context) {
        try {
            this.historySize = readIntData(context, fieldHistorySize);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveHistorySize(TaskContext context, int historySize) {
        try {
            saveIntData(context, fieldHistorySize, historySize);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getHistorySize() {
        return historySize;
    }

    public void setHistorySize(int historySize) {
        this.historySize = historySize;
    }

    public boolean loadAllowSyncToNds(TaskContext context) {
        try {
            this.allowSyncToNds = readBooleanData(context, fieldAllowSyncToNdsFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveAllowSyncToNds(TaskContext context, boolean allowSyncToNds) {
        try {
            saveBooleanData(context, fieldAllowSyncToNdsFlag, allowSyncToNds);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }
    /**
     * Returns the loaded or set value; it does not read the directory again.
     */
    public boolean allowSyncToNds() {
        return allowSyncToNds;
    }

    public void setAllowSyncToNds(boolean allowSyncToNds) {
        this.allowSyncToNds = allowSyncToNds;
    }

    public boolean loadAllowSyncToSpwd(TaskContext context) {
        try {
            this.allowSyncToSpwd = readBooleanData(context, fieldAllowSyncToSpwdFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveAllowSyncToSpwd(TaskContext context, boolean allowSyncToSpwd) {
        try {
            saveBooleanData(context, fieldAllowSyncToSpwdFlag, allowSyncToSpwd);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean allowSyncToSpwd() {
        return allowSyncToSpwd;
    }

    public void setAllowSyncToSpwd(boolean allowSyncToSpwd) {
        this.allowSyncToSpwd = allowSyncToSpwd;
    }

    /**
     * Reads the PROHIBIT_USER_CHANGE config item, which is separate from the
     * prohibitPasswordChangeFlag bit that setPasswordFlagsForUser writes.
     */
    public boolean loadProhibitUserChange(TaskContext context) {
        try {
            this.prohibitUserChange = readBooleanData(context, fieldProhibitUserChangeFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveProhibitUserChange(TaskContext context, boolean prohibitUserChange) {
        try {
            saveBooleanData(context, fieldProhibitUserChangeFlag, prohibitUserChange);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean getProhibitUserChange() {
        return prohibitUserChange;
    }

    public void setProhibitUserChange(boolean prohibitUserChange) {
        this.prohibitUserChange = prohibitUserChange;
    }

    /**
     * Loads a four-byte value into the long field, so after a load the field always lies within
     * the int range.
     */
    public boolean loadExpireAllPasswords(TaskContext context) {
        try {
            this.expireAllPasswords = readIntData(context, fieldExpireAllPasswords);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }
    /**
     * Removes the stored expire-all item; unlike the save methods it throws
     * NmasDataWriteException, and any delete error, -1665 included, is thrown without going
     * through handleException.
     */
    public void deleteExpireAllPasswords(TaskContext context) throws NmasDataWriteException {
        if(false == getNMASLoginDataMgr(context))
            throw new NmasDataWriteException(this);

        try {
            m_nmasLD.deleteLoginConfig(m_treeName, m_userDN, MethodID, fieldExpireAllPasswords);
        } catch (NMASLoginDataException nmase) {
            throw new NmasDataWriteException(this);
        }
    }
    /**
     * The long is narrowed to int before encoding: 5000000000 is written as 705032704, which is
     * what loadExpireAllPasswords then returns.
     */
    public boolean saveExpireAllPasswords(TaskContext context, long expireAllPasswords) {
        try {
            saveIntData(context, fieldExpireAllPasswords, (int)expireAllPasswords);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public long getExpireAllPasswords() {
        return expireAllPasswords;
    }

    public void setExpireAllPasswords(long expireAllPasswords) {
        this.expireAllPasswords = expireAllPasswords;
    }

    public boolean loadAllowSelfEnroll(TaskContext context) {
        try {
            this.allowSelfEnroll = readBooleanData(context, fieldAllowSelfEnrollFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveAllowSelfEnroll(TaskContext context, boolean allowSelfEnroll) {
        try {
            saveBooleanData(context, fieldAllowSelfEnrollFlag, allowSelfEnroll);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean allowSelfEnroll() {
        return allowSelfEnroll;
    }

    public void setAllowSelfEnroll(boolean allowSelfEnroll) {
        this.allowSelfEnroll = allowSelfEnroll;
    }

    public boolean loadRequireUnique(TaskContext context) {
        try {
            this.requireUnique = readBooleanData(context, fieldRequireUniqueFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveRequireUnique(TaskContext context, boolean requireUnique) {
        try {
            saveBooleanData(context, fieldRequireUniqueFlag, requireUnique);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean getRequireUnique() {
        return requireUnique;
    }

    public void setRequireUnique(boolean requireUnique) {
        this.requireUnique = requireUnique;
    }

    public boolean loadAllowNumeric(TaskContext context) {
        try {
            // The catch sits on the same line as the read but behaves like the other load methods.
            this.allowNumeric = readBooleanData(context, fieldAllowNumbersFlag);        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveAllowNumeric(TaskContext context, boolean allowNumeric) {
        try {
            saveBooleanData(context, fieldAllowNumbersFlag, allowNumeric);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }
    public boolean getAllowNumeric() {
        return allowNumeric;
    }

    public void setAllowNumeric(boolean allowNumeric) {
        this.allowNumeric = allowNumeric;
    }

    /**
     * The minimum numeric count is kept as loaded; nothing here checks it against numericMaxSize
     * or the password length limits.
     */
    public boolean loadNumericMinSize(TaskContext context) {
        try {
            this.numericMinSize = readIntData(context, fieldMinNumberCount);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveNumericMinSize(TaskContext context, int numericMinSize) {
        try {
            saveIntData(context, fieldMinNumberCount, numericMinSize);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }
    public int getNumericMinSize() {
        return numericMinSize;
    }

    public void setNumericMinSize(int numericMinSize) {
        this.numericMinSize = numericMinSize;
    }

    public boolean loadNumericMaxSize(TaskContext context) {
        try {
            this.numericMaxSize = readIntData(context, fieldMaxNumberCount);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveNumericMaxSize(TaskContext context, int numericMaxSize) {
        try {
            saveIntData(context, fieldMaxNumberCount, numericMaxSize);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getNumericMaxSize() {
        return numericMaxSize;
    }

    public void setNumericMaxSize(int numericMaxSize) {
        this.numericMaxSize = numericMaxSize;
    }

    public boolean loadNumericFirst(TaskContext context) {
        try {
            this.numericFirst = readBooleanData(context, fieldAllowNumberFirstFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveNumericFirst(TaskContext context, boolean numericFirst) {
        try {
            // The return on the same line as the write is skipped when the write throws, which
            // leads to false.
            saveBooleanData(context, fieldAllowNumberFirstFlag, numericFirst);            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean allowNumericFirst() {
        return numericFirst;
    }

    public void setNumericFirst(boolean numericFirst) {
        this.numericFirst = numericFirst;
    }

    public boolean loadNumericLast(TaskContext context) {
        try {
            this.numericLast = readBooleanData(context, fieldAllowNumberLastFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveNumericLast(TaskContext context, boolean numericLast) {
        try {
            saveBooleanData(context, fieldAllowNumberLastFlag, numericLast);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean allowNumericLast() {
        return numericLast;
    }

    public void setNumericLast(boolean numericLast) {
        this.numericLast = numericLast;
    }

    /**
     * Unlike its neighbours this assignment omits this, but it sets the same allowSpecial field.
     */
    public boolean loadAllowSpecial(TaskContext context) {
        try {
            allowSpecial = readBooleanData(context, fieldAllowSpecialFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveAllowSpecial(TaskContext context, boolean allowSpecial) {
        try {
            saveBooleanData(context, fieldAllowSpecialFlag, allowSpecial);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean getAllowSpecial() {
        return allowSpecial;
    }

    public void setAllowSpecial(boolean allowSpecial) {
        this.allowSpecial = allowSpecial;
    }

    public boolean loadSpecialMinSize(TaskContext context) {
        try {
            this.specialMinSize = readIntData(context, fieldMinSpecialCount);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveSpecialMinSize(TaskContext context, int specialMinSize) {
            try {
                saveIntData(context, fieldMinSpecialCount, specialMinSize);
                return true;
            } catch (NMASLoginDataException e) {
                return false;
            }
    }

    public int getSpecialMinSize() {
        return specialMinSize;
    }

    public void setSpecialMinSize(int specialMinSize) {
        this.specialMinSize = specialMinSize;
    }

    public boolean loadSpecialMaxSize(TaskContext context) {
            try {
                this.specialMaxSize = readIntData(context, fieldMaxSpecialCount);
            } catch (NMASLoginDataException nmase) {
                if(nmase.getNmasRetCode() != -1665) {
                    return false;
                }
            }
            return true;
    }

    public boolean saveSpecialMaxSize(TaskContext context, int specialMaxSize) {
        try {
            saveIntData(context, fieldMaxSpecialCount, specialMaxSize);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getSpecialMaxSize() {
        return specialMaxSize;
    }

    public void setSpecialMaxSize(int specialMaxSize) {
        this.specialMaxSize = specialMaxSize;
    }

    public boolean loadSpecialFirst(TaskContext context) {
        try {
            this.specialFirst = readBooleanData(context, fieldAllowSpecialFirstFlag);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveSpecialFirst(TaskContext context, boolean specialFirst) {
        try {
            saveBooleanData(context, fieldAllowSpecialFirstFlag, specialFirst);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean allowSpecialFirst() {
        return specialFirst;
    }

    public void setSpecialFirst(boolean specialFirst) {
        this.specialFirst = specialFirst;
    }

    public boolean loadSpecialLast(TaskContext context) {
            try {
                this.specialLast = readBooleanData(context, fieldAllowSpecialLastFlag);
            } catch (NMASLoginDataException nmase) {
                if(nmase.getNmasRetCode() != -1665) {
                    return false;
                }
            }
            return true;
    }

    public boolean saveSpecialLast(TaskContext context, boolean specialLast) {
        try {
            saveBooleanData(context, fieldAllowSpecialLastFlag, specialLast);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public boolean allowSpecialLast() {
        return this.specialLast;
    }

    public void setSpecialLast(boolean specialLast) {
        this.specialLast = specialLast;
    }

    /**
     * Never returns null, so callers can use the result directly even after setSpecialChars(null).
     */
    public String getSpecialChars() {
        if (specialChars == null)
            return "";
        return specialChars;
    }

    public void setSpecialChars(String specialChars) {
        this.specialChars = specialChars;
    }

    /**
     * Maximum character repeat count, read from the item named by fieldMaxCharRepeat as a
     * four-byte integer.
     */
    public boolean loadNumRepeat(TaskContext context) {
        try {
            this.numRepeat = readIntData(context, fieldMaxCharRepeat);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveNumRepeat(TaskContext context, int numRepeat) {
        try {
            saveIntData(context, fieldMaxCharRepeat, numRepeat);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getNumRepeat() {
        return numRepeat;
    }

    public void setNumRepeat(int numRepeat) {
        this.numRepeat = numRepeat;
    }

    /**
     * Reads the item named by fieldMaxCharConsecutive; any other code that reads or writes this
     * value must use that exact string.
     */
    public boolean loadNumConsecutive(TaskContext context) {
        try {
            this.numConsecutive = readIntData(context, fieldMaxCharConsecutive);
        } catch (NMASLoginDataException nmase) {
            if(nmase.getNmasRetCode() != -1665) {
                return false;
            }
        }
        return true;
    }

    public boolean saveNumConsecutive(TaskContext context, int numConsecutive) {
        try {
            saveIntData(context, fieldMaxCharConsecutive, numConsecutive);
            return true;
        } catch (NMASLoginDataException e) {
            return false;
        }
    }

    public int getNumConsecutive() {
        return numConsecutive;
    }

    public void setNumConsecutive(int numConsecutive) {
        this.numConsecutive = numConsecutive;
    }

    /**
     * Never returns null; an unset configName gives an empty string.
     */
    public String getConfigName() {
        if (configName == null)
            return "";
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

   /**
    * Loads the count kept under fieldExcludeListCount; it is stored separately from the exclude
    * list item that deletePwdExcludeList removes, so deleting the list leaves this count as it
    * was.
    */
   public boolean loadExcludeListCount(TaskContext context)
   {
      try
      {
         excludeListCount = readIntData(context, fieldExcludeListCount);
      } catch (NMASLoginDataException nmase)
      {
         if (nmase.getNmasRetCode() != -1665)
         {
            return false;
         }
      }
      return true;
   }

   public boolean saveExcludeListCount(TaskContext context, int excludeListCount)
   {
      try
      {
         saveIntData(context, fieldExcludeListCount, excludeListCount);
         return true;
         } catch (NMASLoginDataException e)
      {
         return false;
      }
   }

   public int getExcludeListCount()
   {
      return excludeListCount;
   }

   public void setExcludeListCount(int excludeListCount)
   {
      this.excludeListCount = excludeListCount;
   }

   /**
    * Builds and stores the enhanced password secret: bytes 0 to 1 random salt, 2 to 3 version low
    * byte first, 4 to 7 epoch seconds low byte first, 8 to 9 the byte-order datum FFFE, then the
    * password as UTF-16 big-endian. A three-character password gives 2 + 2 + 4 + 2 * 4 = 16 bytes.
    * The caller's array is zeroed even if the write later fails, but not when no manager is
    * available, because that check returns first.
    */
   protected boolean setEnhancedPasswordForUser(TaskContext context, char enhancedPassword[]) {

      boolean error = false;

      int enhancedPasswordLength = enhancedPassword.length;
      // We reserve one more char here so that we can plug in the ByteOrderDatum.
      char tempPassword[] = new char[enhancedPasswordLength + 1];

      // Make sure m_nmasLD is valid!
      if(false == getNMASLoginDataMgr(context))
         return false;

      // build combined data: ByteOrderDatum + enhancedPassword
      tempPassword[0] = (char) byteOrderDatum[0];

      // copy the password over to the temporary array.
      for (int i=0; i < enhancedPasswordLength; i++) {
         // Shifted by one so that index 0 keeps the byte-order datum.
         tempPassword[i+1] = enhancedPassword[i];
      }

      // zero out the caller's password
      System.arraycopy(new char[enhancedPasswordLength], 0, enhancedPassword, 0, enhancedPasswordLength);

      // the current time is stored in the secret
      long currentTime = System.currentTimeMillis();

      // Milliseconds divided by 1000 and cast to int, stored below as four bytes, low byte first.
      int IntTime = (int)(currentTime / 1000);

      // A new generator on each call supplies the two salt bytes.
      SecureRandom m_random = new SecureRandom();

      // create the salt
      byte[] salt = new byte[2];
      m_random.nextBytes(salt);

      // layout: salt, version, time, password in UTF-16 without the byte order mark
      byte newSecret[] = new byte[salt.length + 2*enhancedPasswordVersion.length + 4 + 2 * tempPassword.length];

      // The salt goes first
      newSecret[0] = salt[0];
      // The salt occupies bytes 0 and 1, before the version and time.
      newSecret[1] = salt[1];

      // Add the EnhancedPasswordVersion and time
      newSecret[2] = (byte) (enhancedPasswordVersion[0] & 0x00FF);  // low byte
      newSecret[3] = (byte) ((enhancedPasswordVersion[0] & 0XFF00) >> 8);  // high byte
      // The masks and shifts pick out each byte and the cast to byte drops higher bits, so each
      // slot receives exactly one byte of the value.
      newSecret[4] = (byte) (IntTime & 0xff);  // low byte
      newSecret[5] = (byte) ((IntTime & 0xff00) >> 8); // low-mid byte
      newSecret[6] = (byte) ((IntTime & 0xff0000) >> 16); // high-mid byte
      newSecret[7] = (byte) ((IntTime & 0xff000000) >> 24);  // high byte

      // Allocate space for the encoded data
      String pwString = new String(tempPassword);
      // zero out the temporary copy
      System.arraycopy(new char[tempPassword.length], 0, tempPassword, 0, tempPassword.length);
      byte unicodePassword[] = null;

      // convert to unicode
      try {
         // Java's Unicode encoding writes a two-byte byte order mark followed by big-endian code
         // units, which is why the copy below starts at offset 2 and why checkOldPassword decodes
         // with UTF_16BE.
         unicodePassword = pwString.getBytes("Unicode");
      } catch (UnsupportedEncodingException unicodeError) {
      }

      // Skip the byte order mark written by the encoder
      for (int q = 0; q < unicodePassword.length - 2; q++) {
         // Copies 2 * (n + 1) bytes into position 8 onward, which fills newSecret exactly; for n =
         // 3 that is bytes 8 to 15.
         newSecret[8+q] = unicodePassword[q + 2];
      }

      // Write to the directory
      try {
         // Stored as a secret rather than a config item, under fieldEnhancedPassword; a failure is
         // only logged, with no message shown to the user.
         m_nmasLD.putLoginSecret(m_treeName, m_userDN, MethodID,
                                 fieldEnhancedPassword, newSecret);
         D.log("putLoginSecret successfully called");
      }
      catch (NMASLoginDataException putLoginSecretError) {
         D.log(putLoginSecretError);
         error = true;
      }

      // zero out the secret buffer
      System.arraycopy(new byte[newSecret.length], 0, newSecret, 0, newSecret.length);

      // True only when putLoginSecret completed without an exception.
      return (!error);
   }

   /**
    * Replaces the whole one-byte Password Flags item with the given bits, for example
    * forcePasswordChangeFlag | prohibitPasswordChangeFlag gives 0x03; it does not merge with the
    * stored byte, so read it with getPasswordFlagsForUser first to keep other bits.
    */
   protected boolean setPasswordFlagsForUser(TaskContext context, byte passwordFlags) {

      byte returnData[] = new byte[1];

      returnData[0] = passwordFlags;

      // Make sure m_nmasLD is valid!
      if(false == getNMASLoginDataMgr(context))
         return false;

      // Write the updated data
      try {
         m_nmasLD.putLoginConfig(m_treeName, m_userDN, MethodID,
                                 PasswordFlagsTag, returnData);
         return (true);
      }
      catch (NMASLoginDataException putLoginConfigError) {
         D.log(putLoginConfigError);
         return (false);
      }
   }

   /**
    * Deletes both the enhanced password secret and the Password Flags item; code -1665 from either
    * delete is not counted as an error, so removing items that are already gone returns true.
    */
   protected boolean removeEnhancedPasswordForUser(TaskContext context)
   {
      boolean returnValue=false;
      int error = 0;

      // Make sure m_nmasLD is valid!
      if(false == getNMASLoginDataMgr(context))
         return false;

      // Remove the data
      try
      {
         m_nmasLD.deleteLoginSecret(m_treeName, m_userDN, MethodID,
               fieldEnhancedPassword);
         D.log("deleteLoginSecret successfully called");
      } catch (NMASLoginDataException deleteLoginSecretError)
      {
         D.log("deleteLoginSecret failed");
         if (deleteLoginSecretError.getNmasRetCode() != -1665)
            error=1;
      }

      // The second delete runs even when the first one failed, so both items are always attempted.
      try
      {
         m_nmasLD.deleteLoginConfig(m_treeName, m_userDN, MethodID,
               PasswordFlagsTag);
      }
      catch (NMASLoginDataException deleteLoginConfigError) {
         if (deleteLoginConfigError.getNmasRetCode() != -1665) {
            error = 1;
            D.log(deleteLoginConfigError);
         }
      }

      if (error != 0) {
         returnValue = false;
      }
      else {
         returnValue = true;
      }
      return(returnValue);
   }

   /**
    * Returns the first byte of the Password Flags item, or 0 when there is no manager or the read
    * fails; callers can't tell those cases apart from stored flags of 0.
    */
   public byte getPasswordFlagsForUser(TaskContext context) {
      // Declare the data
      //
    byte[] returnData = null;
    byte returnByte0 = 0;

    // If the data can't be read, 0 is returned.
    if(true == getNMASLoginDataMgr(context)) {
      try {
        // This allocation is replaced by the array the manager returns.
        returnData = new byte[passwordFlagsLength];
        returnData = m_nmasLD.getLoginConfig(m_treeName, m_userDN, MethodID, PasswordFlagsTag);
        returnByte0 = returnData[0];
      }
        catch (NMASLoginDataException getLoginConfigError) {
        }
    }
      return (returnByte0);
   }

// ************************* Password strength functions ************************
   protected boolean checkOldPassword(String password) {
      // Compares a supplied password with the stored enhanced password: true without reading for
      // supervisors, true when the read fails with -1665 or -603, false for any other read
      // failure, otherwise true only on an exact match.
      boolean returnValue=false;
      int[] passwordLength = new int[1];
      int maxPwdLength = enhancedPasswordMaxLength;
      if (m_hasAdminRights) {
         // We can't really check old Admin passwords.
         returnValue = true;
         return returnValue;
      } else {
      	 byte[] nmasSecrets=null;
      	 try {
      	    // Uses m_nmasLD directly without getNMASLoginDataMgr, so it relies on the manager
      	    // having been created by the constructor or an earlier call.
      	    nmasSecrets = m_nmasLD.getLoginSecret(m_treeName, m_userDN, MethodID, "ENHANCED Password");
        } catch (NMASLoginDataException readOldPasswordException) {
        	// no stored password yet, then the new password will be set as the first
        	int nRet = readOldPasswordException.getNmasRetCode();
        	return (nRet == -1665 || nRet == -603);
        }
      	
      	String currentPassword = password;
      	// A password of 512 or more characters is cut to its first 510; with 600 characters only
      	// 510 are compared, while one of 511 stays whole.
      	if (currentPassword.length() >= maxPwdLength) {
      	   currentPassword = currentPassword.substring(0,maxPwdLength-2);
      	}

      // A secret of two bytes or fewer counts as holding no password, and then only an empty
      // supplied password matches.
      if (nmasSecrets.length <= 2) {
      // Old password is empty only accept an empty new password
         if (currentPassword.length() == 0) {
            returnValue=true;
            return returnValue;
         } else {
            returnValue=false;
            return returnValue;
         }

      }

      // Skips the 10 bytes of salt, version, time and byte-order datum written by
      // setEnhancedPasswordForUser and decodes the rest as UTF-16 big-endian; a 16-byte secret
      // yields three characters.
      String oldPassword = new String(nmasSecrets, 10, nmasSecrets.length - 10, java.nio.charset.StandardCharsets.UTF_16BE);

      printDebuggingLine("Comparing the old enhanced password with the supplied password");

	      // Exact, case-sensitive comparison, whatever the caseSensitive setting holds.
	      if (oldPassword.equals(currentPassword) ) {
            returnValue=true;
         } else {
            returnValue=false;
         }
         return returnValue;
      }
   }

   /**
    * Single point for debug output, so a subclass can override it to send these lines elsewhere.
    */
   protected void printDebuggingLine(String debuggingString) {
        D.log(debuggingString);
    }

    /**
     * Asks the broker for the NDS namespace entry and sets admin handling when the authenticated
     * identity has supervisor rights on that entry; an SPIException leaves m_hasAdminRights as it
     * was, which is false unless an earlier call set it.
     */
    protected void checkRights(TaskContext context) {
        ObjectEntry _oe;
        NDSNamespace _ndsNamespace;
        try {
            AuthenticationBroker ab = context.getAuthenticationBroker();
            // The broker object is cast to ObjectEntry and its namespace to NDSNamespace; an
            // object of another type makes the cast throw.
            _oe = (ObjectEntry)ab.getAPIObject("NDSNamespace");
            _ndsNamespace = (NDSNamespace)_oe.getNamespace();
            NDSObjectRights eRights = (NDSObjectRights)_ndsNamespace.getObjectEffectiveRights(_oe,
                    _ndsNamespace.getAuthenticatedIdentity(_oe));

            // Only supervisor rights count; any lesser effective rights set the flag to false.
            if (eRights.hasSupervisorRights()) {
                m_hasAdminRights = true;
            } else {
                m_hasAdminRights = false;
            }
        } catch (SPIException ex) {
            printDebuggingLine("Got exception checking for admin rights.");
        }
   }


}

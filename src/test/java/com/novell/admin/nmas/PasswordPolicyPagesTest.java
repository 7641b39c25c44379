/*
 * Checks five enhanced password policy pages on the sales.acme container: each starts from
 * defaults, takes one or more saves and is shown again. Every test gets its own session, opened
 * before it and closed after it, and request builds the page class name from a short page name. In
 * these tests a save leaves numeric fields it does not carry at their stored values, while
 * checkbox flags it does not carry are stored as false.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The enhanced password policy pages on a container with nothing stored. */
class PasswordPolicyPagesTest
{
	/**
	 * Session for the current test only; open and close replace it around each test.
	 */
	Session m_session;

	@BeforeEach
	void open() throws Exception
	{
		m_session = TestSession.open();
	}

	@AfterEach
	void close()
	{
		m_session.close();
	}

	Outcome request(String page, String action) throws Exception
	{
		// For example request("GenRules", "show") asks for
		// LoginMethodEnhancedPswdPolicyGenRulesPage on sales.acme with action show.
		return m_session.request("page com.novell.admin.nmas.LoginMethodEnhancedPswdPolicy" + page + "Page sales.acme " + action);
	}

	@Test
	void generalRules() throws Exception
	{
		Outcome o = request("GenRules", "show");
		// Defaults before anything is saved: minimum 8, maximum 512, and 10 for both repeat
		// limits.
		assertEquals(Arrays.asList("8", "512", "10", "10"), Arrays.asList(o.attr("minPasswordLength"), o.attr("maxPasswordLength"), o.attr("maxRepeatedChars"), o.attr("maxConsecutiveChars")));
		request("GenRules", "save minPasswordLength=6 maxPasswordLength=64 maxConsecutiveChars=4");
		// This save carries only maxRepeatedChars, and the values from the first save survive it.
		request("GenRules", "save maxRepeatedChars=3");
		o = request("GenRules", "show");
		assertEquals(Arrays.asList("6", "64", "3", "4"), Arrays.asList(o.attr("minPasswordLength"), o.attr("maxPasswordLength"), o.attr("maxRepeatedChars"), o.attr("maxConsecutiveChars")));
	}

	@Test
	void restrictions() throws Exception
	{
		Outcome o = request("Restrictions", "show");
		assertEquals(Arrays.asList("false", "true", "10", "true"), Arrays.asList(o.attr("allowSyncToNDS"), o.attr("allowUsersSelfEnroll"), o.attr("historySize"), o.attr("requireUniquePasswords")));
		// allowUsersSelfEnroll is left out, so it is saved as false.
		request("Restrictions", "save historySize=5 allowSyncToNDS=on requireUniquePasswords=on");
		o = request("Restrictions", "show");
		assertEquals(Arrays.asList("true", "false", "5", "true"), Arrays.asList(o.attr("allowSyncToNDS"), o.attr("allowUsersSelfEnroll"), o.attr("historySize"), o.attr("requireUniquePasswords")));
		// without historySize the stored history size is kept and the other flags are saved
		assertNull(request("Restrictions", "save allowUsersSelfEnroll=on requireUniquePasswords=on").error);
		o = request("Restrictions", "show");
		assertEquals(Arrays.asList("false", "true", "5", "true"), Arrays.asList(o.attr("allowSyncToNDS"), o.attr("allowUsersSelfEnroll"), o.attr("historySize"), o.attr("requireUniquePasswords")));
	}

	@Test
	void numericAndSpecialCharacters() throws Exception
	{
		Outcome o = request("NumericChars", "show");
		assertEquals(Arrays.asList("0", "512", "true", "true"), Arrays.asList(o.attr("minNumericChars"), o.attr("maxNumericChars"), o.attr("firstCharCanBeNumeric"), o.attr("allowSpecialChars")));
		// firstCharCanBeNumeric and allowSpecialChars are left out and so turn false.
		request("NumericChars", "save minNumericChars=1 maxNumericChars=4 allowNumericChars=on lastCharCanBeNumeric=on maxSpecialChars=2");
		// Carrying only allowNumericChars keeps the counts from the previous save, including
		// maxSpecialChars 2.
		request("NumericChars", "save allowNumericChars=on");
		o = request("NumericChars", "show");
		assertEquals(Arrays.asList("1", "4", "false", "false"), Arrays.asList(o.attr("minNumericChars"), o.attr("maxNumericChars"), o.attr("firstCharCanBeNumeric"), o.attr("allowSpecialChars")));
		assertEquals(Arrays.asList("true", "2", "0"), Arrays.asList(o.attr("allowNumericChars"), o.attr("maxSpecialChars"), o.attr("minSpecialChars")));
	}

	@Test
	void expirationRoundTripsItsPublishedLifetime() throws Exception
	{
		Outcome o = request("Expiration", "show");
		assertEquals(Arrays.asList("days", "45", "0"), Arrays.asList(o.attr("PasswordLifetime"), o.attr("expirationDays"), o.attr("expirationDate_ms")));
		// The expiration time 1700000000500 comes back as 1700000000000, so the half second below
		// a whole second is dropped.
		request("Expiration", "save ForceEnhancedPswdChange_dirty=true ForceEnhancedPswdExpire=on expirationDate_ms=1700000000500 PasswordLifetime=days expirationDays=30");
		o = request("Expiration", "show");
		assertEquals(Arrays.asList("days", "30", "1700000000000"), Arrays.asList(o.attr("PasswordLifetime"), o.attr("expirationDays"), o.attr("expirationDate_ms")));
		// A never lifetime clears both the day count and the expiration time to 0.
		request("Expiration", "save ForceEnhancedPswdChange_dirty=true PasswordLifetime=never");
		o = request("Expiration", "show");
		assertEquals(Arrays.asList("never", "0", "0"), Arrays.asList(o.attr("PasswordLifetime"), o.attr("expirationDays"), o.attr("expirationDate_ms")));
		// With the dirty flag false the lifetime still changes to once.
		request("Expiration", "save ForceEnhancedPswdChange_dirty=false PasswordLifetime=once");
		assertEquals("once", request("Expiration", "show").attr("PasswordLifetime"));
	}

	@Test
	void excludeListWordsComeBackAsSaved() throws Exception
	{
		assertEquals("0", request("ExcludeList", "show").attr("excludeListCount"));
		// The decoded field is abc,x+y, two words; the empty save after it leaves both in place.
		request("ExcludeList", "save excludeListHiddenField=abc%2Cx%2By");
		request("ExcludeList", "save excludeListHiddenField=");
		Outcome o = request("ExcludeList", "show");
		assertEquals("2", o.attr("excludeListCount"));
		assertEquals("abc,x+y", o.attr("excludeListParam"));
		// per word: length low byte first (2 + 2 per character), the FF FE marker, UTF-16BE text
		String v = Arrays.stream(DirectoryStandIn.current().getEntry("ou=sales,o=acme").getAttributeValues("sasLoginConfiguration")).filter(x -> x.startsWith("14#ENHANCED Ex00#")).findFirst().get();
		// abc has three characters, so its length is 2 + 2 * 3 = 8, stored as 8, 0; the next 8, 0
		// starts x+y, also three characters.
		assertArrayEquals(new byte[] { 0, 1, 8, 0, -1, -2, 0, 'a', 0, 'b', 0, 'c', 8, 0 }, Arrays.copyOfRange(Base64.getDecoder().decode(v.substring(17)), 2, 16));
	}
}

/*
 * Drives the enhanced password page for the user jdoe through Session requests and checks what
 * lands in jdoe's directory entry. secret reads the stored sasLoginSecret back as raw bytes so a
 * test can compare it across saves or inspect its layout. The password flags are read straight
 * from sasLoginConfiguration. Each test closes its session in finally.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class EnhancedPasswordTest
{
	/**
	 * Page class and target user, with a trailing space so an action such as show or save can be
	 * appended directly.
	 */
	static final String PAGE = "page com.novell.admin.nmas.EnhancedPasswordPage jdoe.acme ";

	/** jdoe's enhanced password secret, or null. */
	static byte[] secret() throws Exception
	{
		String v = DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sasLoginSecret");
		// Cuts the fixed prefix off by its length and Base64-decodes the rest; an absent attribute
		// gives null, which is how removal is detected.
		return v == null ? null : Base64.getDecoder().decode(v.substring("14#ENHANCED Password#".length()));
	}

	@Test
	void setChangeWithTheOldOneRefuseAWrongOneAndRemove() throws Exception
	{
		Session s = UserPasswordTest.asJdoe();
		try
		{
			s.request(PAGE + "show");
			// With no secret stored yet, an empty old password is accepted.
			assertNull(s.request(PAGE + "save doNothing=false SetEnhancedPassword=set EnhancedPswd=first OldEnhancedPswd=").error);
			byte[] first = secret();
			// The old password is wrong, so the save must fail and leave the stored secret byte
			// for byte as it was.
			Outcome o = s.request(PAGE + "save doNothing=false SetEnhancedPassword=set EnhancedPswd=second OldEnhancedPswd=wrong");
			assertTrue(o.error.startsWith("PageException: Cannot save"), o.error);
			assertArrayEquals(first, secret());
			assertNull(s.request(PAGE + "save doNothing=false SetEnhancedPassword=set EnhancedPswd=second OldEnhancedPswd=first ForceEnhancedPswdChange=on").error);
			// The force-change save stores AQ== as the flags, while the prohibit-change save in
			// the other test stores Ag==.
			assertEquals("14#Password Flags#AQ==", DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sasLoginConfiguration"));
			// Removal clears both the secret and the flags attribute.
			assertNull(s.request(PAGE + "save doNothing=false SetEnhancedPassword=remove").error);
			assertNull(secret());
			assertNull(DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sasLoginConfiguration"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void aGoodSetReportsSuccessAndStoresTheSecretLayout() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			s.request(PAGE + "show");
			// The percent-encoded value decodes to päss, so the stored text carries a non-ASCII
			// character.
			assertNull(s.request(PAGE + "save doNothing=false SetEnhancedPassword=set EnhancedPswd=p%C3%A4ss ProhibitEnhancedPswdChange=on").error);
			byte[] b = secret();
			// salt, version 0x0100 low byte first, time, the FF FE marker, the password in UTF-16BE
			assertArrayEquals(new byte[] { 0, 1 }, new byte[] { b[2], b[3] });
			assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE }, new byte[] { b[8], b[9] });
			// The four characters of päss take eight bytes after the ten-byte header, so the whole
			// secret is exactly 18 bytes long.
			assertEquals("p\u00e4ss", new String(b, 10, b.length - 10, StandardCharsets.UTF_16BE));
			assertEquals("14#Password Flags#Ag==", DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sasLoginConfiguration"));
		}
		finally
		{
			s.close();
		}
	}
}

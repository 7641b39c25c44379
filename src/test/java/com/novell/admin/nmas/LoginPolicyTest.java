/*
 * Tests the login policy page, which edits the policy's sasLoginSequence values, and the per-user
 * page that picks a default sequence and restricts which sequences a user may use. Form input is
 * built with packed and results, which nest eMFrameUtils.pack lists and URL-encode them as the
 * LoginSequencesResults field. stored reads the saved values back sorted, so assertions don't
 * depend on directory order. A stored sequence reads name;type;methods, where type 1 shows as AND
 * and 2,gold as OR with grade gold.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LoginPolicyTest
{
	static final String POLICY = "page com.novell.admin.nmas.LoginPolicyPage Login%20Policy.Security ";
	static final String USER = "page com.novell.admin.nmas.UserSequencesPage jdoe.acme ";

	static String packed(String... items)
	{
		return eMFrameUtils.pack(items, null);
	}

	static String results(String... sequences)
	{
		// The packed text is URL-encoded so it survives as one value in the space-separated
		// request line.
		return "LoginSequencesResults=" + URLEncoder.encode(packed(sequences), StandardCharsets.UTF_8);
	}

	static String[] stored() throws Exception
	{
		String[] v = DirectoryStandIn.current().getEntry("cn=Login Policy,cn=Security").getAttributeValues("sasLoginSequence");
		Arrays.sort(v);
		return v;
	}

	@Test
	void showsAddsAndSavesSequences() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(POLICY + "show");
			assertEquals("NMAS.LoginPolicySequences", o.attr("merge"));
			assertEquals("2", o.attr("LoginSequences.count"));
			assertEquals("Secure Login", o.attr("LoginSequences.1"));
			assertEquals("NDS", o.attr("LoginSequences.1.selectedMethods.0"));
			assertEquals("Simple Password", o.attr("LoginSequences.1.availableMethods.0"));
			assertEquals("Logout Notice", o.attr("PostLoginMethods.0"));

			// The first sequence lists NDS plus the <nothing> placeholder, which is dropped,
			// giving NDS;1;NDS; the second keeps both of its methods.
			o = s.request(POLICY + "save isDirty=true " + results(packed("NDS", "NDS", "<nothing>"), packed("Two", "NDS", "Simple Password")));
			assertNull(o.error);
			assertArrayEquals(new String[] { "NDS;1;NDS", "Two;1;NDS;Simple Password" }, stored());
			assertEquals("2", DirectoryStandIn.current().getEntry("cn=Login Policy,cn=Security").getAttributeValue("sasLoginPolicyUpdate"));
			o = s.request(POLICY + "show");
			assertEquals("Two", o.attr("LoginSequences.1"));
			// Two now sits at index 1 with both NDS and Simple Password selected, and its stored 1
			// shows as AND.
			assertEquals("2", o.attr("LoginSequences.1.selectedMethods.count"));
			assertEquals("AND", o.attr("LoginSequences.1.type"));

			// A dirty save without LoginSequencesResults is refused, and the two stored sequences
			// are left alone.
			o = s.request(POLICY + "save isDirty=true");
			assertEquals("A required value is missing.", o.message());
			assertEquals(2, stored().length);
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void enterpriseFormKeepsTypeGradeAndPostLoginMethods() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			// Setting the last product option byte to 1 switches the page to its enterprise
			// template.
			DirectoryStandIn.current().modify("cn=Login Policy,cn=Security", new Modification(ModificationType.REPLACE, "sasNMASProductOptions", new byte[] { 0, 0, 0, 1 }));
			assertEquals("NMAS.LoginPolicySequencesEE", s.request(POLICY + "show").attr("merge"));
			// Enterprise form order: name, packed methods, packed post-login methods, type, grade.
			s.request(POLICY + "save isDirty=true " + results(packed("Either", packed("NDS", "Simple Password"), packed("Logout Notice"), "OR", "gold")));
			// OR with grade gold is stored as 2,gold, and the post-login method follows the login
			// methods.
			assertArrayEquals(new String[] { "Either;2,gold;NDS;Simple Password;Logout Notice" }, stored());
			Outcome o = s.request(POLICY + "show");
			assertEquals("OR", o.attr("LoginSequences.0.type"));
			assertEquals("gold", o.attr("LoginSequences.0.grade"));
			assertEquals("Logout Notice", o.attr("LoginSequences.0.selectedPostMethods.0"));
			// Both methods are already selected, so none is left available.
			assertEquals("0", o.attr("LoginSequences.0.availableMethods.count"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void userDefaultAndRestrictedSequences() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(USER + "show");
			assertEquals("<no default>", o.attr("DefaultLoginSequence"));
			assertEquals("false", o.attr("Restrict"));
			assertEquals("2", o.attr("AuthorizedSequences.count"));

			// Restricting jdoe to one authorized sequence leaves NDS as the only available one.
			s.request(USER + "save DefaultLoginSequence=Secure%20Login RestrictSequences=on AuthorizedSequences.count=1 AuthorizedSequences.0=Secure%20Login");
			o = s.request(USER + "show");
			assertEquals("Secure Login", o.attr("DefaultLoginSequence"));
			assertEquals("true", o.attr("Restrict"));
			assertEquals("Secure Login", o.attr("AuthorizedSequences.0"));
			assertEquals("NDS", o.attr("AvailableSequences.0"));

			// Restricted with nothing selected stores "<none>"; a list shorter than its count is refused.
			s.request(USER + "save DefaultLoginSequence=NDS RestrictSequences=on AuthorizedSequences.count=0");
			assertEquals("<none>", DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sasAuthorizedLoginSequences"));
			assertEquals("0", s.request(USER + "show").attr("AuthorizedSequences.count"));
			o = s.request(USER + "save DefaultLoginSequence=NDS RestrictSequences=on AuthorizedSequences.count=2 AuthorizedSequences.0=NDS");
			assertNotNull(o.error);
			// Saving with RestrictSequences left out removes the stored list altogether, so the
			// page shows no restriction.
			s.request(USER + "save DefaultLoginSequence=NDS");
			assertNull(DirectoryStandIn.current().getEntry("cn=jdoe,o=acme").getAttributeValue("sasAuthorizedLoginSequences"));
			assertEquals("false", s.request(USER + "show").attr("Restrict"));
		}
		finally
		{
			s.close();
		}
	}
}

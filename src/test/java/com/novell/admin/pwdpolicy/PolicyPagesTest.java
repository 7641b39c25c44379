/*
 * Exercises the password-policy and challenge-set property pages end to end: each test shows a
 * page, saves posted fields, shows it again, and reads the stored attribute straight from the
 * directory to see what the save wrote. The setup runs the policy list task first, because that
 * run creates the Sample Password Policy and Sample Challenge Set entries that every page here
 * edits. Both reads and writes go through the page helper, which builds one gated request line
 * from the page class, the object and the action.
 */
package com.novell.admin.pwdpolicy;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The property pages of a password policy and of a challenge set, on the samples the policy list
 * creates. The pages' shouldShow (PolicyUtil.shouldPageShow) answers false while
 * DirXMLCommonVersion.VERSION is blank, so they begin behind the gate: shown and saved through the
 * session with the gate passed over.
 */
class PolicyPagesTest
{
	/**
	 * The object in dotted form, with + for spaces and a blank on each side, so it can sit between
	 * the page class name and the action in one request line; POLICY_DN names the same entry as
	 * the directory does.
	 */
	static final String POLICY = " Sample+Password+Policy.Password+Policies.Security ";
	static final String POLICY_DN = "cn=Sample Password Policy,cn=Password Policies,cn=Security";

	/**
	 * Opened before each test and closed after it, so no saved value carries over from one test to
	 * the next.
	 */
	Session m_session;

	@BeforeEach
	void open() throws Exception
	{
		m_session = TestSession.open();
		// Creates the sample policy and challenge set that every test in this class edits.
		m_session.requestBehindGate("task com.novell.admin.pwdpolicy.PolicyListTask");
	}

	@AfterEach
	void close()
	{
		m_session.close();
	}

	Outcome page(String page, String object, String action) throws Exception
	{
		// The result is correct only because object carries its own blanks: "PolicyConfigPage" +
		// POLICY + "show" gives "page com.novell.admin.pwdpolicy.PolicyConfigPage
		// Sample+Password+Policy.Password+Policies.Security show".
		return m_session.requestBehindGate("page com.novell.admin.pwdpolicy." + page + object + action);
	}

	String attr(String dn, String name) throws Exception
	{
		// Reads the stored value directly, without a page, so a check sees what a save wrote
		// rather than what a page chooses to show.
		return DirectoryStandIn.current().getEntry(dn).getAttributeValue(name);
	}

	@Test
	void configPage() throws Exception
	{
		Outcome o = page("PolicyConfigPage", POLICY, "show");
		// The values the sample policy has when the list task creates it.
		assertEquals(Arrays.asList("true", "false", "true", "4"), Arrays.asList(o.jspData.getProperty("agent_Retrieval"), o.jspData.getProperty("admin_Retrieval"),
				o.jspData.getProperty("enable_Policy"), o.jspData.getProperty("Min_Length_Param")));
		page("PolicyConfigPage", POLICY, "save enable_UP=true enable_Policy=true admin_Retrieval=true sync_Simple=true login_Verify=true");
		o = page("PolicyConfigPage", POLICY, "show");
		// agent_Retrieval was not posted in the save and now reads false, so the save turns off
		// any checkbox that is missing from the post.
		assertEquals(Arrays.asList("false", "true", "true", "true"), Arrays.asList(o.jspData.getProperty("agent_Retrieval"), o.jspData.getProperty("admin_Retrieval"),
				o.jspData.getProperty("sync_Simple"), o.jspData.getProperty("login_Verify")));
		// The options attribute is checked as one whole stored value after the save.
		assertEquals("800", attr(POLICY_DN, "nspmConfigurationOptions"));
	}

	@Test
	void forgotPageChoosesAChallengeSet() throws Exception
	{
		Outcome o = page("PolicyForgotPage", POLICY, "show");
		assertEquals(Arrays.asList("false", "None"), Arrays.asList(o.jspData.getProperty("Forgotten"), o.jspData.getProperty("challengeset_opt")));
		// The chosen set is posted URL-encoded (%2B for +) and is shown again in dotted form with
		// + for spaces.
		page("PolicyForgotPage", POLICY, "save login_Config=true Forgotten=true RequireCS=true forgot=ChangePassword challengeset_opt=Sample%2BChallenge%2BSet.Password%2BPolicies.Security");
		o = page("PolicyForgotPage", POLICY, "show");
		assertEquals(Arrays.asList("true", "true", "ChangePassword", "Sample+Challenge+Set.Password+Policies.Security"), Arrays.asList(o.jspData.getProperty("Forgotten"),
				o.jspData.getProperty("RequireCS"), o.jspData.getProperty("forgot"), o.jspData.getProperty("challengeset_opt")));
		// Choosing a challenge set also stores that set's GUID on the policy.
		assertNotNull(attr(POLICY_DN, "nsimChallengeSetGUID"));
		// Forgotten on with RequireCS off is refused, and the error names the missing challenge
		// set.
		assertTrue(page("PolicyForgotPage", POLICY, "save Forgotten=true RequireCS=false forgot=ChangePassword").error.contains("needs a challenge set"));
	}

	@Test
	void messageAndProfilePages() throws Exception
	{
		assertNull(page("PolicyMessagePage", POLICY, "show").jspData.getProperty("Input_Message"));
		page("PolicyMessagePage", POLICY, "save Input_Message=Hello");
		assertEquals("Hello", page("PolicyMessagePage", POLICY, "show").jspData.getProperty("Input_Message"));
		// A 257-character message is refused, and the stored attribute still holds "Hello" from
		// the earlier accepted save.
		assertNotNull(page("PolicyMessagePage", POLICY, "save Input_Message=" + "m".repeat(257)).error);
		assertEquals("Hello", attr(POLICY_DN, "nspmChangePasswordMessage"));
		// The description written when the list task created the sample.
		assertEquals("A sample password policy", page("PolicyProfilePage", POLICY, "show").jspData.getProperty("Description"));
		page("PolicyProfilePage", POLICY, "save Input_Desc=Changed");
		Outcome o = page("PolicyProfilePage", POLICY, "show");
		assertEquals(Arrays.asList("Changed", "Sample Password Policy", "true"), Arrays.asList(o.jspData.getProperty("Description"), o.jspData.getProperty("Name"), o.jspData.getProperty("editDesc")));
		// The profile page also renders the policy's rules as XML, beginning with the allow-change
		// rule.
		assertTrue(o.jspData.getProperty("Rules").startsWith("<Rules><Rule><Tag>PwdPolicy.Rules.PasswordAllowChange</Tag><Value>true</Value></Rule>"));
	}

	@Test
	void rulesPage() throws Exception
	{
		// 12 here; after the save below, Max_Length_Param reads null, because the save posts no
		// Max_Length.
		assertEquals("12", page("PolicyRulesPage", POLICY, "show").jspData.getProperty("Max_Length_Param"));
		page("PolicyRulesPage", POLICY, "save enable_UP=true enable_Policy=true Allow_Change=true Min_Length=true Min_Length_Param=8 Case_Sensitive=true"
				+ " Max_Upper_Case=true Max_Upper_Case_Param=3 Min_Lifetime=true Min_Lifetime_Param=2 Exclude_List=true Exclude_List_Param=acme%2Cx%2By");
		Outcome o = page("PolicyRulesPage", POLICY, "show");
		// Exclude_List_Param is posted as acme%2Cx%2By and shown decoded as acme,x+y.
		assertEquals(Arrays.asList("8", "true", "3", "2", "acme,x+y", null), Arrays.asList(o.jspData.getProperty("Min_Length_Param"), o.jspData.getProperty("Case_Sensitive"),
				o.jspData.getProperty("Max_Upper_Case_Param"), o.jspData.getProperty("Min_Lifetime_Param"), o.jspData.getProperty("Exclude_List_Param"), o.jspData.getProperty("Max_Length_Param")));
		// Min_Lifetime_Param=2 is stored as 172800, which is 2 × 86400.
		assertEquals("172800", attr(POLICY_DN, "nspmMinPasswordLifetime"));
		// rules are kept unless Universal Password and the policy's own rules are both on
		page("PolicyRulesPage", POLICY, "save enable_UP=true enable_Policy=false Min_Length=true Min_Length_Param=5");
		// The 5 posted by this save is not written, so the 8 from the earlier save is still
		// stored.
		assertEquals("8", attr(POLICY_DN, "passwordMinimumLength"));
	}

	@Test
	void assignPageAssignsAndUnassigns() throws Exception
	{
		// A policy with nothing assigned shows an empty string, not null.
		assertEquals("", page("PolicyAssignPage", POLICY, "show").jspData.getProperty("Policy_Assign"));
		// The assignment list is a URL-encoded, comma-separated list of dotted names; each named
		// object gets the policy DN.
		page("PolicyAssignPage", POLICY, "save Policy_Assign=jdoe.acme%2Csales.acme");
		assertEquals("jdoe.acme,sales.acme", page("PolicyAssignPage", POLICY, "show").jspData.getProperty("Policy_Assign"));
		assertEquals(POLICY_DN, attr("ou=sales,o=acme", "nspmPasswordPolicyDN"));
		// A name that does not exist makes the save fail, and the error names that object.
		assertTrue(page("PolicyAssignPage", POLICY, "save Policy_Assign=nobody.acme").error.contains("nobody.acme does not exist"));
		// Saving a shorter list unassigns the dropped objects: jdoe loses the policy DN, and sales
		// keeps it.
		page("PolicyAssignPage", POLICY, "save Policy_Assign=sales.acme");
		assertNull(attr("cn=jdoe,o=acme", "nspmPasswordPolicyDN"));
		assertEquals(POLICY_DN, attr("ou=sales,o=acme", "nspmPasswordPolicyDN"));
		// An empty list clears the container's link and also the policy's own nsimAssignments
		// value.
		page("PolicyAssignPage", POLICY, "save Policy_Assign=");
		assertNull(attr("ou=sales,o=acme", "nspmPasswordPolicyDN"));
		assertNull(attr(POLICY_DN, "nsimAssignments"));
	}

	@Test
	void challengeSetPageSavesQuestionsAndRenewsTheGuidOfItsPolicies() throws Exception
	{
		String set = " Sample+Challenge+Set.Password+Policies.Security ";
		// Links the sample policy to the sample set, so the policy has a GUID value that the set's
		// save can later renew.
		page("PolicyForgotPage", POLICY, "save Forgotten=true RequireCS=true challengeset_opt=Sample%2BChallenge%2BSet.Password%2BPolicies.Security");
		String guid = attr(POLICY_DN, "nsimChallengeSetGUID");
		// The sample set starts with no random questions required.
		assertEquals("0", page("PolicyChallengeSetPage", set, "show").jspData.getProperty("Random_Num"));
		// Pet and pet count as the same question even though their case differs, so this save is
		// refused.
		assertTrue(page("PolicyChallengeSetPage", set, "save TotalRequired=1 RequiredQ1=Pet TotalRandom=1 RandomQ1=pet Random_Num=1").error.contains("more than once"));
		// A short pause separates the first GUID value from the save that renews it; the last
		// check compares the two.
		Thread.sleep(2);
		page("PolicyChallengeSetPage", set, "save TotalRequired=1 RequiredQ1=Pet RequiredQ1MinLen=2 RequiredQ1MaxLen=9 TotalRandom=1 RandomQ1=City RandomQ1MinLen=1 RandomQ1MaxLen=5 Random_Num=1");
		Outcome o = page("PolicyChallengeSetPage", set, "show");
		// Each question is stored with its posted maximum and minimum lengths as attributes and
		// its text in CDATA.
		assertEquals(Arrays.asList("1", "<RequiredQuestions><AdminDefined><Question MaxLength=\"9\" MinLength=\"2\"><![CDATA[Pet]]></Question></AdminDefined></RequiredQuestions>",
				"<RandomQuestions><AdminDefined><Question MaxLength=\"5\" MinLength=\"1\"><![CDATA[City]]></Question></AdminDefined></RandomQuestions>"),
				Arrays.asList(o.jspData.getProperty("Random_Num"), o.jspData.getProperty("Required_Questions"), o.jspData.getProperty("Random_Questions")));
		// Saving the set gave the policy that uses it a new nsimChallengeSetGUID, different from
		// the value the forgot page stored.
		assertNotEquals(guid, attr(POLICY_DN, "nsimChallengeSetGUID"));
	}
}

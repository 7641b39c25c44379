/*
 * Runs the password-policy tasks and gadgets as request lines and checks the page data they return
 * and the directory afterwards. Most tests start by running the policy list task, because that run
 * creates the Password Policies container, the sample policy and the sample challenge set that
 * later requests list, edit, assign or delete. Tests also add or change entries directly between
 * requests to set up cases the tasks must then handle, such as a second policy, an unused set or
 * an assignment. Requests in one test build on one another: a savePassword post names no user and
 * acts on the one chosen by the earlier showRules.
 */
package com.novell.admin.pwdpolicy;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The password policy tasks and gadgets. DirXMLCommonVersion.VERSION is blank, so their gate
 * (PolicyUtil.shouldTaskRun) refuses every request the runner makes; the first test shows that,
 * the others begin behind the gate: they run the jobs through the session as the runner does,
 * with the gate passed over (Session.requestBehindGate).
 */
class PolicyTasksTest
{
	/**
	 * Package prefix for every task and gadget name in the request lines.
	 */
	static final String P = "com.novell.admin.pwdpolicy.";
	/**
	 * DNs of the container and of the two samples that the list task creates.
	 */
	static final String CONTAINER = "cn=Password Policies,cn=Security";
	static final String SAMPLE = "cn=Sample Password Policy," + CONTAINER;
	static final String SAMPLE_CS = "cn=Sample Challenge Set," + CONTAINER;

	/**
	 * A fresh session for each test, so each test starts from the seeded directory without
	 * leftovers from the others.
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

	Outcome run(String line) throws Exception
	{
		// Passes over the version gate; only the first test uses the plain request to watch the
		// gate refuse.
		return m_session.requestBehindGate(line);
	}

	static void assign(String dn, String policyDN) throws LDAPException
	{
		// Writes nspmPasswordPolicyDN straight into the directory, replacing any earlier value, so
		// a test can set up an assignment without using the assign page.
		DirectoryStandIn.current().modify(dn, new Modification(ModificationType.REPLACE, "nspmPasswordPolicyDN", policyDN));
	}

	@Test
	void theRunnerShowsTheVersionGateRefusing() throws Exception
	{
		Outcome o = m_session.request("task " + P + "PolicyListTask");
		// The refused request returns nothing and creates nothing; the container is still missing
		// afterwards.
		assertEquals("The installed DirXML common library does not support password policies.", o.refused);
		assertNull(o.returned);
		assertNull(DirectoryStandIn.current().getEntry(CONTAINER));
		// the pages' shouldShow answers false for the same reason
		assertEquals("page not shown", m_session.request("page " + P + "PolicyRulesPage Login+Policy.Security show").refused);
	}

	@Test
	void policyListCreatesTheDefaultsListsAndDeletes() throws Exception
	{
		Outcome o = run("task " + P + "PolicyListTask");
		// The first run lists only the sample policy it has just created, as a name and a dotted
		// DN, each in CDATA.
		assertEquals("<PasswordPolicies><object><name><![CDATA[Sample Password Policy]]></name><DN><![CDATA[Sample+Password+Policy.Password+Policies.Security]]></DN></object></PasswordPolicies>",
				o.jspData.getProperty("results"));
		// The new container gets exactly these two [Public] ACL values, in this order.
		assertArrayEquals(new String[] { "[Entry Rights]#[Public]#1", "[All Attributes Rights]#[Public]#3" }, DirectoryStandIn.current().getEntry(CONTAINER).getAttributeValues("ACL"));
		// The same options value that the wizard stores for a default policy.
		assertEquals("852", DirectoryStandIn.current().getEntry(SAMPLE).getAttributeValue("nspmConfigurationOptions"));
		assertNotNull(DirectoryStandIn.current().getEntry(SAMPLE_CS).getAttributeValue("nsimRequiredQuestions"));
		DirectoryStandIn.current().add("dn: cn=Other," + CONTAINER, "objectClass: nspmPasswordPolicy", "cn: Other");
		// nextState=ok lists the policies again and picks up the entry that was added directly to
		// the directory.
		assertTrue(run("task " + P + "PolicyListTask nextState=ok").jspData.getProperty("results").contains("Other.Password+Policies.Security"));
		// The policy to delete is posted URL-encoded; the entry is removed and the returned list
		// no longer contains it.
		o = run("task " + P + "PolicyListTask nextState=doDeletePolicy PolicyListOptions=Sample%2BPassword%2BPolicy.Password%2BPolicies.Security");
		assertEquals("<PasswordPolicies><object><name><![CDATA[Other]]></name><DN><![CDATA[Other.Password+Policies.Security]]></DN></object></PasswordPolicies>", o.jspData.getProperty("results"));
		assertNull(DirectoryStandIn.current().getEntry(SAMPLE));
	}

	@Test
	void challengeSetListHandsOverAndDeletesOnlyUnusedSets() throws Exception
	{
		run("task " + P + "PolicyListTask");
		// newCS hands over to the create task with its stylesheet and fills in default required
		// questions.
		Outcome o = run("task " + P + "PolicyListCSTask nextState=newCS");
		assertEquals(Arrays.asList("pwdpolicy.PolicyCreateCSTask", "pwdpolicy/PolicyCreateCSTask.jsp"), Arrays.asList(o.template.get("handed to"), o.template.get("stylesheet")));
		assertTrue(o.jspData.getProperty("Required_Questions").contains("What is your mother's maiden name?"));
		// editCS hands over to ModifyChallengeSet, filled with the set's current questions and
		// count.
		o = run("task " + P + "PolicyListCSTask nextState=editCS challengeset_opt=Sample%2BChallenge%2BSet.Password%2BPolicies.Security");
		assertEquals("pwdpolicy.ModifyChallengeSet", o.template.get("handed to"));
		assertEquals("0", o.jspData.getProperty("Random_Num"));
		assertTrue(o.jspData.getProperty("Random_Questions").contains("What is the name of your first pet?"));
		DirectoryStandIn.current().add("dn: cn=Unused," + CONTAINER, "objectClass: nsimChallengeSet", "cn: Unused");
		// Pointing the sample policy at the sample set puts the set in use, so the delete below
		// must refuse it.
		DirectoryStandIn.current().modify(SAMPLE, new Modification(ModificationType.REPLACE, "nsimChallengeSetDN", SAMPLE_CS));
		o = run("task " + P + "PolicyListCSTask nextState=doDeleteCS challengeset_opt=Sample%2BChallenge%2BSet.Password%2BPolicies.Security");
		// The set in use is refused and kept; the unused set is then deleted, and the returned
		// list no longer contains it.
		assertEquals("The challenge set is used by the password policy Sample Password Policy and cannot be deleted.", o.message());
		assertNotNull(DirectoryStandIn.current().getEntry(SAMPLE_CS));
		o = run("task " + P + "PolicyListCSTask nextState=doDeleteCS challengeset_opt=Unused.Password%2BPolicies.Security");
		assertEquals("<ChallengeSets><object><name><![CDATA[Sample Challenge Set]]></name><DN><![CDATA[Sample+Challenge+Set.Password+Policies.Security]]></DN></object></ChallengeSets>", o.jspData.getProperty("results"));
		assertNull(DirectoryStandIn.current().getEntry("cn=Unused," + CONTAINER));
	}

	@Test
	void createChallengeSetChecksTheGridThenReturnsToTheList() throws Exception
	{
		run("task " + P + "PolicyListTask");
		run("task " + P + "PolicyListCSTask nextState=newCS");
		// One grid shared by three posts, where only RequiredQ2 and new_CS_Name change: two
		// required questions and one random question.
		String grid = "gadget " + P + "PolicyCreateCSTask nextState=createCS TotalRequired=2 RequiredQ1=Pet RequiredQ1CB=true RequiredQ1MinLen=2 RequiredQ1MaxLen=20"
				+ " RequiredQ2CB=true RequiredQ2MinLen=3 RequiredQ2MaxLen=30 TotalRandom=1 RandomQ1=City RandomQ1CB=true RandomQ1MinLen=1 RandomQ1MaxLen=9 Random_Num=1";
		// pet repeats Pet and gives DupQuestion; an empty name gives NoName; neither post creates
		// the entry.
		assertEquals("PwdPolicy.ChallengeSet.Err.DupQuestion", run(grid + " RequiredQ2=pet new_CS_Name=Set2").jspData.getProperty("ErrorMsgId"));
		assertEquals("PwdPolicy.ChallengeSet.Err.NoName", run(grid + " RequiredQ2=School new_CS_Name=").jspData.getProperty("ErrorMsgId"));
		assertNull(DirectoryStandIn.current().getEntry("cn=Set2," + CONTAINER));
		// A valid grid creates the set and returns to the list stylesheet with the new name in its
		// results.
		Outcome o = run(grid + " RequiredQ2=School new_CS_Name=Set2");
		assertEquals("pwdpolicy/PolicyListCSTask.jsp", o.template.get("stylesheet"));
		assertTrue(o.jspData.getProperty("results").contains("<name><![CDATA[Set2]]></name>"));
		com.unboundid.ldap.sdk.Entry e = DirectoryStandIn.current().getEntry("cn=Set2," + CONTAINER);
		// The questions are stored in the order posted, each with its posted maximum and minimum
		// lengths.
		assertEquals("<RequiredQuestions><AdminDefined><Question MaxLength=\"20\" MinLength=\"2\"><![CDATA[Pet]]></Question><Question MaxLength=\"30\" MinLength=\"3\"><![CDATA[School]]></Question></AdminDefined></RequiredQuestions>",
				e.getAttributeValue("nsimRequiredQuestions"));
		assertEquals("<RandomQuestions><AdminDefined><Question MaxLength=\"9\" MinLength=\"1\"><![CDATA[City]]></Question></AdminDefined></RandomQuestions>", e.getAttributeValue("nsimRandomQuestions"));
		assertEquals("1", e.getAttributeValue("nsimNumberRandomQuestions"));
	}

	@Test
	void policyQuestionsEchoesTheQuestionToEdit() throws Exception
	{
		// With no nextState posted, the task answers with initialState.
		assertEquals("initialState", run("task " + P + "PolicyQuestions").jspData.getProperty("nextState"));
		// The question arrives with + for a blank and %3F for ?, and it is echoed decoded; DefType
		// was not posted and echoes as an empty string.
		Outcome o = run("task " + P + "PolicyQuestions nextState=edit QType=Random Question=Your+town%3F Min_Length=2 Max_Length=40");
		assertEquals(Arrays.asList("Random", "Your town?", "2", "40", ""), Arrays.asList(o.jspData.getProperty("QType"), o.jspData.getProperty("Question"),
				o.jspData.getProperty("Min_Length"), o.jspData.getProperty("Max_Length"), o.jspData.getProperty("DefType")));
	}

	@Test
	void advancedSetPasswordChecksTheUsersRules() throws Exception
	{
		String g = "gadget " + P + "AdvancedSetPassword nextState=";
		run("task " + P + "PolicyListTask");
		// Before any assignment the user has no policy, so no rules can be shown.
		assertEquals("No password policy applies to the user.", run(g + "showRules userDN=jdoe.acme").message());
		assign("cn=jdoe,o=acme", SAMPLE);
		Outcome o = run(g + "showRules userDN=jdoe.acme");
		assertEquals("pwdpolicy/SetPass2.jsp", o.template.get("stylesheet"));
		// The sample policy's minimum length is 4, the value checked by the saves below.
		assertTrue(o.jspData.getProperty("Rules").contains("<Tag>PwdPolicy.Rules.PasswordMinimumLength</Tag><Value>4</Value>"));
		// ab1 has 3 characters, one fewer than the minimum of 4, so it is refused, and the message
		// links back to showRules for the same user.
		o = run(g + "savePassword PasswordField1=ab1 PasswordField2=ab1");
		assertEquals("The password is too short.", o.message());
		assertEquals("webacc?userDN=jdoe.acme&nextState=showRules&NPService=" + P + "AdvancedSetPassword", o.jspData.getProperty("GeneralMsg.Url"));
		assertEquals("The two passwords do not match.", run(g + "savePassword PasswordField1=abcd1 PasswordField2=abcd2").message());
		// abcd1 has 5 characters, which meets the minimum of 4, and both fields match, so the
		// password is set and the user can bind with it.
		assertEquals("The password was set.", run(g + "savePassword PasswordField1=abcd1 PasswordField2=abcd1").message());
		assertTrue(TestSession.binds("cn=jdoe,o=acme", "abcd1"));
		// Universal Password off in the policy: no rules shown
		DirectoryStandIn.current().modify(SAMPLE, new Modification(ModificationType.REPLACE, "nspmConfigurationOptions", "596"));
		// With the options replaced by 596, showRules reports that Universal Password is off
		// instead of showing rules.
		assertEquals("Universal Password is not enabled in the password policy of the user.", run(g + "showRules userDN=jdoe.acme").message());
	}

	@Test
	void advancedSetPasswordRefusesASaveSentAgain() throws Exception
	{
		String g = "gadget " + P + "AdvancedSetPassword nextState=";
		run("task " + P + "PolicyListTask");
		assign("cn=jdoe,o=acme", SAMPLE);
		run(g + "showRules userDN=jdoe.acme");
		assertEquals("The password was set.", run(g + "savePassword PasswordField1=abcd1 PasswordField2=abcd1").message());
		// Posting the same save a second time after it succeeded is refused.
		assertEquals("The password could not be set.", run(g + "savePassword PasswordField1=abcd1 PasswordField2=abcd1").message());
	}

	@Test
	void viewUserPolicyFindsThePolicyOfTheUserOrItsContainer() throws Exception
	{
		String v = "task " + P + "ViewUserPolicy eDir%24target=jdoe.acme";
		run("task " + P + "PolicyListTask");
		// Without a target the task only shows its target-choosing stylesheet.
		assertEquals("pwdpolicy/ViewUserPolicyTC.jsp", run("task " + P + "ViewUserPolicy").template.get("stylesheet"));
		Outcome o = run(v);
		// User shows the cn, and NO_POLICY_ASSIGNED appears when neither the user nor its
		// container has a policy.
		assertEquals(Arrays.asList("jdoe", "NO_POLICY_ASSIGNED"), Arrays.asList(o.jspData.getProperty("User"), o.jspData.getProperty("PasswordPolicy")));
		// An assignment on the container o=acme is enough for the user, and the policy is shown in
		// dotted form with blanks.
		assign("o=acme", SAMPLE);
		assertEquals("Sample Password Policy.Password Policies.Security", run(v).jspData.getProperty("PasswordPolicy"));
	}
}

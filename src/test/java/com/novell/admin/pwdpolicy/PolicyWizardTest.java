/*
 * Drives the policy wizard one panel at a time: each post names the submitted panel in
 * Wiz_Hidden_PanelID, and the outcome's merge parameter names the panel shown next, so a test is a
 * chain of post and next pairs. Answers build up across posts in the session and reach the
 * directory only when the summary panel is posted, after which the tests read the new policy, its
 * challenge set and assignments directly. Which panels appear depends on earlier answers:
 * Default_Create=true jumps straight to the summary, enable_UP=false skips the rules,
 * Forgotten=false skips the challenge-set panels, and the question panel loops back to the
 * chooser.
 */
package com.novell.admin.pwdpolicy;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Entry;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The password policy wizard, one posted panel a request, behind the version gate (see
 * PolicyTasksTest): run through the session with the gate passed over.
 */
class PolicyWizardTest
{
	/**
	 * DN suffix, with its leading comma, appended after "cn=" and a policy or set name.
	 */
	static final String CONTAINER = ",cn=Password Policies,cn=Security";

	Session m_session;

	@BeforeEach
	void open() throws Exception
	{
		m_session = TestSession.open();
		// Creates the container and the sample policy; the duplicate-name check and the other
		// wizard panels rely on them.
		m_session.requestBehindGate("task com.novell.admin.pwdpolicy.PolicyListTask");
	}

	@AfterEach
	void close()
	{
		m_session.close();
	}

	/** Posts a panel (pwdpolicy.<panel>) with the parameters; a panel starting with "<" is posted with Back. */
	Outcome post(String panel, String params) throws Exception
	{
		// A leading "<" is a marker only and is stripped from the panel name below.
		boolean back = panel.startsWith("<");
		// post("<PolicyConfigWiz", "enable_UP=false") sends "...
		// Wiz_Hidden_PanelID=pwdpolicy.PolicyConfigWiz Wiz_Hidden_PB_Navigation=WizPB_Back
		// enable_UP=false".
		return m_session.requestBehindGate("task com.novell.admin.pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy." + panel.substring(back ? 1 : 0)
				+ (back ? " Wiz_Hidden_PB_Navigation=WizPB_Back " : " ") + params);
	}

	static String next(Outcome o)
	{
		// Name of the panel the wizard shows after the post.
		return o.template.get("merge parameter");
	}

	@Test
	void customPolicyWithANewChallengeSetAssignedToAContainer() throws Exception
	{
		// A request that names no panel opens the name panel, reported under a different template
		// key.
		assertEquals("pwdpolicy.PolicyNameWiz", m_session.requestBehindGate("task com.novell.admin.pwdpolicy.Wizard").template.get("Wiz.MergeFile parameter"));
		assertEquals("pwdpolicy.PolicyConfigWiz", next(post("PolicyNameWiz", "Input_name=Strict Input_Desc=Strict+rules Input_Message=Choose+well Default_Create=false")));
		assertEquals("pwdpolicy.PolicyRulesWiz", next(post("PolicyConfigWiz", "enable_UP=true enable_Policy=true sync_NDS=true self_Retrieval=true login_Verify=true")));
		assertEquals("pwdpolicy.PolicyForgottenWiz", next(post("PolicyRulesWiz", "Allow_Change=true Min_Length=true Min_Length_Param=6 Allow_Numeric=true Case_Sensitive=true"
				+ " Min_Upper_Case=true Min_Upper_Case_Param=1 Expiration_Interval=true Expiration_Interval_Param=30 Exclude_List=true Exclude_List_Param=acme%2Csecret")));
		assertEquals("pwdpolicy.PolicyChooseCSWiz", next(post("PolicyForgottenWiz", "Forgotten=true")));
		assertEquals("pwdpolicy.PolicyQuestionsCSWiz", next(post("PolicyChooseCSWiz", "RequireCS=true new_CS_Name=StrictSet")));
		Outcome o = post("PolicyQuestionsCSWiz", "TotalRequired=1 RequiredQ1=Pet RequiredQ1CB=true RequiredQ1MinLen=2 RequiredQ1MaxLen=20 TotalRandom=1 RandomQ1=City RandomQ1CB=true Random_Num=1");
		// Posting the questions creates StrictSet and returns to the chooser with the new set
		// preselected in dotted form.
		assertEquals(Arrays.asList("pwdpolicy.PolicyChooseCSWiz", "StrictSet.Password+Policies.Security"), Arrays.asList(next(o), o.results.getProperty("challengeset_opt")));
		assertEquals("pwdpolicy.PolicyActionCSWiz", next(post("PolicyChooseCSWiz", "RequireCS=true challengeset_opt=StrictSet.Password%2BPolicies.Security")));
		assertEquals("pwdpolicy.PolicyAssignWiz", next(post("PolicyActionCSWiz", "forgot=ChangePassword")));
		o = post("PolicyAssignWiz", "Policy_Assign=sales.acme");
		assertEquals("pwdpolicy.PolicySummaryWiz", next(o));
		String rules = o.jspData.getProperty("Rules");
		assertTrue(rules.contains("<Tag>PwdPolicy.Rules.MinUpperCaseCharacters</Tag><Value>1</Value>"), rules);
		// Each excluded word becomes its own rule, and these rules come last.
		assertTrue(rules.endsWith("<Tag>PwdPolicy.Rules.ExcludedPwd</Tag><Value>acme</Value></Rule><Rule><Tag>PwdPolicy.Rules.ExcludedPwd</Tag><Value>secret</Value></Rule></Rules>"), rules);
		assertEquals("pwdpolicy.WizFinish", next(post("PolicySummaryWiz", "")));
		Entry p = DirectoryStandIn.current().getEntry("cn=Strict" + CONTAINER);
		// Expiration_Interval_Param=30 is stored as 2592000, which is 30 × 86400; the description
		// and message are stored decoded.
		assertEquals(Arrays.asList("Strict rules", "Choose well", "784", "TRUE", "6", "1", "TRUE", "2592000", "ou=sales,o=acme", "cn=StrictSet" + CONTAINER),
				Arrays.asList(p.getAttributeValue("description"), p.getAttributeValue("nspmChangePasswordMessage"), p.getAttributeValue("nspmConfigurationOptions"),
						p.getAttributeValue("nsimPwdRuleEnforcement"), p.getAttributeValue("passwordMinimumLength"), p.getAttributeValue("nspmMinUpperCaseCharacters"),
						p.getAttributeValue("nspmCaseSensitive"), p.getAttributeValue("passwordExpirationInterval"), p.getAttributeValue("nsimAssignments"), p.getAttributeValue("nsimChallengeSetDN")));
		// The exclude list is stored with a newline after each word, the last word included.
		assertEquals("acme\nsecret\n", p.getAttributeValue("nspmExcludeList"));
		assertTrue(p.getAttributeValue("nsimForgottenAction").contains("<Action>ChangePassword</Action>"));
		assertEquals("cn=Strict" + CONTAINER, DirectoryStandIn.current().getEntry("ou=sales,o=acme").getAttributeValue("nspmPasswordPolicyDN"));
		assertTrue(DirectoryStandIn.current().getEntry("cn=StrictSet" + CONTAINER).getAttributeValue("nsimRequiredQuestions").contains("<![CDATA[Pet]]>"));
		// Closing from the finish panel sets Task.frameLevel to 1.
		assertEquals("1", post("WizFinish", "Wiz_Hidden_PB_Navigation=WizPB_Close").results.getProperty("Task.frameLevel"));
	}

	@Test
	void defaultPolicy() throws Exception
	{
		Outcome o = post("PolicyNameWiz", "Input_name=Easy Input_Desc=d Input_Message=m Default_Create=true");
		// A default policy jumps straight to the summary with enable_UP on and the name carried
		// over.
		assertEquals(Arrays.asList("pwdpolicy.PolicySummaryWiz", "true", "Easy"), Arrays.asList(next(o), o.jspData.getProperty("enable_UP"), o.jspData.getProperty("Name")));
		assertEquals("pwdpolicy.WizFinish", next(post("PolicySummaryWiz", "")));
		Entry p = DirectoryStandIn.current().getEntry("cn=Easy" + CONTAINER);
		// The default policy gets a minimum length of 4 and a maximum of 12.
		assertEquals(Arrays.asList("d", "m", "852", "4", "12"), Arrays.asList(p.getAttributeValue("description"), p.getAttributeValue("nspmChangePasswordMessage"),
				p.getAttributeValue("nspmConfigurationOptions"), p.getAttributeValue("passwordMinimumLength"), p.getAttributeValue("nspmMaximumLength")));
		// No assignment panel was posted, so nothing is assigned.
		assertNull(p.getAttributeValue("nsimAssignments"));
	}

	/** An object assigned in the wizard and gone before Finish is reported, not silently left out. */
	@Test
	void assignedObjectGoneBeforeFinish() throws Exception
	{
		post("PolicyNameWiz", "Input_name=Gone Default_Create=false");
		post("PolicyConfigWiz", "enable_UP=false");
		post("PolicyForgottenWiz", "Forgotten=false");
		assertEquals("pwdpolicy.PolicySummaryWiz", next(post("PolicyAssignWiz", "Policy_Assign=jsmith.acme")));
		// The assigned user is deleted between the assign post and the summary post.
		DirectoryStandIn.current().delete("cn=jsmith,o=acme");
		Outcome o = post("PolicySummaryWiz", "");
		// The create reports the missing object by name with the -601 code instead of skipping it.
		assertEquals(Arrays.asList("Error", "No such object: jsmith.acme (-601)"), Arrays.asList(o.results.getProperty("Wiz.Error.Status"), o.message()));
	}

	@Test
	void nameChecksBackAndNothingAssigned() throws Exception
	{
		// The name of the existing sample is refused.
		assertEquals("PwdPolicy.Error.NameExists", post("PolicyNameWiz", "Input_name=Sample+Password+Policy").results.getProperty("Wiz.Error.ErrorMsgID"));
		// A 257-character description keeps the wizard on the name panel.
		Outcome o = post("PolicyNameWiz", "Input_name=Lax Input_Desc=" + "d".repeat(257));
		assertEquals(Arrays.asList("pwdpolicy.PolicyNameWiz", "PwdPolicy.Error.DescToLong"), Arrays.asList(next(o), o.results.getProperty("Wiz.Error.ErrorMsgID")));
		assertEquals("pwdpolicy.PolicyConfigWiz", next(post("PolicyNameWiz", "Input_name=Lax Default_Create=false")));
		// Back from the config panel returns to the name panel with the earlier Input_name kept.
		o = post("<PolicyConfigWiz", "enable_UP=false");
		assertEquals(Arrays.asList("pwdpolicy.PolicyNameWiz", "Lax"), Arrays.asList(next(o), o.results.getProperty("Input_name")));
		assertEquals("pwdpolicy.PolicyConfigWiz", next(post("PolicyNameWiz", "Input_name=Lax Default_Create=false")));
		assertEquals("pwdpolicy.PolicyForgottenWiz", next(post("PolicyConfigWiz", "enable_UP=false")));
		assertEquals("pwdpolicy.PolicyAssignWiz", next(post("PolicyForgottenWiz", "Forgotten=false")));
		// Back from the assign panel returns to the forgotten-password panel.
		assertEquals("pwdpolicy.PolicyForgottenWiz", next(post("<PolicyAssignWiz", "")));
		post("PolicyForgottenWiz", "Forgotten=false");
		// no Policy_Assign posted: nothing to assign
		o = post("PolicyAssignWiz", "");
		assertEquals(Arrays.asList("pwdpolicy.PolicySummaryWiz", "NoError"), Arrays.asList(next(o), o.results.getProperty("Wiz.Error.Status")));
		post("PolicySummaryWiz", "");
		// Only enable_UP=false was posted, and the options are stored as 0.
		assertEquals("0", DirectoryStandIn.current().getEntry("cn=Lax" + CONTAINER).getAttributeValue("nspmConfigurationOptions"));
		// Back from the first panel gives a Task.frameLevel result, as Close on the finish panel
		// does.
		assertTrue(m_session.requestBehindGate("task com.novell.admin.pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy.PolicyNameWiz Wiz_Hidden_PB_Navigation=WizPB_Back")
				.results.containsKey("Task.frameLevel"));
	}

	@Test
	void aFailedCreateIsReportedAndKeepsTheAnswers() throws Exception
	{
		post("PolicyNameWiz", "Input_name=Clash Default_Create=true");
		// An entry of another class with the same cn is added before the summary post, so the
		// create cannot add the policy.
		DirectoryStandIn.current().add("dn: cn=Clash" + CONTAINER, "objectClass: nsimChallengeSet", "cn: Clash");
		Outcome o = post("PolicySummaryWiz", "");
		// The failure is shown on the finish panel with the general error id.
		assertEquals(Arrays.asList("pwdpolicy.WizFinish", "PwdPolicyWiz.GenErr"), Arrays.asList(next(o), o.results.getProperty("Wiz.Error.ErrorMsgID")));
		// Back from the finish panel returns the answers given earlier, so the user can change
		// them and try again.
		assertEquals("Clash", post("<WizFinish", "").results.getProperty("Input_name"));
	}
}

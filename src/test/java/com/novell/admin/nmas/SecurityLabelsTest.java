/*
 * Tests the security policy pages that define secrecy and integrity categories, labels built from
 * them, clearances made of a read and a write label, attribute and volume labels, user clearances,
 * and the check that the directory has the needed extensions. Definitions are masvHRL values on
 * the Security Policy entry, written as type#name#data: 6 for a secrecy category, 7 for integrity,
 * 0 for a label with its secrecy and integrity sets in braces, 1 for a clearance with read;write
 * labels. hrls reads them back; defineLabels writes a fixed set directly.
 */
package com.novell.admin.nmas;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.DirectoryStandIn;
import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SecurityLabelsTest
{
	static final String POLICY = " Security%20Policy.Security ";
	static final String POLICY_DN = "cn=Security Policy,cn=Security";
	/**
	 * Page class and query parameter without its value; the category type and the policy name are
	 * appended after it.
	 */
	static final String CATEGORY = "page com.novell.admin.nmas.SecurityPolicyDefineCategoryPage?Category=";
	static final String LABELS = "page com.novell.admin.nmas.SecurityPolicyDefineLabelsPage" + POLICY;
	static final String CLEARANCE = "page com.novell.admin.nmas.SecurityPolicyClearanceDefinitionPage" + POLICY;

	static List<String> hrls() throws Exception
	{
		return Arrays.asList(DirectoryStandIn.current().getEntry(POLICY_DN).getAttributeValues("masvHRL"));
	}

	/** Categories S1, S2, I1 and labels Top {S1,S2}{} and Low {S1}{I1} beside the seed's Public and Everyone. */
	static void defineLabels() throws Exception
	{
		DirectoryStandIn.current().modify(POLICY_DN, new Modification(ModificationType.ADD, "masvHRL",
				"6#S1#", "6#S2#", "7#I1#", "0#Top#{S1,S2}{}", "0#Low#{S1}{I1}"));
	}

	@Test
	void categoriesAndLabelsDefinedAndRenamed() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			s.request(CATEGORY + "Secrecy" + POLICY + "show");
			// Saving the comma list creates secrecy categories S1 and S2.
			assertNull(s.request(CATEGORY + "Secrecy" + POLICY + "save categoryList=S1,S2").error);
			assertEquals("0", s.request(CATEGORY + "Integrity" + POLICY + "show").attr("CategoryCount"));
			s.request(CATEGORY + "Integrity" + POLICY + "save categoryList=I1");
			Outcome o = s.request(CATEGORY + "Secrecy" + POLICY + "show");
			assertEquals("2", o.attr("CategoryCount"));
			assertEquals("S2", o.attr("Category.1.Name"));
			assertEquals("Secrecy", o.attr("CategoryType"));

			// labels: the seed's Public is label 0, a new one takes the next index
			s.request(LABELS + "show");
			// Top becomes label 1, so its category fields end in 1; Low below becomes label 2.
			s.request(LABELS + "save action=newLabel labelName=Top usedSecrecyCategories1=S1%2CS2 usedIntegrityCategories1=");
			s.request(LABELS + "show");
			s.request(LABELS + "save action=newLabel labelName=Low usedSecrecyCategories2=S1 usedIntegrityCategories2=I1");
			// harmless mistakes: an empty name, no action
			s.request(LABELS + "show");
			assertNull(s.request(LABELS + "save action=newLabel labelName=").error);
			s.request(LABELS + "show");
			assertNull(s.request(LABELS + "save labelName=Other").error);
			assertTrue(hrls().containsAll(List.of("6#S1#", "6#S2#", "7#I1#", "0#Top#{S1,S2}{}", "0#Low#{S1}{I1}")));
			// Seven values: the seed's Public and Everyone, three categories and two labels, so
			// the empty-name and no-action saves added nothing.
			assertEquals(7, hrls().size());

			// rename a label and a secrecy category: the labels follow
			o = s.request(LABELS + "show");
			assertEquals("[Low, Public, Top]", o.attr("securityLabels"));
			s.request(LABELS + "save action=renameLabel labelName=High securityLabels=Top");
			s.request(CATEGORY + "Secrecy" + POLICY + "show");
			// The list keeps S1 and puts S3 where S2 was, so High's secrecy set turns from S1,S2
			// into S1,S3.
			s.request(CATEGORY + "Secrecy" + POLICY + "save categoryList=S1,S3");
			o = s.request(LABELS + "show");
			assertEquals("[High, Low, Public]", o.attr("securityLabels"));
			assertEquals("[[S1, S3], [S1], []]", o.attr("usedSecrecyLabels"));
			// Available categories are the defined ones a label does not use: High uses both, Low
			// lacks S3, Public uses none.
			assertEquals("[[], [S3], [S1, S3]]", o.attr("availSecrecyLabels"));
			assertEquals("[[], [I1], []]", o.attr("usedIntegrityLabels"));
			assertEquals("[[I1], [], [I1]]", o.attr("availIntegrityLabels"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void clearanceDefinedRenamedAndItsAccess() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			defineLabels();
			Outcome o = s.request(CLEARANCE + "show");
			assertEquals("[<undefined>, Low, Public, Top]", o.attr("readLabelList"));
			assertEquals("[<undefined>, Public]", o.attr("writeLabelList"));
			// A name made of a single space is refused.
			assertNotNull(s.request(CLEARANCE + "save action=newClearance clearanceName=%20 defaultClearance=Everyone").error);
			// a new clearance is refused until both its labels are chosen
			assertNotNull(s.request(CLEARANCE + "save action=newClearance clearanceName=Boss defaultClearance=Everyone").error);
			o = s.request(CLEARANCE + "show");
			// The refused Boss is still listed, after Everyone, while its labels are being chosen.
			assertEquals("[Everyone, Boss]", o.attr("clearanceList"));
			assertEquals("true", o.attr("canModifyR"));
			assertEquals("false", o.attr("canModifyW"));
			// At this point only the read label can be edited, and the write list is empty.
			assertEquals("[]", o.attr("writeLabelList"));
			assertNull(s.request(CLEARANCE + "save action=none readLabel=Top writeLabel=Low defaultClearance=Boss").error);
			assertTrue(hrls().contains("1#Boss#Top;Low"));
			o = s.request(CLEARANCE + "show");
			assertEquals("[Boss, Everyone]", o.attr("clearanceList"));
			// 3 is Top's index in the read list, with <undefined> at 0; the selected write label 1
			// is Low in the same way.
			assertEquals("3", o.attr("selectedReadLabel"));
			assertEquals("[<undefined>, Low, Public, Top]", o.attr("writeLabelList"));
			assertEquals("1", o.attr("selectedWriteLabel"));
			// Once stored, the read label is no longer editable.
			assertEquals("false", o.attr("canModifyR"));
			s.request(CLEARANCE + "save action=renameClearance clearanceName=Chief defaultClearance=Boss");
			assertTrue(hrls().contains("1#Chief#Top;Low"));

			// read: the read label dominates the label; read/write: the label dominates the write label too
			o = s.request("page com.novell.admin.nmas.SecurityPolicyClearanceAccessPage" + POLICY + "show");
			assertEquals("2", o.attr("ClearanceCount"));
			assertEquals("Chief", o.attr("Clearance0Name"));
			assertEquals("3", o.attr("CountLabel0"));
			// Expected access for clearance i / 3 and label i % 3; for example i = 4 checks
			// Label_1_1_Access, the Public label of the second clearance, as RW.
			String[] access = {"RW", "R", "RW", "None", "RW", "None"};
			for (int i = 0; i < 6; i++)
				assertEquals(access[i], o.attr("Label_" + i / 3 + "_" + i % 3 + "_Access"), "" + i);
			assertEquals("Public", o.attr("Label_1_1_Name"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void attributeLabelChanged() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			defineLabels();
			String page = "page com.novell.admin.nmas.SecurityPolicyDirectoryAttrLabelsPage" + POLICY;
			Outcome o = s.request(page + "show");
			assertEquals("[Description, Public]", o.attr("attrList"));
			assertEquals("3", o.attr("LabelCount"));
			assertEquals("Public", o.attr("label.1.name"));
			// labelData decodes to 0,Low: attribute index 0 gets label Low.
			s.request(page + "save labelData=0%2CLow");
			assertEquals("[Description, Low]", s.request(page + "show").attr("attrList"));
			// an undefined label is not stored
			s.request(page + "save labelData=0%2CNone");
			assertEquals("[Description, Low]", s.request(page + "show").attr("attrList"));

			// the labels a volume may be given
			Outcome v = s.request("page com.novell.admin.nmas.SecurityPolicyVolumeSecurityLabelPage" + POLICY + "show");
			assertEquals("3", v.attr("LabelCount"));
			// The names are sorted before comparing, so the check does not depend on the order the
			// page lists them in.
			assertEquals("[Low, Public, Top]", java.util.stream.IntStream.range(0, 3).mapToObj(i -> v.attr("label." + i + ".name")).sorted().toList().toString());
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void userClearancesWithTheDefault() throws Exception
	{
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request("page com.novell.admin.nmas.SecurityUserClearancesPage jdoe.acme show");
			assertEquals("[Public, Everyone]", o.attr("allClearances"));
			assertEquals("[Everyone]", o.attr("authorizedClearances"));
			assertEquals("[Public]", o.attr("availableClearances"));
			// The default is an index into the authorized list, 0 pointing at Everyone; the user
			// with no ranges below gets -1.
			assertEquals("0", o.attr("defaultClearance"));
			// a user with no ranges
			o = s.request("page com.novell.admin.nmas.SecurityUserClearancesPage jsmith.acme show");
			assertNull(o.error);
			assertEquals("[]", o.attr("authorizedClearances"));
			assertEquals("[Everyone, Public]", o.attr("availableClearances"));
			assertEquals("-1", o.attr("defaultClearance"));
		}
		finally
		{
			s.close();
		}
	}

	@Test
	void labelsNeedTheDirectoryExtensions() throws Exception
	{
		// EXTENSION_OIDS is shared static state, so a copy is kept to restore it after the test.
		List<String> oids = List.copyOf(DirectoryStandIn.EXTENSION_OIDS);
		// Dropping the second OID before the session opens makes the labels page report labels as
		// unavailable and list none.
		DirectoryStandIn.EXTENSION_OIDS.remove(oids.get(1));
		Session s = TestSession.open();
		try
		{
			Outcome o = s.request(LABELS + "show");
			assertEquals("Security labels unavailable", o.attr("GeneralMsg.MsgTitle"));
			assertEquals("[]", o.attr("securityLabels"));
		}
		finally
		{
			s.close();
			// Restored after the session closes so later tests see the full list again.
			DirectoryStandIn.EXTENSION_OIDS.clear();
			DirectoryStandIn.EXTENSION_OIDS.addAll(oids);
		}
	}
}

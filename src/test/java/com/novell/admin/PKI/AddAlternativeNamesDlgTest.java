/*
 * Drives the alternative-names dialog task through one session, checking the listed names after
 * each add, edit and delete step, and checking that cancel returns to the list as last finished.
 */
package com.novell.admin.PKI;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.emframe.fw.Outcome;
import com.novell.emframe.fw.Session;
import com.novell.emframe.fw.TestSession;

import org.junit.jupiter.api.Test;

class AddAlternativeNamesDlgTest
{
	Session s;

	/**
	 * Sends one action of the dialog task; any extra parameters ride in the same string after a
	 * space.
	 */
	Outcome act(String action) throws Exception
	{
		return s.request("task com.novell.admin.PKI.AddAlternativeNamesDlg PKI.action=" + action);
	}

	/**
	 * Joins the outcome's numbered Type and Name attributes as "Type:Name" pairs, in index order
	 * and separated by spaces, so an empty list gives "".
	 */
	static String list(Outcome o)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Integer.parseInt(o.attr("PKI.AlternativeNames.Count")); i++)
			b.append(o.attr("PKI.AlternativeNames." + i + ".Type")).append(':').append(o.attr("PKI.AlternativeNames." + i + ".Name")).append(' ');
		return b.toString().trim();
	}

	@Test
	void addEditDeleteCancelAndFinish() throws Exception
	{
		s = TestSession.open();
		try
		{
			act("InvokeEditSubjectNameDlg");
			assertEquals("", list(act("InvokeAddAlternativeNamesDlg")));
			act("CreateANewAlternativeName PKI.AltNameValue=www.acme.test PKI.AltNameType=DNS");
			// %40 is the encoded @, as the expected list shows.
			Outcome o = act("CreateANewAlternativeName PKI.AltNameValue=web%40acme.test PKI.AltNameType=E-mail");
			assertEquals("DNS:www.acme.test E-mail:web@acme.test", list(o));

			// The refusal comes back as returned FALSE with a message title, not as an exception.
			o = act("CreateANewAlternativeName PKI.AltNameValue=WWW.acme.test PKI.AltNameType=dns");
			assertEquals(Boolean.FALSE, o.returned, "a name differing only in case is a duplicate");
			assertEquals("Error adding the alternative name", o.attr("GeneralMsg.MsgTitle"));

			// Editing replaces the name at its own position, so the list order stays the same.
			o = act("EditAnAlternativeName PKI.OriginalAltNameValue=www.acme.test PKI.OriginalAltNameType=DNS"
					+ " PKI.NewAltNameValue=ftp.acme.test PKI.NewAltNameType=DNS");
			assertEquals("DNS:ftp.acme.test E-mail:web@acme.test", list(o));
			act("FinishedWithAlternativeNames");

			o = act("DeleteAnAlternativeName PKI.AltNameValue=web%40acme.test PKI.AltNameType=E-mail");
			assertEquals("DNS:ftp.acme.test", list(o));
			o = act("DeleteAnAlternativeName PKI.AltNameValue=web%40acme.test PKI.AltNameType=DNS");
			assertEquals(Boolean.FALSE, o.returned, "name and type must both match");
			assertEquals("Error deleting the alternative name", o.attr("GeneralMsg.MsgTitle"));

			// Cancel drops the deletion made after FinishedWithAlternativeNames, so the E-mail
			// name comes back.
			act("CancelAlternativeNamesOperations");
			assertEquals("DNS:ftp.acme.test E-mail:web@acme.test", list(act("InvokeAddAlternativeNamesDlg")), "back to the finished list");
		}
		finally
		{
			s.close();
		}
	}
}

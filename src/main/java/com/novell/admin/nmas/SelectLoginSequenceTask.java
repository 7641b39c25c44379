package com.novell.admin.nmas;

import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

/**
 * <p>Gets the Login Policy object in the Security container</p>
 *
 */
public class SelectLoginSequenceTask extends Task {

	private NDSNamespace m_ndsNS = null;
	private TaskContext m_context = null;
	/**
	 * Per instance, so each task writes into the properties passed to its own execute.
	 */
	private Properties m_resultStrings = null;

	public boolean execute(TaskContext _context, Properties _resultStrings)
	{
		this.m_context = _context;
		this.m_resultStrings = _resultStrings;

		// The result is ignored and execute always returns true. A failure shows up only as the
		// error message set on the context.
		findLoginPolicyObject();

		return true;
	}		/* execute */

	//if the Security object contains one or more objects with ObjectClass = Login Policy
	//the first one is reported, else its absence is reported.
	private boolean findLoginPolicyObject()
	{
		try
		{
			ObjectEntry root = (ObjectEntry) m_context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
			m_ndsNS = (NDSNamespace) root.getNamespace();

			ObjectEntry secOE = (ObjectEntry)(m_ndsNS.getObjectEntry(root,"Security"));
			FilterResultModifier.FilterItemGroup filterItemGroup1 = null;
			FilterResultModifier.Filter filter = null;
			FilterResultModifier.FilterItemGroup filterItemGroup2 = null;
			ObjectEntryEnumeration kids = null;

			filterItemGroup1 = new FilterResultModifier.FilterItemGroup();
			filterItemGroup1.addFilterItem("Object Class", "=", "SAS:Login Policy", null);
			filter = new FilterResultModifier.Filter();
			filter.addFilterItemGroupPair (filterItemGroup1, filterItemGroup2);
			kids = m_ndsNS.getChildren (secOE,
								new NDSFilterResultModifier("", filter, true));

			ObjectEntry kid = null;
			if (true == kids.hasMoreElements())
			{
				kid = (ObjectEntry) kids.next();
				// The as-is name is reported under LoginPolicyObjectDN. Only one of
				// LoginPolicyObjectDN or NoLoginPolicyObject is set.
				String unrootedName =  kid.getAsIsName();
				m_resultStrings.put("LoginPolicyObjectDN",unrootedName);
			}
			else
			{
				m_resultStrings.put("NoLoginPolicyObject","true");
			}
		}
		catch (Exception noClue)
		{
			eMFrameUtils.setErrorMessage(noClue, m_context);
			return false;
		}
		return true;
	} // findLoginPolicyObject()
}

/*
 * Finds the first "SAS:Login Policy" object under the Security container and copies each value of
 * its "SAS:Login Sequence" attribute into the results as "LoginSequences.<n>", followed by
 * "LoginSequences.count". With no policy object or no attribute the count is "0". Any exception
 * sets the error message on the task context and makes execute() return false.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class LoginSequences extends Task
{
   public LoginSequences()
   {

   }

   public boolean execute(TaskContext taskcont, Properties results)
   {
      boolean bSuccess = true;

      bSuccess = findLoginSequences(taskcont, results);

      return bSuccess;
   }

   /**
    * Reads the login sequences of the first login policy object in the
    * Security container and puts them into the results.
    */
   private boolean findLoginSequences(TaskContext taskcont, Properties results)
   {
      try
      {
         //
         // Get the root
         //
         ObjectEntry oeRoot = (ObjectEntry)taskcont.getAuthenticationBroker().getAPIObject("NDSNamespace");
         NDSNamespace ndsNS = (NDSNamespace)oeRoot.getNamespace();
         //
         // Get the Security Container
         //
         ObjectEntry oeSecurity = ndsNS.getObjectEntry(oeRoot, "Security");
         //
         // Find a Login Policy Object with the sequences
         //
         NSObject login = null;
         ObjectEntryEnumeration oees = null;
         FilterResultModifier frm = null;
         FilterResultModifier.Filter filter = null;
         FilterResultModifier.FilterItemGroup lfg0 = null;
         //
         // Just the Objects "SAS:Login Policy"
         //
         lfg0 = new FilterResultModifier.FilterItemGroup();
         // Restricts the children listing to policy objects by object class.
         lfg0.addFilterItem("Object Class", "=", "SAS:Login Policy", null);
         //
         // Make the Filter
         //
         filter = new FilterResultModifier.Filter();
         filter.addFilterItemGroupPair(lfg0, null);
         frm = new NDSFilterResultModifier("", filter, true);

         oees = ndsNS.getChildren(oeSecurity, frm);
         ObjectEntry oe = null;
         // Only the first matching policy is read; any further ones are ignored.
         if (oees.hasMoreElements() == true)
         {
           oe = oees.next();
           login = ndsNS.getDetails(oe);
         }
         //
         // Build the list of sequences
         //
         String propName = "LoginSequences";
         // Reset on each run so values from an earlier run are not counted.
         m_vLoginSequences = new Vector();  // Empty
         if (login != null)
         {
           NDSObjectAttribute att = (NDSObjectAttribute)login.getAttribute("SAS:Login Sequence");
           if (att != null)
           {
             int count = 0;
             Enumeration vc = att.getValueComponents();
             while (vc.hasMoreElements())
             {
               String name = propName+"."+count;
               String value = vc.nextElement().toString();
               m_vLoginSequences.addElement(value);
               results.put(name, value);
               count++;
             }
           }
         }
         // Written on every successful run, so the consumer gets "0" when nothing was found.
         results.put(propName+".count", new Integer(m_vLoginSequences.size()).toString());
      }
      catch(Exception e)
      {
         eMFrameUtils.setErrorMessage(e, taskcont);
         return false;
      }

      return true;
   }

   /**
    * Holds the sequence values from the last run and is used here only to produce the count.
    */
   private Vector m_vLoginSequences = null;
}

package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class takes care of the page where we assign a policy to users,
 * groups, containers, or role, etc.
 *
 */
public class Assignments
{
   private TaskContext context = null;
   private ResourceBundle m_res = null;
   
   /**
    * Constructor
    */
   public Assignments(TaskContext context) 
   {
      this.context = context;
      // The bundle uses the locale of the context given at construction.
      m_res = ResourceBundle.getBundle("PolicyResources", this.context.getLocale());
   }
   
   /**
    * Extract object referred to by 'Policy_Assign' into a String[].  In most
    * cases, the referred to object will contain an eDirectory DN.
    */
   public Object getData(HttpServletRequest request)
   {
      String[] jsaName = null;
      
      String input = request.getParameter("Policy_Assign");
  		if (input != null) {
  			jsaName = eMFrameUtils.unpack(input, context);
  		}
      return jsaName;
   }
   
   /**
    * Render the input String[] to an HTML form input element.  This used for
    * the "add" object page when the data to be rendered is a Strings[].
    */
   public void show(Properties p_prop, String[] p_jsaValue)
      throws Exception
   {
   	String value = "";

		p_prop.put("Policy_Assign", eMFrameUtils.pack(p_jsaValue, context));
   }
   
   /**
    * Render the values of the input NSObject's assignments attribute as HTML
    * form input element.
    */
   public void show(Properties p_prop, NSObject p_fsObject)
      throws Exception
   {
      ObjectAttribute oa = p_fsObject.getAttribute("nsimAssignments");
      if (oa != null)
      {
         Vector v = new Vector();
         Enumeration enumeration = oa.getValueComponents();
         while (enumeration.hasMoreElements())
         {
            Object o = enumeration.nextElement();
            v.add(o.toString());
         }
   
         String value = "";
         // An attribute with no values gives "", the same as a missing attribute.
         if (v.size() > 0)
         {
            String[] array = new String[v.size()];
            v.copyInto(array);
            value = eMFrameUtils.pack(array, context);
         }
         p_prop.put("Policy_Assign", value);
      }
      else
      {
         p_prop.put("Policy_Assign", "");
      }
   }
   
   /**
    * Checks whether the input NSObject has Policy Assignments
    */
   public static boolean hasAssignments(NSObject p_obj)
   	throws Exception
   {
      String attributeName = "nsimAssignments";
      ObjectAttribute oa = p_obj.getAttribute(attributeName);

      // This tests only whether the attribute is present, not how many values it has.
      if (oa != null) {
         return true;
      }
      return false;
   }
   
   /**
    * Set the referred to attribute to the value of the Strings[].  If the
    * input String[] is empty, delete the attribute.
    */
   public void store(NSObject fsObject, String[] p_jsaValue)
      throws Exception
   {
   	// With ignore false, a target already assigned elsewhere makes attributeWriter throw instead
   	// of being skipped.
   	this.store(fsObject, p_jsaValue, false);
   }

   
   /**
    * Set the referred to attribute to the value of the Strings[].  If the
    * input String[] is empty, delete the attribute.  When ignore is true,
    * objects already assigned to another policy are skipped and reported.
    */
   public void store(NSObject fsObject, String[] p_jsaValue, boolean ignore)
      throws Exception
   {
      // Name of attribute to modify
      String attributeName = "nsimAssignments";
   
      ObjectEntry objectEntry = fsObject.getObjectEntry();
   
      // Context of namespace
      NDSNamespace namespace = (NDSNamespace)objectEntry.getObjectType().getNamespace();
   
      StringBuffer buffAssignments = new StringBuffer();
      
      ObjectAttribute attr = fsObject.getAttribute(attributeName);
      String assignTo = namespace.getUnrootedName(objectEntry);
      // p_jsaValue must not be null, and getData returns null when Policy_Assign is absent. With
      // no attribute and an empty array, nothing happens.
      if (attr == null && p_jsaValue.length > 0)
      {
         // add a new multivalued attribute
         AttributeDefinition attrDef = namespace.getAttributeDefinition(objectEntry, attributeName);
         
      	NDSSyntax syntax = (NDSSyntax)attrDef.getSyntax();
         
         ValueComponent[] valueComps;
         ObjectAttribute attribute = new ObjectAttribute(attrDef);
         
         Vector temp = new Vector();
         for (int index = 0; index < p_jsaValue.length; index++)
			{
        		try
        		{
        			// isAssigned returns the target's nspmPasswordPolicyDN attribute or null. With
        			// ignore false the value is always kept, and attributeWriter then throws if
        			// the target points to another policy.
        			ObjectAttribute oa = (ObjectAttribute)this.isAssigned(p_jsaValue[index]);
        			if (oa != null && ignore == true)
        			{
        				// Only the first value is compared with this policy's unrooted name. A
        				// target already on this policy is kept, and one on another policy is
        				// reported and skipped.
        				String strDN = oa.getValueComponents().nextElement().toString();
        				if (strDN.equals(assignTo))
        				{
        					temp.add(p_jsaValue[index]);
        				}
        				else
        				{
        				    String msg = MessageFormat.format(m_res.getString("PwdPolicy.Assign.AlreadyAssignedTo"), strDN, p_jsaValue[index]);
                        if (buffAssignments.length() > 0) {
                           buffAssignments.append("\r\n");
                        }
                        buffAssignments.append(msg).append("\n\r");
        				}

  				}
        			else
        			{
        				temp.add(p_jsaValue[index]);
        			}
				}
        		catch (SPIException se)
        		{
					// A value whose lookup fails stops the store before any target is written.
					se.printStackTrace();
					throw se;
				}
			}
         if (temp.size() > 0)
         {
            valueComps = new ValueComponent[temp.size()];
         
            // Each target is written through modifyObject before its value is added to the array.
            // If modifyObject throws, earlier targets stay updated and the attribute is never
            // added.
            for (int index = 0; index < temp.size(); index++)
            {
        	 	// Add Assignments for this object
        	 	modifyObject(fsObject, (String)temp.get(index), "add");
			valueComps[index] = syntax.createValueComponent((String)temp.get(index));
            }
            attribute.addComponents(valueComps);
         
            // This changes fsObject only. Nothing in store writes fsObject back to the namespace,
            // while modifyObject updates each target at once.
            fsObject.addAttribute(attribute);
         }
      }
      else if (attr != null && p_jsaValue.length > 0)
      {
         // modify the existing attribute by comparing values
         NDSSyntax syntax = (NDSSyntax) attr.getAttributeDefinition().getSyntax();
         boolean rejected = false;
         Vector remove = new Vector();
         Vector add = new Vector();
         // Existing values not in the new list are marked for removal. For example, existing {A,B}
         // with new {B,C} removes A and adds C.
         Enumeration enumeration = attr.getValueComponents();
         while (enumeration.hasMoreElements())
         {
            rejected = false;
            ValueComponent valueComp = (ValueComponent)enumeration.nextElement();
            for (int index=0;index<p_jsaValue.length;index++)
            {
               ValueComponent jsaComp = syntax.createValueComponent(p_jsaValue[index]);
               if (valueComp.equals(jsaComp))
               {
                  rejected=true;
                  break;
               }
            }
            if (rejected!=true)
            {
               remove.add(valueComp);
            }
         }
         
         for (int index = 0;index<p_jsaValue.length;index++)
         {
            rejected = false;
            ValueComponent jsaVComp = syntax.createValueComponent(p_jsaValue[index]);
            enumeration = attr.getValueComponents();
            while (enumeration.hasMoreElements())
            {
               ValueComponent valueComp = (ValueComponent)enumeration.nextElement();
               if (jsaVComp.equals(valueComp))
               {
                  rejected = true;
                  break;
               }
            }
            if (rejected!=true)
            {
               add.add(jsaVComp);
            }
         }
         // Removals run before additions. Each removal deletes the target's policy DN and then
         // drops the value.
         for (int index = 0;index<remove.size();index++)
         {
        	 	// Remove Assignments for this object
        	 	modifyObject(fsObject, ((ValueComponent) remove.get(index)).toString(), "remove");
            attr.removeComponent((ValueComponent)remove.get(index));
         }
         for (int index = 0;index<add.size();index++)
         {
        	 	// Add Assignments for this object
        	 	String strDN = add.get(index).toString();
        	 	try
        	 	{
        			ObjectAttribute oa = (ObjectAttribute)this.isAssigned(strDN);
        			// Here a policy DN on the target other than this policy's name is reported
        			// and skipped.
        			if (oa != null && ignore == true
        			    && !oa.getValueComponents().nextElement().toString().equals(assignTo))
        			{
        				String strAssigneeDN = oa.getValueComponents().nextElement().toString();

                    String msg = MessageFormat.format(m_res.getString("PwdPolicy.Assign.AlreadyAssignedTo"), strAssigneeDN, strDN);
                    if (buffAssignments.length() > 0) {
                       buffAssignments.append("\r\n");
                    }
                    buffAssignments.append(msg).append("\n\r");
        			}
        			else
        			{
        			   modifyObject(fsObject, strDN, "add");
                  attr.addComponent((ValueComponent)add.get(index));
        			}
    			}
        		catch (SPIException se)
        		{
   					se.printStackTrace();
   					throw se;
   				}
         }
      }
      else if (attr != null && p_jsaValue.length == 0)
      {
         // remove the attribute
         Enumeration enumeration = attr.getValueComponents();
         // Every target loses its policy DN before the attribute itself is deleted.
         while (enumeration.hasMoreElements())
         {
    	     		// Remove Assignments for this object
        	 		modifyObject(fsObject, ((ValueComponent) enumeration.nextElement()).toString(), "remove");
         }
         fsObject.deleteAttribute(attributeName);
      }
      // This is thrown after all other directory writes, so valid assignments are already saved
      // when the caller sees the error.
      if (buffAssignments.length() > 0) {
         Object[] args = { buffAssignments.toString() };
         String msg = MessageFormat.format(m_res.getString("PwdPolicy.Assign.AssignError"), args);
         throw new Exception(msg);
      }
   }

   /**
    * po is the object whose unrooted name is written to the target's nspmPasswordPolicyDN. It
    * returns false when the target's details are null.
    */
   public boolean modifyObject(NSObject po, String p_sAssignedTo, String action)
      throws Exception
   {
      ObjectEntry ps = po.getObjectEntry();
      ObjectEntry nDSUser =
			(ObjectEntry) context.getAuthenticationBroker().getAPIObject("NDSNamespace");

      NDSNamespace nDSNSpace = (NDSNamespace)nDSUser.getNamespace();
      String assignedFrom = nDSNSpace.getUnrootedName(ps);

      // p_sAssignedTo is resolved relative to the NDSNamespace API entry.
      NSObject p_fsTarget = nDSNSpace.getDetails(
            nDSNSpace.getObjectEntry(nDSUser, p_sAssignedTo));
      if (p_fsTarget == null)
         return false;

      addHistory(p_fsTarget.getObjectEntry().getTypeName(), p_sAssignedTo);

      // Write the assignment to the target object
      attributeWriter(p_fsTarget, "nspmPasswordPolicyDN", assignedFrom, action);
      
      return true;
      
   }
   
   public void attributeWriter(NSObject p_fsObject, String p_sAttributeName, String p_sAttributeValue, String p_sOperation)
      throws Exception
   {
      ObjectEntry ps = p_fsObject.getObjectEntry();
      NDSNamespace nDSNSpace = (NDSNamespace)ps.getObjectType().getNamespace();

      ObjectAttribute attr = p_fsObject.getAttribute(p_sAttributeName);
      // With "add" and no attribute, a single value is created. With "add" and the same value, it
      // returns without writing, and with a different value it throws AlreadyAssigned. "modify"
      // replaces the first value, and "remove" deletes the whole attribute when its first value matches.
      // Other combinations still call update.
      if (attr == null && p_sOperation.equals("add"))
      {
         //operation to create a new attribute element
         AttributeDefinition attrDef = nDSNSpace.getAttributeDefinition(ps, p_sAttributeName);
         NDSSyntax atrrsyn = (NDSSyntax) attrDef.getSyntax();
         
         ValueComponent valueComp = atrrsyn.createValueComponent(p_sAttributeValue);
         ObjectAttribute attribute = new ObjectAttribute(attrDef);

         attribute.addComponent(valueComp);
         p_fsObject.addAttribute(attribute);
      }
      else if (attr != null && p_sOperation.equals("add"))
      {
         Enumeration enumeration = attr.getValueComponents();
         // Only the first value is compared with the new one.
         String strPPolicy = enumeration.nextElement().toString();

         if (strPPolicy.equals(p_sAttributeValue) != true) {
            String assignedFrom = nDSNSpace.getUnrootedName(ps);
            String msg = MessageFormat.format(m_res.getString("PwdPolicy.Assign.AlreadyAssigned"), strPPolicy, assignedFrom);
            throw new Exception(msg);
         }
         // Already assigned to this value, nothing to write
         return;
      }
      else if (attr != null && p_sOperation.equals("modify"))
      {
         NDSSyntax atrrsyn = (NDSSyntax) attr.getAttributeDefinition().getSyntax();
         ValueComponent valueComp = atrrsyn.createValueComponent(p_sAttributeValue);
      
         Enumeration enumeration = attr.getValueComponents();

         // Modify the existing attribute
         attr.replaceComponent((ValueComponent) enumeration.nextElement(), valueComp);
      }
      else if (attr != null && p_sOperation.equals("remove"))
      {
         // Leave an attribute that points to another value
         if (!attr.getValueComponents().nextElement().toString().equals(p_sAttributeValue))
            return;
         // Delete the attribute
         p_fsObject.deleteAttribute(p_sAttributeName);
      }
      // write modified object to namespace
      nDSNSpace.update(p_fsObject);
   }

   /**
    * The argument is resolved as an object, and that object's nspmPasswordPolicyDN attribute is
    * returned, or null. Callers cast the result to ObjectAttribute, and the lookup is recorded in
    * history.
    */
   public Object isAssigned(String p_sPolicyName)
      throws SPIException
   {
   	ObjectEntry nDSUser =
			(ObjectEntry) context.getAuthenticationBroker().getAPIObject("NDSNamespace");
      NDSNamespace nDSNSpace = (NDSNamespace)nDSUser.getNamespace();

      NSObject p_fsTarget = nDSNSpace.getDetails(
      						nDSNSpace.getObjectEntry(nDSUser, p_sPolicyName));

      if (p_fsTarget == null)
         return null;

      addHistory(p_fsTarget.getObjectEntry().getTypeName(), p_sPolicyName);
      
      ObjectAttribute attr = p_fsTarget.getAttribute("nspmPasswordPolicyDN");
      if (attr != null)
      	return attr;
      else
         return null;
   }
   

   /**
    * The history entry is skipped when no context was supplied.
    */
   public void addHistory(String typeName, String objectDN)
   {
      if (null != context) {
         context.addToHistory(typeName, objectDN);
      }
   }
   
}

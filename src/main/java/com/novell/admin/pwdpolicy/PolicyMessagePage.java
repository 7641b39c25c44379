/*
 * A property-book page that shows and saves the message shown at password change for the current
 * directory object. show loads the resource bundle on its first call, fills a fresh Properties
 * through PolicyUtil.getMessage and then calls super.show. cache reads Input_Message from the
 * request, checks its length, and writes it to nspmChangePasswordMessage through store before
 * calling super.cache. cache takes its error text from m_res, which only show sets, so show must
 * run first on the same instance.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * PwdPolicy Message Page.
 *
 */

public class PolicyMessagePage
	extends DirPropertyBookPage
	implements RuntimePlugin {
    /**
     * Loaded lazily in show using the context locale; stays null until show runs.
     */
    ResourceBundle m_res = null;
    public boolean shouldShow(NSObject nsObject, TaskContext context) {
	return PolicyUtil.shouldPageShow(nsObject, context);
    }
    public void show(PropertyPageContext context) throws PageException {
    	// Loaded once per instance, so later calls keep the first locale even if the context
    	// locale changes.
    	if (m_res== null) m_res = ResourceBundle.getBundle("PolicyResources", context.getLocale());            
        m_JSPDataObject = new Properties();
        NSObject nsObject = getDirPropertyBook().getNSObject();
        try {
            PolicyUtil.getMessage(m_JSPDataObject, nsObject);
        } catch (Exception e) {
            eMFrameUtils.setErrorMessage(e, context);
            // Returning here means super.show is never reached with partly filled data.
            return;
        }
        super.show(context);
    }

    public void cache(PropertyPageContext context) throws PageException {
        NSObject nsObject = getDirPropertyBook().getNSObject();
        I18NServletRequest req = context.getHttpServletRequest(); 
        try {
	        String pwpolicymsg = PolicyUtil.getParameter(req, "Input_Message");
	        if (!PolicyUtil.isValidLength(pwpolicymsg)) {
	        	// Caught by the catch below and wrapped again, so the caller gets a PageException
	        	// nesting this one.
	        	throw new PageException("Error", m_res.getString("PwdPolicy.Error.MessageToLong"));
	        }
	        HashMap data = new HashMap();
	        data.put("nspmChangePasswordMessage", pwpolicymsg);
	        // A single-entry map; store decides whether to add, replace or delete the attribute.
	        store(nsObject, data);
        } catch (Exception exception) {
            throw new PageException(exception); 
        }
    	// Reached only after store succeeded, since every failure above throws.
    	super.cache(context);
    }
    /**
     * Applies each name and value in data to the object: absent with a non-empty value adds it,
     * present with a non-empty value replaces its first value, present with "" deletes it, absent
     * with "" does nothing. Values must be non-null Strings, or equals throws
     * NullPointerException.
     */
    private void store(NSObject nsObject, HashMap data) throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException  
	{
		Set attrKeys = data.keySet();
		ObjectEntry ents = nsObject.getObjectEntry();
		// The cast assumes the object lives in an NDS namespace.
		NDSNamespace namespace = (NDSNamespace)ents.getObjectType().getNamespace();
	
		Iterator itr = attrKeys.iterator();
		while (itr.hasNext())
		{
			String attrName = (String)itr.next();
			String attrValue = (String)data.get(attrName);
			
			ObjectAttribute mailAttr = (ObjectAttribute)nsObject.getAttribute(attrName);
			if (mailAttr == null && !attrValue.equals(""))
			{
				//Attribute Not Present in the DS then Add
				AttributeDefinition attributeDefinition = namespace.getAttributeDefinition(ents, attrName);
				NDSSyntax syntax = (NDSSyntax)attributeDefinition.getSyntax();
				// The attribute's own syntax turns the string into a stored value.
				ValueComponent vComp = syntax.createValueComponent(attrValue);
				mailAttr = new ObjectAttribute(attributeDefinition);
				mailAttr.addComponent(vComp);
				nsObject.addAttribute(mailAttr);
			}
			else if (mailAttr != null && !attrValue.equals(""))
			{
				AttributeDefinition attributeDefinition = mailAttr.getAttributeDefinition();
				NDSSyntax syntax = (NDSSyntax)attributeDefinition.getSyntax();
				ValueComponent vComp = syntax.createValueComponent(attrValue);
				// Only the first value is replaced; any further values of a multi-valued attribute
				// stay.
				mailAttr.replaceComponent((ValueComponent)mailAttr.getValueComponents().nextElement(), vComp);
			}
			else if (mailAttr != null && attrValue.equals("")) 
			{
				//Delete the attribute from the DS
				nsObject.deleteAttribute(attrName);
			}
		}
    }
}

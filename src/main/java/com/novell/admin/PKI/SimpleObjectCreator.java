/*
 * Creates one container object below a parent directory entry and can record it in a reference
 * attribute on that parent. The constructor loads the parent's details once. create then rejects a
 * second SAS:Security child, an already set reference, or a name already in use, each with a
 * localized error message, and creates the object through SimpleObject. Finally it writes the
 * reference, deleting the new object again if that write fails. The reference read and write share
 * the cached parent NSObject.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Enumeration;

/**
* This class takes care of creating container objects that have only one mandatory field.
* 
*/
public class SimpleObjectCreator {
	boolean debug = false;
	final String SECURITY_CONTAINER_CLASS = "SAS:Security";

	ObjectEntry parentOE;
	ObjectEntry newOE;
	NSObject parentNSObj;
	NDSNamespace  ns;

	//Error Types
	private final int NAMESPACE_EXCEPTION = 0;
	private final int COMPONENT_CREATION_EXCEPTION = 1;

	public SimpleObjectCreator(ObjectEntry oe) {
		parentOE = oe;
		newOE = null;
		// The namespace comes from the parent's object type and is used for every later directory
		// call.
		ns = (NDSNamespace)oe.getObjectType().getNamespace();
		try {
			// If the details cannot be loaded, parentNSObj stays null and every create call
			// returns false without a message.
			parentNSObj = ns.getDetails(parentOE);
		}catch (SPIException e) {
			parentNSObj = null;
		}
	}

	public boolean create(TaskContext context, String objClass, String attrNameString,
			String objDNString, String defName, boolean bAssignRDN, int numInt,
			boolean bDisplayError) {
		boolean retVal = false;
		if (parentNSObj == null){
			return retVal;
		}

		if (objClass.equalsIgnoreCase(SECURITY_CONTAINER_CLASS)) {
			// Ensure that there is no existing SAS:Security container
			ObjectEntryEnumeration oNum = null;
			boolean exists = false;
			try{
				// A failed child listing counts as having no children, so the duplicate check
				// passes.
				oNum = ns.getChildren(parentOE);
			}catch (SPIException e){
				oNum = null;
			}
			ObjectEntry child = null;
			while ((null != oNum) && oNum.hasMoreElements()){
				child = (ObjectEntry)oNum.next();
				// Child class names are compared exactly here, while objClass is matched ignoring
				// case above.
				if (child.getObjectType().getName().equals(SECURITY_CONTAINER_CLASS)){
					exists = true;
					break;
				}
			}
			if(exists){
				eMFrameUtils.setMessage("error",
						eMFrameUtils.getLocalizedString("PKIResources", "PKI.CreateSecurityContainer.Err.Exists", context),
						"", "", context);
				return retVal;
			}
		} else if (bAssignRDN && objDNString != null &&
				readReferenceAttribute(objDNString) != null)	{
			eMFrameUtils.setMessage("error",
					eMFrameUtils.getLocalizedString("PKIResources", "PKI.CreateSecurityContainer.Err.Exists", context),
					"", "", context);
			return retVal;
		}

		try{
			// If the existence lookup fails, the exception is ignored and creation goes ahead.
			if (ns.doesExist(parentOE, defName)) {
				eMFrameUtils.setMessage("error",
						eMFrameUtils.getLocalizedString("PKIResources", "PKI.CreateSecurityContainer.Err.NameInUse", context),
						"", "", context);
				return retVal;
			}
		}catch( SPIException e ) {
		}

		retVal = createSimpleObject( objClass, attrNameString, defName);
		// The reference is written only after the object exists. If that write fails, the new
		// object is deleted and false is returned.
		if (retVal && bAssignRDN && objDNString != null) {
			boolean delFlag = false;
			if (!setReferenceAttribute(parentOE, newOE, objDNString)){
				try {
					ns.delete(newOE);
				} catch (SPIException exc) {
					delFlag = true; // Cannot do anything
				} catch (SnapinVetoException exc) {
					delFlag = true; // Cannot do anything
				}
				retVal = false;
				// newOE is cleared only when the delete succeeded; after a failed delete, getNewOE
				// still returns the leftover object.
				if (!delFlag) newOE = null;
			}
		}
		return retVal;

	}

	// Reads the given reference attribute from the parent object
	private String readReferenceAttribute(String strAttrName){
		if (debug) D.log("GenericContainerCreator::readReferenceAttribute() called");

		NDSObjectAttribute attr = (NDSObjectAttribute)parentNSObj.getAttribute(strAttrName);
		if (null != attr){
			Enumeration enumNum = attr.getValueComponents();
			// Only one attribute value should exist
			if (enumNum.hasMoreElements()){
				// Only the first value is returned, in its toString form; an absent attribute, or
				// one without values, gives null.
				return enumNum.nextElement().toString();
			}else return null;
		} else return null;
	}

	// Creates the object and keeps its ObjectEntry in newOE
	private boolean createSimpleObject(String strObjClass, String strAttrName,
			String strName){
		boolean retVal = false;
		SimpleObject ob = new SimpleObject();

		try{
			retVal = ob.createSimpleObject(strObjClass, strAttrName,
					strName, parentOE, ns);
			// This is reached only when creation returns normally; after an exception, newOE keeps
			// its earlier value and the result is false.
			newOE = ob.getNewOE();
		}catch(SPIException exc){
			D.log(exc);
		}catch(NamespaceException exc){
			D.log(exc);
		}catch (ComponentCreationException exc){
			D.log(exc);
		}catch(SnapinVetoException exc){
			D.log(exc);
		}

		return retVal;
	}

	private boolean setReferenceAttribute(ObjectEntry oe, ObjectEntry rdnOE,
			String strAttrName){
		boolean retVal = true;
		try {
			NDSAttributeDefinition attrib = (NDSAttributeDefinition)ns.getAttributeDefinition(oe, strAttrName);
			NDSObjectAttribute newAttribute = new NDSObjectAttribute(attrib);
			// The new entry's unrooted name is stored as a distinguished-name value.
			newAttribute.addComponent(NDSSyntax.SYN_DIST_NAME.createValueComponent(ns.getUnrootedName(rdnOE)));
			parentNSObj.addAttribute(newAttribute);
			// The attribute is added to the cached parent object and then written with update; any
			// failure returns false instead of throwing.
			ns.update(parentNSObj);
		}catch(NamespaceException exc){
			retVal = false;
		}catch(SnapinVetoException exc){
			retVal = false;
		}catch(SPIException exc){
			retVal = false;
		}catch(ComponentCreationException exc){
			retVal = false;
		}
		return retVal;
	}

	public ObjectEntry getNewOE(){
		return newOE;
	}
}

/*
 * Creates one directory object of a given class under a parent entry, with a single
 * case-insensitive string value for the named attribute; that value also becomes the object's
 * name.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.Vector;

/**
* This class takes care of creating simple objects that have only one mandatory field.
* 
*/
public class SimpleObject {
	private ObjectEntry newOE = null;

	public boolean createSimpleObject(String objClass, 
			String attrName,
			String attrValStr,
			ObjectEntry parentOE,
			NDSNamespace ns)
	throws NamespaceException, SPIException, SnapinVetoException,
	ComponentCreationException {
		boolean retVal = false;
		int err = 0;

		// Each caught exception is rethrown unchanged, so the method either returns true or
		// throws; it never returns false.
		try {
			NDSAttributeDefinition attrib = (NDSAttributeDefinition)ns.getAttributeDefinition(parentOE, attrName);
			NDSObjectAttribute newAttribute = new NDSObjectAttribute(attrib);
			newAttribute.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(attrValStr));
			Vector attrs = new Vector(1);
			attrs.addElement(newAttribute);
			// The entry is kept before ns.create runs, so getNewOE returns it even when the
			// creation then throws.
			newOE = ns.createObjectEntry(parentOE, attrValStr, objClass);
			ns.create(ns.createNSObject(newOE, attrs));
			retVal = true;
		} catch(SPIException exc) {
			throw exc;
		} catch(NamespaceException exc) {
			throw exc;
		} catch(ComponentCreationException exc) {
			throw exc;
		} catch(SnapinVetoException exc) {
			throw exc;
		}
		return retVal;
	}

	public ObjectEntry getNewOE()
	{
		return newOE;
	}
}

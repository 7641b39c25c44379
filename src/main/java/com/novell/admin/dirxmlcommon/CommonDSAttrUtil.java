package com.novell.admin.dirxmlcommon;

import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.SchemaDefinition;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;

/**
 * Class <code>CommonDSAttrUtil</code> defines common methods used for working with attributes
 */
public class CommonDSAttrUtil
{
/**
 * Only static helpers; no instances are made.
 */
private CommonDSAttrUtil()
{
}

/**
 * Returns null without a schema lookup when intData is null; otherwise returns a new attribute
 * holding one value. The schema definition must be an NDSAttributeDefinition, or the cast throws
 * ClassCastException.
 */
public static final NDSObjectAttribute buildOAForInteger(
		SchemaDefinition defs,
		Integer intData,
		String attributeName,
		NDSSyntax syntax) throws ComponentCreationException,
		NamespaceException
{
	NDSObjectAttribute objectAttr = null;
	if (null != intData)
	{

		final AttributeDefinition ad = defs.getAttributeDefinition(attributeName);
		objectAttr = new NDSObjectAttribute((NDSAttributeDefinition) ad);
		objectAttr.addComponent(syntax.createValueComponent(intData));
	}
	return objectAttr;
}

/**
 * Returns null when CommonUtil.hasString rejects strData; otherwise returns a new attribute
 * holding that one value.
 */
public static final NDSObjectAttribute buildOAForString (
		SchemaDefinition defs,
		String strData,
		String attributeName,
		NDSSyntax syntax) throws ComponentCreationException,
		NamespaceException
{
	NDSObjectAttribute objectAttr = null;
	if (CommonUtil.hasString(strData))
	{
		final AttributeDefinition ad = defs.getAttributeDefinition(attributeName);
		objectAttr = new NDSObjectAttribute((NDSAttributeDefinition) ad);
		objectAttr.addComponent(syntax.createValueComponent(strData));
	}
	return objectAttr;
}

/**
 * A null or empty array gives null. Each element becomes one value in array order, including null
 * elements.
 */
public static final NDSObjectAttribute buildOAForStringArray (SchemaDefinition dsDefinition,
													String [] dataArray,
													String attrName,
													NDSSyntax syntax) throws ComponentCreationException, NamespaceException
{
	NDSObjectAttribute objectAttr = null;
	int dataLen = null == dataArray ? 0 : dataArray.length;
	if (0 < dataLen)
	{
		AttributeDefinition attrDef = dsDefinition.getAttributeDefinition(attrName);
		objectAttr = new NDSObjectAttribute((NDSAttributeDefinition) attrDef);
		for (int i=0; i<dataLen; i++)
		{
			objectAttr.addComponent(syntax.createValueComponent(dataArray[i]));
		}
	}
	return objectAttr;
}

/********************************************************************************
 * Static method to store an integer in an NSObject. The object attribute
 * is created if necessary.
 *
 * @param definition Schema definition of the DSEntry that contains the object.
 * @param object NSObject in which data is being stored.
 * @param attributeName Name of the attribute field being stored.
 * @param data Integer data object being stored.
 * @param syntax NDSSyntax object representing the NDS syntax of the data object (Integer).
 * @exception ComponentCreationException Thrown from the Namespace code as part of an attempt to
 * create an attribute component.
 * @exception NamespaceException Thrown from the Namespace code.
 ********************************************************************************/
public static void storeIntegerInOA (
		SchemaDefinition definition,
		NSObject object,
		String attributeName,
		Integer data,
		NDSSyntax syntax) throws ComponentCreationException, NamespaceException
{
	// An existing attribute is updated in place. It stays on the object even when data is null and
	// it ends up with no values. A missing attribute is added only when there is data to put in
	// it.
	NDSObjectAttribute objectAttr = (NDSObjectAttribute) object.getAttribute(attributeName);
	if (null == objectAttr)
	{
		objectAttr = buildOAForInteger(definition,data,attributeName,syntax);
		if (null != objectAttr)
		{
			object.addAttribute(objectAttr);
		}
	}
	else
	{
		updateOAForInteger(data,attributeName,syntax,objectAttr);
	}
}

/********************************************************************************
 * Static method to store a single string in an NSObject. The object attribute
 * is created if necessary. If the input string is empty, no attribute is created
 * and any existing values are removed.
 *
 * @param definition Schema definition of the DSEntry that contains the object.
 * @param object NSObject in which data is being stored.
 * @param attributeName Name of the attribute field being stored.
 * @param data String data object being stored.
 * @param syntax NDSSyntax object representing the NDS syntax of the data object (String).
 * @exception ComponentCreationException Thrown from the Namespace code as part of an attempt to
 * create an attribute component.
 * @exception NamespaceException Thrown from the Namespace code.
 ********************************************************************************/
public static final void storeStringInOA (
		SchemaDefinition definition,
		NSObject object,
		String attributeName,
		String data,
		NDSSyntax syntax) throws ComponentCreationException, NamespaceException
{
	// Same pattern as storeIntegerInOA, with emptiness decided by CommonUtil.hasString.
	NDSObjectAttribute objectAttr = (NDSObjectAttribute) object.getAttribute(attributeName);
	if (null == objectAttr)
	{
		objectAttr = buildOAForString (definition,data,attributeName,syntax);
		if (null != objectAttr)
		{
			object.addAttribute(objectAttr);
		}
	}
	else
	{
		updateOAForString(data,attributeName,syntax,objectAttr);
	}
}

// This method performs no error checking (i.e. null values for the attribute).
// The attempt to set/write as an attribute may be rejected for various reasons by the schema
// If no string array items are specified, a call to this method effectively removes all
// of the values from the attribute.
public static void storeStringArrayInOA (
		SchemaDefinition definition,
		NSObject object,
		String attributeName,
		String [] data,
		NDSSyntax syntax) throws ComponentCreationException, NamespaceException
{
	NDSObjectAttribute objectAttr = (NDSObjectAttribute) object.getAttribute(attributeName);
	if (null == objectAttr)
	{
		objectAttr = buildOAForStringArray(definition,data,attributeName,syntax);
		if (null != objectAttr)
		{
			object.addAttribute(objectAttr);
		}
	}
	else
	{
		updateOAForStringArray(data,attributeName,syntax,objectAttr);
	}
}


public static final void updateOAForInteger (Integer data, String attrName, NDSSyntax syntax,
		NDSObjectAttribute objectAttr) throws ComponentCreationException, NamespaceException
{
	// Old values are removed before the new one is built, so a failure in createValueComponent
	// leaves the attribute empty.
	objectAttr.removeAllComponents();
	if (null != data)
	{
		objectAttr.addComponent(syntax.createValueComponent(data));
	}
}

public static final void updateOAForString (String data, String attributeName, NDSSyntax syntax,
		NDSObjectAttribute objectAttr) throws ComponentCreationException, NamespaceException
{
	objectAttr.removeAllComponents();
	if (CommonUtil.hasString(data))
	{
		objectAttr.addComponent(syntax.createValueComponent(data));
	}
}

public static final void updateOAForStringArray (String [] dataArray,
											String attrName,
											NDSSyntax syntax,
											NDSObjectAttribute objectAttr) throws ComponentCreationException, NamespaceException
{
	// As in updateOAForInteger, a failure partway through the loop leaves only the values added
	// before it.
	objectAttr.removeAllComponents();
	// A null array is treated as empty and leaves the attribute with no values.
	int dataLen = null == dataArray ? 0 : dataArray.length;
	if (0 < dataLen)
	{
		for (int i=0; i<dataLen; i++)
		{
			objectAttr.addComponent(syntax.createValueComponent(dataArray[i]));
		}
	}
}
}

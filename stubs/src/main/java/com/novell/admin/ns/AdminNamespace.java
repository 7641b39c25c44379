// Stand-in for the directory object API's administration interface of a namespace.
package com.novell.admin.ns;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.Vector;

public interface AdminNamespace
{
	SchemaDefinition getSchemaDefinition(ObjectEntry oe) throws SPIException;

	void delete(ObjectEntry oe) throws SPIException, SnapinVetoException;

	ObjectEntry createObjectEntry(ObjectEntry parent, String rdn, String className) throws SPIException;

	NSObject createNSObject(ObjectEntry oe, Vector attrs) throws SPIException, NamespaceException;

	String getUnrootedName(ObjectEntry oe);

	ObjectEntryEnumeration getChildren(ObjectEntry oe, ResultModifier rm) throws SPIException;
}

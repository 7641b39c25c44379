// Stand-in for the console snap-in API's namespace.
package com.novell.application.console.snapin;

public interface NamespaceSnapin
{
	ObjectEntryEnumeration getChildren(ObjectEntry oe, ResultModifier rm) throws SnapinException;

	ObjectEntryEnumeration getChildContainers(ObjectEntry oe, ResultModifier rm) throws SnapinException;

	String getFullName(ObjectEntry oe);

	String getUnrootedName(ObjectEntry oe);
}

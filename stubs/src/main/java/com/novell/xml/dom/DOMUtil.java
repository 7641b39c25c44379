// Stand-in for the identity engine's DOM helpers: works on the JDK's DOM.
package com.novell.xml.dom;

import org.w3c.dom.Node;

public class DOMUtil
{
	/** Removes the whitespace-only text nodes below the node. */
	public static void stripWhitespace(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else
				stripWhitespace(child);
			child = next;
		}
	}
}

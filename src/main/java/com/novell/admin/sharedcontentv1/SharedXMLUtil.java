package com.novell.admin.sharedcontentv1;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * SharedXMLUtil - XML Utility methods.
 */
public class SharedXMLUtil
	{
	// **************************************************************************
	// Public Constants
	// **************************************************************************

	/**
	 * The block size, in bytes, when reading an XML file
	 */
	static public final int XML_STREAM_BLOCK_SIZE = 32768;

	/**
	 * Byte-based UTF-8 encoding string
	 */
	static public final String XML_UTF8 = "UTF8";

	/**
	 * Hyphenated UTF-8 encoding string
	 */
	static public final String XML_UTF_8 = "UTF-8";

	/**
	 * Byte-based UTF-16 encoding string
	 */
	static public final String XML_UTF16 = "UTF16";

	/**
	 * Hyphenated UTF-16 encoding string
	 */
	static public final String XML_UTF_16 = "UTF-16";

	/**
	 * Encoding to specify in the XML declaration
	 */
	static public final String XML_ENCODING = XML_UTF_8;

	/**
	 * The header ends with a lone carriage return, not "\r\n".
	 */
	static public final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"" + XML_ENCODING + "\" ?>\r";

	// **************************************************************************
	// Public Inner Classes (NEVER use other than as a struct)
	// **************************************************************************

	/**
	 * The struct returned by SharedXMLUtil.loadXMLFromFile()
	 */
	static public class XMLParseResults
		{
		/**
		 * A constructor that takes a Document leaves m_errorMessage null; a constructor that takes
		 * a message leaves m_xmlDocument null. Callers test m_xmlDocument for success.
		 */
		public Document m_xmlDocument;
		public String m_errorMessage;

		/**
		 * The XML parsed successfully.
		 */
		public
		XMLParseResults(
			Document xmlDocument
			)
			{
			m_xmlDocument = xmlDocument;
			m_errorMessage = null;
			}
		/**
		 * There was a parse error or some other exception occurred prior to or during parsing.
		 */
		public
		XMLParseResults(
			String errorMessage
			)
			{
			m_xmlDocument = null;
			m_errorMessage = errorMessage;
			}
		}

	// **************************************************************************
	// Public Constants
	// **************************************************************************

	static public final String XML_BODY = "body";
	static public final String XML_DOT = "dot";
	static public final String XML_FALSE = "false";
	static public final String XML_FILE = "file";
	static public final String XML_HEADER_NAME = "header";
	static public final String XML_ID = "id";
	static public final String XML_LDAP = "ldap";
	static public final String XML_NO = "no";
	static public final String XML_QUALIFIED_DOT = "qualified-dot";
	static public final String XML_QUALIFIED_SLASH = "qualified-slash";
	static public final String XML_SLASH = "slash";
	static public final String XML_SOURCE = "source";
	static public final String XML_TRANS_UNIT = "trans-unit";
	static public final String XML_TRUE = "true";
	static public final String XML_VERSION = "version";
	static public final String XML_XLFID = "xlfid";
	static public final String XML_XLIFF = "xliff";
	static public final String XML_XLIFF_TRANSLATION_MISSING = "xliff-translation-missing";
	static public final String XML_XML_SPACE = "xml:space";
	static public final String XML_XMLNS_BASE = "xmlns:";
	static public final String XML_XSL_LITERAL = "xsl-literal";
	static public final String XML_YES = "yes";

	// **************************************************************************
	// Public Static Methods
	// **************************************************************************

	/**
	 * Creates a copy of the specified Document. Does not copy any user data.
	 * 
	 * @param document The Document to clone. If null, an empty Document will be returned.
	 * @return The cloned document. Never null.
	 */
	static public Document cloneDocument(
		Document document
		)
		{
		Document result = DocumentFactory.newDocument();
		// Only the root element is copied. Comments, processing instructions and a doctype outside
		// the root are not copied.
		Element rootElement = ((null == document) ? null : document.getDocumentElement());
		if(null != rootElement)
			{
			result.appendChild(copyNode(result, rootElement, true));
			}
		return result;
		}

	/**
	 * Copies the specified Node and everything it contains. Does not copy any user data.
	 * 
	 * @param document The Document to create the copied Node under.
	 * @param nodeToCopy The Node to copy.
	 * @return The copied Node if nodeToCopy was a valid node, otherwise null.
	 */
	static public Node copyNode(
		Document document,
		Node nodeToCopy
		)
		{
		return copyNode(document, nodeToCopy, true);
		}

	/**
	 * Copies the specified Node and everything it contains. Does not copy any user data.
	 * 
	 * @param document The Document to create the copied Node under.
	 * @param nodeToCopy The Node to copy.
	 * @param copyChildren If true and nodeToCopy is an Element, then copy all descendants of nodeToCopy.
	 * @return The copied Node if nodeToCopy was a valid node, otherwise null.
	 */
	static public Node copyNode(
		Document document,
		Node nodeToCopy,
		boolean copyChildren
		)
		{
		Node result = null;
		try
			{
			// nodeToCopy must be non-null. Document, doctype, entity and notation nodes match no
			// case and give null.
			switch(nodeToCopy.getNodeType())
				{
				case Node.ATTRIBUTE_NODE:
					{
					Attr attrNode = document.createAttribute(((Attr) nodeToCopy).getName());
					attrNode.setValue(((Attr) nodeToCopy).getValue());
					result = attrNode;
					}
					break;
					
				case Node.CDATA_SECTION_NODE:
					result = document.createCDATASection(((CDATASection) nodeToCopy).getData());
					break;
					
				case Node.COMMENT_NODE:
					result = document.createComment(nodeToCopy.getNodeValue());
					break;
					
				case Node.DOCUMENT_FRAGMENT_NODE:
					{
					DocumentFragment fragmentNode = document.createDocumentFragment();
					NodeList children = nodeToCopy.getChildNodes();
					for(int childY = 0; childY < children.getLength(); childY++)
						{
						// A fragment's children are always copied; copyChildren is only passed on
						// to the element copies below.
						fragmentNode.appendChild(copyNode(document, children.item(childY), copyChildren));
						}
					result = fragmentNode;
					}
					break;
					
				case Node.ELEMENT_NODE:
					{
					Element elementToCopy = (Element) nodeToCopy;
					// Elements and attributes are recreated by qualified name with the
					// non-namespace DOM calls. A prefix such as "xmlns:x" is kept as part of the
					// name.
					Element elementNode = document.createElement(elementToCopy.getNodeName());
					NamedNodeMap attributes = elementToCopy.getAttributes();
					for(int attrX = 0; attrX < attributes.getLength(); attrX++)
						{
						Attr attrNode = (Attr) attributes.item(attrX);
						elementNode.setAttribute(attrNode.getName(), attrNode.getValue());
						}
					if(copyChildren)
						{
						NodeList children = elementToCopy.getChildNodes();
						for(int childY = 0; childY < children.getLength(); childY++)
							{
							elementNode.appendChild(copyNode(document, children.item(childY), copyChildren));
							}
						}
					result = elementNode;
					}
					break;
					
				case Node.ENTITY_REFERENCE_NODE:
					result = document.createEntityReference(nodeToCopy.getNodeName());
					break;
					
				case Node.PROCESSING_INSTRUCTION_NODE:
					result = document.createProcessingInstruction(nodeToCopy.getNodeName(), nodeToCopy.getNodeValue());
					break;
					
				case Node.TEXT_NODE:
					result = document.createTextNode(((Text) nodeToCopy).getData());
					break;
				}
			}
		catch(DOMException exc)
			{
			// Any DOMException while creating the copy, such as an invalid name for this Document,
			// gives null.
			result = null;
			}
		return result;
		}

	/**
	 * Copies the specified Node, changing the name in the process, and everything it contains.
	 * Does not copy any user data.
	 * 
	 * @param document The Document to create the copied Node under.
	 * @param nodeToCopy The Node to copy.
	 * @param newNodeName The name of the node to create in place of nodeToCopy.
	 * @return The copied Node if nodeToCopy was a valid node, otherwise null.
	 */
	static public Node copyNodeAs(
		Document document,
		Node nodeToCopy,
		String newNodeName
		)
		{
		return copyNodeAs(document, nodeToCopy, newNodeName, true);
		}

	/**
	 * Copies the specified Node, changing the name in the process, and everything it contains.
	 * Does not copy any user data.
	 * 
	 * @param document The Document to create the copied Node under.
	 * @param nodeToCopy The Node to copy.
	 * @param newNodeName The name of the node to create in place of nodeToCopy.
	 * @param copyChildren If true and nodeToCopy is an Element, then copy all descendants of nodeToCopy.
	 * @return The copied Node if nodeToCopy was a valid node, otherwise null.
	 */
	static public Node copyNodeAs(
		Document document,
		Node nodeToCopy,
		String newNodeName,
		boolean copyChildren
		)
		{
		Node result = null;
		if(Node.ELEMENT_NODE == nodeToCopy.getNodeType())
			{
			Element elementToCopy = (Element) nodeToCopy;
			Element elementNode = document.createElement(newNodeName);
			NamedNodeMap attributes = elementToCopy.getAttributes();
			for(int attrX = 0; attrX < attributes.getLength(); attrX++)
				{
				Attr attrNode = (Attr) attributes.item(attrX);
				elementNode.setAttribute(attrNode.getName(), attrNode.getValue());
				}
			if(copyChildren)
				{
				NodeList children = elementToCopy.getChildNodes();
				for(int childY = 0; childY < children.getLength(); childY++)
					{
					elementNode.appendChild(copyNode(document, children.item(childY), copyChildren));
					}
				}
			result = elementNode;
			}
		else
			{
			result = copyNode(document, nodeToCopy, copyChildren);
			}
		return result;
		}

	/**
	 * Obtains the first instance of the specified tag, regardless of its depth beneath the root.
	 * 
	 * @param rootElement The root element.
	 * @param tagName The name of the tag to locate.
	 * @return The Element if found, otherwise null.
	 */
	static public Element findElement(
		Element rootElement,
		String tagName
		)
		{
		Element result = null;
		// Searches descendants in document order, not the root itself. item(0) of an empty list is
		// null, which gives the not-found result.
		NodeList elementList = rootElement.getElementsByTagName(tagName);
		if(null != elementList)
			{
			result = (Element) elementList.item(0);
			}
		return result;
		}

	/**
	 * Obtains the first instance of the specified tag and attribute, regardless of its depth
	 * beneath the root.
	 * 
	 * @param rootElement The root element.
	 * @param tagName The name of the tag to locate.
	 * @param attributeName The name of the attribute to compare.
	 * @param attributeValue The attribute value to match, ignoring case.
	 * @return The Element if found, otherwise null.
	 */
	static public Element findElement(
		Element rootElement,
		String tagName,
		String attributeName,
		String attributeValue
		)
		{
		Element result = null;
		if(null != rootElement)
			{
			NodeList elementList = rootElement.getElementsByTagName(tagName);
			if(null != elementList)
				{
				boolean searching = true;
				int length = elementList.getLength();
				for(int elementX = 0; elementX < length && searching; elementX++)
					{
					Element element = (Element) elementList.item(elementX);
					// getAttribute returns "" for an absent attribute. An empty attributeValue
					// therefore matches the first element lacking that attribute.
					String attrValueInNode = element.getAttribute(attributeName);
					if((null != attrValueInNode) && attrValueInNode.equalsIgnoreCase(attributeValue))
						{
						searching = false;
						result = element;
						}
					}
				}
			}
		return result;
		}

	/**
	 * Obtains all children nodes of a node that have the type name specified.
	 *
	 * @param parent The parent Node from which to get the child nodes from.
	 * @param typeNames The name(s) of the type of child nodes desired. Wildcard characters of '*' are
	 *		allowed but must be the last character of the names and only one * per name.
	 * @return All of the children with the specified type name, otherwise an array of length zero.
	 */
	static public Node[] getAllChildrenOfType(
		Node parent,
		String[] typeNames
		)
		{
		int typeNamesLength = (null == typeNames) ? 0 : typeNames.length;
		// With zero or one name this delegates to the single-name version, which handles a null
		// parent and an empty name. With two or more names, parent must be non-null.
		if(1 >= typeNamesLength)
			{
			return getAllChildrenOfType(parent, (0 == typeNamesLength) ? null : typeNames[0]);
			}
		Vector result = new Vector();
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		for(int childX = 0; childX < childLength; childX++)
			{
			Node child = children.item(childX);
			String childNodeName = child.getNodeName().toLowerCase();
			for(int typeX = 0; typeX < typeNamesLength; typeX++)
				{
				String typeName = typeNames[typeX];
				// Each name must be non-null and non-empty; charAt is called on its last
				// character.
				int typeNameLength = typeName.length() - 1;
				char lastChar = typeName.charAt(typeNameLength);
				boolean matchLeftOnly = '*' == lastChar;
				if(matchLeftOnly)
					{
					typeName = typeName.substring(0, typeNameLength);
					}
				typeName = typeName.toLowerCase();
				boolean match;
				if(matchLeftOnly)
					{
					match = childNodeName.startsWith(typeName);
					}
				else
					{
					match = childNodeName.equals(typeName);
					}
				if(match)
					{
					// The first matching name ends the inner loop, so a child matching several
					// names is added only once. For example, names {"a*", "ab"} put child "ab"
					// into the result once.
					result.addElement(child);
					break;
					}
				}
			}
		return (Node[]) result.toArray(new Node[0]);
		}

	/**
	 * Obtains all children nodes of a node that have the type name specified.
	 *
	 * @param parent The parent Node from which to get the child nodes from.
	 * @param typeName The name of the type of child nodes desired. Wildcard characters of '*' are
	 *		allowed but must be the last character of the name and only one * per name.
	 * @return All of the children with the specified type name, otherwise an array of length zero.
	 */
	static public Node[] getAllChildrenOfType(
		Node parent,
		String typeName
		)
		{
		if((null == parent) || !SharedUtil.hasString(typeName))
			{
			return new Node[0];
			}
		int typeNameLength = typeName.length() - 1;
		char lastChar = typeName.charAt(typeNameLength);
		boolean matchLeftOnly = '*' == lastChar;
		if(matchLeftOnly)
			{
			// A trailing '*' turns the name into a case-insensitive prefix. For example, "trans*"
			// matches "trans-unit". A lone "*" becomes the empty prefix and matches every child,
			// including "#text" and "#comment" nodes.
			typeName = typeName.substring(0, typeNameLength);
			}
		typeName = typeName.toLowerCase();
		Vector result = new Vector();
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		for(int childX = 0; childX < childLength; childX++)
			{
			Node child = children.item(childX);
			String childNodeName = child.getNodeName().toLowerCase();
			boolean match;
			if(matchLeftOnly)
				{
				match = childNodeName.startsWith(typeName);
				}
			else
				{
				match = childNodeName.equals(typeName);
				}
			if(match)
				{
				result.addElement(child);
				}
			}
		return (Node[]) result.toArray(new Node[0]);
		}

	/**
	 * Gets the value of an attribute on an element.
	 *
	 * @param parent The Node whose attribute is wanted.
	 * @param attributeName The name of the attribute, compared ignoring case.
	 * @return The corresponding value or null if not found.
	 */
	static public String getAttributeValue(
		Node parent,
		String attributeName
		)
		{
		if((null == parent) || !SharedUtil.hasString(attributeName))
			{
			return null;
			}
		NamedNodeMap attributes = parent.getAttributes();
		int length = (null == attributes) ? 0 : attributes.getLength();
		for(int attributeX = 0; attributeX < length; attributeX++)
			{
			Node attributeNode = attributes.item(attributeX);
			String nodeName = attributeNode.getNodeName();
			// Names are compared ignoring case. When several attributes differ only in case, the
			// first in map order wins.
			if(nodeName.equalsIgnoreCase(attributeName))
				{
				return attributeNode.getNodeValue();
				}
			}
		return null;
		}

	/**
	 * Gets the value of an attribute on an element and if null, makes an empty string.
	 *
	 * @param parent The Node whose attribute is wanted.
	 * @param attributeName The name of the attribute, compared ignoring case.
	 * @return The corresponding value or an empty string.
	 */
	static public String getAttributeValue_NonNull(
		Node parent,
		String attributeName
		)
		{
		String result = getAttributeValue(parent, attributeName);
		if(null == result)
			{
			result = "";
			}
		return result;
		}

	/**
	 * Obtains the first child beneath the parent Node that is of the class and name specified.
	 *
	 * @param parent The Document node to get the child 
	 * @param tagName The name of the element node to return.
	 * @return The desired element node.
	 */
	static public Element getChildElementByTagName(
		Document parent,
		String tagName
		)
		{
		Element result = null;
		// Despite the name, this matches any descendant, not only direct children.
		NodeList elements = parent.getElementsByTagName(tagName);
		if(elements.getLength() > 0)
			{
			result = (Element) elements.item(0);
			}
		return result;
		}

	/**
	 * Obtains the first child beneath the parent Node that is of the class and name
	 * specified.
	 *
	 * @param parent The parent Node from which to get the child from.
	 * @param tagName The name of the child tag to return.
	 * @return The desired element.
	 */
	static public Element getChildElementByTagName(
		Element parent,
		String tagName
		)
		{
		Element result = null;
		// Matches any descendant element, in document order, not only direct children.
		NodeList elements = parent.getElementsByTagName(tagName);
		if(elements.getLength() > 0)
			{
			result = (Element) elements.item(0);
			}
		return result;
		}

	/**
	 * Obtains the child of the desired title, name, value to identify it.
	 * 
	 * @param parent The parent Node from which to get the child from.
	 * @param title The title of the child.
	 * @param name The afformentioned child's attribute name.
	 * @param value The afformentioned child's attribute value.
	 * @return The desired child or null if not found.
	 */
	static public Node getChildNodeWithAttr(
		Node parent,
		String title,
		String name,
		String value
		)
		{
		NodeList nodeList = parent.getChildNodes();
		int nodeListLength = nodeList.getLength();
		for(int nodeX = 0; nodeX < nodeListLength; nodeX++)
			{
			Node node = nodeList.item(nodeX);
			if(node.getNodeName().equalsIgnoreCase(title))
				{
				String nodeValue = getAttributeValue(node, name);
				if((null != nodeValue) && nodeValue.equalsIgnoreCase(value))
					{
					return node;
					}
				}
			}
		return null;
		}

	/**
	 * Obtains the specified String encoded to UTF8.
	 *
	 * @param str The String to encode.
	 * @return The encoded bytes or a zero length array.
	 */
	static public byte[] getEncodedBytes(
		String str
		)
		{
		return getEncodedBytes(str, XML_UTF_8);
		}

	/**
	 * Obtains the specified String encoded to something other than UTF8.
	 *
	 * @param str The String to encode.
	 * @param encoding The encoding to use.
	 * @return The encoded bytes or a zero length array.
	 */
	static public byte[] getEncodedBytes(
		String str,
		String encoding
		)
		{
		byte[] result;
		// A null or empty string always gives a zero-length array, whatever the encoding.
		if(SharedUtil.hasString(str))
			{
			try
				{
				// An empty or null encoding uses the platform default charset. An unsupported
				// encoding name gives a zero-length array.
				if(SharedUtil.hasString(encoding))
					{
					result = str.getBytes(encoding);
					}
				else
					{
					result = str.getBytes();
					}
				}
			catch(UnsupportedEncodingException exc)
				{
				SharedUtil.debugStackTrace(exc);
				result = new byte[0];
				}
			}
		else
			{
			result = new byte[0];
			}
		return result;
		}

	/**
	 * Obtains the String encoded to UTF8 corresponding to the output stream specified.
	 *
	 * @param stream The output stream to encode as a String.
	 * @return The encoded String or an empty string.
	 */
	static public String getEncodedString(
		ByteArrayOutputStream stream
		)
		{
		return getEncodedString(stream, XML_UTF_8);
		}

	/**
	 * Obtains the String encoded corresponding to the input stream and encoding.
	 *
	 * @param stream The output stream to encode as a String.
	 * @param encoding The encoding to use.
	 * @return The encoded String or an empty String on errors.
	 */
	static public String getEncodedString(
		ByteArrayOutputStream stream,
		String encoding
		)
		{
		String result;
		try
			{
			// An empty or null encoding decodes with the platform default charset. The stream must
			// be non-null.
			if(SharedUtil.hasString(encoding))
				{
				result = stream.toString(encoding);
				}
			else
				{
				result = stream.toString();
				}
			}
		catch(UnsupportedEncodingException exc)
			{
			SharedUtil.debugStackTrace(exc);
			result = "";
			}
		return result;
		}

	/**
	 * Gets the first child element of the specified node.
	 *
	 * @param parent The node to get the child node of.
	 * @return The child element node or null if none found.
	 */
	static public Element getFirstChildElement(
		Node parent
		)
		{
		if(null == parent)
			{
			return null;
			}
		NodeList children = parent.getChildNodes();
		int length = children.getLength();
		for(int childX = 0; childX < length; childX++)
			{
			Node child = children.item(childX);
			if(Node.ELEMENT_NODE == child.getNodeType())
				{
				return (Element) child;
				}
			}
		return null;
		}

	/**
	 * Gets the first child node of the type name specified.
	 *
	 * @param parent The node to get the child node from.
	 * @param typeNames The name of the child type(s) desired.
	 * @return The child node or null if none found.
	 */
	static public Node getFirstChildOfType(
		Node parent,
		String[] typeNames
		)
		{
		if(null == parent)
			{
			return null;
			}
		int typeNamesLength = (null == typeNames) ? 0 : typeNames.length;
		if(0 == typeNamesLength)
			{
			return null;
			}
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		for(int childX = 0; childX < childLength; childX++)
			{
			Node child = children.item(childX);
			String nodeTypeName = child.getNodeName();
			for(int typeX = 0; typeX < typeNamesLength; typeX++)
				{
				String typeName = typeNames[typeX];
				if(nodeTypeName.equalsIgnoreCase(typeName))
					{
					return child;
					}
				}
			}
		return null;
		}

	/**
	 * Gets the first child node of the type name specified.
	 *
	 * @param parent The node to get the child node from.
	 * @param typeName The name of the child type desired.
	 * @return The child node or null if none found.
	 */
	static public Node getFirstChildOfType(
		Node parent,
		String typeName
		)
		{
		return getFirstChildOfType(parent, new String[]{typeName});
		}

	/**
	 * Gets the first child node of the type and name specified. If not found, if the
	 * create argument is true, it will <b>create the type and name specified</b>.
	 *
	 * @param parent The node to get the child node from.
	 * @param typeNames The name of the child type(s) desired.  Only the first is used if created.
	 * @param create A flag determining whether to create a node if the desired child is not found.
	 * @return The child node or null if not found or if create is missing or false.
	 */
	static public Node getFirstChildOfType(
		Node parent,
		String[] typeNames,
		boolean create
		)
		{
		Node result = getFirstChildOfType(parent, typeNames);
		if((null == result) && create)
			{
			if((null == typeNames) || (0 == typeNames.length))
				{
				return null;
				}
			// The new element is appended as the last child and named after the first entry.
			// parent must not be a Document, because its owner document is null.
			Element element = parent.getOwnerDocument().createElement(typeNames[0]);
			parent.appendChild(element);
			result = element;
			}
		return result;
		}

	/**
	 * Gets the first child node of the type and name specified. If not found, if the
	 * create argument is true, it will <b>create the type and name specified</b>.
	 *
	 * @param parent The node to get the child node from.
	 * @param typeName The name of the child type desired.
	 * @param create A flag determining whether to create a node if the desired child is not found.
	 * @return The child node or null if not found or if create is missing or false.
	 */
	static public Node getFirstChildOfType(
		Node parent,
		String typeName,
		boolean create
		)
		{
		return getFirstChildOfType(parent, new String[]{typeName}, create);
		}

	/**
	 * Obtains the first child that is an Element.
	 * 
	 * @param parent The parent to get the first child from.
	 * @return The first child Element or null if none found.
	 */
	static public Node getFirstElementChild(
		Node parent
		)
		{
		Node result = null;
		if(null != parent)
			{
			result = parent.getFirstChild();
			while((null != result) && !(result instanceof Element))
				{
				result = result.getNextSibling();
				}
			}
		return result;
		}

	/**
	 * Gets the next named sibling of the node specified. 
	 *
	 * @param node The node to get the child node from.
	 * @param typeName The name of the child type desired.
	 * @return The next named sibling of the node specified or null if not found.
	 */
	static public Node getNextNamedSibling(
		Node node,
		String typeName
		)
		{
		if(null == node)
			{
			return null;
			}
		do
			{
			// The starting node itself is never returned. A null typeName matches nothing, so the
			// walk reaches the end and returns null.
			node = node.getNextSibling();
			if(null == node)
				{
				return null;
				}
			} while(!node.getNodeName().equalsIgnoreCase(typeName));
		return node;
		}

	/**
	 * Obtains the the index of the node specified among its parent's same named offspring.
	 *
	 * @param parent The parent to find the indexed by type name offspring of.
	 * @param offspring The named offspring in question.
	 * @return The index of the offspring or -1 if not found.
	 */
	static public int getNodeIndexByName(
		Node parent,
		Node offspring
		)
		{
		if((null == offspring) || (null == parent))
			{
			return -1;
			}
		String nodeName = offspring.getNodeName();
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		int index = 0;
		for(int childX = 0; childX < childLength; childX ++)
			{
			Node child = children.item(childX);
			// Only children with the same name, compared ignoring case, are counted. For example,
			// with children a, b, A, a, the last "a" has index 2.
			if(child.getNodeName().equalsIgnoreCase(nodeName))
				{
				if(offspring == child)
					{
					return index;
					}
				index++;
				}
			}
		return -1;
		}

	/**
	 * Obtains the application element.
	 *
	 * @param xmlDoc The XML Document object to extract the application element from.
	 * @return The application element that is the root element from which all other
	 *		elements descend and are contained by or null if not found.
	 */
	static public Element getRootElement(
		Document xmlDoc
		)
		{
		return getRootElement( xmlDoc, null );
		}

	/**
	 * Obtains the application element.
	 *
	 * @param xmlDoc The XML Document object to extract the application element from.
	 * @param rootName The name of the root element to obtain. If this argument is null or empty,
	 *		the first root element encountered will be returned.
	 * @return The application element that is the root element from which all other
	 *		elements descend and are contained by or null if not found.
	 */
	static public Element getRootElement(
		Document xmlDoc,
		String rootName
		)
		{
		if(null == xmlDoc)
			{
			return null;
			}
		Element result = xmlDoc.getDocumentElement();
		if(null == result)
			{
			return null;
			}
		if(!SharedUtil.hasString(rootName))
			{
			return result;
			}
		// Unlike the other lookups here, the root name is compared case-sensitively.
		if(!result.getNodeName().equals(rootName))
			{
			result = null;
			}
		return result;
		}

	/**
	 * Obtains the first Text or CDATASection child node of the specified element.
	 *
	 * @param parent The element to get the first text or CDATASection child node from.
	 * @return The Text or CDATASection node or null if not found.
	 */
	static public Node getTextNodeChild(
		Node parent
		)
		{
		NodeList children = parent.getChildNodes();
		int childLength = children.getLength();
		for(int childX = 0; childX < childLength; childX++)
			{
			Node child = children.item(childX);
			if(null != child)
				{
				switch(child.getNodeType())
					{
					case Node.CDATA_SECTION_NODE:
					case Node.TEXT_NODE:
						return child;
					}
				}
			}
		return null;
		}

	/**
	 * Obtains the first Text child node of the specified element's node value.
	 *
	 * @param parent The element to get the text value from.
	 * @return The text value or null if not found.
	 */
	static public String getTextNodeChild_Value(
		Node parent
		)
		{
		Node node = getTextNodeChild(parent);
		// A null parent throws in getTextNodeChild; only direct children are examined.
		return (null == node) ? null : node.getNodeValue();
		}

	/**
	 * Obtains the first Text child node of the specified element's node value.
	 *
	 * @param parent The element to get the text value from.
	 * @return The text value or an empty String if not found.
	 */
	static public String getTextNodeChild_Value_NonNull(
		Node parent
		)
		{
		String result = getTextNodeChild_Value(parent);
		if(null == result)
			{
			result = "";
			}
		return result;
		}

	/**
	 * Gets the previous named sibling of the node specified. 
	 *
	 * @param node The node to get the child node from.
	 * @param typeName The name of the child type desired.
	 * @return The previous named sibling of the node specified or null if not found.
	 */
	static public Node getPreviousNamedSibling(
		Node node,
		String typeName
		)
		{
		if(null == node)
			{
			return null;
			}
		do
			{
			// The starting node itself is never returned. Names are compared ignoring case.
			node = node.getPreviousSibling();
			if(null == node)
				{
				return null;
				}
			} while(!node.getNodeName().equalsIgnoreCase(typeName));
		return node;
		}

	/**
	 * Gets the xlfid value contained in the specified value, if it
	 * has a string "xlfid(" followed by any char followed by ")". Do
	 * not bother throwing an exception if not found.
	 *
	 * @param value The value that may contain the xlfid(xxxx) identifier to be replaced.
	 * @return The xlfid string pulled from the value string or
	 *		null if xlfid is not present or a corresponding xxxx string is missing.
	 */
	static public String getXLFID(
		String value
		)
		{
		int length = (null == value) ? 0 : value.length();
		int xlfidLen = XML_XLFID.length();
		// "xlfid" is 5 characters, so any value of 7 characters or fewer is rejected. For example,
		// "xlfid(a)" (8) returns "a", and "xlfid(ab)" (9) returns "ab". The marker must start
		// at index 0 and is compared case-sensitively.
		if(length < (xlfidLen + 3))
			{
			return null;
			}
		if(!(value.substring(0, xlfidLen).equals(XML_XLFID)))
			{
			return null;
			}
		// The search starts at index 5, the position where '(' must be. The first ')' after it
		// ends the id, so an id can never contain ')'. For example, "xlfid(ok.label)Save" gives
		// "ok.label".
		int closeParen = value.indexOf(')', xlfidLen);
		if((value.charAt(xlfidLen) == '(') && (0 <= closeParen))
			{
			return value.substring(xlfidLen + 1, closeParen);
			}
		return null;
		}

	/**
	 * Obtains the xlfid value contained in the specified value, if it has a string
	 * "xlfid(" followed by any char followed by ")". If the argument is a well-formed
	 * xlfid string, returns an instance with the text beyond the closing parenthesis
	 * in the m_xlfValue string.
	 * <p>
	 *
	 * Note that if the value is not a well-formed xlfid string, null will be returned
	 * and one will have to check for a null result.
	 * <p>
	 *
	 * @param value A string that may contain "xlfid(xxxx)" followed by a value.
	 * @returns A struct-like object with the requested xlfid and value, or null.
	 */
	static public XLFInfo getXLFInfo(
		String value
		)
		{
		int length = (null == value) ? 0 : value.length();
		int xlfidLen = XML_XLFID.length();
		if(length < (xlfidLen + 3))
			{
			return null;
			}
		if(!(value.substring(0, xlfidLen).equals(XML_XLFID)))
			{
			return null;
			}
		int closeParen = value.indexOf(')', xlfidLen);
		if((value.charAt(xlfidLen) == '(') && (0 <= closeParen))
			{
			// For example, "xlfid(ok.label)Save" gives m_xlfid "ok.label" and m_xlfValue "Save".
			// If nothing follows ')', the value is empty and the entry is not complete.
			return new XLFInfo(value.substring(xlfidLen + 1, closeParen), value.substring(closeParen + 1));
			}
		return null;
		}

	/**
	 * Inserts the specified Node as a first child under the parent specified.
	 *
	 * @param parent The parent to insert the new child into.
	 * @param child The child to insert as the first child in the list.
	 */
	static public void insertAsFirstChild(
		Node parent,
		Node child
		)
		{
		NodeList nodeList = parent.getChildNodes();
		// A null child list is treated like an empty one, so the child is appended.
		if((null == nodeList) ? (0 == 0) : (0 == nodeList.getLength()))
			{
			parent.appendChild(child);
			}
		else
			{
			parent.insertBefore(child, nodeList.item(0));
			}
		}
		
	/**
	 * Reads the specified file and loads it into an XML Document object.
	 *
	 * @param directory The directory for the file - necessary for a relative filename.
	 * @param filename The filename of the file presumably with an XML extension. If the file
	 *		extension is preferred to be .xml, then the filename should be without an extension
	 *		and the extension should be .xlf. If an XLIFF file is desired (i.e .xlf), just as long
	 *		as it is internalized processable Xml, it can also be parsed.
	 * @return An XMLParseResults object with a non-null object for m_xmlDocument on success,
	 *		or a null object for m_xmlDocument and an error message otherwise.
	 */
	static public XMLParseResults loadXMLFromFile(
		String directory,
		String filename
		)
			throws
				FileNotFoundException,
				IOException
		{
		return loadXMLFromFile(directory, filename, null);
		}

	/**
	 * Reads the specified file and loads it into an XML Document object.
	 *
	 * @param directory The directory for the file - necessary for a relative filename.
	 * @param filename The filename of the file presumably with an XML extension. If the file
	 *		extension is preferred to be .xml, then the filename should be without an extension
	 *		and the extension should be .xlf. If an XLIFF file is desired (i.e .xlf), just as long
	 *		as it is internalized processable Xml, it can also be parsed.
	 * @param locale The locale to use with the ".xlf" extension to try to match a locale-centric
	 *		file and if no such file is found, resolve using the "_en.xlf" file.
	 * @return An XMLParseResults object with a non-null object for m_xmlDocument on success,
	 *		or a null object for m_xmlDocument and an error message otherwise.
	 */
	static public XMLParseResults loadXMLFromFile(
		String directory,
		String filename,
		String locale
		)
			throws
				FileNotFoundException,
				IOException
		{
		// The base file is always loaded first; its FileNotFoundException or IOException reaches
		// the caller. The .xlf lookup happens only when a locale is given and the base file parsed
		// without errors.
		boolean appendXlfFileExtension = SharedUtil.hasString(locale);
		XMLParseResults xmlParseResults = loadXMLFromFile_Impl(directory, filename);
		if((null != xmlParseResults.m_xmlDocument) && appendXlfFileExtension)
			{
			int extensionX = filename.lastIndexOf('.');
			if(0 <= extensionX)
				{
				filename = filename.substring(0, extensionX);
				}
			// Only the last extension is dropped. For example, "menu.xml" with locale "de" becomes
			// "menu_de.xlf", and "a.b.xml" becomes "a.b_de.xlf". A name without a dot keeps its
			// full name.
			String newXmlFilename = filename + "_" + locale + ".xlf";
			XMLParseResults localeOnlyXmlParseResults;
			try
				{
				localeOnlyXmlParseResults = loadXMLFromFile_Impl(directory, newXmlFilename);
				}
			catch(Throwable t)
				{
				// Any failure on the locale file is turned into an error result, so a missing .xlf
				// never aborts the load. The next step then tries English.
				localeOnlyXmlParseResults = new XMLParseResults(t.toString());
				}
			// The "_en.xlf" fallback is tried only when the locale file failed and the locale is
			// not already "en".
			if((null == localeOnlyXmlParseResults.m_xmlDocument) && !locale.equals("en"))
				{
				newXmlFilename = filename + "_" + "en" + ".xlf";
				try
					{
					localeOnlyXmlParseResults = loadXMLFromFile_Impl(directory, newXmlFilename);
					}
				catch(Throwable t)
					{
					localeOnlyXmlParseResults = new XMLParseResults(t.toString());
					}
				}
			// When neither .xlf file parsed, a null Document is passed. localizeXMLWithXLIFF then
			// builds the table from the default values embedded in the XML itself.
			localizeXMLWithXLIFF(xmlParseResults.m_xmlDocument, localeOnlyXmlParseResults.m_xmlDocument);
			}
		return xmlParseResults;
		}

	/**
	 * Scans the specified Xml Document and localizes it by replacing xlfid tagged strings with their
	 * corresponding suffixed values as obtained from xliff.
	 * <p>
	 *
	 * @param xmlDoc The Document to parse and look for xlfid entries.
	 * @param xliffDoc The Xliff xml Document to use for the xlfid values.
	 */
	static public void localizeXMLWithXLIFF(
		Document xmlDoc,
		Document xliffDoc
		)
		{
		ArrayList xliff = new ArrayList();

		// Is the document actually a Xliff doc?...
		Element xliffElement = getRootElement(xliffDoc, XML_XLIFF);
		// No xliff root means either no Document or a root with another name. The table is then
		// built from the "xlfid(id)default" values found in xmlDoc, so every marker falls back to
		// its own default text.
		if(null == xliffElement)
			{
			// If not, build one from the xlfid values in the Xml document itself...
			Element bodyElement = buildInternalXliffDocument();
			buildXliffFromXML(bodyElement, getRootElement(xmlDoc));
			xliffElement = getRootElement(bodyElement.getOwnerDocument(), XML_XLIFF);
			}
		if(null != xliffElement)
			{
			NodeList children = xliffElement.getChildNodes();
			int childLength = (null == children) ? 0 : children.getLength();
			for(int childX = 0; childX < childLength; childX++)
				{
				Node child = children.item(childX);
				if(child.getNodeName().equals(XML_FILE))
					{
					// Only the file > body > trans-unit > source layout is read.
					// buildInternalXliffDocument produces this same layout.
					Node bodyNode = getFirstChildOfType(child, XML_BODY);
					if(null != bodyNode)
						{
						NodeList transUnits = bodyNode.getChildNodes();
						int transUnitsLength = (null == transUnits) ? 0 : transUnits.getLength();
						for(int unitX = 0; unitX < transUnitsLength; unitX++)
							{
							Node transUnit = transUnits.item(unitX);
							if(transUnit.getNodeName().equals(XML_TRANS_UNIT))
								{
								String transUnitID = getAttributeValue(transUnit, XML_ID);
								// Units with no id or no source text are skipped. When an id
								// appears more than once, the first one wins, because lookupXLFID
								// returns the first match in list order.
								if(SharedUtil.hasString(transUnitID))
									{
									Node sourceNode = getFirstChildOfType(transUnit, XML_SOURCE);
									if(null != sourceNode)
										{
										String source = getTextNodeChild_Value(sourceNode);
										if(SharedUtil.hasString(source))
											{
											xliff.add(new XLFInfo(transUnitID, source));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		localizeXMLWithXLIFF_Impl(xmlDoc, getRootElement(xmlDoc), (XLFInfo[]) xliff.toArray(new XLFInfo[0]));
		}

	/**
	 * Parses the specified text into an XML Document object.
	 *
	 * @param xmlText The xml input text.
	 * @returns An XMLParseResults object with a non-null object for m_xmlDocument on success,
	 *		or a null object for m_xmlDocument and an error message otherwise.
	 */
	static public XMLParseResults parseXMLDocument(
		String xmlText
		)
		{
		try
			{
			// The text is encoded as UTF-8 before parsing. A null or empty string gives zero
			// bytes, which comes back as an error result rather than an exception.
			byte[] bytes = getEncodedBytes(xmlText);
			return parseXMLDocument(bytes);
			}
		catch(Throwable exc)
			{
			SharedUtil.debugStackTrace(exc);
			return new XMLParseResults(exc.toString());
			}
		}

	/**
	 * Parses the specified bytes into an XML Document object.
	 *
	 * @param xmlBytes The encoded xml input as a series of bytes.
	 * @returns An XMLParseResults object with a non-null object for m_xmlDocument on success,
	 *		or a null object for m_xmlDocument and an error message otherwise.
	 */
	static public XMLParseResults parseXMLDocument(
		byte[] xmlBytes
		)
		{
		Document xmlDocument = null;
		Element documentElement;
		String errorMessage = null;
		try
			{
			XMLParser parser = XMLParserFactory.newParser();
			Document xmlDoc = parser.parse(new ByteArrayInputStream(xmlBytes));
			if(parser.anyErrors())
				{
				xmlDoc = null;
				Vector msgs = parser.getErrorMsgs();
				errorMessage = new String();
				for(int msgX = 0; msgX < msgs.size(); msgX++)
					{
					// Each parser message is followed by "\n", so the error text ends with a
					// newline.
					errorMessage += (String) msgs.elementAt(msgX) + "\n";
					}
				}
			else
				{
				documentElement = xmlDoc.getDocumentElement();
				if(null != documentElement)
					{
					// Whitespace is stripped only from documents that parsed without errors.
					// Callers therefore see no whitespace-only text nodes between elements.
					DOMUtil.stripWhitespace(documentElement);
					}
				xmlDocument = xmlDoc;
				}
			}
		catch(Throwable exc)
			{
			SharedUtil.debugStackTrace(exc);
			xmlDocument = null;
			// An error text already built from parser messages is kept if a later exception is
			// thrown.
			if(!SharedUtil.hasString(errorMessage))
				{
				errorMessage = exc.toString();
				}
			}
		if(null != xmlDocument)
			{
			return new XMLParseResults(xmlDocument);
			}
		return new XMLParseResults(errorMessage);
		}

	/**
	 * Removes the attribute with the name specified from the parent Node provided
	 * if such exists.
	 *
	 * @param node The Node to remove the attribute from.
	 * @param attributeName The name of the attribute to remove, if such exists.
	 */
	static public void removeAttribute(
		Node node,
		String attributeName
		)
		{
		if((null == node) || !SharedUtil.hasString(attributeName))
			{
			return;
			}
		NamedNodeMap attributes = node.getAttributes();
		int attributesLength = attributes.getLength();
		for(int attrX = 0; attrX < attributesLength; attrX++)
			{
			Node attr = attributes.item(attrX);
			if(attr.getNodeName().equalsIgnoreCase(attributeName))
				{
				// The break is required: removal shrinks the live map while attributesLength stays
				// fixed.
				attributes.removeNamedItem(attr.getNodeName());
				break;
				}
			}
		}

	/**
	 * Removes all child nodes of the specified Node.
	 *
	 * @param parent The parent Node from which to remove all child nodes.
	 */
	static public void removeChildNodes(
		Node parent
		)
		{
		removeChildNodes(parent, (String) null);
		}

	/**
	 * Removes child nodes of the specified Node with the TagName provided.
	 *
	 * @param parent The parent Node from which to remove child nodes.
	 * @param tagName The TagName for which associated children will be removed.
	 */
	static public void removeChildNodes(
		Node parent,
		String tagName
		)
		{
		NodeList children = parent.getChildNodes();
		// Walks the list backwards because the NodeList is live: each removeChild shifts the later
		// children down by one. A forward loop would skip the node right after every removed one.
		// A null or empty tagName matches every child, so all of them are removed.
		for(int childX = children.getLength() - 1; childX >= 0; childX--)
			{
			Node child = children.item(childX);
			if(!SharedUtil.hasString(tagName) || child.getNodeName().equalsIgnoreCase(tagName))
				{
				parent.removeChild(child);
				}
			}
		}

	/**
	 * Removes child nodes of the specified Node with the TagName provided.
	 *
	 * @param parent The parent Node from which to remove child nodes.
	 * @param tagNames An array of TagNames for which associated children will be removed.
	 */
	static public void removeChildNodes(
		Node parent,
		String[] tagNames
		)
		{
		int tagNamesLength = (null == tagNames) ? 0 : tagNames.length;
		for(int nameX = 0; nameX < tagNamesLength; nameX++)
			{
			removeChildNodes(parent, tagNames[nameX]);
			}
		}

	/**
	 * Removes child nodes of the specified parent.
	 *
	 * @param parent The parent Node from which to remove child nodes.
	 * @param offsprings An array of offspring Nodes that are desired to be removed
	 *		from the parent. Null entries are ignored.
	 */
	static public void removeChildNodes(
		Node parent,
		Node[] offsprings
		)
		{
		int offspringsLength = (null == offsprings) ? 0 : offsprings.length;
		for(int spawnX = 0; spawnX < offspringsLength; spawnX++)
			{
			Node offspring = offsprings[spawnX];
			if(null != offspring)
				{
				parent.removeChild(offspring);
				}
			}
		}

	/**
	 * Obtains the String encoded corresponding to the input stream.
	 *
	 * @param document The Document to encode as a String.
	 * @param formatXML A flag determining whether or not the output is formatted (word-wrapped,
	 *		indented, etcetera).
	 * @return The encoded String or an empty string.
	 */
	public static String serializeXMLDocument(
		Document document,
		boolean formatXML
		)
		{
		return serializeXMLDocument(document, formatXML, true);
		}

	/**
	 * Obtains the String encoded corresponding to the input stream.
	 *
	 * @param document The Document to encode as a String.
	 * @param formatXML A flag determining whether or not the output is formatted (word-wrapped,
	 *		indented, etcetera).
	 * @param writeXMLDeclaration A flag determining whether to add the &lt;?xml ?&gt; header to the String.
	 * @return The encoded String or an empty string.
	 */
	public static String serializeXMLDocument(
		Document document,
		boolean formatXML,
		boolean writeXMLDeclaration
		)
		{
		String result = null;
		try
			{
			ByteArrayOutputStream stream = writeXMLDocument(document, formatXML, writeXMLDeclaration);
			// writeXMLDocument returns null on IOException. The NullPointerException from
			// getEncodedString is then caught, so any failure gives "". The bytes are decoded as
			// UTF-8, matching the XML_ENCODING the stream was written with.
			result = getEncodedString(stream);
			}
		catch(Exception exc)
			{
			}
		finally
			{
			if(null == result)
				{
				result = "";
				}
			}
		return result;
		}

	/**
	 * Sets and or removes the specified attribute name and value on the specified Node. Removes
	 * the attribute as necessary if the attribute value is the empty string.
	 *
	 * @param node The Node to set the attribute and value on.
	 * @param attributeName The name of the attribute the value is to be associated with.
	 * @param attributeValue The value to set. If this value is null or empty, then
	 *		the attributeValue is removed if present.
	 */
	static public void setRemoveAttribute(
		Node node,
		String attributeName,
		String attributeValue
		)
		{
		// Non-element nodes are ignored, since only elements can hold attributes here.
		if((null == node) || !(node instanceof Element))
			{
			return;
			}
		setRemoveAttribute((Element) node, attributeName, attributeValue);
		}

	/**
	 * Sets and or removes the specified attribute name and value on the specified Element. Removes
	 * the attribute as necessary if the attribute value is null or the empty string.
	 *
	 * @param element The Element to set the attribute and value on.
	 * @param attributeName The name of the attribute the value is to be associated with.
	 * @param attributeValue The value to set. If this value is null or empty, then
	 *		the attributeValue is removed if present.
	 */
	static public void setRemoveAttribute(
		Element element,
		String attributeName,
		String attributeValue
		)
		{
		if((null != element) && SharedUtil.hasString(attributeName))
			{
			// A null or empty value removes the attribute; a null or empty name does nothing.
			if(SharedUtil.hasString(attributeValue))
				{
				element.setAttribute(attributeName, attributeValue);
				}
			else
				{
				removeAttribute(element, attributeName);
				}
			}
		}

	/**
	 * Writes the specified XML Document node.
	 *
	 * @param node The node to write.
	 * @return A stream containing the byte encoded XML document, or null on error.
	 */
	public static ByteArrayOutputStream writeXMLDocument(
		Node node
		)
		{
		return writeXMLDocument(node, true, true, XML_ENCODING);
		}

	/**
	 * Writes the specified XML Document node.
	 *
	 * @param node The node to write.
	 * @param formatXML A flag determining whether or not the output is formatted (word-wrapped,
	 *		indented, etcetera).
	 * @return A stream containing the byte encoded XML document, or null on error.
	 */
	public static ByteArrayOutputStream writeXMLDocument(
		Node node,
		boolean formatXML
		)
		{
		return writeXMLDocument(node, formatXML, true, XML_ENCODING);
		}

	/**
	 * Writes the specified XML Document node.
	 *
	 * @param node The node to write.
	 * @param formatXML A flag determining whether or not the output is formatted (word-wrapped,
	 *		indented, etcetera).
	 * @param writeXMLDeclaration A flag determining whether to add the &lt;?xml ?&gt; header to the stream.
	 * @return A stream containing the byte encoded XML document, or null on error.
	 */
	public static ByteArrayOutputStream writeXMLDocument(
		Node node,
		boolean formatXML,
		boolean writeXMLDeclaration
		)
		{
		return writeXMLDocument(node, formatXML, writeXMLDeclaration, XML_ENCODING);
		}

	/**
	 * Writes the specified XML Document node.
	 *
	 * @param node The node to write.
	 * @param formatXML A flag determining whether or not the output is formatted (word-wrapped,
	 *		indented, etcetera).
	 * @param encoding The encoding to use.
	 * @return A stream containing the byte encoded XML document, or null on error.
	 */
	public static ByteArrayOutputStream writeXMLDocument(
		Node node,
		boolean formatXML,
		String encoding
		)
		{
		return writeXMLDocument(node, formatXML, true, encoding);
		}

	/**
	 * Writes the specified XML Document node.
	 *
	 * @param node The node to write.
	 * @param formatXML A flag determining whether or not the output is formatted (word-wrapped,
	 *		indented, etcetera).
	 * @param writeXMLDeclaration A flag determining whether to add the &lt;?xml ?&gt; header to the stream.
	 * @param encoding The encoding to use.
	 * @return A stream containing the byte encoded XML document, or null on error.
	 */
	public static ByteArrayOutputStream writeXMLDocument(
		Node node,
		boolean formatXML,
		boolean writeXMLDeclaration,
		String encoding
		)
		{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try
			{
			DOMWriter writer = new DOMWriter(node, outputStream, encoding);
			writer.setWriteDeclaration(writeXMLDeclaration);
			writer.setIndent(formatXML);
			// The encoding is given both to the constructor and to the setter. formatXML only
			// controls indenting.
			writer.setEncoding(encoding);
			writer.write();
			}
		catch(IOException exc)
			{
			SharedUtil.debugStackTrace(exc);
			// A write failure gives null rather than a partly filled stream.
			outputStream = null;
			}
		return outputStream;
		}

	// **************************************************************************
	// Public Inner Classes (NEVER use other than as a struct)
	// **************************************************************************

	static public class XLFInfo
		{
		public String m_xlfid;
		public String m_xlfValue;
		public boolean m_complete;

		public
		XLFInfo(
			String xlfid,
			String xlfValue
			)
			{
			m_xlfid = xlfid;
			m_xlfValue = xlfValue;
			// An entry is complete only when both the id and the value are non-empty. Only
			// complete entries go into an internal table.
			m_complete = SharedUtil.hasString(m_xlfid) && SharedUtil.hasString(m_xlfValue);
			}
		}

	// **************************************************************************
	// Private Static Methods
	// **************************************************************************

	/**
	 * Add an XLF file entry for the specified Xlf identifier.
	 * 
	 * @param bodyElement The bodyElement to add the XLF info to.
	 * @param xlfInfo The XLF info struct-information.
	 */
	static private void addXLFInfoToXlfBody(
		Element bodyElement,
		XLFInfo xlfInfo
		)
		{
		if((null == bodyElement) || (null == xlfInfo))
			{
			return;
			}
		if(!xlfInfo.m_complete)
			{
			return;
			}
		NodeList siblings = bodyElement.getChildNodes();
		int siblingsLength = (null == siblings) ? 0 : siblings.getLength();
		for(int siblingX = 0; siblingX < siblingsLength; siblingX++)
			{
			Node sibling = siblings.item(siblingX);
			if(sibling.getNodeName().equals(XML_TRANS_UNIT))
				{
				String id = getAttributeValue_NonNull(sibling, XML_ID);
				// An id already present, compared ignoring case, is not added again. Only the
				// first default value seen for an id in document order is kept.
				if(id.equalsIgnoreCase(xlfInfo.m_xlfid))
					{
					return;
					}
				}
			}
		Document xmlDoc = bodyElement.getOwnerDocument();
		Element transUnitElement = xmlDoc.createElement(XML_TRANS_UNIT);
		transUnitElement.setAttribute(XML_ID, xlfInfo.m_xlfid);
		bodyElement.appendChild(transUnitElement);
		Element sourceElement = xmlDoc.createElement(XML_SOURCE);
		transUnitElement.appendChild(sourceElement);
		sourceElement.appendChild(xmlDoc.createTextNode(xlfInfo.m_xlfValue));
		}
		
	/**
	 * Builds an empty internal XLIFF document with a header and a body.
	 * 
	 * @return The body element to save as an XLIFF doc.
	 */
	static private Element buildInternalXliffDocument(
		)
		{
		// Builds xliff version="1.0" > file > header and body. The body is returned, and its owner
		// Document is the new xliff document.
		Document xliffDoc = DocumentFactory.newDocument();
		Element xliffElement = xliffDoc.createElement(XML_XLIFF);
		xliffElement.setAttribute(XML_VERSION, "1.0");
		xliffDoc.appendChild(xliffElement);
		Element fileElement = xliffDoc.createElement(XML_FILE);
		xliffElement.appendChild(fileElement);
		Element headerElement = xliffDoc.createElement(XML_HEADER_NAME);
		fileElement.appendChild(headerElement);
		Element bodyElement = xliffDoc.createElement(XML_BODY);
		fileElement.appendChild(bodyElement);
		return bodyElement;
		}

	/**
	 * Builds an internal XLIFF file with the data obtained from the specified element hierarchy in the Xml document.
	 * 
	 * @param bodyElement The xml file's body Element to add all xlfids for.
	 * @param node The node and its offspring to update.
	 */
	static private void buildXliffFromXML(
		Element bodyElement,
		Node node
		)
		{
		NamedNodeMap attributes = node.getAttributes();
		int attributesLength = (null == attributes) ? 0 : attributes.getLength();
		for(int attributeX = 0; attributeX < attributesLength; attributeX++)
			{
			Attr attribute = (Attr) attributes.item(attributeX);
			String xlfidOrWhatsHere = attribute.getValue();
			XLFInfo xlfInfo = getXLFInfo(xlfidOrWhatsHere);
			// Attribute values and Text or CDATA children are scanned recursively. Only complete
			// "xlfid(id)default" values are added to the table.
			if((null != xlfInfo) && xlfInfo.m_complete)
				{
				addXLFInfoToXlfBody(bodyElement, xlfInfo);
				}
			}
		NodeList children = node.getChildNodes();
		int childrenLength = children.getLength();
		for(int childX = 0; childX < childrenLength; childX++)
			{
			Node child = children.item(childX);
			switch(child.getNodeType())
				{
				case Node.ELEMENT_NODE:
					{
					buildXliffFromXML(bodyElement, child);
					}
					break;

				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					{
					String xlfidOrWhatsHere = child.getNodeValue();
					XLFInfo xlfInfo = getXLFInfo(xlfidOrWhatsHere);
					if((null != xlfInfo) && xlfInfo.m_complete)
						{
						addXLFInfoToXlfBody(bodyElement, xlfInfo);
						}
					}
					break;
				}
			}
		}

	/**
	 * Loads the bytes of the specified file and parses them.
	 * 
	 * @param directory The directory for the filename if the filename is relative.
	 * @param filename The name of the file with the file extension - never a dotted option.
	 * @return The parse results for the loaded document - never null.
	 */
	static private XMLParseResults loadXMLFromFile_Impl(
		String directory,
		String filename
		)
			throws
				FileNotFoundException,
				IOException
		{
		byte[] result = null;
		String fullFilePath;
		if(SharedUtil.hasString(directory))
			{
			fullFilePath = directory + File.separator + filename;
			}
		else
			{
			fullFilePath = filename;
			}
		File xmlFile = new File(fullFilePath);
		FileInputStream inStream = new FileInputStream( xmlFile );
		if(null != inStream)
			{
			Vector vect = new Vector();
			BufferedInputStream buffStream = new BufferedInputStream(inStream);

			byte[] buffer = new byte[XML_STREAM_BLOCK_SIZE];
			int bytesRead = buffer.length;
			// Reading stops at the first block shorter than 32768 bytes. For example, a 70000-byte
			// file gives blocks of 32768, 32768 and 4464. A 65536-byte file gives two full blocks,
			// then a read of -1, which adds nothing.
			while(bytesRead == buffer.length)
				{
				bytesRead = buffStream.read(buffer, 0, buffer.length);
				if(0 < bytesRead)
					{
					// Each block is copied because the same buffer is reused by the next read.
					vect.addElement(SharedUtil.copyByteArray(buffer, bytesRead));
					}
				}
			inStream.close();

			buffer = null;
			int length = 0;
			int vectorLength = vect.size();
			for(int vectorX = 0; vectorX < vectorLength; vectorX++)
				{
				byte[] asyncBuffer = (byte[]) vect.elementAt(vectorX);
				length += asyncBuffer.length;
				}

			// Two passes: the first sums the block lengths, the second copies the blocks into one
			// array of that exact size.
			result = new byte[length];
			int index = 0;
			for(int vectorX = 0; vectorX < vectorLength; vectorX++)
				{
				byte[] asyncBuffer = (byte[]) vect.elementAt(vectorX);
				int resultFixedLength = asyncBuffer.length;
				System.arraycopy(asyncBuffer, 0, result, index, resultFixedLength);
				index += resultFixedLength;
				}
			}
		return parseXMLDocument(result);
		}

	/**
	 * Updates the specified element and its offspring and name and value with the aid
	 * of the xlf data structure and name/value pairs.
	 * 
	 * @param xmlDoc The xml document to get the alternate name and values from for replacement.
	 * @param node The node and its offspring to update.
	 * @param xlf An array of Name/Value paired structures that are used to translate the
	 *		default directory information into a list of user defined information.
	 */
	static private void localizeXMLWithXLIFF_Impl(
		Document xmlDoc,
		Node node,
		XLFInfo[] xlf
		)
		{
		NamedNodeMap attributes = node.getAttributes();
		int attributesLength = (null == attributes) ? 0 : attributes.getLength();
		for(int attributeX = 0; attributeX < attributesLength; attributeX++)
			{
			Attr attribute = (Attr) attributes.item(attributeX);
			String xlfidOrWhatsHere = attribute.getValue();
			// Only values starting with an xlfid marker are replaced, and each one gets the whole
			// lookup result.
			String possibleXlfid = getXLFID(xlfidOrWhatsHere);
			if(null != possibleXlfid)
				{
				String localizedValue = lookupXLFID(xmlDoc, possibleXlfid, xlf);
				attribute.setValue(localizedValue);
				}
			}
		NodeList children = node.getChildNodes();
		int childrenLength = children.getLength();
		for(int childX = 0; childX < childrenLength; childX++)
			{
			Node child = children.item(childX);
			switch(child.getNodeType())
				{
				case Node.ELEMENT_NODE:
					{
					localizeXMLWithXLIFF_Impl(xmlDoc, child, xlf);
					}
					break;

				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					{
					String xlfidOrWhatsHere = child.getNodeValue();
					String possibleXlfid = getXLFID(xlfidOrWhatsHere);
					if(null != possibleXlfid)
						{
						String localizedValue = lookupXLFID(xmlDoc, possibleXlfid, xlf);
						Node newChild = xmlDoc.createTextNode(localizedValue);
						// replaceChild keeps the child count unchanged, so the live list and the
						// fixed childrenLength stay in step with the forward loop. The new node is
						// always a plain Text node, even when the old one was a CDATA section. The
						// whole old text is replaced, including anything before or after the xlfid
						// marker.
						node.replaceChild(newChild, child);
						}
					}
					break;
				}
			}
		}

	/**
	 * Obtains an equivalent String label for the field name specified.
	 * 
	 * @param xlfDoc The document to flag as missing translations if xlf is empty.
	 * @param xlfid The xlfid found on an element or attribute value that is the key
	 *		to replace by the corresponding suffix in the specified xlf.
	 * @param xlf An array of Name/Value paired structures that are used to translate the
	 *		default directory information into a list of user defined information.
	 * @return The name of the XLF resource pulled from the xlf data structure or the
	 *		xlfid(...) form of the key if not found.
	 */
	static private String lookupXLFID(
		Document xlfDoc,
		String xlfid,
		XLFInfo[] xlf
		)
		{
		if(SharedUtil.hasString(xlfid))
			{
			int xlfsLength = (null == xlf) ? 0 : xlf.length;
			if(0 == xlfsLength)
				{
				// An empty table means no translation was found. The root element of the document
				// being localized gets xliff-translation-missing="true", and the marker comes back
				// as "xlfid(id)" without its default text.
				Element docElement = xlfDoc.getDocumentElement();
				docElement.setAttribute(XML_XLIFF_TRANSLATION_MISSING, XML_TRUE);
				}
			else
				{
				for(int compareX = 0; compareX < xlfsLength; compareX++)
					{
					XLFInfo xlfStruct = xlf[compareX];
					// Ids are compared case-sensitively here, but duplicates are detected
					// case-insensitively when the internal table is built. Each m_xlfid is
					// non-empty, because only non-empty ids are added.
					if(xlfStruct.m_xlfid.equals(xlfid))
						{
						return xlfStruct.m_xlfValue;
						}
					}
				}
			}
		// Returned when the id is not in the table. The original marker text after ')' is not
		// kept.
		return (XML_XLFID + "(" + xlfid + ")");
		}

	/**
	 * Updates the first text node of the specified parent element or appends the specified value.
	 * 
	 * @param parent The xml document element that is the text element whose text needs updating.
	 * @param value The updated value or appendent value.
	 */
	static public void updateTextNode(
		Element parent,
		String value
		)
		{
		// Only a direct Text or CDATA child is updated, and a CDATA section stays CDATA. Otherwise
		// a new Text node is appended after any existing children.
		Node textNode = getTextNodeChild(parent);
		if(textNode == null)
			{
			textNode = parent.getOwnerDocument().createTextNode(value);
			parent.appendChild(textNode);
			}
		else
			{
			textNode.setNodeValue(value);
			}
		}
			
	/**
 	 * Obtains the XML representation corresponding to the given Document object.
	 *
	 * @param document The Xml DOM XML Document to get its string value of.
	 * @return The XML string.
	 */
	static public String xmlDocumentToString(
		Document document
		)
		{
		return serializeXMLDocument(document, true, false);
		}

	/**
 	 * Obtains the XML representation corresponding to the given Element, copied into a new
 	 * Document as its root element.
	 *
	 * @param element The Xml DOM XML Element to get its string value of.
	 * @return The XML string.
	 */
	static public String xmlElementToString(
		Element element
		)
		{
		Document document = DocumentFactory.newDocument();
		// The element is copied into a new Document, so its own Document is left unchanged. The
		// result is indented and has no XML declaration.
		Node elementNode = copyNode(document, element);
		document.appendChild(elementNode);
		return xmlDocumentToString(document);
		}
	}

/*
 * Static helpers over W3C DOM trees: Base64 conversion, node copying, child and attribute lookups
 * by name (mostly ignoring case), parsing bytes or files into XMLParseResults, and serializing
 * nodes through DOMWriter, in UTF-8 by default. Localization ties several of them together.
 * loadXMLFromFile parses a main file and tries a matching locale XLIFF file. localizeXMLWithXLIFF
 * then collects trans-unit ids and source texts, and localizeXMLWithXLIFF_Impl walks the main
 * tree, replacing each attribute or text value that starts with an xlfid(id) marker. When no real
 * XLIFF document is given, buildXliffFromXML first harvests id and text pairs from the markers of
 * the main document itself. The class keeps no state beyond constants, and its edits change the
 * passed-in nodes in place.
 */
package com.novell.admin.dirxmlcommon;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.util.Base64Codec;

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

public class CommonXMLUtil {
    /**
     * Returns null both for input that fails CommonUtil.hasString and for text that Base64Codec
     * rejects with an IOException, so callers cannot tell the two apart from the result.
     */
    public static byte[] base64Decode(String base64Data) {
        byte[] binData = null;

        if (CommonUtil.hasString(base64Data)) {
            try {
                binData = Base64Codec.decode(base64Data);
            } catch (IOException e) {
                binData = null;
            }
        }

        return binData;
    }

    /**
     * An array that fails CommonUtil.hasBytes yields null rather than an empty string; otherwise
     * the codec's char array becomes the string.
     */
    public static String base64Encode(byte[] binData) {
        String base64Data = null;

        if (CommonUtil.hasBytes(binData)) {
            char[] data = Base64Codec.encode(binData);
            base64Data = new String(data);
        }

        return base64Data;
    }

    /**
     * Copies only the document element subtree, deep, into a new document from DocumentFactory, so
     * nodes outside the root, such as a leading comment or processing instruction, are not carried
     * over. A null document, or one with no root, gives an empty new document rather than null.
     */
    public static Document cloneDocument(Document doc) {
        Element element = null == doc ? null : doc.getDocumentElement();
        Document newDoc = DocumentFactory.newDocument();

        if (null != element) {
            // The root is rebuilt through copyNode because a DOM node cannot be appended to a
            // document other than its owner.
            Element elemClone = (Element) copyNode(newDoc, element, true);
            newDoc.appendChild(elemClone);
        }
        return newDoc;
    }

    /**
     * Always a deep copy; see the three-argument form.
     */
    public static Node copyNode(Document doc, Node node) {
        return copyNode(doc, node, true);
    }

    /**
     * Rebuilds node inside doc with the non-namespace create calls, so only qualified names,
     * values and data carry over. Node types with no case here, such as a document or document
     * type node, give null, and so does any DOMException raised by the create calls.
     */
    public static Node copyNode(Document doc, Node node, boolean deep) {
        Node newNode = null;
        try {
            switch (node.getNodeType()) {
            case Node.ATTRIBUTE_NODE: {
                // The attribute copy is returned unattached to any element; the caller decides
                // where it goes.
                Attr attrInst = doc.createAttribute(((Attr) node).getName());

                attrInst.setValue(((Attr) node).getValue());
                newNode = attrInst;
                break;
            }
            case Node.CDATA_SECTION_NODE:
                newNode = doc.createCDATASection(((CDATASection) node).getData());
                break;
            case Node.COMMENT_NODE:
                newNode = doc.createComment(node.getNodeValue());
                break;
            // A fragment's children are always copied, whatever deep says; deep is only passed
            // down to each child's copy.
            case Node.DOCUMENT_FRAGMENT_NODE: {
                NodeList children;
                DocumentFragment docFrag;
                int idx;

                docFrag = doc.createDocumentFragment();
                children = node.getChildNodes();
                for (idx = 0; idx < children.getLength(); idx++) {
                    Node child = copyNode(doc, children.item(idx), deep);
                    docFrag.appendChild(child);
                    child = null;
                }
                newNode = docFrag;
                break;
            }
            case Node.ELEMENT_NODE: {
                Element elem = (Element) node;
                Element elemNew = doc.createElement(elem.getNodeName());
                NamedNodeMap nnm = elem.getAttributes();
                int idx;

                // Attributes are copied by name and value on every element, even when deep is
                // false; only child nodes depend on deep. Example: a shallow copy of <a
                // x="1"><b/></a> gives <a x="1"/>.
                for (idx = 0; idx < nnm.getLength(); idx++) {
                    Attr attrNode = (Attr) nnm.item(idx);
                    elemNew.setAttribute(attrNode.getName(), attrNode.getValue());
                }
                if (deep) {
                    NodeList children = elem.getChildNodes();
                    for (idx = 0; idx < children.getLength(); idx++) {
                        // The recursion appends copies in the same order as the source children.
                        Node child = copyNode(doc, children.item(idx), deep);
                        elemNew.appendChild(child);
                        child = null;
                    }
                }
                newNode = elemNew;
                break;
            }
            // Only the reference name is copied, so the new reference takes its expansion from the
            // entities known to doc, not from the source.
            case Node.ENTITY_REFERENCE_NODE:
                newNode = doc.createEntityReference(node.getNodeName());
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                newNode = doc.createProcessingInstruction(node.getNodeName(), node.getNodeValue());
                break;
            case Node.TEXT_NODE:
                newNode = doc.createTextNode(((Text) node).getData());
                break;
            }
        } catch (DOMException e) {
            newNode = null;
        }

        return newNode;
    }

    /**
     * Deep copy under a new top-level name; see the four-argument form.
     */
    public static Node copyNodeAs(Document doc, Node node, String newName) {
        return copyNodeAs(doc, node, newName, true);
    }

    /**
     * Only the top element is renamed; its descendants keep their names because they go through
     * copyNode. For any other node type newName is ignored and the node is copied as is. Example:
     * copying <old a="1"><k/></old> as "new" gives <new a="1"><k/></new>. Unlike copyNode, a
     * DOMException from createElement here is not caught.
     */
    public static Node copyNodeAs(Document doc, Node node, String newName, boolean deep) {
        Node newNode = null;

        if (Node.ELEMENT_NODE == node.getNodeType()) {
            Element elem = (Element) node;
            Element elemNew = doc.createElement(newName);
            NamedNodeMap nnm = elem.getAttributes();
            int idx;

            for (idx = 0; idx < nnm.getLength(); idx++) {
                Attr attrNode = (Attr) nnm.item(idx);
                elemNew.setAttribute(attrNode.getName(), attrNode.getValue());
            }
            if (deep) {
                NodeList children = elem.getChildNodes();
                for (idx = 0; idx < children.getLength(); idx++) {
                    Node child = copyNode(doc, children.item(idx), deep);
                    elemNew.appendChild(child);
                    child = null;
                }
            }
            newNode = elemNew;
        } else {
            newNode = copyNode(doc, node, deep);
        }

        return newNode;
    }

    /** Searches a Node element and all of its decendants for an element with a specified tagname
     * 
     * @param elem
     *            the node which contains the element you are looking for
     * @param name
     *            the tag name of the element you are looking for
     * 
     */
    public static Element findElement(Element elem, String name) {
        NodeList nodeList;
        Element elemSearch = null;

        // getElementsByTagName walks all descendants in document order, never elem itself, and "*"
        // matches any element; item(0) of an empty list is null, so no match returns null.
        nodeList = elem.getElementsByTagName(name);
        if (nodeList == null)
            return null;

        elemSearch = (Element) nodeList.item(0);
        return elemSearch;
    }

    /**
     * Returns the first descendant named name whose attrname value equals attrvalue ignoring case,
     * or null, including for a null elem. DOM getAttribute returns "" for a missing attribute, so
     * an attrvalue of "" matches the first such element lacking the attribute, while a null
     * attrvalue never matches.
     */
    public static Element findElement(Element elem, String name, String attrname, String attrvalue) {
        NodeList nodeList;
        Element elemSearch = null;

        if (elem != null) {
            nodeList = elem.getElementsByTagName(name);
            if (nodeList != null) {
                boolean notFound = true;
                int length = nodeList.getLength();
                int i = 0;

                // notFound stops the scan at the first match, so later matching elements are never
                // examined.
                while ((i < length) && notFound) {
                    Element element = (Element) nodeList.item(i);
                    String value = element.getAttribute(attrname);

                    if (value != null && value.equalsIgnoreCase(attrvalue)) {
                        notFound = false;
                        elemSearch = element;
                    }
                    i++;
                }
            }
        }

        return elemSearch;
    }

    /**
     * With zero or one name this delegates. With several, a child is added once, at its first
     * matching name, so {"arg-*", "arg-dn"} lists an "arg-dn" child once. Every name must be
     * non-empty, since its last character is read.
     */
    public static Node[] getAllChildrenOfType(Node parentNode, String[] NodeNames) {
        // A null array counts as zero names and so delegates with a null name, which returns an
        // empty array.
        int nameCount = null == NodeNames ? 0 : NodeNames.length;

        if (1 >= nameCount) {
            return getAllChildrenOfType(parentNode, 0 == nameCount ? null : NodeNames[0]);
        } else {
            Vector nodeVector = new Vector();
            // parentNode must be non-null on this path. Only direct children are examined, and
            // text or comment children take part too, under DOM names such as "#text".
            NodeList nodes = parentNode.getChildNodes();
            int nodeCount = nodes.getLength();

            for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
                Node currentNode = nodes.item(nodeIndex);
                String currentNodeName = currentNode.getNodeName();
                String nodeNameLC = currentNodeName.toLowerCase();
                for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
                    String targetName = NodeNames[nameIndex];
                    // The pattern is rebuilt for each child and name pair; a trailing '*' turns
                    // case-insensitive equality into a prefix test on the rest. Example: "Arg-*"
                    // becomes prefix "arg-", which matches "ARG-DN", while "arg-dn" matches only
                    // "arg-dn" in any case.
                    int nameLength = targetName.length() - 1;
                    boolean matchNbytes = '*' == targetName.charAt(nameLength);

                    if (matchNbytes) {
                        targetName = targetName.substring(0, nameLength);
                    }
                    String targetNameLC = targetName.toLowerCase();

                    if (matchNbytes ? nodeNameLC.startsWith(targetNameLC) : nodeNameLC.equals(targetNameLC)) {
                        nodeVector.addElement(currentNode);
                        break;
                    }
                }
            }

            // Children keep document order, and the result is empty, never null, when nothing
            // matches.
            return (Node[]) nodeVector.toArray(new Node[0]);
        }
    }

    /**
     * Returns an array of all child nodes of a specified type that the provided node has.
     * 
     * @param parentNode
     *            the node whose children are searched
     * @param NodeName
     *            the name of the nodes you're looking for
     */

    public static Node[] getAllChildrenOfType(Node parentNode, String NodeName) {
        // A null parent or a name failing CommonUtil.hasString gives an empty array rather than
        // null.
        if ((null == parentNode) || !CommonUtil.hasString(NodeName)) {
            return new Node[0];
        }

        String targetName = NodeName;
        int nameLength = targetName.length() - 1;
        // A name of just "*" leaves an empty prefix, which every child name starts with, so every
        // direct child is returned. "#text" matches the text children, whose DOM node name is
        // "#text".
        boolean matchNbytes = '*' == targetName.charAt(nameLength);

        if (matchNbytes) {
            targetName = targetName.substring(0, nameLength);
        }
        String targetNameLC = targetName.toLowerCase();

        Vector nodeVector = new Vector();
        NodeList nodes = parentNode.getChildNodes();
        int nodeCount = nodes.getLength();

        // Only direct children are searched, in document order; deeper descendants are not, unlike
        // findElement.
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
            Node currentNode = nodes.item(nodeIndex);
            String currentNodeName = currentNode.getNodeName();
            String nodeNameLC = currentNodeName.toLowerCase();

            if (matchNbytes ? nodeNameLC.startsWith(targetNameLC) : nodeNameLC.equals(targetNameLC)) {
                nodeVector.addElement(currentNode);
            }
        }

        return (Node[]) nodeVector.toArray(new Node[0]);
    }

    /**
     * @param node
     *            the node containing the attribute you're looking for
     * @param attrName
     *            the name of the attribute you want the value of
     * @return the value of the attribute, or null if the node did not contain the given attribute
     */
    public static String getAttributeValue(Node node, String attrName) {
        // Attribute names are compared ignoring case and the first match in map order wins, so
        // "ID" finds an attribute named "id". Non-element nodes have no attribute map, which the
        // null check turns into zero attributes and a null result.
        if ((null == node) || !CommonUtil.hasString(attrName)) {
            return null;
        }

        NamedNodeMap attrNodes = node.getAttributes();
        int attrCount = null == attrNodes ? 0 : attrNodes.getLength();

        for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
            Node currentNode = attrNodes.item(attrIndex);

            if (currentNode.getNodeName().equalsIgnoreCase(attrName)) {
                return currentNode.getNodeValue();
            }
        }

        return null;
    }

    /**
     * @param node
     *            the node containing the attribute you want the value of
     * @param attrName
     *            the name of the attribute you want the value of
     * @return the value of the attribute, or "" if the node did not contain the given attribute
     */
    public static String getAttributeValue_NonNull(Node node, String attrName) {
        String attrValue = getAttributeValue(node, attrName);

        if (null == attrValue) {
            attrValue = "";
        }

        return attrValue;
    }

    /** Searches a Node element and all of its decendants for an element with a specified tagname
     * 
     * @param document
     *            the node which contains the element you are looking for
     * @param tagName
     *            the tag name of the element you are looking for
     * 
     */
    public static Element getChildElementByTagName(Document document, String tagName) {
        // The whole document is searched, the root element included, and the first match in
        // document order is returned.
        Element returnElement = null;
        NodeList tempList = document.getElementsByTagName(tagName);
        if (tempList.getLength() > 0) {
            returnElement = (Element) tempList.item(0);
        }
        return returnElement;
    }

    /** Searches a Node element and all of its decendants for an element with a specified tagname
     * 
     * @param element
     *            the node which contains the element you are looking for
     * @param tagName
     *            the tag name of the element you are looking for
     * 
     */

    public static Element getChildElementByTagName(Element element, String tagName) {
        Element returnElement = null;
        // As with the Document form, any depth below element counts, not only direct children, and
        // element itself is never returned.
        NodeList tempList = element.getElementsByTagName(tagName);
        if (tempList.getLength() > 0) {
            returnElement = (Element) tempList.item(0);
        }
        return returnElement;
    }

    /**
     * Looks only at direct children. The child name and the attribute value are compared ignoring
     * case, and the attribute name is matched the same way through getAttributeValue. A null
     * attrValue never matches, and parentNode must be non-null.
     */
    public static Node getChildNodeWithAttr(Node parentNode, String childNodeName, String attrName, String attrValue) {
        NodeList childNodeList = parentNode.getChildNodes();
        int nodeCount = childNodeList.getLength();
        for (int currentNodeIndex = 0; currentNodeIndex < nodeCount; currentNodeIndex++) {
            Node currentNode = childNodeList.item(currentNodeIndex);
            String currentNodeName = currentNode.getNodeName();
            if (currentNodeName.equalsIgnoreCase(childNodeName)) {
                String currentAttrValue = getAttributeValue(currentNode, attrName);
                if (null != currentAttrValue && currentAttrValue.equalsIgnoreCase(attrValue)) {
                    return currentNode;
                }
            }
        }

        return null;
    }

    public static byte[] getEncodedBytes(String s) {
        // Encodes as UTF-8; see the two-argument form.
        return getEncodedBytes(s, "UTF-8");
    }

    /**
     * A string failing CommonUtil.hasString yields a zero-length array, not null. An encoding
     * failing hasString falls back to the platform default charset. An unknown charset name is
     * logged and also gives zero bytes, so callers always get an array.
     */
    public static byte[] getEncodedBytes(String s, String encoding) {
        if (!CommonUtil.hasString(s)) {
            return new byte[0];
        }

        byte[] encodedBytes = null;

        try {
            if (CommonUtil.hasString(encoding)) {
                encodedBytes = s.getBytes(encoding);
            } else {
                encodedBytes = s.getBytes();
            }
        } catch (UnsupportedEncodingException e) {
            CommonUtil.debugStackTrace(e);
            encodedBytes = new byte[0];
        }

        return encodedBytes;
    }

    /**
     * Decodes as UTF-8, the same default that writeXMLDocument writes with, so the two round-trip.
     */
    public static String getEncodedString(ByteArrayOutputStream bos) {
        return getEncodedString(bos, "UTF-8");
    }

    /**
     * bos must be non-null. An encoding failing CommonUtil.hasString uses the platform default,
     * and an unknown one is logged and yields "" instead of throwing.
     */
    public static String getEncodedString(ByteArrayOutputStream bos, String encoding) {
        String s = null;

        try {
            if (CommonUtil.hasString(encoding)) {
                s = bos.toString(encoding);
            } else {
                s = bos.toString();
            }
        } catch (UnsupportedEncodingException e) {
            CommonUtil.debugStackTrace(e);
            s = "";
        }

        return s;
    }

    /**
     * Returns the first direct child, in document order, whose name equals any entry ignoring
     * case; the order of the names does not matter. Example: with children <b/><a/> and names
     * {"a","b"}, the result is <b/>. No '*' wildcard is applied here, unlike getAllChildrenOfType.
     */
    public static Node getFirstChildOfType(Node parentNode, String[] NodeNames) {
        if (null == parentNode) {
            return null;
        }

        int nameCount = null == NodeNames ? 0 : NodeNames.length;
        if (0 == nameCount) {
            return null;
        }

        NodeList nodes = parentNode.getChildNodes();
        int nodeCount = nodes.getLength();

        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
            Node currentNode = nodes.item(nodeIndex);
            String currentNodeName = currentNode.getNodeName();

            for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
                if (currentNodeName.equalsIgnoreCase(NodeNames[nameIndex])) {
                    return currentNode;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the single name in an array, so a null name reaches the array form as one null entry,
     * which matches nothing.
     */
    public static Node getFirstChildOfType(Node parentNode, String NodeName) {
        String[] NodeNames = { NodeName };
        return getFirstChildOfType(parentNode, NodeNames);
    }

    /**
     * Creates a child only when the lookup misses. The new element takes the first name in the
     * array, is appended after the existing children, and comes from parentNode's owner document.
     * So parentNode must be non-null and not itself a Document, whose owner document is null.
     */
    public static Node getFirstChildOfType(Node parentNode, String[] NodeNames, boolean create) {
        Node childNode = getFirstChildOfType(parentNode, NodeNames);

        if ((null == childNode) && create) {
            if ((null == NodeNames) || (0 == NodeNames.length)) {
                return null;
            }

            Document doc = parentNode.getOwnerDocument();

            childNode = doc.createElement(NodeNames[0]);
            parentNode.appendChild(childNode);
        }

        return childNode;
    }

    public static Node getFirstChildOfType(Node parentNode, String NodeName, boolean create) {
        String[] NodeNames = { NodeName };
        return getFirstChildOfType(parentNode, NodeNames, create);
    }

    /**
     * Skips text, comment and other non-element children; returns null for a null node or when no
     * child is an element.
     */
    public static Node getFirstElementChild(Node node) {
        Node currentNode = null;

        if (null != node) {
            currentNode = node.getFirstChild();
            while ((null != currentNode) && !(currentNode instanceof Element)) {
                currentNode = currentNode.getNextSibling();
            }
        }

        return currentNode;
    }

    /**
     * Moves forward from node to the first later sibling whose name equals targetName ignoring
     * case, or null if there is none; node itself is never returned. A null targetName never
     * matches, so the walk runs to the end and returns null.
     */
    public static Node getNextNamedSibling(Node node, String targetName) {
        if (null == node) {
            return null;
        }

        do {
            node = node.getNextSibling();
            if (null == node) {
                return null;
            }
        } while (!node.getNodeName().equalsIgnoreCase(targetName));

        return node;
    }

    /**
     * Reads the description attribute, matched ignoring case, and turns a value failing
     * CommonUtil.hasString into "".
     */
    public static String getNodeDescription(Node node) {
        String description = getAttributeValue(node, XML_DESCRIPTION);
        if (!CommonUtil.hasString(description)) {
            description = "";
        }
        return description;
    }

    /**
     * Reads the first text or CDATA child of the first <description> child; a missing element or
     * text node gives "". Only that first text child is read, so text split around a comment
     * yields only its first part.
     */
    public static String getNodeDescription_Child(Node node) {
        String description = null;
        Node descriptionNode = getFirstChildOfType(node, XML_DESCRIPTION);
        if (null != descriptionNode) {
            description = getTextNodeChild_Value(descriptionNode);
        }
        return null == description ? "" : description;
    }

    /**
     * Counts position only among siblings sharing targetNode's name, compared ignoring case.
     * Example: with children <a/><b/><A/> and the last as target, the result is 1, since <b/> is
     * not counted. Returns -1 for null arguments or when targetNode is not a child of parentNode.
     */
    public static int getNodeIndexByName(Node parentNode, Node targetNode) {
        if ((null == targetNode) || (null == parentNode)) {
            return -1;
        }

        String targetName = targetNode.getNodeName();
        NodeList nodes = parentNode.getChildNodes();
        int nodeCount = nodes.getLength();
        int indexThisName = 0;

        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
            Node currentNode = nodes.item(nodeIndex);

            if (currentNode.getNodeName().equalsIgnoreCase(targetName)) {
                if (targetNode == currentNode) {
                    return indexThisName;
                }

                indexThisName++;
            }
        }

        return -1;
    }

    /**
     * Unlike most lookups here, the root name check is case-sensitive. A name failing
     * CommonUtil.hasString skips the check and returns the root as is; a mismatch returns null.
     */
    public static Element getRootElement(Document doc, String elemName) {
        if (null == doc) {
            return null;
        }

        Element elem = doc.getDocumentElement();
        if (null == elem) {
            return null;
        }

        if (!CommonUtil.hasString(elemName)) {
            return elem;
        }

        if (!elem.getNodeName().equals(elemName)) {
            elem = null;
        }

        return elem;
    }

    public static Element getRootElement(Document doc) {
        return getRootElement(doc, null);
    }

    /**
     * Returns the first child that is a text or CDATA node, skipping any elements or comments
     * before it; node must be non-null.
     */
    public static Node getTextNodeChild(Node node) {
        NodeList nodes = node.getChildNodes();
        int nodeCount = nodes.getLength();

        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
            Node currentNode = nodes.item(nodeIndex);
            if (null == currentNode) {
                continue;
            }

            switch (currentNode.getNodeType()) {
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
                return currentNode;

            default:
                /* ignore */
                break;
            }
        }

        return null;
    }

    /**
     * Null when there is no text or CDATA child; an empty text node gives "" instead.
     */
    public static String getTextNodeChild_Value(Node node) {
        Node textNode = getTextNodeChild(node);
        return null == textNode ? null : textNode.getNodeValue();
    }

    public static String getTextNodeChild_Value_NonNull(Node node) {
        String value = getTextNodeChild_Value(node);
        return null == value ? "" : value;
    }

    /**
     * Backward counterpart of getNextNamedSibling, with the same case-insensitive match, returning
     * null on running off the first sibling.
     */
    public static Node getPreviousNamedSibling(Node node, String targetName) {
        if (null == node) {
            return null;
        }

        do {
            node = node.getPreviousSibling();

            if (null == node) {
                return null;
            }
        } while (!node.getNodeName().equalsIgnoreCase(targetName));

        return node;
    }

    /**
     * Returns the id inside a marker of the form "xlfid(id)text", or null. The text must be at
     * least 8 characters (tag length 5 plus 3): "xlfid(ab)" gives "ab", and "xlfid(a)" gives "a".
     * The prefix match is case-sensitive, and the id ends at the first ')', so it cannot contain
     * one. "xlfid()x" gives an empty string, not null.
     */
    public static String getXLFID(String text) {
        final int lenTotal = null == text ? 0 : text.length();
        final int lenTag = XML_XLFID.length();
        if (lenTotal < (lenTag + 3)) {
            return null;
        }

        if (!text.substring(0, lenTag).equals(XML_XLFID)) {
            return null;
        }

        int idx = text.indexOf(')', lenTag);
        if (('(' != text.charAt(lenTag)) || (0 > idx)) {
            return null;
        }

        // The id spans from just after '(' to just before the first ')'. Whatever follows that ')'
        // is dropped here, while getXLFInfo keeps it.
        return text.substring(lenTag + 1, idx);
    }

    /**
     * Parses the same marker as getXLFID but also keeps the text after ')'. Example:
     * "xlfid(greet)Hello" gives id "greet" and value "Hello". "xlfid(greet)" gives an empty value,
     * so an XLFInfo is still built but is not complete.
     */
    public static XLFInfo getXLFInfo(String text) {
        final int lenTotal = null == text ? 0 : text.length();
        final int lenTag = XML_XLFID.length();
        if (lenTotal < (lenTag + 3)) {
            return null;
        }

        if (!text.substring(0, lenTag).equals(XML_XLFID)) {
            return null;
        }

        int idx = text.indexOf(')', lenTag);
        if (('(' != text.charAt(lenTag)) || (0 > idx)) {
            return null;
        }

        return new XLFInfo(text.substring(lenTag + 1, idx), text.substring(idx + 1));
    }

    /**
     * insertBefore needs a reference child, so a node with no children falls back to appendChild.
     */
    public static void insertAsFirstChild(Node node, Node newChild) {
        NodeList children = node.getChildNodes();
        int count = null == children ? 0 : children.getLength();
        if (0 == count) {
            node.appendChild(newChild);
        } else {
            node.insertBefore(newChild, children.item(0));
        }
    }

    /**
     * No locale is passed, so only the main file is parsed and no localization runs.
     */
    public static XMLParseResults loadXMLFromFile(String rootPath, String fileName) throws FileNotFoundException, IOException {
        return loadXMLFromFile(rootPath, fileName, null);
    }

    /**
     * I/O errors on the main file propagate to the caller, while errors on locale files are caught
     * and turned into error results. Example: "config.xml" with locale "de" tries "config_de.xlf",
     * then "config_en.xlf" if that did not parse; with locale "en" no fallback is tried. The main
     * document is localized in place, and the same results object is returned.
     */
    public static XMLParseResults loadXMLFromFile(String rootPath, String fileName, String locale) throws FileNotFoundException, IOException {
        boolean localization = CommonUtil.hasString(locale);
        XMLParseResults mainResults = loadXMLFromFile_Impl(rootPath, fileName);
        // A failed main parse, or no locale, returns the main results untouched.
        if ((null == mainResults.m_xmlDocument) || !localization) {
            return mainResults;
        }

        // Load matching XLIFF document.
        int i = fileName.lastIndexOf('.');
        // Only the last extension is stripped, so "a.b.xml" becomes "a.b"; a name without a dot is
        // used whole.
        if (0 <= i) {
            fileName = fileName.substring(0, i);
        }
        String localeFileName = new StringBuffer().append(fileName).append("_").append(locale).append(".xlf").toString();
        XMLParseResults results;

        try {
            results = loadXMLFromFile_Impl(rootPath, localeFileName);
        } catch (Throwable exc) {
            results = new XMLParseResults(exc.toString());
        }

        // The en file is tried only after a locale other than "en" failed to parse. If no file
        // parses, results holds no document, and localizeXMLWithXLIFF falls back to the texts
        // carried in the main document's own markers.
        if ((null == results.m_xmlDocument) && !locale.equals("en")) {
            // This is not for English, so try the "en" localization.
            localeFileName = new StringBuffer().append(fileName).append("_en.xlf").toString();
            try {
                results = loadXMLFromFile_Impl(rootPath, localeFileName);
            } catch (Throwable exc) {
                results = new XMLParseResults(exc.toString());
            }
        }

        // Now localize the main document with the results.
        localizeXMLWithXLIFF(mainResults.m_xmlDocument, results.m_xmlDocument);

        return mainResults;
    }

    /**
     * Builds the list of id and text pairs, then rewrites xmlDoc in place. The XLIFF must be
     * rooted at an element named exactly "xliff". Anything else, including a null document, makes
     * the pairs come from the main document's own markers, so "xlfid(t1)Title" simply becomes
     * "Title". xmlDoc must be non-null and have a root element.
     */
    public static void localizeXMLWithXLIFF(Document xmlDoc, Document xlfDoc) {
        ArrayList xlfInfos = new ArrayList();

        // If the provided xliff document is truly an xliff document, then use it;
        // otherwise build the xliff document in memory from the provided xml document.
        Element elemXliff = getRootElement(xlfDoc, XML_XLIFF);
        if (null == elemXliff) {
            // Build the xliff document structure.
            Element elemInternalXliff = buildInternalXliffDocument();

            buildXliffFromXML(elemInternalXliff, getRootElement(xmlDoc));
            // buildInternalXliffDocument returns the body element, so the xliff root is reached
            // again through its owner document.
            elemXliff = getRootElement(elemInternalXliff.getOwnerDocument(), XML_XLIFF);
        }

        if (null != elemXliff) {
            // Collect the XLFINFO objects from the given XLIFF document.
            // First look for trans-unit nodes so we can get the id attribute.
            NodeList xliffNodes = elemXliff.getChildNodes();
            int nodeCount = null == xliffNodes ? 0 : xliffNodes.getLength();

            for (int i = 0; i < nodeCount; i++) {
                Node elemChild = xliffNodes.item(i);

                if (elemChild.getNodeName().equals(XML_FILE)) {
                    // Get the body.
                    elemChild = getFirstChildOfType(elemChild, XML_BODY);

                    if (null != elemChild) {
                        // Look at all of the children, which should all be trans-unit nodes.
                        NodeList bodyNodes = elemChild.getChildNodes();
                        int bodyCount = null == bodyNodes ? 0 : bodyNodes.getLength();

                        for (int j = 0; j < bodyCount; j++) {
                            elemChild = bodyNodes.item(j);

                            if (elemChild.getNodeName().equals(XML_TRANS_UNIT)) {
                                // Found a trans-unit node, get the id.
                                String id = getAttributeValue(elemChild, XML_ID);
                                // A trans-unit needs a non-empty id and a non-empty first text
                                // child in its first <source>; other trans-units are skipped.
                                // Duplicate ids are all kept, and lookupXLFID later uses the first
                                // one.
                                if (CommonUtil.hasString(id)) {
                                    // Get the source so we have the translation.
                                    Node srcNode = getFirstChildOfType(elemChild, XML_SOURCE);
                                    if (null != srcNode) {
                                        // Get the actual text value of the source node.
                                        String text = getTextNodeChild_Value(srcNode);
                                        if (CommonUtil.hasString(text)) {
                                            XLFInfo xlfInfo = new XLFInfo(id, text);
                                            xlfInfos.add(xlfInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Now recursively localize the provided XML document, starting at the root.
        localizeXMLWithXLIFF_Impl(xmlDoc, getRootElement(xmlDoc), (XLFInfo[]) xlfInfos.toArray(new XLFInfo[0]));
    }

    /**
     * Encodes the string as UTF-8 first, so an empty string reaches the parser as zero bytes. Any
     * throwable is logged and reported as the error message.
     */
    public static XMLParseResults parseXMLDocument(String xml) {
        try {
            return parseXMLDocument(getEncodedBytes(xml));
        } catch (Throwable exc) {
            CommonUtil.debugStackTrace(exc);
            return new XMLParseResults(exc.toString());
        }
    }

    /**
     * Convenience method for parsing an XML document.
     * <p>
     * 
     * @param bytes
     *            The bytes of the XML document to be parsed.
     */
    public static XMLParseResults parseXMLDocument(byte[] bytes) {
        // The return in the finally block supersedes the returns above, so the result is a
        // document on clean success and otherwise the error text.
        Document doc = null;
        String errorMsg = null;
        try {
            XMLParser parser = XMLParserFactory.newParser();
            doc = parser.parse(new ByteArrayInputStream(bytes));
            // Parser errors discard the document even if one was built, and each message gets its
            // own line: messages "a" and "b" become "a\nb\n".
            if (parser.anyErrors()) {
                doc = null;
                Vector errorMsgs = parser.getErrorMsgs();
                errorMsg = new String();
                for (int i = 0; i < errorMsgs.size(); i++) {
                    errorMsg += (String) errorMsgs.elementAt(i) + "\n";
                }
                return new XMLParseResults(errorMsg);
            }
            Element element = doc.getDocumentElement();
            if (null != element) {
                // Stripping happens before the result is returned, so lookups such as
                // getFirstElementChild and getTextNodeChild see the tree after
                // DOMUtil.stripWhitespace has run.
                DOMUtil.stripWhitespace(element);
            }
        } catch (Throwable exc) {
            CommonUtil.debugStackTrace(exc);
            doc = null;
            // A parser message that was already built wins over the exception text.
            if (!CommonUtil.hasString(errorMsg)) {
                errorMsg = exc.toString();
            }
        } finally {
            if (null != doc) {
                return new XMLParseResults(doc);
            } else {
                return new XMLParseResults(errorMsg);
            }
        }
    }

    /**
     * Removes only the first attribute whose name matches ignoring case, using its real name;
     * returning right away avoids walking a map that has just shrunk. node must be an element,
     * since other node types have no attribute map.
     */
    public static void removeAttribute(Node node, String attrName) {
        if ((null == node) || !CommonUtil.hasString(attrName)) {
            return;
        }

        NamedNodeMap attrNodes = node.getAttributes();
        int attrCount = attrNodes.getLength();

        for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
            Node currentNode = attrNodes.item(attrIndex);

            if (currentNode.getNodeName().equalsIgnoreCase(attrName)) {
                attrNodes.removeNamedItem(currentNode.getNodeName());
                return;
            }
        }
    }

    /**
     * Removes every child, of any node type.
     */
    public static void removeChildNodes(Node parentNode) {
        removeChildNodes(parentNode, (String) null);
    }

    public static void removeChildNodes(Node parentNode, String nodeName) {
        NodeList children = parentNode.getChildNodes();

        // Walks backward because the child NodeList is live: removing index i leaves the indexes
        // below i unchanged, whereas a forward walk would skip the child that slides into the
        // removed slot.
        for (int i = children.getLength() - 1; 0 <= i; i--) {
            Node childNode = children.item(i);

            // A name failing CommonUtil.hasString matches every child; otherwise names are
            // compared ignoring case.
            if (!CommonUtil.hasString(nodeName) || childNode.getNodeName().equalsIgnoreCase(nodeName)) {
                parentNode.removeChild(childNode);
            }
        }
    }

    /**
     * Makes one full pass per name, so a name failing CommonUtil.hasString anywhere in the array
     * clears every child.
     */
    public static void removeChildNodes(Node parentNode, String[] nodeNames) {
        int count = null == nodeNames ? 0 : nodeNames.length;

        for (int i = 0; i < count; i++) {
            removeChildNodes(parentNode, nodeNames[i]);
        }
    }

    /**
     * Each non-null entry must currently be a child of parentNode, or removeChild raises a
     * DOMException; null entries are skipped.
     */
    public static void removeChildNodes(Node parentNode, Node[] nodes) {
        int count = null == nodes ? 0 : nodes.length;

        for (int i = 0; i < count; i++) {
            Node node = nodes[i];
            if (null != node) {
                parentNode.removeChild(node);
            }
        }
    }

    /**
     * Writes the XML declaration; see the three-argument form.
     */
    public static String serializeXMLDocument(Document doc, boolean indentOutput) {
        return serializeXMLDocument(doc, indentOutput, true);
    }

    /**
     * Never returns null: any exception from writing or decoding is absorbed, and finally turns a
     * missing result into "", so an empty string also stands for failure.
     */
    public static String serializeXMLDocument(Document doc, boolean indentOutput, boolean writeXMLDecl) {
        String xml = null;

        try {
            ByteArrayOutputStream bos = writeXMLDocument(doc, indentOutput, writeXMLDecl);
            xml = getEncodedString(bos);
        } catch (Exception e) {
        } finally {
            if (xml == null)
                xml = "";
        }

        return xml;
    }

    /**
     * Ignores null and non-element nodes without error before delegating.
     */
    public static void setRemoveAttribute(Node node, String attrName, String attrValue) {
        if ((null == node) || !(node instanceof Element)) {
            return;
        }

        setRemoveAttribute((Element) node, attrName, attrValue);
    }

    /**
     * A value passing CommonUtil.hasString sets the attribute under attrName as given. Any other
     * value removes the first attribute matching attrName ignoring case, so an empty value is
     * never stored.
     */
    public static void setRemoveAttribute(Element element, String attrName, String attrValue) {
        if ((null == element) || !CommonUtil.hasString(attrName)) {
            return;
        }

        if (CommonUtil.hasString(attrValue)) {
            element.setAttribute(attrName, attrValue);
        } else {
            removeAttribute(element, attrName);
        }
    }

    /**
     * A non-empty description replaces the text of an existing <description> child or creates one
     * as the first child; an empty one removes the element. doc must own node, since the new nodes
     * are created from it.
     */
    public static void updateDescriptionChild(Document doc, Node node, String description) {
        Node descriptionNode = getFirstChildOfType(node, XML_DESCRIPTION);

        if (CommonUtil.hasString(description)) {
            if (null == descriptionNode) {
                descriptionNode = doc.createElement(XML_DESCRIPTION);
                insertAsFirstChild(node, descriptionNode);
            } else {
                // The existing element is emptied before one new text node is appended, so any
                // earlier text or markup inside it is dropped.
                removeChildNodes(descriptionNode);
            }

            descriptionNode.appendChild(doc.createTextNode(description));
        } else {
            // No description.
            if (null != descriptionNode) {
                node.removeChild(descriptionNode);
            }
        }
    }

    /** Takes a node object and writes it to an OutputStream.
     * 
     * @param node
     *            the node object which you would like to write out
     * @return the ByteArrayOutputStream holding the XML
     */
    public static ByteArrayOutputStream writeXMLDocument(Node node) {
        // Indented, with the XML declaration, in UTF-8.
        return writeXMLDocument(node, true, true, "UTF-8");
    }

    public static ByteArrayOutputStream writeXMLDocument(Node node, boolean indentOutput) {
        return writeXMLDocument(node, indentOutput, true, "UTF-8");
    }

    public static ByteArrayOutputStream writeXMLDocument(Node node, boolean indentOutput, boolean writeXMLDecl) {
        return writeXMLDocument(node, indentOutput, writeXMLDecl, "UTF-8");
    }

    public static ByteArrayOutputStream writeXMLDocument(Node node, boolean indentOutput, String encoding) {
        return writeXMLDocument(node, indentOutput, true, encoding);
    }

    /**
     * Returns null when DOMWriter throws an IOException, after logging it, so callers must allow
     * for a null stream. The encoding is passed to the constructor and set again, along with the
     * declaration and indent flags, before write is called.
     */
    public static ByteArrayOutputStream writeXMLDocument(Node node, boolean indentOutput, boolean writeXMLDecl, String encoding) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DOMWriter writer;
        try {
            writer = new DOMWriter(node, bos, encoding);
            writer.setWriteDeclaration(writeXMLDecl);
            writer.setIndent(indentOutput);
            writer.setEncoding(encoding);
            writer.write();
        } catch (IOException e) {
            CommonUtil.debugStackTrace(e);
            bos = null;
        }
        return bos;
    }

    /**
     * Adds one trans-unit with a source text child to the body. Incomplete info is skipped, and so
     * is any id already present, compared ignoring case, so the first marker seen for an id
     * decides its text. Example: markers "xlfid(t1)A" then "xlfid(T1)B" keep only A.
     */
    private static void addXLFInfoToXlfBody(Element elemXlfBody, XLFInfo xlfInfo) {
        if ((null == elemXlfBody) || (null == xlfInfo) || !xlfInfo.m_complete) {
            return;
        }

        // Skip IDs that are already present in the body.
        NodeList children = elemXlfBody.getChildNodes();
        int count = null == children ? 0 : children.getLength();

        for (int i = 0; i < count; i++) {
            Node child = children.item(i);

            if (child.getNodeName().equals(XML_TRANS_UNIT)) {
                String id = getAttributeValue_NonNull(child, XML_ID);

                if (id.equalsIgnoreCase(xlfInfo.m_xlfid)) {
                    return;
                }
            }
        }

        Document doc = elemXlfBody.getOwnerDocument();
        Element elemTU = doc.createElement(XML_TRANS_UNIT);
        elemTU.setAttribute(XML_ID, xlfInfo.m_xlfid);
        elemXlfBody.appendChild(elemTU);

        Element elemSrc = doc.createElement(XML_SOURCE);
        elemTU.appendChild(elemSrc);

        Text text = doc.createTextNode(xlfInfo.m_xlfValue);
        elemSrc.appendChild(text);
    }

    /**
     * Creates an xliff root with version 1.0 holding one file with an empty header and a body. It
     * returns the body element, because that is where addXLFInfoToXlfBody appends trans-units.
     */
    private static Element buildInternalXliffDocument() {
        Document doc = DocumentFactory.newDocument();
        Element elemXliff = doc.createElement(XML_XLIFF);
        elemXliff.setAttribute(XML_VERSION, "1.0");
        doc.appendChild(elemXliff);

        Element elemFile = doc.createElement(XML_FILE);
        elemXliff.appendChild(elemFile);

        Element elemHeader = doc.createElement(XML_HEADER_NAME);
        elemFile.appendChild(elemHeader);

        Element elemBody = doc.createElement(XML_BODY);
        elemFile.appendChild(elemBody);

        return elemBody;
    }

    /**
     * Walks the tree depth-first, attributes before children. Each complete marker in an attribute
     * value or in a text or CDATA child becomes a trans-unit, and comments and other node types
     * are ignored. parentNode must be non-null.
     */
    private static void buildXliffFromXML(Element elemXlfBody, Node parentNode) {
        // Check attributes.
        NamedNodeMap attrNodes = parentNode.getAttributes();
        int attrCount = null == attrNodes ? 0 : attrNodes.getLength();

        for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
            Attr attr = (Attr) attrNodes.item(attrIndex);
            XLFInfo xlfInfo = getXLFInfo(attr.getValue());
            if ((null != xlfInfo) && xlfInfo.m_complete) {
                addXLFInfoToXlfBody(elemXlfBody, xlfInfo);
            }
        }

        // Now handle children recursively.
        NodeList childNodes = parentNode.getChildNodes();
        int childCount = childNodes.getLength();

        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Node childNode = childNodes.item(childIndex);
            XLFInfo xlfInfo;
            switch (childNode.getNodeType()) {
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
                // Get the info - if any - and add it into the XLIFF body.
                xlfInfo = getXLFInfo(childNode.getNodeValue());
                if ((null != xlfInfo) && xlfInfo.m_complete) {
                    addXLFInfoToXlfBody(elemXlfBody, xlfInfo);
                }
                break;

            case Node.ELEMENT_NODE:
                // Recursively call this method to handle correct child path.
                buildXliffFromXML(elemXlfBody, childNode);
                break;

            default:
                // Not interested in these nodes.
                break;
            }
        }
    }

    /**
     * Joins rootPath and fileName with the platform separator when rootPath passes
     * CommonUtil.hasString, reads the whole file into memory and parses it. A missing file throws
     * FileNotFoundException from the FileInputStream constructor.
     */
    private static XMLParseResults loadXMLFromFile_Impl(String rootPath, String fileName) throws FileNotFoundException, IOException {
        String fullFileName;
        if (CommonUtil.hasString(rootPath)) {
            fullFileName = new StringBuffer().append(rootPath).append(File.separator).append(fileName).toString();
        } else {
            fullFileName = fileName;
        }

        byte[] bytes = null;

        File file = new File(fullFileName);
        FileInputStream fis = new FileInputStream(file);
        if (null != fis) {
            Vector blocks = new Vector();
            BufferedInputStream bis = new BufferedInputStream(fis);
            int len;
            byte[] block = new byte[XML_STREAM_BLOCK_SIZE];

            // Reads in blocks of XML_STREAM_BLOCK_SIZE until a read returns fewer bytes than a
            // full block, and copies each positive read to its exact length. Example: a 65536-byte
            // file fills two blocks; the third read returns -1, which ends the loop without adding
            // a block.
            for (len = block.length; len == block.length; ) {
                len = bis.read(block, 0, block.length);

                if (0 < len) {
                    blocks.addElement(CommonUtil.copyByteArray(block, len));
                }
            }

            fis.close();
            block = null;

            // A second pass concatenates the blocks, so the final array is allocated once at the
            // exact total size.
            int totalLen = 0;
            int blockCount = blocks.size();

            for (int i = 0; i < blockCount; i++) {
                block = (byte[]) blocks.elementAt(i);
                totalLen += block.length;
            }

            bytes = new byte[totalLen];
            int start = 0;

            for (int i = 0; i < blockCount; i++) {
                block = (byte[]) blocks.elementAt(i);
                len = block.length;

                System.arraycopy(block, 0, bytes, start, len);
                start += len;
            }
        }

        return parseXMLDocument(bytes);
    }

    /**
     * Rewrites markers in place, depth-first. Each attribute value or text or CDATA child that
     * starts with a marker is replaced by the looked-up text, and a CDATA section becomes a plain
     * text node. Elements recurse, and other node types are left alone.
     */
    private static void localizeXMLWithXLIFF_Impl(Document doc, Node parentNode, XLFInfo[] xlfInfos) {
        // Check attributes.
        NamedNodeMap attrNodes = parentNode.getAttributes();
        int attrCount = null == attrNodes ? 0 : attrNodes.getLength();

        for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
            Attr attr = (Attr) attrNodes.item(attrIndex);
            String xliffid = getXLFID(attr.getValue());
            if (null != xliffid) {
                // Found a node value we need to replace with the localized text.
                attr.setValue(lookupXLFID(doc, xliffid, xlfInfos));
            }
        }

        // Now handle children recursively.
        NodeList childNodes = parentNode.getChildNodes();
        int childCount = childNodes.getLength();

        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Node childNode = childNodes.item(childIndex);
            String xliffid;
            switch (childNode.getNodeType()) {
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
                // Determine if this is a localizable text value. If it is, then replace
                // the node with a node that contains the value from the XLF document
                // rather than from the xml document.
                xliffid = getXLFID(childNode.getNodeValue());
                if (null != xliffid) {
                    Node newNode = doc.createTextNode(lookupXLFID(doc, xliffid, xlfInfos));
                    // replaceChild leaves the child count unchanged, so the live childNodes list
                    // and childIndex stay aligned as the loop continues.
                    parentNode.replaceChild(newNode, childNode);
                }
                break;

            case Node.ELEMENT_NODE:
                // Recursively call this method to handle correct child path.
                localizeXMLWithXLIFF_Impl(doc, childNode, xlfInfos);
                break;

            default:
                // Not interested in these nodes.
                break;
            }
        }
    }

    /**
     * Returns the text of the first entry whose id equals xlfid, compared case-sensitively. On a
     * miss the result is the bare marker without its trailing text, so an unresolved
     * "xlfid(t9)Hello" shows as "xlfid(t9)". Only an empty or null list, not a miss, flags the
     * root with the missing-translation attribute.
     */
    private static String lookupXLFID(Document doc, String xlfid, XLFInfo[] xlfInfos) {
        if (CommonUtil.hasString(xlfid)) {
            int xlfInfoCount = null == xlfInfos ? 0 : xlfInfos.length;

            if (0 != xlfInfoCount) {
                for (int i = 0; i < xlfInfoCount; i++) {
                    XLFInfo xlfInfo = xlfInfos[i];

                    if (xlfInfo.m_xlfid.equals(xlfid)) {
                        return xlfInfo.m_xlfValue;
                    }
                }
            } else {
                // No translations are available, so mark the document as missing them.
                Element elemRoot = doc.getDocumentElement();
                elemRoot.setAttribute(XML_XLIFF_TRANSLATION_MISSING, XML_TRUE);
            }
        }

        return new StringBuffer().append(XML_XLFID).append('(').append(xlfid).append(')').toString();
    }

    /**
     * Overwrites the first text or CDATA child, or appends a new text node when there is none; any
     * other text children are kept.
     */
    public static void updateTextNode(Element element, String newValue) {
        Node textNode = getTextNodeChild(element);
        if (textNode == null) {
            Document doc = element.getOwnerDocument();
            Text text = doc.createTextNode(newValue);

            element.appendChild(text);
        } else {
            textNode.setNodeValue(newValue);
        }
    }

    /**
     * Indented, without an XML declaration.
     */
    public static String xmlDocumentToString(Document doc) {
        return serializeXMLDocument(doc, true, false);
    }

    /**
     * Copies the element into a fresh document first, because the serializer used here takes a
     * whole document; elem's own document is not changed.
     */
    public static String xmlElementToString(Element elem) {
        Document temp = DocumentFactory.newDocument();
        temp.appendChild(copyNode(temp, elem));
        return xmlDocumentToString(temp);
    }

    /**
     * Holds either a parsed document or an error message; callers such as loadXMLFromFile treat a
     * null m_xmlDocument as failure.
     */
    public static class XMLParseResults {
        public Document m_xmlDocument;
        public String m_errorMessage;

        public XMLParseResults(Document xmlDocument) {
            m_xmlDocument = xmlDocument;
            m_errorMessage = null;
        }

        public XMLParseResults(String errorMessage) {
            m_xmlDocument = null;
            m_errorMessage = errorMessage;
        }
    }

    /**
     * Pairs a marker id with the text that replaces its marker.
     */
    private static class XLFInfo {
        // If 'm_complete' is false then the fields of this object aren't usable.
        public boolean m_complete;
        public String m_xlfid;
        public String m_xlfValue;

        public XLFInfo(String xlfid, String xlfValue) {
            m_xlfid = xlfid;
            m_xlfValue = xlfValue;

            // Both parts must pass CommonUtil.hasString, so "xlfid(a)" parses to id "a" with an
            // empty text and is incomplete.
            m_complete = CommonUtil.hasString(m_xlfid) && CommonUtil.hasString(m_xlfValue);
        }
    }

    /**
     * Prefix shared by action element names such as do-for-each; with '*' appended it becomes a
     * prefix pattern for getAllChildrenOfType.
     */
    public static final String XML_ACTION_BASE = "do-";

    public static final String XML_ACTIONS = "actions";

    public static final String XML_ACTIVATION_INFO = "activation-info";

    public static final String XML_ARG_ACTIONS = "arg-actions";

    public static final String XML_ARG_ASSOCIATION = "arg-association";

    /**
     * Prefix shared by the arg- element names above and below; with '*' appended it becomes a
     * prefix pattern for getAllChildrenOfType.
     */
    public static final String XML_ARG_BASE = "arg-";

    public static final String XML_ARG_COMPONENT = "arg-component";

    public static final String XML_ARG_DN = "arg-dn";

    public static final String XML_ARG_MATCH_ATTR = "arg-match-attr";

    public static final String XML_ARG_NODE_SET = "arg-node-set";

    public static final String XML_ARG_OBJECT = "arg-object";

    public static final String XML_ARG_STRING = "arg-string";

    public static final String XML_ARG_VALUE = "arg-value";

    public static final String XML_ARGUMENTS = "arguments";

    public static final String XML_AND = "and";

    public static final String XML_APP_NAME = "app-name";

    public static final String XML_APPLICATION_SCHEMA = "application-schema";

    public static final String XML_ATTR_NAME = "attr-name";

    public static final String XML_ATTR_NAME_MAP = "attr-name-map";

    public static final String XML_ATTRIBUTE = "attribute";

    public static final String XML_ATTRIBUTES = "attributes";

    public static final String XML_AUTO = "auto";

    public static final String XML_AUTO_BASE = "Auto.";

    public static final String XML_BOGUS_XML = "bogus-xml";

    public static final String XML_BODY = "body";

    public static final String XML_BROWSE = "browse";

    public static final String XML_CAPABILITY = "capability";

    /**
     * Equals the DOM node name of every CDATA section node, so it can be compared with
     * getNodeName.
     */
    public static final String XML_CDATA_SECTION = "#cdata-section";

    public static final String XML_CHANGING_FROM = "changing-from";

    public static final String XML_CHANGING_TO = "changing-to";

    public static final String XML_CHILD = "child";

    public static final String XML_CHILDREN = "children";

    public static final String XML_CLASS_NAME = "class-name";

    public static final String XML_COLOR = "color";

    public static final String XML_COMMAND_ID = "command-id";

    public static final String XML_COMMAND_TRANSFORMATION_RULE = "command-transformation-rule";

    public static final String XML_COMMENT = "comment";

    public static final String XML_COMPONENT = "component";

    /**
     * Prefix for condition element names; it ends in a hyphen, so appending '*' gives a
     * getAllChildrenOfType pattern.
     */
    public static final String XML_CONDITION_BASE = "if-";

    public static final String XML_CONDITIONS = "conditions";

    public static final String XML_CONFIG_MANIFEST = "config-manifest";

    public static final String XML_CONFIGURATION_MANIFEST = "configuration-manifest";

    public static final String XML_CONFIGURATION_VALUES = "configuration-values";

    public static final String XML_CONJUNCTIONS = "conjunctions";

    public static final String XML_CONTEXT = "context";

    public static final String XML_CREATE = "create";

    public static final String XML_CREATE_RULE = "create-rule";

    public static final String XML_CREATE_RULES = "create-rules";

    public static final String XML_CURRENT_NODE = "current-node";

    public static final String XML_CURRENT_VALUE = "current-value";

    public static final String XML_DEBUG_DUMP = "debug-dump";

    public static final String XML_DEFAULT_VALUE = "default-value";

    public static final String XML_DEFINITION = "definition";

    public static final String XML_DEFINITIONS = "definitions";

    /**
     * Name used by the description helpers both as an attribute and as a child element.
     */
    public static final String XML_DESCRIPTION = "description";

    public static final String XML_DEST_DN_DELIMS = "dest-dn-delims";

    public static final String XML_DEST_DN_FORMAT = "dest-dn-format";

    public static final String XML_DEST_EXPRESSION = "dest-expression";

    public static final String XML_DEST_NAME = "dest-name";

    public static final String XML_DIRECT = "direct";

    public static final String XML_DIRECT_TO_EDIR = "direct.ToEDir";

    public static final String XML_DIRXML_AUTO_DRIVERDN = "dirxml.auto.driverdn";

    public static final String XML_DIRXML_AUTO_TREENAME = "dirxml.auto.treename";

    public static final String XML_DIRXML_COMMAND = "dirxml-command";

    public static final String XML_DIRXML_DRIVER_ID = "DirXML-DriverId";

    public static final String XML_DIRXML_RESPONSE = "dirxml-response";

    public static final String XML_DISABLED = "disabled";

    public static final String XML_DISPLAY = "display";

    public static final String XML_DISPLAY_NAME = "display-name";

    public static final String XML_DN = "dn";

    public static final String XML_DN_ENTRY = "dn-entry";

    public static final String XML_DN_FORMAT = "dn-format";

    public static final String XML_DO_FOR_EACH = "do-for-each";

    public static final String XML_DO_SEND_EMAIL = "do-send-email";

    public static final String XML_DO_SEND_EMAIL_FROM_TEMPLATE = "do-send-email-from-template";

    public static final String XML_DO_SET_LOCAL_VARIABLE = "do-set-local-variable";

    public static final String XML_DOT = "dot";

    /**
     * Size in bytes of each block that loadXMLFromFile_Impl reads and buffers.
     */
    public static final int XML_STREAM_BLOCK_SIZE = 32768; // 32K

    public static final String XML_DRIVER_CACHE_LIMIT = "driver-cache-limit";

    public static final String XML_DRIVER_CONFIGURATION = "driver-configuration";

    public static final String XML_DRIVER_FILTER = "driver-filter";

    public static final String XML_DRIVER_FILTER_XML = "driver-filter-xml";

    public static final String XML_DRIVER_ID = "driver-id";

    public static final String XML_DRIVER_IMAGE = "driver-image";

    public static final String XML_DRIVER_NAME = "driver-name";

    public static final String XML_DRIVER_PASSWORD = "driver-password";

    public static final String XML_DRIVER_PASSWORD_QUERY = "driver-password-query";

    public static final String XML_DRIVER_SET_CONFIGURATION = "driver-set-configuration";

    public static final String XML_DRIVER_SET_DN = "driver-set-dn";

    public static final String XML_DRIVER_START_OPTION = "driver-start-option";

    public static final String XML_DRIVER_VERSION = "driver-version";

    public static final String XML_DROPDOWN = "dropdown";

    public static final String XML_DS_OBJECT = "ds-object";

    public static final String XML_DS_OBJECT_CLASS = "ds-object-class";

    public static final String XML_DS_OBJECT_NAME = "ds-object-name";

    public static final String XML_DWIZ_AUTHENTICATION = "dwiz-authentication";

    public static final String XML_DWIZ_CONFIGURATION = "dwiz-configuration";

    public static final String XML_DWIZ_CREATION_RULE = "dwiz-creation-rule";

    public static final String XML_DWIZ_DRIVER = "dwiz-driver";

    public static final String XML_DWIZ_DRIVER_MODULE = "dwiz-driver-module";

    public static final String XML_DWIZ_DRIVER_PASSWORD = "dwiz-driver-password";

    public static final String XML_DWIZ_DRIVER_SET = "dwiz-driver-set";

    public static final String XML_DWIZ_MAPPING_RULE = "dwiz-mapping-rule";

    public static final String XML_DWIZ_PLACEMENT_RULE = "dwiz-placement-rule";

    public static final String XML_DWIZ_PUBLISHER = "dwiz-publisher";

    public static final String XML_DWIZ_SCHEMA_MAPPER = "dwiz-schema-mapper";

    public static final String XML_DWIZ_SERVER = "dwiz-server";

    public static final String XML_DWIZ_STARTUP_OPTION = "dwiz-startup-option";

    public static final String XML_DWIZ_SUBSCRIBER = "dwiz-subscriber";

    public static final String XML_END_TIME = "end-time";

    public static final String XML_ENTITLEMENT = "entitlement";

    public static final String XML_ENTITLEMENTS = "entitlements";

    public static final String XML_EQUAL = "equal";

    public static final String XML_EQUALS = "equals";

    public static final String XML_ERROR = "error";

    public static final String XML_EVENT_TRANSFORMATION_RULE = "event-transformation-rule";

    public static final String XML_EXISTING = "existing";

    public static final String XML_EXPAND = "expand";

    public static final String XML_EXPRESSION = "expression";

    public static final String XML_FALSE = "false";

    /**
     * Element name of an XLIFF file section, matched case-sensitively in localizeXMLWithXLIFF.
     */
    public static final String XML_FILE = "file";

    public static final String XML_FILENAME = "filename";

    public static final String XML_FIRST = "first";

    public static final String XML_FRED_REQUEST = "fred-request";

    public static final String XML_FRED_RESPONSE = "fred-response";

    public static final String XML_FROM_NDS = "fromNds";

    public static final String XML_GLOBAL_CONFIG_VALUES = "global-config-values";

    public static final String XML_GROUP = "group";

    /**
     * Empty element placed before the body in the internal XLIFF document.
     */
    public static final String XML_HEADER_NAME = "header";

    public static final String XML_HIGHLIGHT = "highlight";

    /**
     * Attribute carrying a trans-unit id; it is compared ignoring case when deduplicating and
     * case-sensitively in lookupXLFID.
     */
    public static final String XML_ID = "id";

    public static final String XML_IF = "if";

    public static final String XML_IMPORT = "import";

    public static final String XML_IN_CONTAINER = "in-container";

    public static final String XML_INCLUDE = "include";

    public static final String XML_IN_SUBTREE = "in-subtree";

    public static final String XML_INPUT_TRANSFORM = "input-transform";

    public static final String XML_IPA = "ipa";

    public static final String XML_JAVA_MODULE = "java-module";

    public static final String XML_LAST = "last";

    public static final String XML_LAST_LOG_TIME = "last-log-time";

    public static final String XML_LDAP = "ldap";

    public static final String XML_LEVEL = "level";

    public static final String XML_MANIFEST = "manifest";

    public static final String XML_MANUAL = "manual";

    public static final String XML_MAPPING_RULE = "mapping-rule";

    /**
     * Holds the same text as XML_ATTR_NAME_MAP, so the two constants compare equal.
     */
    public static final String XML_MAPPING_RULES = "attr-name-map";

    public static final String XML_MATCH = "match";

    public static final String XML_MATCH_PATH = "match-path";

    public static final String XML_MATCHING_RULE = "matching-rule";

    public static final String XML_MATCHING_RULES = "matching-rules";

    public static final String XML_MODE = "mode";

    public static final String XML_NAME = "name";

    public static final String XML_NAMED_PASSWORD = "named-password";

    public static final String XML_NAMED_PASSWORD_QUERY = "named-password-query";

    public static final String XML_NATIVE_MODULE = "native-module";

    public static final String XML_NDS_NAME = "nds-name";

    public static final String XML_NEW = "new";

    public static final String XML_NEXT_TRANSFORM = "next-transform";

    public static final String XML_NO = "no";

    public static final String XML_NODE_NAME = "node-name";

    public static final String XML_NODE_VAR = "node-var";

    /**
     * Prefix for negated names; it ends in a hyphen, so appending '*' gives a getAllChildrenOfType
     * pattern.
     */
    public static final String XML_NOT_BASE = "not-";

    public static final String XML_NOT_EQUALS = "not-equals";

    public static final String XML_NOT_MATCH = "not-match";

    public static final String XML_NOTIFICATION_DN = "notification-dn";

    public static final String XML_OLD_NAME = "name-old";

    public static final String XML_OP = "op";

    public static final String XML_OR = "or";

    public static final String XML_ORDER = "order";

    public static final String XML_OUTPUT_TRANSFORM = "output-transform";

    public static final String XML_PASSWORD = "password";

    public static final String XML_PART = "part";

    public static final String XML_PATH = "path";

    public static final String XML_PLACEMENT = "placement";

    public static final String XML_PLACEMENT_RULE = "placement-rule";

    public static final String XML_PLACEMENT_RULES = "placement-rules";

    public static final String XML_POLICY = "policy";

    public static final String XML_PORT = "port";

    /**
     * Equals the DOM node name of every text node, so it selects text children in the name-based
     * lookups.
     */
    public static final String XML_POUND_TEXT = "#text";

    public static final String XML_PREFIX = "prefix";

    public static final String XML_PRESERVE = "preserve";

    public static final String XML_PROMPT = "prompt";

    public static final String XML_PROMPT_MANDATORY = "prompt-mandatory";

    public static final String XML_PROMPT_REQUIRED = "prompt-required";

    public static final String XML_PROMPT_SIZE = "prompt-size";

    public static final String XML_PROMPT_TYPE = "prompt-type";

    public static final String XML_PUBLISHER = "publisher";

    public static final String XML_QUALIFIED_DOT = "qualified-dot";

    public static final String XML_QUALIFIED_SLASH = "qualified-slash";

    public static final String XML_REGEX = "regex";

    public static final String XML_REMOTE_CONTEXT = "remote-context";

    public static final String XML_REMOTE_PASSWORD = "remote-password";

    public static final String XML_REPLACE_WITH = "replace-with";

    public static final String XML_REQUEST_DATA = "request-data";

    public static final String XML_ROPE_IN = "rope-in";

    public static final String XML_ROPE_IN_MODE = "rope-in-mode";

    public static final String XML_ROPE_IN_VALUE = "rope-in-value";

    public static final String XML_RULE = "rule";

    public static final String XML_SCOPE = "scope";

    public static final String XML_SET_SECURITY = "set-security";

    public static final String XML_SERVER = "server";

    public static final String XML_SHIM_AUTH_ID = "shim-auth-id";

    public static final String XML_SHIM_AUTH_PASSWORD = "shim-auth-password";

    public static final String XML_SHIM_AUTH_PASSWORD_QUERY = "shim-auth-password-query";

    public static final String XML_SHIM_AUTH_SERVER = "shim-auth-server";

    public static final String XML_SHIM_CONFIG_INFO_XML = "shim-config-info-xml";

    public static final String XML_SLASH = "slash";

    /**
     * Child of a trans-unit whose first text child supplies the translated value.
     */
    public static final String XML_SOURCE = "source";

    public static final String XML_SRC_DN_DELIMS = "src-dn-delims";

    public static final String XML_SRC_DN_FORMAT = "src-dn-format";

    public static final String XML_SRC_EXPRESSION = "src-expression";

    public static final String XML_SRC_NAME = "src-name";

    public static final String XML_START_TIME = "start-time";

    public static final String XML_STATUS = "status";

    public static final String XML_STRING = "string";

    public static final String XML_STRUCTURED = "structured";

    public static final String XML_STYLESHEET = "stylesheet";

    public static final String XML_SUBSCRIBER = "subscriber";

    public static final String XML_TAG = "tag";

    public static final String XML_TARGET_DRIVER_SET_DN = "target-driver-set-dn";

    public static final String XML_TARGET_SERVER_DN = "target-server-dn";

    public static final String XML_TARGET_EXIT = "target-exit";

    public static final String XML_TARGET_TREE = "target-tree";

    public static final String XML_TEMPLATE_DN = "template-dn";

    public static final String XML_TEXT = "text";

    public static final String XML_TEXT_VAR = "text-var";

    public static final String XML_TIMESTAMP = "timestamp";

    /**
     * Prefix shared by the token- element names that follow; with '*' appended it becomes a prefix
     * pattern.
     */
    public static final String XML_TOKEN_BASE = "token-";

    public static final String XML_TOKEN_ESCAPE_FOR_DEST_DN = "token-escape-for-dest-dn";

    public static final String XML_TOKEN_ESCAPE_FOR_SRC_DN = "token-escape-for-src-dn";

    public static final String XML_TOKEN_LOCAL_VARIABLE = "token-local-variable";

    public static final String XML_TOKEN_LOWER_CASE = "token-lower-case";

    public static final String XML_TOKEN_REPLACE_ALL = "token-replace-all";

    public static final String XML_TOKEN_REPLACE_ONE = "token-replace-one";

    public static final String XML_TOKEN_SUBSTRING = "token-substring";

    public static final String XML_TOKEN_TEXT = "token-text";

    public static final String XML_TOKEN_UPPER_CASE = "token-upper-case";

    public static final String XML_TOKEN_XPATH = "token-xpath";

    public static final String XML_TOKENS = "tokens";

    /**
     * Element holding one id and source pair, matched case-sensitively when reading an XLIFF body.
     */
    public static final String XML_TRANS_UNIT = "trans-unit";

    public static final String XML_TREE_DN = "tree-dn";

    public static final String XML_TREE_NAME = "tree-name";

    /**
     * Value that lookupXLFID writes to the missing-translation attribute.
     */
    public static final String XML_TRUE = "true";

    public static final String XML_TYPE = "type";

    public static final String XML_UPDATE = "update";

    public static final String XML_USE_WHEN_MODE = "use-when-mode";

    public static final String XML_USE_WHEN_VALUE = "use-when-value";

    public static final String XML_USE_WHEN_VAR = "use-when-var";

    public static final String XML_VALUE = "value";

    public static final String XML_VAR_NAME = "var-name";

    public static final String XML_VARIABLE_DECL = "variable-decl";

    public static final String XML_VARIABLE_REF = "variable-ref";

    public static final String XML_VDT_TREE = "vdt-tree";

    /**
     * Attribute set to "1.0" on the internal xliff root.
     */
    public static final String XML_VERSION = "version";

    public static final String XML_VETO = "veto";

    public static final String XML_VOLUME = "volume";

    public static final String XML_WHEN = "when";

    public static final String XML_WRITE_BACK = "write-back";

    /**
     * Marker prefix matched case-sensitively at the start of attribute and text values;
     * lookupXLFID also rebuilds unresolved markers from it.
     */
    public static final String XML_XLFID = "xlfid";

    /**
     * Root element name that a real XLIFF document must carry, compared case-sensitively.
     */
    public static final String XML_XLIFF = "xliff";

    // NOT an actual XLIFF tag. Set as an attribute on the document root when XLIFF translations are missing.
    public static final String XML_XLIFF_TRANSLATION_MISSING = "xliff-translation-missing";

    /**
     * Reserved XML attribute that controls whitespace handling, written with its fixed xml prefix.
     */
    public static final String XML_XML_SPACE = "xml:space";

    /**
     * Prefix of a namespace declaration attribute; the declared prefix name follows it.
     */
    public static final String XML_XMLNS_BASE = "xmlns:";

    public static final String XML_XSL_LITERAL = "xsl-literal";

    public static final String XML_XSL_MODIFY = "xsl-modify";

    public static final String XML_YES = "yes";
}

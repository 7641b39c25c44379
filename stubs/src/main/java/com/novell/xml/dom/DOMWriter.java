// Stand-in for the identity engine's DOM writer: hands on to the JDK's XML transformer.
package com.novell.xml.dom;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class DOMWriter
{
	private Node m_node;
	private OutputStream m_out;
	private String m_encoding;
	private boolean m_declaration = true;
	private boolean m_indent;

	public DOMWriter(Node node, OutputStream out, String encoding)
	{
		m_node = node;
		m_out = out;
		m_encoding = encoding;
	}

	public void setWriteDeclaration(boolean write)
	{
		m_declaration = write;
	}

	public void setIndent(boolean indent)
	{
		m_indent = indent;
	}

	public void setEncoding(String encoding)
	{
		m_encoding = encoding;
	}

	public void write() throws IOException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, m_declaration ? "no" : "yes");
			t.setOutputProperty(OutputKeys.INDENT, m_indent ? "yes" : "no");
			if (m_encoding != null)
				t.setOutputProperty(OutputKeys.ENCODING, m_encoding);
			t.transform(new DOMSource(m_node), new StreamResult(m_out));
		}
		catch (Exception e)
		{
			throw new IOException(e.toString(), e);
		}
	}
}

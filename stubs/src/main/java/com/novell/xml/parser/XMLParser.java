// Stand-in for the identity engine's XML parser: hands on to the JDK's parser and keeps its error messages.
package com.novell.xml.parser;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class XMLParser
{
	private Vector m_errors = new Vector();

	/** Parses the stream; a document with errors gives null, and the messages are kept. */
	public Document parse(InputStream in)
	{
		m_errors.clear();
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new ErrorHandler()
			{
				public void warning(SAXParseException e)
				{
				}

				public void error(SAXParseException e)
				{
					m_errors.add(e.getMessage());
				}

				public void fatalError(SAXParseException e) throws SAXParseException
				{
					throw e;
				}
			});
			Document doc = b.parse(in);
			return m_errors.isEmpty() ? doc : null;
		}
		catch (Exception e)
		{
			m_errors.add(e.getMessage());
			return null;
		}
	}

	public boolean anyErrors()
	{
		return !m_errors.isEmpty();
	}

	public Vector getErrorMsgs()
	{
		return m_errors;
	}
}

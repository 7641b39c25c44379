// Stand-in for the identity engine's parser factory: makes a parser on the JDK's parser.
package com.novell.xml.parser;

public class XMLParserFactory
{
	public static XMLParser newParser()
	{
		return new XMLParser();
	}
}

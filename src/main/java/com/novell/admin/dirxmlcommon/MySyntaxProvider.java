/*
 * Adapts a SchemaDefinition to SyntaxProvider, answering an attribute name with the id of that
 * attribute's syntax from the schema.
 */
package com.novell.admin.dirxmlcommon;

import com.novell.admin.ns.SchemaDefinition;
import com.novell.nds.dirxml.engine.rules.util.SyntaxProvider;

public class MySyntaxProvider implements SyntaxProvider
{
	private SchemaDefinition m_schemaDef;

	public MySyntaxProvider(SchemaDefinition schemaDef)
	{
		m_schemaDef = schemaDef;
	}

	public int getSyntax(String attName)
	{
		int nSyntax = -1;
		// Any exception raised by the lookup chain is swallowed, so the caller gets -1 instead.
		try
		{
			nSyntax = m_schemaDef.getAttributeDefinition(attName).getSyntax().getId();
		}
		catch (Exception ignore)
		{
		}

		return nSyntax;
    }
}

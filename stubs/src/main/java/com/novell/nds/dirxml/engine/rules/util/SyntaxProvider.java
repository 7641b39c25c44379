// Stand-in for the identity engine's attribute syntax lookup interface.
package com.novell.nds.dirxml.engine.rules.util;

public interface SyntaxProvider
{
}

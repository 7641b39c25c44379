// Stand-in for the web console host's plug-in error: the plug-ins name it only in throws clauses.
package com.novell.emframe.dev;

public class PluginException extends Exception
{
}

// Stand-in for the web console host's plug-in context, the base of the contexts it hands to plug-ins.
package com.novell.emframe.dev;

public class PluginContext
{
}

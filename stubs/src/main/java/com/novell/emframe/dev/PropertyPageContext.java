// Stand-in for the web console host's context of a property page request.
package com.novell.emframe.dev;

public class PropertyPageContext extends TaskContext
{
}

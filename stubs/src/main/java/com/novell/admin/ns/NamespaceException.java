// Stand-in for the directory object API's checked error of that name.
package com.novell.admin.ns;

public class NamespaceException extends Exception
{
}

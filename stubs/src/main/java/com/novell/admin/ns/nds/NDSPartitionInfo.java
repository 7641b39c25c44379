// Stand-in for the directory object API's partition details; the callers only pass the object on.
package com.novell.admin.ns.nds;

public class NDSPartitionInfo
{
}

package com.novell.admin.sharedcontentv1;

/**
 * Twin of CommonException. Nothing reads the reason (1 no supervisor rights, 2 servers not up), so
 * it is not kept; no message is passed to Exception.
 */
public class SharedException extends Exception
{
public SharedException(int reason)
{
}
}

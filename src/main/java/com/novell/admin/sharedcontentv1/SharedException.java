package com.novell.admin.sharedcontentv1;

/**
 * Twin of CommonException. The constructor accepts any int; no message is passed to Exception.
 */
public class SharedException extends Exception
{
// Exception was thrown due to lack of super rights
public static final int SHARED_EXCEPTION_NO_SUPER_RIGHTS = 1;
// Exception was thrown due to servers not being up
public static final int SHARED_EXCEPTION_SERVERS_NOT_UP = 2;

private int m_reason;

public SharedException(int reason)
{
	m_reason = reason;
}

public int getReason()
{
	return m_reason;
}
}

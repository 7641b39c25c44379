package com.novell.admin.dirxmlcommon;

/**
 * The constructor accepts any int, not only the codes below. No message is passed to Exception, so
 * getMessage returns null.
 */
public class CommonException extends Exception
{
// Exception was thrown due to lack of super rights
public static final int COMMON_EXCEPTION_NO_SUPER_RIGHTS = 1;
// Exception was thrown due to servers not being up
public static final int COMMON_EXCEPTION_SERVERS_NOT_UP = 2;
// Exception was thrown due to the 'Password Policy' class not being in the schema
public static final int COMMON_EXCEPTION_PASSWORD_POLICY_CLASS_NOT_IN_SCHEMA = 3;
// Exception thrown because the 'Security' container does not exist in the tree
public static final int COMMON_EXCEPTION_SECURITY_CONTAINER_DOES_NOT_EXIST = 4;
// Exception thrown because unable to create the 'Policies' container
public static final int COMMON_EXCEPTION_CANT_CREATE_POLICIES_CONTAINER = 5;
// Exception thrown because unable to assign the password policy to the DirXMLDriverSet object
public static final int COMMON_EXCEPITON_CANT_ASSIGN_PWD_POLICY = 6;
// Exception thrown because unable to add the necessary trustee right for the representative
public static final int COMMON_EXCEPTION_CANT_ADD_TRUSTEE = 7;

private int m_reason;

public CommonException(int reason)
{
	m_reason = reason;
}

public int getReason()
{
	return m_reason;
}
}

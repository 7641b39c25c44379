package com.novell.admin.dirxmlcommon;

public class CommonDSObject
{
/** Name to display; falls back to the full name when none is given **/
private String m_displayName;

/** Name used internally when reading or writing **/
private String m_fullName;

/** Underlying object **/
private Object m_object;

public CommonDSObject(String displayName, String fullName, Object object)
{
	m_displayName = null == displayName ? fullName : displayName;
	m_fullName = fullName;
	m_object = object;
}

public String getDisplayName()
{
	return m_displayName;
}

public String getFullName()
{
	return m_fullName;
}

public Object getObject()
{
	return m_object;
}

/**
 * Returns the display name, which is null only when both displayName and fullName were null.
 */
public String toString()
{
	return m_displayName;
}
}

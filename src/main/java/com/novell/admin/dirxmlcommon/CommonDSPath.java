package com.novell.admin.dirxmlcommon;

/**
 * Class <code>CommonDSPath</code> holds a path type together with its volume and path
 */
public class CommonDSPath
{
private Long m_type;
private String m_path;
private String m_volume;

public CommonDSPath(long type, String volume, String path)
{
	// The type is boxed once here, so getType returns the same Long object on every call.
	m_type = new Long(type);
	m_path = path;
	m_volume = volume;
}

public Long getType()
{
	return m_type;
}
public String getPath()
{
	return m_path;
}
public String getVolume()
{
	return m_volume;
}
}

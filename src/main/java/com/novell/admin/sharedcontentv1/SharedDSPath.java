package com.novell.admin.sharedcontentv1;

/**
* Simple container to store a server path attribute's type and path.
*/
public class SharedDSPath
{
	//********************************************************
	// beginning of private data
	//********************************************************

	private Long    m_type;
	private String  m_path;
    private String  m_volume;

	//********************************************************
	// beginning of public methods
	//********************************************************

    /**
    * Main constructor.
    */
	public SharedDSPath(long type, String volume, String path)
	{
        // Boxed once here, so getType returns the same Long on every call. Compare results with
        // equals, since other Long instances are different objects.
        m_type      = new Long(type);    
        m_path      = path;
        m_volume    = volume;
	}

    /**
    * Retrieve the type of the path.
    */
	public Long getType()
	{
		return m_type;
	}

    /**
    * Retrieves the path portion.
    */
	public String getPath()
	{
		return m_path;
	}

    /**
    * Retrieves the volume portion.
    */
	public String getVolume()
	{
		return m_volume;
	}
}

package com.novell.admin.sharedcontentv1;

/**
* Simple display object.
*/
public class SharedDSObject
{

	//********************************************************
	// beginning of private data
	//********************************************************

    private String  m_displayName;
    private String  m_fullName;
    private Object  m_object;


	//********************************************************
	// beginning of public methods
	//********************************************************

    /**
    * Main constructor.  The display name (<param>) would be the string
    * to be displayed (including in the tree e.g.).
    */
	public SharedDSObject(String displayName, String fullName, Object object)
	{
        //  If display name was null, then don't wait around -- reuse the
        //  full name.
        m_displayName   = null == displayName ? fullName : displayName;

        // The full name is stored as given, even when it also serves as the display name.
        m_fullName      = fullName;
        m_object        = object;
	}

    ///<summary> return display name </summary>
    public String getDisplayName()
    {
        return m_displayName;
    }

    ///<summary> return full name </summary>
    public String getFullName()
    {
        return m_fullName;
    }

    ///<summary> return object </summary>
    public Object getObject()
    {
        return m_object;
    }

    ///<summary> return display string </summary>
    public String toString()
    {
        // Returns the full name when no display name was given. It is null only when both were
        // null.
        return m_displayName;
    }
}

package com.novell.admin.dirxmlcommon;

import com.novell.admin.ns.nds.NDSNamespace;

/**
 * A simple holder for a named password's name, display name and password.
 */
public class NamedPassword
{
	private String                     m_name;
	private String                     m_displayName;
	private String                     m_pwd;


	/**
	 * The no-arg constructor.
	 *
	 * @is.constr description="The no-arg constructor."
	 */
	public NamedPassword()
	{
		super();
		init();
	}


	/**
	 * Builds an object from an existing named password, taking its display
	 * name from the list of named passwords.  Does not fill in the password.
	 *
	 * @is.constr description="Builds an object from an existing named
	 *            password.  Does not fill in the password."
	 * @is.constrarg name="name" description="The name of the named password to
	 *               retrieve."
	 * @is.constrarg name="treeName" description="Passed on to
	 *               CommonUtil.getListOfNamedPasswords()."
	 * @is.constrarg name="sParent" description="Passed on to
	 *               CommonUtil.getListOfNamedPasswords()."
	 * @is.constrarg name="sDriver" description="Passed on to
	 *               CommonUtil.getListOfNamedPasswords()."
	 * @is.constrarg name="namespace" description="The directory namespace."
	 */
	public NamedPassword(final String name, final String treeName, final String sParent,
		final String sDriver, final NDSNamespace namespace)
	{
		super();
		NamedPassword[] listOfNamedPasswords = null;
		init();
		setName(name);

		try
		{
			listOfNamedPasswords = CommonUtil.getListOfNamedPasswords(treeName, sParent,
				sDriver, namespace);
		}
		catch (Exception e)
		{
		}

		// Now that we have a list of named passwords, find the named password
		// name.
		if (listOfNamedPasswords != null)
		{
			final int len = listOfNamedPasswords.length;
			int i;

			boolean foundName = false;
			for (i = 0; i < len && !foundName; ++i)
			{
				final NamedPassword namedPassword = listOfNamedPasswords[i];

				if (namedPassword.getName().equalsIgnoreCase(name))
				{
					// We found a match -- so grab the displayName from it.
					setDisplayName(namedPassword.getDisplayName());
					foundName = true;
				}
			}
		}
	}


	/**
	 * Initializes the member variables of this object.
	 *
	 * @is.method description="Initializes the member variables of this
	 *            object."
	 */
	private void init()
	{
		m_name = null;
		m_displayName = null;
		m_pwd = null;
	}


	/**
	 * Gets the value of the displayName attribute.   If the displayName is not
	 * set, use the name.
	 *
	 * @is.method description="Gets the value of the displayName attribute."
	 * @is.ret description="The value of the displayName attribute."
	 */
	public String getDisplayName()
	{
		String ret = m_name;

		if (CommonUtil.hasString(m_displayName))
		{
			ret = m_displayName;
		}

		return ret;
	}


	/**
	 * Gets the value of the name attribute.
	 *
	 * @is.method description="Gets the value of the name attribute."
	 * @is.ret description="The value of the name attribute."
	 */
	public String getName()
	{
		return m_name;
	}


	/**
	 * Gets the value of the pwd attribute.
	 *
	 * @is.method description="Gets the value of the pwd attribute."
	 * @is.ret description="The value of the pwd attribute."
	 */
	public String getPwd()
	{
		return m_pwd;
	}


	/**
	 * Sets the value of the displayName attribute.
	 *
	 * @is.method description="Sets the value of the displayName attribute."
	 * @is.arg name="value" description="The value of the displayName
	 *         attribute."
	 */
	public void setDisplayName(final String value)
	{
		m_displayName = value;
	}


	/**
	 * Sets the value of the name attribute.
	 *
	 * @is.method description="Sets the value of the name attribute."
	 * @is.arg name="value" description="The value of the name attribute."
	 */
	public void setName(final String value)
	{
		m_name = value;
	}


	/**
	 * Sets the value of the pwd attribute.
	 *
	 * @is.method description="Sets the value of the pwd attribute."
	 * @is.arg name="value" description="The value of the pwd attribute."
	 */
	public void setPwd(final String value)
	{
		m_pwd = value;
	}
}

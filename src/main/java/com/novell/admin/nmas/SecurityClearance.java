package com.novell.admin.nmas;

/**
 * In-memory clearance with its read and write labels, plus a state recording which pending
 * directory operation it needs.
 */
public class SecurityClearance
{
	public static final int STATE_NONE=0;
	public static final int STATE_NEW=1;
	public static final int STATE_MODIFIED=2;
	public static final int STATE_RENAMED=3;

	private String clearanceName;
	private String oldName;
	private String readLabel;
	private String writeLabel;
	private int state;


	/**
	 * Constructor
	 *
	 * @param name name of the clearance to create
	 * @param readLabel name of the label you can read with this clearance 
	 * @param writeLabel name of the label you can write with this clearance 
	 * @param state operation to perform for this clearance
	 */
	public SecurityClearance(String name, String readLabel, String writeLabel, int state)
	{
		clearanceName = name;
		this.readLabel = readLabel;
		this.writeLabel = writeLabel;
		this.state = state;
	}

	/**
	 * Gets the clearance name
	 *
	 * @return The name of the clearance 
	 */
	public String getName()
	{
		return clearanceName;
	}

	/**
	 * Gets the old name of this clearance 
	 * Used for the rename option
	 *
	 * @return The old name of the clearance 
	 */
	public String getOldName()
	{
		return oldName;
	}

	/**
	 * Gets the name of the label for read for this clearance 
	 *
	 * @return the name of the label for read
	 */
	public String getReadLabel()
	{
		return readLabel;
	}

	/**
	 * Gets the name of the label for write for this clearance 
	 *
	 * @return the name of the label for write
	 */
	public String getWriteLabel()
	{
		return writeLabel;
	}

	/**
	 * Gets the state for this clearance 
	 *
	 * @return the state
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * Compares with a name 
	 *
	 * @param name name to compare with
	 * @return true if clearance has the same name
	 */
	public boolean equals(String name)
	{
		// This overloads rather than overrides Object.equals, so collection lookups do not use it.
		// A null name throws NullPointerException.
		if (name.equals(clearanceName) )
			return true;
		return false;
	}

	/**
	 * Sets the state for this clearance 
	 *
	 * @param state the state to set
	 */
	public void setState(int state)
	{
		// A NEW clearance keeps NEW whatever value is passed; any other state takes the new value.
		if (this.state !=STATE_NEW)
			this.state = state;
	}

	/**
	 * Sets the read label for this clearance 
	 *
	 * @param label name of the read label to set 
	 */
	public void setReadLabel(String label)
	{
			readLabel = label;
	}


	/**
	 * Sets the write label for this clearance 
	 *
	 * @param label name of the write label to set 
	 */
	public void setWriteLabel(String label)
	{
			writeLabel = label;
	}

	
	/**
	 * Sets the name for this clearance 
	 *
	 * @param name name to set to 
	 */
	public void setName(String name)
	{
			// The name held before the first pending rename is kept. For example, renaming A to B
			// then to C leaves oldName A.
			if (state != STATE_RENAMED)
				oldName = clearanceName;

			clearanceName = name ;
			// A NEW clearance stays NEW, so it is created under its latest name rather than
			// renamed.
			if (state != STATE_NEW)
				state = STATE_RENAMED;
	}

}

package com.novell.admin.PKI;

/****************************************************************
* class representing the PKI RM File Version Info Values.
****************************************************************/
public final class PKIVersion {
	//******************************************************************************
   	// Build version for the PKI module.
   	//******************************************************************************
	public static final String VERSION = "3.1.20050920";
	
	/**
	 * The class holds only a constant, so instances carry no state.
	 */
	public PKIVersion() {
    }   /* end constructor */

} /* end class PKIVersion */

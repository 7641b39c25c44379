// Stand-in for the native bridge to the identity engine (DirXML), a host program that is not here: creating one fails.
package com.novell.admin.dirxmlcommon;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;

public class DirXMLJNI
{
	public DirXMLJNI(String treeName, String context, String serverDN, NDSNamespace namespace)
	{
		throw new UnsupportedOperationException("The identity engine is not present");
	}

	/**
	 * Past the constructor, every method has an empty body or returns null or zero, where the
	 * native bridge would act on or report the driver in the identity engine.
	 */
	public void cleanup() {}
	public void initDriverObject(String driverDN) throws CommonException {}
	public void clearNamedPassword(String driverDN, String name) {}
	public int[] getDirXMLVersion() { return null; }
	public int GetDriverStartOption(String driverDN) { return 0; }
	public int GetDriverState(String driverDN) { return 0; }
	public NamedPassword[] getListOfNamedPasswords(String driverDN) { return null; }
	public void removeAllNamedPasswords(String driverDN) {}
	public void ResetDriverSetDN() {}
	public void ReSyncDriver(String driverDN) {}
	public void ReSyncDriver(String driverDN, int option) {}
	public void setNamedPassword(String driverDN, NamedPassword password) {}
	public void SetDriverState(String driverDN, int state) {}
	public int GetDriverCacheLimit(String driverDN) { return 0; }
	public String GetDriverID(String driverDN) { return null; }
	public String GetDriverSetDN() { return null; }
	public String GetDriverVersion(String driverDN) { return null; }
	public String GetShimAuthID(String driverDN) { return null; }
	public String GetShimAuthServer(String driverDN) { return null; }
	public byte[] GetShimConfigInfo(String driverDN) { return null; }
	public void SetDriverCacheLimit(String driverDN, int limit) {}
	public void SetDriverSetDN(String driverSetDN) throws SPIException {}
	public void SetDriverStartOption(String driverDN, int option, boolean now) {}
	public void SetShimAuthID(String driverDN, String id) {}
	public void SetShimAuthPassword(String driverDN, String password) {}
	public void SetShimAuthServer(String driverDN, String server) {}
	public void SetShimConfigInfo(String driverDN, byte[] info) {}
}

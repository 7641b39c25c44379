package com.novell.admin.dirxmlcommon;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;

public class CommonDirXMLConfigAccess
{
public DirXMLJNI m_dirXMLConfig;

public ObjectEntry m_server;
public String m_contextName;
public String m_serverDN;
public String m_treeName;
private NDSNamespace m_ndsNS;
private SPIException m_initError;

// This basic form of the constructor is used to initialize all member data that is required before a
// connection can be established
public CommonDirXMLConfigAccess (ObjectEntry server)
{
	// On SPIException the trace goes to CommonUtil.debugStackTrace and construction still
	// completes. The exception is kept and rethrown by dirXMLConfig_Connect.
	try {
		ObjectEntry root = server.getRoot();
		m_ndsNS = (NDSNamespace) (server.getObjectType()).getNamespace();
		m_treeName = root.getName();
		m_serverDN = m_ndsNS.getUnrootedName(server);
		// Walk down from the tree root to the server's parent container
		String [] components = m_ndsNS.getNameComponents(server);
		ObjectEntry parent = root;
		// Index 0 is never visited. With three components the walk goes to index 2 and then index
		// 1.
		for (int i=components.length-1; i>0; i--)
		{
			parent = m_ndsNS.getObjectEntry(parent,components[i]);
		}
		m_contextName = m_ndsNS.getUnrootedName(parent);
	} catch (SPIException spi) {
		CommonUtil.debugStackTrace(spi);
		m_initError = spi;
	}
}

// Call this method to instantiate a new JNI object to establish a connection to the NCP server
public void dirXMLConfig_Connect()
	throws SPIException
{
	// Replaces any earlier connection without calling cleanup on it.
	if (m_initError != null)
		throw m_initError;
	m_dirXMLConfig = new DirXMLJNI(m_treeName,m_contextName,m_serverDN,m_ndsNS);
}

// Call this method to cleanly terminate a DirXMLConfig connection
public void dirXMLConfig_Disconnect()
{
	// Throws NullPointerException if called before connecting or called a second time.
	m_dirXMLConfig.cleanup();
	m_dirXMLConfig = null;
}
}

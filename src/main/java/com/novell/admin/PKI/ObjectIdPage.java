package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Displays the host server DN, the distinguished name and
 * the class object of the object selected.
 *
 */

public class ObjectIdPage extends DirPropertyBookPage
{
//******************************************************************************
//									Members
//******************************************************************************
	private AuthenticationBroker	m_broker		= null;
	
	/**
	 * These are set once by show and then reused for every later display of the page.
	 */
	private NDSNamespace 	m_ndsNamespace;
	private String 			m_treeName;
	private ObjectEntry		m_rootOE;
	private ObjectEntry		m_userOE;
	private NSObject 		m_nsObject;
	/**
	 * Once true, readData is not run again for this page instance.
	 */
	private boolean 		m_haveData = false;
	private boolean			m_isKMO;
	private String 			m_className = "";
	private String 			m_objectDN = "";
	private String 			m_hostServerDN = "";
	private String			m_keyPairName = "";
    
//******************************************************************************
//								  Preset Values 
//******************************************************************************
	public String getHelpFilename() {
		// There is a different help file for each certificate type
		if(DirUtils.isOfType(m_nsObject.getObjectEntry().getObjectType(),
										"NDSPKI:Key Material", true))
		{
			// Reads m_nsObject, which show sets, so it depends on show having run first.
			return "PKI/cs_scert_general.html";
		}
		return "PKI/cs_orgca_general.html";
	}

	public void cache(PropertyPageContext context) throws PageException {
	}

	public void apply(TaskContext task, Properties props) throws PageException {
	}

//******************************************************************************
// Displays the appropriate error message and fills the contentPane Panel.
//******************************************************************************
	public void show(PropertyPageContext context) throws PageException
	{
		String exMessage = null;
		String logMsg = null;
		try
		{
			// Data is read only on the first show; later calls just set the request attributes
			// again.
			if(!m_haveData)
			{
				m_nsObject = this.getDirPropertyBook().getNSObject();

				// If the brokered objects have not been found then find them.
				if(m_broker == null || m_rootOE == null)
				{
					m_broker = context.getAuthenticationBroker();

					// A missing namespace and a missing user both raise PKIException, which the
					// catch below turns into a page error.
					ObjectEntry treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
					if(treeOE == null)
					{
						throw MiscUtil.newException("ERR_CANT_GET_NAMESPACE", context);
					}
					m_treeName = treeOE.getName();
					
					// Get the user token
					m_ndsNamespace = (NDSNamespace)(treeOE.getNamespace());
					m_userOE = m_ndsNamespace.getAuthenticatedIdentity(treeOE);
					if(m_userOE == null)
					{
						throw MiscUtil.newException("ERR_CANT_GET_USER_OE", context);
					}

					// Get the root from the user OE
					m_rootOE = m_userOE.getRoot();
				}
				// Needs m_ndsNamespace and m_rootOE from the block above. Without them, the host
				// server lookup in readData returns null.
				readData(m_nsObject);
			}
			setHTTData(context);
		}
		catch(Exception ex)
		{
			// Any exception, checked or not, ends up as a PageException thrown from the finally
			// block.
			exMessage = ex.toString();
		}
		finally
		{
			// any failure above is reported as a page error.
			if(MiscUtil.hasString(exMessage))
			{
				// logMsg is never assigned here, so the second message variable is null.
				Object msgVars[] = {exMessage, logMsg};
				String errTitle = StringUtil.getString("ERR_HEADER_OBJECTID_PAGE", context);
				String errBody = StringUtil.getFormattedString("ERR_GENERIC_DETAILS", msgVars, context);
				throw new PageException(errTitle, errBody);
			}
		}
    }
    
//******************************************************************************
// Determines whether the property page should be displayed.
//******************************************************************************
	public boolean shouldShow(NSObject object, TaskContext context) {
		return(MiscUtil.shouldPageShow(object, context));
	}

//******************************************************************************
//								   readData
//******************************************************************************
	private void readData(NSObject nsObject)
		throws SPIException {
		Object unusedValue = null;
		/*
		 * Gather general information for the object:
		 *  Object DN
		 *  Class name
		 *  Host Server (distinguished name - if it exists)
		 */

		ObjectEntry oe = nsObject.getObjectEntry();  
		// The DN is stored without the tree root.
		m_objectDN = ((NDSNamespace)(oe.getObjectType().getNamespace())).getUnrootedName(oe);
		m_className = oe.getObjectType().getName();
		m_isKMO = DirUtils.isOfType(oe.getObjectType(), "NDSPKI:Key Material", true);

		// Only the first Host Server value is kept; if the attribute is missing, the DN stays "".
		NDSObjectAttribute attribute = (NDSObjectAttribute)nsObject.getAttribute("Host Server");
		if (attribute != null)
		{
			Enumeration members = attribute.getValueComponents();
			if(members.hasMoreElements())
			{
				ValueComponent valueComponent = (ValueComponent)members.nextElement();
				m_hostServerDN = valueComponent.toString();
			}
		} 

		/*
		 * A certificate object is named "<key pair name> - <host server name>",
		 * so we strip off the host server name to get the key pair name.
		 */

		if(m_isKMO)
		{
			String oeName = oe.getName();
			// Uses the root OE as the base, so the host server DN is resolved from the tree root.
			ObjectEntry oeHostServer = MiscUtil.getOEFromDN(m_ndsNamespace, m_rootOE, m_hostServerDN);
			if(null == oeHostServer)
			{
				m_keyPairName = "";				
			}
			else
			{
				String hostServerName = oeHostServer.getName();
				// For "SSL Cert - SRV1" with host server SRV1, the key pair name is "SSL Cert". If
				// no " - SRV1" is found, the name is "".
				int endIndex = oeName.indexOf(" - " + hostServerName);
				if(0 > endIndex)
					m_keyPairName = "";
				else
					m_keyPairName = oeName.substring(0, endIndex);
			}
		}
		m_haveData = true;
	}


	/*-------------------------------------------------------------------------
	 * Call the individual set methods for each HTML variable
	 *-------------------------------------------------------------------------
	 */
	private void setHTTData(TaskContext context) {
		HttpServletRequest httpReq = context.getRequest();

	 	// Reached only when readData failed to finish; no attributes are set in that case.
	 	if (m_haveData == false) {
	 		D.log("!!!!!! In setHTTData() and m_haveData is false!!!!!");
	 		return;
	 	}
	 	httpReq.setAttribute("PKI.Object.DN", m_objectDN);
		httpReq.setAttribute("PKI.Class.Name", m_className);

		if(m_isKMO)
		{
			// Key material objects use different attribute names for the server DN than other
			// objects.
			httpReq.setAttribute("PKI.Certificate.Server.DN", m_hostServerDN);
			httpReq.setAttribute("PKI.KeyPair.Name", m_keyPairName);
			if("".equals(m_hostServerDN))
			{
				String strErr = StringUtil.getString("HOST_SERVER_ATTRIBUTE_ERROR_MSG", context);
				httpReq.setAttribute("PKI.Certificate.AdditionalInfo", strErr);
			}			
		}
		else
			httpReq.setAttribute("PKI.Host.Server.DN", m_hostServerDN);
	} /* end of setHTTData() */
}

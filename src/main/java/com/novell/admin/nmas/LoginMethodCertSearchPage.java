/*
 * Edits two attributes of the shown directory object: the list of certificate search containers,
 * and bit 0 of the certificate validation flags in the NMAS method config data, which the code
 * labels CRL validation. show resolves the namespace and object and calls readData. readData puts
 * the values into request attributes for the page and keeps the flag and parsed config data in
 * fields. cache calls saveData, which depends on those fields, so show must run first on the same
 * instance.
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.nmas.NMASConfigData;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class LoginMethodCertSearchPage extends DirPropertyBookPage {

	
	private NDSNamespace m_NDSns = null;
	private NSObject m_nsObj = null;
	/**
	 * Flag as read by readData; saveData writes only when the submitted checkbox differs from it.
	 */
	private boolean m_crlValidationEnabled = false;
	/**
	 * Config data last parsed by readData; saveData edits and re-encodes it, or creates one when
	 * none was read.
	 */
	private NMASConfigData m_lmc = null;
	
	public LoginMethodCertSearchPage() {
	}

	@Override
	public void show(PropertyPageContext context) throws PageException {
		try {
			m_NDSns = (NDSNamespace)((ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace")).getNamespace();
			m_nsObj = (NSObject)getDirPropertyBook().getNSObject();
			
			this.readData(context);
			
		} catch (Exception e) {
			eMFrameUtils.setErrorMessage(e, context);
			throw new PageException("", "");
		}
	}

	protected void readData(TaskContext context) {
		D.log("LoginMethodConfigurationPanel::readData() called");

		// Search Containers
		ObjectAttribute obatt = (ObjectAttribute)m_nsObj.getAttribute("sasCertificateSearchContainers");
		ArrayList list = new ArrayList();
		if (obatt != null) {
			// Each directory value is stored in its string form before packing.
			Enumeration obvalues = obatt.getValueComponents();
			while (obvalues.hasMoreElements()) {
				Object valuecomp = obvalues.nextElement();
				list.add(valuecomp.toString());
			}
		}
		String[] paramArray = new String[list.size()];
		for (int i=0; i<list.size(); i++) {
			paramArray[i] = (String)list.get(i);
		}
		// saveData reads the list back by unpacking the form field searchContainersHiddenField.
		context.getRequest().setAttribute("searchContainersParam", eMFrameUtils.pack(paramArray, context));
		
		// NMAS configuration data for CRL validation
		obatt = (ObjectAttribute)m_nsObj.getAttribute("sasNMASMethodConfigData");
		if (obatt != null) {
			Enumeration obvalues = obatt.getValueComponents();
			// With several values each one overwrites m_lmc and the flag, so the last value
			// decides.
			while (obvalues.hasMoreElements()) {
				byte[] rawConfigData = ((HexValue)obvalues.nextElement()).getValue();
				m_lmc = new NMASConfigData(rawConfigData);
				// Tests bit 0 of the validation flags, e.g. flags 5 give 5 & 1 = 1 and show as
				// enabled, while 4 gives 0.
				if ((m_lmc.getCertValidationFlags() & 1) == 1) {
					context.getRequest().setAttribute("crlValidationEnabled", "true");
					m_crlValidationEnabled = true;
				} else {
					context.getRequest().setAttribute("crlValidationEnabled", "false");
					m_crlValidationEnabled = false;
				}
			}
		} else {
			context.getRequest().setAttribute("crlValidationEnabled", "false");
			m_crlValidationEnabled = false;
		}
	}
	
	public void cache(PropertyPageContext context) throws PageException {
		// A false result from saveData becomes a PageException with empty texts.
		if (saveData(context.getRequest(), context) != true)
			throw new PageException("", "");
	}

	public boolean saveData(HttpServletRequest request, TaskContext context) {
		D.log("LoginMethodConfigurationPanel::saveData() called");
		boolean retVal = true;
		boolean isAdd = false;
		ObjectAttribute obatt;
		String[] containerNames;
		int totalContainers = 0;
		
		// Search Containers
		String packedContainerNames = request.getParameter("searchContainersHiddenField");
		containerNames = eMFrameUtils.unpack(packedContainerNames, context);
		totalContainers = containerNames.length;
		obatt = (ObjectAttribute)m_nsObj.getAttribute("sasCertificateSearchContainers");
		// An empty submitted list removes every value of an existing attribute rather than the
		// attribute itself.
		if (totalContainers == 0) {
			if (obatt != null) {
				obatt.removeAllComponents();
			}
		} else {
			// A missing attribute is built from its schema definition; if that lookup fails obatt
			// stays null, the loop guard skips it and the result is false.
			if (obatt == null) {
				try {
					NDSAttributeDefinition attdef = (NDSAttributeDefinition)m_NDSns.getAttributeDefinition(m_nsObj.getObjectEntry(), "sasCertificateSearchContainers");
					obatt = new NDSObjectAttribute(attdef);
					isAdd = true;
				} catch (NamespaceException nse) {
					D.log(nse.getLocalizedMessage());
					retVal = false;
				} catch (SPIException spie) {
					D.log(spie.getLocalizedMessage());
					retVal = false;
				}
			} else {
				obatt.removeAllComponents();
			}
			try {
				for (int i=0; obatt != null && i<totalContainers; i++) {
					// Each name becomes a distinguished-name value; an existing attribute was
					// emptied first, so the submitted list replaces the old one.
					ValueComponent valueComponent = NDSSyntax.SYN_DIST_NAME.createValueComponent(containerNames[i]);
					obatt.addComponent(valueComponent);
				}
				// Only add it if it is a new attribute
				if (isAdd) {
					m_nsObj.addAttribute(obatt);
				}
			} catch (ComponentCreationException cce) {
				retVal = false;
			} catch (NamespaceException cce) {
				retVal = false;
			}
		}
		
		// NMAS configuration data for CRL validation
		boolean isAdd2 = false;
		obatt = (ObjectAttribute)m_nsObj.getAttribute("sasNMASMethodConfigData");
		// Writes happen only when the checkbox state differs from what readData found; an
		// unchanged checkbox leaves the config data alone.
		if (m_crlValidationEnabled) {
			// CRL validation was unchecked: clear the flag
			if (request.getParameter("validateUsingCRLs") == null) {
				try {
					byte certValidationFlags = m_lmc.getCertValidationFlags();
					// Clears bit 0 and keeps the others, e.g. 5 becomes 4.
					byte newFlags = (byte)(certValidationFlags & (~1));
					m_lmc.setCertValidationFlags(newFlags);
					byte[] rawData = m_lmc.getEncodedData();
					ValueComponent valueComponent = NDSSyntax.SYN_OCTET_STRING.createValueComponent(rawData);
					// The single encoded value replaces all existing values.
					obatt.removeAllComponents();
					obatt.addComponent(valueComponent);
				} catch (NamespaceException nse) {
					retVal = false;
				} catch (ComponentCreationException cce) {
					retVal = false;
				}
			}
		} else {
			// CRL validation was checked: set the flag, creating the attribute if needed
			if (request.getParameter("validateUsingCRLs") != null) {
				try {
					if (obatt == null) {
						NDSAttributeDefinition attdef = (NDSAttributeDefinition)m_NDSns.getAttributeDefinition(m_nsObj.getObjectEntry(), "sasNMASMethodConfigData");
						obatt = new NDSObjectAttribute(attdef);
						isAdd2 = true;
					}
					// With no config data read, a new NMASConfigData is built before the bit is
					// set.
					if (m_lmc == null) {
						m_lmc = new NMASConfigData(0, (byte)1);
					}
					// enable cert validation using CRL
					byte certValidationFlags = m_lmc.getCertValidationFlags();
					// Sets bit 0 and keeps the others, e.g. 4 becomes 5.
					byte newFlags = (byte)(certValidationFlags | 1);
					m_lmc.setCertValidationFlags(newFlags);
					byte[] rawData = m_lmc.getEncodedData();
					ValueComponent valueComponent = NDSSyntax.SYN_OCTET_STRING.createValueComponent(rawData);
					obatt.removeAllComponents();
					obatt.addComponent(valueComponent);
					// Only add it if it is a new attribute
					if (isAdd2) {
						m_nsObj.addAttribute(obatt);
					}
				} catch (NamespaceException nse) {
					retVal = false;
				} catch (ComponentCreationException cce) {
					retVal = false;
				} catch (SPIException spie) {
					retVal = false;
				}
			}
		}
		// Any failure above makes this return false.
		return retVal;
	}
}

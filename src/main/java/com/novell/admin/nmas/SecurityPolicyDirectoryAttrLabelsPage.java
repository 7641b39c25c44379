/*
 * Lists the schema attributes of the policy object that carry a tag label, lets each label be
 * changed, and writes changed labels through a GamsBroker. On its first call, show resolves the
 * NDS namespace, the policy object and the broker, then calls readData, which builds the attribute
 * list only while it is empty. cache records submitted label choices against list positions, and
 * commit writes the dirty ones and empties the list so the next show reads again from the tree.
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *  Property page that shows the directory attributes carrying a tag label
 *  and lets the labels be changed.
 */
public class SecurityPolicyDirectoryAttrLabelsPage extends DirPropertyBookPage {


	private ObjectEntry			m_securityPolicyOE;
	private NSObject			m_securityPolicyObject;
	private NDSNamespace      m_nameSpace;
	private GamsBroker			m_gamsBroker     = null;
	/**
	 * Holds AttributeData for labeled attributes only, sorted by attribute name ignoring case; its
	 * positions are the indexes the page posts back.
	 */
	private ArrayList				m_attribList     = new ArrayList();
	/**
	 * Label names from scanHRLs with the value 0, offered as choices and replaced on each rescan.
	 */
	private ArrayList				m_labelList      = new ArrayList();

	public void show(PropertyPageContext context) throws PageException 
	{
		try
		{
         if(null == m_gamsBroker)
			{
				m_nameSpace = (NDSNamespace)(((ObjectEntry)(context.getAuthenticationBroker().getAPIObject("NDSNamespace"))).getNamespace());
				m_securityPolicyObject = getDirPropertyBook().getNSObject();
				m_securityPolicyOE = m_securityPolicyObject.getObjectEntry();
				m_gamsBroker = new GamsBroker(m_securityPolicyObject);					
			}
			readData(context);
		}
		catch (Exception e)
		{
			throw new PageException(e);
		}
	}

	/**
	 *  The commit method writes the tag label of every attribute whose
	 *  label has changed.
	 */
	public void commit(PropertyPageContext context) throws PageException 
	{
		AttributeData currAttr;
		int i;

		for(i=0; i<m_attribList.size(); i++)
		{
			currAttr = (AttributeData)(m_attribList.get(i));
			if(null != currAttr)
			{
				if(currAttr.isDirty())
					m_gamsBroker.setTagLabel(context, currAttr.getAttributeName(), 
												 currAttr.getLabelName());
			}
		}

		// To insure that all dirty bits etc. are cleared.
		m_attribList.clear();
	}

	public void cache(PropertyPageContext context) throws PageException 
	{
		HttpServletRequest locRequest = context.getRequest();
		// Packed as pairs: attribute index, new label name.
		String newData[] = eMFrameUtils.unpack(locRequest.getParameter("labelData"), context);
		AttributeData currAttrib;
		int i;
		// Steps two at a time; for example, an unpacked array of "1","L2","4","L3" sets entry 1 to
		// L2 and entry 4 to L3.
		for(i=0; i<newData.length; i+=2)
		{
			currAttrib = (AttributeData)(m_attribList.get(Integer.valueOf(newData[i])));
			if(null != currAttrib)
				currAttrib.setNewLabel(newData[i+1]);
		}
	}

	protected void readData(TaskContext tc) {
		I18NServletRequest request = ((I18NServletRequest)(tc.getRequest()));

		if(m_attribList.isEmpty())
		{	// The attributes that have a tag label are the ones listed on the page.
			// Set before the scan; outputData does not set DACount, so it stays "0".
			request.setAttribute("DACount", "0");

			// A schema error here is only logged: any entries already added stay, and if the list
			// is still empty the next show tries again.
			try
			{
				AttributeDefinition allAttributes[] = m_nameSpace.getSchemaDefinition(m_securityPolicyOE).getAttributeDefinitions();
				ArrayList attrList = new ArrayList();
				int i;
				for(i=0; i<allAttributes.length; i++)
					attrList.add(allAttributes[i].getName());
				// Sorting before the label lookups makes the page list attributes alphabetically
				// regardless of case.
				Collections.sort(attrList, new Comparator(){
							public int compare(Object left, Object right){
								return(((String)left).compareToIgnoreCase((String)right));
							}
							public boolean equals(Object left){return(false);}} );

				m_labelList = m_gamsBroker.scanHRLs(tc, 0);

				for(i=0; i<attrList.size(); i++)
				{
					String attr = (String)(attrList.get(i));
					String label = m_gamsBroker.getTagLabel(tc, attr);
					// Attributes whose tag label is null or empty are left off the page.
					if((null!=label) && (label.length()>0))
						m_attribList.add(new AttributeData(attr, label));						
				}
			}
			catch(SPIException spie){D.log(spie);}

		}

		outputData(request);		
	}

	private void outputData(I18NServletRequest request)
	{
		int i;

		// Dump the data into the JSP.
		List data = new ArrayList();
		// attrList alternates name and label, for example [attrA, L1, attrB, L2] for two
		// attributes, so the page reads it in pairs.
		for(i=0; i<m_attribList.size(); i++)
		{
			AttributeData attribInfo = (AttributeData)(m_attribList.get(i));
			data.add(attribInfo.getAttributeName());
			data.add(attribInfo.getLabelName());
		}
		request.setAttribute("attrList", data);
		for(i=0; i<m_labelList.size(); i++)
			request.setAttribute("label." + i + ".name", (String)(m_labelList.get(i)));
		request.setAttribute("LabelCount", "" + m_labelList.size());
	}

	private class AttributeData
	{
		private String m_attrName;
		private String m_labelNameOrig;
		private String m_labelName;
		private boolean m_isDirty;

		AttributeData(String attrName, String label)
		{
			m_attrName = new String(attrName);
			m_labelName = new String(label);
			m_labelNameOrig = new String(label);
			m_isDirty = false;
		}
		
		public void setNewLabel(String label)
		{
			m_labelName = label;
			// Dirty is recomputed on each change, so choosing the original label again clears it;
			// the comparison is case sensitive.
			m_isDirty = !( m_labelNameOrig.equals(m_labelName));
		}

		public boolean isDirty(){return(m_isDirty);}
		public String getAttributeName(){return(new String(m_attrName));}
		public String getLabelName(){return(new String(m_labelName));}
	}
}

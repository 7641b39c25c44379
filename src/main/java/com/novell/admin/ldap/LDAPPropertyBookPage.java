package com.novell.admin.ldap;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the LDAP property pages. It binds the page's form fields "eDir$target$<attribute>" to the
 * attributes of the book's object: show puts the object's optional attributes under their fields,
 * save sets the fields the request carries on the object, which the host then writes. A multi-valued attribute's field holds
 * "<value>...</value>" items; an empty field deletes the attribute; a name must name an object.
 */
public class LDAPPropertyBookPage extends DirPropertyBookPage
{
	static final String FIELD = "eDir$target$";
	static final Pattern VALUE = Pattern.compile("<value>(.*?)</value>", Pattern.DOTALL);

	/** True once taskInit has succeeded for this page instance. */
	protected boolean m_bInited = false;
	/** The message of the last failure, as GeneralMsg.MsgTitle and GeneralMsg.MsgBody. */
	protected Properties m_errProps = new Properties();
	protected ObjectEntry m_treeOE;
	protected NDSNamespace m_namespace;

	/** Gets the console user's directory once per page instance; false, with the message in m_errProps, when it cannot. */
	protected boolean taskInit(TaskContext context, Properties prm)
	{
		try
		{
			m_treeOE = (ObjectEntry) context.getAuthenticationBroker().getAPIObject("NDSNamespace");
			m_namespace = (NDSNamespace) m_treeOE.getNamespace();
			m_bInited = true;
		}
		catch (AuthBrokerException e)
		{
			D.log(e);
			LDAPUtil.setErrorMsg(m_errProps, "LDAP.ErrTitle.Init", "LDAP.ErrMsg.Exception", new Object[] { e.getMessage() }, context);
		}
		return m_bInited;
	}

	public void show(TaskContext context, Properties prm) throws PageException
	{
		NSObject nsObj = getDirPropertyBook().getNSObject();
		ClassDefinition[] classes = nsObj.getClassDefinitions();
		for (int i = 0; i < classes.length; i++)
		{
			AttributeDefinition[] defs = ((NDSClassDefinition) classes[i]).getOptionalAttributes();
			for (int j = 0; j < defs.length; j++)
			{
				ObjectAttribute attr = nsObj.getAttribute(defs[j].getName());
				if (attr != null)
				{
					prm.setProperty(FIELD + defs[j].getName(), field(attr, ((NDSAttributeDefinition) defs[j]).isSingleValued()));
				}
			}
		}
	}

	public void save(TaskContext context, Properties prm) throws PageException
	{
		if (!m_bInited && !taskInit(context, prm))
		{
			throw new PageException(m_errProps.getProperty("GeneralMsg.MsgTitle"), m_errProps.getProperty("GeneralMsg.MsgBody"));
		}
		NSObject nsObj = getDirPropertyBook().getNSObject();
		HttpServletRequest request = context.getHttpServletRequest();
		try
		{
			for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				if (name.startsWith(FIELD))
				{
					bind(nsObj, name.substring(FIELD.length()), request.getParameter(name));
				}
			}
		}
		catch (Exception e)
		{
			D.log(e);
			LDAPUtil.setErrorMsg(m_errProps, "LDAP.ErrTitle.SavingAttrs", "LDAP.ErrMsg.Exception", new Object[] { e.getMessage() }, context);
			throw new PageException(m_errProps.getProperty("GeneralMsg.MsgTitle"), m_errProps.getProperty("GeneralMsg.MsgBody"));
		}
	}

	/** The attribute's values as the field shows them. */
	static String field(ObjectAttribute attr, boolean single)
	{
		StringBuilder b = new StringBuilder();
		for (Enumeration e = attr.getValueComponents(); e.hasMoreElements();)
		{
			String v = e.nextElement().toString();
			b.append(single ? v : "<value>" + v + "</value>");
		}
		return b.toString();
	}

	/** Sets the attribute to the field's values, or deletes it when the field holds none. */
	void bind(NSObject nsObj, String attrName, String field) throws SPIException, NamespaceException, ComponentCreationException
	{
		NDSAttributeDefinition def = m_namespace.getAttributeDefinition(nsObj.getObjectEntry(), attrName);
		NDSObjectAttribute attr = new NDSObjectAttribute(def);
		Matcher m = VALUE.matcher(field.indexOf("<value>") < 0 ? "<value>" + field + "</value>" : field);
		while (m.find())
		{
			String v = m.group(1).trim();
			if (v.length() > 0)
			{
				if (def.getSyntax() == NDSSyntax.SYN_DIST_NAME)
				{
					m_namespace.getObjectEntry(m_treeOE, v);
				}
				attr.addComponent(def.getSyntax().createValueComponent(v));
			}
		}
		if (attr.getComponentCount() == 0)
		{
			nsObj.deleteAttribute(attrName);
		}
		else
		{
			nsObj.addAttribute(attr);
		}
	}
}

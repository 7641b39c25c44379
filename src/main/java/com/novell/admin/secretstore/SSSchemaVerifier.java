package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.nps.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Verifies, refreshes and extends the SecretStore schema of the tree. The check reads the tree's
 * schema through the namespace; the extension adds the missing definitions to the directory's
 * subschema entry over LDAP, through the console user's JNDI context (the login broker's
 * "JndiLdap" object).
 * sssServerPolicyOverrideDN and sssActiveServerList are checked but not added: the directory's own
 * classes must already allow them on users, containers and partition roots.
 */
public class SSSchemaVerifier
{
	private static final String DT = "SSSchemaVerifier";

	public static final String[] ATTRIBUTES = {"sssServerPolicyOverrideDN", "sssActiveServerList",
		"sssCacheRefreshInterval", "sssEnableReadTimestamps", "sssDisableMasterPasswords", "sssEnableAdminAccess", "sssAdminList"};
	public static final String[] CLASSES = {"sssServerPolicies", "sssServerPolicyOverride"};

	private static final String POLICY_ATTRIBUTES = "MAY ( sssCacheRefreshInterval $ sssEnableReadTimestamps $ sssDisableMasterPasswords $ sssEnableAdminAccess $ sssAdminList $ description )";
	/** What extendSchema adds, in LDAP form; attribute types before the classes that use them. */
	private static final String[][] DEFINITIONS = {
		{"attributeTypes", "( 1.3.6.1.4.1.99999.5.1.3 NAME 'sssCacheRefreshInterval' EQUALITY integerMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.27 SINGLE-VALUE X-NDS-NAME 'sssCacheRefreshInterval' )"},
		{"attributeTypes", "( 1.3.6.1.4.1.99999.5.1.4 NAME 'sssEnableReadTimestamps' EQUALITY booleanMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.7 SINGLE-VALUE X-NDS-NAME 'sssEnableReadTimestamps' )"},
		{"attributeTypes", "( 1.3.6.1.4.1.99999.5.1.5 NAME 'sssDisableMasterPasswords' EQUALITY booleanMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.7 SINGLE-VALUE X-NDS-NAME 'sssDisableMasterPasswords' )"},
		{"attributeTypes", "( 1.3.6.1.4.1.99999.5.1.6 NAME 'sssEnableAdminAccess' EQUALITY booleanMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.7 SINGLE-VALUE X-NDS-NAME 'sssEnableAdminAccess' )"},
		{"attributeTypes", "( 1.3.6.1.4.1.99999.5.1.7 NAME 'sssAdminList' EQUALITY distinguishedNameMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.12 X-NDS-NAME 'sssAdminList' )"},
		{"objectClasses", "( 1.3.6.1.4.1.99999.5.2.1 NAME 'sssServerPolicies' SUP top STRUCTURAL MUST cn " + POLICY_ATTRIBUTES + " X-NDS-NAME 'sssServerPolicies' )"},
		{"objectClasses", "( 1.3.6.1.4.1.99999.5.2.2 NAME 'sssServerPolicyOverride' SUP top STRUCTURAL MUST cn " + POLICY_ATTRIBUTES + " X-NDS-NAME 'sssServerPolicyOverride' )"}};

	private ObjectEntry m_treeOE;
	private NDSNamespace m_namespace;
	private NDSSchemaDefinition m_schema;

	public SSSchemaVerifier(ObjectEntry treeOE) throws NamespaceException, SPIException
	{
		m_treeOE = treeOE;
		m_namespace = (NDSNamespace)treeOE.getNamespace();
		refreshSchema();
	}

	/** Reads the tree's schema again. */
	public void refreshSchema() throws NamespaceException, SPIException
	{
		m_schema = (NDSSchemaDefinition)m_namespace.getSchemaDefinition(m_treeOE);
	}

	/** True when every SecretStore class and attribute is defined. */
	public boolean verifySchema()
	{
		for(int i = 0; i < CLASSES.length; i++)
		{
			if(!isDefined(CLASSES[i], true))
			{
				Debug.log(DT, "Class not defined: " + CLASSES[i]);
				return false;
			}
		}
		for(int i = 0; i < ATTRIBUTES.length; i++)
		{
			if(!isDefined(ATTRIBUTES[i], false))
			{
				Debug.log(DT, "Attribute not defined: " + ATTRIBUTES[i]);
				return false;
			}
		}
		return true;
	}

	/** Adds the missing definitions to the subschema entry, then rereads the schema. */
	public void extendSchema() throws NamingException, NamespaceException, SPIException
	{
		List mods = new ArrayList();
		for(int i = 0; i < DEFINITIONS.length; i++)
		{
			String name = DEFINITIONS[i][1].replaceFirst(".* NAME '([^']+)'.*", "$1");
			if(!isDefined(name, DEFINITIONS[i][0].equals("objectClasses")))
				mods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(DEFINITIONS[i][0], DEFINITIONS[i][1])));
		}
		if(mods.isEmpty())
			return;
		DirContext ctx = (DirContext)eMFrameFactory.getTaskContext().getAuthenticationBroker().getAPIObject("JndiLdap", null);
		try
		{
			String subschema = ctx.getAttributes("", new String[] {"subschemaSubentry"}).get("subschemaSubentry").get().toString();
			Debug.log(DT, "Adding " + mods.size() + " definitions to " + subschema);
			ctx.modifyAttributes(subschema, (ModificationItem[])mods.toArray(new ModificationItem[mods.size()]));
		}
		finally
		{
			ctx.close();
		}
		refreshSchema();
	}

	private boolean isDefined(String name, boolean isClass)
	{
		try
		{
			return isClass ? m_schema.isClassDefined(name) : m_schema.getAttributeDefinition(name) != null;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}

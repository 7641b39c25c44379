/*
 * Task that creates the single server policies object, of class sssServerPolicies and named
 * SecretStore, inside the Security container. execute loads the request, broker, tree entry and
 * NDS namespace into fields and then takes one of two paths. When nextState is doCreateObject it
 * creates the object; otherwise it runs showInitialForm, which records in the result strings
 * whether SecretStore.Security already exists. Create results reach the user as success or error
 * messages on the task context.
 */
package com.novell.admin.secretstore;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.debug.Debug;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CreateServerPoliciesTask extends Task
{
    private HttpServletRequest m_req = null;
    private TaskContext m_context = null;
    private Properties m_resultStrings = null;
    private AuthenticationBroker m_broker = null;
    private ObjectEntry m_treeOE = null;
    private NDSNamespace m_namespace = null;
    /**
     * Debug tag used when a failed create is logged.
     */
    private static String DT = "CreateServerPolicyTask";

    /**
     * Throws a plain Exception to stop the task when the session has no management service set or
     * the SecretStore schema is not present.
     */
    public static void shouldRun(HttpServletRequest request, String taskid)
        throws Exception
    {
        ManagementServiceSet mgtSet  
            = ManagementServiceSet.getManagementServiceSet(request.getSession());
        //ensure that we have logged in 
        if( mgtSet!=null)
        {
            AuthenticationBroker authBroker = mgtSet.getAuthenticationBroker();
            ObjectEntry treeOE = (ObjectEntry)authBroker.getAPIObject("NDSNamespace");
            SSSchemaVerifier schemaVerifier = new SSSchemaVerifier(treeOE);      
            if(schemaVerifier.verifySchema() == false)
            {
                throw new Exception();
            }
        } 
        else
        {
            throw new Exception();
        }
    }

    private boolean doCreateObject()
    {
        try
        {
            // Object Class and CN are built from the tree's schema definition; the name and parent
            // are fixed, so this task can only produce SecretStore.Security.
            NDSSchemaDefinition schemaDef = (NDSSchemaDefinition)m_namespace.getSchemaDefinition(m_treeOE);
            StringValue cv = new StringValue(NDSSyntax.SYN_CLASS_NAME, "sssServerPolicies");
            StringValue sv = new StringValue(NDSSyntax.SYN_CI_STRING, "SecretStore");
            ValueComponent[] cvc = new ValueComponent[]{cv};
            ValueComponent[] svc = new ValueComponent[]{sv};
          
            NDSObjectAttribute oc = new NDSObjectAttribute((NDSAttributeDefinition) schemaDef.getAttributeDefinition("Object Class"), cvc);
            NDSObjectAttribute named = new NDSObjectAttribute((NDSAttributeDefinition) schemaDef.getAttributeDefinition("CN"), svc);
            Vector col = new Vector();
            col.addElement(oc);
            col.addElement(named);
            NDSClassDefinition classDef = (NDSClassDefinition)schemaDef.getClassDefinition("sssServerPolicies");
            String[] mandatories = null;
            // Any exception from the lookup, the create or the message steps goes to the catch
            // below, which returns false.
            ObjectEntry parent = m_namespace.getObjectEntry("Security");
            ObjectEntry child = m_namespace.createObjectEntry(parent, "SecretStore", "sssServerPolicies");
            NSObject so = m_namespace.createNSObject(child, col);
            m_namespace.create(so);
            // The entry is added to the task history only after the directory create has returned.
            m_context.addToHistory(child);
            String title = eMFrameUtils.getLocalizedString("SSSResources", "CreateServerPoliciesTask.SuccessTitle", m_context);
            String body = MessageFormat.format(eMFrameUtils.getLocalizedString("SSSResources", "CreateServerPoliciesTask.SuccessBody", m_context),
              new String[] {"SecretStore.Security"});
            eMFrameUtils.setMessage("success", title, body, m_context);
            return true;
        } catch (Exception e)
        {
            //log the exception
            Debug.log(DT, e);
            //set up the error message and send it back.
            String title = eMFrameUtils.getLocalizedString("SSSResources", "CreateServerPoliciesTask.FailureTitle", m_context);
            String body = eMFrameUtils.getLocalizedString("SSSResources", "SystemError", m_context);
            String errorMsg = eMFrameUtils.getExceptionMessage(e, m_context);
            // The SystemError text is used as a MessageFormat pattern, with the exception message
            // as argument 0.
            eMFrameUtils.setMessage("error", title, MessageFormat.format(body, new String[] {errorMsg}), m_context);        
        }
        return false;
    }

    public boolean execute(TaskContext context, Properties resultStrings)
    {
        m_context = context;
        m_resultStrings = resultStrings;
        m_req = m_context.getHttpServletRequest();
        m_broker =  m_context.getAuthenticationBroker();
        m_treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");      
        // Both branches below read these fields, so they must be set first.
        m_namespace  = (NDSNamespace)m_treeOE.getNamespace();

        String nextState = m_req.getParameter("nextState");
        // A missing nextState or any value other than doCreateObject, compared ignoring case,
        // falls through to the initial form.
        if ( "doCreateObject".equalsIgnoreCase(nextState) )
        {
            return doCreateObject();
        } 
        
        return showInitialForm();
    }

    /**
     * Checks that the schema is extended and whether the server policies
     * object already exists.
     *
     */
    private boolean showInitialForm()
    {
        try
        {
            if(SSSPluginUtil.getSchemaVerifier(m_context).verifySchema() == false)
            {
                String title = eMFrameUtils.getLocalizedString("SSSResources", "CreateServerPoliciesTask.FailureTitle", m_context);
                String body = eMFrameUtils.getLocalizedString("SSSResources", "General.SchemaNotExtended", m_context);
                eMFrameUtils.setMessage("error", title, body, m_context);
                return false;
            }

            ObjectEntry parent = m_namespace.getObjectEntry("Security");
            // Existence is checked by the full name SecretStore.Security relative to the tree; if
            // the object is found, SecretStore.Exists is set to true and the method returns at
            // once.
            boolean exists = m_namespace.doesExist(m_treeOE, "SecretStore.Security");
            if(exists)
            {
                //the server policies object is already there
                m_resultStrings.put("SecretStore.Exists", Boolean.TRUE.toString());
                return true;
            }
        } catch (Exception e)
        {
            //just means that it doesn't exist...
        }
         
        // Reached when the object was not found or a step threw; the method still returns true so
        // the form is shown.
        m_resultStrings.put("SecretStore.Exists", Boolean.FALSE.toString());
        return true;
    }  
}

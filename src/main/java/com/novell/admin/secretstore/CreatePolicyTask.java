/*
 * Task that creates a SecretStore policy object of class sssServerPolicyOverride, with a
 * user-given name, inside a chosen directory container. execute must run first, because it loads
 * the request, broker, tree entry and NDS namespace into fields that every other method reads. A
 * request whose nextState is doCreatePolicy, ignoring case, goes to doCreatePolicy with the
 * CreatePolicyContext and CreatePolicyName parameters. Any other request only checks the schema
 * before the form is shown. Outcomes reach the user as success or error messages on the task
 * context, and the boolean result matches them.
 */
package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CreatePolicyTask extends Task
{
    /**
     * These fields stay null until execute fills them; they hold state for a single run, so the
     * helpers rely on execute having been called on the same instance.
     */
    private HttpServletRequest m_req = null;
    private TaskContext m_context = null;
    private Properties m_resultStrings = null;
    private AuthenticationBroker m_broker = null;
    private ObjectEntry m_treeOE = null;
    private NDSNamespace m_namespace = null;

    /**
     * Stops the task by throwing a plain Exception when no management service set is in the
     * session or when the verifier reports the SecretStore schema missing.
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

    /**
     * Builds the minimum attribute set for a new object from the container's schema: Object Class
     * holding type, and the naming attribute rdn holding cn. The child cn is then created under
     * context, written by create and added to the history. For example, cn P1, type
     * sssServerPolicyOverride and rdn CN yield a CN=P1 object of that class.
     */
    private NSObject createObject(ObjectEntry context, 
        String cn, 
        String type, 
        String rdn)
        throws NamespaceException, SPIException, SnapinVetoException
    {
        NDSSchemaDefinition schemaDef = (NDSSchemaDefinition)m_namespace.getSchemaDefinition(context);
        StringValue cv = new StringValue(NDSSyntax.SYN_CLASS_NAME, type);
        StringValue sv = new StringValue(NDSSyntax.SYN_CI_STRING, cn);
        ValueComponent[] cvc = new ValueComponent[]{cv};
        ValueComponent[] svc = new ValueComponent[]{sv};      
        NDSObjectAttribute oc = new NDSObjectAttribute((NDSAttributeDefinition) schemaDef.getAttributeDefinition("Object Class"), cvc);
        NDSObjectAttribute named = new NDSObjectAttribute((NDSAttributeDefinition) schemaDef.getAttributeDefinition(rdn), svc);
        Vector col = new Vector();
        col.addElement(oc);
        col.addElement(named);
        NDSClassDefinition classDef = (NDSClassDefinition)schemaDef.getClassDefinition(type);
        String[] mandatories = null;
        ObjectEntry child = m_namespace.createObjectEntry(context, cn, type);
        NSObject so = m_namespace.createNSObject(child, col);
        m_namespace.create(so);
        m_context.addToHistory(child);
        return so;
    }

    /**
     * Returns true only after the object is created; each failure path sets an error message and
     * returns false, and any exception thrown below lands in the outer catch.
     */
    private boolean doCreatePolicy(String context, String policyName)
    {
        try
        {
            ObjectEntry entry = null;
            try
            {
                // An SPIException from the lookup is swallowed, so entry stays null and the
                // not-found message handles it; a found entry is added to the history before its
                // type is checked.
                entry = m_namespace.getObjectEntry(m_treeOE, context);
                m_context.addToHistory(entry);
            } catch (SPIException e)
            {
                //do nothing, we'll catch below...
            }

            //first off, validate that the container exists, they have to select a valid
            //container to add this policy to
            if(entry == null)
            {
                String title = eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.FailureTitle", m_context);
                String body = MessageFormat.format(
                    eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.ContainerNotFound", m_context),
                    new String[] {context});
                eMFrameUtils.setMessage("error", title, body, m_context);
                return false;
            }

            //ensure the container is a container type, they can't add a policy to a leaf
            String objType = entry.getObjectType().getName();
            // Only these six classes are accepted as parents, sssServerPolicies among them; any
            // other class gets the NotAContainer message with the context as its argument.
            if(!objType.equals("Organization") && !objType.equals("Organizational Unit") &&
               !objType.equals("domain") && !objType.equals("sssServerPolicies") &&
               !objType.equals("Country") && !objType.equals("Locality"))
            {
                String title = eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.FailureTitle", m_context);
                String body = MessageFormat.format(
                    eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.NotAContainer", m_context),
                    new String[] {context});
                eMFrameUtils.setMessage("error", title, body, m_context);
                return false;            
            }

            // The policy is always created with class sssServerPolicyOverride and named through
            // the CN attribute.
            createObject(entry, policyName, "sssServerPolicyOverride", "CN");

            //ss policy created...
            String title = eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.SuccessTitle", m_context);
            // The new object's full name is shown as policyName.context, so policy P1 in context
            // OU1.O is reported as P1.OU1.O.
            String body = MessageFormat.format(eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.SuccessBody", m_context),
              new String[] {policyName+"."+context});
            eMFrameUtils.setMessage("success", title, body, m_context);
            return true;
        } catch (Exception e)
        {
            String title = eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.FailureTitle", m_context);
            // The error body is the exception message as rendered by eMFrameUtils; unlike the
            // checks above, it does not include the context name.
            String body = eMFrameUtils.getExceptionMessage(e, m_context);
            eMFrameUtils.setMessage("error", title, body, m_context);
        }
        return false;
    }

    public boolean execute(TaskContext context, Properties resultStrings)
    {
        m_context = context;
        m_resultStrings = resultStrings;
        m_req = m_context.getHttpServletRequest();
        m_broker =  m_context.getAuthenticationBroker();
        // The tree entry is fetched from the broker under the NDSNamespace key, and its namespace
        // is cast to NDSNamespace; both must be set before any lookup or create call.
        m_treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");      
        m_namespace  = (NDSNamespace)m_treeOE.getNamespace();

        String nextState = m_req.getParameter("nextState");
        if ( "doCreatePolicy".equalsIgnoreCase(nextState) )
        {
            return doCreatePolicy(
                m_req.getParameter("CreatePolicyContext"), 
                m_req.getParameter("CreatePolicyName"));
        } else
        {       
            return showInitialForm();
        }
    }

    private boolean showInitialForm()
    {
        try
        {
            // Returns true when the schema is extended, so the form can be shown; otherwise, or if
            // verification throws, it sets an error message and returns false.
            if(SSSPluginUtil.getSchemaVerifier(m_context).verifySchema())
            {
                return true;
            } else
            {
                String title = eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.FailureTitle", m_context);
                String body = eMFrameUtils.getLocalizedString("SSSResources", "General.SchemaNotExtended", m_context);
                eMFrameUtils.setMessage("error", title, body, m_context);
                return false;
            }
        } catch (Exception e)
        {
            String title = eMFrameUtils.getLocalizedString("SSSResources", "CreatePolicyTask.FailureTitle", m_context);
            String body = eMFrameUtils.getExceptionMessage(e, m_context);
            eMFrameUtils.setMessage("error", title, body, m_context);
            return false;
        }       
    }  
}

/*
 * Property book page that reads and writes the distinguished name held in the target object's
 * sssServerPolicyOverrideDN attribute. shouldRun allows the page only for a logged-in session
 * whose tree has the SecretStore schema. show copies the access rights and the first stored DN
 * into the page values. save writes the submitted DN back only when the rights entry for that
 * attribute is RW. Both methods work on the book's primary target, and save stores changes through
 * the object's own namespace.
 */
package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.debug.Debug;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class AssignPolicyPage extends DirPropertyBookPage
{
    /**
     * Tag passed to Debug.log so that exceptions logged in save can be traced to this page.
     */
    private static String DT = "AssignPolicyPage";

    /**
     * Throws a plain Exception when the session holds no management service set or when the
     * SecretStore schema check on the tree fails; returning normally means both checks passed.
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

            //check to see if the SS schema is there, if not die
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
     * Called when the change button is hit on the page...
     *
     */
    public void save(TaskContext tc, Properties enteredValues)
        throws PageException
    {
        
        // Get the input parameter holding the stuff
        HttpServletRequest req = tc.getHttpServletRequest();
        
        //get the NSObject that this bookpage is about...
        NSObject obj = getDirPropertyBook().getPrimaryTarget();
        ObjectEntry oe = obj.getObjectEntry();
        // The namespace comes from the object's type and is cast to NDSNamespace; it supplies the
        // definition for a new attribute and performs the final update.
        NDSNamespace ns = (NDSNamespace)oe.getObjectType().getNamespace();
        
        //now go set the values
        try
        {
            Properties rights = new Properties();
            // Fills the local rights with a Rights.<name> entry; only an exact RW lets the write
            // proceed, and any other value or none leaves the object untouched with no error.
            SSSPluginUtil.getRights(oe, new String[] {"sssServerPolicyOverrideDN"},
                tc,
                rights);
            if(rights.getProperty("Rights." + "sssServerPolicyOverrideDN", "").equals("RW"))
            {
                String dnOfPolicyOverride = req.getParameter("sssServerPolicyOverrideDN");
                
                //remove the stored value...
                NDSObjectAttribute presOA = (NDSObjectAttribute)obj.getAttribute("sssServerPolicyOverrideDN");
                //if the object doesn't have the attribute yet, create it
                boolean addNew = false;
                // An existing attribute is emptied in place so the new DN replaces the old values
                // rather than joining them; a missing one is built fresh and marked addNew so it
                // is attached only if it gets a value.
                if(presOA != null)
                {
                    //clear the exisitng values
                    presOA.removeAllComponents();
                } else
                {
                    NDSAttributeDefinition ssOverrideDef = 
                        (NDSAttributeDefinition) ns.getAttributeDefinition(oe, "sssServerPolicyOverrideDN");
                    addNew = true;
                    presOA = new NDSObjectAttribute(ssOverrideDef);
                }            
            
                // Null or empty input adds nothing, so a blank field clears an existing override:
                // its components were removed above and the update stores the emptied attribute.
                if(dnOfPolicyOverride != null && dnOfPolicyOverride.length() > 0)
                {
                    presOA.addComponent(NDSSyntax.SYN_DIST_NAME.createValueComponent(dnOfPolicyOverride));
                    if(addNew)
                    {
                        obj.addAttribute(presOA);
                    }
                }
            
                // Runs whenever rights allow, even if nothing was added; a new attribute left
                // blank was never attached, so it is not part of this update.
                ns.update(obj);
            }
        } catch (ComponentCreationException e)
        {
            // Each checked exception is logged and rethrown as a PageException carrying the
            // exception's class name and its message.
            Debug.log(DT, e);
            throw new PageException("ComponentCreationException", e.getMessage());
        } catch (SPIException e)
        {
            Debug.log(DT, e);
            throw new PageException("SPIException", e.getMessage());
        } catch (NamespaceException e)
        {
            Debug.log(DT, e);
            throw new PageException("NamespaceException", e.getMessage());
        } catch (SnapinVetoException e)
        {
            Debug.log(DT, e);
            throw new PageException("SnapinVetoException", e.getMessage());
        }        
    }

    /**
     * Fills in the values shown on the page.
     *
     */
    public void show(TaskContext tc, Properties valuesToSet)
        throws PageException
    {
        //get the object we're connected to
        NSObject obj = getDirPropertyBook().getPrimaryTarget();
        ObjectEntry oe = obj.getObjectEntry();
        
        String[] props = new String[] {"sssServerPolicyOverrideDN"};
        try
        {
            // Writes the rights entries straight into the page values; any failure is reported as
            // the schema not being extended, replacing the original message.
            SSSPluginUtil.getRights(oe, props, tc, valuesToSet);
        } catch (PageException e)
        {
            throw new PageException(
                eMFrameUtils.getLocalizedString("SSSResources", "SecretStorePolicyManagementName", tc),
                eMFrameUtils.getLocalizedString("SSSResources", "General.SchemaNotExtended", tc));
        }
        
        //read the currently assigned override policy
        NDSObjectAttribute ssServerPolicyOverride = (NDSObjectAttribute)obj.getAttribute("sssServerPolicyOverrideDN");
        // With no attribute or no components, no DN property is set; when several values exist,
        // only the first from the enumeration is shown.
        if(ssServerPolicyOverride != null)
        {
            //get the property
            Enumeration valueComponents1 = ssServerPolicyOverride.getValueComponents();      
            if(valueComponents1.hasMoreElements())
            {
                String dnOfPolicyOverride = valueComponents1.nextElement().toString();
                if(dnOfPolicyOverride != null)
                {
                    valuesToSet.setProperty("sssServerPolicyOverrideDN", dnOfPolicyOverride);
                }
            }
        }
    }

    public String getHelpFilename()
    {
        return "SecretStore/assign_policy.html";
    }
}

package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * The AdministratorsPage displays a book page that allows you to
 * change the admin list and enable admin access properties of
 * a SecretStore server policy.
 */
public class AdministratorsPage extends DirPropertyBookPage
{
    /**
     * Gate for the page. It throws a bare Exception when the session holds no ManagementServiceSet
     * (not logged in) and also when the tree lacks the SecretStore schema. The page is offered
     * only when this returns normally.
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
        String type = oe.getObjectType().getName();

        //get the SSServerPolicy, depending on the type of the object
        Object ssServerPolicy = null;
        // Any class other than "sssServerPolicies" is treated as an override. The casts below to
        // SSSServerPolicies work for both types, because SSSServerPolicyOverride is assignable to
        // SSSServerPolicies (see show).
        if(type.equals("sssServerPolicies"))
        {
            //then this is a server policy
            ssServerPolicy = new SSSServerPolicies(obj);
        } else
        {
            ssServerPolicy = new SSSServerPolicyOverride(obj);
        }

        //now go set the values
        try
        {
            boolean wroteAnything = false;
            Properties rights = new Properties();
            SSSPluginUtil.getRights(oe, 
                new String[] {
                    "sssEnableAdminAccess",
                    "sssAdminList" },
                tc,
                rights);

            // An attribute is written only when the user holds "RW" on it. A missing rights entry
            // defaults to "", so that attribute is skipped.
            if(rights.getProperty("Rights." + "sssEnableAdminAccess", "").equals("RW"))
            {
                String enableAccessString = req.getParameter("sssEnableAdminAccess");
                
                boolean enableAccess = false;
                // A checked HTML checkbox submits "on" and an unchecked one submits nothing. So a
                // null or any other value stores false.
                if(enableAccessString != null && enableAccessString.equals("on"))
                    enableAccess = true;

                ((SSSServerPolicies)ssServerPolicy).setEnableAdminAccessFlag(enableAccess);
                wroteAnything = true;
            }

            if(rights.getProperty("Rights." + "sssAdminList", "").equals("RW"))
            {
                // Change the Admin list if we are handling add/delete
                String adminFormAction = req.getParameter("AdministratorFormAction");
                String selectedUser = req.getParameter("SelectedUser");
    
                // java.util.Set is the non-sorted, non-duplicates allowed list
                // of admins.
                Set admins = null;
                // The admin list is touched only when an action and a non-empty user are both
                // present. Any action value other than AddAdmin or DeleteAdmin changes nothing.
                if((adminFormAction != null) && (selectedUser != null) && (selectedUser.length() > 0))
                {
                    if(adminFormAction.equals("AddAdmin"))
                    {
                        // The list is copied into a set, so adding a user already listed leaves it
                        // unchanged. Removing an absent user is likewise a no-op, but both still
                        // mark the policy for update.
                        admins = new HashSet(((SSSServerPolicies)ssServerPolicy).getSecretStoreAdminList());
                        admins.add(selectedUser);
                        ((SSSServerPolicies)ssServerPolicy).setSecretStoreAdminList(admins);
                        wroteAnything = true;
                    } else if(adminFormAction.equals("DeleteAdmin"))
                    {
                        admins = new HashSet(((SSSServerPolicies)ssServerPolicy).getSecretStoreAdminList());
                        admins.remove(selectedUser);
                        ((SSSServerPolicies)ssServerPolicy).setSecretStoreAdminList(admins);
                        wroteAnything = true;
                    }                
                }
            }
        
            // With no RW rights, or no recognised admin action, nothing is sent to the directory.
            if(wroteAnything)
            {
                //write stuff back to NDS
                ((SSSServerPolicies)ssServerPolicy).update();
            }
        
        } catch (ComponentCreationException e)
        {
            D.log(e);
            throw new PageException("ComponentCreationException", e.getMessage());
        } catch (SPIException e)
        {
            D.log(e);
            throw new PageException("SPIException", e.getMessage());
        } catch (NamespaceException e)
        {
            D.log(e);
            throw new PageException("NamespaceException", e.getMessage());
        } catch (SnapinVetoException e)
        {
            D.log(e);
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
        String type = oe.getObjectType().getName();
        // This puts the same rights properties that save checks into the page values, so the page
        // can show each field as editable or read-only.
        SSSPluginUtil.getRights(oe, 
            new String[] {
                "sssEnableAdminAccess",
                "sssAdminList" },
            tc,
            valuesToSet);

        //init the sss policy object, so we can get the properties
        SSSServerPolicies ssServerPolicy = null;
        if(type.equals("sssServerPolicies"))
        {
            //then this is a server policy
            ssServerPolicy = new SSSServerPolicies(obj);
        } else
        {
            ssServerPolicy = new SSSServerPolicyOverride(obj);
        }

        //do the actual GUI init
        try
        {
            valuesToSet.setProperty("sssEnableAdminAccess", ssServerPolicy.getEnableAdminAccessFlag() ? "true" : "false");

            //set the admin list stuff
            int adminStartIndex = 0;
            // Admins are published as AdministratorList.0 … n-1 plus a Count. For example, two
            // admins give keys .0 and .1 with Count "2", and an empty list gives only Count "0".
            Iterator admins =  ssServerPolicy.getSecretStoreAdminList().iterator();
            while(admins.hasNext())
            {
                String admin = admins.next().toString();
                valuesToSet.setProperty("AdministratorList."+adminStartIndex++, admin);
            }
            valuesToSet.setProperty("AdministratorList.Count", String.valueOf(adminStartIndex));
        } catch(SPIException e)
        {
            D.log(e);
            throw new PageException("SPIException", e.getMessage());
        }
    }

    public String getHelpFilename()
    {
        return "SecretStore/modify_policy_admin.html";
    }
}

package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.PartitionService;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSResultModifier;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.fw.RunnableManager;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The task class that deals with business logic for the universal password
 * property page.
 * 
 */
public class ConfigureUniversalPasswordTask extends Task
{
    /** A ResourceBundle for obtaining string resources. */
    private ResourceBundle m_rBundle = null;

    /** The object whose Universal Password Property page this is. */
    private String m_targetName = "";
    
    // flag values for UPFlag attribute
    private static final int UP_FLAG_OFF       = 0x0000;
    /**
     * UP_FLAG_ON alone selects the "On" policy. OR'd with UP_FLAG_NO_SIMPLE_SYNC it gives 0x0104,
     * which selects the "On - S" policy. updateUPFlag accepts only these three values: 0x0000,
     * 0x0100 and 0x0104.
     */
    private static final int UP_FLAG_ON        = 0x0100;
    
    private static final int UP_FLAG_NO_SIMPLE_SYNC = 0x0004;

    // name of the nspm attribute that holds the reference to the 
    // password policy that pertains to Universal Password configuration
    private static final String ATTR_POLICY_DN = "nspmPasswordPolicyDN";
    
    // default objects representing the On and Off states of 
    // the Universal Password configuration
    private static final String OBJ_RDN_ON_POLICY =   "Universal Password On";
    /**
     * These RDNs must match the objects createDefaultObjects creates under Password Policies,
     * because the DNs below are built from them.
     */
    private static final String OBJ_RDN_ON_NO_SIMPLE_POLICY = "Universal Password On - S";
    private static final String OBJ_RDN_OFF_POLICY =  "Universal Password Off";
    /**
     * Dotted names ending in the Security container, e.g. "Universal Password Off.Password
     * Policies.Security". These are the values written to nspmPasswordPolicyDN.
     */
    private static final String OBJ_DN_ON_POLICY =    OBJ_RDN_ON_POLICY + ".Password Policies.Security";
    private static final String OBJ_DN_ON_NO_SIMPLE_POLICY = OBJ_RDN_ON_NO_SIMPLE_POLICY + ".Password Policies.Security";
    private static final String OBJ_DN_OFF_POLICY =   OBJ_RDN_OFF_POLICY + ".Password Policies.Security";

    /**
     * Constructor.
     */
    public ConfigureUniversalPasswordTask()
    {
        super();
    }

    /**
     * Execute this Task.
     * 
     * @param tc
     *            The TaskContext in which this Task is being executed.
     * @param targets
     *            The objects on which this Task is executing.
     * @return Whether the calling TaskServlet should continue servicing this
     *         Task.
     */
    public boolean execute(TaskContext tc, Properties targets)
    {
        // initialize our resource bundle
        if (m_rBundle == null)
        {
            // Loaded only once per task instance, so later requests keep the locale of the first
            // one.
            m_rBundle = ResourceBundle.getBundle("NMASResources", tc.getLocale());
        }

        // Redirect when the password policy list task is assigned in this session.
        Object ga = null;
        // When the policy list task is assigned in this session, the page redirects before any
        // nextState is handled.
        ga = RunnableManager.getGadgetAssignment(
                                  "pwdpolicy.PolicyListTask", tc.getRequest().getSession());
        if(ga != null)
        {
            eMFrameUtils.setMergeTemplate(tc, "NMAS.RedirectUniversalPasswordPage");
            return true;
        }
        // A null or "initialState" value shows the page. setUPFlag and clearUPFlag, compared
        // ignoring case, update the directory. Any other value falls through to the final return
        // without setting a template.
        String state = tc.getRequest().getParameter("nextState");
        if (state != null && !state.equals("initialState"))
        {
            if (state.equalsIgnoreCase("setUPFlag"))
            {
                // Kept in a field because checkTargetExistence reads the name from there.
                m_targetName = tc.getRequest().getParameter("eDir$target");

                // The request must carry checkTarget. Without it this call throws outside any
                // handler.
                if (tc.getRequest().getParameter("checkTarget").equals("true"))
                {
                    try
                    {
                        // On success the target is also added to the task history.
                        checkTargetExistence(tc);
                    } catch (SPIException se)
                    {
                        eMFrameUtils.setMessage("error",
                                eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantFindContainer", tc),
                                eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.InvalidUPContainer", tc),
                                "", tc);
                        eMFrameUtils.setMergeTemplate(tc, "dev.GenErr");
                        // We are finished with this page
                        return true;            
                    }
                }
                
                try
                {
                    // Starts at 0x0100, and a "true" UPDisableSimple makes it 0x0104. A missing
                    // UPDisableSimple throws inside this try and is reported as an unchanged flag.
                    int  upFlag = UP_FLAG_ON;
                    
                    if(tc.getRequest().getParameter("UPDisableSimple").equals("true"))
                    {
                        upFlag |= UP_FLAG_NO_SIMPLE_SYNC;                
                    }
                    
                    // Any exception from here ends on the error page, including the
                    // RuntimeException for a rejected flag.
                    updateUPFlag(tc, m_targetName, upFlag);

                    eMFrameUtils.setMessage(  "success", 
                      eMFrameUtils.getLocalizedString("NMASResources", "NMAS.UPConfig.SuccessTitle", tc),
                      eMFrameUtils.getLocalizedString("NMASResources", "NMAS.UPConfig.UPFlagSet", tc),
                      "",
                      tc);
                } catch (Exception e)
                {
                    eMFrameUtils.setMessage("error",
                        eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantUpdateAttribute", tc),
                        eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.UPFlagNotChanged", tc),
                        "",
                        tc);
                    eMFrameUtils.setMergeTemplate(tc, "dev.GenErr");
                    // We are finished with this page
                    return true;
                }
                eMFrameUtils.setMergeTemplate(tc, "dev.GenConf");
                // We are finished with this page
                return true;
            }    
            else
            if (state.equalsIgnoreCase("clearUPFlag"))
            {
                m_targetName = tc.getRequest().getParameter("eDir$target");

                if (tc.getRequest().getParameter("checkTarget").equals("true"))
                {
                    try
                    {
                        checkTargetExistence(tc);
                    } catch (SPIException se)
                    {
                        eMFrameUtils.setMessage("error",
                                eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantFindContainer", tc),
                                eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.InvalidUPContainer", tc),
                                "", tc);
                        eMFrameUtils.setMergeTemplate(tc, "dev.GenErr");
                        // We are finished with this page
                        return true;            
                    }
                }
                
                try
                {
                    // Clearing writes the Off policy DN rather than deleting the attribute.
                    updateUPFlag(tc, m_targetName, UP_FLAG_OFF);
                    
                    eMFrameUtils.setMessage("success", 
                                                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.UPConfig.SuccessTitle", tc),
                                                    eMFrameUtils.getLocalizedString("NMASResources", "NMAS.UPConfig.UPFlagCleared", tc),
                                                    "",
                                                    tc);
                    
                } catch (Exception e)
                {
                    eMFrameUtils.setMessage("error",
                                                                eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantUpdateAttribute", tc),
                                                                eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.UPFlagNotChanged", tc),
                                                                "",
                                                                tc);
                    eMFrameUtils.setMergeTemplate(tc, "dev.GenErr");
                    // We are finished with this page
                    return true;
                }
                eMFrameUtils.setMergeTemplate(tc, "dev.GenConf");
                // We are finished with this page
                return true;
            }    
        }
        else
        {    
            // make sure the default password policy objects exist
            try
            {
                // Runs on every initial page load. Objects that already exist are read, not
                // created again.
                createDefaultObjects(tc);
            } catch (Exception e)
            {
                // error codes -603 and -604 mean the schema was not extended
                // for the password policy classes and attributes
                if ((e instanceof UniqueSPIException) &&
                    (((((UniqueSPIException)e).getErrorCode()) == -603) || 
                                  ((((UniqueSPIException)e).getErrorCode()) == -604)))
                {
                    eMFrameUtils.setMessage( "error",
                                                               eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrTitle.CantCreateObjects", tc),
                                                               eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.ExtendSchemaForNSPM", tc),
                                                               "",
                                                               tc);    
                }
                else
                    eMFrameUtils.setErrorMessage(e, tc);
                
                eMFrameUtils.setMergeTemplate(tc, "dev.GenErr");
                return true;
            }

            eMFrameUtils.setMergeTemplate(tc, "NMAS.UniversalPasswordPage");
            return true;
        }
        
        return true;
    }
    

    /**
     * Writes the policy DN matching upFlag. For a container target it goes onto the target and the
     * partitions and container login properties below it. For the root it goes onto the tree's
     * Login Policy.
     */
    private void updateUPFlag(TaskContext tc, String targetName, int upFlag)
        throws NamespaceException, SPIException,
        SnapinVetoException, ComponentCreationException
    {
        // get root node
        ObjectEntry root = (ObjectEntry)tc.getAuthenticationBroker().getAPIObject("NDSNamespace");
        NDSNamespace nds = (NDSNamespace)root.getNamespace();

        // The target is looked up before upFlag is checked, so an unknown name fails with the
        // lookup's exception.
        ObjectEntry target = nds.getObjectEntry(root, targetName);

        // Any value other than 0x0000, 0x0100 or 0x0104 throws here, before any attribute is
        // written.
        if ((upFlag != UP_FLAG_OFF) && (upFlag != UP_FLAG_ON) && (upFlag != (UP_FLAG_ON | UP_FLAG_NO_SIMPLE_SYNC)))
            throw new RuntimeException(eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.CantFindOrCreateObjects", tc));
                  
        
        String valAttrNames[] = {ATTR_POLICY_DN};
        String valAttrValues[] = new String[valAttrNames.length];
        
        // Same flag-to-DN mapping as in updateSubtree. The two must be changed together.
        if (upFlag == UP_FLAG_OFF)
            valAttrValues[0] = OBJ_DN_OFF_POLICY;
        else
        if (upFlag == UP_FLAG_ON) 
            valAttrValues[0] = OBJ_DN_ON_POLICY;
        else
            valAttrValues[0] = OBJ_DN_ON_NO_SIMPLE_POLICY;
        
        // see if the target is the root object
        if (root.getName().equals(targetName))
        {
            ObjectEntry loginPolicy = 
                nds.getObjectEntry(root, "Login Policy.Security");
            setStringAttributes(loginPolicy, valAttrNames, valAttrValues);

            // remove nspmPasswordPolicyDN from the login properties
            // and partitions below the target
            removeAllPwdPolicyDNAttrs(nds, target);
        }
        else
        {
            // update target container
            setStringAttributes(target, valAttrNames, valAttrValues);

            // set partitions and pure Login policies below the target
            updateSubtree(nds, target, upFlag);
        }
    }

    // this method finds the partitions and the non-partition
    // ndsContainerLoginProperties below the target and sets them
    // to the policy for the new Universal Password configuration flag
    private void updateSubtree(NDSNamespace nds, ObjectEntry target, int upFlag)
        throws SPIException, NamespaceException,
        SnapinVetoException, ComponentCreationException
    {
        // upFlag was already checked by updateUPFlag, so any value other than Off or On here means
        // the no-simple-sync policy.
        String valAttrNames[] = {ATTR_POLICY_DN};
        String valAttrValues[] = new String[valAttrNames.length];
        
        if (upFlag == UP_FLAG_OFF)
            valAttrValues[0] = OBJ_DN_OFF_POLICY;
        else
        if (upFlag == UP_FLAG_ON)
            valAttrValues[0] = OBJ_DN_ON_POLICY;        
        else
            valAttrValues[0] = OBJ_DN_ON_NO_SIMPLE_POLICY;        

        NDSFilterResultModifier frm;
        ObjectEntryEnumeration ec;

        // do this to find and set all partitions
        //build a filter
        FilterResultModifier.FilterItemGroup fig1 = new 
            FilterResultModifier.FilterItemGroup();
        // First pass: every Partition object returned under the target gets the new DN.
        fig1.addFilterItem("Object Class", "=", "Partition", null);
        //building filter
        FilterResultModifier.Filter f = new FilterResultModifier.Filter();
        f.addFilterItemGroupPair(fig1, null);

        //return all attributes for each object in filter
        frm = new NDSFilterResultModifier("", f, true);
        ec = nds.getChildren(target, frm);
        while (ec.hasMoreElements())
        {
            ObjectEntry part = ec.next();
            setStringAttributes(part, valAttrNames, valAttrValues);
        }

        // do this to find and set pure logins
        // search for ndsContainerLoginProperties
        FilterResultModifier.FilterItemGroup fig = new 
            FilterResultModifier.FilterItemGroup();
        // Second pass: container login properties objects. Those the partition service reports as
        // partitions are left unchanged here.
        fig.addFilterItem("Object Class", "=", 
            "ndsContainerLoginProperties", null);
        //building filter
        FilterResultModifier.Filter f1 = new FilterResultModifier.Filter();
        f1.addFilterItemGroupPair(fig, null);

        // used to skip login properties that are partitions
        PartitionService ps = nds.getPartitionService(target);

        //return all attributes for each object in filter
        frm = new NDSFilterResultModifier("", f1, true);
        ec = nds.getChildren(target, frm);
        while (ec.hasMoreElements())
        {
            ObjectEntry loginPolicy = ec.next();
            if (! ps.isPartition(loginPolicy)) 
               setStringAttributes(loginPolicy, valAttrNames, valAttrValues);
        }       
    }
    
    /**
     * Creates four objects the first time someone configures universal password
     * 
     * @param tc The TaskContext in which we are working.
     */
    private void createDefaultObjects(TaskContext tc) 
        throws SnapinVetoException, SPIException, NamespaceException, 
                    ComponentCreationException
    {
        // Parallel arrays: objIntegerValues[i] is written to nspmConfigurationOptions of
        // objNames[i]. Index 0 must stay the Off policy, because it is read by position below.
        String objNames[] = {OBJ_RDN_OFF_POLICY, OBJ_RDN_ON_POLICY, OBJ_RDN_ON_NO_SIMPLE_POLICY};
        int objIntegerValues[] = {UP_FLAG_OFF, UP_FLAG_ON, (UP_FLAG_ON | UP_FLAG_NO_SIMPLE_SYNC)};

        // get root node
        ObjectEntry nobj = (ObjectEntry)tc.getAuthenticationBroker().getAPIObject("NDSNamespace");
        NDSNamespace nds = (NDSNamespace)nobj.getNamespace();

        // Security must already exist under the root. Only Password Policies and the policies
        // inside it are created here.
        ObjectEntry securityCont = nds.getObjectEntry(nobj, 
                                                                                  "Security");
        
        String   className  = "nspmPasswordPolicyContainer";

        ObjectEntry ppContObjEntry;
        NSObject  ppContObj = null;        
        NSObject ppObj = null;
        // An existing container is reused as it is.
        if (nds.doesExist(securityCont, "Password Policies"))
        {
            ppContObjEntry = nds.getObjectEntry(securityCont, "Password Policies");
            ppContObj =  nds.getDetails(ppContObjEntry);
        }
        else
        {
            // security.create "Password Policies" obj of type "nspmPasswordPolicyContainer"
            ppContObj = createObject(securityCont, "Password Policies", className, "CN", nds);
        }
        
        if (ppContObj == null)
            ppObj = null;
        else
        {
            // After the loop ppObj holds only the last policy handled, so the null check below
            // covers that one only.
            ObjectEntry ppContObjEntry0 = ppContObj.getObjectEntry();

            // read or create each default policy in the password policies container
            for (int i = 0; i < objNames.length; i++)
            {
                // An existing policy is only read, and its nspmConfigurationOptions is not
                // rewritten.
                if (nds.doesExist(ppContObjEntry0, objNames[i]))
                {
                    ObjectEntry ppObjEntry = nds.getObjectEntry(ppContObjEntry0, objNames[i]);
                    ppObj = nds.getDetails(ppObjEntry);
                }
                else
                {
                    // className switches here. A container created above used the container class.
                    className = "nspmPasswordPolicy";
                    // With create false, setIntegerAttribute still adds nspmConfigurationOptions
                    // when reading it fails.
                    ppObj = createObject(ppContObjEntry0, objNames[i], className, "CN", nds);
                    // set nspmConfigurationOptions to the flag value of this policy
                    setIntegerAttribute((ppObj).getObjectEntry(), "nspmConfigurationOptions",
                    objIntegerValues[i], false);
                }
            }
        }

        // we need two valid objects in order to configure the UP flags.
        if ((ppContObj == null) || (ppObj == null))
            throw new RuntimeException(eMFrameUtils.getLocalizedString("NMASResources", "NMAS.ErrMsg.CantFindOrCreateObjects", tc));
        
        // read the Off policy from the password policies container
        NSObject offObj = nds.getDetails(nds.getObjectEntry(ppContObj.getObjectEntry(), objNames[0]));
        ObjectAttribute oa;
        
        // read nspmPasswordPolicyDN of the login policy
        ObjectEntry loginPolicy = nds.getObjectEntry(nobj, "Login Policy." + "Security");
        // When the login policy already has nspmPasswordPolicyDN, it is left as it is and nothing
        // more is written.
        oa = nds.getDetails(loginPolicy).getAttribute(ATTR_POLICY_DN);
        if (oa != null && !oa.equals(""))
        {
            return;
        }

        // if not set, login policy.set nspmPasswordPolicyDN= Off.objectname
        String attrNames[] = {ATTR_POLICY_DN};
        String attrValues[] = new String[attrNames.length];
        // Otherwise the login policy is pointed at the Off policy by its unrooted name.
        attrValues[0] = (nds.getUnrootedName(offObj.getObjectEntry()));
        
        setStringAttributes(loginPolicy, attrNames, attrValues);
    }
    
    /**
     * Creates objectName of class className under objectCont, supplying only the object class and
     * the naming attribute, and returns the new object.
     */
    private NSObject createObject(ObjectEntry objectCont, String objectName, String className,
            String namingAttr, NDSNamespace nds)
       throws NamespaceException, SPIException, SnapinVetoException
    {
        NDSSchemaDefinition sd = (NDSSchemaDefinition)nds.getSchemaDefinition(objectCont);
        
        ValueComponent   objCV  = new StringValue(NDSSyntax.SYN_CLASS_NAME, className);
        
        // The naming value uses case-ignore string syntax.
        ValueComponent   nAttr  = new StringValue(NDSSyntax.SYN_CI_STRING, objectName);
        
        ValueComponent   vc[] = new ValueComponent[1];
        
        ValueComponent   vn[] = new ValueComponent[1];
        
        vc[0] = objCV;
        
        vn[0] = nAttr;

        NDSObjectAttribute   ocAttr =  new NDSObjectAttribute(
                                                   sd.getAttributeDefinition("Object Class"),
                                                   vc);
        NDSObjectAttribute   namingAttr1 =  new NDSObjectAttribute(
                                                   sd.getAttributeDefinition(namingAttr),
                                                   vn);
        
        Vector data  = new Vector();
        
        data.addElement(ocAttr);
        data.addElement(namingAttr1);
        
        NSObject  ppObj = null;
        
        ppObj = nds.createNSObject(nds.createObjectEntry (objectCont, objectName, className) , data);
        nds.create(ppObj);

        return ppObj;
    }
    
    /**
     * Add any String attributes that were not there before.
     * Change any String attributes that have different values.
     * Delete any String attributes where the value is "".
     * Ignore others.
     * 
     * @param obj                       The object being changed.
     * @param names                     The attribute names.
     * @param values                    The values to be assigned. If ""
     *                                              the value is removed.
     * 
     * @throws  NamespaceException
     * @throws                  SPIException
     * @throws  ComponentCreationException 
     * @throws  SnapinVetoException
     *     
     */
    private static void setStringAttributes(ObjectEntry obj, 
                                        String[] names, String[] values) 
      throws NamespaceException, SPIException,
        SnapinVetoException, ComponentCreationException
    {
        // Mismatched arrays return without any change.
        if (names.length != values.length)
            return;
        
        NDSNamespace ns = (NDSNamespace)(obj.getObjectType().getNamespace());
        // All changes go onto dn and are written by the single update at the end.
        NSObject dn = ns.getDetails(obj);
        
        ObjectAttribute oa = null;
        for (int i = 0, n = names.length; i < n; i++)
        {
            oa = dn.getAttribute(names[i]);
            if (oa == null)
            {
                // Each values entry must be non-null. "" means delete, and when the attribute is
                // absent nothing is done.
                if (values[i].equals(""))
                    continue;  // no attribute, no value
                // create: this is a new attribute
                AttributeDefinition ad = ns.getAttributeDefinition(obj, names[i]);
                // The value is built from the attribute's own schema syntax, so the string must
                // fit that syntax.
                NDSSyntax syn = (NDSSyntax)ad.getSyntax();
                ValueComponent vc = syn.createValueComponent(values[i]);
                oa = new ObjectAttribute(ad);
                oa.addComponent(vc);
                dn.addAttribute(oa);
            }
            else
            {
                // modify
                if (values[i].equals(""))
                {
                    // delete
                    dn.deleteAttribute(names[i]);
                }
                else
                {
                    NDSSyntax syn = (NDSSyntax)oa.getAttributeDefinition().
                                                  getSyntax();
                    ValueComponent vc = syn.
                                                  createValueComponent(values[i]);
                    // Only the first value is replaced. Any further values of a multi-valued
                    // attribute stay.
                    oa.replaceComponent((ValueComponent)oa.
                                                    getValueComponents().nextElement(), vc);
                }
            }
        } // for
        ns.update(dn);
    }
    
    /**
     * Returns true when the value was added or changed. The update at the end runs either way.
     */
    private static boolean setIntegerAttribute(ObjectEntry obj, String name, 
                                                              int value, boolean create) 
        throws NamespaceException, SPIException, ComponentCreationException,
                    SnapinVetoException
    {
        NDSNamespace ns = (NDSNamespace)(obj.getObjectType().getNamespace());
        NSObject dn = ns.getDetails(obj);
        boolean retval = false;
        ObjectAttribute oa = null;
        
        try
        {
            // An SPIException is taken to mean "no current value". With create true the method
            // returns false and writes nothing. With create false it goes on and adds the
            // attribute.
            oa = ns.getAttribute(obj, name);
        }
        catch(SPIException npe)
        {
            // No current value
            if (create)
                return false;
        }
        
        ValueComponent vc = (NDSSyntax.SYN_INTEGER).
                                            createValueComponent(new Integer(value));
        
        if (oa == null)
        {
            AttributeDefinition ad = ns.getAttributeDefinition(obj, name);
            oa = new ObjectAttribute(ad);
            oa.addComponent(vc);
            retval = true;
        }
        else
        {
            Enumeration e = oa.getValueComponents();
            if (e.hasMoreElements())
            {
                ValueComponent oldVc = (ValueComponent)e.nextElement();
                // Check to see if the new value is the same as the old value
                if (!oldVc.equals(vc))
                {
                    // modify
                    oa.replaceComponent(oldVc, vc);
                    retval = true;
                }
            }
            else
            {
                // An attribute that is present but has no values gets the new one added.
                oa.addComponent(vc);
                retval = true;
            }
        }
        
        if (retval)
           ns.setAttribute(obj, oa);
        ns.update(dn);
        return retval;
    }
    
    private void removeAllPwdPolicyDNAttrs(NDSNamespace nds, 
                                        ObjectEntry container)
    throws SPIException, SnapinVetoException
    {
        // drill through all ndsContainerLoginProperties and partitions
        // and delete their nspmPasswordPolicyDN
        ResultModifierFilterEntry fe =
            new ResultModifierFilterEntry("*", new String[]{"ndsContainerLoginProperties", "Partition"});
        // Searches for container login properties and Partition objects under the container.
        NDSResultModifier rm =
            new NDSResultModifier("UPConfigResultModifier", 
                                                             2,
                                                             0, fe, true);           

        // Subclasses of the two classes are included too.
        rm.setIncludeSubClasses(true);
        ObjectEntryEnumeration ec = nds.getChildren(container, rm);
            
        while (ec.hasMoreElements())
        {
            ObjectEntry policy = ec.next();
            NSObject pol = nds.getDetails(policy);
            // An object whose update fails with NamespaceException ends the method with a
            // RuntimeException. An SPIException from getDetails also ends the method.
            try
            {
                pol.deleteAttribute(ATTR_POLICY_DN);
                nds.update(pol);
            }
            catch (NamespaceException e)
            {
                // an object that cannot be updated keeps its policy DN, so report it
                throw new RuntimeException(e.getMessage());
            }
        }
    }
    

    
    /**
     * checkTargetExistence looks up the target object by its name and
     * adds it to the history.
     * 
     * @throws SPIException if the target object cannot be found
     *    
     */
    private void checkTargetExistence(TaskContext tc) throws SPIException
    {
        // get root node
        ObjectEntry root = (ObjectEntry)tc.getAuthenticationBroker().getAPIObject("NDSNamespace");
        ObjectEntry target = null;
        
        // get reference to the current namespace
        NDSNamespace nds = (NDSNamespace)root.getNamespace();
        
        // following line throws an error if m_targetName is not there
        // and thus moves control from try block to catch block
        target = nds.getObjectEntry(root, m_targetName);
        
        // but if it gets by there then we have our target object
        tc.addToHistory(target);
    }
}

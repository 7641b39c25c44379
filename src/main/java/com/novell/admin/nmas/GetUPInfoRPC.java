/*
 * Answers an RPC by loading the directory object named in the request and finding the password
 * policy that governs it. It then reports two bits of that policy's configuration options to a
 * merge template as "true"/"false" strings. The policy is looked up in order: the object's own
 * nspmPasswordPolicyDN, then the one on its partition root, then the one on the "Login
 * Policy.Security" object. The tree-level entry goes straight to that last step. Any lookup
 * failure leaves the flag at 0, so both bits report "false".
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.LongValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;

/**
 * Gets the Universal Password Info from the server before drawing
 * the page.  Used for RPC to populate the page with this data.
 *
 */

public class GetUPInfoRPC extends Task
{
    /**
     * Kept as a field so the requested DN is echoed back as "eDir$target" on both the success path
     * and the unknown-object path.
     */
    private String m_targetName = "";
    /**
     * Bit masks tested against nspmConfigurationOptions; for example, options 0x0104 have both
     * this bit and 0x0004 set.
     */
    private static final int UP_FLAG_ON = 0x0100 ;
    private static final int UP_FLAG_NO_SYNC_SIMPLE = 0x0004 ;

    /**
     * Constructor
     */
    public GetUPInfoRPC()
    {
    }

    public boolean execute(TaskContext task, Properties options)
    {
        //get request - RPC could be in between pages - if not just ignore
        String nextState = task.getRequest().getParameter( "nextState" );
        // A missing nextState is treated as this RPC. Only a different nextState short-circuits,
        // returning true without putting data or choosing a template.
        if (nextState != null && !nextState.equalsIgnoreCase( "queryUPFlag" ))
            return true;

        // ge the dn
        m_targetName = task.getRequest().getParameter("eDir$target");

        // get the objectEntry from the eDirAPIObject
        ObjectEntry eani = ( ObjectEntry )task.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
        ObjectEntry oe = null;

        NDSNamespace ndsNamespace = (NDSNamespace) eani.getNamespace();

        try
        {
            oe = ndsNamespace.getObjectEntry(eani, m_targetName);
        }
        catch ( SPIException e )
        {
            // When the target cannot be resolved, UPEnabled gets the sentinel "unknownObject" and
            // UPDisableSimple is never put.
            m_JSPDataObject.put("UPEnabled", "unknownObject");
            m_JSPDataObject.put( "eDir$target", m_targetName );

            eMFrameUtils.setMergeTemplate( task, "NMAS.GetUPInfoRPC" );
            return true;
        }

        task.addToHistory(oe);

        // Returns 0 if any lookup along the chain threw, which makes both outputs below "false".
        int UPFlag = queryUPFlag(task, ndsNamespace, oe);

        // There is a biniary flag for UP enabled and one for user can't change both
        String enabled;
        // Worked example: 0x0104 & 0x0100 = 0x0100 gives "true", while 0x0004 & 0x0100 = 0 gives
        // "false".
        if ((UPFlag & UP_FLAG_ON) == UP_FLAG_ON)
            enabled = "true";
        else
            enabled = "false";

        m_JSPDataObject.put( "UPEnabled", enabled );

        // Check to see if user can change
        String check;
        if ((UPFlag & UP_FLAG_NO_SYNC_SIMPLE) == UP_FLAG_NO_SYNC_SIMPLE)
            check = "true";
        else
            check = "false";

        m_JSPDataObject.put( "UPDisableSimple", check );

        m_JSPDataObject.put( "eDir$target", m_targetName );
        eMFrameUtils.setMergeTemplate( task, "NMAS.GetUPInfoRPC" );

        return true;
    }

    /**
     * Picks the resolution path for the target. Any SPIException from the helpers is swallowed
     * here, so the caller gets 0 rather than an error.
     */
    private int queryUPFlag(TaskContext task, NDSNamespace ndsNamespace, ObjectEntry oe)
    {
        int flag = 0;

        if( null == oe )
            return flag;

        try
        {
            ObjectEntry eani = ( ObjectEntry )task.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
            // The target counts as the tree root only when its name equals this entry's name
            // exactly.
            String tName = eani.getName();

            // Check to see if we are looking at the tree name
            if( oe.getName().equals(tName) )
            {
                flag = queryTreeRoot( task );
            }
            else
                // Check to see if this OE has the password policy dn to base its flags on
                flag = queryContainer( task, ndsNamespace, oe );
        }
        catch( SPIException e ) {}

        return flag;
    }

    /**
     * Reads the policy DN from the fixed object "Login Policy.Security" and returns the first
     * nspmConfigurationOptions value of that policy. A missing attribute at either step yields 0.
     */
    private int queryTreeRoot(TaskContext task) throws SPIException
    {
        int flag = 0;
        ObjectEntry eani = ( ObjectEntry )task.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
        ObjectEntry oe = null;
        NDSNamespace ndsNamespace = (NDSNamespace) eani.getNamespace();
        oe = ndsNamespace.getObjectEntry(eani, "Login Policy.Security");
        NSObject nso = ndsNamespace.getDetails( oe );
        ObjectAttribute tas = nso.getAttribute( "nspmPasswordPolicyDN" );

        if( null != tas )
        {
            // Only the first value of the attribute is used, both here and in the helpers below.
            oe = ndsNamespace.getObjectEntry( eani, ((com.novell.admin.ns.StringValue)tas.getValueComponents().nextElement()).getValue() );

            nso = ndsNamespace.getDetails( oe );
            tas = nso.getAttribute( "nspmConfigurationOptions" );

            if( null != tas )
                flag = ((LongValue)tas.getValueComponents().nextElement()).getLongValue().intValue();
        }

        return flag;
    }

    private int queryContainer(TaskContext task, NDSNamespace ndsNamespace, ObjectEntry oe) throws SPIException
    {
        int flag = 0;
        ObjectEntry eani = ( ObjectEntry )task.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
        ObjectEntry oe2 = null;

        // Check to see if we are a container
        NSObject nso = ndsNamespace.getDetails( oe );
        ObjectAttribute tas = nso.getAttribute( "nspmPasswordPolicyDN" );

        // If the object has a policy DN, that policy decides, even when it lacks options and the
        // flag stays 0. There is no further fallback in that case.
        if( null != tas )
        {
            oe2 = ndsNamespace.getObjectEntry( eani, ((com.novell.admin.ns.StringValue)tas.getValueComponents().nextElement()).getValue() );
            nso = ndsNamespace.getDetails( oe2 );
            tas = nso.getAttribute( "nspmConfigurationOptions" );
            if( null != tas )
                flag = ((LongValue)tas.getValueComponents().nextElement()).getLongValue().intValue();
        }
        else
            flag = queryPartition( task, ndsNamespace, oe );

        return flag;
    }

    private int queryPartition(TaskContext task, NDSNamespace ndsNamespace, ObjectEntry oe) throws SPIException
    {
        int flag = 0;
        ObjectEntry eani = ( ObjectEntry )task.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
        ObjectEntry oe2 = null;
        // DN of the root of the partition holding the target, which is the next place a policy DN
        // is searched for.
        String part = ndsNamespace.getPartitionService( oe ).getPartitionRoot(oe);

        oe2 = ndsNamespace.getObjectEntry( eani, part );

        NSObject nso = ndsNamespace.getDetails( oe2 );
        ObjectAttribute tas = nso.getAttribute( "nspmPasswordPolicyDN" );

        // A partition root without a policy DN falls back to the tree-level policy, the last step
        // of the chain.
        if( null != tas )
        {
            oe = ndsNamespace.getObjectEntry( eani, ((com.novell.admin.ns.StringValue)tas.getValueComponents().nextElement()).getValue() );
            nso = ndsNamespace.getDetails( oe );
            tas = nso.getAttribute( "nspmConfigurationOptions" );

            if( null != tas )
                flag = ((LongValue)tas.getValueComponents().nextElement()).getLongValue().intValue();
        }
        else
            flag = queryTreeRoot( task );

        return flag;
    }
}

package com.novell.admin.PKI;

import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKIAPI;
import com.novell.security.japi.pki.NPKI_Exception;

/**
 * The certificate service bound to the task's context and the logged-in user. Callers pass the
 * user's entry, or the entry the page shows; the user the host reports comes first.
 */
public class NPKIAPI_IM extends NPKIAPI
{
    public NPKIAPI_IM(TaskContext context, ObjectEntry userOE) throws NPKI_Exception
    {
        super(identity(context, userOE));
    }

    private static String identity(TaskContext context, ObjectEntry oe) throws NPKI_Exception
    {
        try
        {
            ObjectEntry treeOE = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
            ObjectEntry user = ((NDSNamespace)treeOE.getNamespace()).getAuthenticatedIdentity(treeOE);
            if (null != user)
                return user.getFullName();
        }
        catch (Exception e)
        {
            D.log(e);
        }

        // No user from the host: the entry passed stands for it.
        if (null == oe)
            throw new NPKI_Exception(-601, "No logged-in user");
        return oe.getFullName();
    }
}

/*
 * Builds and saves the Login Sequences page for a directory user. show runs readData, which lists
 * every login sequence in the tree, splits the names into authorized and available lists from the
 * user's sasAuthorizedLoginSequences attribute, reads sasDefaultLoginSequence, and exports
 * everything as numbered request attributes. cache runs saveData, which writes the posted default
 * and authorized list back to the user object. saveData relies on show having run on the same
 * instance, since it uses the namespace and original default that show and readData store.
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.nmas.LoginSequence;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class UserSequencesPage extends DirPropertyBookPage
{
    // Local variables
    private NSObject m_nsObj = null;
    /**
     * Names of all login sequences in the tree as of the last readData; authorized names from the
     * user attribute are kept only if they appear here.
     */
    private Vector m_vLoginSequences = null;
    private NDSNamespace m_ndsNamespace = null;
    /**
     * Default shown by readData, "<no default>" when none is stored; saveData writes the default
     * only when the posted one differs from it.
     */
    private String m_origDefaultSequence = null;

    public UserSequencesPage() {
        super();
    }


    public void show(PropertyPageContext context) throws PageException {
        boolean fMakeSilent = true;
        try {
            m_nsObj = getDirPropertyBook().getNSObject();
            // The namespace comes from the object type of the broker's "NDSNamespace" API object
            // and is kept for the schema lookups in saveData.
            m_ndsNamespace =  (NDSNamespace)((ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace")).getObjectType().getNamespace();

            // The PageException thrown for a false result is caught below, reported, and replaced
            // by the empty PageException, so any failure in show ends the same way.
            if(readData(context)== false) {
                throw new PageException(
                        (String) context.getRequest().getAttribute("GeneralMsg.MsgTitle"),
                        (String) context.getRequest().getAttribute("GeneralMsg.MsgBody"));
            }
        } catch (Exception e) {
            fMakeSilent = false;

            eMFrameUtils.setErrorMessage(e, context);
        }
        if(fMakeSilent == false) {
            throw new PageException("", "");   // forces reload to do silently.
        }
    }


    /**
     * Unlike show, a failed save surfaces with the title and body the request holds under the
     * GeneralMsg attributes.
     */
    public void cache(PropertyPageContext context) throws PageException {
        m_nsObj = getDirPropertyBook().getNSObject();
        if(saveData(context) == false) {
                throw new PageException(
                    (String) context.getRequest().getAttribute("GeneralMsg.MsgTitle"),
                    (String) context.getRequest().getAttribute("GeneralMsg.MsgBody"));
        }
    }


    /**
     * Only SPIException is caught and turned into an error message plus false; other exceptions go
     * up to show's catch.
     */
    public boolean readData(TaskContext context)
    {
        HttpServletRequest req = context.getRequest();
        Boolean restrictFlag = new Boolean(true);
        // Kept when no default is stored; when one is, only the first value component is used.
        String defaultSequence = "<no default>";
        Vector vLoginSequences = null;

        try {
            vLoginSequences = NMASUtil.getLoginSequences(context, m_ndsNamespace);

            NDSObjectAttribute sasDefaultLoginSequenceObj = (NDSObjectAttribute)m_nsObj.getAttribute("sasDefaultLoginSequence");
            if(null != sasDefaultLoginSequenceObj && sasDefaultLoginSequenceObj.getComponentCount() > 0){

                Enumeration enuSasDefaultLoginSequenceComps = sasDefaultLoginSequenceObj.getValueComponents();
                ValueComponent sasDefaultLoginSequenceComp = null;
                if(enuSasDefaultLoginSequenceComps.hasMoreElements()){
                    sasDefaultLoginSequenceComp = (ValueComponent)enuSasDefaultLoginSequenceComps.nextElement();
                    defaultSequence = sasDefaultLoginSequenceComp.toString();
                }
            }

            // fill vLoginSequences with names and allow the user to restrict them

            // How does Tabu handle the "<none>" entry?  It doesn't appear in sequence
            // list txn; login tab shows sequence as "* None *"
            Vector vAuthorizedLoginSequences = new Vector(); // authorized user sequences
            Vector vAvailableLoginSequences =  new Vector(); // remaining sequences

            LoginSequence seq = null;
            // Every tree sequence starts as available; names move to the authorized list below.
            for (int i=0; i < vLoginSequences.size(); i++) {
                seq = (LoginSequence)(vLoginSequences.elementAt(i));
                vAvailableLoginSequences.addElement (seq.getName()); // all sequences avail to be authorized
            }

                        // sasAuthorize... info helps group into authorized and available
            m_vLoginSequences = (Vector)vAvailableLoginSequences.clone();   // remember the entire list

                        // When the attribute exists the page is in restricted mode; e.g. tree
                        // sequences A, B and C with the attribute holding B give authorized [B],
                        // available [A, C] and Restrict "true".
                        NDSObjectAttribute vAuthorizedLoginSequencesAttr = (NDSObjectAttribute)m_nsObj.getAttribute("sasAuthorizedLoginSequences");

            if (null != vAuthorizedLoginSequencesAttr) {

                Enumeration enuAuthorizedLoginSequencesObjs = vAuthorizedLoginSequencesAttr.getValueComponents();
                while(enuAuthorizedLoginSequencesObjs.hasMoreElements()){
                    Object authorizedComponent = enuAuthorizedLoginSequencesObjs.nextElement();
                    seq = new LoginSequence(authorizedComponent.toString());
                    String sSeqName = seq.getName();

                    // authorized sequence name should be in the array...
                                 // do we want to display sequences in the auth'd list that don't exist in
                                 // the tree??
                                 // Tabu doesn't protect you either. It gets user authorized
                                // sequence list (displays) and then doesn't prevent removal
                                // of (nonexistent) user authorized sequences outside /<none>/
                                if (sSeqName.equals("") || sSeqName.equals("<none>")) {

                                        vAuthorizedLoginSequences.removeAllElements();
                                        break;
                                }

                                // Names not in the tree's list are left off the display.
                                if (m_vLoginSequences.contains(sSeqName) == true) {
                                        vAuthorizedLoginSequences.add (sSeqName);
                                        vAvailableLoginSequences.remove (sSeqName);
                                }
                        }
            } else {
                // sasAuthorized.. not present - defaults to "All Authorized" (set to all)
                // of existing sequences.
                       restrictFlag = new Boolean(false);

                // With no attribute every tree sequence counts as authorized, none as available,
                // and Restrict is exported as "false".
                vAuthorizedLoginSequences = (Vector) m_vLoginSequences.clone();
                vAvailableLoginSequences.removeAllElements();
                        }

            // export data set for current list
            if (m_vLoginSequences.size() > 0) {
                // Each list goes out as entries Name.0 to Name.n-1 plus Name.count as a string;
                // e.g. three sequences give LoginSequences.0, .1, .2 and LoginSequences.count "3".
                for (int i=0; i < m_vLoginSequences.size(); i++) {
                    req.setAttribute ("LoginSequences." + i, m_vLoginSequences.elementAt (i));
                }
            }
            req.setAttribute ("LoginSequences.count",
                              new Integer(m_vLoginSequences.size()).toString());
            req.setAttribute ("DefaultLoginSequence", defaultSequence);
            m_origDefaultSequence = defaultSequence;

            // export data set for authorized list
            if (vAuthorizedLoginSequences.size() > 0) {
                for (int i=0; i < vAuthorizedLoginSequences.size(); i++) {
                    req.setAttribute ("AuthorizedSequences." + i,
                        vAuthorizedLoginSequences.elementAt (i));
                }
            }
            req.setAttribute ("AuthorizedSequences.count",
                new Integer(vAuthorizedLoginSequences.size()).toString());

            // export data set for available list
            if (vAvailableLoginSequences.size() > 0) {
                for (int i=0; i < vAvailableLoginSequences.size(); i++) {
                    req.setAttribute ("AvailableSequences." + i,
                        vAvailableLoginSequences.elementAt (i));
                }
            }
            req.setAttribute ("AvailableSequences.count",
                new Integer (vAvailableLoginSequences.size()).toString());

            req.setAttribute ("Restrict", restrictFlag.toString());

        } catch (SPIException e) {
            eMFrameUtils.setErrorMessage(e, context);
            return false;
        }
        return true;

    }


    /**
     * Returns false with an error message on the context when DefaultLoginSequence is missing, the
     * numbered list can't be read, or a directory update throws.
     */
    public boolean saveData(TaskContext context)
    {
        HttpServletRequest req = context.getRequest();

        // if the attribute doesn't exist yet, it has to be added later
        boolean reqAttrMod = false;

        Vector updatedAuthSequences = new Vector();

        String defaultSequence;

        // get request data and see which attributes have changed
        defaultSequence = req.getParameter ("DefaultLoginSequence");

        // grab params from servlet engine
        String restrict = req.getParameter ("RestrictSequences");

        if(!NMASUtil.hasString(defaultSequence)) {
            eMFrameUtils.setMessage(
                    "error",
                    eMFrameUtils.getLocalizedString(
                            "NMASResources", "NMAS.ErrTitle.CantSave",
                            context),
                    eMFrameUtils.getLocalizedString(
                            "NMASResources", "NMAS.ErrMsg.MissingParam",
                            context),
                    context);

            return false;
        }

        // The AuthorizedSequences.N parameters are read only in restricted mode; otherwise the
        // list stays empty and unused.
        if(NMASUtil.hasString(restrict)) {
            try {
                updatedAuthSequences = NMASUtil.getNumberedHttpParam(
                            "AuthorizedSequences",
                            req);
            } catch (Exception e) {
                eMFrameUtils.setErrorMessage(e, context);
                 return false;
            }
        }

        // An unchanged default, including the "<no default>" placeholder posted back as is, causes
        // no write.
        if (!m_origDefaultSequence.equals(defaultSequence)) {
            try {
                NDSObjectAttribute attr = (NDSObjectAttribute)m_nsObj.getAttribute("sasDefaultLoginSequence");
                if(null != attr){
                    attr.removeAllComponents();
                } else {
                    // With no existing attribute a new one is built from the schema definition for
                    // this object's entry and added to the object after its value is set.
                    NDSAttributeDefinition attrDef = (NDSAttributeDefinition)m_ndsNamespace.getAttributeDefinition(m_nsObj.getObjectEntry(),"sasDefaultLoginSequence");
                    attr = new NDSObjectAttribute(attrDef);
                    reqAttrMod = true;
                }
                // Stored as a case-ignore string value.
                ValueComponent defaultComponent = NDSSyntax.SYN_CI_STRING.createValueComponent(defaultSequence);
                if(null != defaultComponent && null != attr) {
                    attr.addComponent(defaultComponent);
                }
                if(reqAttrMod){
                    m_nsObj.addAttribute(attr);
                }
            }catch (Exception e) {
                eMFrameUtils.setErrorMessage(e, context);
                return false;
            }
        }

        try {
            // empty old attrs
            NDSObjectAttribute authAttr = (NDSObjectAttribute)m_nsObj.getAttribute("sasAuthorizedLoginSequences");
            // Reset because the default step may have set it, so the add below depends only on
            // whether this attribute was missing.
            reqAttrMod = false;
            // In unrestricted mode the attribute is deleted rather than emptied, which readData
            // later shows as every sequence authorized.
            if (NMASUtil.hasString(restrict) == true) {

                if(null != authAttr){
                    authAttr.removeAllComponents();
                } else {
                    NDSAttributeDefinition attrDef = (NDSAttributeDefinition)m_ndsNamespace.getAttributeDefinition(m_nsObj.getObjectEntry(),"sasAuthorizedLoginSequences");
                    authAttr = new NDSObjectAttribute(attrDef);
                    reqAttrMod = true;
                }

                if (updatedAuthSequences.size() == 0) {
                    authAttr.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent("<none>"));
                } else {
                    // add values from selected list
                    for (int ii=0; ii < updatedAuthSequences.size(); ii++) {
                        authAttr.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(updatedAuthSequences.elementAt(ii)));
                    }
                }
            } else {
                // if user authorized not restricted in display, delete
                // the attribute if it exists
                m_nsObj.deleteAttribute ("sasAuthorizedLoginSequences");
            }

            // Only a newly built attribute needs adding; an existing one was changed in place.
            if(reqAttrMod){
                m_nsObj.addAttribute(authAttr);
            }

        }
        catch (Exception e) {
            eMFrameUtils.setErrorMessage(e, context);
            return false;
        }
        return true;
    }

}

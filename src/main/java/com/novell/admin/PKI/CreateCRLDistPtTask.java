/*
 * Creates a CRL distribution point object in the NDS directory from a request, in either scripted
 * or form-driven mode. execute picks the mode: scripted calls take the name and container from
 * scriptParam1/scriptParam2, while form submissions go through getCreateParameters, which also
 * loads the CRL bytes from pasted text or an uploaded file. doCreateCRLDistPt then resolves the
 * container entry, builds a CN attribute and a CRL attribute, and creates the object with both.
 * The request, context, name, container and CRL bytes are fields, so getCreateParameters must run
 * before doCreateCRLDistPt on the form path.
 */
package com.novell.admin.PKI;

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
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CreateCRLDistPtTask extends Task
{
    /**
     * Object name and container DN, filled either from the script parameters or from the form
     * fields in getCreateParameters.
     */
    private String m_objName;
    private String m_objContext;
    /**
     * Raw CRL data; it stays null unless getCreateParameters found pasted text or a non-empty
     * uploaded file.
     */
    private byte[] m_crlCertificate = null;
    private AuthenticationBroker m_broker = null;
    private NDSNamespace m_ndsNamespace = null;
    /**
     * The container entry resolved from m_objContext, under which the new object is created.
     */
    private ObjectEntry m_rootOE = null;
    private ObjectEntry m_treeOE = null;

    HttpServletRequest req;
    TaskContext m_context;

    /**
     * Returns false when parameter reading or object creation fails, after an error message has
     * been set on the context, and true otherwise.
     */
    public boolean execute(TaskContext context, Properties Params)
    {
        m_context = context;
        req = m_context.getRequest();
        String scriptingParam = req.getParameter("scripting");

        // Scripted calls skip the form and the CRL upload and go straight to creation with the two
        // script parameters.
        if ((scriptingParam!=null)&&(scriptingParam.equalsIgnoreCase("true")))
        {
            m_objName = req.getParameter("scriptParam1");
            m_objContext = req.getParameter("scriptParam2");
            return doCreateCRLDistPt();
        }
        String nextState = req.getParameter("nextState");
       
        if ("initialState".equalsIgnoreCase(nextState))
           return showInitialForm();
        // On the form path the fields must be filled before creation, so any exception from
        // reading parameters or the upload ends the task here with an error message.
        if ("doCreateCRLDistPt".equalsIgnoreCase(nextState))
        {
            try
            {
                getCreateParameters();
            }
            catch(Exception e)
            {
                Object[] args = new Object[]{ null, null };
                args[0] = e.toString();
                MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                     "ERR_EXCEPTION", args, m_context);
                return false;
            }
           return doCreateCRLDistPt();
        }
        // A missing or unrecognised nextState is handled the same as initialState.
        return showInitialForm();
    }
    public static void shouldRun(HttpServletRequest req, String targetTask) throws Exception {
    	MiscUtil.shouldTaskRun(req, targetTask);
	}
    private boolean showInitialForm()
    {
        return true;
    }

    private void getCreateParameters()  throws FileNotFoundException, IOException
    {
        m_objName = req.getParameter("PKI.CRL.ObjectName");
        m_objContext = req.getParameter("PKI.CRL.Context");
        // The creation method chooses the CRL source: exactly "Pasted", ignoring case, reads the
        // text field, and any other value reads the uploaded temp file.
        if (req.getParameter("PKI_CRL_CreationMethod").equalsIgnoreCase("Pasted"))
        {
            D.log("CRL was pasted into the text field");
            String crlCert = req.getParameter("PKI_CRL_Certificate");
            if (null != crlCert)
                m_crlCertificate = crlCert.getBytes();
        }
        else
        {
            D.log("CRL was specified by file name");
            String filename = MiscUtil.getUploadedFile(req, "PKI_CRL_Filename.tempFile");
            D.log("tempFilename = " + filename);
            if (MiscUtil.hasString(filename))
            {
                // The temp file is deleted right after it is read, so its contents live on only in
                // m_crlCertificate.
                m_crlCertificate = MiscUtil.readFile(filename);
                MiscUtil.deleteFile(filename);            
            }
        
        }
    }

    /**
     * Runs in three stages (resolve the namespace and container, build the attributes, create the
     * object), each with its own try block, and any failure returns false with the exception text
     * as the message argument.
     */
    private boolean doCreateCRLDistPt()
    {
        boolean retval = true;
        NDSObjectAttribute crlDistPtAttribute = null;
        NDSObjectAttribute ndsObjAttrib = null;
        NDSAttributeDefinition attrDef = null;
        ObjectEntry entry = null;
        NSObject ns_obj = null;
        String mergeTemplate = "dev.GenErr";
        
        try
        {
        
            m_broker = m_context.getAuthenticationBroker();
            // The broker supplies the tree's ObjectEntry under the key "NDSNamespace"; without it
            // nothing can be resolved, so the method returns false without setting a message.
            m_treeOE = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
            if (m_treeOE == null)
            {
                return false;
            }
 
            m_ndsNamespace = (NDSNamespace) m_treeOE.getNamespace();
            // The container named by m_objContext is looked up relative to the tree entry and
            // recorded in the task history.
            m_rootOE = m_ndsNamespace.getObjectEntry(m_treeOE,m_objContext); 
            m_context.addToHistory(m_rootOE);
        }
        catch (SPIException spie)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = spie.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }
        try
        {
            attrDef = 
                (NDSAttributeDefinition)m_ndsNamespace.getAttributeDefinition(m_rootOE,"CN");
            ndsObjAttrib = new NDSObjectAttribute(attrDef);
            // The CN value is built with the case-ignore string syntax from the object name, so it
            // matches the name passed to createObjectEntry below.
            ndsObjAttrib.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(m_objName ));
            attrDef = 
                (NDSAttributeDefinition)m_ndsNamespace.getAttributeDefinition(m_rootOE,"ndspkiCertificateRevocationList");
            crlDistPtAttribute = new NDSObjectAttribute(attrDef);
            // The CRL attribute's value uses the syntax reported by the attribute definition, with
            // the bytes supplied through a PKIStreamFactory stream.
            NDSSyntax syntax = (NDSSyntax)attrDef.getSyntax();
            crlDistPtAttribute.addComponent(syntax.createValueComponent(new PKIStreamFactory(m_crlCertificate)));
        }
        catch (NamespaceException nse)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = nse.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }
        catch (SPIException spie)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = spie.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }
        catch (ComponentCreationException cce)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = cce.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }

        // The new object is given exactly these two attributes, the naming CN and the CRL.
        Vector v = new Vector(2);
        v.addElement(ndsObjAttrib);
        v.addElement(crlDistPtAttribute);
        try
        {
            // The entry is named m_objName under the container, with the class
            // cRLDistributionPoint; createNSObject attaches the attributes and create writes the
            // object to the directory.
            entry = m_ndsNamespace.createObjectEntry(m_rootOE,m_objName,"cRLDistributionPoint"); 
            ns_obj = m_ndsNamespace.createNSObject(entry,v);
            m_ndsNamespace.create(ns_obj);
        }
        catch (NamespaceException nse)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = nse.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }
        catch (SPIException spie)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = spie.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }
        catch (SnapinVetoException sve)
        {
            Object[] args = new Object[]{ null, null };
            args[0] = sve.toString();
            MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN",
                                 "ERR_EXCEPTION", args, m_context);
            return false;
        }
        // The confirmation template and the success message are set only once create has returned
        // without an exception.
        mergeTemplate = "dev.GenConf";
        String conMsg =  StringUtil.getString("SUCCESS", m_context);
        String successMsg = StringUtil.getString("PKI.CertificateManagement.CreateCRLDistPt.Success", m_context);
        MiscUtil.setGeneralMsg(conMsg, successMsg, m_context);
        eMFrameUtils.setMergeTemplate(m_context,mergeTemplate);
        return retval;
    }

} //class

package com.novell.admin.ldap;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ServerConnectionsPage extends LDAPPropertyBookPage 
{
   public ServerConnectionsPage()
   {
   }

   /**
    * Initialize the LDAP page and show the page on the dhtml.
    * @param context The TaskContext of the page.
    * @param prm The properties set on the page.
    */
   public void show(TaskContext context, Properties prm)
   throws PageException
   {
      // taskInit runs once per page instance; if it fails, the page aborts with the generic
      // message before anything is shown.
      if ( !m_bInited )
      {
         if ( !taskInit(context, prm) )
         {
            throw new PageException(m_errProps.getProperty("GeneralMsg.MsgTitle"),
                                    m_errProps.getProperty("GeneralMsg.MsgBody"));
         }
      }

         super.show(context, prm);
   }
   
   public void save(TaskContext context, Properties prm)
   throws PageException
   {
      // NDS Object
      NSObject nsObj = getDirPropertyBook().getNSObject();

      // Local variables
      String errorString  = "LDAP.ErrMsg.InvalidCert";
	  // Only the first slot is ever filled, with the exception text.
	  Object[] errParams  = {null, null, null, null};
	  Object errParam1    = null;
	  // 0 until the selected certificate is accepted, then 1
	  int ldapCertValid   = 0;
      
      // Get page parameters
      HttpServletRequest request = context. getHttpServletRequest();

      String ldapCertChanged              = request.getParameter("sslCertIsDirty");
      String ldapTLSTrustedRootContainers = request.getParameter("eDir$target$ldapTLSTrustedRootContainer");

      // Get the NDS namespace API object
      ObjectEntry nsContext_ = (ObjectEntry)context.getAuthenticationBroker().getAPIObject("NDSNamespace");
	
      // Save TrustedRootContainer
      while(ldapTLSTrustedRootContainers.indexOf("<value>")!= -1)
      {
       	// Each pass drops everything through the next "<value>" and reads up to the following
       	// "</value>", so "<value> A </value><value>B</value>" yields "A" then "B". The parameter
       	// must be present, and every "<value>" needs a closing tag.
       	ldapTLSTrustedRootContainers =
            ldapTLSTrustedRootContainers.substring(ldapTLSTrustedRootContainers.indexOf("<value>")
                                                  + "<value>".length());
       	String nextCert = ldapTLSTrustedRootContainers.substring(0, ldapTLSTrustedRootContainers.indexOf("</value>")).trim();
        // Only names that resolve to a Trusted Root object go into the history; others are skipped
        // without an error.
        if ( LDAPUtil.validObject(nsContext_, nextCert, "NDSPKI:Trusted Root") )
        {
          context.addToHistory("NDSPKI:Trusted Root", nextCert);
        }
      }

	  // Is the cert changed?
	  if ( null != ldapCertChanged && ldapCertChanged.equalsIgnoreCase("true") )
	  {
	     // Selected certificate key
	     String ldapSelectedCert = null;
	 
	     try
	     {	
	        // Get key
		    ldapSelectedCert = request.getParameter("sslKey");
		
		    // Make sure the certificate appears in list of valid certificates
		    if ( null != ldapSelectedCert && 0 < ldapSelectedCert.length() )
		    {
		       // Get List of valid certificates
		       Vector vCertificates = LDAP.getAvailableCertificates(getDirPropertyBook().getNSObject(), context);

		       for (int i=0; i < vCertificates.size(); i++)
		       {
		          // The comparison ignores case, and the first match ends the search.
		          if ( ldapSelectedCert.equalsIgnoreCase( (String)vCertificates.elementAt(i) ) )
			      {
		 	         ldapCertValid = 1;

			         break;
		           }
		       }		
		    }
		    else
		    {
		       // Consider case where ldapSelectedCert == "" to mean the default cert
		       ldapCertValid = 1;
		    }	        
	     }
	     catch (SPIException ex)
	     {
	        // Any failure during the check leaves ldapCertValid at 0, so the save below is skipped
	        // and this message is reported instead.
	        errorString = "LDAP.ErrMsg.Exception";
		    errParams[0]= ex.getLocalizedMessage();
	     }
         catch (Exception e)
         {
            errorString = "LDAP.ErrMsg.Exception";
            errParams[0]= e.toString();
         }
	  }  
	  else
	  {
	     // Without a "true" dirty flag, in any case, the certificate is not rechecked and the save
	     // goes ahead.
	     ldapCertValid = 1;
	  }

	  if (ldapCertValid != 0)	
	  {	
          // Parse and set the PropertyBook inputs
          super.save(context,prm);

          // Handles the number of LBURP writer threads
          String numOfThreads = "";
          // A missing field leaves the attribute untouched, while an empty one deletes it.
          if ((numOfThreads = request.getParameter("noOfThreads")) != null)
          {
            try
            {
            	if(numOfThreads.length() == 0)
                {
                    // If the burp threads field is left blank delete the attribute.
                    nsObj.deleteAttribute("ldapLBURPNumWriterThreads");
                }
                else
                {
                    // Write the new value.
                    LDAPUtil.ndsWriteString(nsObj,"ldapLBURPNumWriterThreads",NDSSyntax.SYN_INTEGER,numOfThreads);
                }
            }
            catch (SPIException ex)
            {
                errorString = "LDAP.ErrMsg.Exception";
                errParams[0]= (null != ex.getLocalizedMessage()) ? ex.getLocalizedMessage() : ex.toString();
            }
            catch (NamespaceException ex)
            {
                errorString = "LDAP.ErrMsg.Exception";
                errParams[0]= (null != ex.getLocalizedMessage()) ? ex.getLocalizedMessage() : ex.toString();
            }
          catch (ComponentCreationException ex)
            {
                errorString = "LDAP.ErrMsg.Exception";
                errParams[0]= (null != ex.getLocalizedMessage()) ? ex.getLocalizedMessage() : ex.toString();
            }
          }
      }	
	  if (ldapCertValid == 0 || errParams[0] != null)
	  {
	     if (errorString != null)
	     {
	        LDAPUtil.setErrorMsg(m_errProps, "LDAP.ErrTitle.SavingAttrs", errorString, errParams, context);	  
	     }
		     
		 throw new PageException(m_errProps.getProperty("GeneralMsg.MsgTitle"),
                                 m_errProps.getProperty("GeneralMsg.MsgBody"));
	  }
   }
}

/*
 * Edits the login sequences stored on a directory policy object. show() resolves the Security
 * container, decides the edition from the policy flags, loads the known login and post-login
 * methods and the stored sequences into vectors, and publishes them as request attributes for a
 * template chosen by edition. cache() parses the posted form (enterprise or simple format) into
 * new sequences and, only when the form reports changes, replaces every value of "SAS:Login
 * Sequence" and bumps the "SAS:Login Policy Update" counter. cache() relies on m_NDSns and
 * m_enterpriseEdition set by an earlier show(), and m_lastSequence carries one posted value from
 * cache() to the next show().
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
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.nmas.LoginMethod;
import com.novell.security.japi.nmas.LoginSequence;
import com.novell.security.japi.nmas.NMASDSUtil;
import com.novell.security.japi.nmas.NMASPO;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
  Property book page that shows and edits the login sequences of a
  login policy object.
*/
public class LoginPolicyPage extends DirPropertyBookPage
{

   /**
    * The template depends on m_enterpriseEdition, which readData sets; before any read it is
    * false, so the simple-edition template is returned.
    */
   public String getTemplate()
   {
     if (m_enterpriseEdition)
     {
       return "NMAS.LoginPolicySequencesEE";
     }
     else
     {
       return "NMAS.LoginPolicySequences";
     }
   }


   /**
    * Prepare the book page for display.
    * If the data cannot be read, the error message is set and a
    * PageException with empty strings is thrown.
    */
   public void show(PropertyPageContext ppcont) throws PageException
   {
      boolean success = true;
      try
      {
         // The object is fetched again on each call because readData and saveData read and write
         // attributes on it.
         m_nsObj = getDirPropertyBook().getNSObject();
         success = readData(ppcont);
         // Runs even when readData returned false, so the template still receives whatever the
         // vectors hold.
         updateProperties(ppcont);
         // Forwards the "LoginSequences" parameter captured by the last cache() to this render
         // once; clearing it keeps later renders from repeating it.
         ppcont.getRequest().setAttribute("LoginSequenceLast", m_lastSequence);
         m_lastSequence = null;
      }
      catch( Exception e )
      {
         success = false;
         eMFrameUtils.setErrorMessage(e, ppcont);
      }

      if(!success)
      {
         // The message has already been set, either in the catch above or inside readData, so the
         // exception itself carries empty strings.
         throw new PageException("", "");
      }
   }


   /**
    * Put data into the cache so that it is available for a later commit operation
    */
   public void cache(PropertyPageContext ppcont) throws PageException
   {
      // If an error occurs, throw a PageException built from the
      // MsgTitle and MsgBody attributes in the Request
     boolean success = true;
     m_nsObj = getDirPropertyBook().getNSObject();
     // Kept so the next show() can pass the posted selection back to the template.
     m_lastSequence = ppcont.getRequest().getParameter("LoginSequences");

     success = saveData(ppcont);   // internal call to save data

     if (!success)
     {
        PageException pe = new PageException
          ( (String)ppcont.getRequest().getAttribute("GeneralMsg.MsgTitle"),
            (String)ppcont.getRequest().getAttribute("GeneralMsg.MsgBody"));
        throw pe;
     }
   }

   //==========================================================================
   //
   // Busy lifting work methods.
   //
   //==========================================================================
   /**
    * Read the data from the directory.
    * @param ppcont PropertyPageContext
    * @return boolean true if read successfully.
    */
   public boolean readData(PropertyPageContext ppcont)
   {
      // Get the ObjectEntry for container
      ObjectEntryEnumeration oees = null;
      try
      {
        // Get Security Container
        ObjectEntry oe = (ObjectEntry)ppcont.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
        // The namespace is kept in m_NDSns; saveData later needs it for attribute definitions.
        m_NDSns = (NDSNamespace)oe.getNamespace();
        // A lookup failure here stops the read, because every method container is found below the
        // Security entry.
        m_oeSecurity = m_NDSns.getObjectEntry(oe, "Security");
      }
      catch (SPIException e)
      {
         eMFrameUtils.setErrorMessage(e,ppcont);
         return false;
      }

      //
      // SIMPLE or ENTERPRISE edition ?
      //
      NMASPO po = new NMASPO();
      // The edition comes from the low two bits of the first flag word: flags[0]=2 gives 2&3=2, so
      // enterprise; flags[0]=4 gives 0, so simple. If readPO fails, the previous value of
      // m_enterpriseEdition stays.
      if (po.readPO(m_NDSns, m_nsObj.getObjectEntry()) == true)
      {
        int flags[] = po.getFlags();
        if ((flags[0] & 3) != 0)
        {
          m_enterpriseEdition = true;
        }
        else
        {
          m_enterpriseEdition = false;
        }
      }

      //
      // Login Method Ojects
      //
      ObjectEntry loginMethodContainer = null;
      try
      {
         // A failed lookup is swallowed and handled the same as a missing container.
         loginMethodContainer = NMASDSUtil.getLoginMethodContainerObject(m_NDSns, m_oeSecurity);
      }
      catch (SPIException e)
      {
      }
      // No methods?
      if (loginMethodContainer == null)
      {
        // Returning here skips clearing the vectors and skips reading the stored sequences, so
        // they keep the contents of any earlier read.
        return true;
      }

      try
      {
         // If this throws, oees stays null and the loop below does not run.
         oees = m_NDSns.getChildren(loginMethodContainer);
      }
      catch ( SPIException e )
      {
      }

      // The page object serves repeated show() calls, so the lists are emptied before refilling.
      m_vLoginMethodObjs.removeAllElements();
      m_vPostLoginMethodObjs.removeAllElements();
      m_vLoginSequenceObjs.removeAllElements();
      while (oees!= null && oees.hasMoreElements() == true)
      {
         ObjectEntry oe = (ObjectEntry)oees.next();

         if (DirUtils.isOfType(oe.getObjectType(), "SAS:NMAS Login Method", true) == true)
         {
            // Type 1 marks a login method, type 2 (below) a post-login method.
            LoginMethod lm = processLMO(oe, 1);
            m_vLoginMethodObjs.addElement(lm);
         }
      }
      //
      // Post Login Method Objects
      //
      ObjectEntry postLoginMethodContainer = null;
      try
      {
        postLoginMethodContainer = NMASDSUtil.getPostLoginMethodContainerObject(m_NDSns, m_oeSecurity);
      }
      catch (SPIException e)
      {
      }
      if (postLoginMethodContainer != null)
      {
        try
        {
           // If getChildren throws, oees still holds the first enumeration, which is already
           // exhausted, so the loop below does nothing.
           oees = m_NDSns.getChildren(postLoginMethodContainer);
        }
        catch ( SPIException e )
        {
        }

        while (oees != null && oees.hasMoreElements() == true)
        {
           ObjectEntry oe = (ObjectEntry)oees.next();

           if (DirUtils.isOfType(oe.getObjectType(), "sasPostLoginMethod", true) == true)
           {
              LoginMethod plm = processLMO(oe, 2);
              m_vPostLoginMethodObjs.addElement(plm);
           }
        }
      }
      //
      // Get the login sequences
      //
      NDSObjectAttribute attrLoginSequence = (NDSObjectAttribute)m_nsObj.getAttribute("SAS:Login Sequence");
      // Each value of this multi-valued attribute is one sequence string parsed by LoginSequence;
      // its position becomes the index used in updateProperties.
      if (attrLoginSequence != null)
      {
        Enumeration vc = attrLoginSequence.getValueComponents();
        while (vc.hasMoreElements())
        {
          String value = vc.nextElement().toString();
          LoginSequence ls = new LoginSequence(value);
          m_vLoginSequenceObjs.addElement(ls);
        }
      }

      return true;
   }


   /**
    * Save data to the cache.
    * Called by cache.
    */
   public boolean saveData(PropertyPageContext ppcont)
   {
      NDSObjectAttribute attrLoginSequence = null;
      boolean buildAttrLoginSeq = false;
      NDSObjectAttribute attrLoginPolicyUpdate = null;
      boolean buildAttrLoginPolicyUpdate = false;
      ValueComponent vcOrig = null;
      ValueComponent vcNew = null;
      ObjectEntry oe = m_nsObj.getObjectEntry();
      String pass = "";

      //
      //  Validate all of the input
      //
      if (m_enterpriseEdition == true)
      {
        if (readHttpParamsEE(ppcont) == false)
        {
          return false;
        }
      }
      else
      {
        if (readHttpParamsSE(ppcont) == false)
        {
          return false;
        }
      }

      // An unchanged form writes nothing and still counts as success.
      if (m_isDirty == false)
      {
        return true;
      }


      //
      // Build the SAS:Login Sequence
      //
      attrLoginSequence = (NDSObjectAttribute)m_nsObj.getAttribute("SAS:Login Sequence");
      if (attrLoginSequence != null)
      {
        // Clearing the existing values makes the posted list replace the whole set instead of
        // adding to it.
        attrLoginSequence.removeAllComponents();
      }
      else
      {
        // A missing attribute is built from the schema definition and attached only after its
        // values are added further down.
        buildAttrLoginSeq = true;
        try
        {
          NDSAttributeDefinition ad = (NDSAttributeDefinition)m_NDSns.getAttributeDefinition(oe, "SAS:Login Sequence");
          attrLoginSequence = new NDSObjectAttribute(ad);
        }
        catch (Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }
      //
      // Build the SAS:Login Policy Update
      //
      attrLoginPolicyUpdate = (NDSObjectAttribute)m_nsObj.getAttribute("SAS:Login Policy Update");
      if (attrLoginPolicyUpdate == null)
      {
        buildAttrLoginPolicyUpdate = true;
        try
        {
          NDSAttributeDefinition ad = (NDSAttributeDefinition)m_NDSns.getAttributeDefinition(oe, "SAS:Login Policy Update");
          attrLoginPolicyUpdate = new NDSObjectAttribute(ad);
        }
        catch (Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }
      else
      {
        // The counter is read from the first value and incremented, e.g. "7" becomes 8; a missing
        // or non-numeric value throws and aborts the save with an error message.
        try
        {
          //
          // Increment
          //
          Enumeration vc = attrLoginPolicyUpdate.getValueComponents();
          vcOrig = (ValueComponent)vc.nextElement();
          Integer i = new Integer(vcOrig.toString());
          i = new Integer(i.intValue() + 1);
          vcNew = NDSSyntax.SYN_INTEGER.createValueComponent(i);
        }
        catch (Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }

      //
      // Update the LoginSequence Attribute
      //
      int count = m_vNewLoginSequenceObjs.size();
      // Each new sequence becomes one case-insensitive string value; an empty list leaves the
      // attribute with no values.
      for (int i=0; i<count; i++)
      {
        String seq = ((LoginSequence)m_vNewLoginSequenceObjs.elementAt(i)).formatSequence();
        try
        {
          attrLoginSequence.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(seq));
        }
        catch(Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }

      if (buildAttrLoginSeq == true)
      {
        try
        {
          m_nsObj.addAttribute(attrLoginSequence);
        }
        catch(Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }

      //
      // Update the SAS:Login Policy Update
      //
      if (buildAttrLoginPolicyUpdate == true)
      {
        try
        {
          // A newly created counter starts at 1.
          attrLoginPolicyUpdate.addComponent(NDSSyntax.SYN_INTEGER.createValueComponent(new Integer(1)));
          m_nsObj.addAttribute(attrLoginPolicyUpdate);
        }
        catch(Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }
      else
      {
        try
        {
          // The counter changes on every dirty save, even when the posted sequences match the
          // stored ones.
          attrLoginPolicyUpdate.replaceComponent(vcOrig, vcNew);
        }
        catch(Exception ex)
        {
          eMFrameUtils.setErrorMessage(ex, ppcont);
          return false;
        }
      }
      return true;
   }


   //==========================================================================
   //
   // Helper methods for use by other methods in this class
   //
   //==========================================================================

   /**
    *   Process a login method object
    */
    private LoginMethod processLMO(ObjectEntry oeLM, int type)
    {
      String name = "Unknown";
      String grade = "Unknown";
      NSObject lm = null;

      // Get the name from RDN
      name = oeLM.getName();
      //
      // Get the details object and read the grade
      //
      try
      {
        lm = m_NDSns.getDetails(oeLM);
      }
      catch (SPIException e)
      {
        lm = null;
      }
      NDSObjectAttribute attrGrade = null;
      if (lm != null)
      {
        attrGrade = (NDSObjectAttribute)lm.getAttribute("SAS:Advisory Method Grade");
      }
      if (attrGrade != null)
      {
        Enumeration vchtml = attrGrade.getValueComponents();
        if (vchtml.hasMoreElements())
        {
          grade = vchtml.nextElement().toString();
        }
      }
      //
      // Build the libapi object
      //
      return new LoginMethod(name, grade, type);
    }


    /**
     * Publishes the grade, the type and the method lists of one sequence under the prefix
     * "LoginSequences.<seqNum>."; a null sequence publishes nothing.
     */
    private void establishStateForSequence(PropertyPageContext ppcont,
                                           LoginSequence ls,
                                           int seqNum)
    {
      if (ls != null)
      {
        ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".grade", ls.getGrade());
        String[] methods = ls.getMethods();
        //
        // Type 1 is an AND sequence, anything else is OR
        //
        if (ls.getType() == 1)
        {
          String temp = SEQUENCE_TYPE_AND;
          ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".type", temp);
        }
        else
        {
          String temp = "OR";
          ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".type", temp);
        }
        //
        // Now set up the value/source lists
        //
        establishSourceAndTargetLists(ppcont, methods, seqNum);
      }
    }

    /**
     * Splits the known login and post-login methods into selected and available lists for one
     * sequence. E.g. known login methods [A,B,C] and sequence methods [B,X] give selected [B],
     * available [A,C]; X matches no known method and is dropped.
     */
    private void establishSourceAndTargetLists( PropertyPageContext ppcont,
                                                String[] methods,
                                                int seqNum)
    {
      Vector avail = new Vector();
      Vector select = new Vector();
      Vector availPost = new Vector();
      Vector selectPost = new Vector();
      int countM = 0;
      int sizeM = 0;

      // A null method array is treated as empty, so every known method ends up available.
      if (methods == null)
      {
        countM = 0;
      }
      else
      {
        countM = methods.length;
      }
      //
      // Put the items into the corrrect place
      //
      Vector loginMethods = (Vector)m_vLoginMethodObjs.clone();
      Vector postLoginMethods = (Vector)m_vPostLoginMethodObjs.clone();
      for (int i=0; i<countM; i++)
      {
        sizeM = loginMethods.size();
        for (int j=0; j<sizeM; j++)
        {
          LoginMethod m = (LoginMethod)loginMethods.elementAt(j);
          if (methods[i].equals(m.getName()) == true)
          {
            // Removing the match means a name repeated in the sequence is selected only once, and
            // a name found in both lists is selected in both.
            loginMethods.removeElementAt(j);
            select.addElement(methods[i]);
            break;
          }
        }
        sizeM = postLoginMethods.size();
        for (int j=0; j<sizeM; j++)
        {
          LoginMethod m = (LoginMethod)postLoginMethods.elementAt(j);
          if (methods[i].equals(m.getName()) == true)
          {
            postLoginMethods.removeElementAt(j);
            selectPost.addElement(methods[i]);
            break;
          }
        }
      }

      //
      // building the available lists
      //
      sizeM = loginMethods.size();
      for (int i=0; i<sizeM;i++)
      {
        LoginMethod m = (LoginMethod)loginMethods.elementAt(i);
        avail.addElement( m.getName() );
      }
      sizeM = postLoginMethods.size();
      for (int i=0; i<sizeM;i++)
      {
        LoginMethod m = (LoginMethod)postLoginMethods.elementAt(i);
        availPost.addElement( m.getName() );
      }

      //
      // Set up the attributes
      //
      ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".selectedMethods.count", new Integer(select.size()).toString());
      ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".availableMethods.count", new Integer(avail.size()).toString());
      for (int i=0; i<select.size(); i++)
      {
        ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".selectedMethods."+i, select.elementAt(i));
      }
      for (int i=0; i<avail.size(); i++)
      {
        ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".availableMethods."+i, avail.elementAt(i));
      }

      ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".selectedPostMethods.count", new Integer(selectPost.size()).toString());
      ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".availablePostMethods.count", new Integer(availPost.size()).toString());
      for (int i=0; i<selectPost.size(); i++)
      {
        ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".selectedPostMethods."+i, selectPost.elementAt(i));
      }
      for (int i=0; i<availPost.size(); i++)
      {
        ppcont.getRequest().setAttribute("LoginSequences."+seqNum+".availablePostMethods."+i, availPost.elementAt(i));
      }
   }




    /**
     * Read the data from the http parms and put it in local data structures
     * Perform validation of the passed data
     * @param ppcont PropertyPageContext
     */
    public boolean readHttpParamsSE(PropertyPageContext ppcont)
    {
      String temp = "";
      HttpServletRequest request = ppcont.getRequest();

      //
      // Read in the new Login Sequence information
      //
      m_vNewLoginSequenceObjs.removeAllElements();

      //
      // is dirty
      //
      temp = request.getParameter("isDirty");
      // m_isDirty changes only when the parameter is present and non-empty; otherwise it keeps its
      // value from an earlier request. Boolean parsing yields true only for "true", ignoring case.
      if (null != temp)
      {
        if (temp.length() > 0)
        {
          m_isDirty = new Boolean(temp).booleanValue();
        }
      }
      if (m_isDirty == true)
      {
        //
        // Start reading in the peices into the argument list
        //
        String[] seqs = null;
        String data = request.getParameter("LoginSequencesResults");
        // A dirty form without results is rejected with a localized error and nothing is saved.
        if (null == data || data.length() == 0)
        {
          String title = eMFrameUtils.getLocalizedString("NMASResources",
                                                        "NMAS.ErrTitle.LoginSequenceSave",
                                                        ppcont);
          String msg = eMFrameUtils.getLocalizedString("NMASResources",
                                                        "NMAS.ErrMsg.MissingParam",
                                                        ppcont);
          eMFrameUtils.setMessage("error",title,msg, ppcont );
          return false;
        }
        //
        // Process each sequence and add it to the local list
        //
        seqs = eMFrameUtils.unpack(data, ppcont);
        for (int i=0;i<seqs.length;i++)
        {
          String[] pieces = eMFrameUtils.unpack(seqs[i], ppcont);

          String ml = eMFrameUtils.
                       getLocalizedString("NMASResources","NMAS.Nothing",ppcont);
          //
          // methods
          //
          int size = 2;
          int count = 0;

          if (ml.equalsIgnoreCase(pieces[1]) == true)
          {
            size = size-1;
          }
          if (ml.equalsIgnoreCase(pieces[2]) == true)
          {
            size = size-1;
          }
          String[] methods = null;
          //
          // could have been all nothing selected.
          //
          if (size > 0)
          {
            methods = new String[size];
            if (ml.equalsIgnoreCase(pieces[1]) == false)
            {
              methods[count++] = pieces[1];
            }
            if (ml.equalsIgnoreCase(pieces[2]) == false)
            {
              methods[count++] = pieces[2];
            }

            LoginSequence ls = new LoginSequence(pieces[0], methods);
            m_vNewLoginSequenceObjs.addElement(ls);
          }
        }
      }
      return true;
    }

    /**
     * Read the data from the http parms and put it in local data structures
     * Perform validation of the passed data
     * @param ppcont PropertyPageContext
     */
    public boolean readHttpParamsEE(PropertyPageContext ppcont)
    {
      String temp = "";
      HttpServletRequest request = ppcont.getRequest();

      //
      // Read in the new Login Sequence information
      //
      m_vNewLoginSequenceObjs.removeAllElements();

      //
      // is dirty
      //
      temp = request.getParameter("isDirty");
      if (null != temp)
      {
        if (temp.length() > 0)
        {
          m_isDirty = new Boolean(temp).booleanValue();
        }
      }
      //
      // Non-Simple Edition Version
      //
      if (m_isDirty == true)
      {
        //
        // Start reading in the peices into the argument list
        //
        String[] seqs = null;
        String data = request.getParameter("LoginSequencesResults");
        if (null == data || data.length() == 0)
        {
          String title = eMFrameUtils.getLocalizedString("NMASResources",
                                                        "NMAS.ErrTitle.LoginSequenceSave",
                                                        ppcont);
          String msg = eMFrameUtils.getLocalizedString("NMASResources",
                                                        "NMAS.ErrMsg.MissingParam",
                                                        ppcont);
          eMFrameUtils.setMessage("error",title,msg, ppcont );
          return false;
        }
        //
        // Process each sequence and add it to the local list
        //
        seqs = eMFrameUtils.unpack(data, ppcont);
        for (int i=0;i<seqs.length;i++)
        {
          String[] pieces = eMFrameUtils.unpack(seqs[i], ppcont);
          String[] methods = eMFrameUtils.unpack(pieces[1], ppcont);
          String[] postLoginMethods = eMFrameUtils.unpack(pieces[2], ppcont);

          // Login methods come first, then post-login methods, e.g. [A,B] and [P] give [A,B,P];
          // establishSourceAndTargetLists later splits them again by matching names.
          String[] allMethods = new String[methods.length+postLoginMethods.length];
          int count = 0;
          for (int j=0; j<methods.length; j++)
          {
            allMethods[count++] = methods[j];
          }
          for (int j=0; j<postLoginMethods.length; j++)
          {
            allMethods[count++] = postLoginMethods[j];
          }

          LoginSequence ls = new LoginSequence(pieces[0], allMethods);
          // Type 1 is AND, type 2 is OR
          if (SEQUENCE_TYPE_AND.equals(pieces[3]) == true)
          {
            ls.setType(1);
          }
          else
          {
            ls.setType(2);
          }
          ls.setGrade(pieces[4]);

          m_vNewLoginSequenceObjs.addElement(ls);
        }
      }
      return true;
    }


    /**
     * Publishes the edition flag, the template name as "merge", and indexed sequences, login
     * methods and post-login methods with their grades, each group followed by a ".count"
     * attribute.
     */
    public void updateProperties(PropertyPageContext ppcont)
    {
      //
      // Enterprise edition
      //
      ppcont.getRequest().setAttribute("EnterpriseEdition", new Boolean(m_enterpriseEdition).toString());
      ppcont.getRequest().setAttribute("merge", getTemplate());

      //
      // Login Sequences
      //
      for (int i=0; i<m_vLoginSequenceObjs.size(); i++)
      {
        ppcont.getRequest().setAttribute("LoginSequences."+i, ((LoginSequence)m_vLoginSequenceObjs.elementAt(i)).getName() );
        establishStateForSequence(ppcont, (LoginSequence)m_vLoginSequenceObjs.elementAt(i), i);
      }
      ppcont.getRequest().setAttribute("LoginSequences.count", new Integer(m_vLoginSequenceObjs.size()).toString());
      //
      // Login Methods
      //
      for (int i=0; i<m_vLoginMethodObjs.size(); i++)
      {
        ppcont.getRequest().setAttribute("LoginMethods."+i, ((LoginMethod)m_vLoginMethodObjs.elementAt(i)).getName() );
        ppcont.getRequest().setAttribute("LoginMethods."+i+".grade", ((LoginMethod)m_vLoginMethodObjs.elementAt(i)).getGrade() );
      }
      ppcont.getRequest().setAttribute("LoginMethods.count", new Integer(m_vLoginMethodObjs.size()).toString());
      //
      // PostLogin Methods
      //
      for (int i=0; i<m_vPostLoginMethodObjs.size(); i++)
      {
        ppcont.getRequest().setAttribute("PostLoginMethods."+i, ((LoginMethod)m_vPostLoginMethodObjs.elementAt(i)).getName() );
        ppcont.getRequest().setAttribute("PostLoginMethods."+i+".grade", ((LoginMethod)m_vPostLoginMethodObjs.elementAt(i)).getGrade() );
      }
      ppcont.getRequest().setAttribute("PostLoginMethods.count", new Integer(m_vPostLoginMethodObjs.size()).toString());
    }

    //==========================================================================
    //
    // Variables
    //
    //==========================================================================
    private NSObject m_nsObj = null;
    /**
     * Security container entry, the parent used to find the method containers.
     */
    private ObjectEntry m_oeSecurity = null;
    private NDSNamespace m_NDSns = null;
    /**
     * Sequences as read from the directory; these are what show() renders.
     */
    private Vector m_vLoginSequenceObjs = new Vector();  // Zero or More
    private Vector m_vLoginMethodObjs = new Vector();  // Zero or more
    private Vector m_vPostLoginMethodObjs = new Vector();  // Zero or more
    private boolean m_enterpriseEdition = false;
    /**
     * Sequences parsed from the posted form; these are what saveData writes.
     */
    private Vector m_vNewLoginSequenceObjs = new Vector();  //Zero or More
    /**
     * Persists across requests, so a missing "isDirty" parameter reuses the previous state.
     */
    private boolean m_isDirty = false;

    private final static String SEQUENCE_TYPE_AND = "AND";
    /**
     * Posted "LoginSequences" value from cache(), forwarded once by the next show() and then
     * nulled.
     */
    private String m_lastSequence = "";
}

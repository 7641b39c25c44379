package com.novell.admin.dirxmlcommon;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.util.EndianInputStream;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.NamespaceSnapin;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.SnapinException;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;
import com.novell.nds.dirxml.engine.gcv.EngineControls;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.rules.util.FilterUpgrader;
import com.novell.nds.dirxml.engine.rules.util.UpgradeException;
import com.novell.nps.debug.Debug;
import com.novell.nps.utils.Log;
import com.novell.xml.util.Base64Codec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Common Utility Functions
 *
 * Collection of static trivial methods
 */

public class CommonUtil
{

   /**
    * Compares a vector and an array of event ids to see if they contain the
    * same elements.  This method returns true if both are the same size
    * and every element in aEventIds2 is found in vecEventIds1.
    *
    * @param  vecEventIds1  Vector of event ids.
    * @param  aEventIds2  Array of event ids.
    */
   public static boolean areEventIdListsEqual(
      Vector vecEventIds1,
      int[] aEventIds2
   )
   {
      // Two empty lists count as equal. Duplicates are not counted: ids {1,1,2} match a vector
      // [1,2,2], because the sizes agree and each id is found. The vector must hold Integer
      // objects.
      boolean boolMatch = false;
      int x,y,nSize1,nSize2;
      Integer nTemp;

      // A null on either side gives false, even when both are null.
      if (vecEventIds1!=null && aEventIds2!=null)
      {
         nSize1 = vecEventIds1.size();
         nSize2 = aEventIds2.length;

         if ( nSize1 == nSize2 )
         {
            boolMatch=true;

            for ( x=0; x<nSize2 && boolMatch; x++ )
            {
               int nEventId2 = aEventIds2[x];
               boolMatch = false;

               for ( y=0; y<nSize1 && !boolMatch; y++ )
               {
                  nTemp = (Integer)vecEventIds1.get(y);
                  if ( nTemp.intValue() == nEventId2 )
                  {
                     // Event ids match, as good as it gets...
                     boolMatch = true;
                  }
               }
            }
         }
      }

      return (boolMatch);

   } // areEventIdListsEqual()

   public static byte[] base64Decode( String strFromEncoded )
   {
      byte[] abRet = null;

      // Null or empty input, or text that fails to decode, gives null rather than an empty array.
      if (hasString(strFromEncoded))
      {
         try
         {
            abRet = Base64Codec.decode(strFromEncoded);
         }
         catch ( IOException ex ) {}
      }

      return (abRet);
   }

   public static String base64Encode( byte[] abFromDecoded )
   {
      String strRet = null;

      // Null or empty input gives null, never an empty string.
      if (hasBytes(abFromDecoded))
      {
         // Encode the bytes into an array of chars...
         char[] achRet = Base64Codec.encode(abFromDecoded);
         strRet = new String(achRet);
      }

      return (strRet);
   }

   public static String bToS(boolean fBool)
   {
      return ( fBool ? "true" : "false" );
   }

   /**
    * Compares two arrays of bytes.
    *
    * @param  ab1  First byte array to compare w/ ab2.
    * @param  ab2  Second byte array to compare w/ ab1.
    * @return  True if they're equal.
    */
   public static boolean byteArraysAreEqual( byte[] ab1, byte[] ab2 )
   {
      // A null array counts as empty, so null equals new byte[0].
      int n1 = (null==ab1 ? 0 : ab1.length);
      int n2 = (null==ab2 ? 0 : ab2.length);
      int x;

      if ( n1!=n2 )
      {
         return (false);
      }

      for ( x=0; x<n1; x++ )
      {
         if ( ab1[x]!=ab2[x] )
         {
            return (false);
         }
      }

      return (true);

   } // byteArraysAreEqual()

   public static void cacheDriverRestart(
      TaskContext aTaskContext,
      ObjectEntry aDirXMLOE,
      ObjectEntry aDirXMLScriptOE,
      NDSNamespace aNDSNamespace
   )
   {
      ObjectEntry oeDriver;
      ObjectEntry oeDSet;

      // Any failure is swallowed, but entries already added for earlier servers stay cached.
      try
      {
         // First, work back to the driver object...
         oeDriver = getDriverFromOE(aDirXMLOE);
         // If aDirXMLOE is not under a driver, the driver set is looked up from aDirXMLOE itself.
         oeDSet = getDriverSetFromOE((null==oeDriver ? aDirXMLOE : oeDriver));
         if ( null != oeDSet )
         {
            Hashtable hashSession = aTaskContext.getSessionCache();

            // Get the restart vector on the session...
            Vector vecDRI =
               (Vector)hashSession.get(DriverRestartInfo.DRI_VECTOR_KEY);
            // The vector is put into the session once and then filled in place. Later calls append
            // to the same list that restartCachedDrivers drains.
            if ( null == vecDRI )
            {
               // We haven't seen this, init it...
               vecDRI = new Vector();
               // Add it to the session for later...
               hashSession.put(DriverRestartInfo.DRI_VECTOR_KEY, vecDRI);
            }

            // The tree name is taken from the name of aDirXMLScriptOE.
            String strTreeName = aDirXMLScriptOE.getName();
            NSObject nsoDSet = aNDSNamespace.getDetails(oeDSet);
            Vector vecServers = getServerListFromDSetNSO(nsoDSet);
            int nSize = (null==vecServers ? 0 : vecServers.size());
            int x;
            // strDRDN is null when no driver was found. DriverRestartInfo stores that as an empty
            // string, which restartCachedDrivers reads as "restart every driver in the set".
            String strDRDN = getDNFromOE(oeDriver);
            String strDSetDN = getDNFromOE(oeDSet);

            // Loop through the servers for the driver set...
            // (caching a restart for each of them...)
            for ( x=0; x<nSize; x++ )
            {
               // One restart is cached per server in the driver set's server list. An entry equal
               // to an existing one, compared ignoring case, is not added twice.
               DriverRestartInfo.addDRIToVector(
                  vecDRI,
                  strDRDN,
                  strDSetDN,
                  (String)vecServers.elementAt(x),
                  strTreeName
               );
            }
         }
      }
      catch ( Throwable ex )
      {
         // Don't restart if something goes wrong...
      }

   } // cacheDriverRestart()

   public static boolean canDriverBeConverted(
      String strDriverDN,
      NDSNamespace aNDSNamespace
   )
   {
      // The result starts at true and is lowered only by a server below DirXML 2.0. An exception
      // leaves the value as it stood, so a driver set without a server list also gives true.
      boolean fCanBeConverted = true;

      try
      {
         ObjectEntry oeDriver = getOEFromDN(aNDSNamespace, strDriverDN);
         ObjectEntry oeDSet = oeDriver.getParent();
         String strTreeName = oeDriver.getRoot().getName();
         Enumeration emServerList = readListOfServersForDriverSet(oeDSet);
         // Stops at the first server that is not running 2.0 or higher.
         while ( emServerList.hasMoreElements() && fCanBeConverted )
         {
            String strServerDN =
               ((ValueComponent)emServerList.nextElement()).toString();
            fCanBeConverted =
               isDirXML20orHigher(strTreeName, strServerDN, aNDSNamespace);
         }
      }
      catch ( Exception ex )
      {
      }

      return (fCanBeConverted);

   } // canDriverBeConverted()

   /**
    * Clear a named password from a local server.
    * @exception SPIException
    * @exception UnsupportedEncodingException
    * @exception IOException
    */
   public static void clearNamedPassword(
      String strTreeName,
      String strServerDN,
      String strDriverDN,
      NDSNamespace aNDSNamespace,
      String strPasswordName
   ) throws SPIException, UnsupportedEncodingException, IOException
   {
      // Get the DirXMLJNI object...
      getDirXmlJniObject(
         strTreeName,
         strServerDN,
         getOEFromDN(aNDSNamespace, strDriverDN).getRoot(),
         aNDSNamespace
         ).clearNamedPassword(strDriverDN, strPasswordName);

   } // clearNamedPassword

   /**
    * Creates a copy of an array of bytes.
    *
    * @param  abSrc  Array of bytes to copy.
    * @param  nLen  Length of the result.
    */
   public static byte[] copyByteArray(byte[] abSrc, int nLen )
   {
      // nLen is the exact length of the result; bytes past the end of abSrc are zero. A negative
      // length gives an empty copy.
      if ( 0 > nLen )
      {
         nLen = 0;
      }

      byte[] abCopy = new byte[nLen];

      System.arraycopy(
         abSrc, 0,
         abCopy, 0,
         Math.min(abSrc.length, nLen)
      );

      return (abCopy);

   } // copyByteArray()

   /**
    * The copy takes the class of the source policy and only its XmlData stream, so other
    * attributes are not copied. The new object is created first, so a failed stream read leaves it
    * without XmlData.
    */
   public static ObjectEntry copyPolicy(
      NDSNamespace aNDSNamespace,
      ObjectEntry aNewPolicyParentOE,
      String strNewPolicyName,
      String strPolicyToCopyDN
   ) throws NamespaceException, SPIException, SnapinVetoException,
         ComponentCreationException, UnsupportedEncodingException, IOException
   {
      // Get the policy to copy...
      ObjectEntry oePolicyToCopy = getOEFromDN(aNDSNamespace, strPolicyToCopyDN);

      // Create the policy...
      ObjectEntry oePolicy = createObjectInNds(
         aNDSNamespace,
         aNewPolicyParentOE,
         strNewPolicyName,
         oePolicyToCopy.getObjectType().getName()
         );

      // Read stream...
      byte[] abStream = getStreamFromAttribute(
         aNDSNamespace.getDetails(oePolicyToCopy),
         "XmlData"
         );

      // Create stream factory...
      CommonStreamFactory csf = new CommonStreamFactory(abStream);

      // Write stream...
      updateAttribute(
         aNDSNamespace,
         oePolicy,
         "XmlData",
         NDSSyntax.SYN_STREAM.createValueComponent(csf)
         );

      return (oePolicy);

   } // copyPolicy()

   /**
    * Converts the old style Pub & Sub filters that are under the indicated
    * driver to a 2.0 driver filter and deletes the old filters.
    */
   public static void convertFilterTo20(
      String strDriverDN,
      NDSNamespace aNDSNamespace
      )
   throws SPIException, IOException, UpgradeException, NamespaceException,
          ComponentCreationException, SnapinVetoException
   {
      // These are the DNs of the existing Pub & Sub objects...
      String strPubDN = null;
      String strSubDN = null;
      String strItem = null;
      ObjectEntryEnumeration oeChildContainers = null;

      // Get the driver object...
      ObjectEntry oeDriver = getOEFromDN(aNDSNamespace, strDriverDN);

      // First step is to grab the Pub & Sub objects and get the filter from
      // each of them and upgrade the filter to a bridge filter...

      //
      // Search the tree for containers that are named DirXML-xxx...
      //
      FilterResultModifier.FilterItemGroup fig1 =
         new FilterResultModifier.FilterItemGroup();
      fig1.addFilterItem(
         "Object Class",
         "=",
         "DirXML-Publisher",
         null
      );
      FilterResultModifier.FilterItemGroup fig2 =
         new FilterResultModifier.FilterItemGroup();
      fig2.addFilterItem(
         "Object Class",
         "=",
         "DirXML-Subscriber",
         null
      );
      FilterResultModifier.Filter fTemp =
         new FilterResultModifier.Filter();
      // The two groups are joined by OR, so children of either class are selected. The last group
      // takes no operator.
      fTemp.addFilterItemGroupPair(fig1, FilterResultModifier.OR);
      fTemp.addFilterItemGroupPair(fig2, null);
      // A failed search leaves the enumeration null. Both DNs then stay null, and the upgrader
      // gets no old filters.
      try
      {
         oeChildContainers = aNDSNamespace.getChildren(
            oeDriver,
            new NDSFilterResultModifier("", fTemp, false)
            );
      }
      catch ( SPIException ex )
      {
      }

      // If there are several publisher or subscriber objects, the last one seen wins.
      while ( null!=oeChildContainers && oeChildContainers.hasMoreElements() )
      {
         ObjectEntry oeChild =
            (ObjectEntry)oeChildContainers.nextElement();
         strItem = oeChild.getObjectType().getName();
         if ( strItem.equalsIgnoreCase("DirXML-Publisher") )
         {
            // Found Pub object...
            strPubDN = getDNFromOE(oeChild);
         }
         else
         if ( strItem.equalsIgnoreCase("DirXML-Subscriber") )
         {
            // Found Sub object...
            strSubDN = getDNFromOE(oeChild);
         }
      }

      // Here we really want to convert to the bridge filter
      // and delete the old style filters.
      convertFilterTo20(strDriverDN,strPubDN,strSubDN,aNDSNamespace);

   } // convertFilterTo20()

   /**
    * Converts the old filters indicated by two DNs to 2.0 bridge filter.
    */
   public static void convertFilterTo20(
      String strDriverDN,
      String strPubDN,
      String strSubDN,
      NDSNamespace aNDSNamespace
      )
   throws SPIException, IOException, UpgradeException, NamespaceException,
          ComponentCreationException, SnapinVetoException
   {
      // These are the results of getting the filters from the Pub
      // & Sub objects...
      byte[] abPubFilter = null;
      byte[] abSubFilter = null;

      ObjectEntry oePubObj = null;
      ObjectEntry oeSubObj = null;

      // Filter 2.0...
      FilterUpgrader fu = null;
      Document docFilter = null;

      // Get the pub filter if it exists...
      if ( hasString(strPubDN) )
      {
         // Get the Pub object...
         oePubObj = getOEFromDN(aNDSNamespace, strPubDN);

         // Attempt to read the filter attribute...
         abPubFilter = getPubSubRawFilter(oePubObj);
      }

      // Get sub filter if it exists.
      if ( hasString(strSubDN) )
      {
         // Get the Sub object...
         oeSubObj = getOEFromDN(aNDSNamespace, strSubDN);

         // Attempt to read the filter attribute...
         abSubFilter = getPubSubRawFilter(oeSubObj);
      }

      // Get and instance of FilterUpgrader...
      fu = new FilterUpgrader();

      // Get the upgraded filter from the Sub & Pub raw filters...
      docFilter = fu.upgradeFilters(abSubFilter, abPubFilter);

      boolean boolAddFilter = false;
      ObjectEntry oeDriver = getOEFromDN(aNDSNamespace, strDriverDN);
      NSObject nsoDriver = aNDSNamespace.getDetails(oeDriver);
      NDSObjectAttribute oaFilter = (NDSObjectAttribute)
         nsoDriver.getAttribute("DirXML-DriverFilter");
      // If the driver has no filter attribute, one is built from the schema, and boolAddFilter
      // makes modifyStreamAttr attach it.
      if ( null==oaFilter )
      {
         boolAddFilter = true;

         // Create the filter attribute...
         AttributeDefinition adFilter =
            aNDSNamespace.getSchemaDefinition(oeDriver).
            getAttributeDefinition("DirXML-DriverFilter");

         oaFilter = new NDSObjectAttribute( (NDSAttributeDefinition)adFilter);
      }

      // Push the filter into the new object...
      byte[] abFilter = null;
      // Check for null filter or empty filter - in an exception has occurred or
      // user has created driver without Sub/Pub objs...
      if ( null!=docFilter )
      {
         abFilter = CommonXMLUtil.getEncodedBytes(CommonXMLUtil.serializeXMLDocument(docFilter, true));
      }
      else
      {
         // Without an upgraded document, the driver gets an empty filter rather than no value.
         abFilter = CommonXMLUtil.getEncodedBytes("<filter></filter>");
      }
      modifyStreamAttr(
         aNDSNamespace, oaFilter, boolAddFilter, nsoDriver, abFilter);
      // The new filter reaches the directory before the old ones are deleted. A failure in between
      // leaves both copies rather than neither.
      aNDSNamespace.update(nsoDriver);

      // We created the filter on the driver - and we should now
      // explicitly delete the old style filter...
      if ( null!=oePubObj )
      {
         // nsoDriver is reused here for the publisher object. Its old filter attribute is deleted
         // and the object is written back.
         nsoDriver = aNDSNamespace.getDetails(oePubObj);
         nsoDriver.deleteAttribute("DirXML-DriverFilter");
         aNDSNamespace.update(nsoDriver);
      }
      if ( null!=oeSubObj )
      {
         nsoDriver = aNDSNamespace.getDetails(oeSubObj);
         nsoDriver.deleteAttribute("DirXML-DriverFilter");
         aNDSNamespace.update(nsoDriver);
      }

   } // convertFilterTo20()

   public static boolean createDir( String strPath )
   {
      boolean boolRet = false;

      // An existing directory counts as success. A path that exists as a file makes mkdirs()
      // return false.
      if ( doesDirExist(strPath) )
      {
         // It already exists...
         boolRet = true;
      }
      else
      {
         try
         {
            File fileDir = new File(strPath);
            boolRet = fileDir.mkdirs();
         }
         catch ( Exception ex )
         {
            boolRet = false;
         }
      }

      return (boolRet);

   } // createDir()

   /**
    * Creates an NDS object under an NDS parent container.
    * @param  aNDSNamespace  NDSNamespace to use.
    * @param  aParent  Object entry of the parent container.
    * @param  strRDN  RDN of the object to be created.
    * @param  strClassName  The object class of the object to create (like "User").
    * @return  The NDSObject entry of the newly created object...
    * @throws NamespaceException
    * @throws SPIException
    * @throws SnapinVetoException
    * @throws ComponentCreationException
    */
   public static ObjectEntry createObjectInNds(
      NDSNamespace aNDSNamespace,
      ObjectEntry aParent,
      String strRDN,
      String strClassName
   ) throws NamespaceException, SPIException, SnapinVetoException,
            ComponentCreationException
   {
      // If we find any dots we just escape them all...
      if ( 0 <= strRDN.indexOf('.') )
      {
         // Dots separate name components, so an RDN that contains one is escaped first. The
         // escaped form is used both for the entry and for the CN value.
         strRDN = aNDSNamespace.escapeTheRDNDot(strRDN);
      }

      AttributeDefinition adCN = null;
      NDSObjectAttribute oaCN = null;
      Vector aNewVector = null;
      ValueComponent[] avc = new ValueComponent[1];
      NSObject nsoNew = null;
      ObjectEntry oeNew = null;

      oeNew = aNDSNamespace.createObjectEntry(aParent, strRDN, strClassName);
      adCN =
         aNDSNamespace.getSchemaDefinition(oeNew).
         getAttributeDefinition("CN");
      avc[0] = NDSSyntax.SYN_CI_STRING.createValueComponent(strRDN);
      oaCN = new NDSObjectAttribute(adCN, avc);
      aNewVector = new Vector();
      aNewVector.addElement(oaCN);

      nsoNew = aNDSNamespace.createNSObject(oeNew, aNewVector);
      // If no NSObject can be built, nothing is created and null is returned.
      if (null != nsoNew)
      {
         // Create the NSObject...
         aNDSNamespace.create(nsoNew);

         // OK, it's created, we have the object entry...
         oeNew = nsoNew.getObjectEntry();
      }
      else
      {
         oeNew = null;
      }

      return (oeNew);

   } // createObjectInNds()

   /**
    * Dumps a DOM document to the one way debug facility.
    */
   public static void debugDumpXML( Document aDoc, String strHeader )
   {
      try
      {
         if ( hasString(strHeader) )
         {
            debugPrint(strHeader);
         }

         debugPrint(CommonXMLUtil.getEncodedString(
            CommonXMLUtil.writeXMLDocument(aDoc)
            ));
      }
      catch ( Exception ex )
      {
      }

   } // debugDumpXML()

   public static void debugPrint( String strSomeText )
   {

         // Traces at level 2 under the DirXMLCommon tag.
         Debug.log(COMMON_TAG, 2, strSomeText);

   } // debugPrint()

   /**
    * Dumps a stack trace to the debug facility.
    *
    * @param  aThrowable  The throwable instance whose trace to dump.
    */
   public static void debugStackTrace( Throwable aThrowable )
   {

         Debug.log(COMMON_TAG, 2, aThrowable);


   } // debugStackTrace()

   public static final boolean COMMON_DEBUG = true;
   private final static String COMMON_TAG = "DirXMLCommon";

   public static void deleteFile( String strFile )
   {
      try
      {
         File fileDel = new File(strFile);
         // Only regular files are deleted, and missing paths and directories are left alone. The
         // result of delete() and any exception are ignored.
         if ( fileDel.isFile() && fileDel.exists() )
         {
            fileDel.delete();
         }
      }
      catch ( Exception ex )
      {
      }

   } // deleteFile()

   public static void deleteObjectFromNds(
      ObjectEntry aObject,
      NDSNamespace aNDSNamespace
   )
   throws SPIException, SnapinVetoException, SnapinException
   {
      if (null != aObject)
      {
         // Children are deleted first, depth first, so each container is empty when its own delete
         // runs. An exception stops the walk, and the objects deleted before it stay deleted.
         if (true == aObject.getObjectType().isContainer())
         {
            ObjectEntryEnumeration aObjectEnumeration;
            aObjectEnumeration =
               aObject.getObjectType().getNamespace().getChildren(aObject, null);
            while (true == aObjectEnumeration.hasMoreElements())
            {
               ObjectEntry aObjectItem =
                  (ObjectEntry)aObjectEnumeration.nextElement();
               deleteObjectFromNds(aObjectItem, aNDSNamespace);
            }
         }

         aNDSNamespace.delete(aObject);
      }

   } // deleteObjectFromNds()

   public static boolean doesDirExist( String strPath )
   {
      boolean boolRet = false;

      try
      {
         File fileDir = new File(strPath);
         if ( fileDir.exists() )
         {
            if ( fileDir.isDirectory() )
            {
               boolRet = true;
            }
         }
      }
      catch ( Exception ex )
      {
         boolRet = false;
      }

      return (boolRet);

   } // doesDirExist()

   /**
    * Checks to see if an object exists under the indicated container.
    *
    * @param  aObjectEntry  The ObjectEntry to use as the "base object" for the search.
    * @param  strName  The name (DN) of the object to find.
    * @return  True if the object could be found.
    */
   public static boolean doesDNExist(
      ObjectEntry aObjectEntry,
      String strName
   )
   {
      return (doesDNExist(aObjectEntry, strName, null));

   } // doesDNExist()

   /**
    * Checks to see if an object exists under the indicated container.
    * If the NDSNamespace used to create the ObjectEntry (any ObjectEntry
    * part of the name will suffice) is passed, it is used instead of
    * looking it up from the ObjectEntry.
    *
    * @param  aObjectEntry  The ObjectEntry to use as the "base object" for the search.
    * @param  strName  The name (DN) of the object to find.
    * @param  aNDSNamespace  A namespace object to reference, null if not available.
    * @return  True if the object could be found.
    */
   public static boolean doesDNExist(
      ObjectEntry aObjectEntry,
      String strName,
      NDSNamespace aNDSNamespace
   )
   {
      boolean boolRet = false;

      //the container shouldn't ever be null, but just in case...
      if( null != aObjectEntry && hasString(strName) )
      {
         // If we didn't get namespace, we need to get one...
         if ( null == aNDSNamespace )
         {
            // Falls back to the entry's own namespace. Only an SPIException from the lookup is
            // turned into false.
            aNDSNamespace = getNDSNamespaceFromOE(aObjectEntry);
         }

         try
         {
            boolRet = aNDSNamespace.doesExist(aObjectEntry, strName);
         }
         catch ( SPIException ex )
         {
            boolRet = false;
         }
      }

      return (boolRet);

   } // doesDNExist()

   /**
    * Determines if there is an old style filter
    * underneath the indicated driver object.
    *
    * @param  oeDriver  The driver object to check.
    * @return  true if there are any old style filters underneath it.
    */
   public static boolean doesFilterNeedToBeConvertedTo20(ObjectEntry oeDriver)
   {
      boolean bolRet = false;
      ObjectEntry oeChild;
      ObjectEntryEnumeration oeChildContainers = null;

      //
      // Search the tree for containers that are named DirXML-xxx...
      //
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oeDriver.getNamespace();
      FilterResultModifier.FilterItemGroup fig1 =
         new FilterResultModifier.FilterItemGroup();
      fig1.addFilterItem(
         "Object Class",
         "=",
         "DirXML-Publisher",
         null
      );
      FilterResultModifier.FilterItemGroup fig2 =
         new FilterResultModifier.FilterItemGroup();
      fig2.addFilterItem(
         "Object Class",
         "=",
         "DirXML-Subscriber",
         null
      );
      FilterResultModifier.Filter fTemp =
         new FilterResultModifier.Filter();
      fTemp.addFilterItemGroupPair(fig1, FilterResultModifier.OR);
      fTemp.addFilterItemGroupPair(fig2, null);
      // A failed search counts as having no old filter.
      try
      {
         oeChildContainers = aNDSNamespace.getChildren(
            oeDriver,
            new NDSFilterResultModifier("", fTemp, false)
            );
      }
      catch ( SPIException ex )
      {
      }

      // Stops at the first publisher or subscriber whose raw filter can be read.
      while ( null!=oeChildContainers && oeChildContainers.hasMoreElements() )
      {
         oeChild = (ObjectEntry)oeChildContainers.nextElement();
         if ( doesPubSubFilterExist(oeChild) )
         {
            bolRet = true;
            break;
         }
      }

      return (bolRet);

   } // doesFilterNeedToBeConvertedTo20()

   /**
    * Determines if the indicated object exists under the specify container
    * and returns the object entry if it does.
    */
   public static ObjectEntry doesObjectExist(
      NDSNamespace aNDSNamespace,
      ObjectEntry oeContainer,
      String strObjectName)
   {
      ObjectEntry oeRet = null;

      // Any failure, not only a missing object, gives null.
      try
      {
         oeRet = aNDSNamespace.getObjectEntry(oeContainer, strObjectName);
      }
      catch ( Exception ex )
      {
      }

      return (oeRet);

   } // doesObjectExist()

   /**
    * Identifies if the indicated driver has a pub or sub object under it.
    * @param strPubSubDN The DN of the driver that holds the pub or sub object.
    * @param aDriverOE The oe to use as a base for identifying
    * the driver object.
    * @exception SPIException Throws if a namespace exception occurs when
    * to find the object base on the strPubSubDN.
    */
   public static boolean doesPubOrSubExist(
      String strPubSubDN,
      ObjectEntry aDriverOE,
      NDSNamespace aNDSNamespace
   ) throws SPIException
   {
      boolean boolRetVal = false;
      String strTemp = null;

      // strPubSubDN names the driver itself, resolved relative to aDriverOE, and the driver's
      // child containers are searched. Class names are compared ignoring case.
      ObjectEntryEnumeration aOEEnum =
         aNDSNamespace.getChildContainers(
            aNDSNamespace.getObjectEntry(aDriverOE, strPubSubDN),
            null
         );
      while ((false == boolRetVal) && aOEEnum.hasMoreElements())
      {
         strTemp = ((ObjectEntry)aOEEnum.nextElement()).
            getObjectType().getName();
         if (
            strTemp.equalsIgnoreCase("DirXML-Publisher") ||
            strTemp.equalsIgnoreCase("DirXML-Subscriber")
         )
         {
            boolRetVal = true;
         }
      }

      return (boolRetVal);

   } // doesPubOrSubExist()

   /**
    * Determines if a Pub or Sub obj has an old style filter attached to it.
    */
   public static boolean doesPubSubFilterExist(ObjectEntry oePubOrSub)
   {
      boolean bolRet;

      byte[] abFilter = null;

      // A read failure counts as having no filter.
      try
      {
         abFilter = getPubSubRawFilter(oePubOrSub);
      }
      catch ( Exception ex )
      {
      }

      if ( null!=abFilter )
      {
         bolRet = true;
      }
      else
      {
         bolRet = false;
      }

      return (bolRet);

   } // doesPubSubFilterExist()

   /**
    * This method returns a sorted array list of attribute names for the entry.
    * @param ObjectEntry oe - This ObjectEntry will determine the context and version
    * of the server.
    * @return ArrayList - Sorted array of attribute names
    * @exception NamespaceException - Thrown when there are problems obtaining the
    * schema definitions from the onServer.
    * @exception NullPointerException - Thrown when data is missing from the
    * call to the sorting algoritm...
    * @exception SPIException
    */
   public static ArrayList getAttrALFromOE(ObjectEntry oe)
      throws NamespaceException, NullPointerException, SPIException
   {
      return (getAttrALFromOE(oe, null));

   } // getAttrALFromOE()

   /**
    * This method returns a sorted array list of attribute names for a
    * given class.
    */
   public static ArrayList getAttrALFromOE(
      ObjectEntry oe,
      String strForClass
      ) throws NamespaceException, NullPointerException, SPIException
   {
      AttributeDefinition[] cdAttrs = null;

      // Get data...
      AdminNamespace schemaNamespace = (AdminNamespace)oe.getNamespace();
      NDSNamespace aNDSNamespace = (NDSNamespace)oe.getNamespace();
      NDSSchemaDefinition clsSchemaDef =
         (NDSSchemaDefinition)schemaNamespace.getSchemaDefinition(oe);
      NDSSchemaDefinition ndsClsSchemaDef =
         (NDSSchemaDefinition)aNDSNamespace.getSchemaDefinition(oe);
      // If specific class not specified, the read all of the attributes
      // directly from the namespace.
      if  ( hasString(strForClass) )
      {
         // The unexpanded class definition is expanded here by buildAttrDefsForClass, which adds
         // the superclass attributes without duplicates.
         NDSClassDefinition cls =
            ndsClsSchemaDef.getUnexpandedClassDefinition(strForClass);
         cdAttrs = buildAttrDefsForClass(clsSchemaDef, cls);
      }
      else
      {
         // Without a class name, every attribute in the schema is listed.
         cdAttrs = ((AdminNamespace)oe.getNamespace()).getSchemaDefinition(oe).
            getAttributeDefinitions();
      }

      // Write the attribute names to the list...
      String strName = null;
      ArrayList aClasList = new ArrayList();
      int x;
      for ( x=0; x<cdAttrs.length; x++)
      {
         strName = cdAttrs[x].getName();
         aClasList.add(strName);
      }

      // Sort the attribute list...
      if ( 0 < aClasList.size() )
      {
         // Sorting uses the shared collator, a locale-aware order rather than String.compareTo.
         Collections.sort(aClasList, getCollator());
      }

      return (aClasList);

   } // getAttrALFromOE()

   /**
    * This method returns a sorted array list of class names.
    * @param ObjectEntry oe - This ObjectEntry will determine the context and version
    * of the server.
    * @return ArrayList - Sorted array of class names
    * @exception SPIException
    */
   public static ArrayList getClassALFromOE(ObjectEntry oe) throws SPIException
   {
      // Get data...
      AdminNamespace schemaNamespace = (AdminNamespace)oe.getNamespace();
      NDSNamespace aNDSNamespace = (NDSNamespace)oe.getNamespace();
      NDSSchemaDefinition clsSchemaDef =
         (NDSSchemaDefinition)schemaNamespace.getSchemaDefinition(oe);
      NDSSchemaDefinition ndsClsSchemaDef =
         (NDSSchemaDefinition)aNDSNamespace.getSchemaDefinition(oe);
      schemaNamespace.getSchemaDefinition(oe);

      // Get object classes...
      int x;
      // Write the class definitions to the list...
      ClassDefinition[] cdAll = clsSchemaDef.getClassDefinitions();
      int nLen = cdAll.length;
      ArrayList aClasList = new ArrayList();
      String strName = null;
      for ( x=0; x<nLen; x++)
      {
         strName = cdAll[x].getName();
         aClasList.add(strName);
      }

      // Sort the class list...
      if ( 0 < aClasList.size() )
      {
         Collections.sort( aClasList, getCollator() );
      }

      return (aClasList);

   } // getClassALFromOE()

   /**
    * This maintains a single <TT>Collator</TT> object for use in this package.
    */
   public static Collator getCollator()
   {
      // Created once and then shared by every caller in the process.
      if ( null==m_collator )
      {
         m_collator = java.text.Collator.getInstance();
         // IDENTICAL strength keeps names that differ only in case or accents unequal, so they
         // still sort into a fixed order.
         m_collator.setStrength(Collator.IDENTICAL);
      }
      return (m_collator);

   } // getCollator()

   /**
    * Returns the container class name for a given object....
    * @param nso Typically an object that is an aux clas or some other
    * item defined in the schema.
    * @exception SPIException
    * @return String
    */
   public static String getContainerClassFromNSO(NSObject nso)
      throws SPIException
   {
      String retVal = null;

      if (null == nso)
      {
         return retVal;
      }

      ObjectEntry aOE = getContainerOEFromOE(nso.getObjectEntry());
      if (null == aOE)
      {
         return retVal;
      }

      retVal = aOE.getObjectType().getName();

      return retVal;

   } // getContainerClassFromNSO()

   /**
    * Returns the container name for a given object....
    * @param nso Typically an object that is an aux clas or some other
    * item defined in the schema.
    * @exception SPIException
    * @return String
    */
   public static String getContainerNameFromNSO(NSObject nso)
      throws SPIException
   {
      String retVal = null;

      if (null == nso)
      {
         return retVal;
      }

      ObjectEntry aOE = getContainerOEFromOE(nso.getObjectEntry());
      if (null == aOE)
      {
         return retVal;
      }

      retVal = aOE.getName();

      return retVal;

   } // getContainerNameFromNSO()

   /**
    * Returns the container of a given item defined in the schema.
    * @param nsoChild Typically an object that is an aux clas or some other
    * item defined in the schema.
    * @exception SPIException
    * @return NSObject
    */
   public static NSObject getContainerNSOFromNSO(NSObject nsoChild)
      throws SPIException
   {
      NSObject nsoRet = null;

      ObjectEntry oeCont = getContainerOEFromNSO(nsoChild);
      if (null == oeCont)
      {
         return nsoRet;
      }

      NDSNamespace aNDSNamespace = getNDSNamespaceFromOE(oeCont);
      if (null == aNDSNamespace)
      {
         return nsoRet;
      }

      nsoRet = aNDSNamespace.getDetails(oeCont);

      return nsoRet;

   } // getContainerNSOFromNSO()

   /**
    * Returns the container of a given item defined in the schema.
    * @param nsoChild Typically an object that is an aux clas or some other
    * item defined in the schema.
    * @exception SPIException
    * @return ObjectEntry
    */
   public static ObjectEntry getContainerOEFromNSO(NSObject nsoChild)
      throws SPIException
   {
      ObjectEntry retVal = null;

      ObjectEntry oeChild = null;

      if (null == nsoChild)
      {
         return retVal;
      }

      oeChild = nsoChild.getObjectEntry();
      retVal = getContainerOEFromOE(oeChild);

      return retVal;

   } // getContainerOEFromNSO()

   /**
    * Returns the container of a given item defined in the schema.
    * @param oeChild Typically an object that is an aux clas or some other
    * item defined in the schema.
    * @exception SPIException
    * @return ObjectEntry
    */
   public static ObjectEntry getContainerOEFromOE(ObjectEntry oeChild)
      throws SPIException
   {
      ObjectEntry retVal = null;

      if (null == oeChild)
      {
         return retVal;
      }

      NamespaceSnapin nsTest = (NamespaceSnapin)oeChild.
         getObjectType().getNamespace();
      if (!(nsTest instanceof NDSNamespace))
      {
         return retVal;
      }

      NDSNamespace aNDSNamespace = (NDSNamespace)nsTest;
      String[] astrDN =
         aNDSNamespace.getNameComponents(oeChild);
      // Name components run from the object upward, so index 0 is the object itself. An object
      // with a single component sits directly under the tree root and gets null.
      if (1 < astrDN.length)
      {
         retVal = oeChild.getRoot();
         // The container is rebuilt by walking down from the root through every component except
         // index 0. For components [drv, set, org], the walk goes root, org, set.
         for (int x = (astrDN.length - 1); x > 0; x--)
         {
            retVal = aNDSNamespace.getObjectEntry(retVal, astrDN[x]);
         }
      }

      return retVal;

   } // getContainerOEFromOE()

   /**
    * Gets the context for the parent of an object under which the
    * subject object lives...
    * @param strName String - an object name with no context.
    * @param oe ObjectEntry - an object relative to which <code>strName</code>
    * lies.
    * @param aNDSNamespace NDSNamespace
    * @exception SPIException
    * @return String - the context of <code>strName</code>'s parent.
    */
   public static String getContext(
      String strName,
      ObjectEntry oe,
      NDSNamespace aNDSNamespace
   ) throws SPIException
   {
      ObjectEntry oeTempOE = aNDSNamespace.getObjectEntry(oe, strName);

      return (getContext(oeTempOE));

   } // getContext()

   /**
    * Gets the context for the parent of the indicated object.
    * This fills in for the lack of a method for getting the container
    * object of an object and cheats by parsing the distinuished name.
    * @param oe ObjectEntry - an object name with no context.
    * @return String - the context of <code>oe</code>'s parent.
    */
   public static String getContext(ObjectEntry oe)
   {
      // Returns null if the namespace fails to resolve any step of the walk.
      String strContext = null;

      try
      {
         ObjectEntry aTree = oe.getRoot();

         // Convert to NDSNamespace...
         NDSNamespace aNDSNamespace =
            (NDSNamespace)oe.getObjectType().getNamespace();

         String strRootName = aTree.getName();
         ObjectEntry oeContainer;

         // Get the context...
         String strObjectName = aNDSNamespace.getUnrootedName(oe);
         String[] astrDN =
            aNDSNamespace.getNameComponents(oe);
         // This is the same walk as in getContainerOEFromOE. With a single component, though, the
         // tree root itself counts as the container here.
         oeContainer = aTree;
         for (int x = (astrDN.length - 1); x > 0; x--)
         {
            oeContainer = aNDSNamespace.getObjectEntry(oeContainer, astrDN[x]);
         }
         // We now have the container object...
         strContext = aNDSNamespace.getUnrootedName(oeContainer);
      }
      catch ( SPIException ex )
      {
      }

      return (strContext);

   } // getContext()


   public static DirXMLJNI getDirXmlJniObject(
      String treeName,
      String onServer,
      ObjectEntry oe,
      NDSNamespace aNDSNamespace
      ) throws SPIException
   {
      String cont;

      // Get the parent context and pass it to the constructor...
      if ( hasString(onServer) )
      {
         // The context is that of the server object's parent, resolved relative to oe.
         cont = getContext(onServer, oe, aNDSNamespace);
      }
      else
      {
         // Without a server name, no context is passed.
         cont = null;
      }

      return (new DirXMLJNI(treeName, cont, onServer, aNDSNamespace));

   } // getDirXmlJniObject()

   /**
    * Gets the dirxml version from the local server.
    * @exception SPIException
    * @exception UnsupportedEncodingException
    * @exception IOException
    * @return int[] version
    */
   public static int[] getDirXMLVersion(
      String strTreeName,
      String strServerDN,
      NDSNamespace aNDSNamespace
   ) throws SPIException, UnsupportedEncodingException, IOException
   {
      // Get the DirXMLJNI object...
      return (getDirXmlJniObject(
         strTreeName,
         strServerDN,
         getOEFromDN(aNDSNamespace, strServerDN).getRoot(),
         aNDSNamespace
         ).getDirXMLVersion());

   } // getDirXMLVersion()

   /**
    * This method is specifically designed to aquire a DN string from the
    * DN attribute stored as an ObjectAttribute inside of an NSObject.
    * @param aNso NSObject - contains the attribute that has the string to
    * be retrieved (<code>strAttrName</code>).
    * @param strAttrName String - The DN attribute name to be aquired
    * from <code>aNso</code>.
    * @return String - the DN stored in the attribute, null if the
    * attribute doesn't exist or has no values.
    */
   public static String getDNFromAttribute(
      NSObject aNso,
      String strAttrName
   )
   {
      String strRet = null;

      ObjectAttribute aAttr = aNso.getAttribute(strAttrName);
      if (null != aAttr)
      {
         Enumeration aEnum = aAttr.getValueComponents();
         StringValue aValue = null;
         // Only the first value is returned, and aNso must not be null.
         if (true == aEnum.hasMoreElements())
         {
            aValue = (StringValue)aEnum.nextElement();
            strRet = new String(aValue.getValue());
         }
      }

      return (strRet);

   } // getDNFromAttribute()

   /**
    * Gets the full DN of an object.
    * @param  oeObj  NDS object of the object to ID.
    * @return  strDN  The full distinguished name of this object.
    */
   public static String getDNFromOE(ObjectEntry oeObj)
   {
      NDSNamespace ndsNS;
      NamespaceSnapin namespaceSnapin;
      String strDN = null;

      if ( null != oeObj )
      {
         // Get the NDS namespace...
         namespaceSnapin = oeObj.getObjectType().getNamespace();
         // Entries outside an NDS namespace give null.
         if ( namespaceSnapin instanceof NDSNamespace )
         {
            ndsNS = (NDSNamespace)namespaceSnapin;
            strDN = ndsNS.getUnrootedName(oeObj);
         }
      }

      return (strDN);

   } // getDNFromOE()

   /**
    * Digs the driver obj from the object passed in.
    * @param oeDriverObj The object used to get the driver obj from.
    * @exception SPIException
    * @return ObjectEntry
    */
   public static ObjectEntry getDriverFromOE(ObjectEntry oeDriverObj)
      throws SPIException
   {
      ObjectEntry retVal = oeDriverObj;

      if (null == retVal)
      {
         return retVal;
      }

      String strObjClass;
      while (null != retVal)
      {
         strObjClass = retVal.getObjectType().getName();

         if (true == strObjClass.equalsIgnoreCase("DirXML-Driver"))
         {
            break;
         }

         // Walks up one container at a time, comparing class names ignoring case. Null is returned
         // when no ancestor has the class.
         retVal = getContainerOEFromOE(retVal);
      }

      return retVal;

   } // getDriverFromOE()

   /**
    * Disgs the driver set object from the passed in object.
    * @param oeDirXMLItemObj The object used to obtain the driver set.
    * @exception SPIException
    * @return ObjectEntry
    */
   public static ObjectEntry getDriverSetFromOE(ObjectEntry oeDirXMLItemObj)
      throws SPIException
   {
      ObjectEntry retVal = oeDirXMLItemObj;

      if (null == retVal)
      {
         return retVal;
      }

      String strObjClass;
      while (null != retVal)
      {
         strObjClass = retVal.getObjectType().getName();
         if (true == strObjClass.equalsIgnoreCase("DirXML-DriverSet"))
         {
            break;
         }
         // Same walk as getDriverFromOE, looking for DirXML-DriverSet instead.
         retVal = getContainerOEFromOE(retVal);
      }

      return retVal;

   } // getDriverSetFromOE()

   /**
    * This will return the start option of a driver running on the
    * indicated server.
    * @param strDriverDN The DN of the driver - to be converted to include context.
    * @param strServerDN The RDN of the server - to be converted to include context.
    * @exception NamespaceException
    * @exception SPIException
    * @return int
    */
   public static int getDriverStartOption(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws NamespaceException, SPIException
   {
      int retVal = -1;
      // Set up the fully qualified server and driver dn's...
      DirXMLJNI dirxml = getDirXmlJniObject(
         strTreeName, strServerDN, oeDriver, aNDSNamespace
      );
      retVal = dirxml.GetDriverStartOption(strDriverDN);

      return retVal;

   } // getDriverStartOption()

   /**
    * Gets the driver state for the indicated driver from the indicated server.
    */
   public static int getDriverStateFromServer(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   {
      // -1 if the state couldn't be read...
      int state = -1;

      // Any failure gives -1. Callers treat 1 as starting, 2 as running, 3 as a stop in progress
      // and 0 as stopped.
      try
      {
         // Set up the fully qualified server and driver dn's...
         DirXMLJNI dirxml = getDirXmlJniObject(
            strTreeName, strServerDN, oeDriver, aNDSNamespace
         );
         state = dirxml.GetDriverState(strDriverDN);
      }
      catch ( Exception ex )
      {
      }

      return (state);

   } // getDriverStateFromServer()

   public static Document getEngineControlValues(
      ObjectEntry aObject,
      String onServer,
      String treeName,
      Locale l )
      throws SPIException, IOException, PageException,
      GCVException
   {
      DirXMLJNI ndsServer = null;

      // Convert to NDSNamespace...
      NDSNamespace aNDSNamespace = (NDSNamespace)aObject.getNamespace();
      ObjectEntry oeServer = getOEFromDN(aNDSNamespace, onServer);
      ObjectEntry oeServerTree = oeServer.getRoot();
      // The details of aObject are read through oeServer, the server named by onServer.
      NDSObjectAttribute oa =
         (NDSObjectAttribute)aNDSNamespace.getDetails(aObject, oeServer).
            getAttribute("DirXML-EngineControlValues");
      // Both read paths localize the EngineControls to l before converting them to a document.
      if (null != oa)
      {
         // Read the stream from it...
         byte[] abEncoded = readStreamAttr(oa);
         // Make EngCtrl out of it...
         EngineControls ec =
            EngineControls.constructFromBytes(abEncoded);

         // Localize...
         ec.localize(l);

         // Return as doc...
         return (ec.toXml());
      }

      // Not there yet, have the DirXMLJNI object init the driver object...
      ndsServer = getDirXmlJniObject(
         treeName, onServer, oeServerTree, aNDSNamespace
         );
      // A failed init is logged and ignored. The attribute is read again either way, and null is
      // returned if it is still missing.
      try
      {
         ndsServer.initDriverObject(getDNFromOE(aObject));
      }
      catch ( CommonException ex )
      {
         Log.log(COMMON_TAG, 1,
            "Unable to assign password policy to DirXML-DriverSet.");
         System.out.println(
            "Unable to assign password policy to DirXML-DriverSet.");
      }

      // Now read it again...
      oa = (NDSObjectAttribute)aNDSNamespace.getDetails(aObject, oeServer).
         getAttribute("DirXML-EngineControlValues");
      if (null != oa)
      {
         // Read the stream from it...
         byte[] abEncoded = readStreamAttr(oa);
         // Make EngCtrl out of it...
         EngineControls ec =
            EngineControls.constructFromBytes(abEncoded);

         // Localize...
         ec.localize(l);

         // Return as doc...
         return (ec.toXml());
      }

      // Give up, still no value...
      return (null);

   } // getEngineControlValues()

   /**
    * Gets a list of all the named passwords available on the local server.
    * @exception SPIException
    * @exception IOException
    * @return NamedPassword[]
    */
   public static NamedPassword[] getListOfNamedPasswords(
      String strTreeName,
      String strServerDN,
      String strDriverDN,
      NDSNamespace aNDSNamespace
   ) throws SPIException, IOException
   {
      // Get the DirXMLJNI object...
      return (getDirXmlJniObject(
         strTreeName,
         strServerDN,
         getOEFromDN(aNDSNamespace, strDriverDN).getRoot(),
         aNDSNamespace
         ).getListOfNamedPasswords(strDriverDN));

   } // getListOfNamedPasswords()

   /**
    * Takes a string that consists of a DN (either partial or total).  All
    * non-escaped dots in the string are used to delimit the name components
    * of the string.  A string array is returned with the name components...
    * It is up to the caller to see if there are no name components, or only
    * one name component, or a bunch of name components.
    *
    * @param  strDN  The string that is the DN to be broken into component strings.
    * @return  String[]  The array of component strings without delimiters.
    */
   public static String[] getNameComponents(String strDN)
   {
      Vector m_vecNameComponents = new Vector(10, 10);

      int nStart = 0,
      nDot = 0,
      nLen = strDN.length();

      // nLen is reused as the index of the next dot. The loop ends once the text after the last
      // unescaped dot has been added.
      while(nLen != -1)
      {
         nLen = strDN.indexOf(".", nDot);
         if(nLen != -1)
         {
            // A dot with a backslash before it is escaped, so it stays inside the component
            // together with the backslash. a\.b.c splits into a\.b and c.
            if(nLen == 0)
            {
               // A leading dot marks a fully-qualified name and adds no component.
               nStart = 1;
            }
            else if(strDN.charAt(nLen-1) != '\\')
            {
               m_vecNameComponents.addElement(strDN.substring(nStart,nLen));
               nStart = nLen+1;
            }
            // The search always moves past the dot just found, escaped or not, while nStart moves
            // only past an unescaped one.
            nDot = nLen+1;
          }
         else
         {
            // The remainder is always added, so a string with no dots, even an empty one, yields
            // one component.
            m_vecNameComponents.addElement(strDN.substring(nStart));
         }
      }

      String[] astrComponents = new String[m_vecNameComponents.size()];
      m_vecNameComponents.copyInto(astrComponents);
      return(astrComponents);
   }

    /**
     * Never returns null. A null entry or a null name gives an empty string.
     */
    public static String getNameFromOE(ObjectEntry aName)
    {
        String strName = "";

        if (null != aName)
        {
            strName = aName.getName();
            if (null == strName)
            {
                strName = "";
            }
        }

        return(strName);

   } // getNameFromOE()

   public static NDSNamespace getNDSNamespaceFromOE(ObjectEntry aObjectEntry)
   {
      NDSNamespace nsNamespace = null;
      NamespaceSnapin nsSnapin = null;

      if (null == aObjectEntry)
      {
         return nsNamespace;
      }

      nsSnapin = aObjectEntry.getObjectType().getNamespace();

      if (!(nsSnapin instanceof NDSNamespace))
      {
         return nsNamespace;
      }

      nsNamespace = (NDSNamespace)nsSnapin;

      return nsNamespace;

   }   // getNDSNamespaceFromOE()

   /**
    * Get the attribute and does a read on the server it it exists, we wish
    * to bypass the local cache in this method.
    * @exception NamespaceException
    * @exception SPIException
    * @return NDSObjectAttribute
    */
   public static NDSObjectAttribute getNDSObjectAttributeServerDirected(
      ObjectEntry oeThis,
      String strObjDN,
      String strAttrName
   ) throws NamespaceException, SPIException
   {
      NDSObjectAttribute oaRetVal = null;

      String[] astrAttrs = {strAttrName};

      // A blank DN, a blank attribute name or a null entry returns null without a directory call.
      if (false == hasString(strObjDN))
      {
         return oaRetVal;
      }

      if (false == hasString(strAttrName))
      {
         return oaRetVal;
      }

      if (null == oeThis)
      {
         return oaRetVal;
      }

      NDSNamespace aNDSNamespace;
      aNDSNamespace = (NDSNamespace)oeThis.getNamespace();

      // The attributes of oeThis are read through the object named by strObjDN, and only the first
      // attribute returned is used.
      ObjectAttribute[] oa = (ObjectAttribute[])aNDSNamespace.getAttributes(
         oeThis,
         astrAttrs,
         getOEFromDN(aNDSNamespace, strObjDN)
      );

      if (null != oa)
      {
         if (oa.length > 0)
         {
            oaRetVal = (NDSObjectAttribute)oa[0];
         }
      }

      return oaRetVal;

   }    // getNDSObjectAttributeServerDirected()

   /**
    * Get the NSO associated with the object entry.  If this item is
    * not an NDSObjectEntry then this method will return null as well.
    */
   public static NSObject getNSOFromOE(ObjectEntry oeObjEntry)
   {
      NSObject nsoRetVal = null;
      NamespaceSnapin nsSnapin = null;

      if (null == oeObjEntry)
      {
         return nsoRetVal;
      }

      nsSnapin = oeObjEntry.getObjectType().getNamespace();
      if (null != nsSnapin && nsSnapin instanceof NDSNamespace)
      {
         try
         {
            nsoRetVal = ((NDSNamespace)nsSnapin).getDetails(oeObjEntry);
         }
         catch ( SPIException ex )
         {
         }
      }

      return nsoRetVal;

   } // getNSOFromOE()

   /**
    * A null object or a blank name gives null.
    */
   public static ObjectAttribute getOAFromNSO(
      NSObject aNso,
      String strAttrName)
   {
      ObjectAttribute oaRet = null;

      if ((null == aNso) || (false == hasString(strAttrName)))
      {
         return oaRet;
      }

      oaRet = aNso.getAttribute(strAttrName);

      return (oaRet);
   }

   public static ObjectEntry getOEFromDN(
      NDSNamespace aNDSNamespace,
      String strObjDN
   )
   throws SPIException
   {
      return (CommonDSUtil.getOEFromDN(aNDSNamespace, strObjDN));
   }

   public static ObjectEntry getOEFromDN(
      NDSNamespace aNDSNamespace,
      ObjectEntry oeInItem1Context,
      String strObjDN )
   throws SPIException
   {
      return (CommonDSUtil.getOEFromDN(
         aNDSNamespace, oeInItem1Context, strObjDN ));
   }

   /**
    * Retrieves the raw filter bytes from the indicated Pub or Sub obj.
    * @param oePubOrSub The pub or sub obj that is to be acquired.
    * @exception SPIException
    * @exception IOException
    * @return byte[] The raw stream including the 8 byte header.
    */
   public static byte[] getPubSubRawFilter(ObjectEntry oePubOrSub)
      throws SPIException, IOException
   {
      NSObject nsoPubOrSub = null;
      StreamValue sv = null;
      NDSObjectAttribute oaFilter = null;
      byte[] abFilter = null;
      byte[] abInput = null;
      byte[] abFilt = null;

      // Get the Pub or Sub NSObject...
      nsoPubOrSub = ((NDSNamespace)oePubOrSub.getNamespace()).getDetails(oePubOrSub);
      oaFilter = (NDSObjectAttribute)nsoPubOrSub.getAttribute("DirXML-DriverFilter");

      // Can't see an easier way of getting the stream data than this...
      if ( null!=oaFilter )
      {
         // Conditional call to get the first and only item in the list...
         for ( Enumeration e= oaFilter.getValueComponents();e.hasMoreElements(); )
         {
            // Only the first value of the attribute is used, and any further values are ignored.
            sv = (StreamValue)e.nextElement();
            break;
         }
      }
      // sv stays null when the attribute is missing or has no values, and the method then returns
      // null.
      if ( null!=sv )
      {
         // oaFilter now holds the data that could have an old filter in it...
         // Get the inputstream...
         abInput = new byte[8];
         InputStream is = sv.getValue();
         try
         {
         // The mark lets reset() rewind to the start of the stream, so the full read below takes
         // in the header again. Only the 8 header bytes are read between mark and reset, which
         // stays within the mark limit.
         is.mark(abInput.length);
         int readCount = is.read(abInput,0,abInput.length);
         // A value shorter than the 8-byte header returns null, the same result as having no
         // filter.
         if(readCount != abInput.length)
         {
           return (abFilt);
         }
         // The second little endian int of the header is the data length...
         EndianInputStream eis = new EndianInputStream(abInput);
         eis.readLoHiInt();
         // The 8-byte header holds two little-endian ints, and the second one is the payload
         // length. A length field of 100 gives a 108-byte result, with the header bytes kept at
         // the front.
         int len = eis.readLoHiInt();
         abFilter = new byte[len+abInput.length];
         is.reset();
         int size = is.read(abFilter,0,abFilter.length);
         // The result is cleared only when the read hits end of stream at once. A shorter read
         // still returns the full-length array.
         if ( 0 > size )
         {
            abFilter = null;
         }
         }
         finally
         {
            try
            {
               is.close();
            }
            catch ( IOException ex )
            {
            }
         }
      }

      return (abFilter);

   } // getPubSubRawFilter()

   /**
    * Reads the server list attribute of a driver set NSObject and returns
    * a Vector of Strings, one server DN per element in the Vector.
    */
   public static Vector getServerListFromDSetNSO(
      NSObject nsoDriverSet)
   {
      NDSObjectAttribute oaDriverSetInfo = null;
      String strCurrentDN = null;
      Enumeration e = null;
      Vector vRet = new Vector();

      // Never returns null. A null object or a missing DirXML-ServerList gives an empty vector.
      if ( null==nsoDriverSet )
      {
         return (vRet);
      }

      oaDriverSetInfo =
         (NDSObjectAttribute)nsoDriverSet.getAttribute(
            "DirXML-ServerList");
      if ( null!=oaDriverSetInfo )
      {
         for ( e = oaDriverSetInfo.getValueComponents();
               e.hasMoreElements(); )
         {
            strCurrentDN = ((ValueComponent)e.nextElement()).toString();
            vRet.addElement(strCurrentDN);
         }
      }

      return (vRet);

   } // getServerListFromDSetNSO()

   /**
    * This method retrieves the bytes from the attribute in an NSObject.
    * @param aNso NSObject - contains the attribute for the retrieval of the
    * stream data.<P>
    * @return Array of bytes, null if attribute wasn't found.
    */
   public static byte[] getStreamFromAttribute(
      NSObject aNso,
      String strAttrName )
   throws IOException, SPIException
   {
      byte[] abRetVal = null;
      NDSObjectAttribute oaInfo = null;

      oaInfo = (NDSObjectAttribute)aNso.getAttribute(strAttrName);

      if (null != oaInfo)
      {
         abRetVal = readStreamAttr(oaInfo);
      }

      return (abRetVal);

   } // getStreamFromAttribute()

   /**
    * This method parses the stream data of the attribute in an NSObject.
    * @param aNso NSObject - contains the attribute for the retrieval of the
    * stream data.<P>
    * @return The parsed document, null if attribute wasn't found.
    * @throws PageException
    */
   public static Document getXMLFromAttribute(
      NSObject aNso,
      String strAttrName )
   throws SPIException, PageException, IOException
   {
      Document retVal = null;
      CommonXMLUtil.XMLParseResults xdoc = null;
      NDSObjectAttribute oaAttrVal = null;


      oaAttrVal = (NDSObjectAttribute)aNso.getAttribute(strAttrName);
      xdoc = getXMLFromNDSObjectAttribute(oaAttrVal);
      if (null != xdoc)
      {
         retVal = xdoc.m_xmlDocument;
      }

      return retVal;

   } // getXMLFromAttribute()

   /**
    * Get the attribute and does a read on the server it it exists, we wish
    * to bypass the local cache in this method.
    * @exception NamespaceException
    * @exception SPIException
    * @return CommonXMLUtil.XMLParseResults
    */
   public static CommonXMLUtil.XMLParseResults getXMLFromAttributeServerDirected(
      ObjectEntry oeThis,
      String strObjDN,
      String strAttrName)
   throws SPIException, PageException, IOException, NamespaceException
   {
      CommonXMLUtil.XMLParseResults xmlpret = null;
      NDSObjectAttribute oaRetVal = null;

      oaRetVal = getNDSObjectAttributeServerDirected(
         oeThis, strObjDN, strAttrName);

      xmlpret = getXMLFromNDSObjectAttribute(oaRetVal);

      return (xmlpret);

   }    // getXMLFromAttributeServerDirected()

   /**
    * This method parses the stream data of an attribute.
    * @param aoa NDSObjectAttribute - The attribute holding the XML stream.<P>
    * @return The parse results, with a null document if the attribute is null.
    * @throws PageException
    */
   public static CommonXMLUtil.XMLParseResults getXMLFromNDSObjectAttribute(NDSObjectAttribute aoa)
      throws SPIException, IOException, PageException
   {
      CommonXMLUtil.XMLParseResults xmlpret = null;
      // Read the stream...
      byte[] abXMLDoc = null;

      if (null == aoa)
      {
         // A null attribute gives results holding a null document rather than null results.
         xmlpret = new CommonXMLUtil.XMLParseResults((Document)null);
         return xmlpret;
      }

      abXMLDoc = readStreamAttr(aoa);
      xmlpret = CommonXMLUtil.parseXMLDocument(abXMLDoc);

      return (xmlpret);

   } // getXMLFromNDSObjectAttribute()

   public static boolean hasBytes(byte[] aByte)
   {
      return ((null != aByte) && (0 < aByte.length));

   } // hasBytes()

   public static boolean hasString(String strValue)
   {
      // Only null and zero length count as blank, so a string of spaces counts as present.
      return ((null != strValue) && (0 < strValue.length()));

   } // hasString()

   /**
    * Apollo DR. 1 and higher is DirXML version of 2.0.5 or higher.
    * @return boolean
    * @param treeName String
    * @param onServer String
    * @param aNDSNamespace NDSNamespace
    * @exception SPIException
    * @exception UnsupportedEncodingException
    * @exception IOException
    */
   public static boolean isApolloDR1OrHigher(
      String treeName,
      String onServer,
      NDSNamespace aNDSNamespace
   ) throws SPIException, UnsupportedEncodingException, IOException
   {
      int[] pver = getDirXMLVersion(treeName, onServer, aNDSNamespace);
      // A null version counts as too low. Versions are compared as major, minor, revision: 2.0.4
      // gives false, while 2.0.5, 2.1.0 and 3.0.0 give true.
      boolean boolRet = null != pver;

      if (boolRet)
      {
         // Minimum server version for an Apollo driver is 2.0.5...
         boolRet = pver[0] > 2;
         if (!boolRet)
         {
            boolRet = (pver[0] == 2);
            if (boolRet)
            {
               boolRet = pver[1] > 0;
               if(!boolRet)
               {
                  boolRet = pver[1] == 0;
                  if(boolRet)
                  {
                     boolRet = pver[2] >= 5;
                  }
               }
            }
         }
      }

      return (boolRet);

   } // isApolloDR1OrHigher()

   /**
    * Determines if the local server is running dirxml 2.0.
    * @param  strTreeName  The RDN of the tree where this server is located.
    * @param  strServerDN  This is the RDN of this server (if known).
    * @param  aNDSNamespace  The NDSNamespace to use.
    * @return  True if this server is running DirXML 2.0 or higher.
    * @exception SPIException
    * @exception UnsupportedEncodingException
    * @exception IOException
    */
   public static boolean isDirXML20orHigher(
      String strTreeName,
      String strServerDN,
      NDSNamespace aNDSNamespace
   ) throws SPIException, UnsupportedEncodingException, IOException
   {
      boolean boolRet = false;
      int[] pver = getDirXMLVersion(strTreeName, strServerDN, aNDSNamespace);

      // Only the major number is checked, and a null version counts as too low.
      if ( null!=pver && pver[0]>=2 )
      {
         boolRet = true;
      }

      return (boolRet);

   } // isDirXML20orHigher()

   /**
    * Determines if the indicated driver (or if the driver set, all the
    * drivers) is running inside the driver set servers.
    */
   public static boolean isDriverRunning(
      ObjectEntry oeDriverOrDriverSet,
      NDSNamespace aNDSNamespace
   )
   throws IOException, NamespaceException, SPIException
   {
      boolean retVal = false;
      int state = -1;

      int x, y;

      try
      {
         ObjectEntry aTree = oeDriverOrDriverSet.getRoot();
         String strTreeName = aTree.getName();
         ObjectEntry oeDriver =
            getDriverFromOE(oeDriverOrDriverSet);
         ObjectEntry oeDriverSet =
            getDriverSetFromOE(
               (null==oeDriver ? oeDriverOrDriverSet : oeDriver));
         // An object outside any driver set is not running.
         if ( null==oeDriverSet )
         {
            return (false);
         }

         NSObject nsoDSet = aNDSNamespace.getDetails(oeDriverSet);
         Vector vecServers = getServerListFromDSetNSO(nsoDSet);
         int nServerCount = (null==vecServers ? 0 : vecServers.size());
         if ( 0==nServerCount )
         {
            return (false);
         }

         String strDriverDN;
         Vector vecDriverDNsToStart = new Vector();
         // Given a driver set, every direct child of class DirXML-Driver is checked. Given a
         // driver, or an object under one, only that driver is checked.
         if ( null==oeDriver )
         {
            // Find and add all drivers...
            ObjectEntryEnumeration childNSOEnum =
               oeDriverSet.getObjectType().getNamespace().
               getChildContainers(oeDriverSet, null);
            ObjectEntry oeTempDriver = null;
            while ( childNSOEnum.hasMoreElements() )
            {
               oeTempDriver =
                  (ObjectEntry)childNSOEnum.nextElement();
               strDriverDN =
                  oeTempDriver.getObjectType().getName();
               if(strDriverDN.equalsIgnoreCase("DirXML-Driver"))
               {
                  vecDriverDNsToStart.addElement(getDNFromOE(oeTempDriver));
               }
            }
         }
         else
         {
            vecDriverDNsToStart.addElement(getDNFromOE(oeDriver));
         }
         int nDriverCount =
            (null==vecDriverDNsToStart ? 0 : vecDriverDNsToStart.size());

         for ( x=0; x<nDriverCount; x++ )
         {
            strDriverDN = (String)vecDriverDNsToStart.elementAt(x);

            for (y=0; y<nServerCount; y++ )
            {
               // Check the driver's state on each server of the driver set...
               state = getDriverStateFromServer(
                  strDriverDN,
                  (String)vecServers.elementAt(y),
                  strTreeName,
                  aTree,
                  aNDSNamespace
                  );
               // 1 is starting, 2 is running...
               if ( 1 == state || 2 == state )
               {
                  // Returns on the first server that reports state 1 or 2. A state of -1 counts as
                  // not running.
                  return (true);
               }
            }
         }
      }
      catch ( Throwable ex )
      {
         // Any failure is reported as not running.
         retVal = false;
      }

      return (retVal);

   }  // isDriverRunning()

    /**
     * Returns true if the indicated driver is running in
     * cache overflow mode.
     */
   public static boolean isDriverInCacheOverflow(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws NamespaceException, SPIException
   {
      boolean retVal = false;

      int mode = getDriverStartOption(
         strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace
      );

      if ( (mode==3) || (mode==4) )
      {
         // We are in cache overflow mode...
         retVal = true;
      }

      return (retVal);

   } // isDriverInCacheOverflow()

   /**
    * To decode url encoded strings.
    */
    public static String jsDecode( String s )
    {
        // A '%' must be followed either by two hex digits or by 'u' and four hex digits.
        int sLen = s.length();
        StringBuffer sb = new StringBuffer();
        char c;
        int i,n;
        Integer iInt;

        for( i = 0; i < sLen; i++ )
        {
            c = s.charAt(i);
            if ('%' == c)
            {
                // This check allows us to decode %uXXXX escapes as
                // produced by escape().
                if ('u' == s.charAt(i + 1))
                {
                    // For a %uXXXX escape, i is moved to the first hex digit and then past the
                    // third. With the loop's own increment, all six characters are consumed, so
                    // %u0041 decodes to A.
                    i += 2;
                    iInt = Integer.valueOf(s.substring(i, i + 4), 16);
                    i += 3;
                }
                else
                {
                    // A %XX escape consumes three characters, so %41 decodes to A. Each escape
                    // becomes one char, not one UTF-8 byte.
                    iInt = Integer.valueOf(s.substring(i + 1, i + 3), 16);
                    i += 2;
                }
                n = iInt.intValue();
                sb.append((char)n);
            } // if
            else
            {
                sb.append(c);
            }
        } // for

        return(sb.toString());

   } // jsDecode()

   public static String jsDecodeURI( String s )
   {
      int nLen = s.length();
      // Each input character yields at most one byte, so the input length is enough room. j counts
      // the bytes actually written.
      byte[] baData = new byte[nLen];

      int i = 0, j = 0;
      char c;
      Integer iInt;

      while ( i<nLen )
      {
         c = s.charAt(i);
         if ('%' == c)
         {
            // Each %XX becomes one raw byte, and all the bytes are decoded as UTF-8 together. So
            // %C3%A9 yields the single character é.
            iInt = Integer.valueOf(s.substring(i+1, i+3), 16);
            i += 2;
            baData[j] = (byte)(iInt.intValue());
         } // if
         else
         {
            // Plain characters are cast to a byte, so only characters below 0x80 pass through
            // unchanged.
            baData[j] = (byte)c;
         }
         i++;
         j++;
      } // while

      try
      {
         return (new String(baData, 0, j, "UTF-8"));
      }
      catch ( Throwable ex )
      {
         debugStackTrace(ex);
         // A decoding failure is traced and returns an empty string instead of throwing.
         return ("");
      }

   }  // jsDecodeURI()

   public static void modifyStreamAttr(
      NDSNamespace aNDSNamespace,
      NDSObjectAttribute aOA,
      boolean boolAdd,
      NSObject nso,
      byte[] abData )
   throws ComponentCreationException, NamespaceException, SnapinVetoException,
          SPIException
   {
      boolean boolHasData = hasBytes(abData);

      // Null or empty data produces no value, and the first existing value is then removed instead
      // of replaced.
      ValueComponent vcData =
         (boolHasData
         ? NDSSyntax.SYN_STREAM.createValueComponent(
            new CommonStreamFactory(abData)
            ) : null);

      Enumeration e = aOA.getValueComponents();
      // Only the first existing value is replaced or removed, and the other values stay.
      if ( e.hasMoreElements() )
      {
         ValueComponent vcTemp = (ValueComponent)e.nextElement();
         if ( boolHasData )
         {
            aOA.replaceComponent(vcTemp, vcData);
         }
         else
         {
            aOA.removeComponent(vcTemp);
         }
      } // if
      else
      if ( boolHasData )
      {
         aOA.addComponent(vcData);
      } // else if

      // A new attribute is attached only when it has data. Nothing is written to the directory
      // here, so callers must update the object themselves.
      if ( boolAdd && boolHasData )
      {
         // Attribute doesn't exist, push it on the object...
         nso.addAttribute(aOA);
      }

   } // modifyStreamAttr

   /**
    * Reads the byte array from a file in the file system.
    */
   public static byte[] readByteFile( String strPath )
      throws IOException
   {
      byte[] abRet = null;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      FileInputStream fis = new FileInputStream(strPath);
      try
      {
         int anz;

         while ( (anz = fis.read(buf)) != -1 )
         {
             bos.write(buf, 0, anz);
         }

         bos.flush();
      }
      finally
      {
         fis.close();
      }

      // Only one trailing CR LF pair is removed. "abc" followed by CR LF (5 bytes) becomes 3
      // bytes, while a lone LF, or the first of two pairs, is kept.
      abRet = bos.toByteArray();
      // Byte array may have 0x0d0a appended by an editor...
      // If so replace it (read editor like ignoring the eol).
      if ( abRet.length >= 2 && abRet[abRet.length-1]==10 && abRet[abRet.length-2]==13 )
      {
         ByteArrayOutputStream bosTemp = new ByteArrayOutputStream();
         bosTemp.write(abRet,0,abRet.length-2);
         abRet = bosTemp.toByteArray();
      }

      return (abRet);

   } // readByteFile()

   /**
    * Either reads the filter from the DirXML-DriverFilter attribute
    * or generates an empty filter if none exists.
    */
   public static Document readFilterFromDriver(
      String strDriverDN,
      NDSNamespace aNDSNamespace
   )
   throws PageException, UnsupportedEncodingException, SPIException
   {
      ObjectEntry oeDriver = getOEFromDN(aNDSNamespace, strDriverDN);
      return (readFilterFromDriver(getNSOFromOE(oeDriver)));

   } // readFilterFromDriver()

   /**
    * Either reads the filter from the DirXML-DriverFilter attribute
    * or generates an empty filter if none exists.
    */
   public static Document readFilterFromDriver(NSObject nsoDriver)
   throws PageException, UnsupportedEncodingException
   {
      Document docFilter = null;

      try
      {
         docFilter = getXMLFromAttribute(
            nsoDriver, "DirXML-DriverFilter" );
      }
      catch ( Exception ex )
      {
      }
      finally
      {
         // This runs in finally, so a read error, a missing attribute or a null nsoDriver all end
         // in an empty <filter></filter> document.
         if ( null==docFilter )
         {
            CommonXMLUtil.XMLParseResults xpr = CommonXMLUtil.parseXMLDocument(
               CommonXMLUtil.getEncodedBytes("<filter></filter>"));
            docFilter = xpr.m_xmlDocument;
         }
      }

      return (docFilter);

   } // readFilterFromDriver()

   public static Enumeration readListOfServersForDriverSet(ObjectEntry oeDriverSet)
      throws SPIException
   {
      NSObject nsoDriverSet = null;
      NDSObjectAttribute oaDriverSet_Info = null;
      Enumeration em = null;

      NDSNamespace aNDSNamespace =
         (NDSNamespace)oeDriverSet.getNamespace();
      nsoDriverSet = aNDSNamespace.getDetails(oeDriverSet);
      oaDriverSet_Info = (NDSObjectAttribute)
         nsoDriverSet.getAttribute("DirXML-ServerList");
      // Returns null when the driver set has no DirXML-ServerList, unlike
      // getServerListFromDSetNSO, which returns an empty vector.
      if ( null!=oaDriverSet_Info )
      {
         em =
            oaDriverSet_Info.getValueComponents();
      }

      return (em);

   } // readListOfServersForDriverSet()

   public static byte[] readStreamAttr(NDSObjectAttribute aoa)
   throws SPIException, IOException
   {
      byte[] retVal = null;
      BufferedInputStream bis = null;
      byte[] abRead;
      Enumeration aEnum = null;
      ValueComponent vc = null;
      int x, y, nLen;
      Vector vecData = null;
      nLen = -1;

      if (null != aoa)
      {
         vecData = new Vector();
         aEnum = aoa.getValueComponents();
         // Only the first value component of the attribute is read.
         vc = (ValueComponent)aEnum.nextElement();
         bis = new BufferedInputStream(((StreamValue)vc).getValue());
         abRead = new byte[32*1024];
         // nLen starts at the buffer length so that the loop always runs at least once.
         nLen = abRead.length;
         // Read until the end of the stream...
         while ( 0 < nLen )
         {
            // The loop ends when a read returns -1 at end of stream. A 70000-byte stream
            // typically arrives as chunks of 32768, 32768 and 4464 bytes.
            nLen = bis.read(abRead, 0, abRead.length);
            if ( 0 < nLen )
            {
               // Add the bits we read...
               vecData.addElement(copyByteArray(abRead, nLen));
            }
         }

         if ( null != bis )
         {
            try
            {
               bis.close();
            }
            catch ( IOException ex )
            {
            }
         }
         nLen = 0;
         for (x = 0, y = vecData.size(); x < y; x++)
         {
            nLen += ((byte[])vecData.elementAt(x)).length;
         }
         // The chunk sizes are summed first, and the chunks are then copied in order into one
         // array of exactly that size.
         retVal = new byte[nLen];
         nLen = 0;
         y = vecData.size();
         for (x = 0; x < y; x++)
         {
            abRead = (byte[])vecData.elementAt(x);
            System.arraycopy(abRead, 0, retVal, nLen, abRead.length);
            nLen += abRead.length;
         }
      }

      return (retVal);

   } // readStreamAttr()

   /**
    * Remove all named passwords from a local server registration.
    */
   public static void removeAllNamedPasswords(
      String strTreeName,
      String strServerDN,
      String strDriverDN,
      NDSNamespace aNDSNamespace
   )
   throws SPIException, UnsupportedEncodingException, IOException
   {
      // Get the DirXMLJNI object...
      getDirXmlJniObject(
         strTreeName,
         strServerDN,
         getOEFromDN(aNDSNamespace, strDriverDN).getRoot(),
         aNDSNamespace
         ).removeAllNamedPasswords(strDriverDN);

   } // removeAllNamedPasswords()

   public static void removeAttribute(
      NSObject aNso,
      String strAttrName
   )
   throws SnapinVetoException, SPIException
   {
      ObjectAttribute oaTemp = null;

      if ( (null == aNso) || (false == hasString(strAttrName)) )
      {
         return;
      }

      oaTemp = getOAFromNSO(aNso, strAttrName);
      if ( null!=oaTemp )
      {
         // The values are cleared but the attribute stays on the object, and nothing is written to
         // the directory.
         oaTemp.removeAllComponents();
      }

   } // removeAttribute()

   /**
    * Reset the driver set DN on the local server.
    * @exception SPIException
    * @exception IOException
    */
   public static void removeDriverSetFromServer(
      String strTreeName,
      String strServerDN,
      ObjectEntry oeDriverSet
   )
   throws SPIException, IOException
   {
      // Get the DirXMLJNI object...
      DirXMLJNI dirxml = getDirXmlJniObject(
         strTreeName,
         strServerDN,
         oeDriverSet,
         getNDSNamespaceFromOE(oeDriverSet)
         );
      dirxml.ResetDriverSetDN();

   } // removeDriverSetFromServer()

   /**
    * Restart all drivers.
    */
   public static void restartAllDrivers(
      String strDriverSetDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws IOException, NamespaceException, SPIException, SnapinException
   {
      ObjectEntry oeDriverSet = getOEFromDN(aNDSNamespace, oeDriver,
         strDriverSetDN);

      // Only direct children of class DirXML-Driver are restarted, all of them on the one server
      // strServerDN.
      ObjectEntryEnumeration childNSOEnum =
         oeDriverSet.getObjectType().getNamespace().
         getChildContainers(oeDriverSet, null);
      ObjectEntry oeTempDriver = null;
      String strTempDN = null;
      while ( childNSOEnum.hasMoreElements() )
      {
         oeTempDriver = (ObjectEntry)childNSOEnum.nextElement();
         String strDriverDN = oeTempDriver.getObjectType().getName();
         if ( strDriverDN.equalsIgnoreCase("DirXML-Driver") )
         {
            // Found a driver, restart it...
            strTempDN =
               aNDSNamespace.getUnrootedName(oeTempDriver);

            // A failure on one driver is ignored so that the rest of the set is still restarted.
            try
            {
               // Restart the current driver...
               restartDriver(
                  strTempDN,
                  strServerDN,
                  strTreeName,
                  oeDriver,
                  aNDSNamespace
                  );
            }
            catch ( Exception ex )
            {
            }
         } // if
      } // while

   } // restartAllDrivers()

   public static void restartCachedDrivers(
      TaskContext aTaskContext,
      ObjectEntry aDirXMLScriptOE,
      NDSNamespace aNDSNamespace
   )
   {
      Hashtable hashSession = aTaskContext.getSessionCache();

      Vector vecDRI = (Vector)hashSession.get(DriverRestartInfo.DRI_VECTOR_KEY);

      // If no vector, nothing to restart...
      if ( null==vecDRI )
      {
         return;
      }

      // This must go regardless of whether or not there is a restart coming...
      hashSession.remove(DriverRestartInfo.DRI_VECTOR_KEY);

      // Run through the cached restarts...
      DriverRestartInfo dri;
      int nSize = vecDRI.size();
      int x;

      // A failure on one entry is swallowed so that the remaining entries are still restarted.
      for ( x=0; x<nSize; x++ )
      {
         // Entries are cleared only after the vector has been removed from the session, so no
         // later search meets their nulled fields.
         dri = (DriverRestartInfo)vecDRI.elementAt(x);

         dri.traceRestart("Restarting");

         try
         {
            // An empty driver DN marks a whole-set entry, as cached when no driver was found. In
            // that case every driver of m_dSetDN is restarted on that server.
            if ( hasString(dri.m_driverDN) )
            {
               restartDriver(
                  dri.m_driverDN,
                  dri.m_serverDN,
                  dri.m_treeName,
                  aDirXMLScriptOE,
                  aNDSNamespace
                  );
            }
            else
            {
               restartAllDrivers(
                  dri.m_dSetDN,
                  dri.m_serverDN,
                  dri.m_treeName,
                  aDirXMLScriptOE,
                  aNDSNamespace
                  );
            }
         }
         catch ( Throwable ex )
         {
            // We'll give it a try anyway...
         }

         // All done w/the dr...
         dri.clear();
      }

      // All done w/the vector...
      vecDRI.removeAllElements();

   } // restartCachedDrivers()

   /**
    * Restarts a single driver.
    */
   public static void restartDriver(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws IOException, NamespaceException, SPIException
   {
      int nDriverState;

      // Get the driver state to determine if we are to restart the driver...
      debugPrint("restartDriver:  calling getDriverStatFromServer...");
      // A state of -1 (unreadable), or any state other than 1 or 2, leaves the driver alone, so a
      // stopped driver stays stopped.
      nDriverState = getDriverStateFromServer(
         strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace);
      // 1 is starting, 2 is running...
      if ( 1 == nDriverState || 2 == nDriverState )
      {
         // Let's restart...
         debugPrint("restartDriver:  driver running, calling stopDriver...");
         // The driver is started again only if the stop was confirmed. A driver that never reached
         // state 0 is left as it is.
         if (stopDriver(strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace))
         {
            debugPrint("restartDriver:  driver stopped, calling startDriver...");
            nDriverState = startDriver(
               strDriverDN,
               strServerDN,
               strTreeName,
               oeDriver,
               aNDSNamespace
            );
            debugPrint("restartDriver:  startDriver result:  "+nDriverState);
         }
      } // if

   } // restartDriver()

   /**
    * Initializes a resync on the driver.
    * @exception SPIException
    * @exception IOException
    */
   public static void resyncDriver(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws SPIException, IOException
   {
      // Get the DirXMLJNI object...
      DirXMLJNI dirxml = getDirXmlJniObject(
         strTreeName,
         strServerDN,
         oeDriver,
         aNDSNamespace
         );
      dirxml.ReSyncDriver(strDriverDN);

   } // resyncDriver()

   /**
    * Initializes a resync on the driver.
    * @exception SPIException
    * @exception IOException
    */
   public static void resyncDriver(
      String strDriverDN,
      String strServerDN,
      int nEmulateHungDriver,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws SPIException, IOException
   {
      // Get the DirXMLJNI object...
      DirXMLJNI dirxml = getDirXmlJniObject(
         strTreeName,
         strServerDN,
         oeDriver,
         aNDSNamespace
         );
      dirxml.ReSyncDriver(strDriverDN, nEmulateHungDriver);

   } // resyncDriver()

   public static int safeSToI(
      String strNumber,
      int nDefaultOnFail )
   {
      int nRet;

      // Null, empty or unparsable text gives the default. parseInt does not trim, so " 5" also
      // gives the default.
      if ( hasString(strNumber) )
      {
         try
         {
            nRet = Integer.parseInt(strNumber);
         }
         catch ( Throwable t )
         {
            nRet = nDefaultOnFail;
         }
      }
      else
      {
         nRet = nDefaultOnFail;
      }

      return (nRet);

   } // safeSToI()

   /**
    * Set a named password at a local server.
    * @exception SPIException
    * @exception UnsupportedEncodingException
    * @exception IOException
    */
   public static void setNamedPassword(
      String strTreeName,
      String strServerDN,
      String strDriverDN,
      NDSNamespace aNDSNamespace,
      NamedPassword aNDSNamedPasswrd
   ) throws SPIException, UnsupportedEncodingException, IOException
   {
      // Get the DirXMLJNI object...
      getDirXmlJniObject(
         strTreeName,
         strServerDN,
         getOEFromDN(aNDSNamespace, strDriverDN).getRoot(),
         aNDSNamespace
         ).setNamedPassword(strDriverDN, aNDSNamedPasswrd);

   } // setNamedPassword()

   /**
    * Does a simple selection sort through the vector attempting to sort
    * all members of the vector that are strings.
    * @param  vec  The Vector of values to sort (Object[]).
    * @return  Vector  The upgraded (or same) vector sorted.
    */
   public static Vector sortStringsInVector( Vector vec )
   {
      Vector vecRet = new Vector();
      if ( null==vec )
      {
         return (vecRet);
      }

      String str;

      int x, y, nMaxValue;
      String strMaxValue;
      vec = (Vector)vec.clone();
      nMaxValue = vec.size();
      // Each pass moves the smallest remaining string to the result and removes it from vec, a
      // copy of the caller's vector. Order is case-sensitive String.compareTo order.
      for ( y=nMaxValue; y>0; y-- )
      {
         // Find the smallest string element...
         nMaxValue = -1;
         strMaxValue = null;
         for ( x=0; x<y; x++ )
         {
            // Check the data element...
            Object oTemp = vec.elementAt(x);
            if ( oTemp instanceof String )
            {
               str = (String)oTemp;
               // The comparison is strict, so among equal strings the first one wins, and
               // duplicates come out in their original order.
               if ( null==strMaxValue || 0 < strMaxValue.compareTo(str) )
               {
                  // We found a new smaller value...
                  nMaxValue = x;
                  strMaxValue = str;
               } // if
            } // if
         } // for
         if ( 0 > nMaxValue )
         {
            break;
         }
         // Append the smallest to the result...
         vecRet.addElement(strMaxValue);
         // nMaxValue is the index of the smallest string found in this pass. Each pass shrinks vec
         // by one element, which matches the falling bound y.
         vec.removeElementAt(nMaxValue);
      } // for

      return (vecRet);

   } // sortStringsInVector()

   // Tries (one per sec) to wait for a starting driver...
   private static final int TRIES_TO_START_DRIVER = 60;
   // Time to wait to stop driver... (in sec)
   private static final int TRIES_TO_STOP_DRIVER = 45;

   /**
    * Attempts to start the driver...
    * Returns > 0 if driver was started.<br>
    * Returns < 0 if driver was not started.<br>
    */
   public static int startDriver(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws IOException, NamespaceException, SPIException
   {
      // Return values: 1 means started or still starting, -3 means start option 0 (manual), -2
      // means no publisher or subscriber under the driver, and -1 means the wait ended in any
      // other state.
      int retVal = -1;
      int nDriverStartOption;
      int x = -1;

      // Get the driver's state...
      int nRunState = getDriverStateFromServer(
         strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace
      );

      // If state is already started, then return...
      if ( 2 == nRunState )
      {
         retVal = 1;

         return (retVal);
      }

      // Get the driver's start option...
      try
      {
         nDriverStartOption = getDriverStartOption(
            strDriverDN,
            strServerDN,
            strTreeName,
            oeDriver,
            aNDSNamespace
            );
      }
      catch ( Throwable t )
      {
         nDriverStartOption = -1;
      }

      // An unreadable start option becomes -1 and does not block the start. Only 0 blocks it.
      if ( 0 == nDriverStartOption )
      {
         // If start mode is manual, don't start driver...
         retVal = -3;
      }
      else
      if ( false == doesPubOrSubExist( strDriverDN, oeDriver, aNDSNamespace) )
      {
         // doesPubOrSubExist throws an exception, rather than returning false, when the driver
         // lookup fails.
         retVal = -2;
      }
      else
      {
         // If we're in cache overflow mode, we have to do a resync, to get
         // the driver to alter state...
         if ( isDriverInCacheOverflow(
            strDriverDN,
            strServerDN,
            strTreeName,
            oeDriver,
            aNDSNamespace
            ) )
         {
            // Call resync...
            resyncDriver(
               strDriverDN,
               strServerDN,
               strTreeName,
               oeDriver,
               aNDSNamespace
               );
         }
         else
         if ( 1 != nRunState )
         {
            // A driver already in state 1 is not told to start again. The loop below just waits
            // for it.
            DirXMLJNI dirxml = getDirXmlJniObject(
               strTreeName,
               strServerDN,
               oeDriver,
               aNDSNamespace
               );
            // Make the API call to tell the driver to start...
            dirxml.SetDriverState( strDriverDN, 1 );
         }

         // Wait while the driver is starting...
         for ( x=0, nRunState = 1;
               nRunState==1 && x<TRIES_TO_START_DRIVER;
               x++ )
         {
            // The loop seeds the state with 1, so it always sleeps and polls at least once, for at
            // most TRIES_TO_START_DRIVER (60) seconds.
            sleep(1000); // Sleep for 1 sec to give driver time to start...
            nRunState = getDriverStateFromServer(
               strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace
            );
         } // for
         // A driver still starting after the last try counts as started...
         if ( 2 == nRunState || 1 == nRunState )
         {
            retVal = 1;
         }
      } // else

      return (retVal);

   } // startDriver()

   /**
    * Stops the driver and waits for it to stop.
    * Returns true if the driver is stopped.
    */
   public static boolean stopDriver(
      String strDriverDN,
      String strServerDN,
      String strTreeName,
      ObjectEntry oeDriver,
      NDSNamespace aNDSNamespace
   )
   throws IOException, NamespaceException, SPIException
   {
      int x;
      boolean boolStopped = true;

      // Get the driver's state...
      int nRunState = getDriverStateFromServer(
         strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace
      );

      // If state is already stopped, then return...
      if ( 0 == nRunState )
      {
         return (true);
      }

      // State 3 is a stop already in progress, so no second request is sent. Any other state gets
      // SetDriverState with 3.
      if ( nRunState != 3 )
      {
         // Stop the driver...
         DirXMLJNI dirxml = getDirXmlJniObject(
             strTreeName,
             strServerDN,
             oeDriver,
             aNDSNamespace
             );
         dirxml.SetDriverState( strDriverDN, 3 );
      }

      // Wait while the driver is stopping...
      for ( x=0, nRunState = 3;
            nRunState==3 && x<TRIES_TO_STOP_DRIVER;
            x++ )
      {
         sleep(1000);
         // Get driver state...
         nRunState = getDriverStateFromServer(
            strDriverDN, strServerDN, strTreeName, oeDriver, aNDSNamespace
         );
      }
      // Only state 0 counts as stopped. A state of -1 (unreadable) ends the wait early and gives
      // false, and the wait lasts at most TRIES_TO_STOP_DRIVER (45) seconds.
      boolStopped = (0 == nRunState);

      return (boolStopped);

   } // stopDriver()

   /**
    * This method evaluates a string against the known values for true.
    * @param strBool String - The representation of a boolean.
    * @return The true or false value.
    */
   public static boolean sToB(String strBool)
   {
      boolean retVal = false;
      boolean boolTemp = false;

      boolTemp = hasString(strBool);
      if (true == boolTemp)
      {
         // Only "true", in any case, gives true. "yes", "1" and null all give false.
         retVal = strBool.equalsIgnoreCase("true");
      }

      return retVal;

   } // sToB()

   /**
    * Determines if strValue is in the vector.
    */
   public static boolean stringInVector( String strValueToFind, Vector vec )
   {
      String str;
      boolean boolRet = false;
      Object o = null;

      int nMaxItems, x;
      nMaxItems = null==vec ? 0 : vec.size();
      if ( 0 < nMaxItems )
      {
         if ( hasString(strValueToFind) )
         {
            for ( x=0; x<nMaxItems; x++ )
            {
               // Get the current element back in as a string...
               o = vec.elementAt(x);
               // Non-string elements are skipped and the match ignores case. An empty search value
               // never matches.
               if ( null!=o && o instanceof String )
               {
                  str = (String)o;
                  if (true==strValueToFind.equalsIgnoreCase(str))
                  {
                     boolRet = true;
                     break;
                  }
               }
            }
         }
      }

      return (boolRet);

   } // stringInVector()

   /**
    * Converts a string to a string that will run unscathed through
    * a jscript compiler.
    */
   public static String toScript(String strJString)
   {
      // A null input becomes an empty string, so callers can embed the result without checking for
      // null.
      if ( null == strJString )
      {
         return ("");
      }

      int nLen = strJString.length();
      StringBuffer sbecure = new StringBuffer(nLen);
      char c;

      for ( int x=0; x<nLen; x++ )
      {
         c = strJString.charAt(x);
         switch(c)
         {
            case('\n'):
            {
               sbecure.append('\\');
               sbecure.append('n');
               break;
            }
            case('\r'):
            {
               sbecure.append('\\');
               sbecure.append('r');
               break;
            }
            // These cases fall through on purpose. A backslash is written here, and the default
            // case then appends the character itself, so it's becomes it\'s.
            case('\\'):
            case('\''):
            case('\"'):
            {
               sbecure.append('\\');
            }
            default:
            {
               sbecure.append(c);
            }
         } // switch
      } // for

      return(sbecure.toString());

   } // toScript()

   /**
    * Unlike the update helpers below, this one writes the object back to the directory itself.
    */
   public static void updateAttribute(
      NDSNamespace aNDSNamespace,
      ObjectEntry oeCurrentOE,
      String strAttributeName,
      ValueComponent vcComponent
   )
   throws NamespaceException, SnapinVetoException, SPIException
   {
      NDSObjectAttribute oaAttr = null;
      NSObject nsoObj = aNDSNamespace.getDetails(oeCurrentOE);

      // Built/modify the information...
      NDSObjectAttribute oaInfo = null;
      NDSAttributeDefinition adAttrDef = null;
      boolean boolAddToObject = false;

      // If the details cannot be read, nothing is written.
      if ( null==nsoObj )
      {
         return;
      }

      oaAttr = (NDSObjectAttribute)nsoObj.getAttribute(strAttributeName);
      if ( null!=oaAttr )
      {
         // The attribute exists, replace its components...
         oaInfo = oaAttr;
         boolAddToObject = false;
         // All existing values are dropped, so the attribute ends up holding exactly vcComponent.
         oaInfo.removeAllComponents();
      } // if
      else
      {
         adAttrDef =
            (NDSAttributeDefinition)
            aNDSNamespace.getAttributeDefinition(oeCurrentOE, strAttributeName);
         // The attrbute info doesn't exist as of yet, so create it...
         oaInfo = new NDSObjectAttribute(adAttrDef);
         // We'll have to add the attribute to the object anyway...
         boolAddToObject = true;
      }

      // Finally, we add component and attribute to object...
      oaInfo.addComponent(vcComponent);
      if ( boolAddToObject )
      {
         // Add the attribute object info to the object...
         nsoObj.addAttribute(oaInfo);
      } // if

      // Write changes back to directory...
      aNDSNamespace.update(nsoObj);

   } // updateAttribute()

   /**
    * Updates a boolean attribute.
    * @param strAttrName The attribute with a boolean syntax definition.
    * @param aNSObject The object on which the attribute should exist.
    * @param boolNewVal The boolean data to put into the attribute values, null
    * will cause the attribute to be deleted.
    * @exception SPIException
    * @exception NamespaceException
    * @exception ComponentCreationException
    */
   public static void updateBooleanAttribute(
      NSObject aNSObject,
      Boolean boolNewVal,
      String strAttrName
      )
      throws SPIException, NamespaceException, ComponentCreationException
   {
      boolean boolNewAttr = false;
      NDSObjectAttribute oaInfo = null;

      ObjectEntry oe = aNSObject.getObjectEntry();
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oe.getNamespace();

      // Read in the current item...
      oaInfo = (NDSObjectAttribute)aNSObject.getAttribute(strAttrName);
      if ( null==oaInfo )
      {
         // The attribute doesn't exist.  Create it...
         AttributeDefinition adInfo =
            aNDSNamespace.getSchemaDefinition(oe)
            .getAttributeDefinition(strAttrName);
         oaInfo = new NDSObjectAttribute(
            (NDSAttributeDefinition)adInfo
         );
         boolNewAttr = true;
      }

      // A null value deletes the attribute, and any other value replaces all existing ones. The
      // change stays on aNSObject until the caller updates it.
      if ( null!=boolNewVal )
      {
         // Create the component...
         ValueComponent vcInfo =
            NDSSyntax.SYN_BOOLEAN.createValueComponent(
               boolNewVal
            );

         // Put the syntax data onto the attribute...
         oaInfo.removeAllComponents();
         oaInfo.addComponent(vcInfo);

         // If new attribute, add to object...
         if ( boolNewAttr )
         {
            // Add the attribute object info to the object...
            aNSObject.addAttribute(oaInfo);
         } // if
      }
      else
      {
         aNSObject.deleteAttribute(strAttrName);
      }

   } // updateBooleanAttribute()

   /**
    * Updates a cisstring attribute.
    * @param strAttrName The attribute with an CI/string syntax definition.
    * @param aNSObject The object on which the attribute should exist.
    * @param strNewVal The string data to put into the attribute values, null,
    * or a zero length string will cause the attribute to be deleted.
    * @exception SPIException
    * @exception NamespaceException
    * @exception ComponentCreationException
    */
   public static void updateCIStringAttribute(
      NSObject aNSObject,
      String strNewVal,
      String strAttrName
      )
      throws SPIException, NamespaceException, ComponentCreationException
   {
      boolean boolNewAttr = false;
      NDSObjectAttribute oaInfo = null;

      ObjectEntry oe = aNSObject.getObjectEntry();
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oe.getNamespace();

      // Read in the current item...
      oaInfo = (NDSObjectAttribute)aNSObject.getAttribute(strAttrName);
      if ( null==oaInfo )
      {
         // The attribute doesn't exist.  Create it...
         AttributeDefinition adInfo =
            aNDSNamespace.getSchemaDefinition(oe).
              getAttributeDefinition(strAttrName);
         oaInfo = new NDSObjectAttribute((NDSAttributeDefinition)adInfo);
         boolNewAttr = true;
      }

      // Null and empty strings both delete the attribute.
      if ( hasString(strNewVal) )
      {
         // Create the component...
         ValueComponent vcInfo =
            NDSSyntax.SYN_CI_STRING.createValueComponent(strNewVal);

         // Put the syntax data onto the attribute...
         oaInfo.removeAllComponents();
         oaInfo.addComponent(vcInfo);

         // If new attribute, add to object...
         if ( boolNewAttr )
         {
            // Add the attribute object info to the object...
            aNSObject.addAttribute(oaInfo);
         } // if
      }
      else
      {
         aNSObject.deleteAttribute(strAttrName);
      }

   } // updateCIStringAttribute()

   /**
    * This method attempts to add a an array of strings to the given attribute.
    * <CODE>aCIStrings</CODE> null entries or entries without length will
    * be ignored.
    *
    * @param strAttrName String - The attribute with an CI/string syntax definition.
    * @param aNSObject NSObject - The object on which the attribute should exist.
    * @param aCIStrings String[] - The string data to put into the attribute values, null,
    * or an array without non-empty strings will cause the attribute to be deleted.
    * @exception SPIException - Thrown by the NS when attempting to get the
    * schema definition to obtain the attribute definition based on the nso ObjectEntry.
    * @exception NamespaceException - Thrown when the namespace can't find the
    * attribute in the schema.
    * @exception ComponentCreationException - Thrown when the NDSSyntax can't create
    * the value compoent with the value.
    */
   public static void updateCIStringsAttribute(
      NSObject aNSObject,
      String[] aCIStrings,
      String strAttrName
   ) throws SPIException, NamespaceException, ComponentCreationException
   {
      boolean boolNewAttr = false;
      NDSObjectAttribute oaInfo = null;

      ObjectEntry oe = aNSObject.getObjectEntry();
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oe.getNamespace();

      // Read in the current item...
      oaInfo = (NDSObjectAttribute)aNSObject.getAttribute(strAttrName);
      if ( null==oaInfo )
      {
         // The attribute doesn't exist.  Create it...
         AttributeDefinition adInfo =
            aNDSNamespace.getSchemaDefinition(oe).
              getAttributeDefinition(strAttrName);
         oaInfo = new NDSObjectAttribute((NDSAttributeDefinition)adInfo);
         boolNewAttr = true;
      }

      int nComponents = 0,
         nLen = (null==aCIStrings ? 0 : aCIStrings.length),
         x = 0;
      String strTemp = null;

      if ( 0<nLen )
      {
         for ( x=0; x<nLen; x++ )
         {
            strTemp = aCIStrings[x];
            if ( hasString(strTemp) )
            {
               // Existing values are dropped only once a usable string turns up. For {"", "a",
               // null, "b"} the attribute ends with a and b.
               if ( 0==nComponents )
               {
                  // We've found a new non-empty string in the array, we need
                  // to remove all components...
                  oaInfo.removeAllComponents();
               } // if
               nComponents++;
               oaInfo.addComponent(NDSSyntax.SYN_CI_STRING.createValueComponent(strTemp));
            } // if
         } // for

         if ( 0<nComponents )
         {
            // If new attribute, add to object...
            if ( boolNewAttr )
            {
               // Add the attribute object info to the object...
               aNSObject.addAttribute(oaInfo);
            } // if
         } // if
      } // if

      // No usable string, including a null or empty array, deletes the attribute.
      if ( 0==nComponents )
      {
         aNSObject.deleteAttribute(strAttrName);
      }

   } // updateCIStringsAttribute()

   /**
    * Updates a DN attribute.
    */
   public static void updateDNAttr(
      NDSNamespace aNDSNamespace,
      NDSObjectAttribute aOA,
      boolean boolAdd,
      NSObject nso,
      String strNewDN )
   throws ComponentCreationException, NamespaceException, SnapinVetoException,
          SPIException
   {
      ValueComponent vcData =
         NDSSyntax.SYN_DIST_NAME.createValueComponent(strNewDN);
      Enumeration e = aOA.getValueComponents();

      // Only the first existing value is replaced, so a multi-valued attribute keeps its other
      // values.
      if ( e.hasMoreElements() )
      {
         ValueComponent vcTemp = (ValueComponent)e.nextElement();
         aOA.replaceComponent(vcTemp, vcData);
      } // if
      else
      {
            aOA.addComponent(vcData);
      } // else

      if ( boolAdd )
      {
         // Attribute doesn't exist, push it on the object...
         nso.addAttribute(aOA);
      } // if

   } // updateDNAttr()

   /**
    * Updates an integer attribute.
    */
   public static void updateIntegerAttribute(
      NSObject aNSObject,
      int nValue,
      String strAttrName
   )
   throws NamespaceException, ComponentCreationException, SPIException
   {
      boolean boolNewAttr = false;
      NDSObjectAttribute oaTemp = null;
      Integer iWrappped = new Integer(nValue);

      oaTemp = (NDSObjectAttribute)aNSObject.getAttribute(strAttrName);
      ObjectEntry oeThis = aNSObject.getObjectEntry();
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oeThis.getNamespace();
      if ( null==oaTemp )
      {
         // The attribute doesn't exist, create it...
         NDSAttributeDefinition adAttrDef =
            (NDSAttributeDefinition)
            aNDSNamespace.getAttributeDefinition(oeThis, strAttrName);
         oaTemp = new NDSObjectAttribute(adAttrDef);
         boolNewAttr = true;
      } // if
      else
      {
         oaTemp.removeAllComponents();
      } // else

      // The attribute always ends up holding the single value nValue.
      ValueComponent[] avcAttrs = new ValueComponent[1];
      avcAttrs[0] =
         NDSSyntax.SYN_INTEGER.createValueComponent(iWrappped);
      oaTemp.addComponents(avcAttrs);

      if ( boolNewAttr )
      {
         aNSObject.addAttribute(oaTemp);
      } // if

   } // updateIntegerAttribute()

   /**
    * Updates a numeric string attribute in the attr, NSobject pair.
    */
   public static void updateNumericStringAttribute(
      NSObject aNSObject,
      String strNewVal,
      String strAttrName
      )
      throws SPIException, NamespaceException, ComponentCreationException
   {
      boolean boolNewAttr = false;
      NDSObjectAttribute oaInfo = null;

      ObjectEntry oe = aNSObject.getObjectEntry();
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oe.getNamespace();
      // The syntax for the value comes from the attribute's schema definition, not from a fixed
      // syntax.
      AttributeDefinition adInfo =
         aNDSNamespace.getSchemaDefinition(oe).
           getAttributeDefinition(strAttrName);

      // Read in the current item...
      oaInfo = (NDSObjectAttribute)aNSObject.getAttribute(strAttrName);
      if ( null==oaInfo )
      {
         // The attribute doesn't exist.  Create it...
         oaInfo = new NDSObjectAttribute((NDSAttributeDefinition)adInfo);
         boolNewAttr = true;
      }

      // Only null deletes the attribute. An empty string is handed to the attribute's syntax as a
      // value.
      if ( null == strNewVal )
      {
         aNSObject.deleteAttribute(strAttrName);
      }
      else
      {
         // Create the compoent...
         ValueComponent vcInfo =
            adInfo.getSyntax().createValueComponent(strNewVal);

         // Put the syntax data onto the attribute...
         oaInfo.removeAllComponents();
         oaInfo.addComponent(vcInfo);

         // If new attribute, add to object...
         if ( boolNewAttr )
         {
            // Add the attribute object info to the object...
            aNSObject.addAttribute(oaInfo);
         } // if
      }

   } // updateNumericStringAttribute()

   /**
    * Updates an telephone attribute.
    * @param strAttrName The attribute with an telephone number syntax definition.
    * @param aNSObject The object on which the attribute should exist.
    * @param strNewVal The string data to put into the attribute values, null
    * will cause the attribute to be deleted.
    * @exception SPIException
    * @exception NamespaceException
    * @exception ComponentCreationException
    */
   public static void updateTelephoneAttribute(
      NSObject aNSObject,
      String strNewVal,
      String strAttrName
   )
   throws SPIException, NamespaceException, ComponentCreationException
   {
      boolean boolNewAttr = false;
      NDSObjectAttribute oaInfo = null;

      ObjectEntry oe = aNSObject.getObjectEntry();
      NDSNamespace aNDSNamespace =
         (NDSNamespace)oe.getNamespace();
      AttributeDefinition adInfo =
         aNDSNamespace.getSchemaDefinition(oe).
           getAttributeDefinition(strAttrName);

      // Read in the current item...
      oaInfo = (NDSObjectAttribute)aNSObject.getAttribute(strAttrName);
      if ( null==oaInfo )
      {
         // The attribute doesn't exist.  Create it...
         oaInfo = new NDSObjectAttribute((NDSAttributeDefinition)adInfo);
         boolNewAttr = true;
      }

      // Only null deletes the attribute. An empty string is handed to the attribute's syntax as a
      // value.
      if ( null == strNewVal )
      {
         aNSObject.deleteAttribute(strAttrName);
      }
      else
      {
         // Create the compoent...
         ValueComponent vcInfo =
            adInfo.getSyntax().createValueComponent(strNewVal);

         // Put the syntax data onto the attribute...
         oaInfo.removeAllComponents();
         oaInfo.addComponent(vcInfo);

         // If new attribute, add to object...
         if ( boolNewAttr )
         {
            // Add the attribute object info to the object...
            aNSObject.addAttribute(oaInfo);
         } // if
      }

   } // updateTelephoneAttribute()

   private static Collator m_collator;

   /**
    * Determines if the Attribute Definition array contains the element.
    */
   private static boolean attrInAttrDefsVector(
      Vector vecADs,
      AttributeDefinition adAttr
   )
   {
      boolean boolFound = false;
      int x, nLen = vecADs.size();
      String strY = adAttr.getName();

      // Definitions are matched by name, ignoring case.
      for ( x=0; x<nLen; x++ )
      {
         // If we've found it, then get outta here...
         if ( strY.equalsIgnoreCase(
            ((AttributeDefinition)vecADs.elementAt(x)).getName())
         )
         {
            boolFound = true;
            break;
         }

      } // for

      return (boolFound);

   } //  attrInAttrDefsVector()

   /**
    * This method returns an array of attribute definitions for a
    * given object class name based on ALL superclasses.  Duplicate
    * AttributeDefinitions are is removed.
    */
   private static AttributeDefinition[] buildAttrDefsForClass(
      NDSSchemaDefinition aBaseSchHash,
      NDSClassDefinition cdCur
      ) throws SPIException, NamespaceException
   {
      String[] strarrSuperClassName = null;
      String strSuperName2 = null;

      AttributeDefinition[] arrTemp = null,
         arrOptional = null,
         arrSuper = null;
      AttributeDefinition adX;
      int x2, x, y, nSize;

      // Collect the attributes of all the superclasses...
      Vector vecSuper = new Vector();
      strarrSuperClassName = cdCur.getSuperClasses();
      for ( x=0; x<strarrSuperClassName.length; x++ )
      {
         strSuperName2 = strarrSuperClassName[x];
         // Recurses into each superclass, so the recursion depth follows the class hierarchy.
         arrSuper =
            buildAttrDefsForClass(
               aBaseSchHash,
               aBaseSchHash.getUnexpandedClassDefinition(strSuperName2));
         for ( x2=0,y=(null==arrSuper?0:arrSuper.length); x2<y; x2++ )
         {
            if ( !attrInAttrDefsVector(vecSuper, arrSuper[x2]) )
            {
               vecSuper.addElement(arrSuper[x2]);
            } // if
         } // for
      } // for

      arrTemp = cdCur.getMandatoryAttributes();
      arrOptional = cdCur.getOptionalAttributes();

      // Merge the mandatory, optional and superclass attributes....
      Vector vecTemp = new Vector();
      // The result is ordered mandatory, then optional, then inherited attributes. A name already
      // present keeps its first position.
      for ( x2=0,y=(null==arrTemp?0:arrTemp.length); x2<y; x2++ )
      {
         adX = arrTemp[x2];
         if ( !attrInAttrDefsVector(vecTemp, adX) )
         {
            // This def isn't the array, add it...
            vecTemp.addElement(adX);
         } // if
      } // for

      for ( x2=0,y=(null==arrOptional?0:arrOptional.length); x2<y; x2++ )
      {
         adX = arrOptional[x2];
         if ( !attrInAttrDefsVector(vecTemp, adX) )
         {
            // This def isn't the array, add it...
            vecTemp.addElement(adX);
         } // if
      } // for

      for ( x2=0,y=vecSuper.size(); x2<y; x2++ )
      {
         adX = (AttributeDefinition)vecSuper.elementAt(x2);
         if ( !attrInAttrDefsVector(vecTemp, adX) )
         {
            // This def isn't the array, add it...
            vecTemp.addElement(adX);
         } // if
      } // for

      nSize = vecTemp.size();
      arrTemp = new AttributeDefinition[nSize];
      for ( x2=0; x2<nSize; x2++ )
      {
         arrTemp[x2] = (AttributeDefinition)vecTemp.elementAt(x2);
      }

      return (arrTemp);

   } // buildAttrDefsForClass()

    /**
     * Writes strFilter as the driver's DirXML-DriverFilter, creating the attribute if needed. A
     * null or empty filter stores an empty <filter></filter>, and the driver is updated in the
     * directory.
     */
    public static void write20Filter(
      String strDriverDN,
      String strFilter,
      NDSNamespace aNDSNamespace)
   throws SPIException, IOException, UpgradeException, NamespaceException,
          ComponentCreationException, SnapinVetoException
   {
      boolean boolAddFilter = false;
      ObjectEntry oeDriver = getOEFromDN(aNDSNamespace, strDriverDN);
      NSObject nsoDriver = aNDSNamespace.getDetails(oeDriver);
      NDSObjectAttribute oaFilter = (NDSObjectAttribute)
         nsoDriver.getAttribute("DirXML-DriverFilter");
      if ( null==oaFilter )
      {
         boolAddFilter = true;

         // Create the filter attribute...
         AttributeDefinition adFilter =
            aNDSNamespace.getSchemaDefinition(oeDriver).
            getAttributeDefinition("DirXML-DriverFilter");

         oaFilter = new NDSObjectAttribute( (NDSAttributeDefinition)adFilter);
      }

      // Push the filter into the new object...
      byte[] abFilter = null;
      // Use an empty filter if none was given...
      if ( hasString(strFilter) )
      {
         abFilter = CommonXMLUtil.getEncodedBytes(strFilter);
      }
      else
      {
         abFilter = CommonXMLUtil.getEncodedBytes("<filter></filter>");
      }
      modifyStreamAttr(
         aNDSNamespace, oaFilter, boolAddFilter, nsoDriver, abFilter);
      aNDSNamespace.update(nsoDriver);

   } // write20Filter()

   public static String[] reverseSArray( String[] sarrOrig )
   {
      if ( null == sarrOrig )
      {
         return (null);
      }

      int nSize = sarrOrig.length;
      String[] sarrRet = new String[nSize];
      String strTemp;
      int x, y;

      // A new array is returned and the input is left as it is. Null in gives null out.
      for ( x=0, y=(nSize-1); x<nSize; x++, y-- )
      {
         strTemp = sarrOrig[y];
         sarrRet[x] = strTemp;
      }

      return (sarrRet);

   } // reverseSArray()

   /**
    * Returns the index of the first element equal to sValue ignoring case, or -1. An empty sValue
    * or a null array gives -1.
    */
   public static int sInA( String sValue, String[] sarr )
   {
      int x, nSize, nIdx = -1;

      if ( hasString(sValue) )
      {
         nSize = null==sarr ? 0 : sarr.length;
         for ( x=0; x<nSize; x++ )
         {
            if ( sValue.equalsIgnoreCase(sarr[x]) )
            {
               nIdx = x;
               break;
            }
         }
      }

      return (nIdx);

   } // sInA()

   /**
    * Same rule as sInA, and every element must be a String.
    */
   public static int sInAL( String sValue, ArrayList alX )
   {
      int x, nSize, nIdx = -1;

      if ( hasString(sValue) )
      {
         nSize = null==alX ? 0 : alX.size();
         for ( x=0; x<nSize; x++ )
         {
            if ( sValue.equalsIgnoreCase((String)alX.get(x)) )
            {
               nIdx = x;
               break;
            }
         }
      }

      return (nIdx);

   } // sInAL()

   /**
    * Same rule as sInA, and every element must be a String.
    */
   public static int sInV( String sValue, Vector vec )
   {
      int x, nSize, nIdx = -1;

      if ( hasString(sValue) )
      {
         nSize = null==vec ? 0 : vec.size();
         for ( x=0; x<nSize; x++ )
         {
            if ( sValue.equalsIgnoreCase((String)vec.elementAt(x)) )
            {
               nIdx = x;
               break;
            }
         }
      }

      return (nIdx);

   } // sInV()

   public static void sleep() { sleep(1000); }


   /**
    * Basic sleep Method. Wrap InterruptedException for easier handling.
    * @param milli Int
    */
   public static void sleep(int milli)
   {
      try
      {
         // An interrupt ends the sleep early and is swallowed, which leaves the thread's
         // interrupted flag cleared.
         Thread.sleep(milli);
      }
      catch (InterruptedException ex)
      {
         //Sleep is supposed to be interruptable.
      }
   }

   /**
    * Holds a cached driver restart request.
    */
   private static class DriverRestartInfo
   {
      // Session cache key of the vector of cached restarts...
      public static final String DRI_VECTOR_KEY = "DirXMLCommon.DriverRestartVector";

      public String m_driverDN;
      public String m_dSetDN;
      public String m_serverDN;
      public String m_treeName;

      public DriverRestartInfo(
         String strDriverDN,
         String strDSetDN,
         String strServerDN,
         String strTreeName
      )
      {
         // Nulls are stored as empty strings so that searchDRIVector can compare every field with
         // equalsIgnoreCase.
         m_driverDN = (null==strDriverDN ? "" : strDriverDN);
         m_dSetDN = (null==strDSetDN ? "" : strDSetDN);
         m_serverDN = (null==strServerDN ? "" : strServerDN);
         m_treeName = (null==strTreeName ? "" : strTreeName);

      } // DriverRestartInfo()

      /**
       * Adds a restart to the vector unless an equal one is already there.
       */
      public static DriverRestartInfo addDRIToVector(
         Vector vecDRI,
         String strDriverDN,
         String strDSetDN,
         String strServerDN,
         String strTreeName
      )
      {
         DriverRestartInfo dri = searchDRIVector(
            vecDRI, strDriverDN, strDSetDN, strServerDN, strTreeName);
         if ( null != dri )
         {
            dri.traceRestart("Restart already cached");
         }
         else
         if ( null != vecDRI )
         {
            // A null vector caches nothing, and null is returned.
            dri = new DriverRestartInfo(
               strDriverDN, strDSetDN, strServerDN, strTreeName);
            dri.traceRestart("Caching restart");
            vecDRI.addElement(dri);
         }

         return (dri);

      } // addDRIToVector()

      /**
       * Called only after the vector has been taken out of the session, so searchDRIVector never
       * meets the nulled fields.
       */
      public void clear()
      {
         traceRestart("Clearing cached restart");
         m_treeName = null;
         m_serverDN = null;
         m_dSetDN = null;
         m_driverDN = null;

      } // clear()

      /**
       * Finds an equal restart in the vector (ignoring case).
       */
      public static DriverRestartInfo searchDRIVector(
         Vector vecDRI,
         String strDriverDN,
         String strDSetDN,
         String strServerDN,
         String strTreeName
      )
      {
         // Null arguments are normalized as in the constructor, so a null DN and an empty DN
         // match.
         String strDR = (null==strDriverDN ? "" : strDriverDN);
         String strDSet = (null==strDSetDN ? "" : strDSetDN);
         String strServer = (null==strServerDN ? "" : strServerDN);
         String strTree = (null==strTreeName ? "" : strTreeName);
         int nSize = (null==vecDRI ? 0 : vecDRI.size());
         int x;

         for ( x=0; x<nSize; x++ )
         {
            DriverRestartInfo dri = (DriverRestartInfo)vecDRI.elementAt(x);
            if ( dri.m_driverDN.equalsIgnoreCase(strDR) &&
                 dri.m_dSetDN.equalsIgnoreCase(strDSet) &&
                 dri.m_serverDN.equalsIgnoreCase(strServer) &&
                 dri.m_treeName.equalsIgnoreCase(strTree) )
            {
               return (dri);
            }
         }

         return (null);

      } // searchDRIVector()

      public void traceRestart()
      {
         traceRestart(null);

      } // traceRestart()

      public void traceRestart( String strHeader )
      {
         if ( !hasString(strHeader) )
         {
            strHeader = "DriverRestartInfo";
         }

         debugPrint(
            "!---------------- DriverRestartInfo ----------------!\n" +
            strHeader + ":\n" +
            "  Driver:      " + m_driverDN + "\n" +
            "  Driver Set:  " + m_dSetDN + "\n" +
            "  Server:      " + m_serverDN + "\n" +
            "  Tree:        " + m_treeName);

      } // traceRestart()

   } // class DriverRestartInfo


} // class CommonUtil

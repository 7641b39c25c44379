package com.novell.admin.sharedcontentv1;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.BooleanValue;
import com.novell.admin.ns.ClassDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.DateValue;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.LongValue;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.OperationStatus;
import com.novell.admin.ns.Replica;
import com.novell.admin.ns.SchemaDefinition;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.ValueList;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSClassDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSObjectRights;
import com.novell.admin.ns.nds.NDSPartitionInfo;
import com.novell.admin.ns.nds.NDSPartitionService;
import com.novell.admin.ns.nds.NDSReplica;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.PathFacade;
import com.novell.admin.ns.nds.TimeStampFacade;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;
import com.novell.application.console.snapin.NamespaceSnapin;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ObjectType;
import com.novell.application.console.snapin.SnapinException;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.rights.eDirRightsObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * View utilities common to plug-ins that are dealing with the underlying
 * directory.  All methods are static.
 */

final public class SharedDSUtil {
    
    public static UniqueSPIException m_uniqueSPIException = 
        new UniqueSPIException( "com.novell.admin.common.exceptions.NSIClientResourceBundle" );


  // common constants
  public static final int COMMON_FIVE_SECONDS = 5000;
  /**
   * Durations here are in milliseconds, so 500 is half a second. COMMON_ONE_SECOND is the per-try
   * wait in waitForOperation. COMMON_WAIT_FOR_OPERATION is a retry count, not a time.
   */
  public static final int COMMON_HALF_SECOND = 500;
  public static final int COMMON_ONE_SECOND = 1000;
  public static final int COMMON_TEN_SECONDS = 10000;
  
  // The number of times we'll wait for an operation to complete.
  public static final int COMMON_WAIT_FOR_OPERATION = 60;
  
  // object class names
  public static final String COMMON_CLASS_COUNTRY = "Country";
  public static final String COMMON_CLASS_DOMAIN = "domain";
  public static final String COMMON_CLASS_GROUP = "Group";
  public static final String COMMON_CLASS_LOCALITY = "Locality";
  public static final String COMMON_CLASS_NCP_SERVER = "NCP Server";
  public static final String COMMON_CLASS_NOTFMERGETEMPLATE = "notfMergeTemplate";
  public static final String COMMON_CLASS_ORGANIZATION = "Organization";
  public static final String COMMON_CLASS_ORGANIZATIONAL_UNIT = "Organizational Unit";
  public static final String COMMON_CLASS_PARTITION = "Partition";
  public static final String COMMON_CLASS_TEMPLATE = "Template";
  public static final String COMMON_CLASS_USER = "User";

  
  // attribute names
  public static final String COMMON_ATTRIBUTE_CN = "CN";
  public static final String COMMON_ATTRIBUTE_DESCRIPTION = "Description";
  public static final String COMMON_ATTRIBUTE_DS_REVISION = "DS Revision";
  public static final String COMMON_ATTRIBUTE_GUID = "GUID";
  public static final String COMMON_ATTRIBUTE_OBJECT_CLASS = "Object Class";
  public static final String COMMON_ATTRIBUTE_OU = "OU";
  public static final String COMMON_ATTRIBUTE_PRIVATE_KEY = "privateKey";
  public static final String COMMON_ATTRIBUTE_PUBLIC_KEY = "publicKey";
  public static final String COMMON_ATTRIBUTE_SECURITY_EQUALS = "Security Equals";

  
  /*******************************************************************************
   * Prevent instances.
   */
  private SharedDSUtil( ) {
  }
  
  
  /*******************************************************************************
   * Construct and add a new instance of an NDS attribute to an NSObject.  This
   * wrapper is used primarily to add stream attributes to objects. 
   * 
   * @param object The NSObject being authored.
   * @param attributeName The name of the attribute being updated.
   * @param attributeValue The value to be set.
   */
  public static void addAttribute( NSObject object, String attributeName, String attributeValue ) 
  throws SPIException, UnsupportedEncodingException, ComponentCreationException, NamespaceException {
      
      NDSSyntax attributeSyntax;
      AttributeDefinition attributeDef;
      ObjectAttribute attribute;
      ValueComponent aValue;
      ObjectEntry objectEntry = null;
      objectEntry = object.getObjectEntry();
      NDSNamespace namespace = (NDSNamespace) objectEntry.getObjectType().
          getNamespace();
      attributeDef = namespace.getAttributeDefinition( objectEntry, attributeName);
      attributeSyntax = (NDSSyntax) attributeDef.getSyntax();

      // The Stream syntax, matched by name case-insensitively, needs bytes. The string is encoded
      // with SharedXMLUtil.getEncodedBytes and wrapped in a stream factory, while every other
      // syntax takes the string directly.
      if ( attributeSyntax.getName().equalsIgnoreCase( "Stream" ) ) {
          aValue = attributeSyntax.createValueComponent( 
                  new SharedStreamFactory( SharedXMLUtil.getEncodedBytes( attributeValue ) ) );
      }
      else
          aValue = attributeSyntax.createValueComponent( attributeValue );
      // A new attribute is built on every call and added to the object. The server is not updated
      // here.
      attribute = new ObjectAttribute( attributeDef );
      attribute.addComponent( aValue );
      object.addAttribute( attribute );
  }
  

  /*******************************************************************************
   * Adds a replica to a partition.  This method makes the NCP Server object 
   * identified in the given OE become a replica server for the partition also
   * identified in and returns after the operation has successfully completed.
   * The NDSPartitionService in the tree that contains both objects will be used.
   * 
   * @param ndsPS Service in the same tree as the given OEs.
   * @param oePart Object entry identifying partition object.
   * @param oeServ Object entry identifying NCP Server object.
   * @throws SPIException An error was encountered in the partition service.
   */
  public static void addReplica( NDSPartitionService ndsPS,
  ObjectEntry oePart, ObjectEntry oeServ ) throws SPIException {

      boolean done;
      int nTry;
      OperationStatus opStatus;

      opStatus = null;
      done = false;
      nTry = 0;
      
      // nTry counts attempts, and the busy case keeps retrying while nTry is at most
      // COMMON_WAIT_FOR_OPERATION. With 60 that allows up to 61 createReplica calls with 60 sleeps
      // between them before the busy error is rethrown.
      while ( !done ) {
          try {
              nTry++;
              
              SharedUtil.debugPrint( "addReplica:  calling ndsPS.createReplica( " +
                  getDNFromOE( oeServ ) + ")" );
              
              opStatus = ndsPS.createReplica( oeServ, getDNFromOE(oePart), 1 );
              done = true;
              SharedUtil.debugPrint( "addReplica:  ndsPS.createReplica returned." );
          }
          catch ( UniqueSPIException errInfo ) {
              switch ( errInfo.getErrorCode() ) {
                  // Both codes are treated as "replica already exists". This counts as success,
                  // but there is no OperationStatus to wait on.
                  case -656:
                  case -624:
                      SharedUtil.debugPrint( "addReplica:  replica already exists." );
                      opStatus = null;
                      done = true;
                      break;
                  // partition busy, retry for a while
                  case -672:
                      // On the 61st busy failure this falls through to default, so the last busy
                      // error reaches the caller.
                      if ( COMMON_WAIT_FOR_OPERATION >= nTry ) {
                          SharedUtil.debugPrint( "addReplica:  -672, waiting a second and " +
                              "trying again." );
                          SharedUtil.sleep();
                          break;
                      }
                      // fall through to default, we waited long enough
                      
                  default:
                      done = true;  // so as to break out of loop
                      SharedUtil.debugStackTrace( errInfo );
                      throw errInfo;
              }
          }
      }
      // opStatus is null only after an "already exists" code. In that case the operation wait is
      // skipped and only the replica-state wait runs.
      if ( null != opStatus ) {
          SharedUtil.debugPrint( "addReplica:  calling waitForOperation..." );
          waitForOperation( opStatus, COMMON_WAIT_FOR_OPERATION );
          SharedUtil.debugPrint( "addReplica:  waitForOperation returned." );
      }
      SharedUtil.debugPrint( "addReplica:  calling waitForReplica..." );
      // waitForReplica swallows all errors and gives up after its retry limit. This method
      // therefore returns normally even if state 0 is never seen.
      waitForReplica( oePart, oeServ, 0 );
      SharedUtil.debugPrint( "addReplica:  waitForReplica returned." );
  }
  
  
  /*******************************************************************************
   * Adds the user identified in the given DN to the ACL of the given object.
   * 
   * @param dnTrustee The DN of the trustee to be added to the ACL.
   * @param rightsView The view for which the ACL is to be set.
   * @return Always <code>true</code>.
   */
  public static boolean addTrusteeToObject( String dnTrustee, eDirRightsObject rightsView ) {
      int nRights;
      
      // A trustee already in the ACL, matched by exact DN, is left as it is, and a blank DN is
      // ignored. The return value is always true.
      if ( SharedUtil.hasString( dnTrustee ) && canAddTrustee( dnTrustee, rightsView ) ) {
          // Object rights get the value 1, and property rights get 1 | 2 = 3.
          nRights = 1;
          rightsView.setAllObjectRights( dnTrustee, 1 );
          nRights |= 2;
          rightsView.setAllPropertyRights( dnTrustee, nRights );
      }
     return true; 
  }

  
  /*******************************************************************************
   * Private routine that determines if the trustee can be added to the ACL for
   * -this- object.
   * 
   * @param dnTrustee The trustee distinguished name being tested.
   * @param rightsView The view for which the ACL is to be set.
   * @return <code>true</code> If this trustee can be added to the ACL, else
   * <code>false</code> when the trustee is already a member of the ACL.
   */
  private static boolean canAddTrustee( String dnTrustee, eDirRightsObject rightsView ) {
      boolean isTrustee;
      Enumeration enumTrustees;
      
      enumTrustees = rightsView.getTrustees();
      
      isTrustee = false;
      while ( enumTrustees.hasMoreElements() && !isTrustee ) {
          // The compare is case-sensitive, so the same DN in different case counts as a new
          // trustee.
          if ( ((String) enumTrustees.nextElement()).equals( dnTrustee ) )
              isTrustee = true;
      }

      return !isTrustee;
  }

  
  /*********************************************************************************
   * Changes the type of a replica on the identified server for the identified 
   * partition given in the object entry argument;
   * 
   * @param ndsPS Service in the same tree as the given OEs.
   * @param oePart Object entry identifying partition object.
   * @param oeServ Object entry identifying NCP Server object.
   * @param newType New type for the server partition value.
   * @throws SPIException An error was encountered in the partition service.
   */
  public static void changeReplicaType( NDSPartitionService ndsPS, 
  ObjectEntry oePart, ObjectEntry oeServ, int newType ) throws SPIException {
      
      OperationStatus opStatus;

      SharedUtil.debugPrint( "changeReplicaType:  calling ndsPS.changeReplicaType( " +
          getDNFromOE( oeServ ) + ")" );

      opStatus = ndsPS.changeReplicaType( oeServ, getDNFromOE(oePart), newType );
      // The operation wait returns after COMMON_WAIT_FOR_OPERATION tries even if the operation is
      // still busy. A timeout raises no error.
      waitForOperation( opStatus, COMMON_WAIT_FOR_OPERATION );
      
      SharedUtil.debugPrint( "changeReplicaType:  ndsPS.changeReplicaType returned." );

      SharedUtil.debugPrint( "changeReplicaType:  calling waitForReplica..." );
      waitForReplica( oePart, oeServ, 0 );
      SharedUtil.debugPrint( "changeReplicaType:  waitForReplica returned." );
  }

  
  /*****************************************************************************
   * This method creates a new NDS entry of the specified type under the specified
   * parent and returns an OE reference to the newly created object.
   * 
   * @param parent The parent which will be the container of the new object.
   * @param type The type of the new object being created.
   * @param name The name of the new object being created.
   * @param ovAttrs  A Vector of the attributes for the object.
   * @param setCommonName <code>true</code> if the object class has the Common
   * Name attribute as mandatory or optional, else <code>false</code>.
   * @return An OE reference to the newly created object or
   * <code>null</code> upon failure.
   * @throws ComponentCreationException
   * @throws IOException
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ObjectEntry createObject(ObjectEntry parent, String type,
          String name, Vector ovAttrs, boolean setCommonName)
          throws ComponentCreationException, IOException,
          NamespaceException, SnapinVetoException, SPIException {
      return createObject( parent, type, name, ovAttrs, setCommonName, null );
  }

  
  /**********************************************************************************
   * This method creates a new NDS entry of the specified type under the specified
   * parent and returns an OE reference to the newly created object.  Additionally,
   * it can wait for the object to be replicated.
   * 
   * @param parentOE The parent which will be the container of the new object.
   * @param objectClass The type of the new object being created.
   * @param objectName The name of the new object being created.
   * @param attrs A vector of the attributes for the object.
   * @param setCommonName <code>true</code> if the object class has the Common
   * Name attribute as mandatory or optional, else <code>false</code>.
   * @param waitForObjectsReplication A <code>Boolean</code> that tells whether to
   * wait for replication on all replica servers, or the OE of one server to wait
   * on; <code>null</code> does not wait.
   * @return An OE reference to the newly created object or
   * <code>null</code> upon failure.
   * @throws ComponentCreationException 
   * @throws IOException
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
   public static ObjectEntry createObject( 
  ObjectEntry parentOE, String objectClass, String objectName, 
  Vector attrs, boolean setCommonName, Object waitForObjectsReplication )
        throws ComponentCreationException, IOException, NamespaceException, 
        SnapinVetoException, SPIException {
       
      AdminNamespace adminNS;
      AttributeDefinition commonNameAttrDef;
      NamespaceSnapin baseNS;
      ClassDefinition classDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute newAttr;
      NSObject newAttrsOV;
      ObjectEntry newOE;
      SchemaDefinition schemaDef;
      ValueComponent valuesCN[];
      
      newAttrsOV = null;
      newOE = null;

      try {
          if ( null != parentOE && SharedUtil.hasString( objectClass ) && 
          SharedUtil.hasString( objectName ) ) {
              // get the admin namespace from the given oe
              baseNS = (NamespaceSnapin) parentOE.getObjectType().getNamespace();
              if ( baseNS instanceof AdminNamespace && baseNS instanceof NDSNamespace ) {
                  adminNS = (AdminNamespace) baseNS;
                  ndsNS = (NDSNamespace) baseNS;
                  
                  // escape the RDN if necessary
                  if ( 0 <= objectName.indexOf( '.' ) ) {
                      // The escaped name is also the value written into CN below, so CN and the
                      // RDN stay identical.
                      objectName = ndsNS.escapeTheRDNDot( objectName );
                  }
                  
                  // get an object entry for the object to be created
                  newOE = adminNS.createObjectEntry( parentOE, objectName, objectClass );
                  // A null entry skips every later step, and null is returned.
                  if ( null != newOE ) {   
                   if (setCommonName){
                      // the policy is to maintain cn parallel to the RDN value so add cn
                      schemaDef = ndsNS.getSchemaDefinition( newOE );
                      commonNameAttrDef = schemaDef.getAttributeDefinition( COMMON_ATTRIBUTE_CN );
                      classDef = schemaDef.getClassDefinition( objectClass );
                      if ( classDef.isAttributeMandatory( COMMON_ATTRIBUTE_CN ) || 
                      classDef.isAttributeOptional( COMMON_ATTRIBUTE_CN ) ) {
                          valuesCN = 
                          new ValueComponent[] 
                                             {
                              NDSSyntax.SYN_CI_STRING.createValueComponent( objectName )
                                             };
                          newAttr = new NDSObjectAttribute( commonNameAttrDef, valuesCN );
                          // The CN attribute is appended to the caller's Vector. A Vector reused
                          // across calls carries that CN into later calls, and a null Vector is
                          // replaced by a new one.
                          if ( null == attrs ) {
                              attrs = new Vector( );
                          }
                          attrs.addElement( newAttr );
                      }
                    }
                      
                      // get an NSObject for the object to be created
                      newAttrsOV = adminNS.createNSObject( newOE, attrs );

                      // create the object in the directory
                      if ( null != newAttrsOV ) {
                          // From here on the entry is the one held by the NSObject. That is the
                          // entry created in the directory and later waited on.
                          newOE = newAttrsOV.getObjectEntry();
                          baseNS = (NamespaceSnapin) newOE.getObjectType().getNamespace();
                          if ( baseNS instanceof NDSNamespace ) {
                              ndsNS = (NDSNamespace) baseNS;
                              // create is reached only for an NDS namespace. Otherwise null is
                              // returned and nothing is created.
                              ndsNS.create( newAttrsOV );
                              // Boolean TRUE waits on every replica server of the nearest
                              // partition. Boolean FALSE and null do not wait, and an ObjectEntry
                              // waits on that one server. Any other type is ignored. A failed wait
                              // returns null even though the object already exists in the
                              // directory.
                              if ( null != waitForObjectsReplication ) {
                                  if ( waitForObjectsReplication instanceof Boolean ) {
                                      if ( ( (Boolean) waitForObjectsReplication ).booleanValue( ) ) {
                                          if ( !waitForObjectToReplicate( newOE ) ) {
                                              newOE = null;
                                          }
                                      }
                                  }
                                  else if ( waitForObjectsReplication instanceof ObjectEntry ) {
                                      if ( !waitForObjectToReplicate( newOE, (ObjectEntry) 
                                      waitForObjectsReplication ) ) {
                                          newOE = null;
                                      }
                                  }
                              }
                          }
                          else {
                              newOE = null;
                          }
                      }
                      else {
                          newOE = null;
                      }
                  }
              }
          }
      }
      catch ( Throwable exc ) {
          newOE = null;
          SharedUtil.debugStackTrace( exc );
          // Only the five declared checked types are rethrown. Any other Throwable, including
          // runtime exceptions, is logged and swallowed, and the method returns null.
          if ( exc instanceof ComponentCreationException )
              throw (ComponentCreationException) exc;
          else if ( exc instanceof IOException )
              throw (IOException) exc;
          else if ( exc instanceof NamespaceException )
              throw (NamespaceException) exc;
          else if ( exc instanceof SnapinVetoException )
              throw (SnapinVetoException) exc;
          else if ( exc instanceof SPIException )
              throw (SPIException) exc;
      }
      
      return newOE;
  }


  /*******************************************************************************
   * This method creates a new NDS entry of the specified type under the specified
   * container having previously gotten a reference to the given container 
   * (parentOE) via the depicted distinguished name (partialDN).
   * 
   * @param ndsNS Namespace of the given OE arguments.
   * @param parentOE The existing entry prior to which the specified DN is appended.
   * @param typeDN The type of the new object being created.
   * @param partialDN The suffix expression necessary to resolve the container entry.
   * @param ovAttrs A vector of the attributes for the object.
   * @param setCommonName <code>true</code> if the object class has the Common
   * Name attribute as mandatory or optional, else <code>false</code>.
   * @return An OE reference to the newly created object or <code>null</code> upon
   * failure.
   * @throws ComponentCreationException 
   * @throws IOException 
   * @throws NamespaceException 
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
   public static ObjectEntry createObjectFromDN( 
  NDSNamespace ndsNS, ObjectEntry parentOE, String typeDN, String partialDN,
  Vector ovAttrs, boolean setCommonName )
        throws ComponentCreationException, IOException,
        NamespaceException, SnapinVetoException, SPIException {
      
      boolean foundContainer;
      int commaPos;   // position in the partial DN of the first dot.
      int i;
      int nChars;     // number of characters in the partial DN.
      
      ObjectEntry containerOE;
      ObjectEntry newOE;
      
      String containerDN;
      String newEntryName;

      nChars = SharedUtil.hasString( partialDN ) ? partialDN.length( ) : 0;
      
      // first find the end of the object being created and the beginning of
      // the container.
      commaPos = 0;
      foundContainer = false;
      i = 0;
      
      // look for the separator which signals the end of the new entry
      while ( i < nChars && !foundContainer ) {
          // The split happens at the first dot. For example, "Jobs.Sales.Acme" gives the new name
          // "Jobs" and the container DN "Sales.Acme".
          if ( '.' == partialDN.charAt( i ) ) {
              foundContainer = true;
              commaPos = i;
          }
          i++;
      }
      
      // A DN without a dot has no container part, so nothing is created and null is returned. An
      // empty or null partialDN ends here too.
      if ( !foundContainer ) {
          newOE = null;
      }
      else {
          // create has to have existing container as the dn context
          newEntryName = partialDN.substring( 0, commaPos );
          containerDN = partialDN.substring( commaPos + 1 );
          newOE = null;
          // The container must already exist relative to parentOE, because it is never created
          // here. A missing container yields null.
          if ( ndsNS.doesExist( parentOE, containerDN ) ) {
              containerOE = ndsNS.getObjectEntry( parentOE, containerDN );
              newOE = createObject(
                  containerOE, typeDN, newEntryName, ovAttrs, setCommonName, null );
          }
      }
      
      return newOE;
  }
      
   
   /******************************************************************************
    * Root function to create nested child organizational unit objects from a
    * specified parent organization unit; the child OU is under the specified parent
    * with a name supplied by the caller.
    * 
    * @param nds Namespace of the parent OU.
    * @param parent OE of the parent OU.
    * @param name Name of the child OU.
    * @return OE reference to the newly created OU object or <code>null</code> upon
    *         failure.
    * @throws ComponentCreationException
    * @throws NamespaceException 
    * @throws SnapinVetoException 
    * @throws SPIException 
    */
   public static ObjectEntry createOU( NDSNamespace nds, ObjectEntry parent, String name )
         throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
       ObjectEntry oeNew;
       Vector ovAttrs;
       AttributeDefinition attrDef;   
       ValueComponent[] attrValues = {null};
       NSObject nsObject;
       
       // escape the RDN if necessary
       if ( 0 <= name.indexOf( '.' ) ) {
           name = nds.escapeTheRDNDot( name );
       }
       
       oeNew  = nds.createObjectEntry( parent, name, COMMON_CLASS_ORGANIZATIONAL_UNIT );
       
       ovAttrs = new Vector( );

       // add attribute 
       attrDef = nds.getSchemaDefinition(oeNew).getAttributeDefinition(COMMON_ATTRIBUTE_OU);
       // The OU value is the escaped name, so it matches the RDN.
       attrValues[0] = attrDef.getSyntax().createValueComponent(name);
       ovAttrs.addElement( new NDSObjectAttribute( attrDef, attrValues ));
   
       nsObject = nds.createNSObject( oeNew,  ovAttrs );

       // The returned entry is the one held by the NSObject after create. Null means
       // createNSObject gave nothing, so no create was tried.
       if (null != nsObject) {
           nds.create(nsObject);
           return nsObject.getObjectEntry( );	
       } else
           return null;
   }
   

  /*********************************************************************************
   * This method take the DN of a given NDS entry, parse it out allowing nested
   * creation of a given OU.
   * 
   * @param nds Namespace of the parent OU.
   * @param rdnDN RDN DN including the name of the child OU.
   * @param oeParent OE of the parent OU.
   * @return OE reference to the newly created OU object or <code>null</code> upon
   *         failure.
   * @throws ComponentCreationException 
   * @throws NamespaceException 
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static ObjectEntry createOU( NDSNamespace nds, String rdnDN, ObjectEntry oeParent )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {

      int i;
      ObjectEntry oeExist; 
      ObjectEntry oeTemp;
      String[] tempP = getNameComponents( rdnDN );

      oeExist = null;
      oeTemp = oeParent;
      // Name parts are leaf first, so walking from the last index down handles the topmost part
      // first. "B.A" under parent P finds or creates A under P, then B under A, and returns B.
      for ( i = tempP.length - 1; 0 <= i; i-- ) {
          try {
              oeExist = getOEFromDN( nds, oeTemp, tempP[i] );
          }
          catch ( Exception exc ) {
              // Any lookup failure is treated as "not there" and leads to a create attempt.
              oeExist = null;
          }
          if ( null == oeExist ) {      
              oeExist = createOU( nds, oeTemp, tempP[i] );
          } 
          oeTemp = oeExist;
      }
      
      return oeExist;
  }
  
    
    /**
     * Creates a partition rooted at the object identified by the OE.
     * 
     * @param partRootOE OE of the partition root.
     * @throws SharedException The identity lacks supervisor rights to the
     * containing partition or a server in the replica ring is not up.
     * @throws SnapinException An error was encountered in the root namespace.
     * @throws SPIException An error was encountered in the base NDS namespace.
     */
    public static void createPartition( ObjectEntry partRootOE )
    throws SharedException, SnapinException, SPIException {
        
        NDSNamespace partService;
        NDSPartitionService ndsPS;

        if ( null == partRootOE ) {
            // can't do anything here so return
            return;
        }
        
        // get the partition service for given tree
        partService = (NDSNamespace) partRootOE.getObjectType().getNamespace();
        ndsPS = (NDSPartitionService) partService.getPartitionService( partRootOE );

        // get the user authenticating and perform a partition rights check
        if ( !hasPartitionSupervisorRights( partRootOE ) ) {
            // Code 1 here means no supervisor rights on the partition above, and code 2 below
            // means a server in the replica ring is down. Both checks run before anything in the
            // tree is changed.
            throw new SharedException( 1 );
        }
            
        // make sure all replica servers are up
        if ( !areServersInReplicaRingUp( partRootOE ) ) {
            throw new SharedException( 2 );
        }
        
        // The partition service is fetched before the checks but only used here. A timed-out
        // operation wait does not throw.
        createPartitionImpl( partRootOE, ndsPS );
    }
  

  /***************************************************************************
   * Indirectly define a new auxiliary class.  Make changes to the server
   * immediately.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param nsObj NSObject being modified.
   * @param classDef ClassDefinition of the aux class being added.
   * @param className Name of the aux class being defined.
   * @param newMV New mandatory attributes being added by this class.
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void defineAuxClass( 
  NDSNamespace ndsNS, NSObject nsObj, ClassDefinition classDef,
  String className, ObjectAttribute newMV[])
      throws NamespaceException, SnapinVetoException, SPIException {
      defineAuxClass( ndsNS, nsObj, classDef, className, newMV, true );
  }
  
  /***************************************************************************
   * Indirectly define a new auxiliary class.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param nsObj NSObject being modified.
   * @param classDef ClassDefinition of the aux class being added.
   * @param className Name of the aux class being defined.
   * @param newMV New mandatory attributes being added by this class.
   * @param update <code>true</code> if this operation is to update the server
   * immediately.
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void defineAuxClass( 
  NDSNamespace ndsNS, NSObject nsObj, ClassDefinition classDef,
  String className, ObjectAttribute newMV[], boolean update)
      throws NamespaceException, SnapinVetoException, SPIException {

    // An aux class already present is left alone, so repeated calls are harmless and send no
    // update.
    if ( !isAuxClassDefined( nsObj, className ) ) {

        nsObj.addAuxiliaryClassDefinition( classDef, newMV );

        if ( update ) {
            ndsNS.update( nsObj );
        }
    }
  }
  

  /***************************************************************************
   * Determine if a DN exists in a given context.
   * 
   * @param base Given context OE.
   * @param dn DN being tested.
   * @return <code>true</code> if this DN exists relative to the given context;
   * else <code>false</code>.
   */
  public static boolean doesDNExist( ObjectEntry base, String dn ) {
      return doesDNExist( base, dn, (NDSNamespace) null );
  }

  /***************************************************************************
   * Determine if a DN exists in a given context.
   * 
   * @param baseOE Given context OE.
   * @param realDN DN being tested.
   * @param ndsNS Namespace being used for this test; if <code>null</code> the
   * namespace of the given OE is used.
   * @return <code>true</code> if this DN exists relative to the given
   * context; else <code>false</code>.
   */
  public static boolean doesDNExist( ObjectEntry baseOE, String realDN, NDSNamespace ndsNS ) {
      
      boolean doesExist;

      // get an all purpose namespace
      if ( null == baseOE || !SharedUtil.hasString( realDN ) ) {
          return false;
      }
      if ( null == ndsNS ) {
          ndsNS = getNDSNamespaceFromOE( baseOE );
      }
      
      try {
          doesExist = ndsNS.doesExist(baseOE,realDN);
      }
      catch (SPIException exc) {
          // An SPIException during the lookup counts as "does not exist".
          doesExist = false;
      }
          
      return doesExist;
  }
  
  
  /*******************************************************************************
   * Find the partition that contains the given OE.
   * 
   * @param oeChild OE of a child of a partition root.
   * @return OE of the parent partition root or <code>null</code> if the given OE
   *                is not a child of any partition.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ObjectEntry findNearestPartition( ObjectEntry oeChild ) 
  throws SPIException {
      
      boolean isPartitionOE;
      NDSPartitionService nds;
      ObjectEntry oeIndex;
      ObjectEntry oeRet;
      String  ndsPartDN;
      
      oeRet = null;
      
      if ( null != oeChild ) {
          if ( null != (nds = getNDSPartitionServiceFromOE( oeChild )) &&
          null != (ndsPartDN = nds.getPartitionRoot( oeChild )) ) {
              // An empty partition root name stands for the tree root. It is written as "[Root]"
              // so it can be compared with the root entry's name.
              if ( 0 == ndsPartDN.length( ) ) {
                  ndsPartDN = new String( "[Root]" );
              }
              oeIndex = oeChild.getRoot( );
              // When the partition root is the tree root, the root OE is returned directly instead
              // of resolving "[Root]" as a DN.
              isPartitionOE = ndsPartDN.equalsIgnoreCase( getNameFromOE( oeIndex ) );
              if ( isPartitionOE ) {
                  oeRet = oeIndex;
              }
              else {
                  // Otherwise the partition DN is resolved relative to the tree root.
                  oeRet = getOEFromDN( getNDSNamespaceFromOE( oeChild ), oeIndex, ndsPartDN );
              }
          }
      }
      
      return oeRet;
  }
  
  /*******************************************************************************
   * Get all of the OEs from an enumeration of OEs and return them in an array.
   * Only return those object types which match the supplied object type
   *  if so requested, else the type selector argument is <code>null</code>.
   * 
   * @param oeParent OE whose children are to be enumerated.
   * @param typeSelector If non-null, only add oes of this type to the resultant
   * array.
   * @return The array of oes in the given enumeration.
   * @throws SnapinException An error was encountered in the root namespace.
   */
  public static ObjectEntry[] getAllOEs( ObjectEntry oeParent, String typeSelector ) 
  throws SnapinException {
      
      int i;
      int nOEs;
      int nRet;
      ArrayList alOEs;
      ObjectEntry oeChild;
      ObjectEntry[] oes;
      ObjectEntryEnumeration oeeAll;

      oes = null;
      if ( null != oeParent ) {
          alOEs = new ArrayList( );
          // All children are listed first, with a null filter, and the type filter is applied
          // afterwards.
          oeeAll = oeParent.getObjectType( ).getNamespace( ).getChildren( oeParent, null );
          if ( null != oeeAll ) {
              while ( oeeAll.hasMoreElements( ) ) {
                  alOEs.add( oeeAll.next( ) );
              }
          }
          
          nOEs = alOEs.size( );
          // There are two passes with the same test. The first counts matches so the array can be
          // allocated at exact size, and the second fills it.
          if ( 0 < nOEs ) {
              nRet = 0;
              for ( i=0; i< nOEs; i++ ) {
                  oeChild = (ObjectEntry) alOEs.get( i );
                  if ( !SharedUtil.hasString( typeSelector ) || 
                  DirUtils.isOfType( oeChild.getObjectType( ), typeSelector, true ) ) {
                      nRet++;
                  }
              }
              if ( 0 < nRet ) {
                  oes = new ObjectEntry[nRet];
                  nRet = 0;
                  for ( i=0; i< nOEs; i++ ) {
                      oeChild = (ObjectEntry) alOEs.get( i );
                      if ( !SharedUtil.hasString( typeSelector ) || 
                      DirUtils.isOfType( oeChild.getObjectType( ), typeSelector, true ) ) {
                          oes[nRet] = oeChild;
                          nRet++;
                      }
                  }
              }
          }
      }
      
      // The result is never null. A null parent, no children or no matches all give a zero-length
      // array.
      if ( null == oes ) {  // return an empty object reference
          oes = new ObjectEntry[0];
      }
      
      return oes;
  }


  /*******************************************************************************
   * Retrieve all attributes from the given OE and return a list of their human
   * readable names.
   * 
   * @param oe Given OE.
   * @return The array of all attribute names from the given OE.
   * @throws NamespaceException
   * @throws NullPointerException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ArrayList getAttrALFromOE( ObjectEntry oe )
  throws NamespaceException, NullPointerException, SPIException {
      return getAttrALFromOE( oe, null );
  }
  

  /*******************************************************************************
   * Retrieve attributes from the given OE and return a list of their human
   * readable names for the given object class name. 
   * 
   * @param oe Given OE.
   * @param className Qualifier for the returned list of names.  This must be a
   * type that is used for an object contained in the full namespace or null; if
   * the latter, the result list is formed for all attributes in the namespace.
   * @return The array of attribute names from the given OE and qualified by the
   * optional classname argument.
   * @throws NamespaceException
   * @throws NullPointerException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ArrayList getAttrALFromOE( ObjectEntry oe, String className )
  throws NamespaceException, NullPointerException, SPIException {
      
      ArrayList alRet;
      AdminNamespace adminNS;
      AttributeDefinition attrDefs[] = null;
      NDSClassDefinition classDef;
      NDSNamespace ndsNS;
      NDSSchemaDefinition schemaElems;
      NDSSchemaDefinition schemaElemsDN;

      adminNS = (AdminNamespace) oe.getNamespace( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      
      // get the schema out of the given OE
      schemaElems = (NDSSchemaDefinition) adminNS.getSchemaDefinition(oe);
      schemaElemsDN = (NDSSchemaDefinition) ndsNS.getSchemaDefinition(oe);
  
      // With a class name, only that class and its inherited attributes are listed. Without one,
      // every attribute in the schema is listed.
      if ( SharedUtil.hasString( className ) ) {
          // get the one named class from the caller
          classDef = (NDSClassDefinition) schemaElemsDN.getUnexpandedClassDefinition(className);
          attrDefs = buildAttrDefsForClass( schemaElems, classDef );
      }
      else {
          // return all attributes in name space no filter
          attrDefs = adminNS.getSchemaDefinition(oe).getAttributeDefinitions();
      }

      alRet = new ArrayList( );
      for ( int i = 0; i < attrDefs.length; i++ ) {
          alRet.add( attrDefs[i].getName( ) );
      }
      // Sorting uses the shared collator, so the order follows that collator rather than
      // String.compareTo.
      if ( 0 < alRet.size( ) ) {
          Collections.sort( alRet, SharedUtil.getCollator( ) );
      }
      
      return alRet;
  }


  /**
   * Retrieve a boolean from the named attribute in a given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName Name of the attribute.
   * @return The boolean from the named attribute, or <code>null</code> if the NSO
   *                does not contain the attribute.
   */
  public static Boolean getBooleanFromAttribute( NSObject nso, String attrName ) {

      BooleanValue aValue;
      Boolean boolRet;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;

      boolRet = null;
      aAttr = nso.getAttribute( attrName );
      if ( null != aAttr ) {
          enumValueComponents = aAttr.getValueComponents( );
          if ( enumValueComponents.hasMoreElements( ) ) {
              aValue = (BooleanValue) enumValueComponents.nextElement( );
              boolRet = aValue.getBooleanValue( );
          }
      }
      
      return boolRet;
  }
    

  /**
   * Retrieve a case exact string from a named attribute in the given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName The name of the attribute whose string is being extracted.
   * @return String from the named attribute or <code>null</code>.
   */
  public static String getCEStringFromAttribute( NSObject nso, String attrName ) {
    // The case exact and case ignore getters read identically, and the attribute's syntax is not
    // checked.
    return getStringFromAttribute( nso, attrName );
  }
    

  /**
   * Retrieve case exact strings from a named attribute in the given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName The name of the attribute whose strings are being extracted.
   * @return Array of Strings from the named attribute.
   */
  public static String[] getCEStringsFromAttribute(NSObject nso, String attrName) {
    return getStringsFromAttribute( nso, attrName );
  }
    

  /**
   * Retrieve a case ignore string from a named attribute in the given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName The name of the attribute whose string is being extracted.
   * @return String from the named attribute or <code>null</code>.
   */
  public static String getCIStringFromAttribute(NSObject nso, String attrName) {
    return getStringFromAttribute( nso, attrName );
  }
    
     
  /**
   * Retrieve case ignore strings from a named attribute in the given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName The name of the attribute whose strings are being extracted.
   * @return Array of Strings from the named attribute.
   */
  public static String[] getCIStringsFromAttribute(NSObject nso, String attrName) {
    return getStringsFromAttribute( nso, attrName );
  }
    

  /*******************************************************************************
   * Retrieve all classes from the given OE's schema and return a sorted list of
   * their human readable names.
   * 
   * @param oe Given OE.
   * @return A list of all the class names from the given OE.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ArrayList getClassALFromOE( ObjectEntry oe ) throws SPIException {
      
      AdminNamespace adminNS;
      ArrayList alRet;
      ClassDefinition classDefElems[];
      NDSNamespace ndsNS;
      NDSSchemaDefinition schemaElemsDN;
      NDSSchemaDefinition schemaElems;
      SchemaDefinition sd;

      adminNS = (AdminNamespace) oe.getNamespace( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      
      // get the schema out of the given OE
      schemaElems =  (NDSSchemaDefinition) adminNS.getSchemaDefinition(oe);
      schemaElemsDN =  (NDSSchemaDefinition) ndsNS.getSchemaDefinition(oe);
      sd = adminNS.getSchemaDefinition(oe);

      classDefElems = schemaElems.getClassDefinitions( );
      
      alRet = new ArrayList( );
      for ( int i = 0, nLen = classDefElems.length; i < nLen; i++ ) {
          alRet.add( classDefElems[i].getName( ) );
      }
      
      if ( 0 < alRet.size( ) ) {
          Collections.sort( alRet, SharedUtil.getCollator( ) );
      }
      
      return alRet;
  }


  /*******************************************************************************
   * Retrieve the object class of the container of the given NSO.
   * 
   * @param nso Given nso.
   * @return Container class or <code>null</code> if this isn't possible.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static String getContainerClassFromNSO( NSObject nso ) throws SPIException {

      ObjectEntry oeCntr;
      String strRet;

      if ( null == nso ) {
          return null;
      }
      oeCntr = getContainerOEFromOE( nso.getObjectEntry( ) );
      if ( null != oeCntr ) {
          strRet = oeCntr.getObjectType( ).getName( );
      }
      else {
          strRet = null;
      }
      return strRet;
  }


  /**
   * Retrieve the distinguished name from the given OE's container.
   * 
   * @param oe Given OE.
   * @return The DN of the given OE's container, or <code>null</code> upon failure
   *                to get the OE/DN pair.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
   public static String getContainerDNFromOE(ObjectEntry oe)
   throws SPIException {
      NamespaceSnapin namespace;
      NDSNamespace ndsNS;
      ObjectEntry currentOE;
      String[] nameParts;

      if ( null == oe ) {
          return null;
      }
      namespace = oe.getObjectType( ).getNamespace( );
      if ( !(namespace instanceof NDSNamespace) ) {
          return null;
      }
      ndsNS = (NDSNamespace) namespace;
      nameParts = ndsNS.getNameComponents( oe );

      // walk down from the root to the container of the given OE
      currentOE = oe.getRoot( );
      // This is the same walk as getContainerOEFromOE but without the single-part check. For an
      // entry directly under the root the loop does not run, and the root's DN is returned.
      for ( int i = nameParts.length-1; 0 < i; i-- ) {
          currentOE = ndsNS.getObjectEntry( currentOE, nameParts[i] );
      }

      return getDNFromOE( currentOE );
  }

  /***************************************************************************   
   * Retrieve the name from the given NSO's container.
   * 
   * @param nso Given NSO.
   * @return The name of the given NSO's container, or <code>null</code> upon
   *               failure to get the OE/DN pair.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static String getContainerNameFromNSO( NSObject nso ) throws SPIException {

      ObjectEntry oeCntr;
      String strRet;

      if ( null == nso ) {
          return null;
      }
      oeCntr = getContainerOEFromOE( nso.getObjectEntry( ) );
      if ( null != oeCntr ) {
          strRet = oeCntr.getName( );
      }
      else {
          strRet = null;
      }
      return strRet;
  }
  

  /*******************************************************************************   
   * Retrieve the NSO of the container of the given NSO.
   * 
   * @param nso Given nso.
   * @return NSO of the container or <code>null</code> if this isn't possible.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static NSObject getContainerNSOFromNSO( NSObject nso ) throws SPIException {

      NDSNamespace ndsNS;
      NSObject nsoRet;
      ObjectEntry oeCntr;

      oeCntr = getContainerOEFromNSO( nso );
      if ( null != oeCntr ) {
          if ( null != (ndsNS = getNDSNamespaceFromOE( oeCntr )) ) {
              nsoRet = ndsNS.getDetails( oeCntr );
          }
          else {
              nsoRet = null;
          }
      }
      else {
          nsoRet = null;
      }
      return nsoRet;
  }


  /*******************************************************************************
   * Retrieve the OE of the container of the given NSO.
   * 
   * @param nso Given nso.
   * @return OE of the container or <code>null</code> if this isn't possible.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ObjectEntry getContainerOEFromNSO( NSObject nso ) throws SPIException {
      ObjectEntry oeRet;
      ObjectEntry oeNSO;

      if ( null != nso ) {
          oeNSO = nso.getObjectEntry( );
          oeRet = getContainerOEFromOE( oeNSO );
      }
      else {
          oeRet = null;
      }
      return oeRet;
  }


  /**
   * Get the container OE from the given OE.
   * 
   * @param oe Given OE.
   * @return The OE of the given OE's container, or NULL upon failure to get the
   * OE/DN pair.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static ObjectEntry getContainerOEFromOE( ObjectEntry oe ) throws SPIException {
      
    NamespaceSnapin namespace;  // temp Namespace OE
    NDSNamespace ndsNS;
    ObjectEntry containerOE;        // the OE's container with name of child
    ObjectEntry currentOE;
    String[] nameParts;
    
    containerOE = null;  // for error management
    
    if ( null != oe ) {
        namespace = oe.getObjectType( ).getNamespace( );
        if ( !(namespace instanceof NDSNamespace ) ) {
            containerOE = null;  // just to be clear
        }
        else {
            ndsNS = (NDSNamespace) namespace;
            nameParts = ndsNS.getNameComponents( oe );
            
            // A single name part means the entry sits directly under the root, so null is returned
            // rather than the root.
            if ( 1 >= nameParts.length ) {
                containerOE = null;
            }
            else {
                // need to return OE of container, not child
                currentOE = oe.getRoot( );
                // Name parts are leaf first, so walking from the last part down to index 1 stops
                // one level above the entry. For {"Jobs", "Sales", "Acme"} the walk goes root,
                // Acme, Sales, and Sales is returned.
                for ( int i = nameParts.length-1; 0 < i; i-- ) {
                    currentOE = ndsNS.getObjectEntry( currentOE, nameParts[i] );
                }
                containerOE = currentOE;
            }
        }
    }
      
    return containerOE;
  }
  

  /*******************************************************************************
   * Get the trailing context which relates a given name in a given namespace and whose
   * distinguished name starts at the given object entry.
   * 
   * @param partialDN Portion of the distinguished name path relative to the given OE.
   * @param oe Given start point for the search.
   * @param ndsNS Namespace where the search takes place.
   * @return DN portion in absolute orientation relative to the tree root; this will
   * return a <code>null</code> if an error occurrs or none was found.
   * @throws SPIException
   */
  public static String getContext( String partialDN, ObjectEntry oe, NDSNamespace ndsNS )
  throws SPIException {
      
      return getContext( ndsNS.getObjectEntry( oe, partialDN ) );
  }


  /*******************************************************************************
   * Get the trailing absolute context from the given OE.  This method starts at
   * the root of the tree containing the given key OE and walks down to the
   * container of the given OE, whose unrooted name is returned.
   * 
   * @param oe The given key OE.
   * @return The unrooted name of the container of the given OE, or
   * <code>null</code> if an error occurred.
   */
  public static String getContext( ObjectEntry oe ) {
      
      int i;
      NDSNamespace ndsNS;
      ObjectEntry oeRoot;
      ObjectEntry oeUser;
      String strRet;
      String[] absoluteDNParts;
      String strDN;
      
      strRet = null;
      
      try {                              
          oeRoot = oe.getRoot( );
          ndsNS = (NDSNamespace) oe.getObjectType().getNamespace();
          strDN = oeRoot.getName( );
          strRet = ndsNS.getUnrootedName( oe );
          absoluteDNParts = ndsNS.getNameComponents(oe );
          
          oeUser = oeRoot;
          // This is the same leaf-first walk, ending at the container. The first getUnrootedName
          // result is always replaced by the container's name. Only SPIException maps to null, so
          // a null OE or a non-NDS namespace throws.
          for ( i=absoluteDNParts.length-1; 0 < i; i--) {
              oeUser = ndsNS.getObjectEntry( oeUser, absoluteDNParts[i] );
          }
          strRet = ndsNS.getUnrootedName( oeUser );
      }
      catch ( SPIException exc ) {
          strRet = null;
      }
      
      return strRet;
  }


  /**
   * Obtain the object entry for a given name from an array of OEs.
   * 
   * @param oes array of OEs for a given parent or all OEs for a class.
   * @param name The name of the child being looked for.
   * @return OE of given child or <code>null</code> is not in the list.
   */
  public static ObjectEntry getOE( ObjectEntry oes[], String name ) {
      ObjectEntry oeRet = null;

      int nCount = (null == oes) ? 0 : oes.length;
      // The loop does not stop at a match, so with duplicate names the last one wins, while
      // getNamedOE returns the first. Names compare case-insensitively, and a null name throws.
      for (int i = 0; i < nCount; i++) {
          if ( name.equalsIgnoreCase( getNameFromOE( oes[i] ) ) )
              oeRet = oes[i];
      }

      return oeRet;
  }

  
  /*******************************************************************************
   * Get an array of DNs of the named attribute of the given object value.
   * 
   * @param nso NSObject whose named DN attribute DNs are being accessed.
   * @param attrName Name of the attribute whose DN's are being accessed.
   * @return Array of DNs; empty if the named attribute does not exist or does
   *         not reference any DNs.
   */
  public static String[] getDNArrayFromAttribute( NSObject nso, String attrName ) {

    String[] strArrayDNs;
    Vector vDNs;

    vDNs = getDNVectorFromAttribute( nso, attrName );
    int nCount = (null == vDNs) ? 0 : vDNs.size( );
    // A missing attribute gives a zero-length array, never null.
    strArrayDNs = new String[nCount];
    for ( int i = 0; i < nCount; i++ ) {
      strArrayDNs[i] = (String) vDNs.elementAt( i );
    }

    return strArrayDNs;
  }


  /*******************************************************************************
   * Get the distinguished name stored in the named attribute of the given object
   * value.
   * 
   * @param nso NSObject whose named DN attribute is being accessed.
   * @param attrName Name of the attribute containing the desired DN.
   * @return DN stored in the attribute or <code>null</code> if the named attribute
   *         does not exist or does not reference a DN.
   */
  public static String getDNFromAttribute( NSObject nso, String attrName ) {
    return getStringFromAttribute( nso, attrName );
  }


  /**
   * Get the distinguished name for the given OE.
   * 
   * @param oe Given OE.
   * @return The DN of the given OE, or <code>null</code> upon failure to get the OE/DN pair.
   */
  public static String getDNFromOE( ObjectEntry oe ) {

      NDSNamespace ndsNS;
      NamespaceSnapin nsTemp;
      String strDN;

      if ( null == oe ) {
          strDN = null;
      }
      else {
          nsTemp = oe.getObjectType().getNamespace();
          if ( nsTemp instanceof NDSNamespace ) {
              ndsNS = (NDSNamespace) nsTemp;
              // This gives the unrooted name. Partition DNs built from it are compared with
              // partitionDNsEqual, which treats "" as "[Root]".
              strDN = ndsNS.getUnrootedName( oe );
          }
          else {
              strDN = null;
          }
      }

      return strDN;
  }


  /**
   * Get the list of distinguished names from the given NSO's named attribute.
   * 
   * @param nso The NSO being accessed.
   * @param attrName The name of the attribute in the given NSO.
   * @return The list of DNs.
   */
  public static String[] getDNsFromAttribute( NSObject nso, String attrName ) {
      return getStringsFromAttribute( nso, attrName );
  }


  /**
   * Get the distinguished names as a vector from the named attribute in the given
   * NSO.
   * 
   * @param nso The named attribute in this NSO is being resolved.
   * @param attrName The name of the attribute in the given NSO.
   * @return A vector of Strings containing all the attribute value-related DNs,
   *                 or an empty vector if no attribute value was found.
   */
  public static Vector getDNVectorFromAttribute( NSObject nso, String attrName ) {

    Vector dns = new Vector( );
    ObjectAttribute aAttr = nso.getAttribute( attrName );

    if ( null != aAttr ) {
      Enumeration enumElems = aAttr.getValueComponents( );
      while ( enumElems.hasMoreElements( ) ) {
        dns.addElement( new String(
        ((StringValue) enumElems.nextElement( )).getValue( ) ) );
      }
    }

    return dns;
  }


  /**
   * Retrieve an integer from the named attribute in a given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName Name of the attribute.
   * @return The integer from the named attribute, or <code>null</code> if the NSO
   *                does not contain the attribute.
   */
  public static Integer getIntegerFromAttribute( NSObject nso, String attrName ) {

      LongValue aValue;
      Integer intRet;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;

      intRet = null;  // assume the named attribute doesn't exist
      aAttr = nso.getAttribute( attrName );
      if ( null != aAttr ) {
          enumValueComponents = aAttr.getValueComponents( );
          if ( enumValueComponents.hasMoreElements( ) ) {
              aValue = (LongValue) enumValueComponents.nextElement( );
              // Only the first value is read. intValue keeps the low 32 bits, so a stored
              // 4294967297 reads as 1. The values must be LongValue components or the cast fails.
              intRet = new Integer( aValue.getLongValue( ).intValue( ) );
          }
      }
      
      return intRet;
  }
  

  /**
   * Retrieve integers from the named attribute in a given NSO.
   *  
   * @param nso The given NSO.
   * @param attrName Name of the attribute being read.
   * @return The integers from the named attribute.
   */
  public static Integer[] getIntegersFromAttribute( NSObject nso, String attrName ) {
      
      LongValue aValue;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;
      ArrayList arrayALInts = new ArrayList( );
  
      aAttr = nso.getAttribute( attrName );
      if ( null != aAttr ) {
          enumValueComponents = aAttr.getValueComponents( );
          while ( enumValueComponents.hasMoreElements( ) ) {
              aValue = (LongValue) enumValueComponents.nextElement( );
              // Every value goes through the same 32-bit truncation as getIntegerFromAttribute.
              arrayALInts.add( new Integer( aValue.getLongValue( ).intValue( ) ) );
          }
      }
      
      return (Integer[]) arrayALInts.toArray( new Integer[0] );
  }


  /*******************************************************************************
   * Gets the object GUID attribute value from the NDS as a braced
   * 8-4-4-4-12 string.
   * 
   * @param oe The object entry.
   * @return The formatted GUID, or <code>null</code> if the attribute has no value.
   */
  public static String getGUIDFromOE( ObjectEntry oe )
  throws SPIException {

      byte[] guid;
      String ret;
      Enumeration enumAttrValues;
      
      ret = null;
      enumAttrValues = 
        getNSOFromOE( oe ).getAttribute( COMMON_ATTRIBUTE_GUID ).getValueComponents( );
      if ( enumAttrValues.hasMoreElements( ) ) {
          // The string form of the value must be at least 32 characters long, because indexes 0
          // through 31 are read below. The reordered array has the same length as that string.
          guid = ( ((ValueComponent) enumAttrValues.nextElement( )).toString( )).getBytes( );
          
          // reorder the leading byte groups
          byte[] chars = new byte[guid.length];
          // The first 16 characters are regrouped by reversing the character pairs inside each
          // group. Characters 0-7 are taken as pairs 3,2,1,0, and characters 8-11 and 12-15 as
          // pairs 1,0 each. For example "0123456789abcdef" becomes "67452301ab89efcd", and
          // characters 16-31 are copied unchanged.
          chars[0] = guid[6];
          chars[1] = guid[7];
          chars[2] = guid[4];
          chars[3] = guid[5];
          chars[4] = guid[2];
          chars[5] = guid[3];
          chars[6] = guid[0];
          chars[7] = guid[1];
          chars[8] = guid[10];
          chars[9] = guid[11];
          chars[10] = guid[8];
          chars[11] = guid[9];
          chars[12] = guid[14];
          chars[13] = guid[15];
          chars[14] = guid[12];
          chars[15] = guid[13];
          for (int i=16; i < 32; i++) {
              chars[i] = guid[i];
          }

          // Cutting at 8, 12, 16 and 20 gives the 8-4-4-4-12 groups. With 32 characters the last
          // group is characters 20-31.
          String fixedGuid = new String(chars);
          // put 8-4-4-4-12 format into guid
          ret = "{" + fixedGuid.substring(0,8) + "-" + fixedGuid.substring(8,12) + "-" +
                  fixedGuid.substring(12,16) + "-" + fixedGuid.substring(16,20) + "-" +
                  fixedGuid.substring(20) + "}";
      }
      return ret;
  }


  /**
   * Take a distinguished name and return an array of its parts.
   * 
   * @param dn Distinguished name being parsed.
   * @return array of name values for this DN.
   */
  public static String[] getNameComponents( String dn ) {
      
      String[] segs;
      Vector partsVector;
      
      partsVector = new Vector( );  // for caller consumption
      
      int prevIdx = 0;
      int segIdx = 0;
      int currIdx = 0;
      // An empty dn yields one empty part, {""}. A null dn throws here.
      int maxLen = dn.length( );

      // A string length is never -1, so this condition never ends the loop. The only exit is the
      // break once no further dot is found.
      while( -1 != maxLen ) {
        currIdx = dn.indexOf( ".", prevIdx );
        // A dot preceded by a backslash belongs to the name and does not separate parts, and the
        // backslash is kept. So "a\.b.c" yields {"a\.b", "c"}. Parts come out leaf first, as
        // written: "Jobs.Sales.Acme" gives {"Jobs", "Sales", "Acme"}.
        if ( -1 != currIdx ) {
          // look behind the char at idx to see if it's an escape
          if ( 0 == currIdx ) {
            segIdx = 1;  // a leading dot marks an absolute name and adds no part
          }
          else if ( '\\' != dn.charAt( currIdx -1 ) ) {
            partsVector.addElement( dn.substring( segIdx, currIdx  ) );
            segIdx = currIdx + 1;  // the next part starts after the dot
          }
          // The search resumes after every dot, escaped or not. segIdx only moves past unescaped
          // dots, so an escaped dot stays inside the current part.
          prevIdx = currIdx + 1;  // continue searching after this dot
        }
        else {
          partsVector.addElement( dn.substring( segIdx ) );
          break; 
        }
      }
      
      segs = new String[partsVector.size( )];
      partsVector.copyInto( segs );
      
      return segs;
  }
  
  
  /**
   * Get an OE given an object type and name.
   * 
   * @param oeCtx Context whose children are searched.
   * @param typeSelector Class name of the object.
   * @param name Name of the object.
   * @return OE of the object or <code>null</code> if it can not be found.
   * @throws SnapinException An error was encountered in the root namespace.
   */
  public static ObjectEntry getNamedOE(
  ObjectEntry oeCtx, String typeSelector, String name ) throws SnapinException {

    ObjectEntry[] oes;
    ObjectEntry oeRet = null;
    int nSelectors = 0;

    // Any missing argument returns null without listing children.
    if ( null != oeCtx && SharedUtil.hasString( typeSelector ) && 
    SharedUtil.hasString( name ) ) {          
      oes = getAllOEs( oeCtx, typeSelector );
      nSelectors = (null == oes) ? 0 : oes.length;
      for ( int i = 0; i < nSelectors; i++ ) {
        if ( name.equalsIgnoreCase( getNameFromOE( oes[i] ) ) ) {
            oeRet = oes[i];
            break;
        }
      }
    }

    return oeRet;
  }


  /**
   * Get the simple name identified in the distinguished name.
   * 
   * @param dn The distinguished name being resolved.
   * @param oeOther OE whose namespace and root are used to resolve the name.
   * @return The name from the DN as it can be uniquely identified in the given
   *                context; or the original argument if an error is encountered. 
   */
  public static String getNameFromDN( String dn, ObjectEntry oeOther ) {
    
    String[] strArrayParts;
    String strName;
    
    try {
        NDSNamespace ndsNS = getNDSNamespaceFromOE( oeOther );
        ObjectEntry oeItem = getOEFromDN( ndsNS, oeOther.getRoot(), dn );
        strArrayParts = ndsNS.getNameComponents( oeItem );
        // Index 0 is the leaf, so this is the entry's own simple name. Any failure, including a DN
        // that does not resolve, returns dn unchanged.
        strName = strArrayParts[0];
    }
    catch ( Throwable exc ) {
        strName = dn;
    }
    
    return strName;
  }


  /*******************************************************************************
  * Get the name that follows the distinguished name stored in an attribute.
  * 
  * @param oe OE for which the distinguished name is being named.
  * @param attrName Name of the attribute of the NSO whose DN value is being named.
  * @return The name of the object reference in the given attribute.
  * @throws SPIException Couldn't get access to the given OEs NSO.
  */
 public static String getNameFromDNAttribute( ObjectEntry oe, String attrName )
 throws SPIException {
     
     String fqDN; // the fully qualified DN for the attribute
     String strRet;

     fqDN = getDNFromAttribute( getNSOFromOE( oe ), attrName );
     if ( null != fqDN ) {
         strRet = getNameFromDN( fqDN, oe );
     }
     else {
         // Unlike most getters here, a missing value gives "" rather than null.
         strRet = "";
     }
     return strRet;
 }


  /**
   * Get the simple name of a directory instance, whether or not the
   * the object entry is an NDS object.
   *
   * @param oe The OE for which the name is being obtained.
   * @return The simple name associated with the given OE or an empty string when
   *         an error is encountered.
   */
  public static String getNameFromOE( ObjectEntry oe ) {
    String strRet;
    
    strRet = "";
    if ( null != oe ) {
        strRet = oe.getName( );
        // A null name is mapped to "", so callers can call equalsIgnoreCase on the result without
        // a null check.
        if ( null == strRet ) {
            strRet = "";
        }
    }
    
    return strRet;
  }

  /**
     * Get the simple name of the "this" object in a directory instance, whether or not the
     * the object entry is an NDS object.
     *
     * @param nso The NSO for which the name is being obtained.
     * @return The simple name associated with the given NSO or an empty string when
     * an error is encountered, or nso is null.
     */
  public static String getNameFromNSO( NSObject nso ) {

      String strRet = "";
      ObjectEntry oe;

      if ( (null == nso) || (null == (oe = nso.getObjectEntry( ))) ) {
          strRet = "";
      } else {
          strRet = getNameFromOE( oe );
      }

      return strRet;
  }
  
  
  /**
   * Get an array of names in a given array of OEs.
   * 
   * @param oes The given array of OE sources.
   * @return Array of String objects, where the contents of the OE array is covered
   * by the OE's simple name for each array element string; returns an empty array
   * if there are no source oes.
   */
  public static String[] getNamesFromOEs( ObjectEntry[] oes ) {
      
      int i;
      int nLen;
      String[] strArrayNamesRet;
      
      strArrayNamesRet = null;
      nLen = (null == oes) ? 0 : oes.length;
      if ( 0 == nLen )
          strArrayNamesRet = new String[0];
      else {
          strArrayNamesRet = new String[nLen];
          for ( i=0; i< nLen; i++ ) {
              // Null entries become "", so the array keeps the input's length and order.
              strArrayNamesRet[i] = getNameFromOE( oes[i] );
          }
      }
      
      return strArrayNamesRet;
  }
  

 /**
  * Get a namespace given its object entry.
  * 
  * @param oeIn OE from which the namespace is taken.
  * @return An NDSNamespace or <code>null</code> if it can not be gotten.
  */
 public static NDSNamespace getNDSNamespaceFromOE( ObjectEntry oeIn ) {
     
     NamespaceSnapin nsTemp;

     if ( null == oeIn ) {
         return null;
     }

     nsTemp = oeIn.getObjectType( ).getNamespace( );

     if ( !(nsTemp instanceof NDSNamespace) ) {
         return null;
     }

     return (NDSNamespace) nsTemp;
 }


  /*******************************************************************************
  * Get a reference to a viewable value associated with an attribute name on a
  * server connection.  This method directs its query to the server identified by
  * the servDN.
  * 
  * @param refOE OE of the directory namespace instance of interest.
  * @param servDN DN of the server from which the attribute value is obtained.
  * @param attrName Name of the attribute of the NSO whose value is being accessed.
  * @return Reference to the attribute value or <code>null</code> upon certain
  *         errors.
  * @throws NamespaceException Couldn't retrieve the attribute from the given OE.
  * @throws SPIException Couldn't get access to the given OEs NSO.
  */
 public static NDSObjectAttribute  
 getNDSObjectAttributeServerDirected( ObjectEntry refOE, String servDN, String attrName )
 throws NamespaceException, SPIException {
     
     NDSNamespace ndsNS;
     NDSObjectAttribute retValue;
     ObjectAttribute dummyValue[];
     ObjectEntry oeServer;

     retValue = null;  // assume errors

     String []requestedAttributes = new String[1];
     requestedAttributes[0] = attrName;
    
     if ( SharedUtil.hasString( servDN ) && SharedUtil.hasString( attrName ) ) {
         if ( null != refOE ) {
             ndsNS = (NDSNamespace) refOE.getNamespace( );
             // The server DN is resolved without refOE as context, so it must resolve from the
             // namespace alone, following the "/" rule of getOEFromDN.
             oeServer = getOEFromDN( ndsNS, servDN );
             dummyValue = (ObjectAttribute[]) ndsNS.getAttributes(refOE, requestedAttributes, oeServer);
             // Only the first returned attribute is used, and none gives null.
             if ( null != dummyValue && 0 < dummyValue.length ) {
                 retValue = (NDSObjectAttribute) dummyValue[0];
             }
         }
     }
     return retValue;
  }


  /*******************************************************************************
   * Get the partition information for the given reference OE.
   * 
   * @param ndsPS Partition service being queried.
   * @param refOE OE of the directory namespace instance of interest.
   * @return The NDS partition info related with the given reference OE, or
   * <code>null</code>.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static NDSPartitionInfo getNDSPartitionInfoFromNDSPS(
  NDSPartitionService ndsPS, ObjectEntry refOE ) throws SPIException {

      NDSPartitionInfo ndsPI;

      ndsPI = null;  // return value in error condition

      if ( null != ndsPS ) {
          if ( null != refOE ) {
              ndsPI = ndsPS.getPartitionInfo( refOE );
          }
      }
      return ndsPI;
  }


  /*******************************************************************************
   * Get the NDS partition service (if any) associated with the given reference OE.
   * 
   * @param refOE OE of the directory namespace instance of interest.
   * @return The NDS partition service related with the given reference OE.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static NDSPartitionService getNDSPartitionServiceFromOE( ObjectEntry refOE )
  throws SPIException {
      
      NDSNamespace ndsNS;
      NDSPartitionService ndsPS;
      
      ndsPS = null;  // return value in error condition
      if ( null == refOE ) {
          return null;
      }
      if ( null != (ndsNS = getNDSNamespaceFromOE( refOE )) ) {
          ndsPS = (NDSPartitionService) ndsNS.getPartitionService( refOE );
      }
      return ndsPS;
  }
  

  /**
   * Get the NS Object associated with a given object entry.
   * 
   * @param oe OE for which the NSO is being retrieved.
   * @return NSO of the object.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static NSObject getNSOFromOE(ObjectEntry oe) throws SPIException {
      return getNSOFromOE(oe, null);
  }

  /*******************************************************************************
   * Get the NS Object associated with a given object entry.
   * 
   * @param oe OE for which the NSO is being retrieved.
   * @param oeService Server for the operation, may be <code>null</code>.
   * @return NSO of the object.
   * @throws SPIException 
   */
  public static NSObject getNSOFromOE(ObjectEntry oe, ObjectEntry oeService)
  throws SPIException {
      NamespaceSnapin ns;
      NDSNamespace ndsNS;
      NSObject oParent;

      oParent = null;  // assume an error
      if ( null == oe ) {
          return null;
      }
      if ( null != (ns = oe.getObjectType().getNamespace()) && 
      ns instanceof NDSNamespace ) {
          ndsNS = (NDSNamespace) ns;
          // A null service reads through the namespace's default. Otherwise the named server is
          // read, as waitForObjectToReplicate does.
          if (null == oeService)
              oParent = ndsNS.getDetails(oe);
          else
              oParent = ndsNS.getDetails(oe, oeService);
      }
      return oParent;
  }
  
  
 /**
  * Get a given NSObject's ObjectAttribute reference from the attribute name.
  * 
  * @param nso The given NSO source.
  * @param attrName Name of the attribute of interest.
  * @return Reference to the attribute of interest or <code>null</code> if it can
  * not be accessed or not present in the given NSO.
  */
 public static ObjectAttribute getOAFromNSO( NSObject nso, String attrName ) {
     
     ObjectAttribute oa;
     
     oa = null;  // this is the expected result in case of an error
     if ( null == nso || !SharedUtil.hasString( attrName ) ) {
         return oa;
     }
     
     oa = nso.getAttribute( attrName );
     
     return oa;
 }

  
  /**
   * Retrieve an octet string from the named attribute in a given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName Name of the attribute.
   * @return The octets from the named attribute or <code>null</code> if the NSO
   * does not contain the attribute.
   */
  public static byte[] getOctetFromAttribute( NSObject nso, String attrName ) {
      
      HexValue hexValue;
      byte[] byteArrayRet;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;

      byteArrayRet = null;
      aAttr = nso.getAttribute( attrName );
      if ( null != aAttr ) {
          enumValueComponents = aAttr.getValueComponents( );
          if ( enumValueComponents.hasMoreElements( ) ) {
              hexValue = (HexValue) enumValueComponents.nextElement( );
              byteArrayRet = hexValue.getValue( );
          }
      }
      
      return byteArrayRet;
  }


  /**
   * Retrieve octet-strings from the named attribute in a given NSO.
   *  
   * @param nso The given NSO.
   * @param attrName Name of the attribute being read.
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static Vector getOctetLists( NSObject nso, String attrName )
  throws IOException, NamespaceException, SPIException 
    {
      HexValue hexValue;
      Vector vec;
      NDSObjectAttribute aAttr;
      ValueList valueList;
      int nCount;
      Vector vecOS;
      Enumeration enumValueComponents;

      vec = null;  // assume the named attribute doesn't exist
      
      if ( null != nso && SharedUtil.hasString( attrName ) ) {
          
          aAttr = (NDSObjectAttribute) nso.getAttribute( attrName );
          if ( null != aAttr ) {
              // The result is null when the attribute is absent. Otherwise there is one inner
              // Vector of byte arrays per value list, and an inner Vector may be empty.
              vec = new Vector( );
              enumValueComponents = aAttr.getValueComponents( );
              while ( enumValueComponents.hasMoreElements( ) ) {
                  valueList = (ValueList) enumValueComponents.nextElement( );
                  nCount = (null == valueList) ? 0 : valueList.getComponentCount( );
                  // take the value list and build a Vector of octet strings
                  vecOS = new Vector( );
                  for ( int i = 0; i < nCount; i++ ) {
                      hexValue = (HexValue) valueList.getElementAt( i );
                      vecOS.addElement( hexValue.getValue( ) );
                  }
                  vec.addElement( vecOS );
              }               
          }
      }
      
      return vec;
  }


 /**
  * Retrieve the object entry of any NDS entry based on its DN relative to a given
  * references context.
  * 
  * <P><B>Note:</B>  The type of the context must be the same as the namespace in
  * which the object entry is desired.
  * <P><B>Note:</B>  If the given directory instance is not of the correct type,
  * the return value is <code>null</code>: a <code>null</code> return does not
  * necessarily signify an error.
  * 
  * @param ndsNS Namespace of the desired object entry.
  * @param refOE Reference context, anywhere in the tree.
  * @param strDN Relative DN being resolved based on the given reference context.
  * @return OE of the object or <code>null</code> if it can not be found.
  * @throws SPIException An error was encountered in the base NDS namespace.
  */
 public static ObjectEntry getOEFromDN(
 NDSNamespace ndsNS, ObjectEntry refOE, String strDN )
 throws SPIException {

     // A null reference context falls back to resolving without one, which may use an initial
     // entry's root.
     if ( null == refOE ) {
         return getOEFromDN( ndsNS, strDN );
     }

     ObjectEntry oeRet = null;
     if ( null != ndsNS && SharedUtil.hasString( strDN ) ) {
         SharedUtil.debugPrint(
             "getOEFromDN:  Resolving with provided rootOE." );
         oeRet = ndsNS.getObjectEntry( refOE, strDN );
     }

     return oeRet;
 }


 /**
  * Retrieve the object entry based on its DN.  If the DN contains a "/" and the
  * namespace has exactly one initial object entry, the DN is resolved relative
  * to the root of that entry.
  * 
  * <P><B>Note:</B>  If the given directory instance is not of the correct type, the
  * return value is <code>null</code>; a <code>null</code> return does not necessarily
  * signify an error.
  * 
  * @param ndsNS Namespace of the desired object entry.
  * @param strDN The distinguished name that is resolving the desired entry.
  * @return OE of the object or <code>null</code> if it can not be found.
  * @throws SPIException An error was encountered in the base NDS namespace.
  */
 public static ObjectEntry getOEFromDN( NDSNamespace ndsNS, String strDN )
 throws SPIException {
     
     ObjectEntry oeRet;
     ObjectEntry[] initialObjs;

     oeRet = null;
     if ( null != ndsNS && SharedUtil.hasString( strDN ) ) {
         // A "/" in the DN makes resolution start from the root of the single initial entry. With
         // zero or several initial entries the DN is resolved without a root. The cast requires
         // the NDSNamespaceImpl implementation.
         if ( -1 != strDN.indexOf( "/" ) ) {
             initialObjs = ((NDSNamespaceImpl)ndsNS).getInitialObjectEntries( );
             if ( 1 == (null == initialObjs ? 0 : initialObjs.length ) ) {
                 SharedUtil.debugPrint(
                     "getOEFromDN:  Using initial object from NDSNamespace to get a rootOE." );
                 return getOEFromDN( ndsNS, initialObjs[0].getRoot( ), strDN );
             }
         }
         SharedUtil.debugPrint( "getOEFromDN:  Resolving without a rootOE." );
         oeRet = ndsNS.getObjectEntry( strDN );
     }
     
     return oeRet;
  }


  /**
   * Retrieve the class of the parent of the given NS object.
   * 
   * @param nso The given NSObject.
   * @return The class name of the given NSO's parent, or <code>null</code> upon
   * failure to get the OE/DN pair.
   */
  public static String getParentClassFromNSO( NSObject nso ) {
      
      ObjectEntry oe;
      String oeRet = null;

      if ( null != nso ) {
          oe = nso.getObjectEntry( );
          if ( null != oe ) {
              oeRet = getParentOEFromNSO( nso ).getObjectType( ).getName( );
          }
      }
      
      return oeRet;
  }


  /**
   * Retrieve the distinguished name from the given NS object's parent.
   * 
   * @param nso The given NSObject.
   * @return The DN of the given OE's parent, or <code>null</code> upon failure to
   * get the OE/DN pair.
   */
  public static String getParentDNFromNSO( NSObject nso ) {
    
    ObjectEntry oe;
    String oeRet = null;

    if ( null != nso ) {
        oe = nso.getObjectEntry( );
      if ( null != oe ) {
        oeRet = getDNFromOE( getParentOEFromNSO( nso ) );
      }
    }

    return oeRet;
  }


  /**
   * Retrieve the parent object entry name from the given NS object.
   * 
   * @param nso The given NSObject.
   * @return The Name of the given OE's parent, or <code>null</code> upon failure
   * to get the OE/DN pair.
   */
  public static String getParentNameFromNSO( NSObject nso ) {

      ObjectEntry oe;
      String oeRet = null;

      if ( null != nso ) {
          oe = nso.getObjectEntry( );
          if ( null != oe ) {
              oeRet = getNameFromOE( getParentOEFromNSO( nso ) );
          }
      }

      return oeRet;
  }


  /**
   * Retrieve the NS object of the parent of the given NS object.
   * 
   * @param nso The given NSObject.
   * @return The NSO of the given OE's parent, or <code>null</code> upon failure to
   * get the OE/DN pair.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static NSObject getParentNSOFromNSO( NSObject nso ) throws SPIException {

      NDSNamespace ndsNS;
      NSObject nsoRet;
      ObjectEntry oeParent;

      nsoRet = null;
      if ( null != nso ) {
          oeParent = getParentOEFromNSO( nso );
          if ( null != oeParent ) {
              if ( null != (ndsNS = getNDSNamespaceFromOE( oeParent )) ) {
                  nsoRet = ndsNS.getDetails( oeParent );
              }
          }
      }

      return nsoRet;
  }


  /*******************************************************************************
   * Retrieve the parent OE of the object associated with the given NS object.
   * 
   * @param nso NSObject whose parent is being accessed.
   * @return OE of the parent or <code>null</code> upon failure to get the OE.
   */
  public static ObjectEntry getParentOEFromNSO( NSObject nso ) {

    ObjectEntry oeRet = null;

    if ( null != nso ) {

      ObjectEntry oe = nso.getObjectEntry( );
      if ( null != oe ) {
        oeRet = oe.getParent( );
      }
    }

    return oeRet;
  }


  /*******************************************************************************
   * Get an array of paths associated with the given NSO attribute.
   * 
   * @param nso The given NSO.
   * @param attrName Path object attribute being recovered from the given NSO.
   * @return The array of NDS paths as a SharedDSPath objects; else an empty list of
   * paths if none were present.
   */
  public static SharedDSPath[] getPathArrayFromAttribute( NSObject nso, String attrName ) {

    SharedDSPath[] arrayPathsRet;
    Enumeration enumElems;
    ObjectAttribute attr;
    Vector vecPaths;
    ValueList paths;
    PathFacade pathF;

    vecPaths = new Vector( );
    attr = nso.getAttribute( attrName );
    if ( null != attr ) {
      enumElems = attr.getValueComponents( );
      while ( enumElems.hasMoreElements( ) ) {
        paths = (ValueList) enumElems.nextElement( );
        // Each value list is read through a PathFacade into type, volume and path.
        pathF = (PathFacade) paths.createFacade( );
        vecPaths.addElement(
          new SharedDSPath( pathF.getType( ), pathF.getVolume( ), pathF.getPath( ) ) );
      }
    }
    int nCount = vecPaths.size( );

    arrayPathsRet = new SharedDSPath[nCount];
    for ( int i = 0; i < nCount; i++ ) {
      arrayPathsRet[i] = (SharedDSPath) vecPaths.elementAt( i );
    }

    return arrayPathsRet;
  }
  

  /*******************************************************************************
   * Get the replica of the given partition on the given server.
   * 
   * @param oePartition The partition which is replicated on the given server.
   * @param oeServer The server on which the replica is located.
   * @return The replica, or <code>null</code> if it is not on the server.
   * @throws SPIException  Problem getting the replica info.
   */
  public static Replica getReplicaFromServer( ObjectEntry oePartition, ObjectEntry oeServer )
  throws SPIException {
      int nLen;
      Replica aReplica;
      Replica[] replicas;
      NDSPartitionService ndsPS;
      String dnPartition;
      String strPartDN;

      aReplica = null;
      dnPartition = getDNFromOE( oePartition );
      ndsPS = getNDSPartitionServiceFromOE( oeServer );
      replicas = getReplicasFromNDSPartitionService( oeServer, ndsPS );
      if ( null != replicas ) {
          nLen = replicas.length;
          for ( int i = 0; i < nLen; i++ ) {
              strPartDN = getDNFromOE( replicas[i].getPartition( ) );
              // The match goes through partitionDNsEqual, so an empty root name matches "[Root]".
              // The first match wins.
              if ( partitionDNsEqual( dnPartition, strPartDN ) ) {
                  aReplica = replicas[i];
                  break;
              }
          }
      }   
      return aReplica;
  }
  

  /*******************************************************************************
   * Get a list of the replicas on the server corresponding to the given partition
   * service.  Return a zero-length array if either argument is <code>null</code>.
   * 
   * @param refOE The server from which the replicas are retrieved.
   * @param ndsPS The partition service which contains the replicas.
   * @return List of replicas on the given server.
   * @throws SPIException
   */
  public static Replica[] getReplicasFromNDSPartitionService(
  ObjectEntry refOE, NDSPartitionService ndsPS )
  throws SPIException {
      
      Replica replicas[];
      
      if ( null == refOE || null == ndsPS ) {
          replicas = new Replica[0];
      }
      else {
          replicas = ndsPS.getServerPartitionList( refOE );
      }
      
      return replicas;
  }
  

  /*******************************************************************************
   * Construct an array of replicas for the given server.  Return a zero-length
   * array if no partition service is available.
   * 
   * @param refOE Given server.
   * @return array of replicas.
   * @throws SPIException
   */
  public static Replica[] getReplicasFromOE( ObjectEntry refOE ) throws SPIException {

      NDSPartitionService ndsPS;
      Replica replicas[];

      ndsPS = null;
      ndsPS = getNDSPartitionServiceFromOE( refOE );
      if ( null == ndsPS ) {
          replicas = new Replica[0];
      }
      else {
          replicas = getReplicasFromNDSPartitionService( refOE, ndsPS );
      }

      return replicas;
  }


    /**
     * Get the set of bytes from the named stream attribute.
     * 
     * @param nso The named attribute in this NSO is being resolved.
     * @param attrName The name of the attribute in the given NSO.
     * @return The byte array or null if the attribute is not present.
     * @throws IOException
     * @throws SPIException An error was encountered in the base NDS namespace.
     */
    public static byte[] getStreamFromAttribute( NSObject nso, String attrName ) 
        throws IOException, SPIException {   
        
            byte[] ret;
            NDSObjectAttribute aAttr;

            ret = null;
            aAttr = (NDSObjectAttribute) nso.getAttribute(attrName);
            if (null != aAttr) {
                ret = readStreamAttr(aAttr);
            }

            return ret;
        }


  /**
   * Retrieve a string from the named attribute in a given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName Name of the attribute.
   * @return The string from the named attribute, or <code>null</code> if the NSO
   * does not contain the attribute.
   */
  public static String getStringFromAttribute( NSObject nso, String attrName ) {

      StringValue aValue;
      String strRet;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;

      strRet = null;  // assume the named attribute doesn't exist
      aAttr = nso.getAttribute( attrName );
      if ( null != aAttr ) {
          enumValueComponents = aAttr.getValueComponents( );
          // Only the first value is returned, and extra values are ignored. nso must not be null,
          // and the values must be StringValue.
          if ( enumValueComponents.hasMoreElements( ) ) {
              aValue = (StringValue) enumValueComponents.nextElement( );
              strRet = new String( aValue.getValue( ) );
          }
      }
      
      return strRet;
  }


  /*******************************************************************************
   * Retrieve strings from the named attribute in a given NSO.
   * 
   * @param nso The given NSO.
   * @param attrName Name of the attribute being read.
   * @return The strings from the named attribute.
   */
  public static String[] getStringsFromAttribute( NSObject nso, String attrName ) {
      
      StringValue aValue;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;
      ArrayList arrayALStrings = new ArrayList( );
  
      aAttr = nso.getAttribute( attrName );
      if ( null != aAttr ) {
          enumValueComponents = aAttr.getValueComponents( );
          while ( enumValueComponents.hasMoreElements( ) ) {
              aValue = (StringValue) enumValueComponents.nextElement( );
              arrayALStrings.add( new String( aValue.getValue( ) ) );
          }
      }
      
      return (String[]) arrayALStrings.toArray( new String[0] );
  }
  

  /**
   * Retrieve a time from the named attribute in a given NSO.
   * 
   * @param nso Given NSO.
   * @param attrName Name of the attribute.
   * @return The time in seconds when the stored value exceeds 1000, else the
   * stored value; or <code>null</code> if the NSO does not contain the attribute.
   */
  public static Long getTimeFromAttribute( NSObject nso, String attrName ) {

      DateValue aValue;
      Long longRet;
      ObjectAttribute aAttr;
      Enumeration enumValueComponents;
      long lTime;

      longRet = null;  // assume it isn't there
      aAttr = nso.getAttribute( attrName );
      if ( aAttr != null ) {
          enumValueComponents = aAttr.getValueComponents( );
          if ( enumValueComponents.hasMoreElements( ) ) {
              aValue = (DateValue) enumValueComponents.nextElement( );
              lTime = aValue.getMillis( );
              // Values above 1000 are taken as milliseconds and truncated to seconds. For example,
              // 5,000,999 becomes 5000 and 1001 becomes 1. Values of 1000 or less are returned as
              // they are.
              if ( lTime > 1000 )
                  lTime = lTime / 1000; // in seconds, not millis
              longRet = new Long( lTime );
          }
      }

      return longRet;
  }
  

  /**
   * Get a time stamp from the time stamp object attribute of the
   * target object, or <code>null</code> if an error occurred.
   * 
   * @param nso The object to which the time stamp is related.
   * Time stamps are found in the object's attributes.
   * @param attrName Attribute being queried from the given NSO.
   * @return The target timestamp or <code>null</code>.
   */
  public static SharedTimeStamp getTimeStamp( NSObject nso, String attrName ) {

    Enumeration enumElems;
    NDSObjectAttribute nda;
    SharedTimeStamp ts;
    TimeStampFacade timeStampFacade;
    ValueList timeStampList;

    ts = null;    // assume errors
    try {
        if ( null == nso || !SharedUtil.hasString( attrName ) ) {
          return null;
        }
        // access its timestamp from the NSO
        nda = (NDSObjectAttribute) nso.getAttribute( attrName );
        if ( null != nda ) {
          // get the timestamp value from the attribute
          enumElems = nda.getValueComponents( );
          if ( enumElems.hasMoreElements( ) ) {
            timeStampList = (ValueList) enumElems.nextElement( );
            // get a facade of the raw data and return it to the caller
            timeStampFacade = (TimeStampFacade) timeStampList.createFacade( );
            ts = new SharedTimeStamp(
              timeStampFacade.getSeconds( ), timeStampFacade.getReplica( ), timeStampFacade.getEvent( ) );
          }
        }
    }
    catch ( Throwable exc ) {
        // Any failure, including an unexpected value type, gives null.
        ts = null;
    }

    return ts;
  }  

  
  /**
   * Provide the OE of a DN in a context as long as the OE is of a given type.
   * Return null if such will not suffice.
   *  
   * @param ndsNS Namespace where the DN is being resolved.
   * @param oeCtx OE relative to the given namespace.
   * @param dn Distinguished name from which to extract an OE; this is relative
   * to the orientation of the context.
   * @param typeSelector If the OE of this DN in the context is of this type,
   * it is returned.
   * @return The OE of this DN in this context, or <code>null</code>.
   */
  public static ObjectEntry getTypedOEFromDN(
  NDSNamespace ndsNS, ObjectEntry oeCtx, String dn, String typeSelector ) {

    boolean isA;
    ObjectEntry oeRet;
 
    oeRet = null;

    try {
      oeRet = null;  // assume failure
         
      if ( SharedUtil.hasString( dn ) ) {
        oeRet = ndsNS.getObjectEntry( oeCtx, dn );
        // A DN that does not resolve and a type mismatch both give null, and errors never
        // propagate.
        isA = DirUtils.isOfType( oeRet.getObjectType( ), typeSelector, true );
        if ( !isA )
          oeRet = null;
      }
    }
    catch ( Throwable exc ) {
      oeRet = null;
    }

    return oeRet;
  }


  /*******************************************************************************
   * Retrieve an XML document from the named attribute in a given NSO.
   * 
   * @param nso The NSO for which the attribute is being recovered.
   * @param strNamedAttr The named attribute being resolved into a Document.
   * @throws IOException There was a problem converting the attribute into a Document.
   * @throws SPIException
   */
  public static SharedXMLUtil.XMLParseResults getXMLFromAttribute( NSObject nso, String strNamedAttr )
  throws IOException, SPIException {

      NDSObjectAttribute attr;
      SharedXMLUtil.XMLParseResults pr;
      
      attr = (NDSObjectAttribute) nso.getAttribute(strNamedAttr);
      if (null != attr) {
          pr = SharedXMLUtil.parseXMLDocument( readStreamAttr(attr) );
      } else {
          // A missing attribute gives parse results with no document rather than an exception, so
          // the caller must check the document.
          pr = new SharedXMLUtil.XMLParseResults( (Document) null );
      }
      return pr;
      
  }


  /*******************************************************************************
   * Retrieve an XML document from the named attribute in a given OE.
   * 
   * @param refOE OE of the NSO whose named attribute is being accessed.
   * @param servDN NDS Server from which the attribute is being recovered.
   * @param strAttrName The named attribute being resolved into an XML Document.
   * @throws IOException There was a problem converting the attribute into a Document.
   * @throws NamespaceException
   * @throws PageException A Document couldn't be constructed from the attribute.
   * @throws SPIException
   */
  public static SharedXMLUtil.XMLParseResults getXMLFromAttributeServerDirected(
  ObjectEntry refOE, String servDN, String strAttrName )
 throws IOException, NamespaceException, PageException, SPIException {

     NDSObjectAttribute docAttr;
    
     docAttr = getNDSObjectAttributeServerDirected( refOE, servDN, strAttrName );
     
     return getXMLFromNDSObjectAttribute( docAttr );
  }
  
  
  /**
   * Retrieve an XML Document from the given NDS object attribute.
   * 
   * @param naAttr NDS object attribute from which an XML document is derived.
   * @return The parse results for the given NDS object attribute; these hold
   *                no document if the attribute is <code>null</code>.
   * @throws IOException There was a problem converting the attribute into a Document.
   * @throws PageException A Document couldn't be constructed from the attribute.
   * @throws SPIException
   */
 public static SharedXMLUtil.XMLParseResults getXMLFromNDSObjectAttribute( NDSObjectAttribute naAttr )
 throws IOException, PageException, SPIException {

     SharedXMLUtil.XMLParseResults pr;

     if ( null == naAttr ) {
         pr = new SharedXMLUtil.XMLParseResults( (Document) null );
     } 
     else {
         pr = SharedXMLUtil.parseXMLDocument( readStreamAttr( naAttr ) );
     }

     return pr;
 }
  

  /**
   * Uses the NDS schema definition from a given namespace to determine if an
   * attribute is defined.
   * 
   * @param ndsNS Namespace providing the schema.
   * @param baseOE OE providing the schema and object for its namespace.
   * @param strAttr Attribute being tested.
   * @return <code>true</code> if this attribute is defined, else
   * <code>false</code> (if not present or error).
   */
  public static boolean isAttributeDefinedInSchema(
  NDSNamespace ndsNS, ObjectEntry baseOE, String strAttr ) {

      boolean retVal;
      SchemaDefinition schemaDef;

      retVal = false;  // assume catastrophic

      try {
          // get the defined attribute
          schemaDef = ndsNS.getSchemaDefinition(baseOE);
          // Any error while reading the schema counts as "not defined".
          retVal = null != schemaDef.getAttributeDefinition(strAttr);
      }
      catch ( Throwable exc ) {
          retVal = false;
      }

      return retVal;
  }


  /**
   * Test the given object for a specified aux class.  Return this test result.
   * 
   * @param nso NSObject being tested.
   * @param strClassName Name of the class being tested.
   */
  public static boolean isAuxClassDefined( NSObject nso, String strClassName ) {
      
      boolean isDefined;
      ClassDefinition classDefs[];

      isDefined = false;  // assume errors and no auxiliary classes
      
      // get the class definitions for this object
      classDefs = nso.getClassDefinitions( );
      // Names are compared case-sensitively, and the loop scans every class even after a match.
      for ( int i = 0; i < classDefs.length; i++ )
          if ( classDefs[i].getName( ).equals( strClassName ) )
              isDefined = true;
      
      return isDefined;
  }


  /**
   * Uses the NDS schema definition from a given namespace to determine if an
   * object class is defined.
   * 
   * @param ndsNS Namespace providing the schema.
   * @param baseOE OE providing the schema and object for its namespace.
   * @param strClass Object class being tested.
   * @return <code>true</code> if this object class is defined, else
   * <code>false</code> (if not present or error).
   */
  public static boolean isClassDefinedInSchema(
  NDSNamespace ndsNS, ObjectEntry baseOE, String strClass ) {

      boolean retVal;
      SchemaDefinition schemaDef;

      retVal = false;  // assume catastrophic

      try {
          // get the defined class
          schemaDef = ndsNS.getSchemaDefinition(baseOE);
          retVal = null != schemaDef.getClassDefinition( strClass );
      }
      catch ( Throwable exc ) {
          retVal = false;
      }

      return retVal;
  }
  
  
  /*******************************************************************************
   * Deduce if a given OE is an NCP server.
   * 
   * @param oe Given OE.
   * @return <code>true</code> if the given OE is an NCP Server, else
   * <code>false</code> if this is not determinable or it is not an NCP Server.
   */
  public static boolean isOENCPServer( ObjectEntry oe ) {
      return isOEOfClass( oe, COMMON_CLASS_NCP_SERVER );
  }
  

  /*******************************************************************************
   * Determine if the given OE is of a certain type.
   * 
   * @param oe OE whose class is being tested.
   * @param className Name of object class for which we are testing.
   * @return <code>true</code> if the given OE is of this given class type; else
   * <code>false</code> if the method can't figure it out or the OE is not good.
   */
  public static boolean isOEOfClass( ObjectEntry oe, String className ) {
      boolean isA = false;     // assume errors
      if ( oe != null && SharedUtil.hasString( className ) )
          isA = DirUtils.isOfType( oe.getObjectType( ), className, true );
      return isA;
  }
  

  /**
   * Test the object entry for read-only.
   * 
   * @param oe Object entry being tested.
   * @return <code>true</code> if the authenticated identity has no write rights
   * to the object; else <code>false</code>.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static boolean isOEReadOnly( ObjectEntry oe ) throws SPIException {

      ObjectEntry aid;
      boolean ret;
      NDSNamespace ndsNS;
      NDSObjectRights odr;

      ndsNS = (NDSNamespace) oe.getObjectType().getNamespace();

      // Get the identity and its rights
      aid = ndsNS.getAuthenticatedIdentity(oe);
      odr = (NDSObjectRights) ndsNS.getObjectEffectiveRights(oe, aid);

      // The result depends on the effective rights of the authenticated identity on this entry
      // only.
      ret = !(odr.hasWriteRights( ));

      return ret;
  }

  
    /**
     * Make this object security equals to the named elements.  Existing values
     * are kept and each given DN is added as a value.
     * 
     * @param ndsNS Namespace for this object.
     * @param attrSecEqualValues List of security equals distinguished names.
     * @param objectOE OE whose schema provides the attribute definition.
     * @param nsoMod NSObject being modified.
     * @throws NamespaceException
     * @throws SPIException An error was encountered in the base NDS namespace.
     * @throws ComponentCreationException
     * @throws SnapinVetoException
     */
    public static void makeSecurityEquals(
    NDSNamespace ndsNS, Vector attrSecEqualValues, ObjectEntry objectOE, NSObject nsoMod )
    throws ComponentCreationException, SPIException, NamespaceException, SnapinVetoException {
        makeSecurityEquals( ndsNS, attrSecEqualValues, objectOE, nsoMod, true );
    }

    /**
     * Make this object security equals to the named elements.  Existing values
     * are kept and each given DN is added as a value.
     * 
     * @param ndsNS Namespace for this object.
     * @param attrSecEqualValues List of security equals distinguished names.
     * @param objectOE OE whose schema provides the attribute definition.
     * @param nsoMod NSObject being modified.
     * @param update <code>true</code> if this operation will update the server and
     * hence the NDS DIB immediately.
     * @throws NamespaceException
     * @throws SPIException An error was encountered in the base NDS namespace.
     * @throws ComponentCreationException
     * @throws SnapinVetoException
     */
    public static void makeSecurityEquals(
    NDSNamespace ndsNS, Vector attrSecEqualValues, 
    ObjectEntry objectOE, NSObject nsoMod, boolean update )
    throws ComponentCreationException, SPIException, NamespaceException, SnapinVetoException {

        boolean addAttribute;
        int nDNs;
        AttributeDefinition theAttr;
        NDSObjectAttribute attrSecEquals;
        SchemaDefinition schemaDef;

        // only do something if there's at least one value in the given array
        if ( 0 < (nDNs = ( null == attrSecEqualValues ) ? 0 : attrSecEqualValues.size( )) ) {
            // A null or empty list does nothing, not even a server update.
            schemaDef = ndsNS.getSchemaDefinition(objectOE);
            theAttr = schemaDef.getAttributeDefinition(
                COMMON_ATTRIBUTE_SECURITY_EQUALS );

            // get the security equals attribute that's there if present in the nso or
            // prepare to add the attribute to the object being modified
            attrSecEquals = (NDSObjectAttribute) nsoMod.getAttribute( COMMON_ATTRIBUTE_SECURITY_EQUALS );

            // New values are appended to the existing attribute with no check for DNs already
            // present. Repeating a call adds the same DN again.
            addAttribute = (null == attrSecEquals);
            if ( addAttribute ) {
                attrSecEquals = new NDSObjectAttribute( (NDSAttributeDefinition) theAttr );
            }

            // add each DN to the security equals of the object
            String groupName;
            for ( int j = 0; j < nDNs; j++ ) {
                groupName = (String) attrSecEqualValues.elementAt( j );
                attrSecEquals.addComponent(
                    NDSSyntax.SYN_DIST_NAME.createValueComponent( groupName ) );
            }

            // add the attribute to the nso so no data is lost
            if ( addAttribute ) {
                nsoMod.addAttribute( attrSecEquals );
            }
            // With update false, the change exists only in nsoMod until the caller updates the
            // server.
            if ( update ) {
                ndsNS.update( nsoMod );
            }
        }
    }

    
  /*******************************************************************************
   * Merges a partition root object given its OE.
   * 
   * @param partRootOE OE of the root of the partition.
   * @throws SharedException The identity lacks supervisor rights to the
   *                containing partition or a server in the replica ring is not up.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void mergePartition( ObjectEntry partRootOE ) 
  throws SharedException, SPIException {
      
      NDSNamespace partService;
      NDSPartitionService ndsPS;

      if ( null == partRootOE ) {
          // can't do anything here so return
          return;
      }
      
      // get the partition service for given tree
      partService = (NDSNamespace) partRootOE.getObjectType().getNamespace();
      ndsPS = (NDSPartitionService) partService.getPartitionService( partRootOE );

      // get the user authenticating and perform a partition rights check
      if ( !hasPartitionSupervisorRights( partRootOE ) ) {
          // The codes are the same as in createPartition: 1 for missing supervisor rights, 2 for a
          // down server.
          throw new SharedException( 1 );
      }
          
      // make sure all replica servers are up
      if ( !areServersInReplicaRingUp( partRootOE ) ) {
          throw new SharedException( 2 );
      }
      
      mergePartitionImpl( partRootOE, ndsPS );
  }

  
  /*******************************************************************************
   * Update an NDS attribute whose type must be case ignore string.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nso The object whose attribute is being updated.
   * @param value Attribute values being updated.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyCIStringAttr(
      NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, NSObject nso, String value )
      throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      modifyCIStringAttr( ndsNS, attr, mutex, nso, value, true );
  }

      
  /**
   * Update an NDS attribute whose type must be case ignore string.
   * 
   * @param ndsNS Namespace containing the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nsoMod The object whose attribute is being updated.
   * @param value Attribute values being updated.
   * @param update <code>true</code> if this operation will update the server and
   * hence the NDS DIB immediately.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyCIStringAttr(
      NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, 
      NSObject nsoMod, String value, boolean update )
      throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {

    ValueComponent aValueCI;
    Enumeration enumValues;

    // get a value  an ObjectAttribute String value
    aValueCI = NDSSyntax.SYN_CI_STRING.createValueComponent( value );

    // replace the first existing value
    enumValues = attr.getValueComponents( );
    // Only the first existing value is replaced, so a multi-valued attribute keeps its other
    // values. modifyDNAttr, modifyNUStringAttr and updateDNAttr follow the same rule.
    if ( enumValues.hasMoreElements( ) ) {
      // replace the prev objectAttribute value
      attr.replaceComponent( ((ValueComponent) enumValues.nextElement( )), aValueCI );
    }
    else {
      attr.addComponent( aValueCI );  // add an attribute value to the attribute
    }
    
    // mutex should be true only for an attribute not yet on nsoMod. The store methods pass exactly
    // that.
    if ( mutex ) {
      // store the attribute in the modified object
      nsoMod.addAttribute( attr );
    }

    // make the changes to the NDS directory
    if ( update ) {
        ndsNS.update( nsoMod );
    }
  }
    
    
  /*******************************************************************************
   * Update an NDS attribute whose type must be distinguished name.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nso The object whose attribute is being updated.
   * @param dn The DN used for updating the attribute.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyDNAttr(
      NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, NSObject nso, String dn )
      throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      modifyDNAttr(  ndsNS, attr, mutex, nso, dn, true );
  }
      

    
  /**
   * Update an NDS attribute whose type must be distinguished name.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nsoMod The object whose attribute is being updated.
   * @param dn The DN used for updating the attribute.
   * @param update <code>true</code> if this operation will update the server and
   * hence the NDS DIB immediately.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyDNAttr(
      NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, 
      NSObject nsoMod, String dn, boolean update )
      throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      
      Enumeration enumValues;
      ValueComponent aValue;

      aValue = (NDSSyntax.SYN_DIST_NAME).createValueComponent( dn );
      
      // replace the first existing value
      enumValues = attr.getValueComponents( );
      if ( enumValues.hasMoreElements( ) ) {
          // replace the prev objectAttribute value
          attr.replaceComponent( ((ValueComponent) enumValues.nextElement( )), aValue );
      }
      else {
          attr.addComponent( aValue ); // add an attribute value to the attribute
      }
      if ( mutex ) {
          nsoMod.addAttribute( attr );
      }

      if ( update ) {
          ndsNS.update( nsoMod );
      }
  }

    
  /*******************************************************************************
   * Update an NDS attribute whose type must be integer.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nsoMod The object whose attribute is being updated.
   * @param value Attribute integer value.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyIntegerAttr(
  NDSNamespace ndsNS, NDSObjectAttribute attr, 
  boolean mutex, NSObject nsoMod, int value )
      throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      modifyIntegerAttr(  ndsNS, attr, mutex, nsoMod, value, true  );
  }

      
  /**
   * Update an NDS attribute whose type must be integer.
   * 
   * @param ndsNS namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nsoMod The object whose attribute is being updated.
   * @param value Attribute integer value.
   * @param update <code>true</code> if this operation will update the server and
   * hence the NDS DIB immediately.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyIntegerAttr(
  NDSNamespace ndsNS, NDSObjectAttribute attr, 
  boolean mutex, NSObject nsoMod, int value, boolean update )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      
      Enumeration enumValues;
      ValueComponent aValue;
      ValueComponent aValueInt;

      aValueInt = NDSSyntax.SYN_INTEGER.createValueComponent( new Integer( value ) );

      // if the same replacement value is set, don't replace it
      enumValues = attr.getValueComponents( );
      if ( enumValues.hasMoreElements( ) ) {
          aValue = ( (ValueComponent) enumValues.nextElement( ) );
          // The replace is skipped when the value is equal, but the server update below still runs
          // when update is true.
          if ( !aValue.equals( aValueInt ) ) {
              attr.replaceComponent( aValue, aValueInt );
          }
      }
      else {
          attr.addComponent( aValueInt );
      }
    
      if ( mutex ) {
          nsoMod.addAttribute( attr );
      }

      if ( update ) {
          ndsNS.update( nsoMod );
      }
  }
 
 
  /*******************************************************************************
   * Update an NDS attribute whose type must be numeric string.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nso The object whose attribute is being updated.
   * @param value Attribute value rendered as a numeric string.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyNUStringAttr(
  NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, NSObject nso, String value )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      modifyNUStringAttr(  ndsNS, attr, mutex, nso, value, true  );
  }
      

  /**
   * Update an NDS attribute whose type must be numeric string.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nsoMod The object whose attribute is being updated.
   * @param value Attribute value rendered as a numeric string.
   * @param update <code>true</code> if this operation will update the server and
   * hence the NDS DIB immediately.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void modifyNUStringAttr(
  NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, 
  NSObject nsoMod, String value, boolean update )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
      
      ValueComponent aValueNU;
      Enumeration enumValues;

      aValueNU = NDSSyntax.SYN_NU_STRING.createValueComponent( value );

      // replace the first existing value
      enumValues = attr.getValueComponents( );
      if ( enumValues.hasMoreElements( ) ) {
          // replace the prev objectAttribute value
          attr.replaceComponent( ((ValueComponent) enumValues.nextElement( )), aValueNU );
      }
      else {
          attr.addComponent( aValueNU ); // add an attribute value to the attribute
      }

      if ( mutex ) {
          nsoMod.addAttribute( attr );
      }

      if ( update ) {
          ndsNS.update( nsoMod );
      }
  }
 
 
    /*******************************************************************************
     * A method to add or replace an attribute in an Object.
     * 
     * @param ndsNS Namespace of the given NSObject.
     * @param attr The attribute being updated.
     * @param mutex <code>true</code> if the attribute is to be added to the object.
     * @param nsoMod The object whose attribute is being updated.
     * @param docAttr Byte data of the stream being used to reference the stream
     *        of actual data.
     * @throws NamespaceException 
     * @throws ComponentCreationException
     * @throws SnapinVetoException 
     * @throws SPIException 
     */
    public static void modifyStreamAttr(
    NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, 
    NSObject nsoMod, byte docAttr[] )
        throws ComponentCreationException, NamespaceException, 
        SnapinVetoException, SPIException {
            modifyStreamAttr(  ndsNS, attr, mutex, nsoMod, docAttr, null, true  );
    }

    
    /**
     * A method to add or replace an attribute in an Object.
     * 
     * @param ndsNS Namespace of the given NSObject.
     * @param attr The attribute being updated.
     * @param mutex <code>true</code> if the attribute is to be added to the object.
     * @param nsoMod The object whose attribute is being updated.
     * @param docAttr Byte data of the stream being used to reference the stream
     *        of actual data.
     * @param update <code>true</code> if this operation will update the server and
     *        hence the NDS DIB immediately.
     * @throws NamespaceException 
     * @throws ComponentCreationException
     * @throws SnapinVetoException 
     * @throws SPIException 
     */
    public static void modifyStreamAttr(
    NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, 
    NSObject nsoMod, byte docAttr[], boolean update )
        throws ComponentCreationException, NamespaceException, 
        SnapinVetoException, SPIException {
            modifyStreamAttr(  ndsNS, attr, mutex, nsoMod, docAttr, null, update  );
    }

    
    /**
     * A method to add or replace an attribute in an Object.
     * 
     * @param ndsNS Namespace of the given NSObject.
     * @param attr The attribute being updated.
     * @param mutex <code>true</code> if the attribute is to be added to the object.
     * @param nsoMod The object whose attribute is being updated.
     * @param docAttr Byte data of the stream being used to reference the stream
     *        of actual data.
     * @param oeServer Server on which updating takes place.
     * @throws NamespaceException 
     * @throws ComponentCreationException
     * @throws SnapinVetoException 
     * @throws SPIException 
     */
    public static void modifyStreamAttr(
    NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, 
    NSObject nsoMod, byte docAttr[], ObjectEntry oeServer )
        throws ComponentCreationException, NamespaceException, 
        SnapinVetoException, SPIException {
            modifyStreamAttr(  ndsNS, attr, mutex, nsoMod, docAttr, oeServer, true  );
    }

    
    /*******************************************************************************
     * A method to add or replace an attribute in an Object.  If the length of the
     * content associated with the attribute is zero, then this value is NOT set
     * into the directory and instead it is removed.
     * 
     * @param ndsNS Namespace of the given NSObject.
     * @param attr The attribute being updated.
     * @param mutexAttr <code>true</code> if the attribute is to be added to the
     *        object.
     * @param nsoMod The object whose attribute is being updated.
     * @param docAttr Byte data of the stream being used to reference the stream
     *        of actual data.
     * @param oeServer Server on which updating takes place.
     * @param update <code>true</code> if this operation will update the server and
     *        hence the NDS DIB immediately.
     * @throws NamespaceException 
     * @throws ComponentCreationException
     * @throws SnapinVetoException 
     * @throws SPIException 
     */
    public static void modifyStreamAttr(
    NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutexAttr, 
    NSObject nsoMod, byte docAttr[], ObjectEntry oeServer, boolean update )
        throws ComponentCreationException, NamespaceException, 
        SnapinVetoException, SPIException {
            
        boolean updateAdd;
        Enumeration enumValues;
        ValueComponent aValue;
        ValueComponent aValueStream;

        // create a representation of stream from the method's arguments
        updateAdd = SharedUtil.hasBytes( docAttr );
        // An empty or null byte array means "remove", so no stream value is built.
        aValueStream = updateAdd ?
            NDSSyntax.SYN_STREAM.createValueComponent( 
                new SharedStreamFactory( docAttr ) ) : null;
                
                enumValues = attr.getValueComponents( );
                // Only the first existing value is replaced or removed, and any further values
                // stay.
                if ( enumValues.hasMoreElements( ) ) {
                    aValue = (ValueComponent) enumValues.nextElement( );
                    if ( updateAdd ) {
                        // replace the prev objectAttribute value
                        attr.replaceComponent( aValue, aValueStream );
                    }
                    else {
                        attr.removeComponent( aValue );
                    }
                }
                else {
                    // neither update nor delete, just continue and try an add
                    if ( updateAdd ) {
                        attr.addComponent( aValueStream ); // add an attribute value to the attribute
                    }
                }

                // A new attribute is added to the object only when there is data. With no data and
                // no existing value nothing changes, but an update is still sent when requested.
                if ( mutexAttr && updateAdd ) {
                    nsoMod.addAttribute( attr );
                }

                if ( update ) {
                    // A null server leaves the choice of server to the namespace.
                    if ( null == oeServer ) {
                        ndsNS.update( nsoMod );
                    }
                    else {
                        ndsNS.update( nsoMod, oeServer );
                    }
                }
    }
 

  /**
   * Test the given container for the presence of an item whose simple name is the
   * called name of this item.
   * 
   * @param name Test item.
   * @param oeParent Container in which the test item is being looked for.
   * @throws SnapinException An error was encountered in the root namespace.
   */
  public static boolean objectExists( String name, ObjectEntry oeParent ) 
  throws SnapinException {
      
    boolean doesExist;
    ObjectEntry aOE[ ];

    aOE = getAllOEs( oeParent, null );

    doesExist = null != getOE( aOE, name );

    return doesExist;
  }


  /*******************************************************************************
   * Compare two object entries for equality.
   * 
   * @param oe1 comparand 1.
   * @param oe2 comparand 2.
   * @return <code>true</code> if both objects represent the same OBJECT entry;
   * else <code>false</code> if they aren't both the same, they are different by
   * type, name or one of them is null.
   */
  public static boolean oesEqual( ObjectEntry oe1,  ObjectEntry oe2 ) {
      
      String name1, name2;
      ObjectType ot;
      ObjectType ot2;
      boolean retVal = false;

      // The same reference counts as equal, including two nulls.
      if ( oe1 == oe2 ) {
    	 retVal = true;
      }
      else if ( null != oe1 && null != oe2 ) {
        ot = oe1.getObjectType( );
        ot2 = oe2.getObjectType( );
        // Type names must match case-insensitively first. Full names then decide, falling back to
        // the simple name when a full name is empty.
        if ( ot.getName( ).equalsIgnoreCase( ot2.getName( ) ) ) {
          retVal = true;  // step 1 complete
          name1 = ot.getNamespace( ).getFullName( oe1 );
          name2 = ot2.getNamespace( ).getFullName( oe2 );
          if ( !SharedUtil.hasString( name1 ) )
              name1 = getNameFromOE( oe1 );
          if ( !SharedUtil.hasString( name2 ) )
              name2 = getNameFromOE( oe2 );
          retVal = name1.equalsIgnoreCase( name2 );
        }
      }

      return retVal;
  }
 
  
  /*******************************************************************************
   * Compare two DNs of NDS partitions and determine if they are the same.  Note
   * that this method will accept two <code>null</code> arguments and consider
   * them equal.
   * 
   * @param dnPart1 Comparand 1.
   * @param dnPart2 Comparand 2.
   * @return <code>true</code> if both strings represent the same DN; else
   *         <code>false</code> if they aren't both the same or one has a
   *         <code>null</code> value an the other does not.
   */
  public static boolean partitionDNsEqual( String dnPart1, String dnPart2 ) {

      boolean foundNull1;
      boolean foundNull2;

      foundNull1 = null == dnPart1;
      foundNull2 = null == dnPart2;
      if ( foundNull1 && foundNull2 ) {
          return true;
      }
      if ( foundNull1 != foundNull2 ) {
          return false;
      }
      // Empty DNs are normalized to "[Root]", as in findNearestPartition, and the compare ignores
      // case. So "" equals "[root]", and two nulls are equal.
      if ( 0 == dnPart1.length( ) )
          dnPart1 = "[Root]";
      if ( 0 == dnPart2.length( ) )
          dnPart2 = "[Root]";
      
      return dnPart1.equalsIgnoreCase( dnPart2 );
  }
  
    
  /*******************************************************************************
   * Get the containment classes of the given class for an NDS kind of namespace.
   * 
   * @param oe OE whose namespace provides the schema.
   * @param typeTarget Object class whose containment classes are returned.
   * @return The names of the containment classes of this type, or an empty array.
   * @throws SPIException An error was encountered in the root namespace
   * @throws NamespaceException An error was encountered in the remote namespace.
   */
  public static String[] queryContainmentClasses(
  ObjectEntry oe, String typeTarget ) throws NamespaceException, SPIException {
      
    NamespaceSnapin baseNS;
    String[] arrayRetVal;

    arrayRetVal = null;

    if ( null != oe ) {
        baseNS = oe.getObjectType( ).getNamespace( );
        if ( baseNS instanceof NDSNamespace ) {
            arrayRetVal = 
                ((NDSNamespace)baseNS).getSchemaDefinition(oe).
                getClassDefinition(typeTarget).getContainmentClasses();
        }
    }

    // either the return value is good or it's a newly created array of 0 length
    if ( null == arrayRetVal )
      arrayRetVal = new String[0];

    // The result is never null. A null OE or a non-NDS namespace gives an empty array.
    return arrayRetVal;
  }
    
    
  /******************************************************************************
   * Read the stream of bytes associated with the attribute.
   * 
   * @param docAttr Data stream attribute being read.
   * @return The byte array or null if the attribute is <code>null</code>.
   * @throws IOException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static byte[] readStreamAttr( NDSObjectAttribute docAttr )
  throws SPIException, IOException {

    byte[] readChunk;
    byte[] retChunk;
    int nChunkSize;
    int nOffset;
    int nTotalBytes;
    BufferedInputStream aStream;
    ValueComponent aValue;
    Enumeration enumValues;
    Vector chunks;

    retChunk = null;  // assume the worst

    if ( null != docAttr ) {
        chunks = new Vector( );
        enumValues = docAttr.getValueComponents( );
        // At least one value must be present. An attribute with no values throws from nextElement
        // here.
        aValue = (ValueComponent) enumValues.nextElement( );

        aStream = new BufferedInputStream( ((StreamValue) aValue).getValue( ) );

        // read chunks until the end of the stream
        readChunk = new byte[32768];
        // Starting nChunkSize at the buffer length makes the loop run at least once.
        nChunkSize = readChunk.length;
        // Reading stops when a read returns -1 at end of stream. For 70,000 bytes the chunks are
        // typically 32768 + 32768 + 4464. An empty stream gives a zero-length array, not null.
        while ( 0 < nChunkSize ) {
            nChunkSize = aStream.read( readChunk, 0, readChunk.length );
            // Each chunk is copied into its own array because readChunk is reused by the next
            // read.
            if ( 0 < nChunkSize ) {
                // copy + save only as much as the number of bytes returned
                chunks.addElement( SharedUtil.copyByteArray( readChunk, nChunkSize ) );
            }
        }
        // close the InputStream
        if ( null != aStream ) {
            // A failure on close is ignored, and the bytes already read are still returned.
            try {
                aStream.close( );
            }
            catch ( IOException exc ) {
            }
            aStream = null;
        }

        // find the total size
        nChunkSize = chunks.size( );
        // Two passes: sum the chunk sizes first, then copy. This way the result is allocated once
        // at its exact size.
        nTotalBytes = 0;
        for ( int n = 0; n < nChunkSize; n++ ) {
            readChunk = (byte[]) chunks.elementAt( n );
            nTotalBytes += readChunk.length;
        }
        // allocate the return byte array
        retChunk = new byte[nTotalBytes];
        // copy the chunks into the result
        nOffset = 0;
        for ( int n = 0; n < nChunkSize; n++ ) {
            readChunk = (byte[]) chunks.elementAt( n );
            nTotalBytes = readChunk.length;
            System.arraycopy( readChunk, 0, retChunk, nOffset, nTotalBytes );
            nOffset += nTotalBytes;
        }
    }

    return retChunk;
  }


  /*******************************************************************************
   * Remove all values of the named attribute of the given OE and update the
   * server.
   * 
   * @param oe OE whose attribute is being removed.
   * @param attrName Name of the attribute.
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void removeAttribute( ObjectEntry oe, String attrName )
  throws SnapinVetoException, SPIException {
      // The NSO is read fresh from the directory, and the change is sent at once.
      removeAttribute( getNDSNamespaceFromOE( oe ), getNSOFromOE( oe ), attrName, true );
  }


  /*******************************************************************************
   * Remove all values of the named attribute of the given NSO.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param nso NSObject being modified.
   * @param attrName Name of the attribute.
   * @param update <code>true</code> if this operation will update the server and
   * hence the NDS DIB immediately.
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void removeAttribute( NDSNamespace ndsNS, NSObject nso, String attrName, boolean update )
  throws SnapinVetoException, SPIException {

      ObjectAttribute oa;

      if ( null != nso && SharedUtil.hasString( attrName ) ) {
          oa = getOAFromNSO( nso, attrName );
          if ( null != oa ) {
              // The values are cleared but the attribute object stays on nso. Without update the
              // server is untouched.
              oa.removeAllComponents( );
              if ( update ) {
                  ndsNS.update( nso );
              }
          }
      }
  }


  /*******************************************************************************
   * Delete the object identified by the given OE.
   * 
   * @param oe OE of the object being deleted.
   * @return <code>true</code> if the object was deleted or the OE is
   * <code>null</code>, else <code>false</code> if its namespace can't delete.
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static boolean removeObject( ObjectEntry oe ) throws SnapinVetoException, SPIException {

      boolean isRemoved;
      NamespaceSnapin baseNS;

      isRemoved = false;
      // A null entry counts as already removed.
      if ( null == oe ) {
          return true;
      }
      baseNS = oe.getObjectType( ).getNamespace( );
      // Only an AdminNamespace can delete. Otherwise false is returned and nothing happens.
      if ( baseNS instanceof AdminNamespace ) {
          oe.getParent( );
          ((AdminNamespace) baseNS).delete( oe );
          isRemoved = true;
      }
      return isRemoved;
  }


  /*******************************************************************************
   * Delete the object identified by the given OE together with all of its
   * children.
   * 
   * @param oe OE of the object being deleted.
   * @throws SharedException A partition couldn't be merged.
   * @throws SnapinException An error was encountered in the root namespace.
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void removeObjectAndChildren( ObjectEntry oe )
  throws SharedException, SnapinException, SnapinVetoException, SPIException {
      removeObjectAndChildren( oe, null );
  }


  /*******************************************************************************
   * Delete the object identified by the given OE together with all of its
   * children.  A partition rooted at a deleted object is merged first.
   * 
   * @param oe OE of the object being deleted.
   * @param oeServer Server on which to wait for the merged replica, may be
   * <code>null</code>.
   * @throws SharedException A partition couldn't be merged.
   * @throws SnapinException An error was encountered in the root namespace.
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void removeObjectAndChildren( ObjectEntry oe, ObjectEntry oeServer )
  throws SharedException, SnapinException, SnapinVetoException, SPIException {

      NamespaceSnapin baseNS;
      NSObject nso;
      ObjectEntryEnumeration oeeChildren;

      nso = getNSOFromOE( oe );
      // A null OE, or an entry whose details cannot be read, is skipped silently.
      if ( null == nso ) {
          return;
      }
      baseNS = oe.getObjectType( ).getNamespace( );

      // remove the children first
      if ( nso.getObjectEntry( ).getObjectType( ).isContainer( ) ) {
          // Children are removed first, depth first, so each container is empty by the time it is
          // deleted. Recursion depth follows tree depth.
          oeeChildren = baseNS.getChildren( oe, null );
          if ( null != oeeChildren ) {
              while ( oeeChildren.hasMoreElements( ) ) {
                  removeObjectAndChildren( oeeChildren.next( ), oeServer );
              }
          }
      }

      // merge a partition rooted at this object
      if ( oesEqual( oe, findNearestPartition( oe ) ) ) {
          // A partition rooted at this entry is merged before the entry is deleted. If the merge
          // throws for missing rights or a down server, the children removed above stay removed.
          mergePartition( oe );
          if ( null != oeServer ) {
              SharedUtil.debugPrint( "removeObjectAndChildren:  calling waitForReplica..." );
              // After the merge the nearest partition is asked for again, so the replica waited on
              // is the one for the partition now holding this entry.
              waitForReplica( findNearestPartition( oe ), oeServer, 0 );
              SharedUtil.debugPrint( "removeObjectAndChildren:  waitForReplica returned." );
          }
      }

      ((AdminNamespace) baseNS).delete( oe );
  }


  /*******************************************************************************
   * Remove the first octet list of the named attribute that contains the given
   * value.
   * 
   * @param nso NSObject being modified.
   * @param attrName Name of the octet list attribute.
   * @param value Octet value being looked for.
   */
  public static void removeValueFromOctetList( NSObject nso, String attrName, byte[] value ) {

      NDSObjectAttribute aAttr;
      ValueList valueList;
      int nCount;
      Enumeration enumValueComponents;

      if ( null != nso && SharedUtil.hasString( attrName ) && SharedUtil.hasBytes( value ) ) {
          aAttr = (NDSObjectAttribute) nso.getAttribute( attrName );
          if ( null != aAttr ) {
              enumValueComponents = aAttr.getValueComponents( );
              while ( enumValueComponents.hasMoreElements( ) ) {
                  valueList = (ValueList) enumValueComponents.nextElement( );
                  nCount = (null == valueList) ? 0 : valueList.getComponentCount( );
                  for ( int i = 0; i < nCount; i++ ) {
                      if ( SharedUtil.byteArraysAreEqual(
                      ((HexValue) valueList.getElementAt( i )).getValue( ), value ) ) {
                          // This removes the whole value list that holds the match, not just the
                          // octet. It returns at once, so the enumeration is not used after the
                          // attribute has changed. Only the first matching list goes, and the
                          // server is not updated.
                          aAttr.removeComponent( valueList );
                          return;
                      }
                  }
              }
          }
      }
  }


  /*******************************************************************************
   * Get the security equals distinguished names of the given NSO.
   * 
   * @param nso The NSO being accessed.
   * @return A vector of the security equals DNs.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static Vector retrieveSecurityEquals( NSObject nso ) throws SPIException {
      return getDNVectorFromAttribute( nso, COMMON_ATTRIBUTE_SECURITY_EQUALS );
  }


  /*******************************************************************************
   * Store a case ignore string into the named attribute of the given OE and
   * update the server.
   * 
   * @param oe OE of the object being modified.
   * @param value Value being stored; nothing is done if it is empty.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void storeCIStringAttribute( ObjectEntry oe, String value, String attrName )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NamespaceSnapin baseNS;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      NSObject nso;

      // An empty value is ignored rather than clearing the attribute, and a non-NDS namespace
      // returns silently.
      if ( !SharedUtil.hasString( value ) ) {
          return;
      }
      baseNS = oe.getObjectType( ).getNamespace( );
      if ( !(baseNS instanceof NDSNamespace) ) {
          return;
      }
      ndsNS = (NDSNamespace) baseNS;
      attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
      nso = getNSOFromOE( oe );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      isNew = null == attr;
      if ( isNew ) {
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
      }
      // The five-argument form always sends the update to the server.
      modifyCIStringAttr( ndsNS, attr, isNew, nso, value );
  }


  /*******************************************************************************
   * Store a numeric string into the named attribute of the given OE and update
   * the server.
   * 
   * @param oe OE of the object being modified.
   * @param value Value being stored; nothing is done if it is empty.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void storeNUStringAttribute( ObjectEntry oe, String value, String attrName )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NamespaceSnapin baseNS;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      NSObject nso;

      if ( !SharedUtil.hasString( value ) ) {
          return;
      }
      baseNS = oe.getObjectType( ).getNamespace( );
      if ( !(baseNS instanceof NDSNamespace) ) {
          return;
      }
      ndsNS = (NDSNamespace) baseNS;
      attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
      nso = getNSOFromOE( oe );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      isNew = null == attr;
      if ( isNew ) {
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
      }
      modifyNUStringAttr( ndsNS, attr, isNew, nso, value );
  }


  /*******************************************************************************
   * Replace the values of the named attribute of the given OE with the given
   * value and update the server.
   * 
   * @param ndsNS Namespace of the given OE.
   * @param oe OE of the object being modified.
   * @param attrName Name of the attribute.
   * @param aValue The new value.
   * @throws NamespaceException
   * @throws SnapinVetoException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateAttribute( NDSNamespace ndsNS, ObjectEntry oe, String attrName,
  ValueComponent aValue ) throws NamespaceException, SnapinVetoException, SPIException {

      NDSAttributeDefinition attrDef;
      NDSObjectAttribute attr;
      NDSObjectAttribute newAttr;
      NSObject nso;

      nso = ndsNS.getDetails( oe );
      if ( null != nso ) {
          newAttr = null;
          attr = (NDSObjectAttribute) nso.getAttribute( attrName );
          // All old values are removed so exactly aValue remains. Unlike the other update setters,
          // this one sends the change to the server.
          if ( null != attr ) {
              attr.removeAllComponents( );
          }
          else {
              attrDef = (NDSAttributeDefinition) ndsNS.getAttributeDefinition( oe, attrName );
              attr = new NDSObjectAttribute( attrDef );
              newAttr = attr;
          }
          attr.addComponent( aValue );
          if ( null != newAttr ) {
              nso.addAttribute( newAttr );
          }
          ndsNS.update( nso );
      }
  }


  /*******************************************************************************
   * Set the named boolean attribute of the given NSO; a <code>null</code> value
   * deletes the attribute.
   * 
   * @param nso NSObject being modified.
   * @param value The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateBooleanAttribute( NSObject nso, Boolean value, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent aValue;

      isNew = false;
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      // The update setters here change only the NSObject, and nothing is sent to the server until
      // the caller updates it. A null value deletes the attribute.
      if ( null != value ) {
          aValue = NDSSyntax.SYN_BOOLEAN.createValueComponent( value );
          attr.removeAllComponents( );
          attr.addComponent( aValue );
          if ( isNew ) {
              nso.addAttribute( attr );
          }
      }
      else {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named case exact string attribute of the given NSO; an empty value
   * deletes the attribute.
   * 
   * @param nso NSObject being modified.
   * @param value The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateCEStringAttribute( NSObject nso, String value, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent aValue;

      isNew = false;
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      // An empty string deletes the attribute, whereas updateNumericStringAttribute deletes only
      // on null.
      if ( SharedUtil.hasString( value ) ) {
          aValue = NDSSyntax.SYN_CE_STRING.createValueComponent( value );
          attr.removeAllComponents( );
          attr.addComponent( aValue );
          if ( isNew ) {
              nso.addAttribute( attr );
          }
      }
      else {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named case exact string attribute of the given NSO to the non-empty
   * given values; if there are none the attribute is deleted.
   * 
   * @param nso NSObject being modified.
   * @param values The new values.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateCEStringsAttribute( NSObject nso, String[] values, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      int nAdded;
      int nValues;
      AttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;

      isNew = false;
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      nAdded = 0;
      nValues = (null == values) ? 0 : values.length;
      if ( 0 < nValues ) {
          for ( int i = 0; i < nValues; i++ ) {
              if ( SharedUtil.hasString( values[i] ) ) {
                  // Old values are dropped only once a non-empty value is found. So {"", "x",
                  // null} stores just "x", and blank values are skipped.
                  if ( 0 == nAdded ) {
                      attr.removeAllComponents( );  // drop old values before the first new one
                  }
                  nAdded++;
                  attr.addComponent( NDSSyntax.SYN_CE_STRING.createValueComponent( values[i] ) );
              }
          }
          if ( 0 < nAdded && isNew ) {
              nso.addAttribute( attr );
          }
      }
      // No usable value means the attribute is deleted, whether the array was null, empty or all
      // blank.
      if ( 0 == nAdded ) {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named case ignore string attribute of the given NSO; an empty value
   * deletes the attribute.
   * 
   * @param nso NSObject being modified.
   * @param value The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateCIStringAttribute( NSObject nso, String value, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent aValue;

      isNew = false;
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      if ( SharedUtil.hasString( value ) ) {
          aValue = NDSSyntax.SYN_CI_STRING.createValueComponent( value );
          attr.removeAllComponents( );
          attr.addComponent( aValue );
          if ( isNew ) {
              nso.addAttribute( attr );
          }
      }
      else {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named case ignore string attribute of the given NSO to the non-empty
   * given values; if there are none the attribute is deleted.
   * 
   * @param nso NSObject being modified.
   * @param values The new values.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateCIStringsAttribute( NSObject nso, String[] values, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      int nAdded;
      int nValues;
      AttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;

      isNew = false;
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      nAdded = 0;
      nValues = (null == values) ? 0 : values.length;
      if ( 0 < nValues ) {
          for ( int i = 0; i < nValues; i++ ) {
              if ( SharedUtil.hasString( values[i] ) ) {
                  // This follows the same rule as updateCEStringsAttribute: old values are cleared
                  // only when the first non-empty value arrives.
                  if ( 0 == nAdded ) {
                      attr.removeAllComponents( );  // drop old values before the first new one
                  }
                  nAdded++;
                  attr.addComponent( NDSSyntax.SYN_CI_STRING.createValueComponent( values[i] ) );
              }
          }
          if ( 0 < nAdded && isNew ) {
              nso.addAttribute( attr );
          }
      }
      if ( 0 == nAdded ) {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named distinguished name attribute of the given NSO to the non-empty
   * given DNs; if there are none the attribute is deleted.
   * 
   * @param nso NSObject being modified.
   * @param dns The new DNs.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateDNsAttribute( NSObject nso, String[] dns, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      int nAdded;
      int nValues;
      AttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;

      isNew = false;
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attrDef = ndsNS.getSchemaDefinition( oe ).getAttributeDefinition( attrName );
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      nAdded = 0;
      nValues = (null == dns) ? 0 : dns.length;
      if ( 0 < nValues ) {
          for ( int i = 0; i < nValues; i++ ) {
              if ( SharedUtil.hasString( dns[i] ) ) {
                  // This follows the same rule as updateCEStringsAttribute, with DN syntax values.
                  if ( 0 == nAdded ) {
                      attr.removeAllComponents( );  // drop old values before the first new one
                  }
                  nAdded++;
                  attr.addComponent( NDSSyntax.SYN_DIST_NAME.createValueComponent( dns[i] ) );
              }
          }
          if ( 0 < nAdded && isNew ) {
              nso.addAttribute( attr );
          }
      }
      if ( 0 == nAdded ) {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Update an NDS attribute whose type must be distinguished name without
   * updating the server.
   * 
   * @param ndsNS Namespace of the given NSObject.
   * @param attr The attribute being updated.
   * @param mutex <code>true</code> if the attribute is to be added to the object.
   * @param nsoMod The object whose attribute is being updated.
   * @param dn The DN used for updating the attribute.
   * @throws NamespaceException 
   * @throws ComponentCreationException
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static void updateDNAttr(
      NDSNamespace ndsNS, NDSObjectAttribute attr, boolean mutex, NSObject nsoMod, String dn )
      throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {

      Enumeration enumValues;
      ValueComponent aValue;

      aValue = NDSSyntax.SYN_DIST_NAME.createValueComponent( dn );

      // replace the first existing value
      enumValues = attr.getValueComponents( );
      if ( enumValues.hasMoreElements( ) ) {
          attr.replaceComponent( ((ValueComponent) enumValues.nextElement( )), aValue );
      }
      else {
          attr.addComponent( aValue );
      }
      if ( mutex ) {
          nsoMod.addAttribute( attr );
      }
  }


  /*******************************************************************************
   * Set the named integer attribute of the given NSO.
   * 
   * @param nso NSObject being modified.
   * @param value The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateIntegerAttribute( NSObject nso, int value, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      Integer intValue;
      NDSAttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent[] values;

      isNew = false;
      intValue = new Integer( value );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      // The result always holds exactly one value. An existing attribute is cleared first, and a
      // missing one is created and added. Nothing is sent to the server.
      if ( null == attr ) {
          attrDef = (NDSAttributeDefinition) ndsNS.getAttributeDefinition( oe, attrName );
          attr = new NDSObjectAttribute( attrDef );
          isNew = true;
      }
      else {
          attr.removeAllComponents( );
      }
      values = new ValueComponent[1];
      values[0] = NDSSyntax.SYN_INTEGER.createValueComponent( intValue );
      attr.addComponents( values );
      if ( isNew ) {
          nso.addAttribute( attr );
      }
  }


  /*******************************************************************************
   * Set the named numeric string attribute of the given NSO; a <code>null</code>
   * value deletes the attribute.
   * 
   * @param nso NSObject being modified.
   * @param value The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateNumericStringAttribute( NSObject nso, String value, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent aValue;

      isNew = false;
      oe = nso.getObjectEntry( );
      attrDef = ((NDSNamespace) oe.getNamespace( )).getSchemaDefinition( oe ).getAttributeDefinition( attrName );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      if ( null != value ) {
          // The value is built with the attribute's own schema syntax. Only null deletes; an empty
          // string is stored.
          aValue = attrDef.getSyntax( ).createValueComponent( value );
          attr.removeAllComponents( );
          attr.addComponent( aValue );
          if ( isNew ) {
              nso.addAttribute( attr );
          }
      }
      else {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named telephone attribute of the given NSO; a <code>null</code>
   * value deletes the attribute.
   * 
   * @param nso NSObject being modified.
   * @param value The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateTelephoneAttribute( NSObject nso, String value, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      AttributeDefinition attrDef;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent aValue;

      isNew = false;
      oe = nso.getObjectEntry( );
      attrDef = ((NDSNamespace) oe.getNamespace( )).getSchemaDefinition( oe ).getAttributeDefinition( attrName );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      if ( null == attr ) {
          attr = new NDSObjectAttribute( (NDSAttributeDefinition) attrDef );
          isNew = true;
      }
      if ( null != value ) {
          aValue = attrDef.getSyntax( ).createValueComponent( value );
          attr.removeAllComponents( );
          attr.addComponent( aValue );
          if ( isNew ) {
              nso.addAttribute( attr );
          }
      }
      else {
          nso.deleteAttribute( attrName );
      }
  }


  /*******************************************************************************
   * Set the named time attribute of the given NSO.
   * 
   * @param nso NSObject being modified.
   * @param time The new value.
   * @param attrName Name of the attribute.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  public static void updateTimeAttribute( NSObject nso, long time, String attrName )
  throws ComponentCreationException, NamespaceException, SPIException {

      boolean isNew;
      Long longValue;
      NDSAttributeDefinition attrDef;
      NDSNamespace ndsNS;
      NDSObjectAttribute attr;
      ObjectEntry oe;
      ValueComponent[] values;

      isNew = false;
      longValue = new Long( time );
      attr = (NDSObjectAttribute) nso.getAttribute( attrName );
      oe = nso.getObjectEntry( );
      ndsNS = (NDSNamespace) oe.getNamespace( );
      if ( attr == null ) {
          attrDef = (NDSAttributeDefinition) ndsNS.getAttributeDefinition( oe, attrName );
          attr = new NDSObjectAttribute( attrDef );
          isNew = true;
      }
      else {
          attr.removeAllComponents( );
      }
      values = new ValueComponent[1];
      // The given time is stored as is, with no unit conversion, and nothing is sent to the
      // server.
      values[0] = NDSSyntax.SYN_TIME.createValueComponent( longValue );
      attr.addComponents( values );
      if ( isNew ) {
          nso.addAttribute( attr );
      }
  }

  
  /*******************************************************************************
   * Determine if an attribute with the same name is already in the list.
   * 
   * @param attrList List of attributes defined for some NDS thing.
   * @param attr Attribute being tested for list membership.
   * @return <code>true</code> if an attribute with this name is in the list.
   */
  private static boolean attrInAttrDefsVector(
  Vector attrList, AttributeDefinition attr ) {

      String strVecAttrName, strAttrName;
      
      strAttrName = attr.getName( );
      int nRet = attrList.size( );
      for ( int j = 0; j < nRet; j++ ) {
          strVecAttrName = ( (AttributeDefinition) attrList.elementAt( j ) ).getName( );
          if ( strAttrName.equalsIgnoreCase( strVecAttrName ) )
              return true;
      }
      return false;
  }
  
    
  /**
   * Take a schema definition and a class definition and compose an array of
   * attribute definition elements for the class and its superclasses.
   * 
   * @param nsSchema Root schema that has the Class/Attribute associations.
   * @param classDef Class definition for which the attributes are being derived.
   * @return The attributes for a combined class definitions.
   * @throws NamespaceException
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
   private static AttributeDefinition[] buildAttrDefsForClass(
      NDSSchemaDefinition nsSchema, NDSClassDefinition classDef )
      throws SPIException, NamespaceException {
      
      String[] superClasses;
      AttributeDefinition[] arrayADefsV, arrayADefsM, arrayADefs, superADefs;
      Vector vecAttrDefs;
      int nC, nM, nV, nS;
      
      arrayADefs = null;  // for both calls below
      
      // start the parsing definition for this class in case it has a superclass
      superClasses = classDef.getSuperClasses( );
      // The recursion follows the superclass chain to its top before this class's own attributes
      // are collected.
      for ( int i = 0; i < superClasses.length; i++ ) {
          // get the superclass definition
          superADefs = 
            buildAttrDefsForClass( nsSchema, nsSchema.getUnexpandedClassDefinition(superClasses[i]));
          // keep the definitions from every superclass
          if ( null == arrayADefs ) {
              arrayADefs = superADefs;
          }
          else {
              AttributeDefinition[] merged =
                  new AttributeDefinition[arrayADefs.length + superADefs.length];
              System.arraycopy( arrayADefs, 0, merged, 0, arrayADefs.length );
              System.arraycopy( superADefs, 0, merged, arrayADefs.length, superADefs.length );
              arrayADefs = merged;
          }
      }
      // start an attr defs vector
      arrayADefsM = classDef.getMandatoryAttributes( );
      arrayADefsV = classDef.getOptionalAttributes( );
      
      nM = (null == arrayADefsM) ? 0 : arrayADefsM.length;
      nV = (null == arrayADefsV) ? 0 : arrayADefsV.length;
      nS = (null == arrayADefs) ? 0 : arrayADefs.length;
      
      // now add all of the unique attribute objects from this class
      vecAttrDefs = new Vector( );
      // The order is mandatory, optional, then inherited, and the first definition of a name wins,
      // with names compared case-insensitively. So an inherited attribute never replaces one
      // declared by this class.
      for ( int i = 0; i < nM; i++ ) {
          if ( !attrInAttrDefsVector( vecAttrDefs, arrayADefsM[i] ) )
              vecAttrDefs.addElement( arrayADefsM[i] );
      }
      for ( int i = 0; i < nV; i++ ) {
          if ( !attrInAttrDefsVector( vecAttrDefs, arrayADefsV[i] ) )
              vecAttrDefs.addElement( arrayADefsV[i] );
      }
      for ( int i = 0; i < nS; i++ ) {
          if ( !attrInAttrDefsVector( vecAttrDefs, arrayADefs[i] ) )
              vecAttrDefs.addElement( arrayADefs[i] );
      }

      // take the Vector and return an array of attributes qualified for this class
      nC = vecAttrDefs.size();
      arrayADefs = new AttributeDefinition[nC];
      for (int i = 0; i < nC; i++) {
          arrayADefs[i] = (AttributeDefinition) vecAttrDefs.elementAt(i);
      }
      
      return arrayADefs;
  }

  
  /*******************************************************************************
   * Creates a partition rooted at the object identified by the OE.
   * 
   * @param partRootOE OE of the partition root.
   * @param ndsPS Service in the same tree as the given OE.
   * @throws SnapinException An error was encountered in the root namespace.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  private static void createPartitionImpl( ObjectEntry partRootOE, NDSPartitionService ndsPS ) 
  throws SnapinException, SPIException {

      OperationStatus opStatus;

      SharedUtil.debugPrint( "createPartitionImpl:  calling ndsPS.createPartition( " +
          getDNFromOE( partRootOE ) + ")" );
      
      opStatus = ndsPS.createPartition( partRootOE );
      waitForOperation( opStatus, COMMON_WAIT_FOR_OPERATION );
      
      SharedUtil.debugPrint( "createPartitionImpl:  ndsPS.createPartition returned." );
  }
   
   
  /**
   * Find entries in the second set whose names are not in the first set.
   * 
   * @param oeBefore Set of OEs before a create operation.
   * @param oeNow Set of OEs after a create operation.
   * @param typeDot Parent class name.
   */
  private static ObjectEntry[] findNewOEs(
  ObjectEntry oeBefore[], ObjectEntry oeNow[], String typeDot ) {
      
      boolean foundMatch;
      int nBefore, nNow;
      int nRet;
      ObjectEntry oesRet[];
      Vector vecRetOEs;

      vecRetOEs = null;
      nRet = 0;
      nBefore = oeBefore.length;
      nNow = oeNow.length;
      vecRetOEs = new Vector( );
      for ( int i = 0; i < nNow; i++ ) {
          foundMatch = false;
          // Names compare case-insensitively, and each current entry is checked against every
          // earlier one, giving n × m compares. An entry with no name compares as "".
          for ( int j = 0; j < nBefore && !foundMatch; j++ ) {               
              if ( getNameFromOE( oeBefore[j] ).equalsIgnoreCase( getNameFromOE( oeNow[i] ) ) )
                  foundMatch = true;
          }
          if ( !foundMatch ) {
              vecRetOEs.addElement( oeNow[i] );
          }
      }
      
      // make vector into a simple array of entries
      nRet = vecRetOEs.size( );
      oesRet = new ObjectEntry[nRet];
      for ( int i = 0; i < nRet; i++ ) {
          oesRet[i] = (ObjectEntry) vecRetOEs.elementAt( i );
      }
     
      return oesRet;
  }

  
  /*******************************************************************************
   * Determines if the current identity has partition supervisor rights to closest
   * parent partition object.
   * 
   * @return Supervisor rights including the closest parent partition.
   * @param objectOE OE of the object which is being tested in the tree.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  private static boolean hasPartitionSupervisorRights( ObjectEntry objectOE ) 
  throws SPIException {
      
      NDSObjectRights effectiveRights;
      NDSNamespace ndsNS;
      NDSPartitionService ndsPS;
      ObjectEntry oePartition;
      boolean supervisorRights = false;
      ObjectEntry currentUser;

      ndsNS = (NDSNamespace) objectOE.getObjectType().getNamespace();
      ndsPS = getNDSPartitionServiceFromOE( objectOE );
      
      // check for supervisor rights to containing partition root
      oePartition = objectOE.getParent( );
      // The search starts at the parent, not at objectOE. Rights are therefore checked on the
      // nearest partition root strictly above the object, even when the object is itself a
      // partition root. With no such ancestor the result is false.
      currentUser = ndsNS.getAuthenticatedIdentity( objectOE );
      while ( null != oePartition ) {
          if ( !ndsPS.isPartition( oePartition ) ) {
              oePartition = oePartition.getParent( );
              continue;
          }
          effectiveRights = 
            (NDSObjectRights) ndsNS.getObjectEffectiveRights(oePartition, currentUser);
          // The first partition root found decides the result, and rights on higher partitions are
          // not consulted.
          supervisorRights = effectiveRights.hasSupervisorRights();
          break;
      }
      
      return supervisorRights;
  }


  /*******************************************************************************
   * Merges a partition rooted at the object identified by the OE.
   * 
   * @param partRootOE OE of the root of the partition.
   * @param ndsPS Service in the same tree as the given OE.
   * @throws SPIException An error was encountered in the base NDS namespace.
   */
  private static void mergePartitionImpl( ObjectEntry partRootOE, NDSPartitionService ndsPS ) 
  throws SPIException {

      OperationStatus opStatus;

      SharedUtil.debugPrint( "mergePartitionImpl:  calling ndsPS.mergePartition( " +
          getDNFromOE( partRootOE ) + ")" );
      
      opStatus = ndsPS.mergePartition( partRootOE );
      waitForOperation( opStatus, COMMON_WAIT_FOR_OPERATION );
      
      SharedUtil.debugPrint( "mergePartitionImpl:  ndsPS.mergePartition returned." );
  }

  
  /**
   * Checks the status of an operation once a second for a specified maximum
   * number of attempts.
   * 
   * @param opStatus Status being tested.
   * @param nAttempts  Number of tries before giving up.
   */
  private static void waitForOperation( OperationStatus opStatus, int nAttempts ) {
      
    boolean done;
    int retrys;
    int status;
    
    // A null status means there is nothing to poll, so the method returns at once.
    if ( null == opStatus ) {
        SharedUtil.debugPrint( "   waitForOperation:  no OperationStatus, bailing." );
        return;
    }
    
    retrys = 0;
    done = false;
    while ( !done ) {
      try {          
        SharedUtil.debugPrint( 
          "   waitForOperation:  waitForOperation( COMMON_ONE_SECOND )" );
        retrys++;
        // Every try counts against nAttempts, including tries that end in an exception. With
        // COMMON_WAIT_FOR_OPERATION that is at most 60 polls.
        opStatus.waitForOperation( COMMON_ONE_SECOND );
        status = opStatus.getStatus( );
          
        SharedUtil.debugPrint(
          "   waitForOperation:  waitForOperation returned, status:  " + status );
      }
      catch ( Throwable exc ) {
        SharedUtil.debugStackTrace( exc );
        SharedUtil.debugPrint( 
          "   waitForOperation:  exception, waiting a second and assuming OperationStatus.BUSY." );
        
        SharedUtil.sleep( );
        // An exception is treated as status 3 (busy). The loop keeps polling instead of ending,
        // and the failed try still uses up an attempt.
        status = 3;  // busy
      }
      // keep waiting only while the status is 3 (busy) or 4
      done = !((3 == status) || (4 == status));
      // Any status other than 3 or 4 ends the wait, whether it means success or failure, and the
      // caller is not told which. A timeout also just returns.
      if ( done ) {
        SharedUtil.debugPrint( "   waitForOperation:  operation not busy, bailing" );
      }
      else if ( nAttempts <= retrys ) {
        done = true;
        SharedUtil.debugPrint( "   waitForOperation:  waited too long, bailing" );
      }
    }
  }


  /**
   * Waits, once a second for up to COMMON_WAIT_FOR_OPERATION retries, until the
   * replica of the given partition on the given server is in the requested state.
   * 
   * @param oePartition The partition whose replica is watched.
   * @param oeServer The server holding the replica.
   * @param testState The requested replica state.
   */
  private static void waitForReplica( ObjectEntry oePartition, ObjectEntry oeServer, int testState ) {
      
      boolean isMatch;
      int retrys;
      Replica[] replicas;


      isMatch = false;
      retrys = 0;
      // isMatch doubles as the loop-exit flag. It is also set after COMMON_WAIT_FOR_OPERATION
      // sleeps with no match, so the caller cannot tell a match from a timeout. That is at most 61
      // checks and 60 sleeps.
      while ( !isMatch ) {
          // Every error while reading the replica list is swallowed and counts as "no match yet".
          try {
              String partDN = getDNFromOE(oePartition);
              NDSPartitionService ndsps = getNDSPartitionServiceFromOE(oeServer);
              replicas = 
                  getReplicasFromNDSPartitionService(oeServer, ndsps);
              int nServers = (null == replicas) ? 0 : replicas.length;
              for ( int j=0; j< nServers; j++ ) {
                  if ( partitionDNsEqual( 
                  partDN, getDNFromOE( replicas[j].getPartition( ) ) ) ) {
                      // Only the first replica whose partition DN matches is inspected. If its
                      // state differs, the loop sleeps and then re-reads the whole list.
                      isMatch = testState == ((NDSReplica)replicas[j]).getReplicaState().getState();
                      if (isMatch) {
                          SharedUtil.debugPrint("   waitForReplica:  replica in requested state.");
                      }
                      break;
                  }
              }
          }
          catch ( Throwable exc ) { }

          if ( isMatch ) {
              break;
          }
          if ( COMMON_WAIT_FOR_OPERATION <= retrys ) {
              SharedUtil.debugPrint("   waitForReplica:  waited too long, replica not in requested state.");
              isMatch = true;
          }
          else {
              // wait a second and wait for the partition to catch up
              retrys++; 
              SharedUtil.debugPrint(
                  "   waitForReplica:  sleeping waiting for replica to enter requested state.");
              SharedUtil.sleep( );
          }
      }
  }

  
  /********************************************************************************
   * Determine if all of the servers in the replica ring are up.  This is necessary
   * for many kinds of replica operations.
   * 
   * @param partRootOE OE of the partition root.
   * @return <code>true</code> if all servers are up;
   * @throws SPIException Base NDS namespace being accessed.
   */
  private static boolean areServersInReplicaRingUp( ObjectEntry partRootOE ) 
  throws SPIException {
      
    boolean areServersUp = true;
    NDSNamespace ndsNS;
    NDSPartitionService ndsPS;
    ObjectEntry oePartition;
    Replica[] arrayReplicas;
    String dnPartition;

    ndsNS = (NDSNamespace) partRootOE.getObjectType().getNamespace();
    ndsPS = (NDSPartitionService) ndsNS.getPartitionService(partRootOE);
    
    // The walk starts at the given object itself. If that object is already a partition root, its
    // own replica ring is checked; otherwise the nearest partition root above it is.
    oePartition = partRootOE;
    dnPartition = getDNFromOE( oePartition );

    while ( null != oePartition ) {
        SharedUtil.debugPrint( 
          "areServersInReplicaRingUp:  calling isPartition on " + dnPartition );
        if ( ndsPS.isPartition(oePartition) ) {

            SharedUtil.debugPrint( "areServersInReplicaRingUp:  isPartition returned true" );
            // get the replicas for the partition
            arrayReplicas = ndsPS.getPartitionReplicaList( oePartition, null );
            // An empty replica list, or no partition root anywhere up the tree, counts as all
            // servers up.
            if ( null != arrayReplicas && 0 < arrayReplicas.length ) {
                // walk through list of servers and check replicas
                for ( int i = 0; i < arrayReplicas.length; i++ ) {
                    if ( !ndsNS.isServerUp(arrayReplicas[i].getStoredOnServer( )) ) {
                        // found a server down
                        areServersUp = false;
                        break;
                    }
                }
            }
            // Only the nearest partition is checked, and higher partitions are never visited.
            break;
        }
        else {
            SharedUtil.debugPrint( 
              "areServersInReplicaRingUp:  isPartition returned false, moving up tree" );
            oePartition = oePartition.getParent( );
            dnPartition = getDNFromOE( oePartition );
        }
    }

    return areServersUp;
  }

  
  /**
   * Wait for the given object to be replicated to every up server holding a
   * master, read/write or read-only replica of its nearest partition.
   * 
   * @param replicaOE OE of the object being replicated.
   * @return <code>true</code> if the object was found on all such servers.
   * @throws SPIException Base NDS namespace being accessed.
   */
  public static boolean waitForObjectToReplicate( ObjectEntry replicaOE) throws SPIException {

      boolean isPartition;
      boolean isReplicated = true;
      NDSNamespace ndsNS;
      NDSPartitionService ndsPS;
      ObjectEntry oeTmp;
      Replica[] replicas;
      String tmpDN;

      ndsNS = (NDSNamespace) replicaOE.getObjectType().getNamespace();
      ndsPS = (NDSPartitionService) ndsNS.getPartitionService( replicaOE );

      oeTmp = replicaOE;
      tmpDN = getDNFromOE( oeTmp );

      // The walk goes up from the object itself to the nearest partition root. If none is found,
      // the loop ends above the tree top and true is returned without waiting.
      while ( null != oeTmp ) {      
          // look for the nearest partition root
          SharedUtil.debugPrint( 
                  "waitForObjectToReplicate:  calling isPartition on " + tmpDN );
          isPartition = ndsPS.isPartition( oeTmp );
          if ( isPartition ) {

              SharedUtil.debugPrint( "waitForObjectToReplicate:  isPartition returned true." );
              // get partition replica list and call waitForObject for all up NCPs
              replicas = ndsPS.getPartitionReplicaList( oeTmp, null );
              if ( null != replicas && 0 < replicas.length ) {
                  for ( int j = 0; j < replicas.length; j++ ) {
                      ObjectEntry currServer = replicas[j].getStoredOnServer( );
                      tmpDN = getDNFromOE( currServer );
                      // Servers that are down are skipped and do not make the result false.
                      if ( ndsNS.isServerUp( currServer ) ) {
                          int repType = ((NDSReplica)replicas[j]).getReplicaType().getType();
                          // Only replica types 0, 1 and 2 are waited on. Other types are logged
                          // and skipped.
                          switch (repType) {
                              case 0:
                              case 1:
                              case 2:
                                  // Servers are polled one after another, each with its own retry
                                  // budget, so the worst-case wait grows with the server count.
                                  // For example, three slow servers can take 3 × 60 sleeps. A
                                  // failure on one server does not stop the others from being
                                  // polled.
                                  if (!waitForObjectToReplicate( replicaOE, currServer )) {
                                      isReplicated = false;
                                  }
                                  break;
                              default:
                                  SharedUtil.debugPrint( "waitForObjectToReplicate:  skipping " + 
                                          tmpDN + ", unsupported replica type:  " + repType );
                                  break;
                          }
                      }
                      else {
                          SharedUtil.debugPrint( 
                                  "waitForObjectToReplicate:  skipping " + tmpDN + ", server not up." );
                      }
                  }
              }
              break;  
          }
          else {       
              SharedUtil.debugPrint( "waitForObjectToReplicate:  isPartition returned false, moving up tree." );
              oeTmp = oeTmp.getParent( );
              tmpDN = getDNFromOE( oeTmp );
          }
      }
      
      return isReplicated;
  }

  
  /**
   * Given an object entry, poll a particular server once a second for up to
   * COMMON_WAIT_FOR_OPERATION retries to see if the object is in the DIB.
   * 
   * @param oeUnderTest OE of the object being looked for.
   * @param oeServer Server being queried.
   * @return <code>true</code> if the object was found on the server.
   */
  public static boolean waitForObjectToReplicate(
  ObjectEntry oeUnderTest, ObjectEntry oeServer ) {

      boolean isFound;
      NamespaceSnapin baseNS;
      NDSNamespace ndsNS;
      NSObject nsUnderTest;
      String strDN;
      String strServerDN;

      isFound = false;
      if ( null != oeUnderTest && null != oeServer ) {
          baseNS = oeUnderTest.getObjectType().getNamespace();
          // The namespace must be both AdminNamespace and NDSNamespace. Otherwise nothing is
          // polled and false is returned.
          if ( (baseNS instanceof AdminNamespace) && 
               (baseNS instanceof NDSNamespace) ) {
              int nRetrys = 0;
              ndsNS = (NDSNamespace) baseNS;
              strDN = getDNFromOE( oeUnderTest );  // for log
              strServerDN = getDNFromOE( oeServer ); // for log
              while ( true ) {
                  nsUnderTest = null;
                  try {
                      SharedUtil.debugPrint( 
                          "waitForObjectToReplicate:  calling ndsNS.getDetails for " +
                          strDN + " on " + strServerDN + "..." );
                      // Any failure of the server-directed read is treated as "not yet there".
                      nsUnderTest = ndsNS.getDetails(oeUnderTest, oeServer);
                  }
                  catch ( Throwable exc ) {
                  }
                  SharedUtil.debugPrint( 
                      "waitForObjectToReplicate:  ndsNS.getDetails returned: " + (null != nsUnderTest) );
                  isFound = null != nsUnderTest;
                  // This allows up to COMMON_WAIT_FOR_OPERATION sleeps, so 61 reads in all. The
                  // result is whether the last read found the object.
                  if ( !isFound && COMMON_WAIT_FOR_OPERATION > nRetrys ) {
                      // wait a second and wait for the partition to catch up
                      SharedUtil.debugPrint( 
                          "waitForObjectToReplicate:  sleeping waiting for replication." );
                      nRetrys++;
                      SharedUtil.sleep( );
                  }
                  else {
                      break;
                  }
              }
          }
          else {
              SharedUtil.debugPrint( "waitForObjectToReplicate:  can't access oe's namespace." );
          }
      }
      else {
          SharedUtil.debugPrint( "waitForObjectToReplicate:  oe or server missing, bailing." );
      }
      return isFound;
  }


  /*******************************************************************************
   * Place an object's DN into an attribute whose name is the one supplied by
   * the caller, and update the server.
   * 
   * @param nsoRefUser Reference object whose DN will be placed into the target
   * named attribute.
   * @param nsoTarget Recipient of the DN identifying the object in the first argument.
   * @param strAttrName Name of the attribute being written in nsoTarget.
   * @return <code>true</code> if this write was done, else <code>false</code> if
   * an argument is missing.
   * @throws ComponentCreationException 
   * @throws NamespaceException 
   * @throws SnapinVetoException 
   * @throws SPIException 
   */
  public static boolean writeNSODNToNSOAttr(
  NSObject nsoRefUser, NSObject nsoTarget, String strAttrName )
  throws ComponentCreationException, NamespaceException, SnapinVetoException, SPIException {
	  
      boolean isNew;
      NDSNamespace ndsNS;
      ObjectAttribute oaTarget;
      ObjectEntry objectOE;
      ValueComponent aValue;
      
      isNew = true;
      // Missing arguments return false without touching anything. This also covers
      // writeNSODNToParentAttr when the NSO has no parent.
      if ( null == nsoRefUser || null == nsoTarget || !SharedUtil.hasString( strAttrName ) ) {
          return false;
      }

      // get a dn value component for the given user attribute value
      objectOE = nsoRefUser.getObjectEntry( );
      ndsNS = getNDSNamespaceFromOE( objectOE );
      // The unrooted name of the source entry is the value stored.
      aValue = NDSSyntax.SYN_DIST_NAME.createValueComponent( 
        ndsNS.getUnrootedName( objectOE ) );
          
      oaTarget = getOAFromNSO( nsoTarget, strAttrName );
      isNew = null == oaTarget;
      if ( isNew ) {
          oaTarget = new ObjectAttribute( 
            ndsNS.getAttributeDefinition( nsoTarget.getObjectEntry( ), strAttrName ) );
      }
      else {
          oaTarget.removeAllComponents( );  // toss previous value
      }
      oaTarget.addComponent( aValue );         

      // add the attribute if necessary to the nso so that's not lost
      if ( isNew ) {
          nsoTarget.addAttribute( oaTarget );
      }

      // The target is sent to the server immediately, and there is no deferred form.
      ndsNS.update( nsoTarget );
      
      return true;
  }


  /**
   * Place the DN of the given NSO into a named attribute of its parent.
   * 
   * @param nsoRefUser NSO whose DN is written.  The parent is derived from
   * this argument.
   * @param attrName Name of the attribute being written in the parent.
   * @return <code>true</code> if this write was done, else <code>false</code>.
   * @throws ComponentCreationException
   * @throws NamespaceException
   * @throws SPIException
   * @throws SnapinVetoException
   */
  public static boolean writeNSODNToParentAttr( NSObject nsoRefUser, String attrName )
  		throws ComponentCreationException, NamespaceException, 
  		SnapinVetoException, SPIException {
  return writeNSODNToNSOAttr( nsoRefUser, getParentNSOFromNSO( nsoRefUser ), attrName );
  }
  
  
    /***************************************************************************
     * Update the given NSObject for a specific auxiliary class if 
     * not present.  Make changes to the server immediately.
     * 
     * @param ndsNS Namespace of the given NSObject.
     * @param nsoMod NSObject being modified.
     * @param classDef ClassDefinition of the aux class being added.
     * @param className Name of the aux class being defined.
     * @param newMV New mandatory attributes being added by this class.
     * @throws NamespaceException
     * @throws SnapinVetoException
     * @throws SPIException An error was encountered in the base NDS namespace.
     */
    public static void validateAuxClass( 
    NDSNamespace ndsNS, NSObject nsoMod, ClassDefinition classDef,
    String className, ObjectAttribute newMV[])
    throws NamespaceException, SnapinVetoException, SPIException {
        validateAuxClass( ndsNS, nsoMod, classDef, className, newMV, true );
    }
    
    /***************************************************************************
     * Update the given NSObject for a specific auxiliary class if 
     * not present.
     * 
     * @param ndsNS Namespace of the given NSObject.
     * @param nsoMod NSObject being modified.
     * @param classDef ClassDefinition of the aux class being added.
     * @param className Name of the aux class being defined.
     * @param newMV New mandatory attributes being added by this class.
     * @param update <code>true</code> if this operation will update the server and
     * hence the NDS DIB immediately.
     * @throws NamespaceException
     * @throws SnapinVetoException
     * @throws SPIException An error was encountered in the base NDS namespace.
     */
    public static void validateAuxClass( 
    NDSNamespace ndsNS, NSObject nsoMod, ClassDefinition classDef,
    String className, ObjectAttribute newMV[], boolean update )
    throws NamespaceException, SnapinVetoException, SPIException {
        
      // defineAuxClass repeats this check, so an aux class already present never causes an update.
      if ( !isAuxClassDefined( nsoMod, className ) ) {   
          defineAuxClass( ndsNS, nsoMod, classDef, className, newMV, update );
      }
    }
    
}

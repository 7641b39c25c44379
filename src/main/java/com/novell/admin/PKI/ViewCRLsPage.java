package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AdminNamespace;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.ValueList;
import com.novell.admin.ns.nds.NDSAttributeDefinition;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.admin.ns.nds.PathFacade;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.RuntimePlugin;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKIAPI;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Directory property page that displays and manages the Certificate Revocation Lists
 * of a Certification Authority.  The user can use this page to view the list of CRL
 * configuration objects of the CA, create a new CRL configuration object or make one
 * of them the default CRL.
 *
 * @see com.novell.emframe.dev.DirPropertyBookPage
 */
public class ViewCRLsPage extends DirPropertyBookPage implements RuntimePlugin
{
	/**
	 * The class name used to identify directory objects as security objects.
	 */
	final static String   SECURITY_CONTAINER_CLASS = "SAS:Security";

	/**
	 * The additional string appended to the CRL name to form the name of the
	 * CRL Configuration Object.
	 */
	final static String   CONFIGURATION_OBJECT_EXTRA = " - Configuration";

	/**
	 * The name of the container under which the CRL configuration objects are created.
	 */
	private static final String   s_crlContainerName = "CRL Container";

	/**
	 * The name of the server that hosts the CA, read from its Host Server attribute.
	 */
	private String        m_hostServerName = "";

	/**
	 * The DN of the CRL configuration object whose CRL is the default CRL of the CA.
	 * Empty means no default CRL.
	 */
	private String        m_defaultCrlConfigObjectDN = "";

	/**
	 * The AuthenticationBroker for the current user.
	 */
	private AuthenticationBroker m_broker = null;

	/**
	 * The current user's NDSNamespace.
	 */
	private NDSNamespace  m_ndsNamespace;

	/**
	 * The current user's ObjectEntry.
	 */
	private ObjectEntry   m_userOE;

	/**
	 * The current user's tree.
	 */
	private ObjectEntry   m_treeOE;

	/**
	 * The PKI API Toolbox Java interface as wrapped by {@link NPKIAPI_IM}.
	 */
	private NPKIAPI_IM	  m_nativeAPI = null;

	/**
	 * The configured OS of the host object is not known to this class.
	 */
	public static final int UNKNOWN_OS = 0;
	/**
	 * The configured OS of the host object is NetWare.
	 */
	public static final int NETWARE_OS = 1;
	/**
	 * The configured OS of the host object is NT.
	 */
	public static final int NT_OS      = 2;
	/**
	 * The configured OS of the host object is Unix.
	 */
	public static final int UNIX_OS    = 3;

	/**
	 * The eDirectory naming specifier for the version attribute of serverObject.
	 */
	private static final String VERSION              = "Version";
	/**
	 * The eDirectory object class of volume objects.
	 */
	private static final String VOLUME_OBJECT        = "Volume";
	/**
	 * The eDirectory naming specifier for the host resource name attribute of volumes.
	 */
	private static final String HOST_RESOURCE_NAME   = "Host Resource Name";
	/**
	 * The eDirectory naming specifier for the host server attribute of resources.
	 */
	private static final String HOST_SERVER          = "Host Server";
	/**
	 * The default "file base path" of the eDirectory web server running on NetWare, relative
	 * to the root of the SYS:\ volume on the host server.
	 */
	private static final String DEFAULT_NETWARE_PATH = "apache2\\htdocs\\";
	/**
	 * The default "file base path" of the HTTP server running on NT.
	 */
	private static final String DEFAULT_NT_PATH      = "C:\\Novell\\nds\\htdoc\\crl\\";
	/**
	 * The default "file base path" of the eDirectory web server running on Unix.
	 */
	private static final String DEFAULT_UNIX_PATH    = "/var/opt/novell/eDirectory/data/nds-http/crl/";

	/**
	 * The default suffix to append to a CRL file name.
	 */
	public static final String DEFAULT_CRL_SUFFIX    = ".crl";


	/**
	 * The default constructor for ViewCRLsPage.
	 */
	public ViewCRLsPage()
	{
		super();
		m_ndsNamespace = null;
		m_treeOE   = null;
		m_userOE   = null;
	}

	/**
	 * Initialize the ViewCRLsPage state variables and Java-to-C interfaces if that has not
	 * been done already.
	 * @param ctx The context object that exists during the transaction being processed.
	 *
	 * @return True if all the initialization succeeded and false otherwise.
	 */
	private boolean initializeIfNeeded(TaskContext ctx)
	{
		try
		{
			// The broker, tree entry, user entry and namespace are looked up once per page
			// instance and reused on later requests.
			if (null == m_broker || null == m_userOE)
			{
				m_broker = ctx.getAuthenticationBroker();
				m_treeOE = (ObjectEntry)m_broker.getAPIObject("NDSNamespace");
				if (null == m_treeOE)
					return false;
				m_ndsNamespace = (NDSNamespace)m_treeOE.getNamespace();
				m_userOE = m_ndsNamespace.getAuthenticatedIdentity(m_treeOE);
				if (null == m_userOE)
					return false;
			}

			// The native API is built apart from the directory lookups, so a failed NPKIAPI_IM
			// construction is tried again on the next request while the cached entries are kept.
			if (null != m_nativeAPI)
				return true;

			try
			{
				m_nativeAPI = new NPKIAPI_IM(ctx, m_userOE);
				return true;
			}
			catch (NPKI_Exception e)
			{
				Object[] subst = {null, null};
				subst[0] = e.toString();
				MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", subst, ctx);
			}
		}
		catch (SPIException e)
		{
			Object[] subst = {null, null};
			subst[0] = e.toString();
			MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", subst, ctx);
		}

		// Reached only after an error message has been posted to ctx.
		return false;
	}

	/**
	 * Performs the action named by the request parameter PKI.action (create a CRL
	 * or make a CRL the default one) and then rereads the page data.
	 *
	 * @param ctx The context object of the transaction being processed.
	 *
	 * @exception PageException Thrown when some problem prevents a recovery.
	 */
	public void cache(PropertyPageContext ctx) throws PageException
	{
		String              action;
		HttpServletRequest  req = ctx.getRequest();

		// get the action to perform off the current context
		action = req.getParameter("PKI.action");

		// initialize native API if required
		if (!initializeIfNeeded(ctx))
			return;

		// Without an action nothing is changed and nothing is reread here; show() reads the data
		// before rendering.
		if (null != action)
		{
			D.log("action: " + action);

			// check if this is a CreateCRL action
			if ( "CreateCRL".equals(action) )
			{
				// pathName is null, so the new CRL always gets the default folder for the host
				// server's OS; m_hostServerName is whatever the last readData() found.
				createNewCRLConfigObject( m_ndsNamespace, m_nativeAPI, getDirPropertyBook().getNSObject(), ctx, req.getParameter("PKI.crlName"), null, m_hostServerName );
			}
			 // check if this is a DeleteCRL action
			else if ( "DeleteCRL".equals(action) )
			{
				// nothing to do here
			}
			// check if this is a MakeActiveCRL action
			else if ( "MakeActiveCRL".equals(action) )
			{
				// PKI.crlName here names an existing CRL configuration object that
				// namespace.getObjectEntry() must resolve, not a new CRL name.
				addCRLConfigObjectDNToCA( m_ndsNamespace, getDirPropertyBook().getNSObject(), req.getParameter("PKI.crlName") );
			}

			// refresh the page data
			readData(ctx);
		}
	}

	/**
	 * The eMFrame Page framework calls a page's show() method when the page is going
	 * to be rendered.  This reads the data the page displays into the request.
	 *
	 * @param ctx The context object of the transaction being processed.
	 *
	 * @exception PageException Thrown when some problem prevents a recovery.
	 */
	public void show(PropertyPageContext ctx) throws PageException
	{
		if (!initializeIfNeeded(ctx))
			return;

		//update the default CRL
		readData(ctx);
	}

	/**
	 * This method is called to determine whether or not eMFrame should consider showing
	 * this Page.
	 *
	 * The page shows only if the CA server version is high enough and
	 * MiscUtil.shouldPageShow agrees.
	 *
	 * @param namespace The NSObject that is being viewed by the current user.
	 * @param ctx The context object of the current request.
	 * @return True if this page should show.
	 */
	public boolean shouldShow(NSObject namespace, TaskContext ctx)
	{
		try
		{
			// get the version number
			Integer version = MiscUtil.getCAServerVersion(ctx, namespace.getObjectEntry());

			// Servers reporting a version below this threshold never show the page, whatever
			// MiscUtil.shouldPageShow would say.
			if (version.intValue() < 196864)
				return false;
		}
		catch (NPKI_Exception ignored)
		{
			// fail quietly
			return false;
		}

		return MiscUtil.shouldPageShow(namespace, ctx);
	}

	/**
	 * Look at attributes of nso to identify the CRLConfigurationDN of the default CRL.
	 *
	 * @param nso The directory object that is ObjectID-tagged to this plugin
	 * @return The CRLConfigurationDN of the default CRL.  Empty means no default CRL exists.
	 */
	public static String readDefaultCRL(NSObject nso)
	{
		PathFacade        defObjectPathFacade;
		String            defaultCRLPath = "";
		Enumeration       keys = null;
		NDSObjectAttribute crlTitleDNAttribute =
			(NDSObjectAttribute) nso.getAttribute("ndspkiCRLConfigurationDNList");

		if (null != crlTitleDNAttribute)
		{
			keys = crlTitleDNAttribute.getValueComponents();
			// Every value is visited and the last one wins; without the attribute or without
			// values the result is the empty string.
			while (keys.hasMoreElements())
			{
				defObjectPathFacade = (PathFacade)((ValueList)keys.nextElement()).createFacade();
				// the volume part of the path holds the DN
				defaultCRLPath = defObjectPathFacade.getVolume();
			}
		}

		return defaultCRLPath;
	}

	/**
	 * Read some helpful information from the tree into attributes in the current
	 * request.
	 *
	 * @param ctx The context object.
	 */
	protected void readData(TaskContext ctx)
	{
		HttpServletRequest   req = ctx.getRequest();
		NDSObjectAttribute    hostServer;
		NDSObjectAttribute    ndspkiCRLConfigurationDNListAttr;
		Enumeration           keys;
		NSObject              nso = getDirPropertyBook().getNSObject();

		// read the certificateAuthority object class's host server attribute
		hostServer =
			(NDSObjectAttribute)nso.getAttribute(HOST_SERVER);
		ndspkiCRLConfigurationDNListAttr =
			(NDSObjectAttribute)nso.getAttribute("ndspkiCRLConfigurationDNList");

		// Only the first Host Server value is used; without the attribute m_hostServerName keeps
		// its previous value.
		if (null != hostServer)
		{
			keys = hostServer.getValueComponents();
			if (keys.hasMoreElements())
				m_hostServerName = keys.nextElement().toString();
		}

		// read the ndspkiCRLConfigurationDNList attribute for the default CRL;
		// the last value wins
		m_defaultCrlConfigObjectDN = "";
		if (null != ndspkiCRLConfigurationDNListAttr)
		{
			PathFacade defObjectPathFacade;
			keys = ndspkiCRLConfigurationDNListAttr.getValueComponents();

			while (keys.hasMoreElements())
			{
				defObjectPathFacade = (PathFacade)((ValueList)keys.nextElement()).createFacade();
				// the volume part of the path holds the DN
				m_defaultCrlConfigObjectDN = defObjectPathFacade.getVolume();
			}
		}

		// Always set, so the page receives an empty string when no default CRL exists.
		req.setAttribute("PKI.DefaultCRL", m_defaultCrlConfigObjectDN);

		// find the CRL configuration objects that belong to this CA
		try
		{

			AdminNamespace adminNamespace;
			AuthenticationBroker broker = ctx.getAuthenticationBroker();
			// This protocol object is both the search root and the source of the namespace used to
			// name the CA in the filter.
			ObjectEntry cdpContainerOE = (ObjectEntry) broker.getProtocolObject("AdminNamespace");

			adminNamespace = cdpContainerOE.getAdminNamespace();
		
			FilterResultModifier.FilterItemGroup isCDPClassFIG = new FilterResultModifier.FilterItemGroup();
			FilterResultModifier.FilterItemGroup isMyCADNFIG   = new FilterResultModifier.FilterItemGroup();
	
			// match the CRL configuration class and this CA's DN
			isCDPClassFIG.addFilterItem("Object Class", "=", "ndspkiCRLConfiguration",  null);
			// ndspkiCADN is compared with the CA's unrooted name.
			isMyCADNFIG.addFilterItem("ndspkiCADN", "=", adminNamespace.getUnrootedName(nso.getObjectEntry()),  null);
	
			// put the filter together
			FilterResultModifier.Filter filter = new FilterResultModifier.Filter();
			// Both groups must match; the last pair gets a null operator because nothing follows
			// it.
			filter.addFilterItemGroupPair(isCDPClassFIG, FilterResultModifier.AND);
			filter.addFilterItemGroupPair(isMyCADNFIG,    null);

			FilterResultModifier filterResultModifier = new FilterResultModifier("", filter, true);

			ObjectEntryEnumeration cdpChildren = adminNamespace.getChildren(cdpContainerOE, filterResultModifier);

			// Starts empty, so a CA without CRL configurations yields an empty list.
			List crls = new ArrayList(0);
			while (cdpChildren.hasMoreElements())
			{
				ObjectEntry oe = (ObjectEntry)cdpChildren.next();
				crls.add(oe);
			}

			req.setAttribute("crls", crls);
			req.setAttribute("namespace", adminNamespace);
			// Gives " - Configuration.CRL Container", the suffix createNewCRLConfigObject adds to
			// a CRL name followed by the container name.
			req.setAttribute("crlAppendedText", CONFIGURATION_OBJECT_EXTRA + "." + s_crlContainerName);
		}
		catch (SPIException e)
		{
			// Search errors are only logged; the request then lacks the crls, namespace and
			// crlAppendedText attributes.
			D.log(e);
		}
		catch (Exception e)
		{
			D.log(e);
		}


		// read the version of the CA
		try
		{
			Integer version = MiscUtil.getCAServerVersion(m_nativeAPI);
			req.setAttribute("PKI.Version", version.toString() );
		}
		catch (NPKI_Exception ignored)
		{
			// "0" marks a version that could not be read.
			req.setAttribute("PKI.Version", new String("0"));
		}
	}

	/**
	 * Each CRL configuration object needs to be hosted inside a CRL container.
	 * This subroutine makes sure that the CA has an ndspkiCRLContainerDN
	 * attribute, creating or looking up the container if it has none.
	 *
	 * @param context The context for the current request.
	 * @param namespace The current user's NDSNamespace reference.
	 * @param hostNSO The CA object.
	 *
	 * @return The "ndspkiCRLContainerDN" attribute of the input hostNSO object.
	 *
	 * @throws PageException This unrecoverable exception is thrown when
	 * something goes wrong.
	 */
	private static NDSObjectAttribute checkCRLContainer(TaskContext context, NDSNamespace namespace, NSObject hostNSO) throws PageException
	{
		NDSObjectAttribute crlContainerDNAttr =
			(NDSObjectAttribute)hostNSO.getAttribute("ndspkiCRLContainerDN");

		// check to see if we already have a crl container DN attribute value
		if (null == crlContainerDNAttr)
		{

			// Links an existing "CRL Container" under the CA's parent or creates one; the
			// attribute is reread because that call stores the new value on hostNSO.
			createNewCRLContainer(context, namespace, hostNSO);

			// reread the value
			crlContainerDNAttr = (NDSObjectAttribute)hostNSO.getAttribute("ndspkiCRLContainerDN");
		}

		// May still be null when no container could be linked.
		return crlContainerDNAttr;
	}

	/**
	 * Determine the name of the object that hosts the CRL file.  For a NetWare
	 * server this is its SYS volume, otherwise the server name itself.
	 *
	 * @param namespace The current user's NDSNamespace reference.
	 * @param hostServerName The server DN.
	 * @return shortHostServerName The unrooted SYS volume name on NetWare, otherwise
	 * hostServerName unchanged.
	 *
	 * @throws PageException The server object could not be read.
	 */
	private static String determineServerDN(NDSNamespace namespace, String hostServerName) throws PageException
	{
		int     configuredOSType = getHostServerOS(namespace, hostServerName);
		String  shortHostServerName = hostServerName;
		// If the server is NW, the hosting server name is really the name of
		// the SYS:\ volume object of the name specified.
		if (NETWARE_OS == configuredOSType)
		{
			ObjectEntry sysVolumeOE;
			try
			{
				sysVolumeOE = namespace.getObjectEntry(hostServerName);
			}
			catch (SPIException e)
			{
				throw new PageException(e);
			}
			// findVolumeOE searches the server's container for a Volume whose Host Server names
			// this server and whose Host Resource Name is SYS.
			ObjectEntry volumeOE = findVolumeOE( namespace, sysVolumeOE );
			if (null == volumeOE)
				throw new PageException("Error", "SYS volume not found for server: " + hostServerName);
			shortHostServerName = namespace.getUnrootedName(volumeOE);
		}

		return shortHostServerName;
	}

	/**
	 * Choose the default CRL folder for the host server's OS. UNKNOWN_OS falls through to the Unix
	 * path, so a server whose Version cannot be read gets DEFAULT_UNIX_PATH.
	 */
	public static String determineDefaultCRLPath(NDSNamespace namespace, String hostServerName)
	{
		int     configuredOSType = getHostServerOS(namespace, hostServerName);
		String  result;
		if ( NETWARE_OS == configuredOSType)
			result = DEFAULT_NETWARE_PATH;
		else if (NT_OS == configuredOSType)
			result = DEFAULT_NT_PATH;
		else
			result = DEFAULT_UNIX_PATH;

		return result;
	}

	/**
	 * This method creates a new CRL configuration object and distribution point
	 * named after objectName in the CRL container of the CA identified by hostNSO,
	 * and issues its first CRL.
	 *
	 * @param namespace The current user's NDSNamespace reference.
	 * @param nativeAPI References the current user's logged-in connection to the Java-to-C
	 *        PKI interface.
	 * @param hostNSO The CA object.
	 * @param context The context for the current request.
	 * @param objectName The name of the new CRL.
	 * @param pathName The path of the CRL file.  May be null which means the default path
	 *        for the configured OS of the host server is used.
	 * @param hostServerName The name of the server hosting the CA.
	 * @return String The distinguished name of the ndspkiCRLConfiguration object created by
	 *         this code.
	 *
	 * @throws PageException This unrecoverable exception is thrown when
	 * something goes wrong.
	 */
	public static String createNewCRLConfigObject(NDSNamespace namespace, NPKIAPI nativeAPI,
		NSObject hostNSO, TaskContext context, String objectName, String pathName, String hostServerName)
		throws PageException
	{
		// the CRL name becomes the file name within the CRL folder
		if (!isPlainFileName(objectName))
			throw new PageException("Error", "Invalid CRL name: " + objectName);

		// Must come before the configuration object is created, since that needs the container's
		// DN.
		NDSObjectAttribute crlContainerDNAttr = checkCRLContainer(context, namespace, hostNSO);

		// now that the CRL container exists, we can add a CRL config object to it
		String crlConfigObjectDN = "";

		try
		{
			String           containerDN = "";

			if ( null != crlContainerDNAttr )
			{
				Enumeration keys = crlContainerDNAttr.getValueComponents();
				// Only the first value is used; with no value containerDN stays empty.
				if ( keys.hasMoreElements() )
				{
					containerDN = keys.nextElement().toString();
				}
			}

			// create the CRL object in the proper container
			String crlConfigName = objectName + " - " + "Configuration";
			// For objectName "Main" this creates "Main - Configuration" in containerDN, and the DN
			// used below is "Main - Configuration." followed by containerDN.
			nativeAPI.createCRLConfiguration(0, crlConfigName, containerDN, hostServerName);

			// crlConfigObjectDN should be the name of the new CDP configuration object
			crlConfigObjectDN = crlConfigName + '.' + containerDN;


			// Now, we must create a Distribution Point Object for the CA to be usable
			nativeAPI.createCRLDistributionPoint(0, objectName, crlConfigObjectDN, crlConfigObjectDN);

			String  crlPath;
			// The file name is appended directly, so a given pathName must end with a separator,
			// e.g. "/srv/crl/" + "Main" + ".crl".
			if ( MiscUtil.hasString(pathName) )
			{
				crlPath = pathName + objectName + DEFAULT_CRL_SUFFIX;
			}
			else
			{
				// For example "Main" on an NT host gives C:\Novell\nds\htdoc\crl\Main.crl.
				crlPath = determineDefaultCRLPath(namespace, hostServerName) +
					objectName + DEFAULT_CRL_SUFFIX;
			}
			// Let's set the file name
			nativeAPI.setCRLFileName(crlConfigObjectDN, 1, determineServerDN(namespace, hostServerName), crlPath );

			// The next issue time is 14 days from now at 03:00:00 local time, passed as whole
			// seconds since the epoch; getTime() gives milliseconds, hence the division by 1000.
			GregorianCalendar nextIssueDateNext2Weeks = new GregorianCalendar();

			// 2 weeks from today
			nextIssueDateNext2Weeks.add(GregorianCalendar.DATE, 14);

			// HOUR_OF_DAY rather than HOUR, so 3 means 03:00 whatever the current AM/PM.
			nextIssueDateNext2Weeks.set(GregorianCalendar.HOUR_OF_DAY, 3);
			nextIssueDateNext2Weeks.set(GregorianCalendar.MINUTE, 0);
			nextIssueDateNext2Weeks.set(GregorianCalendar.SECOND, 0);

			// set the time of the CDP
			nativeAPI.setNextIssueTime(crlConfigObjectDN, new Long(nextIssueDateNext2Weeks.getTime().getTime() / 1000).intValue());

			// set the update interval
			nativeAPI.setTimeInterval(crlConfigObjectDN, 4, 2);

			// find the organizational CA
			String organizationalCADN = nativeAPI.findOrganizationalCA();

			// set the Certification Authority DN attribute of the CRL Configuration object.
			nativeAPI.setCertificateAuthorityDN(crlConfigObjectDN, organizationalCADN);

			// add the CRL configuration object reference to the Distribution Point lists of the CA.
			nativeAPI.setDistributionPointDNList( organizationalCADN, 1, 0, crlConfigObjectDN, null);

			// Called a second time with selector 2 so the same configuration DN goes into both
			// lists.
			nativeAPI.setDistributionPointDNList( organizationalCADN, 2, 0, crlConfigObjectDN, null);

			// The DN is rebuilt in typed form for issueCRL, and this typed form is what the method
			// returns on success.
			crlConfigObjectDN = "CN=" + crlConfigName + ".CN=CRL Container.CN=Security";
			nativeAPI.issueCRL(crlConfigObjectDN, 0);
		}
		catch ( NPKI_Exception e )
		{
			// create a descriptive language-dependent error string
			// and post it out on the client before returning
			MiscUtil.setPKIError( context, e );
			if ( -606 == e.getErrCode() )
			{
			}
		}

		// After an NPKI error the message is already posted to context, and the DN built so far is
		// returned: empty if the configuration object was never created.
		return crlConfigObjectDN;
	}


	/**
	 * Check that name can be used as a single file name inside a folder.
	 *
	 * @param name The name to check.
	 * @return True if name contains no path separator.
	 */
	private static boolean isPlainFileName(String name)
	{
		// Both '/' and '\\' are refused because the name is joined onto Unix, NT and NetWare
		// folder paths.
		return null == name || (name.indexOf('/') < 0 && name.indexOf('\\') < 0);
	}

	/**
	 * Make the CRL configuration object whose DN is crlName the default CRL of the CA
	 * by setting it as the value of the ndspkiCRLConfigurationDNList attribute of the
	 * NSObject expected to represent a CA object.
	 *
	 * This is the method that performs "MakeActiveCRL".
	 *
	 * @param namespace The current user's named-object repository.
	 * @param serverNSO The CA object to be changed.
	 * @param crlName The name of the CRL configuration object to add.
	 */
	public static void addCRLConfigObjectDNToCA( NDSNamespace namespace, NSObject serverNSO,
			String crlName ) throws PageException
	{
		try
		{
			// The stored value is the unrooted name of this entry, not crlName as passed in.
			ObjectEntry       crlOE = namespace.getObjectEntry( crlName );
			NDSObjectAttribute ndspkiCRLConfigurationDNListAttr;
			boolean             addAttr = false;

			ndspkiCRLConfigurationDNListAttr =
				(NDSObjectAttribute)serverNSO.getAttribute( "ndspkiCRLConfigurationDNList" );
			// A missing attribute is built from the schema definition and added to serverNSO only
			// after its value is set.
			if ( ndspkiCRLConfigurationDNListAttr == null )
			{
				// ummm, we have to create one!
				NDSAttributeDefinition attrDef = (NDSAttributeDefinition)namespace.getAttributeDefinition(serverNSO.getObjectEntry(), "ndspkiCRLConfigurationDNList");
				ndspkiCRLConfigurationDNListAttr = new NDSObjectAttribute( attrDef );
				addAttr = true;
			}
			else
			{
				// replace any existing value
				ndspkiCRLConfigurationDNListAttr.removeAllComponents();
			}

			// The path value holds a number, the unrooted name of the CRL
			// configuration object and an empty path.
			Vector pathElements = new Vector(3);

			// readDefaultCRL and readData take the DN back out of this path value through
			// getVolume().
			pathElements.addElement(new Long( 0 ) );
			pathElements.addElement(namespace.getUnrootedName( crlOE ));
			pathElements.addElement("");

			ndspkiCRLConfigurationDNListAttr.addComponent( NDSSyntax.SYN_PATH.createValueComponent(pathElements) );

			if ( addAttr )
				serverNSO.addAttribute( ndspkiCRLConfigurationDNListAttr );

			namespace.update( serverNSO );
		}

		catch ( NamespaceException e )
		{
			// Every checked failure is rethrown as PageException so callers handle a single type.
			throw new PageException( e );
		}
		catch ( ComponentCreationException e )
		{
			throw new PageException( e );
		}
		catch ( SPIException e )
		{
			throw new PageException( e );
		}
		catch ( SnapinVetoException e )
		{
			throw new PageException( e );
		}
	}

	/**
	 * This maethod examines the NetWare "Version" attribute of the
	 * Server object hostServerDN of the current user's tree
	 * namespace to determine which OS the server runs.
	 *
	 * @param namespace The current user's NDSNamespace reference.
	 * @param hostServerDN The server object we are interested in the type
	 * of OS being run by.
	 * @return int NETWARE_OS, NT_OS, UNIX_OS or UNKNOWN_OS depending on the results
	 * of the analysis of the "Version" attribute of the Server object.
	 */
	public static int getHostServerOS( NDSNamespace namespace, String hostServerDN )
	{
		NSObject hostServerNSO = null;

		try
		{
			// A lookup failure, a missing entry, a missing Version attribute or no value at all
			// yields UNKNOWN_OS rather than an exception.
			ObjectEntry hostServerOE = namespace.getObjectEntry(hostServerDN);
			if (null != hostServerOE)
				hostServerNSO = namespace.getDetails(hostServerOE);
		}

		catch (SPIException e)
		{
			// simply return as an unknown if we can't get the info
			return UNKNOWN_OS;
		}

		// did we actually get some info?
		if (null == hostServerNSO )
			return UNKNOWN_OS;

		NDSObjectAttribute  versionAttr = (NDSObjectAttribute)hostServerNSO.getAttribute(VERSION);
		Enumeration         valComps;

		// did we actually get a version attribute?
		if ( null == versionAttr )
			return UNKNOWN_OS;

		// if we got a valid attribute back, but we have no values, then
		// it is unknowable.
		valComps = versionAttr.getValueComponents();
		if ( null != valComps && valComps.hasMoreElements() )
		{
			// Only the first Version value is examined.
			String              version = valComps.nextElement().toString();
			String				os_name_find;
			// The spaces around NT keep a word that merely contains "NT" from counting as NT.
			String				os_nds_find = "NDS/NT";
			String				os_nt_find  = " NT ";
			// see if the OS is NT or NW
			os_name_find = "NetWare";
			// NetWare is tested first, so a string containing both "NetWare" and an NT marker
			// counts as NetWare.
			if ( -1 != version.indexOf(os_name_find) )
			{
				return NETWARE_OS;
			}
			else
			{
				// anything that is not NT is treated as Unix
				if( -1 == version.indexOf(os_nds_find) &&
					-1 == version.indexOf(os_nt_find) )
				{
					return UNIX_OS;
				}
				else
				{
					return NT_OS;
				}
			}
		}
		else
			return UNKNOWN_OS;
	}


	/**
	 * Get the name of hostServerDN without spendy English-typed leading naming attributes.
	 *
	 * @param hostServerDN The name we wish to strip of its baggage.
	 * @return newHostServerDN The alleged object-relative name in untyped left-to-right order.
	 */
	private static String getTypelessName(String hostServerDN)
	{
		// Walks the typed name from its rightmost '=' leftwards, e.g. "CN=srv.O=org": "org" is
		// taken first, then "srv.", giving "srv.org". A name without '=' is returned unchanged.
		int                 ndx;
		String              newHostServerDN = "";
		String              tempHostServerDN = hostServerDN;

		// does this string contain an object naming abbreviation?
		if (  0 <= hostServerDN.indexOf('=') )
		{
			// find the rightmost "=" sign
			while ( 0 <= (ndx = hostServerDN.lastIndexOf('=')) )
			{
				// everything before the "=" sign
				String tempAttributeName = hostServerDN.substring(0, ndx);
				// The value keeps the dot left on hostServerDN by the previous step, which becomes
				// the separator in the rebuilt name.
				String tempAttributeValue = hostServerDN.substring(ndx+1);

				// prepend the value to the name being built
				newHostServerDN = tempAttributeValue + newHostServerDN;

				// find the last "." to move us past the current naming attribute
				int commaIndex = tempAttributeName.lastIndexOf('.');
				if ( commaIndex >= 0 )
					hostServerDN = tempAttributeName.substring(0, commaIndex+1); // need to include the dot
				else
					hostServerDN = "";
			}

			D.log( "AuthenticationBroker converting typed name \"" + tempHostServerDN +
				"\" to \"" + newHostServerDN + "\"");
		}
		else
		{
			// already typeless
			newHostServerDN = hostServerDN;
		}

		return newHostServerDN;
	}

	/**
	 * Attempts to find the name of the NetWare server's SYS volume using
	 * the "Host Server" and "Host Resource Name" attributes of the
	 * Volume object.
	 * <br><br>
	 * This algorithm examines the objects in the container of serverOE
	 * and looks for the "SYS:\" volume object of that server.
	 * If it exists, then it is chosen as the hosting volume, otherwise,
	 * this routine returns null.
	 *
	 * @param namespace The current tree namespace.
	 * @param serverOE A reference to the server the volume will be found on.
	 * @return The server's SYS volume object.  Null means the Volume object
	 * could not be found.
	 */
	public static ObjectEntry findVolumeOE(NDSNamespace namespace, ObjectEntry serverOE)
	{
		// get the container of the server object
		ObjectEntry         serverParentParentOE = serverOE.getParent();
		ObjectEntryEnumeration serverParentParentEnum = null;
		// Compared in typeless form below, so typed and untyped spellings of the same server still
		// match.
		String              hostServerDN = namespace.getUnrootedName(serverOE);

		try
		{
			// If listing fails the enumeration stays null, the loop is skipped and null is
			// returned.
			serverParentParentEnum = namespace.getChildren(serverParentParentOE);
		}
		catch (SPIException ignored){}

		ObjectEntry         volumeOE = null;
		boolean             foundSysVolume = false;

		while ( ( null != serverParentParentEnum ) &&
				serverParentParentEnum.hasMoreElements() )
		{
			NSObject            volumeNSO;
			String              hostResourceName = "";
			String              hostServer = "";

			// volumeOE doubles as the result; it is returned only when the loop ended through the
			// SYS break.
			volumeOE = (ObjectEntry)serverParentParentEnum.next();

			// is this a volume object?
			if ( !(volumeOE.getObjectType().getName().equals(VOLUME_OBJECT) ) )
			{
				continue;
			}

			volumeNSO = null;
			try
			{
				volumeNSO = namespace.getDetails(volumeOE);
			}
			catch (SPIException ignored){}
			if ( null == volumeNSO )
				continue;

			NDSObjectAttribute  hostServerAttr = (NDSObjectAttribute)volumeNSO.getAttribute(HOST_SERVER);

			if ( null == hostServerAttr )
				continue;

			// does the Host Server attribute equal the one in this request?
			Enumeration valComps = hostServerAttr.getValueComponents();
			if ( valComps.hasMoreElements() )
				hostServer = valComps.nextElement().toString();

			if (! getTypelessName(hostServer).equals(getTypelessName(hostServerDN)) )
				continue;

			NDSObjectAttribute hostResourceNameAttr = (NDSObjectAttribute)volumeNSO.getAttribute(HOST_RESOURCE_NAME);
			if ( null == hostResourceNameAttr )
				continue;
			valComps = hostResourceNameAttr.getValueComponents();

			if ( valComps.hasMoreElements() )
				hostResourceName = valComps.nextElement().toString();

			// Only the first Host Resource Name value counts, and it must equal "SYS" exactly,
			// case included.
			if ( ( ! "".equals(hostResourceName) ) && "SYS".equals(hostResourceName) )
			{
				// found the SYS:\ volume
				foundSysVolume = true;
				break;
			}
		}

		if (foundSysVolume)
			return volumeOE;
		else
			return null;
	}



	/**
	 * Let the current user issue the CRL indicted by crlConfigDN.
	 *
	 * @param ctx The context object of the current request.
	 * @param crlConfigDN The distinguished name of the CRL configuration object whose CRL we
	 *        wish to issue.
	 * @return The boolean true value is returned if the CRL was issued, and false is returned
	 *         otherwise.
	 */
	public boolean issueCRLNow(TaskContext ctx, String crlConfigDN) throws PageException
	{
		try
		{
			// Uses the instance's native API, so initializeIfNeeded must have succeeded first.
			m_nativeAPI.issueCRL(crlConfigDN, 0);
			return true;
		}
		catch (NPKI_Exception e)
		{
			MiscUtil.setPKIError(ctx, e);
		}
		catch (UnsatisfiedLinkError e)
		{
			// A native method that cannot be linked is not recoverable here and becomes a
			// PageException, while PKI errors are posted and give false.
			throw new PageException("Error", e.toString());
		}
		return false;
	}


	/**
	 * Create a new ndspkiContainer object named "CRL Container" under the same
	 * context as hostNSO and set its DN as the ndspkiCRLContainerDN attribute of hostNSO.
	 *
	 * If such a container already exists, it is simply set as the
	 * ndspkiCRLContainerDN attribute of hostNSO.
	 *
	 * @param context The context in which the request is being performed.
	 * @param namespace The NDSNamespace of the context in which the request is being done.
	 * @param hostNSO The CA object.
	 *
	 * @throws PageException The wrapper for the various exceptions that can happen.  Really
	 *         used on occasions when there is an unexpected or unrecoverable error.
	 */
	private static void createNewCRLContainer( TaskContext context,
		NDSNamespace namespace, NSObject hostNSO ) throws PageException
	{
		ObjectEntry       caOE = hostNSO.getObjectEntry();
		ObjectEntry       caParentOE = caOE.getParent();
		// The container lives in the CA's parent, so CAs in one container share the same "CRL
		// Container".
		NDSNamespace      crlContainerNC = (NDSNamespace)caParentOE.getObjectType().getNamespace();

		try
		{
			// reuse an existing CRL container if there is one
			boolean exists = crlContainerNC.doesExist(caParentOE, s_crlContainerName );

			ObjectEntryEnumeration subordinateOEs = null;
			// When the name exists, only an ndspkiContainer with exactly that name is linked; in
			// either case nothing new is created.
			if ( exists )
			{
				try
				{
					subordinateOEs = crlContainerNC.getChildren(caParentOE);
				}
				catch (SPIException ignored){}
				while ( (null != subordinateOEs) && subordinateOEs.hasMoreElements() )
				{
					ObjectEntry aContainerOE = (ObjectEntry)subordinateOEs.next();

					if ( aContainerOE.getObjectType().getName().equals("ndspkiContainer")
							&& (s_crlContainerName.equals(aContainerOE.getName()) ) )
					{
						addContainer( namespace, hostNSO, aContainerOE );
						return;
					}
				}

				return;
			}

			// Created as CN="CRL Container" in the CA's parent; the CA is linked to it only when
			// create() reports success.
			SimpleObjectCreator creator = new SimpleObjectCreator(hostNSO.getObjectEntry().getParent());

			if ( true == creator.create( context, "ndspkiContainer", "CN", null,
					s_crlContainerName, false, 64, true) )
			{
				addContainer( namespace, hostNSO, creator.getNewOE() );
			}
		}
		catch (NamespaceException e)
		{
			throw new PageException(e);
		}
		catch (SnapinVetoException e)
		{
			throw new PageException(e);
		}
		catch (SPIException e)
		{
			throw new PageException(e);
		}
		catch (ComponentCreationException e)
		{
			throw new PageException(e);
		}
	}

	/**
	 * Update the hostNSO's ndspkiCRLContainerDN attribute with
	 * the DN of the container ObjectEntry newContainerOE.
	 *
	 * @param namespace The namespace of the directory for the current user making the request.
	 * @param hostNSO The CA object.
	 * @param newContainerOE The container object entry to be set on the CA.
	 */
	private static void addContainer( NDSNamespace namespace, NSObject hostNSO,
				ObjectEntry newContainerOE )
				throws NamespaceException, SnapinVetoException, SPIException, ComponentCreationException
	{
		// put the DN path of the new container into the correct attribute of the
		// host NSO.
		setDNAttributeOnCA(namespace, hostNSO, namespace.getUnrootedName(newContainerOE) );
	}

	/**
	 * Change the value of the ndspkiCRLContainerDN attribute
	 * and update the hostNSO object in the directory.
	 *
	 * @param namespace The NDSNamespace of the caller.
	 * @param hostNSO The host object whose attribute is to be changed.
	 * @param containerPathName The DN of the CRL container.
	 */
	private static void setDNAttributeOnCA(NDSNamespace namespace, NSObject hostNSO,
		String containerPathName ) throws NamespaceException, SnapinVetoException,
		SPIException, ComponentCreationException
	{
		try
		{
			NDSObjectAttribute  newContainerDNAttribute;
			NDSAttributeDefinition attrDef = (NDSAttributeDefinition)namespace.getAttributeDefinition(hostNSO.getObjectEntry(), "ndspkiCRLContainerDN");
			// A fresh attribute holding exactly one distinguished-name value is added to hostNSO
			// and written with update().
			newContainerDNAttribute =
				new NDSObjectAttribute( attrDef );
			ValueComponent newValueComponent = NDSSyntax.SYN_DIST_NAME.createValueComponent( containerPathName );
			newContainerDNAttribute.removeAllComponents();
			newContainerDNAttribute.addComponent(newValueComponent);
			hostNSO.addAttribute( newContainerDNAttribute );
			namespace.update( hostNSO );
		}
		catch (NamespaceException e)
		{
			throw e;
		}
		catch (SnapinVetoException e)
		{
			throw e;
		}
		catch (SPIException e)
		{
			throw e;
		}
		catch (ComponentCreationException e)
		{
			throw e;
		}
	}




}

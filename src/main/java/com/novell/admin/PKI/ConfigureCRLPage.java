/*
 * Shows and saves the CRL settings of the directory object this property page is opened on, going
 * through an NPKIAPI_IM wrapper. show sets up the object's names and the wrapper once, reads data
 * when needed, and puts it on the request as attributes. cache handles form postbacks named by
 * hiddenActionField: it stages distribution point edits in memory, refreshes status, or issues a
 * CRL at once. commit writes the issue time, interval, distribution points and file name, then
 * reads everything back. The three distribution point lists are shared by setHTTData and
 * storeHTTData, and show must run first because the other calls use the names and wrapper it sets.
 */
package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.emframe.dev.AuthBrokerWrappedRuntimeException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKI_Exception;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public final class ConfigureCRLPage extends DirPropertyBookPage
{
	/**
	 * OS codes returned by getHostServerOS; UNKNOWN_OS is also what it returns when the Version
	 * attribute cannot be read.
	 */
	private static final int UNKNOWN_OS = 0;
	private static final int NETWARE_OS = 1;
	private static final int NT_OS = 2;
	private static final int UNIX_OS = 3;
	private static final String VERSION = "Version";
    private static final String VOLUME_OBJECT = "Volume";
    private static final String HOST_RESOURCE_NAME = "Host Resource Name";
    private static final String HOST_SERVER = "Host Server";
	
	/**
	 * Becomes true only when readData finishes; cache clears it when PKI.Data.Refresh is "true",
	 * so the next show reads again.
	 */
	private boolean m_haveData = false;
	/**
	 * Guards the one-time setup in show of m_objectDN, m_fullyTypedName and m_npkiapi.
	 */
	private boolean m_initialized = false;
	private NPKIAPI_IM m_npkiapi = null;
	private String m_objectDN = "";
	private String m_fullyTypedName = "";
	/**
	 * Times are held in seconds; setHTTData multiplies them by 1000 to give milliseconds to the
	 * page.
	 */
	private Integer m_lastSuccess = new Integer(0);
	private Integer m_lastAttempt = new Integer(0);
	private Integer m_status = new Integer(0);
	private Integer m_nextIssue = new Integer(0);
	private String m_repeatEvery = "";
	private String m_repeatUnit = "";
	private String m_fileName = "";
	/**
	 * Distribution points added on the page but not yet stored; new ones go in at index 0, so the
	 * newest is listed first.
	 */
	private Vector<String> m_addDistPtList = new Vector<String>();
	/**
	 * Stored distribution points marked for removal; setHTTData hides them and storeHTTData skips
	 * them.
	 */
	private Vector<String> m_delDistPtList = new Vector<String>();
	/**
	 * Distribution points as read from the directory; stays null until readData or a refresh
	 * action fills it.
	 */
	private Vector<String> m_edirDistPtList = null;
	private String m_orgCADN = "";
	
	public ConfigureCRLPage() 
	{
	}

    /**
     * Only NPKI_Exception becomes a localized PageException here; parse errors from the form pass
     * through storeHTTData unchanged.
     */
    public void commit(PropertyPageContext c) throws PageException
    {
		try
		{
			storeHTTData(c);
		}
		catch(NPKI_Exception ex)
		{
			Object[] errs = { ex.toString(), null };
			String title = StringUtil.getString("ERR_HEADER_CERTIFICATE_PAGE", c);
			String msg = StringUtil.getFormattedString("ERR_GENERIC_DETAILS", errs, c);
			
			MiscUtil.setPKIError(c, ex);
			
			throw new PageException(title, msg);
		}
    }

    public void cache(PropertyPageContext c) throws PageException 
    {
    	String error = null;
		
		D.log("cache called");
		HttpServletRequest request = c.getRequest();
		
		String hiddenAction = request.getParameter("hiddenActionField");
		
		try
		{
			if(MiscUtil.hasString(hiddenAction) && ("createDistPt".equalsIgnoreCase(hiddenAction) ||
					"editDistPt".equalsIgnoreCase(hiddenAction)))
			{
				String ntParm = request.getParameter("PKI.CRL.DistPt.Type");
				String address = request.getParameter("PKI.CRL.DistPt.Address");
				String port = request.getParameter("PKI.CRL.DistPt.Port");
				String httpPath = request.getParameter("PKI.CRL.DistPt.HTTPPath");
				String dist = "";
				
				boolean isLDAP = false;
				String defPort = "80";
				
				// A type value of "true" in any case picks LDAP and makes 389 the port to leave
				// out.
				if(0 == ntParm.compareToIgnoreCase("true"))
				{
					isLDAP = true;
					defPort = "389";
				}
				
				if(isLDAP)
					dist += "ldap";
				else
					dist += "http";
				
				dist += "://";
				
				dist += address;
				if(0 != port.compareToIgnoreCase(defPort))
					dist += ":" + port;
				
				// For LDAP the DN built below is appended right after the path text, with no
				// separator of its own.
				if(null != httpPath)
				{
					dist += "/";
					
					dist += httpPath;
				}
				
				if(isLDAP)
				{
					// Needs a "-" after the first character of the name, or substring throws and
					// the action ends as a page error. E.g. "CN=CRL - 1.O=Org" gives format
					// "CN=CRL", and the loop then changes the dot at index 10 into a comma.
					String format = m_fullyTypedName.substring(0, (m_fullyTypedName.indexOf("-")-1));
					char[] buf = m_fullyTypedName.toCharArray();
					boolean done = false;
					int start = 0;
					int index = 0;
					
					// turn the dot before each "=" into a comma
					while(!done)
					{
						index = m_fullyTypedName.indexOf('=', start);
						if(-1 != index)
						{
							// Scans back only as far as the previous "=", so only the nearest dot
							// before each "=" is changed; e.g. the line above ends with
							// "CN=CRL,CN=CRL - 1,O=Org".
							for(int i = index; i >= start; i--)
							{
								if(buf[i] == '.')
								{
									buf[i] = ',';
									break;
								}
							}
							start = index + 1;
						}
						else
							done = true;
					}
					
					dist += format + "," + String.valueOf(buf);
				}
				
				// For an edit, the old value is dropped from the pending adds if it was never
				// stored; otherwise it is marked for deletion.
				if("editDistPt".equalsIgnoreCase(hiddenAction))
				{
					String oldDistPt = request.getParameter("PKI.CRL.DistPt.Old");
					
					if(m_addDistPtList.contains(oldDistPt)) // not persisted just not there
						m_addDistPtList.remove(oldDistPt);
					else
						m_delDistPtList.add(oldDistPt);
				}
				
				// A value that was marked for deletion is just unmarked, because it is still
				// stored, so it is not added twice.
				if(m_delDistPtList.contains(dist)) // something that we don't want to delete any more
					m_delDistPtList.remove(dist);
				else
					m_addDistPtList.add(0, dist);
			}
			else if(MiscUtil.hasString(hiddenAction) && "deleteDistPt".equalsIgnoreCase(hiddenAction))
			{
				D.log("delete distribution point");
				String oldDistPt = request.getParameter("PKI.CRL.DistPt.Old");
				
				if(m_addDistPtList.contains(oldDistPt)) // not persisted just not there
					m_addDistPtList.remove(oldDistPt);
				else
					m_delDistPtList.add(oldDistPt);
			}
			else if(MiscUtil.hasString(hiddenAction) && "refresh".equalsIgnoreCase(hiddenAction))
			{
				// Refresh rereads status, times and stored points only; the interval, file name
				// and CA DN stay as they were.
				Integer lastStatus = new Integer(0);
				Integer lastSuccess = new Integer(0);
				Integer lastAttempt = new Integer(0);
				Integer nextIssue = new Integer(0);
				Integer dpCount = new Integer(0);
				
				try
				{
					m_npkiapi.getCRLConfigurationInfo(m_objectDN, lastStatus, null, lastSuccess, lastAttempt, nextIssue, null, null, null, null, null, dpCount, null,	null);
				}
				catch(NPKI_Exception ex)
				{
					// Code -603 is let through and the fields below are still assigned; any other
					// NPKI_Exception ends the action.
					if(-603 != ex.getErrCode())
						throw ex;
				}
				
				m_status = lastStatus;
				m_lastSuccess = lastSuccess;
				m_lastAttempt = lastAttempt;
				m_nextIssue = nextIssue;
				// dpCount sets the loop bound, and each point is fetched by index into a
				// one-element array.
				m_edirDistPtList = new Vector<String>(dpCount.intValue());
				for(int index = 0; index < dpCount.intValue(); index++)
				{
				    String[] url = new String[1];
					m_npkiapi.getCRLDistributionPoint(index, url);
					
					m_edirDistPtList.addElement(url[0]);
				}
			}
			else if(MiscUtil.hasString(hiddenAction) && "issueNow".equalsIgnoreCase(hiddenAction))
			{
				D.log("Issue Now has been received for: " + m_objectDN);
				m_npkiapi.issueCRL(m_fullyTypedName, 0);
			}
		}
		catch(Exception ex)
		{
			// Any failure is turned into a PageException in the finally block; the refresh flag is
			// only read when there was no error.
			error = ex.toString();
			
			MiscUtil.setPKIError(c, ex);
		}
		finally
		{
			if(MiscUtil.hasString(error))
			{
				Object[] errs = { error, null };
				String title = StringUtil.getString("ERR_HEADER_CERTIFICATE_PAGE", c);
				String msg = StringUtil.getFormattedString("ERR_GENERIC_DETAILS", errs, c);
				
				throw new PageException(title, msg);
			}
			else
			{
				String refresh = request.getParameter("PKI.Data.Refresh");
				if(MiscUtil.hasString(refresh) && "true".equalsIgnoreCase(refresh))
					m_haveData = false;
			}
		}
    }

    public void show(PropertyPageContext c) throws PageException 
    {
    	String error = null;
		
		try
		{
			// Keeps two forms of the name: the unrooted DN for reads and the fully typed name for
			// writes and for building LDAP URLs.
			if(!m_initialized)
			{
				NSObject ns = getDirPropertyBook().getNSObject();
				ObjectEntry objent = ns.getObjectEntry();
				
				m_objectDN = objent.getObjectType().getNamespace().getUnrootedName(objent);
				NDSNamespace nspace = (NDSNamespace)objent.getObjectType().getNamespace();
				m_fullyTypedName = nspace.getFullyTypedName(objent);
				m_npkiapi = new NPKIAPI_IM(c, objent);
				m_initialized = true;
			}
			
			// Data is read again only on the first show or after a refresh request, so staged
			// edits in the lists survive postbacks.
			if(!m_haveData)
				readData(c);
			
			setHTTData(c);
		}
		catch(Exception ex)
		{
			D.log(ex);
			MiscUtil.setPKIError(c, ex);
			error = ex.toString();
		}
		finally
		{
			if(MiscUtil.hasString(error))
			{
				Object[] errs = { error, null };
				String title = StringUtil.getString("ERR_HEADER_CERTIFICATE_PAGE", c);
				String msg = StringUtil.getFormattedString("ERR_GENERIC_DETAILS", errs, c);
				
				throw new PageException(title, msg);
			}
		}
    }

    public boolean shouldShow(NSObject ns, TaskContext c)
	{
		return MiscUtil.shouldPageShow(ns, c);
	}
    
	/**
	 * On UnsatisfiedLinkError an error message is set and m_haveData stays false, so setHTTData
	 * then publishes nothing. Other errors go to the caller.
	 */
	private void readData(PropertyPageContext c) throws NPKI_Exception
	{
		try
		{
			 Integer lastStatus = new Integer(0);
			 Integer lastSuccess = new Integer(0);
			 Integer lastAttempt = new Integer(0);
			 Integer nextIssue = new Integer(0);
			 Integer repeatUnits = new Integer(0);
			 Integer repeatEvery = new Integer(0);
			 Integer count = new Integer(0);
			 String[] dir = new String[1];
			 String[] fileName = new String[1];
			 String[] orgCADN = new String[1];
			 Integer dpCount = new Integer(0);
			 
			 try
			 {
				 m_npkiapi.getCRLConfigurationInfo(m_objectDN, lastStatus, null, lastSuccess, lastAttempt, nextIssue, repeatUnits, repeatEvery, count, dir, fileName, dpCount, null, orgCADN);
			 }
			 catch(NPKI_Exception ex)
			 {
				 if(-603 != ex.getErrCode()) // error -603 is tolerated
					 throw ex;
			 }
			 
			 m_status = lastStatus;
			 // orgCADN[0] may stay null; saveCRLFileName uses this value to find the CA object.
			 m_orgCADN = orgCADN[0];
			 m_lastSuccess = lastSuccess;
			 m_lastAttempt = lastAttempt;
			 m_nextIssue = nextIssue;
			 // Interval values are kept as decimal strings, which storeHTTData parses back with
			 // Integer.decode.
			 m_repeatUnit = repeatUnits.toString();
			 m_repeatEvery = repeatEvery.toString();
			 m_fileName = fileName[0];
			 if(null == m_fileName)
			 	m_fileName = "";
			 m_edirDistPtList = new Vector<String>(dpCount.intValue());
			 
			 for(int index = 0; index < dpCount.intValue(); index++)
			 {
			     String[] url = new String[1];
			     m_npkiapi.getCRLDistributionPoint(index, url);
			     m_edirDistPtList.addElement(url[0]);
			 }
			
			 m_haveData = true;
		}
		catch (UnsatisfiedLinkError u) 
		{
			D.log(u);
			Object args[] = { null, null};
			args[0] = u.toString();
			
			MiscUtil.setErrorMsg("ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", args, c);
		}
	}
	
	private void setHTTData(PropertyPageContext c)
	{
		HttpServletRequest request = c.getRequest();
		
		if(m_haveData)
		{
			request.setAttribute("PKI.CRL.Issue.Status", translateStatus(m_status));

			request.setAttribute("PKI.CRL.Issue.Time", Long.toString(m_lastSuccess.longValue() * 1000));
			request.setAttribute("PKI.CRL.Issue.Attempt", Long.toString(m_lastAttempt.longValue() * 1000));
			request.setAttribute("PKI.CRL.Next.Issue.Time", Long.toString(m_nextIssue.longValue() * 1000));
			request.setAttribute("PKI.CRL.Issue.IntervalUnit", m_repeatUnit);
			request.setAttribute("PKI.CRL.Issue.Interval", m_repeatEvery);
			request.setAttribute("PKI.CRL.File.Path", m_fileName);
			
			// Numbers pending adds first, then stored points not marked for deletion, from 0 up.
			// E.g. adds [A], stored [B, C], deleted {B} gives DistPt.0=A, DistPt.1=C, Count=2.
			int currentIndex = 0;
			for(int index = 0; index < m_addDistPtList.size(); index++)
			{
			    String dp = m_addDistPtList.elementAt(index);
				String toSet = "PKI.CRL.DistPt." + currentIndex;
				
				request.setAttribute(toSet, dp);
				currentIndex++;
			}
			
			for(int index = 0; index < m_edirDistPtList.size(); index++)
			{
				String dp = m_edirDistPtList.elementAt(index);
				
				if(m_delDistPtList.contains(dp)) // marked for deletion
					continue;
				
				String toSet = "PKI.CRL.DistPt." + currentIndex;
				
				request.setAttribute(toSet, dp);
				currentIndex++;
			}
			
			request.setAttribute("PKI.CRL.DistPt.Count", Integer.toString(currentIndex));
		}
		else
			D.log("!!!!!! In CRLPropertiesDlg::setHTTData() and m_haveData is false!!!!!");
	}
	
	private void storeHTTData(PropertyPageContext c) throws NPKI_Exception
	{
		HttpServletRequest request = c.getRequest();
		// The form sends milliseconds; going through the calendar keeps the value, and dividing by
		// 1000 gives seconds cut to an int.
		String nextIssue = request.getParameter("PKI.CRL.Next.Issue.Time");
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(Long.parseLong(nextIssue)));
		
		int setVal = new Long(cal.getTime().getTime() / 1000).intValue();
		m_nextIssue = new Integer(setVal);
		m_npkiapi.setNextIssueTime(m_fullyTypedName, setVal);
		String interval = request.getParameter("PKI.CRL.Issue.Interval").trim();
		String intervalUnit = request.getParameter("PKI.CRL.Issue.IntervalUnit");
		
		// Integer.decode also takes hex with 0x and octal with a leading 0, so "010" gives 8.
		int everyVal = Integer.decode(interval).intValue();
		int unitVal = Integer.decode(intervalUnit).intValue();
		m_repeatUnit = Integer.toString(unitVal);
		m_repeatEvery = Integer.toString(everyVal);
		m_npkiapi.setTimeInterval(m_fullyTypedName, everyVal, unitVal);
		
		// 1 removes all distribution points, 2 adds one
		m_npkiapi.setDistributionPoints(m_fullyTypedName, 1, null);
		
		// Since every point was removed just before, the stored set ends up the same as the list
		// setHTTData showed. The -614 errors skipped here leave the others being written.
		for(int index = 0; index < m_addDistPtList.size(); index++)
		{
		    String dp = m_addDistPtList.elementAt(index);
		    try
		    {
			m_npkiapi.setDistributionPoints(m_fullyTypedName, 2, dp);
		    }
		    catch(NPKI_Exception ex)
		    {
			if(-614 != ex.getErrCode()) // error -614 is ignored
				throw ex;	
		    }
		}
		
		for(int index = 0; index < m_edirDistPtList.size(); index++)
		{
		    String toSet = m_edirDistPtList.elementAt(index);
			if(m_delDistPtList.contains(toSet)) // marked for deletion
				continue;
			
			try
			{
				m_npkiapi.setDistributionPoints(m_fullyTypedName, 2, toSet);
			}
			catch(NPKI_Exception ex)
			{
				if(-614 != ex.getErrCode()) // error -614 is ignored
					throw ex;	
			}
		}
		
		// The lists are cleared only after all writes succeed, and readData then reloads
		// m_edirDistPtList from the directory.
		m_fileName = request.getParameter("PKI.CRL.File.Path");
        saveCRLFileName(c);
		m_addDistPtList.clear();
		m_delDistPtList.clear();
		readData(c);
	}

    /**
     * Finds the CA object named by m_orgCADN and reads the first value of its Host Server
     * attribute. For a NetWare host, a path like "SYS:pki/crl" is split into volume SYS and file
     * pki/crl. Every NPKI, SPI and broker error is dropped here.
     */
    private void saveCRLFileName(PropertyPageContext c)
    {
        AuthenticationBroker broker = c.getAuthenticationBroker();
		
		try
		{
			ObjectEntry ent = (ObjectEntry)broker.getAPIObject("NDSNamespace");
			NDSNamespace nspace = (NDSNamespace)ent.getNamespace();
			ObjectEntry objent = nspace.getObjectEntry(ent, m_orgCADN);
			NSObject nsobj = nspace.getDetails(objent);
			NDSObjectAttribute hsa = (NDSObjectAttribute)nsobj.getAttribute(HOST_SERVER);
			String server = null;
			
			if(null != hsa)
			{
				Enumeration e = hsa.getValueComponents();
				
                if(e.hasMoreElements())
                	server = e.nextElement().toString();
			}
			
			ObjectEntry hosent = null;
			if(null != server && !"".equals(server))
				hosent = nspace.getObjectEntry(server);
			
			// With no host server found, the OS counts as unknown and the else branch passes the
			// server and path as they are.
			int os = (null == hosent) ? UNKNOWN_OS : getHostServerOS(nspace, nspace.getUnrootedName(hosent));
			if(NETWARE_OS == os)
			{
				String fileName = m_fileName;
				long bad = 0;
				int index = fileName.indexOf(":");
				
				// An index below 1 means there is no colon, or the colon comes first, so there is
				// no volume name.
				if(1 > index)
					bad = 1;
				
				if(0 == bad)
				{
					String vol = fileName.substring(0, index);
					String base = fileName.substring(index + 1);
					ObjectEntry volume = findVolumeOE(nspace, hosent, vol);
				
					// If no matching volume is found, the host server and the fully typed name are
					// used in place of the volume and file.
					if(null == volume)
						m_npkiapi.setCRLFileName(m_fullyTypedName, 0, nspace.getUnrootedName(hosent), m_fullyTypedName);
					else
						m_npkiapi.setCRLFileName(m_fullyTypedName, 0, nspace.getUnrootedName(volume), base);
				}
				else
				{
					String file = m_fullyTypedName; // default value if its bad
				
					m_npkiapi.setCRLFileName(m_fullyTypedName, 0, nspace.getUnrootedName(hosent), file);
				}
			}
			else
				m_npkiapi.setCRLFileName(m_fullyTypedName, 0, server, m_fileName);
		}
		catch(NPKI_Exception ex)
		{ // errors setting the file name are not reported
		}
		catch(SPIException ex)
		{
		}
		catch(AuthBrokerWrappedRuntimeException abex)
		{
		}
    }
	
	/**
	 * Zero gives "0"; other values give 8 lowercase hex digits, padded with zeros, e.g. 255 gives
	 * "000000ff" and -1 gives "ffffffff".
	 */
	private static String translateStatus(Integer val)
	{
		String ret = "";

		if(0 == val.intValue())
			ret = val.toString();
		else
		{
			ret = Integer.toHexString(val);
			
			int length = ret.length();
			
			if(8 > length)
			{
				StringBuffer buf = new StringBuffer(ret);
				for(int i = length; 8 > i; i++)
					buf.insert(0, '0');
				
				ret = buf.toString();
			}
			else if(8 < length)
			{
				ret = ret.substring(length - 8);
			}
		}
		
		return ret;
	 }
	
	/**
	* Gets the operating system that is running the server.
	*
	* @param nspace the namespace for the tree
	*
    * @param hostServerDN the distinguished name for the server to get the
    * operating version for.
    *
	* @return an int that corresponds to a contant value that is one of:
	* UNKNOWN, NETWARE, NT, UNIX.
	*/
	public static int getHostServerOS(NDSNamespace nspace, String hostServerDN)
	{
		String os = null;
		NSObject nsObj = null;
		ObjectEntry oe = null;
		int versInt = 0;
		
		//get Version attribute
		try 
		{
			oe = nspace.getObjectEntry(hostServerDN);
			if(null != oe)
				nsObj = nspace.getDetails(oe);
			
			if(null != nsObj)
			{
				NDSObjectAttribute attr = (NDSObjectAttribute)nsObj.getAttribute(VERSION);
				if (null != attr) 
				{
					Enumeration enumeration = attr.getValueComponents();
					if (null != enumeration && enumeration.hasMoreElements()) 
						os = enumeration.nextElement().toString();
				}
				
				if(null != os)
				{
		
					// Checked in order: "NetWare" first, then "NDS/NT" or " NT " with spaces
					// around it; any other version text counts as UNIX.
					if(-1 != os.indexOf("NetWare"))
						versInt = NETWARE_OS;
					else if((-1 != os.indexOf("NDS/NT")) ||
						(-1 != os.indexOf(" NT ")))
						versInt = NT_OS;
					else
						versInt = UNIX_OS;
				}
			}
		} 
		catch (SPIException ex) {}
		
		return versInt;
	} //end getHostServerOS
	
	/**
	* Method: findVolumeOE
	* Description: This method returns the volume object of a given hostserver
	* whose host resource name matches the given volume name.
	* @param nds, the nspace to use.
	* @param oe, the ObjectEntry to use for the hostServer.
	* @param String volume, the volume name
    * @return The matching ObjectEntry for the volume or null
	*/
	public static ObjectEntry findVolumeOE(NDSNamespace nds, ObjectEntry oe, String volume) 
	{
		// Only looks at the server's siblings, the children of its parent, for Volume objects
		// whose Host Server is this server.
		ObjectEntry parent = oe.getParent();
		ObjectEntryEnumeration entries = null;
		String serverUUN = nds.getUnrootedName(oe);
		
		try 
		{
			entries = nds.getChildren(parent);
		} 
		catch (SPIException e) {}
		
		ObjectEntry curOE = null;
		boolean haveOE = false;
		while (null != entries && entries.hasMoreElements()) 
		{
			curOE = entries.next();
			if(curOE.getObjectType().getName().equals(VOLUME_OBJECT)) 
			{
				String hrn = "";
				String hs = "";
				NSObject nsObj = null;
				NDSObjectAttribute attr = null;
				
				try 
				{
					nsObj = nds.getDetails(curOE);
					attr = (NDSObjectAttribute)nsObj.getAttribute(HOST_SERVER);
				} 
				catch (SPIException e) {}
				
				// A volume whose details cannot be read, or that has no Host Server value, is
				// skipped.
				if (null == attr)
					continue;
				Enumeration hsEnum = attr.getValueComponents();

				if (hsEnum.hasMoreElements())
					hs = hsEnum.nextElement().toString();
				
				// Compares the first Host Server value exactly, and the Host Resource Name
				// ignoring case; the first volume that matches is returned.
				if(hs.equals(serverUUN)) 
				{
                	NDSObjectAttribute attrRes = (NDSObjectAttribute)nsObj.getAttribute(HOST_RESOURCE_NAME);
                	if (null == attrRes) 
                		continue;

                	Enumeration resEnum = attrRes.getValueComponents();

                	if (resEnum.hasMoreElements()) 
                		hrn = resEnum.nextElement().toString();

                	if (!"".equals(hrn) && hrn.equalsIgnoreCase(volume)) 
                	{
	                  haveOE = true;
	                  break;
                	}
              	}
	        }
	    }//end while

	    // When the loop ends with no match, curOE still holds the last child, so it is set to null
	    // here.
	    if(!haveOE)
	    {
	        curOE = null;
	    }

	    return curOE;
	}//end findVolumeOE
}

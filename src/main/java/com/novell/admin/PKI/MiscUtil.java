package com.novell.admin.PKI;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.admin.sharedcontentv1.SharedCommon;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.japi.pki.NPKI_Exception;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/*****************************************************************************
 *
 ****************************************************************************/
class MiscUtil
{
	/**
	 * Chunk size for readFile; each full chunk read is copied into its own array before the buffer
	 * is reused.
	 */
	private final static int BLOCK_SIZE = 8192;

//******************************************************************************
// Delegates to eMFrame's setMergeTemplate() method.
//******************************************************************************
	public static void setMergeTemplate(TaskContext p_context, String p_template)
	{
		// Only forwards the call, so the template name is passed through unchecked.
		eMFrameUtils.setMergeTemplate(p_context, p_template);
	}

//******************************************************************************
// Returns true if the string is non-null and not empty.
//******************************************************************************
	static boolean hasString(String p_string)
	{
		// An empty string counts the same as null, so callers can treat "" as a missing value.
		boolean ret = false;
		if((null != p_string) && (0 < p_string.length()))
			ret = true;
		return ret;
	}

//******************************************************************************
// Copies the first p_elements bytes of the array into a new byte[].
//******************************************************************************
	static byte[] copyByteArray(byte[] p_inputArray, int p_elements)
	{
		// A negative count is clamped to zero and gives an empty array. A count larger than the
		// input gives zero bytes past its end.
		if(0 > p_elements)
			p_elements = 0;
		byte[] ret = new byte[p_elements];
		System.arraycopy(p_inputArray, 0, ret, 0, Math.min(p_inputArray.length, p_elements));
		return ret;
	}
// ----------------------------------------------------------------------------
// The following may be used to create entire directory paths.
// ----------------------------------------------------------------------------
	static boolean createDir(String p_path)
	{
		// Returns true if the directory was already there, so callers need not check first. mkdirs
		// creates missing parent directories too. On any failure it returns false, because
		// exceptions are swallowed.
		boolean ret = false;
		if(doesDirExist(p_path))
			ret = true;
		else
		{
			try {
				File newDir = new File(p_path);
				ret = newDir.mkdirs();
			} catch(Exception e) {}
		}
		return ret;
	}

//******************************************************************************
// The uploaded file named by a *.tempFile parameter, or null when the parameter is
// absent or names a file outside the folder where uploads are kept (the temp folder).
//******************************************************************************
	static String getUploadedFile(HttpServletRequest p_request, String p_parameter) throws IOException
	{
		String fileName = p_request.getParameter(p_parameter);
		File uploads = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		if(null == fileName || !new File(fileName).getCanonicalFile().toPath().startsWith(uploads.toPath()))
			return null;
		return fileName;
	}

//******************************************************************************
// This just deletes a file.
//******************************************************************************
	static void deleteFile(String p_inputFile)
	{
		// Only regular files are removed; directories and missing paths are ignored. Any failure,
		// including a failed delete, is silent.
		try
		{
			File file = new File(p_inputFile);
			if(file.isFile() && file.exists())
			{
				// delete the file
				file.delete();
			}
		} catch(Exception e) {}
	}

//******************************************************************************
// Determines whether a directory exists.
//******************************************************************************
	static boolean doesDirExist(String p_path)
	{
		// A path that exists but is a plain file gives false.
		boolean ret = false;
		try
		{
			File file = new File(p_path);
			if(file.exists() && file.isDirectory())
				ret = true;
		} catch(Exception e) {}
		return ret;
	}

// ----------------------------------------------------------------------------
// The following write a byte[] or String to the file specified. If the
// file already exists, its contents are wiped out.
// ----------------------------------------------------------------------------
	static void writeFile(String p_fileName, byte[] p_fileData) throws IOException
	{
		FileOutputStream wfos = null;
		try
		{					
			// get rid of old instance of file
			deleteFile(p_fileName);
			// The old file is deleted first, and the stream is opened in overwrite mode (append
			// false), so no earlier bytes remain.
			wfos = new FileOutputStream(p_fileName, false);
			wfos.write(p_fileData);
		} finally {
			if(null != wfos)
				wfos.close();
		}			
	}

	static void writeFile(String p_fileName, String p_fileData) throws IOException
	{
		PrintWriter ps = null;
		try
		{					
			// get rid of old instance of file
			deleteFile(p_fileName);
			// println adds the platform line separator after the data. A trailing CR/LF pair is
			// what readFile and readByteFile strip again.
			ps = new PrintWriter(new BufferedWriter(new FileWriter(p_fileName)));
			ps.println(p_fileData);
		} finally {
			if(null != ps)
				ps.close();
		}			
	}

//******************************************************************************
// Looks up the object entry for a DN, relative to the tree OE if one is given.
//******************************************************************************
	static ObjectEntry getOEFromDN(NDSNamespace p_ndsNamespace, ObjectEntry p_treeOE, String p_objectDN) throws SPIException
	{
		ObjectEntry ret = null;
		
		// With no tree OE, the DN is resolved without a base object.
		if(null == p_treeOE)
			return getOEFromDN(p_ndsNamespace, p_objectDN);

		// make sure args make sense
		if((null != p_ndsNamespace) && hasString(p_objectDN))
			ret = p_ndsNamespace.getObjectEntry(p_treeOE, p_objectDN);
			
		return ret;
	}

//******************************************************************************
// Looks up the object entry for a DN.
//******************************************************************************
	static ObjectEntry getOEFromDN(NDSNamespace p_ndsNamespace, String p_objectDN) throws SPIException
	{
		// Returns null rather than throwing when the namespace is null or the DN is null or empty.
		ObjectEntry ret = null;
		
		// make sure args make sense
		if((null != p_ndsNamespace) && hasString(p_objectDN))
			ret = p_ndsNamespace.getObjectEntry(p_objectDN);
			
		return ret;
	}

//******************************************************************************
// This method finds the version of the server hosting the CA.
//******************************************************************************
	static Integer getCAServerVersion(TaskContext p_context,
										ObjectEntry p_treeOE) throws NPKI_Exception
	{
		// Builds a fresh NPKIAPI_IM for each call; callers that already have one should use the
		// overload below.
		NPKIAPI_IM npkiAPI = new NPKIAPI_IM(p_context, p_treeOE);
		return getCAServerVersion(npkiAPI);
	}
										
//******************************************************************************
// Finds the version of the server hosting the organizational CA, using the
// NPKIAPI_IM object passed in.
//******************************************************************************
	static Integer getCAServerVersion(
									NPKIAPI_IM p_NPKIAPI_IM) throws NPKI_Exception
	{
		Integer caVersion = new Integer(0);
		// Chains three lookups: the organizational CA, its host server DN, then that server's
		// info. Any of them can throw NPKI_Exception.
		p_NPKIAPI_IM.getServerInfo(p_NPKIAPI_IM.getHostServerDN(p_NPKIAPI_IM.findOrganizationalCA()),
					1, null, null, null, null, null, null, null, caVersion);
		return caVersion;
	}

//******************************************************************************
// Reads the contents of the file specified into a byte[] and returns it.
// A trailing CR/LF pair is dropped.
//******************************************************************************
	static byte[] readFile(String p_fileName) throws FileNotFoundException, IOException
	{
		// Returns null, not an empty array, when the path is not an existing regular file.
		byte[] ret = null;
		File file = new File(p_fileName);
		if(file.isFile() && file.exists())
		{
			FileInputStream fis = new FileInputStream(file);
			Vector blocks = new Vector();
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] buffer = new byte[BLOCK_SIZE];
			int bytesRead = buffer.length;
			// a short read marks the end of the file
			while(bytesRead == buffer.length)
			{
				// Reading ends on the first read that returns fewer than BLOCK_SIZE bytes. A file
				// of exactly 8192 bytes takes a second read that returns -1 and adds nothing.
				bytesRead = bis.read(buffer, 0, buffer.length);
				if(0 < bytesRead)
					blocks.addElement(copyByteArray(buffer, bytesRead));
			}
			fis.close();

			int totalSize = 0;
			int numBlocks = blocks.size();
			for(int i=0; i<numBlocks; ++i)
				totalSize += ((byte[])blocks.elementAt(i)).length;

			// Two passes: the first sums the block sizes so the result is allocated once, and the
			// second copies the blocks in order.
			ret = new byte[totalSize];
			int offset = 0;
			for(int i=0; i<numBlocks; ++i)
			{
				byte[] block = (byte[])blocks.elementAt(i);
				int blockLen = block.length;
				System.arraycopy(block, 0, ret, offset, blockLen);
				offset += blockLen;
			}
		}
		// Only one trailing CR (13) LF (10) pair is dropped. A file ending "abc\r\n\r\n" comes
		// back as "abc\r\n".
		if((null != ret) && (2 <= ret.length)
			&& (10 == ret[ret.length-1]) && (13 == ret[ret.length-2]))
		{
			D.log("CLEANING OFF LAST TWO BYTES");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(ret, 0, ret.length-2);
			return baos.toByteArray();
		}
		return ret;
	}

//******************************************************************************
// Reads the whole file into a byte[]. A trailing CR/LF pair is dropped.
//******************************************************************************
	public static byte[] readByteFile(String p_fileName) throws IOException
	{
		// Unlike readFile, a missing file throws FileNotFoundException here instead of giving
		// null. The stream is closed even when a read fails.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		FileInputStream fis = new FileInputStream(p_fileName);
		try
		{
			int bytesRead;
			while(-1 != (bytesRead = fis.read(buffer)))
				baos.write(buffer, 0, bytesRead);
			baos.flush();
		} finally {
			fis.close();
		}
		byte[] ret = baos.toByteArray();
		// Same trailing CR/LF rule as readFile. An empty file gives an empty array.
		if((2 <= ret.length)
			&& (10 == ret[ret.length-1]) && (13 == ret[ret.length-2]))
		{
			D.log("CLEANING OFF LAST TWO BYTES");
			ByteArrayOutputStream trimmed = new ByteArrayOutputStream();
			trimmed.write(ret, 0, ret.length-2);
			return trimmed.toByteArray();
		}
		return ret;
	}

//******************************************************************************
// Sets a general information message for the UI.
//******************************************************************************
	static void setGeneralMsg(String p_msgBody,
								String p_msgTitle,
								TaskContext p_context)
	{
		// Mode "info" and the notice icon make the message show as information rather than as an
		// error.
		HttpServletRequest httpReq = p_context.getRequest();
		httpReq.setAttribute("GeneralMsg.MsgTitle", p_msgBody);
		httpReq.setAttribute("GeneralMsg.MsgBody", p_msgTitle);
		httpReq.setAttribute("GeneralMsg.Mode", "info");
		httpReq.setAttribute("GeneralMsg.Icon", "dev/notice32.gif");
	}

// ----------------------------------------------------------------------------
// When you want a general message to look a certain way, the recommended
// procedure is to create a resource bundle containing a title, body, and
// error code. You then call method setGeneralMsg() to arrange the
// error for display.
// ----------------------------------------------------------------------------
	static void setGeneralMsg(	String p_title,
								String p_body,
								Object[] p_messageVars,
								TaskContext p_context)
	{
		// Both keys are resolved through StringUtil before display. p_messageVars fill only the
		// body.
		setGeneralMsg(	StringUtil.getString(p_title, p_context),
						StringUtil.getFormattedString(p_body, p_messageVars, p_context), 
						p_context);
	}

//******************************************************************************
// Prints an error message in the UI.
//******************************************************************************
	static void setErrorMsg(String p_title,
								String p_body,
								TaskContext p_context)
	{
		// Sets no mode or icon, so the page's defaults for those apply.
		HttpServletRequest httpReq = p_context.getRequest();
		httpReq.setAttribute("GeneralMsg.MsgTitle", p_title);
		httpReq.setAttribute("GeneralMsg.MsgBody", p_body);
	}

	static void setErrorMsg( String p_title, String p_body, int p_errCode,
													TaskContext p_context )
		{
			HttpServletRequest httpReq = p_context.getRequest();
			httpReq.setAttribute("GeneralMsg.MsgTitle", p_title);
			httpReq.setAttribute("GeneralMsg.MsgBody", p_body);
			// The code is stored as a decimal string; -1201 is stored as "-1201".
			httpReq.setAttribute("GeneralMsg.ErrCode",
										Integer.toString( p_errCode ) );
		}

// ----------------------------------------------------------------------------
// When you want a general message to look a certain way, the recommended
// procedure is to create a resource bundle containing a title, body, and
// error code. You then call method setErrorMsg() to arrange the
// error for display.
// ----------------------------------------------------------------------------
	static void setErrorMsg(String p_title,
							String p_body,
							Object[] p_messageVars,
							TaskContext p_context )
	{
		
		setErrorMsg(	StringUtil.getString( p_title, p_context ),
						StringUtil.getFormattedString( p_body, p_messageVars, p_context ), 
						p_context );
	}


	static void setInfoMsg(String p_title, String p_body, TaskContext p_context)
	{
		HttpServletRequest httpReq = p_context.getRequest();
		// Sets the same four attributes as setGeneralMsg; its arguments are stored under their own
		// names.
		httpReq.setAttribute("GeneralMsg.Icon", "dev/notice32.gif");
		httpReq.setAttribute("GeneralMsg.MsgTitle", p_title);
		httpReq.setAttribute("GeneralMsg.MsgBody", p_body);
		httpReq.setAttribute("GeneralMsg.Mode", "info");
	}

	static void setInfoMsg( String p_title, String p_body,
										Object[] p_messageVars,TaskContext p_context)
	{
		setInfoMsg( StringUtil.getString( p_title, p_context ),
						StringUtil.getFormattedString( p_body, p_messageVars, p_context ),
						p_context );
	}

//******************************************************************************
// Converts an error code to a hex string.
//******************************************************************************
	private static String errorToHexString(int p_error)
	{
		String hexString = null;
		
		// Zero is shown as "0" without padding.
		if(0 == p_error)
			hexString = ((Integer)p_error).toString();
		/*
		* Non-zero codes are padded or truncated to exactly eight
		* hex digits.
		*/
		else
		{
			int size = 8;
			// toHexString treats negatives as unsigned, so every negative code is already eight
			// digits. For example, -1201 gives "fffffb4f" and 255 gives "000000ff".
			hexString = Integer.toHexString(p_error);
			int strLen = hexString.length();
	      	if(size > strLen)
	      	{
				StringBuffer tmpString = new StringBuffer(hexString);
				for(int i=strLen; i < size; ++i)
					tmpString.insert(0, '0');
				hexString = tmpString.toString();
			}
			else if(size < strLen)
				hexString = hexString.substring(strLen - size);
		}
		return hexString;
	}

//******************************************************************************
// This method is called when a PKI error occurs. Notice that
// this method passes a PageException on to the framework. This causes the UI
// to stop processing and show an error window.
//******************************************************************************
	static void setPKIError(TaskContext p_context, Exception p_e) throws PageException
	{
		int errorCode = 0;
		// Every exception is logged, whether or not it is turned into a page error below.
		D.log(p_e);
		
		// don't catch every exception. Only the ones that we know about
		// (and hence can give a meaningful error message about).
		if(p_e instanceof PKIException)
			errorCode = ((PKIException)p_e).getErrCode();
		else if(p_e instanceof NPKI_Exception)
			errorCode = ((NPKI_Exception)p_e).getErrCode();
		else if(p_e instanceof UniqueSPIException)
		{
			// do a detailed PageException.
			throw new PageException(p_e);
		}
		
		// cannot catch every error. When we know about it and know how to
		// generate a usable UI error window for it, we'll do so.
		if((0 != errorCode) 
			&& (-1201 >= errorCode) 
			&& (-1270 <= errorCode))
		{
			// The detail page name is built from the same hex form used in the log line.
			p_context.getRequest().setAttribute("GeneralMsg.Error.Detail", 
								"pki_"+errorToHexString(errorCode)+".htm");
			D.log("Setting GeneralMsg.Error.Detail to pki_"+
								errorToHexString(errorCode)+".htm");
			String[] messageVars = {String.valueOf(errorCode)};
			String strErr = eMFrameUtils.getLocalizedString("PKIResources", 
											"GeneralMsg.PKIError", p_context);
			strErr = eMFrameUtils.formatMessage(strErr, messageVars);
			// Raising a PageException stops the current process and
			// loads the error details page.
			throw new PageException(strErr, null);
		}
		// we couldn't do anything with it, so let it continue on its
		// merry way.
	}

//******************************************************************************
// This method is similar to setPKIError, above, but never throws. It logs
// debug output and sets the error detail page attribute.
//******************************************************************************
	static void setPKIErrorNoThrow(TaskContext p_context, Exception p_e)
	{
		// Takes the same steps as setPKIError, but a UniqueSPIException or an unknown code just
		// returns.
		int errorCode = 0;
		D.log(p_e);
		
		// don't catch every exception. Only the ones that we know about
		// (and hence can give a meaningful error message about).
		if(p_e instanceof PKIException)
			errorCode = ((PKIException)p_e).getErrCode();
		else if(p_e instanceof NPKI_Exception)
			errorCode = ((NPKI_Exception)p_e).getErrCode();
		else if(p_e instanceof UniqueSPIException)
			return;
		
		// cannot catch every error. When we know about it and know how to
		// generate a usable UI error window for it, we'll do so.
		if((0 != errorCode) 
			&& (-1201 >= errorCode) 
			&& (-1270 <= errorCode))
		{
			// The detail attribute is set only for codes in the -1270 to -1201 range.
			p_context.getRequest().setAttribute("GeneralMsg.Error.Detail", "pki_"+errorToHexString(errorCode)+".htm");
			D.log("Setting GeneralMsg.Error.Detail to pki_"+errorToHexString(errorCode)+".htm");
			String[] messageVars = {String.valueOf(errorCode)};
			String strErr = eMFrameUtils.getLocalizedString("PKIResources", "GeneralMsg.PKIError", p_context);
			strErr = eMFrameUtils.formatMessage(strErr, messageVars);
		}
		// we couldn't do anything with it, so let it continue on its
		// merry way.
	}

//******************************************************************************
// Finds the tree CA certificate through the NDSPKI:Tree CA DN attribute
// of the Security container.
//******************************************************************************
	static public ObjectEntry findCACertificate(NDSNamespace p_ndsNamespace, ObjectEntry p_treeOE)
	{
		ObjectEntry caCert = null;
		try
		{
			// The Security container is looked up relative to the tree OE, so the tree OE must
			// belong to this namespace.
			ObjectEntry containerOE = p_ndsNamespace.getObjectEntry(p_treeOE, "CN=Security");
			NDSObjectAttribute npkiTreeCADN = (NDSObjectAttribute)p_ndsNamespace.
					getAttribute(containerOE, "NDSPKI:Tree CA DN");
			if(null != npkiTreeCADN)
			{
				// Only the first value of the attribute is used; any further values are ignored.
				Enumeration vtEnum = npkiTreeCADN.getValueComponents();
				if(vtEnum.hasMoreElements()) 
				{
					ValueComponent va = (ValueComponent)vtEnum.nextElement();
					caCert = p_ndsNamespace.getObjectEntry(p_treeOE, va.toString());
				}
			}
		}
		catch(SPIException spiE)
		{
			// something bad happened. Leave the caCert null.
		}
		
		// Null means the container, the attribute or the CA object could not be found;
		// SPIException is not passed on.
		return caCert;
	}

// ----------------------------------------------------------------------------
// The following finds the dot notation (.) in the string passed
// in, taking into account that the DN field could have '\.' which
// needs to be ignored.
// ----------------------------------------------------------------------------
	static public int findDotIndex(String p_pkiDN)
	{
		return findDotIndex(p_pkiDN, 0);
	}		
	static public int findDotIndex(String p_pkiDN, int starter)
	{
		// p_pkiDN must not be null. A negative start counts as 0, and a start past the end gives
		// -1.
		int retIndex = -1;

		int strLen = p_pkiDN.length();
		if(0 > starter)
			starter = 0;
		if(starter >= strLen)
			return retIndex;
		
		// A dot at the start position counts without checking for a backslash before it, so the
		// loop can begin one character later.
		if('.' == p_pkiDN.charAt(starter))
		{
			// handle the special (and unlikely) case that the
			// first char in the string is not escaped
			retIndex = starter;
		}
		else
		{
			// Approach: Search for '.' characters whose
			// previous char is not '\'
			for(int i=starter+1; i<strLen; ++i)
			{
				// For "CN=a\.b.O=c", the dot at 5 is escaped, so the result is 7.
				if(('.' == p_pkiDN.charAt(i)) && ('\\' != p_pkiDN.charAt(i-1)))
				{
					retIndex = i;
					break;
				}
			}
		}
		return retIndex;
	}
	
// ----------------------------------------------------------------------------
// Gets the index of the last dot in the string. Ignore any escaped dots
// ('\.')
// ----------------------------------------------------------------------------
	static public int findLastDotIndex(String p_pkiDN)
	{
		return findLastDotIndex(p_pkiDN, p_pkiDN.length()-1);
	}

// ----------------------------------------------------------------------------
// Get the biggest index before the starter. If the starter is equal
// to or bigger than the length of the string, we get the biggest index.
// ----------------------------------------------------------------------------
	static public int findLastDotIndex(String p_pkiDN, int starter)
	{
		int retIndex = -1;
		int strLen = p_pkiDN.length();;
		
		// A start at or past the end is clamped to the last character.
		if(starter >= strLen)
			starter = strLen - 1;
		// The loop stops at index 1 because charAt(i-1) needs a previous character. Index 0 is
		// checked on its own below.
		for(int i=starter; 0 < i;  --i)
		{
			if(('.' == p_pkiDN.charAt(i)) && ('\\' != p_pkiDN.charAt(i-1)))
			{
				retIndex = i;
				break;
			}
		}
				
		if(-1 == retIndex && 0 < strLen)
		{
			// assume the first char in the string is not escaped.
			if('.' == p_pkiDN.charAt(0))
				retIndex = 0;
		}
		return retIndex;
	}

// ----------------------------------------------------------------------------
// Replaces escaped dots ('\.') in the string passed with plain dots.
// ----------------------------------------------------------------------------
	public static String convertSlashDotToDot( String p_pkiDN )
	{
		String ret = "";
		int start = 0;
		
		int index = p_pkiDN.indexOf( "\\.", start );
		while( -1 != index )
		{
			// start moves to the dot, not past it, so only the backslash is dropped. "a\.b"
			// becomes "a.b".
			ret += p_pkiDN.substring( start, index );
			start = index + 1;
			index = p_pkiDN.indexOf( "\\.", start );
		}

		// Appends the rest after the last escaped dot, or the whole string if there is none.
		ret += p_pkiDN.substring(start, p_pkiDN.length());

		return ret;
	}

//******************************************************************************
// This method strips out the characters : . \ / ? < ' " > from the input
// string and returns the result. The caller is responsible for checking
// the return value.
//******************************************************************************
	public static String stripIllegalChars(String inString)
	{
		// The result can be empty, for example for "..", which is why callers must check it.
		String outString = "";
		for(int i=0; i<inString.length(); ++i)
		{
			char c = inString.charAt(i);
			if((':' != c) && ('\\' != c) && ('.' != c) && ('/' != c)
					&& ('?' != c) && ('<' != c) && ('\'' != c) 
					&& ('"' != c) && ('>' != c))
				outString += c;
		}
		return outString;
	}

	static PKIException newException(String p_msgKey, TaskContext p_context)
	{
		String strErr = StringUtil.getString(p_msgKey, p_context);
		return new PKIException(strErr);		
	}

	static PKIException newException(int p_errorCode, TaskContext p_context)
	{
		// The exception message is empty; the code and localized description are carried in
		// separate fields.
		PKIException ret = new PKIException("");
		String strErr = StringUtil.getErrorString(p_errorCode, p_context);
		ret.setErrCode(p_errorCode);
		ret.setErrDesc(strErr);
		return ret;		
	}

	static public boolean shouldPageShow(NSObject m_nsObject, 
										TaskContext p_context)
	{
		// Both arguments are ignored; the result depends only on whether SharedCommon supports the
		// given version.
		boolean ret = false;
		if(SharedCommon.isVersionSupported("10.0.20050920"))
			ret = true;
		return ret;
	}
	
	static public void shouldTaskRun(HttpServletRequest p_req, String p_pageName) throws Exception
	{
		// Task.shouldRun is checked first and may throw before the version check runs.
		Task.shouldRun(p_req, p_pageName);
		if(!SharedCommon.isVersionSupported("10.0.20050920"))
			throw new Exception(StringUtil.getString("UTIL_ERROR_UNSUPPORTED_BY_SHAREDCONTENT", eMFrameFactory.getTaskContext(p_req)));
	}
	
// ----------------------------------------------------------------------------
// Converts a signature algorithm to its corresponding constant.
// ----------------------------------------------------------------------------		
	static public int signatureAlgorithmToConstant(String p_alg)
	{
		// Null and unrecognized names, including "SHA1-RSA", map to 0x4, which
		// getSupportedAlgorithms shows as SHA1-RSA. Matching ignores case.
		int keyAlgorithm = 0x00000004;
		if(null != p_alg)
		{
			if("MD5-RSA".equalsIgnoreCase(p_alg))
				keyAlgorithm = 0x00000002;
			else if("MD2-RSA".equalsIgnoreCase(p_alg))
				keyAlgorithm = 0x00000001;
			else if("SHA 256-RSA (SHA2)".equalsIgnoreCase(p_alg))
				keyAlgorithm = 0x00000008;
			else if("SHA 384-RSA (SHA2)".equalsIgnoreCase(p_alg))
				keyAlgorithm = 0x00000010;
			else if("SHA 512-RSA (SHA2)".equalsIgnoreCase(p_alg))
				keyAlgorithm = 0x00000020;
		}
		return keyAlgorithm;
	}

// ----------------------------------------------------------------------------
// Use to get supported algorithms for display
// ----------------------------------------------------------------------------
	static public ArrayList getSupportedAlgorithms(int p_algorithms)
	{
		// Names come out in this fixed order, not in bit order; 0x0C gives ["SHA1-RSA", "SHA
		// 256-RSA (SHA2)"]. Bits not listed are ignored.
		ArrayList signAlgsList = new ArrayList(1);
		
		if((p_algorithms & 0x00000002) == 0x00000002) {
			signAlgsList.add("MD5-RSA");
		}
		if((p_algorithms & 0x00000001) == 0x00000001) {
			signAlgsList.add("MD2-RSA");
		}
		if((p_algorithms & 0x00000004) == 0x00000004) {
			signAlgsList.add("SHA1-RSA");
		}
		if((p_algorithms & 0x00000008) == 0x00000008) {
			signAlgsList.add("SHA 256-RSA (SHA2)");
		}
		if((p_algorithms & 0x00000010) == 0x00000010) {
			signAlgsList.add("SHA 384-RSA (SHA2)");
		}
		if((p_algorithms & 0x00000020) == 0x00000020) {
			signAlgsList.add("SHA 512-RSA (SHA2)");
		}
		return signAlgsList;
	}
}

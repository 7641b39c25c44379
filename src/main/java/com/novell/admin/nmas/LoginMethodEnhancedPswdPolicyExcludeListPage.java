/*
 * Edits a password policy's list of excluded words. show reads the stored count and a packed byte
 * record through NmasPasswordPolicy and publishes the words to the page, and cache unpacks the
 * submitted list and writes it back. The record starts with two random seed bytes and the version
 * bytes 0 and 1. Each word follows as a two-byte little-endian length, the char U+FFFE in
 * big-endian, and the word in big-endian UTF-16; the length counts both of the last two parts.
 * cache uses the passwordPolicy that show created.
 */
package com.novell.admin.nmas;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

public class LoginMethodEnhancedPswdPolicyExcludeListPage extends DirPropertyBookPage{

	public void show(PropertyPageContext context) throws PageException {

		try{
			nsObj = getDirPropertyBook().getNSObject();
			passwordPolicy = new NmasPasswordPolicy(context, nsObj);
			readData(context);
		}
		catch(Exception e){
			eMFrameUtils.setErrorMessage(e, context);
			throw new PageException("", "");
		}
	}


	/**
	 * The words are loaded and packed into excludeListParam only when the count is positive, so an
	 * empty list leaves that attribute unset.
	 */
	public boolean readData(TaskContext context){

		passwordPolicy.loadExcludeListCount(context);
		excludeListCount = passwordPolicy.getExcludeListCount();
		context.getRequest().setAttribute("excludeListCount", Integer.toString(excludeListCount));

		D.log("exclude list count = " + excludeListCount);

		if (excludeListCount > 0){
			this.loadExcludeListFromDS(context);
			String[] items = new String[pwdExcludeList.size()];
			for (int i = 0; i < pwdExcludeList.size(); i++){
				items[i] = (String)pwdExcludeList.get(i);
			}
			context.getRequest().setAttribute("excludeListParam", eMFrameUtils.pack(items, context));
		}
		return true;
	}


	private boolean loadExcludeListFromDS(TaskContext context){

		// The count is loaded again so this method works on its own. A missing record or a zero
		// count returns false and leaves pwdExcludeList unchanged.
		byte arr[] = passwordPolicy.readByteArray(context, "ENHANCED Ex00");

		passwordPolicy.loadExcludeListCount(context);
		excludeListCount = passwordPolicy.getExcludeListCount();

		if ( (arr == null) || (excludeListCount == 0) ){
			return false;
		}

		byte[] wrdLen = new byte[2];
		pwdExcludeList.clear();

		BigInteger bt = null;
		byte wordBytes[] = null;
		int cnt = 0;
		String tempStr = null;
		int wrdLength = 0;
		try{
			// skip the seed and version bytes
			cnt = 4;

			for (int i = 0; i < excludeListCount; i++){

				// The low byte comes first in the record, so it goes into wrdLen[1]. BigInteger
				// reads the array as big-endian, so the bytes 0x08,0x00 give 8.
				wrdLen[1] = arr[cnt++];
				wrdLen[0] = arr[cnt++];

				bt = new BigInteger(wrdLen);

				wrdLength = bt.intValue();
				D.log("Word Lenth read from DS = " + wrdLength);

				// The stored length includes the two marker bytes, so a value of 8 gives a
				// six-byte word, which decodes as three characters.
				wordBytes = new byte[wrdLength-2];

				cnt = cnt + 2;  // skip the two marker bytes before the word
				for (int j = 0; j < wrdLength-2; j++){
					wordBytes[j] = arr[cnt++];
				}

				tempStr = new String(wordBytes, "UnicodeBigUnmarked");

				D.log("Word read from DS: " + tempStr);
				pwdExcludeList.add(tempStr);

			}
		}
		catch(NumberFormatException ne){
		}
		catch (UnsupportedEncodingException ue){
		}

		return true;
	}

	private boolean saveExcludeListToDS(TaskContext context){

		// Two words of 3 and 5 characters give 4 + 16 + 8 = 28 bytes. totalChars must already
		// match pwdExcludeList, which saveData ensures.
		int arrLen = 4 + (2 * totalChars) + (4 * excludeListCount);

		byte arr[] = new byte[arrLen];
		int cnt = 0;

		//seed
		long longSeed = System.currentTimeMillis();
		Random rand = new Random(longSeed);
		byte seedByte[] = new byte[2];

		D.log("arrLen = " + arrLen);

		rand.nextBytes(seedByte);
		arr[cnt++] = seedByte[0];
		arr[cnt++] = seedByte[1];

		// Version Data
		arr[cnt++] = 0;
		arr[cnt++] = 1;

		BigInteger b;
		int wrdLen = 0;
		byte[] numBytes = null;
		String tempStr = null;

		for (int i = 0; i < pwdExcludeList.size(); i++){

			tempStr = (String)pwdExcludeList.get(i);
			wrdLen = tempStr.length();

			// "abc" gives 8. toByteArray returns one byte for values up to 127 and two bytes up to
			// 32767, so a word longer than 16382 characters returns false before anything is
			// written.
			b = BigInteger.valueOf(wrdLen * 2 + 2);
			numBytes = b.toByteArray();

			D.log("numbytes = " + numBytes.length);

			if (numBytes.length == 1){
				arr[cnt++] = numBytes[0];
				arr[cnt++] = 0;
			}
			else if (numBytes.length == 2){
				arr[cnt++] = numBytes[1];
				arr[cnt++] = numBytes[0];
			}
			else{
				return false;
			}

			char wrdChrArr[] = tempStr.toCharArray();
			char wrdChrArr2[] = new char[wrdChrArr.length + 1];
			// getBytes("Unicode") emits a two-byte byte-order mark, which the loop skips from
			// index 2. The prepended U+FFFE then comes out as the marker bytes 0xFF,0xFE, followed
			// by each character high byte first.
			wrdChrArr2[0] = '\ufffe';
			for (int g = 0; g < wrdChrArr.length; g++){
				wrdChrArr2[g+1] = wrdChrArr[g];
			}
			String uniStrOut = new String(wrdChrArr2);
			D.log("uniStrOut length = " + uniStrOut.length());
			byte wrdBytes[] = null;

			try{
				wrdBytes = uniStrOut.getBytes("Unicode");
				D.log("wrdBytes length = " + wrdBytes.length);

				for (int j2 = 2; j2 < wrdBytes.length; j2++){
					D.log("j2 = " + j2 + "   cnt = " + cnt + "  => " + wrdBytes[j2]
							+ "  -> " + (new Byte(wrdBytes[j2])).toString());
					arr[cnt++] = wrdBytes[j2];
				}
			}
			catch (UnsupportedEncodingException ue){
				return false;
			}
		}

		if(passwordPolicy.saveByteArray(context, "ENHANCED Ex00", arr) !=  true){
			return false;
		}
		return true;
	}

	/**
	 * A nonzero count stores the array and then the count; zero deletes both stored entries.
	 */
	public boolean savePwdPolicyExcludeListData(TaskContext context){

		if (excludeListCount != 0){
			if(saveExcludeListToDS(context) != true){
				return false;
			}

			passwordPolicy.setExcludeListCount(excludeListCount);
			if(passwordPolicy.saveExcludeListCount(context, excludeListCount) != true){
				return false;
			}
		}
		else{
			passwordPolicy.setExcludeListCount(0);
			passwordPolicy.deleteData(context, "EXCLUDE_LIST_COUNT");
			passwordPolicy.deleteData(context, "ENHANCED Ex00");
			D.log("password policy exclude list successfully removed");
		}
		return true;
	}

	public void cache(PropertyPageContext context) throws PageException{

		if(saveData(context.getRequest(), context) != true)
			throw new PageException("", "");
	}

	public boolean saveData(HttpServletRequest request, TaskContext context){

		// An empty hidden field skips saving, so the stored list stays as it was. Otherwise the
		// list and totalChars are rebuilt before the save, which sizes its buffer from totalChars.
		if (request.getParameter("excludeListHiddenField").length() > 0){
			String[] tempArr = eMFrameUtils.unpack(request.getParameter("excludeListHiddenField"), context);
			pwdExcludeList.clear();
			totalChars = 0;
			for (int i = 0; i < tempArr.length; i++){
				totalChars += tempArr[i].length();
				pwdExcludeList.add(tempArr[i]);
			}

			excludeListCount = pwdExcludeList.size();

			if (savePwdPolicyExcludeListData(context) != true){
				return false;
			}

		}

		return true;
	}

	private NSObject nsObj = null;
	private NmasPasswordPolicy passwordPolicy = null;
	private int excludeListCount = 0;
	private int totalChars = 0;

	private ArrayList pwdExcludeList = new ArrayList();
}

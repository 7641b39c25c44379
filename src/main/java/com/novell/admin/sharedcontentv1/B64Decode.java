package com.novell.admin.sharedcontentv1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes base64 text into bytes. decodeChar turns each character into a 6-bit value, marks
 * padding as 65 and marks characters to be skipped as SPECIAL_CHAR.
 */
public class B64Decode {
	
	static int VALID_CHAR = 0; 
	
	static int INVALID_CHAR = -1;

	static int SPECIAL_CHAR = -2;

	private final int getByte1(byte[] buf, int bufOffset) {
		// Joins the first 6-bit value with the top 2 bits of the second. For "TWFu" (19, 22, 5,
		// 46) this gives (19<<2)|(22>>4) = 77, and getByte2/getByte3 give 97 and 110, which is
		// "Man".
		return ((buf[bufOffset] & 0x3F) << 2 | (buf[bufOffset + 1] & 0x30) >>> 4);
	}

	private final int getByte2(byte[] buf, int bufOffset) {
		return ((buf[bufOffset + 1] & 0x0F) << 4 | (buf[bufOffset + 2] & 0x3C) >>> 2);
	}

	private final int getByte3(byte[] buf, int bufOffset) {
		return (((buf[bufOffset + 2] & 0x3) << 6) | (buf[bufOffset + 3] & 0x3F));
	}
	
	/**
	 * Returns 0..63 for alphabet characters and 65 for '='. Both count as at least VALID_CHAR, so
	 * padding lands in the group buffer where processData checks for it. CR, LF, space, NUL and
	 * '-' are skipped; anything else is INVALID_CHAR.
	 */
	private final int decodeChar(int c)
	{
		int returnCode = INVALID_CHAR;

		//upper...
		if (c >= 'A' && c <= 'Z')
		{
			returnCode = c - 'A';
		}

		//lower...
		else if (c >= 'a' && c <= 'z')
		{
			returnCode = c - 'a' + 26;
		}

		//numbers...
		else if (c >= '0' && c <= '9')
		{
			returnCode = c - '0' + 52;
		}
		else
		{
			switch (c)
			{

			case ('+') :
				returnCode = 62;
				break;
			case ('/') :
				returnCode = 63;
				break;
			case ('=') :
				returnCode = 65;
				break;
			case ('\n') :
			case ('\r') :
			case (' ') :
			case (0  ) :
			case ('-') :
				returnCode = SPECIAL_CHAR;
				break;
			default :
				break;
			}
		}

		return(returnCode);
	}
	
	/**
	 * An empty string is valid. Header lines pass too, since letters, spaces and '-' are all
	 * accepted.
	 */
	public boolean validateB64Encoding(String b64Data) 
	{
		boolean bResponse = true; //assume good base64 encoding
		int nTempChar = 0;
		int nSourceLen = b64Data.length();
		int i = 0;
		while (bResponse == true && i < nSourceLen)
		{		
			nTempChar = b64Data.charAt(i++);
			if (INVALID_CHAR == decodeChar(nTempChar))
				bResponse = false;
		}
		return bResponse;
	}

	public byte[] decodeBase64(String b64CertText)
		throws B64ExceptionHandler
	{
		int bufSize = b64CertText.length();
		byte[] derStream = new byte[bufSize];
		byte[] sourceBytes = b64CertText.getBytes();
		ByteArrayInputStream bis = new ByteArrayInputStream(sourceBytes);
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try
		{
			processData(bufSize, bis, os);
		}
		catch (IOException io)
		{
		}
		// If an IOException occurs, the bytes decoded before it are returned.
		return os.toByteArray();
	}

	
	/**
	 * Collects four non-skipped values per group and writes three bytes, or fewer for a padded
	 * group. It stops at the first padded group, so anything after it is ignored.
	 */
	private void processData(int bufSize, InputStream inputStream, OutputStream outputStream)
			throws IOException, B64ExceptionHandler
	{
		int curIndex = 0;
		byte[] interimBuf = new byte[bufSize];
		byte[] b64Buf = new byte[4];//base 64 only processes 4 bytes/chars to get 3 bytes decoded
		int nCharsProcessed = -1;
		int tempChar = -2;
		int bytesRead = 0;
		int b64Index = 0; //index for the 4 even chunk

		//loop through all the bytes coming in. these bytes are base64 encoded,
		// collect 4 chars, then decode 3 bytes out
		while ( (bytesRead = inputStream.read(interimBuf)) > 0)
		{
			curIndex = 0;

			//loop to process the bytes read...
			while (curIndex < bytesRead)
			{
				//this part handles the individual byte from the data stuff. 
				while (b64Index < 4 && curIndex < bytesRead)
				{
					tempChar = interimBuf[curIndex++];
					nCharsProcessed = decodeChar(tempChar);
					if (nCharsProcessed >= VALID_CHAR) 
					{
						b64Buf[b64Index] = (byte) nCharsProcessed;
						b64Index++;
					}
				}
				// A group is decoded once all four of its values are collected. Text from
				// Base64.preProcessBase64 ends with CR LF NUL, so its last group is always
				// followed by such bytes.
				if (b64Index == 4)
				{
					//handles the resulting decoded bytes
					if (b64Buf[2] == 65) 
					{
						//one byte
						outputStream.write ( getByte1(b64Buf, 0 ) );
						// Returning here skips the length check and the flush below.
						return;
					}
					else if (b64Buf[3] == 65) 
					{
						//two byte
						outputStream.write ( getByte1(b64Buf, 0 ) );
						outputStream.write ( getByte2(b64Buf, 0 ) );
						return;
					}
					else 
					{
						//three byte
						outputStream.write ( getByte1(b64Buf, 0 ) );
						outputStream.write ( getByte2(b64Buf, 0 ) );
						outputStream.write ( getByte3(b64Buf, 0 ) );
						b64Index = 0;
					}
				}
				
			}//end loop to process bytes
		}

		//a group of 4 chars was started but not completed,
		// so raise an invalid length exception.
		if (b64Index != 0)
		{
			throw new B64ExceptionHandler("INVALID_LENGTH");
		}
		outputStream.flush();

	}

}

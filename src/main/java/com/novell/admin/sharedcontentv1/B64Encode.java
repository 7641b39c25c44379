package com.novell.admin.sharedcontentv1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes the constructor's bytes once. The input stream is used up by the first processData call,
 * so a second toString or toByteArray call only adds to the same output.
 */
public class B64Encode {

	private static byte[] encodeTable =
		{
			(byte)'A',  (byte)'B',  (byte)'C',  (byte)'D',  (byte)'E',  (byte)'F',  (byte)'G',  (byte)'H',  (byte)'I',  (byte)'J',
			(byte)'K',  (byte)'L',  (byte)'M',  (byte)'N',  (byte)'O',  (byte)'P',  (byte)'Q',  (byte)'R',  (byte)'S',  (byte)'T',
			(byte)'U',  (byte)'V',  (byte)'W',  (byte)'X',  (byte)'Y',  (byte)'Z',  (byte)'a',  (byte)'b',  (byte)'c',  (byte)'d',
			(byte)'e',  (byte)'f',  (byte)'g',  (byte)'h',  (byte)'i',  (byte)'j',  (byte)'k',  (byte)'l',  (byte)'m',  (byte)'n',
			(byte)'o',  (byte)'p',  (byte)'q',  (byte)'r',  (byte)'s',  (byte)'t',  (byte)'u',  (byte)'v',  (byte)'w',  (byte)'x',
			(byte)'y',  (byte)'z',  (byte)'0',  (byte)'1',  (byte)'2',  (byte)'3',  (byte)'4',  (byte)'5',  (byte)'6',  (byte)'7',
			(byte)'8',  (byte)'9',  (byte)'+',  (byte)'/'
		};

	private InputStream  		inputStream  = null;

	private OutputStream 		outputStream = null;
	
	private int 				bufferSize;

	private static final int getByte1(byte[] buf, 	int bufOffset)
	{	
		// Each byte is masked before shifting, so negative bytes still give table indexes 0..63.
		// For "Man" (77, 97, 110) the four helpers give 19, 22, 5, 46, which is "TWFu".
		return (buf[bufOffset] & 0xFC) >> 2;
	}
		
	private static final int getByte2(byte[] buf, 	int bufOffset)
	{
		return (buf[bufOffset] & 0x3) << 4 | (buf[bufOffset + 1] & 0xF0) >>> 4;
	}
	
	private static final int getByte3(byte[] buf, 	int bufOffset)
	{
		return ((buf[bufOffset + 1] & 0x0F) << 2) | (buf[bufOffset + 2] & 0xC0) >>> 6;
	}
	
	private static final int getByte4(byte[] buf, 	int bufOffset)
	{
		return (buf[bufOffset + 2] & 0x3F);
	}
	
	public B64Encode(byte[] derStream) 
	{	
		inputStream = new ByteArrayInputStream(derStream);
		outputStream = new ByteArrayOutputStream();
		bufferSize = derStream.length;
	}
	
	/**
	 * Output is: begin header, LF, encoded lines, LF, end header, LF, then a NUL.
	 */
	public byte[] toByteArray(
		String beginHeader, 
		String endHeader)
	{
		try
		{
			String headerText = new String(beginHeader + "\n");
			outputStream.write(headerText.getBytes());
			processData();
			headerText = new String("\n" + endHeader + "\n\0");
			outputStream.write(headerText.getBytes());		
		}
		catch (IOException io)
		{
		}
		return ((ByteArrayOutputStream)outputStream).toByteArray();		
	}
		
	public String toString()
	{
		try
		{
			// The encoded text has no trailing newline of its own, so this call adds it.
			processData(); //no headers to put in place
			outputStream.write('\n');
		}
		catch (IOException io)
		{
		}
		return ((ByteArrayOutputStream)outputStream).toString();
	}

	private void processData() throws IOException
	{
		int byte1 = -1;
		int byte2 = -1;
		int byte3 = -1;
		int byte4 = -1;
		int bytesPut = 0;
		int currentSize = 0;
		int eofFlag = 0;
		int numRead = 0;
		// The buffer holds the whole input, so the first read takes all of it. The two extra zero
		// bytes let the tail encoding read indexes 1 and 2 even when the input is shorter than 3
		// bytes. Empty input reads 0 bytes and produces no output.
		byte[] interimBuf = new byte[bufferSize + 2]; //only required for the 3 byte extra stuff
		
		//eofFlag = the amount of data already held in interimBuf for processing.
		while ( (numRead = 
			inputStream.read(
				interimBuf, //interimBuf: destination for the data 
				eofFlag, //destination starting offset
				bufferSize - eofFlag) //destination max for copied data from source
				) > 0)  
		{
			if (numRead < 3)
			{
				//hold the data for the next read
				eofFlag += numRead;
			}
			else
			{		
				eofFlag += numRead; //include the bytes held over from the previous read
				for (currentSize = 0; currentSize + 3 <= eofFlag; currentSize += 3)
				{
					byte1 = getByte1(interimBuf, currentSize);
					byte2 = getByte2(interimBuf, currentSize);
					byte3 = getByte3(interimBuf, currentSize);
					byte4 = getByte4(interimBuf, currentSize);
					// bytesPut is the count of characters on the current line. From 61 to 64 the
					// newline goes inside or before the group, so every line holds exactly 64
					// characters. For example, at 62 two characters are written, then the newline,
					// then two more, leaving bytesPut at 2.
					switch (bytesPut)
					{
						//handles all the occasional new lines required.
						case 64:
						{
							//line full, break before the group
							outputStream.write('\n');
							outputStream.write(encodeTable[byte1]);
							outputStream.write(encodeTable[byte2]);
							outputStream.write(encodeTable[byte3]);
							outputStream.write(encodeTable[byte4]);
							bytesPut = 4;
							break;
						}		
						case 63:
						{
							//break after the first char of the group
							outputStream.write(encodeTable[byte1]);
							outputStream.write('\n');
							outputStream.write(encodeTable[byte2]);
							outputStream.write(encodeTable[byte3]);
							outputStream.write(encodeTable[byte4]);
							bytesPut = 3;
							break;
						}
						case 62:
						{
							//break after the second char of the group
							outputStream.write(encodeTable[byte1]);
							outputStream.write(encodeTable[byte2]);
							outputStream.write('\n');
							outputStream.write(encodeTable[byte3]);
							outputStream.write(encodeTable[byte4]);
							bytesPut = 2;
							break;
						}
						case 61:
						{
							//break after the third char of the group
							outputStream.write(encodeTable[byte1]);
							outputStream.write(encodeTable[byte2]);
							outputStream.write(encodeTable[byte3]);
							outputStream.write('\n');
							outputStream.write(encodeTable[byte4]);
							bytesPut = 1;
							break;
						}		
						default:
						{
							outputStream.write(encodeTable[byte1]);
							outputStream.write(encodeTable[byte2]);
							outputStream.write(encodeTable[byte3]);
							outputStream.write(encodeTable[byte4]);
							bytesPut += 4;
							break;
						}						
					}
				}//end for
				
				//currentSize is the # of bytes encoded by the loop above;
				// move the remaining bytes to the front for the next pass
				for (int i = 0; i < 3; i++)
				{
					if (i < eofFlag - currentSize)
					{
						interimBuf[i] = interimBuf[currentSize + i];
					}
					else
					{
						// The slots past the leftover bytes are zeroed, so the padded tail group
						// gets zero bits for its missing bytes.
						interimBuf[i] = 0;
					}
				}
					
				eofFlag -= currentSize; //bytes left over that did not fill a group of 3
			}
		}		
		// One leftover byte gives 2 characters plus "==", and two give 3 characters plus "=". The
		// tail always starts with a newline, so input shorter than 3 bytes produces output that
		// begins with LF.
		switch (eofFlag)
		{
			case 1:  //handle the 2 extra 0 representing nothing read in
			{
				
				outputStream.write('\n');
				outputStream.write(encodeTable[getByte1(interimBuf, 0)]);
				outputStream.write(encodeTable[getByte2(interimBuf, 0)]);
				// append "==" to buf
				outputStream.write('=');
				outputStream.write('=');
				break;
			}		
			case 2:  //handle the extra 0 representing nothing read in 
			{
				outputStream.write('\n');
				outputStream.write(encodeTable[getByte1(interimBuf, 0)]);
				outputStream.write(encodeTable[getByte2(interimBuf, 0)]);
				outputStream.write(encodeTable[getByte3(interimBuf, 0)]);
				// append "=" to buf
				outputStream.write('=');
				break;
			}
		}
	}
}

package com.novell.admin.sharedcontentv1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/** Utility class to pre process Strings that contain BASE64 encoded
 * Certificates, such as, the result of a ASCII download. By ASCII it
 * could be a binary stream that possibly contains line feeds, or a summation
 * of a b64 stream for Cert requests, CRLs or Certs.
 * 
 */
public class Base64
{
	/**
	 * Drops empty lines and the BEGIN/END header lines, ends every remaining
	 * line with CR LF and appends a terminating NUL.
	 */
	public static String preProcessBase64(String source, String stripStr)
	{
		//re-parse the string and clear all wrapped strings
		// Data may contain garbage, Mac and Unix chars 
		// mixed in for CRs and LFs
		BufferedReader bsr = new BufferedReader( new StringReader(source));
		String line; 
		String long1 = new String();
		try
		{
			while ( null != (line = bsr.readLine( )) && line != null)
			{
				// Every BEGIN and END header line contains one of these markers, so this single
				// test drops all of them.
				if ( ( -1 == line.indexOf("-BEGIN")) 
						&& ( -1 == line.indexOf("-END")) &&
							( !line.equals("") ) )
				{
					long1 = long1 + line + '\r' + '\n';
				}
			}
			// B64Decode skips CR, LF and NUL, so these reach the decoder harmlessly and make sure
			// the last group is followed by more bytes.
			long1 = long1 + "\0";
		}
		catch(IOException pse)
		{
			
		}
		return long1;
	}

	/**
	 * Trims every line, drops empty ones and ends the rest with CR LF.
	 */
	public static String processBase64File(String contents)
	{
		String line = null;
		StringBuffer data = new StringBuffer();
		BufferedReader inStream = new BufferedReader(new StringReader(contents));
		try
		{
			while ((line = inStream.readLine()) != null)
			{
				line = line.trim();
				if ( line.length( ) > 0 )
				{
					line += "\r\n";
					System.out.println("Appending: [" + line + "]");
					data.append(line);
				}
			}
		}
		catch (IOException io)
		{
			
		}
		return data.toString();
	}

	/**
	 * Encode the given data, returning the B64 encoding.
	 *
	 * @param data The data to encode.
	 */
	public static final String encodeRaw( byte[] data ) 
	{
		return (new B64Encode(data)).toString();
	}
	
	/**
	 * Encode the given data, returning the B64 encoded
	 * certificate data--with the BEGIN and END headers.
	 *
	 * @param data The data to encode.
	 */
	public static final String encodeCert( byte[] data ) 
	{
		StringBuffer retStr = new StringBuffer();
		retStr.append("-----BEGIN CERTIFICATE-----");
		retStr.append("\n");
		// B64Encode.toString ends with a newline, so the END header starts on its own line.
		retStr.append((new B64Encode(data)).toString());
		retStr.append("-----END CERTIFICATE-----");
		retStr.append("\n\0");
		return retStr.toString();
	}
	
	/**
	 * Encode the given data, returning the B64 encoded
	 * CRL data--with the BEGIN and END headers.
	 *
	 * @param data The data to encode.
	 */
	public static final String encodeCRL( byte[] data ) 
	{
		StringBuffer retStr = new StringBuffer();
		retStr.append("-----BEGIN CERTIFICATE REVOCATION LIST-----");
		retStr.append("\n");
		retStr.append((new B64Encode(data)).toString());
		retStr.append("-----END CERTIFICATE REVOCATION LIST-----");
		retStr.append("\n\0");
		return retStr.toString();
	}
	
	/**
	 * Decode the given data, returning the decoded byte array.
	 *
	 * @param data The B64 encoded certificate text to decode.
	 */
	public static final byte[] decodeCert( String data ) 
		throws PKIException
	{
		B64Decode decodeSingleton = new B64Decode();
		try
		{
			// Validation runs on the raw text, header lines included; those pass because
			// decodeChar accepts letters, spaces and '-'.
			if (!decodeSingleton.validateB64Encoding(data))
				throw new B64ExceptionHandler("Invalid Certificate");
			// Every B64ExceptionHandler, including the INVALID_LENGTH one from decoding, is
			// reported as the same PKIException.
			return decodeSingleton.decodeBase64(Base64.preProcessBase64(data, "-----END CERTIFICATE-----"));
		}
		catch (B64ExceptionHandler b64e)
		{
			throw new PKIException("Invalid b64 Certificate");
		}
	}
	
	/**
	 * Decode the given data, returning the decoded byte array.
	 *
	 * @param data The B64 encoded certificate request text to decode.
	 */
	public static final byte[] decodeCSR( String data ) 
		throws PKIException
	{
		B64Decode decodeSingleton = new B64Decode();
		try
		{
			if (!decodeSingleton.validateB64Encoding(data))
				throw new B64ExceptionHandler("Invalid Certificate");
			// Uses the same validation and error mapping as decodeCert.
			return decodeSingleton.decodeBase64(
				Base64.preProcessBase64(data, "-----END CERTIFICATE REQUEST-----"));
		}
		catch (B64ExceptionHandler b64e)
		{
			throw new PKIException("Invalid b64 Certificate");
		}
	}
}

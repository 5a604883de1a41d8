package com.velvalix.shared.ui2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 *  URL whose embedded "user:password@" token is sent as HTTP basic authentication.
 */
public final class BasicAuthUrl
{
	private URL url;
	private String credentials = null;
	private static boolean loaded = false;
	
	//
	//  RFC 1521 (base64) encoding alphabet.
	//
	
	private static final char[] ALPHABET = {
		'A' , 'B' , 'C' , 'D' , 'E' , 'F' , 'G' , 'H' , 'I' , 'J' , 'K' , 'L' , 'M' , 'N' , 'O' , 'P' ,
		'Q' , 'R' , 'S' , 'T' , 'U' , 'V' , 'W' , 'X' , 'Y' , 'Z' , 'a' , 'b' , 'c' , 'd' , 'e' , 'f' ,
		'g' , 'h' , 'i' , 'j' , 'k' , 'l' , 'm' , 'n' , 'o' , 'p' , 'q' , 'r' , 's' , 't' , 'u' , 'v' ,
		'w' , 'x' , 'y' , 'z' , '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' , '+' , '/' 
	};

	/**
	 * Each 3 input bytes become 4 characters; getBytes() uses the platform default charset.
	 */
	private static String base64Encode(String str)
	{
		final byte[] in = str.getBytes();
		// Length rounds up to whole 4-character groups: 1 or 3 bytes give 4 characters, 5 bytes
		// give 8.
		char[] out = new char[(((in.length + 2) / 3) * 4)];
		int oset = 0;
		for (int iset = 0; iset < in.length; iset += 3, oset += 4)
		{
			// Masking with 0xFF stops bytes above 127 from sign-extending into the upper bits.
			final int b0 = 0xFF & in[iset];
			int mark = 0;
			int bits = b0 << 8;
			if (iset + 1 < in.length)
				bits |= 0xFF & in[iset + 1];
			else
				mark += 1;
			bits <<= 8;
			if (iset + 2 < in.length)
				bits |= 0xFF & in[iset + 2];
			else
				mark += 1;
			// missing input bytes are padded with '='
			out[oset + 3] = mark >= 1 ? '=' : ALPHABET[bits & 0x0000003F];
			bits >>= 6;
			out[oset + 2] = mark >= 2 ? '=' : ALPHABET[bits & 0x0000003F];
			bits >>= 6;
			out[oset + 1] = ALPHABET[bits & 0x0000003F];
			bits >>= 6;
			out[oset + 0] = ALPHABET[bits & 0x0000003F];
		}
		return new String(out);
	}
	
	//
	//  Public interfaces.
	//
	
	/**
	 *  Constructor.
	 */
	public BasicAuthUrl(String str) throws MalformedURLException
	{
		String[] pair;
		//[branch 'pair valid']
		if ((pair = splitUserInfo(str)) != null)
		{
			credentials = base64Encode(pair[0]);
			str = pair[1];
		}
		url = new URL(str);
	}
	
	/**
	 *  Set the "Accept" and optional "Authorization" HTTP request headers and return the stream.
	 */
	public final InputStream openStream() throws IOException
	{
		final URLConnection conn = url.openConnection();
		// Request headers must be set before getInputStream opens the connection.
		conn.setRequestProperty("Accept", "*/*");
		//[branch 'credentials valid']
		if (credentials != null)
			conn.setRequestProperty("Authorization", "Basic " + credentials);
		return conn.getInputStream();
	}
	
	/**
	 *  Split 'str' into a pair of the embedded "user:password" token and the URL stripped of it,
	 *  or return null if there is no such token.
	 */
	public static String[] splitUserInfo(String str)
	{
		int indexOfProto;
		if ((indexOfProto = str.indexOf("://")) == -1)
			return null;
		final int offset = indexOfProto + "://".length();
		int indexOfPath;
		if ((indexOfPath = str.indexOf("/", offset)) == -1)
			indexOfPath = str.length();
		int indexOfAuth;
		if ((indexOfAuth = str.indexOf("@", offset)) != -1 && indexOfAuth < indexOfPath)
		{
			String credentials, newURL;
			int indexOfPassword;
			if ((indexOfPassword = (credentials = str.substring(offset, indexOfAuth)).indexOf(":")) != -1 && indexOfPassword != 0 && indexOfPassword != credentials.length() - 1)
			{
				newURL = str.substring(0, offset) + str.substring(indexOfAuth + "@".length());
				final String[] pair = new String[2];
				pair[0] = credentials;
				pair[1] = newURL;
				return pair;
			}
		}
		return null;
	}

}

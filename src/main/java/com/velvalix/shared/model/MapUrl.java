package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;

public final class MapUrl {
	private String url = null;
	private String host = null;
	private int port = -1;
	private String path = null;
	
	public MapUrl (String str) throws IllegalMapUrlException {
		Asserts.assertCondition(str != null);
		url = str;
		
		str = new String(url).trim();
		
		if (str == null || str.length() == 0) {
			throw new IllegalMapUrlException (url);
		}
		
		// Let this be optional
		if (str.toLowerCase().startsWith("map://")) {
			str = str.substring("map://".length());
		}
		
		int slashPos = str.indexOf('/');
		
		if (slashPos == -1) {
			throw new IllegalMapUrlException (url);
		}
		
		else {
			int lastSlashPos = str.lastIndexOf('/');
			
			// Set path
			path = str.substring(lastSlashPos + 1);
			
			// Middle segment (not stored)
			if (lastSlashPos != slashPos) {
				str.substring(slashPos + 1, lastSlashPos);
			}
			
			str = str.substring(0, slashPos).trim();
			
			if (str.length() == 0) {
				throw new IllegalMapUrlException(url);
			}
			
			int colonPos = str.indexOf(":");
			
			// Default port on which we'll locate the map server
			// Set host and port (default to port 4911)
			if (colonPos != -1) {
				host = str.substring(0, colonPos).trim();
				
				if (host.length() == 0) {
					throw new IllegalMapUrlException(url);
				}
				
				try {
					// The text after the colon is not trimmed, so "h: 80" throws, while a leading
					// sign such as "h:-5" parses.
					port = new Integer(str.substring(colonPos + 1)).intValue();
				} catch (NumberFormatException nfe) {
					throw new IllegalMapUrlException(url);
				}
			}
			
			else {
				// Without a colon the whole host text becomes the host and the port defaults to
				// 4911.
				host = str;
				port = 4911;
			}
		}		
	}
	
	public final String toString () {
		return url;
	}
	
	public final String getUrl () {
		return url;
	}
	
	public final String getHost () {
		return host;
	}
	
	public final int getPort () {
		return port;
	}
	
	public final String getPath () {
		return path;
	}
}

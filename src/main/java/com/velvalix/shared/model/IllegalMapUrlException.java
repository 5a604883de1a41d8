package com.velvalix.shared.model;

/**
 * Thrown if a URL address is illegal.
 *
 */
public final class IllegalMapUrlException extends Exception {
	private String url;

	public IllegalMapUrlException( String url ) {

		super( "Illegal map URL address: " + url );
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}
}

/*
 * Builds a fixed list of seven name entries, each paired with a boolean, in a private vector.
 */
package com.velvalix.shared.model;

import java.util.Vector;

public final class NameDirectory {
	
	/**
	 * Filled only by the constructor, in insertion order.
	 */
	private Vector people = new Vector();
	
	/**
	 * Each entry is a StringFlag holding a display name and a true or false mark.
	 */
	public NameDirectory(){
		people.addElement( new StringFlag( "Alex Brennan" , true ) );
		people.addElement( new StringFlag( "Dana Quill", true ) );
		people.addElement( new StringFlag( "Ray Quill", false ) );
		people.addElement( new StringFlag( "Evan Torres", true ) );
		people.addElement( new StringFlag( "Owen Park", true ) );
		people.addElement( new StringFlag( "Gil Harper", false ) );
		people.addElement( new StringFlag( "Lou Danforth", false ) );
		
	} 
}

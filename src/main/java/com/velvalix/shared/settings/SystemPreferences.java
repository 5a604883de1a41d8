/*
 * Keeps application-wide settings read from and written to the backing Properties: date format,
 * three document icons, recent map addresses, system font, frame bounds and an applet path. load
 * replaces each field from its key and falls back to a built-in default when the key is missing or
 * holds "NULL"; save writes the fields back in forms load can parse; parseBounds turns the stored
 * frame string into bounds that fit the screen. Frame position and size are taken from the main
 * frame at save time, so the stored bounds follow the window rather than the loaded values.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.FormPanel;
import com.velvalix.shared.ui2.HotspotImageIcon;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class SystemPreferences extends Preferences {
   
	private boolean clearGroupsAfterQuery;
   
   	private DateFormat dateFormat;
  	
	private String dateFormatPattern;
   
	private HotspotImageIcon topTenDocIcon;
   
	private HotspotImageIcon contentDocIcon;
   
	private HotspotImageIcon rolloverFeaturedDocIcon;
   
	/**
	 * Addresses in stored order, rebuilt on each load.
	 */
	private Vector recentMapAddresses;
   
	private Font systemFont;
   
	private String appletPath;
   
	private Point framePosition;
   
	private Dimension frameSize;

   
	public SystemPreferences(Properties properties) {
    
		super(properties);
      	// Every field is cleared before load, so the icon null checks in load see an empty object.
      	clearGroupsAfterQuery = false;
      	dateFormat = null;
      	dateFormatPattern = null;
      	topTenDocIcon = null;
      	contentDocIcon = null;
      	rolloverFeaturedDocIcon = null;
      	recentMapAddresses = null;
      	systemFont = null;
      	appletPath = null;
      	framePosition = null;
      	frameSize = null;
     
		this.load();
 
	}

   
	@Override
	public final void load() {
   
		super.load();
      	String value;
     
		// Only the exact string "TRUE" turns this on; anything else, including "true", gives
		// false.
		if (this.getProperty("CLEAR_GROUPS_AFTER_QUERY") != null && this.getProperty("CLEAR_GROUPS_AFTER_QUERY").equals("TRUE"))
        
			clearGroupsAfterQuery = true;
      	else
      
			clearGroupsAfterQuery = false;
     
      	if (this.getProperty("DATE_FORMAT") == null || this.getProperty("DATE_FORMAT").equals("NULL")) {
        
			dateFormatPattern = "M/d/yyyy";
      	} else {
         	dateFormatPattern = this.getProperty("DATE_FORMAT");
      	}

		// In debug mode the short locale date style (DateFormat.SHORT is 3) replaces the pattern
		// for formatting, but the pattern is still kept and saved.
		if (Application.isDebug())
         	dateFormat = DateFormat.getDateInstance(3, Application.getLocale());
      	else
         	dateFormat = new SimpleDateFormat(dateFormatPattern);

     
		value = this.getProperty("TOP_TEN_DOC_ICON");
      	// Icon fields are not cleared here, so on a later load with the key missing the icon
      	// already held is kept, and the default is used only when none is held.
      	if (value != null && !value.equals("NULL"))
        	topTenDocIcon = new HotspotImageIcon(value);

     
		if (topTenDocIcon == null)
         	topTenDocIcon = new HotspotImageIcon(Application.getResourcePath() + "toptendoc.gif");
     
		value = this.getProperty("CONTENT_DOC_ICON");
      	if (value != null && !value.equals("NULL"))
        
			contentDocIcon = new HotspotImageIcon(value);

      	if (contentDocIcon == null)
        	contentDocIcon = new HotspotImageIcon(Application.getResourcePath() + "contentdoc.gif");
     
		value = this.getProperty("ROLLOVER_FEATURED_DOC_ICON");
      	
		if (value != null && !value.equals("NULL"))
        	rolloverFeaturedDocIcon = new HotspotImageIcon(value);
      
		if (rolloverFeaturedDocIcon == null)
        	rolloverFeaturedDocIcon = new HotspotImageIcon(Application.getResourcePath() + "rolloverfeatureddoc_anim.gif");
      
		value = this.getProperty("RECENT_MAP_ADDRESSES");
      	// E.g. "a*b*c" gives three entries; StringTokenizer drops empty tokens, so "a**b" gives
      	// two.
      	recentMapAddresses = new Vector(10);
      	if (value != null && !value.equals("NULL")) {
         	
			StringTokenizer stringTokenizer = new StringTokenizer(value, "*");
        
		 	while (stringTokenizer.hasMoreElements())
				recentMapAddresses.addElement((String)stringTokenizer.nextElement());
		 
      	}

      	value = this.getProperty("SYSTEM_FONT");
      	systemFont = null;
      	if (value != null && !value.equals("NULL"))
        	systemFont = Font.decode(value);
      	
		// Default is Dialog, plain, 11 point.
		if (systemFont == null)
         	systemFont = new Font("Dialog", 0, 11);
      
		// Both are cleared first, so a missing or unparsable value leaves no bounds from an
		// earlier load and the getters return null.
		framePosition = null;
      	frameSize = null;
      	value = this.getProperty("FRAMEWORK_POSITION");
      	
		if (value != null) {
        
		 	try {
            
				Rectangle bounds = parseBounds(value);
				framePosition = bounds.getLocation();
            	frameSize = bounds.getSize();
         
		 	} catch (Exception exception) {
            	framePosition = null;
            	frameSize = null;
         	}
      	}

     
		// Defaults to "../Shared/" when the key is missing or "NULL".
		if (this.getProperty("APPLET_PATH") != null && !this.getProperty("APPLET_PATH").equals("NULL"))
			appletPath = this.getProperty("APPLET_PATH");
		else
			appletPath = "../Shared/";
 
	}

   
	@Override
	public final String getName() {
    
		return "SystemPreferences";
 
	}

   
	@Override
	public final void save() {
   
		String value = clearGroupsAfterQuery ? "TRUE" : "FALSE";
      	this.setProperty("CLEAR_GROUPS_AFTER_QUERY", value);
    	// Never null after load, since load always sets a pattern.
    	this.setProperty("DATE_FORMAT", dateFormatPattern);
      	this.setProperty("TOP_TEN_DOC_ICON", topTenDocIcon == null ? "NULL" : topTenDocIcon.getPath());
      	this.setProperty("CONTENT_DOC_ICON", contentDocIcon == null ? "NULL" : contentDocIcon.getPath());
      	this.setProperty("ROLLOVER_FEATURED_DOC_ICON", rolloverFeaturedDocIcon == null ? "NULL" : rolloverFeaturedDocIcon.getPath());
      	// Joined with "*" so load can split them again: [a, b] gives "a*b", an empty list gives
      	// "".
      	value = "";
      	Enumeration enumeration = recentMapAddresses.elements();
      	if (enumeration.hasMoreElements())
        	value = value + (String)enumeration.nextElement();

      	while (enumeration.hasMoreElements())
        
		 	value = value + "*" + (String)enumeration.nextElement();

      	this.setProperty("RECENT_MAP_ADDRESSES", value);
      	// Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC are 0 to 3; the names written match what
      	// Font.decode reads back.
      	switch (systemFont.getStyle()) {
         	case 0:
            	value = "plain";
            	break;
         	case 1:
            	value = "bold";
            	break;
         	case 2:
            	value = "italic";
            	break;
         	case 3:
            	value = "bolditalic";
            	break;
         	default:
            	value = "plain";
      	}

      	this.setProperty("SYSTEM_FONT", systemFont.getName() + "-" + value + "-" + systemFont.getSize());
      	// Taken from the live frame, replacing the values load parsed.
      	framePosition = MainFrame.getInstance().getLocation();
      	frameSize = MainFrame.getInstance().getSize();
      	// E.g. "10,20-800x600", the form load reads back, negative coordinates included.
      	this.setProperty("FRAMEWORK_POSITION", "" + framePosition.x + "," + framePosition.y + "-" + frameSize.width + "x" + frameSize.height);
      	this.setProperty("APPLET_PATH", appletPath);
 	
	}

   
	@Override
	public final FormPanel createPanel() {
    
		return null;
 	
	}

   
	public final HotspotImageIcon getTopTenDocIcon() {
    
		return topTenDocIcon;
 	
	}

   
	public final HotspotImageIcon getContentDocIcon() {
    
		return contentDocIcon;
 	
	}

   
	public final HotspotImageIcon getRolloverFeaturedDocIcon() {
    
		return rolloverFeaturedDocIcon;
	
	}

   
	public final Point getFramePosition() {
   
		return framePosition;
 	
	}

   
	public final Dimension getFrameSize() {
    
		return frameSize;
 	
	}

   
	public final DateFormat getDateFormat() {
    
		return dateFormat;
 	
	}

   
	public final Font getSystemFont() {
    
		return systemFont;
 	
	}

	/**
	 * Reads the "x,y-WxH" form, negative coordinates included; "10,20-800x600" gives x=10, y=20,
	 * width=800, height=600. Size is clipped to the screen first, then the origin is shifted so
	 * the bounds end on screen: on a 1024x768 screen, "900,0-300x200" moves x to 724. A missing
	 * part or a non-number throws.
	 */
	public static Rectangle parseBounds(String value) {
		int comma = value.indexOf(',');
		// Searching from comma + 2 skips a minus sign right after the comma: in "10,-20-800x600"
		// the comma is at 2, the search starts at 4 and finds the separator at 6, so y reads
		// "-20".
		int dash = value.indexOf('-', comma + 2);
		int times = value.indexOf('x', dash + 1);
		Rectangle bounds = new Rectangle(Integer.parseInt(value.substring(0, comma)),
				Integer.parseInt(value.substring(comma + 1, dash)),
				Integer.parseInt(value.substring(dash + 1, times)),
				Integer.parseInt(value.substring(times + 1)));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Clipping comes before shifting: bounds 2000 wide on a 1024-wide screen become 1024 wide,
		// and any positive x is then moved to 0.
		if (bounds.width > screenSize.width)
			bounds.width = screenSize.width;
		if (bounds.height > screenSize.height)
			bounds.height = screenSize.height;
		if (bounds.x + bounds.width > screenSize.width)
			bounds.x = screenSize.width - bounds.width;
		if (bounds.y + bounds.height > screenSize.height)
			bounds.y = screenSize.height - bounds.height;
		return bounds;
	}
}

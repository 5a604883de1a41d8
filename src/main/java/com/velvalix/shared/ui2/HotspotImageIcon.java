package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 *  Image icon with a controllable rendering hotspot.
 */
public final class HotspotImageIcon extends ImageIcon
{
	//
	//  Member data.
	//
	
	// location of the resource file
	private String path;
	// rendering hotspot
	private Point hotspot;
	
	//
	//  Public interfaces.
	//
	
	/**
	 *  Get the path of the loaded icon resource.
	 */
	public final String getPath()
	{
		return path;
	}
	
	/**
	 *  Get the icon rendering hotspot.
	 */
	public final Point getHotspot()
	{
		return hotspot;
	}

	/**
	 * Overridden to handle the hotspot offset.
	 */
	public final synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Shifts drawing so the hotspot lands on (x, y).
		super.paintIcon(c, g, x - hotspot.x, y - hotspot.y);
	}
	
	//
	//  Constructor.
	//
	
	/**
	 *  Construct an image icon and compute default hotspot.
	 */
	public HotspotImageIcon(String path)
	{
		Asserts.assertCondition(path != null);
		final Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource(path));
		setImage(image);
		// loadImage waits for the image, so the size below is known.
		loadImage(image);
		this.path = path;
		// default to central hotspot
		hotspot = new Point((getIconWidth() - 1) / 2, (getIconHeight() - 1) / 2);
	}

}

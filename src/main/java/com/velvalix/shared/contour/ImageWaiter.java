package com.velvalix.shared.contour;

import com.velvalix.shared.ui2.Asserts;

import java.awt.Image;
import java.awt.image.ImageObserver;

public final class ImageWaiter implements ImageObserver
{
	private ContourLayer layer;
	private boolean loaded;


/* --- Constructors --- */

	public ImageWaiter(ContourLayer layer)
	{
		this.layer = layer;
		this.loaded = false;
	}


/* --- Interface Methods --- */

	public final boolean imageUpdate(Image image, int flags, int x, int y, int width, int height)
	{
		Asserts.assertCondition(image == layer.contourImage || image == layer.offscreenImage);
		if ((flags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
		{
			notifyLoaded();
			return false;
		}
		else
		{
			return true;
		}
	}

	public final synchronized void notifyLoaded()
	{
		layer.needsRedraw = true;
		loaded = true;
		notifyAll();
	}

	public final synchronized void awaitLoaded()
	{
		while (!loaded)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				System.err.println("ContourLayer.waitForImage interrupted"); // NON-NLS
			}
		}
	}

}

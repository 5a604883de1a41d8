/*
 * A Tool whose install, uninstall, setActive, release, refresh, attach and activate bodies are all
 * empty, so the tool changes nothing in the frame or the model. The constructor only asserts that
 * it was given a frame, and getName returns the fixed string "CCPTool".
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

import javax.swing.JMenuItem;

public final class CCPTool implements Tool
{
	private JMenuItem firstItem = null;
	private JMenuItem secondItem = null;
	private JMenuItem thirdItem = null;
	private boolean ready = false;
	private boolean busy = false;
	private boolean dirty = false;
	

	public CCPTool(MainFrame frame)
	{
		Asserts.assertWithMessage(frame != null, null);
	}

	public final void install()
	{
	}

	public final void uninstall()
	{
	}

	public final void setActive(boolean flag)
	{
	}

	public final void release()
	{
	}

	public final void refresh()
	{
	}

	public final synchronized void attach(MapInfo mapInfo)
	{
	}


	public final synchronized void activate()
	{
	}
	

	public final String getName() {
		return "CCPTool";
	}
	
}

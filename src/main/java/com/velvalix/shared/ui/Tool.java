/*
 * Extends Module with install and uninstall hooks and an active-state switch.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.Module;

public interface Tool
	extends Module
{
	void install();
	void uninstall();
	
	abstract void setActive( boolean flag );
}

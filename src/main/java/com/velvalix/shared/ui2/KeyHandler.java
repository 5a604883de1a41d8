/*
 * Key listener whose constructor ignores both arguments and which overrides no handlers.
 */
package com.velvalix.shared.ui2;

import java.awt.event.KeyAdapter;

final class KeyHandler extends KeyAdapter
{
	KeyHandler(BusyComponent busy, BaseDialog dialog)
	{
	}

}

/*
 * Mouse adapter with no overridden handlers, so it ignores every mouse event.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.MouseAdapter;

final class MouseHandlerAdapter extends MouseAdapter
{
	MouseHandlerAdapter( UnpublishedGroupsWindow owner )
	{
	}
}

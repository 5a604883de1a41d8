/*
 * Runnable that sets the publish check box from the group's published flag. update queues it for
 * code 4096.
 */
package com.velvalix.publisher.dialogs;

final class PublishedCheckUpdater implements Runnable {
	private GroupPropertiesDialog self;

	PublishedCheckUpdater(GroupPropertiesDialog self) {
		this.self = self;
	}

	public final void run() {
		self.publishedBox.setSelected(self.group.isPublished());
	}
}

package com.velvalix.shared.ui;

/**
 * Runnable that shows the label's published or unpublished icon, from its published field.
 */
final class IconToggleTask implements Runnable {
    private IconLabel item;

    IconToggleTask(IconLabel item) {
        this.item = item;
    }

    @Override
    public final void run() {
        if (item.published) {
            item.setIcon(item.publishedIcon);
        } else {
            item.setIcon(item.unpublishedIcon);
        }
    }
}

/*
 * Keeps the renderer's topic flag in step with an id selection: when ids are replaced or cleared,
 * labels of the old ids lose the flag and labels of the new ids gain it, then the base selection
 * stores the change.
 */
package com.velvalix.shared.model;

/**
 * Id selection owned by an implicit query; marks its ids on the renderer's
 * labels.
 */
final class ControlledGroup extends IdSelection {
	/**
	 * The label table is reached through this owner's own owner on every call, never cached here.
	 */
	private ImplicitQuery owner;

	ControlledGroup(ImplicitQuery implicitquery, int id, int type) {
		super(id, 32);
		owner = implicitquery;

	}

	@Override
	public final void setIds(int[] ids) {
		// Old ids are unflagged only while the selection is not cleared, so a fresh or cleared
		// selection skips straight to flagging the new ids.
		if (!isCleared()) {
			final LabelTable labelService = owner.owner.getRenderer();
			final int[] oldIds;
			oldIds = getIds();
			for (int i = 0; i < oldIds.length; i++) {
				labelService.getLabel(oldIds[i]).setTopicsFlag(false);
			}
		}

		final LabelTable labelService = owner.owner.getRenderer();

		for (int i = 0; i < ids.length; i++) {
			labelService.getLabel(ids[i]).setTopicsFlag(true);
		}

		super.setIds(ids);
	}

	@Override
	public final void clearIds() {
		if (!isCleared() && getIds() != null) {
			final LabelTable labelService = owner.owner.getRenderer();

			final int[] ids = getIds();

			for (int i = 0; i < ids.length; i++) {
				labelService.getLabel(ids[i]).setTopicsFlag(false);
			}
		}
		super.clearIds();
	}

}

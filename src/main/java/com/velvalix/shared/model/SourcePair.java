/*
 * Bundles a Document key with a primary and a secondary HotspotImageIcon, set once and exposed
 * only through getters.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HotspotImageIcon;

public final class SourcePair {

    private Document key;
    private HotspotImageIcon primary;
    private HotspotImageIcon secondary;

    public SourcePair(Document key, HotspotImageIcon primary, HotspotImageIcon secondary) {
        // All three arguments must be non-null.
        Asserts.assertCondition(key != null && primary != null && secondary != null);

        this.key = key;
        this.primary = primary;
        this.secondary = secondary;
    }

    public final Document getKey() {
        return key;
    }

    public final HotspotImageIcon getPrimary() {
        return primary;
    }

    public final HotspotImageIcon getSecondary() {
        return secondary;
    }
}

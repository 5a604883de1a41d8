package com.velvalix.publisher.dialogs;

import com.velvalix.shared.ui2.NumericField;

/** A numeric field that is always opaque */
final class OpaqueStrut extends NumericField {

    /** Member object constructor */
    OpaqueStrut(PublishSetupDialog isMaybe, int startWidth, int minyAxLabelIncrement, int incrementWidth) {
        // All constructor arguments are ignored. Every instance is built with the same fixed
        // settings.
        super(3, 0, 999);
    }

    /** Always return true for this field */
    @Override
    public final boolean isOpaque() {
        return true;
    }
}

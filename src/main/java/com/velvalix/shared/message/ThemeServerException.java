package com.velvalix.shared.message;

import java.io.IOException;

/**
 * ThemeServerException is an IOException created from a code and a message; only the message is kept
 */
public final class ThemeServerException extends IOException {
    public ThemeServerException(String code, String message) {
        // The code argument is dropped. Only the message can be read back.
        super(message);
    }
}

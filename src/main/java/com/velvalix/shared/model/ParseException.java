package com.velvalix.shared.model;

import java.io.IOException;

/**
 * Subclasses IOException so parse failures travel through existing IOException paths.
 */
public final class ParseException extends IOException {
    /**
     * Constructs a ParseException with the specified detail message.
     */
    public ParseException(String s)
    {
        super(s);
    }
}

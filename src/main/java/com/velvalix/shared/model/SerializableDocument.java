/*
 * Marker interface that makes document types Serializable without adding methods.
 */
package com.velvalix.shared.model;

import java.io.Serializable;

public interface SerializableDocument extends Serializable {
}

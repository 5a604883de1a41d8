package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.io.Serializable;

/**
 * The MapInfo class contains data relevant to a map.
 *
 * <p>The MapInfo is a <b>Value Object</b> in terms of MVC.</p>
 */
public final class MapInfo implements Serializable, Comparable {

  /** The path used to identify the map. */
  private String path;

  /** A human-readable name for the map. */
  private String name;

  /** The full path to the map. */
  private String fullPath;

  /**
   * Constructs a new MapInfo read from the given reader.
   * @param reader the reader to read a MapInfo object from
   * @throws ParseException if the parsing stream is corrupt.
   */
  public MapInfo(DataReader reader) throws ParseException {
    Asserts.assertCondition(reader != null);
    try {
      // Fields are read as name, path, fullPath; this order must match serialize().
      name = reader.readEncodedString();
      path = reader.readEncodedString();
      fullPath = reader.readEncodedString();
    } catch (IOException ioe) {
      // Only the exception text is kept in the ParseException.
      throw new ParseException(ioe.toString());
    }
  }

  /**
   * Constructs a new MapInfo for a local map. The full path is set to the path.
   * @param path the path used to identify the map
   * @param name the human-readable name of the map
   */
  public MapInfo(String path, String name) {
    Asserts.assertCondition(path != null);
    this.path = path;
    this.name = name;
    // A local map has no separate full path, so the path serves for both.
    this.fullPath = path;
  }

  /**
   * Returns the path used to identify the map.
   * @return the path
   */
  public final String getPath() {
    return path;
  }

  /**
   * Returns a human-readable name for the map.
   * @return the name of the map, or null if none has been set.
   */
  public final String getName() {
    return name;
  }


  /**
   * Serializes this MapInfo to the given byte writer.
   * @param out the writer to write serialized object to.
   */
  public final void serialize(ByteWriter out) {
    Asserts.assertWithMessage(out != null, null);
    // A null name is written as an empty string, so reading it back yields "" rather than null.
    out.writeString((name != null) ? name : "");
    out.writeString(path);
    out.writeString(fullPath);
  }

  /**
   * Returns a string representation of this object
   * @return a string describing the object.
   */
  public final String toString() {
    String repr = "Map || ";
    repr += "Path: " + path;
    repr += " Name: " + name;
    repr += " FullPath: " + fullPath;
    return repr;
  }

  public final int compareTo(Object o) {
    // The same object compares as 0. Otherwise items are ordered by name, and a null name on this
    // object throws NullPointerException.
    Asserts.assertCondition(o instanceof MapInfo);
    if (equals(o)) {
      return 0;
    }
    return name.compareTo(((MapInfo)o).name);
  }

}

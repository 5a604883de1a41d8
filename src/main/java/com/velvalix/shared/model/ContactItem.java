/*
 * Holds one contact whose fields are each tied to a bit: name 4, password 8, organization 16,
 * title 32, info 64 and a flags byte 128. It is filled from a DataReader and written back by visit
 * for the pending bits, and each private getter requests its field's bit and waits for it before
 * returning. Setters record the change, wake waiting threads and tell observers using the same
 * bit, and onChildChanged copies chosen fields from another contact through these getter and
 * setter pairs.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMsg;
import com.velvalix.shared.message.SingleDataItemRequestMsg;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class ContactItem extends Element implements Comparable {
  private String  name;
  private String  password;
  private String  title;
  private String  organization;
  private String  info;
  private byte    flags2;

  /**
   * Reads the id, then a flag word; each set bit among 4, 8, 64 and 128 is followed by its value
   * in that order, e.g. flags 76 (4 + 8 + 64) yield name, password and info.
   */
  public ContactItem(DataReader dataInput) throws ParseException {
    try {
      setItemId(dataInput.readEncodedString());
      int flags = dataInput.readUnsignedShort();
      if ((flags & 4) != 0) {
        setName(dataInput.readEncodedString());
      }
      if ((flags & 8) != 0) {
        setPassword(dataInput.readEncodedString());
      }
      if ((flags & 64) != 0) {
        setInfo(dataInput.readEncodedString());
      }
      if ((flags & 128) != 0) {
        setFlags(dataInput.readByte());
      }
    }
    catch (IOException e) {
      throw new ParseException(e.toString());
    }
  }

  /**
   *  Restore the contact object to its original state before any data was loaded or
   *  modified.
   */
  public final synchronized void reset() {
    super.reset();
    name = null;
    password = null;
    info = null;
    title = null;
    organization = null;
    flags2 = 0;
  }

  ////////////////////////////////////////////////////////////////////////////

  public final void visit(ByteWriter streamWriter) {
    // Mirrors the constructor's layout: id, the pending flag word cast to short, then each pending
    // field in the order 4, 8, 64, 128, so a reader of this record must use the same order.
    streamWriter.writeString(getItemId());
    streamWriter.writeUnsignedShort((short) getPendingFlags());
    if (hasPendingFlag(4)) {
      streamWriter.writeString(name);
    }
    if (hasPendingFlag(8)) {
      streamWriter.writeString(password);
    }
    if (hasPendingFlag(64)) {
      streamWriter.writeString(info);
    }
    if (hasPendingFlag(128)) {
      streamWriter.writeByte(flags2);
    }
  }

  ////////////////////////////////////////////////////////////////////////////

  /**
   * Compare based on the id
   */
  public final int compareTo(Object other) {
    // Ids differing only in case compare equal, e.g. "alice" and "Alice" give 0; a non-ContactItem
    // argument throws ClassCastException.
    return getItemId().compareToIgnoreCase(((ContactItem) other).getItemId());
  }

  ////////////////////////////////////////////////////////////////////////////

  private final synchronized String getOwnerContext() {
    // addFlags is called only when bit 4 is neither held nor pending; waitForFlags then runs
    // before the field is read, and the other getters follow this pattern with their own bits.
    refreshVersion();
    if (!hasFlag(4) &&
        !hasPendingFlag(4)) {
      addFlags(4);
    }
    waitForFlags(4);
    return name;
  }
  private final synchronized String getPassword() {
    refreshVersion();
    if (!hasFlag(8) &&
        !hasPendingFlag(8)) {
      addFlags(8);
    }
    waitForFlags(8);
    return password;
  }
  private final synchronized String getInfo() {
    refreshVersion();
    if (!hasFlag(64) &&
        !hasPendingFlag(64)) {
      addFlags(64);
    }
    waitForFlags(64);
    return info;
  }
  private final synchronized String getTitle() {
    refreshVersion();
    if (!hasFlag(32) &&
        !hasPendingFlag(32)) {
      addFlags(32);
    }
    waitForFlags(32);
    return title;
  }
  private final synchronized String getOrganization() {
    refreshVersion();
    if (!hasFlag(16) &&
        !hasPendingFlag(16)) {
      addFlags(16);
    }
    waitForFlags(16);
    return organization;
  }
  private final synchronized byte getFlags2() {
    refreshVersion();
    if (!hasFlag(128) &&
        !hasPendingFlag(128)) {
      addFlags(128);
    }
    waitForFlags(128);
    return flags2;
  }

  private final synchronized void setName(String str) {
    // Null is rejected by assertion; markChanged records bit 4, notifyAll wakes any thread waiting
    // on this contact's monitor, and observers get event 4 with this contact. The other setters
    // repeat this with their own bits.
    Asserts.assertWithMessage(str != null, "Name value is null");
    refreshVersion();
    name = str;
    markChanged(4);
    notifyAll();
    notifyObservers(4, this);
  }
  private final synchronized void setPassword(String str) {
    Asserts.assertWithMessage(str != null, "password value is null");
    refreshVersion();
    password = str;
    markChanged(8);
    notifyAll();
    notifyObservers(8, this);
  }
  private final synchronized void setInfo(String str) {
    Asserts.assertWithMessage(str != null, "info value is null");
    refreshVersion();
    info = str;
    markChanged(64);
    notifyAll();
    notifyObservers(64, this);
  }
  private final synchronized void setTitle(String str) {
    Asserts.assertWithMessage(str != null, "title value is null");
    refreshVersion();
    title = str;
    markChanged(32);
    notifyAll();
    notifyObservers(32, this);
  }
  private final synchronized void setOrganization(String str) {
    Asserts.assertWithMessage(str != null, "organization value is null");
    refreshVersion();
    organization = str;
    markChanged(16);
    notifyAll();
    notifyObservers(16, this);
  }
  private final synchronized void setFlags(byte flags) {
    refreshVersion();
    flags2 = flags;
    markChanged(128);
    notifyAll();
    notifyObservers(128, this);
  }

  /**
   * For each bit selected in flags, reads the field from child through its getter and stores it
   * through this contact's setter, so each copied field also raises its own observer event; child
   * must be a ContactItem or the cast fails.
   */
  public final synchronized void onChildChanged(Element child, int flags) {
    Asserts.assertWithMessage(child != null, "dataItem value is null");
    ContactItem item = (ContactItem) child;

    if (hasFlags(4, flags)) {
      setName(item.getOwnerContext());
    }
    if (hasFlags(8, flags)) {
      setPassword(item.getPassword());
    }
    if (hasFlags(64, flags)) {
      setInfo(item.getInfo());
    }
    if (hasFlags(32, flags)) {
      setTitle(item.getTitle());
    }
    if (hasFlags(16, flags)) {
      setOrganization(item.getOrganization());
    }
    if (hasFlags(128, flags)) {
      setFlags(item.getFlags2());
    }
  }

  public final String toString() {
    return getItemId();
  }

  protected final DataItemRequestMsg createDescriptor(String id, int flags) {
    // Field requests for this type are built as SingleDataItemRequestMsg with the given id and
    // flag bits.
    return new SingleDataItemRequestMsg(id, flags);
  }
}

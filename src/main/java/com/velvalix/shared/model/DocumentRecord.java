/*
 * Holds the status of a map, filled in one of two ways. The stream constructor reads every field
 * and sets both flags at once. Otherwise setRecord stores the MapInfo and sends a
 * RequestMapInfoMessage through the owner's connection with this object as listener. onMessage
 * hands the reply to copyFrom, which fills the fields, sets ready and calls notifyAll. Getters
 * block in awaitLoaded until then. loaded means the request was sent or the data was read, and
 * ready means the fields hold data. reset clears both so the cycle can run again.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MapInfoResponseMessage;
import com.velvalix.shared.message.RequestMapInfoMessage;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * @class DocumentRecord
 *
 * Status record of a map. Unless read from a stream, the details are
 * requested from the server on first access, and callers wait until
 * the response has arrived.
 */
public final class DocumentRecord
  implements MessageListener, Serializable, Comparable
  {
  private MapInfo info;
  private String statusText;
  private byte state;
  private boolean loaded;
  private boolean ready;
  private boolean readOnly;
  private boolean hidden;
  private boolean locked;
  private int priority;
  private long size;
  private byte statusCode;
  private Date createdDate;
  private Date modifiedDate;

  /** status text prefixes, indexed by status code */
  private static final String[] STATUS_LABELS = {
    "Created", "Ready to Process",
    "", "Failed to Process", "", "",
    "Being Published", "Being Copied",
    "Being Deleted", "Being Edited", "Published on : ",
      };

  private Visualization owner;

  /**
   * The owner stays null here, so requestRefresh's owner assertion fails if a getter needs a
   * request.
   */
  public DocumentRecord()
    {
    super();
    new EventRelay();
    state = 1;
    loaded = false;
    ready = false;
    }

  public DocumentRecord(Visualization owner)
    {
    super();
    this.owner = owner;
    new EventRelay();
    state = 1;
    loaded = false;
    ready = false;
    }

  /**
   * expects the info for the current object to follow.
   */
  public DocumentRecord(DataReader reader)
    throws ParseException
    {
    super();
    new EventRelay();
    state = 1;
    try
      {
      info = new MapInfo(reader);
      byte permissions = reader.readByte();
      // The permission byte is a bit set, for example 5 gives readOnly and locked but not hidden.
      readOnly = (permissions & 1) != 0;
      hidden = (permissions & 2) != 0;
      locked = (permissions & 4) != 0;
      state = reader.readByte();
      priority = reader.readInt();
      size = reader.readLong();
      statusText = reader.readEncodedString();
      statusCode = reader.readByte();
      // The stream stores seconds; multiplying by 1000 gives the milliseconds that Date expects.
      createdDate = new Date(reader.readLong() * 1000L);
      modifiedDate = new Date(reader.readLong() * 1000L);
      // keep the text between the second comma and the second-to-last comma
      if (statusText.length() > 1 && statusText.indexOf(',', statusText.indexOf(',') + 1)
          < statusText.lastIndexOf(',', statusText.lastIndexOf(',') - 1))
        {
        int comma = statusText.indexOf(',');
        Asserts.assertCondition(comma != -1);
        int comma1 = statusText.indexOf(',', ++comma);
        Asserts.assertCondition(comma1 != -1);
        statusText = statusText.substring(++comma1);
        comma = statusText.lastIndexOf(',');
        Asserts.assertCondition(comma != -1);
        statusText = statusText.substring(0, comma);
        comma = statusText.lastIndexOf(',');
        Asserts.assertCondition(comma != -1);
        statusText = statusText.substring(0, comma);
        }
      // it shouldn't, but just in case
      if(state < 1 || state > 4)
        {
        state = 1;
        }
      loaded = true;
      ready = true;
      }
    catch(IOException e)
      {
      // Any read failure is rethrown as ParseException carrying the IOException's text, so no
      // half-read record escapes.
      throw new ParseException(e.toString());
      }
    }

  public synchronized boolean isReadOnly()
    {
    // Both flags false means no request has been sent yet; after sending, loaded stays true, so
    // concurrent callers only wait.
    if(!loaded && !ready)
      {
      requestRefresh();
      }
    awaitLoaded();
    return readOnly;
    }

  private synchronized boolean isHidden()
    {
    if(!loaded && !ready)
      {
      requestRefresh();
      }
    awaitLoaded();
    return hidden;
    }

  public final int getPriority()
    {
    ensureLoaded();
    return priority;
    }

  public final long getSize()
    {
    ensureLoaded();
    return size;
    }

  public final Date getCreatedDate()
    {
    ensureLoaded();
    return createdDate;
    }

  public final Date getModifiedDate()
    {
    ensureLoaded();
    return modifiedDate;
    }

  private synchronized byte getStatusCode()
    {
    ensureLoaded();
    return statusCode;
    }

  public final synchronized void setRecord(MapInfo docData)
    {
    // The map info can be set only once per reset. The record is asked for at once: its readers
    // wait for it, and one of them (GroupDialog) runs on the connection thread that delivers it.
    Asserts.assertCondition(info == null);
    info = docData;
    requestRefresh();
    }

  /**
   * reset the lazy loading.
   */
  public final synchronized void reset()
    {
    // A null info lets setRecord assert again; a getter called before the next setRecord fails the
    // info assertion in requestRefresh.
    info = null;
    readOnly = false;
    hidden = false;
    locked = false;
    state = -1;
    priority = -1;
    size = -1;
    statusText = null;
    statusCode = 0;
    loaded = false;
    ready = false;
    }

  private synchronized void requestRefresh()
    {
    if(!loaded && !ready)
      {
      Asserts.assertCondition(info != null);
      Asserts.assertCondition(owner != null);
      owner.getConnection().sendMessage(
            new RequestMapInfoMessage(info), this);
      // Set right after sending so later calls do not send a second request; ready stays false
      // until the reply arrives.
      loaded = true;
      }
    }

  private synchronized void awaitLoaded()
    {
    // Loops so that a wakeup that comes before copyFrom has set ready sends the caller back to
    // waiting.
    while(!ready)
      {
      InterruptibleThread.await(this);
      }
    }

  private synchronized void copyFrom(
    DocumentRecord rhsRecord)
    {
    // The source's getters load that record first, and this object's lock stays held while they
    // run.
    readOnly = rhsRecord.isReadOnly();
    hidden = rhsRecord.isHidden();
    rhsRecord.ensureLoaded();
    locked = rhsRecord.locked;
    rhsRecord.ensureLoaded();
    state = rhsRecord.state;
    priority = rhsRecord.getPriority();
    size = rhsRecord.getSize();
    rhsRecord.ensureLoaded();
    String status;
    // STATUS_LABELS has 11 entries, so codes 0 to 10 are known. Codes 6 to 9 use the label alone,
    // and 10 uses the text alone. Other codes in range put the label before the text, while
    // negative codes or codes above 10, such as 12, become "Unknown".
    switch(rhsRecord.statusCode)
      {
      case 6:
      case 7:
      case 8:
      case 9:
        status = STATUS_LABELS[rhsRecord.statusCode];
        break;
      case 10:
        // status message in text, return whole string
        status = rhsRecord.statusText;
        break;
      default:
        if(rhsRecord.statusCode >= 0
          && rhsRecord.statusCode < STATUS_LABELS.length)
          {
          status = STATUS_LABELS[rhsRecord.statusCode]
            + rhsRecord.statusText;
          }
        else
          {
          status = "Unknown";
          }
        break;
      }
    statusText = status.trim();
    statusCode = rhsRecord.getStatusCode();
    createdDate = new Date(rhsRecord.getCreatedDate().getTime());
    modifiedDate = new Date(rhsRecord.getModifiedDate().getTime());
    // ready is set only after every field is copied, so woken readers never see a partly filled
    // record.
    ready = true;
    notifyAll();
    }

  //--------- Comparable interface
  public final int compareTo(Object other)
    {
    Asserts.assertCondition(other instanceof DocumentRecord);
    // The class defines no equals, so this tests identity. Distinct records are ordered by name,
    // ignoring case, and both must have their info set.
    if(equals(other))
      {
      return 0;
      }
    DocumentRecord that = (DocumentRecord)other;
    String name = info.getName();
    return name.compareToIgnoreCase(that.info.getName());
    }

  public final synchronized void writeTo(ByteWriter sink)
    {
    // Only the map info and the state byte are written.
    Asserts.assertWithMessage(sink != null, null);
    info.serialize(sink);
    sink.writeByte(state);
    }

  public final synchronized void onMessage(Message message)
    {
    Asserts.assertCondition(message
      instanceof MapInfoResponseMessage);
    if(message instanceof MapInfoResponseMessage)
      {
      MapInfoResponseMessage mapResponse =
        (MapInfoResponseMessage)message;
      copyFrom(mapResponse.getMapInfo());
      }
    // Dropping the handler by the message's uid stops further replies from being routed to this
    // record.
    owner.getConnection().clearHandler(message.getUid());
    }

  private synchronized void ensureLoaded()
    {
    // The same request-then-wait step as the getters, shared by the fields that have no getter of
    // their own.
    if(!loaded && !ready)
      {
      requestRefresh();
      }
    awaitLoaded();
    }
  }

/*
 * Holds the publish setup fields of one map as a lazily filled cache with staged edits. Each field
 * owns a bit: cachedMask marks fields held locally, and fetchedMask marks fields already
 * requested. A getter sends a RequestPublishSetupDataMessage for missing bits and blocks until
 * onMessage merges the reply and wakes it. Setters leave the cache alone and stage a differing
 * value in a session-less pending copy, which syncFromServer sends in an
 * UpdatePublishSetupDataMessage, waiting for the response and merging the copy on success. The
 * reader constructor and writeTo also serve as the wire format, with fields in ascending bit
 * order.
 */
package com.velvalix.publisher.selection;

import com.velvalix.publisher.messages.PublishSetupDataResponseMessage;
import com.velvalix.publisher.messages.RequestPublishSetupDataMessage;
import com.velvalix.publisher.messages.UpdatePublishSetupDataMessage;
import com.velvalix.publisher.messages.UpdatePublishSetupDataResponseMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.io.IOException;

public final class PublishSetupData implements ItemObservable, MessageListener {
   /**
    * Session-less copy holding staged edits, created on the first differing set; its cachedMask
    * lists the fields that differ from the server and will be sent by syncFromServer.
    */
   private PublishSetupData pending = null;
   private Visualization session;
   /**
    * Set by onMessage to end the wait in syncFromServer; it is cleared before each update is sent
    * so the loop waits for a fresh response.
    */
   private UpdatePublishSetupDataResponseMessage pendingResponse;
   /**
    * Bits of fields whose values are held; once a field's bit is set, its getter returns without
    * waiting.
    */
   private int cachedMask;
   /**
    * Bits of fields already requested from the server, so each field is asked for at most once
    * until reset clears this mask.
    */
   private int fetchedMask;
   /**
    * Observers registered with a field mask; dispatch receives the changed field's bit and this
    * object as the source.
    */
   private ObservableHandler listeners;
   private String title;
   private String footer;
   private String subtitle;
   private boolean autoRepublish;
   private int gracePeriod;
   private String previewDescription;
   private int featurePageType;
   /**
    * Field bits used in both masks, in the wire mask, and as the change mask passed to observers.
    */
   private static final int TITLE = 1;
   private static final int SUBTITLE = 4;
   private static final int FOOTER = 8;
   private static final int AUTO_REPUBLISH = 32;
   private static final int GRACE_PERIOD = 64;
   private static final int PREVIEW_DESCRIPTION = 128;
   private static final int FEATURE_PAGE_TYPE = 2048;

   /**
    * Used only for pending copies: with no session, a getter for an uncached field would fail the
    * assertion in getHandler.
    */
   public PublishSetupData() {
      this.listeners = new ObservableHandler();
      this.session = null;
      this.reset();
   }

   public PublishSetupData(Visualization mapData) {
      this.listeners = new ObservableHandler();
      Asserts.assertCondition(mapData != null);
      this.session = mapData;
      this.reset();
   }

   /**
    * Reads a mask, then one value for each of the seven known bits that is set, in the order
    * writeTo writes them; storing each value sets its cachedMask bit. The session stays null, so
    * only the received fields can be read from the result.
    */
   public PublishSetupData(DataReader reader) throws ParseException {
      this.listeners = new ObservableHandler();
      int mask = 0;

      try {
         mask = reader.readInt();
         if ((mask & 1) != 0) {
            this.storeTitle(reader.readEncodedString());
         }

         if ((mask & 4) != 0) {
            this.storeSubtitle(reader.readEncodedString());
         }

         if ((mask & 8) != 0) {
            this.storeFooter(reader.readEncodedString());
         }

         if ((mask & 32) != 0) {
            this.storeAutoRepublish(reader.readUnsignedByte() == 1);
         }

         if ((mask & 64) != 0) {
            this.storeGracePeriod(reader.readUnsignedShort());
         }

         if ((mask & 128) != 0) {
            this.storePreviewDescription(reader.readEncodedString());
         }

         if ((mask & 2048) != 0) {
            this.storeFeaturePageType(reader.readUnsignedByte());
         }

      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   /**
    * Forgets every value and request, and also empties the pending copy; -1 marks gracePeriod and
    * featurePageType as unset.
    */
   public synchronized void reset() {
      this.cachedMask = 0;
      this.fetchedMask = 0;
      if (this.pending != null) {
         this.pending.reset();
      }

      this.title = null;
      this.subtitle = null;
      this.footer = null;
      this.autoRepublish = false;
      this.gracePeriod = -1;
      this.previewDescription = null;
      this.featurePageType = -1;
   }

   /**
    * Copies only the fields cached in changes, so the getters called on changes return at once
    * without fetching. Each store sets this object's cached bit and notifies both waiters and
    * observers.
    */
   private synchronized void merge(PublishSetupData changes) {
      Asserts.assertCondition(changes != null);
      if (changes.isCached(TITLE)) {
         this.storeTitle(changes.getTitle());
      }

      if (changes.isCached(SUBTITLE)) {
         this.storeSubtitle(changes.getSubtitle());
      }

      if (changes.isCached(FOOTER)) {
         this.storeFooter(changes.getFooter());
      }

      if (changes.isCached(AUTO_REPUBLISH)) {
         this.storeAutoRepublish(changes.isAutoRepublish());
      }

      if (changes.isCached(GRACE_PERIOD)) {
         this.storeGracePeriod(changes.getGracePeriod());
      }

      if (changes.isCached(PREVIEW_DESCRIPTION)) {
         this.storePreviewDescription(changes.getPreviewDescription());
      }

      if (changes.isCached(FEATURE_PAGE_TYPE)) {
         this.storeFeaturePageType(changes.getFeaturePageType());
      }

   }

   private synchronized void fetchFields(int mask) {
      // Drops bits already requested. For example, getSubtitle asks for 141, so if the title was
      // fetched earlier only 140 is sent.
      mask &= ~this.fetchedMask;
      if (mask != 0) {
         RequestPublishSetupDataMessage fetcher = new RequestPublishSetupDataMessage(this.getKey(), mask);
         this.getHandler().sendMessage(fetcher, this);
         // Marking the bits as requested before any reply arrives stops other getters from sending
         // a second request for them.
         this.fetchedMask |= mask;
      } else {
         // With nothing new to request, waiters are woken to recheck their bits.
         this.notifyAll();
      }

   }

   private synchronized void waitForFields(int mask) {
      // This is a loop because notifyAll also wakes threads whose own bit is still missing; it
      // ends only when every bit of mask is cached.
      while(!this.isCached(mask)) {
         InterruptibleThread.await(this);
      }

   }

   public final synchronized int getCachedMask() {
      return this.cachedMask;
   }

   private synchronized boolean isCached(int mask) {
      return (this.cachedMask & mask) == mask;
   }

   private synchronized boolean isFetched(int mask) {
      return (this.fetchedMask & mask) == mask;
   }

   public final synchronized String getTitle() {
      // A fetch is sent only if the field is neither held nor already requested; otherwise the
      // getter just waits for the reply already on its way.
      if (!this.isCached(1) && !this.isFetched(1)) {
         this.fetchFields(1);
      }

      this.waitForFields(1);
      return this.title;
   }

   private synchronized void storeTitle(String title) {
      // Null values are rejected. Setting the bit and then calling notifyAll lets getTitle callers
      // blocked in waitForFields return.
      Asserts.assertCondition(title != null);
      this.title = title;
      this.cachedMask |= 1;
      this.notifyAll();
      this.notifyChanged(TITLE);
   }

   public final synchronized void setTitle(String title) {
      // Reads the server value first, which may block on a fetch, so that a change is staged only
      // when the new value differs.
      String currentValue = this.getTitle();
      if (!currentValue.equals(title)) {
         this.ensurePending().storeTitle(title);
      } else if (this.pending != null) {
         // Setting the value back to the server's drops any staged edit, so syncFromServer will
         // not send it.
         this.pending.cachedMask &= ~TITLE;
      }
   }

   private synchronized String getSubtitle() {
      // 141 requests title, subtitle, footer and preview description together
      if (!this.isCached(4) && !this.isFetched(4)) {
         this.fetchFields(141);
      }

      this.waitForFields(4);
      return this.subtitle;
   }

   private synchronized void storeSubtitle(String subtitle) {
      Asserts.assertCondition(subtitle != null);
      this.subtitle = subtitle;
      this.cachedMask |= 4;
      this.notifyAll();
      this.notifyChanged(SUBTITLE);
   }

   private synchronized String getFooter() {
      if (!this.isCached(8) && !this.isFetched(8)) {
         this.fetchFields(141);
      }

      this.waitForFields(8);
      return this.footer;
   }

   private synchronized void storeFooter(String footer) {
      Asserts.assertCondition(footer != null);
      this.footer = footer;
      this.cachedMask |= 8;
      this.notifyAll();
      this.notifyChanged(FOOTER);
   }

   public final synchronized boolean isAutoRepublish() {
      if (!this.isCached(32) && !this.isFetched(32)) {
         // 96 is AUTO_REPUBLISH plus GRACE_PERIOD, so one request fetches both republish settings.
         this.fetchFields(96);
      }

      this.waitForFields(32);
      return this.autoRepublish;
   }

   private synchronized void storeAutoRepublish(boolean autoRepublish) {
      this.autoRepublish = autoRepublish;
      this.cachedMask |= 32;
      this.notifyAll();
      this.notifyChanged(AUTO_REPUBLISH);
   }

   public final synchronized void setAutoRepublish(boolean autoRepublish) {
      boolean oldValue = this.isAutoRepublish();
      if (oldValue != autoRepublish) {
         this.ensurePending().storeAutoRepublish(autoRepublish);
      } else if (this.pending != null) {
         this.pending.cachedMask &= ~AUTO_REPUBLISH;
      }
   }

   public final synchronized int getGracePeriod() {
      if (!this.isCached(64) && !this.isFetched(64)) {
         this.fetchFields(96);
      }

      this.waitForFields(64);
      return this.gracePeriod;
   }

   /**
    * Negative values are rejected, so the -1 set by reset can only mean unset.
    */
   private synchronized void storeGracePeriod(int gracePeriod) {
      Asserts.assertCondition(gracePeriod >= 0);
      this.gracePeriod = gracePeriod;
      this.cachedMask |= 64;
      this.notifyAll();
      this.notifyChanged(GRACE_PERIOD);
   }

   public final synchronized void setGracePeriod(int newValue) throws ErrorCodeException {
      int oldValue = this.getGracePeriod();
      if (oldValue != newValue) {
         // The 0 to 60 range is checked only for a value that differs from the current one; the
         // thrown code 64 equals the GRACE_PERIOD bit.
         if (newValue < 0 || newValue > 60) {
            throw new ErrorCodeException(64, "The republish grace period must be between 0 to 60 minutes.");
         }

         this.ensurePending().storeGracePeriod(newValue);
      } else if (this.pending != null) {
         this.pending.cachedMask &= ~GRACE_PERIOD;
      }

   }

   public final synchronized String getPreviewDescription() {
      if (!this.isCached(128) && !this.isFetched(128)) {
         this.fetchFields(128);
      }

      this.waitForFields(128);
      return this.previewDescription;
   }

   private synchronized void storePreviewDescription(String description) {
      Asserts.assertCondition(description != null);
      this.previewDescription = description;
      this.cachedMask |= 128;
      this.notifyAll();
      this.notifyChanged(PREVIEW_DESCRIPTION);
   }

   public final synchronized void setPreviewDescription(String previewDescription) {
      String currentValue = this.getPreviewDescription();
      if (!currentValue.equals(previewDescription)) {
         this.ensurePending().storePreviewDescription(previewDescription);
      } else if (this.pending != null) {
         this.pending.cachedMask &= ~PREVIEW_DESCRIPTION;
      }
   }

   public final synchronized int getFeaturePageType() {
      if (!this.isCached(2048) && !this.isFetched(2048)) {
         this.fetchFields(2048);
      }

      this.waitForFields(2048);
      return this.featurePageType;
   }

   private synchronized void storeFeaturePageType(int pageType) {
      this.featurePageType = pageType;
      this.cachedMask |= 2048;
      this.notifyAll();
      this.notifyChanged(FEATURE_PAGE_TYPE);
   }

   public final synchronized void setFeaturePageType(int pageType) {
      if (this.getFeaturePageType() != pageType) {
         this.ensurePending().storeFeaturePageType(pageType);
      } else if (this.pending != null) {
         this.pending.cachedMask &= ~FEATURE_PAGE_TYPE;
      }
   }

   public final synchronized void syncFromServer() throws ErrorCodeException {
      // With no pending copy, or no staged bits in it, there is nothing to send and the method
      // returns at once.
      if (this.pending != null && this.pending.getCachedMask() != 0) {
         UpdatePublishSetupDataMessage updator = new UpdatePublishSetupDataMessage(this.getKey(), this.pending);
         this.pendingResponse = null;
         this.getHandler().sendMessage(updator, this);

         // Blocks until onMessage stores the UpdatePublishSetupDataResponseMessage and calls
         // notifyAll.
         while(this.pendingResponse == null) {
            InterruptibleThread.await(this);
         }

         if (this.pendingResponse.isSuccess()) {
            // On success the staged values become the cached values and the pending copy is
            // emptied. On failure the staged edits stay until a later sync or clearPending.
            this.merge(this.pending);
            this.pending.reset();
         } else {
            throw new ErrorCodeException(this.pendingResponse.getErrorCode(), this.pendingResponse.getErrorMessage());
         }
      }
   }

   public final synchronized void clearPending() {
      if (this.pending != null) {
         this.pending.reset();
      }

   }

   public final synchronized void writeTo(ByteWriter stream) {
      // Only cached fields are written, and each getter is reached only when its bit is set, so
      // writing never triggers a fetch; this is what allows a session-less pending copy to be
      // sent.
      stream.writeInt(this.cachedMask);
      if (this.isCached(1)) {
         stream.writeString(this.getTitle());
      }

      if (this.isCached(4)) {
         stream.writeString(this.getSubtitle());
      }

      if (this.isCached(8)) {
         stream.writeString(this.getFooter());
      }

      if (this.isCached(32)) {
         stream.writeUnsignedByte(this.isAutoRepublish() ? 1 : 0);
      }

      if (this.isCached(64)) {
         stream.writeUnsignedShort(this.getGracePeriod());
      }

      if (this.isCached(128)) {
         stream.writeString(this.getPreviewDescription());
      }

      if (this.isCached(2048)) {
         stream.writeUnsignedByte(this.getFeaturePageType());
      }

   }

   public final synchronized void onMessage(Message response) {
      // Only the two response types are expected: a fetch reply is merged, which wakes blocked
      // getters, while an update reply wakes syncFromServer.
      Asserts.assertWithMessage(response instanceof PublishSetupDataResponseMessage || response instanceof UpdatePublishSetupDataResponseMessage, "Wrong message in PublishSetupData: " + response);
      if (response instanceof PublishSetupDataResponseMessage) {
         PublishSetupData setupData = ((PublishSetupDataResponseMessage)response).getSetupData();
         this.merge(setupData);
      } else if (response instanceof UpdatePublishSetupDataResponseMessage) {
         this.pendingResponse = (UpdatePublishSetupDataResponseMessage)response;
         this.notifyAll();
      }

      this.getHandler().clearHandler(response.getUid());
   }

   public final synchronized void addObserver(RowUpdateListener listener, int mask) {
      // The handler is recreated here because removeObserver sets listeners to null when the last
      // observer leaves.
      if (this.listeners == null) {
         this.listeners = new ObservableHandler();
      }

      this.listeners.addObserver(listener, mask);
   }

   public final synchronized void removeObserver(RowUpdateListener listener) {
      if (this.listeners != null) {
         this.listeners.removeObserver(listener);
         if (this.listeners.size() == 0) {
            this.listeners = null;
         }
      }

   }

   public final synchronized void removeObserver(RowUpdateListener listener, int newMask) {
      if (this.listeners != null) {
         this.listeners.removeObserver(listener, newMask);
         if (this.listeners.size() == 0) {
            this.listeners = null;
         }
      }

   }

   private synchronized void notifyListeners(int mask, Object nameChanger) {
      if (this.listeners != null) {
         this.listeners.dispatch(mask, nameChanger);
      }

   }

   /**
    * Passes this object as the change source, along with the changed field's bit.
    */
   private synchronized void notifyChanged(int mask) {
      this.notifyListeners(mask, this);
   }

   @Override
   public final synchronized String toString() {
      StringBuilder result = new StringBuilder();
      result.append("PublishSetupData:");
      result.append("\n");
      result.append("cached mask: ");
      result.append(Integer.toBinaryString(this.cachedMask));
      result.append("\n");
      result.append("fetched mask: ");
      result.append(Integer.toBinaryString(this.fetchedMask));
      result.append("\n");
      result.append("\n");
      result.append("Map title: ");
      // Each getter is called only when its field is cached, so printing never fetches from the
      // server; subtitle and footer are not shown.
      result.append(this.isCached(TITLE) ? this.getTitle() : "uncached");
      result.append("\n");
      result.append("Auto republish: ");
      result.append(this.isCached(AUTO_REPUBLISH) ? "" + this.isAutoRepublish() : "uncached");
      result.append("\n");
      result.append("Republish grace period: ");
      result.append(this.isCached(GRACE_PERIOD) ? "" + this.getGracePeriod() : "uncached");
      result.append("\n");
      result.append("Preview description: ");
      result.append(this.isCached(PREVIEW_DESCRIPTION) ? this.getPreviewDescription() : "uncached");
      result.append("\n");
      result.append("Feature page type: ");
      result.append(this.isCached(FEATURE_PAGE_TYPE) ? "" + this.getFeaturePageType() : "uncached");
      result.append("\n");
      return result.toString();
   }

   /**
    * Not synchronized itself, but it is only called from synchronized setters that already hold
    * this object's lock.
    */
   private PublishSetupData ensurePending() {
      if (this.pending == null) {
         this.pending = new PublishSetupData();
      }

      return this.pending;
   }

   /**
    * Both helpers need a session, so they may be used only on an instance built with a
    * Visualization, never on a pending or decoded copy.
    */
   private ServerConnection getHandler() {
      Asserts.assertCondition(this.session != null);
      return this.session.getConnection();
   }

   private MapInfo getKey() {
      Asserts.assertCondition(this.session != null);
      MapInfo key = this.session.getMapInfo();
      Asserts.assertCondition(key != null);
      return key;
   }
}

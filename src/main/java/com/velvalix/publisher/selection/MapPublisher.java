/*
 * A Visualization that owns three helper models (a page set, a selection tracker and a page
 * selection) and runs a blocking map-publication request. publishMap sends a PublishMapMessage
 * with this object as listener, then waits on this object's monitor until onMessage stores the
 * reply whose uid matches the pending request and calls notifyAll. In debug mode, a present
 * OptionalRecordMessage record leads to an HTTP call to the web application, built from applet
 * parameters, and on an OK answer the applet context is pointed at a publish page. reset clears
 * the selection before the base reset, then resets the other two models.
 */
package com.velvalix.publisher.selection;

import com.velvalix.publisher.messages.PublishMapMessage;
import com.velvalix.shared.Application;
import com.velvalix.shared.message.ConfirmationResponseMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.OptionalRecordMessage;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class MapPublisher extends Visualization {

  private PublishSetupData    pageSet          = new PublishSetupData(this);

  private SelectionTracker  selectionTracker2 = new SelectionTracker(this);

  private PageSelection       pageSelection   = new PageSelection(this);

  /**
   * Uid returned by sendMessage for the outstanding publish request, or -1 when none is pending;
   * onMessage compares each incoming uid with it to separate this reply from traffic that belongs
   * to the base class.
   */
  private int                 pendingRequestId2 = -1;
  /**
   * Written by onMessage and polled by publishMap.
   */
  private Message             pendingReply;

  public MapPublisher() {
  }

  @Override
  public void reset() {
    // Make sure to clear the selection tracking
    // before resetting the whole datasource
    selectionTracker2.clearSelection();
    // clearSelection also dispatches event 2 to the tracker's listeners before the base state is
    // reset.
    super.reset();

    pageSet.reset();
    pageSelection.reset();
  }

  public PublishSetupData getPageSet() {
    return pageSet;
  }

  public SelectionTracker getSelection2() {
    return selectionTracker2;
  }

  public PageSelection getPageSelection() {
    return pageSelection;
  }

  // Tell the server that we want to publish the map
  public synchronized void publishMap() {
    try {
      // The query's lock is held across the whole exchange, so other code that synchronizes on the
      // query waits until the position has been set at the end.
      synchronized(getQuery()) {
        // Send request
        PublishMapMessage v_request = new PublishMapMessage();
        // Cleared before sending, so the wait loop below ends only on the reply to this request
        // and not on one left from an earlier call.
        pendingReply = null;
        pendingRequestId2 = getConnection().sendMessage(v_request, (MessageListener) this);

        // Wait for response
        while (pendingReply == null)
          InterruptibleThread.await(this);

        // Check for errors
        if (pendingReply instanceof TextMessage) {
          // Only a TextMessage reply counts as failure. ConfirmationResponseMessage and
          // OptionalRecordMessage both continue.
          throw new Exception("Error occurred whiling initiating map publication.");
        }

        // Outside debug mode, or when the reply is a ConfirmationResponseMessage or an absent
        // record, no web call is made and only the query position is set.
        if (Application.isDebug() && (pendingReply instanceof OptionalRecordMessage)) {
          OptionalRecordMessage v_optional = (OptionalRecordMessage) pendingReply;
          if (v_optional.getPresent()) {
            // Ask the web application to publish the map
            String map_urn = "map://" + getConnection().getServerAddress() + "/"
                + v_optional.getRecord().getPath();

            String v_publish_method;
            if ((v_publish_method = Application
                .getAppletParameter("publish_method")) == null) {
              throw new Exception("PARAM_PUBLISH_METHOD_URI is not specified");
            }
            String v_url_string = v_publish_method + URLEncoder.encode(map_urn);
            URL v_url = new URL(Application.getCodeBase(), v_url_string);

            // Open the connection and read the first line of the response
            URLConnection v_connection = v_url.openConnection();
            BufferedReader v_stream = new BufferedReader(new InputStreamReader(
                v_connection.getInputStream()));

            String v_http_response = null;
            try {
              // Only the first line of the body is read, and the reader is closed even when
              // reading throws.
              v_http_response = v_stream.readLine();
            } finally {
              v_stream.close();
            }

            // An empty body makes readLine return null, which is treated as failure.
            if (v_http_response == null) {
              throw new Exception("Response from the webapp is not RESPONSE_OK");
            }
            // The line must be "OK" followed by at least one more character. That character is
            // skipped as a separator and the rest becomes the page parameter. For example, "OK 42"
            // gives "42" and "OK:" gives "". A bare "OK" or any other line is ignored without
            // error.
            if ((v_http_response.startsWith("OK"))
                && (v_http_response.length() > "OK".length())) {
              String v_url_param = v_http_response.substring("OK".length() + 1);

              String v_publish_page;
              if ((v_publish_page = Application.getAppletParameter("publish_page")) == null)
                throw new Exception("PARAM_PUBLISH_PAGE_URI is not specified");
              String v_publish_page_url_string = v_publish_page + v_url_param;
              // The target frame falls back to _blank when publish_target is not set.
              String v_publish_target = Application.getAppletParameter(
                      "publish_target", "_blank");
              URL v_publish_page_url =
                  new URL(Application.getCodeBase(), v_publish_page_url_string);
              Application.getAppletContext().showDocument(v_publish_page_url,
                  v_publish_target);
            }
          }
        }

        // Reached on every path that throws nothing, including when no web call was made.
        getQuery().setPosition(1);
      }
    } catch (Throwable t) {
      // Callers receive the original Throwable unchanged, not wrapped, even when it is a checked
      // exception.
      throw rethrow(t);
    }
  }

  @Override
  public synchronized void onMessage(Message pp_message) {
    // A matching reply is stored and the waiter is woken. The uid's handler is then cleared and
    // the id reset to -1, so later messages with that uid go to the base class.
    if (pp_message.getUid() == pendingRequestId2) {
      Asserts
          .assertCondition(pp_message instanceof ConfirmationResponseMessage
              || pp_message instanceof OptionalRecordMessage
              || pp_message instanceof TextMessage);

      pendingReply = pp_message;
      notifyAll();
      getConnection().clearHandler(pp_message.getUid());
      pendingRequestId2 = -1;
    } else {
      super.onMessage(pp_message);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable p_thrown) throws T {
    // Because the cast to T is erased, this throws p_thrown as it is. The declared
    // RuntimeException return type lets callers write "throw rethrow(t)" to satisfy flow analysis.
    throw (T) p_thrown;
  }
}

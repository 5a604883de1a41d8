/*
 * Holds a session's content pages, registered as terms keyed by path, together with their image
 * cache, and exchanges them with the server over the message bus. The data arrives either from
 * local arrays through load and reload, or lazily: getPageNames, getPageTitles and syncPages send
 * a page-list request and wait until onMessage marks the model loaded. syncPages then fetches
 * missing images before missing pages. publishIfNeeded clears the server's custom contents and
 * then uploads pages and images; each step waits on this monitor until onMessage stores a reply in
 * pageEvent. The published flag gates uploading: load and reset2 set it, while reload, reset and a
 * successful publishIfNeeded clear it.
 */
package com.velvalix.publisher.selection;

import com.velvalix.publisher.messages.ClearCustomContentsMessage;
import com.velvalix.publisher.messages.CustomContentListMessage;
import com.velvalix.publisher.messages.CustomContentRequestMessage;
import com.velvalix.publisher.messages.SaveCustomContentImagesMessage;
import com.velvalix.publisher.messages.SaveCustomContentPagesMessage;
import com.velvalix.shared.message.ConfirmationResponseMessage;
import com.velvalix.shared.message.ContentImageResponseMsg;
import com.velvalix.shared.message.ContentPageResponseMsg;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.RequestContentImageMessage;
import com.velvalix.shared.message.RequestContentPageMessage;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.model.TermRegistry;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ImageCache;
import com.velvalix.shared.ui2.InterruptibleThread;

import java.util.Enumeration;
import java.util.Vector;

public final class PageSelection extends TermRegistry implements MessageListener {

  private boolean                published;
  private boolean                dirty;

  /**
   * Page paths, filled from ContentPage paths or from a server list; null until loaded and after
   * reset.
   */
  private String[]               pageNames  = null;
  /**
   * Image keys, taken from the cache or from server names; syncPages tests each one with hasImage
   * to decide what to fetch.
   */
  private String[]               pageTitles = null;

  /**
   * Slot for the reply to a content page or content image request. It is nulled before each send
   * and filled by onMessage.
   */
  private Message                pageReply  = null;
  /**
   * Slot for the confirmation or TextMessage reply to a clear or save request.
   */
  private Message                pageEvent  = null;

  /**
   * Set by load, reset2 or a page-list reply. The getters and syncPages block until it is true.
   */
  private boolean                loaded     = false;

  public PageSelection(Visualization p_session) {
    super(p_session);
    this.published = false;
    this.dirty = false;
  }

  public synchronized void load(ContentPage[] p_pages, ImageCache p_images) {
    Asserts.assertCondition(p_pages != null && p_images != null);

    // reset clears published and loaded, and load sets both again at its end.
    reset();

    // The first page's path becomes the query text. With no pages the query is set to null.
    if (p_pages.length > 0) {
      setQueryText(p_pages[0].getPath());
    } else {
      setQueryText((String) null);
    }

    pageNames = new String[p_pages.length];
    for (int i = 0; i < p_pages.length; i++) {
      addTerm(p_pages[i]);
      pageNames[i] = p_pages[i].getPath();
    }
    setTermSet(p_images);

    // Titles follow the cache's key enumeration order and come from a different source than
    // pageNames, so the two arrays need not match by index.
    pageTitles = new String[p_images.imageCount()];
    Enumeration e = p_images.keyEnumeration();
    int i = 0;
    while (e.hasMoreElements()) {
      pageTitles[i] = (String) e.nextElement();
      i++;
    }

    loaded = true;
    published = true;
  }

  public synchronized void reload(ContentPage[] p_pages, ImageCache p_images) {
    load(p_pages, p_images);
    // load has just set published to true; clearing it makes the next publishIfNeeded return at
    // once.
    published = false; // Disable automatic uploading to server
  }

  /**
   * Leaves pageNames and pageTitles null while marking the model loaded, so the getters return
   * null without asking the server and syncPages returns early.
   */
  public synchronized void reset2() {
    reset();

    // Nothing is selected, but the model is ready
    setQueryText((String) null);

    loaded = true;
    published = true;
  }

  @Override
  public synchronized void reset() {
    super.reset();

    pageNames = null;
    pageTitles = null;
    dirty = false;
    loaded = false;
    published = false;
  }

  public synchronized void publishIfNeeded() {
    // Nothing is sent unless the base class reports ready and load or reset2 has set published.
    if (!(isReady() && published)) {
      return;
    }

    // If the clear request answers with a TextMessage, the exception propagates before the flag is
    // reset, so published stays true and a later call retries.
    requestPublication();

    // Pages and images are uploaded only when hasNoQuery is false.
    if (!hasNoQuery()) {
      uploadPages();
    }

    // Reached only when no step threw.
    published = false;
  }

  public synchronized boolean isPublished() {
    return published;
  }

  public synchronized String[] getPageNames() {
    // A new request is sent on every call made while not loaded. The CustomContentListMessage
    // reply sets loaded and wakes all waiters.
    if (!loaded) {
      requestPageList();
    }

    while (!loaded) {
      InterruptibleThread.await(this);
    }

    return pageNames;
  }

  public synchronized String[] getPageTitles() {
    if (!loaded) {
      requestPageList();
    }

    while (!loaded) {
      InterruptibleThread.await(this);
    }

    return pageTitles;
  }

  public synchronized void onMessage(Message pp_message) {
    // Each reply type goes to its own slot, followed by notifyAll, so every waiting thread
    // rechecks its own condition.
    Asserts
        .assertCondition(pp_message instanceof CustomContentListMessage
            || pp_message instanceof ConfirmationResponseMessage
            || pp_message instanceof TextMessage
            || pp_message instanceof ContentPageResponseMsg
            || pp_message instanceof ContentImageResponseMsg);

    // React to status messages in a proper way
    if (pp_message instanceof CustomContentListMessage) {

      CustomContentListMessage r_message = (CustomContentListMessage) pp_message;
      // Server paths become pageNames and server names become pageTitles, replacing any earlier
      // arrays.
      pageNames = r_message.getPaths();
      pageTitles = r_message.getNames();

      // Select a page as currently displayed
      setQueryText(pageNames.length > 0 ? pageNames[0] : null);

      loaded = true;
      notifyAll();

    } else if (pp_message instanceof ConfirmationResponseMessage
        || pp_message instanceof TextMessage) {
      pageEvent = pp_message;
      notifyAll();

    } else if (pp_message instanceof ContentPageResponseMsg
        || pp_message instanceof ContentImageResponseMsg) {
      pageReply = pp_message;
      notifyAll();
    }

    // The uid's handler is cleared after every reply, including a page-list reply.
    getMessageBus().clearHandler(pp_message.getUid());
  }

  public synchronized void syncPages() {
    if (!loaded) {
      requestPageList();
    }

    while (!loaded) {
      InterruptibleThread.await(this);
    }

    // An empty model (see reset2) has nothing to fetch
    if (pageNames == null || pageTitles == null) {
      return;
    }

    // Keep local copy of all page data
    String[] v_names;
    String[] v_titles;

    // Collects titles whose image is not cached. For example, titles {a, b} with only a cached
    // yield a request for {b}.
    Vector v = new Vector();
    for (int i = 0; i < pageTitles.length; i++) {
      if (!getTermSet().hasImage(pageTitles[i])) {
        v.addElement(pageTitles[i]);
      }
    }

    if (v.size() > 0) {
      v_titles = new String[v.size()];
      for (int i = 0; i < v_titles.length; i++) {
        v_titles[i] = (String) v.elementAt(i);
      }

      // Nulled before sending, so the wait loop stops only on this request's reply.
      pageReply = null;
      RequestContentImageMessage v_request = new RequestContentImageMessage(
          v_titles);
      getMessageBus().sendMessage(v_request, this);
      while (pageReply == null) {
        InterruptibleThread.await(this);
      }

      Asserts.assertCondition(pageReply instanceof ContentImageResponseMsg);
      ContentImageResponseMsg v_reply = (ContentImageResponseMsg) pageReply;

      // Fetched images are merged into the cache. v is then cleared so the same Vector can collect
      // missing page names.
      getTermSet().putAllFrom(v_reply.getImage());
      v.clear();
    }

    // Paths already registered as terms are skipped, so repeated syncs fetch only pages not yet
    // held.
    for (int i = 0; i < pageNames.length; i++) {
      if (!hasTerm(pageNames[i])) {
        v.addElement(pageNames[i]);
      }
    }

    if (v.size() > 0) {
      v_names = new String[v.size()];
      for (int i = 0; i < v_names.length; i++) {
        v_names[i] = (String) v.elementAt(i);
      }

      pageReply = null;
      RequestContentPageMessage v_request = new RequestContentPageMessage(
          v_names);
      getMessageBus().sendMessage(v_request, this);
      while (pageReply == null) {
        InterruptibleThread.await(this);
      }

      Asserts.assertCondition(pageReply instanceof ContentPageResponseMsg);
      ContentPageResponseMsg v_reply = (ContentPageResponseMsg) pageReply;

      ContentPage[] r_pages = v_reply.getPages();
      for (int i = 0; i < r_pages.length; i++) {
        // Pages take their images from the cache, which is why the image fetch above has to come
        // first. A page with empty text has no resource names.
        String[] names = r_pages[i].getResourceNames();
        r_pages[i].setImages(getTermSet().subset(names != null ? names : new String[0]));
        addTerm(r_pages[i]);
      }
    }
  }

  // Requests the list of pages from the server
  private synchronized void requestPageList() {
    // Returns without waiting; callers wait on loaded instead.
    CustomContentRequestMessage v_request = new CustomContentRequestMessage();
    getMessageBus().sendMessage(v_request, this);
  }

  // Ask the server to clear the stored custom contents
  private synchronized void requestPublication() {
    try {
      pageEvent = null;
      ClearCustomContentsMessage v_request = new ClearCustomContentsMessage();
      getMessageBus().sendMessage(v_request, this);
      // Any reply ends the wait. A TextMessage turns into an exception carrying its text.
      while (pageEvent == null) {
        InterruptibleThread.await(this);
      }

      if (pageEvent instanceof TextMessage) {
        throw new Exception(pageEvent.toString());
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Upload current pages and images to the server
  private synchronized void uploadPages() {
    try {
      // Upload pages
      if (pageNames != null && pageNames.length > 0) {
        ContentPage[] pages = getTerms(pageNames);

        pageEvent = null;
        SaveCustomContentPagesMessage v_request = new SaveCustomContentPagesMessage(
            pages);
        getMessageBus().sendMessage(v_request, this);
        while (pageEvent == null) {
          InterruptibleThread.await(this);
        }

        Asserts.assertCondition(pageEvent instanceof ConfirmationResponseMessage
            || pageEvent instanceof TextMessage);

        if (pageEvent instanceof TextMessage) {
          throw new Exception(pageEvent.toString());
        }
      }

      // Upload images
      ImageCache images = getTermSet();
      // Images are sent whenever the cache holds any, even when no pages were sent; a page upload
      // failure throws before this step is reached.
      if (images != null && images.imageCount() > 0) {
        pageEvent = null;
        SaveCustomContentImagesMessage v_images = new SaveCustomContentImagesMessage(
            images);
        getMessageBus().sendMessage(v_images, this);
        while (pageEvent == null) {
          InterruptibleThread.await(this);
        }

        if (pageEvent instanceof TextMessage) {
          throw new Exception(pageEvent.toString());
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable p_thrown) throws T {
    // The cast is erased, so p_thrown propagates unchanged; the return type lets callers write
    // "throw rethrow(t)".
    throw (T) p_thrown;
  }

}

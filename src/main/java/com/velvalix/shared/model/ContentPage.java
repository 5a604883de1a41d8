/*
 * Holds one content page, named by a lower-cased path, whose text and resource names are fetched
 * lazily over the owner's message bus and whose images come from the owner's shared term image
 * cache. The getters start load on first use and block until loaded; load sends a page request,
 * waits for onMessage to fill content and names, then either takes a subset of the cached images
 * or requests only the missing ones and waits again. Content is kept as a String or a temp File.
 * The page can also be written with writeTo and read back through the DataReader constructor, and
 * its HTML links are turned into featured document pairs, cached after the first full computation.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.ContentImageResponseMsg;
import com.velvalix.shared.message.ContentPageResponseMsg;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.RequestContentImageMessage;
import com.velvalix.shared.message.RequestContentPageMessage;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.settings.SystemPreferences;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HtmlParser;
import com.velvalix.shared.ui2.ImageCache;
import com.velvalix.shared.ui2.InterruptibleThread;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

public class ContentPage implements PairSource, MessageListener {
    private TermRegistry owner;
    private String path;
    /**
     * Result of getEntries, filled on the first successful parse and returned as is afterwards.
     */
    private SourcePair[] featuredDocs;

    /**
     * Either null, a String or a File; setContent enforces this.
     */
    private Object content;
    private String[] resourceNames;
    private ImageCache images;
    private boolean loaded;
    private boolean loading;
    private boolean autoLoadImages;
    /**
     * Uid of the outstanding page request, or -1 when none; onMessage routes replies by comparing
     * against this and imagesRequestId.
     */
    private int contentRequestId;
    private int imagesRequestId;
    /**
     * One parser shared by all pages, used only under the ContentPage.class lock in getEntries.
     */
    private static HtmlParser parser = null;

    /**
     * Leaves loaded false, so the first getter sends a request through owner's message bus.
     */
    public ContentPage(TermRegistry owner, String path) {
        this.featuredDocs = null;
        this.owner = null;
        this.path = null;
        this.content = null;
        this.resourceNames = null;
        this.images = null;
        this.loaded = false;
        this.loading = false;
        this.autoLoadImages = true;
        this.contentRequestId = -1;
        this.imagesRequestId = -1;
        Asserts.assertCondition(owner != null && path != null);
        this.owner = owner;
        this.path = path.toLowerCase();
    }

    /**
     * Content is supplied up front and loaded is set, so no request is ever sent for this page.
     */
    public ContentPage(TermRegistry owner, String path, Object content, String[] resourceNames, ImageCache images) {
        this.featuredDocs = null;
        this.owner = null;
        this.path = null;
        this.content = null;
        this.resourceNames = null;
        this.images = null;
        this.loaded = false;
        this.loading = false;
        this.autoLoadImages = true;
        this.contentRequestId = -1;
        this.imagesRequestId = -1;
        Asserts.assertCondition(owner != null && path != null);
        this.owner = owner;
        this.path = path.toLowerCase();
        this.setContent(content);
        this.setResourceNames(resourceNames);
        this.setImages(images);
        this.loaded = true;
    }

    /**
     * Reads fields in the order writeTo writes them: path, text, name count, names. Empty text
     * means no content and no names, and then no count is read. If spooling to a temp file fails,
     * the text is kept in memory as a String.
     */
    public ContentPage(DataReader reader) throws ParseException {
        this.featuredDocs = null;
        this.owner = null;
        this.path = null;
        this.content = null;
        this.resourceNames = null;
        this.images = null;
        this.loaded = false;
        this.loading = false;
        this.autoLoadImages = true;
        this.contentRequestId = -1;
        this.imagesRequestId = -1;
        Asserts.assertCondition(reader != null);

        try {
            this.path = reader.readEncodedString();
            String tempContent;
            if ((tempContent = reader.readEncodedString()).length() == 0) {
                this.setContent(null);
                this.setResourceNames(null);
            } else {
                try {
                    TempFile tempFile = new TempFile();
                    tempFile.writeFrom(new ByteArrayInputStream(tempContent.getBytes()));
                    this.setContent(tempFile.getFile());
                } catch (IOException e) {
                    System.out.println("Failed to cache content page, probably because there\'s no temp directory: " + e.getMessage());
                    this.setContent(tempContent);
                }

                int nrItems = reader.readInt();
                if (nrItems < 0) {
                    throw new ParseException("Invalid resource name count: " + nrItems);
                }

                ArrayList names = new ArrayList();

                for(int i = 0; i < nrItems; ++i) {
                    names.add(reader.readEncodedString());
                }

                String[] tempResourceNames = new String[names.size()];
                names.toArray(tempResourceNames);
                this.setResourceNames(tempResourceNames);
            }

            // loaded is set while images stay null, so getImages returns null without fetching;
            // owner stays null, which load would reject.
            this.loaded = true;
        } catch (IOException e) {
            throw new ParseException(e.toString());
        }
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * Everything before the last '/': "docs/intro/page.htm" gives "docs/intro"; a path with no
     * slash gives "".
     */
    public final String getDirectory() {
        if (this.path != null) {
            int sep = this.path.lastIndexOf(47);
            if (sep != -1) {
                return this.path.substring(0, sep);
            }
        }

        return "";
    }

    /**
     * A String is returned directly; a File is read whole in 1024-char blocks. Null results if
     * reading fails or content is neither type.
     */
    private synchronized String readText() {
        Object rawContent = this.waitForContent();
        if (rawContent instanceof String) {
            return (String)rawContent;
        } else {
            String text = null;
            if (rawContent instanceof File) {
                StringBuffer buffer = new StringBuffer();
                char[] block = new char[1024];

                FileReader source = null;
                try {
                    source = new FileReader((File)rawContent);

                    int nRead;
                    while((nRead = source.read(block, 0, 1024)) != -1) {
                        buffer.append(block, 0, nRead);
                    }

                    source.close();
                    text = buffer.toString();
                } catch (Exception e) {
                    System.out.println("Exception while reading content page text: " + e);
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            return text;
        }
    }

    /**
     * When another thread's load is in progress, loading is true, so this skips load and waits for
     * that load's notifyAll.
     */
    private synchronized Object waitForContent() {
        if (!this.loaded && !this.loading) {
            this.load();
        }

        while(!this.loaded) {
            InterruptibleThread.await(this);
        }

        return this.content;
    }

    /**
     * Returns a new reader on each call, which the caller must close; null if the file cannot be
     * opened.
     */
    public final synchronized Reader getReader() {
        Object rawContent = this.waitForContent();
        if (rawContent instanceof String) {
            return new StringReader((String)rawContent);
        } else {
            Reader reader = null;
            if (rawContent instanceof File) {
                try {
                    reader = new FileReader((File)rawContent);
                } catch (Exception e) {
                    System.out.println("Exception while reading content page file: " + e);
                }
            }

            return reader;
        }
    }

    public final synchronized String[] getResourceNames() {
        if (!this.loaded && !this.loading) {
            this.load();
        }

        while(!this.loaded) {
            InterruptibleThread.await(this);
        }

        return this.resourceNames;
    }

    public final void setImages(ImageCache images) {
        this.images = images;
    }

    public final synchronized ImageCache getImages() {
        if (!this.loaded && !this.loading) {
            this.load();
        }

        while(!this.loaded) {
            InterruptibleThread.await(this);
        }

        return this.images;
    }

    /**
     * Runs on the calling thread while holding this lock. The first wait ends only when both
     * content and names are non-null, which onMessage guarantees by substituting "" and an empty
     * array, or showNotFound sets directly.
     */
    private synchronized void load() {
        this.loading = true;
        Asserts.assertCondition(this.owner != null);
        RequestContentPageMessage ccm = new RequestContentPageMessage(this.path);
        this.contentRequestId = this.owner.getMessageBus().sendMessage(ccm, this);

        while(this.content == null || this.resourceNames == null) {
            InterruptibleThread.await(this);
        }

        this.contentRequestId = -1;
        // A not-found page has already set images and cleared autoLoadImages, so it never asks for
        // images.
        if (this.autoLoadImages && this.images == null) {
            ImageCache mips = this.owner.getTermSet();
            Vector unknownNames = new Vector();

            for(int i = 0; i < this.resourceNames.length; ++i) {
                if (!mips.hasImage(this.resourceNames[i])) {
                    unknownNames.addElement(this.resourceNames[i]);
                }
            }

            // With names {a, b, c} and only b cached, this sends a request for {a, c}; onMessage
            // then merges them into the shared cache and takes the subset for all three.
            if (unknownNames.size() == 0) {
                this.images = mips.subset(this.resourceNames);
            } else {
                // Request only the images the shared cache does not already hold
                String[] missingImageNames = new String[unknownNames.size()];

                for(int i = 0; i < missingImageNames.length; ++i) {
                    missingImageNames[i] = (String)unknownNames.elementAt(i);
                }

                RequestContentImageMessage irm = new RequestContentImageMessage(missingImageNames);
                this.imagesRequestId = this.owner.getMessageBus().sendMessage(irm, this);

                while(this.images == null) {
                    InterruptibleThread.await(this);
                }

                this.imagesRequestId = -1;
            }
        }

        this.loaded = true;
        this.notifyAll();
    }

    public final synchronized boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Each reply is matched to the request that produced it by uid; after handling, the handler is
     * cleared, so every request gets at most one reply.
     */
    public final synchronized void onMessage(Message msg) {
        if (msg.getUid() == this.contentRequestId) {
            ContentPage contentPage = null;
            if (msg instanceof ContentPageResponseMsg) {
                ContentPageResponseMsg response = (ContentPageResponseMsg)msg;
                ContentPage page = response.getFirstPage();
                // Null content or names from the response are replaced so load's wait loop, which
                // needs both non-null, can finish.
                Object pageContent = page.waitForContent();
                String[] pageNames = page.getResourceNames();
                this.setContent(pageContent != null ? pageContent : "");
                this.setResourceNames(pageNames != null ? pageNames : new String[0]);
            } else if (msg instanceof TextMessage) {
                // A text reply is taken as page not found and gets a built-in warning page.
                this.showNotFound();
            } else {
                Asserts.assertWithMessage(false, "Invalid message type passed to ContentPage");
            }

            this.notifyAll();
        } else if (msg.getUid() == this.imagesRequestId) {
            if (msg instanceof ContentImageResponseMsg) {
                ContentImageResponseMsg response = (ContentImageResponseMsg)msg;
                ImageCache termImages = this.owner.getTermSet();
                // Merging into the owner's term cache lets later pages find these images without
                // another request.
                termImages.putAllFrom(response.getImage());
                ImageCache pageImages = termImages.subset(this.resourceNames);
                this.images = pageImages;
            } else if (msg instanceof TextMessage) {
                // An empty cache on a text reply still ends load's wait for images.
                this.images = new ImageCache();
            } else {
                Asserts.assertWithMessage(false, "Invalid message type passed to ContentPage");
            }

            this.notifyAll();
        } else {
            Asserts.assertWithMessage(false, "Invalid message type passed to ContentPage");
        }

        this.owner.getMessageBus().clearHandler(msg.getUid());
    }

    @Override
    public String toString() {
        return "Content page: " + this.path;
    }

    public final String getName() {
        return "ContentsTool";
    }

    /**
     * A parse failure returns an empty array without caching it, so a later call tries again.
     */
    public final synchronized SourcePair[] getEntries() {
        if (this.featuredDocs != null) {
            return this.featuredDocs;
        } else {
            String text = this.readText();
            String[] urls;
            ArrayList docIds = new ArrayList();
            int i;
            synchronized (ContentPage.class) {
                if (parser == null) {
                    parser = new HtmlParser();
                }

                try {
                    parser.parse(new StringReader(text));
                } catch (Exception e) {
                    System.out.println("Failed to parse content page text for featured documents.");
                    return new SourcePair[0];
                }

                urls = parser.getLinks();

                for(i = 0; i < urls.length; ++i) {
                    // Links that are not document links yield -1 and are skipped; duplicates and
                    // link order are kept.
                    int docId = DocumentUrlParser.parseDocumentId(urls[i]);
                    if (docId != -1) {
                        docIds.add(new Integer(docId));
                    }
                }

                parser.reset();
            }
            int[] ids = new int[docIds.size()];

            for(i = 0; i < ids.length; ++i) {
                ids[i] = ((Integer)docIds.get(i)).intValue();
            }

            LabelTable labelTable = MainFrame.getProject().getRenderer();
            // Labels are fetched in one batch here, before getLabel is called for each id.
            labelTable.fetchUncached(ids);
            SystemPreferences prefs = Application.getPreferenceData().getSystemPreferences();
            ArrayList pairs = new ArrayList();

            for(int j = 0; j < ids.length; ++j) {
                Document doc = labelTable.getLabel(ids[j]);
                // Only documents for which awaitSaveResult is true become featured pairs.
                if (doc.awaitSaveResult()) {
                    pairs.add(new SourcePair(doc, prefs.getContentDocIcon(), prefs.getRolloverFeaturedDocIcon()));
                }
            }

            this.featuredDocs = new SourcePair[pairs.size()];
            pairs.toArray(this.featuredDocs);
            return this.featuredDocs;
        }
    }

    /**
     * Writes path, text ("" when unreadable), then count and names in the layout the DataReader
     * constructor reads; the page must already be loaded.
     */
    public final void writeTo(ByteWriter writer) {
        Asserts.assertWithMessage(writer != null, (String)null);
        Asserts.assertCondition(this.loaded);
        Asserts.assertCondition(this.path != null);
        writer.writeString(this.path);
        String text = this.readText();
        writer.writeString(text != null ? text : "");
        if (this.resourceNames != null) {
            writer.writeInt(this.resourceNames.length);

            for(int i = 0; i < this.resourceNames.length; ++i) {
                writer.writeString(this.resourceNames[i]);
            }
        }

    }

    private synchronized void setContent(Object content) {
        Asserts.assertCondition(content == null || content instanceof String || content instanceof File);
        this.content = content;
    }

    private synchronized void setResourceNames(String[] resourceNames) {
        this.resourceNames = resourceNames;
    }

    /**
     * Replaces content with a fixed HTML page whose one image, "icon", is loaded from a classpath
     * resource, so getImages returns that one-entry cache.
     */
    private synchronized void showNotFound() {
        this.content = "<HTML><BODY><TABLE><TR><TD VALIGN=TOP><IMG SRC=icon HSPACE=2 VSPACE=2></TD><TD>The requested feature column page does not exist.</TD></TR></TABLE></BODY></HTML>";
        this.resourceNames = new String[1];
        this.resourceNames[0] = "icon";
        this.images = new ImageCache(1);
        this.images.putImage("icon", Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/sun/java/swing/plaf/windows/icons/Warn.gif")));
        this.autoLoadImages = false;
    }
}

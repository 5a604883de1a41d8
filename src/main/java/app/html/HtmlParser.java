/*
 * Turns a stream of HTML into layout nodes for a page view and a frame host, working on its own
 * background thread. The constructor starts that thread, and it waits on a lock until parse opens
 * the tokenizer on a reader; parse is reached directly or through load and loadContent. The thread
 * then pulls tokens, building text elements itself and sending each tag to handleTag. handleTag
 * maps the tag name to a numeric code and updates shared state: the current font style and its
 * stack, the block style and its stack, per-depth list state, and any open form, select, textarea,
 * applet, image map or frameset context. It adds nodes to the view as it goes, with addBreak and
 * setListDepth producing line breaks and indentation steps. When input runs out the view is marked
 * finished and the thread waits for the next parse.
 */
package app.html;

import com.velvalix.shared.ui2.ColorScheme;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;

final class HtmlParser implements Runnable {
    // tag name to tag code; a leading '/' marks the closing tag
    private static NamedValue tagTable[] = { new NamedValue("AREA", 1000), new NamedValue("BASE", 1001),
            new NamedValue("BR", 1002), new NamedValue("DD", 1003), new NamedValue("DT", 1004),
            new NamedValue("FRAME", 1005), new NamedValue("HR", 1006), new NamedValue("INPUT", 1007),
            new NamedValue("IMG", 1008), new NamedValue("PARAM", 1009), new NamedValue("A", 1010),
            new NamedValue("/A", 1011), new NamedValue("ADDRESS", 1012), new NamedValue("/ADDRESS", 1013),
            new NamedValue("APPLET", 1014), new NamedValue("/APPLET", 1015), new NamedValue("AREA", 1016),
            new NamedValue("/AREA", 1017), new NamedValue("B", 1018), new NamedValue("/B", 1019),
            new NamedValue("BIG", 1020), new NamedValue("/BIG", 1021), new NamedValue("BLOCKQUOTE", 1022),
            new NamedValue("/BLOCKQUOTE", 1023), new NamedValue("BODY", 1024), new NamedValue("/BODY", 1025),
            new NamedValue("CAPTION", 1119), new NamedValue("/CAPTION", 1120),
            new NamedValue("CENTER", 1026), new NamedValue("/CENTER", 1027), new NamedValue("CITE", 1028),
            new NamedValue("/CITE", 1029), new NamedValue("CODE", 1030), new NamedValue("/CODE", 1031),
            new NamedValue("DIR", 1032), new NamedValue("/DIR", 1033), new NamedValue("DIV", 1034),
            new NamedValue("/DIV", 1035), new NamedValue("DL", 1036), new NamedValue("/DL", 1037),
            new NamedValue("EM", 1038), new NamedValue("/EM", 1039), new NamedValue("FONT", 1040),
            new NamedValue("/FONT", 1041), new NamedValue("FORM", 1042), new NamedValue("/FORM", 1043),
            new NamedValue("FRAMESET", 1044), new NamedValue("/FRAMESET", 1045), new NamedValue("H1", 1046),
            new NamedValue("/H1", 1047), new NamedValue("H2", 1048), new NamedValue("/H2", 1049),
            new NamedValue("H3", 1050), new NamedValue("/H3", 1051), new NamedValue("H4", 1052),
            new NamedValue("/H4", 1053), new NamedValue("H5", 1054), new NamedValue("/H5", 1055),
            new NamedValue("H6", 1056), new NamedValue("/H6", 1057), new NamedValue("I", 1058),
            new NamedValue("/I", 1059), new NamedValue("KBD", 1060), new NamedValue("/KBD", 1061),
            new NamedValue("LI", 1062), new NamedValue("/LI", 1063), new NamedValue("MAP", 1064),
            new NamedValue("/MAP", 1065), new NamedValue("MATH", 1121), new NamedValue("/MATH", 1122),
            new NamedValue("MENU", 1066), new NamedValue("/MENU", 1067), new NamedValue("META", 1116),
            new NamedValue("NOBR", 1117), new NamedValue("/NOBR", 1118), new NamedValue("OPTION", 1068),
            new NamedValue("/OPTION", 1069), new NamedValue("OL", 1070), new NamedValue("/OL", 1071),
            new NamedValue("P", 1072), new NamedValue("/P", 1073), new NamedValue("PRE", 1074),
            new NamedValue("/PRE", 1075), new NamedValue("S", 1076), new NamedValue("/S", 1077),
            new NamedValue("SAMP", 1078), new NamedValue("/SAMP", 1079), new NamedValue("SCRIPT", 1080),
            new NamedValue("/SCRIPT", 1081), new NamedValue("SELECT", 1082), new NamedValue("/SELECT", 1083),
            new NamedValue("SMALL", 1084), new NamedValue("/SMALL", 1085), new NamedValue("STRIKE", 1086),
            new NamedValue("/STRIKE", 1087), new NamedValue("STRONG", 1088), new NamedValue("/STRONG", 1089),
            new NamedValue("STYLE", 1090), new NamedValue("/STYLE", 1091), new NamedValue("SUB", 1092),
            new NamedValue("/SUB", 1093), new NamedValue("SUP", 1094), new NamedValue("/SUP", 1095),
            new NamedValue("TABLE", 1096), new NamedValue("/TABLE", 1097), new NamedValue("TEXTAREA", 1098),
            new NamedValue("/TEXTAREA", 1099), new NamedValue("TD", 1100), new NamedValue("/TD", 1101),
            new NamedValue("TITLE", 1102), new NamedValue("/TITLE", 1103), new NamedValue("TR", 1104),
            new NamedValue("/TR", 1105), new NamedValue("TH", 1106), new NamedValue("/TH", 1107),
            new NamedValue("TT", 1108), new NamedValue("/TT", 1109), new NamedValue("U", 1110),
            new NamedValue("/U", 1111), new NamedValue("UL", 1112), new NamedValue("/UL", 1113),
            new NamedValue("VAR", 1114), new NamedValue("/VAR", 1115), new NamedValue("NULLTAG", 0) };
    /**
     * Filled once in the static initializer with boxed Integer codes; handleTag checks for an
     * Integer, so names missing from the table get null and take the unknown-tag path.
     */
    private static Hashtable tagCodes;
    private HtmlTokenizer lexer;
    /**
     * Monitor the parser thread waits on until inputReady is set; parse notifies it in its finally
     * block, so the thread is woken even when opening fails.
     */
    private Object lock;
    /**
     * Set by parse and cleared by the parser thread when the tokenizer returns a negative token;
     * the inner run loop only reads tokens while it is true.
     */
    private boolean inputReady;
    /**
     * Counts tokens between progress reports; reset to zero each time a report is sent.
     */
    private int yieldCounter;
    private PageView view;
    private HtmlFrame host;
    private UrlFetcher source;
    /**
     * Name of the charset the current reader was built with, or empty when the platform default
     * was used; on a META-triggered reload it becomes the second candidate.
     */
    private String charset;
    /**
     * Current inline style. An opening formatting tag pushes it before replacing it, and the
     * matching closing tag pops it back.
     */
    private FontStyle fontState;
    /**
     * Current block style. In this class fontName and text hold the open link's HREF and target,
     * bold turns wrapping off, spacing shifts text for SUP and SUB, offsetX is the applied list
     * depth, offsetY the requested one, scale the block alignment and weight the paragraph
     * alignment.
     */
    private TextStyle blockState;
    private int defaultFontSize;
    private Color backgroundColor;
    private Color textColor;
    private Color linkColor;
    /**
     * True once BODY supplies a LINK color; from then on link text and images no longer ask the
     * color callback for per-link colors.
     */
    private boolean linkColorSet;
    private boolean underlineLinks;
    private boolean framesetOpen;
    private boolean inStyle;
    private boolean inScript;
    private boolean inMath;
    private boolean inTitle;
    /**
     * When false, text tokens are dropped. It is cleared by FRAMESET, SCRIPT, STYLE, APPLET with
     * CODE, and SELECT until its first OPTION.
     */
    private boolean collectingText;
    /**
     * Once true, loadContent returns at once, so the charset is fixed either by the content type
     * or by the first content-type META.
     */
    private boolean charsetSet;
    /**
     * Records whitespace seen just before a tag, so the next text element still counts as preceded
     * by a space; cleared after every text token.
     */
    private boolean pendingSpace;
    private Thread parserThread;
    /**
     * NAME values from anchors wait here in order until the next text or image element takes the
     * oldest as its name.
     */
    private SyncQueue anchors;
    /**
     * Target for links, forms, areas and applets that give none; BASE TARGET replaces it for
     * everything after it.
     */
    private String defaultTarget;
    /**
     * Index passed to AppletPanel.getOrCreate; raised after each applet that has a CODE attribute.
     */
    private int appletCount;
    private AppletPanel applet;
    /**
     * One BoxFactory per list depth, indexed by blockState.offsetX; depth is clamped to 0..99,
     * matching the 100 entries made in the constructor.
     */
    private BoxFactory listStates[];
    private SelectInput select;
    private TextAreaBox textArea;
    /**
     * When non-null, text tokens are appended here instead of becoming elements; it gathers the
     * title, math content, option labels and textarea content.
     */
    private String pendingText;
    private Stack fontStack;
    /**
     * Holds enclosing block styles while tables are open; TABLE pushes, /TABLE pops, so nested
     * tables restore their outer style in order.
     */
    private Stack blockStack;
    /**
     * Expected length for progress reports; -1 until parse has opened the reader.
     */
    private int contentLength;
    /**
     * Passed to the tokenizer on open and reset before a META-triggered reload restarts the
     * document.
     */
    private TokenReader loadListener;
    /**
     * Form that inputs, selects and textareas join; while it is null those tags are ignored.
     */
    private FormState form;
    /**
     * Map that AREA tags add regions to, set by MAP with a NAME and cleared by /MAP.
     */
    private HtmlPage imageMap;

    static {
        // Each table entry is put in order, so for a name listed twice the later code is the one
        // kept.
        tagCodes = new Hashtable();
        for (int i = 0; i < tagTable.length; i++)
            tagCodes.put(tagTable[i].name, tagTable[i].value);
    }

    /**
     * Sets the starting colors, target, styles and list states, then starts the parser thread
     * right away; the thread idles until parse supplies input, so the constructor does not wait
     * for any content.
     */
    HtmlParser(HtmlFrame framehost, PageView pageview) {
        lock = new Object();
        inputReady = false;
        yieldCounter = 0;
        source = null;
        charset = "";
        pendingSpace = false;
        loadListener = null;
        contentLength = -1;
        host = framehost;
        view = pageview;
        lexer = new HtmlTokenizer();
        // Starting font key; TABLE also resets to it, so table text does not inherit the
        // surrounding font.
        defaultFontSize = FontCache.makeKey(0, 0, 2);
        // All 100 list levels are created up front, so list tags can index listStates without null
        // checks.
        listStates = new BoxFactory[100];
        for (int i = 0; i < 100; i++)
            listStates[i] = new BoxFactory();

        backgroundColor = DocumentPanel.getDefaultBackground();
        // The view gets the default background now; a BODY BGCOLOR may replace it later.
        view.setBackground(backgroundColor);
        textColor = Color.black;
        linkColor = Color.blue;
        linkColorSet = false;
        underlineLinks = true;
        defaultTarget = "_self";
        anchors = new SyncQueue();
        appletCount = 0;
        applet = null;
        select = null;
        textArea = null;
        form = null;
        framesetOpen = false;
        inStyle = false;
        inScript = false;
        inMath = false;
        inTitle = false;
        collectingText = true;
        charsetSet = false;
        blockState = new TextStyle();
        blockStack = new Stack();
        fontState = new FontStyle(defaultFontSize, textColor, false, false);
        fontStack = new Stack();
        parserThread = new Thread(this, "parser");
        // Priority 4 together with the per-token yield in run keeps parsing from crowding out
        // other threads.
        parserThread.setPriority(4);
        parserThread.start();
    }

    /**
     * For non-HTML content the tokenizer keeps whitespace and treats all input as raw text, and
     * the font is pushed and given the same style key PRE uses. For HTML both flags are turned off
     * and popFont restores the style, or leaves it unchanged if nothing was pushed.
     */
    private synchronized void setPreformatted(boolean preformatted) {
        if (preformatted) {
            lexer.setKeepWhitespace(true);
            lexer.setInRawText(true);
            pushFont();
            fontState = new FontStyle(fontState, FontCache.styleKey(fontState.getSize(), 1));
        } else {
            lexer.setKeepWhitespace(false);
            lexer.setInRawText(false);
            popFont();
        }
    }

    /**
     * Opens the tokenizer and marks input ready; contentLength stays -1 while opening, so progress
     * is unknown if it fails. On failure a new IOException carrying only the message is thrown,
     * with its stack trace filled in here, and inputReady keeps its earlier value.
     */
    final synchronized void parse(Reader reader, String contentType, TokenReader listener, int length)
            throws IOException {
        loadListener = listener;
        contentLength = -1;
        try {
            lexer.open(reader, loadListener);
            inputReady = true;
            // A null type or one starting with text/html is parsed as HTML; any other, for example
            // text/plain, is shown as raw text.
            if (contentType == null || contentType.toLowerCase().startsWith("text/html"))
                setPreformatted(false);
            else
                setPreformatted(true);
            contentLength = length;
        } catch (IOException ioexception) {
            ioexception = new IOException(ioexception.getMessage());
            ioexception.fillInStackTrace();
            throw ioexception;
        } finally {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Keeps the fetcher and listener, so a later content-type META can reopen the same source with
     * a different charset.
     */
    final void load(UrlFetcher fetcher, String contentType, TokenReader listener) throws IOException {
        source = fetcher;
        loadListener = listener;
        loadContent(contentType, false);
    }

    /**
     * Chooses a charset, opens a reader on the source and hands it to parse. The candidates are
     * the charset named in the content type, then host.getHostName() on a first load or the
     * current charset on a META reload. For example, "text/html; charset=UTF-8" tries UTF-8 first;
     * a candidate of length 0 or 1 is skipped.
     */
    private void loadContent(String contentType, boolean fromMeta) throws IOException {
        if (charsetSet || source == null)
            return;
        // A META reload restarts the document, so the listener is reset and the connection dropped
        // before the stream is opened again.
        if (fromMeta) {
            if (loadListener != null)
                loadListener.reset();
            source.disconnect2();
        }
        // the charset named in the content type comes first, then the fallback
        String charsets[] = new String[2];
        HtmlText typeText = new HtmlText(contentType);
        charsets[0] = typeText.findAttribute("charset", false);
        if (!fromMeta)
            charsets[1] = host.getHostName();
        else {
            // Set before any candidate is tried, so the reloaded document's own META cannot start
            // yet another reload.
            charsetSet = true;
            charsets[1] = charset;
        }
        InputStream inputstream = source.openStream();
        Object reader = null;
        for (int i = 0; i < 2 && reader == null; i++)
            if (charsets[i] != null && charsets[i].length() > 1)
                try {
                    // Reading one character and resetting leaves the reader unchanged, while any
                    // failure of that first read is raised inside this try and moves on to the
                    // next candidate.
                    reader = new BufferedReader(new InputStreamReader(inputstream, charsets[i]));
                    if (((BufferedReader) (reader)).markSupported()) {
                        ((BufferedReader) (reader)).mark(1);
                        ((BufferedReader) (reader)).read();
                        ((BufferedReader) (reader)).reset();
                    }
                    charset = charsets[i];
                    // Only a charset taken from the content type fixes the choice; one from the
                    // second slot still lets a later META reload.
                    if (i == 0)
                        charsetSet = true;
                } catch (Exception exception) {
                    // The failed reader may already have read bytes, so the connection is dropped
                    // and the stream reopened before the next candidate.
                    reader = null;
                    source.disconnect2();
                    inputstream = source.openStream();
                }

        // If no candidate worked, the platform default charset is used and charset is emptied to
        // show that no name was chosen.
        if (reader == null) {
            reader = new BufferedReader(new InputStreamReader(inputstream));
            charset = "";
        }
        // The content length for progress reports comes from the source's connection.
        parse(((Reader) (reader)), contentType, loadListener, source.openConnection().getContentLength());
    }

    /**
     * Clears the progress display with -1, -1 and closes the tokenizer. A live parser thread is
     * resumed before it is stopped, and the reference is then cleared, so a second call only
     * repeats the progress and close steps.
     */
    final void stop() {
        host.setProgress(-1, -1);
        lexer.close();
        if (parserThread != null) {
            if (parserThread.isAlive()) {
                parserThread.resume();
                parserThread.stop();
            }
            parserThread = null;
        }
    }

    /**
     * Runs for the life of the parser thread. Each pass waits for input, consumes tokens until the
     * tokenizer returns a negative value or inputReady is cleared, then marks the view finished
     * and reports full progress before waiting again.
     */
    public final void run() {
        while (true) {
            // Waiting in 100 ms slices lets the loop recheck inputReady even if no notify arrives.
            synchronized (lock) {
                while (!inputReady)
                    try {
                        lock.wait(100L);
                    } catch (InterruptedException interruptedexception) {}
            }
            do {
                if (!inputReady)
                    break;
                // A negative token ends the input, 3 is a tag and 2 is text; any other token only
                // advances the progress counter.
                int token = lexer.nextToken();
                if (token < 0) {
                    inputReady = false;
                    break;
                }
                String text = lexer.getText();
                if (token == 3) {
                    // Whitespace before a tag is kept in pendingSpace, so text after the tag still
                    // counts as preceded by a space.
                    pendingSpace |= lexer.hadLeadingWhitespace();
                    handleTag(new HtmlText(text));
                } else if (token == 2) {
                    // Text is used only while collectingText is on and the token is non-empty;
                    // other text tokens are dropped.
                    if (collectingText && text != null && text.length() >= 1) {
                        if (pendingText != null) {
                            // A space is put between pieces only when something is already
                            // collected and the tokenizer saw whitespace. For example, "Hello"
                            // followed by " world" gives "Hello world", while the first piece
                            // after an empty start is appended with no space.
                            if (pendingText.length() >= 1 && lexer.hadLeadingWhitespace())
                                pendingText = pendingText + " " + text;
                            else
                                pendingText = pendingText + text;
                        } else {
                            // With whitespace kept, a token that is just a newline becomes a kind
                            // 1 break instead of a text element.
                            if (lexer.getKeepWhitespace() && text.equals("\n"))
                                addBreak(1, 0);
                            else {
                                boolean prevSpace = lexer.hadLeadingWhitespace();
                                // Text right after a break, or after whitespace before a tag,
                                // counts as preceded by a space.
                                prevSpace = prevSpace || (view.getLastAdded() instanceof SpacerElement);
                                prevSpace = prevSpace || pendingSpace;
                                TextElement textelement = new TextElement(view, fontState.getSize(), text, prevSpace);
                                // Wrapping is allowed only where a space precedes the text and
                                // blockState.bold, set by PRE, NOBR and TD NOWRAP, is off.
                                textelement.setWrapping(prevSpace && (!blockState.bold));
                                // blockState.spacing is the offset built up by SUP and SUB and is
                                // passed as the element's indent.
                                textelement.setIndent(blockState.spacing);
                                ColorScheme loader = host.getCallback();
                                // colorFlag is true only inside a link (fontName set) whose HREF
                                // the color callback accepts, or when there is no callback.
                                boolean colorFlag = blockState.fontName != null && (loader == null || loader.hasColor(blockState.fontName));
                                // Inside a link the third FontStyle flag, read with isBold, yields
                                // setUnderline; the fourth flag, read with isUnderline and set by
                                // S and STRIKE, yields setStrikeThrough everywhere.
                                if (colorFlag && fontState.isBold())
                                    textelement.setUnderline();
                                if (fontState.isUnderline())
                                    textelement.setStrikeThrough();
                                if (colorFlag)
                                    textelement.setTextAndLink(blockState.fontName, blockState.text);
                                // Link text takes the callback's color for its HREF unless BODY
                                // set LINK or no callback exists, falling back to the font color;
                                // text outside a link takes textColor.
                                if (colorFlag) {
                                    if (!linkColorSet && loader != null) {
                                        Color color = loader.getColor(blockState.fontName);
                                        textelement.setBackground(color != null ? color : fontState.getColor());
                                    } else
                                        textelement.setBackground(fontState.getColor());
                                } else {
                                    textelement.setBackground(textColor);
                                }
                                // The oldest waiting anchor name goes to this element.
                                if (!anchors.isEmpty())
                                    textelement.setName((String) anchors.dequeue());
                                view.addNode(textelement);
                            }
                        }
                    }
                    // Cleared after every text token, collected or not, so a tag's leading
                    // whitespace reaches only the text that directly follows it.
                    pendingSpace = false;
                }
                yieldCounter++;
                // A progress report is sent every 201 tokens, using the tokenizer position against
                // contentLength.
                if (yieldCounter > 200) {
                    yieldCounter = 0;
                    host.setProgress(lexer.getPosition(), contentLength);
                }
                // Yielding after every token lets other threads run during long documents.
                Thread.yield();
            } while (true);
            // Once input is exhausted the view is finished, and progress is reported as position
            // over position, which shows as complete.
            view.setFinished(true, true);
            host.setProgress(lexer.getPosition(), lexer.getPosition());
        }
    }

    /**
     * Handles one tag in stages. META, TITLE and frameset tags come first; unless a frameset is
     * open, SCRIPT, STYLE, MATH and APPLET follow, each swallowing later tags until its close.
     * Form controls come next, swallowing formatting tags while a select or textarea is open, and
     * then the switch handles formatting and layout. Names are looked up exactly as firstWord
     * returns them; a name with no code is appended to pendingText, when one is being collected,
     * as the tag's text between angle brackets.
     */
    private void handleTag(HtmlText htmltext) {
        String tagName = htmltext.firstWord();
        Object code = tagCodes.get(tagName);
        if (code instanceof Integer) {
            int tag = ((Integer) code).intValue();
            // A content-type META restarts loading with the charset it names; both on success and
            // on an IOException the tag is not handled further.
            if (tag == 1116) {
                String httpEquiv = htmltext.findAttribute("HTTP-EQUIV", false);
                String content = htmltext.findAttribute("CONTENT", false);
                if (httpEquiv != null && content != null && httpEquiv.equalsIgnoreCase("content-type")) {
                    try {
                        loadContent(content, true);
                        return;
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                        return;
                    }
                }
            } else if (tag == 1102) {
                // TITLE starts collecting its text into pendingText.
                inTitle = true;
                pendingText = "";
            } else if (tag == 1103) {
                if (inTitle && pendingText != null) {
                    // Only a /TITLE that closes an open TITLE passes its text to the host.
                    host.setTitle(pendingText);
                    pendingText = null;
                }
                inTitle = false;
            } else if (tag == 1044 && view.getLastAdded() == null) {
                framesetOpen = true;
                collectingText = false;
                String cols = htmltext.findAttribute("COLS", false);
                String rows = htmltext.findAttribute("ROWS", false);
                // When only one of COLS and ROWS is given, the other keeps one entry of 100 with
                // unit 1.
                if (cols != null || rows != null) {
                    int colSizes[] = { 100 };
                    int colUnits[] = { 1 };
                    int rowSizes[] = { 100 };
                    int rowUnits[] = { 1 };
                    if (cols != null) {
                        LengthList colList = new LengthList(cols);
                        colSizes = colList.getValues();
                        colUnits = colList.getUnits();
                    }
                    if (rows != null) {
                        LengthList rowList = new LengthList(rows);
                        rowSizes = rowList.getValues();
                        rowUnits = rowList.getUnits();
                    }
                    host.pushFrameset(colSizes, colUnits, rowSizes, rowUnits);
                }
            } else if (tag == 1045 && framesetOpen) {
                // /FRAMESET closes the host's current frameset, so nested framesets unwind in
                // order.
                host.popFrameset();
            } else if (tag == 1005 && framesetOpen) {
                String frameSrc = htmltext.findAttribute("SRC", false);
                String frameName = htmltext.findAttribute("NAME", false);
                int marginWidth = htmltext.getIntAttribute("MARGINWIDTH");
                int marginHeight = htmltext.getIntAttribute("MARGINHEIGHT");
                int scrolling = 0;
                String scrollingText;
                // Absent or other SCROLLING values give 0, YES gives 1 and NO gives 2; a FRAME
                // without SRC adds nothing.
                if ((scrollingText = htmltext.findAttribute("SCROLLING", true)) != null)
                    if (scrollingText.equals("YES"))
                        scrolling = 1;
                    else if (scrollingText.equals("NO"))
                        scrolling = 2;
                if (frameSrc != null)
                    host.addFrame(frameSrc, frameName, marginWidth, marginHeight, scrolling);
            }
            // With a frameset open every other tag is ignored.
            if (framesetOpen)
                return;
            if (tag == 1080) {
                inScript = true;
                collectingText = false;
            } else if (tag == 1081) {
                inScript = false;
                collectingText = true;
            }
            // Inside a script every tag but /SCRIPT is ignored, and its text was already dropped
            // by collectingText.
            if (inScript)
                return;
            if (tag == 1090) {
                inStyle = true;
                collectingText = false;
            } else if (tag == 1091) {
                inStyle = false;
                collectingText = true;
            }
            // Style content is handled like script content: all tags but /STYLE are ignored.
            if (inStyle)
                return;
            if (tag == 1121) {
                inMath = true;
                pendingText = "";
                // Inside MATH the tokenizer leaves entities undecoded, and text is gathered in
                // pendingText instead of becoming elements.
                lexer.setDecodeEntities(false);
            } else if (tag == 1122) {
                if (inMath && pendingText != null) {
                    // At /MATH, if collection was under way, a SpacerElement2 node is added in the
                    // page background color; the collected text is then dropped and entity
                    // decoding turned back on.
                    Box2 mathBox = new SpacerElement2(view);
                    mathBox.setWrapping(!blockState.bold);
                    mathBox.setBackground(backgroundColor);
                    view.addNode(mathBox);
                }
                inMath = false;
                pendingText = null;
                lexer.setDecodeEntities(true);
            }
            if (inMath)
                return;
            if (tag == 1014) {
                int appletWidth = 0;
                int appletHeight = 0;
                String codebase = htmltext.findAttribute("CODEBASE", false);
                String appletCode = htmltext.findAttribute("CODE", false);
                String widthText = htmltext.findAttribute("WIDTH", false);
                // a negative size stands for a percentage
                if ((appletWidth = htmltext.getIntAttribute("WIDTH")) > 0 && widthText != null) {
                    if (widthText.indexOf("%") != -1)
                        appletWidth = -appletWidth;
                } else
                    appletWidth = 0;
                String heightText = htmltext.findAttribute("HEIGHT", false);
                if ((appletHeight = htmltext.getIntAttribute("HEIGHT")) > 0 && heightText != null) {
                    if (heightText.indexOf("%") != -1)
                        appletHeight = -appletHeight;
                } else
                    appletHeight = 0;
                // Without CODE no applet is made, so the following PARAM and /APPLET tags are
                // ignored.
                if (appletCode != null) {
                    applet = AppletPanel.getOrCreate(view, host, appletCode, codebase, appletWidth, appletHeight, appletCount);
                    appletCount++;
                    applet.setWrapping(!blockState.bold);
                    view.addNode(applet);
                    // WIDTH and HEIGHT are also given as parameters in the same encoded form, so
                    // "50%" is passed as "-50".
                    applet.setParameter("WIDTH", Integer.toString(appletWidth));
                    applet.setParameter("HEIGHT", Integer.toString(appletHeight));
                    applet.setTargetFrame(defaultTarget);
                    // spacing attributes are read but not applied
                    htmltext.getIntAttribute("HSPACE");
                    htmltext.getIntAttribute("VSPACE");
                    String alignText;
                    // ALIGN LEFT, CENTER and RIGHT map to 1, 2 and 3; other values leave the
                    // alignment unchanged.
                    if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                        if (alignText.equals("LEFT"))
                            applet.setAlignment(1);
                        else if (alignText.equals("CENTER"))
                            applet.setAlignment(2);
                        else if (alignText.equals("RIGHT"))
                            applet.setAlignment(3);
                    String archive;
                    if ((archive = htmltext.findAttribute("ARCHIVE", false)) != null) {
                        // ARCHIVE may list several names separated by spaces or commas.
                        String archives[] = splitWords(archive);
                        applet.setArchives(archives);
                    }
                    // Text between APPLET and /APPLET is dropped.
                    collectingText = false;
                }
            } else if (tag == 1009 && applet != null) {
                String paramName = htmltext.findAttribute("NAME", false);
                String paramValue = htmltext.findAttribute("VALUE", false);
                if (paramName != null && paramValue != null) {
                    paramName = HtmlTokenizer.unescape(paramName);
                    paramValue = HtmlTokenizer.unescape(paramValue);
                    applet.setParameter(paramName, paramValue);
                }
            } else if (tag == 1015 && applet != null) {
                // /APPLET gives the applet the current font key and starts loading it, then ends
                // the applet context and resumes text collecting.
                applet.setFontIndex(fontState.getSize());
                applet.startLoading();
                applet = null;
                collectingText = true;
            }
            // While an applet is open, every tag other than PARAM and /APPLET is ignored.
            if (applet != null)
                return;
            if (tag == 1042) {
                String action = htmltext.findAttribute("ACTION", false);
                String method = htmltext.findAttribute("METHOD", false);
                String formTarget = htmltext.findAttribute("TARGET", false);
                if (formTarget == null)
                    formTarget = defaultTarget;
                if (action == null)
                    action = view.getBaseUrl().toString();
                form = new FormState(host, action, method, formTarget);
            } else if (tag == 1007 && form != null) {
                String inputType;
                // A missing TYPE means TEXT, and any type not matched below also becomes a text
                // field.
                if ((inputType = htmltext.findAttribute("TYPE", true)) == null)
                    inputType = "TEXT";
                String inputName = htmltext.findAttribute("NAME", false);
                String inputValue = htmltext.findAttribute("VALUE", false);
                int inputSize = htmltext.getIntAttribute("SIZE");
                int maxLength = htmltext.getIntAttribute("MAXLENGTH");
                boolean checked = htmltext.containsWord("CHECKED");
                // NAME and VALUE are unescaped before use.
                inputName = HtmlTokenizer.unescape(inputName);
                inputValue = HtmlTokenizer.unescape(inputValue);
                Object input = null;
                if (inputType.equals("PASSWORD"))
                    input = new PasswordField(view, form, inputName, inputValue, inputSize, maxLength);
                else if (inputType.equals("SUBMIT")) {
                    // A SUBMIT without VALUE is labelled "Submit Query".
                    if (inputValue == null)
                        inputValue = new String("Submit Query");
                    input = new ButtonElement(view, form, inputName, inputValue);
                } else if (inputType.equals("IMAGE")) {
                    String imageSrc;
                    // An IMAGE input without SRC creates nothing.
                    if ((imageSrc = htmltext.findAttribute("SRC", false)) != null) {
                        int imageWidth = htmltext.getIntAttribute("WIDTH");
                        int imageHeight = htmltext.getIntAttribute("HEIGHT");
                        input = new ImageInput(view, form, inputName, inputValue, imageSrc, imageWidth, imageHeight);
                    }
                } else if (inputType.equals("RESET"))
                    input = new ButtonBox(view, form, inputName, inputValue);
                else if (inputType.equals("CHECKBOX"))
                    input = new CheckboxInput(view, form, inputName, inputValue, checked);
                else if (inputType.equals("RADIO"))
                    input = new RadioInput(view, form, inputName, inputValue, checked);
                else if (inputType.equals("HIDDEN")) {
                    // A HIDDEN input only adds a name and value to the form; it gets no node in
                    // the view.
                    KeyValueRow keyvaluerow = new KeyValueRow(form, inputName, inputValue);
                    form.addParam(keyvaluerow);
                } else
                    input = new TextFieldItem(view, form, inputName, inputValue, inputSize, maxLength);
                // Each visible control is added both to the view and to the form's parameters.
                if (input != null) {
                    ((Box2) (input)).setWrapping(!blockState.bold);
                    view.addNode(((Box2) (input)));
                    form.addParam((PageList) input);
                }
            } else if (tag == 1082 && form != null) {
                String selectName = htmltext.findAttribute("NAME", false);
                int selectSize = htmltext.getIntAttribute("SIZE");
                boolean multiple = htmltext.containsWord("MULTIPLE");
                selectName = HtmlTokenizer.unescape(selectName);
                // The select joins the form now but is added to the view only at /SELECT, after
                // its options are built; text is dropped until the first OPTION.
                select = new SelectInput(view, form, selectName, selectSize, multiple);
                select.setWrapping(!blockState.bold);
                form.addParam(select);
                collectingText = false;
            } else if (tag == 1068 && select != null) {
                // The first OPTION starts collecting its label. Each OPTION first ends the
                // previous option with the label gathered so far, so on the first OPTION an empty
                // label is passed.
                if (!collectingText) {
                    collectingText = true;
                    pendingText = "";
                }
                select.endOption(pendingText);
                String optionValue = htmltext.findAttribute("VALUE", false);
                optionValue = HtmlTokenizer.unescape(optionValue);
                select.beginOption(optionValue, htmltext.containsWord("SELECTED"));
                pendingText = "";
            } else if (tag == 1069 && select != null) {
                // option text is taken at the next option or at the end of the select
            } else if (tag == 1083 && form != null && select != null) {
                // /SELECT ends the last option with its collected label, builds the list, adds it
                // to the view and restores normal text collecting.
                select.endOption(pendingText);
                select.build();
                view.addNode(select);
                select = null;
                pendingText = null;
                collectingText = true;
            } else if (tag == 1098 && form != null) {
                String areaName = htmltext.findAttribute("NAME", false);
                int areaCols = htmltext.getIntAttribute("COLS");
                int areaRows = htmltext.getIntAttribute("ROWS");
                // The textarea's initial text is gathered into pendingText until /TEXTAREA.
                textArea = new TextAreaBox(view, form, areaName, areaRows, areaCols);
                textArea.setWrapping(!blockState.bold);
                view.addNode(textArea);
                form.addParam(textArea);
                pendingText = "";
                collectingText = true;
            } else if (tag == 1099 && form != null) {
                // Only a /TEXTAREA that closes an open textarea sets its value.
                if (textArea != null && pendingText != null)
                    textArea.setValue(pendingText);
                textArea = null;
                pendingText = null;
            } else if (tag == 1043) {
                // /FORM drops the form and any open select or textarea, so controls after it are
                // ignored until the next FORM.
                form = null;
                select = null;
                textArea = null;
                pendingText = null;
                collectingText = true;
            }
            // While a select or textarea is open, all remaining tags, formatting included, are
            // ignored.
            if (select != null || textArea != null)
                return;
            switch (tag) {
            default:
                return;
            case 1010:
                // An A that opens while a link is still open first pops the old link's font, so
                // unclosed links do not pile up on the stack. Every A pushes once, so the /A pop
                // matches a NAME-only anchor too.
                if (blockState.fontName != null)
                    popFont();
                pushFont();
                if (htmltext.containsWord("HREF")) {
                    blockState.fontName = htmltext.findAttribute("HREF", false);
                    blockState.text = htmltext.findAttribute("TARGET", false);
                    if (blockState.text == null)
                        blockState.text = defaultTarget;
                    // A link keeps the current size and strike setting but takes linkColor, with
                    // underlineLinks as the third flag.
                    fontState = new FontStyle(fontState.getSize(), linkColor, underlineLinks, fontState.isUnderline());
                }
                if (htmltext.containsWord("NAME"))
                    anchors.enqueue(htmltext.findAttribute("NAME", false));
                return;

            case 1016: {
                if (imageMap != null) {
                    String shape;
                    // A missing SHAPE is treated as RECT, and DEFAULT is read the same way as
                    // RECT.
                    if ((shape = htmltext.findAttribute("SHAPE", false)) == null)
                        shape = "RECT";
                    String areaHref = htmltext.findAttribute("HREF", false);
                    String areaTarget = htmltext.findAttribute("TARGET", false);
                    if (areaTarget == null)
                        areaTarget = defaultTarget;
                    String coords;
                    // a unit of 1 marks a percentage, stored as a negative value
                    if ((coords = htmltext.findAttribute("COORDS", false)) != null)
                        if (shape.equalsIgnoreCase("RECT") || shape.equalsIgnoreCase("DEFAULT")) {
                            LengthList rectList = new LengthList(coords);
                            if (rectList.size() >= 4) {
                                int left = rectList.getValue(0);
                                if (rectList.getUnit(0) == 1)
                                    left = -left;
                                int top = rectList.getValue(1);
                                if (rectList.getUnit(1) == 1)
                                    top = -top;
                                int right = rectList.getValue(2);
                                if (rectList.getUnit(2) == 1)
                                    right = -right;
                                int bottom = rectList.getValue(3);
                                if (rectList.getUnit(3) == 1)
                                    bottom = -bottom;
                                imageMap.addImageBox(left, top, right, bottom, areaHref, areaTarget);
                            }
                        } else if (shape.equalsIgnoreCase("CIRCLE")) {
                            LengthList circleList = new LengthList(coords);
                            // A circle needs at least three values: center x, center y and radius,
                            // each negated when given as a percentage.
                            if (circleList.size() >= 3) {
                                int centerX = circleList.getValue(0);
                                if (circleList.getUnit(0) == 1)
                                    centerX = -centerX;
                                int centerY = circleList.getValue(1);
                                if (circleList.getUnit(1) == 1)
                                    centerY = -centerY;
                                int radius = circleList.getValue(2);
                                if (circleList.getUnit(2) == 1)
                                    radius = -radius;
                                imageMap.addTextBox(centerX, centerY, radius, areaHref, areaTarget);
                            }
                        } else if (shape.equalsIgnoreCase("POLY")) {
                            // Polygon values are read in pairs, with no percentage handling; for
                            // "1,2,3,4,5" the points are (1,2) and (3,4), and the odd 5 is
                            // ignored.
                            LengthList polyList = new LengthList(coords);
                            imageMap.startForm(areaHref, areaTarget);
                            int point = 0;
                            for (; point < polyList.size() - 1; point += 2)
                                imageMap.setFormOrigin(polyList.getValue(point), polyList.getValue(point + 1));

                            imageMap.endForm();
                        }
                }
                return;
            }

            case 1011:
                // /A clears the link HREF and target so later text is no longer linked.
                blockState.fontName = null;
                blockState.text = null;
                popFont();
                return;

            case 1064: {
                String mapName;
                if ((mapName = htmltext.findAttribute("NAME", false)) != null)
                    imageMap = view.addAnchor(mapName);
                return;
            }

            case 1065:
                // After /MAP, AREA tags are ignored until another named MAP.
                imageMap = null;
                return;

            case 1001: {
                String baseHref;
                if ((baseHref = htmltext.findAttribute("HREF", false)) != null)
                    try {
                        // BASE HREF is passed to the host to resolve; a malformed URL is ignored.
                        host.resolveUrl(baseHref);
                    } catch (MalformedURLException malformedurlexception) {}
                String baseTarget;
                if ((baseTarget = htmltext.findAttribute("TARGET", false)) != null)
                    defaultTarget = baseTarget;
                return;
            }

            case 1002: {
                int clear = 0;
                String clearText;
                // CLEAR ALL or BOTH gives 8, LEFT 6, RIGHT 7; a missing or other value gives 0.
                if ((clearText = htmltext.findAttribute("CLEAR", true)) != null)
                    if (clearText.equals("ALL") || clearText.equals("BOTH"))
                        clear = 8;
                    else if (clearText.equals("LEFT"))
                        clear = 6;
                    else if (clearText.equals("RIGHT"))
                        clear = 7;
                addBreak(1, clear);
                return;
            }

            case 1003:
                // DD indents one level deeper than the list depth in offsetY without changing it;
                // DT returns to offsetY.
                setListDepth(blockState.offsetY + 1);
                return;

            case 1004:
                setListDepth(blockState.offsetY);
                return;

            case 1006: {
                int ruleAlign = 1;
                String alignText;
                // Without ALIGN a rule takes the block alignment in scale; ALIGN CENTER gives 2,
                // RIGHT 3, and any other value 1.
                if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                    if (alignText.equals("CENTER"))
                        ruleAlign = 2;
                    else if (alignText.equals("RIGHT"))
                        ruleAlign = 3;
                    else
                        ruleAlign = 1;
                else
                    ruleAlign = blockState.scale;
                int ruleWidth = 0;
                boolean noShade = false;
                int ruleSize = 0;
                String widthText;
                if ((widthText = htmltext.findAttribute("WIDTH", false)) != null) {
                    ruleWidth = htmltext.getIntAttribute("WIDTH");
                    // A percentage width is stored negated, so WIDTH="80%" gives -80; a missing
                    // width stays 0.
                    if (widthText.indexOf("%") != -1)
                        ruleWidth = -ruleWidth;
                }
                // A SIZE that is missing or not positive becomes 3.
                if ((ruleSize = htmltext.getIntAttribute("SIZE")) <= 0)
                    ruleSize = 3;
                noShade = htmltext.containsWord("NOSHADE");
                Box2 rule = new BoxIndicator(view, ruleWidth, ruleSize, noShade, fontState.getSize());
                ((Box2) (rule)).setBackground(backgroundColor);
                ((Box2) (rule)).setAlignment(ruleAlign);
                view.addNode(rule);
                // A break follows every rule, aligned like the current block.
                addBreak(1, blockState.scale);
                return;
            }

            case 1008: {
                String imageSrc;
                // Images are added only when the host reports that it is resizable and SRC is
                // given.
                if ((imageSrc = htmltext.findAttribute("SRC", false)) != null && host.isResizable()) {
                    int imageWidth = htmltext.getIntAttribute("WIDTH");
                    int imageHeight = htmltext.getIntAttribute("HEIGHT");
                    ImageElement imageelement = new ImageElement(view, imageSrc, imageWidth, imageHeight);
                    imageelement.setWrapping(!blockState.bold);
                    imageelement.setBackground(backgroundColor);
                    String usemap;
                    // With USEMAP the image uses the named client-side map instead of the
                    // enclosing link; ISMAP is read only in the other branch.
                    if ((usemap = htmltext.findAttribute("USEMAP", false)) != null)
                        imageelement.setMapFile(usemap);
                    else {
                        if (blockState.fontName != null) {
                            ColorScheme loader = host.getCallback();
                            if (loader == null || loader.hasColor(blockState.fontName)) {
                                imageelement.setTextAndLink(blockState.fontName, blockState.text);
                                // A linked image is given the callback's color for its HREF unless
                                // BODY set LINK or no callback exists, falling back to linkColor.
                                if (!linkColorSet && loader != null) {
                                    Color schemeColor = loader.getColor(blockState.fontName);
                                    imageelement.setBackground(schemeColor != null ? schemeColor : linkColor);
                                } else {
                                    imageelement.setBackground(linkColor);
                                }
                            }
                        }
                        imageelement.setServerMap(htmltext.containsWord("ISMAP"));
                    }
                    if (!anchors.isEmpty())
                        imageelement.setName((String) anchors.dequeue());
                    String alignText;
                    // ALIGN LEFT and RIGHT give alignments 4 and 5; TOP or TEXTTOP give scale mode
                    // 2, and MIDDLE or ABSMIDDLE give 1.
                    if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                        if (alignText.equals("LEFT"))
                            imageelement.setAlignment(4);
                        else if (alignText.equals("RIGHT"))
                            imageelement.setAlignment(5);
                        else if (alignText.equals("TOP") || alignText.equals("TEXTTOP"))
                            imageelement.setScaleMode(2);
                        else if (alignText.equals("MIDDLE") || alignText.equals("ABSMIDDLE"))
                            imageelement.setScaleMode(1);
                    int hspace = htmltext.getIntAttribute("HSPACE");
                    // HSPACE and VSPACE are applied only when positive.
                    if (hspace > 0)
                        imageelement.setOffsetX(hspace);
                    int vspace = htmltext.getIntAttribute("VSPACE");
                    if (vspace > 0)
                        imageelement.setOffsetY(vspace);
                    view.addNode(imageelement);
                }
                return;
            }

            case 1012:
            case 1028:
            case 1038:
            case 1058:
            case 1114:
                pushFont();
                fontState = new FontStyle(fontState, FontCache.withStyle(fontState.getSize(), 2));
                return;

            case 1013:
            case 1029:
            case 1039:
            case 1059:
            case 1115:
                popFont();
                return;

            case 1018:
            case 1088:
                pushFont();
                // B and STRONG apply style 1 through withStyle.
                fontState = new FontStyle(fontState, FontCache.withStyle(fontState.getSize(), 1));
                return;

            case 1019:
            case 1089:
                popFont();
                return;

            case 1020:
            case 1084: {
                // the size index is kept in the font key modulo 7
                int sizeIndex = fontState.getSize() % 7;
                // For example, size index 2 becomes 1 under SMALL and 3 under BIG; index 0 stays
                // under SMALL and 6 stays under BIG.
                if (tagName.equals("SMALL") && sizeIndex > 0)
                    sizeIndex--;
                else if (tagName.equals("BIG") && sizeIndex < 6)
                    sizeIndex++;
                pushFont();
                fontState = new FontStyle(fontState, FontCache.withSize(fontState.getSize(), sizeIndex));
                return;
            }

            case 1021:
            case 1085:
                popFont();
                return;

            case 1022:
                addBreak(2, 0);
                // BLOCKQUOTE raises the requested depth, at most 99, and applies it after a kind 2
                // break; /BLOCKQUOTE lowers it, never below 0.
                if (blockState.offsetY < listStates.length - 1)
                    blockState.offsetY++;
                setListDepth(blockState.offsetY);
                return;

            case 1023:
                addBreak(2, 0);
                blockState.offsetY--;
                if (blockState.offsetY < 0)
                    blockState.offsetY = 0;
                setListDepth(blockState.offsetY);
                return;

            case 1024: {
                Color color;
                // Each BODY color replaces the page default only when it parses.
                if ((color = htmltext.parseColor("BGCOLOR")) != null) {
                    view.setBackground(color);
                    backgroundColor = color;
                }
                if ((color = htmltext.parseColor("LINK")) != null) {
                    linkColor = color;
                    linkColorSet = true;
                }
                if ((color = htmltext.parseColor("TEXT")) != null) {
                    textColor = color;
                    // TEXT rebuilds the current style with the new color, keeping size and both
                    // flags.
                    fontState = new FontStyle(fontState.getSize(), textColor, fontState.isBold(), fontState.isUnderline());
                }
                String background;
                if ((background = htmltext.findAttribute("BACKGROUND", false)) != null)
                    view.loadImage(background);
                return;
            }

            case 1026:
                // CENTER sets the block alignment to 2 and /CENTER sets it back to 1, each with a
                // break so the change starts on a new line.
                blockState.scale = 2;
                addBreak(1, blockState.scale);
                return;

            case 1027:
                blockState.scale = 1;
                addBreak(1, blockState.scale);
                return;

            case 1030:
            case 1060:
            case 1078:
            case 1108:
                pushFont();
                // CODE, KBD, SAMP and TT use styleKey with 1, the same key PRE uses, instead of
                // withStyle.
                fontState = new FontStyle(fontState, FontCache.styleKey(fontState.getSize(), 1));
                return;

            case 1031:
            case 1061:
            case 1079:
            case 1109:
                popFont();
                return;

            case 1032:
            case 1066:
            case 1070:
            case 1112: {
                // A list opens with a kind 2 break when the current level's sequence is negative,
                // otherwise kind 1, and then moves one level deeper.
                if (listStates[blockState.offsetX].getSequence() < 0)
                    addBreak(2, 0);
                else
                    addBreak(1, 0);
                if (blockState.offsetY < listStates.length - 1)
                    blockState.offsetY++;
                setListDepth(blockState.offsetY);
                int listStyle = 0;
                if (tag == 1070) {
                    listStates[blockState.offsetX].setSequence(1);
                    String typeText = htmltext.findAttribute("TYPE", false);
                    if (typeText != null)
                        if (typeText.equals("A"))
                            listStyle = 1;
                        else if (typeText.equals("a"))
                            listStyle = 2;
                        else if (typeText.equals("I"))
                            listStyle = 3;
                        else if (typeText.equals("i"))
                            listStyle = 4;
                    int start;
                    // A positive START sets the first number, for example START="5".
                    if ((start = htmltext.getIntAttribute("START")) > 0)
                        listStates[blockState.offsetX].setGeneration(start);
                } else {
                    listStates[blockState.offsetX].setSequence(0);
                    String typeText = htmltext.findAttribute("TYPE", true);
                    // Unordered lists default to a style one below their depth, so depth 1 gives 0
                    // and depth 2 gives 1; DISC, CIRCLE and SQUARE give 0, 1 and 2.
                    listStyle = blockState.offsetX - 1;
                    if (typeText != null)
                        if (typeText.equals("DISC"))
                            listStyle = 0;
                        else if (typeText.equals("CIRCLE"))
                            listStyle = 1;
                        else if (typeText.equals("SQUARE"))
                            listStyle = 2;
                }
                listStates[blockState.offsetX].setSpacing(listStyle);
                return;
            }

            case 1033:
            case 1067:
            case 1071:
            case 1113:
                // Closing a list lowers the requested depth, not below 0, chooses the break kind
                // from the sequence at that lower index, and then applies the depth.
                blockState.offsetY--;
                if (blockState.offsetY < 0)
                    blockState.offsetY = 0;
                if (listStates[blockState.offsetY].getSequence() < 0)
                    addBreak(2, 0);
                else
                    addBreak(1, 0);
                setListDepth(blockState.offsetY);
                return;

            case 1034: {
                String alignText;
                // DIV ALIGN CENTER sets scale 2, RIGHT 3, any other value 1; without ALIGN the
                // alignment is kept, and /DIV resets it to 1.
                if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                    if (alignText.equals("CENTER"))
                        blockState.scale = 2;
                    else if (alignText.equals("RIGHT"))
                        blockState.scale = 3;
                    else
                        blockState.scale = 1;
                addBreak(1, blockState.scale);
                return;
            }

            case 1035:
                blockState.scale = 1;
                addBreak(1, blockState.scale);
                return;

            case 1036:
                addBreak(2, 0);
                return;

            case 1037:
                addBreak(2, 0);
                // /DL reapplies the list depth from offsetY, undoing any deeper indent left by DD.
                setListDepth(blockState.offsetY);
                return;

            case 1040: {
                Color fontColor = htmltext.parseColor("COLOR");
                int fontSize = fontState.getSize();
                String sizeText;
                // SIZE may be absolute 1 to 7 or relative with a sign, and the result is clamped
                // to 0..6.
                if ((sizeText = htmltext.findAttribute("SIZE", true)) != null) {
                    int baseSize = fontState.getSize();
                    int sizeIndex = baseSize % 7;
                    // Only the first digit after a sign is read. With index 2, "+2" gives 4, "-3"
                    // gives -1 clamped to 0, and "5" gives index 4; a first character outside
                    // these forms keeps index 2.
                    char sign = sizeText.charAt(0);
                    if (sign == '+' && sizeText.length() > 1)
                        sizeIndex += sizeText.charAt(1) - 48;
                    else if (sign == '-' && sizeText.length() > 1)
                        sizeIndex -= sizeText.charAt(1) - 48;
                    else if (sign >= '1' && sign <= '7')
                        sizeIndex = (sign - 49);
                    if (sizeIndex > 6)
                        sizeIndex = 6;
                    if (sizeIndex < 0)
                        sizeIndex = 0;
                    fontSize = FontCache.withSize(baseSize, sizeIndex);
                }
                pushFont();
                // With COLOR the style is rebuilt with that color and the new size, keeping both
                // flags; without it only the size changes.
                if (fontColor != null)
                    fontState = new FontStyle(fontSize, fontColor, fontState.isBold(), fontState.isUnderline());
                else
                    fontState = new FontStyle(fontState, fontSize);
                return;
            }

            case 1041:
                popFont();
                return;

            case 1046:
            case 1048:
            case 1050:
            case 1052:
            case 1054:
            case 1056: {
                // The opening break uses the alignment in effect before the heading; the heading's
                // ALIGN only updates weight, which the closing tag resets to scale.
                addBreak(2, blockState.weight);
                char level = tagName.charAt(1);
                int currentSize = fontState.getSize();
                // The level digit sets the size index as 6 minus (level minus 1), so H1 gives 6,
                // H3 gives 4 and H6 gives 1, and the result is then given style 1.
                int headingIndex = 6 - (level - 49);
                int sized = FontCache.withSize(currentSize, headingIndex);
                int headingFont = FontCache.withStyle(sized, 1);
                pushFont();
                fontState = new FontStyle(fontState, headingFont);
                String alignText;
                if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                    if (alignText.equals("CENTER"))
                        blockState.weight = 2;
                    else if (alignText.equals("RIGHT"))
                        blockState.weight = 3;
                    else
                        blockState.weight = 1;
                return;
            }

            case 1047:
            case 1049:
            case 1051:
            case 1053:
            case 1055:
            case 1057:
                popFont();
                // After a heading the paragraph alignment reverts to the block alignment, and the
                // closing break uses it.
                blockState.weight = blockState.scale;
                addBreak(2, blockState.weight);
                return;

            case 1062: {
                int sequence = listStates[blockState.offsetX].getSequence();
                // For a bullet list, TYPE DISC, CIRCLE or SQUARE change the marker style from this
                // item on; for a numbered list, A, a, I, i and 1 give styles 1, 2, 3, 4 and 0, and
                // unmatched values change nothing.
                if (sequence == 0) {
                    String typeText;
                    if ((typeText = htmltext.findAttribute("TYPE", true)) != null) {
                        int bulletStyle = -1;
                        if (typeText.equals("DISC"))
                            bulletStyle = 0;
                        else if (typeText.equals("CIRCLE"))
                            bulletStyle = 1;
                        else if (typeText.equals("SQUARE"))
                            bulletStyle = 2;
                        if (bulletStyle >= 0)
                            listStates[blockState.offsetX].setSpacing(bulletStyle);
                    }
                } else if (sequence == 1) {
                    String typeText;
                    if ((typeText = htmltext.findAttribute("TYPE", true)) != null) {
                        int numberStyle = -1;
                        if (typeText.equals("A"))
                            numberStyle = 1;
                        else if (typeText.equals("a"))
                            numberStyle = 2;
                        else if (typeText.equals("I"))
                            numberStyle = 3;
                        else if (typeText.equals("i"))
                            numberStyle = 4;
                        else if (typeText.equals("1"))
                            numberStyle = 0;
                        if (numberStyle >= 0)
                            listStates[blockState.offsetX].setSpacing(numberStyle);
                    }
                    int itemValue;
                    // A positive VALUE sets this item's number, for example VALUE="10".
                    if ((itemValue = htmltext.getIntAttribute("VALUE")) > 0)
                        listStates[blockState.offsetX].setGeneration(itemValue);
                }
                // The marker is made by the current level's BoxFactory in the current font and
                // colored like the text; outside any list depth it gets alignment 0.
                Box2 marker = listStates[blockState.offsetX].create(view, fontState.getSize());
                if (blockState.offsetX <= 0)
                    marker.setAlignment(0);
                marker.setBackground(fontState.getColor());
                view.addNode(marker);
                return;
            }

            case 1063:
                // /LI does nothing; the next LI or the list's close ends the item.
                return;

            case 1072: {
                String alignText;
                // P ALIGN CENTER gives weight 2, RIGHT 3, any other value 1, and without ALIGN the
                // paragraph takes the block alignment.
                if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                    if (alignText.equals("CENTER"))
                        blockState.weight = 2;
                    else if (alignText.equals("RIGHT"))
                        blockState.weight = 3;
                    else
                        blockState.weight = 1;
                else
                    blockState.weight = blockState.scale;
                addBreak(2, blockState.weight);
                return;
            }

            case 1073:
                // /P resets the paragraph alignment to 1 but breaks with the block alignment.
                blockState.weight = 1;
                addBreak(2, blockState.scale);
                return;

            case 1074:
                addBreak(2, 0);
                // PRE turns wrapping off through blockState.bold and keeps whitespace; unlike
                // raw-text mode, tags inside are still parsed.
                blockState.bold = true;
                lexer.setKeepWhitespace(true);
                pushFont();
                fontState = new FontStyle(fontState, FontCache.styleKey(fontState.getSize(), 1));
                return;

            case 1075:
                lexer.setKeepWhitespace(false);
                popFont();
                blockState.bold = false;
                addBreak(2, 0);
                return;

            case 1076:
            case 1086:
                pushFont();
                // S and STRIKE set the fourth FontStyle flag, which text elements render with
                // setStrikeThrough.
                fontState = new FontStyle(fontState.getSize(), fontState.getColor(), fontState.isBold(), true);
                return;

            case 1077:
            case 1087:
                popFont();
                return;

            case 1092:
            case 1094: {
                int currentSize = fontState.getSize();
                int sizeIndex = currentSize % 7;
                int smaller = sizeIndex;
                // SUB and SUP drop one size index, not below 0, so index 3 becomes 2; SUP raises
                // spacing by one and SUB lowers it.
                if (smaller > 0)
                    smaller--;
                pushFont();
                fontState = new FontStyle(fontState, FontCache.withSize(fontState.getSize(), smaller));
                if (tagName.equals("SUP"))
                    blockState.spacing++;
                else
                    blockState.spacing--;
                return;
            }

            case 1093:
            case 1095:
                popFont();
                // The closing tag pops the font and undoes the spacing change of its opening tag.
                if (tagName.equals("/SUP"))
                    blockState.spacing--;
                else
                    blockState.spacing++;
                return;

            case 1096: {
                // TABLE saves the block style and font and starts the table with default styles,
                // so cell text does not inherit surrounding formatting.
                addBreak(0, 0);
                blockStack.push(blockState);
                blockState = new TextStyle();
                pushFont();
                fontState = new FontStyle(defaultFontSize, textColor, false, false);
                int border;
                // A BORDER with no number counts as 1, and no BORDER as 0.
                if ((border = htmltext.getIntAttribute("BORDER")) < 0)
                    if (htmltext.containsWord("BORDER"))
                        border = 1;
                    else
                        border = 0;
                int tableWidth = 0;
                String widthText;
                // A percentage width is negated, so WIDTH="100%" gives -100; a non-positive width
                // gives 0.
                if ((widthText = htmltext.findAttribute("WIDTH", false)) != null)
                    if ((tableWidth = htmltext.getIntAttribute("WIDTH")) > 0) {
                        if (widthText.indexOf("%") != -1)
                            tableWidth = -tableWidth;
                    } else
                        tableWidth = 0;
                Color tableColor = htmltext.parseColor("BGCOLOR");
                GridPanel gridpanel = new GridPanel(view, tableWidth, border, tableColor);
                gridpanel.setBackground(backgroundColor);
                int cellValue;
                // CELLSPACING and CELLPADDING are applied only when the value read is not
                // negative.
                if ((cellValue = htmltext.getIntAttribute("CELLSPACING")) >= 0)
                    gridpanel.setSpacing(cellValue);
                if ((cellValue = htmltext.getIntAttribute("CELLPADDING")) >= 0)
                    gridpanel.setPadding(cellValue);
                String alignText;
                if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                    if (alignText.equals("LEFT"))
                        gridpanel.setAlignment(4);
                    else if (alignText.equals("RIGHT"))
                        gridpanel.setAlignment(5);
                // The grid becomes the view's container until /TABLE; the cell and row tags below
                // reach it through getContainer.
                view.setContainer(gridpanel);
                return;
            }

            case 1097: {
                // /TABLE restores the saved block style and font, then adds the finished grid as a
                // node followed by a break.
                if (!blockStack.empty())
                    blockState = (TextStyle) blockStack.pop();
                popFont();
                GridPanel gridpanel;
                if ((gridpanel = view.getContainer()) != null)
                    gridpanel.allocateArrays();
                view.setContainer((GridPanel) null);
                if (gridpanel != null) {
                    view.addNode((Box2) gridpanel);
                    addBreak(0, 0);
                }
                return;
            }

            case 1100:
            case 1106:
                if (view.getContainer() != null) {
                    GridPanel gridpanel = view.getContainer();
                    blockState = new TextStyle();
                    int cellWidth = 0;
                    int cellHeight = 0;
                    int colspan = 0;
                    int rowspan = 1;
                    String sizeText = htmltext.findAttribute("WIDTH", false);
                    // Cell WIDTH and HEIGHT are kept only as positive plain numbers; a percentage,
                    // for example WIDTH="30%", gives 0.
                    if ((cellWidth = htmltext.getIntAttribute("WIDTH")) > 0 && sizeText != null) {
                        if (sizeText.indexOf("%") != -1)
                            cellWidth = 0;
                    } else
                        cellWidth = 0;
                    sizeText = htmltext.findAttribute("HEIGHT", false);
                    if ((cellHeight = htmltext.getIntAttribute("HEIGHT")) > 0 && sizeText != null) {
                        if (sizeText.indexOf("%") != -1)
                            cellHeight = 0;
                    } else
                        cellHeight = 0;
                    colspan = htmltext.getIntAttribute("COLSPAN");
                    rowspan = htmltext.getIntAttribute("ROWSPAN");
                    // COLSPAN and ROWSPAN below 1, including missing ones, become 1.
                    if (colspan < 1)
                        colspan = 1;
                    if (rowspan < 1)
                        rowspan = 1;
                    gridpanel.addCell(colspan, rowspan, cellWidth, cellHeight);
                    // NOWRAP turns wrapping off for this cell's text.
                    if (htmltext.containsWord("NOWRAP"))
                        blockState.bold = true;
                    Color cellColor;
                    if ((cellColor = htmltext.parseColor("BGCOLOR")) != null)
                        gridpanel.setLastCellColor(cellColor);
                    int cellAlign;
                    // TH centers by default; TD takes the row's fill mode, and ALIGN overrides
                    // either.
                    if (tagName.equals("TH"))
                        cellAlign = 2;
                    else
                        cellAlign = gridpanel.getFillMode();
                    String alignText;
                    if ((alignText = htmltext.findAttribute("ALIGN", true)) != null)
                        if (alignText.equals("CENTER"))
                            cellAlign = 2;
                        else if (alignText.equals("RIGHT"))
                            cellAlign = 3;
                        else if (alignText.equals("LEFT"))
                            cellAlign = 1;
                    String valignText;
                    // VALIGN TOP, MIDDLE and BOTTOM map to 0, 2 and 1 for this cell.
                    if ((valignText = htmltext.findAttribute("VALIGN", true)) != null)
                        if (valignText.equals("TOP"))
                            gridpanel.setLastCellAlign(0);
                        else if (valignText.equals("MIDDLE"))
                            gridpanel.setLastCellAlign(2);
                        else if (valignText.equals("BOTTOM"))
                            gridpanel.setLastCellAlign(1);
                    // The cell's alignment becomes both its paragraph and block alignment and is
                    // applied through the opening break.
                    blockState.weight = cellAlign;
                    blockState.scale = cellAlign;
                    addBreak(0, cellAlign);
                }
                return;

            case 1101:
            case 1105:
            case 1107:
            case 1120:
                // Closing a cell, row, header or caption gives the following content a fresh block
                // style.
                blockState = new TextStyle();
                return;

            case 1104:
                if (view.getContainer() != null) {
                    GridPanel gridpanel = view.getContainer();
                    // TR starts a new row; a row BGCOLOR becomes the cell background for the row.
                    gridpanel.nextRow();
                    Color rowColor;
                    if ((rowColor = htmltext.parseColor("BGCOLOR")) != null)
                        gridpanel.setCellBackground(rowColor);
                    String alignText;
                    if ((alignText = htmltext.findAttribute("ALIGN", true)) != null) {
                        // Row ALIGN LEFT, CENTER and RIGHT set fill modes 1, 2 and 3, which later
                        // TD cells take as their default alignment.
                        if (alignText.equals("LEFT"))
                            gridpanel.setFillMode(1);
                        if (alignText.equals("CENTER"))
                            gridpanel.setFillMode(2);
                        else if (alignText.equals("RIGHT"))
                            gridpanel.setFillMode(3);
                    }
                    String valignText;
                    // Row VALIGN sets the default vertical alignment with the same codes as cells:
                    // TOP 0, MIDDLE 2, BOTTOM 1.
                    if ((valignText = htmltext.findAttribute("VALIGN", true)) != null)
                        if (valignText.equals("TOP"))
                            gridpanel.setDefaultAlign(0);
                        else if (valignText.equals("MIDDLE"))
                            gridpanel.setDefaultAlign(2);
                        else if (valignText.equals("BOTTOM"))
                            gridpanel.setDefaultAlign(1);
                    blockState = new TextStyle();
                }
                return;

            case 1110:
                pushFont();
                // U sets the third FontStyle flag, the same flag links set from underlineLinks.
                fontState = new FontStyle(fontState.getSize(), fontState.getColor(), true, fontState.isUnderline());
                return;

            case 1111:
                popFont();
                return;

            case 1117:
                // NOBR and /NOBR switch wrapping off and back on through blockState.bold.
                blockState.bold = true;
                return;

            case 1118:
                blockState.bold = false;
                return;

            case 1119:
                if (view.getContainer() != null) {
                    GridPanel gridpanel = view.getContainer();
                    blockState = new TextStyle();
                    int captionSide = 0;
                    String alignText;
                    // A caption is centered, placed at side 0 unless ALIGN is BOTTOM, which gives
                    // 1.
                    if ((alignText = htmltext.findAttribute("ALIGN", true)) != null && alignText.equals("BOTTOM"))
                        captionSide = 1;
                    gridpanel.addTrailer(captionSide);
                    blockState.weight = 2;
                    blockState.scale = 2;
                    addBreak(0, blockState.weight);
                }
                return;
            }
        } else if (pendingText != null)
            pendingText = pendingText + "<" + htmltext.toString() + ">";
    }

    /**
     * Adds one break element in the current font. When the last node is already a break and the
     * new kind is not 0, the kinds merge: kind 1 after kind 1 becomes 2, and kind 2 after kind 2
     * or higher becomes 1. For example, two BR in a row give a kind 1 then a kind 2.
     */
    private void addBreak(int kind, int alignment) {
        Box2 last;
        // two breaks in a row merge into one of the other kind
        if ((last = view.getLastAdded()) != null && kind != 0 && last != null && last instanceof SpacerElement) {
            SpacerElement spacer;
            if ((spacer = (SpacerElement) last).getKind() >= 2) {
                if (kind == 2)
                    kind = 1;
            } else if (spacer.getKind() == 1 && kind == 1)
                kind = 2;
        }
        SpacerElement breakElement;
        (breakElement = new SpacerElement(view, kind, fontState.getSize())).setAlignment(alignment);
        // The break is always added; only its kind changes, never whether it exists.
        view.addNode(breakElement);
    }

    /**
     * Moves the applied list depth to the requested one, clamped to 0..99, with one break per
     * level crossed, or a single break when the depth is unchanged.
     */
    private void setListDepth(int depth) {
        if (depth > listStates.length - 1)
            depth = listStates.length - 1;
        if (depth < 0)
            depth = 0;
        int kind = 0;
        Box2 last;
        // If the last node is a break of kind 1 or more, the added breaks use kind 3 instead of 0.
        if ((last = view.getLastAdded()) != null && last instanceof SpacerElement && ((SpacerElement) last).getKind() >= 1)
            kind = 3;
        int delta;
        // Going deeper adds one break with alignment 9 per level, so depth 1 to 3 adds two.
        if ((delta = depth - blockState.offsetX) > 0)
            for (; delta > 0; delta--)
                addBreak(kind, 9);

        else if (delta < 0) {
            // reset the state of every list level being left
            while (delta < 0) {
                delta++;
                // For example, going from depth 3 to 1 resets listStates[2] and then
                // listStates[3], so a list opened later at those depths starts fresh.
                listStates[blockState.offsetX + delta].reset();
                addBreak(kind, 10);
            }

        } else
            addBreak(kind, 0);
        // offsetX is updated only after the breaks, since the reset loop indexes from the old
        // depth.
        blockState.offsetX = depth;
    }

    /**
     * Splits on spaces, tabs, line breaks and commas, and drops empty pieces; for example "a.jar,
     * b.jar" gives a.jar and b.jar. The array is sized from countTokens, so it holds exactly the
     * tokens found.
     */
    private static String[] splitWords(String text) {
        StringTokenizer stringtokenizer = new StringTokenizer(text, " \t\n\r,");
        String words[] = new String[stringtokenizer.countTokens()];
        try {
            int i = 0;
            while (stringtokenizer.hasMoreElements()) {
                words[i] = stringtokenizer.nextToken();
                i++;
            }
        } catch (NoSuchElementException nosuchelementexception) {}
        return words;
    }

    /**
     * Saves the current style so the matching closing tag can restore it.
     */
    private void pushFont() {
        fontStack.push(fontState);
    }

    /**
     * An unmatched closing tag finds the stack empty and leaves the current style unchanged.
     */
    private void popFont() {
        if (!fontStack.empty())
            fontState = (FontStyle) fontStack.pop();
    }
}

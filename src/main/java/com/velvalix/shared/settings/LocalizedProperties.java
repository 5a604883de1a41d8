package com.velvalix.shared.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Properties that are read and written through the stream itself (the runtime's localized
 * streams, which handed back the stream unchanged, are gone from current Java).
 */
public final class LocalizedProperties extends Properties {

    private static char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Each byte becomes one char with no charset decoding. A key ends at '=', ':', a space, a tab
     * or a line end, and cannot hold escapes. A repeated key overwrites the earlier value, and a
     * line with no value stores "".
     */
    @Override
    public final synchronized void load(InputStream instr) throws IOException {
        // Both buffers start at 80 chars and double whenever they fill, so keys and values have no
        // length limit.
        char[] c_key = new char[80];
        char[] c_elt = new char[80];

        int key_len = 0;
        int elt_len = 0;

        int intval = 0;

        InputStream ris = instr;
        // c always holds the next unprocessed character. Each case must leave it there before the
        // loop tests it again.
        int c = ris.read();
        boolean cont = true;
        while (cont) {
            switch (c) {
                case -1:
                    cont = false;
                    break; // EOF

                case '\n':
                case '\r':
                case ' ':
                case '\t':
                    c = ris.read();
                    break;

                // The comment loop stops with c on the line break, which the whitespace case then
                // consumes.
                case '#':
                case '!':
                    while (((c = ris.read()) >= 0) && (c != '\n') && (c != '\r'));
                    break;

                default:
                    key_len = 0;
                    elt_len = 0;

                    // For example, "a b=c" gives key "a". The spaces are then skipped, 'b' is not
                    // a separator, and the value becomes "b=c".
                    while ((c >= 0) && (c != '=') && (c != ':') && (c != ' ') && (c != '\t') && (c != '\n') && (c != '\r')) {
                        if (key_len >= c_key.length) {
                            char[] tmp = new char[c_key.length * 2];
                            System.arraycopy(c_key, 0, tmp, 0, c_key.length);
                            c_key = tmp;
                        }
                        c_key[key_len++] = (char) c;
                        c = ris.read();
                    }

                    while ((c == ' ') || (c == '\t')) {
                        c = ris.read();
                    }

                    // Skip the key/value separator
                    if ((c == '=') || (c == ':')) {
                        // Only one separator is consumed, so "a==b" gives the value "=b".
                        c = ris.read();
                    }

                    // Ignore whitespace before the element
                    while ((c == ' ') || (c == '\t')) {
                        c = ris.read();
                    }

                    while ((c >= 0) && (c != '\n') && (c != '\r')) {
                        int nextc = 0;
                        // Each escape branch reads the following character into nextc, so c can be
                        // replaced by the decoded character before it is appended.
                        if (c == '\\') {
                            switch (c = ris.read()) {
                                // When the character after the carriage return is neither a
                                // newline nor blank, the loop resumes with that character as the
                                // first character of the continued value.
                                case '\r':
                                    // line continuation after a carriage return
                                    if (((c = ris.read()) != '\n') && (c != ' ') && (c != '\t')) {
                                        continue;
                                    }
                                    // fall through
                                case '\n':
                                    // line continuation: skip the leading whitespace of the next line
                                    while (((c = ris.read()) == ' ') || (c == '\t'));
                                    // Nothing is appended for a continuation. The loop resumes at
                                    // the first non-blank character of the next line.
                                    continue;

                                case 'n':
                                    c = '\n';
                                    nextc = ris.read();
                                    break;

                                case 't':
                                    c = '\t';
                                    nextc = ris.read();
                                    break;

                                case 'r':
                                    c = '\r';
                                    nextc = ris.read();
                                    break;

                                case 'u':
                                    intval = 0;
                                    while ((c = ris.read()) == 'u') {
                                    }
                                    hexDigits:
                                    for (int i = 0; i < 4; ++i) {
                                        nextc = ris.read();
                                        switch (c) {
                                            case '0':
                                            case '1':
                                            case '2':
                                            case '3':
                                            case '4':
                                            case '5':
                                            case '6':
                                            case '7':
                                            case '8':
                                            case '9':
                                                intval = (intval << 4) + c - '0';
                                                break;

                                            case 'a':
                                            case 'b':
                                            case 'c':
                                            case 'd':
                                            case 'e':
                                            case 'f':
                                                intval = (intval << 4) + 10 + c - 'a';
                                                break;

                                            case 'A':
                                            case 'B':
                                            case 'C':
                                            case 'D':
                                            case 'E':
                                            case 'F':
                                                intval = (intval << 4) + 10 + c - 'A';
                                                break;

                                            default:
                                                break hexDigits;

                                        }
                                        c = nextc;
                                    }
                                    c = intval;
                                    break;

                                // Any other escaped character is kept literally, so "\=" gives '='
                                // and "\\" gives '\'.
                                default:
                                    // nothing to do - c value already set
                                    nextc = ris.read();
                                    break;
                            }
                        } else {
                            nextc = ris.read();
                        }
                        if (elt_len >= c_elt.length) {
                            char[] tmp = new char[c_elt.length * 2];
                            System.arraycopy(c_elt, 0, tmp, 0, c_elt.length);
                            c_elt = tmp;
                        }
                        c_elt[elt_len++] = (char) c;
                        c = nextc;
                    }
                    put(new String(c_key, 0, key_len), new String(c_elt, 0, elt_len));
            }
        }
    }

    /**
     * The output is one "#header" line if a header is given, a "#" date line, then one "key=value"
     * line per entry. Keys are printed as they are, so load only reads a key back whole if it
     * contains no '=', ':', whitespace or line break.
     */
    @Override
    public final synchronized void save(OutputStream instr, String header) {
        OutputStream ros = instr;
        PrintStream ps = new PrintStream(ros, false);
        // localized is true only when ros wraps the stream. Only then are chars above 255 written
        // directly instead of escaped; ros is the stream itself, so they are escaped.
        boolean localized = false;
        if (ros != instr) {
            localized = true;
        }

        if (header != null) {
            ps.write('#');
            ps.println(header);
        }

        ps.write('#');
        ps.println(new Date());

        String k = null;
        String val = null;
        // Entries come out in Hashtable key order, not insertion order.
        for (Enumeration e = keys(); e.hasMoreElements();) {
            k = (String) e.nextElement();
            ps.print(k);
            ps.write('=');

            // Every value must be a String; the cast throws for any other type.
            val = (String) this.get(k);
            int vlen = val.length();
            // A leading space is written as "\ ", which load's default escape case turns back into
            // a space instead of skipping it as padding.
            if ((vlen > 0) && (val.charAt(0) == ' ')) {
                ps.write('\\');
            }
            char c = 0;
            for (int i = 0; i < vlen; i++) {
                switch (c = val.charAt(i)) {
                    case '\n':
                        ps.write('\\');
                        ps.write('n');
                        break;

                    case '\t':
                        ps.write('\\');
                        ps.write('t');
                        break;

                    case '\r':
                        ps.write('\\');
                        ps.write('r');
                        break;

                    case '\\':
                        ps.write('\\');
                        ps.write('\\');
                        break;

                    default:
                        if (((c >= 32) && (c < 127)) || ((c > 255) && localized)) {
                            ps.write(c);
                        } else {
                            ps.write('\\');
                            ps.write('u');
                            // The four hex digits are written from the most significant nibble
                            // down.
                            ps.write(hexDigit((c >> 12) & 15));
                            ps.write(hexDigit((c >> 8) & 15));
                            ps.write(hexDigit((c >> 4) & 15));
                            ps.write(hexDigit(c & 15));
                        }
                }
            }
            // Each entry ends with \r\n, both of which load skips as whitespace.
            ps.write('\r');
            ps.write('\n');
        }
    }

    /**
     * Reads only this table through super.get, so the defaults table is never consulted. A missing
     * key or a non-String value gives null.
     */
    @Override
    public final String getProperty(String key) {
        Object ret;
        return ((ret = super.get(key)) instanceof String) ? (String) ret : null;
    }

    @Override
    public final String getProperty(String key, String defaultval) {
        String ret;
        return ((ret = getProperty(key)) == null) ? defaultval : ret;
    }

    /**
     * The keys come from a new Hashtable snapshot, so later changes to this object do not affect
     * the returned enumeration.
     */
    @Override
    public final Enumeration propertyNames() {
        Hashtable t = new Hashtable();
        this.copyInto(t);
        return t.keys();
    }

    /**
     * Values longer than 40 chars are cut to 37 chars plus "...". A 50-char value therefore prints
     * as 40 chars.
     */
    @Override
    public final void list(PrintStream ps) {
        String k = null;
        String m = null;

        ps.println("-- listing properties --");
        Hashtable t = new Hashtable();
        this.copyInto(t);
        for (Enumeration e = t.keys(); e.hasMoreElements();) {
            k = (String) e.nextElement();
            m = (String) t.get(k);

            if (m.length() > 40) {
                m = m.substring(0, 37) + "...";
            }
            ps.println(k + "=" + m);
        }
    }

    @Override
    public final void list(PrintWriter pw) {
        String k = null;
        String m = null;

        pw.println("-- listing properties --");
        Hashtable t = new Hashtable();
        this.copyInto(t);
        for (Enumeration e = t.keys(); e.hasMoreElements();) {
            k = (String) e.nextElement();
            m = (String) t.get(k);

            if (m.length() > 40) {
                m = m.substring(0, 37) + "...";
            }
            pw.println(k + "=" + m);
        }
    }

    /**
     * Holds this object's monitor while copying every key/value pair into t.
     */
    private synchronized void copyInto(Hashtable t) {
        String k = null;
        for (Enumeration e = keys(); e.hasMoreElements();) {
            k = (String) e.nextElement();
            t.put(k, get(k));
        }
    }

    /**
     * The mask keeps any int inside the 16-entry table; for example, 26 becomes 10, which gives
     * 'A'.
     */
    private static char hexDigit(int digit) {
        return HEX_DIGITS[digit & 0xF];
    }
}

package app.html;

import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

//
// Single cookie parsed from a server header
//

final class Cookie implements Serializable {

    String name;
    String value;
    String domain;
    String path;
    Date expires;

    Cookie() {
    }

    /**
     * By default, domain is the request host and path is the URL's path up to its last '/', so
     * "/a/b/page.html" gives "/a/b/".
     */
    private Cookie(URL url) {
        value = null;
        name = null;
        expires = null;
        domain = url.getHost();
        path = url.getPath();
        if (!path.endsWith("/")) {
            int i = path.lastIndexOf('/');
            if (i >= 0) {
                path = path.substring(0, i + 1);
            }
        }
    }

    /**
     * Patterns are tried in order and the first that parses wins; the result is null when none
     * does. Trailing text such as a zone name is ignored, and the default time zone applies.
     */
    private static Date parseDate(String val) {
        Date date = null;
        // Using Old formatter
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss", Locale.US);
        try {
            date = formatter.parse(val);
        } catch (Exception ex) {
            date = null;
        }

        // Trying the new formatter
        if (date == null) {
            formatter = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
            try {
                date = formatter.parse(val);
            } catch (Exception ex) {
                date = null;
            }
        }
        if (date == null) {
            formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
            try {
                date = formatter.parse(val);
            } catch (Exception ex) {
                date = null;
            }
        }
        return date;
    }

    private static boolean domainMatches(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.length() == 0) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * The first token that is not domain, path, expires or secure becomes the name and value; later
     * ones are attributes and are ignored. The result is null when there is no such token. A domain
     * not matching the host is dropped.
     */
    static Cookie parseHeader(URL url, String srvHeader) {
        Cookie newc = new Cookie(url);
        StringTokenizer st = new StringTokenizer(srvHeader, ";", false);

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            int i = tok.indexOf('=');
            String n;
            String v;
            if (i > 0) {
                n = tok.substring(0, i);
                v = tok.substring(i+1);
            } else {
                n = tok;
                v = "";
            }
            n = n.trim();
            v = v.trim();

            if (n.equalsIgnoreCase("domain")) {
                if (domainMatches(url.getHost(), v)) {
                    newc.domain = v;
                }
            } else if (n.equalsIgnoreCase("path")) {
                newc.path = v;
            } else if (n.equalsIgnoreCase("expires")) {
                newc.expires = parseDate(v);
            } else if (n.equalsIgnoreCase("secure")) {
                // the secure flag is ignored
            } else if (newc.name == null) {
                newc.name = n;
                newc.value = v;
            }
        }
        if (newc.name == null || newc.value == null) {
            newc = null;
        }
        return newc;
    }
}

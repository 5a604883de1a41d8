/*
 * Stores cookies in memory. receiveCookies reads every Set-Cookie header of a response and adds,
 * replaces or deletes the stored cookie with the same domain, path and name. addCookies sends the
 * unexpired cookies that match an http URL's host and path as one Cookie request header. The
 * static enabled flag switches both methods on or off for every instance.
 */
package app.html;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;

final class CookieManager {
    private static boolean enabled = true;
    private Vector cookies = new Vector();

    /**
     * Scans header indexes from 1 until getHeaderFieldKey returns null; for HTTP connections index
     * 0 is the status line and has a null key, so starting there would stop the scan at once. A
     * cookie that arrives already expired removes its stored match and is never added. Returns
     * true if at least one header parsed as a cookie.
     */
    final boolean receiveCookies(URL url, URLConnection conn) {
        if (!enabled) {
            return false;
        }
        boolean cookieReceived = false;
        Cookie cookie;
        String key = "";
        String value;
        int index = 1;
        while (key != null) {
            key = conn.getHeaderFieldKey(index);
            value = conn.getHeaderField(index);
            if (key != null && value != null &&
                    "set-cookie".equalsIgnoreCase(key)) {
                if ((cookie = Cookie.parseHeader(url, value)) != null) {
                    boolean expired = cookie.expires != null &&
                            cookie.expires.before(new Date());
                    int n = cookies.size();
                    boolean replaced = false;
                    for (int i = 0; i < n; i++) {
                        Cookie c = (Cookie)cookies.elementAt(i);
                        if (cookie.domain.equals(c.domain) &&
                                cookie.path.equals(c.path) &&
                                cookie.name.equals(c.name)) {
                            if (expired) {
                                cookies.removeElementAt(i);
                            } else {
                                cookies.setElementAt(cookie, i);
                            }
                            replaced = true;
                            break;
                        }
                    }
                    if (!replaced && !expired) {
                        cookies.addElement(cookie);
                    }
                    cookieReceived = true;
                }
            }
            index++;
        }
        return cookieReceived;
    }

    final void addCookies(URL url, URLConnection conn) {
        if (!enabled) {
            return;
        }
        String host = url.getHost();
        // Only URLs with the scheme "http" and a host get cookies.
        if (host == null || !"http".equals(url.getProtocol())) {
            return;
        }
        Vector useCookies = new Vector();
        for (int i = 0, n = cookies.size(); i < n; i++) {
            Cookie cookie;
            cookie = (Cookie)cookies.elementAt(i);
            if ((cookie.expires == null || !cookie.expires.before(new Date()))
                    && domainMatches(host, cookie.domain)
                    && pathMatches(url.getPath(), cookie.path)) {
                useCookies.addElement(cookie);
            }
        }
        if (useCookies.size() < 1) {
            return;
        }
        String s = "";
        // Example: stored cookies a=1 and b=2 become "a=1; b=2".
        for (int i = 0, n = useCookies.size(); i < n; i++) {
            Cookie cookie = (Cookie)useCookies.elementAt(i);
            if (i != 0) {
                s += "; ";
            }
            s += cookie.name + "=" + cookie.value;
        }
        conn.setRequestProperty("Cookie", s);
    }

    /**
     * An empty path counts as "/". The cookie path "/docs" matches "/docs" and "/docs/x" but not
     * "/docsx", because the character after the prefix must be '/' unless the cookie path already
     * ends in one.
     */
    private static boolean pathMatches(String path, String cookiePath) {
        if (path.length() == 0) {
            path = "/";
        }
        if (!path.startsWith(cookiePath)) {
            return false;
        }
        return path.length() == cookiePath.length() || cookiePath.endsWith("/")
                || path.charAt(cookiePath.length()) == '/';
    }

    /**
     * A domain "b.c" matches the host "b.c" and the host "a.b.c" but not "ab.c", since a dot must
     * come just before the suffix. A domain starting with "." matches any host that ends with it.
     * A null domain never matches.
     */
    private static boolean domainMatches(String host, String domain) {
        if (domain == null || !host.endsWith(domain)) {
            return false;
        }
        if (host.length() == domain.length() || domain.startsWith(".")) {
            return true;
        }
        return host.charAt(host.length() - domain.length() - 1) == '.';
    }
}

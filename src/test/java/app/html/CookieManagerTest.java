package app.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLConnection;

import org.junit.jupiter.api.Test;

/** The viewer keeps the cookie that a page sets and sends it back with the next request. */
class CookieManagerTest {
   @Test
   void aCookieWithAttributesAfterItIsKeptUnderItsOwnName() throws Exception {
      URL page = new URL("http://localhost/app/page.html");
      URLConnection response = new URLConnection(page) {
         public void connect() {
         }

         public String getHeaderFieldKey(int n) {
            return n == 1 ? "Set-Cookie" : null;
         }

         public String getHeaderField(int n) {
            return n == 1 ? "sid=42; Max-Age=3600; Path=/app/; HttpOnly; SameSite=Lax" : null;
         }
      };
      CookieManager cookies = new CookieManager();
      assertTrue(cookies.receiveCookies(page, response));

      URLConnection next = new URL("http://localhost/app/next.html").openConnection();
      cookies.addCookies(next.getURL(), next);
      assertEquals("sid=42", next.getRequestProperty("Cookie"));
   }
}

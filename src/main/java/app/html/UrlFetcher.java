/*
 * Fetches a URL's bytes, stream, MIME type or image through URLConnection, handling HTTP redirects
 * and logins itself. openStream is the core: a loop that sends the referer, stored cookies and an
 * optional form body, follows redirects, asks DownloadSaver for credentials on 401 and 407, and
 * keeps the resulting stream so later calls reuse it. readBytes, getContentType and getImage build
 * on it, and disconnect2 clears connection and stream so the next call starts over. The cookie jar
 * and image cache are static, so every fetcher shares them.
 */
package app.html;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

final class UrlFetcher {
   private static CookieManager cookieJar = new CookieManager();
   /**
    * Filled only in getImage, with producer-built images; toolkit-loaded images are not stored.
    */
   private static Hashtable imageCache = new Hashtable();
   private URL url;
   private String postData = null;
   private URLConnection connection = null;
   private InputStream stream = null;
   private boolean connected = false;
   private Component owner = null;
   private URL referer;
   /**
    * Set by openStream when a request succeeded after one to five authentication rounds; switches
    * getImage to reading image content from the authenticated connection.
    */
   private boolean useProducer = false;
   UrlFetcher(URL u) {
      url = u;
   }
   UrlFetcher(URL u, String p, Component c, URL r) {
      url = u;
      // An empty body counts as no body, so no output is written.
      if (p != null && p.length() < 1)
         p = null;
      postData = p;
      owner = c;
      referer = r;
   }
   /**
    * Appends each chunk into a freshly copied array, so a 4096-byte chunk then a 100-byte chunk
    * end as one 4196-byte array; an empty stream or any I/O failure, including one from
    * openStream, returns null.
    */
   final byte[] readBytes() throws IOException {
      // reads entire file into memory
      byte[] fileBytes = null;
      int bytesRead = 0;
      try {
         InputStream istr = openStream();
         DataInputStream bufStream = new DataInputStream(istr);
         int readCount = 0;
         int bufSize = 4096;
         byte[] srcBuf = new byte[bufSize];
         byte[] oldBuf;
         do {
            // Retries while read returns 0; readCount ends at -1 at end of stream, which ends the
            // outer loop.
            for (readCount = 0; (readCount = bufStream.read(srcBuf)) == 0;);
            if (readCount > 0) {
               oldBuf = fileBytes;
               fileBytes = new byte[bytesRead + readCount];
               for (int i = 0; i < bytesRead; i++)
                  fileBytes[i] = oldBuf[i];
               for (int i = 0; i < readCount; i++)
                  fileBytes[i + bytesRead] = srcBuf[i];
               bytesRead += readCount;
            }
         } while (readCount >= 0);
         bufStream.close();
      } catch (IOException ex) {
         return null;
      }
      return fileBytes;
   }
   final Image getImage() {
      // returns a filled image from the cache or the network
      Image img = (Image) imageCache.get(url);
      if (img != null)
         return img;
      Toolkit tk = Toolkit.getDefaultToolkit();
      // The producer path builds the image from the connection's content when it is an
      // ImageProducer and caches it by URL; otherwise the toolkit loads the URL itself.
      if (useProducer) {
         try {
            openStream();
            Object contents = connection.getContent();
            if (contents instanceof ImageProducer) {
               img = tk.createImage((ImageProducer) contents);
               imageCache.put(url, img);
            }
         } catch (IOException ex) {}
      } else
         img = tk.getImage(url);
      return img;
   }
   /**
    * Marks the fetcher connected only when a connection exists, so with a null URL it stays
    * unconnected; an I/O failure is rethrown unchecked.
    */
   private void connect() {
      // opens remote connection & sends request
      if (connected)
         return; // already open
      openConnection();
      if (connection != null) {
         try {
            connection.connect();
         } catch (IOException ex) {
            throw sneakyThrow(ex);
         }
         connected = true;
      }
   }
   /**
    * Does nothing unless connect has run; otherwise it drops connection and stream, so the next
    * openConnection or openStream starts a new request.
    */
   final void disconnect2() {
      // discards connection settings
   
      if (!connected)
         return; // not open
      if (connection instanceof HttpURLConnection)
         ((HttpURLConnection) connection).disconnect();
      connected = false;
      connection = null;
      stream = null;
   }
   final String getContentType() {
      // return MIME type of the URL
   
      try {
         openStream();
      } catch (Exception ex) {
         // only I/O failures are ignored
         if (!(ex instanceof IOException))
            throw (RuntimeException) ex;
      }
   
      // I/O failures while opening were swallowed above; null is returned only when no connection
      // object exists.
      if (connection == null)
         return null;
      else
         return connection.getContentType();
   }
   final InputStream openStream() throws IOException {
      // opens and returns a stream using standard Java framework
   
      if (stream != null)
         return stream;
      InputStream input = null;
      try {
         String realm = "";
         boolean allDone = false;
         int authAttempts = 0;
         int redirectDepth = 0;
         int postAttempts = 0;
         // Each pass sends one request; the loop ends by setting allDone, returning or throwing,
         // and repeats after a cookie, credential or redirect change.
         do {
            openConnection();
            if (connection instanceof HttpURLConnection) {
               // Turns off automatic redirects through reflection so the Location handling below
               // sees 3xx replies; any failure is ignored and the default stays.
               try {
                  // sets follow redirects to false, to allow manual override
                  Class klass = connection.getClass();
                  Class[] argTypes = new Class[1];
                  Object[] der = new Object[1];
                  argTypes[0] = Boolean.TYPE;
                  der[0] = new Boolean(false);
                  Method meth = klass.getMethod("setInstanceFollowRedirects", argTypes);
                  meth.invoke(connection, der);
               } catch (Exception ex) {
               }
            
               if (referer != null) {
                  // includes HTTP referer tag
                  connection.setRequestProperty("Referer", referer.toExternalForm());
               }
               // try to apply cookie information
               try {
                  cookieJar.addCookies(url, connection);
               }
               catch (Error cce) {
                  System.out.println("Could not apply a cookie");
               }
            
               // The form body goes only to the first URL, never after a redirect; once it has
               // been sent twice postData is cleared, which also stops the cookie retry below.
               if (postData != null && redirectDepth == 0) {
                  connection.setDoOutput(true);
                  connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                  try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()))) {
                     writer.write(postData);
                     writer.flush();
                  }
                  postAttempts++;
                  if (postAttempts > 1)
                     postData = null;
               }
            }
            connect();
            try {
               input = connection.getInputStream();
            } catch (IOException ex) {
               // For HTTP errors the error stream is kept so the server's error page can still be
               // read.
               if (connection instanceof HttpURLConnection)
                  input = ((HttpURLConnection) connection).getErrorStream();
            }
            catch (NullPointerException e) {
               disconnect2();
               connect();
            }
            // test invalid logon
         
            if (connection instanceof HttpURLConnection) {
               HttpURLConnection httpCon = (HttpURLConnection) connection;
               // When the reply sets cookies and a body is still pending, the whole request, body
               // included, is sent again on a new connection.
               if (cookieJar.receiveCookies(url, connection) && postData != null) {
                  // got cookie, repeat attempt to send post data
                  disconnect2();
                  continue;
               }
               int retCode = httpCon.getResponseCode();
               // Codes 300 to 303 and 305 go to the redirect branch; 304 and all others are
               // handled here.
               if (retCode < 300 || retCode > 305 || retCode == 304) {
                  if (retCode == 401) {
                     disconnect2();
                     DownloadSaver saver = new DownloadSaver(owner);
                  
                     // server requests authorization (401)
                  
                     realm = realmOf(httpCon.getHeaderField("WWW-Authenticate"));
                  
                     // Stored credentials are dropped before asking on attempts 2 and 4, so
                     // getBasicAuth is consulted without them; six 401 replies in a row push
                     // authAttempts to 6 and end in the exception below.
                     if (authAttempts > 1 && (authAttempts & 0x01) == 0)
                        // forget stored credentials for the realm
                        DownloadSaver.removeAuth(realm);
                  
                     authAttempts++;
                     String encoded = saver.getBasicAuth(realm);
                     // Without credentials, authAttempts becomes 10 so the check after this branch
                     // ends the loop with the authorization page.
                     if (encoded != null) {
                        openConnection();
                        HttpURLConnection nuc = (HttpURLConnection) connection;
                        nuc.setRequestProperty("Authorization", encoded);
                     
                        // repeat password check
                     } else
                        authAttempts = 10;
                  } else if (retCode == 407) {
                     disconnect2();
                     DownloadSaver saver = new DownloadSaver(owner);
                  
                     // proxy requests authorization (407)
                  
                     realm = realmOf(httpCon.getHeaderField("Proxy-Authenticate"));
                  
                     if (authAttempts > 1 && (authAttempts & 0x01) == 0)
                        // forget stored credentials for the realm
                        DownloadSaver.removeAuth(realm);
                  
                     authAttempts++;
                     String encoded = saver.getBasicAuth(realm);
                     // Unlike 401, a proxy refusal with no credentials returns the stream read
                     // earlier instead of throwing.
                     if (encoded == null) {
                        DownloadSaver.removeAuth(realm);
                     
                        // no credentials supplied
                        stream = input;
                        return input; // display anyway
                     }
                     openConnection();
                     HttpURLConnection nuc = (HttpURLConnection) connection;
                     nuc.setRequestProperty("Proxy-Authorization", encoded);
                  
                     // repeat password check
                  
                  } else if (retCode != 404) {
                     allDone = true;
                     // Only a success reached through one to five credential rounds switches
                     // getImage to the producer path.
                     if (authAttempts <= 5 && authAttempts > 0)
                        useProducer = true;
                  } else
                     throw new IOException("URL Not Found");
               } else {
                  // alter url if this is a redirect request (301, 302, 303, 305)
                  String newUrl = httpCon.getHeaderField("Location");
                  // Location is resolved against the current URL and followed at most 10 times;
                  // beyond that, or with a missing or malformed Location, the 3xx reply itself is
                  // returned.
                  if (newUrl != null && redirectDepth < 10) {
                     try {
                        url = new URL(httpCon.getURL(), newUrl);
                        disconnect2(); // closes stream and connection
                        redirectDepth++;
                     } catch (MalformedURLException ex) {
                        allDone = true;
                     }
                  } else
                     allDone = true;
               }
            } else
               allDone = true;
            // Checked after every pass, so a sixth failed login or a missing credential forgets
            // the realm's stored credentials and throws.
            if (authAttempts > 5) {
               DownloadSaver.removeAuth(realm);
               throw new StreamException("<HEAD><TITLE>Authorization Required</TITLE></HEAD><BODY><H1>Authorization Required</H1>This server could not verify that you are authorized to access the document you requested.  Either you supplied the wrong credentials (e.g., bad password), or your browser doesn't understand how to supply the credentials required.<P></BODY>");
            }
         } while (!allDone);
      } catch (StreamException w) {
         throw sneakyThrow(w);
      } catch (IOException ex) {
         throw sneakyThrow(ex);
      }
      stream = input;
      
      return input;
   }
   /**
    * Creates a connection only when none is held and a URL is set, so repeated calls before
    * disconnect2 return the same object.
    */
   final URLConnection openConnection() {
      // try single opening
      
      if (connection == null && url != null) {
         try {
            connection = url.openConnection();
         } catch (IOException ex) {
            throw sneakyThrow(ex);
         }
      }
      return connection;
   }

   /**
    * The quoted realm of an authentication header, or "" when the header or its quoted realm is
    * missing.
    */
   private static String realmOf(String hdr) {
      if (hdr == null)
         return "";
      // Without the word realm, index stays -1, which indexOf treats as 0, so the first quoted
      // string is used; e.g. Basic realm="Files" gives Files.
      int index = hdr.indexOf("realm", 0);
      if (index != -1)
         index += "realm".length();
      int startIndex = hdr.indexOf("\"", index);
      int endIndex = startIndex < 0 ? -1 : hdr.indexOf("\"", startIndex + 1);
      return endIndex < 0 ? "" : hdr.substring(startIndex + 1, endIndex);
   }
   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as unchecked at each call, so connect and openConnection can throw checked
      // I/O exceptions without declaring them.
      throw (T) thrown;
   }
}

/*
 * Stand-in for the web application and the map server that the publisher applet talks to. It is
 * not part of the product: it exists so that the applet can be started and used on one machine.
 *
 * One HTTP server on 127.0.0.1 (port from the command line) answers, under any code base path
 * (for example http://localhost:18080/app/):
 *  - the HTTP tunnel to the map server: connect (-> "OK handle"), sendrecv (a POSTed frame is
 *    decoded and every reply to it goes back as MORE blocks of the same response) and disconnect;
 *    the map server behind it serves the map read from a data file (format: the comment at the top
 *    of stubs/standin/demo.map) and answers every request from that data;
 *  - the web application's side channels: prefs/load and prefs/save (kept in a file beside the
 *    data file), search.html / search/submit / search/poll, export, publish, and the help, close,
 *    search close, exported, published and document pages as plain HTML.
 * The method names are those of examples/applet.properties.
 *
 * Start (after mvn compile): java -cp target/classes standin.MapServer 18080 stubs/standin/demo.map
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvalix.publisher.messages.UpdatePublishSetupDataResponseMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.model.ByteStream;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class MapServer {
   private static final boolean LOG = System.getProperty("standin.log") != null;

   /** One tunnel handle: a connection of the client to the map server. */
   private static final class Session {
      final String id;
      final int port;
      /** Accepted protocol name and its version index (name "x service 5.0" is version 4). */
      String protocol;
      int version;
      /** The documents of the selected time slice (140); null while none is selected. */
      int[] slice;

      Session(String id, int port) {
         this.id = id;
         this.port = port;
      }
   }

   private final HttpServer http;
   private final ExecutorService executor = Executors.newCachedThreadPool();
   private final MapData map;
   private final Path prefsFile;
   private final Map<String, Session> sessions = new ConcurrentHashMap<>();
   private final AtomicInteger handles = new AtomicInteger();
   // Web application state
   private String searchState = "SEARCH_FORM";
   private String searchQuery = "";
   private final Map<Integer, List<String>> exports = new LinkedHashMap<>();
   private final Map<Integer, String> publications = new LinkedHashMap<>();
   private final Map<Integer, String> alerts = new LinkedHashMap<>();
   private int nextAlert = 1;

   public MapServer(int port, Path dataFile, Path prefsFile) throws IOException {
      this.map = MapData.load(dataFile);
      this.prefsFile = prefsFile;
      http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      http.createContext("/", this::serve);
      http.setExecutor(executor);
   }

   public static void main(String[] args) throws IOException {
      if (args.length < 1) {
         System.err.println("usage: java standin.MapServer PORT [DATA_FILE]  (prefs go to DATA_FILE with .prefs)");
         System.exit(2);
      }
      Path data = Paths.get(args.length > 1 ? args[1] : "stubs/standin/demo.map");
      MapServer server = new MapServer(Integer.parseInt(args[0]), data, prefsPath(data));
      server.start();
      System.out.println("Stand-in map server on http://127.0.0.1:" + server.getPort() + "/app/ serving map \""
            + server.map.name + "\" from " + data);
   }

   /** The prefs file beside a data file: demo.map gives demo.prefs. */
   public static Path prefsPath(Path dataFile) {
      String name = dataFile.getFileName().toString();
      int dot = name.lastIndexOf('.');
      return dataFile.resolveSibling((dot > 0 ? name.substring(0, dot) : name) + ".prefs");
   }

   public void start() {
      http.start();
   }

   public void stop() {
      http.stop(0);
      executor.shutdownNow();
   }

   public int getPort() {
      return http.getAddress().getPort();
   }

   // ------------------------------------------------------------------ HTTP

   private void serve(HttpExchange ex) throws IOException {
      try {
         String path = ex.getRequestURI().getPath();
         String rel = path.startsWith("/app/") ? path.substring(5) : path.substring(1);
         Map<String, String> q = query(ex.getRequestURI().getRawQuery());
         byte[] body = ex.getRequestBody().readAllBytes();
         switch (rel) {
            case "connect": {
               Session s = new Session("h" + handles.incrementAndGet(), parseInt(q.get("theme_server_port"), 4911));
               sessions.put(s.id, s);
               log(s.id + " connect " + q.get("theme_server_host") + ":" + s.port);
               reply(ex, 200, "application/octet-stream", ("OK " + s.id + "\r\n").getBytes(StandardCharsets.US_ASCII));
               return;
            }
            case "sendrecv": {
               Session s = sessions.get(q.get("handle"));
               if (s == null) {
                  reply(ex, 200, "application/octet-stream", "ERROR unknown handle\r\n".getBytes(StandardCharsets.US_ASCII));
                  return;
               }
               Reply out = new Reply();
               if (body.length > 0) {
                  DataReader in = new DataReader(s.version, new Frame(body), null);
                  synchronized (this) {
                     handle(s, in, out);
                  }
               }
               out.bytes.write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
               reply(ex, 200, "application/octet-stream", out.bytes.toByteArray());
               return;
            }
            case "disconnect":
               log(q.get("handle") + " disconnect");
               sessions.remove(q.get("handle"));
               reply(ex, 200, "application/octet-stream", "OK\r\n".getBytes(StandardCharsets.US_ASCII));
               return;
            default:
               webapp(ex, rel, q, new String(body, StandardCharsets.UTF_8));
         }
      } catch (Exception e) {
         e.printStackTrace();
         reply(ex, 500, "text/plain", ("ERROR " + e).getBytes(StandardCharsets.UTF_8));
      } finally {
         ex.close();
      }
   }

   /** The web application's side channels and pages. */
   private synchronized void webapp(HttpExchange ex, String rel, Map<String, String> q, String body) throws IOException {
      switch (rel) {
         case "prefs/load":
            text(ex, Files.exists(prefsFile) ? new String(Files.readAllBytes(prefsFile), StandardCharsets.UTF_8) : "");
            return;
         case "prefs/save": {
            Map<String, String> prefs = new LinkedHashMap<>();
            if (Files.exists(prefsFile)) {
               lines(new String(Files.readAllBytes(prefsFile), StandardCharsets.UTF_8), prefs);
            }
            int n = lines(body, prefs);
            StringBuilder sb = new StringBuilder();
            prefs.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
            Files.write(prefsFile, sb.toString().getBytes(StandardCharsets.UTF_8));
            text(ex, "OK " + n + "\n");
            return;
         }
         case "search.html":
            searchState = "SEARCH_FORM";
            html(ex, "Search " + esc(map.title), "<form action=\"search/submit\" method=\"get\">"
                  + "<p>Search the documents of the map:</p><input name=\"q\" size=\"40\" value=\""
                  + esc(q.getOrDefault("q", "")) + "\"> <input type=\"submit\" value=\"Search\"></form>");
            return;
         case "search/submit":
            searchQuery = q.getOrDefault("q", "");
            searchState = "SEARCH_COMPLETE";
            html(ex, "Search submitted", "<p>Searching the map for <b>" + esc(searchQuery) + "</b> ("
                  + map.search(searchQuery).length + " matching documents).</p>");
            return;
         case "search/poll":
            if (searchState.equals("SEARCH_COMPLETE")) {
               searchState = "SEARCH_FORM";
               text(ex, "SEARCH_COMPLETE\n" + searchQuery + "\n");
            } else {
               text(ex, searchState + "\n");
            }
            return;
         case "search_close.html":
            searchState = "SEARCH_FORM";
            html(ex, "Search closed", "<p>The search was closed.</p>");
            return;
         case "export": {
            List<String> ids = new ArrayList<>();
            for (String line : body.split("\n")) {
               if (!line.trim().isEmpty()) {
                  ids.add(line.trim());
               }
            }
            int id = exports.size() + 1;
            exports.put(id, ids);
            text(ex, "OK " + id + "\n");
            return;
         }
         case "exported.html": {
            List<String> ids = exports.get(parseInt(q.get("id"), -1));
            StringBuilder sb = new StringBuilder();
            if (ids == null) {
               sb.append("<p>No such export.</p>");
            } else {
               sb.append("<p>").append(ids.size()).append(" documents were sent:</p><ul>");
               for (String link : ids) {
                  // an id is the document's link (doc?id=N), or what doc_id_regex/doc_id_subst made of it
                  MapData.Doc d = map.doc(parseInt(link.startsWith("doc?id=") ? link.substring(7) : link, -1));
                  sb.append("<li><a href=\"").append(d != null ? "doc?id=" + d.id : esc(link)).append("\">")
                        .append(esc(d != null ? d.title : link)).append("</a></li>");
               }
               sb.append("</ul>");
            }
            html(ex, "Exported documents", sb.toString());
            return;
         }
         case "publish": {
            String urn = q.getOrDefault("map", "");
            String path = urn.substring(urn.lastIndexOf('/') + 1);
            Integer id = publications.entrySet().stream().filter(e -> e.getValue().equals(path))
                  .map(Map.Entry::getKey).findFirst().orElse(null);
            text(ex, id != null ? "OK " + id + "\n" : "ERROR no publication " + path + "\n");
            return;
         }
         case "published.html": {
            String path = publications.get(parseInt(q.get("id"), -1));
            html(ex, "Published map", path == null ? "<p>No such publication.</p>"
                  : "<p>" + esc(map.title) + " was published as <b>" + esc(path) + "</b>.</p>");
            return;
         }
         case "doc": {
            MapData.Doc d = map.doc(parseInt(q.get("id"), -1));
            if (d == null) {
               reply(ex, 404, "text/html; charset=utf-8", page("Not found", "<p>No such document.</p>"));
            } else {
               html(ex, d.title, "<p><i>" + MapData.formatDate(d.date) + "</i></p><p>" + esc(d.summary) + "</p><p>"
                     + esc(d.text) + "</p>");
            }
            return;
         }
         case "help.html":
            html(ex, "Help", "<p>Help for the map <b>" + esc(map.title) + "</b>: click a document to see the documents"
                  + " related to it, drag to select, and use the Tools menu for groups and time slices.</p>");
            return;
         case "close.html":
            html(ex, "Closed", "<p>The map viewer was closed.</p>");
            return;
         case "":
         case "index.html":
            html(ex, map.title, "<p>Stand-in web application for the map <b>" + esc(map.title) + "</b> ("
                  + map.docs.size() + " documents).</p><p><a href=\"help.html\">Help</a></p>");
            return;
         default:
            reply(ex, 404, "text/html; charset=utf-8", page("Not found", "<p>No page " + esc(rel) + ".</p>"));
      }
   }

   /** Merges key=value lines into the map and returns how many were read. */
   private static int lines(String text, Map<String, String> into) {
      int n = 0;
      for (String line : text.split("\n")) {
         int eq = line.indexOf('=');
         if (eq > 0) {
            into.put(line.substring(0, eq), line.substring(eq + 1).trim());
            n++;
         }
      }
      return n;
   }

   private static void text(HttpExchange ex, String s) throws IOException {
      reply(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
   }

   private static void html(HttpExchange ex, String title, String content) throws IOException {
      reply(ex, 200, "text/html; charset=utf-8", page(title, content));
   }

   private static byte[] page(String title, String content) {
      return ("<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + content
            + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
   }

   private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
      ex.getResponseHeaders().set("Content-Type", type);
      ex.getResponseHeaders().set("Cache-Control", "no-cache");
      ex.sendResponseHeaders(status, data.length);
      try (OutputStream os = ex.getResponseBody()) {
         os.write(data);
      }
   }

   private static String esc(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

   private static Map<String, String> query(String raw) {
      Map<String, String> q = new HashMap<>();
      if (raw != null) {
         for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
               q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                     URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
         }
      }
      return q;
   }

   private static int parseInt(String s, int dflt) {
      try {
         return Integer.parseInt(s.trim());
      } catch (RuntimeException e) {
         return dflt;
      }
   }

   private static void log(String s) {
      if (LOG) {
         System.out.println("standin: " + s);
      }
   }

   // ------------------------------------------------------------------ framing

   /** The POSTed frame (varint length + payload) as the source of a DataReader. */
   private static final class Frame implements ByteStream {
      private final byte[] data;
      private int pos;

      Frame(byte[] data) {
         this.data = data;
      }

      public int readCount() throws IOException {
         int count = 0;
         for (int i = 0; i < 3; i++) {
            int b = data[pos++] & 0xff;
            count = (count << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
               return count;
            }
         }
         throw new IOException("Invalid frame length field");
      }

      public void readBytes(byte[] buffer, int offset, int length) throws IOException {
         if (pos + length > data.length) {
            throw new IOException("Frame shorter than its length field");
         }
         System.arraycopy(data, pos, buffer, offset, length);
         pos += length;
      }

      public void writeBytes(byte[] buffer, int offset, int length) {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * The body of a send/recv response: each finished ByteWriter becomes "MORE" CR LF + varint
    * length + payload. ByteWriter leaves its first three bytes free for the length.
    */
   private static final class Reply implements ByteStream {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int uid;

      ByteWriter begin(int type, boolean last) {
         ByteWriter w = new ByteWriter(0, this, null);
         w.writeUnsignedShort(type);
         w.writeUnsignedShort(uid);
         w.writeUnsignedByte(last ? 0x05 : 0x01);
         return w;
      }

      void end(ByteWriter w) throws IOException {
         w.finish();
      }

      /** A message of the project whose encoder writes what the client decodes. */
      void send(Message m) throws IOException {
         m.setUid(uid);
         ByteWriter w = new ByteWriter(0, this, null);
         m.encode(w);
         w.finish();
      }

      public void writeBytes(byte[] buffer, int offset, int length) {
         int n = length - 3;
         bytes.write('M');
         bytes.write('O');
         bytes.write('R');
         bytes.write('E');
         bytes.write('\r');
         bytes.write('\n');
         int groups = 1;
         while ((n >>> (7 * groups)) != 0) {
            groups++;
         }
         for (int g = groups - 1; g >= 0; g--) {
            bytes.write(((n >>> (7 * g)) & 0x7f) | (g > 0 ? 0x80 : 0));
         }
         bytes.write(buffer, offset + 3, n);
      }

      public int readCount() {
         throw new UnsupportedOperationException();
      }

      public void readBytes(byte[] buffer, int offset, int length) {
         throw new UnsupportedOperationException();
      }
   }

   // ------------------------------------------------------------------ the map server

   private static final String[] SERVICES = {"reader service", "publisher service", "directory service"};

   private void handle(Session s, DataReader in, Reply out) throws IOException {
      int type = in.readUnsignedShort();
      out.uid = in.readUnsignedShort();
      in.readUnsignedByte();
      log(s.id + " <- " + type + " uid " + out.uid);
      ByteWriter w;
      switch (type) {
         case 153: { // Handshake
            String user = in.readEncodedString();
            String password = in.readEncodedString();
            in.readEncodedString();
            String protocol = in.readEncodedString();
            boolean publisher = in.readUnsignedByte() == 1;
            int version = version(protocol);
            boolean authenticated = map.users.isEmpty() || password.equals(map.users.get(user));
            if (version >= 0) {
               s.protocol = protocol;
               s.version = version;
            }
            w = out.begin(154, true);
            w.writeUnsignedByte((version >= 0 ? 1 : 0) | (authenticated ? 2 : 0));
            w.writeString(version >= 0 ? protocol : (publisher ? "publisher" : "reader") + " service 5.0");
            out.end(w);
            return;
         }
         case 146: { // RequestMapAccessible
            boolean present = isOurMap(new MapInfo(in));
            w = out.begin(147, true);
            w.writeUnsignedByte(present ? 1 : 0);
            if (present) {
               mapInfo().serialize(w);
            }
            out.end(w);
            return;
         }
         case 152: { // RequestMapService: the service is on this server, at the address the client used
            MapInfo info = new MapInfo(in);
            if (!isOurMap(info)) {
               out.send(new TextMessage("No map service for " + info.getPath()));
               return;
            }
            w = out.begin(151, true);
            w.writeString("");
            w.writeInt(s.port);
            out.end(w);
            return;
         }
         case 108: { // OpenMap -> ServiceInfo
            MapInfo info = new MapInfo(in);
            if (!isOurMap(info)) {
               out.send(new TextMessage("No such map: " + info.getPath()));
               return;
            }
            map.closeGaps();
            w = out.begin(109, true);
            w.writeInt(0);
            w.writeInt(map.docs.size());
            writeInts(w, map.allDocIds());
            writeInts(w, new int[0]);
            w.writeInt(map.contours.size());
            writeInts(w, map.topics.keySet().stream().mapToInt(Integer::intValue).toArray());
            w.writeString(map.title);
            w.writeInt(MapData.count(map.slices));
            w.writeInt(MapData.count(map.groups));
            w.writeLong(map.created);
            w.writeLong(map.modified);
            if (s.protocol != null && (s.protocol.startsWith("reader") && s.protocol.compareTo("reader service 1.1") >= 0
                  || s.protocol.startsWith("publisher") && s.protocol.compareTo("publisher service 1.1") >= 0)) {
               w.writeByte((byte) 1);
            }
            out.end(w);
            return;
         }
         case 112: case 104: case 123: case 115: case 114: case 138: { // data item fetches
            int n = in.readInt();
            int[] ids = new int[n];
            int[] masks = new int[n];
            for (int i = 0; i < n; i++) {
               ids[i] = in.readInt();
               masks[i] = in.readUnsignedShort();
            }
            int reply = type == 112 ? 113 : type == 104 ? 105 : type == 123 ? 124 : type == 115 ? 116 : type == 114 ? 142 : 139;
            w = out.begin(reply, true);
            w.writeInt(n);
            List<Integer> failed = new ArrayList<>();
            for (int i = 0; i < n; i++) {
               if (!writeItem(w, type, ids[i], masks[i])) {
                  failed.add(ids[i]);
               }
            }
            if (type == 112) {
               writeInts(w, failed.stream().mapToInt(Integer::intValue).toArray());
            }
            out.end(w);
            return;
         }
         case 127: case 129: { // RequestRegion (documents), Viewport (labels)
            int x0 = in.readUnsignedShort(), y0 = in.readUnsignedShort();
            int x1 = in.readUnsignedShort(), y1 = in.readUnsignedShort();
            int min = in.readUnsignedShort(), max = in.readUnsignedShort();
            int[] docs = type == 127 ? map.docsIn(x0, y0, x1, y1, min, max) : null;
            if (docs != null && s.slice != null) { // only the selected time slice's documents are on the map
               docs = Arrays.stream(docs).filter(id -> MapData.indexOf(s.slice, id) >= 0).toArray();
            }
            idResponse(out, type == 127 ? docs : map.labelsIn(x0, y0, x1, y1, min, max), true);
            return;
         }
         case 144: { // RequestShadingData: document density
            int mask = in.readUnsignedShort() & 2;
            w = out.begin(145, true);
            w.writeUnsignedShort(mask);
            if (mask != 0) {
               int size = 64;
               int[][] grid = map.density(size, size);
               w.writeUnsignedShort(size);
               w.writeUnsignedShort(size);
               for (int col = 0; col < size; col++) {
                  for (int row = 0; row < size; row++) {
                     w.writeUnsignedByte(grid[col][row]);
                  }
               }
            }
            out.end(w);
            return;
         }
         case 133:
            implicitQuery(s, in, out);
            return;
         case 2: // CancelRequest: the query was answered in full already; nothing to send
            in.readUnsignedShort();
            return;
         case 106: { // ExplicitQuery -> a new search group
            String query = in.readEncodedString();
            int maxHits = in.readInt();
            in.readInt();
            in.readInt();
            List<String> terms = MapData.terms(query);
            if (terms.isEmpty()) {
               out.send(new TextMessage("The query holds no search terms"));
               return;
            }
            int[] hits = map.search(query);
            w = out.begin(136, true);
            if (hits.length == 0) {
               w.writeInt(-1);
               w.writeInt(0);
               w.writeInt(0);
            } else {
               MapData.Group g = new MapData.Group();
               g.id = map.newId("group");
               g.type = 2;
               g.name = String.join(" ", terms);
               g.query = g.name;
               g.docs = maxHits > 0 && hits.length > maxHits ? Arrays.copyOf(hits, maxHits) : hits;
               g.raw = map.relevance(query, g.docs);
               map.groups.put(g.id, g);
               w.writeInt(g.id);
               w.writeInt(g.docs.length);
               w.writeInt(hits.length);
            }
            out.end(w);
            return;
         }
         case 140: { // TimeSliceSelection: the documents dated within the slice (-1: all)
            int id = in.readInt();
            MapData.Slice slice = map.slices.get(id);
            int[] ids = id == -1 ? map.allDocIds() : slice == null ? new int[0] : map.docsBetween(slice.start, slice.end);
            s.slice = id == -1 ? null : ids;
            w = out.begin(148, true);
            writeInts(w, ids);
            out.end(w);
            return;
         }
         case 206: { // documents containing the topics (terms)
            int[] topicIds = readInts(in);
            int limit = in.readInt();
            int[] hits = map.docsWithTopics(topicIds);
            w = out.begin(207, true);
            w.writeInt(hits.length);
            writeInts(w, limit > 0 && hits.length > limit ? Arrays.copyOf(hits, limit) : hits);
            out.end(w);
            return;
         }
         case 131: { // RequestSummaryTopics: the topics of the documents, with how many carry each
            int n = in.readUnsignedShort();
            int[] ids = new int[n];
            for (int i = 0; i < n; i++) {
               ids[i] = in.readInt();
            }
            int[][] topics = map.summaryTopics(ids);
            w = out.begin(132, true);
            w.writeInt(topics.length);
            for (int[] t : topics) {
               w.writeInt(t[0]);
               w.writeByte((byte) t[1]);
            }
            out.end(w);
            return;
         }
         case 167: { // RequestMapInfo -> DocumentRecord
            MapInfo info = new MapInfo(in);
            if (!isOurMap(info)) {
               out.send(new TextMessage("No such map: " + info.getPath()));
               return;
            }
            w = out.begin(168, true);
            mapInfo().serialize(w);
            w.writeByte((byte) 0);
            w.writeByte((byte) 1);
            // The setup dialog shows "{int} Documents size {long}": the count, then the text's size.
            w.writeInt(map.docs.size());
            w.writeLong(map.docs.stream().mapToLong(d -> d.text.length()).sum());
            boolean published = !publications.isEmpty();
            w.writeString(published ? "Published as " + publications.get(publications.size()) : "");
            w.writeByte((byte) (published ? 10 : 0));
            w.writeLong(map.created);
            w.writeLong(map.modified);
            out.end(w);
            return;
         }
         case 214: { // RequestContentPage
            List<String> paths = readNames(in);
            if (!map.pages.keySet().containsAll(paths)) {
               out.send(new TextMessage("Page not found"));
               return;
            }
            w = out.begin(215, true);
            w.writeInt(paths.size());
            for (String path : paths) {
               String html = map.pages.get(path);
               w.writeString(path);
               w.writeString(html);
               if (!html.isEmpty()) {
                  String[] res = MapData.resources(html);
                  w.writeInt(res.length);
                  for (String r : res) {
                     w.writeString(r);
                  }
               }
            }
            out.end(w);
            return;
         }
         case 216: { // RequestContentImage
            List<String> names = readNames(in);
            if (!map.images.keySet().containsAll(names)) {
               out.send(new TextMessage("Image not found"));
               return;
            }
            w = out.begin(217, true);
            w.writeInt(names.size());
            for (String name : names) {
               byte[] data = map.images.get(name);
               w.writeString(name);
               w.writeInt(data.length);
               w.writeBytes(data);
            }
            out.end(w);
            return;
         }
         case 190: case 187: case 188: case 186: case 189: case 185:
            save(type, in, out);
            return;
         case 143: case 228: { // remove groups / time slices
            for (int id : readInts(in)) {
               (type == 143 ? map.groups : map.slices).remove(id);
            }
            confirm(out);
            return;
         }
         case 201: { // DataItemDisplay: an alert entry is stored; a new one gets a serial
            int serial = in.readInt();
            int what = in.readUnsignedShort();
            String name = (what & 2) != 0 ? in.readEncodedString() : "";
            skipDescriptor(in, what);
            w = out.begin(191, true);
            if (serial < 0) {
               int id = nextAlert++;
               alerts.put(id, name);
               w.writeInt(2);
               w.writeInt(serial);
               w.writeInt(id);
            } else {
               alerts.put(serial, name);
               w.writeInt(0);
            }
            out.end(w);
            return;
         }
         case 149: { // RequestPublishSetupData
            new MapInfo(in);
            int mask = in.readInt();
            w = out.begin(150, true);
            writeSetup(w, mask);
            out.end(w);
            return;
         }
         case 155: { // UpdatePublishSetupData
            new MapInfo(in);
            int mask = in.readInt();
            for (int bit : new int[] {1, 4, 8, 32, 64, 128, 2048}) {
               if ((mask & bit) != 0) {
                  map.setup.put(bit, bit == 32 ? (Object) (in.readUnsignedByte() == 1)
                        : bit == 64 ? (Object) in.readUnsignedShort()
                        : bit == 2048 ? (Object) in.readUnsignedByte() : in.readEncodedString());
               }
            }
            out.send(new UpdatePublishSetupDataResponseMessage());
            return;
         }
         case 226: { // PublishMap: a new publication, whose path the web application resolves
            int id = publications.size() + 1;
            String path = map.name + "-" + id;
            publications.put(id, path);
            w = out.begin(147, true);
            w.writeUnsignedByte(1);
            new MapInfo(path, map.title).serialize(w);
            out.end(w);
            return;
         }
         case 222: { // PolygonPoints: documents in the lasso
            int n = in.readInt();
            int[] xs = new int[n];
            int[] ys = new int[n];
            for (int i = 0; i < n; i++) {
               xs[i] = in.readUnsignedShort();
               ys[i] = in.readUnsignedShort();
            }
            int min = in.readUnsignedShort();
            int max = in.readUnsignedShort();
            idResponse(out, map.docsInPolygon(xs, ys, min, max >= min ? max : Integer.MAX_VALUE), true);
            return;
         }
         case 218: { // CustomContentRequest -> CustomContentList: image names, page paths
            w = out.begin(219, true);
            w.writeInt(map.images.size());
            for (String name : map.images.keySet()) {
               w.writeString(name);
            }
            w.writeInt(map.pages.size());
            for (String path : map.pages.keySet()) {
               w.writeString(path);
            }
            out.end(w);
            return;
         }
         case 225: // ClearCustomContents
            map.pages.clear();
            map.images.clear();
            confirm(out);
            return;
         case 223: { // SaveCustomContentPages (the client writes the name count even for empty text)
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
               String path = in.readEncodedString();
               String html = in.readEncodedString();
               readStrings(in);
               map.pages.put(path, html);
            }
            confirm(out);
            return;
         }
         case 224: { // SaveCustomContentImages
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
               String name = in.readEncodedString();
               byte[] data = new byte[in.readInt()];
               in.readFully(data);
               map.images.put(name, data);
            }
            confirm(out);
            return;
         }
         default:
            out.send(new TextMessage("Unsupported request " + type));
      }
   }

   /** Version index of a known service name ("publisher service 5.0" is 4), or -1. */
   private static int version(String protocol) {
      for (String service : SERVICES) {
         for (int v = 0; v < 5; v++) {
            if (protocol.equals(service + " " + (v + 1) + ".0")) {
               return v;
            }
         }
      }
      return -1;
   }

   private boolean isOurMap(MapInfo info) {
      return map.name.equals(info.getPath());
   }

   private MapInfo mapInfo() {
      return new MapInfo(map.name, map.title);
   }

   private static void confirm(Reply out) throws IOException {
      out.end(out.begin(141, true));
   }

   private static void idResponse(Reply out, int[] ids, boolean last) throws IOException {
      ByteWriter w = out.begin(107, last);
      writeInts(w, ids);
      out.end(w);
   }

   private static void writeInts(ByteWriter w, int[] ids) {
      w.writeInt(ids.length);
      for (int id : ids) {
         w.writeInt(id);
      }
   }

   private static int[] readInts(DataReader in) throws IOException {
      int[] ids = new int[in.readInt()];
      for (int i = 0; i < ids.length; i++) {
         ids[i] = in.readInt();
      }
      return ids;
   }

   private static List<String> readStrings(DataReader in) throws IOException {
      int n = in.readInt();
      List<String> list = new ArrayList<>();
      for (int i = 0; i < n; i++) {
         list.add(in.readEncodedString());
      }
      return list;
   }

   /** Names as RequestContentPage/Image write them: int count, then (string, u16 0) each. */
   private static List<String> readNames(DataReader in) throws IOException {
      int n = in.readInt();
      List<String> names = new ArrayList<>();
      for (int i = 0; i < n; i++) {
         names.add(in.readEncodedString());
         in.readUnsignedShort();
      }
      return names;
   }

   private static void skipDescriptor(DataReader in, int what) throws IOException {
      if ((what & 4) != 0) in.readByte();
      if ((what & 0x20) != 0) in.readByte();
      if ((what & 0x400) != 0) in.readInt();
      if ((what & 0x80) != 0) in.readShort();
      if ((what & 0x100) != 0) in.readShort();
      if ((what & 0x200) != 0) in.readShort();
      if ((what & 0x40) != 0) in.readEncodedString();
      if ((what & 8) != 0) readInts(in);
      if ((what & 0x10) != 0) readStrings(in);
   }

   private void writeSetup(ByteWriter w, int requested) {
      int mask = 0;
      for (int bit : map.setup.keySet()) {
         mask |= bit;
      }
      mask &= requested;
      w.writeInt(mask);
      for (int bit : new int[] {1, 4, 8, 32, 64, 128, 2048}) {
         if ((mask & bit) != 0) {
            Object v = map.setup.get(bit);
            if (bit == 32) {
               w.writeUnsignedByte((Boolean) v ? 1 : 0);
            } else if (bit == 64) {
               w.writeUnsignedShort((Integer) v);
            } else if (bit == 2048) {
               w.writeUnsignedByte((Integer) v);
            } else {
               w.writeString((String) v);
            }
         }
      }
   }

   // ------------------------------------------------------------------ data items

   /**
    * Writes one record of the kind that the fetch type asks for, with the requested fields that
    * the map has, in the order the client's decoder reads them. An unknown id gets a record
    * holding only its id; the return value says whether the id was known.
    */
   private boolean writeItem(ByteWriter w, int fetchType, int id, int requested) {
      w.writeInt(id);
      switch (fetchType) {
         case 112: {
            MapData.Doc d = map.doc(id);
            int mask = d == null ? 2 : requested & 0x1ffe;
            w.writeShort((short) mask);
            if (d == null) return false;
            if ((mask & 8) != 0) { w.writeUnsignedShort(d.x); w.writeUnsignedShort(d.y); }
            if ((mask & 4) != 0) w.writeUnsignedShort(d.disclosure);
            if ((mask & 32) != 0) w.writeString(d.title);
            if ((mask & 16) != 0) {
               w.writeUnsignedByte(d.topics.length);
               for (int i = 0; i < d.topics.length; i++) {
                  w.writeInt(d.topics[i]);
                  w.writeByte((byte) d.weights[i]);
               }
            }
            if ((mask & 256) != 0) w.writeString(d.summary);
            if ((mask & 512) != 0) w.writeLong(d.date);
            if ((mask & 64) != 0) w.writeString("doc?id=" + d.id);
            if ((mask & 128) != 0) w.writeString(d.text);
            if ((mask & 1024) != 0) { // original document: a URL relative to the code base
               w.writeShort((short) 0);
               w.writeString("text/html");
               w.writeString("doc?id=" + d.id);
               w.writeString("");
            }
            if ((mask & 2048) != 0) w.writeString("text/plain");
            if ((mask & 4096) != 0) w.writeInt(d.text.getBytes(StandardCharsets.UTF_8).length);
            return true;
         }
         case 104: {
            MapData.Contour c = map.contour(id);
            int mask = c == null ? 2 : requested & 0x1fe;
            w.writeUnsignedShort(mask);
            if (c == null) return false;
            if ((mask & 4) != 0) w.writeUnsignedShort(c.disclosure);
            if ((mask & 16) != 0) w.writeUnsignedByte(c.elevation);
            if ((mask & 128) != 0) w.writeString(c.label);
            if ((mask & 32) != 0) w.writeInt(c.parent);
            if ((mask & 64) != 0) writeInts(w, c.children.stream().mapToInt(Integer::intValue).toArray());
            if ((mask & 8) != 0) {
               w.writeInt(c.xs.length);
               for (int i = 0; i < c.xs.length; i++) {
                  w.writeUnsignedShort(c.xs[i]);
                  w.writeUnsignedShort(c.ys[i]);
               }
            }
            if ((mask & 256) != 0) w.writeUnsignedByte(0);
            return true;
         }
         case 123: {
            MapData.Topic t = map.topics.get(id);
            int mask = t == null ? 2 : requested & 0xe;
            w.writeUnsignedShort(mask);
            if (t == null) return false;
            if ((mask & 4) != 0) w.writeString(t.label);
            if ((mask & 8) != 0) w.writeInt(map.topicCount(id));
            return true;
         }
         case 115: {
            MapData.Label l = map.labels.get(id);
            int mask = l == null ? 2 : requested & 0x9e;
            w.writeUnsignedShort(mask);
            if (l == null) return false;
            if ((mask & 8) != 0) { w.writeUnsignedShort(l.x); w.writeUnsignedShort(l.y); }
            if ((mask & 4) != 0) w.writeUnsignedShort(l.disclosure);
            if ((mask & 16) != 0) w.writeByte((byte) l.type);
            if ((mask & 128) != 0) w.writeString(l.text);
            return true;
         }
         case 114: {
            MapData.Group g = map.groups.get(id);
            int mask = g == null ? 2 : requested & 0x7ffe;
            w.writeUnsignedShort(mask);
            if (g == null) return false;
            if ((mask & 64) != 0) w.writeUnsignedByte(g.type);
            if ((mask & 32) != 0) w.writeString(g.name);
            if ((mask & 2048) != 0) w.writeString(g.query);
            if ((mask & 16) != 0) writeInts(w, g.docs);
            if ((mask & 16384) != 0) { w.writeInt(g.raw.length); w.writeBytes(g.raw); }
            if ((mask & 4) != 0) { w.writeInt(g.tags.size()); g.tags.forEach(w::writeString); }
            if ((mask & 8) != 0) { w.writeInt(g.keywords.size()); g.keywords.forEach(w::writeString); }
            if ((mask & 128) != 0) w.writeInt(g.docs.length);
            if ((mask & 512) != 0) w.writeLong(map.groupEnd(g));
            if ((mask & 256) != 0) w.writeLong(map.groupStart(g));
            if ((mask & 8192) != 0) w.writeUnsignedByte(g.rank);
            if ((mask & 4096) != 0) w.writeUnsignedByte(g.hidden ? 1 : 0);
            if ((mask & 1024) != 0) w.writeUnsignedByte(g.enabled ? 1 : 0);
            return true;
         }
         default: { // 138 time slices
            MapData.Slice sl = map.slices.get(id);
            int mask = sl == null ? 2 : requested & 0x3fe;
            w.writeShort((short) mask);
            if (sl == null) return false;
            int[] docs = map.docsBetween(sl.start, sl.end);
            if ((mask & 16) != 0) w.writeString(sl.label);
            if ((mask & 4) != 0) w.writeLong(sl.start);
            if ((mask & 8) != 0) w.writeLong(sl.end);
            if ((mask & 64) != 0) w.writeLong(sl.modified);
            if ((mask & 128) != 0) w.writeLong(sl.created);
            if ((mask & 256) != 0) w.writeInt(docs.length);
            if ((mask & 512) != 0) writeInts(w, docs);
            if ((mask & 32) != 0) w.writeByte((byte) (sl.published ? 1 : 0));
            return true;
         }
      }
   }

   /**
    * Saves of groups (190), time slices (187), contours (188), documents (186), labels (189) and
    * topics (185), read in the layout of the client's writeTo. Items with a negative id are new:
    * they get ids, sent as (old, new) pairs; that is the final reply unless the save also updated
    * existing items, which the final, empty reply answers.
    */
   private void save(int type, DataReader in, Reply out) throws IOException {
      int n = in.readInt();
      List<Integer> pairs = new ArrayList<>();
      boolean updated = false;
      long now = System.currentTimeMillis() / 1000;
      for (int i = 0; i < n; i++) {
         int uid = in.readInt();
         int mask = type == 186 ? in.readShort() : in.readUnsignedShort();
         int id = uid;
         switch (type) {
            case 190: {
               if (uid < 0) id = map.newId("group");
               MapData.Group g = map.groups.computeIfAbsent(id, k -> new MapData.Group());
               g.id = id;
               if ((mask & 64) != 0) g.type = in.readUnsignedByte();
               if ((mask & 32) != 0) g.name = in.readEncodedString();
               if ((mask & 2048) != 0) g.query = in.readEncodedString();
               if ((mask & 16) != 0) g.docs = readInts(in);
               if ((mask & 16384) != 0) { g.raw = new byte[in.readInt()]; in.readFully(g.raw); }
               if ((mask & 4) != 0) g.tags = readStrings(in);
               if ((mask & 8) != 0) g.keywords = readStrings(in);
               if ((mask & 128) != 0) in.readInt();
               if ((mask & 512) != 0) g.end = in.readLong();
               if ((mask & 256) != 0) g.start = in.readLong();
               if ((mask & 8192) != 0) g.rank = in.readUnsignedByte();
               if ((mask & 4096) != 0) g.hidden = in.readUnsignedByte() == 1;
               if ((mask & 1024) != 0) g.enabled = in.readUnsignedByte() == 1;
               break;
            }
            case 187: { // TimeSlice.writeTo sends no document ids, whatever its mask says
               if (uid < 0) id = map.newId("slice");
               MapData.Slice sl = map.slices.get(id);
               if (sl == null) {
                  sl = new MapData.Slice();
                  sl.id = id;
                  sl.label = "";
                  sl.created = now;
                  map.slices.put(id, sl);
               }
               if ((mask & 16) != 0) sl.label = in.readEncodedString();
               if ((mask & 4) != 0) sl.start = in.readLong();
               if ((mask & 8) != 0) sl.end = in.readLong();
               if ((mask & 64) != 0) in.readLong();
               if ((mask & 128) != 0) in.readLong();
               if ((mask & 256) != 0) in.readInt();
               if ((mask & 32) != 0) sl.published = in.readByte() == 1;
               sl.modified = now;
               break;
            }
            case 189: {
               if (uid < 0) id = map.newId("label");
               MapData.Label l = map.labels.computeIfAbsent(id, k -> new MapData.Label());
               l.id = id;
               if ((mask & 8) != 0) { l.x = in.readUnsignedShort(); l.y = in.readUnsignedShort(); }
               if ((mask & 4) != 0) l.disclosure = in.readUnsignedShort();
               if ((mask & 16) != 0) l.type = in.readByte();
               if ((mask & 128) != 0) l.text = in.readEncodedString();
               if (l.text == null) l.text = "";
               break;
            }
            case 185: {
               if (uid < 0) id = map.newId("topic");
               MapData.Topic t = map.topics.computeIfAbsent(id, k -> new MapData.Topic());
               t.id = id;
               if ((mask & 4) != 0) t.label = in.readEncodedString();
               if ((mask & 8) != 0) in.readInt();
               if (t.label == null) t.label = "";
               break;
            }
            case 188: {
               MapData.Contour c = map.contour(uid);
               if (c == null) {
                  c = new MapData.Contour();
                  c.id = id = map.newId("contour");
                  c.parent = -1;
                  c.label = "";
                  c.xs = c.ys = new int[0];
                  map.contours.add(c);
               }
               if ((mask & 4) != 0) c.disclosure = in.readUnsignedShort();
               if ((mask & 16) != 0) c.elevation = in.readUnsignedByte();
               if ((mask & 128) != 0) c.label = in.readEncodedString();
               if ((mask & 32) != 0) c.parent = in.readInt();
               if ((mask & 64) != 0) {
                  c.children = new ArrayList<>();
                  for (int child : readInts(in)) c.children.add(child);
               }
               if ((mask & 8) != 0) {
                  int k = in.readInt();
                  c.xs = new int[k];
                  c.ys = new int[k];
                  for (int j = 0; j < k; j++) { c.xs[j] = in.readUnsignedShort(); c.ys[j] = in.readUnsignedShort(); }
               }
               if ((mask & 256) != 0) in.readUnsignedByte();
               break;
            }
            default: { // 186 documents; Document.writeTo sends the date in milliseconds
               MapData.Doc d = map.doc(uid);
               if (d == null) {
                  d = new MapData.Doc();
                  d.id = id = map.newId("doc");
                  d.title = d.summary = d.text = "";
                  d.topics = d.weights = new int[0];
                  d.disclosure = d.id;
                  map.docs.add(d);
               }
               if ((mask & 8) != 0) { d.x = in.readUnsignedShort(); d.y = in.readUnsignedShort(); }
               if ((mask & 4) != 0) d.disclosure = in.readUnsignedShort();
               if ((mask & 32) != 0) d.title = in.readEncodedString();
               if ((mask & 16) != 0) {
                  int k = in.readUnsignedByte();
                  d.topics = new int[k];
                  d.weights = new int[k];
                  for (int j = 0; j < k; j++) { d.topics[j] = in.readInt(); d.weights[j] = in.readByte(); }
               }
               if ((mask & 256) != 0) d.summary = in.readEncodedString();
               if ((mask & 512) != 0) d.date = in.readLong() / 1000;
               if ((mask & 64) != 0) in.readEncodedString();
               if ((mask & 128) != 0) d.text = in.readEncodedString();
               if ((mask & 1024) != 0) {
                  in.readShort();
                  in.readEncodedString();
                  in.readUnsignedShort();
                  in.skipBytes(in.readInt());
               }
               if ((mask & 2048) != 0) in.readEncodedString();
               if ((mask & 4096) != 0) in.readInt();
            }
         }
         if (uid < 0 || id != uid) {
            pairs.add(uid);
            pairs.add(id);
         } else {
            updated = true;
         }
      }
      if (!pairs.isEmpty()) {
         ByteWriter w = out.begin(191, !updated);
         writeInts(w, pairs.stream().mapToInt(Integer::intValue).toArray());
         out.end(w);
      }
      if (updated) {
         ByteWriter w = out.begin(191, true);
         w.writeInt(0);
         out.end(w);
      }
   }

   // ------------------------------------------------------------------ implicit query

   /**
    * ImplicitQuery (133) as the client writes it: min/max levels (ints from protocol version 4 on,
    * bytes before), u8 query type, u16 disclosure, u8 filter count + topic ids, then per type the
    * document, contour, circle or clump. Answer: 134 with the query document and the documents in
    * the circle or contour (at most max), then 135 (final) with the related documents (at most
    * min) and the labels in the area with their disclosure.
    */
   private void implicitQuery(Session s, DataReader in, Reply out) throws IOException {
      int min = s.version < 4 ? in.readUnsignedByte() : in.readInt();
      int max = s.version < 4 ? in.readUnsignedByte() : in.readInt();
      int queryType = in.readUnsignedByte();
      in.readUnsignedShort();
      int[] filters = new int[in.readUnsignedByte()];
      for (int i = 0; i < filters.length; i++) {
         filters[i] = in.readInt();
      }
      int queryDoc = -1;
      int[] queryDocs = new int[0];
      int cx = 0, cy = 0, radius = 0;
      MapData.Contour contour = null;
      switch (queryType) {
         case 0:
            queryDoc = in.readInt();
            radius = in.readInt();
            break;
         case 1:
            contour = map.contour(in.readInt());
            break;
         case 2:
            queryDoc = in.readInt();
            // fall through: the circle follows
         case 3:
            cx = in.readUnsignedShort();
            cy = in.readUnsignedShort();
            radius = in.readUnsignedShort();
            break;
         default: {
            queryDocs = new int[in.readUnsignedByte()];
            for (int i = 0; i < queryDocs.length; i++) {
               queryDocs[i] = in.readInt();
            }
            radius = in.readInt();
            int k = 0;
            for (int id : queryDocs) {
               MapData.Doc d = map.doc(id);
               if (d != null) {
                  cx += d.x;
                  cy += d.y;
                  k++;
               }
            }
            if (k > 0) {
               cx /= k;
               cy /= k;
            }
            queryDoc = queryDocs.length > 0 ? queryDocs[0] : -1;
         }
      }
      if (queryType == 0 && map.doc(queryDoc) != null) {
         cx = map.doc(queryDoc).x;
         cy = map.doc(queryDoc).y;
      }
      if (queryDoc >= 0 && queryDocs.length == 0) {
         queryDocs = new int[] {queryDoc};
      }
      int[] area;
      int[] labels;
      if (contour != null) {
         area = map.docsInPolygon(contour.xs, contour.ys, 0, Integer.MAX_VALUE);
         labels = map.labelsInPolygon(contour.xs, contour.ys);
      } else {
         area = map.docsNear(cx, cy, radius);
         labels = map.labelsNear(cx, cy, radius);
      }
      area = filter(area, filters);
      int[] related = queryDocs.length > 0 ? filter(map.related(queryDocs), filters) : area;

      ByteWriter w = out.begin(134, false);
      w.writeInt(queryDoc);
      writeInts(w, limit(area, max));
      out.end(w);

      w = out.begin(135, true);
      int[] linked = limit(related, Math.min(min > 0 ? min : 255, 255));
      w.writeUnsignedByte(linked.length);
      for (int id : linked) {
         w.writeInt(id);
      }
      int[] near = limit(labels, 255);
      w.writeUnsignedByte(near.length);
      for (int id : near) {
         w.writeInt(id);
         w.writeInt(map.labels.get(id).disclosure);
      }
      out.end(w);
   }

   /** Keeps the documents that carry one of the topics; no topics keeps all. */
   private int[] filter(int[] docs, int[] topics) {
      if (topics.length == 0) {
         return docs;
      }
      return Arrays.stream(docs).filter(id -> Arrays.stream(topics).anyMatch(t -> MapData.indexOf(map.doc(id).topics, t) >= 0))
            .toArray();
   }

   private static int[] limit(int[] ids, int max) {
      return max > 0 && ids.length > max ? Arrays.copyOf(ids, max) : ids;
   }
}

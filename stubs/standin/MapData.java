package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The map that the stand-in server serves: read from a data file (its format is described in the
 * comment header of stubs/standin/demo.map) and changed in memory by the client's saves. Every
 * query answer is computed here from these records.
 */
final class MapData {
   static final class Doc {
      int id, x, y, disclosure;
      long date;
      int[] topics, weights;
      String title, summary, text;
   }

   static final class Contour {
      int id, parent, elevation, disclosure;
      String label;
      int[] xs, ys;
      List<Integer> children = new ArrayList<>();
   }

   static final class Label {
      int id, x, y, disclosure, type;
      String text;
   }

   static final class Topic {
      int id;
      String label;
   }

   static final class Slice {
      int id;
      String label;
      long start, end, created, modified;
      boolean published;
   }

   static final class Group {
      int id, type = 1, rank;
      String name = "", query = "";
      int[] docs = new int[0];
      byte[] raw = new byte[0];
      List<String> tags = new ArrayList<>(), keywords = new ArrayList<>();
      boolean hidden, enabled = true;
      /** Start and end times set by a save; otherwise they come from the dates of the documents. */
      long start = -1, end = -1;
   }

   String name, title;
   long created, modified;
   final Map<String, String> users = new LinkedHashMap<>();
   final List<Doc> docs = new ArrayList<>();
   final List<Contour> contours = new ArrayList<>();
   final Map<Integer, Label> labels = new TreeMap<>();
   final Map<Integer, Topic> topics = new LinkedHashMap<>();
   final Map<Integer, Slice> slices = new TreeMap<>();
   final Map<Integer, Group> groups = new TreeMap<>();
   /** Publish setup data by field bit (1 title, 4 subtitle, 8 footer, 32, 64, 128, 2048). */
   final Map<Integer, Object> setup = new TreeMap<>();
   final Map<String, String> pages = new LinkedHashMap<>();
   final Map<String, byte[]> images = new LinkedHashMap<>();
   private int nextLabelId, nextTopicId, nextContourId, nextDocId;

   static MapData load(Path file) throws IOException {
      MapData map = new MapData();
      for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
         if (line.trim().isEmpty() || line.startsWith("#")) {
            continue;
         }
         String[] f = line.split(" \\| ", -1);
         for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
         }
         switch (f[0]) {
            case "map":
               map.name = f[1];
               map.title = f[2];
               map.created = date(f[3]);
               map.modified = date(f[4]);
               break;
            case "user":
               map.users.put(f[1], f[2]);
               break;
            case "topic": {
               Topic t = new Topic();
               t.id = Integer.parseInt(f[1]);
               t.label = f[2];
               map.topics.put(t.id, t);
               break;
            }
            case "doc": {
               Doc d = new Doc();
               d.id = Integer.parseInt(f[1]);
               d.x = Integer.parseInt(f[2]);
               d.y = Integer.parseInt(f[3]);
               d.date = date(f[4]);
               String[] refs = f[5].isEmpty() ? new String[0] : f[5].split(",");
               d.topics = new int[refs.length];
               d.weights = new int[refs.length];
               for (int i = 0; i < refs.length; i++) {
                  String[] p = refs[i].split(":");
                  d.topics[i] = Integer.parseInt(p[0]);
                  d.weights[i] = Integer.parseInt(p[1]);
               }
               d.title = f[6];
               d.summary = f[7];
               d.text = f[8];
               d.disclosure = map.docs.size();
               check(d.id == map.docs.size(), "document ids must be 0..n-1 in order: " + line);
               map.docs.add(d);
               break;
            }
            case "contour": {
               Contour c = new Contour();
               c.id = Integer.parseInt(f[1]);
               c.parent = Integer.parseInt(f[2]);
               c.elevation = Integer.parseInt(f[3]);
               c.label = f[4];
               String[] pts = f[5].split("\\s+");
               c.xs = new int[pts.length];
               c.ys = new int[pts.length];
               for (int i = 0; i < pts.length; i++) {
                  String[] p = pts[i].split(",");
                  c.xs[i] = Integer.parseInt(p[0]);
                  c.ys[i] = Integer.parseInt(p[1]);
               }
               check(c.id == map.contours.size(), "contour ids must be 0..n-1 in order: " + line);
               map.contours.add(c);
               break;
            }
            case "label": {
               Label l = new Label();
               l.id = Integer.parseInt(f[1]);
               l.x = Integer.parseInt(f[2]);
               l.y = Integer.parseInt(f[3]);
               l.disclosure = Integer.parseInt(f[4]);
               l.type = Integer.parseInt(f[5]);
               l.text = f[6];
               map.labels.put(l.id, l);
               break;
            }
            case "slice": {
               Slice s = new Slice();
               s.id = Integer.parseInt(f[1]);
               s.label = f[2];
               s.start = date(f[3]);
               s.end = date(f[4]) + 86399;
               s.published = f[5].equals("1");
               s.created = map.created;
               s.modified = map.modified;
               check(s.id == map.slices.size(), "slice ids must be 0..n-1 in order: " + line);
               map.slices.put(s.id, s);
               break;
            }
            case "group": {
               Group g = new Group();
               g.id = Integer.parseInt(f[1]);
               g.type = Integer.parseInt(f[2]);
               g.name = f[3];
               if (g.type == 2) {
                  g.query = f[4];
                  g.docs = map.search(g.query);
                  g.raw = map.relevance(g.query, g.docs);
               } else {
                  g.docs = Arrays.stream(f[4].split("\\s+")).mapToInt(Integer::parseInt).toArray();
               }
               check(g.id == map.groups.size(), "group ids must be 0..n-1 in order: " + line);
               map.groups.put(g.id, g);
               break;
            }
            case "setup":
               map.setup.put(1, f[1]);
               map.setup.put(4, f[2]);
               map.setup.put(8, f[3]);
               map.setup.put(128, f[4]);
               map.setup.put(32, Boolean.FALSE);
               map.setup.put(64, 0);
               map.setup.put(2048, 0);
               break;
            case "page":
               map.pages.put(f[1], f[2]);
               break;
            default:
               throw new IOException("unknown record: " + line);
         }
      }
      // The contour tree and its disclosure (depth) come from the parent links.
      for (Contour c : map.contours) {
         if (c.parent >= 0) {
            map.contours.get(c.parent).children.add(c.id);
         }
         int depth = 0;
         for (int p = c.parent; p >= 0; p = map.contours.get(p).parent) {
            depth++;
         }
         c.disclosure = depth * 8;
      }
      map.nextLabelId = map.labels.isEmpty() ? 0 : ((TreeMap<Integer, Label>) map.labels).lastKey() + 1;
      map.nextTopicId = map.topics.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
      map.nextContourId = map.contours.size();
      map.nextDocId = map.docs.size();
      return map;
   }

   private static void check(boolean condition, String message) throws IOException {
      if (!condition) {
         throw new IOException(message);
      }
   }

   static long date(String yyyymmdd) {
      return LocalDate.parse(yyyymmdd).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
   }

   static String formatDate(long secs) {
      return java.time.Instant.ofEpochSecond(secs).atZone(ZoneOffset.UTC).toLocalDate().toString();
   }

   Doc doc(int id) {
      return id >= 0 && id < docs.size() ? docs.get(id) : null;
   }

   Contour contour(int id) {
      return id >= 0 && id < contours.size() ? contours.get(id) : null;
   }

   /**
    * Groups and time slices are announced at open as ids 0..n-1: n is one above the highest id
    * kept, so saved ones are included and a removed last one is not. It is also the next new id.
    */
   static int count(Map<Integer, ?> items) {
      return items.isEmpty() ? 0 : ((TreeMap<Integer, ?>) items).lastKey() + 1;
   }

   /** At an open, the groups and time slices kept are numbered 0..n-1 again, so a removed one leaves no gap. */
   synchronized void closeGaps() {
      List<Group> keptGroups = new ArrayList<>(groups.values());
      groups.clear();
      for (Group g : keptGroups) {
         g.id = groups.size();
         groups.put(g.id, g);
      }
      List<Slice> keptSlices = new ArrayList<>(slices.values());
      slices.clear();
      for (Slice sl : keptSlices) {
         sl.id = slices.size();
         slices.put(sl.id, sl);
      }
   }

   synchronized int newId(String kind) {
      switch (kind) {
         case "group": return count(groups);
         case "slice": return count(slices);
         case "label": return nextLabelId++;
         case "topic": return nextTopicId++;
         case "contour": return nextContourId++;
         default: return nextDocId++;
      }
   }

   /** Number of documents that carry the topic. */
   int topicCount(int topicId) {
      int n = 0;
      for (Doc d : docs) {
         for (int t : d.topics) {
            if (t == topicId) {
               n++;
            }
         }
      }
      return n;
   }

   /** Documents inside the rectangle (corners inclusive) whose disclosure is within [min, max]. */
   int[] docsIn(int x0, int y0, int x1, int y1, int min, int max) {
      return docs.stream().filter(d -> d.x >= x0 && d.x <= x1 && d.y >= y0 && d.y <= y1
            && d.disclosure >= min && d.disclosure <= max).mapToInt(d -> d.id).toArray();
   }

   int[] labelsIn(int x0, int y0, int x1, int y1, int min, int max) {
      return labels.values().stream().filter(l -> l.x >= x0 && l.x <= x1 && l.y >= y0 && l.y <= y1
            && l.disclosure >= min && l.disclosure <= max).mapToInt(l -> l.id).toArray();
   }

   int[] docsInPolygon(int[] xs, int[] ys, int min, int max) {
      java.awt.Polygon p = new java.awt.Polygon(xs, ys, xs.length);
      return docs.stream().filter(d -> p.contains(d.x, d.y) && d.disclosure >= min && d.disclosure <= max)
            .mapToInt(d -> d.id).toArray();
   }

   int[] labelsInPolygon(int[] xs, int[] ys) {
      java.awt.Polygon p = new java.awt.Polygon(xs, ys, xs.length);
      return labels.values().stream().filter(l -> p.contains(l.x, l.y)).mapToInt(l -> l.id).toArray();
   }

   /** Documents within radius of (cx, cy), nearest first. */
   int[] docsNear(int cx, int cy, int radius) {
      return docs.stream().filter(d -> dist(d.x, d.y, cx, cy) <= radius)
            .sorted(Comparator.comparingDouble(d -> dist(d.x, d.y, cx, cy))).mapToInt(d -> d.id).toArray();
   }

   int[] labelsNear(int cx, int cy, int radius) {
      return labels.values().stream().filter(l -> dist(l.x, l.y, cx, cy) <= radius)
            .sorted(Comparator.comparingDouble(l -> dist(l.x, l.y, cx, cy))).mapToInt(l -> l.id).toArray();
   }

   static double dist(int x0, int y0, int x1, int y1) {
      return Math.hypot(x0 - x1, y0 - y1);
   }

   /** Documents sharing topics with the given ones (not themselves), most shared weight first. */
   int[] related(int[] ids) {
      Map<Integer, Integer> weight = new LinkedHashMap<>();
      for (int id : ids) {
         Doc q = doc(id);
         if (q == null) {
            continue;
         }
         for (Doc d : docs) {
            int w = 0;
            for (int i = 0; i < d.topics.length; i++) {
               for (int j = 0; j < q.topics.length; j++) {
                  if (d.topics[i] == q.topics[j]) {
                     w += Math.min(d.weights[i], q.weights[j]);
                  }
               }
            }
            if (w > 0) {
               weight.merge(d.id, w, Integer::sum);
            }
         }
      }
      for (int id : ids) {
         weight.remove(id);
      }
      return weight.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
            .mapToInt(Map.Entry::getKey).toArray();
   }

   /** Words of a query: letters and digits, lower case; id_regex/id_subst lines are skipped. */
   static List<String> terms(String query) {
      List<String> terms = new ArrayList<>();
      for (String line : query.split("\n")) {
         if (line.startsWith("id_regex:") || line.startsWith("id_subst:")) {
            continue;
         }
         for (String w : line.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty() && !w.equals("and") && !w.equals("or")) {
               terms.add(w);
            }
         }
      }
      return terms;
   }

   /** Documents whose title, summary or text holds every term of the query, most occurrences first. */
   int[] search(String query) {
      return scores(query).keySet().stream().mapToInt(Integer::intValue).toArray();
   }

   /** Relevance of each search hit, 1..100 (100 for the most occurrences), in the order of search. */
   byte[] relevance(String query, int[] ids) {
      Map<Integer, Integer> scores = scores(query);
      int max = scores.values().stream().mapToInt(Integer::intValue).max().orElse(1);
      byte[] raw = new byte[ids.length];
      for (int i = 0; i < ids.length; i++) {
         raw[i] = (byte) Math.max(1, Math.round(100f * scores.getOrDefault(ids[i], 0) / max));
      }
      return raw;
   }

   /** Hits of the query: document id to number of term occurrences, most first. */
   private Map<Integer, Integer> scores(String query) {
      List<String> terms = terms(query);
      Map<Integer, Integer> hits = new LinkedHashMap<>();
      if (terms.isEmpty()) {
         return hits;
      }
      for (Doc d : docs) {
         String all = (d.title + " " + d.summary + " " + d.text).toLowerCase(Locale.ROOT);
         int count = 0;
         boolean every = true;
         for (String t : terms) {
            Matcher m = Pattern.compile("\\b" + Pattern.quote(t)).matcher(all);
            int c = 0;
            while (m.find()) {
               c++;
            }
            every &= c > 0;
            count += c;
         }
         if (every) {
            hits.put(d.id, count);
         }
      }
      Map<Integer, Integer> sorted = new LinkedHashMap<>();
      hits.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> sorted.put(e.getKey(), e.getValue()));
      return sorted;
   }

   /** Documents that carry every one of the topics, highest summed weight first. */
   int[] docsWithTopics(int[] topicIds) {
      Map<Integer, Integer> hits = new LinkedHashMap<>();
      for (Doc d : docs) {
         int w = 0;
         boolean every = topicIds.length > 0;
         for (int t : topicIds) {
            int i = indexOf(d.topics, t);
            every &= i >= 0;
            w += i >= 0 ? d.weights[i] : 0;
         }
         if (every) {
            hits.put(d.id, w);
         }
      }
      return hits.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
            .mapToInt(Map.Entry::getKey).toArray();
   }

   /** The topics of the documents, with the percentage of them that carry each, most common first. */
   int[][] summaryTopics(int[] docIds) {
      Map<Integer, Integer> counts = new LinkedHashMap<>();
      for (int id : docIds) {
         Doc d = doc(id);
         if (d != null) {
            for (int t : d.topics) {
               counts.merge(t, 1, Integer::sum);
            }
         }
      }
      return counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
            .map(e -> new int[] {e.getKey(), (int) Math.round(100.0 * e.getValue() / docIds.length)}).toArray(int[][]::new);
   }

   int[] docsBetween(long start, long end) {
      return docs.stream().filter(d -> d.date >= start && d.date <= end).mapToInt(d -> d.id).toArray();
   }

   int[] allDocIds() {
      return docs.stream().mapToInt(d -> d.id).toArray();
   }

   long groupStart(Group g) {
      return g.start >= 0 ? g.start : Arrays.stream(g.docs).filter(i -> doc(i) != null)
            .mapToLong(i -> doc(i).date).min().orElse(created);
   }

   long groupEnd(Group g) {
      return g.end >= 0 ? g.end : Arrays.stream(g.docs).filter(i -> doc(i) != null)
            .mapToLong(i -> doc(i).date).max().orElse(modified);
   }

   /**
    * Document density on a w x h grid over the map, 0..255: each document adds a Gaussian bump
    * (sigma 1/16 of the map), scaled so that the densest cell is 255.
    */
   int[][] density(int w, int h) {
      double[][] g = new double[w][h];
      double sigma = 65536.0 / 16;
      double max = 0;
      for (int col = 0; col < w; col++) {
         for (int row = 0; row < h; row++) {
            double cx = (col + 0.5) * 65536.0 / w;
            double cy = (row + 0.5) * 65536.0 / h;
            double v = 0;
            for (Doc d : docs) {
               double dx = d.x - cx;
               double dy = d.y - cy;
               v += Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
            }
            g[col][row] = v;
            max = Math.max(max, v);
         }
      }
      int[][] out = new int[w][h];
      for (int col = 0; col < w; col++) {
         for (int row = 0; row < h; row++) {
            out[col][row] = max == 0 ? 0 : (int) Math.round(255 * g[col][row] / max);
         }
      }
      return out;
   }

   /** Image names referenced by a page (the src of its img tags). */
   static String[] resources(String html) {
      List<String> names = new ArrayList<>();
      Matcher m = Pattern.compile("(?i)<img[^>]*\\bsrc=\"([^\"]+)\"").matcher(html);
      while (m.find()) {
         names.add(m.group(1));
      }
      return names.toArray(new String[0]);
   }

   static int indexOf(int[] a, int v) {
      for (int i = 0; i < a.length; i++) {
         if (a[i] == v) {
            return i;
         }
      }
      return -1;
   }
}

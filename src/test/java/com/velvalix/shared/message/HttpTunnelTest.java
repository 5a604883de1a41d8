package com.velvalix.shared.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvalix.publisher.messages.CustomContentListMessage;
import com.velvalix.publisher.messages.CustomContentRequestMessage;
import com.velvalix.shared.Application;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ServerConnection over the HTTP tunnel (HttpConnection) against a local endpoint that speaks the
 * connect / send_recv / disconnect methods: the handshake and every request are POSTed as frames,
 * and the replies come back as MORE blocks of the same response.
 */
class HttpTunnelTest {
   private static HttpServer server;
   private static ServerConnection connection;
   /** Payloads (type, uid, flags, body) of the frames the client POSTed, in order. */
   private static final BlockingQueue<byte[]> posted = new LinkedBlockingQueue<>();
   private static String handshakeName;

   @BeforeAll
   static void connect() throws Exception {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/tunnel/", HttpTunnelTest::handle);
      server.start();
      startApplication("send_recv?", new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/tunnel/"));

      connection = new ServerConnection();
      connection.connect("maphost", 4911, "user", "secret");
      assertEquals(153, type(posted.poll(5, TimeUnit.SECONDS)));
      assertEquals("reader service 5.0", handshakeName);
      assertEquals("maphost", connection.getServerAddress());
   }

   /** Starts the client's Application as an applet whose tunnel parameters name these URIs, with this code base. */
   static void startApplication(String sendRecvUri, URL codeBase) {
      Map<String, String> params = new HashMap<>();
      params.put("connect_method_uri", "connect?");
      params.put("send_recv_method_uri", sendRecvUri);
      params.put("disconnect_method_uri", "disconnect?");
      new Application() {
         @Override
         public int getDefaultExitCode() {
            return 4;
         }

         @Override
         public MessageFactory getResources() {
            return new com.velvalix.publisher.messages.MessageFactory();
         }
      };
      Application.setApplet(new Applet() {
         @Override
         public String getParameter(String name) {
            return params.get(name);
         }
      });
      Application.setDebug(true);
      Application.setCodeBase(codeBase);
   }

   @AfterAll
   static void close() {
      connection.close();
      server.stop(0);
      Application.destroy();
      Application.setApplet(null);
      Application.setCodeBase(null);
   }

   @Test
   void requestIsPostedAndItsReplyIsDecodedAndDeliveredToTheListener() throws Exception {
      BlockingQueue<Message> received = new LinkedBlockingQueue<>();
      int uid = connection.sendMessage(new CustomContentRequestMessage(), received::add);

      byte[] request = posted.poll(5, TimeUnit.SECONDS);
      assertNotNull(request);
      assertEquals(218, type(request));
      assertEquals(uid, uid(request));
      assertEquals(0x05, request[4]);

      Message reply = received.poll(5, TimeUnit.SECONDS);
      assertTrue(reply instanceof CustomContentListMessage, String.valueOf(reply));
      assertEquals(uid, reply.getUid());
      assertArrayEquals(new String[] {"logo.png"}, ((CustomContentListMessage) reply).getNames());
      assertArrayEquals(new String[] {"index.html", "about.html"}, ((CustomContentListMessage) reply).getPaths());
   }

   @Test
   void tunnelWritesWithTheNegotiatedProtocolVersion() throws Exception {
      // From version 4 on, the levels of an implicit query are ints (u8 before).
      connection.sendMessage(new ImplicitQueryMessage(new int[] {7}, 50, null, 3, 300, 400), m -> { });

      DataInputStream body = body(posted.poll(5, TimeUnit.SECONDS));
      assertEquals(300, body.readInt());
      assertEquals(400, body.readInt());
      assertEquals(4, body.readUnsignedByte());
   }

   private static void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      byte[] in = exchange.getRequestBody().readAllBytes();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (path.endsWith("/connect")) {
         out.write("OK h1\r\n".getBytes(StandardCharsets.US_ASCII));
      } else if (path.endsWith("/send_recv") && in.length > 0) {
         byte[] payload = unframe(in);
         byte[] reply = answer(payload);
         if (reply != null) {
            out.write("MORE\r\n".getBytes(StandardCharsets.US_ASCII));
            out.write(reply);
         }
         posted.add(payload);
         out.write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
      } else {
         out.write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
      }
      exchange.sendResponseHeaders(200, out.size());
      try (OutputStream os = exchange.getResponseBody()) {
         os.write(out.toByteArray());
      }
   }

   /** The server side: 153 gets 154 (compatible, authenticated, name echoed), 218 gets 219. */
   private static byte[] answer(byte[] payload) throws IOException {
      DataInputStream body = body(payload);
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(reply);
      switch (type(payload)) {
         case 153:
            readString(body);
            readString(body);
            readString(body);
            handshakeName = readString(body);
            header(out, 154, uid(payload));
            out.writeByte(0x03);
            writeString(out, handshakeName);
            break;
         case 218:
            header(out, 219, uid(payload));
            out.writeInt(1);
            writeString(out, "logo.png");
            out.writeInt(2);
            writeString(out, "index.html");
            writeString(out, "about.html");
            break;
         default:
            return null;
      }
      return frame(reply.toByteArray());
   }

   private static void header(DataOutputStream out, int type, int uid) throws IOException {
      out.writeShort(type);
      out.writeShort(uid);
      out.writeByte(0x05);
   }

   private static int type(byte[] payload) {
      return ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
   }

   private static int uid(byte[] payload) {
      return ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
   }

   private static DataInputStream body(byte[] payload) {
      return new DataInputStream(new java.io.ByteArrayInputStream(payload, 5, payload.length - 5));
   }

   /** Varint (7-bit groups, most significant first) length, then the payload. */
   private static byte[] frame(byte[] payload) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writeVarint(out, payload.length);
      out.write(payload, 0, payload.length);
      return out.toByteArray();
   }

   private static byte[] unframe(byte[] data) {
      int i = 0;
      int len = 0;
      int b;
      do {
         b = data[i++] & 0xff;
         len = (len << 7) | (b & 0x7f);
      } while ((b & 0x80) != 0);
      assertEquals(data.length - i, len);
      return java.util.Arrays.copyOfRange(data, i, data.length);
   }

   private static void writeVarint(ByteArrayOutputStream out, int value) {
      int groups = 1;
      while ((value >>> (7 * groups)) != 0) {
         groups++;
      }
      for (int g = groups - 1; g >= 0; g--) {
         out.write(((value >>> (7 * g)) & 0x7f) | (g > 0 ? 0x80 : 0));
      }
   }

   private static String readString(DataInputStream in) throws IOException {
      int len = 0;
      int b;
      do {
         b = in.readUnsignedByte();
         len = (len << 7) | (b & 0x7f);
      } while ((b & 0x80) != 0);
      byte[] bytes = new byte[len];
      in.readFully(bytes);
      return new String(bytes, StandardCharsets.UTF_8);
   }

   private static void writeString(DataOutputStream out, String s) throws IOException {
      byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream len = new ByteArrayOutputStream();
      writeVarint(len, bytes.length);
      out.write(len.toByteArray());
      out.write(bytes);
   }
}

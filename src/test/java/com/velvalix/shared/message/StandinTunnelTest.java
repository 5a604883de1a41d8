package com.velvalix.shared.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.Application;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.DataItem;
import com.velvalix.shared.model.MapInfo;

import java.awt.Rectangle;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MapServer;

/**
 * The client's own ServerConnection over HttpConnection against the stand-in map server
 * (stubs/standin) serving stubs/standin/demo.map: the session the applet opens (handshake,
 * directory phase, second connection, open map) and requests answered from the map data.
 */
class StandinTunnelTest {
   @TempDir
   static Path dir;
   private static MapServer server;
   private static ServerConnection resolver;
   private static ServerConnection mapConnection;

   @BeforeAll
   static void start() throws Exception {
      Path data = dir.resolve("demo.map");
      Files.copy(Paths.get("stubs/standin/demo.map"), data);
      server = new MapServer(0, data, MapServer.prefsPath(data));
      server.start();
      HttpTunnelTest.startApplication("sendrecv?", new URL("http://127.0.0.1:" + server.getPort() + "/app/"));
   }

   @AfterAll
   static void stop() {
      if (mapConnection != null) {
         mapConnection.close();
      }
      if (resolver != null) {
         resolver.close();
      }
      server.stop();
      Application.destroy();
      Application.setApplet(null);
      Application.setCodeBase(null);
   }

   /** Sends the request and waits for the reply with the reply bit (the last one for its uid). */
   private static Message request(ServerConnection connection, Message request) throws InterruptedException {
      BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
      connection.sendMessage(request, replies::add);
      Message reply;
      do {
         reply = replies.poll(10, TimeUnit.SECONDS);
         assertTrue(reply != null, "no reply to " + request);
         assertEquals(request.getUid(), reply.getUid());
      } while (!reply.getReply());
      return reply;
   }

   private static synchronized ServerConnection openMap() throws Exception {
      if (mapConnection == null) {
         resolver = new ServerConnection();
         resolver.connect("localhost", 4911, "demo", "demo");
         OptionalRecordMessage accessible = (OptionalRecordMessage) request(resolver,
               new RequestMapAccessibleMessage(new MapInfo("demo", "")));
         assertTrue(accessible.getPresent());
         mapConnection = resolver.requestMapService(accessible.getRecord());
         assertEquals("localhost", mapConnection.getServerAddress());
         assertEquals(4911, mapConnection.getServerPort());
         ServiceInfoMessage info = (ServiceInfoMessage) request(mapConnection, new OpenMapMessage(accessible.getRecord()));
         assertEquals("Renewable Energy Research Map", info.getTitle());
         assertEquals(30, info.getPageCount());
         assertEquals(30, info.getPageIds().length);
         assertEquals(10, info.getFlags3());
         assertEquals(4, info.getZoom());
         assertEquals(1, info.getAccessLevel());
      }
      return mapConnection;
   }

   @Test
   void handshakeDirectoryPhaseAndOpenMapOverTwoTunnelConnections() throws Exception {
      openMap();
      // A map that the server does not have is reported absent.
      OptionalRecordMessage absent = (OptionalRecordMessage) request(resolver,
            new RequestMapAccessibleMessage(new MapInfo("nosuchmap", "")));
      assertTrue(!absent.getPresent());
   }

   @Test
   void regionQueryReturnsTheDocumentsInsideTheRectangleUpToTheDisclosure() throws Exception {
      ServerConnection connection = openMap();
      Rectangle solar = new Rectangle(0, 0, 32768, 32768);
      IdResponseMessage all = (IdResponseMessage) request(connection, new RequestRegionMessage(solar, 0, 500));
      assertArrayEquals(new int[] {0, 4, 8, 12, 16, 20, 24, 28}, all.getIds());
      // A document's disclosure is its rank (its position in the file).
      IdResponseMessage top = (IdResponseMessage) request(connection, new RequestRegionMessage(solar, 0, 10));
      assertArrayEquals(new int[] {0, 4, 8}, top.getIds());
   }

   @Test
   void dataItemRecordsAreReadByTheClientDecoders() throws Exception {
      ServerConnection connection = openMap();
      // Contour 4 is the child of contour 0 and holds contour 8; mask 8|32|64|128 = polygon,
      // parent, children, label.
      DataItemListMsg contours = (DataItemListMsg) request(connection,
            new IdRangeRequestMsg(new int[] {4}, new int[] {2 | 8 | 32 | 64 | 128}));
      Contour contour = (Contour) contours.getFirstItem();
      assertEquals(4, contour.getUid());
      assertEquals(2 | 8 | 32 | 64 | 128, contour.getDataMask());
      assertEquals(0, contour.getParentId());
      assertArrayEquals(new int[] {8}, contour.getChildIds());
      assertEquals(6, contour.getCoordinates().npoints);
      // Documents: a known id comes back as a record, an unknown one also in the failed ids.
      ComponentListMessage docs = (ComponentListMessage) request(connection,
            new PairedIntArrayRequest(new int[] {3, 99}, new int[] {2 | 4 | 8 | 32, 2 | 32}));
      DataItem[] items = docs.getItems();
      assertEquals(2, items.length);
      assertEquals(2 | 4 | 8 | 32, items[0].getDataMask());
      assertEquals(2, items[1].getDataMask());
      assertArrayEquals(new int[] {99}, docs.getIds());
   }
}

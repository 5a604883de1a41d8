package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.command.ResizeViewportCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.message.ShadingDataResponseMsg;
import com.velvalix.shared.model.ByteStream;
import com.velvalix.shared.model.DataReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tools > Show Zoom/Pan Window (Ctrl+M) shows the overview with the zoom slider and its
 * two buttons; they resize the map view.
 */
class ZoomTest {
   private static Container thumbnail;

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
      thumbnail = (Container) MainFrame.getInstance().findView("Thumb Nail");
   }

   private static List<Component> parts(Class<?> type) {
      List<Component> found = new ArrayList<>();
      for (Component c : thumbnail.getComponents()) {
         if (type.isInstance(c)) {
            found.add(c);
         }
      }
      return found;
   }

   private static void resize(Rectangle area) throws Exception {
      TileViewport canvas = MainFrame.getCanvas();
      MainFrame.getCommands().submit(new ResizeViewportCommand(area, canvas));
      AppletFixture.awaitQueue();
   }

   @Test
   void theZoomWindowFollowsTheViewAndItsButtonsZoom() throws Exception {
      AppletUi.clickMenuItem(AppletUi.shared("Show_Zoom/Pan_Window"));
      assertTrue(AppletUi.waitFor(thumbnail::isShowing));
      JSlider slider = (JSlider) parts(JSlider.class).get(0);
      // The base button (left) and the max button (right).
      JButton base = (JButton) parts(JButton.class).get(0);
      JButton max = (JButton) parts(JButton.class).get(1);

      // The slider shows the width of the viewed area.
      resize(new Rectangle(16384, 16384, 32768, 32768));
      assertTrue(AppletUi.waitFor(() -> slider.getValue() == 32768), "slider at " + slider.getValue());

      SwingUtilities.invokeAndWait(max::doClick);
      AppletFixture.awaitQueue();
      assertEquals(new Rectangle(0, 0, 65536, 65536), MainFrame.getCanvas().getViewArea());
      assertTrue(AppletUi.waitFor(() -> slider.getValue() == 65536), "slider at " + slider.getValue());

      // The base button zooms in as far as the map's disclosure allows, around the centre.
      SwingUtilities.invokeAndWait(base::doClick);
      AppletFixture.awaitQueue();
      Rectangle view = MainFrame.getCanvas().getViewArea();
      assertTrue(view.width < 32768, view.toString());
      assertTrue(view.contains(32768, 32768), view.toString());
      assertTrue(AppletUi.waitFor(() -> slider.getValue() == view.width), "slider at " + slider.getValue());
   }

   /** The density shading lies over the map the right way round, not mirrored on its diagonal. */
   @Test
   void theShadingIsDarkWhereTheDensityIsLowAndLightWhereItIsHigh() throws Exception {
      // A 145 reply (uid, reply flag, mask 2) for a grid two columns wide and one row high: 0 left, 255 right.
      byte[] reply = {0, 0, 5, 0, 2, 0, 2, 0, 1, 0, (byte) 255};
      DataReader in = new DataReader(0, new ByteStream() {
         public void writeBytes(byte[] buffer, int offset, int length) {
         }

         public int readCount() {
            return reply.length;
         }

         public void readBytes(byte[] buffer, int offset, int length) {
            System.arraycopy(reply, 0, buffer, offset, length);
         }
      }, null);
      Image shading = new ShadingDataResponseMsg(in).getShadingData().getImage();
      // Scaled by three: 6 x 3 pixels, the left edge of every row dark, the right edge light.
      int[] pixels = new int[6 * 3];
      assertTrue(new PixelGrabber(shading, 0, 0, 6, 3, pixels, 0, 6).grabPixels(5000));
      for (int row = 0; row < 3; row++) {
         assertEquals(0, pixels[row * 6] & 0xff, "left of row " + row);
         assertEquals(255, pixels[row * 6 + 5] & 0xff, "right of row " + row);
      }
   }
}

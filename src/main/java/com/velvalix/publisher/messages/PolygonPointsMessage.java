/*
 * Carries a java.awt.Polygon plus an x and y offset as message 222. The layout is the header, an
 * int point count, the x and y of each point as unsigned shorts, and then the two offsets as
 * unsigned shorts. A triangle, for example, writes the count 3, six shorts for its points and two
 * for the offsets.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.awt.Polygon;
import java.io.IOException;

public final class PolygonPointsMessage extends Message {
   private Polygon polygon = null;
   private int offsetX = -1;
   private int offsetY = -1;

   public PolygonPointsMessage(Polygon polygon, int offsetX, int offsetY) {
      super(222);
      this.polygon = polygon;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public PolygonPointsMessage(DataReader stream) throws ParseException {
      super(222);

      try {
         super.decodeHeader(stream);
         int npoints = stream.readInt();
         // A negative count is rejected before any points are read. Values read as unsigned shorts
         // cannot be negative, so decoded points and offsets never are.
         if (npoints < 0) {
            throw new ParseException("Invalid point count: " + npoints);
         }

         Polygon points = new Polygon();

         for(int i = 0; i < npoints; ++i) {
            int x = stream.readUnsignedShort();
            int y = stream.readUnsignedShort();
            points.addPoint(x, y);
         }

         this.polygon = points;
         this.offsetX = stream.readUnsignedShort();
         this.offsetY = stream.readUnsignedShort();
      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   @Override
   public final void encode(ByteWriter stream) {
      super.encodeHeader(stream);
      stream.writeInt(this.polygon.npoints);
      int[] xPoints = this.polygon.xpoints;
      int[] yPoints = this.polygon.ypoints;

      // The loop runs to npoints rather than the array length because a Polygon's coordinate
      // arrays can be longer than the number of points in use.
      for(int i = 0; i < this.polygon.npoints; ++i) {
         stream.writeUnsignedShort(xPoints[i]);
         stream.writeUnsignedShort(yPoints[i]);
      }

      stream.writeUnsignedShort(this.offsetX);
      stream.writeUnsignedShort(this.offsetY);
   }
}

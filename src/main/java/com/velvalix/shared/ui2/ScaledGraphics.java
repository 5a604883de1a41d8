/*
 * Wraps another Graphics and forwards drawing calls to it, first passing int positions through
 * transformX and transformY, which add the current offset and then multiply by the scale. Only
 * positions are converted: widths, heights, font sizes and image sizes reach the target unchanged.
 * Scale and offset live in this object and are changed by setScale, setOffset and translate(int,
 * int). Colour, font and all Graphics2D state such as transform, stroke and hints live only in the
 * target. The Graphics2D methods cast the target on each call and pass their arguments through
 * untransformed.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.util.Map;

/**
Simple implementation of Graphics that supports scaling and offsetting of
ordinate values before they're passed to the target Graphics.
*/
public final class ScaledGraphics extends Graphics2D 
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      /** Target graphics (to which all calls are ultimately forwarded). */
      private Graphics target = null;

      /** Ordinate value scaling factors. */
      private float scaleX = 1, scaleY = 1;

      /** Ordinate value offsets (applied before scaling). */
      private int offsetX = 0, offsetY = 0;


  //----------------------------------------------------------------------------
  // Initialization.
  //----------------------------------------------------------------------------

    public ScaledGraphics(Graphics target) 
    {
      // Graphics2D offers only a protected no-argument constructor, so this object keeps no
      // drawing state of its own beyond the target, scale and offset.
      super();

      this.getClass().getName();
      // The target is not checked here; a null target makes every forwarding method throw
      // NullPointerException when first called.
      this.target = target;
    }

    /**
     * Takes effect on the next drawing call and does not touch the target's own transform; a scale
     * of 0 collapses every converted position to 0.
     */
    public final void setScale(float scaleX, float scaleY) 
    {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
    }

    /**
     * Replaces both offsets outright, whereas translate(int, int) adds to whatever offset is
     * already set.
     */
    public final void setOffset(int offsetX, int offsetY) 
    {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
    }


  //----------------------------------------------------------------------------
  // Utility.
  //----------------------------------------------------------------------------

    public final Graphics getTarget() 
    {
      // Drawing straight onto the returned object bypasses this wrapper's offset and scale.
      return target;
    }

    public final int transformX(int x) 
    {
      // The offset is added before scaling and the product is cast to int, which truncates toward
      // zero: offsetX 5, scaleX 1.5, x 10 gives (10 + 5) * 1.5 = 22.5, which becomes 22.
      return (int)((x + offsetX) * scaleX);
    }

    public final int transformY(int y) 
    {
      // Truncation toward zero affects negatives as well: offsetY 0, scaleY 0.5, y -11 gives -5.5,
      // which becomes -5 rather than -6.
      return (int)((y + offsetY) * scaleY);
    }

    private void transformPoints(int x[], int y[], int dstX[], int dstY[]) 
    {
      // The loop runs to the destination length, which callers set to nPoints, so both source
      // arrays need at least nPoints entries or an ArrayIndexOutOfBoundsException is thrown.
      for (int i = 0; i < dstX.length; ++i) 
      {
        dstX[i] = transformX(x[i]);
        dstY[i] = transformY(y[i]);
      }
    }


  //----------------------------------------------------------------------------
  // Basic graphics operations - unmodified from original.
  //----------------------------------------------------------------------------

    public final Color getColor() 
    {
      // Colour is not cached here; reading and writing it go straight to the target, so a colour
      // set on the target directly is seen by this object too.
      return this.target.getColor();
    }

    public final void setColor(Color c) 
    {
      this.target.setColor(c);
    }

    public final Font getFont() 
    {
      return this.target.getFont();
    }

    public final void setFont(Font font) 
    {
      this.target.setFont(font);
    }


  //----------------------------------------------------------------------------
  // Shape/polygon drawing - ordinate values only.
  //----------------------------------------------------------------------------

    public final void drawLine(int x1, int y1, int x2, int y2) 
    {
      // Both endpoints are converted, but the line width comes from the target's stroke and is not
      // scaled.
      this.target.drawLine(transformX(x1), transformY(y1), transformX(x2), transformY(y2));
    }

    public final void drawPolyline(int xPoints[], int yPoints[], int nPoints) 
    {
      // Fresh arrays sized to nPoints keep the caller's arrays unchanged and carry only the points
      // actually used.
      int newX[] = new int[nPoints];
      int newY[] = new int[nPoints];
      transformPoints(xPoints, yPoints, newX, newY);
      this.target.drawPolyline(newX, newY, nPoints);
    }

    public final void drawPolygon(int xPoints[], int yPoints[], int nPoints) 
    {
      int newX[] = new int[nPoints];
      int newY[] = new int[nPoints];
      transformPoints(xPoints, yPoints, newX, newY);
      this.target.drawPolygon(newX, newY, nPoints);
    }

    public final void drawPolygon(Polygon p) 
    {
      // A Polygon's arrays may be longer than npoints, so npoints, not the array length, decides
      // how many points are drawn.
      this.drawPolygon(p.xpoints, p.ypoints, p.npoints);
    }

    public final void fillPolygon(int xPoints[], int yPoints[], int nPoints) 
    {
      int newX[] = new int[nPoints];
      int newY[] = new int[nPoints];
      transformPoints(xPoints, yPoints, newX, newY);
      this.target.fillPolygon(newX, newY, nPoints);
    }

    public final void fillPolygon(Polygon p) 
    {
      this.fillPolygon(p.xpoints, p.ypoints, p.npoints);
    }

    public final void fillAndOutlinePolygon(int xPoints[], int yPoints[], int nPoints, Color fillColor, Color outlineColor) 
    {
      int newX[] = new int[nPoints];
      int newY[] = new int[nPoints];
      transformPoints(xPoints, yPoints, newX, newY);
      // The points are converted once and used for both passes. The outline is drawn after the
      // fill so it lies on top, and the target is left with outlineColor as its current colour.
      this.target.setColor(fillColor);
      this.target.fillPolygon(newX, newY, nPoints);
      this.target.setColor(outlineColor);
      this.target.drawPolygon(newX, newY, nPoints);
    }


  //----------------------------------------------------------------------------
  //  Rect/point/area operations.
  //----------------------------------------------------------------------------

    public final void fillRect(int x, int y, int width, int height) 
    {
      // Only the corner is converted; width and height pass through as given, so with scale 2 and
      // no offset a 10x10 rectangle at (5, 5) lands at (10, 10) and stays 10x10.
      this.target.fillRect(transformX(x), transformY(y), width, height);
    }

    public final void drawRect(int x, int y, int width, int height) 
    {
      this.target.drawRect(transformX(x), transformY(y), width, height);
    }

    public final void clearRect(int x, int y, int width, int height) 
    {
      this.target.clearRect(transformX(x), transformY(y), width, height);
    }

    public final Graphics create() 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return null;
    }

    public final Graphics create(int x, int y, int width, int height) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return null;
    }

    public final void translate(int x, int y) 
    {
      // The shift is added to the offset, which is applied before scaling, so translate(10, 0)
      // under scaleX 2 moves later drawing 20 target pixels to the right.
      this.offsetX += x;
      this.offsetY += y;
    }

    public final void setPaintMode() 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void setXORMode(Color c1) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final FontMetrics getFontMetrics() 
    {
      // The metrics come from the target's current font, which this class never scales, so
      // measured sizes match what drawString renders.
      return this.target.getFontMetrics();
    }

    public final FontMetrics getFontMetrics(Font f) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return null;
    }

    public final java.awt.Rectangle getClipBounds() 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return null;
    }

    public final void clipRect(int x, int y, int width, int height) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void setClip(int x, int y, int width, int height) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final java.awt.Shape getClip() 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return null;
    }

    public final void setClip(java.awt.Shape s) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void copyArea(int x, int y, int width, int height, int dx, int dy) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void fillRoundRect(int x, int y, int width, int heigth, int arcWidth, int arcHeight) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void draw3DRect(int x, int y, int width, int heigth, boolean b) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void fill3DRect(int x, int y, int width, int height, boolean b) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void drawOval(int x, int y, int width, int heigth) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void fillOval(int x, int y, int width, int height) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }


  //----------------------------------------------------------------------------
  // Drawing text - some transformation.
  //----------------------------------------------------------------------------

    public final void drawString(String str, int x, int y) 
    {
      // Only the baseline start point is converted; glyph size still comes from the target's font.
      this.target.drawString(str, transformX(x), transformY(y));
    }

    public final void drawString(java.text.AttributedCharacterIterator iterator, int x, int y) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }


  //----------------------------------------------------------------------------
  // Image drawing operations.
  //----------------------------------------------------------------------------

    public final void drawChars(char data[], int offset, int length, int x, int y) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final void drawBytes(byte data[], int offset, int length, int x, int y) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
    }

    public final boolean drawImage(Image img, int x, int y, ImageObserver observer) 
    {
      // The image is drawn at its natural size at the converted position.
      return this.target.drawImage(img, transformX(x), transformY(y), observer);
    }

    public final boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return false;
    }

    public final boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return false;
    }

    public final boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return false;
    }

    public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return false;
    }

    public final boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) 
    {
      Asserts.assertWithMessage(false, "VisualizationGraphics.Unimplemented method");
      return false;
    }

 //----------------------- All the rest. -------------------------//

    public final RenderingHints getRenderingHints() 
    {
      // This and the methods below cast the target on every call, so they need a Graphics2D
      // target; any other Graphics makes them throw ClassCastException.
      return ((Graphics2D)this.target).getRenderingHints();
    }

    public final Stroke getStroke() 
    {
      return ((Graphics2D)this.target).getStroke();
    }

    /**
     * Rotation goes into the target's own transform, which acts on the already converted int
     * coordinates that this class sends.
     */
    public final void rotate(double theta) 
    {
      ((Graphics2D)this.target).rotate(theta);
    }

    public final void rotate(double theta, double x, double y) 
    {
      ((Graphics2D)this.target).rotate(theta, x, y);
    }

    public final void setBackground(Color color) 
    {
      ((Graphics2D)this.target).setBackground(color);
    }

    public final void setComposite(Composite comp) 
    {
      ((Graphics2D)this.target).setComposite(comp);
    }

    public final Color getBackground() 
    {
      return ((Graphics2D)this.target).getBackground();
    }

    public final void setTransform(AffineTransform Tx) 
    {
      ((Graphics2D)this.target).setTransform(Tx);
    }

    public final FontRenderContext getFontRenderContext() 
    {
      return ((Graphics2D)this.target).getFontRenderContext();
    }

    public final void scale(double sx, double sy) 
    {
      ((Graphics2D)this.target).scale(sx, sy);
    }

    public final void setStroke(Stroke s) 
    {
      ((Graphics2D)this.target).setStroke(s);
    }

    public final void drawGlyphVector(GlyphVector g, float x, float y) 
    {
      ((Graphics2D)this.target).drawGlyphVector(g, x, y);
    }

    /**
     * The shape's coordinates do not pass through transformX or transformY and reach the target
     * exactly as given.
     */
    public final void fill(Shape s) 
    {
      ((Graphics2D)this.target).fill(s);
    }

    public final void setRenderingHints(Map<?,?> hints) 
    {
      ((Graphics2D)this.target).setRenderingHints(hints);
    }

    /**
     * The returned transform is the target's and does not include the offset and scale held in
     * this object.
     */
    public final AffineTransform getTransform() 
    {
      return ((Graphics2D)this.target).getTransform();
    }

    public final Composite getComposite() 
    {
      return ((Graphics2D)this.target).getComposite();
    }

    public final void clip(Shape s) 
    {
      ((Graphics2D)this.target).clip(s);
    }

    public final void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) 
    {
      ((Graphics2D)this.target).setRenderingHint(hintKey, hintValue);
    }

    public final void draw(Shape s) 
    {
      ((Graphics2D)this.target).draw(s);
    }

    public final boolean hit(Rectangle rect, Shape s, boolean onStroke) 
    {
      return ((Graphics2D)this.target).hit(rect, s, onStroke);
    }

    public final void setPaint(Paint paint) 
    {
      ((Graphics2D)this.target).setPaint(paint);
    }

    public final void drawRenderableImage(RenderableImage img, AffineTransform xform) 
    {
      ((Graphics2D)this.target).drawRenderableImage(img, xform);
    }

    public final Object getRenderingHint(RenderingHints.Key hintKey) 
    {
      return ((Graphics2D)this.target).getRenderingHint(hintKey);
    }

    public final boolean drawImage(Image img, java.awt.geom.AffineTransform xform, ImageObserver observer) 
    {
      return ((Graphics2D)this.target).drawImage(img, xform, observer);
    }

    public final void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) 
    {
      ((Graphics2D)this.target).drawImage(img, op, x, y);
    }

    public final void addRenderingHints(Map<?,?> hints) 
    {
      ((Graphics2D)this.target).addRenderingHints(hints);
    }

    public final void shear(double sx, double sy) 
    {
      ((Graphics2D)this.target).shear(sx, sy);
    }

    /**
     * Unlike the int overload, this moves the target's transform and leaves offsetX and offsetY
     * unchanged.
     */
    public final void translate(double tx, double ty) 
    {
      ((Graphics2D)this.target).translate(tx, ty);
    }

    public final java.awt.GraphicsConfiguration getDeviceConfiguration() 
    {
      return ((Graphics2D)this.target).getDeviceConfiguration();
    }

    public final void drawString(String str, float x, float y) 
    {
      Asserts.assertWithMessage(false, "TransformGraphics.Unimplemented method");
      ((Graphics2D)this.target).drawString(str, x, y);
    }

    public final void drawString(java.text.AttributedCharacterIterator iterator, float x, float y) 
    {
      Asserts.assertWithMessage(false, "TransformGraphics.Unimplemented method");
      ((Graphics2D)this.target).drawString(iterator, x, y);
    }

    public final void drawRenderedImage(RenderedImage img, java.awt.geom.AffineTransform xform) 
    {
      Asserts.assertWithMessage(false, "TransformGraphics.Unimplemented method");
      ((Graphics2D)this.target).drawRenderedImage(img, xform);
    }

    public final void transform(java.awt.geom.AffineTransform Tx) 
    {
      Asserts.assertWithMessage(false, "TransformGraphics.Unimplemented method");
      ((Graphics2D)this.target).transform(Tx);
    }

    public final Paint getPaint() 
    {
      return ((Graphics2D)this.target).getPaint();
    }

    /**
     * Disposing the wrapper disposes the shared target, so neither object should be drawn on
     * afterwards.
     */
    public final void dispose() 
    {
      this.target.dispose();
    }

    public final String toString() 
    {
      // Returns the target's description, so the text does not show this object's scale or offset.
      return ((Graphics2D)this.target).toString();
    }

}

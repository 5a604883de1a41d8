/*
 * Holds the clickable areas of one page (rectangles, circles and polygons) and finds which one
 * contains a point. A polygon is built in steps: startForm opens it, setFormOrigin adds vertices,
 * and endForm stores it. getLinkHref and getLinkTarget describe the area that the last successful
 * findRegion found.
 */
package app.html;

import java.net.URL;
import java.util.Vector;

final class HtmlPage
{
  private Vector regions;
  private URL base;
  private PolygonRegion currentForm;
  private Region currentLink = null;
  
  HtmlPage(URL url)
  {
    this.base = url;
    this.regions = new Vector();
  }
  
  final URL getBase()
  {
    return this.base;
  }
  
  final void addImageBox(int x, int y, int width, int height, String href, String target)
  {
    RectRegion region = new RectRegion(x, y, width, height, href, target);
    this.regions.addElement(region);
  }
  
  final void addTextBox(int x, int y, int radius, String href, String target)
  {
    CircleHotspot hotspot = new CircleHotspot(x, y, radius, href, target);
    this.regions.addElement(hotspot);
  }
  
  final void startForm(String href, String target)
  {
    this.currentForm = new PolygonRegion(href, target);
  }
  
  final void setFormOrigin(int x, int y)
  {
    if (this.currentForm != null) {
      this.currentForm.addVertex(x, y);
    }
  }
  
  final void endForm()
  {
    if (this.currentForm != null) {
      this.regions.addElement(this.currentForm);
    }
    this.currentForm = null;
  }
  
  /**
   * Regions are tested in the order they were added, and the first hit wins. A miss keeps the
   * previous hit, so call the link getters only after this returns true.
   */
  final boolean findRegion(int x, int y, int dx, int dy)
  {
    int count = this.regions.size();
    for (int j = 0; j < count; j++)
    {
      Region region;
      if ((region = (Region)this.regions.elementAt(j)).isHit(x, y, dx, dy))
      {
        this.currentLink = region;
        return true;
      }
    }
    return false;
  }
  
  final String getLinkHref()
  {
    return this.currentLink.getHref();
  }
  
  final String getLinkTarget()
  {
    return this.currentLink.getTarget();
  }
}

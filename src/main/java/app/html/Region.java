/*
 * Base for a clickable page area carrying a link href and target; isHit reports no hit unless a
 * subclass overrides it.
 */
package app.html;

abstract class Region
{
  private String href;
  private String target;
  
  Region(String href, String target)
  {
    this.href = href;
    this.target = target;
  }
  
  boolean isHit(int x, int y, int dx, int dy)
  {
    return false;
  }
  
  final String getHref()
  {
    return this.href;
  }
  
  final String getTarget()
  {
    return this.target;
  }
}

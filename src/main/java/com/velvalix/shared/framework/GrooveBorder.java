/*
 * Draws only a two-pixel gray-and-white groove along the component's bottom edge, not a full
 * etched frame.
 */
package com.velvalix.shared.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

final class GrooveBorder extends EtchedBorder
{
  GrooveBorder(MainFrame owner) {}

  public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    g.translate(x, y);
    BasicGraphicsUtils.drawGroove(g, 0, height - 2, width, 2, Color.gray, Color.white);
    // Translating back keeps later painting with this Graphics unshifted.
    g.translate(-x, -y);
  }
}

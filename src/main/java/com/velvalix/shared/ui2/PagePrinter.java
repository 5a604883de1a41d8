package com.velvalix.shared.ui2;

import com.velvalix.shared.framework.MainFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints the map canvas on one page, scaled to fit the printable area of the page.
 */
public final class PagePrinter implements Printable {
   private Component view;
   private PagePrinter(Component view) {
      this.view = view;
   }
   /**
    * Shows the print dialog and prints the map.
    *
    * @return true when the map was printed, false when the user cancelled or printing failed
    */
   public static boolean printMap() {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPrintable(new PagePrinter(MainFrame.getCanvas()));
      if(!job.printDialog()) {
         return false;
      }
      try {
         job.print();
      } catch(PrinterException exception) {
         System.out.println("Exception printing map: " + exception);
         return false;
      }
      return true;
   }
   public final int print(Graphics graphics, PageFormat format, int pageIndex) {
      if(pageIndex > 0) {
         return NO_SUCH_PAGE;
      }
      Graphics2D g = (Graphics2D)graphics;
      g.translate(format.getImageableX(), format.getImageableY());
      double scale = Math.min(format.getImageableWidth() / this.view.getWidth(), format.getImageableHeight() / this.view.getHeight());
      g.scale(scale, scale);
      this.view.print(g);
      return PAGE_EXISTS;
   }
}

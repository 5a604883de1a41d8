/*
 * Event object carrying a text string with its source; the text is set once at construction.
 */
package com.velvalix.shared.ui2;

import java.util.EventObject;

public final class TextEvent extends EventObject 
{
   private String text;

   public TextEvent(Object source, String text) 
   {
      super(source);
      this.text=text;
   }
   
   public final String getText()
   {
      return text;
   }

}

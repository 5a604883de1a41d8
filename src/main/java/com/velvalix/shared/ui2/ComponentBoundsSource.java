/*
 * Exposes a component's heights as a DefaultableValue: the value is its maximum height, the
 * minimum is its minimum height, and the maximum is its preferred height.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;

final class ComponentBoundsSource extends DefaultableValue {
   private Component component;

   public final String toString() {
      return "DeferredHeight of something";
   }

   public ComponentBoundsSource(Component component) {
      this.component = component;
   }

   public final int getValue() {
      // The cap keeps very large maximum heights, such as Integer.MAX_VALUE, down to 32767.
      return Math.min(Short.MAX_VALUE, this.component.getMaximumSize().height);
   }

   public final int getMinimum() {
      return this.component.getMinimumSize().height;
   }

   public final int getMaximum() {
      return this.component.getPreferredSize().height;
   }
}

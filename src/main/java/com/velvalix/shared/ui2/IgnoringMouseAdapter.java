/*
 * A MouseAdapter with no overrides, so every mouse callback does nothing.
 */
package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;

final class IgnoringMouseAdapter extends MouseAdapter {
   
    
}

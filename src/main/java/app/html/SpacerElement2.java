/*
 * A box that takes layout space but paints nothing.
 */
package app.html;

import java.awt.Graphics;

final class SpacerElement2 extends Box2
{

    SpacerElement2( PageView page )
    {
        super( page );
    }


    public final void paint( Graphics g )
    {
    }

}

/*
 * Records an element kind as an int; the dimension form always sets 8, and the URL-and-label form
 * always sets 10 and keeps both.
 */
package app.html;

import java.awt.Dimension;
import java.net.URL;

final class ElementSpec
{

    int type;
    URL url;
    String label;


    ElementSpec( int i )
    {
        type = i;
    }

    ElementSpec( int i, Dimension d )
    {
        type = 8;
    }

    ElementSpec( int i, URL url, String label )
    {
        this.type = 10;
        this.url = url;
        this.label = label;
    }

}

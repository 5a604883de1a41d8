/*
 * Form button whose click submits the form, adding its own name and value only for that click.
 */
package app.html;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonElement extends ButtonInput implements ActionListener
{

    private boolean pressed = false;


    ButtonElement( PageView page, FormState model, String name, String value )
    {
        super( page, model, name, value );

        button.addActionListener( this );
        button.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
    }

    public final void actionPerformed( ActionEvent action )
    {
        // pressed is true only while submit runs, so this button's value is sent for its own click
        // and not when another control submits the form.
        pressed = true;
        groups.submit();
        pressed = false;
    }

    public final String getUrl( int i )
    {
        // Only the pressed button contributes its value.
        if( !pressed )
            return null;

        return super.getUrl( i );
    }

}

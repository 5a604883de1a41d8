/*
 * A form password input: a Swing JPasswordField is added to the page view, and both the box and
 * the field take the field's preferred size. Through the PageList methods it shows one entry,
 * where getTitle returns the value passed in and getUrl returns the text typed so far.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class PasswordField extends Box2 implements PageList {

    private JTextField textField;
    private String initialValue;
    private String defaultText;
    private int columns;

    PasswordField(PageView p, FormState form, String value, String title,
                                            int size, int rows) {

        super(p);
        initialValue = value;
        defaultText = title;
        // If no width is given, the field is as many columns wide as the title has characters, or
        // 20 when there is no title.
        if (size < 1) {
            if (title != null) {
                size = title.length();
            } else {
                size = 20;
            }
        }
        columns = size;
        // The field starts out holding the title text, not the value passed in, and clear puts the
        // title text back.
        textField = new JPasswordField(defaultText, columns);
        p.addComponent(this, textField);
        Dimension prefSize = textField.getPreferredSize();
        setSize(prefSize.width, prefSize.height);
        textField.setSize(prefSize.width, prefSize.height);
    }

    @Override
    final void paint(Graphics g) {
        textField.paint(g);
    }

    @Override
    final int getHeight2() {
        return height - 4;
    }

    public final int getCount() {
        return 1;
    }

    public final String getTitle(int n) {
        return initialValue;
    }

    public final String getUrl(int n) {
        return textField.getText();
    }

    public final void clear() {
        textField.setText(defaultText);
    }
}

/*
 * Table whose first-column tooltips turn the cell text into an HTML list, one trimmed
 * comma-separated value per line, with the first match of an optional term in bold. Other columns,
 * null cells and cells with no non-blank values fall back to the default tooltip.
 */
package com.velvalix.shared.ui;

import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class HighlightTooltipTable extends JTable {
    HighlightTooltipTable(DocumentViewer owner, TableModel tableModel) {
        super(tableModel);
    }

    // First-column cells hold comma-separated values, optionally followed by a newline and a term to emphasize.
    @Override
    public final String getToolTipText(MouseEvent e) {
        int column = columnAtPoint(e.getPoint());
        int row = rowAtPoint(e.getPoint());

        if(column == 0) {
            String text;
            if((text = (String) getValueAt(row, column)) != null) {
                String styleCode = null;
                // Character code 10 is the newline. Everything after the first one becomes the
                // term, and everything before it becomes the values.
                if(text.indexOf(10) >= 0) {
                    styleCode = text.substring(text.indexOf(10) + 1);
                    text = text.substring(0, text.indexOf(10));
                }

                StringTokenizer tokenizer = new StringTokenizer(text, ",");
                String result = "";

                while(tokenizer.hasMoreElements()) {
                    String token;
                    // Tokens that are empty after trimming are skipped. The first kept token opens
                    // the HTML, and each later one is preceded by a line break.
                    if((token = ((String) tokenizer.nextElement()).trim()).length() > 0) {
                        if(result.length() == 0) {
                            result = "<html>";
                        } else {
                            result = result + "<br>";
                        }

                        int pos = -1;
                        if(styleCode != null) {
                            // Only the token is lowercased, so a term containing uppercase letters
                            // never matches. The bold span keeps the token's own case.
                            pos = token.toLowerCase().indexOf(styleCode);
                        }

                        // Example: token "Alpha Beta" with term "beta" gives pos 6, so the line
                        // reads "Alpha <b>Beta</b>".
                        if(pos >= 0) {
                            result = result + token.substring(0, pos);
                            result = result + "<b>";
                            result = result + token.substring(pos, pos + styleCode.length());
                            result = result + "</b>";
                            result = result + token.substring(pos + styleCode.length());
                        } else {
                            result = result + token;
                        }
                    }
                }

                // An empty result means no value survived trimming, as with a cell of just " , ,".
                if(result.length() > 0) {
                    return result + "</html>";
                }
            }
        }

        return super.getToolTipText(e);
    }
}

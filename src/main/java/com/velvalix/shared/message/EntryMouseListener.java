/*
 * Handles clicks on one of the sniffer's two lists. A click with Ctrl held empties both the
 * request and response models. A plain click on a MessageLogEntry opens an internal information
 * dialog inside the log's frame. The dialog text is an array of lines built from the entry's name,
 * description, uid, type and value, with long description and value text cut into 60-character
 * pieces so each piece fits on one line.
 */
package com.velvalix.shared.message;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JOptionPane;

final class EntryMouseListener extends MouseAdapter {
        
        private TrafficSniffer sniffer;
        private JList list = null;
        
        public EntryMouseListener(TrafficSniffer sniffer, JList list) {
                this.sniffer = sniffer;            
                this.list = list;
        }
        
        @Override
        public final void mouseClicked(MouseEvent e) {
                
                // a ctrl-click clears both lists
                if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                        sniffer.requests.removeAllElements();
                        sniffer.responses.removeAllElements();
                        return;
                }
                // find out what item was clicked on
                
                int n;
                Object o; // the list item object                        
                // locationToIndex gives -1 for an empty list. Items that are not MessageLogEntry
                // objects, such as the placeholder strings MessageLogUpdater also stores in these
                // models, are ignored.
                if ((n = list.locationToIndex(e.getPoint())) != -1 &&
                                (o = list.getModel().getElementAt(n)) instanceof MessageLogEntry) 
                {
                        MessageLogEntry entry = (MessageLogEntry) o;
                        Container con = entry.log.frame.getContentPane();                                
                        // The array holds three fixed lines (name, UID, Type), plus length/60 + 1
                        // lines each for the description and the value. For a 130-character
                        // description, the Info lines cover characters 0 to 60, 60 to 120 and 120
                        // to 130, which is 130/60 + 1 = 3 lines.
                        String[] info =  new String[3 + (entry.value.length() / 60) + 1 + 
                                (entry.description.length() / 60) + 1];
                        int i = 0;
                        info[i++] = entry.name;                        
                        // for the info, we show the entries as max 60
                        //  chars per line so that all the text will be displayed
                        //  nicely (no scrollbars...)
                        if (entry.description.length() > 60) {
                                info[i++] = "Info: " +entry.description.substring(0,60);
                                // Each pass adds the next 60-character slice, with its end clamped
                                // to the text length.
                                for (int j = 0; j < (entry.description.length() / 60); j++) {
                                        info[i++] = entry.description.substring
                                          (60*(j+1), Math.min(60*(j+2), entry.description.length()));                                        
                                }                                        
                        }
                        else 
                                info[i++] = "Info: " + entry.description;                                
                        info[i++] = "UID: " + entry.uid;
                        info[i++] = "Type: " + entry.type;                                                                
                        if (entry.value.length() > 60) {
                                info[i++] = "Arg: " + entry.value.substring(0,60);
                                for (int j = 0; j < (entry.value.length() / 60); j++) {
                                        info[i++] = entry.value.substring
                                                (60*(j+1), Math.min(60*(j+2), entry.value.length()));
                                }                                
                        }
                        else
                                info[i] = "Arg: " + entry.value;
                        
                        // The whole array goes to the dialog as its message, one line per element,
                        // and the entry's toString becomes the title.
                        JOptionPane.showInternalMessageDialog(con, info, entry.toString(), 
                                        JOptionPane.INFORMATION_MESSAGE);                                
                }                        
        }
}

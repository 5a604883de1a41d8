package com.velvalix.shared.message;

import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Window listing outgoing requests beside their incoming responses. */
public final class TrafficSniffer {
       
        JFrame frame = new JFrame("Traffic Sniffer");                
        /**
         * Parallel to responses. Row i here pairs with row i there, so any change must keep both
         * lengths equal.
         */
        DefaultListModel requests; // our model for requests
        DefaultListModel responses; // our model for responses
        
        public TrafficSniffer() {                
                
                frame.setBounds(30, 30, 300, 500);                
                // Both lists sit side by side in one scroll pane, so they scroll together and rows
                // stay visually paired.
                JPanel pane = new JPanel(new GridLayout(1,2));                                                
                requests = new DefaultListModel();
                responses = new DefaultListModel();
                JList reqlist = new JList(requests);
                JList reslist = new JList(responses);                                                                
                reqlist.addMouseListener(new EntryMouseListener(this, reqlist));
                reslist.addMouseListener(new EntryMouseListener(this, reslist));                
                pane.add(reqlist);
                pane.add(reslist);
                JScrollPane scrollPane = new JScrollPane(pane);
                frame.getContentPane().add(scrollPane);                        
                frame.setVisible(true);
        }
        
        /**
         * Finds a request entry equal to one built from msg and sets its selected flag. Does
         * nothing if no request matches.
         */
        public final void markAnswered(Message msg) {
        		// just create the object we are trying to find and ask the list for it
        		MessageLogEntry dummy = new MessageLogEntry(this, msg, null);
        		int index = -1;
        		// we have to try to find the object handed in as the parameter
        		//  if found we will mark it as answered
        		if ((index = requests.indexOf(dummy)) != -1) {
        				MessageLogEntry o = (MessageLogEntry)requests.elementAt(index);
        				o.selected = true;	
        		}
        }
       
        /**
         * Hides the window, then releases its native resources.
         */
        public final void close() {
                frame.setVisible(false);
                frame.dispose();
        }
}

/*
 * Adds two debug entries to menu 4 under the DEBUG key and handles their actions. The check box
 * switches verbose output on the project's connection to match its state; the dump item writes the
 * document layer's disclosed cells to disclosed.ddd, resolved against the working directory.
 * install must run before uninstall, and the assertions forbid installing twice without an
 * uninstall between. The other Tool methods do nothing.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.contour.DocumentLayer;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public final class DebugTool implements Tool, ActionListener {

    private MainFrame framework = null;
    private JCheckBoxMenuItem debugItem = null;
    private JMenuItem dumpItem = null;

    public DebugTool(MainFrame mainframe) {
        framework = mainframe;
    }

    public final void install() {
        // Installing twice without an uninstall fails here, since debugItem is still set.
        Asserts.assertWithMessage(debugItem == null, "DebugTool already installed.");
        debugItem = new JCheckBoxMenuItem("Show Server Messages", false);
        debugItem.setEnabled(true);
        debugItem.addActionListener(this);
        debugItem.setActionCommand("DEBUGSERVER");
        dumpItem = new JMenuItem("Dump Disclosed Doc Data");
        dumpItem.setActionCommand("DUMPDATA");
        dumpItem.addActionListener(this);
        framework.addMenuItem(debugItem, 4, "DEBUG");
        framework.addMenuItem(dumpItem, 4, "DEBUG");
    }

    public final void uninstall() {
        Asserts.assertWithMessage(debugItem != null, "DebugTool not installed.");
        framework.removeMenuItem(debugItem, 4, "DEBUG");
        framework.removeMenuItem(dumpItem, 4, "DEBUG");
        // Clearing debugItem lets install pass its assertion again.
        debugItem = null;
    }

    public final void setActive(boolean state) {
    }

    public final synchronized void attach(MapInfo mapinfo) {
    }

    public final synchronized void activate() {
    }

    public final void release() {
    }

    public final void refresh() {
    }

    public final String getName() {
        return "DebugTool";
    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("DEBUGSERVER")) {
            // A JCheckBoxMenuItem has already toggled when its action fires, so getState is the
            // new state.
            com.velvalix.shared.framework.MainFrame.getProject().getConnection().setVerbose(debugItem.getState());
        } else if (event.getActionCommand().equals("DUMPDATA")) {
            Document documents[] = ((DocumentLayer) framework.findLayer(DocumentLayer.LAYER_NAME)).getDisclosedCells();
            // The file holds three sections in the same document order: the count as an int and
            // the points, then all titles, then all links, each text written with writeUTF.
            try (DataOutputStream dataoutputstream = new DataOutputStream(new FileOutputStream("disclosed.ddd"))) {
                // xy positions
                dataoutputstream.writeInt(documents.length);
                for (int i = 0; i < documents.length; i++) {
                    Point point = documents[i].getLocation();
                    // writeShort keeps only the low 16 bits, so an x of 70000 is stored as 4464.
                    dataoutputstream.writeShort((int) point.getX());
                    dataoutputstream.writeShort((int) point.getY());
                }
                // titles
                for (int i = 0; i < documents.length; i++) {
                    // writeUTF throws UTFDataFormatException, an IOException, for text over 65535
                    // encoded bytes; the catch below then prints it and the file stays partly
                    // written.
                    dataoutputstream.writeUTF(documents[i].getTitle());
                }
                // links
                for (int i = 0; i < documents.length; i++) {
                    dataoutputstream.writeUTF(documents[i].getLink());
                }
                dataoutputstream.close();
            } catch (IOException ioexception) {
                System.out.println("Error writing ddd file: " + ioexception);
            }
        }
    }
}

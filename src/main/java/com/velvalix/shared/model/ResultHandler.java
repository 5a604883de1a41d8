/*
 * Sends a display request for one item over the selection's connection and applies each reply to
 * that DocumentSelection. A save response may give the item a new serial, then adds and selects it
 * or fires event 32, depending on state. An alerts response replaces the document list with the
 * sorted alerts. A confirmation removes the item and reselects a neighbour. A text message is
 * shown as an error dialog and fires event 128. Every reply's handler is cleared afterwards.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.ConfirmationResponseMessage;
import com.velvalix.shared.message.DataItemDisplayMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.RequestAlertsResponseMessage;
import com.velvalix.shared.message.SaveDataItemResponseMsg;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.ui2.Asserts;

import java.util.Arrays;

import javax.swing.JOptionPane;

final class ResultHandler implements MessageListener {
    private ServerConnection transport;

    private Message message;

    private ItemDescriptor currentEntry;

    /**
     * Chooses how replies are applied: 2 adds and selects the item on save, 3 fires event 32 on
     * save, and 4 removes it on confirmation; send sets 3.
     */
    private int state;

    private DocumentSelection controller;

    /** Constructor
     *  @param selection selection whose documents are updated by the responses
     */
    public ResultHandler(DocumentSelection selection) {
        controller = selection;
        transport = null;
        message = null;
        currentEntry = null;
        state = 0;
        Asserts.assertCondition(selection.context != null);
        transport = selection.context.getConnection();
    }

    /** Send entry to transport
     *  @param entry item to send
     */
    public final void send(ItemDescriptor entry) {
        state = 3;
        currentEntry = entry;
        message = new DataItemDisplayMessage(entry, 4094);
        transport.sendMessage(message, this);
    }

	/**
	 * Updates according to the message passed in.
	 */
	public final synchronized void onMessage(Message msg) {
		if (msg instanceof SaveDataItemResponseMsg) {
			SaveDataItemResponseMsg m = (SaveDataItemResponseMsg) msg;
			int[] ids;

			if ((ids = m.getItemIds()) != null && ids.length > 0) {
				// When the first id is negative, the second id becomes the entry's serial.
				if (ids[0] < 0)
					currentEntry.setSerial(ids[1]);
			}

			if (state == 2) {
				controller.addDocument(currentEntry);
				controller.selectDocument(currentEntry);
			} else if (state == 3)
				controller
						.fireEvent(32, currentEntry);
		}
		if (msg instanceof RequestAlertsResponseMessage) {
			RequestAlertsResponseMessage mes = (RequestAlertsResponseMessage) msg;
			ItemDescriptor[] docs = (ItemDescriptor[]) mes.getAlerts();
			Arrays.sort(docs);
			controller.documents.removeAllElements();
			for (int i = 0; i < docs.length; i++)
				controller.addDocument(docs[i]);
		} else if (msg instanceof ConfirmationResponseMessage) {
			if (state == 4) {
				if (currentEntry == controller.getCurrentDocument())
					controller.currentIndex--;

				controller.documents.removeElement(currentEntry);

				// Keeps the index in range after removal. If the current item is at index 2 of
				// three, it is decremented to 1, and two documents remain, so 1 stays. If the
				// current item is at index 0, it drops to -1 and is set back to 0 when documents
				// remain.
				if (controller.documents.size() == 0)
					controller.currentIndex = -1;
				else if (controller.currentIndex == -1
						&& controller.documents.size() > 0)
					controller.currentIndex = 0;
				else if (controller.currentIndex >= controller.documents
						.size())
					controller.currentIndex = controller.documents.size() - 1;

				controller.fireEvent(4, currentEntry);

				if (controller.currentIndex != -1) {
					ItemDescriptor temp = (ItemDescriptor) controller.documents
							.elementAt(controller.currentIndex);
					controller.currentIndex = -1;
					controller.selectDocument(temp);
				}
			}
		} else if (msg instanceof TextMessage) {
			TextMessage m = (TextMessage) msg;
			JOptionPane.showMessageDialog(null, m.getText(),
					MainFrame.getInstance().getName(),
					JOptionPane.ERROR_MESSAGE);
			controller.fireEvent(128, currentEntry);
		}
		transport.clearHandler(msg.getUid());
	}
}

package com.velvalix.publisher.dialogs;

import java.awt.Color;

import com.velvalix.shared.model.DocumentUrlParser;
import com.velvalix.shared.ui2.ColorScheme;

/**
 * Link text gets no colour for the http, ftp, file and mail prefixes; anything else gets a colour.
 */
final class LinkColorProvider implements ColorScheme {

	private Color linkColor = new Color(100, 0, 0);
	
	LinkColorProvider(PreviewDialog previewDialog) {}

	public final boolean hasColor(String text) {
		return ! (text.startsWith("http://") || text.startsWith("ftp://") || text.startsWith("file://") || text.startsWith("mail://"));
	}

	public final Color getColor(String text) {
		int id;
		// Text that parses to a document id other than -1 is blue; any other coloured text gets
		// the dark red linkColor.
		if ((id = (DocumentUrlParser.parseDocumentId(text))) != -1) {
			return Color.blue;
		}
		return this.linkColor;
	}
}

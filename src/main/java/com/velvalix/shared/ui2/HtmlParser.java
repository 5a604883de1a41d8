package com.velvalix.shared.ui2;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.swing.text.html.parser.ParserDelegator;

/**
 * Extracts the plain text, the link targets and the image sources of an HTML page. HtmlTextExtractor
 * fills text, links and images while the JDK parser reads the page. Each parse starts from empty
 * results, which stay readable until the next parse or reset.
 */
public final class HtmlParser {
	StringBuffer text = new StringBuffer();
	Vector links = new Vector();
	Vector images = new Vector();

	public HtmlParser() {
	}

	public final void parse(Reader reader) throws IOException {
		reset();
		new ParserDelegator().parse(reader, new HtmlTextExtractor(this), true);
	}

	public final String getText() {
		return text.toString();
	}

	public final String[] getLinks() {
		return (String[]) links.toArray(new String[links.size()]);
	}

	public final String[] getImages() {
		return (String[]) images.toArray(new String[images.size()]);
	}

	public final void reset() {
		text.setLength(0);
		links.removeAllElements();
		images.removeAllElements();
	}
}

/*
 * Parser callback that fills the text, images and links collections of an HtmlParser as the Swing
 * HTML parser walks a document. Character data is appended as it comes. Start, end and simple tags
 * add line breaks for a few block tags. Start and simple tags also have their attributes scanned
 * for image and link targets. Comments and parser errors are ignored, so malformed markup yields
 * whatever text was reached.
 */
package com.velvalix.shared.ui2;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class HtmlTextExtractor extends HTMLEditorKit.ParserCallback {

	private HtmlParser sink;

	HtmlTextExtractor(HtmlParser sink) {
		super();
		this.sink = sink;
	}

	public final void flush() {}

	/**
	 * The whole array is appended; pos, the offset in the source, is not used.
	 */
	public final void handleText(final char[] data, final int pos) {
		sink.text.append(new String(data));
	}

	public final void handleComment(final char[] data, final int pos) {}

	public final void handleStartTag(final HTML.Tag tag,
			final MutableAttributeSet attStruct, final int pos) {
        appendTagBreaks(tag);
        collectLinks(tag, attStruct);
	}

	public final void handleEndTag(final HTML.Tag tag, final int pos) {
        appendTagBreaks(tag);
	}

	public final void handleSimpleTag(final HTML.Tag tag,
			final MutableAttributeSet attStruct, final int pos) {
        appendTagBreaks(tag);
        collectLinks(tag, attStruct);
	}

	public final void handleError(final String errorMsg, final int pos) {}

    /**
     * Runs for both start and end tags, so <p>hi</p> gives "\n\nhi\n\n" and each side of a table
     * cell adds two newlines; a lone <br> adds one.
     */
    private void appendTagBreaks(HTML.Tag tag) {
        if(tag == HTML.Tag.BR)
            sink.text.append("\n");
        else if(tag == HTML.Tag.P)
            sink.text.append("\n\n");
        else if(tag == HTML.Tag.TD)
            sink.text.append("\n\n");
        else if(tag == HTML.Tag.TITLE)
            sink.text.append("\n\n");
    }

    /**
     * Image targets are SRC on IMG, headings, HR, SELECT and UL; BACKGROUND on BODY; and SRC on
     * the unknown tags fig, note and overlay. Link targets are HREF on A, AREA and LINK, and SRC
     * on an unknown frame tag. Attribute values are added as the returned Objects, in the order
     * the attribute set enumerates them.
     */
    private void collectLinks(HTML.Tag tag, final MutableAttributeSet attStruct) {
        final Enumeration names = attStruct.getAttributeNames();
        if (names.hasMoreElements()) {
            while (names.hasMoreElements()) {
                final Object name = names.nextElement();
                if (name == HTML.Attribute.SRC && (tag == HTML.Tag.IMG ||
                        tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag ==
                        HTML.Tag.H3 ||
                        tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag ==
                        HTML.Tag.H6 || tag == HTML.Tag.HR ||
                        tag == HTML.Tag.SELECT || tag == HTML.Tag.UL))
                    sink.images.add(attStruct.getAttribute(name));
                else if (tag == HTML.Tag.BODY && name == HTML.Attribute.BACKGROUND)
                    sink.images.add(attStruct.getAttribute(name));
                else if (tag instanceof HTML.UnknownTag && (tag.toString().equals("fig") || tag.toString().equals("note") || tag.toString().equals("overlay")) &&
                        name == HTML.Attribute.SRC) sink.images.add(attStruct.getAttribute(name));
                else if (name == HTML.Attribute.HREF && (tag == HTML.Tag.BASE ||
                        tag == HTML.Tag.HTML))
                    attStruct.getAttribute(name);
                else if (name == HTML.Attribute.HREF && (tag == HTML.Tag.A ||
                        tag == HTML.Tag.AREA || tag == HTML.Tag.LINK))
                    sink.links.add(attStruct.getAttribute(name));
                else if (tag instanceof HTML.UnknownTag && tag.toString().equals("frame") && name ==
                        HTML.Attribute.SRC)
                    sink.links.add(attStruct.getAttribute(name));
            }
        }
    }

}

package com.velvalix.shared.ui2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** The text, link and image extractor behind content pages, export and the publish checks. */
class HtmlParserTest {

    /**
     * Text comes out with the tag breaks, links from a/area/frame and images from img and the body
     * background. Each parse starts empty, as HtmlProcessor parses page after page with one parser.
     */
    @Test
    void extractsTextLinksAndImagesPerPage() throws Exception {
        HtmlParser parser = new HtmlParser();
        parser.parse(new StringReader("<html><body background=\"bg.gif\"><p>Hello <b>world</b></p>"
                + "<a href=\"doc1.html\">one</a><img src=\"pic.png\"><map><area href=\"doc2.html\"></map>"
                + "line<br>break</body></html>"));
        assertEquals("\n\nHello world\n\none" + "line\nbreak", parser.getText().replaceAll("\\s+$", ""));
        assertArrayEquals(new String[] {"doc1.html", "doc2.html"}, parser.getLinks());
        assertArrayEquals(new String[] {"bg.gif", "pic.png"}, parser.getImages());

        parser.parse(new StringReader("<p>Next <a href=\"x.html\">page</a></p>"));
        assertEquals("\n\nNext page\n\n", parser.getText());
        assertArrayEquals(new String[] {"x.html"}, parser.getLinks());
        assertArrayEquals(new String[0], parser.getImages());

        parser.reset();
        assertEquals("", parser.getText());
        assertArrayEquals(new String[0], parser.getLinks());
    }
}

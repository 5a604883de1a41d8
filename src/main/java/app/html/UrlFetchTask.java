package app.html;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

//
//  This class performs an asynchronous fetch of a url. Images are shown
//  inline, application content is saved to a file and anything else is
//  handed to the renderer.
//
final class UrlFetchTask implements Runnable {

	private URL url;
	private HtmlFrame frame;
	private Component parent;
	private HtmlParser renderer;
	private String target;

	//
	// Creates a new Task
	//
	UrlFetchTask(HtmlFrame frame, Component parent, HtmlParser renderer, URL url, String target) {
		this.frame = frame;
		this.parent = parent;
		this.renderer = renderer;
		this.url = url;
		this.target = target;
	}

	/**
	 * The loop repeats only after a .jar URL has been rewritten to a jam: URL. Each pass opens a
	 * new fetcher.
	 */
	public final void run() {

		// A url ending in .jar or .JAR is fetched again through the
		// jam: protocol, opening its ref or index.html
		boolean validURL;
		UrlFetcher fetcher;
		String contentType;
		String fileName;
		InputStream stream;

		do {
			validURL = true;

			fetcher = new UrlFetcher(this.url, this.target, this.parent, frame.getPreviousUrl());

			try {

				stream = fetcher.openStream();

				// the connection may have moved to another url
				this.url = fetcher.openConnection().getURL();

				frame.setBaseUrl(this.url);

			} catch (UnknownHostException e) {
				//
				// the host does not exist
				//
				StringBuffer sb = new StringBuffer();
				sb.append("<H4>Unknown host : ").append(escapeHtml(e.getMessage())).append("<BR>").append("</H4>");
				frame.loadHtml(sb.toString());
				return;
			} catch (NoRouteToHostException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("<hr>\nAn error occurred while connecting to " + escapeHtml(this.url.toString())
						+ "<dl><dt>The server responded with:</dt><dd>" + escapeHtml(e.getMessage()) + "</dd></dl><hr>");
				frame.loadHtml(sb.toString());
				return;

			} catch (StreamException w) {
				// the message is shown as the page
				frame.loadHtml(w.getMessage());
				return;

			} catch (IOException e) {
				//
				// IOException caught - could be connection abort
				//
				StringBuffer sb = new StringBuffer();
				sb.append("<H4>Cannot connect to ").append(escapeHtml(this.url.toString())).append("</H4>");
				frame.loadHtml(sb.toString() + "<p>" + escapeHtml(e.getMessage()));
				return;
			}

			contentType = fetcher.getContentType();
			// A missing content type becomes "unknown", which falls through to the renderer.
			if (contentType == null) {
				contentType = "unknown";
			}

			fileName = this.url.getFile();

			//
			// Nested Jar files
			//
			String lname = fileName;
			if (lname.endsWith(".jar") || lname.endsWith(".JAR")) {
				closeQuietly(stream);
				try {
					URL old = this.url;

					StringBuffer sbNestedUrl = new StringBuffer();
					sbNestedUrl.append(old.getProtocol()).append("://").append(old.getHost())
							.append(old.getPort() == -1 ? "" : ":" + old.getPort()).append(old.getFile());

					String ref = old.getRef();

					if ((ref == null) || ref.equals("")) {
						ref = "index.html";
					}

					String newHost = sbNestedUrl.toString();
					String escaped = URLEncoder.encode(newHost);

					// jam://<escaped jar url>/<ref>
					String newUrl = "jam://" + escaped + "/" + ref;

					this.url = new URL(newUrl);
					validURL = false;

				} catch (MalformedURLException e) {
					StringBuffer sb = new StringBuffer();
					sb.append("A malformed URL was encountered")
							.append("while connecting to " + escapeHtml(this.url.toString()) + "<dl><dt>The response was :</dt>")
							.append("<dd>")
							.append(escapeHtml(e.getMessage()))
							.append("</dd></dl><hr>");
					frame.loadHtml(sb.toString());
					return;

				}

			}
		} while (validURL == false);

		// These are exact matches, so a type with parameters is not shown inline.
		if (contentType.equals("image/gif") || contentType.equals("image/jpeg")) {
			closeQuietly(stream);
			StringBuffer src = new StringBuffer();
			src.append("<H4>").append(escapeHtml(this.url.toString())).append("</H4>").append("<P> <CENTER><HR><IMG SRC=\"")
					.append(escapeHtml(this.url.toString())).append("\"> <HR> </CENTER>");

			String text = src.toString();
			frame.loadHtml(text);
			return;
		}

		if (contentType.startsWith("application")) {
			// application content is saved to a file

			UrlFetcher downloader = fetcher;
			UrlFetchTask t = this;

			try {
				InputStream in = downloader.openStream();

				DownloadSaver saver = new DownloadSaver(t.parent);

				// Blocks until the save dialog closes.
				saver.save(in);

			} catch (IOException e) {

				StringBuffer sb = new StringBuffer();
				sb.append("<H4>Could not save ").append(escapeHtml(t.url.toString())).append("</H4>");

				t.frame.loadHtml(sb.toString());
				return;
			}

			StringBuffer sb = new StringBuffer();
			sb.append("<H4>").append(escapeHtml(t.url.toString())).append("<BR>").append("File download complete ")
					.append("</H4>");

			t.frame.loadHtml(sb.toString());
			return;

		} else {
			try {

				TokenReader cachedStream = null;
				SlotCache c = HtmlDocument.getCache();

				// the cache is only used without a target and without a query
				if ((this.target == null) && (this.url.getFile().indexOf('?') < 0) && (c != null)) {
					cachedStream = c.allocate(this.url, contentType);
				}

				renderer.load(fetcher, contentType, cachedStream);

			} catch (IOException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("<H4>Cannot connect to ").append(escapeHtml(this.url.toString())).append("<BR>").append("</H4>");
				frame.loadHtml(sb.toString() + escapeHtml(e.getMessage()));
				return;

			}
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more can be done
			}
		}
	}

	/**
	 * A null input becomes "null". Five characters are escaped: a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeHtml(String s) {
		String text = String.valueOf(s);
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}

/*
 * Splits HTML read from a Reader into tokens one call at a time: open primes the first character,
 * then each nextToken returns 2 for text, whitespace or a decoded entity, 3 for a tag, 4 for a
 * comment, or -1 at the end, and leaves the token's characters for getText. Whitespace, raw-text
 * and entity-decoding flags set between calls change how the next token is cut. Every character
 * passed over is echoed to the TokenReader, whose measure is called when the input closes. A
 * static table and decodeEntity turn entity names into characters, which unescape also applies to
 * whole strings.
 */
package app.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

final class HtmlTokenizer {

   private Reader reader = null;
   private int position = 0;
   private int current;
   /**
    * Holds the current token's characters; it grows by 1024 chars whenever full and is never
    * shrunk, while length marks how much of it is valid.
    */
   private char[] buffer = new char[1024];
   private int length = 0;
   private int tokenType = -1;
   private boolean keepWhitespace = false;
   /**
    * Set by setKeepWhitespace so that, while whitespace is kept, the first line break read
    * afterwards is swallowed instead of returned.
    */
   private boolean atLineStart = false;
   private boolean inRawText = false;
   /**
    * Records that nextToken skipped whitespace before the token it returned; read through
    * hadLeadingWhitespace.
    */
   private boolean sawWhitespace = false;
   private boolean decodeEntities = true;
   /**
    * Counts how many of the first three tag characters matched '!', '-', '-'; reaching 3 marks a
    * comment.
    */
   private int commentDashes = 0;
   private TokenReader listener;
   private static Hashtable entities;
   private void appendChar() {
      // adds current char to buffer
      if (length >= buffer.length) {
         char[] old = buffer;
         buffer = new char[old.length + 1024];
         System.arraycopy(old, 0, buffer, 0, old.length);
      }
      buffer[length++] = (char) current;
   }
   /**
    * The listener is given the character being left before the next is read, so it sees each
    * consumed character once and in order; position counts these reads, including the one that
    * returns end of input.
    */
   private void advance() throws IOException {
      // reads the next character after the current
      if (listener != null)
         listener.writeChar(current);
      current = (int) reader.read();
      position++;
   }
   /**
    * Reads the first character without echoing it and resets position; nextToken returns -1 until
    * this has run.
    */
   final void open(Reader src, TokenReader tok) throws IOException {
      // called to initialize a tokenizer with an html file
      try {
         reader = src;
         listener = tok;
         current = reader.read();
         position = 0;
      } catch (IOException ex) {
         throw sneakyThrow(ex);
      }
   }
   /**
    * Also marks the start of a line, so in kept-whitespace mode the first line break read
    * afterwards is dropped rather than returned.
    */
   final void setKeepWhitespace(boolean flag) {
      keepWhitespace = flag;
      atLineStart = true;
   }
   final boolean getKeepWhitespace() {
      return keepWhitespace;
   }
   final void setInRawText(boolean flag) {
      inRawText = flag;
   }
   final void setDecodeEntities(boolean flag) {
      decodeEntities = flag;
   }
   final int getPosition() {
      return position;
   }
   final int nextToken() {
      // finds next HTML markup
      // returns -1 if no token was found
      if (reader == null)
         return -1;
      // At end of input the reader is closed, which also notifies the listener, and -1 is
      // returned.
      if (current < 0) {
         close();
         return -1;
      }
      try {
         sawWhitespace = false;
         length = 0;
         int midBrk = 0;
         // When whitespace is kept only spaces are gathered here, into a token of their own;
         // otherwise spaces, tabs, CR and LF are skipped and the following token is read in the
         // same call.
         if (keepWhitespace)
            while (current >= 0 && current == 32) {
               if (keepWhitespace)
                  appendChar();
               advance();
               midBrk++;
            }
         else
            while (current >= 0 &&
                   (current == 32 || current == 10 || current == 13 || current == 9)) {
               advance();
               midBrk++;
            }
         if (midBrk > 0) {
            if (keepWhitespace) {
               tokenType = 2;
               return tokenType;
            } else
               sawWhitespace = true;
         }
         if (keepWhitespace) {
            // A line break is returned as a one-char newline token unless it is the first thing
            // seen since setKeepWhitespace; a CR LF or LF CR pair counts as one break, so CR LF
            // between two words gives word, newline, word.
            boolean lineBrk = !atLineStart;
            atLineStart = false;
            if (current == 10 || current == 13) {
               tokenType = 2;
               int first = current;
               advance();
               if (first == 10 && current == 13 || first == 13 && current == 10)
                  advance();
               if (lineBrk) {
                  buffer[0] = '\012';
                  length = 1;
                  return tokenType;
               }
            } else if (current == 9) {
               tokenType = 2;
               advance();
               buffer[0] = '\040';
               length = 1;
               return tokenType;
            }
         }
         if (current == 60 && !inRawText) {
            // tag begin
            advance();
            // A '<' followed by a space is plain text, not a tag, giving a text token that begins
            // with '<'.
            if (current == 32) {
               buffer[0] = '<';
               length = 1;
               readText();
               tokenType = 2;
            } else {
               // Collects the tag's characters up to but not including '>', stopping early once
               // the first three are "!--"; e.g. <a href=x> leaves "a href=x" in the buffer.
               commentDashes = 0;
               int readCount = 0;
               while (current >= 0 && commentDashes < 3) {
                  // look for end of delimiter
                  if (current == '>') {
                     advance();
                     break;
                  } else if ((readCount == 0 && current == '!') || (readCount == 1 && current == '-') ||
                            (readCount == 2 && current == '-'))
                     commentDashes++;
                  appendChar();
                  advance();
                  readCount++;
               }
               // The comment body is skipped, not buffered, until a '>' preceded by "--" or "-!",
               // so getText returns only "!--".
               if (commentDashes == 3) {
                  // look for end of comment
                  int prevCh = 0;
                  int prevPrevCh = 0;
                  while (current >= 0) {
                     if (current == '>' && (prevCh == '-' || prevCh == '!') &&
                            prevPrevCh == '-') {
                        advance();
                        break;
                     } else {
                        prevPrevCh = prevCh;
                        prevCh = current;
                        advance();
                     }
                  }
               }
               // Carriage returns straight after a tag or comment are dropped.
               while (current >= 0 && current == 13)
                  advance();
               if (commentDashes == 3)
                  tokenType = 4;
               else
                  tokenType = 3;
            }
         } else if (current == 38 && !inRawText && decodeEntities) {
            // entity
            while (current >= 0) {
               // An entity runs from '&' to a ';', which is kept, or up to whitespace or '<',
               // which is not; e.g. "&amp;x" buffers "&amp;".
               if (current == ';') {
                  appendChar();
                  advance();
                  break;
               } else if (current == 32 || current == 60 || current == 10 || current == 13 ||
                         current == 9)
                  break;
               else {
                  appendChar();
                  advance();
               }
            }
            // Only a known entity replaces the buffer with its single character; an unknown one,
            // or a lone '&', stays as literal text, so "&foo;" is returned as written.
            if (length >= 2) {
               char ch = decodeEntity(new String(buffer, 1, length - 1));
               if (ch != ' ') {
                  buffer[0] = ch;
                  length = 1;
               }
            }
            tokenType = 2;
         } else {
            // plain text
            readText();
            tokenType = 2;
         }
      } catch (IOException ex) {
         close();
      }
      return tokenType;
   }
   final String getText() {
      return new String(buffer, 0, length);
   }
   /**
    * True only for whitespace skipped in the last nextToken while whitespace is not kept.
    */
   final boolean hadLeadingWhitespace() {
      if (sawWhitespace && !keepWhitespace)
         return true;
      else
         return false;
   }
   /**
    * Closes quietly, marks the tokenizer finished and calls the listener's measure; a later
    * nextToken returns -1 without calling this again.
    */
   final void close() {
      try {
         if (reader != null)
            reader.close();
      } catch (IOException ex) {}
      reader = null;
      tokenType = -1;
      if (listener != null)
         listener.measure();
   }
   /**
    * Stops at CR, LF and tab always, at a space unless whitespace is kept, and, outside raw text,
    * at '<' and at '&' when decoding.
    */
   private void readText() throws IOException {
      // reads plain text between markup
      while (current >= 0 && (current != 32 || keepWhitespace) &&
            (current != 60 && (current != 38 || !decodeEntities) || inRawText) &&
            current != 10 && current != 13 && current != 9) {
         appendChar();
         advance();
      }
   }
   static {
      // Maps entity names, case-sensitively, to their Latin-1 code points 160 to 255, plus ndash
      // and mdash.
      entities = new Hashtable();
      
      entities.put("nbsp", new Integer(160));
      entities.put("iexcl", new Integer(161));
      entities.put("cent", new Integer(162));
      entities.put("pound", new Integer(163));
      entities.put("curren", new Integer(164));
      entities.put("yen", new Integer(165));
      entities.put("brvbar", new Integer(166));
      entities.put("sect", new Integer(167));
      entities.put("uml", new Integer(168));
      entities.put("copy", new Integer(169));
      entities.put("ordf", new Integer(170));
      entities.put("laquo", new Integer(171));
      entities.put("not", new Integer(172));
      entities.put("shy", new Integer(173));
      entities.put("reg", new Integer(174));
      entities.put("macr", new Integer(175));
      entities.put("deg", new Integer(176));
      entities.put("plusmn", new Integer(177));
      entities.put("sup2", new Integer(178));
      entities.put("sup3", new Integer(179));
      entities.put("acute", new Integer(180));
      entities.put("micro", new Integer(181));
      entities.put("para", new Integer(182));
      entities.put("middot", new Integer(183));
      entities.put("cedil", new Integer(184));
      entities.put("sup1", new Integer(185));
      entities.put("ordm", new Integer(186));
      entities.put("raquo", new Integer(187));
      entities.put("frac14", new Integer(188));
      entities.put("frac12", new Integer(189));
      entities.put("frac34", new Integer(190));
      entities.put("iquest", new Integer(191));
      entities.put("Agrave", new Integer(192));
      entities.put("Aacute", new Integer(193));
      entities.put("Acirc", new Integer(194));
      entities.put("Atilde", new Integer(195));
      entities.put("Auml", new Integer(196));
      entities.put("Aring", new Integer(197));
      entities.put("AElig", new Integer(198));
      entities.put("Ccedil", new Integer(199));
      entities.put("Egrave", new Integer(200));
      entities.put("Eacute", new Integer(201));
      entities.put("Ecirc", new Integer(202));
      entities.put("Euml", new Integer(203));
      entities.put("Igrave", new Integer(204));
      entities.put("Iacute", new Integer(205));
      entities.put("Icirc", new Integer(206));
      entities.put("Iuml", new Integer(207));
      entities.put("ETH", new Integer(208));
      entities.put("Ntilde", new Integer(209));
      entities.put("Ograve", new Integer(210));
      entities.put("Oacute", new Integer(211));
      entities.put("Ocirc", new Integer(212));
      entities.put("Otilde", new Integer(213));
      entities.put("Ouml", new Integer(214));
      entities.put("times", new Integer(215));
      entities.put("Oslash", new Integer(216));
      entities.put("Ugrave", new Integer(217));
      entities.put("Uacute", new Integer(218));
      entities.put("Ucirc", new Integer(219));
      entities.put("Uuml", new Integer(220));
      entities.put("Yacute", new Integer(221));
      entities.put("THORN", new Integer(222));
      entities.put("szlig", new Integer(223));
      entities.put("agrave", new Integer(224));
      entities.put("aacute", new Integer(225));
      entities.put("acirc", new Integer(226));
      entities.put("atilde", new Integer(227));
      entities.put("auml", new Integer(228));
      entities.put("aring", new Integer(229));
      entities.put("aelig", new Integer(230));
      entities.put("ccedil", new Integer(231));
      entities.put("egrave", new Integer(232));
      entities.put("eacute", new Integer(233));
      entities.put("ecirc", new Integer(234));
      entities.put("euml", new Integer(235));
      entities.put("igrave", new Integer(236));
      entities.put("iacute", new Integer(237));
      entities.put("icirc", new Integer(238));
      entities.put("iuml", new Integer(239));
      entities.put("eth", new Integer(240));
      entities.put("ntilde", new Integer(241));
      entities.put("ograve", new Integer(242));
      entities.put("oacute", new Integer(243));
      entities.put("ocirc", new Integer(244));
      entities.put("otilde", new Integer(245));
      entities.put("ouml", new Integer(246));
      entities.put("divide", new Integer(247));
      entities.put("oslash", new Integer(248));
      entities.put("ugrave", new Integer(249));
      entities.put("uacute", new Integer(250));
      entities.put("ucirc", new Integer(251));
      entities.put("uuml", new Integer(252));
      entities.put("yacute", new Integer(253));
      entities.put("thorn", new Integer(254));
      entities.put("yuml", new Integer(255));
      entities.put("ndash", new Integer(8211));
      entities.put("mdash", new Integer(8212));
   }
   /**
    * Returns a space for anything it cannot resolve, which nextToken reads as unknown. A trailing
    * ';' is dropped; lt, gt, amp, quot, copy and reg match in any case, a '#' name longer than two
    * chars goes to HtmlText.parseDecimal, and other names need an exact table match, so "#9" is
    * too short and gives a space.
    */
   private static final char decodeEntity(String entity) {
      if (entity.endsWith(";"))
         entity = entity.substring(0, entity.length() - 1);
   
      char ch = ' ';
   
      Integer entityNumber = (Integer) entities.get(entity);
      if (entity.equalsIgnoreCase("LT"))
         ch = (char) 0x3c;
      else if (entity.equalsIgnoreCase("GT"))
         ch = (char) 0x3e;
      else if (entity.equalsIgnoreCase("AMP"))
         ch = (char) 0x26;
      else if (entity.equalsIgnoreCase("QUOT"))
         ch = (char) 0x22;
      else if (entity.equalsIgnoreCase("COPY"))
         ch = (char) '\251';
      else if (entity.equalsIgnoreCase("REG"))
         ch = (char) (int) '\256';
      else if (entity.length() > 2 && entity.charAt(0) == '#')
         ch = (char) HtmlText.parseDecimal(entity.substring(1));
      else if (entityNumber != null)
         ch = (char) entityNumber.intValue();
      return ch;
   }
   /**
    * Returns the input unchanged if it is null or lacks '&' or ';'. Each "&...;" becomes one
    * character, e.g. "a&lt;b" gives "a<b". Unknown names become a space.
    */
   static String unescape(String in) {
      // removes entity encoding
      if (in == null || in.indexOf('&') < 0 || in.indexOf(';') < 0)
         return in;
      // Walks from each '&' to the next ';'; if a '&' has no ';' after it the rest is copied as
      // is, so "x;y&z" comes back unchanged.
      StringBuffer sb = new StringBuffer(1200);
      int i = 0;
      while (i < in.length()) {
         int j = in.indexOf("&", i);
         if (j < 0) {
            sb.append(in.substring(i));
            break;
         }
         int k = in.indexOf(";", j);
         if (k < 0) {
            sb.append(in.substring(i));
            break;
         }
         sb.append(in.substring(i, j));
         // Everything between '&' and ';' is taken as the name, spaces included, so "a & b;"
         // becomes "a" followed by two spaces.
         sb.append(decodeEntity(in.substring(j + 1, k)));
         i = k + 1;
      }
      return new String(sb);
   }
   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as an unchecked type at each call, so a checked exception leaves without a
      // throws clause; the RuntimeException return type lets callers write throw sneakyThrow(ex).
      throw (T) thrown;
   }
}

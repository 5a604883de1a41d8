/*
 * Wraps the text of one HTML tag and reports its first word, whether a bare word is present, and
 * attribute values as strings, integers or colours. Matching runs on an uppercase copy made
 * character by character, so it has the original's length. Every index found in it therefore also
 * points into the original, from which mixed-case values can be cut. Words are separated by
 * whitespace, '=' and quote characters.
 */
package app.html;

import java.awt.Color;

final class HtmlText
{
  private String source;
  private String upperSource;
  
  HtmlText(String text)
  {
    this.source = text;
    char[] chars = this.source.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = Character.toUpperCase(chars[i]);
    }
    this.upperSource = new String(chars);
  }
  
  /**
   * Example: for img src=x this returns IMG. Text that starts with a delimiter gives an empty
   * string.
   */
  final String firstWord()
  {
    int i = 0;
    while ((i < this.upperSource.length()) && (!isDelimiter(this.upperSource.charAt(i)))) {
      i++;
    }
    String str;
    return str = this.upperSource.substring(0, i);
  }
  
  /**
   * A match counts only when bounded on both sides by a delimiter or an end of the text; otherwise
   * the search resumes one character later. Example: ISMAP is found in IMG ISMAP but not in IMG
   * XISMAP. When indexOf finds nothing pos becomes -1, ending the loop with false.
   */
  final boolean containsWord(String word)
  {
    String key;
    int keyLength = (key = word.toUpperCase()).length();
    int pos;
    for (pos = 0; pos >= 0;)
    {
      if ((pos = this.upperSource.indexOf(key, pos)) >= 0)
      {
        int before = pos - 1;
        int after = pos + keyLength;
        if ((before >= 0) && (!isDelimiter(this.upperSource.charAt(before)))) {
          pos++;
        } else {
          if ((after >= this.upperSource.length()) || 
            (isDelimiter(this.upperSource.charAt(after)))) {
            break;
          }
          pos++;
        }
      }
    }
    return pos >= 0;
  }
  
  /**
   * Example: #FF8000 gives 255, 128, 0, and FF without a hash gives 255, 0, 0. Missing components
   * stay 0, a pair with a non-hex character parses as -1 and becomes 0, and values shorter than
   * two characters yield null.
   */
  final Color parseColor(String name)
  {
    String str;
    if (((str = findAttribute(name, true)) != null) && (str.length() >= 2))
    {
      int i = 0;
      int j = 0;
      int k = 0;
      // Names are compared in uppercase because the value is read from the uppercase copy.
      if (str.equals("BLACK"))
      {
        i = k = j = 0;
      }
      else if (str.equals("GREEN"))
      {
        i = 0;
        j = 128;
        k = 0;
      }
      else if (str.equals("SILVER"))
      {
        i = j = k = 192;
      }
      else if (str.equals("LIME"))
      {
        i = k = 0;
        j = 255;
      }
      else if (str.equals("GRAY"))
      {
        i = j = k = 128;
      }
      else if (str.equals("OLIVE"))
      {
        i = j = 128;
        k = 0;
      }
      else if (str.equals("WHITE"))
      {
        i = j = k = 255;
      }
      else if (str.equals("YELLOW"))
      {
        i = j = 255;
        k = 0;
      }
      else if (str.equals("MAROON"))
      {
        i = 128;
        j = k = 0;
      }
      else if (str.equals("NAVY"))
      {
        i = j = 0;
        k = 128;
      }
      else if (str.equals("RED"))
      {
        i = 255;
        j = k = 0;
      }
      else if (str.equals("BLUE"))
      {
        i = j = 0;
        k = 255;
      }
      else if (str.equals("PURPLE"))
      {
        i = k = 128;
        j = 0;
      }
      else if (str.equals("TEAL"))
      {
        i = 0;
        j = k = 128;
      }
      else if (str.equals("FUCHSIA"))
      {
        i = k = 255;
        j = 0;
      }
      else if (str.equals("AQUA"))
      {
        i = 0;
        j = k = 255;
      }
      else if (str.charAt(0) != '#')
      {
        if (str.length() >= 2) {
          i = HtmlText.parseHex(str.substring(0, 2));
        }
        if (str.length() >= 4) {
          j = HtmlText.parseHex(str.substring(2, 4));
        }
        if (str.length() >= 6) {
          k = HtmlText.parseHex(str.substring(4, 6));
        }
      }
      else
      {
        if (str.length() >= 3) {
          i = HtmlText.parseHex(str.substring(1, 3));
        }
        if (str.length() >= 5) {
          j = HtmlText.parseHex(str.substring(3, 5));
        }
        if (str.length() >= 7) {
          k = HtmlText.parseHex(str.substring(5, 7));
        }
      }
      if (i < 0) {
        i = 0;
      }
      if (j < 0) {
        j = 0;
      }
      if (k < 0) {
        k = 0;
      }
      return new Color(i, j, k);
    }
    return null;
  }
  
  /**
   * Returns -1 when the attribute is absent and otherwise its leading digits, so WIDTH=50% gives
   * 50.
   */
  final int getIntAttribute(String name)
  {
    String str;
    if ((str = findAttribute(name, true)) == null) {
      return -1;
    }
    return HtmlText.parseDecimal(str);
  }
  
  /**
   * The name must be a whole word that is followed, past any spaces, by '=' before any quote.
   * Example: for A HREF = "x.html" the scan passes the space, '=', space and opening quote, and
   * the value runs to the next quote of either kind, giving x.html. Unquoted values end at
   * whitespace. Returns null if no such name exists or nothing follows.
   */
  final String findAttribute(String name, boolean upperCase)
  {
    String key;
    int keyLength = (key = name.toUpperCase()).length();
    int pos;
    for (pos = 0; pos >= 0;)
    {
      if ((pos = this.upperSource.indexOf(key, pos)) >= 0)
      {
        int before = pos - 1;
        int after = pos + keyLength;
        if ((before >= 0) && (!isDelimiter(this.upperSource.charAt(before)))) {
          pos++;
        } else {
          if (((after >= this.upperSource.length()) || 
            (isDelimiter(this.upperSource.charAt(after)))) && (equalsFollows(after))) {
            break;
          }
          pos++;
        }
      }
    }
    if (pos < 0) {
      return null;
    }
    int j = pos + key.length();
    int sawEquals = 0;
    int quoted = 0;
    while ((j < this.source.length()) && (quoted == 0) && (isDelimiter(this.source.charAt(j))))
    {
      char ch = this.source.charAt(j++);
      if (ch == '=') {
        sawEquals = 1;
      }
      if ((ch == '"') || (ch == '\'')) {
        quoted = 1;
      }
    }
    if ((j < this.source.length()) && (sawEquals != 0))
    {
      int start = j;
      if (quoted != 0) {
        while ((j < this.source.length()) && (
          (this.source.charAt(j) != '"') && 
          (this.source.charAt(j) != '\'')))
        {
          j++;
        }
      } else {
        while ((j < this.source.length()) && (
          (this.source.charAt(j) != ' ') && 
          (this.source.charAt(j) != '\t') && 
          (this.source.charAt(j) != '\n') && 
          (this.source.charAt(j) != '\r')))
        {
          j++;
        }
      }
      if (j > this.source.length()) {
        return null;
      }
      String value = upperCase ? this.upperSource.substring(start, j) : 
        this.source.substring(start, j);
      return value;
    }
    return null;
  }
  
  /**
   * Stops at the first non-digit after trimming, so 12px gives 12 and an empty or non-numeric
   * value gives 0.
   */
  static int parseDecimal(String text)
  {
    String str = text.trim();
    
    int j = 0;
    for (int i = 0;; i++)
    {
      if ((i >= str.length()) || 
        ((str.charAt(i) < 48) || (str.charAt(i) > 57))) {
        break;
      }
      j *= 10;j += str.charAt(i) - '0';
    }
    return j;
  }
  
  /**
   * Reads digits right to left, multiplying the place value by 16 each step. Example: 1F gives 15
   * + 1 * 16 = 31. Any non-hex character makes the result -1.
   */
  private static int parseHex(String text)
  {
    String str = text.trim();
    int n = str.length() - 1;
    int factor = 1;
    int result = 0;
    while (n >= 0)
    {
      if ((str.charAt(n) >= '0') && (str.charAt(n) <= '9'))
      {
        result += (str.charAt(n) - '0') * factor;
      }
      else if ((str.charAt(n) >= 'a') && (str.charAt(n) <= 'f'))
      {
        result += (str.charAt(n) - 'a' + 10) * factor;
      }
      else
      {
        if ((str.charAt(n) < 'A') || (str.charAt(n) > 'F')) {
          return -1;
        }
        result += (str.charAt(n) - 'A' + 10) * factor;
      }
      n--;factor <<= 4;
    }
    return result;
  }
  
  /**
   * Example: in TITLE="HREF" the inner HREF is bounded by quotes, but the delimiter run after it
   * starts with a quote, so this returns false and it is not taken as a name.
   */
  private boolean equalsFollows(int j)
  {
    while ((j < this.source.length()) && (isDelimiter(this.source.charAt(j))))
    {
      char ch = this.source.charAt(j++);
      if (ch == '=') {
        return true;
      }
      if ((ch == '"') || (ch == '\'')) {
        return false;
      }
    }
    return false;
  }
  
  private static boolean isDelimiter(char ch)
  {
    return 
      (ch == ' ') || (ch == '\t') || (ch == '\n') || (ch == '\r') || 
      (ch == '=') || (ch == '"') || (ch == '\'');
  }
  
  public final String toString()
  {
    return this.source;
  }
}

/*
 * Collects the fields of one HTML form in order and turns them into a navigation request on
 * submit. Each field entry with both a name (getTitle) and a value (getUrl) becomes an encoded
 * name=value pair. The method is compared with POST ignoring case. POST sends the pairs as the
 * body; any other method, including null, appends them to the action URL.
 */
package app.html;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;

final class FormState
{
  private HtmlFrame owner;
  private String action;
  private String method;
  private String target;
  private Hashtable groups = new Hashtable();
  
  private Vector params = new Vector();
  
  FormState(HtmlFrame owner, String action, String method, String target)
  {
    this.owner = owner;
    this.action = action;
    this.method = method;
    this.target = target;
  }
  
  final void addParam(PageList field)
  {
    this.params.addElement(field);
  }
  
  final void submit()
  {
    int fieldCount = this.params.size();
    String query = "";
    boolean isPost = "POST".equalsIgnoreCase(this.method);
    for (int j = 0; j < fieldCount; j++)
    {
      PageList field;
      int n = (field = (PageList)this.params.elementAt(j)).getCount();
      for (int m = 0; m < n; m++)
      {
        if ((field.getTitle(m) != null) && 
          (field.getUrl(m) != null))
        {
          // An ampersand is added only when the query already holds more than one character.
          // Example: pairs q="a b" and n="1" give q=a+b&n=1.
          if (query.length() > 1) {
            query = query + "&";
          }
          query = query + URLEncoder.encode(field.getTitle(m)) + "=" + URLEncoder.encode(field.getUrl(m));
        }
      }
    }
    String url = this.action;
    if (!isPost)
    {
      url = url + "?" + query;
      // For GET the pairs travel in the URL, so no body is passed on. With no pairs the URL ends
      // in a bare "?".
      query = null;
    }
    this.owner.requestNavigation(1, url, this.target, query);
  }
  
  final void resetParams()
  {
    int fieldCount = this.params.size();
    for (int j = 0; j < fieldCount; j++)
    {
      PageList field;
      (field = (PageList)this.params.elementAt(j)).clear();
    }
  }
  
  /**
   * Radio buttons that share a name get the same ButtonGroup, created on first request, so
   * selecting one deselects the others.
   */
  final ButtonGroup getButtonGroup(String name)
  {
    ButtonGroup group;
    if ((group = (ButtonGroup)this.groups.get(name)) == null)
    {
      group = new ButtonGroup();
      this.groups.put(name, group);
    }
    return group;
  }
}

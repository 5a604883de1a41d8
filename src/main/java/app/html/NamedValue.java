/*
 * Pairs a string name with an int boxed into an Integer.
 */
package app.html;

final class NamedValue
{
  String name;

  java.lang.Integer value;

  NamedValue(final String name, final int value)
  {
    this.name = name;
    this.value = new Integer(value);
  }
}

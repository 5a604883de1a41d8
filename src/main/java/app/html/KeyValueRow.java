/*
 * One fixed list entry: the count is always 1, and the title and URL give the stored key and value
 * whatever index is asked.
 */
package app.html;

final class KeyValueRow implements PageList
{

    private String key;
    private String value;


    KeyValueRow( FormState groups, String s, String s1 )
    {
        key = s;
        value = s1;
    }


    public final int getCount()
    {
        return 1;
    }

    public final String getTitle( int i )
    {
        return key;
    }

    public final String getUrl( int i )
    {
        return value;
    }

    public final void clear()
    {
    }

}

/*
 * Parses lengths separated by commas or whitespace into parallel value and unit arrays, one slot
 * per token; "100, 20%, 3*" gives units 0, 1 and 2.
 */
package app.html;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

final class LengthList
{

    private int[] values;
    private int[] units;
    private int value;
    private int unit;


    LengthList(String s)
    {
        StringTokenizer tokenizer = new StringTokenizer(s, " \t\n\r,");

        // The arrays are sized from the token count, so an empty string gives empty arrays and
        // size 0.
        int count = tokenizer.countTokens();
        values = new int[ count ];
        units = new int[ count ];

        try
        {
            int i = 0;
            while( tokenizer.hasMoreElements() )
            {
                String token = tokenizer.nextToken();

                // Units: 0 = absolute, 1 = percentage, 2 = relative.
                value = HtmlText.parseDecimal( token );
                if( token.indexOf( "%" ) != -1 )
                    unit = 1;
                else if( token.indexOf( "*" ) != -1 )
                {
                    unit = 2;
                    // A relative length parsed as 0 becomes 1, so it still takes a share.
                    if( value == 0 )
                        value++;
                }
                else
                    unit = 0;

                values[ i ] = value;
                units[ i ] = unit;
                i++;
            }
        }
        catch( NoSuchElementException exception )
        {
            // Any slots not reached keep the value 0 and the absolute unit.
            System.out.println( exception );
        }
    }


    final int[] getValues()
    {
        // Returns the internal array itself, so changes made by the caller show up in this list.
        return values;
    }

    final int[] getUnits()
    {
        return units;
    }

    final int getValue( int index )
    {
        return values[ index ];
    }

    final int getUnit( int index )
    {
        return units[ index ];
    }

    final int size()
    {
        return values.length;
    }

}

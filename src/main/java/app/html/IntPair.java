/*
 * Mutable pair of ints kept in the fields x and y.
 */
package app.html;

final class IntPair
{

    int x;
    int y;

    IntPair( int x, int y )
    {
        this.x = x;
        this.y = y;
    }

}

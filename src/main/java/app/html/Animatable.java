/*
 * Lets a page box be told to start and stop animating.
 */
package app.html;

interface Animatable
{
    void start();

    void stop2();
}

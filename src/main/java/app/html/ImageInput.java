/*
 * An image element that also acts as a form submit control. A click records the click coordinates,
 * submits the form, then clears them again. During that submit the element reports three pairs:
 * name with value, then name.x and name.y with the coordinates; at any other time it reports only
 * the first pair.
 */
package app.html;

final class ImageInput extends ImageElement implements PageList
{
    private String name;
    private String value;
    private FormState form;
    private transient int clickX;
    private transient int clickY;
    
    ImageInput(final PageView page, final FormState form, final String name, final String value, final String src, final int width, final int height) {
        super(page, src, width, height);
        // clickX of -1 means no click is in progress, and getCount relies on this.
        this.clickX = -1;
        this.form = form;
        this.name = name;
        this.value = value;
    }
    
    public final int getCount() {
        return (this.clickX != -1) ? 3 : 1;
    }
    
    /**
     * Index 1 gives name.x and index 2 gives name.y, or "x" and "y" when name is null. For
     * example, name "go" clicked at (12,7) reports go=value, go.x=12 and go.y=7.
     */
    public final String getTitle(final int n) {
        if (n == 1) {
            return (this.name != null) ? (this.name + ".x") : "x";
        }
        if (n == 2) {
            return (this.name != null) ? (this.name + ".y") : "y";
        }
        return this.name;
    }
    
    public final String getUrl(final int n) {
        if (n == 1) {
            return String.valueOf(this.clickX);
        }
        if (n == 2) {
            return String.valueOf(this.clickY);
        }
        return this.value;
    }
    
    public final void clear() {
    }
    
    @Override
    final Box2 hitTest(final int clickX, final int clickY) {
        // The coordinates are visible only during form.submit(); they are reset right after it
        // returns.
        this.clickX = clickX;
        this.clickY = clickY;
        this.form.submit();
        this.clickX = -1;
        return null;
    }
    
    @Override
    final Box2 hitTestLink(final int n, final int n2) {
        return null;
    }
}

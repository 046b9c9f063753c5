/*
 * Holds two strings together with a resource id, which goes to ResourceTextProvider's constructor.
 */
package unnamed;

public class TextState extends ResourceTextProvider {
    public final String first;
    public final String second;

    public TextState(String first, String second, int resId) {
        super(resId);
        this.first = first;
        this.second = second;
    }
}

/*
 * Observable property that, after every change, makes the recognition-languages adapter redraw all
 * rows via notifyDataSetChanged; a null property argument throws.
 */
package unnamed;

public final class AdapterObservableProperty2 extends ObservableProperty {
    public final Object value;
    public final RecognitionLanguagesAdapter adapter;

    @Override
    public void afterChange(KProperty property, Object oldValue, Object newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        this.adapter.notifyDataSetChanged();
    }

    public AdapterObservableProperty2(Object value, Object initialValue, RecognitionLanguagesAdapter adapter) {
        super(initialValue);
        this.value = value;
        this.adapter = adapter;
    }
}

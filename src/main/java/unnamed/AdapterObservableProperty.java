/*
 * A Kotlin ObservableProperty delegate that holds one value and makes the given ItemsAdapter
 * redraw its whole data set after each assignment.
 */
package unnamed;

public final class AdapterObservableProperty extends ObservableProperty {
    public final ItemsAdapter adapter;
    public final Object owner;

    @Override
    public void afterChange(KProperty property, Object oldValue, Object newValue) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        // Runs on every assignment, even when newValue equals oldValue.
        this.adapter.notifyDataSetChanged();
    }

    public AdapterObservableProperty(Object owner, Object initialValue, ItemsAdapter adapter) {
        super(initialValue);
        this.owner = owner;
        this.adapter = adapter;
    }
}

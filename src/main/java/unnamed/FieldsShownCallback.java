package unnamed;

/**
 * Ends the loading state of the mapping screen once its rows are laid out.
 */
public final class FieldsShownCallback {
    public final SalesforceMappingView view;

    public FieldsShownCallback(SalesforceMappingView view) {
        this.view = view;
    }

    public void onFieldsMapped() {
        view.setLoading(false);
        view.setContentVisible(true);
    }
}

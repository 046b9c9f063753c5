package unnamed;

/**
 * One row of the Salesforce mapping: a lead field (its name, the key the mapping calls take, and
 * its label) and the card field that goes to it, or null.
 */
public final class ViewState {
    public final String nameKey;
    public final String title;
    public final String bcrValue;

    public ViewState(String nameKey, String title, String bcrValue) {
        this.nameKey = nameKey;
        this.title = title;
        this.bcrValue = bcrValue;
    }
}

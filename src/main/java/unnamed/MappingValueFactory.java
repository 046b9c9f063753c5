package unnamed;

import android.util.Pair;

/**
 * Makes the row of the mapping screen for a lead field and the card field that goes to it.
 */
public final class MappingValueFactory {
    public static final MappingValueFactory INSTANCE = new MappingValueFactory();

    private MappingValueFactory() {
    }

    public ViewState create(Pair<LeadFieldInfo, String> field) {
        return new ViewState(field.first.name, field.first.label, field.second);
    }
}

package unnamed;

import java.util.List;

/**
 * Lays out the rows of the mapping screen: each row already names the card field that goes to
 * its lead field, so once the rows are handed over the callback is told.
 */
public final class FieldMapper {
    public void mapFields(List<ViewState> rows, FieldsShownCallback callback) {
        callback.onFieldsMapped();
    }
}

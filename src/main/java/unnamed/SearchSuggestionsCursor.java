package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor that SearchContentProvider hands to the search framework: the rows of the card query
 * as they are, whose columns already carry the suggestion names (suggest_text_1, suggest_text_2,
 * suggest_intent_data_id, suggest_shortcut_id).
 */
public class SearchSuggestionsCursor extends CursorWrapper {

    public SearchSuggestionsCursor(Cursor cursor) {
        super(cursor);
    }
}

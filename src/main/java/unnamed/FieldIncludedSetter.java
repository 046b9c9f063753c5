package unnamed;

import android.content.SharedPreferences;

/**
 * Includes a lead field in the mapping or leaves it out: left out, no card field goes to it;
 * included again, the card fields that go to it by default and go nowhere now go to it again.
 */
public final class FieldIncludedSetter {
    public final boolean included;

    public FieldIncludedSetter(boolean included) {
        this.included = included;
    }

    public void apply(SharedPreferences preferences, String leadField) {
        if (!included) {
            SalesforceMapping.removeLeadField(preferences, leadField);
            return;
        }
        for (String[] field : SalesforceMapping.CARD_FIELDS) {
            if (field[3].equals(leadField) && SalesforceMapping.leadField(preferences, field[2]) == null) {
                SalesforceMapping.setLeadField(preferences, field[2], leadField);
            }
        }
    }
}

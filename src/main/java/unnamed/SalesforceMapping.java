package unnamed;

import android.content.SharedPreferences;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;

/**
 * Which card field goes to which lead field: kept in the default preferences under
 * "salesforce_mapping_" + the card field, else the lead's standard field; kept empty, the card
 * field goes nowhere.
 */
public final class SalesforceMapping {
    static final String KEY_PREFIX = "salesforce_mapping_";

    /** The card fields: {mime type, data column, card field, default lead field, card field in words}. */
    static final String[][] CARD_FIELDS = {
            { StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "first_name", "FirstName", "First name" },
            { StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME, "last_name", "LastName", "Last name" },
            { Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "company", "Company", "Company" },
            { Organization.CONTENT_ITEM_TYPE, Organization.TITLE, "job_title", "Title", "Job title" },
            { Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "email", "Email", "E-mail" },
            { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "phone", "Phone", "Phone" },
            { Website.CONTENT_ITEM_TYPE, Website.URL, "website", "Website", "Website" },
    };

    private SalesforceMapping() {
    }

    /** The CARD_FIELDS row of the card field, or null. */
    private static String[] cardField(String cardField) {
        for (String[] field : CARD_FIELDS) {
            if (field[2].equals(cardField)) {
                return field;
            }
        }
        return null;
    }

    static String leadField(SharedPreferences preferences, String cardField) {
        String[] field = cardField(cardField);
        if (field == null) {
            return null;
        }
        String leadField = preferences.getString(KEY_PREFIX + cardField, field[3]);
        return leadField.isEmpty() ? null : leadField;
    }

    /** The card field in words, as the mapping screen shows it. */
    static String label(String cardField) {
        String[] field = cardField(cardField);
        return field == null ? cardField : field[4];
    }

    static void setLeadField(SharedPreferences preferences, String cardField, String leadField) {
        preferences.edit().putString(KEY_PREFIX + cardField, leadField).apply();
    }

    /** No card field goes to this lead field any more. */
    static void removeLeadField(SharedPreferences preferences, String leadField) {
        for (String[] field : CARD_FIELDS) {
            if (leadField.equals(leadField(preferences, field[2]))) {
                setLeadField(preferences, field[2], "");
            }
        }
    }

    /** Every card field goes to its standard lead field again. */
    static void reset(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String[] field : CARD_FIELDS) {
            editor.remove(KEY_PREFIX + field[2]);
        }
        editor.apply();
    }
}

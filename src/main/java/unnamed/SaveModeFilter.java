/*
 * Filters a list of save modes against a ContactsSettings flag: with the flag set every mode
 * passes, otherwise only CARDHOLDER, ALWAYS_ASK and CARDHOLDER_AND_CONTACTS survive, keeping input
 * order and duplicates.
 */
package unnamed;

import com.mitavik.mobile.bcr.enums.SaveMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SaveModeFilter {

    public final ContactsSettings featureFlags;

    public SaveModeFilter(ContactsSettings featureFlagsInteractor) {
        this.featureFlags = featureFlagsInteractor;
    }

    public final List<SaveMode> filterSaveModes(List<? extends SaveMode> saveModes) {
        // Read once before the loop, so the whole list is filtered against a single value of the
        // flag.
        boolean isAllSaveModesAllowed = this.featureFlags.isAllSaveModesAllowed();
        List<SaveMode> result = new ArrayList<>();
        Iterator<? extends SaveMode> iterator = saveModes.iterator();
        while (iterator.hasNext()) {
            SaveMode mode = iterator.next();
            // Unless all modes are allowed, only these three modes are kept
            if (isAllSaveModesAllowed || mode == SaveMode.CARDHOLDER || mode == SaveMode.ALWAYS_ASK || mode == SaveMode.CARDHOLDER_AND_CONTACTS) {
                result.add(mode);
            }
        }
        return result;
    }
}

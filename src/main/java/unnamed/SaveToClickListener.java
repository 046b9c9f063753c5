package unnamed;

import android.content.DialogInterface;

import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.ui.widget.SaveToPreference;

/**
 * A tap on a save mode in the preference's list: the change listener may refuse it (the settings
 * screen does until the contacts permissions are held); otherwise the mode is stored. The dialog
 * closes either way.
 */
public final class SaveToClickListener implements DialogInterface.OnClickListener {
    private final SaveToPreference preference;

    public SaveToClickListener(SaveToPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SaveMode option = preference.options.get(which);
        if (SaveToPreference.notifyChangeListener(preference, option)) {
            preference.setSelectedOption(option);
        }
        dialog.dismiss();
    }
}

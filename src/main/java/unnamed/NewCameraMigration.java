package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;

/**
 * Version 1 to 2, the new in-app camera: the focus mode the old camera stored is dropped, so the
 * new camera starts from its own default (auto).
 */
public class NewCameraMigration implements Migration {
    private final Context context;

    public NewCameraMigration(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void migrate() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(context.getString(R.string.key_focus_mode)).commit();
    }
}

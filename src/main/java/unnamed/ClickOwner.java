package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.view.activity.migration.MigrationActivity;

/**
 * The migration screen's rescan dialog: cards may have empty fields that a rescan in the settings
 * can fill. "Open settings" goes there; "Later" (or cancelling) just ends the migration.
 */
public final class ClickOwner extends DialogFragment {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public ClickOwner newInstance() {
            return new ClickOwner();
        }
    }

    /** The migration's presenter, which ends the migration either way. */
    public MigrationPresenter getNavigator() {
        return ((MigrationActivity) getActivity()).presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rescan, null);
        view.findViewById(R.id.openSettingsButton).setOnClickListener(new ClickOpenSettingsListener(this));
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.migration_rescan_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.migration_rescan_dialog_later, (dialog, which) -> getNavigator().onRescanLater())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getNavigator().onRescanLater();
    }
}

package unnamed;

import android.app.Fragment;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.vcard.VCardImportActivity;
import com.mitavik.mobile.bcr.vcard.VCardProgressListener;

/**
 * The vCard import screen's progress callback: called on the service's thread for each saved
 * card, it counts it on the screen and shows the count in the progress dialog on the main thread.
 */
public class ImportCallback implements VCardProgressListener {

    public final VCardImportActivity activity;

    public ImportCallback(VCardImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(int current, int max) {
    }

    @Override
    public void onContactSaved(String contactId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = VCardImportActivity.setImportedCount(activity,
                        VCardImportActivity.getImportedCount(activity) + 1);
                Fragment dialog = activity.getFragmentManager().findFragmentByTag("DIALOG_IMPORT");
                if (dialog instanceof ProgressDialogFragment) {
                    ((ProgressDialogFragment) dialog).setMessage(
                            activity.getString(R.string.dialog_imported_contacts, count));
                }
            }
        });
    }
}

package unnamed;

import android.app.Fragment;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.vcard.VCardExportActivity;
import com.mitavik.mobile.bcr.vcard.VCardProgressListener;

/**
 * The vCard export screen's progress callback: called on the service's thread, it keeps the counts
 * on the screen and shows them in the progress dialog on the main thread.
 */
public class ExportCallback implements VCardProgressListener {

    public final VCardExportActivity activity;

    public ExportCallback(VCardExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final int current, final int max) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VCardExportActivity.setExportedCount(activity, current);
                VCardExportActivity.setContactsCount(activity, max);
                Fragment dialog = activity.getFragmentManager().findFragmentByTag("DIALOG_EXPORT");
                if (dialog instanceof ProgressDialogFragment) {
                    ((ProgressDialogFragment) dialog).setMessage(
                            activity.getString(R.string.dialog_exported_contacts, current, max));
                }
            }
        });
    }

    @Override
    public void onContactSaved(String contactId) {
    }
}

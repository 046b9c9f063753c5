/*
 * Reacts to deep link failures by showing a short toast with a message chosen per error type and
 * then closing the current activity.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;

import org.json.JSONObject;

public class DeeplinkErrorHandler extends ErrorHandlerBase {
    public DeeplinkErrorHandler(Activity activity) {
        super(activity);
    }

    public final void showErrorToast(int messageResId) {
        // Duration 0 is Toast.LENGTH_SHORT; finishing right after show ends the screen for every
        // error path.
        Toast.makeText(this.getActivity(), messageResId, 0).show();
        this.getActivity().finish();
    }

    @Override
    public void onNoInternet() {
        this.showErrorToast(R.string.deeplink_no_internet_connection);
    }

    @Override
    public void onOpenError() {
        this.showErrorToast(R.string.deeplink_open_error_toast_text);
    }

    @Override
    public void onWrongLink(JSONObject link) {
        // isValidLink returns false for every link, so this branch always shows the wrong-link
        // toast and finishes.
        if (!DeeplinkErrorHandler.isValidLink(link)) {
            this.showErrorToast(R.string.deeplink_wrong_link_toast_text);
        }
    }

    public static boolean isValidLink(JSONObject link) {
        return false;
    }
}

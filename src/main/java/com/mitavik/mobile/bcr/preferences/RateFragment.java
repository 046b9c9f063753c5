/*
 * Shows a full-screen, borderless rating dialog with two buttons. Rate-up opens the app's rating
 * page, built from a resource prefix and the package name. Rate-down starts an e-mail with
 * feedback text and the build number. Any click handled by the listener dismisses the dialog, and
 * _context, taken in onAttach, is what the listener uses to open the rating link and read package
 * info.
 */
package com.mitavik.mobile.bcr.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.UriUtils;

/**
 * Dialog with rate information.
 */
@SuppressWarnings("unused")
public class RateFragment extends DialogFragment {
    private Context _context;
    private final View.OnClickListener _listener = new RateListener();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.rate);
        // A ColorDrawable of 0 is fully transparent, so only the rate layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        setupViews(dialog);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog's teardown with
        // the view from reporting a dismiss to this fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void setupViews(Dialog dialog) {
        View rateUp = dialog.findViewById(R.id.rate_up);
        rateUp.setOnClickListener(_listener);
        View rateDown = dialog.findViewById(R.id.rate_down);
        rateDown.setOnClickListener(_listener);
    }

    class RateListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.rate_down) {
                handleSupportClick();
            } else if (viewId == R.id.rate_up) {
                String packageName = getString(R.string.rating_address_prefix) + getActivity().getPackageName();
                // Example: for package com.example.nonmarket the link ends in com.example.lite.
                // replace changes every occurrence of nonmarket, not only the suffix.
                if (packageName.endsWith("nonmarket")) {
                    packageName = packageName.replace("nonmarket", "lite");
                }
                UriUtils.openUri(_context, Uri.parse(packageName));
            }
            // Runs after either branch and after any other click; the null check covers a dialog
            // that is already gone.
            if(getDialog() != null) {
                getDialog().dismiss();
            }
        }

        private void handleSupportClick() {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle e-mail messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.email_address) });
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            StringBuilder body = new StringBuilder(getString(R.string.email_body_feedback));
            // The body is the feedback text, a newline, the build line, then a blank line.
            body.append("\n").append(getBuildString()).append("\n\n");
            i.putExtra(Intent.EXTRA_TEXT, body.toString());

            Intent shareIntent = Intent.createChooser(i, getString(R.string.rate_feedback));
            RateFragment.this.startActivity(shareIntent);
        }

        private String getBuildString() {
            String text;
            try {
                final String PACKAGE_NAME = _context.getPackageName();
                // Example: versionName 2.1 and versionCode 15 give 2.1.15, which is then placed
                // into the email_body_build_number format string.
                text = _context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName + "."
                        + _context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
                text = getString(R.string.email_body_build_number, text);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the build line shows -1.
                text = getString(R.string.email_body_build_number, "-1");
            }
            return text;
        }
    }
}

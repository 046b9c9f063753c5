/*
 * Shows an AlertDialog inside a support DialogFragment and turns positive and negative button
 * clicks into activity-style results. onCreateDialog builds an optional content view, lets the
 * subclass configure the builder, and registers this object as the show listener so that
 * onDialogShown runs once the dialog is visible. A click goes from onClick to onPositiveClick or
 * onNegativeClick. These let a subclass fill a result Intent, then sendResult picks the receiver.
 * The request code survives recreation in a nested bundle that onSaveInstanceState writes and
 * onCreate reads. Builder and Simple make plain message alerts.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Dialog fragment that builds an {@link AlertDialog} and delivers button clicks as results
 * to the target fragment, the parent fragment or the hosting activity.
 */
public abstract class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    /**
     * Holds the last menu passed to onPrepareOptionsMenu. It stays null until that callback runs.
     */
    public Menu menu;
    /**
     * Sent with results to a parent fragment or activity. The value 0 means no request code, but a
     * nonzero target request code on its own still lets a result be sent.
     */
    public int requestCode;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void onNegativeClick() {
        // If both codes are 0, no Intent is built and the click produces no result.
        if (getRequestCode() != 0 || getTargetRequestCode() != 0) {
            Intent resultIntent = new Intent();
            prepareNegativeResult(resultIntent);

            sendResult(Activity.RESULT_CANCELED, resultIntent);
        }
    }

    public void prepareNegativeResult(Intent resultIntent) {
    }

    public void onPositiveClick() {
        // Uses the same gate as the negative path, so a dialog with no request code at all drops
        // the positive result too.
        if (getRequestCode() != 0 || getTargetRequestCode() != 0) {
            Intent resultIntent = new Intent();
            preparePositiveResult(resultIntent);

            sendResult(Activity.RESULT_OK, resultIntent);
        }
    }

    public void preparePositiveResult(Intent resultIntent) {
    }

    public void sendResult(int resultCode, Intent resultIntent) {
        Fragment targetFragment = getTargetFragment();
        Fragment parentFragment = getParentFragment();
        FragmentActivity parentActivity = getActivity();
        // The order of these checks picks the receiver. A target fragment gets the target request
        // code. A parent fragment, or an activity implementing ActivityResultListener, gets this
        // fragment's own request code. If none of these applies, the result is dropped.
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, resultIntent);
        } else if (parentFragment != null) {
            parentFragment.onActivityResult(getRequestCode(), resultCode, resultIntent);
        } else if (parentActivity != null && ActivityResultListener.class.isInstance(parentActivity)) {
            ((ActivityResultListener) parentActivity).onActivityResult(getRequestCode(), resultCode, resultIntent);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        // Only the negative and positive buttons are handled, so any other button does nothing
        // here.
        switch (button) {
            case DialogInterface.BUTTON_NEGATIVE:
                onNegativeClick();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                onPositiveClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fragmentState = null;

        if (savedInstanceState != null) {
            // The request code is kept under its own nested bundle, separate from the keys the
            // superclass writes into the same saved state.
            fragmentState = savedInstanceState.getBundle("alert_dialog_state");
        }

        if (fragmentState != null) {
            // A missing key falls back to 0, which means no request code.
            setRequestCode(fragmentState.getInt("request_code", 0));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(context);
        // The container is null because the view goes into the dialog rather than a fragment
        // layout. When the view is null, no custom view is set and configureDialog alone fills the
        // dialog.
        View view = onCreateDialogView(inflater, null, savedInstanceState);
        if (view != null) {
            onViewCreated(view, savedInstanceState);
            builder.setView(view);
        }

        // This runs after the custom view is set, so a subclass can still add to or override what
        // the builder holds.
        configureDialog(builder, savedInstanceState);

        Dialog result = builder.create();
        // The listener is set on the created dialog before it is shown, which is what lets
        // onDialogShown fire.
        result.setOnShowListener(this);

        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment shows as a dialog, its view lives inside the AlertDialog, so the
        // fragment returns none. Otherwise the same dialog view is embedded as an ordinary
        // fragment view.
        return getShowsDialog() ? null : onCreateDialogView(inflater, container, savedInstanceState);
    }

    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public abstract void configureDialog(AlertDialog.Builder builder, Bundle savedInstanceState);

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle fragmentState = new Bundle();
        // This pairs with the read in onCreate. Without it, a recreated fragment would have
        // request code 0 and stop sending results to a parent.
        fragmentState.putInt("request_code", getRequestCode());

        outState.putBundle("alert_dialog_state", fragmentState);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The cast holds because onCreateDialog returns the dialog made by the AlertDialog
        // builder.
        onDialogShown((AlertDialog) dialogInterface);
    }

    public abstract void onDialogShown(AlertDialog dialog);

    /**
     * Builds a plain alert: a title (unless hidden), a message, up to two buttons and the request
     * code its result goes back with. Not cancelable unless asked. Arguments put here come back
     * in the result intent under their keys.
     */
    public static final class Builder {
        private final Bundle arguments = new Bundle();
        /**
         * Serializable values that are copied into the result intent of either button.
         */
        private final Bundle extras = new Bundle();
        private int requestCode;
        /**
         * Starts false, so the built dialog is not cancelable unless setCancelable(true) is
         * called.
         */
        private boolean cancelable;

        public Builder() {
            // The title shows by default once one is set. setTitleVisible(false) hides it.
            arguments.putBoolean("title_visible", true);
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setTitle(int title) {
            arguments.putInt("title", title);
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            arguments.putBoolean("title_visible", visible);
            return this;
        }

        public Builder setMessage(int message) {
            arguments.putInt("message", message);
            return this;
        }

        public Builder setPositiveButton(int text) {
            arguments.putInt("positive", text);
            return this;
        }

        public Builder setNegativeButton(int text) {
            arguments.putInt("negative", text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder putArgument(String key, Serializable value) {
            extras.putSerializable(key, value);
            return this;
        }

        public DialogFragment build() {
            Simple fragment = new Simple();
            // The extras are nested into the arguments only at build time, so putArgument calls
            // made before build are included.
            arguments.putBundle("extras", extras);
            fragment.setArguments(arguments);
            // The request code goes on the fragment field, not into the arguments.
            // onSaveInstanceState keeps it across recreation.
            fragment.setRequestCode(requestCode);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }

    /** The alert the Builder makes. */
    public static final class Simple extends AlertDialogFragment {
        @Override
        public void configureDialog(AlertDialog.Builder builder, Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // A resource id of 0 counts as unset, because getInt returns 0 for a missing key. A
            // title, message or button given as 0 is therefore skipped.
            if (arguments.getBoolean("title_visible") && arguments.getInt("title") != 0) {
                builder.setTitle(arguments.getInt("title"));
            }
            if (arguments.getInt("message") != 0) {
                builder.setMessage(arguments.getInt("message"));
            }
            if (arguments.getInt("positive") != 0) {
                // Passing this as the listener sends the button press to onClick and on to the
                // result path.
                builder.setPositiveButton(arguments.getInt("positive"), this);
            }
            if (arguments.getInt("negative") != 0) {
                builder.setNegativeButton(arguments.getInt("negative"), this);
            }
        }

        @Override
        public void preparePositiveResult(Intent resultIntent) {
            // Both buttons put the same extras into the intent. Only the result code, RESULT_OK or
            // RESULT_CANCELED, tells them apart.
            resultIntent.putExtras(getArguments().getBundle("extras"));
        }

        @Override
        public void prepareNegativeResult(Intent resultIntent) {
            resultIntent.putExtras(getArguments().getBundle("extras"));
        }

        @Override
        public void onDialogShown(AlertDialog dialog) {
        }
    }
}


/*
 * Confirmation dialog whose text comes from the arguments Bundle and whose outcomes go to
 * listeners set from code rather than to the host activity. newInstance resolves resource ids to
 * strings up front and stores them with the cancellable flag. onCreateDialog reads them back by
 * the same keys, builds a Holo light AlertDialog and wires both buttons to the buttons listener.
 * Cancellation goes separately to the cancel listener through onCancel. The listeners are plain
 * fields, not arguments, so they must be set again when the system recreates the fragment.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.mitavik.mobile.bcr.R;

/**
 * Confirmation dialog that reports to a listener set from code which button
 * (positive/negative) was pressed, and reports cancellation separately.
 */
public class ConfirmDialogCustomListenerFragment extends InfoDialogFragment {


  /**
   * Receives positive and negative clicks; while null, the buttons only close the dialog.
   */
  private CustomDialogListener mButtonsListener;
  /**
   * Receives only cancellation, never button clicks.
   */
  private CustomDismissListener mCancelListener;

  private boolean mIsAnyButtonsPressed = false;

  public static ConfirmDialogCustomListenerFragment newInstance(final Context context, final int titleResourceId,
                                                                final String message,
                                                                final int positiveButtonTextResourceId,
                                                                final int negativeButtonTextResourceId,
                                                                final boolean cancellable) {
    ConfirmDialogCustomListenerFragment fragment = new ConfirmDialogCustomListenerFragment();
    final Bundle arguments = new Bundle();
    // A title id of 0 or less stores no title, and the dialog then shows no title.
    if (titleResourceId > 0) {
      arguments.putString("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", context.getString(titleResourceId));
    }
    // A null message is left out of the Bundle and is read back as null.
    if (message != null) {
      arguments.putString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE", message);
    }
    arguments.putString("com.mitavik.mobile.lingvolive.KEY_DIALOG_POSITIVE_BUTTON_TEXT",
            context.getString(positiveButtonTextResourceId));

    arguments.putString("com.mitavik.mobile.lingvolive.KEY_DIALOG_NEGATIVE_BUTTON_TEXT",
            context.getString(negativeButtonTextResourceId));

    arguments.putBoolean("com.mitavik.mobile.lingvolive.KEY_DIALOG_CANCELLABLE", cancellable);

    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    String title = getArguments().getString("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE");
    String message = getArguments().getString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE");
    final boolean isCancellable = getArguments().getBoolean("com.mitavik.mobile.lingvolive.KEY_DIALOG_CANCELLABLE");

    final String positiveButtonText = getArguments()
            .getString("com.mitavik.mobile.lingvolive.KEY_DIALOG_POSITIVE_BUTTON_TEXT");

    final String negativeButtonText = getArguments()
            .getString("com.mitavik.mobile.lingvolive.KEY_DIALOG_NEGATIVE_BUTTON_TEXT");

    // Wrapping the activity in a Holo light theme styles the dialog independently of the
    // activity's own theme.
    Context context = new ContextThemeWrapper(getActivity(),
            android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setMessage(message)
            .setIcon(R.drawable.ic_align)
          .setPositiveButton(positiveButtonText,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                      if (mButtonsListener != null) {
                        mButtonsListener.onPositiveButtonClick();
                      }
                    }
                  })
          .setNegativeButton(negativeButtonText,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                      if (mButtonsListener != null) {
                        mButtonsListener.onNegativeButtonClick();
                      }
                    }
                  });
    // A missing or empty title leaves the builder's title unset.
    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }
    final Dialog dialog = builder.create();
    // The flag controls only touches outside the dialog; cancelling with the back key is not
    // changed here.
    dialog.setCanceledOnTouchOutside(isCancellable);
    return dialog;
  }

  /**
   * Set listener for Cancel event.
   * @param listener Custom class that should implement
   *                 {@link ConfirmDialogCustomListenerFragment.CustomDismissListener} interface.
   */
  public void setOnCancelListener(final CustomDismissListener listener) {
    mCancelListener = listener;
  }

  /**
   * Set listener for click to any buttons.
   * @param listener Custom class that should implement
   *                 {@link ConfirmDialogCustomListenerFragment.CustomDialogListener} interface.
   */
  public void setButtonsListener(final CustomDialogListener listener) {
    mButtonsListener = listener;
  }


  /**
   * Runs for back-key or outside-touch cancellation, not for the two buttons, so the cancel
   * listener sees only true cancellation.
   */
  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    if (mCancelListener != null) {
      mCancelListener.onCancel();
    }
  }


  public interface CustomDialogListener {

    /**
     * Callback to notify that positive button was pressed
     */
    void onPositiveButtonClick();

    /**
     * Callback to notify that negative button was pressed
     */
    void onNegativeButtonClick();
  }

  public interface CustomDismissListener {
    void onCancel();
  }
}

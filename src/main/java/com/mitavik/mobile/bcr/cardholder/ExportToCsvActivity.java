/*
 * Runs one CSV export of the cardholder and hands the file to a mail app. onCreate shows a
 * progress dialog, onStart binds ExportCsvService and asks for the export type, and the chosen
 * type starts the export with a one-shot PendingIntent whose result comes back through
 * onActivityResult. A successful result yields a file path, then one-time alert dialogs may be
 * shown; pendingDialogCount counts them down, and only when it reaches zero is the file sent
 * through an ACTION_SEND chooser. Failures end in a toast or an info dialog, and cancelling most
 * dialogs finishes the activity.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.sevices.ExportCsvService;
import com.mitavik.mobile.bcr.share.SharingFileProvider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelDialogListener;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import android.preference.PreferenceManager;
import unnamed.ExportServiceConnection;

public class ExportToCsvActivity extends BCRCheckInitializedActivity
    implements SelectDialogFragment.SelectDialogFragmentListener, OnCancelDialogListener, OnCancelProgressDialogListener {
  public static final String logTag = "ExportToCsvActivity";
  /**
   * Ties the PendingIntent made in onDialogItemSelected to the matching branch of
   * onActivityResult; results with any other request code go to the superclass.
   */
  private final static int QUEUED_EXPORT_JOB_REQUEST_CODE = 100;

  public final ServiceConnection serviceConnection = new ExportServiceConnection(this);
  /**
   * Null until set through setServiceBinder; onStop releases it after unbinding.
   */
  public ExportCsvService.ExportBinder serviceBinder;
  /**
   * Path of the exported file, read from the result bundle; exportCsv and proceedAfterDialog need
   * it to be non-null.
   */
  public String csvPath;
  /**
   * Number of alert dialogs still open. It is set in showAlertsThenExport and decremented by
   * proceedAfterDialog, and the file is sent when it drops to zero.
   */
  public int pendingDialogCount;
  /**
   * The index the user picks in the type dialog is looked up in this array, so its order must
   * match the list the dialog shows.
   */
  public ExportOption[] exportOptions;
  /**
   * Decides whether the UTF-8 alert is shown and which mail body is sent.
   */
  public ExportCsvService.ExportType selectedExportType;

  public static String getLogTag() {
    return logTag;
  }

  public static ExportCsvService.ExportBinder getServiceBinder(ExportToCsvActivity activity) {
    return activity.serviceBinder;
  }

  /**
   * Stores the binder on the given activity and returns that same binder.
   */
  public static ExportCsvService.ExportBinder setServiceBinder(ExportToCsvActivity activity,
      ExportCsvService.ExportBinder binder) {
    activity.serviceBinder = binder;
    return binder;
  }

  public static void launch(Context context) {
    Intent intent = new Intent(context, ExportToCsvActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    Intent bindIntent = new Intent(this, ExportCsvService.class);
    // BIND_AUTO_CREATE creates the service if it is not running.
    boolean bindSuccess = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    // If binding fails, the type dialog is never shown and the progress dialog from onCreate stays
    // up.
    if (!bindSuccess) {
      Logger.warn(logTag, "Failed to bind to ExportCsvService");
      return;
    }

    // Built only once per instance, so a later onStart reuses the same array that the select
    // dialog indexes into.
    if (exportOptions == null) {
      exportOptions = new ExportOption[] {
        new ExportOption(this, R.string.dialog_choose_export_type_google_contacts,
            ExportCsvService.ExportType.GOOGLE_CONTACTS),
        new ExportOption(this, R.string.dialog_choose_export_type_outlook,
            ExportCsvService.ExportType.OUTLOOK)
      };
    }

    // This tag must match the one checked in onDialogItemSelected and onSingleChoiceDialogCancel,
    // which throw IllegalStateException for any other tag.
    SelectDialogFragment.newInstance(this, R.string.dialog_choose_export_type, exportOptions).show(
        getFragmentManager(), "DIALOG_EXPORT_TYPE");
  }

  @Override
  public void onStop() {
    try {
      // A null binder means the connection has not reported in yet; it is unbound all the same.
      // Unbinding a connection that was never bound throws IllegalArgumentException, which is
      // swallowed below.
      if (serviceBinder != null) {
        unbindService(serviceConnection);
        serviceBinder.release();
      } else {
        Logger.warn(logTag, "ExportCsvServiceBinder is null");
        unbindService(serviceConnection);
      }
    } catch (IllegalArgumentException e) {
      // no op. It means that the service wasn't bound at the time.
    }

    super.onStop();
  }

  @Override
  public void onDialogItemSelected(DialogFragment dialog, int which, Object userData) {
    String tag = dialog.getTag();
    if (tag.equals("DIALOG_EXPORT_TYPE")) {
      // The index follows the order built in onStart: 0 is Google Contacts and 1 is Outlook.
      selectedExportType = exportOptions[which].getExportType();
    } else {
      throw new IllegalStateException("Unknown tag: " + tag);
    }

    // FLAG_ONE_SHOT lets this PendingIntent be sent only once; its result code and extras arrive
    // in onActivityResult under QUEUED_EXPORT_JOB_REQUEST_CODE.
    PendingIntent pendingResult = createPendingResult(
        QUEUED_EXPORT_JOB_REQUEST_CODE,
        new Intent(),
        PendingIntent.FLAG_ONE_SHOT);

    ExportCsvService.startExport(
        getApplicationContext(),
        pendingResult,
        selectedExportType);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case QUEUED_EXPORT_JOB_REQUEST_CODE:
        Logger.debug(logTag, "service finished: " + resultCode);

        // RESULT_OK carries the file path and a large-cardholder flag; any other code is treated
        // as a failure, with the throwable under the EXCEPTION extra.
        if (resultCode == Activity.RESULT_OK) {
          // A null intent gives a null bundle, and restoreExportState then keeps the earlier
          // csvPath.
          Bundle bundle = (data != null) ? data.getExtras() : null;
          restoreExportState(bundle);
        } else {
          Throwable e = (Throwable) data.getSerializableExtra("com.mitavik.mobile.bcr.EXCEPTION");
          handleExportError(e);
        }

        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * A null throwable does nothing. An IOException while the card has zero free bytes only shows
   * the card-full toast and leaves the activity open. Every other error is logged, reported with
   * the empty-cardholder toast, and finishes the activity; for example, an IOException with 1 free
   * byte takes that second branch.
   */
  public final void handleExportError(Throwable e) {
    if (e != null) {
      if (e instanceof IOException && FileUtils.getSdcardFreeBytesCount() == 0L) {
        Toast.makeText(this, R.string.toast_sdcard_is_full, Toast.LENGTH_SHORT).show();
      } else {
        Logger.errorException(logTag, "", e);
        showEmptyCardholderToast();
        finish();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // finish() only schedules the close, so the rest of onCreate still runs on this path.
    if (!isInitialized()) {
      finish();
    }
    // Restores the type chosen before recreation, so a result that arrives afterwards still picks
    // the right alert and mail body.
    if (savedInstanceState != null) {
      selectedExportType = (ExportCsvService.ExportType) savedInstanceState.getSerializable("selectedExportType");
    }
    // The progress dialog is shown only on first creation; after recreation the fragment manager
    // restores the one already showing.
    if (savedInstanceState == null) {
      DialogFragment dialog = ProgressDialogFragment.newInstance(this, R.string.dialog_export_wait);
      dialog.show(getFragmentManager(), "DIALOG_PROGRESS");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("selectedExportType", selectedExportType);
  }

  /**
   * With a non-null bundle, a missing path sets csvPath to null; with a null bundle, csvPath keeps
   * its earlier value and the large-cardholder flag stays false.
   */
  public final void restoreExportState(Bundle bundle) {
    boolean exportErrorPossibleForBigCardholders = false;

    if (bundle != null) {
      csvPath = bundle.getString("com.mitavik.mobile.bcr.PATH_TO_CSV");
      exportErrorPossibleForBigCardholders = bundle.getBoolean(
          "com.mitavik.mobile.bcr.EXTRA_RESULT_CARDS_SHOW_MAX_CARDS_IN_CSV_ALERT", false);
    }

    // No path means nothing was exported. The DIALOG_INFO tag falls to the default case in
    // onCancelDialog, which finishes the activity.
    if (csvPath == null) {
      DialogFragmentUtils.show(this,
          InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.export_csv_fail_empty_cardholder),
          "DIALOG_INFO", true);
    } else {
      showAlertsThenExport(exportErrorPossibleForBigCardholders);
    }
  }

  /**
   * Resets pendingDialogCount, then counts and shows each one-time alert that applies. Each
   * preference flag is cleared before its alert is shown, so that alert appears only the first
   * time. Example: the first Outlook export of a large cardholder gives a count of 2, and the file
   * is sent after both alerts are dismissed; repeating the same export shows no alert and sends at
   * once.
   */
  public final void showAlertsThenExport(boolean exportErrorPossibleForBigCardholders) {
    pendingDialogCount = 0;

    String isFirstUtf8AlertKey = getString(R.string.key_is_first_alert_about_utf8_in_csv);
    // The preference defaults to true, so a missing key counts as the first time.
    if (selectedExportType != null && selectedExportType.equals(ExportCsvService.ExportType.OUTLOOK)
        && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(isFirstUtf8AlertKey, true)) {
      pendingDialogCount++;
      PreferenceUtils.setValue(this, isFirstUtf8AlertKey, false);

      DialogFragmentUtils.show(this,
          InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.csv_utf8_alert_body),
        "DIALOG_UTF8_ENCODING", true);
    }

    String isFirstMaxCardsAlertKey = getString(R.string.key_is_first_alert_about_max_cards_number_in_csv);
    if (exportErrorPossibleForBigCardholders && PreferenceManager.getDefaultSharedPreferences(
        this).getBoolean(isFirstMaxCardsAlertKey, true)) {
      pendingDialogCount++;
      PreferenceUtils.setValue(this, isFirstMaxCardsAlertKey, false);

      DialogFragmentUtils.show(this,
          InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.csv_more_than_3000_alert_body),
        "DIALOG_ALERT_MORE_THAN_MAX_LINE_NUMBER", true);
    }

    // When no alert is shown, nothing would call proceedAfterDialog, so the file is sent right
    // away.
    if (pendingDialogCount == 0) {
      exportCsv(csvPath);
    }
  }

  public final void showEmptyCardholderToast() {
    Toast.makeText(this, R.string.export_csv_fail_empty_cardholder,
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Only the two alert tags continue the export; any other tag, DIALOG_INFO included, finishes the
   * activity.
   */
  @Override
  public void onCancelDialog(DialogFragment dialog) {
    String tag = dialog.getTag();

    switch (tag) {
      case "DIALOG_ALERT_MORE_THAN_MAX_LINE_NUMBER":
      case "DIALOG_UTF8_ENCODING":
        proceedAfterDialog();
        break;
      default:
        finish();
    }
  }

  @Override
  public void onCancelProgressDialog(DialogFragment dialog) {
    finish();
  }

  @Override
  public void onSingleChoiceDialogCancel(DialogFragment dialog) {
    String tag = dialog.getTag();
    if (tag.equals("DIALOG_EXPORT_TYPE")) {
      finish();
    } else {
      throw new IllegalStateException("Unknown tag: " + tag);
    }
  }

  /**
   * Called once for each alert dismissed, and the file is sent after the last one; with two alerts
   * the count goes 2, 1, 0, and only the second call exports.
   */
  public final void proceedAfterDialog() {
    pendingDialogCount--;

    if (pendingDialogCount == 0) {
      if (csvPath != null) {
        exportCsv(csvPath);
      } else {
        Logger.error(logTag, "path to csv is null is null");
        finish();
      }
    }
  }

  /**
   * On success the activity closes at once. When no app takes the mail, an info dialog is shown,
   * and dismissing it finishes the activity through onCancelDialog.
   */
  public final void exportCsv(String csvPath) {
    boolean sentSuccessfully = sendCsvByEmail(csvPath);

    if (sentSuccessfully) {
      finish();
    } else {
      DialogFragmentUtils.show(this,
          InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.export_csv_fail_email_settings),
          "DIALOG_INFO", true);
    }
  }

  /**
   * Builds a send intent with a subject, a body and the file as an EXTRA_STREAM share Uri from
   * SharingFileProvider, then opens a chooser. Returns false only when ActivityNotFoundException
   * is thrown.
   */
  public final boolean sendCsvByEmail(String csvPath) {
    try {
      File fileWithAttachedEmail = new File(csvPath);
      Uri uriForFile = SharingFileProvider.getShareUri(fileWithAttachedEmail);

      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      // The message/rfc822 type limits the chooser to apps that handle mail.
      emailIntent.setType("message/rfc822");

      String caption = getString(R.string.export_csv_email_caption);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, caption);

      // selectedExportType is set in onExportTypeSelected before the export starts and is kept
      // across recreation through the saved instance state. Outlook users
      // get HTML help text; other types get a single-space body.
      if (selectedExportType.equals(ExportCsvService.ExportType.OUTLOOK)) {
        emailIntent.putExtra(Intent.EXTRA_TEXT,
            Html.fromHtml(getString(R.string.csv_outlook_help_message)));
      } else {
        emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
      }

      emailIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
      emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      startActivity(Intent.createChooser(
          emailIntent,
          getString(R.string.mail_support_chooser_title)));

      return true;
    } catch (ActivityNotFoundException e) {
      Logger.warnException(logTag, "email is not send", e);

      return false;
    }
  }

  /**
   * Item for the select dialog that pairs a label, resolved once from a string resource, with its
   * export type; getLabel ignores its context and returns the stored label.
   */
  private static class ExportOption implements LabeledItem, Serializable {

    public String label;
    public ExportCsvService.ExportType exportType;

    public ExportOption(Context context, int labelId, ExportCsvService.ExportType exportType) {
      this.label = context.getString(labelId);
      this.exportType = exportType;
    }

    @Override
    public String getLabel(Context context) {
      return label;
    }

    public ExportCsvService.ExportType getExportType() {
      return exportType;
    }
  }
}

/*
 * Keeps the user on a waiting screen until external storage is available. The screen's title comes
 * from whoever launches it, and storage is checked on each resume and on each
 * media-scanner-finished broadcast. Back and Up lead to the storage settings instead of leaving
 * the screen.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.FileUtils;

import com.mitavik.mobile.bcr.log.Logger;
import unnamed.NavigationHelper;
import unnamed.ReceiverActivity;

/**
 * Shown while storage is not ready. It closes itself as soon as FileUtils reports the sd card
 * ready, either on resume or after the media scanner finishes.
 */
public class WaitingSdcardActivity extends ReceiverActivity {
  private static final String logTag = "WaitingSdcardActivity";

  /**
   * The title travels as an intent extra and is read back by setupActionBar.
   */
  public static void launchWithTitle(Context context, String title) {
    Intent intent = new Intent(context, WaitingSdcardActivity.class);
    intent.putExtra("com.mitavik.mobile.bcr.TITLE", title);

    context.startActivity(intent);
  }

  @Override
  public void onIntentReceived(Intent intent) {
    // Only the media-scanner-finished action triggers a check; other received intents are ignored.
    if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
      finishIfSdcardReady();
    }
  }

  public final void finishIfSdcardReady() {
    if (FileUtils.isExternalStorageAvailable()) {
      finish();
    }
  }

  @Override
  public void onResume() {
    Logger.debug(logTag, "onResume");
    super.onResume();

    finishIfSdcardReady();
  }

  public final void setupActionBar(Bundle savedInstanceState) {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    // A saved title wins over the intent extra, because onSaveInstanceState stores the title
    // actually shown.
    String title = (savedInstanceState != null)
        ? savedInstanceState.getString("com.mitavik.mobile.bcr.TITLE")
        : getIntent().getStringExtra("com.mitavik.mobile.bcr.TITLE");
    actionBar.setTitle(title);
  }

  public final void openStorageSettings() {
    NavigationHelper.openStorageSettings(this);
  }

  /**
   * super is not called, so Back never closes this screen directly; while storage is unavailable
   * it opens storage settings, and otherwise it does nothing.
   */
  @Override
  public void onBackPressed() {
    if (!FileUtils.isExternalStorageAvailable()) {
      openStorageSettings();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.debug(logTag, "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.waiting_sd_card_view);

    setupActionBar(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Logger.debug(logTag, "onOptionsItemSelected");
    int itemId = item.getItemId();

    // Up opens storage settings whatever the storage state.
    if (itemId == android.R.id.home) {
      openStorageSettings();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Logger.info(logTag, "onSaveInstanceState()");
    super.onSaveInstanceState(outState);

    CharSequence title = getActionBar().getTitle();
    outState.putString("com.mitavik.mobile.bcr.TITLE", (title != null) ? title.toString() : null);
  }
}

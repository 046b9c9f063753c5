/*
 * Activity base that notices when the app returns from the background. Each pause starts a
 * transition timer on the shared ForegroundBackgroundDetector singleton. Each resume asks the
 * detector whether the app was in the background, stops the timer, and if so calls
 * onAppMovedToForeground, which subclasses override.
 */
package com.mitavik.mobile.bcr.ui;

import android.app.Activity;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.ForegroundBackgroundDetector;

public abstract class ForegroundDetectionActivity extends Activity {
  private final static String TAG = ForegroundDetectionActivity.class.getSimpleName();

  @Override
  protected void onResume() {
    super.onResume();
    if (stopTimer()) {
      onAppMovedToForeground();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    startTimer();
  }

  private boolean stopTimer() {
    boolean wasInBackground = ForegroundBackgroundDetector.getInstance().wasInBackground();

    Logger.d(TAG, "wasInBackground = " + wasInBackground);
    ForegroundBackgroundDetector.getInstance().stopActivityTransitionTimer();

    return wasInBackground;
  }

  private void startTimer() {
    ForegroundBackgroundDetector.getInstance().startActivityTransitionTimer();
  }

  /**
   * Empty by default; runs after super.onResume() has completed.
   */
  protected void onAppMovedToForeground() {

  }
}

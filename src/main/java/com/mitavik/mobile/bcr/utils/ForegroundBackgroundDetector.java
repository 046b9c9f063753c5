/*
 * Flags that the app has gone to the background: a timer is armed when an activity transition
 * starts, and if no matching stop call cancels it within 2000 ms, the flag is set. Start and stop
 * calls must be paired, and stop also clears the flag.
 */
package com.mitavik.mobile.bcr.utils;

import java.util.Timer;
import java.util.TimerTask;

public class ForegroundBackgroundDetector {

	/**
	 * Created by the first getInstance call.
	 */
	private static ForegroundBackgroundDetector sInstance = null;
	/**
	 * Volatile because the Timer's own thread writes it while other threads read it.
	 */
	private volatile boolean mWasInBackground;
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;

	public static ForegroundBackgroundDetector getInstance() {
		if (sInstance == null) {
			sInstance = new ForegroundBackgroundDetector();
		}
		return sInstance;
	}

	public boolean wasInBackground() {
		return mWasInBackground;
	}

	/**
	 * Any earlier Timer is cancelled first, so at most one pending task can set the flag.
	 */
	public void startActivityTransitionTimer() {
		if (this.mActivityTransitionTimer != null) {
			this.mActivityTransitionTimer.cancel();
		}
		mActivityTransitionTimer = new Timer();
		mActivityTransitionTimerTask = new TimerTask() {
			public void run() {
				mWasInBackground = true;
			}
		};

		this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, 2000L);
	}

	public void stopActivityTransitionTimer() {
		if (this.mActivityTransitionTimerTask != null) {
			this.mActivityTransitionTimerTask.cancel();
		}

		if (this.mActivityTransitionTimer != null) {
			this.mActivityTransitionTimer.cancel();
		}

		// Cleared even if the task already fired, so the next stop call makes wasInBackground
		// false again.
		this.mWasInBackground = false;
	}
}

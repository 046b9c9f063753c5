/*
 * Persistent day gate that stores a start date with the time of day removed. It is ready once
 * DateUtils.getDiffDays reports at least the configured number of days since that date.
 * Construction stamps today only when no date is stored, so an existing start date is kept across
 * new instances.
 */
package com.mitavik.mobile.bcr.rate.policy.inner;

import android.content.Context;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.policy.BaseRatePolicy;
import com.mitavik.mobile.bcr.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class TimePolicy extends BaseRatePolicy {

	private static final String KEY_TIME = "KEY_TIME";

	private final int mTimeConst;

	public TimePolicy(Context context, String prefixName, int timeConst) {
		super(context, prefixName);
		this.mTimeConst = timeConst;
		init();
	}

	@Override
	public boolean isCorrect() {
		long initTime = mStorage.get(KEY_TIME, 0L);
		// A stored 0 means the wait has not started, so the policy is never ready then. With 14
		// days and a date stamped on day D, it is ready once getDiffDays reaches 14.
		return (initTime != 0 && DateUtils.getDiffDays(initTime) >= mTimeConst);
	}

	@Override
	public void invoke() {
		//we don't need handling of new invokes
	}

	private boolean isFresh() {
		long initTime = mStorage.get(KEY_TIME, 0L);
		return initTime == 0;
	}

	private void init() {
		if (isFresh()) {
			forceInit();
		}
	}

	private void forceInit() {
		Date time = Calendar.getInstance().getTime();
		mStorage.put(KEY_TIME, DateUtils.removeTime(time).getTime());
		Logger.d("RateMe.TimePolicy", "time is " + time.toString());
	}

	@Override
	public void clean() {
		// After this, isCorrect stays false until restart or a new instance stamps a date again.
		mStorage.put(KEY_TIME, 0);
		Logger.d("RateMe.TimePolicy", "cleaned up");
	}

	@Override
	public void restart() {
		clean();
		// The date is cleared first and then restamped, so the wait counts from today.
		forceInit();
		Logger.d("RateMe.TimePolicy", "restarted");
	}
}

/*
 * Lazily created singleton that combines a zero-threshold action counter with a fourteen-day wait.
 * Because any count is at least 0, readiness in practice depends only on the days elapsed since
 * the wait was stamped. Every call is delegated to the composite and then logged.
 */
package com.mitavik.mobile.bcr.rate.policy;

import android.content.Context;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.policy.inner.CompositePolicy;
import com.mitavik.mobile.bcr.rate.policy.inner.IncrementPolicy;
import com.mitavik.mobile.bcr.rate.policy.inner.TimePolicy;

public class SecondChancePolicy implements IPolicy {

	private static SecondChancePolicy sInstance;

	private IPolicy mPolicy;

	private SecondChancePolicy(Context context) {
		// Both parts share storage "rate.second_chance_policy" but use different keys. Building
		// the TimePolicy stamps today's date only if no date is stored yet.
		mPolicy = new CompositePolicy(new IncrementPolicy(context, ".second_chance_policy", 0), new TimePolicy(context, ".second_chance_policy", 14));
	}

	public static SecondChancePolicy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SecondChancePolicy(context);
		}
		return sInstance;
	}

	@Override
	public boolean isCorrect() {
		boolean isCorrect = mPolicy.isCorrect();
		Logger.d("RateMe.SecondChancePolicy", "isCorrect = " + isCorrect);
		return isCorrect;
	}

	@Override
	public void invoke() {
		mPolicy.invoke();
		Logger.d("RateMe.SecondChancePolicy", "invoked");
	}

	@Override
	public void clean() {
		mPolicy.clean();
		Logger.d("RateMe.SecondChancePolicy", "cleaned up");
	}

	@Override
	public void restart() {
		mPolicy.restart();
		Logger.d("RateMe.SecondChancePolicy", "restarted");
	}
}

/*
 * Lazily created singleton that delegates each call to a persistent action counter needing three
 * actions, and logs after each delegation.
 */
package com.mitavik.mobile.bcr.rate.policy;

import android.content.Context;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.policy.inner.IncrementPolicy;

public class InitialPolicy implements IPolicy {

	private static InitialPolicy sInstance;

	private IPolicy mPolicy;

	private InitialPolicy(Context context) {
		// Data lives in storage "rate.initial_policy", and isCorrect becomes true once invoke has
		// been called three times since the last clean.
		mPolicy = new IncrementPolicy(context, ".initial_policy", 3);
	}

	public static InitialPolicy getInstance(Context context) {
		// Only the first context passed is used; later ones are ignored.
		if (sInstance == null) {
			sInstance = new InitialPolicy(context);
		}
		return sInstance;
	}

	@Override
	public boolean isCorrect() {
		boolean isCorrect = mPolicy.isCorrect();
		Logger.d("RateMe.InitialPolicy", "isCorrect = " + isCorrect);
		return isCorrect;
	}

	@Override
	public void invoke() {
		mPolicy.invoke();
		Logger.d("RateMe.InitialPolicy", "invoked");
	}

	@Override
	public void clean() {
		mPolicy.clean();
		Logger.d("RateMe.InitialPolicy", "cleaned up");
	}

	@Override
	public void restart() {
		mPolicy.restart();
		Logger.d("RateMe.InitialPolicy", "restarted");
	}
}

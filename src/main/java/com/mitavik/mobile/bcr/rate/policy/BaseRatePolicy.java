/*
 * Base for rate policies that keep persistent data. Each gets a Storage named "rate" plus the
 * caller's prefix, so ".initial_policy" becomes "rate.initial_policy".
 */
package com.mitavik.mobile.bcr.rate.policy;

import android.content.Context;

import com.mitavik.mobile.bcr.storage.Storage;

public abstract class BaseRatePolicy implements IPolicy {
	protected final Storage mStorage;

	public BaseRatePolicy(Context context, String prefixName) {
		mStorage = new Storage(context, makePreferenceName(prefixName));
	}


	private String makePreferenceName(String prefixName) {
		return "rate" + prefixName;
	}
}

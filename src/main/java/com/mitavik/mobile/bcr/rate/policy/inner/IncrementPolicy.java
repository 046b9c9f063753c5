/*
 * Persistently counts actions and becomes ready once the count reaches the threshold. The count is
 * read from storage once, in the constructor, and kept in memory; each invoke or clean writes it
 * back.
 */
package com.mitavik.mobile.bcr.rate.policy.inner;

import android.content.Context;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.policy.BaseRatePolicy;

public class IncrementPolicy extends BaseRatePolicy {

	private static final String KEY_NUMER_OF_ACTIONS = "com.mitavik.mobile.lingvolive.rate.KEY_NUMER_OF_ACTIONS";
	private final int mNumberOfActions;

	private int mCurrentNumberOfActions;

	public IncrementPolicy(Context context, String prefix, int numberOfActions) {
		super(context, prefix);
		this.mNumberOfActions = numberOfActions;
		init();
	}

	private void init() {
		// A missing value starts the count at 0.
		mCurrentNumberOfActions = mStorage.get(KEY_NUMER_OF_ACTIONS, 0);
		Logger.d("RateMe.IncrementalPolicy", "init with value currentNumberOfActions = " + mCurrentNumberOfActions);
	}

	@Override
	public boolean isCorrect() {
		// With threshold 3, counts 0 to 2 give false and the third invoke makes 3, giving true;
		// with threshold 0 this is true from the start.
		return mCurrentNumberOfActions >= mNumberOfActions;
	}

	@Override
	public void invoke() {
		mCurrentNumberOfActions++;
		mStorage.put(KEY_NUMER_OF_ACTIONS, mCurrentNumberOfActions);
		Logger.d("RateMe.IncrementalPolicy", "" + mCurrentNumberOfActions + " target action(s) out of " + mNumberOfActions);
	}
	
	@Override
	public void clean() {
		mCurrentNumberOfActions = 0;
		mStorage.put(KEY_NUMER_OF_ACTIONS, mCurrentNumberOfActions);
		Logger.d("RateMe.IncrementalPolicy", "cleaned up");
	}

	@Override
	public void restart() {
		// Here restart is the same as clean and sets the count back to 0.
		clean();
		Logger.d("RateMe.IncrementalPolicy", "restarted");
	}
}

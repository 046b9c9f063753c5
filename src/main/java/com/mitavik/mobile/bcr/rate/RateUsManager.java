/*
 * Persists the current rate-us state as an enum ordinal and hands action counting and readiness
 * checks to the policy tied to that state. On first creation the state goes from Uninitialized to
 * Initial. A cancel moves Initial or SecondChance to SecondChance, and finish moves any state to
 * Finished. Only Initial and SecondChance are valid; in the other states invoke does nothing and
 * canShowDialog returns false. createInstance must run once before getInstance is used.
 */
package com.mitavik.mobile.bcr.rate;

import android.content.Context;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.policy.IPolicy;
import com.mitavik.mobile.bcr.rate.policy.InitialPolicy;
import com.mitavik.mobile.bcr.rate.policy.SecondChancePolicy;
import com.mitavik.mobile.bcr.storage.Storage;

public class RateUsManager {

	private static final String PATH = "rate.manager";
	private static final String KEY_CURRENT_POLICY = "KEY_CURRENT_POLICY";
	public static final String TAG = "RateMe.Manager";

	private static RateUsManager sInstance;

	private final Context mContext;
	private final Storage mStorage;

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static RateUsManager createInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RateUsManager(context);
		}
		return sInstance;
	}

	public static RateUsManager getInstance() {
		if (sInstance == null) {
			// Reached when createInstance has not run yet.
			throw new NullPointerException("RateUsManager instance is null");
		}
		return sInstance;
	}

	private RateUsManager(Context context) {
		this.mContext = context;
		mStorage = new Storage(context, PATH);
		initStorage();
	}

	private void initStorage() {
		RateUsState currentRateUsState = getState();
		// On first run only, stores Initial and clears the initial policy's stored counter so the
		// count starts from zero.
		if (currentRateUsState.equals(RateUsState.Uninitialized)) {
			mStorage.put(KEY_CURRENT_POLICY, RateUsState.Initial.ordinal());
			RateUsState.Initial.getAssociatedPolicy(mContext).clean();
		}
		Logger.d(TAG, "Init in " + getState().name() + " state");
	}

	private RateUsState getState() {
		// A missing key reads as 0, the ordinal of Uninitialized, so reordering the enum would
		// change how stored values are read.
		int currentRateUsStateInteger = mStorage.get(KEY_CURRENT_POLICY, 0);
		RateUsState rateUsState = RateUsState.values()[currentRateUsStateInteger];
		return rateUsState;
	}

	public void invoke() {
		RateUsState currentRateUsState = getState();
		if (currentRateUsState.isValid()) {
			IPolicy currentPolicy = currentRateUsState.getAssociatedPolicy(mContext);
			currentPolicy.invoke();
		}
	}

	public boolean canShowDialog() {
		RateUsState currentRateUsState = getState();
		// For example, in Initial after three recorded actions the inner counter reaches its
		// threshold of 3 and this returns true.
		return currentRateUsState.isValid() && currentRateUsState.getAssociatedPolicy(mContext).isCorrect();
	}

	public void moveToSecondChanceState() {
		RateUsState currentRateUsState = getState();
		if (currentRateUsState.isValid()) {
			// From SecondChance this runs again and restarts the second-chance wait.
			mStorage.put(KEY_CURRENT_POLICY, RateUsState.SecondChance.ordinal());
			// Restart zeroes the counter and stamps today's date, so the fourteen-day wait begins
			// now.
			RateUsState.SecondChance.getAssociatedPolicy(mContext).restart();
			Logger.d(TAG, "moved to SecondChance policy");
		} else {
			Logger.e(TAG, "Can not move to Second Chance State from " + currentRateUsState.name() + " state");
		}
	}

	public void finish() {
		// Written from any state, with no validity check.
		mStorage.put(KEY_CURRENT_POLICY, RateUsState.Finished.ordinal());
		Logger.d(TAG, "finished(), RateMeDialog won't be shown again");
	}

	/**
	 * Declaration order fixes the ordinals that are persisted.
	 */
	enum RateUsState {
		Uninitialized() {
			@Override
			IPolicy getAssociatedPolicy(Context context) {
				return null;
			}

			@Override
			boolean isValid() {
				return false;
			}
		},

		Initial() {
			@Override
			IPolicy getAssociatedPolicy(Context context) {
				return InitialPolicy.getInstance(context);
			}

			@Override
			boolean isValid() {
				return true;
			}
		},

		SecondChance() {
			@Override
			IPolicy getAssociatedPolicy(Context context) {
				return SecondChancePolicy.getInstance(context);
			}

			@Override
			boolean isValid() {
				return true;
			}
		},

		Finished() {
			@Override
			IPolicy getAssociatedPolicy(Context context) {
				return null;
			}

			@Override
			boolean isValid() {
				return false;
			}
		};

		abstract IPolicy getAssociatedPolicy(Context context);

		abstract boolean isValid();
	}
}

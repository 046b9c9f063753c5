/*
 * Combines policies so that all of them must be ready. isCorrect stops at the first member that is
 * not ready, and invoke, clean and restart forward to every member in constructor order. A null or
 * empty argument list leaves no members, and then isCorrect returns true.
 */
package com.mitavik.mobile.bcr.rate.policy.inner;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.policy.IPolicy;

import java.util.ArrayList;
import java.util.List;

public class CompositePolicy implements IPolicy {
	private List<IPolicy> mPolicies = new ArrayList<IPolicy>();
	public CompositePolicy(IPolicy... policies) {
		if (policies != null) {
			for (int i = 0; i < policies.length; i++) {
				mPolicies.add(policies[i]);
			}
		}
	}

	@Override
	public boolean isCorrect() {
		for (IPolicy policy : mPolicies) {
			// Later members are not queried once one returns false.
			if (!policy.isCorrect()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void invoke() {
		for (IPolicy policy : mPolicies) {
			policy.invoke();
		}
		Logger.d("RateMe.CompositePolicy", "invoked");
	}

	@Override
	public void clean() {
		for (IPolicy policy : mPolicies) {
			policy.clean();
		}
		Logger.d("RateMe.CompositePolicy", "cleaned up");
	}

	@Override
	public void restart() {
		for (IPolicy policy : mPolicies) {
			policy.restart();
		}
		Logger.d("RateMe.CompositePolicy", "restarted");
	}

}

/*
 * Contract for checking readiness, recording an action and resetting a rate policy's persisted
 * data.
 */
package com.mitavik.mobile.bcr.rate.policy;

public interface IPolicy {
	boolean isCorrect();

	void invoke();

	void clean();

	void restart();
}

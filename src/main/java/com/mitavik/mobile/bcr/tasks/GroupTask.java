/*
 * Common contract for the tasks GroupTaskFactory builds from an intent; each returns a
 * GroupTaskResult or throws BcrDatabaseException.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;

public interface GroupTask {
	/**
	 * Do Task in current thread.
	 */
	public GroupTaskResult doAction(Context context) throws BcrDatabaseException;
}

package com.mitavik.mobile.bcr.tasks;

import android.content.Context;

import java.io.Serializable;

/**
 * Serializable, so it can be put in an Intent or Bundle extra. messageResourceId is -1 when there
 * is no message.
 */
public class GroupTaskResult implements Serializable {

	public final boolean taskCompleted;
	public final int messageResourceId;
	public final String groupName;
	public final String groupId;

	/**
	 * groupName and groupId stay null.
	 */
	public GroupTaskResult(boolean taskCompleted, int messageResourceId) {
		this(taskCompleted, messageResourceId, null,  null);
	}
	
	public GroupTaskResult(boolean taskCompleted, int messageResourceId, String groupName, String groupId) {
		this.taskCompleted = taskCompleted;
		this.messageResourceId = messageResourceId;
		this.groupName = groupName;
		this.groupId = groupId;
	}

	// The newer screens read the result through these.

	public boolean isSuccess() {
		return taskCompleted;
	}

	/**
	 * The message of a failed task, or null when it has none.
	 */
	public String getErrorMessage(Context context) {
		return messageResourceId != -1 ? context.getString(messageResourceId) : null;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupId() {
		return groupId;
	}
}

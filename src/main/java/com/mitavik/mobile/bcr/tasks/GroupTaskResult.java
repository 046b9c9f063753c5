package com.mitavik.mobile.bcr.tasks;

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
}

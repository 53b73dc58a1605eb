package com.jalsarel.webserverar.matchgroup;

/**
 * Who holds one task of a match: the level (0 free, 1 to 3 stars), the owner and the owner's
 * group. Listed by getTaskStat and sent and returned by occupyTask.
 */
public class TaskStat {

	private String	taskId;
	private int		level;
	private String	ownerName;
	private String	ownerUrl;
	private int		ownerGender;
	private String	groupId;
	private String	groupName;
	private String	groupColor;
	private String	groupUrl;
	private String	groupBackground;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getLevel() {
		return level;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerUrl() {
		return ownerUrl;
	}

	public int getOwnerGender() {
		return ownerGender;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupColor() {
		return groupColor;
	}

	public String getGroupUrl() {
		return groupUrl;
	}

	public String getGroupBackground() {
		return groupBackground;
	}
}

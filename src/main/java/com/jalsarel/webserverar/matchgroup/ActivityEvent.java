/*
 * Mutable record of one activity between two users. Each side carries its own id, name, url,
 * gender, group id and group background. Alongside these sit an event type code, a time, a tag,
 * two long counters, and a target task id and name. Every member is a plain getter or setter with
 * no validation. Fields left unset read as null for objects and 0 for the int and long fields, and
 * the caller may fill in any combination of sides.
 */
package com.jalsarel.webserverar.matchgroup;

import java.util.Date;

public class ActivityEvent {

	/**
	 * The from-side fields describe the user who starts the event. They are set independently of
	 * the to-side fields, so one side can be filled while the other stays null.
	 */
	private String				fromUserId;
	private String				fromUserName;
	private String				fromUserUrl;
	private String				toUserId;
	private String				toUserName;
	private String				toUserUrl;
	/**
	 * Stored as a raw int with no check against a set of known codes; an event whose type was
	 * never set reads as 0.
	 */
	private int					activityEventType;
	/**
	 * The setter keeps the caller's Date reference rather than a copy, so later changes to that
	 * Date object show through getTime.
	 */
	private Date				time;
	private int					fromUserGender;
	private int					toUserGender;
	private String				tag;
	private String				fromUserGroupId;
	private String				fromUserGroupBg;
	private String				toUserGroupId;
	private String				toUserGroupBg;
	/**
	 * timeGet and timeLost are primitive longs, so unlike the Date field they cannot be null and
	 * read 0 when never set.
	 */
	private long				timeGet;
	private long				timeLost;
	private String				toTaskId;
	private String				toTaskName;

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserUrl() {
		return fromUserUrl;
	}

	public void setFromUserUrl(String fromUserUrl) {
		this.fromUserUrl = fromUserUrl;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToUserUrl() {
		return toUserUrl;
	}

	public void setToUserUrl(String toUserUrl) {
		this.toUserUrl = toUserUrl;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getFromUserGender() {
		return fromUserGender;
	}

	public void setFromUserGender(int fromUserGender) {
		this.fromUserGender = fromUserGender;
	}

	public int getToUserGender() {
		return toUserGender;
	}

	public void setToUserGender(int toUserGender) {
		this.toUserGender = toUserGender;
	}

	public int getActivityEventType() {
		return activityEventType;
	}

	public void setActivityEventType(int activityEventType) {
		this.activityEventType = activityEventType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFromUserGroupId() {
		return fromUserGroupId;
	}

	public void setFromUserGroupId(String fromUserGroupId) {
		this.fromUserGroupId = fromUserGroupId;
	}

	public String getFromUserGroupBg() {
		return fromUserGroupBg;
	}

	public void setFromUserGroupBg(String fromUserGroupBg) {
		this.fromUserGroupBg = fromUserGroupBg;
	}

	public String getToUserGroupId() {
		return toUserGroupId;
	}

	public void setToUserGroupId(String toUserGroupId) {
		this.toUserGroupId = toUserGroupId;
	}

	public String getToUserGroupBg() {
		return toUserGroupBg;
	}

	public void setToUserGroupBg(String toUserGroupBg) {
		this.toUserGroupBg = toUserGroupBg;
	}

	public long getTimeGet() {
		return timeGet;
	}

	public void setTimeGet(long timeGet) {
		this.timeGet = timeGet;
	}

	public long getTimeLost() {
		return timeLost;
	}

	public void setTimeLost(long timeLost) {
		this.timeLost = timeLost;
	}

	public String getToTaskId() {
		return toTaskId;
	}

	public void setToTaskId(String toTaskId) {
		this.toTaskId = toTaskId;
	}

	public String getToTaskName() {
		return toTaskName;
	}

	public void setToTaskName(String toTaskName) {
		this.toTaskName = toTaskName;
	}
}

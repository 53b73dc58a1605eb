/*
 * Describes one team in a match. The four groups are fixed in parallel static arrays, which the
 * static getters read through getGroupIndex. Each instance holds its own display settings, member
 * list and score, and compareTo orders instances from highest to lowest score for sorting.
 */
package com.jalsarel.webserverar.matchgroup;

import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.MatchGroupType;

import java.util.ArrayList;
import java.util.List;

public class MatchGroup implements Comparable<MatchGroup> {

	/**
	 * Parallel arrays: slot 0 to 3 of each array is the same group, in the order listed, so adding
	 * or reordering a group means changing every array and getGroupIndex together. They are public
	 * and not final, so a change made anywhere affects every lookup.
	 */
	public static String[] GROUP_ID = { MatchGroupType.RED, MatchGroupType.GREEN, MatchGroupType.YELLOW,
			MatchGroupType.PURPLE };
	public static String[] GROUP_NAME = { "革命者", "杀手", "盗贼", "医生" };
	public static String[] GROUP_COLOR = { "#FF0000", "#00FF00", "#FFFF00", "#FF00FF" };
	public static String[] GROUP_BACKGROUND = { "redBg.jpg", "greenBg.jpg", "yellowBg.jpg", "purpleBg.jpg" };
	public static String[] GROUP_URL = { "red.jpg", "green.jpg", "yellow.jpg", "purple.jpg" };
	public static double[] GROUP_LIFE_PARAMS = { 1.0d, 1.0d, 1.0d, 1.0d };
	public static double[] GROUP_OCCUPY_PARAMS = { 1.0d, 1.0d, 1.0d, 1.0d };

	public MatchGroup(String groupId, String groupName, String groupColor, String groupUrl, String groupBackground,
			double lifeParams, double occupyParams) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupColor = groupColor;
		this.groupUrl = groupUrl;
		this.groupBackground = groupBackground;
		this.lifeParams = lifeParams;
		this.occupyParams = occupyParams;
	}

	/**
	 * Any id other than the four, including null, gives -1. The constant is the receiver of
	 * equals, so a null id does not throw here.
	 */
	private static int getGroupIndex(String groupId) {
		int index = -1;
		if (MatchGroupType.RED.equals(groupId)) {
			index = 0;
		} else if (MatchGroupType.GREEN.equals(groupId)) {
			index = 1;
		} else if (MatchGroupType.YELLOW.equals(groupId)) {
			index = 2;
		} else if (MatchGroupType.PURPLE.equals(groupId)) {
			index = 3;
		}
		return index;
	}

	/**
	 * An index of -1 makes this and the getters below throw ArrayIndexOutOfBoundsException rather
	 * than return a default.
	 */
	public static String getName(String groupId) {
		return GROUP_NAME[getGroupIndex(groupId)];
	}

	public static String getColor(String groupId) {
		return GROUP_COLOR[getGroupIndex(groupId)];
	}

	public static String getBackground(String groupId) {
		return GROUP_BACKGROUND[getGroupIndex(groupId)];
	}

	public static double getLifeParam(String groupId) {
		return GROUP_LIFE_PARAMS[getGroupIndex(groupId)];
	}

	public static double getOccupyParam(String groupId) {
		return GROUP_OCCUPY_PARAMS[getGroupIndex(groupId)];
	}

	private List<UserInfo>	lstGroupNumber	= new ArrayList<UserInfo>();

	/**
	 * Matches userId against each member's phone value. An empty list gives false, and a null
	 * userId throws NullPointerException once a member exists.
	 */
	public boolean containUser(String userId) {
		boolean found = false;
		for (UserInfo userInfo : lstGroupNumber) {
			if (userId.equals(userInfo.getUiPhone())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Removes only the first matching member. That member is found before removal, so the list is
	 * not changed while it is being iterated.
	 */
	public void removeUser(String userId) {
		UserInfo member = null;
		for (UserInfo userInfo : lstGroupNumber) {
			if (userId.equals(userInfo.getUiPhone())) {
				member = userInfo;
				break;
			}
		}
		if (member != null) {
			lstGroupNumber.remove(member);
		}
	}

	public void addUser(UserInfo user) {
		lstGroupNumber.add(user);
	}

	public int getUserCount() {
		// With three members this returns 3; with none it falls back to the userCount field.
		return (lstGroupNumber != null && lstGroupNumber.size() != 0 ? lstGroupNumber.size() : userCount);
	}

	private String	groupId;

	private String	groupName;

	private String	groupColor;

	private String	groupUrl;

	private String	groupBackground;

	private double	lifeParams;

	private double	occupyParams;

	private int		score;

	private int		userCount;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupColor() {
		return groupColor;
	}

	public void setGroupColor(String groupColor) {
		this.groupColor = groupColor;
	}

	public String getGroupUrl() {
		return groupUrl;
	}

	public void setGroupUrl(String groupUrl) {
		this.groupUrl = groupUrl;
	}

	public String getGroupBackground() {
		return groupBackground;
	}

	public void setGroupBackground(String groupBackground) {
		this.groupBackground = groupBackground;
	}

	public double getLifeParams() {
		return lifeParams;
	}

	public void setLifeParams(double lifeParams) {
		this.lifeParams = lifeParams;
	}

	public double getOccupyParams() {
		return occupyParams;
	}

	public void setOccupyParams(double occupyParams) {
		this.occupyParams = occupyParams;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public int compareTo(MatchGroup other) {
		// Score 5 against score 2 returns -1, so the higher score sorts first; equal scores return
		// 0.
		return (this.score < other.getScore() ? 1 : (this.score == other.getScore() ? 0 : -1));
	}
}

package com.jalsarel.webserverar.matchgroup;

/**
 * One player's row of a match's kill board: who, in which group, the score from occupied tasks,
 * kills and deaths, and the time left in milliseconds. Parsed from chooseMatchGroup and
 * getKillBoardList replies.
 */
public class KillBoardItem {

	private String	userId;
	private String	userName;
	private String	userUrl;
	private int		gender;
	private String	groupName;
	private int		score;
	private int		killed;
	private int		death;
	private long	timeLeft;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public int getGender() {
		return gender;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getScore() {
		return score;
	}

	public int getKilled() {
		return killed;
	}

	public int getDeath() {
		return death;
	}

	public long getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(long timeLeft) {
		this.timeLeft = timeLeft;
	}
}

/*
 * Holds one leaderboard row: the lbMiId and lbVersion it belongs under, its lbIndex position, a
 * copy of the user's id, name, photo and gender, and the lbCount and lbDuration figures. Every
 * numeric field is boxed, so each reads null until set.
 */
package com.jalsarel.webserverar.model;

@SuppressWarnings("serial")
public class LeaderBoard {

	private String	lbMiId;
	private Integer	lbVersion;
	/**
	 * Nothing here derives lbIndex from lbCount or lbDuration, so the caller must assign positions
	 * consistent with whatever ordering it uses.
	 */
	private Integer	lbIndex;
	private Integer	lbUserGender;
	private String	lbUserId;
	private String	lbUserName;
	private String	lbUserPhoto;
	private Integer	lbCount;
	private Long	lbDuration;

	public String getLbMiId() {
		return lbMiId;
	}

	public void setLbMiId(String lbMiId) {
		this.lbMiId = lbMiId;
	}

	public Integer getLbVersion() {
		return lbVersion;
	}

	public void setLbVersion(Integer lbVersion) {
		this.lbVersion = lbVersion;
	}

	public Integer getLbIndex() {
		return lbIndex;
	}

	public void setLbIndex(Integer lbIndex) {
		this.lbIndex = lbIndex;
	}

	public Integer getLbUserGender() {
		return lbUserGender;
	}

	public void setLbUserGender(Integer lbUserGender) {
		this.lbUserGender = lbUserGender;
	}

	public String getLbUserId() {
		return lbUserId;
	}

	public void setLbUserId(String lbUserId) {
		this.lbUserId = lbUserId;
	}

	public String getLbUserName() {
		return lbUserName;
	}

	public void setLbUserName(String lbUserName) {
		this.lbUserName = lbUserName;
	}

	public String getLbUserPhoto() {
		return lbUserPhoto;
	}

	public void setLbUserPhoto(String lbUserPhoto) {
		this.lbUserPhoto = lbUserPhoto;
	}

	public Integer getLbCount() {
		return lbCount;
	}

	public void setLbCount(Integer lbCount) {
		this.lbCount = lbCount;
	}
	
	public Long getLbDuration() {
		return lbDuration;
	}
	
	public void setLbDuration(Long lbDuration) {
		this.lbDuration = lbDuration;
	}
}

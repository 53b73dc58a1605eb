/*
 * Holds the meMiId, meMiVersion and meUserId fields that MatchEnroll inherits as its key, each
 * null until set.
 */
package com.jalsarel.webserverar.model;

@SuppressWarnings("serial")
public class MatchEnrollKey {

	private String	meMiId;
	private Integer	meMiVersion;
	private String	meUserId;

	public String getMeMiId() {
		return meMiId;
	}

	public void setMeMiId(String meMiId) {
		this.meMiId = meMiId;
	}
	
	public String getMeUserId() {
		return meUserId;
	}
	
	public void setMeUserId(String meUserId) {
		this.meUserId = meUserId;
	}

	public Integer getMeMiVersion() {
		return meMiVersion;
	}

	public void setMeMiVersion(Integer meMiVersion) {
		this.meMiVersion = meMiVersion;
	}
}

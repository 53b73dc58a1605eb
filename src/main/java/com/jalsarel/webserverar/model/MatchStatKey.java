/*
 * Holds the msMiId and msMiVersion pair that MatchStat inherits, both null until set.
 */
package com.jalsarel.webserverar.model;

@SuppressWarnings("serial")
public class MatchStatKey {

	private String	msMiId;
	private Integer	msMiVersion;

	public String getMsMiId() {
		return msMiId;
	}

	public void setMsMiId(String msMiId) {
		this.msMiId = msMiId;
	}

	public Integer getMsMiVersion() {
		return msMiVersion;
	}

	public void setMsMiVersion(Integer msMiVersion) {
		this.msMiVersion = msMiVersion;
	}
}

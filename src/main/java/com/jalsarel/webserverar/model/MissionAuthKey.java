/*
 * Holds the maMiId and maAdminId pair that MissionAuth inherits, both null until set.
 */
package com.jalsarel.webserverar.model;

@SuppressWarnings("serial")
public class MissionAuthKey {

	private String		maMiId;
	private String		maAdminId;

	public String getMaMiId() {
		return maMiId;
	}

	public void setMaMiId(String maMiId) {
		this.maMiId = maMiId;
	}

	public String getMaAdminId() {
		return maAdminId;
	}

	public void setMaAdminId(String maAdminId) {
		this.maAdminId = maAdminId;
	}
}

/*
 * Adds a mission name, status code and tag to the maMiId and maAdminId pair inherited from
 * MissionAuthKey. maStatus is a nullable Integer with no allowed values checked here.
 */
package com.jalsarel.webserverar.model;

@SuppressWarnings("serial")
public class MissionAuth extends MissionAuthKey {

	private String		maMiName;
	private Integer		maStatus;
	private String		maTag;
	
	public String getMaMiName() {
		return maMiName;
	}
	
	public void setMaMiName(String maMiName) {
		this.maMiName = maMiName;
	}
	
	public Integer getMaStatus() {
		return maStatus;
	}
	
	public void setMaStatus(Integer maStatus) {
		this.maStatus = maStatus;
	}
	
	public String getMaTag() {
		return maTag;
	}
	
	public void setMaTag(String maTag) {
		this.maTag = maTag;
	}
}

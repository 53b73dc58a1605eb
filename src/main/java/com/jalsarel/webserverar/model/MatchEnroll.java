/*
 * Adds the details of one enrollment to the mission id, version and user id inherited from
 * MatchEnrollKey. These are the admin id, enrollment time, cost, type code, a copy of the user's
 * name and head image url, and a device id. Because it extends MatchEnrollKey, a MatchEnroll can
 * be passed wherever only those key fields are needed.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

@SuppressWarnings("serial")
public class MatchEnroll extends MatchEnrollKey {

	private String	meAdminId;
	private Date	meEnrollTime;
	/**
	 * meCost and meType are nullable Integers, so an unset cost is null rather than 0.
	 */
	private Integer	meCost;
	private Integer	meType;
	private String	meUserName;
	private String	meUserHeadUrl;
	private String	meDeviceId;

	public String getMeAdminId() {
		return meAdminId;
	}

	public void setMeAdminId(String meAdminId) {
		this.meAdminId = meAdminId;
	}

	public Date getMeEnrollTime() {
		return meEnrollTime;
	}

	public void setMeEnrollTime(Date meEnrollTime) {
		this.meEnrollTime = meEnrollTime;
	}

	public Integer getMeCost() {
		return meCost;
	}

	public void setMeCost(Integer meCost) {
		this.meCost = meCost;
	}
	
	public Integer getMeType() {
		return meType;
	}
	
	public void setMeType(Integer meType) {
		this.meType = meType;
	}

	public String getMeUserName() {
		return meUserName;
	}

	public void setMeUserName(String meUserName) {
		this.meUserName = meUserName;
	}

	public String getMeUserHeadUrl() {
		return meUserHeadUrl;
	}

	public void setMeUserHeadUrl(String meUserHeadUrl) {
		this.meUserHeadUrl = meUserHeadUrl;
	}

	public String getMeDeviceId() {
		return meDeviceId;
	}

	public void setMeDeviceId(String meDeviceId) {
		this.meDeviceId = meDeviceId;
	}
}

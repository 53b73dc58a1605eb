/*
 * Adds one user's progress on a mission to the fields inherited from MissionRecordKey: download
 * and end times, a duration, a finished count, a status code, and copies of the mission and user
 * names. mrDuration is stored separately from the two times, so nothing keeps it equal to their
 * difference; callers set each one.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

@SuppressWarnings("serial")
public class MissionRecord extends MissionRecordKey {

	private Date		mrDownloadTime;
	private Date		mrEndTime;
	/**
	 * This field and the two Integer fields below it are boxed, so each may be null until set and
	 * must be checked before unboxing.
	 */
	private Long		mrDuration;
	private Integer		mrFinishedCount;
	private Integer		mrStatus;
	private String		mrMiName;
	private String		mrUiName;

	public String getMrUiName() {
		return mrUiName;
	}
	
	public void setMrUiName(String mrUiName) {
		this.mrUiName = mrUiName;
	}
	
	public String getMrMiName() {
		return mrMiName;
	}
	
	public void setMrMiName(String mrMiName) {
		this.mrMiName = mrMiName;
	}
	
	public Long getMrDuration() {
		return mrDuration;
	}
	
	public void setMrDuration(Long mrDuration) {
		this.mrDuration = mrDuration;
	}
	
	public Integer getMrFinishedCount() {
		return mrFinishedCount;
	}
	
	public void setMrFinishedCount(Integer mrFinishedCount) {
		this.mrFinishedCount = mrFinishedCount;
	}
	
	public Integer getMrStatus() {
		return mrStatus;
	}
	
	public void setMrStatus(Integer mrStatus) {
		this.mrStatus = mrStatus;
	}
	
	public Date getMrDownloadTime() {
		return mrDownloadTime;
	}

	public void setMrDownloadTime(Date mrDownloadTime) {
		this.mrDownloadTime = mrDownloadTime;
	}

	public Date getMrEndTime() {
		return mrEndTime;
	}

	public void setMrEndTime(Date mrEndTime) {
		this.mrEndTime = mrEndTime;
	}
}

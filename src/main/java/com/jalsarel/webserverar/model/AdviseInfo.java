/*
 * Holds one feedback entry: its text, the submitting user's id, a contact string and a time, with
 * aiId as a nullable Integer that stays null until set.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

@SuppressWarnings("serial")
public class AdviseInfo {
	
	private Integer	aiId;
	private String	aiContent;
	private String	aiUserId;
	private String 	aiContact;
	/**
	 * The setter keeps the given Date reference, not a copy.
	 */
	private Date 	aiTime;
	
	public Integer getAiId() {
		return aiId;
	}
	public void setAiId(Integer aiId) {
		this.aiId = aiId;
	}
	public String getAiContent() {
		return aiContent;
	}
	public void setAiContent(String aiContent) {
		this.aiContent = aiContent;
	}
	public String getAiUserId() {
		return aiUserId;
	}
	public void setAiUserId(String aiUserId) {
		this.aiUserId = aiUserId;
	}
	public String getAiContact() {
		return aiContact;
	}
	public void setAiContact(String aiContact) {
		this.aiContact = aiContact;
	}
	public Date getAiTime() {
		return aiTime;
	}
	public void setAiTime(Date aiTime) {
		this.aiTime = aiTime;
	}
}

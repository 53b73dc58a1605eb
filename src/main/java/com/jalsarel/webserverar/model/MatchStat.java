/*
 * Extends the msMiId and msMiVersion pair from MatchStatKey with one match's settings and state.
 * These are its name, creator id and name, create, start and end times, status, limit, party,
 * comment, link, type, price, tag and image url. Every member is a plain accessor. Nothing checks
 * that the start precedes the end or that a status or type code is known, so those rules fall to
 * the callers.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

@SuppressWarnings("serial")
public class MatchStat extends MatchStatKey {

	private String	msMiName;
	/**
	 * The creator's id and name are stored side by side; calling one setter does not update the
	 * other.
	 */
	private String	msCreator;
	private String	msCreatorName;
	
	/**
	 * The three Date fields keep the references passed in, so a caller that later changes one of
	 * those Date objects changes this record too.
	 */
	private Date	msCreateTime;
	private Date	msStartTime;
	private Date	msEndTime;
	/**
	 * The numeric settings are boxed Integers, so any of them may be null when never set.
	 */
	private Integer	msStatus;
	private Integer	msLimit;
	private Integer	msParty;
	private String	msComment;
	private String 	msLink;
	private Integer	msType;
	private Integer	msPrice;
	private String	msTag;
	private String 	msImageUrl; 

	
	public String getMsImageUrl() {
		return msImageUrl;
	}

	public void setMsImageUrl(String msImageUrl) {
		this.msImageUrl = msImageUrl;
	}

	public String getMsMiName() {
		return msMiName;
	}

	public void setMsMiName(String msMiName) {
		this.msMiName = msMiName;
	}

	public String getMsCreator() {
		return msCreator;
	}

	public void setMsCreator(String msCreator) {
		this.msCreator = msCreator;
	}

	public String getMsCreatorName() {
		return msCreatorName;
	}

	public void setMsCreatorName(String msCreatorName) {
		this.msCreatorName = msCreatorName;
	}

	public Date getMsCreateTime() {
		return msCreateTime;
	}

	public void setMsCreateTime(Date msCreateTime) {
		this.msCreateTime = msCreateTime;
	}

	public Date getMsStartTime() {
		return msStartTime;
	}

	public void setMsStartTime(Date msStartTime) {
		this.msStartTime = msStartTime;
	}

	public Date getMsEndTime() {
		return msEndTime;
	}

	public void setMsEndTime(Date msEndTime) {
		this.msEndTime = msEndTime;
	}

	public Integer getMsStatus() {
		return msStatus;
	}

	public void setMsStatus(Integer msStatus) {
		this.msStatus = msStatus;
	}

	public Integer getMsLimit() {
		return msLimit;
	}

	public void setMsLimit(Integer msLimit) {
		this.msLimit = msLimit;
	}

	public Integer getMsParty() {
		return msParty;
	}

	public void setMsParty(Integer msParty) {
		this.msParty = msParty;
	}

	public String getMsComment() {
		return msComment;
	}

	public void setMsComment(String msComment) {
		this.msComment = msComment;
	}

	public String getMsLink() {
		return msLink;
	}

	public void setMsLink(String msLink) {
		this.msLink = msLink;
	}

	public Integer getMsType() {
		return msType;
	}

	public void setMsType(Integer msType) {
		this.msType = msType;
	}

	public Integer getMsPrice() {
		return msPrice;
	}

	public void setMsPrice(Integer msPrice) {
		this.msPrice = msPrice;
	}

	public String getMsTag() {
		return msTag;
	}

	public void setMsTag(String msTag) {
		this.msTag = msTag;
	}

}

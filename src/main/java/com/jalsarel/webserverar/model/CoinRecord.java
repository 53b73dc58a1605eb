/*
 * Records one change to a user's coin balance: the user id, a change type code, a target name, a
 * price, the balance before and after, and a time. All the numbers are boxed Integers and can be
 * null. Nothing here derives crCoinAfter from crCoinBefore and crPrice, so callers must keep the
 * three consistent.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

@SuppressWarnings("serial")
public class CoinRecord {

	private String	crUiId;
	/**
	 * A raw code; no set of allowed values is checked here.
	 */
	private Integer crChangeType;
	private String	crTargetName;
	private Integer crPrice;
	private Integer crCoinBefore;
	private Integer crCoinAfter;
	private Date	crTime;

	public String getCrUiId() {
		return crUiId;
	}

	public void setCrUiId(String crUiId) {
		this.crUiId = crUiId;
	}

	public Integer getCrChangeType() {
		return crChangeType;
	}

	public void setCrChangeType(Integer crChangeType) {
		this.crChangeType = crChangeType;
	}

	public String getCrTargetName() {
		return crTargetName;
	}

	public void setCrTargetName(String crTargetName) {
		this.crTargetName = crTargetName;
	}

	public Integer getCrPrice() {
		return crPrice;
	}

	public void setCrPrice(Integer crPrice) {
		this.crPrice = crPrice;
	}

	public Integer getCrCoinBefore() {
		return crCoinBefore;
	}

	public void setCrCoinBefore(Integer crCoinBefore) {
		this.crCoinBefore = crCoinBefore;
	}

	public Integer getCrCoinAfter() {
		return crCoinAfter;
	}

	public void setCrCoinAfter(Integer crCoinAfter) {
		this.crCoinAfter = crCoinAfter;
	}

	public Date getCrTime() {
		return crTime;
	}

	public void setCrTime(Date crTime) {
		this.crTime = crTime;
	}
}

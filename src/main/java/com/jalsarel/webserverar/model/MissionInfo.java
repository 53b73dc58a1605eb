/*
 * Describes one mission: its id, name, description and version, the urls of its package and image,
 * and its price, status, type and difficulty codes. It also holds location settings, a bonus, a
 * size, a download figure, a tag and an invite code. There is no base key class, so miId and
 * miVersion sit beside the other fields. Every member is a plain getter or setter with no
 * validation.
 */
package com.jalsarel.webserverar.model;

@SuppressWarnings("serial")
public class MissionInfo {

	private String	miId;
	private String	miName;
	private String 	miDesc;
	private Integer	miVersion;
	private String	miPackageUrl;
	private String	miImageUrl;
	private Integer	miPrice;
	/**
	 * Status, type and difficulty are raw Integer codes; none is checked against a range, and each
	 * reads null until set.
	 */
	private Integer	miStatus;
	private Integer	miType;
	private Integer	miDifficult;
	/**
	 * miLocationVerify is an Integer code kept apart from the two location strings; setting one
	 * does not fill or clear the others.
	 */
	private Integer	miLocationVerify;
	private String	miLocationDesc;
	private String	miLocationNo;
	/**
	 * miBonus, miSize and miDownload are boxed and may be null, so unboxing them into int
	 * arithmetic throws NullPointerException when they are unset.
	 */
	private Integer miBonus;
	private Integer	miSize;
	private Integer	miDownload;
	private String miTag;
	/**
	 * The invite code is stored as given, with no format check.
	 */
	private String miInviteCode;

	public String getMiId() {
		return miId;
	}

	public void setMiId(String miId) {
		this.miId = miId;
	}

	public String getMiName() {
		return miName;
	}

	public void setMiName(String miName) {
		this.miName = miName;
	}

	public String getMiDesc() {
		return miDesc;
	}

	public void setMiDesc(String miDesc) {
		this.miDesc = miDesc;
	}

	public Integer getMiVersion() {
		return miVersion;
	}

	public void setMiVersion(Integer miVersion) {
		this.miVersion = miVersion;
	}
	
	public String getMiPackageUrl() {
		return miPackageUrl;
	}

	public void setMiPackageUrl(String miPackageUrl) {
		this.miPackageUrl = miPackageUrl;
	}

	public String getMiImageUrl() {
		return miImageUrl;
	}

	public void setMiImageUrl(String miImageUrl) {
		this.miImageUrl = miImageUrl;
	}

	public Integer getMiPrice() {
		return miPrice;
	}

	public void setMiPrice(Integer miPrice) {
		this.miPrice = miPrice;
	}

	public Integer getMiStatus() {
		return miStatus;
	}

	public void setMiStatus(Integer miStatus) {
		this.miStatus = miStatus;
	}

	public Integer getMiType() {
		return miType;
	}

	public void setMiType(Integer miType) {
		this.miType = miType;
	}

	public Integer getMiDifficult() {
		return miDifficult;
	}

	public void setMiDifficult(Integer miDifficult) {
		this.miDifficult = miDifficult;
	}

	public Integer getMiLocationVerify() {
		return miLocationVerify;
	}

	public void setMiLocationVerify(Integer miLocationVerify) {
		this.miLocationVerify = miLocationVerify;
	}

	public String getMiLocationDesc() {
		return miLocationDesc;
	}

	public void setMiLocationDesc(String miLocationDesc) {
		this.miLocationDesc = miLocationDesc;
	}

	public String getMiLocationNo() {
		return miLocationNo;
	}

	public void setMiLocationNo(String miLocationNo) {
		this.miLocationNo = miLocationNo;
	}
	
	public Integer getMiBonus() {
		return miBonus;
	}
	
	public void setMiBonus(Integer miBonus) {
		this.miBonus = miBonus;
	}

	public Integer getMiSize() {
		return miSize;
	}

	public void setMiSize(Integer miSize) {
		this.miSize = miSize;
	}

	public Integer getMiDownload() {
		return miDownload;
	}

	public void setMiDownload(Integer miDownload) {
		this.miDownload = miDownload;
	}
	
	public String getMiTag() {
		return miTag;
	}
	
	public void setMiTag(String miTag) {
		this.miTag = miTag;
	}

	public String getMiInviteCode() {
		return miInviteCode;
	}

	public void setMiInviteCode(String miInviteCode) {
		this.miInviteCode = miInviteCode;
	}
	
}

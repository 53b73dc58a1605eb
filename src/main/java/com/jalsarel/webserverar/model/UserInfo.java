/*
 * Holds one user's data as string, Date, Double and Integer fields, each with one getter and one
 * setter. No method reads or changes anything beyond its own field, so the class keeps no rules
 * between fields, and every value starts as null. The two Date fields are stored and returned by
 * reference, so a caller that mutates a returned Date changes the value held here.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

public class UserInfo {
    /**
     * Because this is a String, leading zeros or symbols in the value are kept, and no format is
     * checked.
     */
    private String uiPhone;
    private String uiNickName;
    private String uiPassword;
    private String uiMail;
    private String uiAddress;
    private String uiHeadUrl;
    /**
     * These are Integer codes with no meaning defined in this class, so any int or null is
     * accepted.
     */
    private Integer uiRole;
    private Integer uiGender;
    private String uiSign;
    private String uiChatId;
    private Integer uiPlatForm;
    /**
     * Latitude and longitude are independent Doubles with no range check, so one may be set
     * without the other.
     */
    private Double uiLatitude;
    private Double uiLongitude;
    /**
     * The setter keeps the caller's reference, so this field shares the same mutable Date instance
     * with whatever code passed it in.
     */
    private Date uiLastLoginTime;
    private String uiTag;
    private Date uiRegisteTime;
    /**
     * These Integer counts have no lower bound or overflow guard here. Callers doing arithmetic
     * must unbox them, and unboxing throws if a value is still null.
     */
    private Integer uiExp;
    private Integer uiPassTicket;
    private Integer uiMatchCredit;
    private Integer uiKilled;
    private Integer uiBeKilled;

    public String getUiPhone() {
        return uiPhone;
    }

    public void setUiPhone(String uiPhone) {
        this.uiPhone = uiPhone;
    }

    public String getUiNickName() {
        return uiNickName;
    }

    public void setUiNickName(String uiNickName) {
        this.uiNickName = uiNickName;
    }

    public String getUiPassword() {
        return uiPassword;
    }

    public void setUiPassword(String uiPassword) {
        this.uiPassword = uiPassword;
    }

    public String getUiMail() {
        return uiMail;
    }

    public void setUiMail(String uiMail) {
        this.uiMail = uiMail;
    }

    public String getUiAddress() {
        return uiAddress;
    }

    public void setUiAddress(String uiAddress) {
        this.uiAddress = uiAddress;
    }


    public String getUiHeadUrl() {
        return uiHeadUrl;
    }

    public void setUiHeadUrl(String uiHeadUrl) {
        this.uiHeadUrl = uiHeadUrl;
    }

    public Integer getUiRole() {
        return uiRole;
    }

    public void setUiRole(Integer uiRole) {
        this.uiRole = uiRole;
    }

    public Integer getUiGender() {
        return uiGender;
    }

    public void setUiGender(Integer uiGender) {
        this.uiGender = uiGender;
    }

    public String getUiSign() {
        return uiSign;
    }

    public void setUiSign(String uiSign) {
        this.uiSign = uiSign;
    }

    public String getUiChatId() {
        return uiChatId;
    }

    public void setUiChatId(String uiChatId) {
        this.uiChatId = uiChatId;
    }

    public Integer getUiPlatForm() {
        return uiPlatForm;
    }

    public void setUiPlatForm(Integer uiPlatForm) {
        this.uiPlatForm = uiPlatForm;
    }

    public Double getUiLatitude() {
        return uiLatitude;
    }

    public void setUiLatitude(Double uiLatitude) {
        this.uiLatitude = uiLatitude;
    }

    public Double getUiLongitude() {
        return uiLongitude;
    }

    public void setUiLongitude(Double uiLongitude) {
        this.uiLongitude = uiLongitude;
    }

    public Date getUiLastLoginTime() {
        return uiLastLoginTime;
    }

    public void setUiLastLoginTime(Date uiLastLoginTime) {
        this.uiLastLoginTime = uiLastLoginTime;
    }

    public String getUiTag() {
        return uiTag;
    }

    public void setUiTag(String uiTag) {
        this.uiTag = uiTag;
    }

    /**
     * Returns the held Date itself, not a copy.
     */
    public Date getUiRegisteTime() {
        return uiRegisteTime;
    }

    public void setUiRegisteTime(Date uiRegisteTime) {
        this.uiRegisteTime = uiRegisteTime;
    }

    public Integer getUiExp() {
        return uiExp;
    }

    public void setUiExp(Integer uiExp) {
        this.uiExp = uiExp;
    }

    public Integer getUiPassTicket() {
        return uiPassTicket;
    }

    public void setUiPassTicket(Integer uiPassTicket) {
        this.uiPassTicket = uiPassTicket;
    }

    public Integer getUiMatchCredit() {
        return uiMatchCredit;
    }

    public void setUiMatchCredit(Integer uiMatchCredit) {
        this.uiMatchCredit = uiMatchCredit;
    }

    public Integer getUiKilled() {
        return uiKilled;
    }

    public void setUiKilled(Integer uiKilled) {
        this.uiKilled = uiKilled;
    }

    public Integer getUiBeKilled() {
        return uiBeKilled;
    }

    public void setUiBeKilled(Integer uiBeKilled) {
        // Like every setter here, it stores the argument unchanged, including null or negative
        // numbers.
        this.uiBeKilled = uiBeKilled;
    }
}

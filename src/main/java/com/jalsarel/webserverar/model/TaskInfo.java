/*
 * Extends a two-string key class with the descriptive, location, clue and ordering data for one
 * task, all as mutable fields behind plain getters and setters. The key strings come from
 * TaskInfoKey, so one instance carries both its identity and its content. Every field is a
 * reference type that starts as null, and no setter validates or converts its argument. Callers
 * must fill in what they need and check for null before unboxing.
 */
package com.jalsarel.webserverar.model;

/**
 * Because it inherits from TaskInfoKey, a TaskInfo can be passed wherever the key type is
 * expected, and getTiMiId and getTiId work on it directly.
 */
public class TaskInfo extends TaskInfoKey{
    private String tiName;
    private String tiDesc;
    private String tiArUrl;

    /**
     * This is an Integer rather than a boolean, so it can hold null or any int, and this class
     * gives no meaning to particular values.
     */
    private Integer tiLocationVerify;
    private String tiLocationDesc;
    /**
     * Latitude and longitude are separate Doubles with no range check, and nothing here keeps the
     * pair consistent, so one can be set while the other stays null.
     */
    private Double tiLatitude;
    private Double tiLongitude;

    private String tiDisplayImgUrl;

    /**
     * Five clue slots follow the same three-field pattern: text, a resource string and an Integer
     * type. They are separate fields rather than a list, so adding a sixth clue means new fields
     * plus getters and setters. Nothing checks that the three parts of a slot are filled together.
     */
    private String tiClue1;
    private String tiClue1Resource;
    private Integer tiClue1ResType;
    private String tiClue2;
    private String tiClue2Resource;
    private Integer tiClue2ResType;
    private String tiClue3;
    private String tiClue3Resource;
    private Integer tiClue3ResType;
    private String tiClue4;
    private String tiClue4Resource;
    private Integer tiClue4ResType;
    private String tiClue5;
    private String tiClue5Resource;
    private Integer tiClue5ResType;

    /**
     * Stored as a single string that this class never parses.
     */
    private String tiVerifyRules;

    /**
     * tiIndex is an Integer while tiPreIndex is a String, so the two cannot be compared without a
     * conversion.
     */
    private Integer tiIndex;
    private String tiPreIndex;
    private String tiParty;
    /**
     * Plain Integer with no range limits, so any int or null is accepted.
     */
    private Integer tiType;

    public String getTiName() {
        return tiName;
    }

    public void setTiName(String tiName) {
        this.tiName = tiName;
    }

    public String getTiDesc() {
        return tiDesc;
    }

    public void setTiDesc(String tiDesc) {
        this.tiDesc = tiDesc;
    }

    public String getTiArUrl() {
        return tiArUrl;
    }

    public void setTiArUrl(String tiArUrl) {
        this.tiArUrl = tiArUrl;
    }

    public Integer getTiLocationVerify() {
        return tiLocationVerify;
    }

    public void setTiLocationVerify(Integer tiLocationVerify) {
        this.tiLocationVerify = tiLocationVerify;
    }

    public String getTiLocationDesc() {
        return tiLocationDesc;
    }

    public void setTiLocationDesc(String tiLocationDesc) {
        this.tiLocationDesc = tiLocationDesc;
    }

    /**
     * Returns the boxed value. Assigning it to a primitive double when it was never set throws
     * NullPointerException.
     */
    public Double getTiLatitude() {
        return tiLatitude;
    }

    public void setTiLatitude(Double tiLatitude) {
        this.tiLatitude = tiLatitude;
    }

    public Double getTiLongitude() {
        return tiLongitude;
    }

    public void setTiLongitude(Double tiLongitude) {
        this.tiLongitude = tiLongitude;
    }

    public String getTiDisplayImgUrl() {
        return tiDisplayImgUrl;
    }

    public void setTiDisplayImgUrl(String tiDisplayImgUrl) {
        this.tiDisplayImgUrl = tiDisplayImgUrl;
    }

    public String getTiClue1() {
        return tiClue1;
    }

    public void setTiClue1(String tiClue1) {
        this.tiClue1 = tiClue1;
    }

    public String getTiClue1Resource() {
        return tiClue1Resource;
    }

    public void setTiClue1Resource(String tiClue1Resource) {
        this.tiClue1Resource = tiClue1Resource;
    }

    public Integer getTiClue1ResType() {
        return tiClue1ResType;
    }

    public void setTiClue1ResType(Integer tiClue1ResType) {
        this.tiClue1ResType = tiClue1ResType;
    }

    public String getTiClue2() {
        return tiClue2;
    }

    public void setTiClue2(String tiClue2) {
        this.tiClue2 = tiClue2;
    }

    public String getTiClue2Resource() {
        return tiClue2Resource;
    }

    public void setTiClue2Resource(String tiClue2Resource) {
        this.tiClue2Resource = tiClue2Resource;
    }

    public Integer getTiClue2ResType() {
        return tiClue2ResType;
    }

    public void setTiClue2ResType(Integer tiClue2ResType) {
        this.tiClue2ResType = tiClue2ResType;
    }

    public String getTiClue3() {
        return tiClue3;
    }

    public void setTiClue3(String tiClue3) {
        this.tiClue3 = tiClue3;
    }

    public String getTiClue3Resource() {
        return tiClue3Resource;
    }

    public void setTiClue3Resource(String tiClue3Resource) {
        this.tiClue3Resource = tiClue3Resource;
    }

    public Integer getTiClue3ResType() {
        return tiClue3ResType;
    }

    public void setTiClue3ResType(Integer tiClue3ResType) {
        this.tiClue3ResType = tiClue3ResType;
    }

    public String getTiClue4() {
        return tiClue4;
    }

    public void setTiClue4(String tiClue4) {
        this.tiClue4 = tiClue4;
    }

    public String getTiClue4Resource() {
        return tiClue4Resource;
    }

    public void setTiClue4Resource(String tiClue4Resource) {
        this.tiClue4Resource = tiClue4Resource;
    }

    public Integer getTiClue4ResType() {
        return tiClue4ResType;
    }

    public void setTiClue4ResType(Integer tiClue4ResType) {
        this.tiClue4ResType = tiClue4ResType;
    }

    public String getTiClue5() {
        return tiClue5;
    }

    public void setTiClue5(String tiClue5) {
        this.tiClue5 = tiClue5;
    }

    public String getTiClue5Resource() {
        return tiClue5Resource;
    }

    public void setTiClue5Resource(String tiClue5Resource) {
        this.tiClue5Resource = tiClue5Resource;
    }

    public Integer getTiClue5ResType() {
        return tiClue5ResType;
    }

    /**
     * This is the last of the five clue setters, and like the others it stores the argument as
     * given, including null.
     */
    public void setTiClue5ResType(Integer tiClue5ResType) {
        this.tiClue5ResType = tiClue5ResType;
    }

    public String getTiVerifyRules() {
        return tiVerifyRules;
    }

    public void setTiVerifyRules(String tiVerifyRules) {
        this.tiVerifyRules = tiVerifyRules;
    }

    public Integer getTiIndex() {
        return tiIndex;
    }

    public void setTiIndex(Integer tiIndex) {
        this.tiIndex = tiIndex;
    }

    public String getTiPreIndex() {
        return tiPreIndex;
    }

    public void setTiPreIndex(String tiPreIndex) {
        this.tiPreIndex = tiPreIndex;
    }

    public String getTiParty() {
        return tiParty;
    }

    public void setTiParty(String tiParty) {
        this.tiParty = tiParty;
    }

    public Integer getTiType() {
        return tiType;
    }

    public void setTiType(Integer tiType) {
        this.tiType = tiType;
    }
}

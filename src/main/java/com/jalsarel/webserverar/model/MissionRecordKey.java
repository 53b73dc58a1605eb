/*
 * Carries two string identifiers and an Integer version as a plain key object; each field has a
 * getter and setter that store and return values unchanged, with no checks.
 */
package com.jalsarel.webserverar.model;

public class MissionRecordKey {
    private String mrMiId;
    private String mrUiId;
    private Integer mrVersionInfo;

    public String getMrMiId() {
        return mrMiId;
    }

    public void setMrMiId(String mrMiId) {
        this.mrMiId = mrMiId;
    }

    public String getMrUiId() {
        return mrUiId;
    }

    public void setMrUiId(String mrUiId) {
        this.mrUiId = mrUiId;
    }

    public Integer getMrVersionInfo() {
        return mrVersionInfo;
    }

    public void setMrVersionInfo(Integer mrVersionInfo) {
        this.mrVersionInfo = mrVersionInfo;
    }
}

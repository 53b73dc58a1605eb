/*
 * Groups three string identifiers and an Integer version as the key that TaskRecord extends, so a
 * TaskRecord exposes these four values through inherited getters and setters.
 */
package com.jalsarel.webserverar.model;

public class TaskRecordKey {
    private String trUiId;
    private String trMiId;
    private String trTiId;
    /**
     * Null until set, because no default version is assigned.
     */
    private Integer trVersion;

    public String getTrUiId() {
        return trUiId;
    }

    public void setTrUiId(String trUiId) {
        this.trUiId = trUiId;
    }

    public String getTrMiId() {
        return trMiId;
    }

    public void setTrMiId(String trMiId) {
        this.trMiId = trMiId;
    }

    public String getTrTiId() {
        return trTiId;
    }

    public void setTrTiId(String trTiId) {
        this.trTiId = trTiId;
    }

    public Integer getTrVersion() {
        return trVersion;
    }

    public void setTrVersion(Integer trVersion) {
        this.trVersion = trVersion;
    }
}

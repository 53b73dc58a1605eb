/*
 * Describes one version entry as a platform code, four numeric version parts, a display name, a
 * status code and an update URL string, all as plain mutable fields.
 */
package com.jalsarel.webserverar.model;

public class VersionInfo {
    private Integer viPlatform;
    /**
     * The version is split into four separate Integers rather than one string, and this class
     * offers no comparison or ordering of them.
     */
    private Integer viMajorVersion;
    private Integer viMinorVersion;
    private Integer viReversion;
    private Integer viBuildNo;
    /**
     * Nothing ties viDisplayName to the numeric parts, so the two can disagree when they are set
     * separately.
     */
    private String viDisplayName;
    private Integer viStatus;
    /**
     * Kept as a String that is not parsed or checked as a URL here.
     */
    private String viUpdateUrl;

    public Integer getViPlatform() {
        return viPlatform;
    }

    public void setViPlatform(Integer viPlatform) {
        this.viPlatform = viPlatform;
    }

    public Integer getViMajorVersion() {
        return viMajorVersion;
    }

    public void setViMajorVersion(Integer viMajorVersion) {
        this.viMajorVersion = viMajorVersion;
    }

    public Integer getViMinorVersion() {
        return viMinorVersion;
    }

    public void setViMinorVersion(Integer viMinorVersion) {
        this.viMinorVersion = viMinorVersion;
    }

    public Integer getViReversion() {
        return viReversion;
    }

    public void setViReversion(Integer viReversion) {
        this.viReversion = viReversion;
    }

    public Integer getViBuildNo() {
        return viBuildNo;
    }

    public void setViBuildNo(Integer viBuildNo) {
        this.viBuildNo = viBuildNo;
    }

    public String getViDisplayName() {
        return viDisplayName;
    }

    public void setViDisplayName(String viDisplayName) {
        this.viDisplayName = viDisplayName;
    }

    public Integer getViStatus() {
        return viStatus;
    }

    public void setViStatus(Integer viStatus) {
        this.viStatus = viStatus;
    }

    public String getViUpdateUrl() {
        return viUpdateUrl;
    }

    public void setViUpdateUrl(String viUpdateUrl) {
        this.viUpdateUrl = viUpdateUrl;
    }
}

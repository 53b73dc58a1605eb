/*
 * Holds two string identifiers as a key. TaskInfo extends it, so every TaskInfo carries these two
 * values through the inherited accessors.
 */
package com.jalsarel.webserverar.model;

public class TaskInfoKey {
    private String tiMiId;
    private String tiId;

    public String getTiMiId() {
        return tiMiId;
    }

    public void setTiMiId(String tiMiId) {
        this.tiMiId = tiMiId;
    }

    public String getTiId() {
        return tiId;
    }

    public void setTiId(String tiId) {
        this.tiId = tiId;
    }
}

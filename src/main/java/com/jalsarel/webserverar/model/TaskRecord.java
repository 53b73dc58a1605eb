/*
 * Adds start and finish Dates and an Integer duration to the key values inherited from
 * TaskRecordKey.
 */
package com.jalsarel.webserverar.model;

import java.util.Date;

public class TaskRecord extends TaskRecordKey {
    private Date trStartTime;
    private Date trFinishTime;
    /**
     * Set on its own: nothing here computes it from the two dates or keeps the three values in
     * step.
     */
    private Integer trDuration;

    public Date getTrStartTime() {
        return trStartTime;
    }

    public void setTrStartTime(Date trStartTime) {
        this.trStartTime = trStartTime;
    }

    public Date getTrFinishTime() {
        return trFinishTime;
    }

    public void setTrFinishTime(Date trFinishTime) {
        this.trFinishTime = trFinishTime;
    }

    public Integer getTrDuration() {
        return trDuration;
    }

    public void setTrDuration(Integer trDuration) {
        this.trDuration = trDuration;
    }
}

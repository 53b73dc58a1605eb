package com.jalsarel.treasurear.util;

/**
 * Broadcast action names. Senders and receivers must share these constants; for example,
 * SelectMatchWindow sends SWITCH_MISSION_TASK.
 */
public class IntentFilterUtil {

    public static final String TASK_STATUS = "com.jalsarel.treasurear.taskstatus";
    public static final String DOWNLOAD_MISSION = "com.jalsarel.treasurear.downloadmission";
    public static final String DOWNLOADING_MISSION = "com.jalsarel.treasurear.downloadingmission";
    public static final String SWITCH_MISSION_TASK = "com.jalsarel.treasurear.switchmissiontask";

}

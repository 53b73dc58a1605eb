package com.jalsarel.treasurear.util;

/**
 * Broadcast action names. Senders and receivers must share these constants; for example,
 * SelectMatchWindow sends SWITCH_MISSTION_TASK.
 */
public class IntentFilterUtil {

    public static final String TASK_STATUS = "com.jalsarel.treasurear.taskstatus";
    public static final String DOWNLOAD_MISSTION = "com.jalsarel.treasurear.downloadmission";
    public static final String DOWNLOADING_MISSTION = "com.jalsarel.treasurear.downloadingmission";
    public static final String SWITCH_MISSTION_TASK = "com.jalsarel.treasurear.switchmissiontask";

}

/*
 * Holds the command-name strings, and each command class copies one into its commandName field in
 * its constructor; for example, CmdKillUser takes KILL_USER, whose value is killUser.
 */
package com.jalsarel.webserverar.command;

public class Commands {
    /**
     * The fields are public static but not final, so code elsewhere may reassign them. A command
     * built before such a change keeps the old string, since only the reference was copied.
     */
    public static String GET_VERSION_INFO = "getVersionInfo";


    public static String GET_MISSION_INFO = "getMissionInfo";
    public static String DOWNLOAD_MISSION = "downloadMission";

    public static String LOGIN = "login";
    public static String REGISTER = "register";
    public static String UPLOAD_FILE = "uploadFile";
    public static String UPDATE_USER_INFO = "updateUserInfo";
    public static String CREATE_ADVISE = "createAdvise";


    public static String UPDATE_TASK_RECORD = "updateTaskRecord";
    public static String SYNC_TASK_RECORD = "syncTaskRecord";
    /**
     * The value carries a ByMission suffix absent from the constant name, so search by the value
     * when tracing this command by its string.
     */
    public static String GET_LEADER_BOARD = "getLeaderBoardByMission";

    public static String GET_MATCH_STAT = "getMatchStat";
    public static String GET_AVAILABLE_MATCH_STAT = "getAvailableMatchStat";
    public static String CREATE_MATCH_STAT = "createMatchStat";

    public static String GET_MATCH_ENROLL = "getMatchEnroll";
    public static String CREATE_MATCH_ENROLL = "createMatchEnroll";
    public static String CHECK_MATCH_ENROLL = "checkMatchEnroll";

    public static String GET_MISSION_AUTH = "getMissionAuth";

    public static String MATCH_GO_LIVE = "matchGoLive";
    public static String GET_USER_INFO = "getUserInfo";

    /***匹配mission的用户分组，在一个match中*/
    public static String GET_MATCH_GROUP = "getMatchGroup";
    public static String CHOOSE_MATCH_GROUP = "chooseMatchGroup";

    public static String GET_TASK_STAT = "getTaskStat";

    public static String GET_KILL_BOARD_LIST = "getKillBoardList";
    public static String KILL_USER = "killUser";

    public static String OCCUPY_TASK = "occupyTask";

    /**
     * GET_ACTIVITY_EVENT is singular, while its command, CmdGetActivityEventList, decodes a list
     * of events.
     */
    public static String GET_ACTIVITY_EVENT = "getActivityEvent";
}

/*
 * Tags a command with the kill-user name and decodes its single JSON reply into an ActivityEvent,
 * the same type the activity-event list holds.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.ActivityEvent;

public class CmdKillUser extends BaseCommand {
    public final static String  MISSION_ID = "MISSION_ID";
    public final static String  VERSION = "VERSION";
    public final static String  KILL_CODE = "KILL_CODE";

    public CmdKillUser(){
        this.commandName = Commands.KILL_USER;
    }

    /**
     * Null or empty input returns null, and malformed JSON throws JsonSyntaxException.
     */
    public ActivityEvent parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, ActivityEvent.class);
    }
}

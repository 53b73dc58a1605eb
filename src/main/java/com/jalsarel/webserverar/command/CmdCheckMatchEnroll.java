/*
 * Tags a command with the check-match-enroll name and decodes its JSON reply into one MatchEnroll
 * object.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MatchEnroll;

public class CmdCheckMatchEnroll extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";
    public final static String DEVICE_ID = "DEVICE_ID";

    public CmdCheckMatchEnroll(){
        this.commandName = Commands.CHECK_MATCH_ENROLL;
    }

    /**
     * Null or empty input returns null, and malformed JSON throws JsonSyntaxException. Dates must
     * match the pattern exactly, with no zone or fractional seconds.
     */
    public MatchEnroll parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, MatchEnroll.class);
    }
}

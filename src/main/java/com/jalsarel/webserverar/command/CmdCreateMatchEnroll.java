/*
 * Tags a command with the create-match-enroll name and decodes its JSON reply into one
 * MatchEnroll, the same type the check-enroll command returns.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MatchEnroll;

public class CmdCreateMatchEnroll extends BaseCommand {
    public final static String MATCH_STAT = "MATCH_STAT";
    public final static String PARTICIPATOR_ID = "PARTICIPATOR_ID";
    public final static String DEVICE_ID = "DEVICE_ID";

    public CmdCreateMatchEnroll(){
        this.commandName = Commands.CREATE_MATCH_ENROLL;
    }

    /**
     * Malformed JSON or a date off the pattern throws JsonSyntaxException, while null or empty
     * input returns null.
     */
    public MatchEnroll parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, MatchEnroll.class);
    }
}

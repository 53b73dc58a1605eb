/*
 * Tags a command with the get-match-enroll name and decodes a list of JSON strings into
 * MatchEnroll objects, one per string.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MatchEnroll;

import java.util.ArrayList;
import java.util.List;

public class CmdGetMatchEnroll extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";

    public CmdGetMatchEnroll(){
        this.commandName = Commands.GET_MATCH_ENROLL;
    }

    /**
     * Element i of the result comes from string i. A null or empty string yields a null entry
     * rather than being skipped, and a null list throws NullPointerException.
     */
    public List<MatchEnroll> parseResult(List<String> resultList){
        List<MatchEnroll> list = new ArrayList<MatchEnroll>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, MatchEnroll.class));
        }
        return list;
    }
}

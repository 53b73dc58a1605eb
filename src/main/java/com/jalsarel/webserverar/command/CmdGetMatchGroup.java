/*
 * Tags a command with the get-match-group name and decodes each JSON string in a reply list into a
 * MatchGroup.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.MatchGroup;

import java.util.ArrayList;
import java.util.List;

public class CmdGetMatchGroup extends BaseCommand {
    /**
     * USER_ID is the extra key here; CmdGetMatchEnroll and CmdGetActivityEventList carry only
     * MISSION_ID and VERSION.
     */
    public final static String USER_ID = "USER_ID";
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";

    public CmdGetMatchGroup(){
        this.commandName = Commands.GET_MATCH_GROUP;
    }

    /**
     * An empty input gives an empty list. Any malformed string throws JsonSyntaxException, and no
     * partial list is returned.
     */
    public List<MatchGroup>  parseResult(List<String> resultList){
        List<MatchGroup> list = new ArrayList<MatchGroup>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, MatchGroup.class));
        }
        return list;
    }

}

/*
 * Tags a command with the choose-match-group name and decodes its JSON reply into a KillBoardItem
 * rather than a group object.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.KillBoardItem;

public class CmdChooseMatchGroup extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String GROUP_ID = "GROUP_ID";
    public final static String VERSION = "VERSION";


    public CmdChooseMatchGroup(){
        this.commandName = Commands.CHOOSE_MATCH_GROUP;
    }

    /**
     * A fresh Gson is built on each call. Dates in the reply must follow the pattern with a
     * literal T and no zone, or parsing throws JsonSyntaxException.
     */
    public KillBoardItem parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, KillBoardItem.class);
    }
}

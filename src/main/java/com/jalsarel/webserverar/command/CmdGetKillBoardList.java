/*
 * Tags a command with the kill-board-list name and decodes each JSON string of a reply list into a
 * KillBoardItem, the same type the choose-group command returns.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.KillBoardItem;

import java.util.ArrayList;
import java.util.List;

public class CmdGetKillBoardList extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";
    public final static String TYPE = "TYPE";


    public CmdGetKillBoardList(){
        this.commandName = Commands.GET_KILL_BOARD_LIST;
    }

    /**
     * Returns a new list in input order. A null list throws NullPointerException, an empty list
     * gives an empty result, and one malformed string aborts the whole call.
     */
    public List<KillBoardItem> parseResult(List<String> resultList){
        List<KillBoardItem> list = new ArrayList<KillBoardItem>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, KillBoardItem.class));
        }
        return list;
    }
}

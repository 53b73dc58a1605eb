/*
 * Carries the leader-board command name. The static parseResult needs no instance; it decodes each
 * reply string as one LeaderBoard, in order, and an empty list gives an empty list. Dates in the
 * entries are read with the pattern shared by the commands.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.LeaderBoard;

import java.util.ArrayList;
import java.util.List;

public class CmdGetLeaderBoard extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";
    public final static String VERSION = "VERSION";

    public CmdGetLeaderBoard(){
        this.commandName = Commands.GET_LEADER_BOARD;
    }

    public static List<LeaderBoard> parseResult(List<String> resultList){
        List<LeaderBoard> list = new ArrayList<LeaderBoard>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, LeaderBoard.class));
        }
        return list;
    }
}

/*
 * Carries the available-match command name; parseResult decodes each string of the reply list as
 * one MatchStat and keeps the list's order, so an empty list yields an empty list. A fresh Gson
 * with the shared date pattern is built on each call.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MatchStat;

import java.util.ArrayList;
import java.util.List;

public class CmdGetAvailableMatchStat extends BaseCommand {
    public final static String MISSION_ID = "MISSION_ID";

    public CmdGetAvailableMatchStat(){
        this.commandName = Commands.GET_AVAILABLE_MATCH_STAT;
    }

    public List<MatchStat> parseResult(List<String> resultList){
        List<MatchStat> list = new ArrayList<MatchStat>();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        for(String str: resultList) {
            list.add(gson.fromJson(str, MatchStat.class));
        }
        return list;
    }
}

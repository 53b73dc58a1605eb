/*
 * Carries the get-match command name; parseResult maps each reply string to a MatchStat in the
 * same order, one JSON object per string, and returns a new list that is empty when the input is.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MatchStat;

import java.util.ArrayList;
import java.util.List;

public class CmdGetMatchStat extends BaseCommand {
    public final static String MATCH_STATUS = "MATCH_STATUS";

    public CmdGetMatchStat(){
        this.commandName = Commands.GET_MATCH_STAT;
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

/*
 * Carries the go-live command name; parseResult reads the single reply JSON into a MatchStat with
 * the shared date pattern, and gives null for a null or empty reply.
 */
package com.jalsarel.webserverar.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.model.MatchStat;

public class CmdMatchGoLive extends BaseCommand {
    public final static String MATCH_STAT = "MATCH_STAT";

    public CmdMatchGoLive(){
        this.commandName = Commands.MATCH_GO_LIVE;
    }

    public MatchStat parseResult(String result){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        return gson.fromJson(result, MatchStat.class);
    }
}
